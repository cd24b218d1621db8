/*
 * Holds a parsed OCR reply: recognized text items with their boxes and confidence, the page
 * rotation, and, for table mode, an excel link set by the service. The nested beans mirror the
 * JSON layout, so Gson fills them directly. Each level implements Parcelable by writing and
 * reading its fields in the same order. The two text getters join the item texts, with or without
 * line breaks.
 */
package com.norletia.ocr.mo;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.ocr.util.ListUtils;

import java.util.List;

public class OCRResultModel extends BaseResponse implements Parcelable {

    /**
     * This is null when the reply had no data, or when the table endpoint was used, where only
     * excelUrl is set.
     */
    public DataBean data;
    public String excelUrl;

    public static class DataBean implements Parcelable{

        public double rotation;
        public List<ItemsBean> items;

        public static class ItemsBean implements Parcelable{

            public double confidence;
            public int h;
            public String text;
            public int w;
            public int x;
            public int y;

            public ItemsBean() {
            }

            /**
             * Reads in exactly the order writeToParcel writes: double, int h, string, then w, x,
             * y. Changing one side alone misaligns every later field.
             */
            protected ItemsBean(Parcel in) {
                confidence = in.readDouble();
                h = in.readInt();
                text = in.readString();
                w = in.readInt();
                x = in.readInt();
                y = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeDouble(confidence);
                dest.writeInt(h);
                dest.writeString(text);
                dest.writeInt(w);
                dest.writeInt(x);
                dest.writeInt(y);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
                @Override
                public ItemsBean createFromParcel(Parcel in) {
                    return new ItemsBean(in);
                }

                @Override
                public ItemsBean[] newArray(int size) {
                    return new ItemsBean[size];
                }
            };
        }

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            rotation = in.readDouble();
            // Pairs with writeTypedList, which writes the list size before the items; a null list
            // is read back as null.
            items = in.createTypedArrayList(ItemsBean.CREATOR);
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeDouble(rotation);
            parcel.writeTypedList(items);
        }
    }

    public OCRResultModel() {
    }

    protected OCRResultModel(Parcel in) {
        // Only data and excelUrl cross the parcel. The inherited status fields are not written, so
        // an unparceled copy has success false and null error fields.
        data = in.readParcelable(DataBean.class.getClassLoader());
        excelUrl = in.readString();
    }

    public static final Creator<OCRResultModel> CREATOR = new Creator<OCRResultModel>() {
        @Override
        public OCRResultModel createFromParcel(Parcel in) {
            return new OCRResultModel(in);
        }

        @Override
        public OCRResultModel[] newArray(int size) {
            return new OCRResultModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * 一行行循环
     */
    public String getOcrTxt() {
        // Joins item texts with no separator, so items "ab" and "cd" give "abcd". With no data or
        // no items the result is empty.
        StringBuffer buffer = new StringBuffer();
        if (data != null && ListUtils.isNotEmpty(data.items)) {
            for (DataBean.ItemsBean item : data.items) {
                buffer.append(item.text);
            }
        }
        return buffer.toString();
    }


    /**
     * 一行行循环
     */
    public String getOcrTxtWithLine() {
        StringBuffer buffer = new StringBuffer();
        if (data != null && ListUtils.isNotEmpty(data.items)) {
            for (int i =0 ; i < data.items.size(); i ++){
                buffer.append(data.items.get(i).text);
                // The newline is skipped after the last item, so "ab" and "cd" give "ab\ncd" with
                // no trailing break.
                if(i != data.items.size() - 1){
                    buffer.append("\n");
                }
            }
        }
        return buffer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeString(excelUrl);
    }
}

/*
 * Holds the table-mode reply, whose data field is a link string that the service copies into
 * OCRResultModel.excelUrl. Only that string is parcelled, so the status fields inherited from
 * BaseResponse hold defaults after unparceling.
 */
package com.norletia.ocr.mo;

import android.os.Parcel;
import android.os.Parcelable;

public class XlsModel extends BaseResponse implements Parcelable {

    public String data;


    public XlsModel() {
    }

    protected XlsModel(Parcel in) {
        data = in.readString();
    }

    public static final Creator<XlsModel> CREATOR = new Creator<XlsModel>() {
        @Override
        public XlsModel createFromParcel(Parcel in) {
            return new XlsModel(in);
        }

        @Override
        public XlsModel[] newArray(int size) {
            return new XlsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }
}

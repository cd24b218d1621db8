/*
 * Shows image URLs as a grid of circular thumbnails; tapping one dismisses the dialog it sits in
 * and hands that URL to a Callback2. An empty or null path list becomes an empty list, so the grid
 * shows nothing and the dialog reference is not kept.
 */
package com.velvotro.landing.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvotro.landing.R;
import com.velvotro.landing.interfaces.Callback2;
import com.velvotro.landing.utils.GlideUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Collections;
import java.util.List;

public class ClassPicImageAdapter extends MBaseAdapter {

    /** 上下文 */
    private final Context context;
    //获取到适配器传值 对回调的进行实例化
    private Callback2 callback2;
    /** 真实数据 */
    private List<String> realImagePaths;
    private Dialog dialog;

    public ClassPicImageAdapter(Context context, List<String> imagePath, Callback2 callback2, Dialog dialog) {
        this.context = context;
        this.callback2 = callback2;
        if (Validators.isEmpty(imagePath)) {
            this.realImagePaths = Collections.emptyList();
        } else {
            this.realImagePaths = imagePath;
            this.dialog = dialog;
        }
    }

    @Override
    public int getCount() {
        return realImagePaths.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row view is inflated on every call and convertView is ignored, so each cell starts
        // blank.
        View itemView = LayoutInflater.from(context).inflate(R.layout.gridview_system_icon_item, null);

        ImageView image = (ImageView) itemView.findViewById(R.id.class_pic_item);
        // Only paths containing http get an image and a click handler; any other path leaves the
        // cell empty and untappable.
        if (realImagePaths.get(position).indexOf("http")!=-1){//返回里面含有的某字符在字符串中第一次出现的位置
            GlideUtil.getInstance().loadCircleImage(context, image, realImagePaths.get(position), false, 0, R.drawable.img_index_list);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the callback runs with the chosen URL.
                    dialog.dismiss();
                    callback2.callback(realImagePaths.get(position));
                }
            });
        }

        return itemView;
    }
}

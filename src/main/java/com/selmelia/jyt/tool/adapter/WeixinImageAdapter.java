/*
 * Builds one grid cell per image resource: a vertical layout holding a 40 dp square image and,
 * when a name exists at that position, a gray caption under it. The cell count comes from imageIds
 * alone, so names may be shorter or null, and the cells past its end get no caption.
 */
package com.selmelia.jyt.tool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Grid of the chat tools: each cell an image resource with its name under it.
 */
public class WeixinImageAdapter extends MBaseAdapter {

    private final Context context;
    private final Integer[] imageIds;
    private final String[] names;

    public WeixinImageAdapter(Context context, Integer[] imageIds, String[] names) {
        this.context = context;
        this.imageIds = imageIds;
        this.names = names;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each dp size is multiplied by density: at density 3.0 the 40 dp image is 120 px and the
        // 10 dp padding is 30 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageIds[position]);
        // The tag carries the resource id, so it can be read back from the view itself.
        imageView.setTag(imageIds[position]);
        cell.addView(imageView, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        if (names != null && position < names.length) {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.GRAY);
            textView.setText(names[position]);
            cell.addView(textView);
        }
        return cell;
    }
}

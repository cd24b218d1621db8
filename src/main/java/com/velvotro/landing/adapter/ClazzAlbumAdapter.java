/*
 * Drives a grid of picked photos that ends with an add tile until a limit is reached. getCount and
 * getView agree on one layout: positions below the list size are photos that have a delete button
 * and open the full-screen viewer, and the position equal to the size, when below maxSize, is the
 * add tile. Adding and deleting are left to the AlbumCallBack, since the adapter never changes the
 * list itself; notifyDataSetChanged(List) swaps in the new one. The adapter also sets the column
 * count of the GridView it is given.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.viewimage.ViewImageActivity;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.bitmaploader.LocalImageLoaderFace;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

public class ClazzAlbumAdapter extends MBaseAdapter {

    private GridView albumDisplayView;

    private List<String> selectedImageUrlList;
    private int maxSize;
    private AlbumCallBack albumCallBack;
    private int px48;
    private int px70;
    private int px160;
    private Context context;

    public ClazzAlbumAdapter(Context context, GridView albumDisplayView, List<String> selectedImageUrlList, int maxSize, AlbumCallBack albumCallBack) {
        this.context = context;
        this.albumDisplayView = albumDisplayView;
        this.selectedImageUrlList = selectedImageUrlList;
        this.maxSize = maxSize;
        this.albumCallBack = albumCallBack;
        // Sizes come from DisplayUtils.getRealPx once here, so every getView reuses the same 48,
        // 70 and 160 values for the delete button, the add icon and the cells.
        px48 = (int) DisplayUtils.getRealPx(48.0f);
        px70 = (int) DisplayUtils.getRealPx(70.0f);
        px160 = (int) DisplayUtils.getRealPx(160.0f);
    }

    public void notifyDataSetChanged(List<String> selectedImageUrlList){
    	this.selectedImageUrlList = selectedImageUrlList;
    	this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With maxSize 9, no photos gives 1 (just the add tile), 3 photos give 4 (3 plus the add
        // tile), and 9 or more give 9 with no add tile, so photos beyond the limit are not shown.
        int itemCount = 0;
        if (Validators.isEmpty(selectedImageUrlList)) {
            itemCount = 1;
        } else {
            int selectedImageSize = selectedImageUrlList.size();
            if (selectedImageSize >= maxSize) {
                itemCount = maxSize;
            } else {
                itemCount = selectedImageSize + 1;
            }
        }
        return itemCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AlbumViewHolder holder;
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.gridview_album_item, null);
            holder = new AlbumViewHolder();
            holder.albumItemLayout = (RelativeLayout) convertView.findViewById(R.id.album_item_Layout);
            holder.image = (ImageView) convertView.findViewById(R.id.album_item_photo);
            holder.delete = (ImageButton) convertView.findViewById(R.id.album_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        // Layout sizes are reset on every call because a recycled cell may have been the add tile,
        // whose image is smaller.
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(px160, px160);
        holder.albumItemLayout.setLayoutParams(itemParams);

        RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) holder.delete.getLayoutParams();
        deleteParams.width = px48;
        deleteParams.height = px48;
        holder.delete.setLayoutParams(deleteParams);

        int selectedImageSize = selectedImageUrlList == null ? 0 : selectedImageUrlList.size();
        RelativeLayout.LayoutParams itemImageParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();

        // The add tile is the slot right after the last photo and exists only while fewer than
        // maxSize photos are picked.
        if ((selectedImageSize < maxSize) && (position == (selectedImageSize))) {
            // An empty selection shows the add tile alone in a single column; any photo cell
            // switches the grid back to four.
            if (selectedImageSize == 0) {
            	albumDisplayView.setNumColumns(1);
            }
            itemImageParams.width = px70;
            itemImageParams.height = px70;
            holder.image.setLayoutParams(itemImageParams);

            holder.delete.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.icon_photo_add);
            holder.image.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    if (albumCallBack != null) {
                        albumCallBack.add(v);
                    }
                }
            });

        } else {
            // 同步调整显示
            albumDisplayView.setNumColumns(4);
            itemImageParams.width = px160;
            itemImageParams.height = px160;
            holder.image.setLayoutParams(itemImageParams);

            // Here position is below the list size, so the lookup is in range.
            final String imagePath = selectedImageUrlList.get(position);
            holder.image.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ViewImageActivity.class);
                    // The viewer gets the whole selection as an array plus the tapped index, so it
                    // can page through all photos starting at this one.
                    intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
                    intent.putExtra("image_index", position);
                    intent.putExtra("param.loadtype", 1);
                    context.startActivity(intent);
                }
            });

            LocalImageLoaderFace.display80ForDegree(context, holder.image, imagePath, imagePath);

            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    if (albumCallBack != null) {
                        // Only the position is reported; removing the photo and refreshing the
                        // grid are up to the callback.
                        albumCallBack.delete(position);
                    }
                }
            });
        }

        return convertView;
    }

    /** 九宫格内部类 */
    private static class AlbumViewHolder {

        RelativeLayout albumItemLayout;
        ImageView image;
        ImageButton delete;
    }

    /**
     * Receives the two user actions: a delete tap with the photo's position, and an add-tile tap
     * with the tapped view.
     */
    public interface AlbumCallBack {

        /** 删除 */
        void delete(int position);

        /** 添加 */
        void add(View view);
    }

}

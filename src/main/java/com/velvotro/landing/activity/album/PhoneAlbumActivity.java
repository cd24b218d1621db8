/*
 * Photo picker grid over device images. onCreate reads the mode and limit from the intent.
 * loadImages then fills the images list off the main thread and appends it on the UI thread. Taps
 * go to onImageClick: in single mode a tap returns a file Uri at once, and in multiple mode a tap
 * toggles the selected list. The done button copies selected into the shared static list in
 * TempAlbumResource. The adapter reads images and selected directly, so any change to either must
 * be followed by notifyDataSetChanged.
 */
package com.velvotro.landing.activity.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.MBaseAdapter;
import com.velvotro.landing.helper.AlbumHelper;
import com.velvotro.landing.helper.ImageItem;
import com.velvotro.landing.utils.ThreadUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机相册，图片按修改时间倒序。
 * 单选(param.if.multiple.choice为false)：点击图片即返回，结果Intent的data为图片的file Uri；
 * 多选：最多选param.limitselect张，点完成后选中的图片放在TempAlbumResource中
 */
public class PhoneAlbumActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.rightBtn)
    private TextView rightBtn;

    @InjectView(R.id.albumGridView)
    private GridView albumGridView;

    private boolean multiple;
    private int limit;
    /**
     * Backs the grid. It stays empty until the background load returns and is only modified on the
     * UI thread.
     */
    private final List<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Holds the chosen items in the order they were tapped; each item also carries a selectedTime
     * stamp.
     */
    private final List<ImageItem> selected = new ArrayList<ImageItem>();
    private final AlbumAdapter adapter = new AlbumAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_album_activity);
        multiple = getIntent().getBooleanExtra("param.if.multiple.choice", false);
        // Defaults to 9 when the caller passes no limit.
        limit = getIntent().getIntExtra("param.limitselect", 9);

        title.setText("相册");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn.setVisibility(multiple ? View.VISIBLE : View.GONE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared list is replaced, not appended, so leftovers from an earlier pick are
                // dropped before the caller reads it.
                TempAlbumResource.mSelectedAlbumList.clear();
                TempAlbumResource.mSelectedAlbumList.addAll(selected);
                setResult(RESULT_OK);
                finish();
            }
        });
        // Shows the count against the limit, for example "(0/9)" before any taps.
        updateRightBtn();
        albumGridView.setAdapter(adapter);
        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes images, the same list that the adapter counts.
                onImageClick(images.get(position));
            }
        });
        loadImages();
    }

    /**
     * Setup runs on the calling thread with the application context. The query runs through
     * ThreadUtils.schedule, and its result is appended on the UI thread so the adapter's list
     * changes on one thread only.
     */
    private void loadImages() {
        final AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // The helper's list is copied on the background thread, so images never shares
                // that list object.
                final List<ImageItem> list = new ArrayList<ImageItem>(helper.getImageItemListSortByDatemodify(true));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void onImageClick(ImageItem item) {
        if (!multiple) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(item.imagePath))));
            finish();
        } else if (selected.remove(item)) {
            adapter.notifyDataSetChanged();
        } else if (selected.size() >= limit) {
            showToastShort("最多只能选择" + limit + "张图片");
        } else {
            // The timestamp lets TempAlbumResource sort the results into tap order.
            item.selectedTime = System.currentTimeMillis();
            selected.add(item);
            adapter.notifyDataSetChanged();
        }
        updateRightBtn();
    }

    private void updateRightBtn() {
        rightBtn.setText("完成(" + selected.size() + "/" + limit + ")");
    }

    /**
     * Cells are recycled through convertView. Each cell reloads its image with Glide and resets
     * the check mark from the current selection.
     */
    private class AlbumAdapter extends MBaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.phone_album_item, parent, false);
            }
            ImageItem item = images.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            Glide.with(PhoneAlbumActivity.this).load(new File(item.imagePath)).centerCrop().into(imageView);
            View check = convertView.findViewById(R.id.checkBox);
            check.setVisibility(multiple ? View.VISIBLE : View.GONE);
            check.setSelected(selected.contains(item));
            return convertView;
        }
    }
}

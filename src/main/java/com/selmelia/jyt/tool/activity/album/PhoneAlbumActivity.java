/*
 * Builds its whole UI in code: a bar with cancel, a title and, in multiple choice, preview and
 * done, above a four-column grid of album images sorted by date modified. Picks live in the static
 * TempAlbumResource.mTempAlbumImageMap, keyed by image id, which PreviewImageActivity shares.
 * complete turns the map into mSelectedAlbumList ordered by selectedTime and then empties the map.
 */
package com.selmelia.jyt.tool.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.jyt.tool.entity.ImageItem;
import com.selmelia.jyt.tool.helper.AlbumHelper;
import com.selmelia.jyt.tool.utils.PermissionManager;
import com.selmelia.jyt.tool.utils.ToastUtils;
import com.selmelia.jyt.tool.utils.glide.GlideLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks images from the phone's album. Extras: param.if.multiple.choice (default false),
 * param.limitselect (-1 no limit), param.alllow.zero (done with none picked). On done the picks,
 * oldest pick first, are in TempAlbumResource.mSelectedAlbumList and the result is RESULT_OK.
 */
public class PhoneAlbumActivity extends Activity {

    /**
     * Request code for the preview screen, matched in onActivityResult.
     */
    private static final int REQUEST_PREVIEW = 1;

    private boolean multipleChoice;
    private int limitSelect;
    private boolean allowZero;
    private final List<ImageItem> imageList = new ArrayList<ImageItem>();
    private BaseAdapter adapter;
    private TextView doneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multipleChoice = getIntent().getBooleanExtra("param.if.multiple.choice", false);
        // Single choice forces a limit of 1. In multiple choice -1 means no limit, and an extra of
        // 9 allows nine picks.
        limitSelect = multipleChoice ? getIntent().getIntExtra("param.limitselect", -1) : 1;
        allowZero = getIntent().getBooleanExtra("param.alllow.zero", false);
        // The map is static, so it is cleared here; otherwise picks left from an earlier run would
        // show as checked.
        TempAlbumResource.mTempAlbumImageMap.clear();
        setContentView(createView());
        // Images load right away only if read permission is already granted; otherwise loading
        // waits for onRequestPermissionsResult.
        if (PermissionManager.readExternalPermission(this)) {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked and any requestCode is accepted; an empty result array
        // counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ToastUtils.displayTextShort(this, "没有文件读写权限，无法正常使用相册");
        }
    }

    private void loadImages() {
        // The list is refilled in place because the adapter reads imageList directly.
        imageList.clear();
        imageList.addAll(AlbumHelper.getHelper().getImageItemListSortByDatemodify(true));
        // adapter already exists here, because createView runs in onCreate before any load.
        adapter.notifyDataSetChanged();
    }

    private View createView() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelBtn = barButton("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = barButton("相册");
        title.setGravity(Gravity.CENTER);
        TextView previewBtn = barButton("预览");
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no picks and no images there is nothing to preview.
                if (TempAlbumResource.mTempAlbumImageMap.isEmpty() && imageList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(PhoneAlbumActivity.this, PreviewImageActivity.class);
                // With nothing picked yet the preview pages through all images (AlbumHelper's buckets).
                intent.putExtra(PreviewImageActivity.EXTRA_BUCKET_ID, TempAlbumResource.mTempAlbumImageMap.isEmpty() ? "bucke.all" : null);
                // The preview gets the same limit as this screen.
                intent.putExtra(PreviewImageActivity.PARAM_LIMITSELECT, limitSelect);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
        doneBtn = barButton("完成");
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        bar.addView(cancelBtn);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Preview and done appear only in multiple choice; in single choice, a tap on an image
        // completes at once.
        if (multipleChoice) {
            bar.addView(previewBtn);
            bar.addView(doneBtn);
        }
        // The bar is 48 dp tall, for example 144 px at density 3.
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        // Each cell is a quarter of the screen width; a screen 1080 px wide gives 270 px squares.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 4;
        GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public Object getItem(int position) {
                return imageList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is built on every call and convertView is not reused. The check
                // overlay is added only for picked images, so each cell matches the map as it is
                // at that moment.
                FrameLayout cell = new FrameLayout(PhoneAlbumActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                ImageView imageView = new ImageView(PhoneAlbumActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(imageView, new FrameLayout.LayoutParams(cellSize, cellSize));
                ImageItem item = imageList.get(position);
                GlideLoader.loadPic(PhoneAlbumActivity.this, item.imagePath, 0, imageView);
                if (TempAlbumResource.mTempAlbumImageMap.containsKey(item.imageId)) {
                    TextView check = new TextView(PhoneAlbumActivity.this);
                    check.setText("✓");
                    check.setTextColor(Color.WHITE);
                    check.setBackgroundColor(Color.parseColor("#805EC3FF"));
                    check.setGravity(Gravity.CENTER);
                    cell.addView(check, new FrameLayout.LayoutParams(cellSize, cellSize));
                }
                return cell;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(imageList.get(position));
            }
        });
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private TextView barButton(String text) {
        TextView button = new TextView(this);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setText(text);
        return button;
    }

    private void toggle(ImageItem item) {
        // In single choice the tapped image goes into the map and complete runs at once.
        if (!multipleChoice) {
            item.selectedTime = System.currentTimeMillis();
            TempAlbumResource.mTempAlbumImageMap.put(item.imageId, item);
            complete();
            return;
        }
        // remove also serves as the test: a non-null result means the image was picked and is now
        // unpicked, and null means it wasn't picked, so it is added if there is room.
        if (TempAlbumResource.mTempAlbumImageMap.remove(item.imageId) == null) {
            // Example: with a limit of 3 and 3 picks, the toast shows and the map stays unchanged;
            // a limit of -1 skips this check.
            if (limitSelect != -1 && TempAlbumResource.mTempAlbumImageMap.size() >= limitSelect) {
                ToastUtils.displayTextShort(this, "你最多只能选择" + limitSelect + "张照片");
                return;
            }
            // selectedTime records the pick order that complete sorts by; picking an image again
            // gives it a new, later time.
            item.selectedTime = System.currentTimeMillis();
            TempAlbumResource.mTempAlbumImageMap.put(item.imageId, item);
        }
        int count = TempAlbumResource.mTempAlbumImageMap.size();
        // With a limit the label shows count and cap, so two picks out of nine read "完成 (2/9)";
        // without a limit it shows only the count.
        doneBtn.setText(limitSelect == -1 ? "完成 (" + count + ")" : "完成 (" + count + "/" + limitSelect + ")");
        // Redraws the grid so the check overlays follow the map.
        adapter.notifyDataSetChanged();
    }

    /** Hands the picks over in TempAlbumResource.mSelectedAlbumList and closes. */
    private void complete() {
        // With no picks, complete stops unless param.alllow.zero was true; in that case it
        // finishes with an empty list.
        if (TempAlbumResource.mTempAlbumImageMap.isEmpty() && !allowZero) {
            ToastUtils.displayTextShort(this, "请选择照片");
            return;
        }
        // Sorted by selectedTime whatever the map's order, oldest first: picks made at times 300,
        // 100 and 200 come out as 100, 200, 300.
        List<ImageItem> picks = new ArrayList<ImageItem>(TempAlbumResource.mTempAlbumImageMap.values());
        Collections.sort(picks, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                return Long.compare(lhs.selectedTime, rhs.selectedTime);
            }
        });
        // The shared static list is cleared and refilled in place, so the same list object carries
        // the result.
        TempAlbumResource.mSelectedAlbumList.clear();
        TempAlbumResource.mSelectedAlbumList.addAll(picks);
        // Emptying the map makes the next session start with no picks.
        TempAlbumResource.mTempAlbumImageMap.clear();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A preview closed without result data changes nothing. With data, isComplete true
        // finishes with the current picks; otherwise the grid is redrawn to show picks changed in
        // the preview.
        if (requestCode == REQUEST_PREVIEW && data != null) {
            if (data.getBooleanExtra("isComplete", false)) {
                complete();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

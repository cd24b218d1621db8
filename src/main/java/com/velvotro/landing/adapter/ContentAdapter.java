/*
 * Binds a list of content items into RecyclerView cards. Each card reads its display fields from
 * the item's ext JSON string and its fallback label from the tag code looked up in the supplied
 * map. The first entry of the JSON's imgList, if there is one, sets the cover image's URL and
 * size. A title with a link opens that URL in the common web view page when tapped. Views are
 * recycled, so every bind sets visibility and the click listener on both branches.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.entity.ContentItem;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;
import java.util.Map;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ContentItem> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Maps a first-level tag code to its display name; may be null, in which case the outer label
     * stays empty.
     */
    private Map<String, String> tagMap;

    public ContentAdapter(Context context, List<ContentItem> datas, Map<String, String> tagMap) {
        this.mContext = context;
        this.mDatas = datas;
        this.tagMap = tagMap;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so the item's layout params are resolved, but false so RecyclerView
        // attaches the view itself.
        View itemView = mInflater.inflate(R.layout.listview_label_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        final ContentItem msg = mDatas.get(position);

        long sendTime = msg.getSendTime();

        String ext = msg.getExtJson();
        String firstTagCode = msg.getTagCode();
        //外层的标签名
        String tagName = "";

        // tagName keeps "" when the map is null or lacks the code.
        if(tagMap != null && tagMap.containsKey(firstTagCode)) {
            tagName = tagMap.get(firstTagCode);
        }

        JSONObject object = JSON.parseObject(ext);
        //二级标签的名称
        String secTag = JsonEntityUtils.getNotNullString(object, "secTag");
        String title = JsonEntityUtils.getNotNullString(object, "title");
        // Final because the click listener below captures it.
        final String linkUrl = JsonEntityUtils.getNotNullString(object, "linkUrl");
        JSONArray list = object.getJSONArray("imgList");
        // The cover is hidden again for items without images, since a recycled holder may still
        // show the previous item's picture.
        if(list == null || list.size() == 0) {
            itemViewHolder.coverImage.setVisibility(View.GONE);
        }else {
            itemViewHolder.coverImage.setVisibility(View.VISIBLE);
            JSONObject obj = list.getJSONObject(0);

            String imgUrl = JsonEntityUtils.getNotNullString(obj, "imgUrlS");
            int imgNum = obj.getIntValue("imgNum");
            float widthS = obj.getFloatValue("widthS");
            float heightS = obj.getFloatValue("heightS");
            // The stored width and height are halved and treated as dp before converting to
            // pixels; e.g. widthS 300 gives 150dp.
            itemViewHolder.coverImage.getLayoutParams().width = (int)DisplayUtils.getPxByDp(widthS / 2);
            itemViewHolder.coverImage.getLayoutParams().height  = (int)DisplayUtils.getPxByDp(heightS / 2);

            GlideUtil.getInstance().loadImage(mContext, itemViewHolder.coverImage, imgUrl);
        }

        // The second-level tag wins; only an empty one falls back to the mapped outer tag name.
        itemViewHolder.labelName.setText(Validators.isEmpty(secTag) ? tagName : secTag);
        String time = DateUtils.getSendTimeString(sendTime);
        itemViewHolder.labelTime.setText(time);

        // An empty title hides the text view, so that item shows only label, time and cover.
        if(!title.equals("")) {
            itemViewHolder.text.setVisibility(View.VISIBLE);
            itemViewHolder.text.setText(title);
        }else {
            itemViewHolder.text.setVisibility(View.GONE);
        }

        if(!linkUrl.equals("")) {
            itemViewHolder.text.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    CommonWebViewActivity.showWebViewPageByUrl(mContext, linkUrl);
                }
            });
        }else {
            // recycled views must not keep the previous item's link
            itemViewHolder.text.setOnClickListener(null);
        }
    }

    /**
     * The default implementation forwards to the two-argument bind, so payload updates redraw the
     * whole card.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Looks up each child view once per inflated item so binds reuse the references.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View labelIcon;
        TextView labelName;
        TextView labelTime;
        RelativeLayout belowLayout;
        TextView text;
        ImageView coverImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            labelIcon = itemView.findViewById(R.id.labelIcon);
            labelName = (TextView)itemView.findViewById(R.id.labelName);
            labelTime = (TextView)itemView.findViewById(R.id.labelTime);
            belowLayout = (RelativeLayout)itemView.findViewById(R.id.belowLayout);
            text = (TextView)itemView.findViewById(R.id.text);
            coverImage = (ImageView)itemView.findViewById(R.id.coverImage);
        }
    }
}

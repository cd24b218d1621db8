/*
 * Shows the assistant message list for one channel, optionally filtered by content tag. initData
 * reads the title, channelId and popup flag from the Intent and loads that channel's tags for the
 * current user. Their codes seed assistantLayout's query before its list is set up and filled from
 * local data. Opening the screen also clears the channel's unread count, badge and notification. A
 * top-right button opens a popup listing "all" plus each tag; picking one dismisses the popup,
 * narrows the tag codes and resets the list, and the window is dimmed while the popup shows.
 */
package com.selmelia.jyt.sdk.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONArray;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.R2;
import com.selmelia.jyt.sdk.db.ChannelTagDao;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ContentTag;
import com.selmelia.jyt.sdk.helper.CallbackHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.utils.BadgeUtils;
import com.selmelia.jyt.sdk.utils.NotificationUtils;
import com.selmelia.jyt.sdk.view.AssistantLayout;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.adapter.MBaseAdapter;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AssistantActivity extends BaseActivity {
    private static final String TAG = AssistantActivity.class.getSimpleName();

    @BindView(R2.id.rootLayout)
    RelativeLayout rootLayout;

    @BindView(R2.id.returnBtn)
    RelativeLayout returnBtn;

    @BindView(R2.id.title)
    TextView title;

    @BindView(R2.id.rightBtnArea)
    LinearLayout rightBtnArea;

    @BindView(R2.id.rightBtn)
    ImageView rightBtn;

    @BindView(R2.id.assistantLayout)
    AssistantLayout assistantLayout;

    private String curJytId;
    private String titleStr = "";
    /**
     * Defaults to 0 when the extra is missing. It is used for the tag lookup and the unread reset.
     */
    private long channelId = 0;

    private boolean showPop = true;
    private PopupWindow mPopupWindow;
    /**
     * Cached in initData so that the popup's show and dismiss handlers can change this window's
     * alpha.
     */
    private Window mWindow;

    /**
     * tagList keeps the tags in popup order, including any null entries. tagCodeList holds the
     * codes of the non-null tags and serves as the unfiltered query.
     */
    private List<ContentTag> tagList = new ArrayList<>();
    private List<String> tagCodeList = new ArrayList<>();
    private ChannelTagDao channelTagDao = DBManager.getChannelTagDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyt_activity_assistant);
        initData();

        // Must come after initData, which fills tagCodeList, and before the list is set up and
        // loaded.
        assistantLayout.getMsgListByCode(tagCodeList);
        clearUnReadNum();
        // initTitle shows rightBtnArea and initPopWindow may hide it, so this order lets the hide
        // stand when there is no popup.
        initTitle();
        initPopWindow();
        assistantLayout.initRefreshLayout();
        assistantLayout.initListView();
        assistantLayout.loadLocalData();
    }

    private void initData() {
        curJytId = JytUserHelper.curJytId;
        mWindow = getWindow();
        Intent intent = getIntent();
        titleStr = intent.getStringExtra("title");
        showPop = intent.getBooleanExtra("showPopWindow", true);
        channelId = intent.getLongExtra("channelId", 0);

        tagList.clear();
        tagCodeList.clear();
        // Tags are scoped to both the current user and the channel.
        List<ContentTag> list = channelTagDao.getTagsByCid(curJytId, channelId);
        if (Validators.isEmpty(list)) {
            LogUtils.debug(TAG, "本地标签为空");
        } else {
            tagList.addAll(list);
            LogUtils.debug(TAG, "标签：" + JSONArray.toJSONString(list));
            for (ContentTag channelTag : list) {
                if (channelTag == null) {
                    continue;
                }
                tagCodeList.add(channelTag.getTagCode());
            }
        }
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        title.setText(titleStr);

        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtnArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mPopupWindow == null) {
                    return;
                }
                // The vertical offset is 54 dp plus the status bar height, and the right offset is
                // 25 dp minus 19 dp. Example at density 2 with a 48 px status bar: y = 108 + 48 =
                // 156 px and x = 12 px.
                int marginTop = (int) DisplayUtils.getPxByDp(AssistantActivity.this, 54);
                marginTop += DisplayUtils.getStatusBarHeight(AssistantActivity.this);

                int popWindRight = (int) (DisplayUtils.getPxByDp(AssistantActivity.this, 25) - DisplayUtils.getPxByDp(AssistantActivity.this, 19));

                mPopupWindow.showAtLocation(rootLayout, Gravity.TOP | Gravity.RIGHT, popWindRight, marginTop);

                // Dims the whole window to half opacity while the popup is up; the dismiss
                // listener restores full opacity.
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.alpha = 0.5f;
                mWindow.setAttributes(lp);
            }
        });
        rightBtn.setImageResource(R.mipmap.jyt_icon_shaix);
    }

    private void initPopWindow() {
        // The popup exists only when the intent allows it and tags were found. Otherwise the
        // filter button is hidden, and its click handler does nothing because mPopupWindow stays
        // null.
        if (showPop && !Validators.isEmpty(tagList)) {
            int popWindowWidth = (int) DisplayUtils.getRealPx(this, 280);

            ListView listView = getPopListView();

            // Focusable, so it takes input. With outside touch enabled and a background set,
            // tapping outside dismisses it and runs the dismiss listener.
            mPopupWindow = new PopupWindow(listView, popWindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.jyt_color_transparent));
            //外部点击关闭
            mPopupWindow.setOutsideTouchable(true);
            //设置动画效果
            mPopupWindow.setAnimationStyle(R.style.jyt_top_popupwindow_anim);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = mWindow.getAttributes();
                    lp.alpha = 1;
                    mWindow.setAttributes(lp);
                }
            });
        } else {
            rightBtnArea.setVisibility(View.GONE);
        }
    }

    private ListView getPopListView() {
        ListView listView = new ListView(this);
        listView.setBackgroundResource(R.mipmap.jyt_bg_index_pop);
        listView.setCacheColorHint(getResources().getColor(R.color.jyt_color_transparent));

        PopAdapter popAdapter = new PopAdapter();
        listView.setAdapter(popAdapter);
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setScrollingCacheEnabled(false);
        return listView;
    }

    private void clearUnReadNum() {
        if (CallbackHelper.sChannelCountCallback != null) {
            // Asks the registered channel-count callback to reset this channel and uses the total
            // it returns as the app badge. With no callback, the badge is left unchanged.
            int totalUnReadNum = CallbackHelper.sChannelCountCallback.setChannelCount(channelId, 0, 0, "", true);
            BadgeUtils.setAllBadgeCount(this, totalUnReadNum);
        }
        // The notification is cancelled whether or not a callback is registered.
        NotificationUtils.cancelNotification(curJytId);
        LogUtils.debug(TAG, "清空蓝叮助手会话未读数");
    }

    private class PopAdapter extends MBaseAdapter {
        @Override
        public int getCount() {
            // Row 0 is the "all" entry, and row k maps to tagList[k-1]; for example, 3 tags give 4
            // rows. No tags means no rows at all, not even the "all" row.
            return Validators.isEmpty(tagList) ? 0 : (tagList.size() + 1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(AssistantActivity.this);
            // A new row is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.jyt_pop_assistant, null);
            TextView categoryTv = (TextView) view.findViewById(R.id.categoryTv);
            View line = view.findViewById(R.id.line);
            line.setVisibility(View.VISIBLE);
            if (position == 0) {
                categoryTv.setText("全部");
            } else {
                ContentTag tag = tagList.get(position - 1);
                String text = tag.getTagValue();
                categoryTv.setText(Validators.isEmpty(text) ? "" : text);
            }
            // The divider is hidden on the last row only.
            if (position == (getCount() - 1)) {
                line.setVisibility(View.GONE);
            }
            categoryTv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    List<String> tempList = new ArrayList<>();
                    // Row 0 selects every stored tag code, and any other row selects its single
                    // code. A tag with an empty code yields an empty list, so the current results
                    // stay as they are, although the popup has already been dismissed.
                    if (position == 0) {
                        tempList.addAll(tagCodeList);
                    } else {
                        String tagCode = tagList.get(position - 1).getTagCode();
                        if (!Validators.isEmpty(tagCode)) {
                            tempList.add(tagCode);
                        }
                    }
                    if (!Validators.isEmpty(tempList)) {
                        assistantLayout.getMsgListByCode(tempList);
                        assistantLayout.resetListView();
                    }
                }
            });
            return view;
        }
    }
}

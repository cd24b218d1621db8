/*
 * Shows class-join applications in two tabs, audited and unaudited, built from messages stored
 * locally and parsed into ClazzAudit items. Switching tabs runs initData to rebuild both lists,
 * and then loadLocalData pushes the right list into one shared adapter. selectMode and
 * unSelectMode toggle a batch mode that hides the tabs and shows a bottom bar with select-all and
 * confirm. submitAudit sends the chosen application ids to the server. When that succeeds, it
 * writes the new status back to the local messages, reloads the lists, leaves batch mode, updates
 * the message-session summary and sets RESULT_OK.
 */
package com.velvotro.landing.activity.classcircle;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.ClazzAuditAdapter;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.MsgDao;
import com.velvotro.landing.db.MsgSessionDao;
import com.velvotro.landing.entity.ClazzAudit;
import com.velvotro.landing.entity.ContentMsg;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.NewMsgTypeEnum;
import com.velvotro.landing.enums.SessionEnum;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 入班申请页面
 */
public class ClazzAuditActivity extends BaseActivity {

    private final static String TAG = ClazzAuditActivity.class.getSimpleName();

    // 显示哪个tab
    public static final String CURRENT_TAB = "current_tab";
    /**
     * Tab strip holding both tabs; refreshTabLayout hides it while select mode is on.
     */
    @InjectView(R.id.tabLayout)
    private LinearLayout tabLayout;
    // 已审核tab
    @InjectView(R.id.auditedLayout)
    private RelativeLayout auditedLayout;
    // 已审核文字
    @InjectView(R.id.auditedText)
    private TextView auditedText;
    // 已审核指示器
    @InjectView(R.id.auditedIndicator)
    private View auditedIndicator;
    // 未审核tab
    @InjectView(R.id.unAuditLayout)
    private RelativeLayout unAuditLayout;
    // 未审核文字
    @InjectView(R.id.unAuditedText)
    private TextView unAuditedText;
    // 未审核指示器
    @InjectView(R.id.unAuditIndicator)
    private View unAuditIndicator;
    // 返回按钮
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    /**
     * Header title; initTitle sets its text once.
     */
    @InjectView(R.id.title)
    private TextView title;
    // 左按钮
    @InjectView(R.id.leftBtn)
    private TextView leftBtn;
    // 右按钮
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    /**
     * Single list reused for both tabs; its adapter is swapped between auditedList and unAuditList
     * rather than recreated.
     */
    @InjectView(R.id.auditListView)
    private ListView auditListView;
    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;
    @InjectView(R.id.noDataText)
    private TextView noDataText;
    /**
     * Registered as the list's empty view, so it appears whenever the current data list has no
     * rows.
     */
    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;

    // 底部布局
    @InjectView(R.id.photoRlayout)
    private RelativeLayout photoRlayout;
    // 全选textview
    @InjectView(R.id.selectAllTv)
    private TextView selectAllTv;
    // 确认按钮
    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;
    /**
     * Checkbox icons for selectAllTv: the checked one shows when selectedList and unAuditList have
     * equal sizes.
     */
    private Drawable selectAllDrawable;
    private Drawable unSelectDrawable;
    /**
     * Rows parsed from messages stored with status 1; initData rebuilds this list.
     */
    private List<ClazzAudit> auditedList = new ArrayList<ClazzAudit>();
    /**
     * Rows parsed from messages stored with status 0; this is the only list that can be selected
     * or batch-approved.
     */
    private List<ClazzAudit> unAuditList = new ArrayList<ClazzAudit>();
    /**
     * Current batch selection; it is passed to the adapter on each refresh and cleared whenever
     * select mode is entered or left.
     */
    private List<ClazzAudit> selectedList = new ArrayList<ClazzAudit>();
    private ClazzAuditAdapter clazzAuditAdapter;
    /**
     * Tab indices; any value other than AUDITED_TYPE styles the unaudited tab in goTab.
     */
    private final static int AUDITED_TYPE = 0;
    private final static int UNAUDIT_TYPE = 1;
    private boolean isSelectMode = false;
    /**
     * Starts at -1 so the first goTab call never matches and always loads data.
     */
    private int currentIndex = -1;

    /**
     * Local stores: msgDao supplies and updates audit messages, and sessionDao holds the
     * message-list summary row updated after a submission.
     */
    private MsgDao msgDao = DBManager.getMsgDao();
    private MsgSessionDao sessionDao = DBManager.getMsgSessionDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clazz_audit_activity);

        selectAllDrawable = getResources().getDrawable(R.drawable.icon_checkbox_sel);
        unSelectDrawable = getResources().getDrawable(R.drawable.icon_checkbox);

        // Defaults to the unaudited tab when the caller passes no CURRENT_TAB extra.
        int index = getIntent().getIntExtra(CURRENT_TAB, UNAUDIT_TYPE);

        initTitle();
        // goTab must run before the refresh calls because it sets currentIndex, fills both lists
        // and creates the adapter.
        goTab(index);

        refreshTabLayout();

        refreshBottom();

        // Listeners are attached last; by then the adapter exists, which the select-all handler
        // needs.
        initEvent();

    }

    private void initData() {
        // The last argument selects message status: 1 gives audited messages, 0 gives unaudited
        // ones, both scoped to the logged-in user id and type.
        List<ContentMsg> auditedMsgList = msgDao.getClazzAuditMsgList(String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue(), 1);
        List<ContentMsg> unAuditMsgList = msgDao.getClazzAuditMsgList(String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue(), 0);

        // Tab counts use the raw message lists, so null or unparseable messages are still counted;
        // with 5 messages and one failing to parse, the label reads (5) while the list shows 4
        // rows.
        auditedText.setText("已审核(" + (Validators.isEmpty(auditedMsgList) ? 0 : auditedMsgList.size()) + ")");
        unAuditedText.setText("未审核(" + (Validators.isEmpty(unAuditMsgList) ? 0 : unAuditMsgList.size()) + ")");

        // Cleared before refilling so repeated calls from tab switches or submissions don't
        // duplicate rows.
        auditedList.clear();
        unAuditList.clear();

        if (!Validators.isEmpty(auditedMsgList)) {
            ClazzAudit clazzAudit;
            for (ContentMsg contentMsg : auditedMsgList) {
                if (contentMsg == null) {
                    continue;
                }
                // Messages that don't parse into a ClazzAudit are skipped silently.
                clazzAudit = JsonEntityUtils.getClazzAuditMsg(contentMsg);
                if (clazzAudit != null) {
                    auditedList.add(clazzAudit);
                }
            }
        }

        if (!Validators.isEmpty(unAuditMsgList)) {
            ClazzAudit clazzAudit;
            for (ContentMsg contentMsg : unAuditMsgList) {
                if (contentMsg == null) {
                    continue;
                }
                clazzAudit = JsonEntityUtils.getClazzAuditMsg(contentMsg);
                if (clazzAudit != null) {
                    unAuditList.add(clazzAudit);
                }
            }
        }
    }

    /**
     * 切换tab
     *
     * @param index 索引
     */
    private void goTab(int index) {
        // Tapping the tab that is already showing does nothing and does not reload.
        if (currentIndex != index) {
            currentIndex = index;
            if (AUDITED_TYPE == currentIndex) {
                auditedText.setTextColor(getResources().getColor(R.color.color_head));
                auditedIndicator.setVisibility(View.VISIBLE);
                unAuditedText.setTextColor(getResources().getColor(R.color.color_333333));
                unAuditIndicator.setVisibility(View.GONE);
            } else {
                auditedText.setTextColor(getResources().getColor(R.color.color_333333));
                auditedIndicator.setVisibility(View.GONE);
                unAuditedText.setTextColor(getResources().getColor(R.color.color_head));
                unAuditIndicator.setVisibility(View.VISIBLE);
            }

            // Every tab switch rereads both lists from the database before rebinding the adapter.
            initData();
            loadLocalData();

            // Must follow initData because the batch-approve button depends on whether unAuditList
            // is empty.
            refreshTitle();
        }
    }


    private void loadLocalData() {
        // In select mode the unaudited list is always shown, whatever the tab; the audited list
        // appears only outside select mode on the audited tab.
        List<ClazzAudit> dataList = unAuditList;
        if (!isSelectMode && currentIndex == AUDITED_TYPE) {
            dataList = auditedList;
        }
        // The adapter is created once, with the selection and audit callbacks; later calls reuse
        // it and only refresh its data.
        if (clazzAuditAdapter == null) {
            clazzAuditAdapter = new ClazzAuditAdapter(this, dataList, isSelectMode, selectedList, new ClazzAuditAdapter.SelectCallBack() {
                @Override
                public void select(boolean isSelect, ClazzAudit clazzAudit) {
                    LogUtils.debug(TAG, "选择回调--isSelect：" + isSelect + "，审核对象JSON：" + JSON.toJSONString(clazzAudit));
                    if (isSelect) {
                        selectOne(clazzAudit);
                    } else {
                        unSelectOne(clazzAudit);
                    }

                    // Refreshes with unAuditList, the list shown whenever selection is possible,
                    // then redraws the select-all icon.
                    clazzAuditAdapter.notifyDataSetChanged(unAuditList, selectedList, isSelectMode);

                    refreshBottom();
                }
            }, new ClazzAuditAdapter.AuditCallBack() {
                @Override
                public void audit(View view, boolean isRefuse, ClazzAudit clazzAudit) {
                    LogUtils.debug(TAG, "审核回调--isRefuse：" + isRefuse + "，审核对象JSON：" + JSON.toJSONString(clazzAudit));
                    // A single-row approve or refuse goes through the batch path as a one-item
                    // list, and the row's own view is disabled during the request.
                    List<ClazzAudit> auditList = new ArrayList<ClazzAudit>();
                    auditList.add(clazzAudit);
                    submitAudit(view, isRefuse, auditList);
                }
            });

            // The empty image is set only on this first pass; later passes change just the text.
            initEmptyView();
            auditListView.setAdapter(clazzAuditAdapter);
            auditListView.setEmptyView(noDataLayout);
        } else {
            // 用于空View展示
            if (currentIndex == AUDITED_TYPE) {
                noDataText.setText("您还未进行任何审核");
            } else {
                noDataText.setText("哇，你效率真高，全部处理完了");
            }

            clazzAuditAdapter.notifyDataSetChanged(dataList, selectedList, isSelectMode);
        }
    }

    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.drawable.img_xx_nodate);
        if (currentIndex == AUDITED_TYPE) {
            noDataText.setText("您还未进行任何审核");
        } else {
            noDataText.setText("哇，你效率真高，全部处理完了");
        }
    }

    private void initTitle() {
        title.setText("入班申请");

        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ClazzAuditActivity.this.finish();
            }
        });


        // The left button only appears in select mode and acts as cancel.
        leftBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                unSelectMode();
            }
        });

        // The right button enters batch mode; refreshTitle controls when it is visible.
        rightBtn.setText("批量通过");
        rightBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                selectMode();
            }
        });

    }

    /**
     * Leaves batch mode and clears the selection before loadLocalData, so the adapter rebinds with
     * no rows checked and the list matches currentIndex again.
     */
    private void unSelectMode() {
        isSelectMode = false;

        refreshTitle();
        refreshTabLayout();
        refreshBottom();
        unSelectAll();
        loadLocalData();
    }

    /**
     * Enters batch mode with an empty selection; loadLocalData then switches the list to
     * unAuditList.
     */
    private void selectMode() {
        isSelectMode = true;

        refreshTitle();
        refreshTabLayout();
        refreshBottom();
        unSelectAll();
        loadLocalData();
    }

    private void unSelectOne(ClazzAudit clazzAudit) {
        // contains and remove rely on ClazzAudit equality, so removing an item that isn't selected
        // changes nothing.
        if (selectedList != null && selectedList.contains(clazzAudit)) {
            selectedList.remove(clazzAudit);
        }
    }

    private void selectOne(ClazzAudit clazzAudit) {
        if (selectedList == null) {
            selectedList = new ArrayList<ClazzAudit>();
        }
        // The contains check keeps each application at most once in the selection.
        if (!selectedList.contains(clazzAudit)) {
            selectedList.add(clazzAudit);
        }
    }

    private void selectAll() {
        // When there are no unaudited rows this does nothing, so the selection is left as it was.
        if (!Validators.isEmpty(unAuditList)) {
            if (selectedList == null) {
                selectedList = new ArrayList<ClazzAudit>();
            } else {
                selectedList.clear();
            }
            selectedList.addAll(unAuditList);
        }
    }

    private void unSelectAll() {
        if (selectedList != null) {
            selectedList.clear();
        }
    }

    private void refreshTabLayout() {
        if (isSelectMode) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshTitle() {
        // Hides all three header buttons first, then shows only those the current state allows.
        returnBtn.setVisibility(View.GONE);
        leftBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);

        if (isSelectMode) {
            leftBtn.setVisibility(View.VISIBLE);
        } else {
            returnBtn.setVisibility(View.VISIBLE);
            // Batch approve is offered only on the unaudited tab when at least one unaudited row
            // exists.
            if (currentIndex == UNAUDIT_TYPE && !Validators.isEmpty(unAuditList)) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshBottom() {
        if (isSelectMode) {
            photoRlayout.setVisibility(View.VISIBLE);
            // Equal sizes mean everything is selected: 3 of 3 shows the checked icon, 2 of 3 shows
            // unchecked, and 0 of 0 also counts as checked.
            if (selectedList.size() == unAuditList.size()) {
                selectAllTv.setCompoundDrawablesWithIntrinsicBounds(selectAllDrawable, null, null, null);
            } else {
                selectAllTv.setCompoundDrawablesWithIntrinsicBounds(unSelectDrawable, null, null, null);
            }
        } else {
            photoRlayout.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        auditedLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                goTab(AUDITED_TYPE);
            }
        });

        unAuditLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                goTab(UNAUDIT_TYPE);
            }
        });

        selectAllTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                boolean isChecked;
                // Toggles by comparing sizes: with 2 of 5 selected, the tap selects all 5, and a
                // further tap clears the selection.
                isChecked = selectedList.size() != unAuditList.size();

                if (isChecked) {
                    selectAll();
                } else {
                    unSelectAll();
                }

                clazzAuditAdapter.notifyDataSetChanged(unAuditList, selectedList, isSelectMode);

                refreshBottom();
            }
        });

        confirmBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The confirm button always approves (isRefuse false) every selected application.
                submitAudit(confirmBtn, false, selectedList);
            }
        });
    }

    private void submitAudit(final View view, final boolean isRefuse, List<ClazzAudit> auditList) {
        // An empty list, or one holding only nulls, returns before any request is made or any view
        // is disabled.
        if (Validators.isEmpty(auditList)) {
            return;
        }

        final List<Long> ids = new ArrayList<Long>();
        for (ClazzAudit clazzAudit : auditList) {
            if (clazzAudit == null) {
                continue;
            }
            ids.add(clazzAudit.getId());
        }

        if (Validators.isEmpty(ids)) {
            return;
        }

        // The triggering view stays disabled until a success or fail callback re-enables it, which
        // blocks repeat submissions.
        if (view != null) {
            view.setEnabled(false);
        }

        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                if (view != null) {
                    view.setEnabled(true);
                }

                // 更新未审核数据
                List<ClazzAudit> clazzAuditList = new ArrayList<ClazzAudit>();
                // Only unaudited items whose ids were submitted are updated, with status 0 for
                // refused and 1 for approved, and they are collected for the database write.
                for (ClazzAudit clazzAudit : unAuditList) {
                    if (clazzAudit == null) {
                        continue;
                    }
                    if (ids.contains(clazzAudit.getId())) {
                        clazzAudit.setStatus(isRefuse ? 0 : 1);
                        clazzAuditList.add(clazzAudit);
                    }
                }

                LogUtils.debug(TAG, "当前index：" + currentIndex);
                // 更新到消息
                msgDao.updateAuditTypeAndStatus(String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue(), clazzAuditList);

                // 更新数据
                initData();

                // 更新UI
                unSelectMode();

                // 更新消息列表的内容
                LogUtils.debug(TAG, "未审核数：" + unAuditList.size());
                // The session summary shows the remaining unaudited count plus the first remaining
                // item's title, content and create time; when none remain, it uses the placeholder
                // text and time 0, the epoch.
                long createTime = 0;
                String content = "暂无消息";
                if (!Validators.isEmpty(unAuditList)) {
                    ClazzAudit clazzAudit = unAuditList.get(0);
                    content = clazzAudit.getTitle() + clazzAudit.getContent();
                    createTime = clazzAudit.getCreateTime().getTime();
                }

                LogUtils.debug(TAG, "未审核第一条记录的时间：" + createTime + "，内容：" + content);
                ContentValues contentValues = new ContentValues();
                contentValues.put("unread_num", unAuditList.size());
                contentValues.put("content", content);
                contentValues.put("modify_time", DateUtils.date2String(new Date(createTime)));

                sessionDao.updateSession(getLoginedUser().getLdUserId(),
                        getLoginedUser().getUserType().getValue(),
                        NewMsgTypeEnum.CLAZZ_REQUEST.getValue(), SessionEnum.CLAZZ_REQUEST_ID.getValue(), contentValues);

                // Returns isRefuse to the caller so it can tell whether the last submission
                // approved or refused.
                Intent intent = new Intent();
                intent.putExtra("isRefuse", isRefuse);
                setResult(RESULT_OK, intent);
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (view != null) {
                    view.setEnabled(true);
                }
                // The toast appears only when the failure carries a message; the view is
                // re-enabled either way.
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(ClazzAuditActivity.this, results.getMessage());
                }
            }
        });

        // The success handler never reads a parsed body, so this callback returns null.
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return null;
            }
        });

        // The endpoint is built from the logged-in user's configured base URL.
        String url = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/audit.htm";
        Params params = new Params(url);

        HashMap<String, Object> urlParams = new HashMap<String, Object>();
        // Every non-null id from the submitted list goes in one request, so single and batch
        // audits share the endpoint.
        urlParams.put("applyIds", ids);
        // 2：拒绝，3：通过
        urlParams.put("result", isRefuse ? 2 : 3);

        Params dataParams = new Params(urlParams);
        baseHttpTask.execute(params, dataParams);
    }


    /**
     * The lifecycle overrides only delegate to the superclass; lists reload on tab switches and
     * after submissions, not on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

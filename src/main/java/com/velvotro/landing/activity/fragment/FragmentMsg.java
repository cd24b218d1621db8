/*
 * Shows the signed-in user's message sessions in a list, read from the local session table for
 * that user's id and type. onCreateView reuses one inflated root view across calls, injects the
 * widgets, sets up the header button and loads the sessions. The session list is reloaded from the
 * database when the hosting activity sends the refresh-session command through callByActivity. The
 * header's right button opens the address book screen.
 */
package com.velvotro.landing.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.addressbook.AddressBookActivity;
import com.velvotro.landing.adapter.MsgContentAdapter;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.MsgSessionDao;
import com.velvotro.landing.entity.MsgSession;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentMsg extends BaseFragment {
    private static final String TAG = FragmentMsg.class.getSimpleName();

    /**
     * Held weakly so the inflated view can be collected; while it is still alive, onCreateView
     * hands back the same view instead of inflating again.
     */
    protected WeakReference<View> mRootView;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.msgListView)
    private ListView msgListView;
    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;
    @InjectView(R.id.noDataText)
    private TextView noDataText;

    private List<MsgSession> sessionList = new ArrayList<MsgSession>();
    private MsgContentAdapter msgContentAdapter;
    private MsgSessionDao sessionDao = DBManager.getMsgSessionDao();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreateView");
        if(mRootView == null || mRootView.get() == null){
            View view = inflater.inflate(R.layout.frame_msg, container, false);
            mRootView = new WeakReference<View>(view);
        }else{
            // A reused view may still be attached to the container from the previous call, and
            // Android refuses to add a child that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup)mRootView.get().getParent();
            if(parent  != null){
                parent.removeView(mRootView.get());
            }
        }
        View childView = mRootView.get();
        // Injection runs on every call, fresh or reused, so the annotated fields always point at
        // the view being returned.
        ViewUtils.inject(this, childView);
        initView();

        return childView;
    }

    private void initView() {
        initHeader();
        loadLocalData();
    }

    private void initHeader() {
        title.setText("消息");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("通讯录");

        rightBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getContext(), AddressBookActivity.class);
                getContext().startActivity(intent);
            }
        });
    }


    private void loadLocalData() {
        LogUtils.debug(TAG, "加载本地会话数据");
        // Cleared first so repeated refreshes replace the sessions instead of appending
        // duplicates.
        sessionList.clear();
        List<MsgSession> list = sessionDao.getAllSessions(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue());
        // A null or empty result leaves sessionList empty, which later makes the list show its
        // empty layout.
        if (!Validators.isEmpty(list)) {
            sessionList.addAll(list);
        }
        LogUtils.debug(TAG, "会话json：" + JSONArray.toJSONString(sessionList));

        /*得到数据后，使用adapter显示数据*/
        msgContentAdapter = new MsgContentAdapter(getContext(), sessionList, getLoginedUser(), getNoticeDB(), getPreferenceModel());
        // The empty layout's image and text are filled before it is attached as the list's empty
        // view.
        initEmptyView();
        msgListView.setAdapter(msgContentAdapter);
        msgListView.setEmptyView(noDataLayout);
    }


    private void initEmptyView(){
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setBackgroundResource(R.drawable.img_xx_nodate);
        noDataText.setText("暂无消息");
    }


    /**
     * 接收Activity发送过来的消息
     */
    @Override
    public boolean callByActivity(int command, Object... data) {
        LogUtils.debug(TAG, "command：" + command);
        // Only the refresh-session command triggers a reload; every command, including that one,
        // is still passed on to the base class.
        if (CommandEnum.REFRESH_MSG_SESSION.getValue() == command){
            loadLocalData();
        }
        return super.callByActivity(command, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }




}

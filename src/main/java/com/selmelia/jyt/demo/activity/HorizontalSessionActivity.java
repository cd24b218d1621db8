/*
 * Shows channels as horizontal tabs above a paged view, with one page per channel. On create it
 * binds views, loads the current user's stored sessions into a map keyed by session id, and then
 * requests the channel list. On success it reads channels from the SDK database and pairs each one
 * with its stored session or a new placeholder. This builds sessionList and fragmentList in step,
 * so a tab index equals a page index. Tab taps move the pager, and page changes highlight the tab
 * strip and scroll it. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * refreshes one tab's data and its page when a session changes.
 */
package com.selmelia.jyt.demo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.demo.R;
import com.selmelia.jyt.demo.adapter.HorizontalTabAdapter;
import com.selmelia.jyt.demo.adapter.SessionPagerAdapter;
import com.selmelia.jyt.demo.db.DBManager;
import com.selmelia.jyt.demo.db.MsgSessionDao;
import com.selmelia.jyt.demo.entity.MsgSession;
import com.selmelia.jyt.sdk.asynctask.ChannelListTask;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.sdk.enums.SessionTypeEnum;
import com.selmelia.jyt.sdk.fragment.BaseFragment;
import com.selmelia.jyt.sdk.fragment.msg.AssistantFragment;
import com.selmelia.jyt.sdk.fragment.msg.ChatListFragment;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.ReceiverUtils;
import com.selmelia.jyt.tool.utils.ToastUtils;
import com.selmelia.jyt.tool.view.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HorizontalSessionActivity extends AppCompatActivity {
    private final static String TAG = HorizontalSessionActivity.class.getSimpleName();

    @BindView(R.id.returnBtn)
    RelativeLayout returnBtn;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tabListView)
    HorizontalListView tabListView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy; after unbind the bound view
     * fields are null.
     */
    private Unbinder unbinder;
    private BroadcastReceiver refreshSessionCast;
    /**
     * Captured once in onCreate; placeholder sessions and database lookups use this copy, while
     * the channel query reads JytUserHelper.curJytId again.
     */
    private String curJytId;

    /**
     * Kept in step with sessionList: the page at index i belongs to the session at index i, and
     * the receiver relies on this when it refreshes by index.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    private List<MsgSession> sessionList = new ArrayList<>();

    /**
     * Filled by getLocalSession before channels are requested, so each channel can reuse its saved
     * content, time and unread count.
     */
    private Map<Long, MsgSession> sessionMap = new HashMap<>();

    private HorizontalTabAdapter tabAdapter;
    private SessionPagerAdapter pagerAdapter;

    /**
     * Fetched when the activity object is constructed, before onCreate runs.
     */
    private MsgSessionDao msgSessionDao = DBManager.getMsgSessionDao();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_horizontal_channel);
        // Binding must come before initTitle, which uses returnBtn and title.
        unbinder = ButterKnife.bind(this);
        curJytId = JytUserHelper.curJytId;

        initTitle();
        // Runs before getChannelList so sessionMap is already populated when the success callback
        // looks up each channel.
        getLocalSession();
        getChannelList();

        initReceiver();

    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "--onDestroy--");
        ReceiverUtils.unregisterReceiver(this, refreshSessionCast);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        title.setText("频道列表");
    }

    private void getLocalSession() {
        // On an empty result sessionMap stays empty, and every channel later gets a placeholder
        // session.
        List<MsgSession> sessionListAll = msgSessionDao.getAllSessions(curJytId);
        if (Validators.isEmpty(sessionListAll)) {
            return;
        }
        for (MsgSession session : sessionListAll) {
            if (session == null) {
                continue;
            }
            // If two sessions share an id, the later one replaces the earlier one in the map.
            sessionMap.put(session.getSessionId(), session);
        }
    }


    private void getChannelList() {
        new ChannelListTask(new WeakReference<Context>(this)).getChannelList(true, new CommonCallback() {
            @Override
            public void onFailed(Results result) {
                ToastUtils.displayTextShort(HorizontalSessionActivity.this, "频道列表获取失败");
            }

            @Override
            public void onSuccess(Results result) {
                // Reads from the SDK's own DBManager, not this package's DBManager, filtered by
                // the current user id.
                List<ContentChannel> channelList = com.selmelia.jyt.sdk.db.DBManager.getChannelDao()
                        .getChannels(JytUserHelper.curJytId);
                if (Validators.isEmpty(channelList)) {
                    return;
                }
                for (ContentChannel channel : channelList) {
                    // access all channels
                    if (channel == null) {
                        // A null channel returns from onSuccess entirely, so neither adapter is
                        // set up for any channel.
                        return;
                    }
                    // The channel id doubles as the session id for the map lookup, the fragment
                    // argument and broadcast matching.
                    long sessionId = channel.getChannelId();
                    MsgSession session = sessionMap.get(sessionId);
                    if (session == null) {
                        // A channel with no stored session gets a new one for curJytId with
                        // placeholder content, the current time and 0 unread.
                        session = new MsgSession(curJytId, sessionId, "暂无消息", new Date(), 0);
                    }
                    // Channel data overwrites type, icon and title even on stored sessions, so
                    // tabs show the latest channel list values.
                    session.setSessionType(channel.getChannelCode());
                    session.setIcon(channel.getChannelIcon());
                    session.setTitle(channel.getChannelName());
                    sessionList.add(session);

                    // The type taken from the channel code picks the page class: CHAT_ASSISTANT's
                    // value gives a ChatListFragment, and any other value gives an
                    // AssistantFragment.
                    if (session.getSessionType() == SessionTypeEnum.CHAT_ASSISTANT.getValue()) {
                        fragmentList.add(ChatListFragment.newInstance(sessionId));
                    } else {
                        fragmentList.add(AssistantFragment.newInstance(sessionId));
                    }
                }

                tabAdapter = new HorizontalTabAdapter(HorizontalSessionActivity.this, sessionList, new HorizontalTabAdapter.TabSelectListener() {
                    @Override
                    public void onTabSelect(int position) {
                        LogUtils.debug(TAG, "onTabSelect--position：" + position);
                        if (viewPager != null) {
                            // Ignores positions past the last page; for example, with 3 pages
                            // count - 1 is 2, so position 3 returns.
                            if (position > viewPager.getAdapter().getCount() - 1) {
                                return;
                            }
                            viewPager.setCurrentItem(position);
                        }
                    }
                });
                tabListView.setAdapter(tabAdapter);

                // Only the visible fragment is moved to the resumed state; the other pages stay
                // below it.
                pagerAdapter = new SessionPagerAdapter(fragmentList, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Tab width is taken as 100 dp, so after 200 ms the strip scrolls to
                        // position times that width; for example, page 2 scrolls to twice the
                        // pixel size of 100 dp.
                        LogUtils.debug(TAG, "onPageSelected--position：" + position);
                        if (tabAdapter != null) {
                            // Passes the position so the adapter can mark that tab as selected.
                            tabAdapter.notifyDataSetChanged(position);
                        }

                        // 延迟执行
                        tabListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // tab的宽度这里写死为：100 dp
                                int offset = (int) (position * DisplayUtils.getPxByDp(HorizontalSessionActivity.this, 100));
                                // scrollBy is add, but scrollTo is move
                                tabListView.scrollTo(offset);
                            }
                        }, 200);

                    }

                    @Override
                    public void onPageScrolled(int position, float offsetPercent, int offsetPixel) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        });
    }

    private void initReceiver() {
        refreshSessionCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, "refreshSessionCast--onReceive--");
                // A missing extra defaults to 0, which is treated as no session and ignored.
                long sessionId = intent.getLongExtra("session_id", 0);
                if (sessionId == 0) {
                    return;
                }
                MsgSession session;
                // Reloads the session from the database, so the broadcast only needs to carry the
                // id.
                session = msgSessionDao.getSingleSession(curJytId, sessionId);
                if (session == null) {
                    return;
                }
                // sessionList is empty until channels load, so broadcasts that arrive earlier are
                // dropped.
                if (Validators.isEmpty(sessionList)) {
                    return;
                }

                BaseFragment baseFragment;
                int index = -1;
                for (MsgSession sessionTmp : sessionList) {
                    if (sessionTmp == null) {
                        continue;
                    }
                    if (sessionTmp.getSessionId() == sessionId) {
                        // indexOf returns the first element equal to sessionTmp, and that same
                        // index selects the page in fragmentList.
                        index = sessionList.indexOf(sessionTmp);
                        sessionTmp.setContent(session.getContent());
                        sessionTmp.setModifyTime(session.getModifyTime());
                        sessionTmp.setUnreadNum(session.getUnreadNum());

                        // Redraws every tab so the copied content, time and unread count appear.
                        tabAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // No tab matched the id, so no page is refreshed.
                if (index == -1) {
                    return;
                }
                baseFragment = fragmentList.get(index);
                if (baseFragment == null) {
                    return;
                }
                baseFragment.refresh();
            }
        };
        // Senders must use this exact action string and put the id under the session_id extra.
        ReceiverUtils.registerReceiver(this, refreshSessionCast, "com.velvotro.landingrefresh_session");
    }

    /**
     * 频道列表入口
     */
    public static void jumpChannelList(Context context) {
        // Does nothing for a null context or an activity that is already finishing.
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Intent intent = new Intent(context, HorizontalSessionActivity.class);
        context.startActivity(intent);
    }

}

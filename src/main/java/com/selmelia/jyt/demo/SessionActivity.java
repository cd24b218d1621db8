package com.selmelia.jyt.demo;

import com.selmelia.jyt.demo.entity.MsgSession;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.asynctask.ChannelListTask;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.sdk.helper.CallbackHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.interfaces.ChannelCountCallback;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists channels read from the local DB after a fetch. Keeps per-channel unread counts up to date
 * through the SDK's static channel-count callback.
 */
public class SessionActivity extends BaseActivity
{
    private final static String TAG = "SessionActivity";
    @BindView(R.id.returnBtn)
    RelativeLayout returnBtn;
    @BindView(R.id.title)
    TextView       title;
    @BindView(R.id.listView)
    ListView       listView;

    private String                      curJytId;
    private List<MsgSession>            sessionList    = new ArrayList<>();
    private SessionAdapter              sessionAdapter;

    /**
     * Last unread count per channel id, summed by calculateAllSession. Only channels found in
     * sessionList get entries.
     */
    private Map<Long, Integer>          countMap       = new HashMap<>();
    /**
     * The no-arg Handler binds to the creating thread's Looper, here the main thread, so posted
     * adapter refreshes run there.
     */
    private Handler                     handler        = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_channel_list);
        // A snapshot taken at creation; later changes in MainActivity are not seen.
        curJytId = JytUserHelper.curJytId;
        initTitle();
        initListView();
        initEvent();
    }

    private void initTitle()
    {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                finish();
            }
        });
        title.setText("频道列表");
    }

    private void initListView()
    {
        ChannelListTask task = new ChannelListTask(new WeakReference<>(this));
        task.getChannelList(true, new CommonCallback()
        {
            @Override
            public void onFailed(Results results)
            {
                ToastUtils.displayTextShort(SessionActivity.this, "频道列表获取失败");
            }

            @Override
            public void onSuccess(Results results)
            {
                // Channels come from the DB, not from results. Each success appends to
                // sessionList.
                List<ContentChannel> channelList = DBManager.getChannelDao().getChannels(JytUserHelper.curJytId);
                for(ContentChannel channel : channelList)
                {
                    if(channel == null)
                    {
                        return;
                    }
                    MsgSession session = new MsgSession(curJytId, channel.getChannelId(), "", new Date(), 0);
                    session.setSessionType(channel.getChannelCode());
                    session.setIcon(channel.getChannelIcon());
                    session.setTitle(channel.getChannelName());
                    session.setContent("暂无消息");
                    sessionList.add(session);
                }

                // The adapter is created on the first success and only refreshed after that.
                if(sessionAdapter == null)
                {
                    sessionAdapter = new SessionAdapter(SessionActivity.this, sessionList);
                    listView.setAdapter(sessionAdapter);
                }
                else
                {
                    sessionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initEvent()
    {
        // A static slot that replaces any earlier callback. Both methods return the total unread
        // count across all channels.
        CallbackHelper.sChannelCountCallback = new ChannelCountCallback()
        {
            @Override
            public int setChannelCount(long channelId, int count, long time, String content, boolean isOnlyCount)
            {
                LogUtils.debug(TAG, "setChannelCount回调--channelId：" + channelId + "，count：" + count + "，time：" + time + "，content：" + content + "，isOnlyCount：" + isOnlyCount);
                updateSession(channelId, count, time, content, isOnlyCount);
                return calculateAllSession();
            }

            @Override
            public int addChannelCount(long channelId, int count, long time, String content, boolean isOnlyCount)
            {
                LogUtils.debug(TAG, "addChannelCount回调--channelId：" + channelId + "，count：" + count + "，time：" + time + "，content：" + content + "，isOnlyCount：" + isOnlyCount);
                // Adds to the current count, e.g. 3 unread plus 2 gives 5. An unknown channel
                // starts from 0 but matches no session, so nothing is stored.
                int orginalCount = calculateOneSession(channelId);
                updateSession(channelId, orginalCount + count, time, content, isOnlyCount);
                return calculateAllSession();
            }
        };
    }

    /**
     * With isOnlyCount set, only the unread number changes; content and time are kept.
     */
    private void updateSession(long channelId, int count, long time, String content, boolean isOnlyCount)
    {
        if(Validators.isEmpty(sessionList))
        {
            return;
        }
        for(MsgSession session : sessionList)
        {
            if(session == null)
            {
                continue;
            }

            long sessionId = session.getSessionId();
            if(sessionId != channelId)
            {
                continue;
            }
            if(!isOnlyCount)
            {
                session.setContent(content);
                session.setModifyTime(new Date(time));
            }
            session.setUnreadNum(count);
            countMap.put(sessionId, count);
        }

        if(!isFinishing())
        {
            if(sessionAdapter == null)
            {
                return;
            }
            // Goes through the handler so the adapter is notified on its thread, whichever thread
            // called in.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    sessionAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private int calculateAllSession()
    {
        int totalCount = 0;
        if(countMap == null || countMap.isEmpty())
        {
            return totalCount;
        }
        Set<Map.Entry<Long, Integer>> entrySet = countMap.entrySet();
        for(Map.Entry<Long, Integer> entry : entrySet)
        {
            totalCount += entry.getValue();
        }
        LogUtils.debug(TAG, "所有频道未读数：" + totalCount);
        return totalCount;
    }

    /**
     * Returns the unread count of the first matching session, or 0 when none matches.
     */
    private int calculateOneSession(long channelId)
    {
        if(Validators.isEmpty(sessionList))
        {
            return 0;
        }
        for(MsgSession session : sessionList)
        {
            if(session == null)
            {
                continue;
            }
            long sessionId = session.getSessionId();
            if(sessionId != channelId)
            {
                continue;
            }
            return session.getUnreadNum();
        }
        return 0;
    }

    public static void jumpChannelList(Context context)
    {
        Intent intent = new Intent(context, SessionActivity.class);
        context.startActivity(intent);
    }
}

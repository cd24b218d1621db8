/*
 * Shows the chat message list for one channel and decides where the back action leads. onCreate
 * reads the intent extras first, then wires the title bar, gives channelId to ChatListLayout,
 * loads its local data and refreshes the list. Last, it registers a receiver that repeats that
 * load and refresh on each broadcast. The system back key goes through the same click handler as
 * the on-screen back button, and the receiver is handed back to ReceiverUtils in onDestroy.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.R2;
import com.selmelia.jyt.sdk.view.ChatListLayout;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.ReceiverUtils;

/**
 * 聊天消息列表<br>
 * 如果想finish时跳转其他界面，可通过customBack和backActivity参数指定<br>
 */
public class JytChatListActivity extends BaseActivity {
  @BindView(R2.id.returnBtn)
  RelativeLayout returnBtn;// 返回键
  @BindView(R2.id.title)
  TextView title;// 标题
  @BindView(R2.id.chatListLayout)
  ChatListLayout chatListLayout;// 消息列表界面

  // ---------------------------------------
  private long channelId;// 会话id
  private boolean customBack = false;// 默认false, true 表示点击返回时，将自动跳转到backActivity对应的页面
  private Class<?> backActivity;// 返回时跳转到的指定页面

  private BroadcastReceiver refreshReceiver;// 消息列表刷新广播

  private Bundle backBundle;// 返回时，传递的参数

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.jyt_ac_chat_list);

    // Must run before initTitle and initView, because the back handler reads customBack,
    // backActivity and backBundle, and initView passes channelId to the list layout.
    getIntentData();

    initTitle();

    initView();

    initReceiver();
  }

  @Override
  protected void onBackPress() {
    // Reuses the return button's listener, so the hardware back key follows the same customBack
    // rule.
    returnBtn.performClick();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // refreshReceiver is nulled after being unregistered, so it is passed to ReceiverUtils at most
    // once.
    if (refreshReceiver != null) {
      ReceiverUtils.unregisterReceiver(this, refreshReceiver);
      refreshReceiver = null;
    }
  }

  /**
   * 获取动态参数
   */
  private void getIntentData() {
    // A missing channelId becomes 0 and a missing customBack becomes false; backActivity and
    // backBundle stay null when absent.
    channelId = getIntent().getLongExtra("channelId", 0);
    customBack = getIntent().getBooleanExtra("customBack", false);
    backActivity = (Class<?>) getIntent().getSerializableExtra("backActivity");
    // 获取返回参数
    backBundle = getIntent().getBundleExtra("backBundle");
  }

  /**
   * 初始化标题
   */
  private void initTitle() {
    // 返回键
    returnBtn.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onNoDoubleClick(View v) {
        // For example, customBack=false just closes the screen, while customBack=true with
        // backActivity set opens that activity carrying backBundle's extras and then closes this
        // one.
        if (!customBack) {
          finish();
        } else {
          // If building or starting the intent throws, the trace is printed and the finally block
          // still closes this screen, so the back action never leaves it open.
          try {
            Intent intent = new Intent(JytChatListActivity.this, backActivity);
            if (backBundle != null) {
              intent.putExtras(backBundle);
            }

            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            finish();
          }
        }
      }
    });
    returnBtn.setVisibility(View.VISIBLE);

    title.setText("聊天消息");
  }

  /**
   * 初始化界面
   */
  private void initView() {
    chatListLayout.setChannelId(channelId);
    // 初始化数据
    initData();

    // 初始化列表
    initListView();
  }

  /**
   * 初始化数据
   */
  private void initData() {
    chatListLayout.getLocalData();
  }

  /**
   * 注册广播接收器
   */
  private void initReceiver() {
    refreshReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Each refresh broadcast repeats the same two steps as initView: reload the local data,
        // then refresh the list.
        initData();
        // 初始化列表
        initListView();
      }
    };
    // Registered after initView, so the first load comes from onCreate and later loads come from
    // broadcasts.
    ReceiverUtils.registerReceiver(this, refreshReceiver, "com.velvotro.landingchat_category_refresh");
  }

  /**
   * 初始化列表
   */
  private void initListView() {
    chatListLayout.refreshListView();
  }
}

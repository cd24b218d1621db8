/*
 * Base activity that binds to MsgClientService when created and gives subclasses three protected
 * ways to send an AbstractMessage through the service's message client: plain, split into parts,
 * or blocking for a response. The ServiceConnection sets msgClientService when the bind completes
 * and clears it on disconnect. Each send helper first checks that the service and the message are
 * non-null, and otherwise logs which one is missing. Binding is asynchronous, so sends made before
 * onServiceConnected runs take the logged failure path. onDestroy releases the binding made in
 * onCreate.
 */
package com.selmelia.jyt.sdk.activity.socketservice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.selmelia.jyt.sdk.service.MsgClientService;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.utils.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.socketserver.message.common.AbstractMessage;

public class SocketServiceActivity extends BaseActivity {
    private static final String TAG = "SocketServiceActivity";
    /**
     * The same instance is passed to bindService in onCreate and to unbindService in onDestroy,
     * which Android needs in order to match the binding.
     */
    private ServiceConnection serviceConnection;// 连接服务
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected; every send
     * helper tests it before use.
     */
    private MsgClientService msgClientService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                msgClientService = null;// 在断开服务连接时必须为空！
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast works only if MsgClientService returns its MBinder from onBind; any
                // other binder would throw ClassCastException here.
                MsgClientService.MBinder msgBinder = ((MsgClientService.MBinder)service);
                SocketServiceActivity.this.msgClientService = msgBinder.getService();
            }
        };
        Intent msgClientServiceIntent = new Intent(this, MsgClientService.class);
        // BIND_AUTO_CREATE starts the service if needed, but the connection callback arrives
        // later, so msgClientService is still null when onCreate returns.
        bindService(msgClientServiceIntent, serviceConnection, BIND_AUTO_CREATE);

    }

    /**
     * Returns the client's own result; false covers three cases: not yet bound, a null message, or
     * any exception thrown while sending.
     */
    protected boolean sendMessage(String targetType, String targetId, AbstractMessage messageInfo) {
        if (msgClientService != null && messageInfo != null) {
            try {
                return msgClientService.getMsgClient().sendMessage(targetType, targetId, messageInfo);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // The two booleans show which check failed, e.g. "MyActivity:sendMessage:true:false"
            // means the service is not bound but the message is present.
            LogUtils.error(TAG, getClass().getSimpleName() + ":sendMessage:" + (msgClientService == null) + ":" + (messageInfo == null));
        }
        return false;
    }

    protected boolean sendSplitedMessages(String targetType, String targetId, AbstractMessage messageInfo) {
        if (msgClientService != null && messageInfo != null) {
            try {
                // The message is first broken into an array of parts, and then all parts are
                // handed to the client in a single call.
                AbstractMessage[] messages = AbstractMessage.splitBigMessage(messageInfo);
                
    			return msgClientService.getMsgClient().sendSplitedMessages(targetType, targetId, messages);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            LogUtils.error(TAG, getClass().getSimpleName() + ":sendSplitedMessages:" + (msgClientService == null) + ":" + (messageInfo == null));
        }
        return false;
    }

    /**
     * 发送消息等待响应
     * 
     * @param targetType
     * @param targetId
     * @param messageInfo
     * @param timeoutInSeconds 超时时间
     * @throws TimeoutException
     */
    protected AbstractMessage sendForResp(String targetType, String targetId, AbstractMessage messageInfo, long timeoutInSeconds)
            throws TimeoutException {
        // Logs the calling thread because the wait below blocks whichever thread calls this
        // method.
        LogUtils.debug("ThreadId:" + TAG, "sendForResp :" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName());

        if (msgClientService != null && messageInfo != null) {
            try {
                // Blocks for up to timeoutInSeconds waiting for the reply message.
                return msgClientService.getMsgClient().sendMessage2WaitResponse(targetType, targetId, messageInfo, timeoutInSeconds);
            }
            catch (TimeoutException e) {
                // A timeout is rethrown to the caller, so callers can tell it apart from the null
                // returned for every other failure.
                throw new TimeoutException();
            }
            catch (Exception e) {
                // 其他方面e抛出，不是本方法需要处理的情况 不再处理
                e.printStackTrace();
            }
        }
        else {
            LogUtils.error(TAG, getClass().getSimpleName() + ":sendForResp:" + (msgClientService == null) + ":" + (messageInfo == null));
        }
        // Null here means no response was obtained: the service was not bound, the message was
        // null, or some other exception occurred.
        return null;
    }

    @Override
    protected void onDestroy() {
        // Releases the binding from onCreate; an explicit unbind does not trigger
        // onServiceDisconnected, so the field is not cleared here.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}

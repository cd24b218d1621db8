/*
 * Base activity that binds to MsgClientService when created and lets subclasses send socket
 * messages through the service's message client in three ways: fire-and-forget, split into several
 * messages for large payloads, or send and wait for a reply. The binding sets msgClientService
 * asynchronously. A send made before onServiceConnected, or after a disconnect, therefore finds it
 * null, logs which input was missing, and returns false or null. onDestroy unbinds the same
 * connection object that onCreate bound.
 */
package com.velvotro.landing.activity.socketservice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.service.MsgClientService;
import com.velvotro.landing.utils.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.socketserver.message.common.AbstractMessage;

public class SocketServiceActivity extends BaseActivity {
    private static final String TAG = "SocketServiceActivity";
    /**
     * Null until onServiceConnected fires and again after onServiceDisconnected; every send method
     * checks it first.
     */
    private MsgClientService msgClientService;
    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定MsgClientService
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                msgClientService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to MBinder so that the service instance can be reached
                // directly.
                MsgClientService.MBinder binder = (MsgClientService.MBinder) service;
                msgClientService = binder.getService();
            }
        };
        Intent bindIntent = new Intent(SocketServiceActivity.this, MsgClientService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later,
        // not before bindService returns.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 发送信息,无需等待回应
     * 
     * @param toUserName 接收方用户名
     * @param messageId 消息id
     * @param message 发送的信息
     * @return 是否发送成功
     */
    protected boolean sendMessage(String toUserName, String messageId, AbstractMessage message) {
        boolean success = false;

        if (msgClientService != null && message != null) {
            try {
                // Any exception from the client is printed and reported as false, so a caller
                // cannot tell a thrown error from a refused send.
                success = msgClientService.getMsgClient().sendMessage(toUserName, messageId, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The log ends with two flags, service missing and message missing; for example
            // ":sendMessage:true:false" means a call before the binding completed.
            LogUtils.error(TAG, getClass().getSimpleName() + ":sendMessage:" + (msgClientService == null) + ":"
                    + (message == null));
        }
        return success;
    }

    /**
     * 拆分大的信息后发送,无需等待回应
     * 
     * @param toUserName 接收方用户名
     * @param messageId 消息id
     * @param message 发送的信息
     * @return 是否发送成功
     */
    protected boolean sendSplitedMessages(String toUserName, String messageId, AbstractMessage message) {
        boolean success = false;

        if (msgClientService != null && message != null) {
            try {
                // The one message is split into an array, which the client sends under the single
                // messageId.
                AbstractMessage[] abstractMessages = AbstractMessage.splitBigMessage(message);
                success = msgClientService.getMsgClient().sendSplitedMessages(toUserName, messageId, abstractMessages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.error(TAG, getClass().getSimpleName() + ":sendSplitedMessages:" + (msgClientService == null)
                    + ":" + (message == null));
        }
        return success;
    }

    /**
     * 发送信息,并等待回应
     * 
     * @param toUserName 接收方用户名
     * @param messageId 消息id
     * @param message 发送的信息
     * @param timeOutMillis 超时时间
     * @return 回应的信息,发送失败时为null
     * @throws TimeoutException 等待回应超时
     */
    protected AbstractMessage sendForResp(String toUserName, String messageId, AbstractMessage message,
            long timeOutMillis) throws TimeoutException {
        AbstractMessage respMessage = null;
        // Logs the calling thread's id and name, since this call can wait up to timeOutMillis for
        // a reply.
        LogUtils.debug("ThreadId:" + TAG, "sendForResp :" + Thread.currentThread().getId() + ":"
                + Thread.currentThread().getName());
        if (msgClientService != null && message != null) {
            try {
                respMessage = msgClientService.getMsgClient().sendMessage2WaitResponse(toUserName, messageId, message,
                        timeOutMillis);
            } catch (TimeoutException e) {
                // A timeout reaches the caller as a new TimeoutException; any other failure is
                // printed and yields null.
                throw new TimeoutException();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.error(TAG,
                    getClass().getSimpleName() + ":sendForResp:" + (msgClientService == null) + ":" + (message == null));
        }
        return respMessage;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate and runs before the superclass teardown.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}

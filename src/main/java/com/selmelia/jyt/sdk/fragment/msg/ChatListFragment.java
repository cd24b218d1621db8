/*
 * Shows one channel's chat list in a ChatListLayout and keeps it current. onCreateView loads the
 * local data once and registers a receiver for the category refresh broadcast, and every broadcast
 * reloads the list. onDestroyView unregisters that receiver, so it lives only as long as the view.
 */
package com.selmelia.jyt.sdk.fragment.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.jyt.sdk.fragment.BaseFragment;
import com.selmelia.jyt.sdk.view.ChatListLayout;
import com.selmelia.jyt.tool.utils.ReceiverUtils;

/**
 * The chat channel's page: the chat list, reloaded on the chat_category_refresh broadcast.
 */
public class ChatListFragment extends BaseFragment {

    private ChatListLayout chatListLayout;
    private BroadcastReceiver refreshReceiver;

    public static ChatListFragment newInstance(long channelId) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putLong("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatListLayout = new ChatListLayout(getContext());
        // The channel id comes from the arguments set by newInstance; a fragment created without
        // them fails here, because getArguments returns null.
        chatListLayout.setChannelId(getArguments().getLong("channelId"));
        chatListLayout.setActivity(getActivity());
        // The first load runs before the receiver is registered, so the list is filled even if no
        // broadcast ever arrives.
        refresh();
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        ReceiverUtils.registerReceiver(getContext(), refreshReceiver, "com.velvotro.landingchat_category_refresh");
        return chatListLayout;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView. Each new view registers a fresh receiver,
        // so without this step the old receiver would keep reloading a layout that is no longer
        // shown.
        ReceiverUtils.unregisterReceiver(getContext(), refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        if (chatListLayout != null) {
            chatListLayout.getLocalData();
            chatListLayout.refreshListView();
        }
    }
}

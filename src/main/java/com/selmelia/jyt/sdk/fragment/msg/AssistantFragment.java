/*
 * Builds an AssistantLayout for one channel and feeds it the tag codes that the channel has for
 * the current user. newInstance puts the channel id in the fragment arguments. onCreateView reads
 * the tags from the channel tag store into tagCodes once, and refresh reuses that list, so tags
 * added later are only picked up when the view is created again.
 */
package com.selmelia.jyt.sdk.fragment.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ContentTag;
import com.selmelia.jyt.sdk.fragment.BaseFragment;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.view.AssistantLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An assistant channel's page: the messages of the channel's tags, newest first.
 */
public class AssistantFragment extends BaseFragment {

    private AssistantLayout assistantLayout;
    private final List<String> tagCodes = new ArrayList<String>();

    public static AssistantFragment newInstance(long channelId) {
        AssistantFragment fragment = new AssistantFragment();
        Bundle args = new Bundle();
        args.putLong("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        assistantLayout = new AssistantLayout(getContext());
        // tagCodes is a field that outlives the view, so it is cleared here; otherwise a recreated
        // view would append the same codes a second time.
        tagCodes.clear();
        for (ContentTag tag : DBManager.getChannelTagDao().getTagsByCid(JytUserHelper.curJytId, getArguments().getLong("channelId"))) {
            // Null tags are skipped, so only real tag codes reach the layout.
            if (tag != null) {
                tagCodes.add(tag.getTagCode());
            }
        }
        assistantLayout.getMsgListByCode(tagCodes);
        assistantLayout.initRefreshLayout();
        assistantLayout.initListView();
        assistantLayout.loadLocalData();
        return assistantLayout;
    }

    @Override
    public void refresh() {
        // refresh can be called before onCreateView has built the layout; the null check makes it
        // do nothing then.
        if (assistantLayout != null) {
            assistantLayout.getMsgListByCode(tagCodes);
            assistantLayout.resetListView();
        }
    }
}

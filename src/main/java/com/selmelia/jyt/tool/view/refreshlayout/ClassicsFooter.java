/*
 * The footer form of ClassicsHeader: it reuses the header's single text line and swaps in load
 * texts. A no-more-data flag overrides every state.
 */
package com.selmelia.jyt.tool.view.refreshlayout;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Pull-up footer: one line of text telling the load state, or that there is no more data.
 */
public class ClassicsFooter extends ClassicsHeader implements RefreshFooter {

    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        super(context);
    }

    @Override
    protected String getStateText(RefreshState state) {
        if (noMoreData) {
            // While the flag is set, every state shows this text.
            return "没有更多数据了";
        }
        switch (state) {
            case ReleaseToLoad:
                return "释放立即加载";
            case Loading:
                return "正在加载...";
            case LoadFinish:
                return "加载完成";
            default:
                return "上拉加载更多";
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        // Updates the text at once rather than waiting for the next state change.
        titleText.setText(getStateText(RefreshState.None));
        return true;
    }
}

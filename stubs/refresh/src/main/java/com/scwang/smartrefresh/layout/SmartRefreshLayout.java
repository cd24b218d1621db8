// Stand-in for SmartRefreshLayout 1.x (not served on Maven Central), written from its callers.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshComponent;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Hosts one content view (its first child that is not the header or footer). Dragging down while
 * the content is at its top shows the header, dragging up at its end shows the footer; released
 * past the view's height, it refreshes or loads more and stays open until finishRefresh or
 * finishLoadMore. autoRefresh and autoLoadMore do the same without a gesture.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    private RefreshHeader header;
    private RefreshFooter footer;
    private int headerHeight;
    private int footerHeight;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;
    /** Content offset: > 0 shows the header, < 0 the footer. */
    private int spinner;
    private final int touchSlop;
    private float startY;
    private boolean dragging;
    private boolean pullingDown;
    /**
     * Has no methods in this stub; the library's RefreshKernel lets a header or footer move the
     * spinner and set the state.
     */
    private final RefreshKernel kernel = new RefreshKernel() {
    };
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            moveSpinner(0);
            setState(RefreshState.None);
        }
    };
    private final ViewTreeObserver.OnScrollChangedListener autoLoad = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = getContent();
            if (enableAutoLoadMore && state == RefreshState.None && canLoadMore() && content.canScrollVertically(-1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        // The attrs go to the superclass, but no srl attribute is read here, whereas the library
        // takes settings such as srlEnableRefresh, and header or footer children, from the XML.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        headerHeight = 0;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        footerHeight = 0;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setNoMoreData(noMoreData);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** Whether reaching the end of the content by scrolling loads more without a pull-up. */
    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    /** Whether a pull-up loads more when the content does not fill the layout. */
    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        enableLoadMoreWhenContentNotFull = enabled;
    }

    /** While set, pull-up and auto load-more do nothing. */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
    }

    /** Starts refreshing as a released pull-down would; false when refresh is off or the layout is busy. */
    public boolean autoRefresh() {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    /** Starts loading as a released pull-up would; false when load-more is off, no more data, or busy. */
    public boolean autoLoadMore() {
        if (state != RefreshState.None || !enableLoadMore || noMoreData) {
            return false;
        }
        startLoadMore();
        return true;
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            postDelayed(close, header == null ? 0 : header.onFinish(this, success));
        }
    }

    public void finishLoadMore() {
        finishLoadMore(true);
    }

    public void finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            postDelayed(close, footer == null ? 0 : footer.onFinish(this, success));
        }
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        setNoMoreData(true);
    }

    /** Closes an open header or footer at once, without finishing. */
    public void closeHeaderOrFooter() {
        removeCallbacks(close);
        close.run();
    }

    private void startRefresh() {
        removeCallbacks(close);
        int height = edgeHeight(headerHeight);
        moveSpinner(height);
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onStartAnimator(this, height, (int) (height * MAX_DRAG_RATE));
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        removeCallbacks(close);
        int height = edgeHeight(footerHeight);
        moveSpinner(-height);
        setState(RefreshState.Loading);
        if (footer != null) {
            footer.onStartAnimator(this, height, (int) (height * MAX_DRAG_RATE));
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    /**
     * Jumps straight to the offset; the library animates the spinner open and closed, so here
     * autoRefresh, release and close snap without motion.
     */
    private void moveSpinner(int offset) {
        if (spinner != offset) {
            spinner = offset;
            requestLayout();
        }
    }

    /** A missing or not yet measured header or footer counts as 60dp. */
    private int edgeHeight(int measured) {
        return measured > 0 ? measured : DensityUtil.dp2px(60);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    private boolean canRefresh() {
        View content = getContent();
        return enableRefresh && content != null && !content.canScrollVertically(-1);
    }

    private boolean canLoadMore() {
        View content = getContent();
        return enableLoadMore && !noMoreData && content != null && !content.canScrollVertically(1)
                && (enableLoadMoreWhenContentNotFull || content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /** Follows one gesture; returns whether it drags the header or footer. */
    private boolean track(MotionEvent event) {
        // Handles no nested scrolling here, unlike the library, which is a NestedScrollingParent
        // and also reacts to drags passed up by a nested scrolling child.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - startY;
                if (!dragging && state == RefreshState.None && Math.abs(dy) > touchSlop
                        && (dy > 0 ? canRefresh() : canLoadMore())) {
                    dragging = true;
                    pullingDown = dy > 0;
                    startY += pullingDown ? touchSlop : -touchSlop;
                }
                if (dragging) {
                    drag(event.getY() - startY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void drag(float dy) {
        RefreshComponent component = pullingDown ? header : footer;
        int height = edgeHeight(pullingDown ? headerHeight : footerHeight);
        int max = (int) (height * MAX_DRAG_RATE);
        // Linear up to a hard stop at 2.5 times the height; the library damps the drag past the
        // height, so the offset nears the maximum without a hard stop.
        int offset = Math.max(0, Math.min(max, (int) ((pullingDown ? dy : -dy) * DRAG_RATE)));
        moveSpinner(pullingDown ? offset : -offset);
        if (pullingDown) {
            setState(offset >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            setState(offset >= height ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
        if (component != null) {
            component.onMoving(true, offset / (float) height, offset, height, max);
        }
    }

    private void release() {
        RefreshComponent component = pullingDown ? header : footer;
        int height = edgeHeight(pullingDown ? headerHeight : footerHeight);
        if (component != null) {
            component.onReleased(this, height, (int) (height * MAX_DRAG_RATE));
        }
        // Goes straight from ReleaseToRefresh to Refreshing, or from ReleaseToLoad to Loading; the
        // library passes through RefreshReleased or LoadReleased first, which this enum lacks.
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            close.run();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(autoLoad);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(autoLoad);
        removeCallbacks(close);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        int width = resolveSize(content == null ? 0 : content.getMeasuredWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(content == null ? 0 : content.getMeasuredHeight(), heightMeasureSpec));
        int edgeWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) {
            header.getView().measure(edgeWidth, free);
            int height = header.getView().getMeasuredHeight();
            if (height != headerHeight) {
                headerHeight = height;
                header.onInitialized(kernel, height, (int) (height * MAX_DRAG_RATE));
            }
        }
        if (footer != null) {
            footer.getView().measure(edgeWidth, free);
            int height = footer.getView().getMeasuredHeight();
            if (height != footerHeight) {
                footerHeight = height;
                footer.onInitialized(kernel, height, (int) (height * MAX_DRAG_RATE));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContent();
        if (content != null) {
            content.layout(0, spinner, content.getMeasuredWidth(), spinner + content.getMeasuredHeight());
        }
        if (header != null) {
            int size = layoutSize(header, headerHeight, spinner, width);
            header.getView().layout(0, spinner - size, width, spinner);
        }
        if (footer != null) {
            int size = layoutSize(footer, footerHeight, -spinner, width);
            footer.getView().layout(0, height + spinner, width, height + spinner + size);
        }
    }

    /** Translate keeps the measured height; Scale makes the view exactly as tall as the gap shown. */
    private int layoutSize(RefreshComponent component, int measured, int shown, int width) {
        if (component.getSpinnerStyle() != SpinnerStyle.Scale) {
            return measured;
        }
        int size = Math.max(0, shown);
        component.getView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        return size;
    }
}

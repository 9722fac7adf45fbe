// Replacement for Aspsine SwipeToLoadLayout (com.aspsine.swipetoloadlayout), doing the real work: pull down at the
// top refreshes, pull up at the bottom loads more; it builds its own header and footer texts.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class SwipeToLoadLayout extends ViewGroup {

    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int barHeight;
    private View target;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private boolean dragDown;
    private float downY;
    private int dragOffset;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = bar(context, "下拉刷新");
        footer = bar(context, "上拉加载更多");
    }

    private TextView bar(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is taken as the content, and the bars are added after it; the real layout
        // instead finds its header, target and footer among the inflated children by their ids.
        target = getChildAt(0);
        addView(header);
        addView(footer);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing && (this.refreshing || loadingMore)) return;
        this.refreshing = refreshing;
        header.setText(refreshing ? "正在刷新..." : "下拉刷新");
        settle();
        if (refreshing && refreshListener != null) refreshListener.onRefresh();
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore && (refreshing || this.loadingMore)) return;
        this.loadingMore = loadingMore;
        footer.setText(loadingMore ? "正在加载..." : "上拉加载更多");
        settle();
        if (loadingMore && loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    /**
     * Jumps straight to the resting offset, where the real layout scrolls there with an animation.
     */
    private void settle() {
        dragOffset = refreshing ? barHeight : loadingMore ? -barHeight : 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        int barSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        header.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), barSpec);
        footer.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), barSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        if (target != null) target.layout(0, dragOffset, w, h + dragOffset);
        header.layout(0, dragOffset - barHeight, w, dragOffset);
        footer.layout(0, h + dragOffset, w, h + dragOffset + barHeight);
    }

    private boolean startDrag(float y) {
        if (refreshing || loadingMore || target == null) return false;
        float dy = y - downY;
        if (dy > touchSlop && !target.canScrollVertically(-1)) {
            dragDown = true;
        } else if (dy < -touchSlop && !target.canScrollVertically(1)) {
            dragDown = false;
        } else {
            return false;
        }
        dragging = true;
        downY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDrag(ev.getY());
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev.getY())) {
                    int offset = (int) ((ev.getY() - downY) / 2);
                    dragOffset = dragDown ? Math.max(0, offset) : Math.min(0, offset);
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragOffset >= barHeight) {
                        setRefreshing(true);
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragOffset <= -barHeight) {
                        setLoadingMore(true);
                    } else {
                        settle();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}

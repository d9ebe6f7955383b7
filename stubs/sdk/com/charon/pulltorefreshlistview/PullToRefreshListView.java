/*
 * Stand-in for Charon Chui's PullToRefreshListView (com.charon.pulltorefreshlistview), an outside
 * library that no registry serves. Only what the app calls: a ListView with one header row
 * (callers subtract 1 from click positions because of it), a refresh listener and
 * onRefreshComplete(). A downward pull from the top, or refresh(), starts a refresh.
 */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private TextView header;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 12, 0, 12);
        header.setText("下拉刷新");
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Starts a refresh, as a pull from the top does. */
    public void refresh() {
        if (refreshing || onRefreshListener == null) {
            return;
        }
        refreshing = true;
        header.setText("正在刷新…");
        onRefreshListener.onRefresh();
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_UP:
            if (downY >= 0 && ev.getY() - downY > 80 * getResources().getDisplayMetrics().density) {
                refresh();
            }
            downY = -1;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

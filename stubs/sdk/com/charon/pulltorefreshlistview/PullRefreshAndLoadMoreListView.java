/*
 * Stand-in for Charon Chui's PullRefreshAndLoadMoreListView (com.charon.pulltorefreshlistview),
 * an outside library that no registry serves. Only what the app calls: the pull-to-refresh list
 * with one footer row, a load-more listener and onLoadMoreComplete(). Load more starts when a
 * scroll stops with the last row visible, or through loadMore().
 */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private TextView footer;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadingMore;

    public PullRefreshAndLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 12, 0, 12);
        footer.setText("加载更多");
        addFooterView(footer, null, false);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                        && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                        && getLastVisiblePosition() >= getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** Starts loading the next page, as scrolling to the last row does. */
    public void loadMore() {
        if (loadingMore || onLoadMoreListener == null) {
            return;
        }
        loadingMore = true;
        footer.setText("正在加载…");
        onLoadMoreListener.onLoadMore();
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footer.setText("加载更多");
    }
}

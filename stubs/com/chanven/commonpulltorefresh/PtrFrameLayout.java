// Stand-in for the chanven CommonPullToRefresh library (com.chanven.commonpulltorefresh), which no public
// registry serves. A working pull-to-refresh frame around ONE content child (from the layout): pulling the
// content down from its top shows a text header; releasing past the header height calls the PtrHandler's
// onRefreshBegin until refreshComplete(). With load-more enabled, scrolling a list/grid content onto its last
// row calls LoadMoreHandler.loadMore() once, until loadMoreComplete(hasMore); hasMore=false stops it.
package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PtrFrameLayout extends FrameLayout {

    /** Called when the content is scrolled to its end and more may be loaded. */
    public interface LoadMoreHandler {
        void loadMore();
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "释放刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    private final TextView mHeader;
    private View mContent;
    private PtrHandler mPtrHandler;
    private LoadMoreHandler mLoadMoreHandler;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;
    private boolean mHasMore = true;
    private boolean mRefreshing;
    private boolean mAtEnd;
    private boolean mDragging;
    private float mDownY;
    private float mOffset;
    private final int mTouchSlop;
    private final int mHeaderHeight;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(TEXT_PULL);
        mHeader.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
        }
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
        if (mContent instanceof AbsListView) {
            ((AbsListView) mContent).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    boolean atEnd = total > 0 && first + visible >= total;
                    if (atEnd && !mAtEnd) {
                        tryLoadMore();
                    }
                    mAtEnd = atEnd;
                }
            });
        }
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
        mLoadMoreHandler = loadMoreHandler;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        mLoadMoreEnable = loadMoreEnable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * atOnce is ignored in this stub: the refresh always begins at once and the content jumps
     * straight to the header height, whereas the library scrolls the header down and, unless
     * atOnce is true, waits for that scroll to finish before it calls onRefreshBegin.
     */
    public void autoRefresh(boolean atOnce) {
        startRefresh();
    }

    public void refreshComplete() {
        mRefreshing = false;
        setOffset(0);
    }

    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
        mAtEnd = false;
    }

    private void tryLoadMore() {
        if (mLoadMoreEnable && mHasMore && !mLoadingMore && !mRefreshing && mLoadMoreHandler != null) {
            mLoadingMore = true;
            mLoadMoreHandler.loadMore();
        }
    }

    private void startRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHasMore = true;
        setOffset(mHeaderHeight);
        mHeader.setText(TEXT_REFRESHING);
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        mHeader.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        mHeader.setTranslationY(offset - mHeaderHeight);
        if (!mRefreshing) {
            mHeader.setText(offset >= mHeaderHeight ? TEXT_RELEASE : TEXT_PULL);
        }
    }

    private boolean canPull() {
        return !mRefreshing && (mPtrHandler == null || mPtrHandler.checkCanDoRefresh(this, mContent, mHeader));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (ev.getY() - mDownY > mTouchSlop && canPull()) {
                mDragging = true;
            }
            break;
        default:
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            return canPull();
        case MotionEvent.ACTION_MOVE:
            if (mDragging || canPull()) {
                mDragging = true;
                setOffset(Math.max(0, (ev.getY() - mDownY) / 2));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                if (mOffset >= mHeaderHeight) {
                    startRefresh();
                } else {
                    setOffset(0);
                }
            }
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }
}

/*
 * Adds pull-down refresh and pull-up load-more around one AdapterView or ScrollView child. The
 * header is added first with a negative top margin equal to its height, so it sits above the
 * content; the footer is added last. onInterceptTouchEvent takes over a move only when the child
 * is at its top or bottom. onTouchEvent then shifts the header's top margin, which moves every
 * child, and on release either starts a refresh or snaps back. mRefreshing blocks new pulls until
 * onHeaderRefreshComplete or onFooterRefreshComplete is called.
 */
package com.dalvilix.activity.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvilix.activity.R;

/**
 * 下拉刷新、上拉加载更多。内含一个AdapterView或ScrollView，头部在上、尾部在下，
 * 拉动时移动头部的topMargin，松开时超过头部（尾部）高度即刷新。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/**
	 * Raw screen Y of the last event; set on down and updated on each handled move.
	 */
	private int mLastMotionY;
	/**
	 * Set by isRefreshViewScroll when a pull is taken over; onTouchEvent and
	 * changingHeaderViewTopMargin read it to know the direction.
	 */
	private int mPullState;
	/**
	 * True from headerRefreshing or footerRefreshing until the matching complete call; while true
	 * no pull is taken over or moved.
	 */
	private boolean mRefreshing;
	private View mHeaderView, mFooterView;
	private int mHeaderViewHeight, mFooterViewHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private ImageView mHeaderImageView, mFooterImageView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	private TextView mHeaderTextView, mHeaderUpdateTextView, mFooterTextView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 头部放在最前，藏在上方
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// measure(0, 0) passes unspecified specs, so the header reports its natural height before
		// any layout.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// E.g. a header 60 px tall gets topMargin -60, so it lies just above the top edge and the
		// content starts at 0.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 尾部放在最后，列表占满时在可见区域之下
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterView.measure(0, 0);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// If several of a kind are present the last one wins, and isRefreshViewScroll checks the
		// AdapterView before the ScrollView.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true hands the rest of the gesture to onTouchEvent; mLastMotionY still
			// holds the down point, so the first handled move counts from it.
			return isRefreshViewScroll(y - mLastMotionY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 只处理拦截下来的拉动
		if (mRefreshing || event.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The delta is measured from the previous move, so each step adds to the margin
			// instead of recomputing from the down point.
			int deltaY = y - mLastMotionY;
			mLastMotionY = y;
			int topMargin = changingHeaderViewTopMargin(deltaY);
			if (mPullState == PULL_DOWN_STATE) {
				// Pulling down, a margin of 0 or more means the whole header is in view, so the
				// text and arrow switch to the release state.
				mHeaderTextView.setText(topMargin >= 0 ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				mHeaderImageView.setImageResource(topMargin >= 0 ? R.drawable.ic_pulltorefresh_arrow_up
						: R.drawable.ic_pulltorefresh_arrow);
			} else {
				// Pulling up, the margin must reach -(header + footer) or lower, e.g. -60 - 50 =
				// -110, which lifts the content by the footer's height.
				boolean release = -topMargin >= mHeaderViewHeight + mFooterViewHeight;
				mFooterTextView.setText(release ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
				mFooterImageView.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow
						: R.drawable.ic_pulltorefresh_arrow_up);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The same thresholds as during the move decide on release: refresh, load more, or
			// snap back to -height.
			int top = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE && top >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP_STATE && -top >= mHeaderViewHeight + mFooterViewHeight) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		return true;
	}

	// 列表在顶部向下拉、或在底部向上拉时由本View接管
	private boolean isRefreshViewScroll(int deltaY) {
		// Moves under 5 px stay with the child, so taps and small jitters still reach it.
		if (mRefreshing || Math.abs(deltaY) < 5) {
			return false;
		}
		if (mAdapterView != null) {
			// An empty list has no first or last child, and the null checks below count that as
			// being at both the top and the bottom.
			View first = mAdapterView.getChildAt(0);
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// At the top means position 0 is visible and its top is not above the list's top edge.
			if (deltaY > 0 && (first == null
					|| mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= 0)) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
			if (deltaY < 0 && (last == null
					|| mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight())) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		} else if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
			if (deltaY < 0 && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	// 拉动距离的三成移到头部的topMargin上
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Only 30% of the finger travel moves the header, e.g. a 100 px drag shifts the margin by
		// 30 px.
		int topMargin = (int) (params.topMargin + deltaY * 0.3f);
		// 向下拉时不往上收过头，向上拉时不往下推过头
		if (mPullState == PULL_DOWN_STATE) {
			topMargin = Math.max(topMargin, -mHeaderViewHeight);
		} else {
			topMargin = Math.min(topMargin, -mHeaderViewHeight);
		}
		setHeaderTopMargin(topMargin);
		return topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// setLayoutParams requests a new layout, which is what actually moves the header and
		// everything below it.
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Margin 0 keeps the whole header in view while refreshing.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		// A header listener must be set before a pull-down can complete, since it is called here
		// without a null check.
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Holding the margin at -(header + footer) keeps the content lifted, so the footer stays
		// in view while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		// A footer listener must be set before a pull-up can complete, since it is called here
		// without a null check.
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/** 刷新完成，收起头部并显示更新时间 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		mRefreshing = false;
		// Back to -height hides the header. The arrow, text and progress return to the pull state
		// so the next pull starts fresh.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		// The text is shown as given, and the update line is made visible from here on.
		mHeaderUpdateTextView.setText(lastUpdated);
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
	}

	/** 加载完成，收起尾部 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		// Resetting the header margin also drops the content back down, which hides the footer.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}

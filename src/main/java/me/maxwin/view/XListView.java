/*
 * Turns vertical drags into a growing header above the list and a growing margin below it, both
 * driven by onTouchEvent and settled when the finger lifts. A header dragged past 60dp starts a
 * refresh; a footer pulled past 50dp, or a tap on the footer, starts a load. Both call the
 * registered listener, which must later call stopRefresh or stopLoadMore to clear the busy flag.
 * The header's height and the footer's bottom margin are themselves the pull state, with no
 * separate distance field. Every touch is still passed on to ListView, so normal scrolling
 * continues.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a load-more footer. Pull-refresh is on and
 * pull-load is off by default; stopRefresh and stopLoadMore may be called at any time.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90px drag grows the header by 50px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private TextView mHeaderHint;
	private TextView mFooterHint;
	private int mHeaderHeight;
	private int mFooterPullMax;
	/**
	 * -1 marks that no drag is in progress; the next touch event resets it to its own position.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initXListView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initXListView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initXListView(context);
	}

	private void initXListView(Context context) {
		mHeaderHeight = dp(context, 60);
		mFooterPullMax = dp(context, 50);

		LinearLayout header = new LinearLayout(context);
		mHeaderHint = new TextView(context);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderHint.setText("下拉刷新");
		// The hint starts at zero height, so the header stays hidden until a pull grows it.
		header.addView(mHeaderHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer hint keeps a fixed 50dp height; pulling grows its bottom margin instead,
		// which footerPull reads back.
		footer.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mFooterPullMax));
		addFooterView(footer, null, false);
	}

	/**
	 * Converts dp to pixels for the screen density and truncates, so 10dp at density 1.5 gives 15.
	 */
	static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		// Text and pull are reset whichever way the flag goes.
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterPull(0);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	private int headerHeight() {
		return mHeaderHint.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderHint.getLayoutParams();
		// Clamped at zero so an upward drag cannot give a negative height.
		lp.height = Math.max(0, height);
		mHeaderHint.setLayoutParams(lp);
		// The busy text wins while refreshing; otherwise the hint switches to the release text
		// once the height passes mHeaderHeight and back when it drops to it or below.
		if (mPullRefreshing) {
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private int footerPull() {
		return ((LinearLayout.LayoutParams) mFooterHint.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterHint.getLayoutParams();
		lp.bottomMargin = Math.max(0, pull);
		mFooterHint.setLayoutParams(lp);
		// Leaves the text alone while loading, so a drag cannot overwrite the busy text, and also
		// while pull-load is off.
		if (!mPullLoading && mEnablePullLoad) {
			mFooterHint.setText(lp.bottomMargin > mFooterPullMax ? "松开载入更多" : "查看更多");
		}
	}

	private void startLoadMore() {
		// Blocks a second load while one runs, whether it comes from a tap or a release.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a drag whose ACTION_DOWN never arrived here, so the first delta is not measured
		// from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move only while the first row shows and it is already open or
			// the finger moves down, so once open an upward move shrinks it back.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight() + (int) (deltaY / PULL_RATIO));
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (footerPull() > 0 || deltaY < 0)) {
				// The footer takes upward moves with the last row showing; deltaY is negative
				// then, so subtracting it grows the margin: -90px adds 50px.
				setFooterPull(footerPull() - (int) (deltaY / PULL_RATIO));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the last Y makes the next gesture start from its own first event.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && headerHeight() > 0) {
				// Past the threshold the header snaps to exactly mHeaderHeight and stays until
				// stopRefresh; a shorter pull collapses it.
				if (headerHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (footerPull() > 0) {
				// Read before setFooterPull(0) clears the margin this decision depends on.
				boolean load = footerPull() > mFooterPullMax;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

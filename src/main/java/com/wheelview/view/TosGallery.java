/*
 * Lays rows out in a single vertical column, with mOffset the scroll in pixels and the row at
 * mSelection drawn across the centre line. Touches go to a GestureDetector: a drag moves mOffset
 * directly, a fling hands it to the Scroller, and mAnimator steps the scroller each frame until
 * settle snaps to the nearest row and reports onEndFling once. All rows are taken to be the height
 * of row 0, measured once per adapter; fillRows rebuilds the visible children from mScrap on every
 * move.
 */
package com.wheelview.view;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * A Gallery whose rows run top to bottom, with the selected row in the vertical centre. The
 * adapter, selection and LayoutParams API of Gallery stay; layout, touch and scrolling are done
 * here. After the user drags or flings, the rows settle on one and onEndFling is called.
 */
public class TosGallery extends Gallery {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	/** Rows shown when the height is not fixed by the layout. */
	private static final int VISIBLE_ROWS = 5;

	private OnEndFlingListener mOnEndFlingListener;
	private final GestureDetector mDetector;
	private final Scroller mScroller;
	private final ArrayList<View> mScrap = new ArrayList<View>();
	private SpinnerAdapter mObserved;
	private int mSelection;
	/** Pixels the rows are scrolled by; mSelection * mRowHeight when at rest. */
	private int mOffset;
	/**
	 * Height of row 0, used for every row; it is 0 until measured, and scrolling does nothing
	 * while it is 0.
	 */
	private int mRowHeight;
	private boolean mTouching;
	/** The user moved the wheel, so onEndFling is due when it comes to rest. */
	private boolean mMoved;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			stop();
			// Keeps the selection inside a shrunk list: selection 9 with 5 items becomes 4, and
			// with 0 items it becomes 0.
			mSelection = Math.max(0, Math.min(mSelection, itemCount() - 1));
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				// Called again each frame while the scroller runs; when it finishes, settle either
				// starts a snap or reports the end.
				scrollRows(mScroller.getCurrY());
				postOnAnimation(this);
			} else {
				settle();
			}
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMoved = true;
				// dy is positive when the finger moves up, which raises the offset and brings
				// later rows to the centre.
				scrollRows(mOffset + Math.round(dy));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (mRowHeight == 0) {
					return false;
				}
				mMoved = true;
				// Velocity is negated so an upward fling (negative vy) moves toward later rows;
				// the end is bounded by 0 and maxOffset.
				mScroller.fling(0, mOffset, 0, (int) -vy, 0, 0, 0, maxOffset());
				// The end point is moved onto a row, so a fling stops exactly on one.
				mScroller.setFinalY(snap(mScroller.getFinalY()));
				postOnAnimation(mAnimator);
				return true;
			}
		});
		mDetector.setIsLongpressEnabled(false);
		setChildrenDrawingOrderEnabled(false);
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mObserved != null) {
			mObserved.unregisterDataSetObserver(mObserver);
		}
		stop();
		mScrap.clear();
		// Reset so the row height is measured again from the new adapter's first row.
		mRowHeight = 0;
		mSelection = 0;
		mOffset = 0;
		super.setAdapter(adapter);
		mObserved = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
	}

	@Override
	public int getSelectedItemPosition() {
		return itemCount() > 0 ? mSelection : INVALID_POSITION;
	}

	/** Moves to the row at once, without calling onEndFling. */
	@Override
	public void setSelection(int position) {
		stop();
		mSelection = Math.max(0, Math.min(position, itemCount() - 1));
		// If the row height is still 0 this gives 0; the offset is set again from mSelection once
		// the height is measured.
		mOffset = mSelection * mRowHeight;
		requestLayout();
		invalidate();
	}

	int getRowHeight() {
		return mRowHeight;
	}

	private int itemCount() {
		SpinnerAdapter adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private int maxOffset() {
		// Offset that centres the last row: 10 rows of 40 px give 360.
		return Math.max(0, (itemCount() - 1) * mRowHeight);
	}

	private int snap(int offset) {
		// Rounds to the nearest row and clamps: with 40 px rows, 130 becomes row 3 at 120. Callers
		// check that mRowHeight is not 0 first.
		int row = Math.round((float) offset / mRowHeight);
		return Math.max(0, Math.min(row * mRowHeight, maxOffset()));
	}

	private void stop() {
		mScroller.forceFinished(true);
		removeCallbacks(mAnimator);
		mMoved = false;
	}

	/** Ends a movement on the nearest row, and reports it once it is there. */
	private void settle() {
		if (mRowHeight == 0 || itemCount() == 0) {
			mMoved = false;
			return;
		}
		int target = snap(mOffset);
		// Off a row: scroll there in 200 ms; mAnimator calls settle again at the end, which then
		// reports.
		if (target != mOffset) {
			mScroller.startScroll(0, mOffset, 0, target - mOffset, 200);
			postOnAnimation(mAnimator);
		} else if (mMoved) {
			mMoved = false;
			if (mOnEndFlingListener != null) {
				mOnEndFlingListener.onEndFling(this);
			}
		}
	}

	private void scrollRows(int offset) {
		if (mRowHeight == 0) {
			return;
		}
		mOffset = Math.max(0, Math.min(offset, maxOffset()));
		int row = Math.round((float) mOffset / mRowHeight);
		if (row != mSelection) {
			// The selection follows the nearest row while moving, with a click sound on each
			// change.
			mSelection = row;
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		fillRows();
		invalidate();
	}

	private View obtainRow(int position) {
		View convert = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		View child = getAdapter().getView(position, convert, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}
		int inner = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
		int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY),
				0, lp.width);
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
		return child;
	}

	private void measureRowHeight() {
		if (mRowHeight == 0 && itemCount() > 0) {
			View row = obtainRow(0);
			mRowHeight = row.getMeasuredHeight();
			mScrap.add(row);
			// At rest the offset is realigned to the selected row; during a drag or scroll it is
			// left alone.
			if (mScroller.isFinished() && !mTouching) {
				mOffset = mSelection * mRowHeight;
			}
		}
	}

	/** Puts the rows that can be seen in place, reusing the rows taken off. */
	private void fillRows() {
		// Every current child goes to scrap first, so the rows below are rebuilt from recycled
		// views.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			mScrap.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = itemCount();
		if (count == 0 || mRowHeight == 0) {
			return;
		}
		// Top of row 0, placed so the selected row is centred: height 200, rows 40 and offset 80
		// give 100 - 20 - 80 = 0, putting row 2 at 80 to 120.
		int top = getHeight() / 2 - mRowHeight / 2 - mOffset;
		// floorDiv keeps the range right when top is positive; in the example first is 0 and last
		// is floorDiv(199, 40) = 4.
		int first = Math.max(0, Math.floorDiv(-top, mRowHeight));
		int last = Math.min(count - 1, Math.floorDiv(getHeight() - top - 1, mRowHeight));
		for (int p = first; p <= last; p++) {
			View child = obtainRow(p);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			int left = getPaddingLeft()
					+ (getWidth() - getPaddingLeft() - getPaddingRight() - child.getMeasuredWidth()) / 2;
			int rowTop = top + p * mRowHeight;
			child.layout(left, rowTop, left + child.getMeasuredWidth(), rowTop + mRowHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// A width is set first so obtainRow can size row 0 against it while measuring the row
		// height.
		setMeasuredDimension(width, 0);
		measureRowHeight();
		// Asks for VISIBLE_ROWS rows plus padding; resolveSize gives way to an exact or smaller
		// parent size.
		int height = resolveSize(VISIBLE_ROWS * mRowHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		measureRowHeight();
		if (mScroller.isFinished() && !mTouching) {
			mOffset = mSelection * mRowHeight;
		}
		fillRows();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			stop();
			mTouching = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		mDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			// If a fling is running, mAnimator settles when it ends; otherwise the drag is settled
			// now.
			if (mScroller.isFinished()) {
				settle();
			}
		}
		return true;
	}

	/** Gallery's left/right keys would move its own horizontal rows. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The centre row is drawn solid, the others faded. */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		int centre = getHeight() / 2;
		// A row is solid when the centre line falls within it, from its top down to just above its
		// bottom.
		t.setAlpha(child.getTop() <= centre && child.getBottom() > centre ? 1f : 0.5f);
		return true;
	}
}

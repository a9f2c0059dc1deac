/*
 * Stand-in for android-viewflow's ViewFlow (org.taptwo.android.widget; the library is not
 * served by Maven Central): a small replacement written for this app. It shows one view of its
 * adapter at a time, pages with a horizontal swipe or from code, and tells its
 * CircleFlowIndicator and listeners about the page shown.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	/** 换页后调用，view 为新显示的页 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/** 手指拖动开始与结束 */
	public interface OnScrollListener {
		void onStartScroll(View view);

		void onScrollFinish(View view);
	}

	private Adapter mAdapter;
	private int mCurrent;
	private View mCurrentView;
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mSwitchListener;
	private OnScrollListener mScrollListener;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(mCurrent);
		}

		@Override
		public void onInvalidated() {
			showPage(mCurrent);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		showPage(0);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		updateIndicator();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mSwitchListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	public void setSelection(int position) {
		showPage(position);
	}

	/** 显示下一页；已是最后一页时不动 */
	public void snapToNextScreen() {
		if (mCurrent < getCount() - 1) {
			showPage(mCurrent + 1);
		}
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * Only the shown page exists: the adapter builds a fresh view (convertView null) on every
	 * switch, and the page changes at once. android-viewflow keeps neighbouring pages loaded and
	 * scrolls between them.
	 */
	private void showPage(int position) {
		int count = getCount();
		removeAllViews();
		mCurrentView = null;
		if (count == 0) {
			mCurrent = 0;
			updateIndicator();
			return;
		}
		mCurrent = Math.max(0, Math.min(position, count - 1));
		mCurrentView = mAdapter.getView(mCurrent, null, this);
		if (mCurrentView != null) {
			addView(mCurrentView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		updateIndicator();
		if (mSwitchListener != null) {
			mSwitchListener.onSwitched(mCurrentView, mCurrent);
		}
	}

	private void updateIndicator() {
		if (mIndicator != null) {
			mIndicator.setPosition(getCount(), mCurrent);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfMoved(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfMoved(ev);
			}
			if (mDragging && mCurrentView != null) {
				mCurrentView.setTranslationX(ev.getX() - mDownX);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mCurrentView != null) {
					mCurrentView.setTranslationX(0);
				}
				float dx = ev.getX() - mDownX;
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					// Lifting the finger past the touch slop is enough to change page, and
					// velocity is not read. android-viewflow also tracks velocity and snaps on a
					// fast fling.
					if (dx < -mTouchSlop && mCurrent < getCount() - 1) {
						showPage(mCurrent + 1);
					} else if (dx > mTouchSlop && mCurrent > 0) {
						showPage(mCurrent - 1);
					}
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollFinish(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDragIfMoved(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (mScrollListener != null) {
				mScrollListener.onStartScroll(this);
			}
		}
	}
}

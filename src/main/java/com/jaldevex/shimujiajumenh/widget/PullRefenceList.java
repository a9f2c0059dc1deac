/*
 * A ListView with a pull-to-refresh header row and a load-more footer row, both built in code.
 * onTouchEvent measures how far the finger drags down from the top of the list, halves that
 * distance, and drives a small state machine (DONE, PULL, RELEASE, REFRESHING) through setState,
 * which sizes the header and sets its text. Letting go in RELEASE calls the refresh listener and
 * holds the header open until onRefreshComplete. A click on the footer first shows its spinner and
 * then calls the foot listener; showFoot resets the footer for the next page.
 */
package com.jaldevex.shimujiajumenh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.utils.Util;

/**
 * 下拉刷新列表：列表第 0 项是下拉刷新的头部，最后一项是“加载更多”的底部。
 * 头部平时高度为 0；在列表顶部向下拉过头部高度后松手即刷新（OnRefreshListener.onRefresh），
 * 数据到达后调用 onRefreshComplete。底部由 showFoot / hiddenFoot 显示或隐藏，点击交给 setFootOnClickListener 的监听。
 */
public class PullRefenceList extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headContent, footContent;
	private TextView headText, footText;
	private ProgressBar headProgress, footProgress;
	/**
	 * Height in px of both the header and footer rows, and also the pull distance at which letting
	 * go starts a refresh.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * True while the current gesture started at the top or has reached it, so its downward
	 * movement counts as a pull.
	 */
	private boolean tracking;
	/**
	 * Y position, relative to this view, that the pull is measured from.
	 */
	private float startY;
	private OnRefreshListener refreshListener;
	private View.OnClickListener footListener;

	public PullRefenceList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headHeight = Util.dip2px(context, 50);
		LinearLayout head = new LinearLayout(context);
		headContent = newContent(context);
		headProgress = (ProgressBar) headContent.getChildAt(0);
		headText = (TextView) headContent.getChildAt(1);
		// The header content gets LayoutParams with a fixed height, which setState later
		// overwrites. Because it is added as not selectable, it takes adapter position 0.
		head.addView(headContent, LayoutParams.MATCH_PARENT, headHeight);
		headContent.setVisibility(View.GONE);
		addHeaderView(head, null, false);

		LinearLayout foot = new LinearLayout(context);
		footContent = newContent(context);
		footProgress = (ProgressBar) footContent.getChildAt(0);
		footText = (TextView) footContent.getChildAt(1);
		foot.addView(footContent, LayoutParams.MATCH_PARENT, headHeight);
		footContent.setVisibility(View.GONE);
		footContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible footer spinner means a load is already running, so further taps are
				// ignored until showFoot hides it again. The spinner is shown before the listener
				// runs.
				if (footListener != null && footProgress.getVisibility() != View.VISIBLE) {
					footLoading();
					footListener.onClick(v);
				}
			}
		});
		// The footer takes the last adapter position.
		addFooterView(foot, null, false);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
	}

	/** 一行：进度圈 + 文字 */
	private LinearLayout newContent(Context context) {
		// init relies on this child order: the progress bar at index 0 and the text at index 1.
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		content.addView(progress);
		TextView text = new TextView(context);
		text.setPadding(Util.dip2px(context, 8), 0, 0, 0);
		content.addView(text);
		return content;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setFootOnClickListener(View.OnClickListener listener) {
		this.footListener = listener;
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		setState(DONE, 0);
	}

	public void showFoot() {
		footProgress.setVisibility(View.GONE);
		footText.setText(R.string.load_more);
		footContent.setVisibility(View.VISIBLE);
	}

	public void hiddenFoot() {
		footContent.setVisibility(View.GONE);
	}

	/** 底部显示“加载中”（下拉刷新进行中时不显示） */
	public void footLoading() {
		// While the header is refreshing, the footer keeps its current look, but a footer click
		// still calls the foot listener.
		if (state == REFRESHING) {
			return;
		}
		footProgress.setVisibility(View.VISIBLE);
		footText.setText(R.string.loading_more);
		footContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Every transition goes through here. Only REFRESHING shows the header spinner, DONE hides the
	 * whole header, and PULL and RELEASE size it to the pull.
	 */
	private void setState(int state, int pull) {
		this.state = state;
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == DONE) {
			headContent.setVisibility(View.GONE);
			return;
		}
		headText.setText(state == PULL ? R.string.pull_to_refresh
				: state == RELEASE ? R.string.release_to_refresh : R.string.refreshing);
		headContent.setVisibility(View.VISIBLE);
		// 头部随手指下拉而变高
		headContent.setPadding(0, Math.max(0, pull - headHeight), 0, 0);
		// With headHeight 50: a pull of 80 gives top padding 30 and height 80, and a pull of 20
		// gives padding 0 and height 20. REFRESHING is called with pull equal to headHeight, which
		// fixes the height at 50.
		headContent.getLayoutParams().height = state == REFRESHING ? headHeight : Math.max(pull, 1);
		headContent.requestLayout();
	}

	private boolean atTop() {
		// An empty list counts as at the top. Otherwise the first row must be position 0 and must
		// not be scrolled up.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts partway down the list is not tracked until the list reaches
			// the top.
			tracking = state != REFRESHING && atTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (!tracking && atTop()) {
				tracking = true;
				// Restarting from the current Y makes the pull count only from the moment the top
				// was reached.
				startY = ev.getY();
			}
			if (tracking) {
				// The cast applies to the difference before the integer halving. A 400 px drag
				// gives a pull of 200, which becomes RELEASE once it is at least headHeight.
				int pull = (int) (ev.getY() - startY) / 2;
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE : PULL, pull);
				} else if (state != DONE) {
					setState(DONE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Without a listener, a release just collapses the header. REFRESHING survives the
			// finger lifting and ends only through onRefreshComplete.
			if (state == RELEASE && refreshListener != null) {
				setState(REFRESHING, headHeight);
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				setState(DONE, 0);
			}
			break;
		}
		// The event always reaches ListView as well, so the list still scrolls and handles clicks
		// during a pull.
		return super.onTouchEvent(ev);
	}
}

/*
 * A ScrollView that can be told, through setScrollDisable, to stop intercepting touches that land
 * on one child, so that child keeps its own horizontal swipes. With no child given, it stops
 * intercepting everywhere.
 */
package com.jaldevex.shimujiajumenh.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 首页滚动视图：子控件（广告轮播）被左右滑动时不拦截触摸事件
 */
public class HeadlineScrollView extends ScrollView {
	private View disableView;
	private boolean scrollDisable;

	public HeadlineScrollView(Context context) {
		super(context);
	}

	public HeadlineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param view 正在滑动的子控件，null 表示整个视图
	 * @param disable true 时不再拦截落在该控件上的触摸
	 */
	public void setScrollDisable(View view, boolean disable) {
		this.disableView = view;
		this.scrollDisable = disable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture to the child under the finger. The child's rectangle
		// is read again on every event because scrolling may have moved it.
		if (scrollDisable) {
			if (disableView == null) {
				return false;
			}
			Rect rect = new Rect();
			disableView.getGlobalVisibleRect(rect);
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}

/*
 * Stand-in for android-viewflow's CircleFlowIndicator (org.taptwo.android.widget; the library is
 * not served by Maven Central): a small replacement written for this app. It draws one dot per
 * page of its ViewFlow, the shown page's dot filled.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private int mCount;
	private int mCurrent;
	private final float mRadius;
	private final float mGap;
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius, gap and colours are fixed here, and attrs is read only by View itself.
		// android-viewflow's indicator takes its radius and colours from its own XML attributes.
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 5 * density;
		mActivePaint.setColor(Color.WHITE);
		mInactivePaint.setColor(0x80FFFFFF);
	}

	/** ViewFlow 换页或数据变化时调用 */
	void setPosition(int count, int current) {
		boolean resize = count != mCount;
		mCount = count;
		mCurrent = current;
		if (resize) {
			requestLayout();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius
				+ Math.max(0, mCount - 1) * mGap + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount <= 0) {
			return;
		}
		float total = mCount * 2 * mRadius + (mCount - 1) * mGap;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mCount; i++) {
			float cx = left + mRadius + i * (2 * mRadius + mGap);
			canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
		}
	}
}

/*
 * An ImageView that also carries the Adv it displays, so code holding the view can read the ad
 * back with getData; setData only stores it and does not change the image.
 */
package com.jaldevex.shimujiajumenh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jaldevex.shimujiajumenh.protocol.result.Adv;

/**
 * 广告图片：显示一条广告并持有它
 */
public class AdvView extends ImageView {
	private Adv data;

	public AdvView(Context context) {
		super(context);
	}

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Adv getData() {
		return data;
	}

	public void setData(Adv data) {
		this.data = data;
	}
}

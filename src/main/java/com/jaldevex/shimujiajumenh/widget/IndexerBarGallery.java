/*
 * A Gallery that adds no behaviour of its own; its only constructor takes attributes, so it is
 * created from layout XML.
 */
package com.jaldevex.shimujiajumenh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页导航条 Gallery
 */
public class IndexerBarGallery extends Gallery {

	public IndexerBarGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

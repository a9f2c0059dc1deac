/*
 * Base class for drop-down popups. A subclass builds popupWindow, and this class shows it under an
 * anchor, reports whether it is showing, and dismisses it.
 */
package com.jaldevex.shimujiajumenh.widget.dropview;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉框基类：子类创建 popupWindow 并填充内容
 */
public class DropDownView {

	protected PopupWindow popupWindow;

	public DropDownView(Context context) {
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * A subclass must set popupWindow before this is called; unlike the show methods, isShowing
	 * and dismiss accept a null window.
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	/**
	 * @param focusable false 时下拉框不抢输入框的焦点（边输入边显示）
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff, boolean focusable) {
		popupWindow.setFocusable(focusable);
		// The input method mode is set only here, and a later call with focusable true does not
		// reset it.
		if (!focusable) {
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		}
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}

/*
 * Shows a list inside a popup, used as a drop-down for the right side of a title bar. The
 * constructor inflates the layout and keeps the container view and the list inside it.
 * setViewAttribute then builds the inherited popupWindow around that container, at the caller's
 * size and focusable. Most setters forward to the list or the container, skipping a null target
 * and often a null argument. When the popup is dismissed, a given button's background can be
 * restored.
 */
package com.jaldevex.shimujiajumenh.widget.dropview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaldevex.shimujiajumenh.R;

/**
 * 右上角下拉框ListView 由于公用 右上角下拉框模块名称 basetitle_bar_right_list basetitle_bar_layout 最外层
 * id basetitle_bar_listview 下拉列表id，很必要的指定写
 */
public class DropDownListView extends DropDownView {

	private View mainView;
	private ListView listView;

	public DropDownListView(Context context) {
		super(context);
	
		this.mainView = LayoutInflater.from(context).inflate(
				R.layout.basetitle_bar_right_list, null)
				.findViewById(R.id.basetitle_bar_layout);
		// Only the container found by id is kept, so the list must sit inside it; otherwise
		// listView is null and every list setter below that checks for null does nothing.
		this.listView = (ListView) this.mainView
				.findViewById(R.id.basetitle_bar_listview);
	}

	public void setViewAttribute(int width, int height) {

		// The popup is focusable so the container can take key events; the listener consumes the
		// back key by dismissing, and any other key returns false and passes on.
		this.popupWindow = new PopupWindow(this.mainView, width, height, true);
		this.mainView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					DropDownListView.this.dismiss();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * 设置listviewdividerheight
	 */
	public void setListViewDividerHeight(int height) {
		this.listView.setDividerHeight(height);
	}

	public void setListViewDividerColor(Drawable drawable) {
		this.listView.setDivider(drawable);
	}

	/**
	 * 返回布局最底部
	 * 
	 * @return
	 */
	public int getBottom() {

		// These getters report the container's own layout bounds within its parent, while
		// getLocationOnScreen and getGlobalVisibleRect give screen or window coordinates.
		return this.mainView.getBottom();
	}

	public void getGlobalVisibleRect(Rect rect) {

		this.mainView.getGlobalVisibleRect(rect);
	}

	public int getHeight() {

		return this.mainView.getHeight();
	}

	public int getLeft() {

		return this.mainView.getLeft();
	}

	public void getLocationOnScreen(int[] location) {

		this.mainView.getLocationOnScreen(location);
	}

	public int getRight() {

		return this.mainView.getRight();
	}

	public int getTop() {

		return this.mainView.getTop();
	}

	public int getWidth() {
		return this.mainView.getWidth();
	}

	public void setAnimtions(int animStyle) {

		// popupWindow is used here, in setFocusable and in setViewDimssListener without a null
		// check, so setViewAttribute should run first.
		this.popupWindow.setAnimationStyle(animStyle);
	}

	public void setAdapter(ListAdapter adapter) {

		// A null adapter is ignored, so this cannot clear the list's current adapter.
		if (adapter != null && this.listView != null) {
			this.listView.setAdapter(adapter);

		}
	}

	public void setBackgroundColor(int color) {

		if (this.mainView != null) {
			this.mainView.setBackgroundColor(color);
		}
	}

	public void setBackgroundDrawable(Drawable background) {

		if (background != null && this.mainView != null) {
			this.mainView.setBackgroundDrawable(background);

		}
	}

	public void setBackgroundResource(int resid) {

		if (this.mainView != null) {
			this.mainView.setBackgroundResource(resid);
		}
	}

	public void setChildBackgroud(int position, Drawable backgroud) {

		View view = null;
		if (listView != null && position >= 0
				&& position < listView.getCount() && backgroud != null) {

			// getChildAt counts only laid-out rows, so the adapter position is shifted by the
			// first visible one: position 7 with row 5 at the top gives child index 2.
			view = this.listView.getChildAt(position - listView.getFirstVisiblePosition());
			listView.setSelection(position);
			listView.setItemChecked(position, true);

		}
		// the child is null when the row is not currently laid out
		if (view != null) {
			view.setBackgroundDrawable(backgroud);
		}

	}

	public void setDivider(Drawable divider) {

		if (listView != null) {
			listView.setDivider(divider);
		}
	}

	public void setDividerHeight(int height) {

		if (listView != null) {
			listView.setDividerHeight(height);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {

		if (listView != null && listener != null) {

			this.listView.setOnItemClickListener(listener);
		}
	}

	public void setOnTouchListener(View.OnTouchListener listener) {

		if (this.mainView != null && listener != null) {

			this.mainView.setOnTouchListener(listener);
		}
	}

	public void setSelection(int position) {

		// Negative positions and those at or past getCount() are ignored.
		if (listView != null && position >= 0 && position < listView.getCount()) {
			listView.setSelection(position);
		}
	}

	public void setSelector(Drawable sel) {

		if (sel != null && listView != null) {
			listView.setSelector(sel);
		}
	}

	public void setFocusable(boolean foucs) {

		this.popupWindow.setFocusable(foucs);
	}

	public void setPoupwindowBackDrawble(Drawable drawable) {

		if (drawable != null && this.popupWindow != null) {
			this.popupWindow.setBackgroundDrawable(drawable);
		}
	}

	public void setViewDimssListener(final Button btn) {

		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				// Resets the button to its default drawable whenever the popup closes, by the back
				// key or otherwise; the listener keeps a reference to the button.
				btn.setBackgroundResource(R.drawable.spinner_defalut);
			}
		});
	}

}

/*
 * A search box built as a RelativeLayout: it inflates a layout holding a query EditText, a clear
 * icon, a submit button and a left button, then wires listeners between them. Each text edit
 * updates the clear icon's visibility and is forwarded to OnQueryTextListener. The Enter key (on
 * key-up) and the submit button hide the soft keyboard and pass the current text to
 * onQueryTextSubmit, but only while a query listener is set. Tapping the clear icon empties the
 * field and then notifies OnCloseListener. Both constructors inflate the views before anything
 * else so the setters and getters find their children.
 */
package com.jaldevex.shimujiajumenh.widget.searchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaldevex.shimujiajumenh.R;

/**
 * 自定义搜索框View
 *
 */
public class SearchView extends RelativeLayout {

	/**
	 * Both submit paths, the clear icon and getQueryText all read or write this one field, so
	 * replacing it after setup would detach the listeners.
	 */
	private EditText queryEditText;
	private ImageView closeIcon;
	private Button submitButton;
	private Button btn_left;
	private RelativeLayout contentView;

	/**
	 * Read by the text watcher on every change, so while it is false the clear icon stays hidden
	 * however the text changes.
	 */
	private boolean closeIconEnable = true;
	private boolean submitButtonEnable = true;

	private OnCloseListener onCloseListener;
	private OnQueryTextListener onQueryTextListener;

	/**
	 * 使用new关键字创建的时候会调用此构造
	 * 
	 * @param context
	 */
	public SearchView(Context context) {
		super(context);
		setupViews();
		// setupViews must come first because every other member assumes the inflated children are
		// already in place.
		setDefaltAttrs();
	}

	/**
	 * 使用xml配置该组件的时候会调用此构造
	 * 
	 * @param context
	 * @param attrs
	 */
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
		// Views are inflated before attributes are applied so any attribute handling can reach the
		// child views.
		setAttrValues(attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		/**
		 * 在特殊情况下，比如把本View放在ScrollView里面的时候，如果不设定内容为
		 * 左右填充父布局（即设置android:layout_width="match_parent",一般我们也看不到
		 * ScrollView把左右margin或者padding设置了），那么本View的左右边距将能看到。
		 * 
		 * 为了让View的UI看起来无论如何都是正常的，必须保持内容的高度和View整体的高度保持一致 即要填充满整个View的高度。
		 */
		RelativeLayout.LayoutParams layoutParams = getContentLayoutParams();
		// After super.onMeasure the content's height is forced to this view's measured height;
		// setLayoutParams requests a new layout, so the content takes that height on the following
		// pass.
		layoutParams.height = getMeasuredHeight();
		setContentLayoutParams(layoutParams);
	}

	private void setupViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as the root attaches the layout's views as children, which is what
		// lets findViewById on this view locate them.
		inflater.inflate(R.layout.searchview_layout, this);

		contentView = (RelativeLayout) findViewById(R.id.searchview_contentview);
		findViews();
		// The listeners close over the fields that findViews assigns, so findViews has to run
		// first.
		setViewEvent();
	}

	private void findViews() {
		closeIcon = (ImageView) findViewById(R.id.searchview_closeicon);
		btn_left = (Button) findViewById(R.id.searchview_btn_left);
		queryEditText = (EditText) findViewById(R.id.searchview_query);
		submitButton = (Button) findViewById(R.id.searchview_submitbutton);
	}

	private void setViewEvent() {
		// 点击清除搜索内容的按钮监听
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which hides the icon and sends
				// onQueryTextChange with the empty text before onClose runs.
				queryEditText.setText("");
				closeIcon.setVisibility(GONE);
				if (onCloseListener != null) {
					onCloseListener.onClose();
				}
			}
		});

		// 搜索框按键的监听
		queryEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// 按下enter键时调用onQueryTextSubmit方法
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					if (onQueryTextListener != null) {
						InputMethodManager imm = (InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// 隐藏于该View绑定的输入框软键盘
						imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						/**
						 * 当用户按下回车键后关闭软键盘，同时触发OnQueryTextListener的onQueryTextSubmit方 法
						 */
						onQueryTextListener.onQueryTextSubmit(queryEditText.getText());
						// True is returned only after a submit; with no listener the Enter event
						// falls through to the EditText's own handling.
						result = true;
					}
				}
				return result;
			}
		});

		// 文字改变的监听
		queryEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				/**
				 * 如果没有内容或者禁用了关闭操作就把按钮隐藏
				 */
				if (TextUtils.isEmpty(s) || !closeIconEnable) {
					closeIcon.setVisibility(GONE);
				} else {
					closeIcon.setVisibility(VISIBLE);
				}
				if (onQueryTextListener != null) {
					// Also fires for text set in code, such as through setQuery or the clear icon.
					onQueryTextListener.onQueryTextChange(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 右侧搜索按钮点击事件的监听
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a query listener the click does nothing, so the soft keyboard stays
				// open.
				if (onQueryTextListener != null) {
					InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏于该View绑定的输入框软键盘
					imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					/**
					 * 当用户点击提交按钮后关闭软键盘，同时触发OnQueryTextListener的onQueryTextSubmit方 法
					 */
					onQueryTextListener.onQueryTextSubmit(queryEditText.getText());
				}
			}
		});
	}

	private void setDefaltAttrs() {
	}

	/**
	 * Only a null AttributeSet triggers the default setup; a non-null one is not read here.
	 */
	private void setAttrValues(AttributeSet attrs) {
		if (attrs == null) {
			setDefaltAttrs();
		}
	}

	/**
	 * 得到内容的布局参数
	 * 
	 * @return
	 */
	public RelativeLayout.LayoutParams getContentLayoutParams() {
		// The cast requires the content view's layout params to be RelativeLayout.LayoutParams,
		// and onMeasure depends on it.
		return (RelativeLayout.LayoutParams) contentView.getLayoutParams();
	}

	/**
	 * 设置内容的布局参数
	 * 
	 * @param params
	 */
	public void setContentLayoutParams(RelativeLayout.LayoutParams params) {
		contentView.setLayoutParams(params);
	}

	/**
	 * 得到左侧button，可以用于设置背景，事件等属性
	 * 
	 * @return
	 */
	public Button getButtonLeft() {
		return btn_left;
	}

	/**
	 * 设置左侧button的背景
	 * 
	 * @param drawable
	 */
	public void setButtonLeftDrawable(Drawable drawable) {
		// A null drawable is ignored, so it cannot be used to remove the current background.
		if (null != drawable && null != btn_left) {
			btn_left.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 为输入框设置内容
	 * 
	 * @param query
	 */
	public void setQuery(CharSequence query) {
		// A null query leaves the field unchanged; pass an empty string to clear it, which also
		// triggers onQueryTextChange.
		if (null != query && null != queryEditText) {
			queryEditText.setText(query);
		}
	}

	/**
	 * 得到搜索输入框的对象
	 * 
	 * @return
	 */
	public EditText getInputTextView() {
		return queryEditText;
	}

	/**
	 * 设置搜索内容的颜色
	 * 
	 * @param color
	 *            color整型数值也可以
	 */
	public void setQueryTextColor(int color) {
		if (null != queryEditText) {
			queryEditText.setTextColor(color);
		}
	}

	/**
	 * 设置搜索内容字体的大小
	 * 
	 * @param textSize
	 *            单位是sp
	 */
	public void setQueryTextSize(float textSize) {
		if (null != queryEditText) {
			// TextView.setTextSize(float) treats the value as sp.
			queryEditText.setTextSize(textSize);
		}
	}

	/**
	 * 设置搜索框的提示文字
	 * 
	 * @param hint
	 */
	public void setQueryHint(CharSequence hint) {
		if (null != hint && null != queryEditText) {
			queryEditText.setHint(hint);
		}
	}

	/**
	 * 设置提示文字颜色
	 * 
	 * @param color
	 *            整型数值
	 */
	public void setQueryHintColor(int color) {
		if (null != queryEditText) {
			queryEditText.setHintTextColor(color);
		}
	}

	/**
	 * 得到搜索框的对象
	 * 
	 * @return
	 */
	public EditText getQueryView() {
		return queryEditText;
	}

	/**
	 * 设置清除按钮是否可见
	 * 
	 * @param enable
	 *            true：可见。false：不可见
	 */
	public void setCloseEnabled(boolean enable) {
		if (!(closeIcon == null)) {
			// Enabling shows the icon at once even when the field is empty; the next text change
			// hides it again if the text is still empty.
			closeIconEnable = enable;
			if (closeIconEnable) {
				closeIcon.setVisibility(VISIBLE);
			} else {
				closeIcon.setVisibility(GONE);
			}
		}
	}

	/**
	 * 设置清除按钮的图标
	 * 
	 * @param drawable
	 */
	public void setCloseIcon(Drawable drawable) {
		if (null != drawable && null != closeIcon) {
			closeIcon.setImageDrawable(drawable);
		}
	}

	/**
	 * 得到清除按钮的ImageView，可以用于设置背景和事件等属性
	 * 
	 * @return
	 */
	public ImageView getCloseIconView() {
		return closeIcon;
	}

	/**
	 * 设置提交按钮是否可见(false不可见)
	 * 
	 * @param enable
	 */
	public void setSubmitButtonEnabled(boolean enable) {
		if (!(null == submitButton)) {
			// Only visibility changes here; a hidden button keeps its click listener, and Enter
			// still submits.
			submitButtonEnable = enable;
			if (submitButtonEnable) {
				submitButton.setVisibility(VISIBLE);
			} else {
				submitButton.setVisibility(GONE);
			}
		}
	}

	/**
	 * 设置提交按钮的背景
	 * 
	 * @param drawable
	 */
	public void setSubmitButtonBackgoundDrawable(Drawable drawable) {
		if (null != drawable && null != submitButton) {
			submitButton.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 设置提交按钮的背景颜色
	 * 
	 * @param color
	 *            color的整型数值
	 */
	public void setSubmitButtonBackgroudColor(int color) {
		if (null != submitButton) {
			submitButton.setBackgroundColor(color);
		}
	}

	/**
	 * 设置提交按钮上面的文字
	 * 
	 * @param text
	 */
	public void setSubmitButtonText(CharSequence text) {
		if (null != text && null != submitButton) {
			submitButton.setText(text);
		}
	}

	/**
	 * 设置提交按钮文字的大小
	 * 
	 * @param size
	 */
	public void setSubmitButtonTextSize(float size) {
		if (null != submitButton) {
			submitButton.setTextSize(size);
		}
	}

	/**
	 * 设置提交按钮文字的颜色
	 * 
	 * @param color
	 */
	public void setSubmitButtonTextColor(int color) {
		if (null != submitButton) {
			submitButton.setTextColor(color);
		}
	}

	/**
	 * 得到提交按钮的对象
	 * 
	 * @return
	 */
	public Button getSubmitButton() {
		return submitButton;
	}

	/**
	 * 设置清除按钮被点击后的监听
	 * 
	 * @param onCloseListener
	 */
	public void setOnCloseListener(OnCloseListener onCloseListener) {
		// Only one close listener is kept; a new one replaces the old, and null turns the callback
		// off.
		this.onCloseListener = onCloseListener;
	}

	/**
	 * 设置搜索内容改变和点击完成按钮时的监听
	 * 
	 * @param onQueryTextListener
	 */
	public void setOnQueryTextListener(OnQueryTextListener onQueryTextListener) {
		// This single listener gets both change and submit callbacks; passing null turns off
		// submits from Enter and from the button.
		this.onQueryTextListener = onQueryTextListener;
	}

	/**
	 * 设置搜索框的焦点改变监听
	 * 
	 * @param onFocusChangeListener
	 */
	public void setOnQueryTextFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		// A null listener is ignored, so an earlier focus listener cannot be removed through this
		// method.
		if (!(null == queryEditText) && !(null == onFocusChangeListener)) {
			queryEditText.setOnFocusChangeListener(onFocusChangeListener);
		}
	}

	/**
	 * 得到用户输入的内容
	 * 
	 * @return
	 */
	public String getQueryText() {
		// Returns a String snapshot of the current text, so later edits do not change the returned
		// value.
		return queryEditText.getText().toString();
	}

	/**
	 * onQueryTextChange gets every edit as it happens; onQueryTextSubmit gets the EditText's live
	 * Editable at the moment of submit.
	 */
	public interface OnQueryTextListener {
		void onQueryTextChange(CharSequence newText);

		void onQueryTextSubmit(CharSequence query);
	}

	/**
	 * Called after the clear icon has emptied the field and the resulting change callback has run.
	 */
	public interface OnCloseListener {
		void onClose();
	}

}

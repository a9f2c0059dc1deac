/*
 * Builds one option group of a product detail screen inside a given LinearLayout. initTag adds the
 * group's title, initTagItems adds one button per JSON item in rows of three, and a click
 * highlights the chosen button and sends observers the choice plus the shared list of titles.
 * setViewLayout must come before initTag and initTagItems, and observers must be registered with
 * addObserver before clicks arrive.
 */
package com.jaldevex.shimujiajumenh.object;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.object.observer.Observable;
import com.jaldevex.shimujiajumenh.object.observer.Observer;
import com.jaldevex.shimujiajumenh.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 供应商品调用观察者模式，获取选择信息<br>
 * 
 * 1、该选项目的是实例一个组的标签，与其他标签并行选择
 * 2、作为观察体，传递参数，并且通知所有观察者
 *
 */
public class SupplyDetailOptionObject implements Observable {

	/**
	 * This list is static, so every group adds its title to and removes it from the same list;
	 * nothing in this class clears it.
	 */
	public static ArrayList<String> tagArrayList=new ArrayList<String>();
	
	private Context viewContext;
	
	private int windowWidth;// 屏幕的宽
	
	private LinearLayout supply_options_layout;
	
	private String tag;
	
	private String tagId;
	
	private ArrayList<Button> btn_options;
	
	private ArrayList<Observer> observerList = new ArrayList<Observer>();
	
	public SupplyDetailOptionObject(Context context){
		this.viewContext=context;
		// The context is cast to Activity to read the display width, so any other Context throws
		// ClassCastException.
		this.windowWidth = ((Activity) viewContext).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * 设置VIEW的布局
	 * 
	 * @param viewLayout
	 *            View 布局
	 */
	public void setViewLayout(View viewLayout) {
		
		// The view must be a LinearLayout; it receives both the title text and the button rows.
		this.supply_options_layout = (LinearLayout) viewLayout;
	}

	public void initTag(String tag,String tagId) {

		// The title stays in tagArrayList until the first click in this group removes one
		// occurrence of it; later clicks remove nothing unless the same title was added more than
		// once.
		tagArrayList.add(tag);
		this.tag = tag;
		this.tagId = tagId;
		ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView tag_tv = new TextView(viewContext);
		tag_tv.setLayoutParams(lparams);
		tag_tv.setTextColor(Color.BLACK);
		tag_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(viewContext, 13));
		tag_tv.setPadding(Util.dip2px(viewContext, 16), 0, 0, 0);

		// 设置标签的名字
		tag_tv.setText(tag);

		// 将TextView添加ViewGroup中显示
		supply_options_layout.addView(tag_tv);

	}

	public void initTagItems(JSONArray tagsStrs) {
		// 一行个数
		int lineNum = 3;
		int size = tagsStrs.length();
		LinearLayout tagitem_layout = new LinearLayout(viewContext);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.LEFT;
		lparams.leftMargin = Util.dip2px(viewContext, 10);
		LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnparams.leftMargin = Util.dip2px(viewContext, 12);
		btnparams.bottomMargin = Util.dip2px(viewContext, 6);
		
		if (null == btn_options) {
			btn_options = new ArrayList<Button>();
		}
		
		btn_options.clear();
		for (int tagindex = 0; tagindex < size; tagindex++) {
			
			Button sizebtn = new Button(viewContext);
			// Each button takes 5/18 of the screen width; for example, on a 1080 px screen each
			// button is 300 px, so a row of three uses 900 px before margins.
			sizebtn.setWidth(windowWidth * 5 / 18);
			sizebtn.setHeight(Util.dip2px(viewContext, 48));
			
			try {
				sizebtn.setText(tagsStrs.getJSONObject(tagindex).getString("name"));
				final String id = tagsStrs.getJSONObject(tagindex).getString("id");
				sizebtn.setBackgroundResource(R.drawable.supplydetail_optionitem_default);
				btn_options.add(sizebtn);
				final int index = tagindex;
				// 按钮点击事件
				sizebtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						tagArrayList.remove(tag);
						selectItems(tag, index, id,tagId);
					}
				});
				tagitem_layout.addView(sizebtn, btnparams);
				// 每满3个按钮或到最后一个按钮时，将当前行加入布局
				if ((tagindex + 1) % lineNum == 0 || (tagindex + 2 > size)) {
					this.supply_options_layout.addView(tagitem_layout, lparams);
					tagitem_layout = new LinearLayout(viewContext);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
     * 转换sp为px
     */  
    private int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 13 sp at scaledDensity 2.75 is
        // 35.75, which plus 0.5 is 36.25, giving 36.
        return (int) (spValue * fontScale + 0.5f);
    }
    
    /**
	 * 标签被选后触发
	 * 
	 * @param tag
	 *            当前标签名
	 * @param index
	 *            当前标签下被选中项的索引
	 * @param id
	 *            当前标签上项的id
	 * @param tagId
	 *            当前标签的id
	 */
	private void selectItems(String tag,int index, String id,String tagId) {

		// The label comes from btn_options, which holds only the buttons from the latest
		// initTagItems call, so index refers to that call's items.
		String selectStr = btn_options.get(index).getText().toString().trim();
		SupplyDetailOptionsItemObject itemObject=new SupplyDetailOptionsItemObject();
		itemObject.setTag(tag);
		itemObject.setSelectStrs(selectStr);
		itemObject.setId(id);
		itemObject.setTagId(tagId);
		
		// 选中项设为按下背景，其余为默认(未被選中)背景色
		for (int i = 0; i < btn_options.size(); i++) {
			if (i == index) {
				btn_options.get(i).setBackgroundResource(R.drawable.supplydetail_optionitem_press);
				// Notification happens once, when the loop reaches the chosen index, so buttons
				// after it are reset only after the observers return.
				notifyObservers(itemObject, tagArrayList);
			} else {
				btn_options.get(i).setBackgroundResource(R.drawable.supplydetail_optionitem_default);
			}
		}
	}
	
	public String getSelectTag(){
		return this.tag;
	}

	@Override
	public void addObserver(Observer observer) {
		observerList.add(observer);
	}

	@Override
	public void deleteObserver(Observer observer) {
		observerList.remove(observer);
	}

	@Override
	public void notifyObservers(Object selectedItem, ArrayList<String> choice) {
		for (Observer observer :observerList) {
			// Each observer gets the same item object and the live static list, not a copy, in the
			// order the observers were added.
			observer.update(selectedItem, choice);
		}
	}
	
	
}

/*
 * Hosts six tabs, built on ActivityGroup, for the e-commerce screens. onCreate reads the cached
 * HomeResult from the application, inflates the tab bar, labels each tab from it, and embeds each
 * tab's child activity in a FrameLayout through the LocalActivityManager. A tapped tab goes
 * through selectTab(int), which clears the levels held in four mapping singletons and starts the
 * intent that setDrawableById returns. A main_* broadcast goes through selectTab(int, Intent),
 * which gives the received intent a new target class so its extras reach the child. mSelectedTabId
 * remembers the highlighted tab so the next switch can reset it. If HomeResult is null, nothing is
 * inflated or registered.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.object.LBSmappingObject;
import com.jaldevex.shimujiajumenh.object.NewsMappingObject;
import com.jaldevex.shimujiajumenh.object.ProductMappingObject;
import com.jaldevex.shimujiajumenh.object.ShopMappingObject;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;

public class ECMainContainerActivity extends ActivityGroup {
	private FrameLayout mContainer;
	
	private HomeResult home;
	
	/**
	 * Home is the first tab shown, because initIndexer ends with selectTab(mSelectedTabId).
	 */
	private int mSelectedTabId = R.id.tab_home;
	
	/**
	 * Every broadcast shows the tab bar first. An sw.login broadcast matches none of the branches,
	 * so that is all it does.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();
        	
        	findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
        	
        	if ("main_catalog".equals(action)) {
        		ProductMappingObject productMappingObject = ProductMappingObject.getInstance();
        		
        		// The levels are set here because this path skips selectTab(int), which would null
        		// them. detailId falls back to 0 when the extra is absent.
        		productMappingObject.setLevels(intent.getIntegerArrayListExtra("levels"));
        		productMappingObject.setDetailID(intent.getIntExtra("detailId", 0));
        		
        		// The received intent is reused with a new class instead of building a fresh one,
        		// so every extra the sender put in it travels to CatalogActivity.
        		intent.setClass(ECMainContainerActivity.this, CatalogActivity.class);
        		selectTab(R.id.tab_catalog, intent);
        	} else if ("main_info".equals(action)) {
        		intent.setClass(ECMainContainerActivity.this, InfoActivity.class);
        		selectTab(R.id.tab_info, intent);
        	} else if ("main_lbs".equals(action)) {
        		LBSmappingObject.getInstance().setLevels(intent.getIntegerArrayListExtra("levels"));
        		
        		intent.setClass(ECMainContainerActivity.this, LbsActivity.class);
        		selectTab(R.id.tab_lbs, intent);
        	} else if ("main_shop".equals(action)) {
        		intent.setClass(ECMainContainerActivity.this, ShopActivity.class);
        		selectTab(R.id.tab_shop, intent);
        	}
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With a null HomeResult no layout is set and no receiver is registered, so the activity
		// stays blank.
		home = WiseSiteApplication.getContext().getHomeResult();
		
		if (home != null) {
			initIndexer();
			
			try {
				IntentFilter filter = new IntentFilter("sw.login");
	    		filter.addAction("main_catalog");
	    		filter.addAction("main_info");
	    		filter.addAction("main_lbs");
	    		filter.addAction("main_shop");
				// Context.RECEIVER_NOT_EXPORTED exists only from API 33. On those versions it
				// keeps broadcasts from other apps out of this receiver.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(mBroadcastReceiver, filter);
				}
			} catch (Exception e) {
				// If registration fails, the error is only logged, and the tabs still work from
				// taps.
				Log.e("container", e.toString());
			}
			
		}
	}
	
	private Dialog mDialog;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The dialog is built once on the first Back and reused after that.
			if(mDialog == null){
				mDialog = showDialog(true, getString(R.string.shortcut_notify),  getString(R.string.exit_review), null, getString(R.string.cancel), null, getString(R.string.sure), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The application's own exit runs first, then the process is ended
								// outright.
								WiseSiteApplication.getContext().exit();
								Runtime.getRuntime().exit(0);
							}
				});				
			}
			
			// dispatchKeyEvent gets both the down and the up event of one press. This check keeps
			// the second event from showing the dialog again.
			if(!mDialog.isShowing()){
				mDialog.show();
			}
			// Back is consumed, so only the dialog can end the app.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Each null argument leaves that part out of the dialog. The dialog is returned unshown, so
	 * the caller must call show().
	 */
	public Dialog showDialog(boolean isCenter, String title, String msg, View contentView, 
			String cancelbtnName, DialogInterface.OnClickListener cancelbtnListener ,
			String okbtnName, DialogInterface.OnClickListener okbtnListener ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		if (msg != null) {
			builder.setMessage(msg);
		}
		if (cancelbtnName != null) {
			builder.setNegativeButton(cancelbtnName, cancelbtnListener);
		}
		if (okbtnName != null) {
			builder.setPositiveButton(okbtnName, okbtnListener);
		}
		if (contentView!=null) {
			builder.setView(contentView);
		}
		return builder.create();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// The receiver is registered only when HomeResult was non-null. Unregistering one that
			// was never registered throws IllegalArgumentException, which this catch swallows.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * The order matters: setContentView must come before any findViewById, and mContainer must be
	 * set before selectTab, because showTabContent writes into it.
	 */
	private void initIndexer() {
    	setContentView(R.layout.ec_main_container);
    	    	
    	home = WiseSiteApplication.getContext().getHomeResult();
    	
    	loadTab(home);
		
    	mContainer = (FrameLayout)findViewById(R.id.container);
    	
        View.OnClickListener tabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(v.getId());
			}
		};
		
		findViewById(R.id.tab_home)		.setOnClickListener(tabClick);
		findViewById(R.id.tab_catalog)	.setOnClickListener(tabClick);
		findViewById(R.id.tab_lbs)		.setOnClickListener(tabClick);
		findViewById(R.id.tab_shop)		.setOnClickListener(tabClick);
		findViewById(R.id.tab_info)		.setOnClickListener(tabClick);
		findViewById(R.id.tab_more)		.setOnClickListener(tabClick);
		
		selectTab(mSelectedTabId);
    }
	
	/**
	 * Example: tapping catalog while home is selected resets the home icon and ignores the intent
	 * that call returns. It then highlights catalog and starts the CatalogActivity intent returned
	 * by setDrawableById(tab_catalog, false). The four setLevels(null) calls make a tapped tab
	 * start without levels left over from an earlier broadcast.
	 */
	private void selectTab(int tabId) {
		
		LBSmappingObject.getInstance().setLevels(null);
		
		ShopMappingObject.getInstance().setLevels(null);
		
		NewsMappingObject.getInstance().setLevels(null);
		
		ProductMappingObject.getInstance().setLevels(null);
			// On the first call mSelectedTabId equals tabId, so home is reset and then highlighted
			// again right after.
			setDrawableById(mSelectedTabId, true);
		showTabContent(tabId + "", setDrawableById(tabId, false));
		mSelectedTabId = tabId;
	}
	
	/**
	 * This overload does not clear the singleton levels, because the receiver has just set them
	 * for the child being opened.
	 */
	private void selectTab(int tabId, Intent intent) {
		setDrawableById(mSelectedTabId, true);
		setDrawableById(tabId, false);
		showTabContent(tabId + "", intent);
		mSelectedTabId = tabId;
	}
	
	/**
	 * The method sets the tab's icon and text colour for its state and returns the child intent
	 * for that tab. An id that matches no case leaves the view untouched and returns null.
	 */
	private Intent setDrawableById(int tabId, boolean isNormal) {
		TextView temp = (TextView)findViewById(tabId);
		Intent intent = null;
		
		int tab_normal_text_color = getResources().getColor(R.color.tab_normal_text);
		int ec_tab_selected_text = getResources().getColor(R.color.ec_tab_selected_text);
		
		switch (tabId) {
		case R.id.tab_home:
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_home_normal), null, null);
				temp.setTextColor(tab_normal_text_color);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_home_selected), null, null);
				temp.setTextColor(ec_tab_selected_text);
			}
			// The home child depends on the launching intent's ecmodel extra: 5, 7 and 8 each pick
			// a class. Any other value, including the default 0, leaves the intent null, so
			// showTabContent does nothing and the container keeps its previous content.
			if(this.getIntent().getIntExtra("ecmodel", 0)==5){
				intent = new Intent(this, HomeActivity.class);
			}else if(this.getIntent().getIntExtra("ecmodel", 0)==7){
				intent = new Intent(this, HomeActivty_NewOne.class);
			}else if(this.getIntent().getIntExtra("ecmodel", 0)==8){
				intent = new Intent(this, HomeActivty_NewTwo.class);
			}
			break;
		case R.id.tab_catalog:
			// Opening any tab except home forces the tab bar visible.
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_catalog_normal), null, null);
				temp.setTextColor(tab_normal_text_color);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_catalog_selected), null, null);
				temp.setTextColor(ec_tab_selected_text);
			}
			intent = new Intent(this, CatalogActivity.class);
			break;
		case R.id.tab_lbs:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_lbs_normal), null, null);
				temp.setTextColor(tab_normal_text_color);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_lbs_selected), null, null);
				temp.setTextColor(ec_tab_selected_text);
			}
			intent = new Intent(this, LbsActivity.class);
			break;
		case R.id.tab_shop:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_shop_normal), null, null);
				temp.setTextColor(tab_normal_text_color);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_shop_selected), null, null);
				temp.setTextColor(ec_tab_selected_text);
			}
			intent = new Intent(this, ShopActivity.class);
			break;
		case R.id.tab_info:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_info_normal), null, null);
				temp.setTextColor(tab_normal_text_color);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_info_selected), null, null);
				temp.setTextColor(ec_tab_selected_text);
			}
			intent = new Intent(this, InfoActivity.class);
			break;
		case R.id.tab_more:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_more_normal), null, null);
				temp.setTextColor(tab_normal_text_color);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_more_selected), null, null);
				temp.setTextColor(ec_tab_selected_text);
			}
			intent = new Intent(this, MoreActivity.class);
			break;
		}
		
		return intent;
	}

	//按钮的显示
	private void loadTab(HomeResult home) {
		// The catalog tab takes its label from the supplyDemand section and the info tab from
		// news. Each tag holds that section's id.
		if (home != null) {
			((TextView)findViewById(R.id.tab_home)).setText(home.getPage().getTitle());
			((TextView)findViewById(R.id.tab_home)).setTag(home.getPage().getId());
			
			((TextView)findViewById(R.id.tab_catalog)).setText(home.getSupplyDemand().getTitle());
			((TextView)findViewById(R.id.tab_catalog)).setTag(home.getSupplyDemand().getId());
			
			((TextView)findViewById(R.id.tab_lbs)).setText(home.getLbs().getTitle());
			((TextView)findViewById(R.id.tab_lbs)).setTag(home.getLbs().getId());
			
			((TextView)findViewById(R.id.tab_shop)).setText(home.getShop().getTitle());
			((TextView)findViewById(R.id.tab_shop)).setTag(home.getShop().getId());
			
			((TextView)findViewById(R.id.tab_info)).setText(home.getNews().getTitle());
			((TextView)findViewById(R.id.tab_info)).setTag(home.getNews().getId());
			
			((TextView)findViewById(R.id.tab_more)).setText(home.getMore().getTitle());
			((TextView)findViewById(R.id.tab_more)).setTag(home.getMore().getId());
		}
	}
	
	//开启子页面界面
	//根据id值开启子页面
	private void showTabContent(String id, Intent subWindows) {
		// A null intent skips the switch. The id is the tab's resource id as decimal text, and the
		// LocalActivityManager tracks the child under that key, so each tab maps to one embedded
		// activity. The container's views are replaced only after startActivity returns. If it
		// throws, the warning is logged and the old view stays.
		if(subWindows!=null) {
			try {
				Window localWindow = getLocalActivityManager().startActivity(id, subWindows);
				mContainer.removeAllViews();
				mContainer.addView(localWindow.getDecorView());
			} catch (Exception e) {
				Log.w("MainIndexActivity", null, e);
			}
		}
	}
	private void switchHomePage(){
		boolean isSwitchHome=this.getIntent().getBooleanExtra("switchhome", false);
		if(isSwitchHome){
			mSelectedTabId=R.id.tab_home;
		}
	}
}

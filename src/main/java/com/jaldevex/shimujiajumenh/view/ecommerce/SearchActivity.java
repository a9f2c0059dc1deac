/*
 * Runs a keyword search and keeps a local history of keywords through SearchHistoryItemObjectDao.
 * The search button saves the text and calls searchFromNet, which builds a fresh paging adapter
 * bound to searchListView for the current searchType. Typing re-queries the history for matches
 * and rebuilds the dropdown adapter in updateHistoryListView. That adapter is given handler, and
 * an UPDATE_SEARCH message to handler fills the query, searches and closes the dropdown. Tapping a
 * result opens a detail screen chosen by searchType and passes it the row's SoapItem.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.adapter.SearchHistoryAdapter;
import com.jaldevex.shimujiajumenh.object.SearchHistoryItemObject;
import com.jaldevex.shimujiajumenh.object.SearchHistoryItemObjectDao;
import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;
import com.jaldevex.shimujiajumenh.widget.dropview.DropDownListView;
import com.jaldevex.shimujiajumenh.widget.searchview.SearchView;

import java.util.ArrayList;

/**
 * Search screen: results load into searchListView, and past keywords matching the typed text drop
 * down in downListView.
 */
public class SearchActivity extends Activity {

	/** 列表加载后告知结果条数 */
	public interface SizeCallback {
		void backSize(int size);
	}

	private SearchView searchView;
	/**
	 * Screen size in pixels, read once in findViews and used only to size the dropdown.
	 */
	private int displayWidth,displayHeight;
	
	private ListView searchListView;
	private Button btn_back,btn_search;
	/**
	 * Chooses both the adapter in searchFromNet and the detail screen for a tapped result; no code
	 * in this class reassigns it after the initial 1.
	 */
	private int searchType = 1;// 1代货源，2采购，3商家
	private DropDownListView downListView;
	private ArrayList<SearchHistoryItemObject> searchArrayList;
	/**
	 * The what value handleMessage reacts to; the history adapter receives handler so it can send
	 * this code with the chosen keyword as obj.
	 */
	private final int UPDATE_SEARCH = 100;
	/**
	 * One reusable object whose content is overwritten before each save.
	 */
	private SearchHistoryItemObject historyItemObject;
	private SearchHistoryItemObjectDao historyItemObjectDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchview);
		// Order matters: findViews creates searchView and downListView, which init and
		// setViewEvent use, and getHistoryData must fill searchArrayList before the adapter is
		// built or text changes.
		findViews();
		
		init();
		
		setViewEvent();
		getHistoryData();
		updateHistoryListView();
	}

	private void init(){
		historyItemObject = new SearchHistoryItemObject();
		historyItemObjectDao = new SearchHistoryItemObjectDao(this);
		searchView.setQueryHint(getString(R.string.search_hint));
	}
	private void findViews(){
		searchView = (SearchView) findViewById(R.id.search_view);
		searchListView = (ListView) findViewById(R.id.keys_list);
		// Back and submit are the SearchView's own buttons, so they can be fetched only after
		// searchView is found.
		btn_back = searchView.getButtonLeft();
		btn_search = searchView.getSubmitButton();
		
		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		displayWidth = displayMetrics.widthPixels;  
		displayHeight = displayMetrics.heightPixels;
		
		downListView = new DropDownListView(this);
		downListView.setBackgroundColor(Color.WHITE);
		downListView.setDivider(getResources().getDrawable(R.drawable.home_line));
		// Dropdown is 72% of screen width by 35% of height; e.g. 1080x1920 gives 777x672 px.
		downListView.setViewAttribute((int)(displayWidth * 0.72), (int)(displayHeight * 0.35));
	}
	
	private void setViewEvent(){
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty query is neither saved to history nor searched.
				if(searchView.getQueryText() != null && !"".equals(searchView.getQueryText())){
					// The single instance from init is reused; only its content changes per
					// submit.
					historyItemObject.setContent(searchView.getQueryText());
					historyItemObjectDao.save(historyItemObject);
					// History is saved before the search starts, so the keyword stays in history
					// whatever the search returns.
					searchFromNet(searchType);
					
					if(downListView != null && downListView.isShowing()){
						downListView.dismiss();
					}
				}
			}
		});
		
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public void onQueryTextSubmit(CharSequence paramCharSequence) {
				// Keyboard submit searches but, unlike the search button, saves no history and
				// leaves the dropdown open.
				searchFromNet(searchType);
			}
			
			@Override
			public void onQueryTextChange(CharSequence paramCharSequence) {
				// This empties the list the current adapter holds before a new list replaces it,
				// so searchArrayList must never be null here.
				searchArrayList.clear();
				// The adapter built by updateHistoryListView below reads this new list, so the
				// dropdown reflects the matches for the current text.
				searchArrayList = historyItemObjectDao.findByContents(paramCharSequence.toString());
				// Show only for non-empty text with matches when not already showing; hide when
				// the text empties or nothing matches.
				if(!"".equals(paramCharSequence.toString()) && paramCharSequence != null && !downListView.isShowing() && searchArrayList.size() != 0){
					// Offset 50dp right and 7dp up from the search view.
					downListView.showAsDropDown(searchView, dip2px(SearchActivity.this, 50), dip2px(SearchActivity.this, -7), false);
				}else if(("".equals(paramCharSequence.toString()) || searchArrayList.size() == 0) && downListView.isShowing()){
					downListView.dismiss();
				}
				// A new adapter is built on every text change, and with it the dropdown's touch
				// listener is set again.
				updateHistoryListView();
			}
		});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				switch (searchType) {
				case 1:
					intent.setClass(SearchActivity.this, ECSupplyDetailsActivity.class);
					break;
				case 2:
					break;
				case 3:
					intent.setClass(SearchActivity.this, ECShopsDetailsActivity.class);
					break;
				default:
					break;
				}
				// Row views must carry a SoapItem tag, or this cast throws.
				intent.putExtra("info.entry", (SoapItem)view.getTag());
				startActivity(intent);
			}

		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public void onClose() {
				if(downListView != null && downListView.isShowing()){
					downListView.dismiss();
				}
			}
		});
		
		// Any touch-down on the dropdown closes it; returning false still lets the list handle the
		// touch.
		downListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(downListView != null && downListView.isShowing()){
						downListView.dismiss();
					}
				}
				return false;
			}
		});
	}
	

	/**
	 * Loads every stored keyword so the first adapter, built right after in onCreate, shows the
	 * full history.
	 */
	private void getHistoryData(){
		searchArrayList = historyItemObjectDao.findAll();
	}
	
	/**
	 * 更新历史记录列表
	 */
	private void updateHistoryListView(){
		// Each call builds a fresh adapter over the current searchArrayList and hands it the DAO
		// and the handler that runs UPDATE_SEARCH.
		SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(this);
		historyAdapter.setData(searchArrayList);
		historyAdapter.setSearchhistoryItemDao(historyItemObjectDao);
		historyAdapter.setHanlder(handler);
		downListView.setAnimtions(R.style.BaseTitleDropDownViewAnimtion);
		downListView.setAdapter(historyAdapter);
		// Same dismiss-on-touch behaviour as the listener set in setViewEvent, attached again on
		// each rebuild.
		downListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(downListView != null && downListView.isShowing()){
						downListView.dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 用于Adapter中通过Message更新搜索字段
	 */
	private Handler handler = new Handler(){
		// Built as a field of the activity, so the handler uses the main thread's Looper and this
		// runs on the UI thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case UPDATE_SEARCH:
				// The query is set first because searchFromNet reads the keyword back through
				// getQueryText.
				searchView.setQuery(String.valueOf(msg.obj));
				searchFromNet(searchType);
				if(downListView != null && downListView.isShowing()){
					downListView.dismiss();
				}
				break;
			}
        };
	};
	
	/**
	 * 从网络中搜索，更新列表
	 * @param type
	 */
	private void searchFromNet(int type){
		// Each search binds a new adapter from the first page with the trimmed keyword; types
		// other than 1 and 3 load nothing.
		if(type == 1){
			// The list view, page and keyword are all set before loadData(false) is called, so the
			// first request already uses the new keyword.
			ECBusinessAdapter mProductAdatper = new ECBusinessAdapter(
					ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this, "searchs");
    		mProductAdatper.setListView(searchListView);
    		mProductAdatper.moveToFristPage();
    		mProductAdatper.setKeyword(searchView.getQueryText().trim());
    		mProductAdatper.setSearchType(1);
    		mProductAdatper.loadData(false);
		}else if(type == 3){
			ECInfoListAdatper mShopAdatper = new ECInfoListAdatper(
					ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this,"searchs");
			mShopAdatper.setListView(searchListView);
			mShopAdatper.moveToFristPage();
			mShopAdatper.setKeyword(searchView.getQueryText().trim());
			// Shop results use setType and a loadData without arguments, unlike the product
			// branch.
			mShopAdatper.setType(3);
			mShopAdatper.loadData();
		}	
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values; e.g. 50dp at density 3.0 gives 150. Negative values
		// truncate toward zero, so -7dp gives -20, not -21.
		return (int) (dpValue * scale + 0.5f);
	}
	
}

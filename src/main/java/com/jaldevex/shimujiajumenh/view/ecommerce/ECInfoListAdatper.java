/*
 * Shows either news items or shop items in a list, depending on the ITEM_TYPE fixed at
 * construction, which also decides whether an InfoListAction or a ShopListAction is built; paging,
 * parameter and keyword calls are forwarded to that action. loadData submits the action through
 * ProtocolManager. On success the result replaces or extends the list and, when it replaces it, is
 * saved to FileCache. On error the last cached result for the same key is shown instead.
 * setListView binds the adapter and, for a PullRefenceList, wires pull-to-refresh to reload from
 * the first page and the footer click to append the next page.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.adapter.ArrayListAdapter;
import com.jaldevex.shimujiajumenh.protocol.action.InfoListAction;
import com.jaldevex.shimujiajumenh.protocol.action.ShopListAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ACTION_TYPE;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ActionListener;
import com.jaldevex.shimujiajumenh.protocol.result.InfoItem;
import com.jaldevex.shimujiajumenh.protocol.result.InfoItemsResult;
import com.jaldevex.shimujiajumenh.protocol.result.ShopItem;
import com.jaldevex.shimujiajumenh.protocol.result.ShopItemsResult;
import com.jaldevex.shimujiajumenh.utils.FileCache;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.ImageLoader.Imager;
import com.jaldevex.shimujiajumenh.utils.Log;
import com.jaldevex.shimujiajumenh.utils.Util;
import com.jaldevex.shimujiajumenh.view.ecommerce.SearchActivity.SizeCallback;
import com.jaldevex.shimujiajumenh.widget.PullRefenceList;
import com.jaldevex.shimujiajumenh.widget.PullRefenceList.OnRefreshListener;

public class ECInfoListAdatper extends ArrayListAdapter {
	private InfoListAction mInfoAction;
	private ShopListAction mShopAction;
	/**
	 * Set once by the constructor; only the action matching it is created, so the other action
	 * field stays null for the adapter's lifetime.
	 */
	private ITEM_TYPE type;
	private boolean theme4Home;
	private OnClickListener mOnClickListener;
	private SizeCallback mSizeCallback;
	/**
	 * False by default, so the distance row stays hidden unless setIsShowDistance(true) is called
	 * before rows are built.
	 */
	private boolean isShowdistance=false;
	public enum ITEM_TYPE {
		

		/** 新闻资讯  */
		INFO_TYPE,
		/** 新闻资讯头条*/
		INFO_HEADLINE_TYPE,
		/** 商家头条（轮播）  */
		SHOP_HEADLINE_TYPE,
		/** 商家列表  */
		SHOP_TYPE;

		

	}
	/**
	 * Uses the default remote method name for the type and rewinds the new action to its first
	 * page.
	 */
	public ECInfoListAdatper(ITEM_TYPE type, Context context) {
	    super(context);
		this.type = type;
		if (type == ITEM_TYPE.INFO_TYPE||type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction = new InfoListAction(ACTION_TYPE.ACTION_COMMON,"getmessinfo");
			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction = new ShopListAction(ACTION_TYPE.ACTION_COMMON, "shopinfo");
			mShopAction.moveToFristPage();
		}
	}
	/**
	 * Same as the other constructor, but with a caller-chosen remote method name.
	 */
	public ECInfoListAdatper(ITEM_TYPE type, Context context,String method) {
		super(context);
		this.type = type;
		if (type == ITEM_TYPE.INFO_TYPE||type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction = new InfoListAction(ACTION_TYPE.ACTION_COMMON,method);
			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction = new ShopListAction(ACTION_TYPE.ACTION_COMMON, method);
		}
	}
	
	public void setmSizeCallback(SizeCallback mSizeCallback) {
		this.mSizeCallback = mSizeCallback;
	}
	
	/**
	 * Stores the parameter on whichever action the adapter type created.
	 */
	public void addJsonParam(String name, Object value) {
		if (type == ITEM_TYPE.INFO_TYPE||type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.addJsonParam(name, value);
		} else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.addJsonParam(name, value);
		}
	}
	
	@Override
	public void moveToNextPage() {
		if (type == ITEM_TYPE.INFO_TYPE||type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.moveToNextPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.moveToNextPage();
		}
	}
	
	@Override
	public void moveToFristPage() {
		if (type == ITEM_TYPE.INFO_TYPE||type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.moveToFristPage();
		}
	}
	public void setTypeId(int id) {
		if (type == ITEM_TYPE.INFO_TYPE||type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.setTypeId(id);
		} else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.setTypeId(id);
		}
	}
	/**
	 * The "type" parameter is also the shop cache key suffix ("shop_" + type) used when saving and
	 * when falling back on error, so changing it switches which cached list is read and written.
	 */
	public void setType(int type) {
		if (this.type == ITEM_TYPE.INFO_TYPE||this.type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.addJsonParam("type",type );
		} else if (this.type == ITEM_TYPE.SHOP_TYPE || this.type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.addJsonParam("type",type);
		}
	}
	/**
	 * Each row's tag is its item, so a shared click listener can read the clicked item through
	 * getTag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (type == ITEM_TYPE.INFO_TYPE||type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			convertView = infoView(position, convertView);
		} else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			convertView = shopView(position, convertView);
		}
		
		if (mOnClickListener != null)
			convertView.setOnClickListener(mOnClickListener);
		return convertView;
	}
	/**
	 * mShopAction exists only for the two shop types, so this must be called only on a shop
	 * adapter.
	 */
	public void setKeyword(String keyword) {
		mShopAction.setKeyword(keyword);
	}
	public OnClickListener getOnClickListener() {
		return mOnClickListener;
	}
	public void setOnClickListener(OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}
	public void setIsShowDistance(boolean showdistance){
		isShowdistance=showdistance;
	}
	/**
	 * Inflates a fresh row on every call rather than reusing convertView.
	 */
	private View shopView(int position, View convertView) {
		View view = inflater.inflate(R.layout.ec_shop_list_item, null);
		final ShopItem item = (ShopItem) mList.get(position);
		view.setTag(item);
		ImageView image = (ImageView)view.findViewById(R.id.shop_icon);
		ImageView vip = (ImageView)view.findViewById(R.id.vip_icon);
		// A logo URL of five characters or fewer counts as absent and the default shop picture is
		// shown.
		if (item.logoImageUrl != null && item.logoImageUrl.length() > 5) {
			ImageLoader.getInstance().DisplayImage(new Imager(item.logoImageUrl, image));
		}else {
			image.setImageResource(R.drawable.shop_default);
			image.invalidate();	
		}
		Util.measureSize(inflater.getContext(), image);
		// For example, a distance of 850 becomes 0.85 here and setDistance prints "850.0m".
		if(isShowdistance){
			// distance is given in metres, shown in km
			Double  distance =(double) item.distance/1000;
			View parent=view.findViewById(R.id.distance_container);
			parent.setVisibility(View.VISIBLE);
			setDistance(distance,(TextView)view.findViewById(R.id.distance));
		}
		// Only levels 2, 3 and 4 get a badge; any other level leaves the layout's own background.
		if (item.level==2) {
			vip.setBackgroundResource(R.drawable.ec_shop_silver);
		}else if (item.level==3) {
			vip.setBackgroundResource(R.drawable.ec_shop_golden);
		}else if (item.level==4) {
			vip.setBackgroundResource(R.drawable.ec_shop_diamond);
		}
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(item.shopName);
		TextView phone = (TextView)view.findViewById(R.id.phone);
		phone.setText(item.phone);
		TextView addr = (TextView)view.findViewById(R.id.addr);
		addr.setText(item.address);
		return view;
	}
	
	/**
	 * Media types "0" and "1" use iconURL and resize the image; "2" uses the video thumbnail
	 * without resizing; any other value keeps the layout's image.
	 */
	private View infoView(int position, View convertView) {
		View view = inflater.inflate(R.layout.ec_info_list_item, null);
		InfoItem item = (InfoItem) mList.get(position);
		view.setTag(item);
		ImageView image = (ImageView)view.findViewById(R.id.icon_image);
		if(item.getMediaType().equals("0")){
			if (item.iconURL != null && item.iconURL.length() > 5) {
				ImageLoader.getInstance().DisplayImage(new Imager(item.iconURL, image));
			}else {
				image.setImageResource(R.drawable.info_default);
				
			}
			Util.measureSize(inflater.getContext(), image);
		}else if(item.getMediaType().equals("1")){
			if (item.iconURL != null && item.iconURL.length() > 5) {
				ImageLoader.getInstance().DisplayImage(new Imager(item.iconURL, image));
			}else {
				image.setImageResource(R.drawable.info_default);
				
			}
			Util.measureSize(inflater.getContext(), image);
		}else if(item.getMediaType().equals("2")){
			if (item.getVideoImgUrl() != null && item.getVideoImgUrl().length() > 5) {
				ImageLoader.getInstance().DisplayImage(new Imager(item.getVideoImgUrl(), image));
			}else {
				image.setImageResource(R.drawable.info_default);
				
			}			
		}
		
		// The headline marker is set explicitly either way so the row never shows a stale state.
		if (item.headed) {
			view.findViewById(R.id.headline).setVisibility(View.VISIBLE);
		}else {
			view.findViewById(R.id.headline).setVisibility(View.GONE);
		}
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(item.tilte);
		TextView info = (TextView)view.findViewById(R.id.info);
		info.setText(item.snipe);
		TextView date = (TextView)view.findViewById(R.id.date);
		date.setText(item.date);
		return view;
	}

	/**
	 * The adapter attaches itself to the view; the refresh and footer hooks exist only for a
	 * PullRefenceList.
	 */
	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		this.mListView.setAdapter(this);
		if (this.mListView instanceof PullRefenceList) {
			PullRefenceList list = (PullRefenceList) this.mListView;
			list.setonRefreshListener(new OnRefreshListener() {
				
				// Clears rows, rewinds paging and hides the footer before loading, so the fresh
				// first page replaces the list.
				@Override
				public void onRefresh() {
					removeAll();
					moveToFristPage();
					((PullRefenceList) mListView).hiddenFoot();
					loadData();
				}
			});
			list.setFootOnClickListener(new OnClickListener() {
				
				// Advances the page first, then loads with add=true so the new page is appended.
				@Override
				public void onClick(View v) {
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}
	
	/**
	 * Replaces the list rather than appending.
	 */
	public void loadData() {
		loadData(false);
	}
	
	/**
	 * The listener is replaced on every call so the captured add flag matches this request.
	 */
	public void loadData(final boolean add) {
		showProgress();
		if (type == ITEM_TYPE.INFO_TYPE||type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.setActionListener(new ActionListener<InfoItemsResult>() {
				
				@Override
				public void onSucceed(InfoItemsResult result) {
					setInfoCacheData(result, add,true);
					
				}
				
				@Override
				public void onError(int resultCode) {
					// fall back to the cached list
					Log.w("InfoListAction", "resultCode"+resultCode);
					// The info cache is keyed by the "mtype" parameter; a missing entry gives
					// null, which setInfoCacheData turns into refenceComplete(null).
					setInfoCacheData((InfoItemsResult)FileCache.getInstance().get("info_"+mInfoAction.getJsonParam("mtype")), add,false);
					refenceComplete(null);
				}
			});
			ProtocolManager.getProtocolManager().submitAction(mInfoAction);
		} else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.setActionListener(new ActionListener<ShopItemsResult>() {
				
				@Override
				public void onSucceed(ShopItemsResult result) {
					setShopCacheData(result, add,true);
				}
				
				@Override
				public void onError(int resultCode) {
					// fall back to the cached list
					Log.w("ShopItemsResult", "resultCode"+resultCode);
					// Headline shops share one fixed cache key; other shop lists are keyed by
					// their "type" parameter. Any exception while reading or applying that cache
					// is dropped, so refenceComplete below is still reached.
					if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
						setShopCacheData((ShopItemsResult)FileCache.getInstance().get("shop_"+"HEADLINE"), add,false);
					}else {
						try{
							setShopCacheData((ShopItemsResult)FileCache.getInstance().get("shop_"+mShopAction.getJsonParam("type")), add,false);
						}catch(Exception e){}
					}
					refenceComplete(null);
				}
			});
			ProtocolManager.getProtocolManager().submitAction(mShopAction);
		}
	}
	
	
	public boolean isTheme4Home() {
		return theme4Home;
	}
	public void setTheme4Home(boolean theme4Home) {
		this.theme4Home = theme4Home;
	}
	/**
	 * Appending never writes the cache; replacing writes it only when issave is true (fresh
	 * network data), so a cached fallback is not stored again. A null result changes nothing here,
	 * and onError completes the refresh itself.
	 */
	private void setShopCacheData(ShopItemsResult result, boolean add,boolean issave) {
		if (result != null) {
			if (add) {
				addItems(result.list);
			} else {
				setList(result.list);
				if (issave) {
					if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
						FileCache.getInstance().put("shop_"+"HEADLINE", result,true);
					}else {
						FileCache.getInstance().put("shop_"+mShopAction.getJsonParam("type"), result,true);
					}
				}
			}
			refenceComplete(result.list);
			if (mSizeCallback != null) {
				mSizeCallback.backSize(result.list.size());
			}
		}
	}
	/**
	 * A null result or a null list ends the refresh with no rows added.
	 */
	private void setInfoCacheData(InfoItemsResult result, boolean add,boolean issave) {
		if (result != null && result.list !=null) {
			if (add) {
				addItems(result.list);
			} else {
				setList(result.list);
				if (issave) {
					FileCache.getInstance().put("info_"+mInfoAction.getJsonParam("mtype"), result,true);					
				}
			}
			
			// Headline results are saved under a second, fixed key as well as the "mtype" key.
			if(ITEM_TYPE.INFO_HEADLINE_TYPE==type){
				if (issave) {
					FileCache.getInstance().put("headline_info", result,true);										
				}
				// size the list so that all headline rows fit without scrolling
				 WindowManager wm =(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
				 // With a 1080-pixel-wide screen: (1080 - 8 - 10) / 4 = 265, then 265 * 60 / 80 =
				 // 198 after integer truncation, so 4 rows give a list height of (198 + 10) * 4 =
				 // 832.
				 int widthAdd=(wm.getDefaultDisplay().getWidth()-8-5*2)/4;
				 int height=widthAdd*60/80;
				 ViewGroup.LayoutParams lp= mListView.getLayoutParams();
				 lp.height=(height+10)*result.list.size();
				 mListView.requestLayout();
			}
			refenceComplete(result.list);
			if (mSizeCallback != null) {
				mSizeCallback.backSize(result.list.size());
			}
		}else {
			refenceComplete(null);
		}
	}
	
	/**
	 * Expects kilometres: below 1 it prints metres (0.85 gives "850.0m"), from 1 up to 50
	 * inclusive it prints kilometres (12.5 gives "12.5km"), and above 50 it prints ">50km".
	 */
	private void setDistance(Double distance ,TextView tv){
		if (distance<1) {
			tv.setText(distance*1000+"m");
		}else if(distance>=1&&distance<=50){
			tv.setText(distance+"km");
		}else{
			tv.setText(">50km");
		}
	}
}

/*
 * Builds an e-commerce home screen from the HomeResult held by the application. onCreate sets the
 * layout, findViews stores the widgets, init reads home and wires search, then the shortcuts are
 * set up and loadHeadlineDate starts the content loads. There are three network actions, all
 * submitted through ProtocolManager: banner ads, recommended shops and recommended products. Each
 * one writes its result to FileCache when it succeeds and reads that cache when it fails. The
 * banner result becomes the shared adResult, which a single CycledThread uses to rotate the small
 * ad and advance the ViewFlow on the UI thread until onDestroy stops it. Product JSON fills
 * productList and is shown through productHandler.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.adapter.AdvListAdapter;
import com.jaldevex.shimujiajumenh.protocol.action.BannerAction;
import com.jaldevex.shimujiajumenh.protocol.action.RecommendProductAction;
import com.jaldevex.shimujiajumenh.protocol.action.ShopListAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ACTION_TYPE;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ActionListener;
import com.jaldevex.shimujiajumenh.protocol.result.Adv;
import com.jaldevex.shimujiajumenh.protocol.result.AdvResult;
import com.jaldevex.shimujiajumenh.protocol.result.AdvSuperResult;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;
import com.jaldevex.shimujiajumenh.protocol.result.InfoItem;
import com.jaldevex.shimujiajumenh.protocol.result.ModelResult;
import com.jaldevex.shimujiajumenh.protocol.result.ShopItem;
import com.jaldevex.shimujiajumenh.protocol.result.ShopItemsResult;
import com.jaldevex.shimujiajumenh.protocol.result.TabItem;
import com.jaldevex.shimujiajumenh.utils.CycledThread;
import com.jaldevex.shimujiajumenh.utils.FileCache;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.ImageLoader.Imager;
import com.jaldevex.shimujiajumenh.utils.Log;
import com.jaldevex.shimujiajumenh.utils.Util;
import com.jaldevex.shimujiajumenh.widget.AdvView;
import com.jaldevex.shimujiajumenh.widget.HeadlineScrollView;
import com.jaldevex.shimujiajumenh.widget.IndexerBarGallery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.OnScrollListener;
import org.taptwo.android.widget.ViewFlow.ViewSwitchListener;

/**
 * 首页
 * 
 */
public class HomeActivty_NewOne extends Activity implements OnClickListener {
	private ListView headlineList;
	protected HeadlineScrollView headlineScroll;
	protected ViewFlow adViewFlow;
	protected IndexerBarGallery indexerBar;
	/**
	 * Set by init from the application context; loadHeadlineDate reads the id of its first news
	 * menu, so onCreate must stop when it is null.
	 */
	private HomeResult home;
	protected ModelResult result;
	/**
	 * Created only when the layout has the viewflow; banner callbacks and showCachedAdvs hand it
	 * the banner list.
	 */
	protected AdvListAdapter mAdvAdapter;
	/**
	 * Assigned inside the viewflow branch; holds the first banner's title, then the title of each
	 * page switched to.
	 */
	protected TextView adText;
	// BannerAd
	private RelativeLayout bannerContainer;
	private AdView mAdView;
	public static final String BannerPosId = "YOUR_BANNER_POS_ID";
	public static final String APPId = "YOUR_APP_ID";
	/**
	 * Single view whose background and tag step through adResult.smallAd; adClick reads that tag
	 * as an Adv.
	 */
	private View smallAd;

	// Product Image
	private final int SHOWIMG = 100;
	private final int SHOWVIDEO = 101;
	private ImageView imv_shop_left, imv_shop_mid, imv_shop_right;
	private TextView tv_shop_left, tv_shop_mid, tv_shop_right;
	private LinearLayout layout_shop, layout_left, layout_mid, layout_right;
	private RelativeLayout layout_product;
	/**
	 * Replaced on each parseProductInfo call; the handler, showShopImgview and the three image
	 * click listeners read it at indexes 0 to 2.
	 */
	private ArrayList<BussnissItem> productList;

	// 商铺等级标识
	private ImageView imv_shop1, imv_shop2, imv_shop3, imv_shop4;
	/** 广告数据 */
	protected AdvResult adResult;
	/** 滚动广告线程 */
	protected CycledThread mSlidAdvThread;
	protected TabItem mTabItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_home_2);
		// findViews must run before any network callback reaches showShopImgview or showAdvShops,
		// which use the stored widget fields.
		findViews();
		init();
		// Without a home result there are no shortcuts or headline menu to load.
		if (home == null) {
			return;
		}

		// 初始化一级分类快捷按钮
		initShortcut(home);
		// Starts the banner, shop, headline and product loads; it needs home to have at least one
		// news menu.
		loadHeadlineDate();
	}

	private void init() {
		home = WiseSiteApplication.getContext().getHomeResult();
		// Returning here only skips the search wiring and icon sizing; onCreate does its own home
		// check.
		if (home == null) {
			return;
		}
		// When offline, search and shop icon sizing are skipped, yet onCreate still goes on to
		// load content, which may then be served from FileCache.
		if (!Util.isOnline(HomeActivty_NewOne.this)) {
			return;
		}
		// 搜索模块
		findViewById(R.id.title_search).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivty_NewOne.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		// 控制推荐商铺图标和文字大小
		Util.measureSize(this, (ImageView) findViewById(R.id.shop1_icon));
		Util.measureSize(this, (ImageView) findViewById(R.id.shop2_icon));
		Util.measureSize(this, (ImageView) findViewById(R.id.shop3_icon));
		Util.measureSize(this, (ImageView) findViewById(R.id.shop4_icon));

		Util.measureSizeWidth(this, (TextView) findViewById(R.id.shop1_text));
		Util.measureSizeWidth(this, (TextView) findViewById(R.id.shop2_text));
		Util.measureSizeWidth(this, (TextView) findViewById(R.id.shop3_text));
		Util.measureSizeWidth(this, (TextView) findViewById(R.id.shop4_text));
	}

	public void loadHeadlineDate() {

		// Kept in a field so the ViewFlow scroll callbacks can lock and unlock it.
		headlineScroll = (HeadlineScrollView) findViewById(R.id.headline_scroll);

		// 图片轮播更改标题
		ViewSwitchListener switchListener = new ViewSwitchListener() {

			// Reads the AdvView on the new page and copies its title into adText; a page without
			// an AdvView or without a title leaves the text as it was.
			@Override
			public void onSwitched(View view, int position) {
				if (view != null) {
					View v = view.findViewById(R.id.image);
					if (v instanceof AdvView) {
						AdvView adv = (AdvView) v;
						if (adv.getData() != null && adv.getData().title != null) {
							adText.setText(adv.getData().title);
						}
					}
				}
			}
		};

		// 图片轮播是锁定scroll
		OnScrollListener onScrollListener = new OnScrollListener() {

			@Override
			public void onStartScroll(View v) {
				// While a banner drag runs, the outer scroll view is disabled with the dragged
				// view passed in; onScrollFinish releases it by passing null and false.
				if (headlineScroll != null) {
					headlineScroll.setScrollDisable(v, true);
				}
			}

			@Override
			public void onScrollFinish(View v) {
				if (headlineScroll != null) {
					headlineScroll.setScrollDisable(null, false);
				}
			}
		};

		// 初始化广告滚动控件
		adViewFlow = (ViewFlow) findViewById(R.id.viewflow); // 滚动控件
		smallAd = findViewById(R.id.adv_small);
		// All banner work, including the network request and the indicator, is done only when the
		// layout has a viewflow.
		if (adViewFlow != null) {
			mAdvAdapter = new AdvListAdapter(this);
			adViewFlow.setAdapter(mAdvAdapter);
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			adViewFlow.setFlowIndicator(indic);
			adText = (TextView) findViewById(R.id.ad_text);

			adViewFlow.setOnScrollListener(onScrollListener);
			adViewFlow.setOnViewSwitchListener(switchListener);
			// Banner pages share adClick with the small ad, so both open WebViewActivity from the
			// Adv set as the view tag.
			mAdvAdapter.setAdClick(adClick);
			BannerAction bannerAction = new BannerAction();
			bannerAction.setActionListener(new ActionListener<AdvResult>() {

				@Override
				public void onSucceed(AdvResult result) {
					AdvSuperResult r = new AdvSuperResult();
					// The result is converted to AdvSuperResult before it is cached under the
					// AdvResult key; onError turns it back with superToAdv.
					r.advToSuper(result);
					FileCache.getInstance().put("AdvResult", r, true);
					if (result.list != null && result.list.size() != 0) {
						mAdvAdapter.setList(result.list);
						adText.setText(result.list.get(0).title);
					}
					// Only the first result becomes adResult and starts rotation. Later calls to
					// startAutoSlidAdv, including the one below, do nothing once the thread
					// exists.
					if (adResult == null) {
						adResult = result;
						startAutoSlidAdv();
					}
					if (result.smallAd != null && result.smallAd.size() != 0) {
						if (smallAd != null) {
							smallAd.setVisibility(View.VISIBLE);
							startAutoSlidAdv();
							smallAd.setOnClickListener(adClick);
						}
					}
				}

				@Override
				public void onError(int resultCode) {
					// 没有网络，加载缓存数据
					AdvSuperResult r = (AdvSuperResult) FileCache.getInstance().get("AdvResult");
					// With no network and no cached banners, the banner area stays empty and no
					// rotation starts.
					if (r != null) {
						AdvResult advs = new AdvResult();
						advs.superToAdv(r);
						showCachedAdvs(advs);
					}
				}
			});
			ProtocolManager.getProtocolManager().submitAction(bannerAction);
		}
		// 加载推荐商铺列表
		if (findViewById(R.id.adv_shops) != null) {
			// The shop request is sent only when the layout contains the shop strip.
			initAdvShops();
		}

		// The first news menu's id picks the headline category.
		int typeId = home.getNews().getMenus().get(0).getId();
		headlineList = (ListView) findViewById(R.id.headline_list);
		if (headlineList != null) {
			ECInfoListAdatper headline = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.INFO_HEADLINE_TYPE,
					HomeActivty_NewOne.this);
			headline.setListView(headlineList);
			// The type id is set before loadData so that the request fetches that category.
			headline.setTypeId(typeId);
			headline.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows carry their InfoItem as tag; a row without one ignores the click.
					InfoItem item = (InfoItem) v.getTag();
					if (item != null) {
						Intent intent = new Intent(getApplicationContext(), ECInfoDetailsActivity.class);
						intent.putExtra("info.entry", item);
						startActivity(intent);
					}
				}
			});
			headline.loadData();
		}

		// The product request is sent whether or not the viewflow or headline list exist.
		getPeroductInfo();
	}

	/**
	 * Position of the next small ad. It is read and changed only inside the UI-thread runnable and
	 * wraps to 0 after the last ad.
	 */
	protected int index = 0;

	/**
	 * Creates at most one CycledThread, built with a 5000 argument. Each cycle shows the next
	 * small ad and moves the banner ViewFlow on by one page.
	 */
	protected void startAutoSlidAdv() {
		if (mSlidAdvThread == null) {
			mSlidAdvThread = new CycledThread(new Runnable() {

				@Override
				public void run() {
					// View changes must happen on the main thread, so each cycle hands its work to
					// runOnUiThread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (smallAd != null && adResult != null) {
									if (adResult.smallAd != null && adResult.smallAd.size() > 0) {
										// index++ takes the current ad and moves on; with three
										// small ads the order is 0, 1, 2, then reset to 0, so the
										// images repeat.
										Adv adv = adResult.smallAd.get(index++);
										if (adv.imageUrl != null) {
											Bitmap b = ImageLoader.getInstance().getBitmap(
													new Imager(adv.imageUrl, null));
											BitmapDrawable bd = new BitmapDrawable(b);
											smallAd.setBackgroundDrawable(bd);
											// The tag is what adClick reads to open this ad's url.
											smallAd.setTag(adv);
										}
										if (index >= adResult.smallAd.size()) {
											index = 0;
										}
									}
								}
								if (adResult.list != null && adResult.list.size() > 0) {
									// On the last banner page it jumps back to page 0 instead of
									// snapping forward; with 3 pages the order is 0, 1, 2, 0.
									if (adViewFlow.getSelectedItemPosition() == adResult.list.size() - 1) {
										adViewFlow.setSelection(0);
									} else {
										adViewFlow.snapToNextScreen();
									}
								}
							} catch (Exception e) {
								// Exceptions in a cycle are caught here so they do not escape the
								// posted runnable onto the main thread.
								e.printStackTrace();
							}
						}
					});
				}
			}, 5000);
			mSlidAdvThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (mSlidAdvThread != null) {
			// Stopping the thread keeps it from posting UI work after the activity is destroyed.
			mSlidAdvThread.stop();
		}
		super.onDestroy();
	}

	OnClickListener adClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				Adv ad = (Adv) v.getTag();
				// Ads without a url are ignored; the title travels as the title extra with the
				// url.
				if (ad != null && ad.url != null) {
					Intent intent = new Intent(HomeActivty_NewOne.this, WebViewActivity.class);
					intent.putExtra("url", ad.url);
					intent.putExtra("title", ad.title);
					startActivity(intent);
				}
			} catch (Exception e) {
				Log.w("ACTION_VIEW", "", e);
			}

		}
	};

	/**
	 * Puts a new AdView into the banner container and requests an ad; the listener drops the
	 * AdView reference when the banner is closed.
	 */
	public void initBanner() {
		bannerContainer = (RelativeLayout) this.findViewById(R.id.bannercontainer);

		mAdView = new AdView(this, AdSize.BANNER, APPId, BannerPosId);
		RelativeLayout bannerParent = (RelativeLayout) this.findViewById(R.id.bannercontainer);
		// Clearing the container first keeps repeat calls from stacking several ad views.
		bannerParent.removeAllViews();
		bannerParent.addView(mAdView);
		AdRequest adr = new AdRequest();
		adr.setTestAd(true);
		adr.setShowCloseBtn(true);
		mAdView.fetchAd(adr);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onNoAd() {
			}

			@Override
			public void onBannerClosed() {
				mAdView = null;
				bannerContainer.invalidate();
			}

			@Override
			public void onAdReceiv() {
			}
		});

	}

	/**
	 * 初始化首页一级模块快捷键
	 * 
	 * @param home
	 */
	protected void initShortcut(HomeResult home) {
		final ArrayList<HomeItem.ShortcutItem> items = home.getNews().getShortcuts();
		// The four shortcut views are wired only when at least four shortcuts exist. With three or
		// fewer, none are wired, and any after the fourth are ignored.
		if (items != null && items.size() >= 4) {
			// 信息
			View newInfo = findViewById(R.id.new_info);
			if (newInfo != null) {
				newInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads items when clicked, so the tap maps to the shortcut at index 0 of
						// the captured list.
						mappingJump(items.get(0).getMapping());
					}
				});

				if (findViewById(R.id.new_info_text) != null) {
					((TextView) findViewById(R.id.new_info_text)).setText(items.get(0).getTitle());
				}
			}

			// 供求
			View newBuy = findViewById(R.id.new_buy);
			if (newBuy != null) {
				newBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mappingJump(items.get(1).getMapping());
					}
				});

				if (findViewById(R.id.new_buy_text) != null) {
					((TextView) findViewById(R.id.new_buy_text)).setText(items.get(1).getTitle());
				}
			}

			// 产品
			View newProduct = findViewById(R.id.new_product);
			if (newProduct != null) {
				newProduct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mappingJump(items.get(2).getMapping());
					}
				});

				if (findViewById(R.id.new_product_text) != null) {
					((TextView) findViewById(R.id.new_product_text)).setText(items.get(2).getTitle());
				}
			}

			// 商家
			View newShop = findViewById(R.id.new_shop);
			if (newShop != null) {
				newShop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mappingJump(items.get(3).getMapping());
					}
				});
				if (findViewById(R.id.new_shop_text) != null) {
					((TextView) findViewById(R.id.new_shop_text)).setText(items.get(3).getTitle());
				}
			}
		}
	}

	/** 初始化推荐商铺列表 */
	private void initAdvShops() {
		// Built with the shopinfo name and asks for page 1 with top set to 1.
		ShopListAction mShopAction = new ShopListAction(ACTION_TYPE.ACTION_COMMON, "shopinfo");
		mShopAction.addJsonParam("top", "1");
		mShopAction.addJsonParam("page", "1");
		mShopAction.setActionListener(new ActionListener<ShopItemsResult>() {

			@Override
			public void onSucceed(ShopItemsResult result) {
				// Cached before display, so a later failure can show this same list.
				FileCache.getInstance().put("shopInfo_indexHome", result, true);
				showAdvShops(result);
			}

			@Override
			public void onError(int resultCode) {
				// On error the list cached under shopInfo_indexHome is shown; with no cache,
				// showAdvShops gets null and leaves the strip unchanged.
				ShopItemsResult itemsResult = (ShopItemsResult) FileCache.getInstance().get("shopInfo_indexHome");
				showAdvShops(itemsResult);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mShopAction);

	}

	/**
	 * 模块跳转
	 * 
	 * @param map
	 *            type 跳转到主类型,key 某一分类
	 */
	private void mappingJump(HomeItem.ShortcutItem.Mapping map) {
		// Picks a broadcast action from the mapping type. Each one carries the key list as levels
		// and a numeric detailId.
		if (map == null) {
			return;
		}
		String type = map.getType();
		int detailId = 0;
		// The title becomes detailId only when it is all digits. For example, "12" gives 12, while
		// "a1" or an empty title leaves 0.
		if (TextUtils.isEmpty(map.getTitle()) == false && TextUtils.isDigitsOnly(map.getTitle())) {
			detailId = Integer.valueOf(map.getTitle());
		}
		ArrayList<Integer> levels = map.getKey();
		// A missing type stops before any broadcast; an unrecognised type matches no branch and
		// sends nothing.
		if (Util.isEmpty(type)) {
			return;
		}

		if (type.equalsIgnoreCase("supply_demand")) {// 供求
			// Each type has its own action string, so only receivers registered for that action
			// react.
			Intent i = new Intent("main_catalog");
			i.putIntegerArrayListExtra("levels", levels);
			i.putExtra("detailId", detailId);
			sendBroadcast(i);

		} else if (type.equalsIgnoreCase("news")) {// 信息
			Intent i = new Intent("main_info");
			i.putIntegerArrayListExtra("levels", levels);
			i.putExtra("detailId", detailId);
			sendBroadcast(i);
		} else if (type.equalsIgnoreCase("lbs")) {
			Intent i = new Intent("main_lbs");
			i.putIntegerArrayListExtra("levels", levels);
			i.putExtra("detailId", detailId);
			sendBroadcast(i);
		} else if (type.equalsIgnoreCase("shop")) {// 商家
			Intent i = new Intent("main_shop");
			i.putIntegerArrayListExtra("levels", levels);
			i.putExtra("detailId", detailId);
			sendBroadcast(i);
		}
	}

	@Override
	public void onClick(View view) {
		// Handles title_search when this activity is the view's listener; init also attaches a
		// separate listener that opens the same screen.
		switch (view.getId()) {
		// 信息搜索
			case R.id.title_search: {
				Intent intent = new Intent(HomeActivty_NewOne.this, SearchActivity.class);
				HomeActivty_NewOne.this.startActivity(intent);
				break;
			}
		}
	}

	// 初始化UI
	private void findViews() {
		// Stores the product slots, shop strip and shop level badges so later callbacks need not
		// look them up.
		imv_shop_left = (ImageView) findViewById(R.id.ec_model2_shop_imvleft);
		imv_shop_mid = (ImageView) findViewById(R.id.ec_model2_shop_imvmid);
		imv_shop_right = (ImageView) findViewById(R.id.ec_model2_shop_imvright);

		tv_shop_left = (TextView) findViewById(R.id.ec_model2_shop_tvleft);
		tv_shop_mid = (TextView) findViewById(R.id.ec_model2_shop_tvmid);
		tv_shop_right = (TextView) findViewById(R.id.ec_model2_shop_tvright);

		layout_left = (LinearLayout) findViewById(R.id.ec_model2_shop_layoutleft);
		layout_mid = (LinearLayout) findViewById(R.id.ec_model2_shop_layoutmid);
		layout_right = (LinearLayout) findViewById(R.id.ec_model2_shop_layoutright);

		layout_product = (RelativeLayout) findViewById(R.id.ec_model2_shop_layout);

		layout_shop = (LinearLayout) findViewById(R.id.adv_shops);

		imv_shop1 = (ImageView) findViewById(R.id.ec_home2_shop_level1);
		imv_shop2 = (ImageView) findViewById(R.id.ec_home2_shop_level2);
		imv_shop3 = (ImageView) findViewById(R.id.ec_home2_shop_level3);
		imv_shop4 = (ImageView) findViewById(R.id.ec_home2_shop_level4);

	}

	// 请求产品数据
	private void getPeroductInfo() {
		// Asks gqlist for type 0, stype 0 and ifcommend 1; the reply arrives as a raw JSON string.
		RecommendProductAction mAction = new RecommendProductAction(ACTION_TYPE.ACTION_COMMON, "gqlist");
		mAction.addJsonParam("type", 0);
		mAction.addJsonParam("stype", 0);
		mAction.addJsonParam("ifcommend", 1);
		mAction.setActionListener(new ActionListener<String>() {
			@Override
			public void onSucceed(String result) {
				// Parsed before caching; the raw string is cached even when parsing fails, and
				// onError parses the cached copy again.
				parseProductInfo(result);
				FileCache.getInstance().put("bussinessInfo", result, true);
			}

			@Override
			public void onError(int resultCode) {
				String result = (String) FileCache.getInstance().get("bussinessInfo");
				// 没有缓存时不解析
				if (result != null) {
					parseProductInfo(result);
				}
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}

	// 解析产品数据
	private void parseProductInfo(String result) {
		try {
			// Expects a top-level JSON array. If parsing fails, no message is sent, so the product
			// slots are not refreshed.
			JSONArray shopInfoJsonObject = new JSONArray(result);
			productList = new ArrayList<BussnissItem>();
			productList.clear();
			for (int i = 0; i < shopInfoJsonObject.length(); i++) {
				BussnissItem shopItem = new BussnissItem(shopInfoJsonObject.getJSONObject(i));
				productList.add(shopItem);
			}
			// Display runs through the handler, which was created with the activity and so handles
			// messages on the main thread.
			productHandler.sendEmptyMessage(SHOWIMG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler productHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOWIMG:
					// An empty list hides the whole product block as well as the three slots.
					showShopImgview(productList.size());
					if (productList.size() == 0) {
						layout_product.setVisibility(View.GONE);
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 分情况显示图片
	 * 
	 * @param size
	 */
	private void showShopImgview(int size) {

		// Only sizes 0 to 3 change visibility. A larger list shows its first three, as a list of
		// three does.
		switch (Math.min(size, 3)) {
			case 0:
				layout_left.setVisibility(View.GONE);
				layout_mid.setVisibility(View.GONE);
				layout_right.setVisibility(View.GONE);
				break;
			case 1:
				layout_left.setVisibility(View.VISIBLE);
				layout_mid.setVisibility(View.GONE);
				layout_right.setVisibility(View.GONE);
				showTypeImg(imv_shop_left, productList.get(0).getMediaType(), productList.get(0), tv_shop_left);
				break;
			case 2:
				layout_left.setVisibility(View.VISIBLE);
				layout_mid.setVisibility(View.VISIBLE);
				layout_right.setVisibility(View.GONE);

				showTypeImg(imv_shop_left, productList.get(0).getMediaType(), productList.get(0), tv_shop_left);
				showTypeImg(imv_shop_mid, productList.get(1).getMediaType(), productList.get(1), tv_shop_mid);
				break;
			case 3:
				layout_left.setVisibility(View.VISIBLE);
				layout_mid.setVisibility(View.VISIBLE);
				layout_right.setVisibility(View.VISIBLE);

				showTypeImg(imv_shop_left, productList.get(0).getMediaType(), productList.get(0), tv_shop_left);
				showTypeImg(imv_shop_mid, productList.get(1).getMediaType(), productList.get(1), tv_shop_mid);
				showTypeImg(imv_shop_right, productList.get(2).getMediaType(), productList.get(2), tv_shop_right);
				// Only the three-item case resizes the images, passing 3 to measureSizeWidth.
				Util.measureSizeWidth(this, imv_shop_left, 3);
				Util.measureSizeWidth(this, imv_shop_mid, 3);
				Util.measureSizeWidth(this, imv_shop_right, 3);
				break;

			default:
				break;
		}
		// Listeners go on all three images whatever the size; slots whose layout is GONE cannot be
		// tapped.
		onclickEvent();

	}

	/**
	 * 
	 * @param imv
	 * @param mediaType
	 *            0、1 显示图标，2 显示视频截图
	 * @param shopItem
	 * @param tv
	 */
	private void showTypeImg(ImageView imv, String mediaType, BussnissItem shopItem, TextView tv) {
		// Types 0 and 1 load the first icon URL and type 2 loads the video image; any other type
		// leaves the slot's image and text as they were.
		if ("0".equals(mediaType)) {
			ImageLoader.getInstance().DisplayImage(new Imager(shopItem.iconURL[0] + "", imv));
			tv.setText(shopItem.title);
		} else if (mediaType.equals("1")) {
			ImageLoader.getInstance().DisplayImage(new Imager(shopItem.iconURL[0] + "", imv));
			tv.setText(shopItem.title);
		} else if (mediaType.equals("2")) {
			ImageLoader.getInstance().DisplayImage(new Imager(shopItem.getVideoImgUrl() + "", imv));
			tv.setText(shopItem.title);
		}
	}

	// 监听产品点击事件
	private void onclickEvent() {

		imv_shop_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
				intent.putExtra("info.entry", productList.get(0));
				startActivity(intent);
			}
		});
		imv_shop_mid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
				intent.putExtra("info.entry", productList.get(1));
				startActivity(intent);
			}
		});
		imv_shop_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
				intent.putExtra("info.entry", productList.get(2));
				startActivity(intent);
			}
		});
	}

	/**
	 * 显示推荐商铺列表等级标识按钮
	 * 
	 * @param imageView
	 * @param lev
	 */
	private void setLevImg(ImageView imageView, int lev) {
		// Level 1 hides the badge, and 2, 3 and 4 show silver, gold and diamond backgrounds; any
		// other level leaves the badge unchanged.
		switch (lev) {
			case 1:
				imageView.setVisibility(View.GONE);
				break;
			case 2:

				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.ec_shop_silver);
				break;
			case 3:

				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.ec_shop_golden);
				break;
			case 4:

				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.ec_shop_diamond);
				break;

			default:
				break;
		}
	}

	/**
	 * 显示缓存的广告数据
	 * 
	 * @param result
	 *            广告数据
	 */
	private void showCachedAdvs(AdvResult result) {
		// Does the same as the banner onSucceed, without writing to the cache, so cached banners
		// also start rotation.
		if (result.list != null && result.list.size() != 0) {
			mAdvAdapter.setList(result.list);
			adText.setText(result.list.get(0).title);
		}
		if (adResult == null) {
			adResult = result;
			startAutoSlidAdv();
		}
		if (result.smallAd != null && result.smallAd.size() != 0) {
			if (smallAd != null) {
				smallAd.setVisibility(View.VISIBLE);
				startAutoSlidAdv();
				smallAd.setOnClickListener(adClick);
			}
		}
	}

	/**
	 * 显示推荐商铺数据
	 * 
	 * @param result
	 */
	private void showAdvShops(ShopItemsResult result) {
		if (result != null) {
			// Each of the four slots is filled from list index 0 to 3 or hidden. For example, with
			// 2 shops, shop1 and shop2 are filled and shop3 and shop4 are hidden.
			int num = result.list.size();
			if (num == 0) {
				// Zero hides the whole strip, and each slot branch below also hides its own slot.
				layout_shop.setVisibility(View.GONE);
			}
			if (num >= 1) {

				// Declared final so the click listener opens the details for this shop.
				final ShopItem item = result.list.get(0);
				ImageView image = (ImageView) findViewById(R.id.shop1_icon);
				((TextView) findViewById(R.id.shop1_text)).setText(item.shopName);
				ImageLoader.getInstance().DisplayImage(new Imager(item.logoImageUrl, image));

				setLevImg(imv_shop1, item.level);

				findViewById(R.id.shop1).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ECShopsDetailsActivity.class);
						intent.putExtra("info.entry", item);
						startActivity(intent);
					}
				});
			} else {
				findViewById(R.id.shop1).setVisibility(View.GONE);
			}
			if (num >= 2) {

				final ShopItem item = result.list.get(1);
				ImageView image = (ImageView) findViewById(R.id.shop2_icon);
				((TextView) findViewById(R.id.shop2_text)).setText(item.shopName);

				ImageLoader.getInstance().DisplayImage(new Imager(item.logoImageUrl, image));
				setLevImg(imv_shop2, item.level);

				findViewById(R.id.shop2).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ECShopsDetailsActivity.class);
						intent.putExtra("info.entry", item);
						startActivity(intent);
					}
				});
			} else {
				findViewById(R.id.shop2).setVisibility(View.GONE);
			}
			if (num >= 3) {

				final ShopItem item = result.list.get(2);
				ImageView image = (ImageView) findViewById(R.id.shop3_icon);
				((TextView) findViewById(R.id.shop3_text)).setText(item.shopName);

				ImageLoader.getInstance().DisplayImage(new Imager(item.logoImageUrl, image));

				setLevImg(imv_shop3, item.level);
				findViewById(R.id.shop3).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ECShopsDetailsActivity.class);
						intent.putExtra("info.entry", item);
						startActivity(intent);
					}
				});
			} else {
				findViewById(R.id.shop3).setVisibility(View.GONE);
			}
			if (num >= 4) {

				final ShopItem item = result.list.get(3);
				ImageView image = (ImageView) findViewById(R.id.shop4_icon);
				((TextView) findViewById(R.id.shop4_text)).setText(item.shopName);
				ImageLoader.getInstance().DisplayImage(new Imager(item.logoImageUrl, image));
				setLevImg(imv_shop4, item.level);
				findViewById(R.id.shop4).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ECShopsDetailsActivity.class);
						intent.putExtra("info.entry", item);
						startActivity(intent);
					}
				});
			} else {
				findViewById(R.id.shop4).setVisibility(View.GONE);
			}
		}

	}
}

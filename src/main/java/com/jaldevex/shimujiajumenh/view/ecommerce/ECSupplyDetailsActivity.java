/*
 * Shows one product's details and lets the user set a quantity, pick options, add the product to
 * the cart, buy it, favourite it and comment on it. onCreate either binds an item passed in the
 * intent or fetches it by id, and later actions read that item from mItem, so most handlers do
 * nothing until it is set. Options picked in SupplyDetailChooseActivity come back through
 * onActivityResult into ishasChoice, attrjsonObject and fee, which buy and add-to-cart then use
 * instead of reopening the chooser. Favourite and comment uploads are given mHandler, which
 * updates the on-screen counters and the item's favourite count that retrunBack returns to the
 * caller.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.adapter.SupplyImageAdapter;
import com.jaldevex.shimujiajumenh.detail.DetailShareActivity;
import com.jaldevex.shimujiajumenh.main.MainIndexActivity;
import com.jaldevex.shimujiajumenh.protocol.action.AddCartAction;
import com.jaldevex.shimujiajumenh.protocol.action.BusinessAction;
import com.jaldevex.shimujiajumenh.protocol.action.GetVideoInfoTask;
import com.jaldevex.shimujiajumenh.protocol.action.ShopDetailAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ACTION_TYPE;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ActionListener;
import com.jaldevex.shimujiajumenh.protocol.result.AddCartResult;
import com.jaldevex.shimujiajumenh.protocol.result.BussinesItemsResult;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.protocol.result.ShopDetailResult;
import com.jaldevex.shimujiajumenh.utils.CollectorUtils;
import com.jaldevex.shimujiajumenh.utils.CommentUtils;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.Util;
import com.jaldevex.shimujiajumenh.widget.HeadlineScrollView;
import com.jaldevex.shimujiajumenh.widget.dropview.DropDownListView;
import com.jaldevex.shimujiajumenh.widget.dropview.DropDownListewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.OnScrollListener;

/**
 * Handles the screen's own clicks through onClick and the overflow popup's rows through
 * onItemClick.
 */
public class ECSupplyDetailsActivity extends Activity implements OnClickListener ,OnItemClickListener{
	
	/**
	 * These are the message codes mHandler switches on, and COLLECT_DO is also the result code
	 * retrunBack sets for the caller.
	 */
	public static final int COLLECT_DO = 1;
	public static final int COMMENT_SUBMIT = 2;
	public static final int COMMENT_COUNT = 3;
	
	private DropDownListView dropView;
	private ImageView moreImgView;
	private ImageView btn_shop;
	private DropDownListewAdapter dropdownAdapter;
	
	private Button btn_switch;
	private LinearLayout comment_layout;
	private RelativeLayout buy_layout;
	private Button btn_summit;
	private EditText et_comment;
	/**
	 * True while the comment panel is shown in place of the buy panel; only btn_switch flips it.
	 */
	private boolean isComment = false;
	
	private Button btn_chooseoptions;//选择商品选项
	private	ProgressDialog mProgressDialog;
	/** Counts showProgress calls, so a timer left from an earlier call leaves a later dialog open. */
	private int progressShows;
	private	Button btn_play;	//播放视频
	
	private Button	btn_addnums;//加数量
	private Button	btn_subnums;//减数量
	private EditText	et_nums;//数量
	
	/**
	 * Request code for each launch of SupplyDetailChooseActivity; onActivityResult matches on the
	 * result code 100, not on this request code.
	 */
	private final int	CHOOSEATTR_REQUESTCODE  = 100;
	/**
	 * Set from the chooser's reply, together with attrjsonObject and fee; while false, buy and
	 * add-to-cart open the chooser instead of acting.
	 */
	private boolean ishasChoice = false;
	private JSONObject attrjsonObject;
	private String fee;
	
	private ViewFlow mViewFlow;
	
	private View buyBtn;
	private View addCartBtn;
	
	/**
	 * The product on show; null until the intent entry is read or the fetch in onCreate returns a
	 * non-empty list.
	 */
	private BussnissItem	mItem;
	
	private ImageView	collectLabTxt;
	private ImageView	commentLabTxt;
	private TextView	commentNumTxt;
	private TextView	collectNumTxt;
	
	private View shop_panel_view;
	
	private TextView commentText;
	private HeadlineScrollView headlineScroll;
	
	/**
	 * Receives replies from CollectorUtils and CommentUtils, which are given this handler;
	 * collectNumTxt and commentNumTxt are set in bindData, so these cases rely on it having run.
	 */
	private final Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COLLECT_DO: {// 收藏成功，收藏数加一
				// The count is read back from the screen, raised by one and written both to the
				// view and to mItem, so retrunBack hands the caller the new total; for example "7"
				// becomes 8. An empty text is left alone.
				String numStr = (String) collectNumTxt.getText();
				if (numStr != null && !numStr.equals("")) {
					int num = Integer.parseInt(numStr);
					num++;
					collectNumTxt.setText(num + "");
					mItem.favoraterNum = num;
				}
				break;
			}
			case COMMENT_SUBMIT:
				// A comment was accepted, so the count is asked for again; the answer is shown by
				// the COMMENT_COUNT case.
				getCommentCountNum();
				break;
			case COMMENT_COUNT:
				// The count travels in arg1.
				commentNumTxt.setText(msg.arg1 + "");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Wires the title bar and panels, then loads the item and, separately, the shop details; the
	 * two requests are independent and may finish in either order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_supply_details_activity);
		
		WiseSiteApplication.getContext().addActivity(this);
		
		collectLabTxt	= (ImageView)findViewById(R.id.supply_details_favorite_lab);
		commentLabTxt	= (ImageView)findViewById(R.id.supply_details_comment_lab);
		collectLabTxt.setOnClickListener(this);
		commentLabTxt.setOnClickListener(this);
		
		TextView introduLabTxt = (TextView)findViewById(R.id.supply_details_introduction_lab);
		// Keeps only the first two characters of the string, with two full-width spaces between
		// them and "  :" after, so the string must hold at least two characters; "AB" shows as A,
		// the spaces, B, then the colon.
		char[] introduction = getString(R.string.introduction).toCharArray();
		introduLabTxt.setText(introduction[0]+"　　"+introduction[1]+"  :");
		
		
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.title_comment).setOnClickListener(this);
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		shop_panel_view = findViewById(R.id.shop_panel);
		shop_panel_view.setVisibility(View.VISIBLE);
		
		btn_shop=(ImageView)findViewById(R.id.shop_btn);
		btn_shop.setBackgroundResource(R.drawable.supplydetail_shopselector);
		btn_shop.setOnClickListener(this);
		
		shop_panel_view.setOnClickListener(this);
		
		moreImgView = (ImageView)findViewById(R.id.title_more);
		moreImgView.setVisibility(View.VISIBLE);
		moreImgView.setBackgroundResource(R.drawable.dropdown_selector);
		moreImgView.setOnClickListener(this);
		
		TextView titlText = (TextView)findViewById(R.id.ec_title);
		titlText.setText(getString(R.string.detail));
		
		headlineScroll = (HeadlineScrollView)findViewById(R.id.headline_scroll);
		
		findViews();
		initViews();
		setViewEvent();
		
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_collect).setVisibility(View.GONE);
		
		buyBtn = findViewById(R.id.buy_buy);
		buyBtn.setOnClickListener(this);
		addCartBtn = findViewById(R.id.buy_addcart);
		addCartBtn.setOnClickListener(this);
		
		// When payment is off, the buy panel is hidden.
		if(!WiseSiteApplication.getContext().isEnablePay()){
			findViewById(R.id.buy_panel).setVisibility(View.GONE);
		}
		
		// A caller that already has the item passes it whole; otherwise only its id and stype
		// arrive and the item is fetched.
		mItem = (BussnissItem)getIntent().getSerializableExtra("info.entry");
		if(mItem != null){
			bindData(mItem);
		}else{
			showProgress();
			// Missing extras default to -1 and are sent as they are.
			int id = getIntent().getIntExtra("intent.id", -1);
			int stype = getIntent().getIntExtra("stype", -1);
			
			// The request takes a list of subject ids, so the single id goes into a one-element
			// array; page 1 of type 0 is asked for and only the first entry of the reply is used.
			JSONArray subjectIds = new JSONArray();
			subjectIds.put(id);
			
			// The listener closes the progress dialog on success and error alike.
			BusinessAction	mAction = new BusinessAction(ACTION_TYPE.ACTION_COMMON, "gqlist");
			mAction.addJsonParam("subjectid", subjectIds);
			mAction.addJsonParam("stype", stype);
			mAction.addJsonParam("type", 0);
			mAction.addJsonParam("page", 1);
			mAction.setActionListener(new ActionListener<BussinesItemsResult>() {

				@Override
				public void onSucceed(BussinesItemsResult result) {
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					
					// A null or empty reply only closes the dialog, so mItem stays null and the
					// null checks elsewhere keep the buttons from acting.
					if(result != null && result.list != null){
						if(!result.list.isEmpty()){//当没有数据时，应该对采取某些措施
							mItem = (BussnissItem) result.list.get(0);
							bindData(mItem);
						}
					}
				}

				@Override
				public void onError(int resultCode) {
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}
			});
			
			ProtocolManager.getProtocolManager().submitAction(mAction);
		}
		
		// Sent with no parameters; on error the shop labels keep whatever the layout gave them.
		ShopDetailAction action = new ShopDetailAction(ACTION_TYPE.ACTION_COMMON, "getShopDetail");
		action.setActionListener(new ActionListener<ShopDetailResult>() {
			
			@Override
			public void onSucceed(ShopDetailResult result) {
				bindShopInfo(result);
			}
			
			@Override
			public void onError(int resultCode) {
			}
		});
		
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	/**
	 * Fills the text views from the item, asks for the comment count and feeds image URLs to the
	 * ViewFlow pager. Media types "0" and "1" show the item's icon images, while "2" shows the
	 * play button over the single video cover image.
	 */
	private void bindData(final BussnissItem result){
		TextView titleText = (TextView)findViewById(R.id.supply_details_title);
		titleText.setText(result.title);
		
		TextView priceText = (TextView)findViewById(R.id.supply_details_price);
		priceText.setText(result.price);
		
		collectNumTxt = (TextView)findViewById(R.id.supply_details_favorite);
		collectNumTxt.setText(result.favoraterNum+"");
		
		commentNumTxt = (TextView)findViewById(R.id.supply_details_comment);
		// Needs commentNumTxt, assigned just above, since the count reply writes into it.
		getCommentCountNum();
		
		TextView contentText = (TextView)findViewById(R.id.supply_details_content);
		contentText.setText(result.description);
		
		btn_play = (Button) this.findViewById(R.id.ec_supplydetail_btn_play);
		final List<String> list = new ArrayList<String>();
		
		if (result.getMediaType().equals("0")) {// 图片
			doShowImg(result, list);
		} else if (result.getMediaType().equals("1")) {//index为1音频，默认图片显示
			doShowImg(result, list);
		} else if (result.getMediaType().equals("2")) {//视频
			btn_play.setVisibility(View.VISIBLE);
			if (result.getVideoImgUrl() != null) {
				list.add(result.getVideoImgUrl());
			}
			// With no cover image the indicator is hidden and the method returns before the pager
			// gets an adapter or the play button a listener.
			if(list.size()==0){
				findViewById(R.id.viewflowindic).setVisibility(View.GONE);
				return;
			}
			btn_play.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					parseVideoUrl(result.getVideoId());;
				}
			});
		}
		
		// While the pager is being swiped, the enclosing HeadlineScrollView is told to stop
		// scrolling for that view, and it is released when the swipe ends, so a horizontal swipe
		// is not taken over by the outer scroll.
		OnScrollListener onScrollListener = new OnScrollListener() {
			
			@Override
			public void onStartScroll(View v) {
				
				headlineScroll.setScrollDisable(v, true);
			}
			
			@Override
			public void onScrollFinish(View v) {
				headlineScroll.setScrollDisable(null, false);
			}
		};
		
		mViewFlow = (ViewFlow)findViewById(R.id.view_flow);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		indic.setVisibility(View.VISIBLE);
        mViewFlow.setFlowIndicator(indic);
        mViewFlow.setOnScrollListener(mOnScrollListener);
		SupplyImageAdapter adapter = new SupplyImageAdapter(this);
		adapter.setList(list);
		adapter.setResult(result);
		mViewFlow.setAdapter(adapter);
		mViewFlow.setOnScrollListener(onScrollListener);
	}

	/**
	 * Copies the item's icon URLs into the list, replacing anything already in it, and hides the
	 * indicator when no URL results; its early return ends only this method, not bindData.
	 */
	private void doShowImg(final BussnissItem result, final List<String> list) {
		btn_play.setVisibility(View.GONE);
		if (result.iconURL != null) {
			list.clear();
			for (String url : result.iconURL) {
				list.add(url);
			}
		}
		if (list.size() == 0) {
			findViewById(R.id.viewflowindic).setVisibility(View.GONE);
			return;
		}
	}
	
	/**
	 * Shows the shop's title and phone number; called from the getShopDetail reply.
	 */
	private void bindShopInfo(ShopDetailResult result){
		TextView titleText = (TextView)findViewById(R.id.company_txt);
		titleText.setText(result.getTitle());
		
		TextView phoneText = (TextView)findViewById(R.id.phone_txt);
		phoneText.setText(result.getPhoneNumber());
	}
	
	OnScrollListener	mOnScrollListener = new OnScrollListener() {
		
		@Override
		public void onStartScroll(View view) {
		}
		
		@Override
		public void onScrollFinish(View view) {
		}
	};
	
	/**
	 * Runs for both the press and the release of the back key, each storing the same result; the
	 * event still goes on to super, which closes the screen as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			retrunBack();
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * A fresh Intent is made up front and filled only by the branches that start another screen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.sub_comment_bnt:
		    // Without a cached login, a login broadcast is sent and this screen closes.
		    LoginResult	lr = (LoginResult)DataCache.getInstance().get("isLogined");
            if(lr==null){
               sendBroadcast(new Intent("sw.login"));
            finish();
                       
            }else{
                       
		    CommentUtils.getInstance().uploadComment( new CommentUtils.CommentUploadData(mItem.id, lr.id, lr.userName, commentText.getText().toString()), CommentUtils.TYPE_PRODUCT, null, this, mHandler );
                commentText.setText("");
                /**隐藏软键盘*/
                InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
		case R.id.shop_btn:
			// A shopId of 0 opens nothing, nor does a tap before the item has loaded. Opening the
			// shop also closes this screen.
			if (mItem != null && mItem.shopId!=0) {
				intent.putExtra("intent.id", mItem.shopId);
				intent.setClass(this, ECShopsDetailsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.buy_addcart:
			addCart(ishasChoice, attrjsonObject);
			break;
		case R.id.buy_buy:
			buyProductNow(ishasChoice);
			break;
			
		// retrunBack only stores the result; finish is what closes the screen and delivers it.
		case R.id.ec_back:
			retrunBack();
			finish();
			break;
		case R.id.title_comment:
			intent.setClass(this, ECDetailCommentActivity.class);
			intent.putExtra("info.entry", mItem.id);
			intent.putExtra("info.type", CommentUtils.TYPE_PRODUCT);
			intent.putExtra("intent.title", mItem.title);
			intent.putExtra("intent.subtitle", mItem.description);
			startActivity(intent);
			break;
		case R.id.title_share:
			intent.setClass(this, DetailShareActivity.class);
			intent.putExtra("intent.title.s", mItem.title);
			intent.putExtra("intent.content.s",  mItem.company+"   "+mItem.price+"   "+mItem.contactor+"   "+mItem.phone+"   "+mItem.description.substring(0, (mItem.description.length() <= 50 ? mItem.description.length() : 50)));
			if(mItem.iconURL != null && mItem.iconURL.length > 0)
				intent.putExtra("intent.image.s", mItem.iconURL[0]);
			startActivity(intent);
			break;
		case R.id.title_collect:
			// Works the same way as the supply_details_favorite_lab case below.
			if(mItem!=null){
		         lr = (LoginResult)DataCache.getInstance().get("isLogined");
		        if(lr == null){
		            intent.setClass(this, LoginActivity.class);
		            startActivity(intent);
		            break;
		        }
		        
				CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(mItem.id, 1, lr.id, mItem.userId), this, mHandler);
			}
			
			break;
			
		case R.id.title_more:
			// The popup is built on first use and then reused; its width and height are each 5/14
			// of the display's, so 1080 by 1920 gives 385 by 685 after integer division.
			if(dropView == null){
				dropView = new DropDownListView(this);
				dropView.setViewAttribute(((this.getWindowManager().getDefaultDisplay().getWidth()) * 5)/14, ((this.getWindowManager().getDefaultDisplay().getHeight()) * 5)/14);
				dropdownAdapter = new DropDownListewAdapter(this, ECSupplyDetailsActivity.moreContentArr, ECSupplyDetailsActivity.moreIconArr, R.layout.dropdownlistview_item);
				dropView.setAdapter(dropdownAdapter);
				dropView.setAnimtions(R.style.BaseTitleDropDownViewAnimtion);
				dropView.setPoupwindowBackDrawble(getResources().getDrawable(R.drawable.supplydetail_dropdownbackcolor));
			}
			dropView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch-down while the popup is open closes it; returning false lets the
					// touch carry on to its normal handling.
					if (dropView.isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
						dropView.dismiss();
					}
					return false;
				}
			});
			dropView.setOnItemClickListener(this);
			// The same button toggles: it closes an open popup, and otherwise shows it shifted
			// left by a sixth of the display width, e.g. 180 px on a 1080-wide screen.
			if(dropView.isShowing()){
				dropView.dismiss();
			}else{
				dropView.showAsDropDown(moreImgView, -((this.getWindowManager().getDefaultDisplay().getWidth()) / 6), 0);
			}
			break;
		case R.id.supply_details_comment_lab:
			if(mItem == null){// 数据尚未加载
				break;
			}
			intent.setClass(this, ECDetailCommentActivity.class);
			intent.putExtra("info.entry", mItem.id);
			intent.putExtra("info.type", CommentUtils.TYPE_PRODUCT);
			intent.putExtra("intent.title", mItem.title);
			intent.putExtra("intent.subtitle", mItem.description);
			startActivity(intent);
			break;
		case R.id.supply_details_favorite_lab:
			// Favouriting needs a cached login; without one the login screen opens and nothing is
			// sent. The upload carries the item id, 1, the user's id and the item owner's id, and
			// the handler's COLLECT_DO case is what raises the shown count.
			if(mItem!=null){//收藏
		         lr = (LoginResult)DataCache.getInstance().get("isLogined");
		        if(lr == null){
		            intent.setClass(this, LoginActivity.class);
		            startActivity(intent);
		            break;
		        }
		        
				CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(mItem.id, 1, lr.id, mItem.userId), this, mHandler);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog is created once and then reused. A delayed task force-dismisses it after 16 000
	 * ms (1000 * 16), even if no reply has come, unless showProgress was called again since.
	 */
	protected void showProgress() {
		// Each call takes a new number, and the timer below closes the dialog only if that number
		// is still the latest. Example: calls at 0 s and 10 s take 1 and 2; the first timer, at 16
		// s, sees 1 against 2 and returns, and the second closes the dialog at 26 s.
		final int shown = ++progressShows;
		if(mProgressDialog == null){
			// ProgressDialog.show both creates and shows the dialog, so the first call needs no
			// separate show.
			mProgressDialog = ProgressDialog.show(this, null,  getString(R.string.loading));
		}else if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (shown != progressShows) {
					return;
				}
				// Any exception from dismiss is caught here so it does not escape the timer.
				try{
					mProgressDialog.dismiss();
				}catch (Exception e) {
				}
			}
		}, 1000 * 16);
	} 
	
	
	/**
	 * Appends the video id to a fixed query URL and hands it to a GetVideoInfoTask, built with
	 * this activity, to execute.
	 */
	private void parseVideoUrl(String videoId) {
		String url = "https://openapi.youku.com/v2/videos/files.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&type=play&video_id=";
		GetVideoInfoTask getVideoInfoTask = new GetVideoInfoTask(this);

		getVideoInfoTask.execute(url+videoId);
	}
	
	/**
	 * Overflow labels, paired by index with moreIconArr; onItemClick's positions 0 to 4 follow
	 * this order: home, cart, orders, share, dial.
	 */
	private static final String[]	moreContentArr = { 	"首页","购物车","订单","分享","电话"};
	
	private static final int[]	moreIconArr = { 	R.drawable.supplydetail_homeicon,
			R.drawable.supplydetail_shopping,
			R.drawable.supplydetail_ordericon,
			R.drawable.supplydetail_share,
			R.drawable.supplydetail_phoneicon
			};

	/**
	 * The position is the row index in moreContentArr. Each branch that starts a screen then
	 * closes the popup, and share and dial do nothing until the item has loaded.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		switch(position){
		case 0:
			intent.setClass(this, MainIndexActivity.class);
			intent.putExtra("switchhome", true);
			startActivity(intent);
			dropviewDimss();
			break;
		case 1:
			intent.setClass(this, CartActivity.class);
			startActivity(intent);
			dropviewDimss();
			break;
		case 2:
			intent.setClass(this, MyOrdersActivity.class);
			startActivity(intent);
			dropviewDimss();
			break;
		case 3:
			if(mItem == null){// 数据尚未加载
				break;
			}
			intent.setClass(this, DetailShareActivity.class);
			intent.putExtra("intent.title.s", mItem.title);
			// Share text is company, price, contact, phone and at most the first 50 characters of
			// the description, each separated by three spaces; an 80-character description is cut
			// to 50, a 30-character one is kept whole.
			intent.putExtra("intent.content.s",  mItem.company+"   "+mItem.price+"   "+mItem.contactor+"   "+mItem.phone+"   "+mItem.description.substring(0, (mItem.description.length() <= 50 ? mItem.description.length() : 50)));
			if(mItem.iconURL != null && mItem.iconURL.length > 0)
				intent.putExtra("intent.image.s", mItem.iconURL[0]);
			startActivity(intent);
			dropviewDimss();
			break;
		case 4:
			// Dials only when the item has loaded with a phone number. ACTION_DIAL opens the
			// dialer without placing the call.
			if(mItem != null && !TextUtils.isEmpty(mItem.phone)){
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + mItem.phone));
				startActivity(intent);
				dropviewDimss();
			}
			break;
		}
	}
	
	/**
	 * Does nothing when the popup was never built or is already closed.
	 */
	private void dropviewDimss(){
		if(dropView!=null && dropView.isShowing()){
			dropView.dismiss();
		}
	}

	/**
	 * Only looks views up; it must run before initViews and setViewEvent, which use these fields.
	 */
	private void findViews(){
		btn_switch = (Button)findViewById(R.id.btn_ec_supplydetail_switch);
		btn_chooseoptions = (Button)findViewById(R.id.supplydetail_btn_chooseoptions);
		
		buy_layout=(RelativeLayout)findViewById(R.id.buy_panel);
    	comment_layout=(LinearLayout)findViewById(R.id.comment_panel);
    	btn_summit=(Button)findViewById(R.id.buy_summit);
    	et_comment=(EditText)findViewById(R.id.comment_et);
    	
    	btn_addnums=(Button)findViewById(R.id.count_add_btn);
    	btn_subnums=(Button)findViewById(R.id.count_decrease_btn);
    	et_nums=(EditText)findViewById(R.id.count_edt);
	}
	
	/**
	 * Starts in buy mode: buy panel shown, comment panel hidden, switch labelled for comments.
	 */
	private void initViews(){
		isComment = false;
		buy_layout.setVisibility(View.VISIBLE);
    	comment_layout.setVisibility(View.GONE);
    	
    	btn_switch.setText(getString(R.string.supplydetail_comment));
	}
	/**
	 * Attaches the handlers for the mode switch, comment submit, option chooser and quantity
	 * buttons.
	 */
	private void setViewEvent(){
		btn_switch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the mode, and the switch then shows the label and 24 dp icon of
                // the other mode.
                isComment=!isComment;
                if (isComment) {
                	btn_switch.setText(getString(R.string.supplydetail_shopping));
                    buy_layout.setVisibility(View.GONE);
                    
                    Drawable img = getResources().getDrawable(R.drawable.supply_shopping_icon);
                    // setCompoundDrawables draws at the bounds already set on the drawable, so
                    // they are set first.
                    img.setBounds(0, 0, Util.dip2px(getApplicationContext(), 24), Util.dip2px(getApplicationContext(), 24));
                    btn_switch.setCompoundDrawables(img, null, null, null);
                    comment_layout.setVisibility(View.VISIBLE);
                } else {
                	btn_switch.setText(getString(R.string.supplydetail_comment));
                    buy_layout.setVisibility(View.VISIBLE);
                    
                    Drawable img = getResources().getDrawable(R.drawable.supply_comment_icon);
                    img.setBounds(0, 0, Util.dip2px(getApplicationContext(), 24), Util.dip2px(getApplicationContext(), 24));
                    btn_switch.setCompoundDrawables(img, null, null, null);
                    comment_layout.setVisibility(View.GONE);
                }
            }
        });
		
		btn_summit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is refused with a toast; with no item loaded
                // nothing happens; without a login the login screen opens and the typed text is
                // kept.
                String commentText = et_comment.getText().toString().trim();
                if (Util.isEmpty(commentText)) {
                    Util.toast(ECSupplyDetailsActivity.this, R.string.comment_content_null_msg);
                } else if (mItem != null) {// 数据尚未加载时不提交
                	LoginResult	lr = (LoginResult) DataCache.getInstance().get("isLogined");
                	if (lr == null) {
                		Intent intent = new Intent(ECSupplyDetailsActivity.this, LoginActivity.class);
                		startActivity(intent);
                	} else {
                		CommentUtils.getInstance().uploadComment( new CommentUtils.CommentUploadData(mItem.id, lr.id, lr.userName, commentText), CommentUtils.TYPE_PRODUCT, null, ECSupplyDetailsActivity.this, mHandler );
                    	et_comment.setText("");
                        /**隐藏软键盘*/
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                	}
                }
            }
        });
		
		btn_chooseoptions.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Needs a loaded item and a non-empty quantity, which is passed to the chooser as
				// text.
				if (mItem == null || !hasNums()) {
					return;
				}
				Intent intent = new Intent(ECSupplyDetailsActivity.this, SupplyDetailChooseActivity.class);
				intent.putExtra("type", "buy");
				intent.putExtra("goods", mItem);
				intent.putExtra("counts", et_nums.getText().toString().trim());
				startActivityForResult(intent, CHOOSEATTR_REQUESTCODE);
			}
		});
		
		btn_addnums.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty field counts as 0.
				String nums = et_nums.getText().toString().trim();
				int curnums = Util.isEmpty(nums) ? 0 : Integer.parseInt(nums);
				curnums++;
				et_nums.setText(curnums+"");
			}
		});
		
		btn_subnums.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String nums = et_nums.getText().toString().trim();
				// Floors at 0: "3" becomes "2", while "0" and an empty field both become "0".
				int curnums = Util.isEmpty(nums) ? 0 : Integer.parseInt(nums);
				if(curnums>0){
					--curnums;
				}
				et_nums.setText(curnums+"");
			}
		});
	}
	
    /**
     * Asks for the count under type "product"; the handler's COMMENT_COUNT case shows arg1 as the
     * count.
     */
    private void getCommentCountNum(){
        if(mItem != null){
            CommentUtils.getInstance().countComment( mItem.id, "product", null, this, mHandler );
        }
    }

	/**
	 * False, with a prompt, while the quantity field is empty: the chooser, the order screen and
	 * the cart all read it as a number.
	 */
	private boolean hasNums(){
		if (Util.isEmpty(et_nums.getText().toString().trim())) {
			Util.toast(this, "请输入购买数量");
			return false;
		}
		return true;
	}

	/**
	 * Sets result code 1 (COLLECT_DO) with the item's favourite count under collect_num; it does
	 * not close the screen, and CatalogActivity only names the intent's target class.
	 */
	private void retrunBack(){
		// 数据尚未加载时没有可返回的收藏数
		if(mItem == null){
			return;
		}
        Intent intent = new Intent(this, CatalogActivity.class);
        
        Bundle bundle = new Bundle();
        bundle.putInt("collect_num", mItem.favoraterNum);
        intent.putExtras(bundle);
        
        this.setResult(COLLECT_DO, intent);
	}
	

    /**
     * With options chosen and a login cached, opens CreateOrder with the item, the chosen
     * attributes wrapped in a one-element JSON array, the fee and the quantity text. Without
     * chosen options it opens the chooser for a result instead, whatever the login state.
     */
    private void buyProductNow(boolean ishaschoice){
		if (mItem == null || !hasNums()) {
			return;
		}
		if (ishaschoice) {
			Intent intent = new Intent();
			LoginResult	lr = (LoginResult)DataCache.getInstance().get("isLogined");
			if(lr==null){
				intent = new Intent(ECSupplyDetailsActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				JSONArray json = new JSONArray();
				json.put(attrjsonObject);
				intent.setClass(this, CreateOrder.class);
				intent.putExtra("goods", mItem);
				intent.putExtra("goodsJson", json.toString());
				intent.putExtra("fee", fee);
				intent.putExtra("counts", et_nums.getText().toString().trim());
				startActivity(intent);
			}
		} else {// 还没选择属性时
			Intent intent = new Intent(ECSupplyDetailsActivity.this, SupplyDetailChooseActivity.class);
			intent.putExtra("type", "buy");
			intent.putExtra("goods", mItem);
			intent.putExtra("counts", et_nums.getText().toString().trim());
			startActivityForResult(intent, CHOOSEATTR_REQUESTCODE);
		}
	}
    
    /**
     * Same gate as buyProductNow; once options are chosen the item goes straight to the cart
     * request, otherwise the chooser opens.
     */
    private void addCart(boolean ishaschoice, JSONObject attrsJson){
		if (mItem == null || !hasNums()) {
			return;
		}
		if (ishaschoice) {
			addcartAction(attrsJson);
		} else {// 还没选择属性时
			Intent intent = new Intent(ECSupplyDetailsActivity.this, SupplyDetailChooseActivity.class);
 			intent.putExtra("type", "buy");
			intent.putExtra("goods", mItem);
			intent.putExtra("counts", et_nums.getText().toString().trim());
			startActivityForResult(intent, CHOOSEATTR_REQUESTCODE);
		}
	}
	
	/**
	 * Only result code 100 is handled: the choice flag, the attrAllJson string parsed into
	 * attrjsonObject, and the fee are kept for the next buy or add-to-cart.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 100:
			try {
				ishasChoice = data.getBooleanExtra("ishaschoice", false);
				attrjsonObject = new JSONObject(data.getStringExtra("attrAllJson"));
				System.out.println(attrjsonObject);
				fee = data.getStringExtra("fee");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
    
    /**
     * Treats a missing login or a user id of 0 as logged out and opens the login screen. Otherwise
     * it sends AddShopCar with user, shop, item, name, price, quantity and chosen attributes,
     * showing the progress dialog until a reply or the 16-second timer closes it.
     */
    private void addcartAction(JSONObject attrJson){
		LoginResult	lr = (LoginResult)DataCache.getInstance().get("isLogined");
		if(lr==null || lr.id == 0){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else{
			
			JSONArray attrsJson = new JSONArray();
			attrsJson.put(attrJson);
			
			AddCartAction addCartAction = new AddCartAction(ACTION_TYPE.ACTION_COMMON, "AddShopCar");
			
			addCartAction.addJsonParam("userid", lr.id);
			addCartAction.addJsonParam("companyid", mItem.shopId);
			addCartAction.addJsonParam("goodsid", mItem.id);
			addCartAction.addJsonParam("goodsname", mItem.title);
			addCartAction.addJsonParam("goodsprice", mItem.price);
			// addCart lets no empty count field through to here.
			addCartAction.addJsonParam("goodsnumber", Integer.valueOf(et_nums.getText().toString().trim()));
			addCartAction.addJsonParam("goodsattr",attrjsonObject);
			
			showProgress();
			
			ProtocolManager.getProtocolManager().submitAction(addCartAction);
			addCartAction.setActionListener(new ActionListener<AddCartResult>() {
				
				// A reply whose isSuccess is false still arrives here and shows the failure toast,
				// not the timeout one.
				@Override
				public void onSucceed(AddCartResult result) {
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					if(result.isSuccess()){
						Util.toast(ECSupplyDetailsActivity.this, "加入购物车成功");
					}else{
						Util.toast(ECSupplyDetailsActivity.this, "加入购物车失败，请稍后重试");
					}
				}
				
				@Override
				public void onError(int resultCode) {
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					Toast.makeText(ECSupplyDetailsActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

}

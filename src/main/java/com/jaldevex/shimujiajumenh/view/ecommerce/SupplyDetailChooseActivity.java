/*
 * Shows a full-screen panel where the user picks product attribute options, adds the goods to the
 * cart, buys them at once, or posts a comment. onCreate reads the goods and count from the
 * launching intent and requests the product's attributes before it looks up the views. The reply
 * builds one option group per attribute, and each group reports picks back through update().
 * update() keeps attritemJson (attribute tag id to chosen item id) nested inside attrAllJson and
 * tracks whether any option is still unchosen. Closing or pressing back returns the attribute
 * list, selection state, selection JSON and fee to the caller with result code 100.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.buy.AttrNode;
import com.jaldevex.shimujiajumenh.object.SupplyDetailOptionObject;
import com.jaldevex.shimujiajumenh.object.SupplyDetailOptionsItemObject;
import com.jaldevex.shimujiajumenh.object.observer.Observer;
import com.jaldevex.shimujiajumenh.protocol.action.AddCartAction;
import com.jaldevex.shimujiajumenh.protocol.action.RequestAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ActionListener;
import com.jaldevex.shimujiajumenh.protocol.result.AddCartResult;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.CommentUtils;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplyDetailChooseActivity extends Activity implements Observer {
	private Button btn_summit;
	private LinearLayout supply_options_layout ;
	private Button btn_close,btn_switch;
	private RelativeLayout buy_layout;
	private LinearLayout comment_layout ;
	/**
	 * Flipped by btn_switch: true shows the comment panel and hides the buy panel.
	 */
	private boolean isComment = false; 
	private EditText et_comment;
	private final int COMMENT_SUBMIT = 2;
	private final int COMMENT_COUNT = 3;
	private ImageButton btn_addcart;
	private Button btn_buy;
	/**
	 * One AttrNode per entry of the reply's "attrs" array, in reply order; returned to the caller
	 * on close or back.
	 */
	private ArrayList<AttrNode> attrs = new ArrayList<AttrNode>();
	/**
	 * Starts as a placeholder, so add-to-cart is refused until update() reports that nothing is
	 * left to choose, or the product turns out to have no attributes. After that it holds the
	 * first unchosen option name, or "".
	 */
	private String choice= "属性";
	private JSONArray attrsJson ;
	/**
	 * Maps each attribute tag id to a one-element array holding the chosen item id; a later pick
	 * under the same tag replaces the earlier one.
	 */
	private JSONObject attritemJson ;
	/**
	 * Holds goodsid and counts from the intent, plus "attrs" pointing at attritemJson once the
	 * first pick arrives.
	 */
	private JSONObject attrAllJson ;
	private ProgressDialog mProgressDialog;
	private RequestAction goodsAttrAction;
	private BussnissItem goods;  /* 两个界面传递数据的时候用到 */
	private int counts; /*从上一个界面获取加入购物车的数量 */
	private String fee;
	/**
	 * Set true only when update() reports that no choices remain; a product with no attributes
	 * leaves it false even though choice becomes "".
	 */
	private boolean ischoiceover = false;
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.supplydetail_choosespec);
		  /* 全屏弹窗*/
		  getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		  // initOptions later adds option groups to supply_options_layout, which findViews
		  // assigns.
		  getProductOptions();
		  findViews();
	 }
	 private void findViews()
	 { 
		btn_close  = (Button) findViewById(R.id.supplydetail_btn_close);
		btn_switch = (Button) findViewById(R.id.btn_ec_supplydetail_switch);
		supply_options_layout = (LinearLayout) findViewById(R.id.supplydetail_options_layout);
		buy_layout = (RelativeLayout) findViewById(R.id.buy_panel);
		comment_layout = (LinearLayout) findViewById(R.id.comment_panel);
		btn_summit = (Button) findViewById(R.id.buy_summit);
		et_comment = (EditText) findViewById(R.id.comment_et);
		
		btn_buy     = (Button) findViewById(R.id.buy_buy);
		btn_addcart = (ImageButton)findViewById(R.id.buy_addcart); 
		initViewData();
		setViewEvent();
	 }
	 private void initViewData() {
			btn_switch.setText(getString(R.string.supplydetail_comment));
	 }
	 private void setViewEvent(){
		 
		  btn_close.setOnClickListener (new OnClickListener() {
		  	@Override
		  	public void onClick(View v) {
		  		// Same result as the back key; fee is still null if the attribute reply has not
		  		// arrived or failed.
		  		Intent intent = new Intent();  
		  		intent.putExtra("attrs", attrs);
		  		intent.putExtra("ishaschoice", ischoiceover);
				intent.putExtra("attrAllJson", attritemJson.toString());
				intent.putExtra("fee",fee);
		        setResult(100,intent);  
		        finish();  
		  		
		  	}
		  });
			
		  btn_switch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isComment = !isComment;
					if (isComment) {
						btn_switch.setText(getString(R.string.supplydetail_shopping));
						buy_layout.setVisibility(View.GONE);
						Drawable img = getResources().getDrawable(
								R.drawable.supply_shopping_icon);
						// setCompoundDrawables draws with the drawable's own bounds, so they are
						// set to a 24dp square first.
						img.setBounds(0, 0,Util.dip2px(SupplyDetailChooseActivity.this.getApplicationContext(), 24),
								Util.dip2px(getApplicationContext(), 24));
						btn_switch.setCompoundDrawables(img, null, null, null);
						comment_layout.setVisibility(View.VISIBLE);
						
					} else {
						btn_switch
								.setText(getString(R.string.supplydetail_comment));
						buy_layout.setVisibility(View.VISIBLE);
						Drawable img = getResources().getDrawable(
								R.drawable.supply_comment_icon);
						img.setBounds(0, 0,Util.dip2px(SupplyDetailChooseActivity.this.getApplicationContext(), 24),
								Util.dip2px(getApplicationContext(), 24));
						btn_switch.setCompoundDrawables(img, null, null, null);
						comment_layout.setVisibility(View.GONE);
					}

				}
			});		
			btn_summit.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {	
					String commentText = et_comment.getText().toString().trim();
					if(Util.isEmpty(commentText)){
						Util.toast(SupplyDetailChooseActivity.this, R.string.comment_content_null_msg);
					}else{
						// Only a missing login result sends the user to log in here; add-to-cart
						// also rejects an id of 0.
						LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
						if (lr == null ){
							Intent intent = new Intent(SupplyDetailChooseActivity.this,LoginActivity.class);
							startActivity(intent);
						}else{
							// mHandler is passed for upload messages, but its handleMessage
							// ignores every message.
							CommentUtils.getInstance().uploadComment(
									new CommentUtils.CommentUploadData(goods.id,
											lr.id,
											lr.userName,commentText),CommentUtils.TYPE_PRODUCT,null, SupplyDetailChooseActivity.this,mHandler);
							// The field is cleared and the keyboard hidden right after the upload
							// call, without waiting for its outcome.
							et_comment.setText("");
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			                           InputMethodManager.HIDE_NOT_ALWAYS);							
						}
					}
				}
			});					
			btn_addcart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginResult lr = (LoginResult)DataCache.getInstance().get("isLogined");
					if (lr == null || lr.id == 0){
						Intent intent = new Intent(SupplyDetailChooseActivity.this,LoginActivity.class);
						startActivity(intent);
					}else{
						//检测属性有没有选择
						if (!"".equals(choice)){
							Util.toast(SupplyDetailChooseActivity.this, "请选择您喜欢的"+choice);
						}else{
							//加入购物车
							attrsJson.put(attrAllJson);
							AddCartAction addCartAction = new AddCartAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"AddShopCar");
							addCartAction.addJsonParam("userid", lr.id);
							addCartAction.addJsonParam("companyid",goods.shopId); 
							addCartAction.addJsonParam("goodsid",goods.id);
							addCartAction.addJsonParam("goodsname",goods.title); 
							addCartAction.addJsonParam("goodsprice",goods.price);
							addCartAction.addJsonParam("goodsnumber",counts);
							// The server gets only the tag-to-item map, not the goodsid and counts
							// wrapper.
							addCartAction.addJsonParam("goodsattr",attritemJson); 
							// The dialog is dismissed by either callback, or by showProgress's
							// timer after 6 seconds.
							showProgress();
							ProtocolManager.getProtocolManager().submitAction(addCartAction);
							addCartAction.setActionListener(new ActionListener<AddCartResult>() {
								@Override
								public void onSucceed(AddCartResult result) {
									if(mProgressDialog.isShowing()){
										mProgressDialog.dismiss();
									}
									if (result.isSuccess()){ 
										Util.toast(SupplyDetailChooseActivity.this, "加入购物车成功");
									}else{
										Util.toast(SupplyDetailChooseActivity.this, "加入购物车失败，请稍后重试");
									}
									// The panel closes after any server answer, success or not; on
									// onError it stays open so the user can retry.
									finish();
								}

								@Override
								public void onError(int resultCode) {
									if(mProgressDialog.isShowing()){
										mProgressDialog.dismiss();
									}
									Toast.makeText(SupplyDetailChooseActivity.this, R.string.connection_timeout,
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}
			});
			//立即购买开始
			btn_buy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();	
					LoginResult lr2 = (LoginResult)DataCache.getInstance().get("isLogined");
					// Buying checks only that a login result exists, and unlike add-to-cart it
					// does not check choice.
					if(lr2 == null){
						intent = new Intent(SupplyDetailChooseActivity.this, LoginActivity.class);
						startActivity(intent);
					}else{
						intent.setClass(SupplyDetailChooseActivity.this, CreateOrder.class);
						// CreateOrder receives attrAllJson wrapped in a one-element array as a
						// string, and counts as a string.
						JSONArray json = new JSONArray();
						json.put(attrAllJson);
						intent.putExtra("goodsJson", json.toString());
						intent.putExtra("counts", String.valueOf(counts));
						intent.putExtra("goods", goods);
						intent.putExtra("fee",fee);
						startActivity(intent);
					}
					
				}
			});
			//立即购买结束
	 }
	 private void getProductOptions(){
		 // Shown with an empty message; both callbacks of the attribute request dismiss it.
		 mProgressDialog = ProgressDialog.show(this, null, "");
		 goods = (BussnissItem)getIntent().getSerializableExtra("goods");
		 String strCount = getIntent().getStringExtra("counts");
		 // Integer.valueOf throws NumberFormatException if the "counts" extra is missing or not a
		 // number.
		 counts  = Integer.valueOf(strCount);
		 attrsJson = new JSONArray();
		 attritemJson = new JSONObject();
		 attrAllJson = new JSONObject();
		 try {
			 if (goods != null){
				 attrAllJson.put("goodsid",goods.id);
				 attrAllJson.put("counts",String.valueOf(counts));
			 }
		 }catch(JSONException e){
			 e.printStackTrace();
		 }
			// The raw reply string goes to initOptions.
			goodsAttrAction = new RequestAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"getProductAttr");
			goodsAttrAction.addJsonParam("goodsid", goods.id);
			goodsAttrAction.addJsonParam("companyid", goods.shopId);
			ProtocolManager.getProtocolManager().submitAction(goodsAttrAction);
			goodsAttrAction.setActionListener(new ActionListener<String>() {
				@Override
				public void onSucceed(String result) {
					mProgressDialog.dismiss();
					initOptions(result);
				}
				@Override
				public void onError(int resultCode) {
					// On failure no option groups are built, so choice keeps its placeholder and
					// add-to-cart keeps refusing.
					mProgressDialog.dismiss();
				}
			});		
	 }
	 private void initOptions(String result){
			try {
				// The reply must be an object with an "attrs" array and a "fee" string; a missing
				// key throws JSONException, which is caught and stops the loop at the failing
				// entry.
				JSONObject resultjsonObject = new JSONObject(result);
				JSONArray optionsArray = resultjsonObject.getJSONArray("attrs");
				fee = resultjsonObject.getString("fee");
				// A product without attributes has nothing to choose.
				if (optionsArray.length() == 0) {
					choice = "";
				}
				// Each entry needs "name", "id" and a "sub" array; its option group registers this
				// activity as observer so picks arrive in update().
				for (int i = 0;i< optionsArray.length();i++) {
					SupplyDetailOptionObject optionObject = new SupplyDetailOptionObject(this);
					optionObject.setViewLayout(supply_options_layout);
					optionObject.initTag(optionsArray.getJSONObject(i).getString("name"),optionsArray.getJSONObject(i).getString("id"));
					optionObject.initTagItems(optionsArray.getJSONObject(i).getJSONArray("sub"));
					optionObject.addObserver(this);
					JSONObject item = optionsArray.getJSONObject(i);
					AttrNode node = new AttrNode(item);
					this.attrs.add(node);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 
	 }
	 

	@Override
	public void update(Object selectedItem,ArrayList<String> choices) {
		// selectedItem must be a SupplyDetailOptionsItemObject, or the cast throws
		// ClassCastException.
		SupplyDetailOptionsItemObject itemObject = (SupplyDetailOptionsItemObject)selectedItem;
		try {
			// Example: picking item 5 under tag 2 gives {"2":[5]}; then item 7 under tag 3 gives
			// {"2":[5],"3":[7]}.
			JSONArray value = new JSONArray();
			value.put(itemObject.getId());
			attritemJson.put(itemObject.getTagId(),value);
			attrAllJson.put("attrs",attritemJson);
			// choices lists the options still unchosen, and its first name is the one the
			// add-to-cart toast asks for.
			if (choices.size()> 0){
				ischoiceover = false;
				choice =  choices.get(0);
			}else{
				ischoiceover = true;
				choice ="";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Given to the comment upload; the switch has only a default branch, so every message is
	 * dropped.
	 */
	private final Handler mHandler = new Handler() { 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};

	};
	 /**
	  * After onCreate the dialog already exists, so it is reshown with the empty message it was
	  * created with.
	  */
	 protected void showProgress() {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(this, null,getString(R.string.loading));
			} else if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			Handler handler = new Handler();
			// The dismissal fires after 6000 ms whether or not the request has answered; any
			// exception from dismiss is swallowed.
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {

					}
				}
			}, 6000);
		}
	 @Override
	protected void onDestroy() {
		 // tagArrayList is static, so it outlives this instance unless it is cleared here.
		 if (SupplyDetailOptionObject.tagArrayList != null){
			 SupplyDetailOptionObject.tagArrayList.clear();			 			 
		 }
		super.onDestroy();
	}
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The action is not checked, so this runs for the key-down event and for the key-up event,
        // and the event still goes to super afterwards.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
    		Intent intent = new Intent();  
    		intent.putExtra("attrs", attrs);
    		intent.putExtra("ishaschoice", ischoiceover);
    		intent.putExtra("attrAllJson", attritemJson.toString());
			intent.putExtra("fee",fee);
            setResult(100,intent);  
            finish();  
        }
        return super.dispatchKeyEvent(event);
    }

}

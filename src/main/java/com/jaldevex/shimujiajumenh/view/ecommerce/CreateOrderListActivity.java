/*
 * Builds the confirmation screen for checking out several cart entries and submits them to the
 * server as one order. The Intent supplies the cart orders, the checked cart ids, a list of
 * shipping fees and the goods total. The fees are summed and added to the goods total for display.
 * The receiver comes from the shared "addressChoice" preferences through isChooseAddress and
 * parseAddressJson, which also store the phone, post code and region ids. The buy button sends a
 * ShopCarOrder action built from these fields while a progress dialog is shown. Success leads to
 * MyOrdersActivity; an error shows a toast.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.adapter.OrderListCartAdapter;
import com.jaldevex.shimujiajumenh.buy.CartOrder;
import com.jaldevex.shimujiajumenh.buy.PayOrder;
import com.jaldevex.shimujiajumenh.object.FeeObject;
import com.jaldevex.shimujiajumenh.protocol.action.ShopCart2OrderAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.protocol.result.ShopCart2OrderResult;
import com.jaldevex.shimujiajumenh.utils.DataCache;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderListActivity extends Activity {
	private ImageButton imgbtn_back;
	private RelativeLayout layout_address;
	private RelativeLayout layout_hasaddress;
	private RelativeLayout layout_noaddress;
	private ImageView imv_add;
	private TextView tv_name;
	private TextView tv_address;
	private TextView tv_detailaddress;
	private ListView lv_orderlist;
	private Button btn_buy;
	private TextView tv_postprice;
	private TextView tv_countsprice;
	private ProgressDialog mProgressDialog;
	private final String CHOICEADDRESSFILE = "addressChoice";
	
	// 订单支付
	private ArrayList<CartOrder> orders;
	/**
	 * Shipping fee entries from the "fee" extra. Each getFee() string is parsed and summed into
	 * fees.
	 */
	private ArrayList<FeeObject> feeCount;
	/**
	 * Goods total as received from the caller, without shipping. It is parsed both for display and
	 * for the request.
	 */
	private String countsprice;
	private float fees; 
	private String selectedProvinceId;
	private String selectedCityId;
	private String selectedDistrictId;
	private String phoneNumber;
	private String postCode;
	/**
	 * Cart entry ids from "checkedIds"; they are sent as the "carid" JSON array.
	 */
	private HashSet<Integer> payIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createorder);

		findViews();
		initViews();
		setViewEvent();
	}

	private void findViews() {
		imv_add = (ImageView) findViewById(R.id.btn_addressmanager);
		imgbtn_back = (ImageButton) findViewById(R.id.ec_back);
		layout_hasaddress = (RelativeLayout) findViewById(R.id.layout_add_hasaddress);
		layout_noaddress = (RelativeLayout) findViewById(R.id.layout_add_noaddress);
		tv_name = (TextView) findViewById(R.id.tv_username);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_detailaddress = (TextView) findViewById(R.id.tv_address_more);
		lv_orderlist = (ListView) findViewById(R.id.lv_createorder);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		tv_postprice = (TextView) findViewById(R.id.tv_price_fee);
		tv_countsprice = (TextView) findViewById(R.id.tv_price_counts);
		layout_address = (RelativeLayout) findViewById(R.id.layout_createorder_hasaddress);
	}

	private void initViews() {
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_collect).setVisibility(View.GONE);

		((TextView) findViewById(R.id.ec_title)).setText("生成订单");

		// Needs only the views from findViews, so it can run before the Intent extras are read.
		setAddressVisable();
		
		 orders = (ArrayList<CartOrder>) getIntent().getSerializableExtra("orders");
		 payIds = (HashSet<Integer>) getIntent().getSerializableExtra("checkedIds");
		 feeCount = (ArrayList<FeeObject>) getIntent().getSerializableExtra("fee");
		 countsprice = getIntent().getStringExtra("countprice");
		 fees = 0.0f;
		 // Requires the "fee" extra to be present. Example: fees "5" and "3.5" sum to 8.5; an
		 // empty list leaves 0.0.
		 for(int i=0;i<feeCount.size();i++){
			 fees = fees+Float.parseFloat(feeCount.get(i).getFee());
		 }
		 tv_postprice.setText(String.valueOf(fees));
		 // Example: countprice "20" with fees 8.5 shows "28.5".
		 tv_countsprice.setText(String.valueOf(Float.parseFloat(countsprice)+fees));
		 OrderListCartAdapter listaApadter = new OrderListCartAdapter(this, orders);
		 lv_orderlist.setAdapter(listaApadter);

	}

	/**
	 * Same contract as in the single-item screen: true for any non-empty stored string, even if
	 * parsing fails. It refreshes the views, phoneNumber, postCode and the ids.
	 */
	private boolean isChooseAddress() {
		SharedPreferences preferences = getSharedPreferences(
				CHOICEADDRESSFILE, MODE_PRIVATE);
		String address = preferences.getString("addressinfo", "");
		boolean hasAddress = false;
		if (!"".equals(address)) {
			try {
				JSONObject addressJsonObject = new JSONObject(address);
				tv_name.setText(addressJsonObject.getString("name"));
				tv_detailaddress.setText(addressJsonObject
						.getString("detail_address"));
				tv_address.setText(parseAddressJson(addressJsonObject
						.getString("address_json")));
				phoneNumber = addressJsonObject.getString("tel");
				postCode = addressJsonObject.getString("post_code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hasAddress = true;
		}
		return hasAddress;
	}

	private void setViewEvent() {
		layout_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginResult lr = (LoginResult) DataCache.getInstance().get(
						"isLogined");
				if (lr == null) {
					Intent intent = new Intent(CreateOrderListActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CreateOrderListActivity.this,
							AddressActivity.class);
					int requestCode = 100;
					startActivityForResult(intent, requestCode);
				}

			}
		});

		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The request uses the address fields as the last parse left them; isChooseAddress is not
		// called first.
		btn_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The PayOrder is used only to derive the user id string: the logged-in id, or "0"
				// when there is no login or the id is 0.
				PayOrder order = new PayOrder();
				// 是否登录验证
				LoginResult lr = (LoginResult) DataCache.getInstance().get(
						"isLogined");
				if (lr != null && lr.id != 0) {
					order.setUserId(String.valueOf(lr.id));
				} else {
					order.setUserId("0");
				}

				ShopCart2OrderAction addOrderAction = new ShopCart2OrderAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "ShopCarOrder");
				JSONArray ids = new JSONArray();
				// HashSet iteration order is unspecified, so the order of ids in the array can
				// vary between runs.
				for(Integer id : payIds){
					ids.put(id);
				}
				addOrderAction.addJsonParam("carid", ids);
				addOrderAction.addJsonParam("userid", order.getUserId());
				addOrderAction.addJsonParam("consignee", tv_name.getText()
						.toString().trim());
				
				
				addOrderAction.addJsonParam("mobile", phoneNumber);
				addOrderAction.addJsonParam("country", "0");
				addOrderAction.addJsonParam("province", selectedProvinceId);
				addOrderAction.addJsonParam("city", selectedCityId);
				addOrderAction.addJsonParam("district", selectedDistrictId);
				addOrderAction.addJsonParam("address", tv_detailaddress
						.getText().toString().trim());
				addOrderAction.addJsonParam("zipcode", postCode);
				addOrderAction.addJsonParam("pay_way", "1");
				// With fees present the summed value goes out, e.g. "8.5". An empty or null list
				// sends the literal "0" rather than "0.0".
				if(null != feeCount && feeCount.size() > 0){
					addOrderAction.addJsonParam("shippingfee",
							String.valueOf(fees));
				}else{
					addOrderAction.addJsonParam("shippingfee",
							"0");
				}
				// Sent as a float, unlike shippingfee, which is a string.
				addOrderAction.addJsonParam("goodsamount", Float.parseFloat(countsprice));
				
				// The dialog is created here, so mProgressDialog is non-null by the time either
				// callback dereferences it.
				showProgress();
				
				ProtocolManager.getProtocolManager().submitAction(
						addOrderAction);
				
				// On success the user is asked to go to the order center. Ensure opens
				// MyOrdersActivity and finishes this screen, so Back does not return to the
				// submitted checkout.
				addOrderAction
				.setActionListener(new SoapAction.ActionListener<ShopCart2OrderResult>() {
					
					@Override
					public void onSucceed(
							ShopCart2OrderResult buyOrderResult) {
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						new AlertDialog.Builder(CreateOrderListActivity.this)
								.setTitle(R.string.to_order_center)
								.setMessage(R.string.convert_order)
								.setPositiveButton(R.string.Ensure,new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// 进入订单中心主界面
												Intent intent = new Intent(
														CreateOrderListActivity.this,
														MyOrdersActivity.class);
												startActivity(intent);
												finish();
											}
										}).create().show();

					}

					@Override
					public void onError(int errorCode) {
						// The dialog may already have been closed by the 4-second timer in
						// showProgress, hence the isShowing check.
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						Toast.makeText(CreateOrderListActivity.this,"请选择收货地址", Toast.LENGTH_LONG)
								.show(); 
					}

				});
				
			}
		});
	}

	private void setAddressVisable() {
		if (isChooseAddress()) {
			layout_hasaddress.setVisibility(View.VISIBLE);
			layout_noaddress.setVisibility(View.GONE);
		} else {
			layout_hasaddress.setVisibility(View.GONE);
			layout_noaddress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads province, city and district from nested "sub" objects, each with "name" and "id". It
	 * joins the names with no separator and stores the ids. On a JSONException it returns the
	 * names appended up to the failure.
	 */
	private String parseAddressJson(String json) {
		StringBuffer address = new StringBuffer();
		try {
			JSONObject addressJsonObject = new JSONObject(json);
			address.append(addressJsonObject.getString("name"));
			address.append(addressJsonObject.getJSONObject("sub").getString(
					"name"));
			address.append(addressJsonObject.getJSONObject("sub")
					.getJSONObject("sub").getString("name"));
			selectedProvinceId = addressJsonObject.getString("id");
			selectedCityId = addressJsonObject.getJSONObject("sub").getString(
					"id");
			selectedDistrictId = addressJsonObject.getJSONObject("sub")
					.getJSONObject("sub").getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address.toString();
	}

	/**
	 * Creates the dialog once and reuses it afterwards. Each call schedules a dismiss after 4000
	 * ms, so the dialog can close before the server answers. Any exception thrown by that dismiss
	 * is swallowed.
	 */
	protected void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.loading));
		} else {
			if(!mProgressDialog.isShowing())
			mProgressDialog.show();
		}

		// Dismiss the progress dialog after 4 seconds in any case
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 4000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from the address row; the address is re-read whatever the resultCode.
		switch (requestCode) {
		case 100:
			setAddressVisable();
			break;
		default:
			break;
		}
	}

}

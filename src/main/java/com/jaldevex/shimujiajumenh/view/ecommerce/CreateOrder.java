/*
 * Builds the confirmation screen for buying a single item and hands a filled-in PayOrder to
 * PayWayActivity. onCreate runs findViews, initViews and setViewEvent in that order, because later
 * steps write into views found earlier. The item, quantity, shipping fee and goods JSON come from
 * the launching Intent. The receiver comes from the address JSON stored in the "addressChoice"
 * preferences; isChooseAddress and parseAddressJson copy it into the text views and into the
 * phone, post code and region-id fields. The buy handler then reads those fields back into the
 * order.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.jaldevex.shimujiajumenh.adapter.OrderListaApadter;
import com.jaldevex.shimujiajumenh.buy.PayOrder;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.DataCache;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成订单页面
 */
public class CreateOrder extends Activity {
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
	/**
	 * SharedPreferences file holding the chosen address under key "addressinfo";
	 * CreateOrderListActivity reads the same file and key.
	 */
	private final String CHOICEADDRESSFILE = "addressChoice";

	private ArrayList<BussnissItem> goodsList;
	
	private String fee;

	private BussnissItem goods;
	/**
	 * Goods subtotal (quantity times unit price) without shipping; set once in initViews and sent
	 * as goodsAmount.
	 */
	private float goodsAmount = 0;
	/**
	 * These three ids are set only by parseAddressJson, so they are null until an address has been
	 * parsed.
	 */
	private String selectedProvinceId;
	private String selectedCityId;
	private String selectedDistrictId;
	private String phoneNumber;
	private String goodsJson;
	private String postCode;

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
		((TextView) findViewById(R.id.ec_title)).setText("生成订单");
	}

	private void initViews() {
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_comment).setVisibility(View.GONE);  
		findViewById(R.id.title_share).setVisibility(View.GONE);  
		findViewById(R.id.title_collect).setVisibility(View.GONE);   
		
		// Kept as the raw string so it can be shown and sent unchanged; it is parsed again below
		// for the total.
		fee = getIntent().getStringExtra("fee");

		goodsList = new ArrayList<BussnissItem>();

		goods = (BussnissItem) getIntent().getSerializableExtra("goods");
		goodsJson = getIntent().getStringExtra("goodsJson");

		goodsList.clear();
		// The list always holds just this one item, so the adapter shows a single row.
		goodsList.add(goods);

		tv_postprice.setText(fee);
		
		// The "counts", "fee" and goods.price values must be numeric strings; otherwise parsing
		// throws and onCreate fails.
		int counts=Integer.parseInt(getIntent().getStringExtra("counts"));
		float price=Float.valueOf(goods.price);
		float exp=Float.valueOf(getIntent().getStringExtra("fee"));
		goodsAmount =counts * price;

		// Example: counts 2, price "10.5" and fee "5" give goodsAmount 21.0 and a displayed total
		// of "26.0".
		tv_countsprice.setText(new StringBuilder().append(goodsAmount+exp).toString());

		OrderListaApadter listaApadter = new OrderListaApadter(this, goodsList);
		// The quantity is passed separately because the list carries only the item, not how many
		// were ordered.
		listaApadter.setCounts(counts);
		lv_orderlist.setAdapter(listaApadter); 

		// Runs last because isChooseAddress writes into the text views found in findViews.
		setAddressVisable();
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
	 * Returns true whenever the stored string is non-empty, even if parsing throws partway; fields
	 * after the failing key keep their earlier values. As a side effect it refreshes the name and
	 * address views, phoneNumber, postCode and the region ids.
	 */
	private boolean isChooseAddress() {

		SharedPreferences preferences = getSharedPreferences(CHOICEADDRESSFILE,
				MODE_PRIVATE);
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
				phoneNumber = addressJsonObject
						.getString("tel");
				postCode=addressJsonObject.getString("post_code");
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

				// Login state is the "isLogined" entry in DataCache. Without it the user goes to
				// LoginActivity, which is not started for a result, so the address is not re-read
				// on return.
				LoginResult lr = (LoginResult) DataCache.getInstance().get(
						"isLogined");
				if (lr == null) {
					Intent intent = new Intent(CreateOrder.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CreateOrder.this,
							AddressActivity.class);
					int requestCode = 100;
					// 100 is the request code matched in onActivityResult to refresh the address
					// block.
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

		btn_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Re-reading the preferences here makes the order use whatever address is stored
				// at the moment of purchase.
				if (!isChooseAddress()) {
					Toast.makeText(CreateOrder.this, "请选择收货地址",
							Toast.LENGTH_SHORT).show(); 
				} else {
					PayOrder order = new PayOrder();
					// 是否登录验证
					LoginResult lr = (LoginResult) DataCache.getInstance()
							.get("isLogined");
					// An id of 0 is treated like a missing login and sent as user "0".
					if (lr != null && lr.id != 0) {
						order.setUserId(String.valueOf(lr.id));
					} else {
						order.setUserId("0");
					}

					order.setAccountID("1823");
					order.setShopId(String.valueOf(goods.shopId));
					order.setShopPhone(goods.phone);
					order.setTitle(goods.title);
					order.setReceiver(tv_name.getText().toString().trim());
					order.setPhone(phoneNumber);
					order.setCountry("0");
					order.setProvince(selectedProvinceId);
					order.setCity(selectedCityId);
					order.setDistrict(selectedDistrictId);
					order.setAddress(tv_detailaddress.getText().toString()
							.trim());
					order.setZipCode(postCode); 
					order.setPayWay("1");
					
					// The fee goes out as the received string, while goodsAmount is a float turned
					// into a string, e.g. "21.0".
					order.setShippingFee(fee);

					order.setGoodsAmount(String.valueOf(goodsAmount));

					order.setGoodsJson(goodsJson);

					// No request is made here; the order travels serialized under "order" with
					// type "buy" for PayWayActivity to handle.
					Intent intent = new Intent(CreateOrder.this,
							PayWayActivity.class);
					intent.putExtra("type", "buy");
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 re-reads the address whatever the resultCode, so leaving the address screen
		// without choosing also refreshes.
		switch (requestCode) {
		case 100:
			setAddressVisable();
			break;
		default:  
			break;
		}
	}

	/**
	 * Expects the JSON nested as province, then "sub" city, then "sub" district, each with "name"
	 * and "id". It concatenates the names with no separator, e.g. "A" + "B" + "C" gives "ABC", and
	 * stores the three ids. On a JSONException it returns whatever names were appended before the
	 * failure.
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

}

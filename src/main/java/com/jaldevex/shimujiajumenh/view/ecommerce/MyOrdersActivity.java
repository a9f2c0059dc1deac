/*
 * Lists the signed-in user's orders under two status values. The value is sent as the "status"
 * parameter and the active one is shown with red button text. onResume gates everything on the
 * LoginResult cached under "isLogined": without one it opens LoginActivity once, and if the user
 * comes back still signed out the screen closes. loadOrders posts getOrderList with the user id
 * and type. Its callback replaces mOrders, which the inner adapter reads directly and the row
 * click indexes into. Orders reload on every resume and every tab tap.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.buy.OrderDetail;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的订单：登录用户的未完成（status "1"）和已完成（status "2"）订单（getOrderList），
 * 点一行打开 OrderDetailActivity（"order"、"type"：1 未完成，2 已完成）。
 * 未登录时先打开登录页；从登录页空手返回则关闭。
 */
public class MyOrdersActivity extends Activity {
	private static final int ORDER_INCOMPLETE = 1;
	private static final int ORDER_COMPLETE = 2;

	private int mType = ORDER_INCOMPLETE;
	/**
	 * Set before login is launched, so the next onResume without a login finishes instead of
	 * opening login again.
	 */
	private boolean mAskedLogin = false;
	/**
	 * Shared by the adapter and the row click; it is only cleared and refilled, never reassigned,
	 * so the adapter always reads the current rows.
	 */
	private final ArrayList<OrderDetail> mOrders = new ArrayList<OrderDetail>();
	private OrderAdapter mAdapter;
	private Button mOpenBtn;
	private Button mCompletedBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_my_orders);

		((TextView) findViewById(R.id.ec_title)).setText(R.string.orders_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mOpenBtn = (Button) findViewById(R.id.orders_open);
		mCompletedBtn = (Button) findViewById(R.id.orders_completed);
		View.OnClickListener switcher = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any click not from the completed button selects the incomplete list; tapping the
				// tab already shown still reloads it.
				mType = v.getId() == R.id.orders_completed ? ORDER_COMPLETE : ORDER_INCOMPLETE;
				loadOrders();
			}
		};
		mOpenBtn.setOnClickListener(switcher);
		mCompletedBtn.setOnClickListener(switcher);

		ListView list = (ListView) findViewById(R.id.orders_list);
		mAdapter = new OrderAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyOrdersActivity.this, OrderDetailActivity.class);
				// The order is put as an extra, so OrderDetail has to be Serializable or
				// Parcelable for this call to compile.
				intent.putExtra("order", mOrders.get(position));
				intent.putExtra("type", mType);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新读取（付款后状态会变）
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		if (lr == null) {
			if (mAskedLogin) {
				finish();
			} else {
				mAskedLogin = true;
				startActivity(new Intent(this, LoginActivity.class));
			}
			return;
		}
		loadOrders();
	}

	private void loadOrders() {
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		if (lr == null) {
			return;
		}
		// Colours change before the request, so the highlight follows the tap even if the request
		// then fails.
		mOpenBtn.setTextColor(mType == ORDER_INCOMPLETE ? Color.RED : Color.BLACK);
		mCompletedBtn.setTextColor(mType == ORDER_COMPLETE ? Color.RED : Color.BLACK);

		// The type at request time is captured for the callback. Example: tap completed (type 2),
		// then incomplete; a late type-2 reply finds mType 1 and is dropped.
		final int type = mType;
		SoapAction<ArrayList<OrderDetail>> action = new SoapAction<ArrayList<OrderDetail>>(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "getOrderList") {
			@Override
			protected ArrayList<OrderDetail> parseJson(String json) throws Exception {
				ArrayList<OrderDetail> orders = new ArrayList<OrderDetail>();
				JSONArray list = new JSONObject(json).optJSONArray("list");
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						// getJSONObject throws on a non-object element, which fails the whole
						// parse instead of skipping that row.
						orders.add(new OrderDetail(list.getJSONObject(i)));
					}
				}
				return orders;
			}
		};
		action.addJsonParam("userId", String.valueOf(lr.id));
		action.addJsonParam("status", String.valueOf(type));
		action.setActionListener(new SoapAction.ActionListener<ArrayList<OrderDetail>>() {
			@Override
			public void onSucceed(ArrayList<OrderDetail> result) {
				// 切换过列表时丢弃旧应答
				if (type != mType) {
					return;
				}
				mOrders.clear();
				mOrders.addAll(result);
				mAdapter.notifyDataSetChanged();
				// The empty view is updated only after a successful reply; on error the previous
				// rows and empty state stay as they were.
				findViewById(R.id.orders_empty).setVisibility(mOrders.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(int resultCode) {
				// Errors are not checked against mType, so a failure for a tab already left still
				// shows the toast.
				Util.toast(MyOrdersActivity.this, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyOrdersActivity.this).inflate(R.layout.ec_order_item, parent, false);
			}
			OrderDetail order = mOrders.get(position);
			// Falls back to the order id when the title is empty.
			String title = Util.isEmpty(order.getTitle()) ? order.getOrderId() : order.getTitle();
			((TextView) convertView.findViewById(R.id.order_title)).setText(title);
			((TextView) convertView.findViewById(R.id.order_state)).setText(order.getOrderStatus());
			((TextView) convertView.findViewById(R.id.order_sum)).setText(getString(R.string.orders_total, order.getOrderTotal()));
			return convertView;
		}
	}
}

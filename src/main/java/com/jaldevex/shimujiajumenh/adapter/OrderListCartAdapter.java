/*
 * Shows the cart rows being turned into an order, filling each row from a CartOrder with its name,
 * price, quantity and picture. The list is the caller's own and is read as it is; a null list
 * gives no rows.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.buy.CartOrder;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 购物车生成订单：订单中的商品列表
 */
public class OrderListCartAdapter extends BaseAdapter {

	private Context viewContext;
	private ArrayList<CartOrder> orders;

	public OrderListCartAdapter(Context context, ArrayList<CartOrder> orders) {
		this.viewContext = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each call to overwrite the values of
		// the row shown before.
		if (convertView == null) {
			convertView = View.inflate(viewContext, R.layout.activity_createorder_listitem, null);
		}
		CartOrder order = orders.get(position);
		((TextView) convertView.findViewById(R.id.tv_createorder_content)).setText(order.getGoodsName());
		((TextView) convertView.findViewById(R.id.tv_createorder_price)).setText(String.valueOf(order.getGoodsPrice()));
		((TextView) convertView.findViewById(R.id.tv_createorder_counts)).setText(String.valueOf(order.getGoodsNumber()));
		ImageView image = (ImageView) convertView.findViewById(R.id.imv_createorder_productimg);
		// URLs of five characters or fewer show the default picture; this includes the empty
		// default from CartOrder. Setting it here also clears a picture left on a recycled row.
		if (order.getPictureUrl() != null && order.getPictureUrl().length() > 5) {
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(order.getPictureUrl(), image));
		} else {
			image.setImageResource(R.drawable.info_default);
		}
		return convertView;
	}
}

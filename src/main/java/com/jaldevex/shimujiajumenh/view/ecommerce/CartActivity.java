/*
 * Shows the logged-in user's shopping cart and keeps a running selection, with summed price and
 * unit count, which it passes to CreateOrderListActivity at checkout. init checks the login cached
 * in DataCache and loads the cart through CartAction. A long press reveals a row's delete button,
 * and a delete triggers a reload. Each row's checkbox calls updateTotal, which keeps checkedIds,
 * orders2, feeCount, count and total in step with one another; feeCount holds one FeeObject per
 * shop among the selected items. Every request shows one shared progress dialog, which is closed
 * either by the request callbacks or by a 6-second timer.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.buy.CartOrder;
import com.jaldevex.shimujiajumenh.object.FeeObject;
import com.jaldevex.shimujiajumenh.protocol.action.CartAction;
import com.jaldevex.shimujiajumenh.protocol.action.DelCartItemAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.CartResult;
import com.jaldevex.shimujiajumenh.protocol.result.DelCartResult;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class CartActivity extends Activity {
    private ListView listview;
    /**
     * Sum of number × price over the selected items, floored at 0 when an item is deselected; it
     * is sent as the "countprice" extra.
     */
    private float total = 0;
    /**
     * Units selected, shown in the checkout button label.
     */
    private int count = 0;
    /**
     * getView reads this set to restore checkbox states when rows are rebuilt, so the selection is
     * kept by id across list reloads.
     */
    private HashSet<Integer> checkedIds = new HashSet<Integer>();//封装选中的商品id
    /**
     * Holds at most one entry per shop id: hasShopFee adds it, and updateTotal removes it when
     * that shop's last selected item is unchecked.
     */
    private ArrayList<FeeObject> feeCount=new ArrayList<FeeObject>();//封装了要计算运费商品的店铺id，用于计算运费...
    /**
     * The latest cart from the server, replaced on every load; the delete handler indexes into it
     * by row position.
     */
    private ArrayList<CartOrder> orders;
    /**
     * The selected CartOrder objects, in the order they were checked; sent as the "orders" extra.
     */
    private ArrayList<CartOrder> orders2 = new ArrayList<CartOrder>();
    private CartAction cartAction;
    /**
     * Created on first use in showProgress and shared by all request callbacks.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_cart);

        init();

        setSubmit();//设置才结算点击事件

        ImageButton back = (ImageButton) findViewById(R.id.ec_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.ec_title)).setText(R.string.cart);
    }

    /**
     * 设置结算事件
     */
    private void setSubmit() {
        Button ok = (Button)findViewById(R.id.cart_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout is blocked only while no item id is selected.
                if (checkedIds.isEmpty()) {
                    Util.toast(CartActivity.this, R.string.select_goods_to_pay);
                }else {
                	Intent intent=new Intent(CartActivity.this,CreateOrderListActivity.class);
                	// These extras go into the Intent as Serializable values, so their elements
                	// must be serializable as well.
                	intent.putExtra("orders",orders2);
                	intent.putExtra("checkedIds",checkedIds);
                	intent.putExtra("fee",feeCount);
                	intent.putExtra("countprice", String.valueOf(total));
                   	startActivity(intent);
				}
            }
        });
    }
    /**
     * 初始化界面和服务端的数据;
     */
    private void init() {
        final LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");

        // A cached login whose id is 0 is treated the same as having no login.
        if (lr == null || lr.id==0) {//当前用户未登陆，跳转到登陆界面
            //设置跳转intent
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {//用户已登陆，获取购物车中数据

            listview = (ListView) findViewById(R.id.listview);
            listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View v, final int pos,
                                               long arg3) {
                    // The delete button lives inside the row's own layout; the long press only
                    // makes it visible and wires its click.
                    Button del = (Button)v.findViewById(R.id.cart_del_item);
                    del.setVisibility(View.VISIBLE);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//设置删除单个购物车中商品事件
                            showProgress();
                            // The server takes a JSON array of cart ids, even when deleting a
                            // single item.
                            JSONArray orderIds = new JSONArray();
                            orderIds.put(orders.get(pos).getId());
                            DelCartItemAction action = new DelCartItemAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "DelShopCar");
                            action.addJsonParam("shopcarid", orderIds);
                            ProtocolManager.getProtocolManager().submitAction(action);
                            action.setActionListener(new SoapAction.ActionListener<DelCartResult>() {
                                @Override
                                public void onSucceed(DelCartResult result) {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    Util.toast(CartActivity.this, R.string.del_success);
                                    // The cart is fetched again rather than removing the row
                                    // locally.
                                    updateOrderList(lr.id);
                                    // Passes false for a deleted checked item, so its amount and
                                    // units leave the running totals; an unchecked one is not in them.
                                    if (checkedIds.contains(orders.get(pos).getId())) {
                                        updateTotal(orders.get(pos), false);
                                    }
                                }

                                @Override
                                public void onError(int resultCode) {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    Toast.makeText(CartActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                    return false;
                }
            });//购物车列表单个商品事件结束

            updateOrderList(lr.id);
        }
    }
    /**
     * 获取购物车中商品信息，并传递到Adapter中进行适配
     */
    private void updateOrderList(int userId) {

        // The field is reassigned on every load, so it always refers to the most recent request.
        cartAction = new CartAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "ShopCarList");
        cartAction.addJsonParam("userid", userId);
        showProgress();
        //提交action
        ProtocolManager.getProtocolManager().submitAction(cartAction);

        //对返回结果进行解析，并进行显示
        cartAction.setActionListener(new SoapAction.ActionListener<CartResult>() {
            @Override
            public void onSucceed(CartResult result) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // A fresh adapter is built; row checkboxes get their state back from checkedIds.
                orders = result.getOrders();
                OrderAdapter adapter = new OrderAdapter(orders, CartActivity.this);
                listview.setAdapter(adapter);
            }

            @Override
            public void onError(int resultCode) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(CartActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * The dialog is reused once created. Each call schedules its own 6-second dismissal, so a
     * timer from an earlier call can also close a dialog shown by a later one.
     */
    protected void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        // 6s后取消进度框
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception on dismissal, for example after the activity has gone away, is
                    // ignored.
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }, 6000);
    }
    /**
     * 更新总额，每次CheckBox状态变化时调用.
     */
    private void updateTotal(CartOrder order, boolean checked) {
    	
    	// Built for every change but kept only on selection, and only when its shop is not in
    	// feeCount yet.
    	FeeObject feeObject=new  FeeObject();//运费计算对象中属性赋值
    	int orderId;
    	int number;
    	float price;
    	// Any unparsable number or price returns early, leaving the selection sets and totals
    	// unchanged.
    	try {
			orderId = order.getId();
			// Example: goods number "2" and price "9.5" add 2 to count and 19.0 to total on
			// select, and subtract the same on deselect.
			number = Integer.valueOf(order.getGoodsNumber());
            price = Float.valueOf(order.getGoodsPrice());
            feeObject.setFee(order.getFee());
            feeObject.setShopId(order.getCompanyId());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
    	
        if (checked) {//更新选中商品时
        	orders2.add(order);//将选中的订单添加到选中订单列表
        	// The first selected item of each shop decides which fee is stored for that shop;
        	// later items of the same shop are ignored here.
        	hasShopFee(order.getCompanyId(),feeObject);
        	
            checkedIds.add(orderId);
            count += number;
            
            
            total += number * price;
        } else {//取消选中商品时
	        checkedIds.remove(orderId);
	        orders2.remove(order);
	        // The shop's fee entry, whichever item's fee it holds, goes with the shop's last
	        // selected item.
	        boolean shopLeft = false;
	        for (CartOrder o : orders2) {
	        	shopLeft = shopLeft || o.getCompanyId().equals(order.getCompanyId());
	        }
	        // Walks backwards so that removing by index does not skip entries. If another selected
	        // item from the same shop remains, the loop never runs.
	        for (int i = feeCount.size() - 1; !shopLeft && i >= 0; i--) {
	        	if (feeCount.get(i).getShopId().equals(order.getCompanyId())) {
	        		feeCount.remove(i);//移除选中的能计算运费的对象
	        	}
	        }
	        
	        count -= number;
	        // Floored so that a deselect with no matching earlier add cannot show negative units.
	        if (count < 0) {
	            count = 0;
	        }
	
	        // Float arithmetic: repeated adds and subtracts can leave small rounding remainders in
	        // the shown total; the floor only guards against negatives.
	        total -= number * price;
	        if (total < 0) {
	            total = 0;
	        }
        }
        
        TextView countTxt = (TextView)findViewById(R.id.cart_total_price);
        
        Button ok = (Button)findViewById(R.id.cart_ok);
        // For example, three selected units give the label "结算(3)".
        ok.setText("结算" + "(" + String.valueOf(count) + ")");
        countTxt.setText(String.valueOf(total));
    }
    /**
     * 判断能计算运费的商品是否已经选中
     * @param shopID
     * @param feeObject
     */
	private void hasShopFee(String shopID,FeeObject feeObject){//判断是否已经存在
		// An empty list always gets the object; the scan below would add it too, since nothing can
		// match.
		if (feeCount.size()==0) {//当前列表的第一次添加
			feeCount.add(feeObject);
		}else {
			boolean exists = false;
			// Linear scan by shop id; the first match is enough to skip adding.
			for (int i= 0; i <feeCount.size(); i++) {//当前列表中已有该店铺时不再添加
				if (shopID.equals(feeCount.get(i).getShopId())) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				feeCount.add(feeObject);
			}
		}
	}

    /**
     * 购物车列表适配器.
     *
     */
    class OrderAdapter extends BaseAdapter {

        private Context context;
        private List<CartOrder> orders;

        public OrderAdapter(ArrayList<CartOrder> orders, Context context) {
            // Keeps the same list reference the activity assigned to orders at construction time.
            this.orders = orders;
            this.context = context;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; the cart id is read from the CartOrder
            // itself where it is needed.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final CartOrder order = orders.get(position);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and the recycled view v is not used.
            View view = inflater.inflate(R.layout.ec_cart_item, null);

            TextView title = (TextView)view.findViewById(R.id.cart_title);
            TextView price = (TextView)view.findViewById(R.id.cart_price);
            TextView number = (TextView)view.findViewById(R.id.cart_number);
            TextView shop=(TextView) view.findViewById(R.id.cart_shop);
            
            title.setText(order.getGoodsName());
            price.setText(order.getGoodsPrice());
            number.setText(order.getGoodsNumber());
            shop.setText(order.getCompanyName());

            ImageView icon = (ImageView)view.findViewById(R.id.icon_image);
            // Fetching and displaying the picture URL in the icon is left to ImageLoader.
            ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(order.getPictureUrl(), icon));

            CheckBox check = (CheckBox)view.findViewById(R.id.check);
            // The state is set before the listener is attached, so restoring it does not call
            // updateTotal and count the item twice.
            check.setChecked(checkedIds.contains(order.getId()));//判断当前购物车列表中根据Id判断果商品列表项是否选中
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle adds this order to the running selection or removes it.
                    updateTotal(order, isChecked);
                }
            });

            return view;
        }
    }
}

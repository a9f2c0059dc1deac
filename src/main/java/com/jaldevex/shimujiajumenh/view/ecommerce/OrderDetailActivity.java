/*
 * Shows one order's status, total and goods, and sends an unfinished order on to PayWayActivity.
 * onCreate runs init first, which reads the OrderDetail and type extras and hides the pay button
 * where payment is not offered. It then builds the goods list and wires the pay button. A pay
 * click copies the order's buyer, address and amount fields into a new PayOrder. It then starts
 * PayWayActivity with type "order", the order id and that PayOrder, the same extras that
 * PayWayActivity.init reads back.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.buy.AttrNode;
import com.jaldevex.shimujiajumenh.buy.OrderDetail;
import com.jaldevex.shimujiajumenh.buy.PayOrder;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OrderDetailActivity extends Activity {

    /**
     * Set from the intent in init; setListviewEvent and the pay click both read it, so init must
     * run before them.
     */
    private OrderDetail order;
    private final int ORDER_INCOMPLETE = 1;
    private final int ORDER_COMPLETE = 2;
    private HashSet<Integer> checkedIds;

    public OrderDetailActivity(){
        checkedIds = new HashSet<Integer>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_order_detail);
        init();
        setListviewEvent();
        setPayEvent();

        ImageButton back = (ImageButton) findViewById(R.id.ec_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderDetailActivity.this.onBackPressed();
            }
        });

        TextView textView = (TextView) findViewById(R.id.ec_title);
        textView.setText(R.string.order_detail);

    }

    private void init(){
        order = (OrderDetail)getIntent().getSerializableExtra("order");
        // A missing type defaults to ORDER_COMPLETE (2), which hides the pay button; only a caller
        // that passes another value keeps it visible.
        Integer type = getIntent().getIntExtra("type",ORDER_COMPLETE);
        if(type == ORDER_COMPLETE){
            Button payView = (Button) findViewById(R.id.pay);
            payView.setVisibility(View.GONE);
        } else if(order.getOrderStatus().equals("货到付款")){
            Button payView = (Button) findViewById(R.id.pay);
            payView.setVisibility(View.GONE);
        }
        TextView status = (TextView) findViewById(R.id.order_status);
        status.setText(order.getOrderStatus());
        TextView total = (TextView)findViewById(R.id.order_total);
        total.setText(order.getOrderTotal());
    }

    private void setListviewEvent(){
        ArrayList<OrderDetail.GoodsDetail> goodsList =order.getGoodsList();
        ListView listview = (ListView) findViewById(R.id.listview);
        // The adapter gets the order's own goods list, so the rows show the goods exactly as the
        // intent delivered them.
        OrderDetailAdapter adapter=new OrderDetailAdapter(goodsList,this);

        listview.setAdapter(adapter);
    }

    private void setPayEvent(){
        Button pay= (Button) findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOrder order = new PayOrder();

                // The logged-in user is looked up in DataCache under "isLogined"; with no entry,
                // or an id of 0, the user id becomes "0".
                LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
                // This writes to the OrderDetail, not to the new PayOrder; the value reaches the
                // PayOrder when setUserId copies it further down.
                if (lr != null && lr.id != 0 ) {
                    OrderDetailActivity.this.order.setUserId(lr.id+"");
                } else {
                    OrderDetailActivity.this.order.setUserId("0");
                }
                // The goods amount is set twice: getGoodsamount further down overwrites this
                // getOrderTotal value, so PayWayActivity receives the later one.
                order.setGoodsAmount(OrderDetailActivity.this.order.getOrderTotal());
                order.setShopId(OrderDetailActivity.this.order.getShopId());
                order.setTitle(OrderDetailActivity.this.order.getTitle());
               // Fixed values: the same AccountID the other requests use, country "0" and pay way
               // "1".
               order.setAccountID("1823");
               order.setUserId(OrderDetailActivity.this.order.getUserId());
                order.setReceiver(OrderDetailActivity.this.order.getReceiver());
                order.setPhone(OrderDetailActivity.this.order.getPhoneNumber());
                order.setCountry("0");
                order.setProvince(OrderDetailActivity.this.order.getProvince());
                order.setCity(OrderDetailActivity.this.order.getCity());
                order.setDistrict(OrderDetailActivity.this.order.getDistrict());
                order.setAddress(OrderDetailActivity.this.order.getAddress());
                order.setZipCode(OrderDetailActivity.this.order.getZipCode());
                order.setPayWay("1");
                order.setShippingFee(OrderDetailActivity.this.order.getShoppingFee());
                order.setGoodsAmount(OrderDetailActivity.this.order.getGoodsamount());

                Intent intent = new Intent(OrderDetailActivity.this, PayWayActivity.class);

                // These extras must match what PayWayActivity.init reads: type "order" makes it
                // read orderId, and the PayOrder is read back under "order".
                intent.putExtra("type","order");
                intent.putExtra("orderId",OrderDetailActivity.this.order.getOrderId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                intent.putExtras(bundle);
                 OrderDetailActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Shows each GoodsDetail of the order as one row. getItem returns the GoodsDetail itself, and
     * a fresh row is inflated on every call.
     */
    class OrderDetailAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private List<OrderDetail.GoodsDetail> orders ;
        private Context context;
        /**
         * The context is kept only to get a LayoutInflater in getView.
         */
        public OrderDetailAdapter( ArrayList<OrderDetail.GoodsDetail> orders,Context context){

            this.orders=orders;
            this.context=context;

        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int i) {
            return orders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            OrderDetail.GoodsDetail goods = orders.get(i);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.order_detail_item, null);

            TextView title = (TextView)view.findViewById(R.id.order_title);
            TextView price = (TextView)view.findViewById(R.id.order_price);
            TextView number = (TextView)view.findViewById(R.id.order_number);
            TextView sum = (TextView)view.findViewById(R.id.order_sum);
            TextView total = (TextView)view.findViewById(R.id.order_goods_total);
            TextView count = (TextView)view.findViewById(R.id.order_goods_count);
            TextView attr=(TextView)view.findViewById(R.id.order_color_label);

            // The attributes are flattened into one line: each sub-node under each top-level node
            // adds "name:subname" and three spaces. For example, a node Color with subs Red and
            // Blue gives "Color:Red   Color:Blue   ", and no attributes give an empty string.
            ArrayList<AttrNode> attrs = goods.getAttrs();
            StringBuffer  attrsStr  = new StringBuffer();
            for(int  k=0;k<attrs.size();k++) {
                ArrayList<AttrNode> attrsitem  = attrs.get(k).getSub();
                for(int  h=0;h<attrsitem.size();h++) {
                    attrsStr.append(attrs.get(k).getName()+":"+attrsitem.get(h).getName()+"   ");
                }
            }
            attr.setText(attrsStr.toString());
            title.setText(goods.getName());
            price.setText(goods.getPrice());
            // Quantity and subtotal each appear twice, once in the item line and once in the
            // summary fields.
            number.setText(goods.getNumber());
            sum.setText(goods.getSubTotal());
            count.setText(goods.getNumber());
            total.setText(goods.getSubTotal());
            ImageView icon = (ImageView)view.findViewById(R.id.icon_image);
            // The picture URL and the target ImageView are handed to ImageLoader together, which
            // fills the icon.
            ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(goods.getPic(), icon));


            return view;
        }
    }

}

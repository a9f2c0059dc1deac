/*
 * Lets the user pay for a new purchase (type "buy") or an existing order (type "order"), either
 * online through the Alipay helper or by cash. onCreate reads the extras in init, wires both
 * buttons and then calls isBindZfb, which requests the shop's payment account; the online button
 * acts only once that account has arrived. Paying online for a new purchase first creates the
 * order with AddOrder and uses the id it returns, while an existing order is paid with the id from
 * the extras. payZFB starts the payment and, on success, updates the order through Upgradeorders
 * and opens MyOrdersActivity. Cash either creates the order or marks the existing one with status
 * 3.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.buy.PayOrder;
import com.jaldevex.shimujiajumenh.buy.alipay.Alipay;
import com.jaldevex.shimujiajumenh.protocol.action.AddOrderAction;
import com.jaldevex.shimujiajumenh.protocol.action.PayAccountAction;
import com.jaldevex.shimujiajumenh.protocol.action.UpdateOrderStatusAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.AddOrderResult;
import com.jaldevex.shimujiajumenh.protocol.result.PayAccountResult;
import com.jaldevex.shimujiajumenh.protocol.result.UpdateOrderStatusResult;
import com.jaldevex.shimujiajumenh.utils.Util;

import org.json.JSONArray;

public class PayWayActivity extends Activity {

    /**
     * Carries the order fields from one request to the next; isBindZfb and the cash handler change
     * its pay way and status before they send it.
     */
    private PayOrder order;
    private String type;
    private ProgressDialog mProgressDialog;
     private Button ali;
     /**
      * Set when the payment account lookup succeeds and null until then, which keeps the online
      * button from doing anything.
      */
     PayAccountResult payAccountResult;
    /**
     * The order id as the intent passes it; set only for type "order".
     */
    private String toPayOrderId;
    /**
     * The numeric id that the status update uses after online payment: parsed from toPayOrderId
     * for an existing order, or taken from AddOrder's result for a new one.
     */
    private int  orderId;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_pay_way);

        init();
        setAliEvent();
        setCashEvent();

        TextView title=(TextView)findViewById(R.id.ec_title);
        title.setText(R.string.pay_way);
        ImageButton back = (ImageButton) findViewById(R.id.ec_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayWayActivity.this.onBackPressed();
            }
        });
        // Runs after the buttons are wired, so the lookup result can toggle the online button's
        // visibility.
        isBindZfb();
    }

    private void init(){
        type = getIntent().getStringExtra("type");
        order = (PayOrder)getIntent().getSerializableExtra("order");
        // Only the "order" flow carries an order id; the "buy" flow builds its order from the
        // PayOrder alone.
        if(type.equalsIgnoreCase("order")){
            toPayOrderId = getIntent().getStringExtra("orderId");
        }

    }

    private void setAliEvent(){
        ali = (Button) findViewById(R.id.pay_ali);
        ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before the account lookup returns are ignored. An existing
                // order goes straight to payment; any other type creates the order first so that
                // there is an id to update.
                if(payAccountResult != null){
                    if(type.equalsIgnoreCase("order")){

                          payZFB();
                    }else {
                        createOrder();
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the shop's payment account of the given kind. The online button shows
     * only when partner id, account and public key are all non-empty; otherwise it is hidden but
     * still takes up space. A failed lookup leaves payAccountResult null and shows a timeout
     * toast.
     */
    private void pay(String shopId ,String type){

        PayAccountAction payAccountAction = new PayAccountAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"GetPayAccount");
        payAccountAction.addJsonParam("companyid",shopId);
        payAccountAction.addJsonParam("type",type);

        ProtocolManager.getProtocolManager().submitAction(payAccountAction);
        payAccountAction.setActionListener(new SoapAction.ActionListener<PayAccountResult>() {
            @Override
            public void onSucceed(PayAccountResult result) {
                payAccountResult = result;
                if(!Util.isEmpty(result.getPartnerId()) &&
                        !Util.isEmpty(result.getAccount()) &&
                        !Util.isEmpty(result.getBusinessPublicKey())){
                    ali.setVisibility(View.VISIBLE);
                }else{
                    ali.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onError(int errorCode) {
                Toast.makeText(PayWayActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Creates the one dialog or shows it again, and dismisses it after 6000 ms whatever happens,
     * so success paths that never dismiss it still close it.
     */
    protected void showProgress(){
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        } else if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try{
                mProgressDialog.dismiss();
                }catch(Exception ex){}
            }
        }, 6000);
    }

    private void setCashEvent(){
        Button cash = (Button) findViewById(R.id.pay_cash);
        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a new purchase, cash creates the order with pay way "cash" and status 3,
                // replacing the "alipay" and 1 that isBindZfb set earlier.
                if(type.equalsIgnoreCase("buy")){
                    order.setPayWay("cash");
                    order.setOrderstatus(3);
                    JSONArray arr = new JSONArray();
                    arr.put(order.toJson());

                    AddOrderAction addOrderAction = new AddOrderAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"AddOrder");
                    addOrderAction.addJsonParam("order",arr);
                    showProgress();
                    ProtocolManager.getProtocolManager().submitAction(addOrderAction);
                    addOrderAction.setActionListener(new SoapAction.ActionListener<AddOrderResult>() {
                        @Override
                        public void onSucceed(AddOrderResult addOrderResult) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // After a cash order is created, the user is asked whether to call the
                            // shop: yes opens the dialer with the shop's phone and closes this
                            // screen, no only closes the dialog.
                            new AlertDialog.Builder(PayWayActivity.this)
                                    .setTitle(R.string.arrive_pay)
                                    .setMessage(R.string.arrive_pay_dial)
                                    .setPositiveButton(R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    Uri uri = Uri.parse("tel:"+order.getShopPhone());
                                                    // ACTION_DIAL opens the dialer with the number
                                                    // filled in; it does not place the call.
                                                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                                    PayWayActivity.this.startActivity(it);
                                                    PayWayActivity.this.finish();

                                                }
                                            })
                                    .setNegativeButton(R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                }
                                            }).create().show();
                        }

                        @Override
                        public void onError(int errorCode) {
                            if(mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(PayWayActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
                        }
                    });
                }else if(type.equalsIgnoreCase("order")){

                    // For an existing order, cash only sets its status to 3 through Upgradeorders
                    // and then opens the order list.
                    UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"Upgradeorders");
                    updateOrderStatusAction.addJsonParam("orderid",toPayOrderId);
                    updateOrderStatusAction.addJsonParam("orderstatus",3);
                    showProgress();
                    ProtocolManager.getProtocolManager().submitAction(updateOrderStatusAction);
                    updateOrderStatusAction.setActionListener(new SoapAction.ActionListener<UpdateOrderStatusResult>() {
                        @Override
                        public void onSucceed(UpdateOrderStatusResult result) {
                            Intent intent = new Intent(PayWayActivity.this, MyOrdersActivity.class);
                            PayWayActivity.this.startActivity(intent);
                            PayWayActivity.this.finish();
                        }

                        @Override
                        public void onError(int errorCode) {
                            if(mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(PayWayActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Both flows mark the order as "alipay" with status 1 and look up the shop's alipay account.
     * Any other type does neither, so payAccountResult stays null and the online button does
     * nothing.
     */
    private void isBindZfb(){
        if(type.equalsIgnoreCase("buy")){
            order.setPayWay("alipay");
            order.setOrderstatus(1);
            pay(order.getShopId(),"alipay");
        }else if(type.equalsIgnoreCase("order")){
            // toPayOrderId must be a decimal integer string here: "42" becomes 42, and anything
            // else throws NumberFormatException.
            orderId = Integer.valueOf(toPayOrderId) ;
            order.setPayWay("alipay");
            order.setOrderstatus(1);
            pay(order.getShopId(),"alipay");
        }
    }

    /**
     * Creates the order from the PayOrder and, on success, pays for it with the id that comes
     * back. These callbacks do not dismiss the progress dialog; the showProgress timer closes it.
     */
    private void createOrder(){
        JSONArray arr = new JSONArray();
        arr.put(order.toJson());

        AddOrderAction addOrderAction = new AddOrderAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"AddOrder");
        addOrderAction.addJsonParam("order",arr);
        showProgress();
        ProtocolManager.getProtocolManager().submitAction(addOrderAction);
        addOrderAction.setActionListener(new SoapAction.ActionListener<AddOrderResult>() {
            @Override
            public void onSucceed(AddOrderResult addOrderResult) {

                orderId = addOrderResult.getOrderId();
               payZFB();
            }

            @Override
            public void onError(int errorCode) {
                Toast.makeText(PayWayActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Needs payAccountResult, which the online button's guard makes sure is set. The public key is
     * stored on the application context, and the pay string is built from the partner id, the
     * account and the private key.
     */
    private void payZFB(){
        WiseSiteApplication.getContext().setBusinessPublicKey(payAccountResult.getBusinessPublicKey());
        Alipay alipay = new Alipay();
        alipay.setOnPayResult(new Alipay.PayResult() {
            @Override
            public void onSuccess() {
                UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"Upgradeorders");
                // Only the order id is sent here, while the cash update also sends orderstatus 3.
                updateOrderStatusAction.addJsonParam("orderid",orderId);
                showProgress();
                ProtocolManager.getProtocolManager().submitAction(updateOrderStatusAction);
                updateOrderStatusAction.setActionListener(new SoapAction.ActionListener<UpdateOrderStatusResult>() {
                    @Override
                    public void onSucceed(UpdateOrderStatusResult result) {
                        Intent intent = new Intent(PayWayActivity.this, MyOrdersActivity.class);
                        PayWayActivity.this.startActivity(intent);
                        PayWayActivity.this.finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        if(mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(PayWayActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
        alipay.pay(this,order.toPayString(payAccountResult.getPartnerId(),payAccountResult.getAccount(),payAccountResult.getBusinessPrivateKey()));
    }
}

/*
 * Shows the logged-in user's shipping addresses in a list, where the user can pick one, delete one
 * by long-pressing it, or add a new one. onCreate binds the views and then calls getAddressList.
 * That method reads the login cached in DataCache under "isLogined". With no login it opens the
 * login screen and finishes; otherwise it runs a ShoppingAddressTask, and the task's success
 * callback turns the JSON reply into the list adapter and attaches the row handlers. Picking a row
 * saves it to preferences, and the handler closes the screen. Deletion runs a second task whose
 * outcome goes to the same handler, which refreshes the list on success.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.adapter.ReceiveAddressListapadter;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.protocol.task.ShoppingAddressTask;
import com.jaldevex.shimujiajumenh.utils.DataCache;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *  收获地址界面  
 */
public class AddressActivity extends Activity {
	/**
	 * Action name given to ShoppingAddressTask for the list query; deletion passes
	 * "delShoppingAddress" directly.
	 */
	private final String selectAddress = "getShoppingAddress";//获取收货地址类型
	/**
	 * SharedPreferences file where onItemClick writes the chosen address under the key
	 * "addressinfo".
	 */
	private final String CHOICEADDRESSFILE="addressChoice";
	
	private ListView lv_address;  //地址列表视图
	private ImageView imv_add;//添加收货地址图标
	private ImageButton imgbtn_back;//后退按钮
	
	/**
	 * Serves two roles: the handler's message code for closing after a choice, and the request
	 * code for the add-address screen, which onActivityResult matches on to reload.
	 */
	private final int FINISH=100;//选择了地址后，发送消息关闭Activity
	/**
	 * Posted by deleteAddressActionListener; msg.obj carries the text that the handler shows in
	 * the toast.
	 */
	private final int SAVE_SUCESS=101;//删除成功，返回结果SAVE_SUCESS
	private final int SAVE_FAILE=102;//删除失败，返回结果SAVE_FAILE
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		findViews();
		initViews();
		// Runs before setViewEvent. If nobody is logged in it calls finish(), but onCreate still
		// goes on to bind the listeners.
		getAddressList();//获取收货地址
		setViewEvent();
	}

	/**
	 * 获取到界面对象;
	 * 无返回值;
	 */
	private void findViews() {
		lv_address=(ListView) findViewById(R.id.lv_addaddress);
		imv_add=(ImageView) findViewById(R.id.title_collect);
		imgbtn_back=(ImageButton) findViewById(R.id.ec_back);
	}

	/**
	 * 初始化界面布局视图;
	 * 无返回值;
	 */
	private void initViews() {//设置标题栏
		findViewById(R.id.title_share).setVisibility(View.GONE);//隐藏分享按钮
		findViewById(R.id.title_comment).setVisibility(View.GONE);//隐藏评论按钮
		findViewById(R.id.title_share).setVisibility(View.GONE);//隐藏分享图标
		((TextView)findViewById(R.id.ec_title)).setText("地址管理");//标题是地址管理
		imv_add.setBackgroundResource(R.drawable.btn_add_selector);
	}
	
	/**
	 * 设置的事件绑定方法
	 * 无返回值;
	 */
	private void setViewEvent(){
		
		imv_add.setOnClickListener(new View.OnClickListener() {//监听添加收货地址事件
			
			@Override
			public void onClick(View v) {
				// The login is looked up again on each click, so a login made after onCreate is
				// seen here.
				LoginResult lr=(LoginResult)DataCache.getInstance().get("isLogined");
				if (lr==null) {//当前用户未登陆，跳转到登陆界面
					/**设置跳转intent*/
					Intent intent=new Intent(AddressActivity.this,LoginActivity.class);
					startActivity(intent);
				}else {
					/**跳转到添加收货地址界面*/
					Intent intent=new Intent(AddressActivity.this,AddShoppingAdressActivity.class);
					int requestCode=FINISH;//请求码
					// The result comes back through onActivityResult under this same code, which
					// triggers a reload.
					startActivityForResult(intent, requestCode);
				}
			}
		});
		
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//监听后退按钮,关闭当前Activity
				finish();
			}
		});
	}
	
	
	/**
	 * 获取收货地址列表，并初始化到ListView中显示.
	 */
	private void getAddressList() {
		LoginResult lr=(LoginResult)DataCache.getInstance().get("isLogined");
		
		if (lr==null) {//当前用户未登陆，跳转到登陆界面
			/**设置跳转intent*/
			Intent intent=new Intent(AddressActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else {

			// The list query is keyed by the user's id through setPersonId; deletion instead sets
			// the address id through setId.
			ShoppingAddressTask addressTask=new ShoppingAddressTask(this, addressActionListener, selectAddress);
			addressTask.setPersonId(String.valueOf(lr.id));
			addressTask.execute("");
		}
	}

	/**
	 * onError does nothing, so a failed query leaves the list as it was and shows no message.
	 */
	private SoapAction.ActionListener<String> addressActionListener=new SoapAction.ActionListener<String>() {

		@Override
		public void onSucceed(String result) {
			parseAddressListResult(result);
		}

		@Override
		public void onError(int resultCode) {
		}
	};

	/**
	 * 处理获取到收货地址列表数据，填充到ListView中.
	 * @param result  结果.
	 */
	private void parseAddressListResult(String result) {
		try {
			// A reply that is not a JSON array throws JSONException, and the catch block shows a
			// toast instead of the list.
			JSONArray addressJsonArray= new JSONArray(result);
			final ReceiveAddressListapadter addressListapadter=new ReceiveAddressListapadter(this, addressJsonArray);
			lv_address.setAdapter(addressListapadter);
			// Both listeners are attached again on every load because they capture the newly built
			// adapter.
			lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					/**：当用户选择了本地址时，保存用户当前选择的对象.然后发送消息，关闭本Activity.*/
					SharedPreferences addressPreferences=getSharedPreferences(CHOICEADDRESSFILE, MODE_PRIVATE);
					// commit() writes synchronously, so the stored address is in place before the
					// delayed FINISH sets the result.
					addressPreferences.edit().putString("addressinfo", addressListapadter.getItem(position).toString()).commit();
					
					// The close happens 500 ms later through the handler, not directly here.
					handler.sendEmptyMessageDelayed(FINISH, 500);
					
				}
			});
			lv_address.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					/**当用户长按地址时，弹出小的选择框，点击确定后，发起删除地址任务并关闭AlertDialog*/
					AlertDialog.Builder builder=new AlertDialog.Builder(AddressActivity.this);
					builder.setTitle("提示");
					builder.setPositiveButton("删除该地址", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is captured when the dialog opens; the adapter maps it
							// to the server-side address id.
							deleteAddress(addressListapadter.getAddressId(position));
						}
					});
					builder.create().show();
					
					// Returning true consumes the long press, so the normal item click, which
					// would select the address and close the screen, does not also fire.
					return true;
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "获取收货地址失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**数据的交互与处理**/
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FINISH://选择地址后，关闭Activity;
				// Result code 1 with no data; the chosen address is passed through the preferences
				// file instead.
				setResult(1,null);//设置返回数据
				finish();
				break;
			case SAVE_SUCESS://删除成功;
				Toast.makeText(AddressActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// The whole list is fetched again from the server rather than removing the row
				// locally.
				getAddressList();//删除成功以后,刷新地址列表
				break;
			case SAVE_FAILE://删除失败
				Toast.makeText(AddressActivity.this, "删除失败："+msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	

	
	/***跳转到添加收货地址后回调的方法；此处重新加载一下数据就好，不需要做更多的事情**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only the add-address request is handled, and resultCode is not checked, so a cancelled
		// add also causes a reload.
		switch (requestCode) {
		case FINISH:
			getAddressList();
			break;
		default:
			break;
		}
	}
	
	/**删除当前收获地址**/
	private void deleteAddress(String id) {
		LoginResult lr=(LoginResult)DataCache.getInstance().get("isLogined");
		
		if (lr==null) {//当前用户未登陆，跳转到登陆界面
			/**设置跳转intent*/
			Intent intent=new Intent(AddressActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else {
			// Deletion goes through a separate listener, which reports back to the handler by
			// message instead of touching views directly.
			ShoppingAddressTask addressTask=new ShoppingAddressTask(this, deleteAddressActionListener, "delShoppingAddress");
			addressTask.setId(id);
			addressTask.execute("");
		}
	}
	
	/**删除地址的回调*/
	private SoapAction.ActionListener<String> deleteAddressActionListener=new SoapAction.ActionListener<String>() {

		@Override
		public void onSucceed(String result) {//执行成功后设置返回的信息
			// Only the exact reply "ok" counts as success; any other text is shown after "删除失败："
			// as the reason.
			if (result.equals("ok")) {//删除成功
				Message message=Message.obtain();
				message.what=SAVE_SUCESS;
				message.obj="删除成功";
				handler.sendMessage(message);
			}else {
				Message message=Message.obtain();
				message.what=SAVE_FAILE;//删除失败
				message.obj=result;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onError(int resultCode) {
			// The error code is not passed on; the user sees only a fixed failure text.
			Message message=Message.obtain();
			message.what=SAVE_FAILE;
			message.obj="删除失败";
			handler.sendMessage(message);
		}
	};
}

/*
 * Sends one of four shipping-address requests (get, set, update or delete), chosen by the action
 * string given to the constructor. The setters only store values in fields. doInBackground calls
 * the builder whose name matches the string; that builder creates a fresh RequestAction under the
 * same name and copies the fields it needs into JSON parameters. doInBackground then attaches the
 * listener and submits the request through ProtocolManager. Because the request is built in the
 * background step, all setters must be called before execute(). A loading dialog is shown from
 * construction until onPostExecute.
 */
package com.jaldevex.shimujiajumenh.protocol.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.action.RequestAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

/**
 * shoppingAddress - 收货地址
 */
public class ShoppingAddressTask extends AsyncTask<String, Integer, Object> {

	private RequestAction requestAction;
	private ProgressDialog mProgressDialog;

	private SoapAction.ActionListener<String> getListListener;
	
	/**
	 * These fields are read only when doInBackground builds the request, and each builder passes
	 * whatever a field holds, which is null if its setter was never called.
	 */
	private String personId;//用户id
	private String address;//收货人所在区域
	private String detailAddress;//收货地址
	private String userName;//姓名
	private String id;//收货地址id
	private String postCode;//邮编
	private String phoneNumber;//电话
	private String requestActionStr;//请求类型

	public ShoppingAddressTask(Context context,
			SoapAction.ActionListener<String> getListListener, String requestaction) {
		
		this.getListListener = getListListener;

		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(context, null,
					context.getString(R.string.loading));
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		setRequestAction(requestaction);
		
	}

	@Override
	protected Object doInBackground(String... params) {
		// The string is both the selector here and the request name sent to the server, so it must
		// be exactly one of these four values.
		if(requestActionStr.equals("getShoppingAddress")){
			selectShoppingAddress(requestActionStr);
		}else if(requestActionStr.equals("setShoppingAddress")){
			addShoppingAddress(requestActionStr);
		}else if(requestActionStr.equals("updateShoppingAddress")){
			updateShoppingAddress(requestActionStr);
		}else if(requestActionStr.equals("delShoppingAddress")){
			deleteShoppingAddress(requestActionStr);
		}
		// The listener is attached only after the builder has run, because each builder replaces
		// requestAction with a new object.
		requestAction.setActionListener(getListListener);

		ProtocolManager.getProtocolManager().submitAction(requestAction);

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onPostExecute(result);
	}
	
	private void setRequestAction(String requestaction){
		requestActionStr = requestaction;
	}
	
	public void setPersonId(String person_id){
		personId = person_id;
	}
	public void setAddress(String address_json){
		address = address_json;
	}
	public void setDetailAddress(String detail_address){
		detailAddress = detail_address;
	}
	public void setUserName(String username){
		userName = username;
	}
	public void setId(String id){
		this.id = id;
	}
	public void setPostCode(String postcode){
		postCode = postcode;
	}
	public void setPhoneNumber(String phonenumber){
		phoneNumber = phonenumber;
	}

	/**
	 * select shopping address
	 * @param requestaction
	 */
	private void selectShoppingAddress(String requestaction){
		requestAction = new RequestAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON,requestaction);
		// The lookup is by owner, so only person_id is sent.
		requestAction.addJsonParam("person_id",personId);
	}
	/**
	 * add a shopping address
	 * @param requestaction
	 */
	private void addShoppingAddress(String requestaction){
		requestAction = new RequestAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON,requestaction);
		// A new address is keyed by person_id and carries all six address fields; for example,
		// setPhoneNumber's value goes out as "tel" and setUserName's value as "name".
		requestAction.addJsonParam("person_id",personId);
		requestAction.addJsonParam("address_json",address);
		requestAction.addJsonParam("detail_address",detailAddress);
		requestAction.addJsonParam("tel",phoneNumber);
		requestAction.addJsonParam("post_code",postCode);
		requestAction.addJsonParam("name",userName);
	}
	/**
	 * 修改收货人地址
	 * @param requestaction
	 */
	private void updateShoppingAddress(String requestaction){
		requestAction = new RequestAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON,requestaction);
		// An update is keyed by the address id instead of person_id; the other five fields are the
		// same as when adding.
		requestAction.addJsonParam("id",id);
		requestAction.addJsonParam("address_json",address);
		requestAction.addJsonParam("detail_address",detailAddress);
		requestAction.addJsonParam("tel",phoneNumber);
		requestAction.addJsonParam("post_code",postCode);
		requestAction.addJsonParam("name",userName);
	}
	/**
	 * 根据id删除收货地址
	 * @param requestaction
	 */
	private void deleteShoppingAddress(String requestaction){
		requestAction = new RequestAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON,requestaction);
		// Only the address id is sent.
		requestAction.addJsonParam("id",id);
	}
}

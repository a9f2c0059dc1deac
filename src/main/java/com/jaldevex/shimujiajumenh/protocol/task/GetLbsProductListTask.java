/*
 * Builds one "getProductListByOrder" request whose JSON parameters come from the setters and shows
 * a cancelable loading dialog from construction. In doInBackground it attaches the caller's
 * listener and hands the request to the shared ProtocolManager. doInBackground returns null, so
 * results reach the caller only through that listener. The dialog is dismissed in onPostExecute
 * once submitAction has returned. Setters must be called after the constructor has created the
 * request and before execute().
 */
package com.jaldevex.shimujiajumenh.protocol.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.action.RequestAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

public class GetLbsProductListTask extends
		AsyncTask<String, Integer, Object> {

	private RequestAction requestAction;
	private ProgressDialog mProgressDialog;

	private SoapAction.ActionListener<String> getListListener;

	public GetLbsProductListTask(Context context,
			SoapAction.ActionListener<String> getListListener) {
		
		this.getListListener = getListListener;

		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(context, null,
					context.getString(R.string.loading));
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// Back or an outside tap closes the dialog only; neither the task nor the submitted
		// request is cancelled by it.
		mProgressDialog.setCancelable(true);
		
		requestAction = new RequestAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "getProductListByOrder");
	}

	@Override
	protected Object doInBackground(String... params) {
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
    /**
     * Each setter adds one JSON parameter, and the keys do not always match the method names:
     * setPagesize sends "page_size" and setCityID sends "city".
     */
    public void setLbsid(String lbsid){
    	requestAction.addJsonParam("lbsid", lbsid);
    }
    public void setPage(String page){
    	requestAction.addJsonParam("page",page);
    }
    public void setPagesize(String pagesize){
    	requestAction.addJsonParam("page_size",pagesize);
    }
    public void setOrder(String orders){
    	requestAction.addJsonParam("order",orders);
    }
    public void setCityID(String cityID){
    	requestAction.addJsonParam("city", cityID);
    }
    public void setLatitude(String latitude){
    	requestAction.addJsonParam("latitude", latitude);
    }
    public void setLongitude(String longitude){
    	requestAction.addJsonParam("longitude", longitude);
    }
    
}

/*
 * Handles two broadcasts. When boot completes it starts PushService. On the
 * "android.alarm.wise.action" action it sends a one-off "devicebook" registration built from the
 * device's ANDROID_ID, with no listener attached.
 */
package com.jaldevex.shimujiajumenh.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

import org.json.JSONObject;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context cxt, Intent intent) {
		String action = intent.getAction();
		
		// The log line is written under PushService's class name for every action received,
		// including actions that neither branch handles.
		Log.w(PushService.class.getName(), "onStart");
		
		if ("android.alarm.wise.action".equals(action)) {
			registerDevice(cxt);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			cxt.startService(new Intent(cxt, PushService.class));
		}
	}
	private void registerDevice(final Context cxt) {
		String android_id = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID); 
		SoapAction<Integer> sAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"devicebook") {
			@Override
			protected Integer parseJson(String responseResult) throws Exception {
				// only checks that the response is valid JSON
				new JSONObject(responseResult);

				return 1;
			}
		};
		sAction.addJsonParam("UUID", android_id);
		// This sends fewer fields than PushService's registration: it has no menhuID and no times.
		sAction.addJsonParam("PhoneType", 1);
		sAction.addJsonParam("IP", "");

		ProtocolManager.getProtocolManager().submitAction(sAction);
	}
}

/*
 * Started service that registers the device with a "devicebook" request, then polls "msg_getmsg"
 * and posts a notification for the first unread message. onStart does the setup once. It reads
 * ANDROID_ID, registers mReceiver for connectivity changes and for its own class-name action, and
 * starts a timer that keeps retrying registration until a reply parses, and polls on each run. The
 * static HAVINGNEW flag and the "push.news.action" broadcast tell other screens that a message is
 * waiting; a notification tap clears the flag through mReceiver.
 */
package com.jaldevex.shimujiajumenh.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.view.ecommerce.NotificationActivity;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
	private Timer timer = new Timer();
	private NotificationManager nm;
	
	/**
	 * The flag is true from the moment a notification is posted until that notification is tapped.
	 */
	public static boolean HAVINGNEW = false;
	private String androidId;

	/**
	 * Failure count shared by both requests: onError steps it through 1, 2 and 3, then resets it
	 * to 0 on the fourth failure.
	 */
	private int error = 0;
	/**
	 * Set once a devicebook reply parses, whatever its flag value; after that, neither the timer
	 * nor connectivity changes register again.
	 */
	private boolean isDevicebook = false;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				boolean triggerAlarm = false;
				ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				// Either the Wi-Fi or the mobile state being connected triggers registration. A
				// device without a mobile radio has no mobile NetworkInfo, which counts as not
				// connected.
				NetworkInfo.State netState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
				
				if(NetworkInfo.State.CONNECTED == netState){
					triggerAlarm = true;
				}
				
				NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				netState = mobile == null ? null : mobile.getState();
				
				if(NetworkInfo.State.CONNECTED == netState){
					triggerAlarm = true;
				}
				
				// Registration happens only once a network is connected, and only until one reply
				// has been parsed.
				if(triggerAlarm && !isDevicebook){
					registerDevice();
				}
			}else{
				// notification clicked: clear the flag and open the push list
				HAVINGNEW = false;
				sendBroadcast(new Intent("push.news.action"));
				Intent intent2 = new Intent(getApplicationContext(),
						NotificationActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required here because a service has no activity task
				// to start the activity into.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Started both by the app and at boot: a second start must not register the receiver and
		// the timer again (two polls race their notifications, a tap would open the list twice).
		if (nm != null) {
			return;
		}
		
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		// The class-name action is the one the notification's PendingIntent broadcasts, so taps
		// arrive in mReceiver's else branch.
		IntentFilter filter = new IntentFilter(
				PushService.class.getName());
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		registerDevice();
		
		// The first run comes after 15 s (15 * 1000 ms), then every hour (60 * 60 * 1000 =
		// 3,600,000 ms), on the Timer's own background thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if(!isDevicebook){
					registerDevice();
				}
				downloadData();
			}
		}, 15 * 1000, 60 * 60 * 1000L);
	}
	
	private void registerDevice(){
		SoapAction<Integer> action = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"devicebook") {
			@Override
			protected Integer parseJson(String responseResult) throws Exception {
				int errorCode = 0;
				JSONObject jsonObj = new JSONObject(responseResult);
				
				if(!jsonObj.isNull("flag")){
					errorCode = jsonObj.getInt("flag");
				}
				// A parse failure throws before this line, leaving the flag false so the next tick
				// tries again.
				isDevicebook = true;
				return errorCode;
			}
		};
		action.addJsonParam("UUID", androidId);
		action.addJsonParam("PhoneType", 1);
		action.addJsonParam("menhuID", 1823);
		action.addJsonParam("IP", "");
		// "HH" is the 24-hour hour, so 13:05 is sent as 13:05.
		action.addJsonParam("times", DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
		action.setActionListener(new SoapAction.ActionListener<Integer>() {

			@Override
			public void onSucceed(Integer result) {
				
			}

			@Override
			public void onError(int resultCode) {
				if(error < 3){
					error ++;
				}else{
					error = 0;
				}
			}
		});
		
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			unregisterReceiver(mReceiver);
			// A cancelled Timer cannot be scheduled again; a later start of the service gets a new
			// instance with a fresh Timer.
			timer.cancel();
		}catch(Exception e){
			
		}
	}

	private void downloadData() {
		SoapAction<Integer> sAction = new SoapAction<Integer>(
				SoapAction.ACTION_TYPE.ACTION_COMMON,"msg_getmsg") {

			@Override
			protected Integer parseJson(String responseResult) throws Exception {
				int errorCode = 0;
				JSONObject result = new JSONObject(responseResult);
				if (!result.isNull("flag")) {
					errorCode = result.getInt("flag");
					// msg is read as text and parsed as a JSON array, and only when flag is
					// present.
					JSONArray msgArray = new JSONArray(result.getString("msg"));
					if (errorCode == 1 && msgArray.length() > 0) {
						for (int i = 0; i < msgArray.length(); i++) {
							// result is reused for each message object. Example: for msg
							// [{isRead:1},{isRead:0,content:"A"},{isRead:0,content:"B"}], one
							// notification with text A is posted and the loop stops.
							result = msgArray.getJSONObject(i);

							// notify only for the first unread message
							if (!result.isNull("isRead")
									&& result.getInt("isRead") == 0) {

								// Tapping the notification broadcasts this action, and mReceiver
								// opens NotificationActivity.
								Intent intent = new Intent(
										PushService.class.getName());
								Notification notify = new Notification.Builder(
										getApplicationContext())
										.setSmallIcon(R.drawable.ic_launcher)
										.setTicker(getResources().getString(R.string.app_name))
										.setWhen(System.currentTimeMillis())
										.setContentTitle(getString(R.string.app_name))
										.setContentText(result.getString("content"))
										.setContentIntent(PendingIntent.getBroadcast(
												PushService.this, 0, intent,
												PendingIntent.FLAG_CANCEL_CURRENT))
										.build();
								notify.defaults |= Notification.DEFAULT_SOUND;
								notify.flags |= Notification.FLAG_AUTO_CANCEL;
								// Because the notification id is always R.string.app_name, each
								// new message replaces the previous notification instead of adding
								// another.
								nm.notify(R.string.app_name, notify);
								HAVINGNEW = true;
								sendBroadcast(new Intent("push.news.action"));
								return errorCode;
							}
						}
					}
				}
				return errorCode;
			}
		};

		sAction.setActionListener(new SoapAction.ActionListener<Integer>() {

			@Override
			public void onSucceed(Integer result) {
				
			}

			@Override
			public void onError(int resultCode) {
				if(error < 3){
					error ++;
				}else{
					error = 0;
				}
			}
		});

		sAction.addJsonParam("AccountID", "1823");
		sAction.addJsonParam("UUID", androidId);
		sAction.addJsonParam("PhoneType", 1);
		sAction.addJsonParam("IP", "");

		ProtocolManager.getProtocolManager().submitAction(sAction);
	}
}

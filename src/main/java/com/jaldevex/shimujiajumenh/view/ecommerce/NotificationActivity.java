/*
 * Shows a list of push messages fetched from the server and lets the user open a message's link.
 * onCreate builds the screen and creates PushAdapter, whose constructor submits the msg_getmsg
 * request and shows a progress dialog. On success parseJson fills the adapter's list and caches
 * it; on failure onError reloads the cached list instead. Both paths post an empty message to the
 * handle Handler, which makes the adapter redraw. Tapping a row with a usable URL reports the
 * click with msg_clickurl and then opens that URL.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.PushEntryData;
import com.jaldevex.shimujiajumenh.utils.FileCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends Activity {
	private ProgressDialog mProgressDialog;
	private String androidId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ec_more_push);
		
	    // Read before the adapter is created, because the PushAdapter constructor sends this value
	    // as the UUID parameter; reading it after the adapter is built would send null.
	    androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		ListView listView = (ListView) findViewById(R.id.list);
		((TextView)this.findViewById(R.id.ec_title)).setText(R.string.push_title);
		((ImageButton)findViewById(R.id.ec_back))
		   .setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  NotificationActivity.this.finish();
			  }
		   });
		// Creating the adapter is what starts the fetch: its constructor submits the request and
		// shows the loading dialog, so the list starts empty and fills in when the handler fires.
		this.adapter = new PushAdapter();
	    listView.setAdapter(adapter);
	    listView.setBackgroundColor(Color.WHITE);
	}
	public class PushAdapter extends BaseAdapter {
	  /**
	   * Starts empty. parseJson appends entries to it, and onError replaces it with the cached
	   * copy; if the cache returns null, getCount reports 0 rows.
	   */
	  private ArrayList<PushEntryData> list;
	  public PushAdapter() {
		  list = new ArrayList<PushEntryData>();
		  SoapAction<Integer> sAction = new SoapAction<Integer>
		    (SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_getmsg") {
              @Override
			  protected Integer parseJson(String jsonString) throws Exception {
            	  PushEntryData entry;
    			  JSONArray array;
            	  JSONObject json = new JSONObject(jsonString);
				  int flag = 0;
				  if (!json.isNull("flag")) {
					  flag = json.getInt("flag");
					  array = new JSONArray(json.getString("msg"));
					  if (flag == 1 && array.length() > 0) {
						  for (int i = 0; i < array.length(); i++) {
							  json = array.getJSONObject(i);
							  entry = new PushEntryData();
							  entry.id = json.getInt("id");
							  entry.content = json.getString("content");
							  if (!json.isNull("url"))
							     entry.url = json.getString("url");
							  entry.date = json.getString("time");
							  list.add(entry);
						  }
						  // The whole list is cached under "push", the same key that onError reads
						  // back when the request fails.
						  FileCache.getInstance().put("push", list, true);
						  // The redraw goes through the handle Handler, which runs
						  // notifyDataSetChanged on the thread that created the activity.
						  handle.sendEmptyMessage(1);
					  }
				  }
				  return flag;
			  }		  
            };
            // The request sends a fixed AccountID, the device ANDROID_ID as UUID, PhoneType 1 and
            // an empty IP.
            sAction.addJsonParam("AccountID","1823");     
            sAction.addJsonParam("UUID", androidId);
            sAction.addJsonParam("PhoneType", 1);      
            sAction.addJsonParam("IP", "");	      
            sAction.setActionListener(new SoapAction.ActionListener<Integer>() {
            @Override
            public void onSucceed(Integer result) {
              if(mProgressDialog.isShowing())
                  mProgressDialog.dismiss();
            }
		    @Override
		    public void onError(int errorCode) {
                // fall back to the cached messages
                try {
                  // Falls back to the last list that was fetched successfully; a failed cast or
                  // lookup is swallowed, and the list stays as it was.
                  list = (ArrayList<PushEntryData>)FileCache.getInstance().get("push");
                  handle.sendEmptyMessage(1);
                }catch (Exception ex) {
                }
                if(mProgressDialog.isShowing())
                   mProgressDialog.dismiss();	
		    }});
            ProtocolManager.getProtocolManager().submitAction(sAction);
            showProgress();
	  }
	  /**
	   * Shows the one shared dialog, creating it on first use, and schedules a dismiss after 16000
	   * ms so it closes even if no callback arrives; errors from that dismiss are swallowed.
	   */
	  protected void showProgress(){
		   if (mProgressDialog == null) {
			   mProgressDialog = ProgressDialog.show(NotificationActivity.this, null, getString(R.string.loading));
		   } else if(!mProgressDialog.isShowing()){
			   mProgressDialog.show();
		   }
		   new Handler().postDelayed(new Runnable() {
			 public void run() {
				 try {
					mProgressDialog.dismiss();
				 }catch (Exception ex) {
				 }
			 }
		   }, 16000);
	  }
	  @Override
	  public int getCount() {
		  return (null != list) ? list.size() : 0;
	  }
	  @Override
	  public Object getItem(int position) {
		// Returns the position, not the entry; getView and the click listener read entries from
		// list and from the view tag instead.
		return position;
	  }
	  @Override
	  public long getItemId(int position) {
 		  return position;
	  }
	  @Override
	  public View getView(int position, View convertView,  ViewGroup parent) {
  		  View view = getLayoutInflater().inflate(R.layout.list_push_item, null);
   		  PushEntryData entry = list.get(position);
		  ((TextView)view.findViewById(R.id.title)).setText(entry.content);
		  ((TextView)view.findViewById(R.id.snipping)).setText(entry.date);
   		  // The entry is stored as the tag so that the one shared click listener can tell which
   		  // message was tapped.
   		  view.setTag(entry);
		  // Only URLs longer than 5 characters make the row clickable. Shorter or null URLs hide
		  // the arrow and add no listener; for example, "http" (4 characters) gets no listener.
		  if (entry.url != null && entry.url.length() > 5)
			  view.setOnClickListener(itemClickListener);
		  else
		      view.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
		  return view;
       }
	   
	   private View.OnClickListener itemClickListener = new View.OnClickListener() {
		      public void onClick(View v) { 
		    	  final PushEntryData entry = (PushEntryData)v.getTag();
		          SoapAction<Integer> sAction = new SoapAction<Integer>
				     (SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_clickurl") {
		              @Override
					  protected Integer parseJson(String jsonString) throws Exception {
		            	  JSONObject json = new JSONObject(jsonString);
						  int flag = 0;
						  if (!json.isNull("flag")) {
							  flag = json.getInt("flag");
						  }
						  return flag;
		              }		  
				  };
				  sAction.addJsonParam("AccountID","1823");     
				  sAction.addJsonParam("PhoneType", 1);  
				  sAction.addJsonParam("msgid", entry.id);
				  // Submitted without a listener, so the result of the click report is ignored and
				  // the URL opens right away.
				  ProtocolManager.getProtocolManager().submitAction(sAction);
			      // Any failure to start a viewer for the URL, such as a URI that no app handles,
			      // is swallowed.
			      try {
			      	  if (entry.url != null) {
			              Intent intent = new Intent(Intent.ACTION_VIEW, 
			                                      Uri.parse(entry.url));
			              NotificationActivity.this.startActivity(intent);
			      	  }
			       } catch (Exception ex) {
			       }		          
		    }
	    };
	};
    private PushAdapter adapter;
    /**
     * Created together with the activity, so it is bound to that thread's looper. Every message,
     * whatever its what value, only refreshes the list.
     */
    private Handler handle = new Handler() {
      @Override
      public void handleMessage(Message msg) {
 		 adapter.notifyDataSetChanged();
      }
	};
}

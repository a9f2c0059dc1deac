/*
 * Shows company details from the application's cached home result and turns taps on the phone,
 * email and website rows into a dialer, an email-app chooser or an in-app web page. onCreate wires
 * the clicks and then fills the views through bindData when a home result exists. onClick reads
 * each value back from its text view, so every action uses whatever bindData wrote there, or the
 * layout's own text when nothing was bound.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.Util;

public class AboutActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_about);
		((TextView)findViewById(R.id.ec_title)).setText(R.string.aboutUS);
		findViewById(R.id.ec_back).setOnClickListener(this);
		// The name row has no case in onClick, so a tap on it reaches the default branch and does
		// nothing.
		findViewById(R.id.company_name).setOnClickListener(this);
		findViewById(R.id.company_phone).setOnClickListener(this);
		findViewById(R.id.company_email).setOnClickListener(this);
		findViewById(R.id.company_website).setOnClickListener(this);

		// With no cached home result, bindData is skipped and the text views keep their layout
		// values.
		HomeResult rst= WiseSiteApplication.getContext().getHomeResult();
		if(rst!=null){
			bindData(rst.getAbout());
		}
	}
	
	private void bindData(HomeResult.AboutItem item){
		ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getLogoImageUrl(),(ImageView)findViewById(R.id.logo)));
		((TextView)findViewById(R.id.company_name_text)).setText(item.getName());
		((TextView)findViewById(R.id.company_phone_text)).setText(item.getPhone());
		((TextView)findViewById(R.id.company_email_text)).setText(item.getEmail());
		((TextView)findViewById(R.id.company_website_text)).setText(item.getOfficialWebsite());
		((TextView)findViewById(R.id.company_introduction)).setText(item.getDescription());
		
	}

	@Override
	public void onClick(View v) {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.ec_back:
				finish();
				break;
			case R.id.company_phone:
				it.setAction(Intent.ACTION_DIAL);  
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				it.setData(Uri.parse("tel:"+((TextView)findViewById(R.id.company_phone_text)).getText().toString()));  
				startActivity(it);
				break;
			case R.id.company_email:
				it.setAction(Intent.ACTION_SEND);  
				// The message/rfc822 type narrows the chooser to apps that handle email messages.
				it.setType("message/rfc822");  
				it.putExtra(Intent.EXTRA_EMAIL, new String[]{((TextView)findViewById(R.id.company_email_text)).getText().toString()});  
				startActivity(Intent.createChooser(it, "请选择邮件发送程序"));
				break;
			case R.id.company_website: 
				String url = ((TextView)findViewById(R.id.company_website_text)).getText().toString();
				// An empty website text opens nothing; the company name shown on screen becomes
				// the page title.
				if(!Util.isEmpty(url)){
				it.setClass(this, WebViewActivity.class);
				it.putExtra("url",url);
				it.putExtra("title",((TextView)findViewById(R.id.company_name_text)).getText().toString());
				startActivity(it);
				}
				break;

			default:
				break;
			}
		
	}

}

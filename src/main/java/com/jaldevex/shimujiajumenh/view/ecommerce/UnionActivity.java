/*
 * Shows the ec_more_union layout with its title set to the union string, and finishes when the
 * back control is tapped; it keeps no state and sets no result.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;

public class UnionActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_union);
		((TextView)findViewById(R.id.ec_title)).setText(R.string.union);
		findViewById(R.id.ec_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}

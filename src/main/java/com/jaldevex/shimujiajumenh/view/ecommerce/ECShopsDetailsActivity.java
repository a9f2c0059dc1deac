/*
 * Shows one shop. onCreate binds the ShopItem passed as "info.entry", or calls loadShop with
 * "intent.id". loadShop shows a progress dialog, submits getShopDetail, and dismisses the dialog
 * in both callbacks before binding or showing a toast. bindData fills the logo, name, level badge,
 * address and description, and makes the phone number open the dialer.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.action.ShopDetailAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ACTION_TYPE;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ActionListener;
import com.jaldevex.shimujiajumenh.protocol.result.ShopDetailResult;
import com.jaldevex.shimujiajumenh.protocol.result.ShopItem;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.ImageLoader.Imager;
import com.jaldevex.shimujiajumenh.utils.Util;

/**
 * 商家详情："info.entry"（ShopItem）或按 "intent.id" 从 getShopDetail 取得的商家：
 * 标志、名称、等级徽章、电话（点击拨号）、地址、简介。
 */
public class ECShopsDetailsActivity extends Activity {
	/**
	 * Assigned only by loadShop. It stays null when the shop came from the Intent, and
	 * dismissProgress allows for that.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_shop_details);

		((TextView) findViewById(R.id.ec_title)).setText(R.string.shop_detail_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ShopItem item = (ShopItem) getIntent().getSerializableExtra("info.entry");
		if (item != null) {
			bindData(item);
		} else {
			// If "intent.id" is missing, the request is sent with id "0".
			loadShop(getIntent().getIntExtra("intent.id", 0));
		}
	}

	private void loadShop(int id) {
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		ShopDetailAction action = new ShopDetailAction(ACTION_TYPE.ACTION_COMMON, "getShopDetail");
		action.addJsonParam("id", String.valueOf(id));
		action.setActionListener(new ActionListener<ShopDetailResult>() {
			@Override
			public void onSucceed(ShopDetailResult result) {
				dismissProgress();
				// A null result or null shop leaves the views as inflated, with no message.
				if (result != null && result.getShop() != null) {
					bindData(result.getShop());
				}
			}

			@Override
			public void onError(int resultCode) {
				dismissProgress();
				Util.toast(ECShopsDetailsActivity.this, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private void dismissProgress() {
		// isShowing keeps this from dismissing a dialog that is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void bindData(final ShopItem item) {
		ImageView logo = (ImageView) findViewById(R.id.shop_logo);
		// A URL of 5 characters or fewer leaves the logo view as it is in the layout.
		if (item.logoImageUrl != null && item.logoImageUrl.length() > 5) {
			ImageLoader.getInstance().DisplayImage(new Imager(item.logoImageUrl, logo));
		}
		((TextView) findViewById(R.id.shop_name)).setText(item.shopName);

		// 等级 2 银牌、3 金牌、4 钻石，其余不显示徽章
		ImageView level = (ImageView) findViewById(R.id.shop_level);
		// 0 marks "no badge", because drawable resource ids are never 0. For example, level 3
		// shows the golden badge, while level 1 or 5 hides the view.
		int badge = 0;
		if (item.level == 2) {
			badge = R.drawable.ec_shop_silver;
		} else if (item.level == 3) {
			badge = R.drawable.ec_shop_golden;
		} else if (item.level == 4) {
			badge = R.drawable.ec_shop_diamond;
		}
		if (badge != 0) {
			level.setImageResource(badge);
			level.setVisibility(View.VISIBLE);
		} else {
			level.setVisibility(View.GONE);
		}

		TextView phone = (TextView) findViewById(R.id.shop_phone);
		phone.setText(item.phone);
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只打开拨号盘，由用户确认拨出
				if (!Util.isEmpty(item.phone)) {
					// ACTION_DIAL only fills in the dialer, so it needs no call permission. The
					// number is prefixed with "tel:".
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone)));
				}
			}
		});
		((TextView) findViewById(R.id.shop_address)).setText(item.address);
		((TextView) findViewById(R.id.shop_intro)).setText(item.description);
	}
}

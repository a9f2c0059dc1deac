/*
 * Signs a member in. login checks the two fields and posts userName and password to the login
 * action. When the reply has flag 1 and a non-zero id, the LoginResult is stored under "isLogined"
 * in DataCache, and that cached object serves as the login state. getParent decides the mode.
 * Standalone, the screen finishes after success. Embedded in a parent, it hides the back button,
 * swaps the form for a status line, and onResume shows that status whenever a login is already
 * cached.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.Util;

import org.json.JSONObject;

/**
 * 会员登录：用户名和密码发给 login，成功的 LoginResult 存入 DataCache 的 "isLogined" 后关闭本页。
 * 作为标签页内嵌时（有父 Activity）不关闭（关闭子页会关掉整个容器），改为显示已登录的用户。
 */
public class LoginActivity extends Activity {
	private EditText mUserName;
	private EditText mPassword;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_login);

		((TextView) findViewById(R.id.ec_title)).setText(R.string.login_title);
		View back = findViewById(R.id.ec_back);
		// Embedded in a parent there is no previous screen to return to, so the back button is
		// hidden rather than wired.
		if (getParent() != null) {
			back.setVisibility(View.GONE);
		} else {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		mUserName = (EditText) findViewById(R.id.login_username);
		mPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		// Standalone, a cached login changes nothing here and the form stays visible.
		if (getParent() != null && lr != null) {
			showLoggedIn(lr);
		}
	}

	private void login() {
		// Only the user name is trimmed; the password is sent exactly as typed.
		String userName = mUserName.getText().toString().trim();
		String password = mPassword.getText().toString();
		if (Util.isEmpty(userName) || Util.isEmpty(password)) {
			Util.toast(this, R.string.login_empty);
			return;
		}

		SoapAction<LoginResult> action = new SoapAction<LoginResult>(SoapAction.ACTION_TYPE.ACTION_COMMON, "login") {
			@Override
			protected LoginResult parseJson(String json) throws Exception {
				return new LoginResult(new JSONObject(json));
			}
		};
		action.addJsonParam("userName", userName);
		action.addJsonParam("password", password);
		action.setActionListener(new SoapAction.ActionListener<LoginResult>() {
			@Override
			public void onSucceed(LoginResult result) {
				dismissProgress();
				// Both conditions must hold, so flag 1 with id 0 still counts as failure; on
				// failure the server's msg is preferred over the generic text when it is
				// non-empty.
				if (result.flag == 1 && result.id != 0) {
					DataCache.getInstance().put("isLogined", result);
					Util.toast(LoginActivity.this, R.string.login_success);
					if (getParent() == null) {
						finish();
					} else {
						showLoggedIn(result);
					}
				} else if (!Util.isEmpty(result.msg)) {
					Util.toast(LoginActivity.this, result.msg);
				} else {
					Util.toast(LoginActivity.this, R.string.login_failed);
				}
			}

			@Override
			public void onError(int resultCode) {
				dismissProgress();
				Util.toast(LoginActivity.this, R.string.connection_timeout);
			}
		});
		// 内嵌时对话框要挂在父 Activity 的窗口上
		mProgressDialog = ProgressDialog.show(getParent() == null ? this : getParent(), null, getString(R.string.loading));
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Hides the whole form and shows "login_as" formatted with the user name; nothing here brings
	 * the form back.
	 */
	private void showLoggedIn(LoginResult lr) {
		findViewById(R.id.login_form).setVisibility(View.GONE);
		TextView status = (TextView) findViewById(R.id.login_status);
		status.setText(getString(R.string.login_as, lr.userName));
		status.setVisibility(View.VISIBLE);
	}
}

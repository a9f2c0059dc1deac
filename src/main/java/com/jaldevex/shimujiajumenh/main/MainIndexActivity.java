/*
 * Runs the app's launch screen and then hosts its tab bar. It first asks the server for the
 * current client version; if that differs from the installed versionName, it offers to download an
 * APK and installs it only when the APK's signatures match the installed app's. Once the update
 * step is done or skipped, LoginMain registers for the app's switch broadcasts and, after a short
 * delay, mHandler requests home data. The theme read after that either starts another container
 * activity and finishes this one, or calls initIndexer to build a five-tab bar whose child
 * activities run through the LocalActivityManager inside mContainer. mSelectedTabId and themeId
 * are the state that selectTab, setDrawableById and mBroadcastReceiver share.
 */
package com.jaldevex.shimujiajumenh.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.more.FeedbackActivity;
import com.jaldevex.shimujiajumenh.protocol.action.HomeAction;
import com.jaldevex.shimujiajumenh.protocol.action.ModelAction;
import com.jaldevex.shimujiajumenh.protocol.action.UpdateAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;
import com.jaldevex.shimujiajumenh.protocol.result.ModelResult;
import com.jaldevex.shimujiajumenh.protocol.result.UpdateItem;
import com.jaldevex.shimujiajumenh.protocol.result.UpdateResult;
import com.jaldevex.shimujiajumenh.push.PushService;
import com.jaldevex.shimujiajumenh.utils.FileCache;
import com.jaldevex.shimujiajumenh.utils.Util;
import com.jaldevex.shimujiajumenh.view.ecommerce.AboutActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.CatalogActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.LbsActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.LoginActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.MoreActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.ShopActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.UnionActivity;
import com.jaldevex.shimujiajumenh.view.topic.MainContainerActivity;

import java.io.File;
import java.util.Arrays;

public class MainIndexActivity extends ActivityGroup {

	private ImageView mImageView;

	/**
	 * Message codes for the update flow go to handler; SHOW_INDEXED is sent only to mHandler.
	 */
	private static final int SHOW_INDEXED = 1;
	private static final int UPDATA_CLIENT = 100;
	private static final int GET_UNDATAINFO_ERROR = 101;
	private static final int DOWN_ERROR = 102;

	/**
	 * Starts as the home tab, so the first loadTab call selects home. selectTab updates it only
	 * after the new content is shown, so the previous tab can be reset first.
	 */
	private int mSelectedTabId = R.id.tab_home;
	private Dialog mDialog;
	/**
	 * Stays 0 until home data sets it. Values 0 to 4 choose the home tab's activity, values 5 to 8
	 * leave this activity, and the hide.tabs broadcast is ignored when it is 4.
	 */
	private int themeId = 0;// 系统主题id
	/**
	 * Assigned only in initIndexer, once the tab layout has replaced the loading layout.
	 */
	private FrameLayout mContainer;
	/**
	 * Written by getVersion's success callback before the comparison thread starts. downLoadApk
	 * later reads its URL, so a download depends on an earlier successful version check.
	 */
	private UpdateItem item;

	/**
	 * Shows the loading layout and starts the version check. Everything after this step is driven
	 * by callbacks and handler messages.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		this.mImageView = (ImageView) findViewById(R.id.loading_icon);
		this.mImageView.setImageResource(R.drawable.loading_logo);

		update();
	}

	/**
	 * Only delegates to getVersion.
	 */
	private void update() {
		getVersion();

	}

	/**
	 * Common continuation of every update outcome: same version, Cancel in the update dialog,
	 * version request error, and download error. mHandler was created on the main thread, so its
	 * delayed message runs there even when this is called from getVersion's worker thread.
	 */
	private void LoginMain() {
		// The 500 ms delay keeps the loading logo on screen before home data is requested.
		mHandler.sendEmptyMessageDelayed(SHOW_INDEXED, 500L);
		// The receiver registered here is unregistered in onDestroy. A registration failure is
		// only printed.
		try {
			IntentFilter filter = new IntentFilter("sw.login");
			filter.addAction("sw.product");
			filter.addAction("sw.sale");
			filter.addAction("sw.buy");
			filter.addAction("sw.shop");
			filter.addAction("sw.member");
			filter.addAction("sw.about");
			filter.addAction("sw.more");
			filter.addAction("sw.hot");
			filter.addAction("hide.tabs");
			filter.addAction("show.tabs");
			filter.addAction("sw.feedback");
			filter.addAction("push.news.action");
			registerReceiver(this.mBroadcastReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the downloaded file to the system package installer as a file Uri with the APK MIME
	 * type.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses, declares this app's own package name, carries at
	 * least one signature, and its signature array equals the installed one element by element in
	 * the same order. For example, an archive built for another package returns false before the
	 * installed signatures are read.
	 */
	private boolean isSignedLikeInstalled(File file) throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo archive = packageManager.getPackageArchiveInfo(
				file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		PackageInfo installed = packageManager.getPackageInfo(
				getPackageName(), PackageManager.GET_SIGNATURES);
		return Arrays.equals(installed.signatures, archive.signatures);
	}

	/**
	 * Reads versionName from the installed package. getVersion compares it as a plain string, so a
	 * server value of "1.2.0" against an installed "1.2" counts as different and leads to the
	 * update dialog.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/*
	 * 下载apk
	 */
	private void downLoadApk() {
		// Declared final so the download thread can dismiss it. It is also passed to
		// Util.getFileFromServer.
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// Runs the blocking download off the main thread. A failure in any step, including the
		// download, the signature check or starting the installer, dismisses the dialog and posts
		// DOWN_ERROR, and handler then continues with LoginMain.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = Util.getFileFromServer(item.getUrl(), pd);
					// A file that fails the check is deleted before the exception, so it never
					// reaches installApk.
					if (!isSignedLikeInstalled(file)) {
						file.delete();
						throw new Exception("apk signature mismatch");
					}
					// Keeps the progress dialog on screen for 3 s after the check passes, before
					// the installer is started.
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * OK starts downLoadApk. Cancel skips the update and goes on to LoginMain with the installed
	 * version.
	 */
	private void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage("新版本高端大气上档次，快来更新吧！");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginMain();
			}
		});
		builer.create().show();
	}

	/*
	 * 从服务器获取版本信息并进行版本比较
	 */
	private void getVersion() {
		// Submits the "upgradedVersion" request. On success the comparison runs on a new thread. A
		// matching version goes straight to LoginMain. A differing version posts UPDATA_CLIENT so
		// the dialog is built on the main thread. On error the user gets a toast and startup
		// continues.
		UpdateAction action = new UpdateAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "upgradedVersion");// 接口名称
		action.setActionListener(new SoapAction.ActionListener<UpdateResult>() {
			@Override
			public void onSucceed(UpdateResult result) {
				item = result.getItem();

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Compared with String.equals, so any textual difference, even extra
							// trailing parts, is treated as a new version. Exceptions here are
							// only printed.
							if (item.getVersion().equals(getVersionName())) {
								LoginMain();
							} else {
								Message msg = new Message();
								msg.what = UPDATA_CLIENT;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}

			@Override
			public void onError(int resultCode) {
                Util.toast(getApplication(), "获取版本号失败");
				LoginMain();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
    /**
     * Reads the "switchhome" extra from the Intent that launched this activity, not from the
     * argument. When it is true, the container is started in a new task that clears the old one.
     * Only the online theme 5, 7 and 8 paths call it.
     */
    private void switchHomePage(Intent intent){
		boolean isSwitchHome = getIntent().getBooleanExtra("switchhome", false);
		if (isSwitchHome){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
	}
	/**
	 * Main-thread handler for the update flow. Both error codes show a toast and then fall through
	 * to LoginMain, so startup goes on with the installed build.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",
						Toast.LENGTH_LONG).show();
				LoginMain();
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_LONG).show();
				LoginMain();
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The exit dialog is built once and reused. isShowing keeps both the down and up events of
		// one press from showing it twice. Back is consumed, so only the dialog can end the app.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mDialog == null) {
				mDialog = showDialog(true, getString(R.string.shortcut_notify),
						getString(R.string.exit_review), null,
						getString(R.string.cancel), null,
						getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Calls the application-level exit first, then ends the process
								// with status 0.
								WiseSiteApplication.getContext().exit();
								Runtime.getRuntime().exit(0);

							}
						});
			}
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Builds a dialog without showing it; the caller decides when to call show. A null title,
	 * message, button name or view leaves that part out, and the two listeners are attached only
	 * with their button names.
	 */
	public Dialog showDialog(final boolean isCenter, final String title,
			String msg, View contentView, String cancelbtnName,
			final DialogInterface.OnClickListener cancelbtnListener, String okbtnName,
			final DialogInterface.OnClickListener okbtnListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		if (msg != null) {
			builder.setMessage(msg);
		}
		if (cancelbtnName != null) {
			builder.setNegativeButton(cancelbtnName, cancelbtnListener);
		}
		if (okbtnName != null) {
			builder.setPositiveButton(okbtnName, okbtnListener);
		}
		if (contentView != null) {
			builder.setView(contentView);
		}
		return builder.create();
	}

	/**
	 * The receiver exists only after LoginMain has run. If unregistering fails, for example
	 * because LoginMain never ran, the exception is caught and printed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the loading layout with the tab layout and requests the "gettype" model. A null
	 * result registers mModelLoaded with the application, keyed by this class name, so loadTab can
	 * run when the model arrives. On error the cached "ModelAction" result is fed back through
	 * onSucceed, and nothing happens if no cached result exists.
	 */
	private void initIndexer() {
		setContentView(R.layout.activity_main_index);
		ModelAction modelAction = new ModelAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype");
		modelAction
				.setActionListener(new SoapAction.ActionListener<ModelResult>() {
					@Override
					public void onSucceed(ModelResult result) {
						if (result != null) {
							WiseSiteApplication.getContext().setModelResult(
									result);
							loadTab(result);
						} else {
							WiseSiteApplication.getContext().setOnModelReady(
									MainIndexActivity.class.getName(),
									mModelLoaded);
						}
					}

					@Override
					public void onError(int resultCode) {
						ModelResult result = (ModelResult) FileCache
								.getInstance().get("ModelAction");
						if (result != null) {
							onSucceed(result);
						}
					}
				});

		ProtocolManager.getProtocolManager().submitAction(modelAction);
		this.mContainer = (FrameLayout) findViewById(R.id.container);
		android.view.View.OnClickListener tabClick = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				selectTab(v.getId());
			}
		};
		findViewById(R.id.tab_home).setOnClickListener(tabClick);
		findViewById(R.id.tab_catalog).setOnClickListener(tabClick);
		findViewById(R.id.tab_lbs).setOnClickListener(tabClick);
		findViewById(R.id.tab_shop).setOnClickListener(tabClick);
		// The info tab is hidden and gets no click listener, so only five tabs are reachable by
		// touch.
		findViewById(R.id.tab_info).setVisibility(View.GONE);
		findViewById(R.id.tab_more).setOnClickListener(tabClick);

	}

	/**
	 * Resets the old tab's look, then applies the selected look to the new tab and shows the
	 * intent it returns. Because of this order, tapping the already selected tab (old id equal to
	 * new id) ends with the selected look and reloads its default content.
	 */
	private void selectTab(int tabId) {
		setDrawableById(mSelectedTabId, true);
		showTabContent(String.valueOf(tabId),
				setDrawableById(tabId, false));
		mSelectedTabId = tabId;

	}

	/**
	 * Highlights tabId but shows the caller's intent, not the default returned by setDrawableById.
	 * For example, sw.hot highlights More while showing UnionActivity.
	 */
	private void selectTab(int tabId, Intent intent) {
		setDrawableById(mSelectedTabId, true);
		setDrawableById(tabId, false);
		showTabContent(String.valueOf(tabId), intent);
		mSelectedTabId = tabId;

	}

	/**
	 * Sets one tab's icon and text color for the normal or selected state and returns that tab's
	 * default content intent. An unknown id returns null, and so does home when themeId is outside
	 * 0 to 4. For example, themeId 2 makes home open Theme2Activity. Every branch except home also
	 * makes tab_container visible.
	 */
	private Intent setDrawableById(int tabId, boolean isNormal) {

		Intent intent = null;
		TextView temp = (TextView) findViewById(tabId);
		int normalColor = getResources().getColor(R.color.tab_normal_text);
		int selectedColor = getResources().getColor(R.color.tab_selected_text);

		switch (tabId) {
		case R.id.tab_home:
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_normal), null, null);
				temp.setTextColor(normalColor);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_selected), null, null);
				temp.setTextColor(selectedColor);
			}
			// This choice is made on every call, including when resetting the old tab to normal,
			// and the caller ignores the intent in that case.
			if (themeId == 0) {
				intent = new Intent(this, IndexerActivity.class);
			} else if (themeId == 1) {
				intent = new Intent(this, Theme1Activity.class);
			} else if (themeId == 2) {
				intent = new Intent(this, Theme2Activity.class);
			} else if (themeId == 3) {
				intent = new Intent(this, Theme3Activity.class);
			} else if (themeId == 4) {
				intent = new Intent(this, Theme4Activity.class);
			}
			break;
		case R.id.tab_catalog:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.catalog_normal), null, null);
				temp.setTextColor(normalColor);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.catalog_selected), null, null);
				temp.setTextColor(selectedColor);
			}
			intent = new Intent(this, CatalogActivity.class);

			break;
		case R.id.tab_lbs:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.lbs_normal), null, null);
				temp.setTextColor(normalColor);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.lbs_selected), null, null);
				temp.setTextColor(selectedColor);
			}
			intent = new Intent(this, LbsActivity.class);

			break;
		case R.id.tab_shop:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.shop_normal), null, null);
				temp.setTextColor(normalColor);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.shop_selected), null, null);
				temp.setTextColor(selectedColor);
			}
			intent = new Intent(this, ShopActivity.class);
			break;
		case R.id.tab_info:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.vip_normal), null, null);
				temp.setTextColor(normalColor);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.vip_selected), null, null);
				temp.setTextColor(selectedColor);
			}
			intent = new Intent(this, LoginActivity.class);

			break;
		case R.id.tab_more:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				// PushService.HAVINGNEW chooses the "_n" icon variants for the More tab in both
				// states.
				if (PushService.HAVINGNEW) {
					temp.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.more_icon_normal_n), null, null);
				} else {
					temp.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.more_normal),
							null, null);
				}

				temp.setTextColor(normalColor);
			} else {
				if (PushService.HAVINGNEW) {
					temp.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.more_icon_selected_n), null,
							null);
				} else {
					temp.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources()
									.getDrawable(R.drawable.more_selected),
							null, null);
				}
				temp.setTextColor(selectedColor);
			}
			intent = new Intent(this, MoreActivity.class);
			break;
		default:
			break;
		}
		return intent;
	}

	/**
	 * Maps model tab items 1 to 5, in order, onto home, catalog, lbs, shop and more, using each
	 * item's title as the text and its id as the tag. It then reselects the current tab to paint
	 * it and load its content. A null model does nothing.
	 */
	private void loadTab(ModelResult mr) {
		if (mr != null) {
			((TextView) findViewById(R.id.tab_home)).setText(mr.getTabItem(1).title);
			((TextView) findViewById(R.id.tab_home)).setTag(mr.getTabItem(1).id);

			((TextView) findViewById(R.id.tab_catalog)).setText(mr.getTabItem(2).title);
			((TextView) findViewById(R.id.tab_catalog)).setTag(mr.getTabItem(2).id);

			((TextView) findViewById(R.id.tab_lbs)).setText(mr.getTabItem(3).title);
			((TextView) findViewById(R.id.tab_lbs)).setTag(mr.getTabItem(3).id);

			((TextView) findViewById(R.id.tab_shop)).setText(mr.getTabItem(4).title);
			((TextView) findViewById(R.id.tab_shop)).setTag(mr.getTabItem(4).id);

			((TextView) findViewById(R.id.tab_more)).setText(mr.getTabItem(5).title);
			((TextView) findViewById(R.id.tab_more)).setTag(mr.getTabItem(5).id);
			selectTab(mSelectedTabId);
		}
	}

	/**
	 * The tab id string is the child's key in the LocalActivityManager, so the More slot can hold
	 * MoreActivity, UnionActivity, FeedbackActivity or AboutActivity under one key. The child's
	 * decor view replaces whatever mContainer held. A null intent changes nothing, and failures
	 * are only logged.
	 */
	private void showTabContent(String id, Intent subWindows) {
		if (subWindows != null) {
			try {
				Window localWindow = getLocalActivityManager().startActivity(id,subWindows);
				this.mContainer.removeAllViews();
				this.mContainer.addView(localWindow.getDecorView());
			} catch (Exception e) {
				Log.w("MainIndexActivity", null, e);
			}
		}
	}

	/**
	 * Each broadcast first shows tab_container when the current layout has it, and then acts on
	 * its action. On the loading layout the view lookups return null, so those checks skip the
	 * visibility change.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (findViewById(R.id.tab_container) != null) {
				findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			}
			// Login opens as its own activity on top, not as tab content.
			if ("sw.login".equals(action)) {
				Intent inten = new Intent(MainIndexActivity.this,
						LoginActivity.class);
				startActivity(inten);

			} else if ("show.tabs".equals(action)) {
				if (findViewById(R.id.tab_container) != null) {
					findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
				}
			} else if ("hide.tabs".equals(action)) {
				// hide.tabs undoes the earlier show, except when themeId is 4.
				if (themeId != 4 && findViewById(R.id.tab_container) != null) {
					findViewById(R.id.tab_container).setVisibility(View.GONE);
				}
			} else if ("sw.product".equals(action)) {
				Intent inten = new Intent(MainIndexActivity.this,
						CatalogActivity.class);
				selectTab(R.id.tab_catalog, inten);
			} else if ("sw.sale".equals(action)) {
				Intent inten = new Intent(MainIndexActivity.this,
						LbsActivity.class);
				selectTab(R.id.tab_lbs, inten);
			} else if ("sw.hot".equals(action)) {
				Intent inten = new Intent(MainIndexActivity.this,
						UnionActivity.class);
				selectTab(R.id.tab_more, inten);
			} else if ("sw.feedback".equals(action)) {
				Intent inten = new Intent(MainIndexActivity.this,
						FeedbackActivity.class);
				inten.putExtra("isInMain", true);
				selectTab(R.id.tab_more, inten);
			} else if ("sw.buy".equals(action)) {
				Intent inten = new Intent(MainIndexActivity.this,
						CatalogActivity.class);
				inten.putExtra("isInMain", true);
				selectTab(R.id.tab_catalog, inten);
			} else if ("sw.shop".equals(action)) {
				// sw.shop and sw.more use each tab's default content intent.
				selectTab(R.id.tab_shop);

			} else if ("sw.about".equals(action)) {
				Intent inten = new Intent(MainIndexActivity.this,
						AboutActivity.class);
				inten.putExtra("isInMain", true);
				selectTab(R.id.tab_more, inten);
			} else if ("sw.more".equals(action)) {
				selectTab(R.id.tab_more);
			} else if ("push.news.action".equals(action)) {
				TextView temp = (TextView) findViewById(R.id.tab_more);
				// Only the More tab icon changes. Its selected state comes from mSelectedTabId.
				// HAVINGNEW picks the badged icon, matching the tab_more branch of
				// setDrawableById. The loading layout has no More tab to change.
				boolean isNormal = (mSelectedTabId != R.id.tab_more);
				if (temp != null) {
					int normalColor = getResources().getColor(
							R.color.tab_normal_text);
					int selectedColor = getResources().getColor(
							R.color.tab_selected_text);
					if (isNormal) {
						if (PushService.HAVINGNEW) {
							temp.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.more_icon_normal_n),
									null, null);
						} else {
							temp.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.more_normal), null, null);
						}
						temp.setTextColor(normalColor);
					} else {
						if (PushService.HAVINGNEW) {
							temp.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.more_icon_selected_n),
									null, null);
						} else {
							temp.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.more_selected), null,
									null);
						}
						temp.setTextColor(selectedColor);
					}

				}
			}
		}
	};

	/**
	 * Handles only SHOW_INDEXED. It requests home data, caches it under "HomeAction", stores it in
	 * the application, then parses the application's theme string to decide where startup
	 * continues.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_INDEXED:

				HomeAction action = new HomeAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype");
				action.setActionListener(new SoapAction.ActionListener<HomeResult>() {

					@Override
					public void onSucceed(HomeResult result) {
						// 存储数据
						FileCache.getInstance().put("HomeAction",
								result, true);
						WiseSiteApplication.getContext().setHomeResult(result);

						String theme = WiseSiteApplication.getContext().getWiseTheme();
						themeId = Integer.valueOf(theme);
						// Themes 5, 7 and 8 all open ECMainContainerActivity, with "ecmodel" set
						// to the same number; theme 6 opens MainContainerActivity. finish()
						// removes this activity, so back does not return to the loading screen.
						// Any other value keeps this activity and builds the tab bar.
						if (themeId == 5) {
							Intent intent = new Intent(MainIndexActivity.this,
									ECMainContainerActivity.class);
							switchHomePage(intent);
							intent.putExtra("ecmodel", 5);
							startActivity(intent);
							finish();
						} else if (themeId == 6) {
							Intent intent = new Intent(MainIndexActivity.this,
									MainContainerActivity.class);
							startActivity(intent);
							finish();
						} else if (themeId == 7){
							Intent intent = new Intent(MainIndexActivity.this,
									ECMainContainerActivity.class);
							switchHomePage(intent);
							intent.putExtra("ecmodel", 7);
							startActivity(intent);
							finish();
						} else if (themeId == 8) {
							Intent intent = new Intent(MainIndexActivity.this,
									ECMainContainerActivity.class);
							switchHomePage(intent);
							intent.putExtra("ecmodel", 8);
							startActivity(intent);
							finish();
						}else {
							initIndexer();
						}
					}

					// Falls back to the last cached home data and routes through unlineData.
					@Override
					public void onError(int resultCode) {
						HomeResult home = (HomeResult) FileCache.getInstance()
								.get("HomeAction");
						unlineData(home);
					}
				});

				ProtocolManager.getProtocolManager().submitAction(action);
				break;
			}
		}
	};

	/**
	 * Offline counterpart of the success path. It stores the given result and routes by theme the
	 * same way, but without writing the cache and without switchHomePage's task flags.
	 */
	private void unlineData(HomeResult result) {
		WiseSiteApplication.getContext().setHomeResult(result);

		String theme = WiseSiteApplication.getContext().getWiseTheme();
		themeId = Integer.valueOf(theme);
		if (themeId == 5) {
			Intent intent = new Intent(MainIndexActivity.this,
					ECMainContainerActivity.class);
			intent.putExtra("ecmodel", 5);
			startActivity(intent);
			finish();
		} else if (themeId == 6) {
			Intent intent = new Intent(MainIndexActivity.this,
					MainContainerActivity.class);
			startActivity(intent);
			finish();
		} else if (themeId == 7){
			Intent intent = new Intent(MainIndexActivity.this,
					ECMainContainerActivity.class);
			intent.putExtra("ecmodel", 7);
			startActivity(intent);
			finish();
		} else if (themeId == 8) {
			Intent intent = new Intent(MainIndexActivity.this,
					ECMainContainerActivity.class);
			intent.putExtra("ecmodel", 8);
			startActivity(intent);
			finish();
		}else {

			initIndexer();
		}

	}

	/**
	 * Registered with the application only when the model request succeeds with a null result.
	 * onChanged reads the model stored there and builds the tabs from it.
	 */
	private final DataSetObserver mModelLoaded = new DataSetObserver() {
		@Override
		public void onChanged() {
			ModelResult mr = WiseSiteApplication.getContext().getModelResult();
			loadTab(mr);
		}
	};
}

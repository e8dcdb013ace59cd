/*
 * Runs the settings screen: it toggles push messages, clears the image cache, shows the app
 * version, opens the about page, logs out and runs an in-app update. The update is a chain through
 * an UpdatePresenter that gets this activity as its IUpdateCheck and IUpdateDownload view.
 * doUpdateApp creates the presenter and calls doCheckupdate, onHasUpdateInfo starts a download
 * through doDownloadNewVersion, and onDownloadSuccess hands the file to doInstall, which installs
 * only after hasSameSignature accepts it. mPresenter must be set before doCheckupdate or
 * doDownloadNewVersion runs, because both dereference it. Message and login state come from
 * SpfsUtil, which onCreate reads to set the checkbox and hide the logout button.
 */
package com.selverel.app.aeon.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.bgservice.BackgroundService;
import com.selverel.app.aeon.detail.activity.Act_AboutMlc;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.iview.IUpdateCheck;
import com.selverel.app.aeon.iview.IUpdateDownload;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.presenter.UpdatePresenter;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.path.CorePathUtil;
import com.selverel.core.update.UpdateEntity;
import com.selverel.core.update.UpdateUtils;
import com.selverel.core.util.DialogHelper;

import java.util.Arrays;

public class Act_Setting extends Activity implements View.OnClickListener,
		IUpdateCheck, IUpdateDownload {
	private CheckBox mCbOpenMsg;
	private Button mBtnBack;
	private View itemClearCache;
	private View itemCheckUpdate;
	private View itemAboutUs;
	private TextView mCacheSize;
	private Button btn_exit;

	ImageLoader mImageLoader;

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			startActivity(new Intent(Act_Setting.this, Act_Login.class));
		}
	};

	@Override
	protected void onPause() {
		// Umeng session statistics rely on each onPause being paired with the onResume below.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		mImageLoader = new ImageLoader(this);
		itemClearCache = findViewById(R.id.item_clear_cache);
		mCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		// Shown with a "K" suffix; the label is recomputed the same way after a cache clear.
		mCacheSize.setText(mImageLoader.getFileCacheSize() + "K");
		mCbOpenMsg = (CheckBox) findViewById(R.id.cb_switch);
		boolean status = SpfsUtil.messageIsOpen();
		mCbOpenMsg.setChecked(status);
		mCbOpenMsg.setOnClickListener(this);
		itemCheckUpdate = findViewById(R.id.item_check_update);
		itemAboutUs = findViewById(R.id.item_about_us);
		mBtnBack = (Button) findViewById(R.id.btn_title_back);
		mBtnBack.setOnClickListener(this);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		// Logging out only applies to a signed-in user, so the button is hidden otherwise.
		if (!SpfsUtil.isLogin()) {
			btn_exit.setVisibility(View.GONE);
		}
		itemClearCache.setOnClickListener(this);
		itemCheckUpdate.setOnClickListener(this);
		itemAboutUs.setOnClickListener(this);

		tv_version_num = (TextView) findViewById(R.id.tv_version_num);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// versionName "1.2.0" displays as "V1.2.0" after the label text.
			tv_version_num.setText("当前版本：V" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mPresenter = new UpdatePresenter(this, this, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_switch:
			// status is the value from before the click. The box is forced to its opposite so that
			// it matches what is stored, whatever the CheckBox toggled on its own.
			boolean status = SpfsUtil.messageIsOpen();
			mCbOpenMsg.setChecked(!status);
			SpfsUtil.openMessage(!status);

			// 通知后台本地推送服务，消息是打开还是关闭
			Intent tempIntent = new Intent(Act_Setting.this, BackgroundService.class);
			String msg;
			if (status) {
				msg = "关闭消息通知";
				// The extra is read back after openMessage, so it carries the new state. The toast
				// wording is picked from the old state, where true means messages are being turned
				// off.
				tempIntent.putExtra("message_open", SpfsUtil.messageIsOpen());

			} else {
				msg = "接收消息通知";
				tempIntent.putExtra("message_open", SpfsUtil.messageIsOpen());
			}
			startService(tempIntent);
			ToastUtil.show(msg);
			break;
		case R.id.item_clear_cache:
			mImageLoader.clearCache();
			ToastUtil.show("清理缓存成功");
			mCacheSize.setText(mImageLoader.getFileCacheSize() + "K");
			break;
		case R.id.item_check_update:
			doUpdateApp();
			break;
		case R.id.item_about_us:
			startActivity(new Intent(Act_Setting.this, Act_AboutMlc.class)
					.putExtra("mall_id", SpfsUtil.getMallId()));
			break;
		case R.id.btn_exit:
			ToastUtil.show("退出登录");
			// Logout clears the login flag and the user id, then returns RESULT_OK with an empty
			// intent so the calling screen can react.
			SpfsUtil.setLogin(false);
			SpfsUtil.setUserId("");
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void doUpdateApp() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			// The check is sent the device id from TelephonyManager and the versionCode as a
			// decimal string, for example 37 becomes "37".
			TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			String url = "https://app.mall.example:8080/mallapi/upgrade?";
			// Created here so that doCheckupdate and the later download callbacks have a presenter
			// to call.
			mPresenter = new UpdatePresenter(this, this, this);
			doCheckupdate(url, pi.versionCode + "", deviceId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doDownloadNewVersion(String url, String savePath,
			String fileName, UpdateEntity entity) {
		mPresenter.startDownload(url, savePath, fileName, entity);
	}

	@Override
	public void doInstall(String path) {
		// A file that fails the signature check is reported through the same dialog as a failed
		// download and is never installed.
		if (!hasSameSignature(path)) {
			onDownloadFailed();
			return;
		}
		UpdateUtils.installApk(this, path);
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and has a signature array equal to the installed app's, element by element and
	 * in order. Any null, empty array or lookup failure gives false.
	 */
	private boolean hasSameSignature(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onDownloadSuccess(String path) {
		Toast.makeText(this, "下载完成，准备安装...", Toast.LENGTH_SHORT).show();
		doInstall(path);
	}

	@Override
	public void onDownloadFailed() {
		// The failure dialog has a single button that just dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(Act_Setting.this);
		builder.setMessage("下载失败！");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog errorDialog = builder.create();
		errorDialog.show();
	}

	@Override
	public void onDownloadCancel() {}

	private UpdatePresenter mPresenter;
	private int mVersionCode;

	@Override
	public void doCheckupdate(String url, String versionCode, String deviceId) {
		mPresenter.checkUpdate(url, versionCode, deviceId);
	}

	@Override
	public void onHasUpdateInfo(UpdateEntity entity) {

		// A status of "1" means an update exists; anything else, including a null entity, shows
		// the up-to-date toast. The file name embeds the version, so "2.1" is saved as
		// update2.1.apk in the core download directory.
		if (entity != null && "1".equals(entity.status)) {
			String version = entity.version;
			String url = entity.url;
			String savepath = CorePathUtil.getInstance().getDownPath();
			String filename = "update" + entity.version + ".apk";
			if ("1".equals(entity.isForceUpdate)) {

			}

			try {
				mVersionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			doDownloadNewVersion(url, savepath, filename, entity);
		} else {
			DialogHelper.showToastShort(this, "已经是最新版本了");
		}

	}

	private TextView tv_version_num;
	private boolean isForceClose = false;
	private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (isForceClose) {
				finish();
			} else {
				dialog.dismiss();
			}
		}
	};
}

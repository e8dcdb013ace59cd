// Stand-in for the Umeng social SDK: base of the single-sign-on handlers. No real login happens;
// activity results handed to authorizeCallBack are only recorded.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final int requestCode;
	private int callbackCount;
	private int lastResultCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	/** The activity request code this handler answers to. */
	public int getRequestCode() {
		return requestCode;
	}

	/** Registers this handler in the shared SocializeConfig. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		callbackCount++;
		lastResultCode = resultCode;
	}

	public int getCallbackCount() {
		return callbackCount;
	}

	public int getLastResultCode() {
		return lastResultCode;
	}
}

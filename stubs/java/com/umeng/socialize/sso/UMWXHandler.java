// Stand-in for the Umeng social SDK: WeChat (friends / moments) handler.
package com.umeng.socialize.sso;

import android.content.Context;

/**
 * Ignores appSecret and never contacts WeChat, unlike Umeng's handler.
 */
public class UMWXHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 10086;

	private final String appId;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(REQUEST_CODE);
		this.appId = appId;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public boolean isToCircle() {
		return toCircle;
	}

	public String getAppId() {
		return appId;
	}
}

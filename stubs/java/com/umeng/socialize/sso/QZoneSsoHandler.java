// Stand-in for the Umeng social SDK: QQ zone handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5657;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(REQUEST_CODE);
	}
}

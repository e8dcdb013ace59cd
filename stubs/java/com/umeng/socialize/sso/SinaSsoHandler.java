// Stand-in for the Umeng social SDK: Sina weibo handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5659;

	public SinaSsoHandler() {
		super(REQUEST_CODE);
	}
}

// Stand-in for the Umeng social SDK: the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, SMS, EMAIL, GENERIC
}

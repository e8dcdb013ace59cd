// Stand-in for the Umeng social SDK: what is shared to one platform (text, title, link, image).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {

	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareImage;

	/** The platform this content is meant for. */
	public abstract SHARE_MEDIA getTargetPlatform();

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}

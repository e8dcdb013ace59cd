// Stand-in for the Umeng social SDK: the share controller. It opens no network and shows no UI: it
// records the text, title, link and image handed to it, the share-board requests and the posts, so
// a test can read them (see UMServiceFactory for static access).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	private final String descriptor;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareImage;
	private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final List<SHARE_MEDIA> postedPlatforms = new ArrayList<SHARE_MEDIA>();
	private int openShareCount;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** Default share text, used for every platform without its own content. */
	public void setShareContent(String content) {
		shareContent = content;
	}

	/**
	 * Sets the default share image (a UMImage) or the content for one platform (a BaseShareContent
	 * subclass). Platform content also becomes the "last" title/link/text/image read by the getters.
	 */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof UMImage) {
			shareImage = (UMImage) media;
		} else if (media instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) media;
			platformContents.put(content.getTargetPlatform(), content);
			if (content.getShareContent() != null) {
				shareContent = content.getShareContent();
			}
			if (content.getTitle() != null) {
				title = content.getTitle();
			}
			if (content.getTargetUrl() != null) {
				targetUrl = content.getTargetUrl();
			}
			if (content.getShareImage() != null) {
				shareImage = content.getShareImage();
			}
		}
	}

	/** Would open the share board; the stand-in only counts the request. */
	public void openShare(Activity activity, boolean forceLogin) {
		openShareCount++;
	}

	/**
	 * Would post to a platform; the stand-in records the platform and reports success to the
	 * listener on the main looper (onStart, then onComplete with StatusCode.ST_CODE_SUCCESSED).
	 */
	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		postedPlatforms.add(platform);
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, new SocializeEntity(descriptor));
				}
			});
		}
	}

	// ---- recorded state, for tests ----

	public String getShareContent() {
		return shareContent;
	}

	public String getShareTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	/** Content set for one platform, or null. */
	public BaseShareContent getPlatformContent(SHARE_MEDIA platform) {
		return platformContents.get(platform);
	}

	/** Platforms posted to, oldest first. */
	public List<SHARE_MEDIA> getPostedPlatforms() {
		return Collections.unmodifiableList(postedPlatforms);
	}

	/** How many times the share board was asked for. */
	public int getOpenShareCount() {
		return openShareCount;
	}

	/** Forgets everything recorded. */
	public void clearRecorded() {
		shareContent = null;
		title = null;
		targetUrl = null;
		shareImage = null;
		platformContents.clear();
		postedPlatforms.clear();
		openShareCount = 0;
	}
}

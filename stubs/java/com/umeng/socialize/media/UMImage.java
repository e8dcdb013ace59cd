// Stand-in for the Umeng social SDK: a share image given by URL, resource id or bitmap. Nothing is
// downloaded; the source is only kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {

	private String imageUrl;
	private int resId;
	private Bitmap bitmap;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The image URL, or null when made from a resource or bitmap. */
	public String getImageUrl() {
		return imageUrl;
	}

	/** The drawable resource id, or 0. */
	public int getResId() {
		return resId;
	}

	/** The bitmap, or null. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}

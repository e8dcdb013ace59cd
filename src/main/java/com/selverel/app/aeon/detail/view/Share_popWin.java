/*
 * Builds a popup anchored at the bottom that lists five share targets in a grid and shares through
 * the UMSocialService passed in. The constructor registers the platform handlers, loads one set of
 * title, text, image and link into the controller for every target, then inflates the grid and
 * wires its clicks; this class offers no way to change the content afterwards. A grid click closes
 * the popup and calls postShare for the platform at that position, and the result is reported as a
 * toast. The cancel text and touches on the area above the grid only close the popup.
 */
package com.selverel.app.aeon.detail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.util.ToastUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 底部弹出的分享面板：微信好友、微信朋友圈、新浪微博、QQ、QQ空间。
 * 创建时把标题、内容、图片和链接设置给各平台，点击平台后通过友盟分享。
 */
public class Share_popWin extends PopupWindow {

	/** 各开放平台申请的应用 key，发布前填入 */
	private static final String WX_APP_ID = "";
	private static final String WX_APP_SECRET = "";
	private static final String QQ_APP_ID = "";
	private static final String QQ_APP_KEY = "";

	/**
	 * PLATFORMS, PLATFORM_NAMES and PLATFORM_ICONS are read at the same grid position, so they
	 * must keep the same length and order; the adapter's count comes from PLATFORMS alone, so a
	 * shorter names or icons array would throw when that row is drawn.
	 */
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
	private static final String[] PLATFORM_NAMES = { "微信", "朋友圈", "新浪微博", "QQ", "QQ空间" };
	private static final int[] PLATFORM_ICONS = { R.drawable.umeng_socialize_wechat,
			R.drawable.umeng_socialize_wxcircle, R.drawable.umeng_socialize_sina_on,
			R.drawable.umeng_socialize_qq_on, R.drawable.umeng_socialize_qzone_on };

	private Activity mActivity;
	private UMSocialService mController;
	private LayoutInflater mInflater;
	private View mView;
	private GridView gird_funs;
	private TextView tv_cancel;

	/**
	 * @param controller
	 *            友盟分享服务
	 * @param activity
	 *            所在界面
	 * @param title
	 *            分享标题
	 * @param content
	 *            分享内容
	 * @param imgUrl
	 *            分享图片地址，可为空
	 * @param targetUrl
	 *            点击分享后打开的链接
	 */
	public Share_popWin(UMSocialService controller, Activity activity, String title, String content,
			String imgUrl, String targetUrl) {
		super(activity);
		mActivity = activity;
		mController = controller;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.layout_pop_share, null);

		// Both setup steps use the mActivity and mController assigned above, and setListeners
		// reads the views that getViews finds, so getViews has to run before setListeners.
		initPlatforms();
		setShareContent(title, content, imgUrl, targetUrl);
		getViews();
		setListeners();

		this.setContentView(mView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x10000000);
		this.setBackgroundDrawable(dw);
		// This listener only sees touches that no child took, such as those in the space above the
		// grid; it returns true for each one, so the down event is consumed and the matching up
		// event also arrives here.
		mView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点在分享面板上方时关闭
				int height = mView.findViewById(R.id.gird_funs).getTop();
				int y = (int) event.getY();
				// y and the grid's top are both measured from the top of mView: a release at y 40
				// with the grid starting at 120 closes the popup, while a release at 120 or lower
				// that no child took is swallowed and the popup stays open.
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					dismiss();
				}
				return true;
			}
		});
	}

	/** 注册各平台 */
	private void initPlatforms() {
		// Friends and moments use two handlers built from the same app id and secret;
		// setToCircle(true) turns the second one into the moments target.
		UMWXHandler wxHandler = new UMWXHandler(mActivity, WX_APP_ID, WX_APP_SECRET);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, WX_APP_ID, WX_APP_SECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// QQ and QZone are registered with the same app id and key.
		new UMQQSsoHandler(mActivity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		new QZoneSsoHandler(mActivity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		// Sina is not added with addToSocialSDK like the others; it gets an SSO handler on the
		// controller's config instead.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/** 设置各平台的分享内容 */
	private void setShareContent(String title, String content, String imgUrl, String targetUrl) {
		// The text falls back to the title when content is null or only whitespace, and to an
		// empty string when the title is null as well; content "  " with title "New offer" gives
		// the text "New offer".
		String text = StringUtils.isBlank(content) ? (title == null ? "" : title) : content;
		// A blank image url falls back to the launcher icon resource, so each target always has an
		// image.
		UMImage image = StringUtils.isBlank(imgUrl) ? new UMImage(mActivity, R.drawable.ic_launcher)
				: new UMImage(mActivity, imgUrl);

		// The controller-level body is the text, one space, then the link, the same form the Sina
		// content uses below.
		mController.setShareContent(text + " " + targetUrl);
		mController.setShareMedia(image);

		// Each of the following content objects carries the same text, title, link and image and
		// is registered with setShareMedia for its own target type.
		WeiXinShareContent weixinContent = new WeiXinShareContent(image);
		weixinContent.setShareContent(text);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(targetUrl);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleContent = new CircleShareContent(image);
		circleContent.setShareContent(text);
		circleContent.setTitle(title);
		circleContent.setTargetUrl(targetUrl);
		mController.setShareMedia(circleContent);

		QQShareContent qqContent = new QQShareContent(image);
		qqContent.setShareContent(text);
		qqContent.setTitle(title);
		qqContent.setTargetUrl(targetUrl);
		mController.setShareMedia(qqContent);

		QZoneShareContent qzoneContent = new QZoneShareContent(image);
		qzoneContent.setShareContent(text);
		qzoneContent.setTitle(title);
		qzoneContent.setTargetUrl(targetUrl);
		mController.setShareMedia(qzoneContent);

		// 微博没有单独的链接，链接放在正文里
		SinaShareContent sinaContent = new SinaShareContent(image);
		sinaContent.setShareContent(text + " " + targetUrl);
		sinaContent.setTitle(title);
		sinaContent.setTargetUrl(targetUrl);
		mController.setShareMedia(sinaContent);
	}

	private void getViews() {
		gird_funs = (GridView) mView.findViewById(R.id.gird_funs);
		tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
	}

	private void setListeners() {
		// Grid cells come from PlatformAdapter in PLATFORMS order, so the clicked position indexes
		// straight into PLATFORMS.
		gird_funs.setAdapter(new PlatformAdapter());
		gird_funs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before postShare starts, so it is already gone whatever
				// the share goes on to show.
				dismiss();
				mController.postShare(mActivity, PLATFORMS[position], new SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						// Only ST_CODE_SUCCESSED counts as success; every other status code,
						// whatever its cause, shows the failure toast.
						if (eCode == StatusCode.ST_CODE_SUCCESSED) {
							ToastUtil.show("分享成功");
						} else {
							ToastUtil.show("分享失败");
						}
					}
				});
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 分享平台图标和名称 */
	private class PlatformAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PLATFORMS.length;
		}

		@Override
		public SHARE_MEDIA getItem(int position) {
			return PLATFORMS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are, and the icon and name are both set again on
			// every call, so a cell never keeps the previous platform's values.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.umeng_socialize_shareboard_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.umeng_socialize_shareboard_image);
			TextView name = (TextView) convertView.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
			image.setImageResource(PLATFORM_ICONS[position]);
			name.setText(PLATFORM_NAMES[position]);
			return convertView;
		}
	}
}

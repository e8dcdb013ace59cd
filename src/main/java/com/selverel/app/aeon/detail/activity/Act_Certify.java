/*
 * Shows a code passed in through intent extras: title, validity time, code number, an optional
 * explanation, and a QR image built from the code and its type. initData copies the extras into
 * fields before setViewsValue reads them, so the hook order from onCreate matters. The generated
 * bitmap is kept in a field so that onDestroy can recycle it.
 */
package com.selverel.app.aeon.detail.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.mining.app.zxing.util.ZxingBitmapUtil;
import com.selverel.app.aeon.R;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.log.SLog;

import org.apache.commons.lang.StringUtils;

// 展示二维码图片的页面
public class Act_Certify extends BaseActivity {

	private TextView tv_title = null;
	private TextView tv_time = null;
	private ImageView image = null;
	private TextView tv_num = null;
	private TextView tv_explain = null;
	/**
	 * Starting values are "" so that a missing extra shows empty text and makes the blank checks
	 * below fail.
	 */
	private String mTitle = "";
	private String mTime = "";
	private String mCode = "";
	private String mType = "";
	private String mExplain = "";
	/**
	 * Holds the generated QR bitmap until onDestroy frees it.
	 */
	private Bitmap bit=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_mycertify);

		initData();
		getViews();
		setViewsValue();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixel memory, and nulling the field stops a second recycle.
		if(bit!=null){
			bit.recycle();
			bit=null;
		}
	}

	@Override
	protected void initData() {
		// The hasExtra checks keep the "" default for any key the caller left out.
		if (getIntent() != null) {
			if (getIntent().hasExtra("title")) {
				mTitle = getIntent().getStringExtra("title");
			}
			if (getIntent().hasExtra("time")) {
				mTime = getIntent().getStringExtra("time");
			}
			if (getIntent().hasExtra("code")) {
				mCode = getIntent().getStringExtra("code");
			}
			if (getIntent().hasExtra("type")) {
				mType = getIntent().getStringExtra("type");
			}
			if (getIntent().hasExtra("explain")) {
				mExplain = getIntent().getStringExtra("explain");
			}
		}
	}

	@Override
	protected void getViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		image = (ImageView) findViewById(R.id.image);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
	}

	@Override
	protected void setViewsValue() {
		tv_title.setText(mTitle);
		tv_time.setText("有效期：" + mTime);
		tv_num.setText(mCode);
		// With no explanation the view is made INVISIBLE, so it keeps its space in the layout.
		if (StringUtils.isNotBlank(mExplain)) {
			tv_explain.setText(("说明：" + mExplain));
		} else {
			tv_explain.setVisibility(View.INVISIBLE);
		}
		// The QR image is built only when both code and type are non-blank; for example, code
		// "123" with type "2" encodes "aeon:123,2".
		if (StringUtils.isNotBlank(mCode)
				&& StringUtils.isNotBlank(mType)) {
			String encodeStr = "aeon:" + mCode + "," + mType;
			SLog.Console(encodeStr);
			try {
				// The result is kept in bit for onDestroy, and on WriterException the image view
				// is left without a bitmap.
				bit=ZxingBitmapUtil.createQRCode(encodeStr,
						400);
				if(bit!=null){
					image.setImageBitmap(bit);
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void setListeners() {

	}

}

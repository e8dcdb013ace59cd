/*
 * Image view for a staggered grid. Once the picture's size is set in mWidth and mHeight, it takes
 * the width given by its column and derives its height from the picture's ratio.
 */
package com.selverel.app.aeon.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流图片：按图片原始宽高比例计算自身高度，宽度随列宽。
 */
public class STGVImageView extends ImageView {

	/** 图片原始宽度，0 表示未知 */
	public int mWidth = 0;
	/** 图片原始高度，0 表示未知 */
	public int mHeight = 0;

	public STGVImageView(Context context) {
		super(context);
	}

	public STGVImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public STGVImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽高都已知时按比例定高，否则按普通 ImageView 测量
		if (mWidth > 0 && mHeight > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The multiplication is done in long to avoid int overflow. For example, a width of
			// 600 with a 400 by 300 picture gives 600 * 300 / 400 = 450.
			int height = (int) ((long) width * mHeight / mWidth);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

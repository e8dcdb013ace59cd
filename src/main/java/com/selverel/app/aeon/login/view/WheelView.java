/*
 * Builds a vertical picker from a ScrollView that wraps one LinearLayout of fixed-height TextView
 * rows. offset blank rows are padded above and below so that any real item can reach the middle
 * row. setItems pads the list and rebuilds the rows through initData, which sizes the view to
 * offset*2+1 rows and applies the pending selection through setSeletion. Each scroll recolours the
 * row nearest the middle. When a touch is released, scrollerTask polls the scroll position every
 * 50 ms until it stops changing, then snaps to the nearest row and reports the choice through
 * OnWheelViewListener.
 */
package com.selverel.app.aeon.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直滚动的文字列表，停止滚动时对齐到最近的一项，中间一行为选中项。
 * 上下各留 offset 个空行，使第一项和最后一项也能滚到中间。
 */
public class WheelView extends ScrollView {

	/** 每项高度，单位 dp */
	private static final int ITEM_HEIGHT_DP = 40;
	/** 滚动停止检测间隔 */
	private static final int NEW_CHECK_DURATION = 50;

	private static final int COLOR_SELECTED = Color.parseColor("#0288ce");
	private static final int COLOR_NORMAL = Color.parseColor("#bbbbbb");

	private Context context;
	private LinearLayout views;

	/** 含上下空行的全部项 */
	private List<String> items = new ArrayList<String>();
	/** 上下各空几行，可见行数为 offset * 2 + 1 */
	private int offset = 1;
	private int displayItemCount;
	/** 选中项在 items（含空行）中的下标 */
	private int selectedIndex = 1;
	/** 在调用 setItems 前设置的选中项（不含空行） */
	private int initSelection = 0;
	/**
	 * Pixel height of one row, set in init. All row arithmetic divides by it.
	 */
	private int itemHeight = 0;
	/**
	 * Scroll position from the previous poll. It is compared with the current position to tell
	 * when scrolling has stopped.
	 */
	private int initialY;
	private Runnable scrollerTask;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setVerticalScrollBarEnabled(false);
		// Converts 40 dp to pixels. At a display density of 2.0, for example, this gives 80 px.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
				context.getResources().getDisplayMetrics());

		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		// The ScrollView holds only this one child, and every row is added to it.
		this.addView(views);

		scrollerTask = new Runnable() {

			@Override
			public void run() {
				int newY = getScrollY();
				// Two equal readings 50 ms apart mean the scroll has stopped.
				if (initialY - newY == 0) {
					// 已停止滚动，对齐到最近的一项
					final int remainder = initialY % itemHeight;
					final int divided = initialY / itemHeight;
					if (remainder == 0) {
						selectedIndex = divided + offset;
						onSeletedCallBack();
					} else if (remainder > itemHeight / 2) {
						selectedIndex = divided + offset + 1;
						WheelView.this.post(new Runnable() {
							@Override
							public void run() {
								WheelView.this.smoothScrollTo(0, initialY - remainder + itemHeight);
								// The listener fires as soon as the smooth scroll starts, not when
								// it ends.
								onSeletedCallBack();
							}
						});
					} else {
						selectedIndex = divided + offset;
						WheelView.this.post(new Runnable() {
							@Override
							public void run() {
								WheelView.this.smoothScrollTo(0, initialY - remainder);
								onSeletedCallBack();
							}
						});
					}
				} else {
					// Still moving, so store this position and check again after another 50 ms.
					initialY = getScrollY();
					WheelView.this.postDelayed(scrollerTask, NEW_CHECK_DURATION);
				}
			}
		};
	}

	/**
	 * 上下空行数，在 setItems 之前调用
	 */
	public void setOffset(int offset) {
		// A negative offset becomes 0, which means no padding and a one-row view.
		this.offset = offset < 0 ? 0 : offset;
	}

	/**
	 * 设置选中项（下标不含空行）。可在 setItems 之前或之后调用
	 */
	public void setSeletion(int position) {
		initSelection = position < 0 ? 0 : position;
		// Before setItems has run, the value is only stored; initData applies it later.
		if (items.isEmpty()) {
			return;
		}
		int count = items.size() - offset * 2;
		// Clamps the position to the last real item. With 5 items, position 9 becomes 4. An empty
		// list has count 0, which gives position 0.
		final int p = Math.min(initSelection, Math.max(count - 1, 0));
		selectedIndex = p + offset;
		// Highlights the target row at once. The listener is not called here.
		refreshItemView(p * itemHeight);
		this.post(new Runnable() {
			@Override
			public void run() {
				// Runs later on the UI thread, so rows added in the same pass can be laid out
				// first.
				WheelView.this.scrollTo(0, p * itemHeight);
			}
		});
	}

	/**
	 * 设置全部选项
	 */
	public void setItems(List<String> list) {
		items.clear();
		// A null list leaves only blank padding rows.
		if (list != null) {
			items.addAll(list);
		}
		// 前后补空行
		for (int i = 0; i < offset; i++) {
			// Each pass adds one blank row at each end. With offset 2, [a, b] becomes ["", "", a,
			// b, "", ""].
			items.add(0, "");
			items.add("");
		}
		initData();
	}

	private void initData() {
		displayItemCount = offset * 2 + 1;
		views.removeAllViews();
		for (String item : items) {
			views.addView(createView(item));
		}
		// 控件高度正好显示 displayItemCount 行
		android.view.ViewGroup.LayoutParams lp = this.getLayoutParams();
		if (lp != null) {
			// For example, offset 1 with 80 px rows gives a height of 240 px, which is three
			// visible rows.
			lp.height = itemHeight * displayItemCount;
			this.setLayoutParams(lp);
		} else {
			this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					itemHeight * displayItemCount));
		}
		setBackgroundDrawable(new LineDrawable());
		// Reapplies a selection that was stored before the items arrived.
		setSeletion(initSelection);
	}

	private TextView createView(String item) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(COLOR_NORMAL);
		return tv;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemView(t);
	}

	/** 中间一行高亮 */
	private void refreshItemView(int y) {
		// Uses the same rounding as scrollerTask, so the highlight matches the row the wheel will
		// snap to.
		int position = y / itemHeight + offset;
		int remainder = y % itemHeight;
		if (remainder > itemHeight / 2) {
			position = position + 1;
		}
		int childSize = views.getChildCount();
		for (int i = 0; i < childSize; i++) {
			TextView itemView = (TextView) views.getChildAt(i);
			if (itemView == null) {
				return;
			}
			itemView.setTextColor(position == i ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	private void onSeletedCallBack() {
		// Blank padding rows are never reported. The index passed on leaves out the padding, so
		// selectedIndex 3 with offset 1 reports 2.
		if (null != onWheelViewListener && selectedIndex >= offset && selectedIndex < items.size() - offset) {
			onWheelViewListener.onSelected(selectedIndex - offset, items.get(selectedIndex));
		}
	}

	/**
	 * A slower fling still ends in a snap, because the polling task keeps reposting itself while
	 * the position changes.
	 */
	@Override
	public void fling(int velocityY) {
		// 降低惯性滚动速度
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only release or cancel starts polling for the scroll to stop.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			startScrollerTask();
		}
		return super.onTouchEvent(ev);
	}

	private void startScrollerTask() {
		initialY = getScrollY();
		this.postDelayed(scrollerTask, NEW_CHECK_DURATION);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	/**
	 * 选中项变化监听，selectedIndex 为选项下标（不含空行），item 为选项文字
	 */
	public interface OnWheelViewListener {
		public void onSelected(int selectedIndex, String item);
	}

	/** 背景：选中行上下两条分隔线 */
	private class LineDrawable extends Drawable {
		private Paint paint;

		LineDrawable() {
			paint = new Paint();
			paint.setColor(Color.parseColor("#83cde6"));
			paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
					context.getResources().getDisplayMetrics()));
		}

		@Override
		public void draw(Canvas canvas) {
			int width = getBounds().width();
			// The two lines border the middle row. With 80 px rows and offset 1, they sit at 80
			// and 160 px.
			float top = itemHeight * offset;
			float bottom = itemHeight * (offset + 1);
			// Each line runs from one sixth to five sixths of the view's width.
			canvas.drawLine(width / 6f, top, width * 5 / 6f, top, paint);
			canvas.drawLine(width / 6f, bottom, width * 5 / 6f, bottom, paint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}

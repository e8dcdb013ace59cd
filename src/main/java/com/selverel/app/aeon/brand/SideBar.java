/*
 * Draws the 27 index letters stacked in equal slots and turns vertical touch positions into
 * letters. While a finger is down it highlights the touched letter, fills the optional hint
 * TextView with it and calls the listener, but only when the letter changes. Lifting or cancelling
 * clears the highlight, the background and the hint.
 */
package com.selverel.app.aeon.brand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selverel.app.aeon.R;

/**
 * 右侧字母索引条：A 到 Z 和 #，手指按住滑动时回调当前字母，并在中间的提示框里显示该字母。
 */
public class SideBar extends View {

	/**
	 * The order matches getSortLetter's output, A to Z and then #, so a touched letter can be
	 * looked up in SortAdapter's sections.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into letters, -1 while nothing is touched.
	 */
	private int choose = -1;// 选中的字母
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置滑动时显示当前字母的提示框
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Example: height 540 gives 540 / 27 = 20 px per slot, and text size is the smaller of 16
		// px and 14 sp.
		int singleHeight = height / letters.length;
		float textSize = Math.min(singleHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		for (int i = 0; i < letters.length; i++) {
			// Reset for each letter because the highlighted letter changes color and boldness.
			paint.reset();
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of each slot, so slot i is drawn between i and i + 1
			// slot heights.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		int height = getHeight();
		// 点击位置对应的字母下标
		final int c = height > 0 ? (int) (y / height * letters.length) : -1;

		// Every action other than up and cancel, such as down and move, falls to the default case.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// Example: height 540 and y 100 give (int) (100 / 540 * 27) = 5, letter F. A y past
			// the bottom gives 27 or more and is ignored; a y just above the top truncates toward
			// zero and still picks A.
			if (oldChoose != c && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				// Stored only on a change, so a drag that stays in one slot calls the listener
				// once.
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true takes the whole gesture, so up and cancel always arrive here.
		return true;
	}

	/**
	 * 设置字母变化的监听
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}

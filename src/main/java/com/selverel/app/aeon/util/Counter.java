/*
 * Count-down timer built on CountDownTimer. Each tick writes the remaining time, formatted by
 * format, into the attached TextView; the finish step writes the finished text and then calls the
 * listener. Both the view and the listener are optional and are skipped when null.
 */
package com.selverel.app.aeon.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时：每个间隔把剩余时间写到 TextView（"HH:mm:ss"，超过一天为 "d天HH:mm:ss"），
 * 结束时显示 "已结束" 并通知 OnCountFinishedListener。
 */
public class Counter extends CountDownTimer {

	/**
	 * 倒计时结束监听
	 */
	public interface OnCountFinishedListener {
		void onFinish();
	}

	public static final String TEXT_FINISHED = "已结束";

	private TextView mTextView = null;

	private OnCountFinishedListener mListener = null;

	/**
	 * @param millisInFuture    倒计时总时长（毫秒）
	 * @param countDownInterval 刷新间隔（毫秒）
	 */
	public Counter(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnCountFinishedLisener(OnCountFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (mTextView != null) {
			mTextView.setText(format(millisUntilFinished));
		}
	}

	@Override
	public void onFinish() {
		if (mTextView != null) {
			mTextView.setText(TEXT_FINISHED);
		}
		if (mListener != null) {
			mListener.onFinish();
		}
	}

	/**
	 * 把毫秒数格式化为 "HH:mm:ss" 或 "d天HH:mm:ss"
	 */
	public static String format(long millis) {
		long totalSeconds = millis / 1000;
		// For example, 90,061,000 ms is 90,061 s, which gives 1 day, 1 hour, 1 minute and 1
		// second, so the result is 1天01:01:01.
		long days = totalSeconds / (24 * 3600);
		long hours = (totalSeconds % (24 * 3600)) / 3600;
		// The remainder by 3600 drops whole days and whole hours alike, since a day is a whole
		// number of hours.
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		// A fixed locale keeps the digits ASCII whatever the device language is.
		String hms = String.format(java.util.Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		return days > 0 ? days + "天" + hms : hms;
	}
}

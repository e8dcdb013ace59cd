package com.selverel.app.aeon.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.selverel.app.aeon.R;

import java.util.ArrayList;

/**
 * A bar of toggle buttons, one per filter. Tapping a button drops its filter view down below the
 * bar; tapping it again, picking another button or pressing back closes it. Only one drop-down is
 * open at a time.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private PopupWindow mPopupWindow;
	/** Index of the tab whose view is dropped down, -1 when none is. */
	private int mSelectPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Builds one button per text; the view at the same index is what the button drops down. Both
	 * lists must have the same size.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Any open drop-down is closed first, since it shows a view from the old set of tabs.
		closePopup();
		removeAllViews();
		mToggleButtons.clear();
		mViewArray.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// One button per view. Extra texts are ignored, and missing ones give a blank label.
		for (int i = 0; i < viewArray.size(); i++) {
			ToggleButton tButton = (ToggleButton) inflater.inflate(R.layout.toggle_button, this, false);
			// Width 0 with weight 1 splits the bar evenly among the buttons.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			addView(tButton, lp);
			mToggleButtons.add(tButton);
			mViewArray.add(viewArray.get(i));
			String text = i < textArray.size() ? textArray.get(i) : "";
			tButton.setText(text);
			// ToggleButton replaces its label with textOn or textOff on each check change, so all
			// three are set or the label would change.
			tButton.setTextOn(text);
			tButton.setTextOff(text);
			final int position = i;
			tButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(position);
				}
			});
		}
	}

	/**
	 * Shows the picked value on the button at position; also closes the drop-down, since a pick
	 * ends the choice.
	 */
	public void setTitle(String title, int position) {
		// Out-of-range positions are ignored.
		if (position < 0 || position >= mToggleButtons.size()) {
			return;
		}
		ToggleButton tButton = mToggleButtons.get(position);
		tButton.setText(title);
		tButton.setTextOn(title);
		tButton.setTextOff(title);
		closePopup();
	}

	public String getTitle(int position) {
		if (position < 0 || position >= mToggleButtons.size()) {
			return "";
		}
		return mToggleButtons.get(position).getText().toString();
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	/**
	 * Closes the open drop-down. Returns true when one was open, so the back press is used up.
	 */
	public boolean onPressBack() {
		if (isShowing()) {
			closePopup();
			return true;
		}
		return false;
	}

	private void toggle(int position) {
		// Must be read before closePopup, which resets mSelectPosition to -1.
		boolean wasOpen = isShowing() && mSelectPosition == position;
		closePopup();
		if (wasOpen) {
			return;
		}
		View content = mViewArray.get(position);
		// A view can only have one parent; it is detached from any earlier popup first.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		// One PopupWindow is reused, with its content swapped for each tab.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			mPopupWindow.setOutsideTouchable(false);
			// Not focusable and not outside-touchable, so the bar stays tappable and back presses
			// reach the activity. onPressBack is there to close it.
			mPopupWindow.setFocusable(false);
			// Every dismissal, from any path, unchecks the buttons through onDismiss.
			mPopupWindow.setOnDismissListener(this);
		} else {
			mPopupWindow.setContentView(content);
		}
		mSelectPosition = position;
		// Overrides the state each ToggleButton gave itself on tap, so only the open tab's button
		// stays checked.
		for (int i = 0; i < mToggleButtons.size(); i++) {
			mToggleButtons.get(i).setChecked(i == position);
		}
		mPopupWindow.showAsDropDown(this, 0, 0);
	}

	private void closePopup() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		uncheckAll();
	}

	private void uncheckAll() {
		mSelectPosition = -1;
		for (ToggleButton tButton : mToggleButtons) {
			tButton.setChecked(false);
		}
	}

	@Override
	public void onDismiss() {
		uncheckAll();
	}
}

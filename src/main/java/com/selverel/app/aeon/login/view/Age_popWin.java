/*
 * Shows a bottom-anchored popup with a wheel of four age ranges and a save button, and reports the
 * chosen range to one registered listener. The constructor inflates the layout, then runs
 * initData, getViews, setViewsValue and setListeners in that order, because the listeners need the
 * views found by getViews and the starting value set by initData. mValue is the state these parts
 * share: it starts at the default range, each wheel selection overwrites it, and the save button
 * hands it to the listener and closes the popup.
 */
package com.selverel.app.aeon.login.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selverel.app.aeon.R;

import java.util.Arrays;

public class Age_popWin extends PopupWindow {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private View mView;

    private WheelView wheel_view_wv = null;
    private Button btn_save;

    private static final String[] AGES = {"0-20", "20-40", "40-60", "60以上"};

    private OnSelectListener mListener = null;
    private String mValue = "";
    private int defaultSelect = 1;

    public Age_popWin(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.layout_popwin_age, null);

        // initData must run before setListeners so mValue already holds AGES[1], the same index
        // the wheel is given as its starting selection; saving without scrolling reports that
        // range.
        initData();
        getViews();
        setViewsValue();
        setListeners();

        this.setContentView(mView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // An ARGB colour with alpha 0x10 over black gives a barely visible dark backdrop behind
        // the popup content.
        ColorDrawable dw = new ColorDrawable(0x10000000);
        this.setBackgroundDrawable(dw);
        mView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a release above the wheel's top edge dismisses the popup, so taps on the
                // wheel or button area leave it open; every touch returns true, so this view
                // consumes all of them.
                int height = mView.findViewById(R.id.wheel_view_wv).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    protected void initData() {
        mValue = AGES[defaultSelect];
    }

    protected void getViews() {
        wheel_view_wv = (WheelView) mView
                .findViewById(R.id.wheel_view_wv);
        btn_save = (Button) mView.findViewById(R.id.btn_save);

    }

    protected void setViewsValue() {

    }

    protected void setListeners() {
        wheel_view_wv.setOffset(1);
        wheel_view_wv.setSeletion(defaultSelect);
        wheel_view_wv.setItems(Arrays.asList(AGES));
        wheel_view_wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mValue = item;
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed: the popup still closes and the value is simply not
                // reported.
                if(mListener!=null){
                    mListener.getAge(mValue);
                }
                dismiss();
            }
        });

    }

    public interface OnSelectListener {
        public void getAge(String age);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mListener = onSelectListener;
    }

}

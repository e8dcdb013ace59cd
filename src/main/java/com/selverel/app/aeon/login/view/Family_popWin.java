/*
 * Shows a bottom-anchored popup with a wheel of four household options and a save button, and
 * reports the chosen option to one registered listener. It inflates the same layout as the age
 * popup, so it depends on that layout holding the wheel_view_wv and btn_save ids. The constructor
 * calls initData, getViews, setViewsValue and setListeners in that order, because the listeners
 * need the found views and the starting value. mValue starts at the default option, each wheel
 * selection overwrites it, and the save button passes it on and closes the popup.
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

public class Family_popWin extends PopupWindow {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private View mView;

    private WheelView wheel_view_wv = null;
    private Button btn_save;

    private static final String[] FAMILYS = {"单身一人", "夫妻二人", "一家三口", "其他"};

    private OnSelectFamilyListener mListener = null;
    private String mValue = "";
    private int defaultSelect = 0;

    public Family_popWin(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.layout_popwin_age, null);

        // initData sets mValue to FAMILYS[0], matching the index later passed as the wheel's
        // starting selection, so saving without scrolling reports the first option.
        initData();
        getViews();
        setViewsValue();
        setListeners();

        this.setContentView(mView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // Alpha 0x10 over black gives a faint dark backdrop behind the popup content.
        ColorDrawable dw = new ColorDrawable(0x10000000);
        this.setBackgroundDrawable(dw);
        mView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the wheel's top edge dismisses the popup, while taps on the
                // wheel or button area keep it open; returning true makes this view consume every
                // touch.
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
        mValue = FAMILYS[defaultSelect];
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
        wheel_view_wv.setItems(Arrays.asList(FAMILYS));
        wheel_view_wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mValue = item;
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, the button still dismisses the popup and the value is
                // dropped.
                if (mListener != null) {
                    mListener.getFamily(mValue);
                }
                dismiss();
            }
        });

    }

    public interface OnSelectFamilyListener {
        public void getFamily(String family);
    }

    public void setOnSelectListener(OnSelectFamilyListener onSelectListener) {
        mListener = onSelectListener;
    }

}

/*
 * Shows a bottom-anchored popup with a two-item wheel and a save button, and reports the chosen
 * item to one registered listener. It inflates the layout also used by the age popup and looks up
 * the same wheel_view_wv and btn_save ids in it. The constructor runs initData, getViews,
 * setViewsValue and setListeners in that order, because wiring the listeners needs both the found
 * views and the starting value. mValue starts at the default item, is overwritten by each wheel
 * selection, and is handed to the listener when save is pressed, after which the popup closes.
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

public class Sex_popWin extends PopupWindow {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private View mView;

    private WheelView wheel_view_wv = null;
    private Button btn_save;

    private static final String[] SEX = {"男", "女"};

    private OnSelectSexListener mListener = null;
    private String mValue = "";
    private int defaultSelect = 0;

    public Sex_popWin(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.layout_popwin_age, null);

        // initData sets mValue to SEX[0], the same index given to the wheel as its starting
        // selection, so saving at once reports the first item.
        initData();
        getViews();
        setViewsValue();
        setListeners();

        this.setContentView(mView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // A black colour with alpha 0x10 gives an almost transparent backdrop.
        ColorDrawable dw = new ColorDrawable(0x10000000);
        this.setBackgroundDrawable(dw);
        mView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses only on a release above the wheel's top; taps lower down keep the
                // popup open, and returning true consumes every touch on this view.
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
        mValue = SEX[defaultSelect];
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
        wheel_view_wv.setItems(Arrays.asList(SEX));
        wheel_view_wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mValue = item;
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing listener is tolerated: the popup still closes without reporting
                // anything.
                if (mListener != null) {
                    mListener.getSex(mValue);
                }
                dismiss();
            }
        });

    }

    public interface OnSelectSexListener {
        public void getSex(String sex);
    }

    public void setOnSelectListener(OnSelectSexListener onSelectListener) {
        mListener = onSelectListener;
    }

}

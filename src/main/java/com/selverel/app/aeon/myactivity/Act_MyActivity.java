/*
 * Shows the current user's activities in three status tabs, loaded page by page from a server
 * through Volley into a pull-to-refresh list. onCreate builds the state, finds the views, sizes
 * the tab indicator and wires the clicks, then loads page 1 of the first tab. A tab click or a
 * pull resets or advances paramPage and calls loadingEventData, whose response handler checks that
 * the tab is still current and either hands the parsed rows to showMyActivityData or clears the
 * list. mState, paramPage, isPullDown and the single mDatas list are the state these callbacks
 * share.
 */
package com.selverel.app.aeon.myactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.myactivity.adapter.EventAdatpter;
import com.selverel.app.aeon.myactivity.bean.BeanRespActivity;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.Dip2PxUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_MyActivity extends BaseActivity implements OnClickListener {

    /**
     * Status codes sent to the server as the status parameter and stamped on each returned item;
     * their values 0, 1 and 2 match the multipliers used to place the indicator under tv_unuse,
     * tv_use and tv_outdate.
     */
    public static final int STATE_UNUSE = 0;
    public static final int STATE_USE = 1;
    public static final int STATE_OUTDATE = 2;

    /**
     * Number of tabs; the screen width and the indicator strip width are divided by it to get one
     * tab's width.
     */
    private static final int MOUDLE_COUNT = 3;

    private Button btn_title_back;
    private TextView tv_title;

    private LinearLayout ad_indicator;
    private LinearLayout ad_fake_indicator;
    private ImageView iv_indicator;
    private TextView tv_unuse;
    private TextView tv_use;
    private TextView tv_outdate;
    private RelativeLayout loading_view;

    private PullToRefreshListView lv_myactivity;

    /**
     * Taken from the application's shared queue when the activity instance is constructed, before
     * onCreate runs.
     */
    private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

    /**
     * Horizontal offset in pixels where the indicator is currently drawn; each slide starts from
     * it because setFillAfter only keeps the drawn image moved, not the view's layout position.
     */
    private int curLeft = 0;
    /**
     * Tab whose data is wanted; a response for any other status is ignored.
     */
    private int mState = STATE_UNUSE;

    private List<BeanRespActivity> mDatas;
    private EventAdatpter mAdapter;

    /**
     * Set when a next-page load starts and cleared by its answer; a failed page load then clears
     * the flag instead of wiping the list.
     */
    private boolean isPullDown = false;
    /**
     * Page of the latest request, starting at 1; showMyActivityData reads it to decide between
     * replacing and appending rows.
     */
    private int paramPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myevent);
        initData();
        getViews();
        setViewsValue();
        setListeners();

        loading_view.setVisibility(View.VISIBLE);
        loadingEventData(mState, paramPage);
    }

    @Override
    protected void initData() {
        mState = STATE_UNUSE;
        // mDatas is the one list every adapter here shows; later code clears and refills it in
        // place rather than replacing it.
        mDatas = new ArrayList<BeanRespActivity>();
        mAdapter = new EventAdatpter(Act_MyActivity.this, mDatas);
    }

    @Override
    protected void getViews() {
        btn_title_back = (Button) findViewById(R.id.btn_title_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        ad_indicator = (LinearLayout) findViewById(R.id.ad_indicator);
        ad_fake_indicator = (LinearLayout) findViewById(R.id.ad_fake_indicator);
        iv_indicator = (ImageView) findViewById(R.id.iv_indicator);
        tv_unuse = (TextView) findViewById(R.id.tv_unuse);
        tv_use = (TextView) findViewById(R.id.tv_use);
        tv_outdate = (TextView) findViewById(R.id.tv_outdate);

        loading_view = (RelativeLayout) findViewById(R.id.loading_view);
        lv_myactivity = (PullToRefreshListView) findViewById(R.id.lv_myactivity);
        lv_myactivity.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the end asks for the following page; any other mode, such as
                // pulling from the start, restarts at page 1 so the result replaces the list.
                switch (refreshView.getCurrentMode()) {
                case PULL_FROM_END:
                case MANUAL_REFRESH_ONLY:
                    // The page counter is raised before the response arrives and is rolled back
                    // only if the request fails in transport.
                    paramPage++;
                    isPullDown = true;
                    loadingEventData(mState, paramPage);
                    break;
                default:
                    paramPage = 1;
                    loadingEventData(mState, paramPage);
                    break;
                }
            }

        });

    }

    @Override
    protected void setViewsValue() {
        tv_title.setText("我的活动");
        lv_myactivity.setAdapter(mAdapter);
        // Example: on a 1080-pixel-wide display each tab is 360 pixels, so the indicator becomes a
        // bar 360 px wide and 3 dp tall.
        int tabWidth = getWindowManager().getDefaultDisplay().getWidth()
                / MOUDLE_COUNT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                tabWidth, Dip2PxUtil.dip2px(Act_MyActivity.this, 3));
        iv_indicator.setLayoutParams(lp);

    }

    @Override
    protected void setListeners() {
        btn_title_back.setOnClickListener(this);
        tv_unuse.setOnClickListener(this);
        tv_use.setOnClickListener(this);
        tv_outdate.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        TranslateAnimation animation;
        // Each tab branch acts only when the tab changes: it recolours the labels, slides the
        // indicator from curLeft to the tab's position, records that position, and reloads page 1
        // with the spinner showing.
        switch (v.getId()) {
            case R.id.tv_unuse:
                if (mState != STATE_UNUSE) {
                    mState = STATE_UNUSE;
                    initItems(mState);

                    // The target x is the strip width divided by three, times the tab index; the
                    // division happens first in integers, so a 1000-pixel strip gives 0, 333 and
                    // 666.
                    animation = new TranslateAnimation(curLeft,
                            ad_indicator.getWidth() / MOUDLE_COUNT * 0, 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    // A 100 ms linear slide; setFillAfter leaves the indicator at its end point
                    // once the animation finishes.
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    iv_indicator.startAnimation(animation);
                    // Records the new position so the next slide starts where this one ended.
                    curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 0;

                    loading_view.setVisibility(View.VISIBLE);
                    paramPage = 1;
                    loadingEventData(mState, paramPage);
                }

                break;
            case R.id.tv_use:
                if (mState != STATE_USE) {
                    mState = STATE_USE;
                    initItems(mState);
                    animation = new TranslateAnimation(curLeft,
                            ad_indicator.getWidth() / MOUDLE_COUNT * 1, 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    iv_indicator.startAnimation(animation);
                    curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 1;

                    loading_view.setVisibility(View.VISIBLE);
                    paramPage = 1;
                    loadingEventData(mState, paramPage);
                }
                break;
            case R.id.tv_outdate:
                if (mState != STATE_OUTDATE) {
                    mState = STATE_OUTDATE;
                    initItems(mState);
                    animation = new TranslateAnimation(curLeft,
                            ad_indicator.getWidth() / MOUDLE_COUNT * 2, 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    iv_indicator.startAnimation(animation);
                    curLeft = ad_indicator.getWidth() / MOUDLE_COUNT * 2;

                    loading_view.setVisibility(View.VISIBLE);
                    paramPage = 1;
                    loadingEventData(mState, paramPage);
                }
                break;
            case R.id.btn_title_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void initItems(int state) {
        // All three labels go back to black first, so exactly one label is highlighted for a known
        // state and none for any other value.
        tv_unuse.setTextColor(getResources().getColor(R.color.black));
        tv_use.setTextColor(getResources().getColor(R.color.black));
        tv_outdate.setTextColor(getResources().getColor(R.color.black));

        if (state == STATE_UNUSE) {
            tv_unuse.setTextColor(Color.parseColor("#ad0074"));
        } else if (state == STATE_USE) {
            tv_use.setTextColor(Color.parseColor("#ad0074"));
        } else if (state == STATE_OUTDATE) {
            tv_outdate.setTextColor(Color.parseColor("#ad0074"));
        }
    }

    private void loadingEventData(int status, int paramPage) {
        // The query is built by concatenation; status 1 and page 2 give status=1&userId=<stored
        // id>&currPageNum=2. Inside this method the name paramPage means the parameter, not the
        // field.
        String url = "https://app.mall.example:8080/mallapi/searchMyActivity?";
        url = url + "status=" + status;
        url = url + "&userId=" + SpfsUtil.getUserId();
        url = url + "&currPageNum=" + paramPage;

        JsonObjectRequest req = new JsonObjectRequest(Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The answer for a tab the user has left is dropped.
                        if (status != mState) {
                            return;
                        }
                        // Stops the pull indicator and hides the spinner before any branch, so
                        // every branch below leaves the list idle.
                        lv_myactivity.onRefreshComplete();
                        loading_view.setVisibility(View.GONE);
                        // A null body is reported the same way as a network failure.
                        if (null == response) {
                            ToastUtil
                                    .show(getResources().getString(
                                            R.string.net_work_error));
                        } else {
                            String result = response.optString("result");
                            // Only a result of "1" counts as success; a blank or any other value
                            // goes to the failure branch below.
                            if (StringUtils.isNotBlank(result)
                                    && "1".equalsIgnoreCase(result)) {
                                // Success ends any next-page load, whichever branch follows.
                                isPullDown = false;
                                String msg = response.optString("msg");
                                if (StringUtils.isBlank(msg)) {
                                    ToastUtil
                                            .show(getResources().getString(
                                                    R.string.net_work_error));
                                } else {
                                    // msg holds a JSON array that fastjson parses into
                                    // BeanRespActivity objects; an empty array still reaches
                                    // showMyActivityData, which on page 1 empties the list.
                                    List<BeanRespActivity> respActivities = JSON
                                            .parseArray(msg,
                                                    BeanRespActivity.class);
                                    if (null != respActivities
                                            && respActivities.size() > 0) {
                                        for (int i = 0; i < respActivities.size(); i++) {
                                            BeanRespActivity item = respActivities
                                                    .get(i);
                                            // Tags each item with the tab state the request was
                                            // sent with.
                                            item.setIsUsed(status);
                                        }
                                    }
                                    showMyActivityData(respActivities);
                                }
                            } else {
                                // A server-side failure during a next-page load only clears the
                                // flag and keeps the rows already shown; otherwise the data is
                                // emptied, the list hidden and the server's msg shown as a short
                                // toast.
                                if (isPullDown) {
                                    isPullDown = false;
                                } else {
                                    loading_view.setVisibility(View.GONE);
                                    if (null != mDatas) {
                                        mDatas.clear();
                                    }
                                    lv_myactivity.setVisibility(View.GONE);
                                    String msg = response.optString("msg");
                                    DialogHelper.showToastShort(
                                            Act_MyActivity.this, msg);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same cleanup as the response path: stop the pull indicator, report a
                        // network error and hide the spinner.
                        lv_myactivity.onRefreshComplete();
                        ToastUtil.show(getResources().getString(
                                R.string.net_work_error));
                        loading_view.setVisibility(View.GONE);
                        // A failed next-page load keeps the rows shown and asks for the same page
                        // next time; any other transport error hides the list and empties the data.
                        if (isPullDown) {
                            isPullDown = false;
                            // The qualified name reaches the field, because inside
                            // loadingEventData the plain name paramPage refers to the parameter.
                            Act_MyActivity.this.paramPage--;
                        } else {
                            lv_myactivity.setVisibility(View.GONE);
                            if (null != mDatas) {
                                mDatas.clear();
                            }
                        }
                    }
                });
        // Adds the request to the shared queue and starts its dispatchers; the result comes back
        // later through the listeners above.
        mRequestQueue.add(req);
        mRequestQueue.start();
    }

    /**
     * On page 1 the rows are replaced and a fresh adapter is bound over the same mDatas list;
     * later pages append and notify the existing adapter. The case is chosen by the field
     * paramPage as it stands when the response arrives.
     */
    private void showMyActivityData(List<BeanRespActivity> datas) {
        loading_view.setVisibility(View.GONE);
        if (paramPage == 1) {
            mDatas.clear();
            if (null != datas) {
                mDatas.addAll(datas);
            }
            mAdapter = new EventAdatpter(Act_MyActivity.this, mDatas);
            lv_myactivity.setAdapter(mAdapter);
            lv_myactivity.setVisibility(View.VISIBLE);
        } else {
            if (null != datas) {
                mDatas.addAll(datas);
            }
            mAdapter.notifyDataSetChanged();
            lv_myactivity.setVisibility(View.VISIBLE);
        }

    }

    /**
     * True only while the first tab, STATE_UNUSE, is selected.
     */
    public boolean isShowVerCode() {
        return (mState == STATE_UNUSE);
    }

}

/*
 * Asks the server for the cities and their malls for the city name saved in preferences, then
 * shows the cities in one list and the malls of the chosen city in a second list. onCreate looks
 * up the views and then calls getMallDataFromServer, which builds the request with doCityMallReq
 * and queues it. On success the parsed cities go into mData_area and showMalls fills both lists.
 * Tapping a mall returns it to the caller under the "regmall" extra with RESULT_OK and closes the
 * screen, while any network, status or parse failure only shows the network error toast.
 */
package com.selverel.app.aeon.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.PopCityAdapter;
import com.selverel.app.aeon.adapter.PopMallAdapter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanReqCityMall;
import com.selverel.app.aeon.bean.BeanRespCityMall;
import com.selverel.app.aeon.bean.BeanRespMall;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 
 * 注册时门店选择
 * 
 */
public class Act_Reg_Select_Mall extends BaseActivity {

    private Button btn_title_back = null;

    private TextView tv_title = null;

    private ListView listView_area = null;

    private ListView listView_mall = null;

    private PopCityAdapter mAdapter_area = null;

    private PopMallAdapter mAdapter_mall = null;

    /**
     * Cities from the last successful response, each carrying its own mall list.
     */
    private List<BeanRespCityMall> mData_area = null;

    /**
     * Malls of the city currently shown; the mall click handlers index into it, so it must be
     * replaced together with the mall adapter.
     */
    private List<BeanRespMall> mData_mall = null;

    private int mPosition_area = 0;

    private int mPosition_mall = 0;

    /**
     * The request is sent last, after the list views are found, because the response handler fills
     * listView_area and listView_mall.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reg_select_mall);

        initData();
        getViews();
        setViewsValue();
        setListeners();

        getMallDataFromServer();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getViews() {
        btn_title_back = (Button)findViewById(R.id.btn_title_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        listView_area = (ListView)findViewById(R.id.listView_area);
        listView_mall = (ListView)findViewById(R.id.listView_mall);
    }

    @Override
    protected void setViewsValue() {
        tv_title.setText("选择门店");
    }

    @Override
    protected void setListeners() {
        btn_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the request but does not send it, and returns null when cityMall is null. The four
     * request fields are posted as a JSON body. The response is checked in order: result must be
     * "1", ignoring case, then msg must be non-blank, then msg must parse to a non-empty array. A
     * failure at any step shows the toast and leaves the previous data as it was.
     */
    private JsonObjectRequest doCityMallReq(BeanReqCityMall cityMall) {
        JsonObjectRequest jsonObjReq = null;
        if (cityMall == null) {
            return jsonObjReq;
        }
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("deviceId", cityMall.getDeviceId());
        tempMap.put("mac", cityMall.getMac());
        tempMap.put("os", cityMall.getOs());
        tempMap.put("area", cityMall.getArea());

        JSONObject tempJsonObj = new JSONObject(tempMap);
        jsonObjReq = new JsonObjectRequest(Method.POST, "https://mall-api.example:8080/mallapi/searchMallByCity?", tempJsonObj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if (response == null) {
                        ToastUtil.show(getResources().getString(R.string.net_work_error));
                        return;
                    }
                    String result = response.optString("result");
                    // For example, a result of "0" or a missing result both end here.
                    if (StringUtils.isBlank(result) || !"1".equalsIgnoreCase(result)) {
                        ToastUtil.show(getResources().getString(R.string.net_work_error));
                        return;
                    }
                    String msg = response.optString("msg");
                    if (StringUtils.isBlank(msg)) {
                        ToastUtil.show(getResources().getString(R.string.net_work_error));
                        return;
                    }

                    // msg holds a JSON array as a string, which fastjson turns into the list of
                    // cities.
                    List<BeanRespCityMall> tempCityMalls = JSON.parseArray(msg, BeanRespCityMall.class);
                    if (tempCityMalls == null || tempCityMalls.size() == 0) {
                        ToastUtil.show(getResources().getString(R.string.net_work_error));
                    } else {
                        mData_area = tempCityMalls;
                        showMalls();
                    }
                }
            }, new Response.ErrorListener() {
                // Transport and HTTP failures end here, with the same toast as a bad response.
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    ToastUtil.show(getResources().getString(R.string.net_work_error));
                }
            });
        return jsonObjReq;
    }

    /**
     * The area is the city name stored through SpfsUtil, and os is always "android". Volley runs
     * the request asynchronously, and the listeners fire later on the main thread.
     */
    private void getMallDataFromServer() {
        BeanReqCityMall req = new BeanReqCityMall();
        req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
        req.setMac(HuibaoApplication.getInstance().getMac());
        req.setOs("android");
        req.setArea(SpfsUtil.getCityName());
        JsonObjectRequest updateReq = doCityMallReq(req);
        HuibaoApplication.getVolleyReqQueue().add(updateReq);
    }

    /**
     * Called only with a non-empty mData_area. The default city is the last entry whose isDefault
     * is "1", and index stays 0 when none is flagged. For example, flags [0, 1, 1] give index 2.
     */
    private void showMalls() {
        List<String> cities = new ArrayList<String>();
        BeanRespCityMall selectMall = null;
        int index = 0;
        for (int i = 0; i < mData_area.size(); i++) {
            cities.add(mData_area.get(i).getCityName());
            if (StringUtils.isNotBlank(mData_area.get(i).getIsDefault())
                && "1".equalsIgnoreCase(mData_area.get(i).getIsDefault())) {
                index = i;
                selectMall = mData_area.get(i);
            }
        }

        // selectMall is passed as null when no city is flagged as default.
        mAdapter_area =
            new PopCityAdapter(this, cities, R.drawable.choose_area_item_f, R.drawable.choose_area_item_n, selectMall);
        mAdapter_area.setTextSize(17);
        listView_area.setAdapter(mAdapter_area);
        mAdapter_area.setOnItemClickListener(new PopCityAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A city tap replaces mData_mall and builds a new mall adapter with its own click
                // handler, so later mall taps read the newly chosen city's malls.
                mPosition_area = position;
                mData_mall = mData_area.get(mPosition_area).getList();
                String[] malls = new String[mData_mall.size()];
                for (int i = 0; i < malls.length; i++) {
                    malls[i] = mData_mall.get(i).getName();
                }

                mAdapter_mall =
                    new PopMallAdapter(Act_Reg_Select_Mall.this, malls, R.drawable.choose_area_item_f,
                        R.drawable.choose_area_item_n);
                mAdapter_mall.setTextSize(17);
                listView_mall.setAdapter(mAdapter_mall);
                mAdapter_mall.setOnItemClickListener(new PopMallAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // The mall travels through putExtra, so BeanRespMall must be Serializable
                        // or Parcelable. A null entry is ignored and the screen stays open.
                        mPosition_mall = position;
                        BeanRespMall respMall = mData_mall.get(position);
                        if (respMall != null) {
                            Intent tempIntent = new Intent();
                            tempIntent.putExtra("regmall", respMall);
                            setResult(Activity.RESULT_OK, tempIntent);
                            finish();
                        }
                    }
                });
            }
        });

        // Fills the mall list for the default city at first display, using different drawables
        // from the list built on a city tap.
        mData_mall = mData_area.get(index).getList();
        String[] malls = new String[mData_mall.size()];
        for (int i = 0; i < malls.length; i++) {
            malls[i] = mData_mall.get(i).getName();
        }
        mAdapter_mall =
            new PopMallAdapter(this, malls, R.drawable.choose_item_right, R.drawable.choose_area_item_selector);
        mAdapter_mall.setTextSize(17);
        listView_mall.setAdapter(mAdapter_mall);
        mAdapter_mall.setOnItemClickListener(new PopMallAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                mPosition_mall = position;
                BeanRespMall respMall = mData_mall.get(position);
                if (respMall != null) {
                    Intent tempIntent = new Intent();
                    tempIntent.putExtra("regmall", respMall);
                    setResult(Activity.RESULT_OK, tempIntent);
                    finish();
                }
            }
        });
    }

}

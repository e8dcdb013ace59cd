/*
 * Signs a shop user in with a user name and password, then returns the shop id to the caller.
 * Setup follows the same order as the shopper login: layout, views, mall name, listeners. The
 * login button checks for blank input and a six-character minimum, and posts the name and an MD5
 * password digest through the application's shared Volley queue. On a result of 1 it parses the
 * shop account from msg, saves it through SpfsUtil's shop setters and finishes with RESULT_OK plus
 * a shopid extra.
 */
package com.selverel.app.aeon.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.login.bean.BeanRespLoginShop;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 店铺登录
 */
public class Act_Login_Shop extends BaseActivity implements View.OnClickListener {

    private ImageView image_back = null;
    private EditText et_username = null;
    private EditText et_pwd = null;
    private TextView tv_mall = null;
    private Button btn_login = null;
    private RelativeLayout loading_view;

    /**
     * Shared queue from the application, the same source the shopper login uses.
     */
    private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

    /**
     * The layout is set first so getViews can find its ids; the later steps read the fields that
     * getViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_shop);

        initData();
        getViews();
        setViewsValue();
        setListeners();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getViews() {
        loading_view = (RelativeLayout) findViewById(R.id.loading_view);
        image_back = (ImageView) findViewById(R.id.image_back);
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_mall = (TextView) findViewById(R.id.tv_mall);
    }

    @Override
    protected void setViewsValue() {

        // The mall name comes from preferences; unlike the shopper login, the request sends no
        // mall id.
        tv_mall.setText(SpfsUtil.getMallName());
    }

    @Override
    protected void setListeners() {
        image_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image and the login button have listeners, so only these two ids are
        // handled.
        switch (v.getId()) {

            case R.id.image_back:
                finish();
                break;
            case R.id.btn_login: {

                String username = et_username.getText().toString();
                String password = et_pwd.getText().toString();

                // Unlike the shopper login there is no phone format check, so any non-blank name
                // passes. A password of 12345 is rejected; 123456 continues.
                if ((username == null || username.trim().isEmpty())) {
                    ToastUtil.show(R.string.empty_username);
                    return;
                }

                if ((password == null || password.trim().isEmpty())) {

                    ToastUtil.show(R.string.empty_password);
                    return;
                }

                if (password.length() < 6) {
                    ToastUtil.show("密码不能小于6位");
                    return;
                }

                username = username.trim();
                password = password.trim();


                {
                    // The overlay shown here is hidden by whichever listener runs.
                    loading_view.setVisibility(View.VISIBLE);

                    // The body is a flat JSON object holding userName and the MD5 digest of the
                    // trimmed password's UTF-8 bytes.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userName", username);
                    map.put("password", EncodeUtils.getMD5(password, "UTF-8"));

                    JSONObject params = new JSONObject(map);


                    JsonObjectRequest req = new JsonObjectRequest(Method.POST,
                            "https://app.mallservice.example:8080/mallapi/shopLogin?",
                            params, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            loading_view.setVisibility(View.GONE);
                            if (response == null) {
                                ToastUtil.show(getResources().getString(R.string.net_work_error));
                            } else {

                                String result = response.optString("result");
                                // The success rule matches the shopper login: result must be
                                // non-blank and equal to 1 ignoring case. Otherwise msg is shown
                                // as a short toast.
                                if (!(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result))) {

                                    String msg = response.optString("msg");
                                    DialogHelper.showToastShort(Act_Login_Shop.this, msg);

                                } else {

                                    String msg = response.optString("msg");
                                    if (StringUtils.isBlank(msg)) {
                                        ToastUtil.show(getResources().getString(R.string.net_work_error));
                                    } else {

                                        // msg holds the shop account as JSON text; a blank msg or
                                        // a null parse result counts as a network error.
                                        BeanRespLoginShop respLogin = JSON.parseObject(msg, BeanRespLoginShop.class);
                                        if (respLogin == null) {
                                            ToastUtil.show(getResources().getString(R.string.net_work_error));
                                        } else {

                                            // The shop login flag is set before the account fields
                                            // are stored, and the shopper session fields written
                                            // by the other login screen are not touched here.
                                            SpfsUtil.setShopLogin(true);

                                            SpfsUtil.setShopUserId(respLogin.getId());
                                            SpfsUtil.setShopUserPwd(respLogin.getPassword());
                                            SpfsUtil.setShopId(respLogin.getShopId());
                                            SpfsUtil.setShopUserName(respLogin.getUserName());
                                            SpfsUtil.setShopUserType(respLogin.getUserType());


                                            // The shop id goes back in the shopid extra, so the
                                            // caller receives it along with RESULT_OK.
                                            Intent intent = new Intent();
                                            intent.putExtra("shopid", respLogin.getShopId());

                                            setResult(Activity.RESULT_OK, intent);
                                            Act_Login_Shop.this.finish();
                                        }
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // A failed request hides the overlay and shows the network error text.
                            loading_view.setVisibility(View.GONE);

                            error.printStackTrace();
                            ToastUtil.show(getResources().getString(R.string.net_work_error));
                        }
                    });
                    // The request is queued and the queue started, as in the shopper login.
                    mRequestQueue.add(req);
                    mRequestQueue.start();
                }
            }
            break;
        }
    }

}

/*
 * Signs a shopper in by mobile phone number and password. onCreate sets the layout and then wires
 * views in a fixed order. The login button validates both inputs, shows a loading overlay and
 * posts a JSON request through the application's shared Volley queue. The response listener checks
 * the result flag, parses the user record from the msg field with fastjson, saves its fields
 * through SpfsUtil, marks the session logged in and finishes with RESULT_OK. The other buttons
 * close the screen or open registration and password recovery.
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
import com.selverel.app.aeon.login.bean.BeanRespLogin;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.util.Utils;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 登录
 */
public class Act_Login extends BaseActivity implements View.OnClickListener {

    private ImageView image_back = null;
    private EditText et_username = null;
    private EditText et_pwd = null;
    private Button btn_login = null;
    private Button btn_register = null;

    private TextView tv_forget = null;
    private TextView tv_mall = null;

    private RelativeLayout loading_view;

    /**
     * Queue obtained from the application when the activity is constructed; login requests are
     * added to it rather than to a queue owned by this activity.
     */
    private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

    /**
     * Request code passed to startActivityForResult when registration is opened.
     */
    private static int REQUEST_CODE_REGISTER = 0X10;

    /**
     * setContentView must run before getViews, because findViewById looks up ids in that layout;
     * getViews must run before setViewsValue and setListeners, which dereference the fields it
     * fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);

        initData();
        getViews();
        setViewsValue();
        setListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        btn_register = (Button) findViewById(R.id.btn_register);

        tv_forget = (TextView) findViewById(R.id.tv_forget);
        tv_mall = (TextView) findViewById(R.id.tv_mall);
    }

    @Override
    protected void setViewsValue() {
        // Shows the mall name saved in preferences; the login request later sends the saved mall
        // id.
        tv_mall.setText(SpfsUtil.getMallName());
    }

    @Override
    protected void setListeners() {
        image_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        tv_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tv_mall gets no listener in setListeners, so its clicks never reach this switch.
        switch (v.getId()) {

            case R.id.image_back:
                finish();
                break;
            case R.id.btn_login: {

                String username = et_username.getText().toString();
                String password = et_pwd.getText().toString();

                // Checks run in order: blank username, blank password, phone format, then length.
                // The first failure shows a toast and returns before any request is built, so
                // username abc with password 123456 stops at the phone format check.
                if ((username == null || username.trim().isEmpty())) {
                    ToastUtil.show(R.string.empty_username);
                    return;
                }

                if ((password == null || password.trim().isEmpty())) {

                    ToastUtil.show(R.string.empty_password);
                    return;
                }

                if (!Utils.isMobileNO(username)) {
                    ToastUtil.show("请输入正确的手机号码");
                    return;
                }

                if (password.length() < 6) {
                    ToastUtil.show("密码不能小于6位");
                    return;
                }

                // The trimmed values are what gets sent; the checks above used trim only to detect
                // blank input.
                username = username.trim();
                password = password.trim();

                {
                    // The overlay stays visible until one of the two listeners below hides it.
                    loading_view.setVisibility(View.VISIBLE);


                    // The body is a flat JSON object of three strings: the saved mall id, the
                    // phone number and the MD5 digest of the password's UTF-8 bytes, so the typed
                    // password itself is not put in the body.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("mallid", SpfsUtil.getMallId());
                    map.put("mobilePhone", username);
                    map.put("password", EncodeUtils.getMD5(password, "UTF-8"));

                    JSONObject params = new JSONObject(map);

                    // Volley calls both listeners on the main thread, so they can update views and
                    // finish the activity directly.
                    JsonObjectRequest req = new JsonObjectRequest(Method.POST,
                            "https://app.mallservice.example:8080/mallapi/login",
                            params, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            loading_view.setVisibility(View.GONE);
                            if (response == null) {
                                ToastUtil.show(getResources().getString(R.string.net_work_error));
                            } else {
                                String result = response.optString("result");
                                // Success requires result to be non-blank and equal to 1 ignoring
                                // case; any other value, such as 0 or a missing field, shows the
                                // server's msg text as a short toast.
                                if (!(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result))) {


                                    loading_view.setVisibility(View.GONE);

                                    String msg = response.optString("msg");
                                    DialogHelper.showToastShort(Act_Login.this, msg);

                                } else {

                                    // On success msg carries the user record as JSON text rather
                                    // than a message; a blank msg or a parse that yields null is
                                    // reported as a network error.
                                    String msg = response.optString("msg");
                                    if (StringUtils.isBlank(msg)) {
                                        ToastUtil.show(getResources().getString(R.string.net_work_error));
                                    } else {

                                        BeanRespLogin respLogin = JSON.parseObject(msg, BeanRespLogin.class);
                                        if (respLogin == null) {
                                            ToastUtil.show(getResources().getString(R.string.net_work_error));
                                        } else {

                                            // Each user field is copied into preferences before
                                            // the login flag is set; the current mall id is turned
                                            // into a string by concatenating it with an empty
                                            // string.
                                            SpfsUtil.setUserId(respLogin.getUid());
                                            SpfsUtil.setUserName(respLogin.getUsername());
                                            SpfsUtil.setPassWord(respLogin.getPassword());
                                            SpfsUtil.setMobilePhone(respLogin.getMobilePhone());
                                            SpfsUtil.setSex(respLogin.getSex());
                                            SpfsUtil.setAge(respLogin.getAge());
                                            SpfsUtil.setFamily(respLogin.getFamily());
                                            SpfsUtil.setProvinceId(respLogin.getProvinceCode());
                                            SpfsUtil.setDistrictId(respLogin.getDistrictCode());
                                            SpfsUtil.setAddress(respLogin.getAddress());
                                            SpfsUtil.setEmail(respLogin.getEmail());
                                            SpfsUtil.setCurrent_Mallid(respLogin.getCurrent_mallid() + "");
                                            SpfsUtil.setCreateTime(respLogin.getCreateTime());
                                            SpfsUtil.setUpdateTime(respLogin.getUpdateTime());
                                            SpfsUtil.setLogin(true);

                                            // The empty intent only carries RESULT_OK, telling the
                                            // caller that login succeeded before this screen
                                            // closes.
                                            Intent intent = new Intent();
                                            setResult(Activity.RESULT_OK, intent);
                                            Act_Login.this.finish();
                                        }
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The error path hides the overlay just as the success path does, so
                            // it does not stay up after a failed request.
                            loading_view.setVisibility(View.GONE);

                            error.printStackTrace();
                            ToastUtil.show(getResources().getString(R.string.net_work_error));
                        }
                    });
                    // start is called after add so the queue's dispatchers run and process the
                    // request.
                    mRequestQueue.add(req);
                    mRequestQueue.start();


                }


            }
            break;
            // Registration is opened for a result with REQUEST_CODE_REGISTER; onActivityResult
            // only passes results on to the superclass.
            case R.id.btn_register: {
                Intent intent = new Intent();
                intent.setClass(Act_Login.this, Act_Reg.class);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
            }
            break;

            // Password recovery is opened without expecting a result.
            case R.id.tv_forget: {
                Intent intent = new Intent();
                intent.setClass(Act_Login.this, Act_FrogetPwd.class);
                startActivity(intent);
            }


            break;

        }
    }

}

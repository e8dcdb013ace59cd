/*
 * Shows the detail of one activity item whose id arrives as the "id" intent extra. onCreate binds
 * views and listeners, then calls loadData, which fetches the item through the application-wide
 * Volley queue; showJiKeData then fills the image, text, HTML body and sign-up button from it. The
 * parsed item is kept in mResponse, which the share and favorite buttons read, so neither does
 * anything until a load has succeeded. Signing up goes through doApplyReq, which reloads the page
 * on success so the button shows the server's new state. A dialog path (showDialog, isAllFilled,
 * postAttend) lists registration fields through RegistListAdapter and posts the typed values keyed
 * by each field's label name.
 */
package com.selverel.app.aeon.detail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.view.Share_popWin;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.model.JikeItem;
import com.selverel.app.aeon.model.Registration;
import com.selverel.app.aeon.net.PostParamsReqest;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_jike_detail extends Activity implements View.OnClickListener{
    /**
     * Taken from the launching intent and sent by loadData and postAttend; if the extra is absent
     * it stays null and string concatenation appends the text "null".
     */
    private String id = null;                     
    private ImageView ivImg;
    private RequestQueue mRequestQueue;
    private TextView tvTitle;
    private WebView tvContent;
    private Button btnCollection =null; 
    private RelativeLayout loading_view;
    private  Dialog mDialog;
    /**
     * Shared by showDialog, isAllFilled and postAttend; entry i is assumed to belong to child row
     * i of regist_list.
     */
    private List<Registration> mRegisList = new ArrayList<Registration>();
    private RegistListAdapter mRegistListAdapter;
    private ListView regist_list;
    private Button btnMailFindpswSubmit;
    private View registrationView;
    private RelativeLayout rlActivities;
    private Button registration;
    
    private RelativeLayout rl_content=null;  //整个页面
    /**
     * Last successfully parsed detail. It is null until the first load succeeds, is replaced by
     * each later success, and keeps its old value when a reload fails.
     */
    private JikeItem mResponse =null;
    
	/**
	 * Share controller handed to the share popup and asked for sign-on handlers in
	 * onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestQueue = HuibaoApplication.getVolleyReqQueue();
        setContentView(R.layout.act_jike_detail);
        id= getIntent().getStringExtra("id");
        rl_content=(RelativeLayout) findViewById(R.id.rl_content);
        tvTitle=(TextView) findViewById(R.id.tv_title);
        rlActivities=(RelativeLayout) findViewById(R.id.activities);
        registration=(Button) findViewById(R.id.registration);
        // Created once and reused by every showDialog call, which only swaps its content view.
        mDialog = new Dialog(Act_jike_detail.this, R.style.myDialogTheme);
        mRegistListAdapter = new RegistListAdapter(Act_jike_detail.this, new ArrayList<Registration>());
              
        //返回
        findViewById(R.id.btn_title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Act_jike_detail.this.finish();
			}
		});
        loading_view=(RelativeLayout) findViewById(R.id.loading_view);
        // Sets the title-bar text before tvTitle is rebound below to the sales text view; later
        // setText calls in showJiKeData therefore go to that second view, not the title bar.
        tvTitle.setText("集客详情");
        tvTitle.setVisibility(View.VISIBLE);
        ivImg=(ImageView) findViewById(R.id.iv_orderdetail_image);
        tvTitle=(TextView) findViewById(R.id.tv_orderdetail_sales);
        tvContent=(WebView) findViewById(R.id.tv_orderdetail_);
        
        btnCollection = (Button)findViewById(R.id.btn_title_fav);
        btnCollection.setVisibility(View.VISIBLE);
        btnCollection.setOnClickListener(this);
        
        // Overlay stays up until one of loadData's callbacks hides it.
        loading_view.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_title_share).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_title_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps before the detail has loaded are ignored, because mResponse is still null.
				if(mResponse != null){
					// The link uses the id returned by the server in mResponse, not the intent
					// extra.
					String share_url = "https://app.mall-api.example:8080/mallapi/share?" + 
										"id=" + mResponse.getId() + "&type=activity";
					Share_popWin popWindow = new Share_popWin(mController, Act_jike_detail.this, 
												mResponse.getTitle(), mResponse.getContent(), 
													mResponse.getIcon() ,share_url);
			        popWindow.showAtLocation(rl_content,android.view.Gravity.BOTTOM|android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
        loadData();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the share controller's sign-on handler for this request code; codes
		// with no handler get null and are passed over.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
    private void loadData() {
        String url = "https://app.mall-api.example:8080/mallapi/searchActivityDetail?" + "id=" + id ;
        // userId is appended only for a logged-in user, so anonymous users still get the detail.
        if(StringUtils.isNotBlank(SpfsUtil.getUserId())){
        	url += "&userId=" + SpfsUtil.getUserId();
        }
        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	// Hidden first so the overlay goes away on every branch below.
            	loading_view.setVisibility(View.GONE);
                if(response == null){
                    ToastUtil.show(getResources().getString(R.string.net_work_error));
                    return ;
                }
                String result = response.optString("result");
                // Success means result "1"; msg then holds the item as a JSON string, not a nested
                // object, which fastjson parses into a JikeItem.
                if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
                    String msg = response.optString("msg");
                    if(StringUtils.isBlank(msg)){
                        ToastUtil.show(getResources().getString(R.string.net_work_error));
                        return ;
                    }
                    mResponse = JSON.parseObject(msg, JikeItem.class);
                    showJiKeData(mResponse);
                } else {
                	// On any other result the whole content area is hidden and the server's msg is
                	// shown.
                	rl_content.setVisibility(View.GONE);
                    String msg = response.optString("msg");
                    DialogHelper.showToastShort(Act_jike_detail.this, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	loading_view.setVisibility(View.GONE);
            	rl_content.setVisibility(View.GONE);
                ToastUtil.show(getResources().getString(R.string.net_work_error));
            }
        });
        // Queued on the application-wide queue; start() is called again on every load.
        HuibaoApplication.getVolleyReqQueue().add(req);
        HuibaoApplication.getVolleyReqQueue().start();
    }

    /**
     * A null item leaves the views unchanged. Book value 0 hides and disables the button; 1 shows
     * it enabled with a listener; 2 shows it disabled, with the server's reason as its text. Any
     * other value leaves the button as the layout or an earlier call left it.
     */
    private void showJiKeData(final JikeItem data) {
        if (data != null) {
            //加载图片
            ImageLoader mImageLoader = new ImageLoader(this);
            // A new image loader is created on each call, including reloads after signing up.
            mImageLoader.DisplayImage(data.getIcon(), ivImg);
            
            //标题
            tvTitle.setText(data.getTitle());
            
            //内容
            tvContent.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", null);
            
            //报名信息设置
            if(data.getBook()==0){
            	registration.setVisibility(View.GONE);
            	registration.setEnabled(false);

            }else if(data.getBook()==1){
            	registration.setVisibility(View.VISIBLE);
            	registration.setEnabled(true);
            	registration.setText("立即报名");
            	registration.setBackgroundResource(R.color.bgcolor_title);
			// The listener captures this call's data; a reload that returns book 1 again sets a
			// new listener in its place.
			registration.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Logged-out users are sent to the login screen instead of applying.
					if (StringUtils.isBlank(SpfsUtil.getUserId())) {
						ToastUtil.show("您还没有登录，请登录后再申请！");
						startActivity(new Intent(Act_jike_detail.this,Act_Login.class));
					} else {
							doApplyReq(data.getId());
					}

				}
			});
            }else if(data.getBook()==2){
            	registration.setEnabled(false);
            	registration.setVisibility(View.VISIBLE);
            	registration.setText(data.getReason());
            	registration.setBackgroundResource(R.color.bgcolor_title);
            }
        }
    }
   
    /**
     * Inflates a fresh dialog layout on each call and points both mRegisList and the shared
     * adapter at the given list. The submit listener refuses to post until isAllFilled passes.
     */
    public void showDialog(List<Registration> mRegistList) {
        registrationView = getLayoutInflater().inflate(R.layout.dialog_act_jike_detail_registration, null);
        regist_list = (ListView) registrationView.findViewById(R.id.regist_list);
        btnMailFindpswSubmit = (Button) registrationView.findViewById(R.id.btn_mail_findpsw_submit);
        mRegisList = mRegistList;
        mRegistListAdapter.setmList(mRegistList);
        regist_list.setAdapter(mRegistListAdapter);
        mDialog.setContentView(registrationView);
        mDialog.show();

        btnMailFindpswSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isAllFilled()){
                    ToastUtil.show("请填写完整信息！");
                }else{
                    postAttend();
                    // Dismissed as soon as the post is queued, without waiting for the server's
                    // answer.
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * A null or empty list counts as not filled, so a form with no fields can never be submitted.
     * Only an exactly empty string fails the check, so text made only of spaces passes.
     */
    public boolean isAllFilled() {
        if (mRegisList != null && mRegisList.size() > 0) {
            for (int i = 0; i < mRegisList.size(); i++) {
                LinearLayout ll = (LinearLayout) regist_list.getChildAt(i);
                EditText et = (EditText) ll.findViewById(R.id.et_mail_num);
                if (et.getText().toString().equals("")) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    //提交集客报名信息
    public void postAttend() {
        // For example, id "42" and fields with label names "name" and "phone" typed as "abc" and
        // "123" give {id=42, name=abc, phone=123}. A repeated label name overwrites the earlier
        // value, and a label named "id" would replace the item id.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        for (int i = 0; i < mRegisList.size(); i++) {
            LinearLayout ll = (LinearLayout) regist_list.getChildAt(i);
            EditText et = (EditText) ll.findViewById(R.id.et_mail_num);
            params.put(mRegisList.get(i).getLabel_name(),
                    et.getText().toString());
        }
        PostParamsReqest request = new PostParamsReqest(
                Request.Method.POST, 
                "https://app.mall-api.example:8080/mallapi//activity/attend.json",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("msg", response.toString());
                        try {
                            if (response != null) {
                                // getString throws JSONException when msg is missing; the catch
                                // only prints it, so the user then sees no toast.
                                ToastUtil.show(response.getString("msg"));
                            } else {
                                ToastUtil.show("服务器返回为空");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.show("网络错误");
                    }
                }, params);
        HuibaoApplication.getVolleyReqQueue().add(request);
        HuibaoApplication.getVolleyReqQueue().start();
    }
    /**
     * userId and activityId are added only for a logged-in user; the sign-up click has already
     * checked this. Unlike the other requests, this one is queued without calling start().
     */
    private void doApplyReq(final long activityid) {
        String url = "https://app.mall-api.example:8080/mallapi/applyActivity?";
        if (StringUtils.isNotBlank(SpfsUtil.getUserId())) {
            url += "userId=" + SpfsUtil.getUserId();
            url += "&&activityId=" + activityid;
        }
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    		String result = response.optString("result");
                    		 // On success the server's msg is shown, the overlay comes back and
                    		 // loadData refetches, so showJiKeData redraws the button from the new
                    		 // book value.
                    		 if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
                    			 String msg = response.optString("msg");
                                 DialogHelper.showToastShort(Act_jike_detail.this, msg);
                                 loading_view.setVisibility(View.VISIBLE);
                                 loadData();
	                        }else{
	                        	String msg = response.optString("msg");
	                            DialogHelper.showToastShort(Act_jike_detail.this, msg);
	                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.show("网络请求失败，请稍后重试");
                    }
                });
        HuibaoApplication.getVolleyReqQueue().add(req);
    }

    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In onCreate, only the favorite button is given this activity as its click listener.
            case R.id.btn_title_fav:      
                if (mResponse != null) {
                	if(StringUtils.isBlank(SpfsUtil.getUserId())){
                		ToastUtil.show("您还没有登录，请登录后再申请！");
						this.startActivity(new Intent(Act_jike_detail.this,Act_Login.class));
                	}else{
                		// Passes the item's server id and the fixed type code "3".
                		doFavReq(mResponse.getId(), "3");
                	}
                }
                break;
           default:
                break;
        }
    }
    
    /**
     * Posts a JSON body with activityId, activityType and userId, all as strings. Result "1" shows
     * a success toast; anything else shows the server's msg. The overlay is hidden on every
     * outcome, although this method never shows it itself.
     */
    private void doFavReq(long id, String type){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("activityId", id + "");
        map.put("activityType", type);
        map.put("userId", SpfsUtil.getUserId());
        JSONObject params = new JSONObject(map);
        
        String url = "https://app.mall-api.example:8080/mallapi/addCollection?";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	loading_view.setVisibility(View.GONE);
                if(response == null){
                    ToastUtil.show(getResources().getString(R.string.net_work_error));
                    return ;
                }
                
                String result = response.optString("result"); 
                if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
                	DialogHelper.showToastShort(Act_jike_detail.this, "收藏成功");
                }else{
                	loading_view.setVisibility(View.GONE);
                	String msg = response.optString("msg");
                    DialogHelper.showToastShort(Act_jike_detail.this, msg);
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	loading_view.setVisibility(View.GONE);
            	error.printStackTrace();
            	ToastUtil.show(getResources().getString(R.string.net_work_error));
            }
        });
          
        // mRequestQueue was set in onCreate to the same application queue that the other requests
        // use.
        mRequestQueue.add(req);
        mRequestQueue.start();
    }
 
    /**
     * Shows one row per Registration, with its label text and a hint built from it. The typed
     * value lives only in the row's EditText, so isAllFilled and postAttend read it back from the
     * ListView's child views.
     */
    public class RegistListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Registration> mList;
        private Context mContext;
        /**
         * Overwritten on each getView call, so it only refers to the row currently being bound.
         */
        private ViewHolder mHolder;

        public RegistListAdapter(Context context, List<Registration> list) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mList = list;
        }
        
        
        /**
         * Stores the caller's list reference as it is and refreshes the list view; showDialog
         * passes the same list it keeps in mRegisList.
         */
        public void setmList(List<Registration> mList) {
            this.mList = mList;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Would throw on a null list; onCreate builds the adapter with an empty list, so the
            // count is 0 before any setmList call.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the id, so ids stay stable only while the list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Registration reg = (Registration) getItem(position);
            // Rows are inflated only when there is no recycled view. A recycled row keeps whatever
            // text its EditText already holds, because only the label and hint are set below.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.dialog_act_jike_detail_registration_item, null);

                mHolder = new ViewHolder();
                mHolder.tvRegName = (TextView) convertView
                        .findViewById(R.id.tv_reg_name);
                mHolder.etMailNum = (EditText) convertView
                        .findViewById(R.id.et_mail_num);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.tvRegName.setText(reg.getLabel_text());
            mHolder.etMailNum.setHint("请输入您的" + reg.getLabel_text());
            return convertView;
        }

        class ViewHolder {
            public TextView tvRegName;
            public EditText etMailNum;
        }

    }
  
}

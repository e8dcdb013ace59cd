/*
 * Lists recommended offers from BeanRespHomeRecomme items in layout_home_recomme_item rows,
 * caching each row's child views in a ViewHolder kept as the row's tag. getView sets the title,
 * activity time, explanation and icon, then sets up the apply area from getIsCoupon: 1 shows an
 * apply button that sends a request, 0 hides the area, and 2 shows a reason text that does nothing
 * when tapped. A tap elsewhere on the row opens the intent that ActionIntent builds from the
 * item's type and id. Apply requests go through a Volley queue, and each reply or failure is
 * reported as a toast.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.util.DialogHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DiscountAdatpter extends BaseAdapter {

    private List<BeanRespHomeRecomme> mData;
    private static LayoutInflater mInflater;
    /**
     * Holds whichever holder getView handled last; it is reassigned at the start of every bind and
     * read only within that same call.
     */
    private ViewHolder mHolder;
    private Context mContext;
    /**
     * Obtained from the application class once, when the adapter is created; every apply request
     * is added to this queue.
     */
    private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
    private ImageLoader mImageLoader;

    public DiscountAdatpter(Context context, List<BeanRespHomeRecomme> list) {
        mData = list;
        mContext = context;
        mImageLoader = new ImageLoader(mContext);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BeanRespHomeRecomme getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.layout_home_recomme_item, null);
            mHolder = new ViewHolder();
            mHolder.tv_quan_name = (TextView) convertView
                    .findViewById(R.id.tv_quan_name);
            mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.tv_explain = (TextView) convertView
                    .findViewById(R.id.tv_explain);
            mHolder.iv_mall_logo = (ImageView) convertView
                    .findViewById(R.id.iv_mall_logo);
            mHolder.tv_apply = (TextView) convertView.findViewById(R.id.tv_apply);
            mHolder.ll_apply = (LinearLayout) convertView.findViewById(R.id.ll_apply);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Final because both click listeners below capture it.
        final BeanRespHomeRecomme item = getItem(position);

        mHolder.tv_quan_name.setText(item.getTitle());
        mHolder.tv_time.setText("活动时间："+item.getTimeStr());
        mHolder.tv_explain.setText(item.getCouponExplain());
        mImageLoader.DisplayImage(item.getIcon(), mHolder.iv_mall_logo);

        // A value other than 0, 1 or 2 touches none of the apply views, so a recycled row keeps
        // the apply text, visibility and listener of the item it showed before.
        if (item.getIsCoupon() == 1) {
            mHolder.tv_apply.setText("申请");
            mHolder.ll_apply.setVisibility(View.VISIBLE);
            mHolder.ll_apply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A blank stored user id counts as not logged in: a message is shown, the
                    // login screen opens and no request is sent.
                    if (StringUtils.isBlank(SpfsUtil.getUserId())) {
                        ToastUtil.show("您还没有登录，请登录后再申请！");
                        mContext.startActivity(new Intent(mContext,
                                Act_Login.class));
                    } else {
                        // The user id, coupon id and type are appended without URL encoding in
                        // this order; for example user 7, coupon 42 and type shop give
                        // applyCoupon?userId=7&couponId=42&type=shop after the base path.
                        StringBuilder sb = new StringBuilder(
                                "https://mall.example:8080/api/");
                        sb.append("applyCoupon?");
                        sb.append("userId=");
                        sb.append(SpfsUtil.getUserId());
                        sb.append("&couponId=");
                        sb.append(item.getId());
                        sb.append("&type=");
                        sb.append(item.getType());
                        JsonObjectRequest req = new JsonObjectRequest(
                                Request.Method.GET, sb.toString(), null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // A null response is reported with the same network error
                                        // text as a failed request.
                                        if (response == null) {
                                            ToastUtil.show(mContext
                                                    .getResources()
                                                    .getString(
                                                            R.string.net_work_error));
                                        } else {
                                            String result = response
                                                    .optString("result");
                                            // Both branches show the server's msg field, so a
                                            // result of 1 and any other result look the same to
                                            // the user.
                                            if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
                                                String msg = response.optString("msg");
                                                DialogHelper.showToastShort(mContext, msg);
                                            }else{
                                                String msg = response.optString("msg");
                                                DialogHelper.showToastShort(mContext, msg);
                                            }

                                        }
                                    }

                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Any Volley failure, such as a timeout or an HTTP error
                                        // status, shows the generic network error string.
                                        ToastUtil.show(mContext.getResources()
                                                .getString(
                                                        R.string.net_work_error));
                                    }
                                });
                        mRequestQueue.add(req);
                    }
                }
            });
        } else if (item.getIsCoupon() == 0) {
            // INVISIBLE keeps the space the apply area takes, so the row layout does not shift for
            // items without an apply action.
            mHolder.ll_apply.setVisibility(View.INVISIBLE);
        }else if(item.getIsCoupon() == 2) {
            mHolder.ll_apply.setVisibility(View.VISIBLE);
            // Clearing the listener stops a recycled row from sending an apply request left over
            // from an earlier item of type 1.
            mHolder.ll_apply.setOnClickListener(null);
            mHolder.tv_apply.setText(item.getReason());
        }

        // Rebound on every call because recycled rows change items, and the listener must open the
        // current item.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = item.getId();
                String type = item.getType();
                // The int id is passed as its decimal string, so 42 becomes "42".
                Intent intent = ActionIntent.getIntent(mContext, type, id
                        + "");
                mContext.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        public TextView tv_quan_name;
        public TextView tv_time;
        public TextView tv_explain;
        public TextView tv_apply;
        public LinearLayout ll_apply;
        public ImageView iv_mall_logo;
    }

}

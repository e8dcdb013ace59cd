/*
 * Binds a list of BeanRespJike items to rows that show an icon, a title and an apply label, and
 * turns taps into follow-up actions. getView reuses rows through a ViewHolder kept in the view
 * tag. It then picks the label's state from the item's book value: 0 hides it, 1 makes it an apply
 * button, and 2 shows the item's reason as plain text. Tapping the button needs a stored user id;
 * without one the login screen opens, otherwise doApplyReq sends a request on the application's
 * shared Volley queue and toasts the server's message. Tapping the row opens the screen that
 * ActionIntent builds for type "activity" and the item id.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanRespJike;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.util.DialogHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class JiKeAdatpter extends BaseAdapter {
    /**
     * Backing list, read by position in getCount and getItem. The field keeps the caller's
     * reference, so after changing that list the caller must call notifyDataSetChanged.
     */
    private List<BeanRespJike> mData;
    private Context mContext;
    private static LayoutInflater mInflater;
    /**
     * Holder of the row currently being bound. Each getView call overwrites it, so it is only
     * valid within one call.
     */
    private ViewHolder mHolder;
    private ImageLoader mImageLoader;


    public JiKeAdatpter(Context context, List<BeanRespJike> data) {
        this.mData = data;
        mContext = context;
        mImageLoader = new ImageLoader(mContext);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        public ImageView image_icon;
        public TextView tv_apply;
        public TextView tv_title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available. The layout is inflated, its three
        // views are looked up once, and the holder is stored in the tag so later reuse skips
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.layout_jike_item, null);
            mHolder = new ViewHolder();
            mHolder.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
            mHolder.tv_apply = (TextView) convertView.findViewById(R.id.tv_apply);
            mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners below capture this row's item. The row listener is
        // replaced on every bind, so a recycled row never opens the previous item.
        final BeanRespJike item = getItem(position);
        mImageLoader.DisplayImage(item.getIcon(), mHolder.image_icon);
        mHolder.tv_title.setText(item.getTitle());

        // A book value other than 0, 1 or 2 matches no branch and leaves the label as the recycled
        // row last had it.
        if (item.getBook() == 0) {
            mHolder.tv_apply.setVisibility(View.INVISIBLE);
        } else if (item.getBook() == 1) {
            mHolder.tv_apply.setText("申请");
            mHolder.tv_apply.setVisibility(View.VISIBLE);
            mHolder.tv_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank user id (null, empty or whitespace, as StringUtils.isBlank checks)
                    // is treated as not logged in.
                    if (StringUtils.isBlank(SpfsUtil.getUserId())) {
                        ToastUtil.show("您还没有登录，请登录后再申请！");
                        mContext.startActivity(new Intent(mContext, Act_Login.class));
                    } else {
                        doApplyReq(item.getId());
                    }
                }
            });
        } else if (item.getBook() == 2) {
            mHolder.tv_apply.setText(item.getReason());
            mHolder.tv_apply.setVisibility(View.VISIBLE);
            // Clearing the listener and clickability stops a row recycled from state 1 from still
            // sending apply requests while it shows the reason.
            mHolder.tv_apply.setOnClickListener(null);
            mHolder.tv_apply.setClickable(false);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is turned into text because ActionIntent.getIntent takes the target id as
                // a string; id 42, for example, is passed as "42".
                int activityID = item.getId();
                Intent intent = ActionIntent.getIntent(mContext, "activity", activityID + "");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BeanRespJike getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends the user id and then the activity id to the query, but only when a user id is
     * stored; otherwise the request goes out with no parameters.
     */
    private void doApplyReq(int activityid) {
        String url = "https://app.mall.example:8080/mallapi/applyActivity?";
        if (StringUtils.isNotBlank(SpfsUtil.getUserId())) {
            url = url + "userId=" + SpfsUtil.getUserId();
            url = url + "&&activityId=" + activityid;
        }
        // With a null JSON body this Volley constructor issues a GET. Volley delivers the
        // callbacks on the main thread, so they can show toasts directly.
        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = response.optString("result");
                // A result of "1" marks success, but both branches toast the server's msg field.
                // optString returns an empty string rather than null for a missing key.
                if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
                    String msg = response.optString("msg");
                    DialogHelper.showToastShort(mContext, msg);
                } else {
                    String msg = response.optString("msg");
                    DialogHelper.showToastShort(mContext, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports transport failures, timeouts and error statuses here, and the
                // user sees a generic retry message.
                ToastUtil.show("网络请求失败，请稍后重试");
            }
        });
        // The request goes onto the queue owned by the application object, so it outlives this
        // adapter.
        HuibaoApplication.getVolleyReqQueue().add(req);
    }

}

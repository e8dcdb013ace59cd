/*
 * Binds a list of BeanRespMyDisCount coupons to list rows, and reuses inflated rows through a
 * ViewHolder kept in each row's tag. A tap opens Act_Certify with the coupon's fields, but only
 * when the hosting Act_MyDiscount's isShowVerCode() returns true. A long press asks for
 * confirmation, then sends a GET delete request through the shared Volley queue. When the result
 * is "1", it removes the item from mData and redraws the list. The adapter works on the caller's
 * list directly, and the context must be an Act_MyDiscount because the click handler casts it.
 */
package com.selverel.app.aeon.mydis.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.activity.Act_Certify;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.mydis.Act_MyDiscount;
import com.selverel.app.aeon.mydis.bean.BeanRespMyDisCount;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.util.DialogHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class MyDiscountAdatpter extends BaseAdapter{
	/**
	 * Holds the caller's list by reference with no copy, so removeItem changes the list the caller
	 * passed in.
	 */
	private List<BeanRespMyDisCount> mData;
	/**
	 * The inflater is static, so each new adapter overwrites the one shared by all instances; the
	 * constructor sets it.
	 */
	private static LayoutInflater mInflater;
	/**
	 * Holds the holder of the row being bound; every getView call reassigns it, so it is only
	 * meaningful within one call.
	 */
	private ViewHolder mHolder;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Volley queue taken from the application and shared with other screens.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	
	public MyDiscountAdatpter(Context context, List<BeanRespMyDisCount> data){
		mData = data;
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public BeanRespMyDisCount getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row looks up its child views once and caches them in its tag; a recycled row reads
		// the cached holder back.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.layout_activity_item, null);
			mHolder = new ViewHolder();
			mHolder.tv_quan_name = (TextView) convertView.findViewById(R.id.tv_quan_name);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_explain = (TextView) convertView.findViewById(R.id.tv_explain);
			mHolder.iv_mall_logo = (ImageView) convertView.findViewById(R.id.iv_mall_logo);
			//0表示未使用   1表示已使用  2表示已过期
			mHolder.tv_used = (TextView) convertView.findViewById(R.id.tv_used);
			convertView.setTag(mHolder);
		} else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click and long-click listeners below keep this row's item and
		// position after getView returns.
		final BeanRespMyDisCount item = getItem(position);
		mHolder.tv_quan_name.setText(item.getTitle());
		mHolder.tv_time.setText(item.getTimeStr());
		mHolder.tv_explain.setText(item.getCouponExplain());
		mImageLoader.DisplayImage(item.getIcon(), mHolder.iv_mall_logo);
		//0表示未使用   1表示已使用  2表示已过期
		if(item.getIsUsed() == Act_MyDiscount.STATE_UNUSE){
			mHolder.tv_used.setText("未使用");
		} else if(item.getIsUsed() == Act_MyDiscount.STATE_USE){
			mHolder.tv_used.setText("已使用");
		} else if(item.getIsUsed() == Act_MyDiscount.STATE_OUTDATE){
			mHolder.tv_used.setText("已过期");
		}
		
		// Listeners are set again on every bind, which replaces those attached for the row's
		// previous item.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The cast needs the adapter's context to be an Act_MyDiscount; when
				// isShowVerCode() is false, the tap does nothing.
				if(((Act_MyDiscount)mContext).isShowVerCode()){
					Intent tempIntent = new Intent(mContext, Act_Certify.class);
					tempIntent.putExtra("title", item.getTitle());
					tempIntent.putExtra("time", item.getTimeStr());
					// Concatenating an empty string turns the voucher code into a String extra,
					// whatever its type.
					tempIntent.putExtra("code", item.getVoucherCode() + "");
					tempIntent.putExtra("type", item.getType());
					tempIntent.putExtra("num", "");
					tempIntent.putExtra("explain", item.getCouponExplain());
					mContext.startActivity(tempIntent);
				}
			}});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						mContext);
				alert.setTitle("删除优惠").setMessage("确认删除该条优惠")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//删除优惠
								String url = "https://app.mall.example:8080/aeonapi/deleteMyActivity?";
								// Sends the voucher code and the fixed type "coupon" as query
								// parameters.
								url += "voucherCode=" + item.getVoucherCode();
								url += "&type=" + "coupon";
								
								JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, 
										url, 
										null,
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(JSONObject response) {
												if(response == null){
													ToastUtil.show(mContext.getResources().getString(R.string.net_work_error));
												} else {
													String result = response.optString("result");
													// Only a result of "1" (compared case-insensitively)
													// counts as success; in both branches the server's
													// msg is shown as a short toast.
													if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
														String msg = response.optString("msg");
														// On success, the item at the position captured when
														// this row was bound is removed from mData, and
														// notifyDataSetChanged redraws the list without it.
														DialogHelper.showToastShort(mContext, msg);
														//删除item
														removeItem(position);
														//刷新Adapter显示， 这样删除的item在adapter中就不会显示了
														notifyDataSetChanged();
													} else{
														String msg = response.optString("msg");
														DialogHelper.showToastShort(mContext, msg);
													}
												}
											}
										},
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												ToastUtil.show(mContext.getResources().getString(R.string.net_work_error));
											}
										}
									);
								// The request goes on the shared queue, and start() is called
								// after each add.
								mRequestQueue.add(req);
								mRequestQueue.start();
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
				alert.create().show();
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}});
		
		return convertView;
	}
	
	/**
	 * Removes by index only when the list is non-null and non-empty; position itself is not
	 * checked against the list size.
	 */
	public void removeItem(int position){
		if(mData != null && mData.size() > 0){
			mData.remove(position);
		}
	}

	/**
	 * Caches a row's child views so that binding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public TextView tv_quan_name;
		public TextView tv_time;
		public TextView tv_explain;
		public ImageView iv_mall_logo;
		public TextView tv_used;
	}
}

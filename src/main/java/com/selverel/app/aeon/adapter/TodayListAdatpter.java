/*
 * Binds a list of string-keyed row maps to product rows in a list view. For each row it picks a
 * price or prize layout and either a limit line or a location line. Rows whose type entry is a
 * favorite coupon or a favorite store get two handlers: a click that opens the matching detail
 * screen, and a long click that offers removal. Confirming removal posts a cancel request; on a
 * true status it deletes the local record, removes the row from the held list and refreshes. The
 * maps come from YqAdapter's converters, and this adapter reads the same key strings.
 */
package com.selverel.app.aeon.adapter;

import android.app.Activity;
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

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.db.CollectionRecord;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.FavCoupon;
import com.selverel.app.aeon.net.GsonPostParamsRequest;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TodayListAdatpter extends BaseAdapter {

	private Activity mContext;
	private static LayoutInflater inflater = null;
	private ImageLoader mImageLoader;
	/**
	 * Holds the caller's list itself, not a copy, so update and removal also change the list the
	 * caller passed in.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Volley queue from the application class; the removal dialog adds its cancel request here.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication
			.getVolleyReqQueue();

	public TodayListAdatpter(Activity context,
			ArrayList<HashMap<String, String>> items) {
		mContext = context;
		data = items;
		mImageLoader = new ImageLoader(context);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The held list is cleared before copying, so a null argument leaves zero rows.
	 */
	public void update(ArrayList<HashMap<String, String>> items) {
		data.clear();
		if (items != null) {
			data.addAll(items);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public HashMap<String, String> getItem(int position) {
		return data.get(position);
	}

	/**
	 * The row position doubles as the id, so an item's id shifts when an earlier row is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public static final String KEY_ID = "id";
	public static final String KEY_IMG = "img";
	public static final String KEY_TITLE = "title";
	public static final String KEY_AREA = "area";
	public static final String KEY_DATE = "date";
	public static final String KEY_CURRENTPRICE = "current_price";
	public static final String KEY_BUYCOUNT = "buy_count";
	public static final String KEY_IS_PRIZE = "is_prize";
	/**
	 * getView only checks this for non-empty text; YqAdapter sets it for favorite-store rows.
	 */
	public static final String KEY_RECOMMEND_INFO = "reconmend_info";
	public static final String KEY_LIMIT = "limit";

	protected String id;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses the recycled row when one is given, otherwise inflates a new row without
		// attaching it to a parent.
		if (convertView == null)
			vi = inflater
					.inflate(R.layout.inc_product, null);
		// The position is stored as the view's tag so the long-click handlers read the row index
		// from the view when clicked.
		vi.setTag(position);
		TextView item_title = (TextView) vi.findViewById(R.id.tv_quan_name);
		TextView item_area = (TextView) vi.findViewById(R.id.tv_location);
		TextView listview_item_current_price = (TextView) vi.findViewById(R.id.tv_price);
		TextView listview_item_buy_count = (TextView) vi.findViewById(R.id.tv_time);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.iv_mall_logo);
		ImageView ivLocation = (ImageView) vi.findViewById(R.id.tv_icon_location);
		View priceLayout = vi.findViewById(R.id.price_layout);
		View luckLayout = vi.findViewById(R.id.luck_layout);
		HashMap<String, String> mapListData = data.get(position);
		id = mapListData.get(KEY_ID);
		final String type = mapListData.get(YqAdapter.KEY_TYPE);

		String title = mapListData.get(KEY_TITLE);
		item_title.setText(title);

		String area = mapListData.get(KEY_AREA);
		String address = mapListData.get(YqAdapter.KEY_ADDRESS);
		
		String limit = mapListData.get(KEY_LIMIT);
		// A non-empty limit replaces the location line with the limit icon and text. Otherwise the
		// location icon is shown with the area, or with the address when area is null; e.g. area
		// null and address "B2" shows "B2".
		if (limit != null && !limit.equals("")) {
			ivLocation.setImageResource(R.drawable.ic_limit);
			item_area.setText(limit);
		} else {
			ivLocation.setImageResource(R.drawable.icon_location);
			item_area.setText(area != null ? area : address);
		}

		String date = mapListData.get(KEY_DATE);
		listview_item_buy_count.setText(date);

		String currentPrice = mapListData.get(KEY_CURRENTPRICE);
		// Only an is_prize value of exactly "1" shows the prize layout; null or any other value
		// shows the price.
		if ("1".equals(mapListData.get(KEY_IS_PRIZE))) {
			luckLayout.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
		} else {
			luckLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			listview_item_current_price.setText(mapListData.get(KEY_CURRENTPRICE));
		}

		// Type "coupon" swaps the icon chosen above for a check mark and keeps the limit or area
		// text; only the two favorite types get click handlers.
		if (type != null && type.equals("coupon")) {
			ivLocation.setImageResource(R.drawable.ic_order_detail_gou);
		} else if (type != null && type.equals("favorite_coupon")) {
			// 优惠券收藏
			vi.setTag(position);
			vi.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Reads the row index back from the tag set in getView rather than from the
					// captured parameter.
					int position = (Integer) v.getTag();
					AlertDialog dialog = createPop(position + "", "coupon");
					dialog.show();
					return true;
				}

			});
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							Act_Coupon_Detail.class);
					// Coupon details take the row id under the extra key "id".
					intent.putExtra("id", data.get(position).get(KEY_ID));
					mContext.startActivity(intent);
				}

			});

		} else if (type != null && type.equals("favorite_store")) {
			vi.setTag(position);
			vi.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int position = (Integer) v.getTag();
					AlertDialog dialog = createPop(position + "", "shop");
					dialog.show();
					return true;
				}

			});
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, Act_Shop_Detail.class);
					// Shop details take the same row id under the key "shopid" instead.
					intent.putExtra("shopid", data.get(position).get(KEY_ID));
					mContext.startActivity(intent);
				}

			});
		}
		String recommendInfo = mapListData
				.get(KEY_RECOMMEND_INFO);
		// Favorite-store rows carry recommendation info from YqAdapter, so their time icon is
		// hidden.
		if (recommendInfo != null && !recommendInfo.equals("")) {
			vi.findViewById(R.id.tv_icon_time).setVisibility(View.INVISIBLE);
		}
		// ImageLoader loads the picture from the img entry into the thumbnail.
		mImageLoader.DisplayImage(mapListData.get(KEY_IMG),
				thumb_image);
		return vi;
	}

	/**
	 * The position arrives as a decimal string and is parsed back to an index; type is "coupon" or
	 * "shop" and is sent as the request's type.
	 */
	private AlertDialog createPop(final String position, final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("删除收藏").setMessage("确认删除该条收藏")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> params = new HashMap<String, String>();
						// The request sends the stored sign, the row's id and the favorite type.
						params.put("sign", SpfsUtil.getSign());
						params.put("id", data.get(Integer.parseInt(position)).get(KEY_ID));
						params.put("type", type);
						GsonPostParamsRequest<FavCoupon> req = new GsonPostParamsRequest<FavCoupon>(
								Method.POST, "https://app.shop.example:8080/mallapi//v1/account/cancelfavorite.json",
								null, new Response.Listener<FavCoupon>() {

									@Override
									public void onResponse(FavCoupon response) {
										// On a true status the local record is deleted first,
										// because its id is read from the row at this index before
										// that row is removed.
										if (response.isStatus()) {
											new CollectionRecord(mContext).delete(data.get(Integer.parseInt(position)).get(KEY_ID));
											data.remove(Integer
													.parseInt(position));
											notifyDataSetChanged();
										} else {
											// A false status shows a toast and leaves the list
											// unchanged.
											ToastUtil.show("删除失败");
										}
									}

								}, null, FavCoupon.class, params);
						// Queues the request and starts the shared queue so it is sent.
						mRequestQueue.add(req);
						mRequestQueue.start();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

}

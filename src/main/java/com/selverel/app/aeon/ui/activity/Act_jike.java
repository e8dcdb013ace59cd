/*
 * Lists the collection activities for the mall id stored in SpfsUtil. onCreate attaches an empty
 * adapter first, then requests the activity search. It parses the JSON with GsonObj into JikeResp,
 * appends the items to data and refreshes the list. Each row shows an item's title and icon, and a
 * click opens the detail screen with that item's id.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.activity.Act_jike_detail;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.JikeItem;
import com.selverel.app.aeon.net.GsonObj;
import com.selverel.app.aeon.net.resp.JikeResp;
import com.selverel.app.aeon.util.SpfsUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class Act_jike extends Activity implements
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * Shared by the adapter and onItemClick, so list position i always refers to data.get(i).
	 */
	private ArrayList<JikeItem> data = new ArrayList<JikeItem>();
	ListView lv;
	ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_jike);
		((TextView) findViewById(R.id.tv_title)).setText("集客活动");
		findViewById(R.id.btn_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		adapter = new ImageAdapter(this);
		lv.setAdapter(adapter);

		JsonObjectRequest req = new JsonObjectRequest(
				"https://api.mall-service.example:8080/mallapi//"
						+ "activity/search.json?mallid="
						+ SpfsUtil.getMallId(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The whole JSON object is re-serialized and then parsed again through
						// Gson into the response type.
						JikeResp resp = GsonObj.fromJson(
								response.toString(), JikeResp.class);

						if (resp.isStatus()) {
							// Items are appended, so the list grows with each successful response.
							data.addAll(resp.getData());
							adapter.notifyDataSetChanged();
						}

					}
				}, new Response.ErrorListener() {

					// Errors are ignored, so the list simply stays empty.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		HuibaoApplication.getVolleyReqQueue().add(req);
		HuibaoApplication.getVolleyReqQueue().start();
	}

	public class ImageAdapter extends BaseAdapter {

		/**
		 * The context is not kept; rows are inflated with the enclosing activity's inflater.
		 */
		public ImageAdapter(Context c) {

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the JikeItem, so callers must read data
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.jike_grid_item, null);
			} else {
				v = convertView;
			}

			TextView tv = (TextView) v.findViewById(R.id.icon_text);
			tv.setText(data.get(position).getTitle());
			ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
			// A new ImageLoader is created on each getView call and binds the item's icon to this
			// row's ImageView.
			new ImageLoader(Act_jike.this).DisplayImage(data.get(position)
					.getIcon(), iv);
			return v;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, Act_jike_detail.class);
		// Adding an empty string turns the id into a String extra, whatever type getId returns.
		intent.putExtra("id", data.get(position).getId() + "");
		startActivity(intent);

	}
}

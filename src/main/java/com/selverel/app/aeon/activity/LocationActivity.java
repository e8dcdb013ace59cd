/*
 * Finds the user's city and lets them confirm it or pick another. Creation starts two things at
 * once: a network location request through the AMap manager, and a request for the city list that
 * fills the grid. The activity also posts itself as a 12-second timeout. The first fix that
 * carries a city name is saved to the default preferences, location is stopped, and the server is
 * asked for that city's id. On success, the name is shown on a button and the id is kept in the
 * button's tag. Clicking that button or a grid city saves the name and id through SpfsUtil. If the
 * id matches the stored one, the choice goes back to the caller; otherwise MainActivity is
 * started.
 */
package com.selverel.app.aeon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.net.GsonObj;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.json.LocationData;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends Activity implements AMapLocationListener, Runnable
{
	private final static int UPDATE_TIME = 5000;
	private ProgressBar locationBar;
	private GridView gv_city;

	/**
	 * Filled from the city-list reply as maps with the keys "id" and "cityname". The grid adapter
	 * and the item click listener both index into it by position.
	 */
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	private Handler handler = new Handler();
	/**
	 * Read once in onCreate. The grid click checks only whether it is empty; the id match is
	 * tested against SpfsUtil at click time.
	 */
	private String cityId;
	protected int count;
	private Button tvCityName;
	private View layoutLocationSucceed;
	/**
	 * Set only by a fix that has a city name. run() treats null as a timeout.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private LocationManagerProxy aMapLocManager;
	private SharedPreferences prefs;
	private View layoutLocationLoading;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_location);

		cityId = SpfsUtil.getCityId();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		initView();

	}

	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		// Updates stop on pause and onResume does not request them again, so a fix that has not
		// arrived by then is no longer awaited.
		stopLocation();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	private void initView()
	{
		locationBar = (ProgressBar) findViewById(R.id.a_location_pb);
		gv_city = (GridView) findViewById(R.id.gw_location_hotcity);
		tvCityName = (Button) findViewById(R.id.tv_location_city);
		// Starts with the city saved under "city" by an earlier fix, or "无" when none was saved.
		tvCityName.setText(prefs.getString("city", "无"));

		layoutLocationSucceed = findViewById(R.id.layout_location_success);
		layoutLocationLoading = findViewById(R.id.layout_location_loading);

		locationBar.setVisibility(View.VISIBLE);

		findViewById(R.id.btn_maintitle_right).setVisibility(View.GONE);
		// The location request and the city-list request run side by side, and either may finish
		// first.
		getLocation();
		showCityList();

		tvCityName.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String cityName = ((Button) v).getText().toString();
				// The tag is null until the bdcity request succeeds; until then the click does nothing.
				String cityId = (String) v.getTag();
				if (cityId == null)
					return;

				// If the located id equals the stored id, the choice goes back to the caller with
				// RESULT_OK. Otherwise MainActivity is started directly. Either branch saves the
				// name and id before leaving.
				if (!cityId.equals("") && cityId.equals(SpfsUtil.getCityId()))
				{
					SpfsUtil.setCityName(cityName);
					SpfsUtil.setCityId(cityId);
					Intent data = new Intent();
					data.putExtra("cityName", cityName);
					data.putExtra("cityId", cityId);
					setResult(RESULT_OK, data);
					finish();
				}
				else
				{
					Intent data = new Intent(LocationActivity.this, MainActivity.class);
					data.putExtra("cityName", cityName);
					data.putExtra("cityId", cityId);
					SpfsUtil.setCityName(cityName);
					SpfsUtil.setCityId(cityId);
					startActivity(data);
					finish();
				}
			}
		});
		gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Log.d("InfoToday", "grid item is clicked");
				HashMap<String, String> map = cityList.get(position);

				// Same rule as the located-city button, but it also needs the id loaded in
				// onCreate to be non-empty and the item to have an id. In the first branch the
				// Intent names MainActivity but is only passed to setResult, never started.
				if (!cityId.equals("") && map.get("id") != null && map.get("id").equals(SpfsUtil.getCityId()))
				{
					SpfsUtil.setCityName(map.get("cityname"));
					SpfsUtil.setCityId(map.get("id"));
					Intent data = new Intent(LocationActivity.this, MainActivity.class);
					data.putExtra("cityName", map.get("cityname"));
					data.putExtra("cityId", map.get("id"));
					setResult(RESULT_OK, data);
					finish();
				}
				else
				{
					SpfsUtil.setCityName(map.get("cityname"));
					SpfsUtil.setCityId(map.get("id"));
					Intent data = new Intent(LocationActivity.this, MainActivity.class);
					data.putExtra("cityName", map.get("cityname"));
					data.putExtra("cityId", map.get("id"));
					startActivity(data);
					finish();
				}
			}
		});
	}

	private void showCityList()
	{
		GsonRequest<CityList> gsoRequest = new GsonRequest<CityList>(Request.Method.GET,
				"https://app.mall-service.example:8080/aeonapi//v1/location/citylist.json",
				null,
				new Response.Listener<CityList>()
				{

					@Override
					public void onResponse(CityList response)
					{
						boolean status = response.isStatus();
						if (status)
						{
							// The list is cleared before refilling, so a repeated reply replaces
							// the entries instead of appending to them. A fresh GVAdapter is then
							// set on the grid.
							cityList.clear();
							for (LocationData data : response.getCitylist())
							{
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", data.getCityid());
								map.put("cityname", data.getCityname());
								cityList.add(map);
							}
							gv_city.setAdapter(new GVAdapter());
						}

						else
						{
							// On a false status the grid keeps whatever adapter it already had.
							ToastUtil.show("获取城市列表失败，错误码： " + response.getErrorCode());
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						error.printStackTrace();
						ToastUtil.show("网络错误");
					}
				},
				CityList.class);
		HuibaoApplication.getVolleyReqQueue().add(gsoRequest);
		HuibaoApplication.getVolleyReqQueue().start();
	}

	/**
	 * 获取地理位置
	 */
	private void getLocation()
	{
		layoutLocationLoading.setVisibility(View.VISIBLE);
		// The activity itself is the Runnable, so after 12000 ms run() checks whether a usable fix
		// has arrived.
		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Requests network-based updates with 2000 and 10 as the minimum interval (ms) and
		// distance (m). They arrive in onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, this);

	}

	/**
	 * 根据定位得到的城市名向服务器查询城市id
	 */
	private void getCityId(String cityName)
	{
		// The catch is required because URLEncoder.encode declares a checked exception, and UTF-8
		// is a charset every Java platform must support.
		try
		{
			JsonObjectRequest req = new JsonObjectRequest("https://app.mall-service.example:8080/aeonapi//v1/location/bdcity.json?cityname="
					+ URLEncoder.encode(cityName, "UTF-8"), null, new Response.Listener<JSONObject>()
			{

				@Override
				public void onResponse(JSONObject response)
				{
					try
					{
						boolean status = response.getBoolean("status");
						if (status)
						{
							layoutLocationLoading.setVisibility(View.GONE);
							layoutLocationSucceed.setVisibility(View.VISIBLE);
							// optString returns an empty string for a missing key. So a reply
							// without cityid leaves a non-null empty tag, and a button click then
							// takes the MainActivity branch.
							tvCityName.setText(response.optString("cityname"));
							tvCityName.setTag(response.optString("cityid"));
						}
						else
						{
							ToastUtil.show("定位失败，请选择城市，否则默认为北京");
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, null);
			HuibaoApplication.getVolleyReqQueue().add(req);
			HuibaoApplication.getVolleyReqQueue().start();

		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
	}

	private void stopLocation()
	{
		// 销毁定位接口
		if (aMapLocManager != null)
		{
			aMapLocManager.removeUpdates(LocationActivity.this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	@Override
	public void run()
	{
		// 超时
		if (aMapLocation == null)
		{
			ToastUtil.show("定位失败，请选择城市，否则默认为北京");
			layoutLocationLoading.setVisibility(View.GONE);
			layoutLocationSucceed.setVisibility(View.GONE);
			stopLocation();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// A fix without a city name is not used; the timeout in run() then reports the failure.
		if (location != null && location.getCity() != null)
		{
			this.aMapLocation = location;// 判断超时机制
			// Appending a double to a StringBuilder yields the same decimal text as
			// String.valueOf.
			String Latitude = new StringBuilder().append(location.getLatitude()).toString();// 纬度
			String Longitude = new StringBuilder().append(location.getLongitude()).toString();// 经度
			String cityNameResult = location.getCity();
			String cityCode = "";
			String Address = "";

			Bundle locBundle = location.getExtras();
			// When the fix has no extras bundle, citycode and address are saved as empty strings.
			if (locBundle != null)
			{
				cityCode = locBundle.getString("citycode");
				Address = locBundle.getString("desc");
			}
			// Keys are written as spelled, including "lantitude". commit writes synchronously,
			// before the city-id lookup starts.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("lantitude", Latitude);
			editor.putString("longitude", Longitude);
			editor.putString("address", Address);
			editor.putString("city", cityNameResult);
			editor.putString("citycode", cityCode);
			editor.commit();

			// replace removes every "市" in the name, not only the trailing one. For example, a
			// name with "市" in the middle loses that character too.
			if (cityNameResult.endsWith("市"))
				cityNameResult = cityNameResult.replace("市", "");
			// Stopping before the lookup means only this first fix with a city name triggers a
			// city-id request.
			stopLocation();
			getCityId(cityNameResult);
		}
	}

	@Override
	public void onLocationChanged(Location arg0)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	/**
	 * Response type passed to GsonRequest for the city list. Under default Gson naming, the fields
	 * errorCode, citylist and status take the JSON keys of the same names.
	 */
	class CityList extends GsonObj
	{
		private String errorCode;
		private ArrayList<LocationData> citylist;
		private boolean status;

		public String getErrorCode()
		{
			return errorCode;
		}

		public void setErrorCode(String errorCode)
		{
			this.errorCode = errorCode;
		}

		public boolean isStatus()
		{
			return status;
		}

		public void setStatus(boolean status)
		{
			this.status = status;
		}

		public ArrayList<LocationData> getCitylist()
		{
			return citylist;
		}

		public void setCitylist(ArrayList<LocationData> citylist)
		{
			this.citylist = citylist;
		}

	}

	// 城市列表适配器
	class GVAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return cityList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled view when the grid supplies one and inflates a new one only
			// otherwise.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.mallcity_gridview_item, null);
			}
			Button tv_city = (Button) convertView.findViewById(R.id.mallcity_area_btn);
			tv_city.setText(cityList.get(position).get("cityname"));
			// The button is made non-focusable and non-clickable so that touches reach the grid's
			// item click listener instead of being taken by the button.
			tv_city.setFocusable(false);
			tv_city.setClickable(false);

			return convertView;
		}
	}
}

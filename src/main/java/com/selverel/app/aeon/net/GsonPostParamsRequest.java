package com.selverel.app.aeon.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * GsonRequest 的 POST 表单版本：params 以 application/x-www-form-urlencoded（UTF-8）发送，
 * 返回的 JSON 同样用 fastjson 解析为 clazz 的对象。A non-null jsonRequest takes the place of the form.
 */
public class GsonPostParamsRequest<T> extends GsonRequest<T> {

	private final Map<String, String> mParams;

	/**
	 * @param method        请求方式，一般为 Request.Method.POST
	 * @param url           地址
	 * @param jsonRequest   作为请求体发送的 JSON，一般为 null
	 * @param listener      成功回调
	 * @param errorListener 失败回调
	 * @param clazz         返回对象类型
	 * @param params        表单参数
	 */
	public GsonPostParamsRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz,
			Map<String, String> params) {
		super(method, url, jsonRequest, listener, errorListener, clazz);
		// The map is kept as given, not copied, so changes made before the request is sent show up
		// in the body.
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map only when no JSON body was given. A null or empty map means
		// no body at all.
		return mParams;
	}
}

/*
 * Sends a form request through Volley and hands the reply to the listener as an org.json
 * JSONObject. Volley builds the form body from getParams(), which returns the map given at
 * construction. It then turns the reply into a result in parseNetworkResponse and passes that
 * result to deliverResponse. The charset comes from GsonRequest.getCharset, so this class and
 * GsonRequest decode replies the same way.
 */
package com.selverel.app.aeon.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以表单（application/x-www-form-urlencoded，UTF-8）提交 params，返回 org.json.JSONObject。
 * The reply is decoded like GsonRequest's (charset from Content-Type, else UTF-8); a reply that
 * is not a JSON object becomes a ParseError. Either listener may be null.
 */
public class PostParamsReqest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;

	private final Map<String, String> mParams;

	public PostParamsReqest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The map is returned as given, not copied, so changes the caller makes before the body is
		// built are sent. Volley sends no body for a null or empty map.
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, GsonRequest.getCharset(response.headers));
			// An empty reply or a JSON array makes the JSONObject constructor throw JSONException,
			// which becomes a ParseError rather than a success. Cache headers are read from the
			// same response.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// With a null listener the parsed result is simply dropped; failures still reach the error
		// listener held by Request.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}

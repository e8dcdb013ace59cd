package com.selverel.app.aeon.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley 请求：把返回的 JSON 用 fastjson（GsonObj.fromJson）解析为 clazz 的对象交给 listener。
 * The reply is decoded with the charset of its Content-Type header, UTF-8 when none is given; an
 * empty reply is delivered as null, a malformed one becomes a ParseError for the error listener.
 * A non-null jsonRequest is sent as the JSON body; otherwise the body is built from getParams().
 * Either listener may be null.
 */
public class GsonRequest<T> extends Request<T> {

	private static final String PROTOCOL_CHARSET = "utf-8";

	private static final String JSON_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

	private final Class<T> mClazz;

	private final Response.Listener<T> mListener;

	private final String mRequestBody;

	/**
	 * @param method        请求方式 Request.Method
	 * @param url           地址
	 * @param jsonRequest   作为请求体发送的 JSON，可为 null
	 * @param listener      成功回调
	 * @param errorListener 失败回调
	 * @param clazz         返回对象类型
	 */
	public GsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		super(method, url, errorListener);
		mListener = listener;
		mClazz = clazz;
		// The JSON is turned into text once, here, so later changes to jsonRequest are not sent.
		mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// An unknown charset name in the reply header throws UnsupportedEncodingException,
			// which becomes a ParseError.
			String json = new String(response.data, getCharset(response.headers));
			// A blank reply gives null, which is delivered as a success, so listeners must handle
			// null.
			T obj = GsonObj.fromJson(json, mClazz);
			return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (RuntimeException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public String getBodyContentType() {
		// The JSON type is used only with a JSON body; otherwise Volley's form type applies, which
		// fits getParams().
		if (mRequestBody != null) {
			return JSON_CONTENT_TYPE;
		}
		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mRequestBody != null) {
			try {
				return mRequestBody.getBytes(PROTOCOL_CHARSET);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		return super.getBody();
	}

	/**
	 * Content-Type 中的 charset，没有时为 UTF-8
	 */
	static String getCharset(Map<String, String> headers) {
		// This is shared with PostParamsReqest. Charset names are case-insensitive in Java, so
		// "utf-8" and "UTF-8" name the same charset.
		if (headers != null) {
			String contentType = null;
			for (Map.Entry<String, String> e : headers.entrySet()) {
				// Header keys may come in any case, so the match ignores case; the first matching
				// key wins.
				if (e.getKey() != null && "Content-Type".equalsIgnoreCase(e.getKey())) {
					contentType = e.getValue();
					break;
				}
			}
			if (contentType != null) {
				String[] params = contentType.split(";");
				// This starts at 1 because the first part is the media type. For example,
				// text/html; charset="GBK" gives GBK.
				for (int i = 1; i < params.length; i++) {
					String[] pair = params[i].trim().split("=");
					// A part with more or fewer than one "=" is skipped.
					if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
						return pair[1].trim().replace("\"", "");
					}
				}
			}
		}
		return "UTF-8";
	}
}

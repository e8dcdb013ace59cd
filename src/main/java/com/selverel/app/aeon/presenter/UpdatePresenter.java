/*
 * Checks a server for a newer app version and relays download results to the view. checkUpdate
 * runs a background task that fetches JSON over HTTP and turns it into an UpdateEntity. The task
 * stores that entity in mUpdateInfo and hands it to the check view on the UI thread, with null
 * standing for any failure. startDownload passes the work to UpdateManager with this presenter as
 * callback, and onSuccess, onFailed and onCancel forward the outcome to the download view.
 */
package com.selverel.app.aeon.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selverel.app.aeon.iview.IUpdateCheck;
import com.selverel.app.aeon.iview.IUpdateDownload;
import com.selverel.core.bean.JsonResult;
import com.selverel.core.update.IUpdateDownloadCallback;
import com.selverel.core.update.UpdateEntity;
import com.selverel.core.update.UpdateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePresenter implements IUpdateDownloadCallback {
	
	private Context mContext = null;
	private IUpdateCheck iViewIUpdateCheck = null;
	private IUpdateDownload iViewIUpdateDownload = null;
	
	//返回值新版本号、更新内容等
	private UpdateEntity mUpdateInfo = null;
	
	/** 
	 * 把上下文以及回调填上去 
	 */  
	public UpdatePresenter(Context inContext, IUpdateCheck iUpdate, IUpdateDownload iUpdateDownload) {  
	    // A null argument leaves its field null. The check view is called without a null test when
	    // a check finishes, and the download view when a download callback arrives.
	    if (inContext != null) {  
	        mContext = inContext;  
	    }  
	  
	    if (iUpdate != null) {  
	        iViewIUpdateCheck = iUpdate;  
	    }  
	    
	    if (iUpdateDownload != null) {  
	        iViewIUpdateDownload = iUpdateDownload;  
	    }  
	}  
	

	public void checkUpdate(String url, String versionCode, String deviceId) {
		CheckUpdateAsyncTask task = new CheckUpdateAsyncTask();
		String[] p = {url, versionCode, deviceId};
		task.execute(p);
	}
	
	
	public void startDownload(String url, String savepath, String tempName, UpdateEntity entity){
		Log.e("Presenter", "Presenter---startDownload");
		// Passing this registers the presenter as the download callback, so the outcome comes back
		// through onSuccess, onFailed or onCancel below.
		UpdateManager uManager = new UpdateManager(mContext, this, url, savepath, tempName, entity);
		uManager.doDownload();
	}

	/**
	 * 获取是否有app新版本享用
	 */
	private class CheckUpdateAsyncTask extends AsyncTask<String, Void, UpdateEntity> {
		public CheckUpdateAsyncTask() { }

		@Override
		protected UpdateEntity doInBackground(String... params) {
			UpdateEntity updateInfo = null;
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			// The base URL is joined straight to the query, so it must already end in "?" or "&".
			// For example, a base ending in "?" with version "12" gains "VersionCode=12".
			String url = params[0]+"VersionCode="+params[1];
			HttpGet httpget = new HttpGet(url);
			// Every exception below is caught and logged, so network, stream or parse errors make
			// the task return null instead of throwing.
			try {
				HttpResponse httpRes = client.execute(httpget);
				int code = httpRes.getStatusLine().getStatusCode();
				System.out.println("### "+code);
				// Any status other than 200 skips parsing, and the task returns null.
				if (code == 200) {
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(httpRes.getEntity().getContent(), Charset.forName("UTF-8")));
					String s = buffer.readLine();
					while (null != s) {
						sb.append(s);
						s = buffer.readLine();
					}

					Log.e("Presenter", sb.toString());
					String content = sb.toString();
					if(StringUtils.isNotBlank(content)){
						JsonResult tempResult = null;
						try{			
							JSONObject json = new JSONObject(content);
							if (json != null) {
								// getString throws JSONException when "result" or "msg" is
								// missing, which leaves tempResult null so no update is reported.
								String Result = json.getString("result");
								String Msg = json.getString("msg");
								tempResult = new JsonResult();
								tempResult.setResult(Result);
								tempResult.setMsg(Msg);
							}		
						} catch (JSONException e) {
							e.printStackTrace();
						}


						if(tempResult != null){		
							// Only a result of "1", in any case, counts as success. In that case
							// "msg" holds a second JSON document with the version details.
							if("1".equalsIgnoreCase(tempResult.getResult())){
								UpdateEntity tempData = null;
								try{
									JSONObject jsonEntity = new JSONObject(tempResult.getMsg());
									if (jsonEntity != null) {
										// Each detail field is optional and stays an empty string
										// when absent.
										String status = "";
										if(jsonEntity.has("status")){
											status = jsonEntity.getString("status");
										}
										
										String version = "";
										if(jsonEntity.has("version")){
											version = jsonEntity.getString("version");
										}
										String description = "";
										if(jsonEntity.has("description")){
											description = jsonEntity.getString("description");
										}
										
										String strUrl = "";
										if(jsonEntity.has("url")){
											strUrl = jsonEntity.getString("url");
										}
										
										String isForceUpdate = "";
										if(jsonEntity.has("isForceUpdate")){
											isForceUpdate = jsonEntity.getString("isForceUpdate");
										}
										
										tempData = new UpdateEntity();
										tempData.status = status;
										tempData.version = version;
										tempData.description = description;
										tempData.url = strUrl;
										tempData.isForceUpdate = isForceUpdate;	
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Whatever the server sent, the returned entity has status "1" and
								// isForceUpdate "0".
								if(tempData != null){								
									tempData.status = "1";
									tempData.isForceUpdate = "0";
									updateInfo = tempData;							
								}			
							}
						}
					}			
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (java.lang.NullPointerException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.e("Presenter", "doInBackground");
			return updateInfo;
		}

		
		@Override
		protected void onPostExecute(UpdateEntity updateInfo) {
			super.onPostExecute(updateInfo);
			Log.e("Presenter", "onPostExecute");
			// Runs on the UI thread after doInBackground, and the result may be null.
			mUpdateInfo = updateInfo;
			iViewIUpdateCheck.onHasUpdateInfo(mUpdateInfo);
		}
	}
	
	@Override
	public void onSuccess(String filepath) {
		Log.e("Presenter", "onSuccess");
		iViewIUpdateDownload.onDownloadSuccess(filepath);
	}

	@Override
	public void onFailed() {
		Log.e("Presenter", "onFailed");
		iViewIUpdateDownload.onDownloadFailed();
	}

	@Override
	public void onCancel() {
		iViewIUpdateDownload.onDownloadCancel();
	}
	
}

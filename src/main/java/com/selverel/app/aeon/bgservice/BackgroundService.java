/*
 * Background service that polls a server for new push messages and turns them into system
 * notifications. A Timer fires 20 seconds after creation and then every 3 minutes, posting a
 * message to a Handler on the main thread. The Handler sends a POST carrying the device id only
 * while the preference switch held by SpfsUtil is on, and onStartCommand lets callers change that
 * switch through the "message_open" extra. A successful reply that reports a new message
 * broadcasts "action_new_message" and shows a notification whose back stack runs from MainActivity
 * through Act_Setting_PushMsg to Act_PushMsg_Detail.
 */
package com.selverel.app.aeon.bgservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bgservice.bean.BeanPushMsg;
import com.selverel.app.aeon.bgservice.bean.BeanReqPushMsg;
import com.selverel.app.aeon.setting.Act_PushMsg_Detail;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.log.SLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends Service {

	private Timer mTimer;
	/**
	 * 3 minutes in milliseconds: 1000 * 60 * 3 = 180000.
	 */
	private final static int HEART_SPE = 1000 * 60 * 3;// 心跳间隔3min
	private final static int MESSAGE_WHAT_TIME = 0x1001;

	@Override
	public void onCreate() {
		super.onCreate();
		mTimer = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts a message and leaves the
		// work to the Handler; the first run comes after 20000 ms, then once every HEART_SPE.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MESSAGE_WHAT_TIME);

			}
		}, 20 * 1000, HEART_SPE);
	}

	/**
	 * Only MESSAGE_WHAT_TIME is acted on; the switch is read on every tick, so turning it off
	 * stops requests without stopping the timer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_WHAT_TIME:
				SLog.Console("推送开关："+SpfsUtil.messageIsOpenBg());
				if(SpfsUtil.messageIsOpenBg()){
					//向服务器获取推送消息
					getPushMessageFromServer();
				}
				
				break;

			default:
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extra is applied only when present; because hasExtra is checked first, the default
		// of true passed to getBooleanExtra is never used.
		if(null != intent && intent.hasExtra("message_open")){
			boolean isOpen = intent.getBooleanExtra("message_open", true);
			SpfsUtil.openMessageBg(isOpen);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops future ticks, but a message already posted to the Handler can still be
		// delivered afterwards.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/*
	 * 从服务器获取新信息
	 */
	private void getPushMessageFromServer() {
		SLog.Console("获取数据");
		BeanReqPushMsg pushMsg = new BeanReqPushMsg();
		// Read from the application on each tick, so a device id that was blank at startup is
		// looked up again here.
		String deviceId = HuibaoApplication.getInstance().getDeviceId_2();
		pushMsg.setDeviceId(deviceId);
		JsonObjectRequest updateReq = doPushMsgReq(pushMsg);
		HuibaoApplication.getVolleyReqQueue().add(updateReq);
		HuibaoApplication.getVolleyReqQueue().start();
	}

	/**
	 * Builds the request without sending it: a POST whose JSON body is {"deviceId": <id>}; returns
	 * null when given null.
	 */
	private JsonObjectRequest doPushMsgReq(final BeanReqPushMsg pushMsg) {

		if (pushMsg == null) {
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", pushMsg.getDeviceId());

		JSONObject params = new JSONObject(map);
		String url = "https://app.shopping-center.example:8080/mallapi/searchNewMsg?";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				url, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						// A missing reply, a result other than "1" or a blank msg all show the
						// same network error toast; a notification needs all three checks to pass
						// and the "new" flag to be true.
						if (response == null) {
							// 网络请求失败
							ToastUtil.show(getResources().getString(R.string.net_work_error));
						} else {
							
							//从返回的json对象中获取返回码
							String code = response.optString("result");
							
							// Example: {"result":"1","msg":"{\"new\":true}"} passes this check,
							// while "0" or a missing result goes to the else branch.
							if(StringUtils.isNotBlank(code) && "1".equalsIgnoreCase(code)) {
								//服务端处理成功
								
								String msg = response.optString("msg");
								
								if(StringUtils.isBlank(msg)) {
									//未返回服务器信息
									ToastUtil.show(getResources().getString(R.string.net_work_error));
								} else {
									//处理服务器返回值
									
									try {
										// msg holds a second JSON document encoded as a string, so
										// it is parsed again here; malformed text lands in the
										// JSONException handler and nothing is shown.
										JSONObject jsonMsg = new JSONObject(msg);
										
										if(null != jsonMsg) {
											boolean bNew = jsonMsg.optBoolean("new");
											if(bNew) {
												//标题、内容、id
												//有新数据
												Intent intentB = new Intent();
												intentB.setAction("action_new_message");
												// The broadcast is sent whenever new is true, even
												// if systemMsg is blank and no notification follows.
												sendBroadcast(intentB);
												
												String systemMsg = jsonMsg.optString("systemMsg");
												if(StringUtils.isNotBlank(systemMsg)) {
													// fastjson maps the nested systemMsg string onto
													// BeanPushMsg, whose id, title and content drive the
													// notification.
													BeanPushMsg beanMsg = JSON.parseObject(systemMsg, BeanPushMsg.class);
													if(null != beanMsg) {
														
														Intent tempIntent = new Intent(BackgroundService.this, Act_PushMsg_Detail.class);
														// The numeric id is passed as a string extra, so 42
														// becomes "42".
														tempIntent.putExtra("id",beanMsg.getId()+"");
														//发通知
														showNotification(beanMsg.getId(), beanMsg.getTitle(), beanMsg.getContent(), tempIntent);
													}
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} else {
								//做相应处理
								ToastUtil.show(getResources().getString(R.string.net_work_error));
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						ToastUtil.show(getResources().getString(R.string.net_work_error));
					}
				});

		return request;
	}
	
	// 执行通知
	private void showNotification(int id, String title, String content,Intent intent) {
		
		SLog.Console("showNotification");
		
		// Removes any earlier notification with the same id before it is posted again.
		cancelNotification(id);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 初始化一个 Notification
		Notification notification = new Notification(R.drawable.ic_launcher,title, System.currentTimeMillis());
		// 设置点击后自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置声音、震动、闪动
		notification.defaults = Notification.DEFAULT_ALL;
		// 定义PendingIntent对象
		PendingIntent pendingIntent = PendingIntent.getActivities(this,id,makeIntentStack(this,intent),PendingIntent.FLAG_UPDATE_CURRENT);
		// The message id is also the PendingIntent request code, and FLAG_UPDATE_CURRENT replaces
		// the extras of an existing PendingIntent with that code, so each message id opens its own
		// detail screen.
		notification.setLatestEventInfo(this,title,content,pendingIntent);
		
		// 通过notificationManager来发起通知。id保证是唯一的。
		notificationManager.notify(id, notification);
	}
	
	/**
	 * Order matters: getActivities shows the last intent and treats the earlier ones as the back
	 * stack, so pressing back from the detail goes to Act_Setting_PushMsg and then to
	 * MainActivity.
	 */
	Intent[] makeIntentStack(Context context,Intent intent) {
		Intent[] intents = new Intent[3];
		intents[0] = new Intent(context, MainActivity.class);
		intents[1] = new Intent(context, Act_Setting_PushMsg.class);
		intents[2] = intent;
		return intents;
	}
	
	/**
	 * 取消指定的Notification
	 * @param id Notification的ID
	 */
	private void cancelNotification(int id) {
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an id that has no visible notification does nothing.
		manager.cancel(id);
	}
}

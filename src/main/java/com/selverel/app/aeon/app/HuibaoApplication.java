/*
 * Process-wide application object that, on startup, publishes itself and a shared Volley request
 * queue through static getters. It then sets up the path, crash-handling, database-copy and toast,
 * preference and network helpers, and caches the device's Wi-Fi MAC and telephony device id. Other
 * components, such as the background service, read these values through getInstance(),
 * getVolleyReqQueue() and getDeviceId_2(). The getters read the values again when they are blank,
 * because the first attempt in onCreate can fail silently. The local database manager is created
 * lazily on first request.
 */
package com.selverel.app.aeon.app;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.socialize.utils.Log;
import com.selverel.app.aeon.db.DatabaseManager;
import com.selverel.app.aeon.util.DBImportManager;
import com.selverel.app.aeon.util.NetworkUtil;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.exception.CrashHandler;
import com.selverel.core.path.CorePathUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.util.InetAddressUtils;

public class HuibaoApplication extends Application {

	/**
	 * Static, so any component can reach them without a Context; both are null until onCreate has
	 * run.
	 */
	private static RequestQueue queue;
	private static HuibaoApplication instance;

	private DatabaseManager dbManager = null;
	
	/**
	 * Cached device id; it stays empty if the telephony lookup throws, which makes getDeviceId_2
	 * retry the lookup.
	 */
	private String devideId = "";
	private String mac = "";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.LOG = true;
		
		// Assigned before anything else in onCreate, so getInstance() returns this object during
		// the helper setup that follows.
		instance = HuibaoApplication.this;
		queue = Volley.newRequestQueue(this);
		CorePathUtil.getInstance().init(getApplicationContext());
		CrashHandler.getInstance().init(this);
		
		DBImportManager dbImportM = new DBImportManager(getApplicationContext());
		// Runs synchronously inside onCreate, so its cost is paid on every process start.
		dbImportM.copyDatabase();
		
		ToastUtil.init(HuibaoApplication.this);
		SpfsUtil.init(HuibaoApplication.this);
		NetworkUtil.init(HuibaoApplication.this);

		//获取mac和设备id
		try {
			// Any exception from either lookup is swallowed, leaving both fields at their previous
			// values, which are empty on first start.
			mac = getLocalMacAddress();
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			devideId = tm.getDeviceId();
		} catch (Exception e) {

		}
	}
	
	public static RequestQueue getVolleyReqQueue() {
		return queue;
	}

	public static HuibaoApplication getInstance() {
		return instance;
	}

	public String getMac() {
		// Blank covers both the empty initial value and null; in that case the MAC is read again
		// and the device id is refreshed as a side effect.
		if (StringUtils.isBlank(mac)) {
			mac = getLocalMacAddress();
			try {
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				devideId = tm.getDeviceId();
			} catch (Exception e) {

			}
		}
		return mac;
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		// Lowercases the address and removes its colons, so "0A:1B:2C:3D:4E:5F" becomes
		// "0a1b2c3d4e5f"; a null or blank value is returned unchanged.
		return StringUtils.isNotBlank(info.getMacAddress()) ? info
				.getMacAddress().toLowerCase().replaceAll(":", "") : info
				.getMacAddress();

	}

	/**
	 * Returns the cached device id and retries the telephony lookup only when it is blank; on that
	 * path mac is overwritten with the Wi-Fi address as reported, without the normalising done in
	 * getLocalMacAddress.
	 */
	public String getDeviceId_2() {
		if (StringUtils.isBlank(devideId)) {
			try {
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				mac = info.getMacAddress();
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				devideId = tm.getDeviceId();
			} catch (Exception e) {

			}
		}
		return devideId;
	}
	
    /**
     * Returns the first non-loopback IPv4 address met while walking every interface and its
     * addresses in enumeration order, or an empty string if there is none.
     */
    public String getLocalHostIp(){
    	String ipaddress = "";
    	try {
    	Enumeration<NetworkInterface> en = NetworkInterface
    	.getNetworkInterfaces();
    	// 遍历所用的网络接口
    	while (en.hasMoreElements()) {
	    	// 得到每一个网络接口绑定的所有ip
	    	NetworkInterface nif = en.nextElement();
	    	Enumeration<InetAddress> inet = nif.getInetAddresses();
	    	// 遍历每一个接口绑定的所有ip
	    	while (inet.hasMoreElements()) {
	    	InetAddress ip = inet.nextElement();
		    	if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
		    	ipaddress = ip.getHostAddress();
		    	return ipaddress;
		    	}
		    }
    	}
    	} catch (SocketException e) {
    		// The failure is written to the crash file and the empty default is returned.
    		CrashHandler.getInstance().saveCrashInfoToFile(e);
    	}
    	return ipaddress;

    }
    
	public DatabaseManager getDbManager() {
		// Created on the first call and reused afterwards; the null check has no locking.
		if(dbManager == null) {
			dbManager = new DatabaseManager(getApplicationContext());
		}
		return dbManager;
	}


}

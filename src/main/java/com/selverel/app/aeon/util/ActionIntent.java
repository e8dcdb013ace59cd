/*
 * Builds explicit Intents that open a detail screen chosen by a content type string, with the
 * content id stored as an extra. Both methods run the same if-else chain: "coupon", "event" and,
 * in getIntent only, "activity" store the id under "id", "shop" stores it under "shopid" and
 * "mall" under "mallid". Any other type is logged and opens MainActivity. The notification variant
 * also attaches a forward action and id under the keys declared here.
 */
package com.selverel.app.aeon.util;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyLog;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.detail.activity.Act_Event_Detail;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.detail.activity.Act_Store_Detail;
import com.selverel.app.aeon.detail.activity.Act_jike_detail;

public class ActionIntent {

	/**
	 * Extra keys under which getIntentForNotification stores the follow-up action and id.
	 */
	public static final String FORWARDACTION = "forwardAction";
	public static final String FORWARDID = "forwardId";
	
	/**
	 * For example, getIntent(ctx, "shop", "42") yields an Intent for Act_Shop_Detail carrying
	 * shopid=42.
	 */
	public static Intent getIntent(Context context,String infotype,String infoid){
        Intent intent = new Intent();
        Class<?> cls = null;
        String idname  = "";
        // infotype must not be null, since equals is called on it; the comparison is
        // case-sensitive.
        if(infotype.equals("coupon")){
        	cls = Act_Coupon_Detail.class;
        	idname = "id";
        }else if(infotype.equals("event")){
        	cls = Act_Event_Detail.class;
        	idname = "id";
        }else if(infotype.equals("shop")){
        	cls = Act_Shop_Detail.class;
        	idname = "shopid";
        }else if(infotype.equals("mall")){
        	cls = Act_Store_Detail.class;
        	idname = "mallid";
        }else if(infotype.equals("activity")){
        	idname = "id";
        	cls = Act_jike_detail.class;
        }else{
        	VolleyLog.d("位置的type类型:%s", infotype);
        	cls = MainActivity.class;
        }

        // The extra key was chosen by the branch above; the fallback branch leaves idname
        // unchanged.
        intent.putExtra(idname, infoid);
        VolleyLog.d("intent:%s", intent);
        intent.setClass(context, cls);
		return intent;
	}
	
	/**
	 * Same type mapping as getIntent, but with no activity case, and it also carries the forward
	 * action and id for a follow-up jump. An unmatched type opens MainActivity.
	 */
	public static Intent getIntentForNotification(Context context,String infotype,String infoid,String forwardAction,String forwardId){
        Intent intent = new Intent();
        Class<?> cls = null;
        String idname  = "";
        if(infotype.equals("coupon")){
        	cls = Act_Coupon_Detail.class;
        	idname = "id";
        }else if(infotype.equals("event")){
        	cls = Act_Event_Detail.class;
        	idname = "id";
        }else if(infotype.equals("shop")){
        	cls = Act_Shop_Detail.class;
        	idname = "shopid";
        }else if(infotype.equals("mall")){
        	cls = Act_Store_Detail.class;
        	idname = "mallid";
        }else{
        	VolleyLog.d("位置的type类型:%s", infotype);
        	cls = MainActivity.class;
        }

        intent.putExtra(idname, infoid);
        intent.putExtra(FORWARDACTION,forwardAction);//串跳转动作
        intent.putExtra(FORWARDID,forwardId);//串跳转id
        intent.setClass(context, cls);
		return intent;
	}
}

// Stand-in for the Umeng social SDK: its log switch.
package com.umeng.socialize.utils;

public class Log {

	/** Whether the SDK logs; the stand-in logs nothing either way. */
	public static boolean LOG = false;

	private Log() {
	}
}

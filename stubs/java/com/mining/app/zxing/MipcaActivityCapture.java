// Stand-in for the MIPCA zxing QR scanner activity: no camera. On create it takes the "scanned"
// text from the system property aeon.scan.code and returns it to the caller, then finishes.
package com.mining.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * With {@code aeon.scan.code} set, finishes with RESULT_OK and an Intent whose extras hold the
 * text under "result"; with it unset, finishes with RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity {

	public static final String PROP_SCAN_CODE = "aeon.scan.code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads a property instead of scanning with the camera.
		String code = System.getProperty(PROP_SCAN_CODE);
		if (code == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", code);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
		}
		finish();
	}
}

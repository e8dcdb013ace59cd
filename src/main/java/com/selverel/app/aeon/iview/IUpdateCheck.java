/*
 * Callback contract for checking a server for a newer app version.
 */
package com.selverel.app.aeon.iview;

import com.selverel.core.update.UpdateEntity;

public interface IUpdateCheck {
	void doCheckupdate(String url,String versionCode,String deviceId);

	void onHasUpdateInfo(UpdateEntity update);
}

package com.selverel.app.aeon.iview;

import com.selverel.core.update.UpdateEntity;

public interface IUpdateCheck {
	void doCheckupdate(String version,String code,String channel);

	void onHasUpdateInfo(UpdateEntity update);
}

/*
 * Contract for downloading a new app package, reporting success, cancellation or failure, then
 * installing it.
 */
package com.selverel.app.aeon.iview;

import com.selverel.core.update.UpdateEntity;

public interface IUpdateDownload {
	   void doDownloadNewVersion(String apkUrl,String savePath,String fileName,UpdateEntity update);
	   void onDownloadSuccess(String localPath);
	   void onDownloadCancel();
	   void onDownloadFailed();
	   void doInstall(String localPath);
	
}

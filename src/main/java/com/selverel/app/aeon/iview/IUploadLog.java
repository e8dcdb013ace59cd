/*
 * Callbacks reporting whether a log upload succeeded or failed.
 */
package com.selverel.app.aeon.iview;

public interface IUploadLog {
	 void upLoadSuccess();

	 void upLoadError();
	
}

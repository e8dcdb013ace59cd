/*
 * Declares an empty response type that inherits everything from GsonObj.
 */
package com.selverel.app.aeon.net.resp;

import com.selverel.app.aeon.net.GsonObj;

public class RecommondResp extends GsonObj {

}

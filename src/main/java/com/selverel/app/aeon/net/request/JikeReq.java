/*
 * Declares an empty request type that adds nothing to BaseRequest.
 */
package com.selverel.app.aeon.net.request;

public class JikeReq extends BaseRequest {
}

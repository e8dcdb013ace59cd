// Stand-in for the Umeng social SDK: hands out one recording UMSocialService per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();
	private static UMSocialService lastService;

	private UMServiceFactory() {
	}

	/** The same service for the same descriptor (e.g. "com.umeng.share"). */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		lastService = service;
		return service;
	}

	/** The service most recently handed out, or null; for tests. */
	public static synchronized UMSocialService getLastService() {
		return lastService;
	}

	/** Drops all services so the next lookup starts with nothing recorded; for tests. */
	public static synchronized void reset() {
		services.clear();
		lastService = null;
	}
}

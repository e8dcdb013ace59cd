package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selverel.app.aeon.app.HuibaoApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: they run under Robolectric against the stand-in server (stubs/server/run.sh start),
 * whose host names reach 127.0.0.1 through stubs/hosts. Volley answers on its own threads and delivers on the
 * main looper, so a test waits by idling the main looper until what it expects has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static {
		// The JDK's hosts-file lookups are not safe to run at once from Volley's four threads: each name is looked
		// up once here, and the build keeps what is found (sun.net.inetaddr.ttl=-1).
		try {
			for (String line : Files.readAllLines(new File("stubs/hosts").toPath(), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#") && line.trim().length() > 0) {
					// The host name is the second whitespace-separated field; a non-comment line
					// with one field throws here and fails the class load.
					InetAddress.getByName(line.trim().split("\\s+")[1]);
				}
			}
		} catch (Exception e) {
			// Any failure reading the hosts file stops this class from loading, so every test
			// built on it errors.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * A test ends once the app's calls have been answered: an answer still on its way would otherwise reach the main
	 * looper while the next test's application is being set up, and run there with none.
	 */
	@After
	public void letTheCallsFinish() throws Exception {
		waitFor("the app's calls to be answered", AppTest::answered);
	}

	/** Idles the main looper until the condition holds, failing after thirty seconds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first delivers every answer already queued, so the condition sees them.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits, without delivering it, until an answer has reached the main looper (a screen's late answer). */
	protected static void waitForQueued() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Only polls; it never idles, so the queued answer stays undelivered.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for an answer");
			}
			Thread.sleep(20);
		}
	}

	/** No call of the app's request queue is still on its way (the filter counts them and cancels none). */
	protected static boolean answered() {
		int[] pending = { 0 };
		// The count lives in an array because a lambda can only capture effectively final locals.
		HuibaoApplication.getVolleyReqQueue().cancelAll(r -> ++pending[0] < 0);
		return pending[0] == 0;
	}

	/** Makes the stand-in server answer the next request to a route key (e.g. "v1/account/myorderlist.json") with an error. */
	protected static void failNext(String key) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.mall.example:8080/__fail?key=" + URLEncoder.encode(key, "UTF-8")).openConnection();
		assertEquals(200, c.getResponseCode());
	}

	/** The last code the stand-in SMS gateway sent to the mobile number. */
	protected static String smsCode(String mobile) throws Exception {
		List<String> lines = Files.readAllLines(new File(System.getProperty("stub.sms.log")).toPath(), StandardCharsets.UTF_8);
		// Scanning from the end returns the most recent code.
		for (int i = lines.size() - 1; i >= 0; i--) {
			// The trailing space keeps "1380" from matching lines for "13800".
			if (lines.get(i).startsWith(mobile + " ")) {
				// E.g. "13800000000 123456" gives "123456".
				return lines.get(i).substring(mobile.length() + 1).trim();
			}
		}
		throw new AssertionError("no SMS sent to " + mobile);
	}
}

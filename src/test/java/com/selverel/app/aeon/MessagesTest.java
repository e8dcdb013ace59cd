/*
 * Drives the app's message features under Robolectric against the test server: the new-message
 * poll on the main page, the message list with its paging, reading and deleting, the background
 * service's timer, the settings switch, the local push-data table, the update check and the
 * crash-log upload. Each test works through real screens and then reads the outcome from
 * Robolectric shadows: posted notifications, started activities and services, toasts, dialogs,
 * SLog lines and broadcasts. Asynchronous work is awaited by polling a condition while idling the
 * main looper, through waitFor, waitLong and idleFor. Tests that touch per-device server state
 * call device first, so one test's reads, deletes and notifications do not show up in another.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.bgservice.BackgroundService;
import com.selverel.app.aeon.db.PushDataStore;
import com.selverel.app.aeon.presenter.UploadLogPresenter;
import com.selverel.app.aeon.receiver.PushData;
import com.selverel.app.aeon.setting.Act_PushMsg_Detail;
import com.selverel.app.aeon.setting.Act_Setting;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;
import com.selverel.app.aeon.setting.adapter.MessageAdapter;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.core.exception.CrashHandler;
import com.selverel.core.path.CorePathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Messages, the background service, the update check and the crash-log upload, against the stand-in server.
 * The server keeps each message's read/deleted state and what it has handed out as a notification per device id,
 * so every test gives the device its own id.
 */
public class MessagesTest extends AppTest {

	/** The newest message of the server's data (id 12) and the one before it (id 11). */
	private static final String NEWEST = "客户端新版本发布", SECOND = "电影首映见面会";
	/**
	 * Action of the broadcast that makes the main page show its unread dot again;
	 * newMessageBroadcasts counts the sent intents carrying it.
	 */
	private static final String ACTION_NEW = "action_new_message";

	// ------------------------------------------------------------------ new-message poll

	@Test
	public void pollOnResumeShowsTheDotAndANotificationThatOpensTheMessage() throws Exception {
		device("poll");
		MainActivity main = startMain().get();
		final View dot = userDot(main);
		waitFor("unread dot", () -> dot.getVisibility() == View.VISIBLE);
		// The notification is looked up by id 12, the same id as the newest message, whose title
		// is then checked against NEWEST.
		waitFor("notification", () -> notifications().getNotification(12) != null);
		Notification n = notifications().getNotification(12);
		assertEquals(NEWEST, shadowOf(n).getContentTitle().toString());
		// the tap opens the message over the message list over the main page
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(Act_Setting_PushMsg.class.getName(), stack[1].getComponent().getClassName());
		assertEquals(Act_PushMsg_Detail.class.getName(), stack[2].getComponent().getClassName());
		assertEquals("12", stack[2].getStringExtra("id"));
		// Building the detail page from the saved intent plays the tap; waiting for its title
		// means the message has loaded from the server.
		Activity detail = Robolectric.buildActivity(Act_PushMsg_Detail.class, stack[2]).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.tview_name);
		waitFor("message detail", () -> NEWEST.equals(title.getText().toString()));
		assertTrue(((TextView) detail.findViewById(R.id.tview_content)).getText().toString().contains("1.1版本"));
		// The expected date is formatted from the same epoch millis in the JVM's default zone, so
		// the check does not depend on the zone the tests run in.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1750813200000L)),
				((TextView) detail.findViewById(R.id.tview_date)).getText().toString());
		assertNull("opening it clears the notification", notifications().getNotification(12));
		// MainActivity also started the background service
		waitFor("service start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertEquals(BackgroundService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void readingEveryMessageClearsTheDotAndTheNewMessageBroadcastBringsItBack() throws Exception {
		device("read");
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		final View dot = userDot(main);
		waitFor("unread dot", () -> dot.getVisibility() == View.VISIBLE);
		// 个人中心 -> 消息中心
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_msg).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_Setting_PushMsg.class.getName(), open.getComponent().getClassName());
		Act_Setting_PushMsg list = Robolectric.buildActivity(Act_Setting_PushMsg.class, open).setup().get();
		// The first page holds 10 rows and the server has 12 messages, so the pull-up below must
		// bring exactly the other 2.
		waitFor("first page", () -> messages(list).getCount() == 10);
		assertEquals(NEWEST, messages(list).getItem(0).getTitle());
		readAll(list, 0, 10);
		// A pull up past the end loads the next page; readAll then reads rows 10 and 11, so all 12
		// are read.
		pull(list, true);
		waitFor("second page", () -> messages(list).getCount() == 12);
		readAll(list, 10, 12);
		// a third page is empty: the list keeps what it has
		pull(list, true);
		waitFor("refresh done", () -> !refreshing(list));
		assertEquals(12, messages(list).getCount());
		// back on the main page the poll finds nothing unread
		controller.pause().resume();
		waitFor("dot cleared", () -> dot.getVisibility() == View.GONE);
		// The broadcast is only delivered when the main looper runs, so idling comes before the
		// dot is checked.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACTION_NEW));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void deletingAMessageRemovesItForGoodAndAStaleDeleteOrDetailIsRefused() throws Exception {
		device("delete");
		// Both lists are built from one intent and load the same first page; stale is never
		// refreshed, so it keeps message 12 after list deletes it.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_Setting_PushMsg.class);
		Act_Setting_PushMsg list = Robolectric.buildActivity(Act_Setting_PushMsg.class, open).setup().get();
		Act_Setting_PushMsg stale = Robolectric.buildActivity(Act_Setting_PushMsg.class, open).setup().get();
		waitFor("lists", () -> messages(list).getCount() == 10 && messages(stale).getCount() == 10);
		// The long press opens a confirm dialog naming the message; the positive button sends the
		// delete to the server.
		AlertDialog ask = longClick(list, 0);
		assertEquals("确认删除该条消息：\n" + NEWEST, shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The row is removed locally at once: 10 rows become 9, with SECOND now on top, before any
		// reload.
		assertEquals(9, messages(list).getCount());
		assertEquals(SECOND, messages(list).getItem(0).getTitle());
		// the server keeps it deleted: a refresh from the top no longer brings it
		pull(list, false);
		waitFor("refreshed", () -> !refreshing(list) && messages(list).getCount() == 10);
		assertEquals(SECOND, messages(list).getItem(0).getTitle());
		// a list opened before still shows it; deleting it there is refused
		longClick(stale, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("refused", () -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused delete leaves the stale list's 10 rows as they were.
		assertEquals(10, messages(stale).getCount());
		// and its old notification's detail page gets the server's refusal
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), Act_PushMsg_Detail.class).putExtra("id", "12");
		Activity page = Robolectric.buildActivity(Act_PushMsg_Detail.class, detail).setup().get();
		waitFor("refusal", () -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the title view stays empty, showing no detail was filled in.
		assertEquals("", ((TextView) page.findViewById(R.id.tview_name)).getText().toString());
	}

	// ------------------------------------------------------------------ background service

	@Test
	public void backgroundServicePollsAndNotifiesWhileAStoppedOneDoesNot() throws Exception {
		device("service");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class);
		// The first service is created, started and destroyed at once, so a timer it left behind
		// would show up as a second poll line.
		ServiceController<BackgroundService> stopped = Robolectric.buildService(BackgroundService.class, start).create()
				.startCommand(0, 1);
		stopped.destroy();
		ServiceController<BackgroundService> running = Robolectric.buildService(BackgroundService.class, start).create()
				.startCommand(0, 2);
		try {
			// the first poll comes 20 s after the service is created
			waitLong("the service's notification", 35000, () -> notifications().getNotification(12) != null);
			Notification n = notifications().getNotification(12);
			assertEquals(NEWEST, shadowOf(n).getContentTitle().toString());
			Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
			assertEquals(Act_PushMsg_Detail.class.getName(), stack[2].getComponent().getClassName());
			assertEquals("12", stack[2].getStringExtra("id"));
			// Another 1.5 s of idling gives a late tick of the destroyed service time to appear
			// before the counts are checked.
			idleFor(1500);
			// logs counts SLog lines starting with 推送开关：, one per tick; a count of 1 means only
			// the running service polled.
			assertEquals("one poll: the stopped service's timer never fired", 1, logs("推送开关："));
			assertEquals(1, newMessageBroadcasts());
		} finally {
			// Destroying in finally stops the running service's timer even when an assertion
			// fails, so it cannot poll into later tests.
			running.destroy();
		}
	}

	@Test
	public void switchingMessagesOffInTheSettingsStopsNotificationsAndTheServicePoll() throws Exception {
		device("off");
		// On a fresh setting the switch starts checked, so the first click turns messages off.
		Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
		CheckBox box = (CheckBox) setting.findViewById(R.id.cb_switch);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(box.isChecked());
		assertEquals("关闭消息通知", ShadowToast.getTextOfLatestToast());
		// The click hands the new state to BackgroundService as the message_open extra; reading it
		// with a default of true makes the check fail when the extra is missing.
		Intent toService = shadowOf(setting).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), toService.getComponent().getClassName());
		assertFalse(toService.getBooleanExtra("message_open", true));
		// The service is started with the very intent the settings screen sent, so it sees the
		// switch as off.
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, toService)
				.create().startCommand(0, 1);
		try {
			// the main page still shows the dot, but posts no notification
			final View dot = userDot(startMain().get());
			waitFor("unread dot", () -> dot.getVisibility() == View.VISIBLE);
			// The main page still polls and shows the dot; only the notification is held back by
			// the switch.
			assertTrue(notifications().getAllNotifications().isEmpty());
			// the service's tick finds the switch off and asks nothing
			waitLong("the service's tick", 35000, () -> logs("推送开关：") == 1);
			idleFor(1000);
			assertEquals(0, logs("获取数据"));
			assertEquals(0, newMessageBroadcasts());
			assertTrue(notifications().getAllNotifications().isEmpty());
		} finally {
			service.destroy();
		}
		box.performClick();
		assertTrue(box.isChecked());
		assertEquals("接收消息通知", ShadowToast.getTextOfLatestToast());
		Intent last = null;
		// Each getNextStartedService call takes one intent from the queue; draining it leaves last
		// as the newest, the one sent when messages were turned back on.
		for (Intent i = shadowOf(setting).getNextStartedService(); i != null; i = shadowOf(setting).getNextStartedService()) {
			last = i;
		}
		// A default of false here makes the check fail when the extra is missing.
		assertTrue(last.getBooleanExtra("message_open", false));
	}

	@Test
	public void pushDataStoreKeepsRowsInThePushdataTable() {
		// The store starts empty, so the counts below are just the rows this test saves.
		PushDataStore<PushData> store = new PushDataStore<PushData>(RuntimeEnvironment.getApplication());
		assertEquals(0, store.getCount());
		store.save(pushData("周末美食节开幕", "B1美食广场特价", "detail", "2"));
		store.save(pushData("停车优惠调整", "满200元免费停车", "detail", "4"));
		assertEquals(2, store.getCount());
		// getScrollAll's first argument skips that many rows: with two rows, 0 returns both in
		// insert order and 1 returns only the second.
		List<PushData> rows = store.getScrollAll(0, 10);
		assertEquals("周末美食节开幕", rows.get(0).getTitle());
		assertEquals("B1美食广场特价", rows.get(0).getDescription());
		assertEquals("detail", rows.get(0).getAction());
		assertEquals("4", rows.get(1).getInfoId());
		// Row ids grow with each insert, so the second saved row has the larger id.
		assertTrue(rows.get(1).getId() > rows.get(0).getId());
		assertEquals(1, store.getScrollAll(1, 10).size());
		rows.get(0).setTitle("周末美食节延期");
		// update finds the row by its id and changes only its title; the other row is read back
		// unchanged below.
		store.update(rows.get(0));
		assertEquals("周末美食节延期", store.getScrollAll(0, 10).get(0).getTitle());
		assertEquals("停车优惠调整", store.getScrollAll(0, 10).get(1).getTitle());
		store.delete(rows.get(0).getId());
		assertEquals(1, store.getCount());
		assertEquals("停车优惠调整", store.getScrollAll(0, 10).get(0).getTitle());
	}

	// ------------------------------------------------------------------ update

	@Test
	public void newerVersionOpensTheDialogAndTheDownloadGoesToTheInstaller() throws Exception {
		// Path in the download folder where the update is saved and where signedAs registers its
		// parsed package.
		String apk = CorePathUtil.getInstance().getDownPath() + "update1.1.apk";
		// The installed app and the downloaded archive carry the same signature, so the download
		// is handed to the installer.
		signedAs(apk, new Signature("a1b2c3d4"), new Signature("a1b2c3d4"));
		MainActivity main = startMain().get();
		AlertDialog offer = waitForDialog("发现新版本 V1.1");
		assertEquals("优化优惠券申请流程，修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity waits without taking the intent, which getNextStartedActivity
		// then takes and checks.
		waitFor("installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(apk).getAbsolutePath(), install.getData().getPath());
		assertEquals("下载完成，准备安装...", ShadowToast.getTextOfLatestToast());
		// the file is the package the server serves for 1.1 (versionCode 2)
		assertTrue(zipEntry(new File(apk), "META-INF/MANIFEST.MF").contains("Version-Code: 2"));
	}

	@Test
	public void settingsUpdateCheck_laterDownloadsNothing_otherSignerIsRefused_latestSaysSo() throws Exception {
		String apk = CorePathUtil.getInstance().getDownPath() + "update1.1.apk";
		// The archive's signature differs from the installed app's, so the finished download is
		// refused below.
		signedAs(apk, new Signature("a1b2c3d4"), new Signature("0f0e0d0c"));
		Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
		setting.findViewById(R.id.item_check_update).performClick();
		waitForDialog("发现新版本 V1.1").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Half a second gives a download started by mistake time to create the file that is then
		// checked absent.
		idleFor(500);
		assertFalse(new File(apk).exists());
		setting.findViewById(R.id.item_check_update).performClick();
		waitForDialog("发现新版本 V1.1").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "下载失败！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The file was downloaded but, with the other signer, nothing is started and the 下载失败！
		// dialog is shown instead.
		assertTrue(new File(apk).exists());
		assertNull("nothing handed to the installer", shadowOf(setting).getNextStartedActivity());
		// installed: versionCode 2
		Application app = RuntimeEnvironment.getApplication();
		// An installed versionCode of 2 equals that of the served 1.1 package, so the next check
		// reports the app as up to date.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		setting.findViewById(R.id.item_check_update).performClick();
		waitFor("latest", () -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ------------------------------------------------------------------ crash log

	@Test
	public void crashIsSavedAndItsRestartUploadsTheLogsAfterCleaningOutOfDateOnes() throws Exception {
		// started is taken before any file is written; it is the base for the logs' modification
		// times and for finding the upload.
		long started = System.currentTimeMillis();
		File logs = new File(CorePathUtil.getInstance().getLogPath());
		File old = new File(logs, "20200101.log");
		Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		// One log is set 8 days and the other 6 days before the start; cleanup on startup removes
		// the first and keeps the second, so its cut-off lies between them.
		assertTrue(old.setLastModified(started - 8L * 24 * 3600 * 1000));
		File recent = new File(logs, "recent.log");
		Files.write(recent.toPath(), "recent".getBytes(StandardCharsets.UTF_8));
		assertTrue(recent.setLastModified(started - 6L * 24 * 3600 * 1000));

		// The nanoTime suffix makes this crash's text unique, so upload matches this run's zip and
		// not one left by an earlier run.
		String mark = "crash mark " + System.nanoTime();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue("the application registers the crash handler", handler instanceof CrashHandler);
		// The handler is called directly on the test thread with a crash carrying the mark; it
		// writes a crash- file and schedules the restart checked below.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException(mark));
		// Exactly one crash- file must exist, the one just written.
		File[] crashes = logs.listFiles((d, name) -> name.startsWith("crash-"));
		assertEquals(1, crashes.length);
		assertTrue(new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8).contains(mark));

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm's pending intent restarts MainActivity with an exception extra,
		// which makes the started page upload the logs.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull("a restart is scheduled", alarm);
		Intent restart = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.hasExtra("exception"));

		// setCity stores the city the main page needs, as startMain does.
		setCity();
		Robolectric.buildActivity(MainActivity.class, restart).setup();
		assertFalse("out-of-date log cleaned on start", old.exists());
		assertTrue(recent.exists());
		// the server stored the zip it received, with the crash log and the recent log but not the old one
		File[] stored = new File[1];
		// A lambda cannot assign a local variable, so the found file is kept in a one-cell array.
		waitFor("upload stored", () -> (stored[0] = upload(started, crashes[0].getName(), mark)) != null);
		assertEquals("recent", zipEntry(stored[0], "recent.log"));
		assertNull(zipEntry(stored[0], "20200101.log"));
	}

	@Test
	public void logUploadTakesEveryLogOfTheSameModificationTime() throws Exception {
		long started = System.currentTimeMillis();
		File logs = new File(CorePathUtil.getInstance().getLogPath());
		String mark = "twin mark " + System.nanoTime();
		File[] twins = { new File(logs, "twin-a.log"), new File(logs, "twin-b.log") };
		for (File twin : twins) {
			Files.write(twin.toPath(), mark.getBytes(StandardCharsets.UTF_8));
			// The start time is cut to whole seconds and moved one hour ahead, so both files share
			// an identical time even where file times keep only seconds, and it is later than the
			// logs written during the run; e.g. started 1700000000123 gives 1700003600000.
			assertTrue(twin.setLastModified((started / 1000 + 3600) * 1000));
		}
		new UploadLogPresenter(RuntimeEnvironment.getApplication(), null).uploadLog();
		File[] stored = new File[1];
		waitFor("upload stored", () -> (stored[0] = upload(started, "twin-a.log", mark)) != null);
		assertEquals(mark, zipEntry(stored[0], "twin-b.log"));
		// The files are removed so they do not stay in the log folder for later uploads.
		for (File twin : twins) {
			twin.delete();
		}
	}

	@Test
	public void notificationOfAnotherTypeOpensTheMainPage() {
		// A notification type of activity, rather than a message, leads to the main page.
		Intent open = ActionIntent.getIntentForNotification(RuntimeEnvironment.getApplication(), "activity", "3001", "coupon", "1001");
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	/** The zip the stand-in server stored since the time given, holding the crash log with the mark. */
	private static File upload(long since, String crashLog, String mark) throws Exception {
		// The folder comes from the stub.uploads system property, defaulting to target/uploads;
		// listFiles returns null while it does not exist, which the loop guard handles.
		File[] uploads = new File(System.getProperty("stub.uploads", "target/uploads")).listFiles();
		for (int i = 0; uploads != null && i < uploads.length; i++) {
			File f = uploads[i];
			try {
				// Only zips modified no earlier than one second before since are opened; the slack
				// covers file times kept in whole seconds, e.g. since ending in 123 ms and a zip
				// stamped at 000 ms.
				String crash = f.lastModified() >= since - 1000 && f.getName().endsWith(".zip") ? zipEntry(f, crashLog) : null;
				if (crash != null && crash.contains(mark)) {
					return f;
				}
			} catch (java.io.IOException stillBeingWritten) {
				// looked at again on the next turn
			}
		}
		return null;
	}

	/** Gives the device its own id: the server keeps read, deleted and notified messages per device id. */
	private static void device(String tag) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The nanoTime suffix gives every call a new device id, even for the same tag.
		shadowOf(tm).setDeviceId("messages-" + tag + "-" + System.nanoTime());
	}

	private static void setCity() {
		SpfsUtil.setCityName("北京");
		SpfsUtil.setCityId("1");
	}

	/** MainActivity as LocationActivity starts it after a city was chosen. */
	private static ActivityController<MainActivity> startMain() {
		// Stores the city before building the intent with the same city extras, so the main page
		// has it both in settings and in the intent.
		setCity();
		Intent data = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		data.putExtra("cityName", "北京");
		data.putExtra("cityId", "1");
		return Robolectric.buildActivity(MainActivity.class, data).setup();
	}

	private static View userDot(MainActivity main) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The dot is the image_read view inside the indicator at index 4 of the tab widget.
		return tabs.getTabWidget().getChildAt(4).findViewById(R.id.image_read);
	}

	private static org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static MessageAdapter messages(Act_Setting_PushMsg list) {
		ListView lv = listView(list);
		// The pull list adds header and footer views, so ListView wraps the MessageAdapter in a
		// HeaderViewListAdapter; getItem on the unwrapped adapter takes message indexes without
		// the header rows.
		return (MessageAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static ListView listView(Act_Setting_PushMsg list) {
		return ((PullToRefreshListView) list.findViewById(R.id.lv_content)).getRefreshableView();
	}

	private static boolean refreshing(Act_Setting_PushMsg list) {
		return ((PullToRefreshListView) list.findViewById(R.id.lv_content)).isRefreshing();
	}

	/** Taps rows from..to-1 of the list, each opening its detail page, which reads it (the server marks it read). */
	private static void readAll(Act_Setting_PushMsg list, int from, int to) throws Exception {
		ListView lv = listView(list);
		for (int i = from; i < to; i++) {
			// ListView positions count the header rows first, so message i is at header count plus
			// i.
			int pos = lv.getHeaderViewsCount() + i;
			View row = lv.getAdapter().getView(pos, null, lv);
			lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
			// Each click starts one detail page; taking its intent here keeps the queue in step
			// with the rows.
			Intent open = shadowOf(list).getNextStartedActivity();
			assertEquals(Act_PushMsg_Detail.class.getName(), open.getComponent().getClassName());
			String title = messages(list).getItem(i).getTitle();
			Activity detail = Robolectric.buildActivity(Act_PushMsg_Detail.class, open).setup().get();
			TextView name = (TextView) detail.findViewById(R.id.tview_name);
			// Waiting for the title means the detail has loaded, and loading it is what marks the
			// message read on the server.
			waitFor("detail " + title, () -> title.equals(name.getText().toString()));
		}
	}

	/** A long press on row i of the list: its delete dialog. */
	private static AlertDialog longClick(Act_Setting_PushMsg list, int i) {
		ListView lv = listView(list);
		int pos = lv.getHeaderViewsCount() + i;
		View row = lv.getAdapter().getView(pos, null, lv);
		// Calls the long-click listener directly with the row's position and id, and returns the
		// dialog it opened.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, lv.getAdapter().getItemId(pos));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A finger pulling the list up past its end (up) or down past its top, then letting go. */
	private static void pull(Activity activity, boolean up) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_content);
		ListView lv = ptr.getRefreshableView();
		// first scrolled to that end (up: the last message, just before the pull view's footer)
		lv.setSelection(up ? lv.getCount() - 2 : 0);
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out the window again at its current size places the rows after
		// setSelection, so the list sees it is at that end when the drag begins.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		float x = ptr.getWidth() / 2f;
		// Starts 10 px inside the edge being pulled; ten 30 px moves travel 300 px, e.g. pulling
		// up from height-10 to height-310.
		float y = up ? ptr.getHeight() - 10 : 10;
		float step = up ? -30 : 30;
		long t = SystemClock.uptimeMillis();
		// Every event shares down time t; the moves are 10 ms apart and the release comes at
		// t+200.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + step * 10, 0));
	}

	private static PushData pushData(String title, String description, String action, String infoId) {
		PushData d = new PushData();
		d.setTitle(title);
		d.setDescription(description);
		d.setAction(action);
		d.setInfoId(infoId);
		return d;
	}

	/** The installed app signed with ours; Android's package parser reads the apk at path as this package signed with theirs. */
	private static void signedAs(String path, Signature ours, Signature theirs) {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Sets the installed package's signatures to ours.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { ours };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { theirs };
		// getPackageArchiveInfo for this path now returns the package signed with theirs.
		shadowOf(pm).setPackageArchiveInfo(path, archive);
	}

	private static AlertDialog waitForDialog(String title) throws Exception {
		// The latest dialog must be showing and carry the title; String.valueOf keeps a null title
		// from throwing.
		waitFor("dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of the zip's entry, or null when it has none. */
	private static String zipEntry(File zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// Entries are scanned in order and the first with the name is read; none found gives
			// null.
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				if (e.getName().equals(name)) {
					return read(in);
				}
			}
		}
		return null;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The loop stops when read returns 0 or -1; ZipInputStream returns -1 at the end of the
		// current entry, so only that entry's bytes are read.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** How many SLog lines are the text, or for a text ending in "：", start with it. */
	private static int logs(String start) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SLog")) {
			// A text ending in "：" counts lines that start with it, so logs("推送开关：") counts every
			// tick's line; logs("获取数据") counts only exact lines.
			if (item.msg.equals(start) || (start.endsWith("：") && item.msg.startsWith(start))) {
				n++;
			}
		}
		return n;
	}

	private static int newMessageBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (ACTION_NEW.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	private static void idleFor(long ms) throws Exception {
		// Waits in wall-clock time, idling the main looper every 50 ms so work posted from
		// background threads keeps running, with one last idle after the end.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waitFor with a longer limit, for the service's timer. */
	private static void waitLong(String what, long limit, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + limit;
		// Boolean.TRUE.equals counts a null result as false; the deadline is checked before each
		// 100 ms sleep, and fail ends the test with the name of what was awaited.
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}

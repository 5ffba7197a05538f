/*
 * Tests the driver app's push handling under Robolectric. Each test sends the GCM RECEIVE
 * broadcast through push() and then checks what followed: fields on the server's driver record,
 * default preferences, the activity started next, or the notification posted once the started
 * GCMNotificationIntentService is run by hand. The setup registers DRV101 with the server, sets
 * the registration flag and reports UserDashboard in front, so every test starts as a registered
 * driver in the foreground unless it changes one of these. serviceNotifies takes the next started
 * service, so it must follow a push. One test instead checks the alarm UserDashBoardService
 * schedules and the wake lock its firing takes.
 */
package com.daltavel.carRentalSoftware.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Activities.BroadCastActivity;
import com.daltavel.carRentalSoftware.driver.Activities.HomeActivity;
import com.daltavel.carRentalSoftware.driver.Activities.NotificationActivis;
import com.daltavel.carRentalSoftware.driver.Activities.StartTrip;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashBoardService;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashboard;
import com.daltavel.carRentalSoftware.driver.Gcmm.GCMNotificationIntentService;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.security.Permission;
import java.util.Collections;

/** What the pushes do for a registered driver, through the registered receiver and its service; the wake-up alarm. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithServer {

	@Before
	public void registerForPushes() throws Exception {
		// The location and logout tests read the effects of their pushes back from the server
		// under driver id 501, the id RegistrationTest shows being saved for DRV101.
		TestSupport.register(server, "DRV101");
		// This key gates push handling; pushesAreIgnoredUnregistered removes it and expects
		// neither a service start nor a preference write.
		prefs().edit().putString("regSuccessfully", "regSuccessfully").commit();
		// ShadowMediaPlayer needs media info for every data source before it can prepare and play;
		// this gives any source a 300 ms duration and no preparation delay, so the broadcast ring
		// can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Offer pushes behave differently by foreground screen; later tests swap this for
		// StartTrip or an empty task list.
		inFront(UserDashboard.class);
	}

	private static Application app() {
		return (Application) TestSupport.context();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
	}

	/** The screen the device shows, as the system's task list reports it. */
	private static void inFront(Class<?> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), screen);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// setTasks replaces the whole list with this single entry, so a later call overrides an
		// earlier one instead of stacking.
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** The device's last network position. */
	private static void networkFix(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// simulateLocation makes this the network provider's last known location and passes it to
		// any listeners registered on that provider.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** What GCM delivers: the RECEIVE broadcast with the message and its time. */
	private static void push(String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("time", "20/06/2025 09:00");
		// Sent as an ordered broadcast with no required permission; TestSupport.idle then runs
		// what the receiver queued before the test makes its checks.
		app().sendOrderedBroadcast(intent, null);
		TestSupport.idle();
	}

	/** Runs the notification service on the intent the receiver handed it; returns the notification it posted, if any. */
	private static Notification serviceNotifies() {
		// Removes the started service from the shadow's queue, so a second call after the same
		// push finds nothing; if the push started no service, started is null and the next line
		// throws.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services by itself; handleIntent runs the service's
		// onHandleIntent on the test thread.
		Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().handleIntent();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first posted notification is returned, and null when none was posted.
		return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
	}

	private static Intent nextStarted() throws Exception {
		// peek, unlike get, leaves the intent queued for later readers; waitFor keeps polling
		// until the receiver's background work has started an activity.
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).peekNextStartedActivity();
	}

	@Test
	public void locationPushSendsThePosition() throws Exception {
		// The fix is given before the push, so the position the location push reports is already
		// known.
		networkFix(28.55, 77.1);
		push("Location");
		// The update reaches the server asynchronously, so the test waits; the coordinates arrive
		// as strings, 28.55 becoming "28.55".
		TestSupport.waitFor(() -> "28.55".equals(server.driver("501").optString("Latitude")));
		assertEquals("77.1", server.driver("501").getString("Longitude"));
		assertEquals("11", server.driver("501").getString("LocationStatus"));
		// A Location push is handled without starting the notification service.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void broadcastPushRingsAndOpensTheOffer() throws Exception {
		push("BroadCast/9103");
		// BroadCount in the BroadCastVal file counts rings; one push takes it from the default 0
		// to 1.
		assertEquals(1, app().getSharedPreferences("BroadCastVal", Context.MODE_PRIVATE).getInt("BroadCount", 0));
		Intent next = nextStarted();
		assertEquals(BroadCastActivity.class.getName(), next.getComponent().getClassName());
		// The booking id is the text after the slash in "BroadCast/9103".
		assertEquals("9103", next.getStringExtra("broadcastBookinGIdValues"));
		// The pager's adapter is set only after the offers load, hence the wait before counting
		// pages.
		ViewPager pager = (ViewPager) TestSupport.follow(BroadCastActivity.class).findViewById(R.id.pager);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals("the pushed offer alone", 1, pager.getAdapter().getCount());

		// The same push also started the notification service, and its notification must reopen
		// the offer with the same booking id.
		Notification notification = serviceNotifies();
		assertEquals("New Booking Broadcast", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BroadCastActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("9103", opens.getStringExtra("broadcastBookinGIdValues"));
	}

	@Test
	public void dispatchPushOpensTheBooking() throws Exception {
		// A Dispatch push opens Booking and carries the id under broadBookingId, not the key the
		// broadcast offer uses.
		push("Dispatch/9002");
		Intent next = nextStarted();
		assertEquals(Booking.class.getName(), next.getComponent().getClassName());
		assertEquals("9002", next.getStringExtra("broadBookingId"));

		Notification notification = serviceNotifies();
		assertEquals("Booking Dispatch Successfully.", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void displacementPushStoresTheThresholds() {
		// The first segment after the command is stored as accuracy and the second as
		// displacement, both as strings; no service is started.
		push("Displacement/25/40");
		assertEquals("25", prefs().getString("accuracy", null));
		assertEquals("40", prefs().getString("displacement", null));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void otherTextIsANotificationThatOpensIt() {
		// Text that matches no command becomes a plain notification whose tap opens
		// NotificationActivis with the message and the time extra that push() adds.
		push("Your shift starts at 10:00");
		Notification notification = serviceNotifies();
		assertEquals("Your shift starts at 10:00", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotificationActivis.class.getName(), opens.getComponent().getClassName());
		assertEquals("Your shift starts at 10:00", opens.getStringExtra("msg"));
		assertEquals("20/06/2025 09:00", opens.getStringExtra("time"));
	}

	@Test
	public void logoutPushTellsTheServerClearsTheDataAndOpensCodeEntry() throws Exception {
		networkFix(28.55, 77.1);
		// The current manager is kept so it can be put back once the push has been handled.
		SecurityManager before = System.getSecurityManager();
		// the app ends its own process after signing out: keep the test's alive
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission allows every other check, so only exiting is refused while
			// the app and Robolectric go on working.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here makes the app's System.exit call fail instead of ending the JVM
				// that runs the tests.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			push("Logout");
			Intent next = nextStarted();
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests running under
			// this manager.
			System.setSecurityManager(before);
		}
		// Server record 501 shows that the logout was reported, and the registration flag is gone
		// from default preferences.
		assertEquals("Logout", server.driver("501").getString("LocationMessage"));
		assertEquals("", prefs().getString("regSuccessfully", ""));
		TestSupport.closeDatabase();
		// After the database is closed, a new UserLocalDAO reports 0, meaning no driver is
		// registered locally.
		assertEquals(0, new UserLocalDAO(app()).isRegistered());
	}

	@Test
	public void pushesAreIgnoredUnregisteredAndOffersWaitDuringATrip() throws Exception {
		// With the flag removed, neither an offer push nor a threshold push starts the service or
		// writes a threshold.
		prefs().edit().remove("regSuccessfully").commit();
		push("BroadCast/9103");
		push("Displacement/25/40");
		assertNull(shadowOf(app()).getNextStartedService());
		assertNull(prefs().getString("accuracy", null));

		// Registered again, but with StartTrip in front, a new offer must be held back.
		prefs().edit().putString("regSuccessfully", "regSuccessfully").commit();
		inFront(StartTrip.class);
		push("BroadCast/9103");
		// The default is -1, so the check passes only if the key exists and holds 0: the counter
		// was written but never raised.
		assertEquals("no ring, no offer screen", 0, app().getSharedPreferences("BroadCastVal", Context.MODE_PRIVATE).getInt("BroadCount", -1));
		// get consumes the queue, so any activity started by either offer push would fail this
		// check.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void theServicesAlarmWakesTheDeviceOnce() {
		// Creating the service schedules a single repeating RTC_WAKEUP alarm with a 100 ms
		// interval.
		Robolectric.buildService(UserDashBoardService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(100, alarm.interval);
		// A second service instance must see the pending alarm and add none.
		Robolectric.buildService(UserDashBoardService.class).create();
		assertEquals("set only while none is pending", 1, alarms.getScheduledAlarms().size());

		// Firing sends the alarm's PendingIntent; after idle, the newest wake lock must have been
		// acquired exactly once and released again.
		alarms.fireAlarm(alarm);
		TestSupport.idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
	}

	@Test
	public void aPushWithNoTaskOfOursOpensItAndNotifies() throws Exception {
		// the system lists only the app's own tasks, and none is running
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		push("Your shift starts at 10:00");
		// With no task of the app's running, the push starts NotificationActivis directly and also
		// posts the notification.
		assertEquals(NotificationActivis.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Your shift starts at 10:00", serviceNotifies().extras.getString(Notification.EXTRA_TEXT));
	}
}

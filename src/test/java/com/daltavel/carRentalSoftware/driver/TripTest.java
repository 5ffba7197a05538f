package com.daltavel.carRentalSoftware.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.Activities.AndroidLocationServices;
import com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard;
import com.daltavel.carRentalSoftware.driver.Activities.SplashScreen;
import com.daltavel.carRentalSoftware.driver.Activities.StartTrip;
import com.daltavel.carRentalSoftware.driver.Activities.TotalFare;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingRemoteDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.DatabaseHelper;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.LocationModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The trip: StartTrip, the trip screen with its map, and the tracking service. */
@RunWith(RobolectricTestRunner.class)
public class TripTest extends WithServer {
	/**
	 * The Robolectric application, the same one TestSupport uses, so the prefs and database
	 * written here are the ones the app reads.
	 */
	private final Context context = TestSupport.context();

	@Before
	public void registerOnADevice() throws Exception {
		TestSupport.register(server, "DRV101");
		// a device has an Android id; Robolectric's has none
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** The driver's active bookings as the booking list saves and reads them. */
	private BookingDataModel booking(int index) throws Exception {
		BookingLocalDao dao = new BookingLocalDao(context);
		dao.saveBooking(new BookingRemoteDAO().getBookingList(Utils.domainServiceName(context), "1", "1", "0", "501", "", "", "1", "0"));
		return dao.getAllBooking(1, 0).get(index);
	}

	/** A GPS fix with the car's speed (m/s) and accuracy (m). */
	private static void fix(double lat, double lng, float speed, float accuracy) {
		LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Unlike TestSupport.giveFix, this sets a speed. The waiting assertions rely on speed 0
		// for a standing car and 10 m/s for a moving one.
		location.setSpeed(speed);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow hands the fix to the registered listeners, and the idle then runs whatever
		// they posted to the main looper.
		shadowOf(lm).simulateLocation(location);
		TestSupport.idle();
	}

	private static void confirm() {
		// Needs a dialog with an accept button showing; with none, the lookup fails with a
		// NullPointerException.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.accept).performClick();
		TestSupport.idle();
	}

	private static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Intent newTrip(BookingDataModel booking) {
		// Opens the trip screen as StartTrip does for a fresh trip; the first test checks that
		// StartTrip sends startKM 1200 for the km typed there.
		return new Intent(context, LocationDashboard.class).putExtra("startKM", 1200f).putExtra("Action", 0).putExtra("FILE1", booking);
	}

	/** The trip screen with its tracking service running and location updates started. */
	private LocationDashboard startTrip(Intent open) throws Exception {
		TestSupport.giveFix(28.5562, 77.1);
		LocationDashboard trip = Robolectric.buildActivity(LocationDashboard.class, open).setup().get();
		// Robolectric leaves the window GONE, where a Chronometer doesn't tick; on a device it shows
		trip.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Robolectric only records the request to start the tracking service, so the test builds
		// the service from the recorded intent and runs its start command itself.
		Intent tracking = shadowOf((Application) context).getNextStartedService();
		assertEquals(AndroidLocationServices.class.getName(), tracking.getComponent().getClassName());
		Robolectric.buildService(AndroidLocationServices.class, tracking).create().startCommand(0, 1);
		// The toast with the accuracy setting the app fetched shows that the startup requests have
		// come back.
		TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Accuracy 25"));
		// Another 3 s of looper time runs any delayed work queued during startup before the test
		// acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return trip;
	}

	/** Lets the given seconds pass on the device. */
	private static void pass(double seconds) {
		// Advances the looper clock, running work posted with a delay inside that span; pass(1.5)
		// idles for 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	private SharedPreferences tripPrefs() {
		// Mode 0 is MODE_PRIVATE. This file holds the km (OldStartKmBg) and the waiting
		// (OldWaiting, OldWaitStart) a trip keeps across restarts, as the resume test seeds them.
		return context.getSharedPreferences("OldWaitAndKm", 0);
	}

	@Test
	public void startTripRefusesALeadingZeroThenStartsTheTrip() throws Exception {
		TestSupport.giveFix(28.5562, 77.1);
		Intent open = new Intent(context, StartTrip.class).putExtra("FILE1", booking(0));
		StartTrip start = Robolectric.buildActivity(StartTrip.class, open).setup().get();
		EditText km = (EditText) start.findViewById(R.id.etd_startkm);
		// A km value with a leading zero, such as 045, is refused with a toast after the dialog is
		// confirmed.
		km.setText("045");
		start.findViewById(R.id.btn_start_jrny).performClick();
		confirm();
		assertEquals("Please don't use zero before KM ", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity consumes what it returns, so null here proves nothing was
		// launched.
		assertEquals(null, shadowOf((Application) context).getNextStartedActivity());

		km.setText("1200");
		start.findViewById(R.id.btn_start_jrny).performClick();
		confirm();
		// The start reaches the server from a background task, so the test polls until booking
		// 9001 reports JourneyStatus 1.
		TestSupport.waitFor(() -> "1".equals(server.booking("9001").optString("JourneyStatus")));
		assertEquals("1200", new BookingLocalDao(context).getBooking(9001).getStartkm());
		// bookingid in myPrefs marks the trip in progress; the resume tests set this same key
		// before SplashScreen.
		assertEquals(9001, context.getSharedPreferences("myPrefs", 0).getInt("bookingid", 0));
		// follow builds the screen from the recorded intent, so the extras checked next are the
		// ones StartTrip sent.
		LocationDashboard trip = TestSupport.follow(LocationDashboard.class);
		assertEquals("PNR9001", text(trip, R.id.txtpnr));
		assertEquals(1200f, trip.getIntent().getFloatExtra("startKM", 0), 0);
	}

	@Test
	public void theTripGoesToPickupTakesTheGuestAndFinishes() throws Exception {
		// a trip closed offline left its km behind
		tripPrefs().edit().putFloat("OldStartKmBg", 45f).commit();
		LocationDashboard trip = startTrip(newTrip(booking(0)));
		// The test expects a new trip to start its meter at 0.0, not at the 45 km left in
		// OldStartKmBg.
		assertEquals("0.0", text(trip, R.id.meter_reading));
		GoogleMap map = map(trip);
		// Marker 0 is the pickup point, and the camera centres on the fix given in startTrip.
		assertEquals("Pickup Point", map.getMarkers().get(0).getTitle());
		assertEquals(new LatLng(28.4950, 77.0890), map.getMarkers().get(1).getPosition());
		assertEquals(new LatLng(28.5562, 77.1), map.getCameraPosition().target);
		assertEquals(View.VISIBLE, trip.findViewById(R.id.btnat_pickup).getVisibility());

		// A moving fix 0.0008° further north draws the first polyline and moves the camera to it.
		fix(28.5570, 77.1, 10, 5);
		assertEquals(1, map.getPolylines().size());
		assertEquals(28.557, map.getCameraPosition().target.latitude, 1e-9);
		trip.findViewById(R.id.btnat_pickup).performClick();
		confirm();
		// Pickup moves the status to 2. With the seed booking the test expects the late path,
		// where waiting starts at once, unlike the countdown tested after midnight.
		TestSupport.waitFor(() -> "2".equals(server.booking("9001").optString("JourneyStatus")));
		assertEquals("You are late waiting time start on board.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, trip.findViewById(R.id.btnat_pickup).getVisibility());

		trip.findViewById(R.id.btn_with_guest).performClick();
		confirm();
		TestSupport.waitFor(() -> "3".equals(server.booking("9001").optString("JourneyStatus")));
		assertEquals(View.VISIBLE, trip.findViewById(R.id.btnFinish).getVisibility());
		// 150 s with the guest on board, then a standing fix, should leave the waiting meter in
		// the form 02:ss.
		pass(150);
		fix(28.5571, 77.1, 0, 5);
		String waited = text(trip, R.id.waiting_meter);
		assertTrue(waited, waited.startsWith("02:"));
		// Each degree of latitude is about 111 km. From 28.5571 to 28.5750 is 0.0179°, about 1.99
		// km, shown as 2.0; the earlier 0.0008° before pickup is not counted.
		fix(28.5660, 77.1, 10, 5);
		fix(28.5750, 77.1, 10, 5);
		pass(60);
		assertEquals("waiting stops while the car moves", waited, text(trip, R.id.waiting_meter));
		assertEquals("2.0", text(trip, R.id.meter_reading));
		assertEquals(3, map.getPolylines().size());

		trip.findViewById(R.id.btnFinish).performClick();
		confirm();
		TestSupport.waitFor(() -> "4".equals(server.booking("9001").optString("JourneyStatus")));
		// peek leaves the intent queued, so the getNextStartedActivity below still returns it.
		TestSupport.waitFor(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
		Intent fare = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(TotalFare.class.getName(), fare.getComponent().getClassName());
		assertEquals(2.0f, fare.getFloatExtra("finalKM", 0), 0);
		assertEquals(1200f, fare.getFloatExtra("startread", 0), 0);
		// waitingtime is in seconds: minute 2 gives 120, plus the seconds after the colon, so a
		// meter of 02:30 is sent as 150.
		assertEquals(120 + Integer.parseInt(waited.substring(3)), fare.getLongExtra("waitingtime", 0));
		assertEquals("2.0", new BookingLocalDao(context).getBooking(9001).getEndkm());
		// The local booking row keeps the waiting meter's mm:ss text exactly as shown.
		try (Cursor row = DatabaseHelper.getInstance(context, "ccrdb").getDatabase()
				.rawQuery("select WaitingTime from booking where BookingId=9001", null)) {
			row.moveToFirst();
			assertEquals(waited, row.getString(0));
		}
	}

	@Test
	public void aDriverOnTimeGetsTheCountdownEvenJustAfterMidnight() throws Exception {
		TimeZone real = TimeZone.getDefault();
		try {
			// a zone where it is now 00:20
			long day = 24 * 3600 * 1000L, offset = Math.floorMod(20 * 60 * 1000L - System.currentTimeMillis(), day);
			// offset is 20 min minus now, modulo a day, so now plus offset lands at 00:20; above
			// half a day it is moved back a day to stay within ±12 h. At 10:00 UTC the offset is
			// 14:20, so −9:40 is used.
			TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Trip"));
			BookingDataModel booking = booking(0);
			// SimpleDateFormat uses the default zone just set, so the pickup date is today in the
			// test zone.
			booking.setPickDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
			// It is 00:20, pickup is at 00:30 and grace is 5 minutes, so the test expects a
			// countdown reading 00:1x.
			booking.setPickUpTime("00:30");
			booking.setGrace("5");
			LocationDashboard trip = startTrip(newTrip(booking));
			fix(28.5570, 77.1, 10, 5);
			trip.findViewById(R.id.btnat_pickup).performClick();
			confirm();
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Time left : 00:1"));
			// 15 minutes bring the clock to 00:35, pickup plus grace, when waiting is announced.
			pass(15 * 60);
			assertEquals("waiting time start now.", ShadowToast.getTextOfLatestToast());
			// 90 more seconds should show 01:xx on the waiting meter.
			pass(90);
			assertTrue(text(trip, R.id.waiting_meter).startsWith("01:"));
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(real);
		}
	}

	@Test
	public void aTripInProgressResumesFromTheStartWithItsRouteAndButtons() throws Exception {
		BookingDataModel booking = booking(0);
		// What an interrupted trip leaves: bookingid marks it in progress, and OldWaitAndKm holds
		// 3.4 km and 01:30 of waiting, which the screen shows again.
		context.getSharedPreferences("myPrefs", 0).edit().putInt("bookingid", booking.getBookingId()).commit();
		tripPrefs().edit().putFloat("OldStartKmBg", 3.4f).putString("OldWaiting", "01:30").putInt("OldWaitStart", 0).commit();
		// Three stored points join into two polylines; the last one's status 3 means the guest is
		// on board, so only Finish is visible.
		String[][] route = {{"28.5562", "1"}, {"28.5570", "2"}, {"28.5660", "3"}};
		for (String[] point : route) {
			LocationModel stored = new LocationModel();
			stored.setLat(point[0]);
			stored.setLng("77.1");
			stored.setJourneyStatus(point[1]);
			stored.setBookingID("9001");
			new LocationData(context).addLocation(stored);
		}

		// SplashScreen finds the trip in progress; giveFix idles the looper and gives the screen a
		// current location before follow checks what was launched.
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestSupport.giveFix(28.5660, 77.1);
		LocationDashboard trip = TestSupport.follow(LocationDashboard.class);
		assertEquals(2, map(trip).getPolylines().size());
		assertEquals(View.GONE, trip.findViewById(R.id.btnat_pickup).getVisibility());
		assertEquals(View.GONE, trip.findViewById(R.id.btn_with_guest).getVisibility());
		assertEquals(View.VISIBLE, trip.findViewById(R.id.btnFinish).getVisibility());
		// The resumed status lands in GlobalStatus, the key the service test sets to control km
		// counting.
		assertEquals(3, context.getSharedPreferences("GlobalStatus", 0).getInt("Status", 0));
		assertEquals("3.4", text(trip, R.id.meter_reading));
		assertEquals("01:30", text(trip, R.id.waiting_meter));
	}

	@Test
	public void theServiceRecordsTheFixesCountsKmOnlyWithTheGuestAndSendsTheTrack() throws Exception {
		// The service runs alone here: bookingid and GlobalStatus stand in for what the trip
		// screen sets, and booking(0) fills the booking table.
		context.getSharedPreferences("myPrefs", 0).edit().putInt("bookingid", 9001).commit();
		SharedPreferences status = context.getSharedPreferences("GlobalStatus", 0);
		status.edit().putInt("Status", 2).commit();
		booking(0);
		Robolectric.buildService(AndroidLocationServices.class, new Intent(context, AndroidLocationServices.class))
				.create().startCommand(0, 1);
		// A single idle runs the stub client's posted onConnected, so updates are requested before
		// the first fix.
		TestSupport.waitFor(() -> true);
		// Each 0.009° step is about 1.0 km. The first step, at status 2, isn't counted; the
		// second, at status 3, is, so the total ends at 1.0.
		fix(28.5562, 77.1, 0, 5);
		fix(28.5652, 77.1, 10, 5);
		status.edit().putInt("Status", 3).commit();
		fix(28.5742, 77.1, 10, 5);
		assertEquals("only the km with the guest on board", 1.0f, tripPrefs().getFloat("OldStartKmBg", -1), 0);
		LocationData stored = new LocationData(context);
		// Each fix is stored with the status it came under, the third with 3.
		assertEquals(3, stored.getLocationCompleted("9001").size());
		assertEquals("3", stored.getLocationCompleted("9001").get(2).getJourneyStatus());

		// the 31st point after the last send goes out with every point not yet sent
		for (int i = 1; i <= 29; i++) {
			fix(28.5742 + i * 0.0001, 77.1, 10, 5);
		}
		// 3 earlier points plus 29 new ones make 32 unsent points, and one send takes all 32.
		assertEquals(32, stored.getJsonLocationLocal("9001").length());
		TestSupport.waitFor(() -> server.booking("9001").optJSONArray("Track") != null);
		// Once the upload succeeds, the local list of unsent points is emptied.
		TestSupport.waitFor(() -> stored.getJsonLocationLocal("9001").length() == 0);
		assertEquals(32, server.booking("9001").getJSONArray("Track").length());
		fix(28.5780, 77.1, 10, 5);
		assertEquals("a point after the send waits for the next one", 1, stored.getJsonLocationLocal("9001").length());
	}

	@Test
	public void accuracyAndDisplacementThatAreNoNumbersKeepTheServiceAndTheTripScreenRunning() throws Exception {
		BookingDataModel booking = booking(0);
		// Port 0 lets the system pick a free port, which is read back below for DomainName.
		HttpServer company = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		company.createContext("/", exchange -> {
			// Every path answers with settings whose Accuracy is 25.5 and whose Displacement is an
			// empty string, which is no number.
			byte[] reply = "{\"Cargo\":[{\"Status\":\"1\",\"Accuracy\":\"25.5\",\"Displacement\":\"\"}]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		company.start();
		try {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("DomainName", "localhost:" + company.getAddress().getPort()).commit();
			// The service is only created and the screen only set up; both fetch the settings, and
			// the test expects the accuracy toast with neither crashing.
			Robolectric.buildService(AndroidLocationServices.class, new Intent(context, AndroidLocationServices.class)).create();
			Robolectric.buildActivity(LocationDashboard.class, newTrip(booking)).setup();
			// the service asks first; the screen's answer comes after the service's
			TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Accuracy 25.5"));
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			company.stop(0);
		}
	}

	@Test
	public void aServiceRestartedWithoutItsIntentCountsKmAlsoWithACommaDecimalSeparator() throws Exception {
		Locale real = Locale.getDefault();
		try {
			// The German locale writes decimals with a comma.
			Locale.setDefault(Locale.GERMANY);
			context.getSharedPreferences("GlobalStatus", 0).edit().putInt("Status", 3).commit();
			tripPrefs().edit().putFloat("OldStartKmBg", 5f).commit();
			// The service is built without an intent and started with null, as a sticky restart
			// does; it must still go foreground.
			AndroidLocationServices service = Robolectric.buildService(AndroidLocationServices.class).create().get();
			// the system restarts a sticky service with no intent
			service.onStartCommand(null, 0, 1);
			TestSupport.idle();
			assertNotNull(shadowOf(service).getLastForegroundNotification());
			// From 5 km, one step of 0.009° at status 3 adds about 1.0 km, giving 6.0.
			fix(28.5562, 77.1, 0, 5);
			fix(28.5652, 77.1, 10, 5);
			assertEquals(6.0f, tripPrefs().getFloat("OldStartKmBg", -1), 0);
		} finally {
			Locale.setDefault(real);
		}
	}

	@Test
	public void finishWithNoLocationKnownStillOpensTheFareScreen() throws Exception {
		// No fix is given and the service isn't started, so the screen knows no location when
		// Finish is pressed.
		LocationDashboard trip = Robolectric.buildActivity(LocationDashboard.class, newTrip(booking(0))).setup().get();
		pass(3);
		trip.findViewById(R.id.btnat_pickup).performClick();
		confirm();
		trip.findViewById(R.id.btn_with_guest).performClick();
		confirm();
		trip.findViewById(R.id.btnFinish).performClick();
		confirm();
		Intent fare = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(TotalFare.class.getName(), fare.getComponent().getClassName());
	}

	@Test
	public void aResumedTripGivesTheFareScreenItsStartReading() throws Exception {
		BookingDataModel booking = booking(0);
		// as StartTrip leaves the trip it starts
		new LocationData(context).updateStartKm("1200", "9001");
		context.getSharedPreferences("myPrefs", 0).edit().putInt("bookingid", booking.getBookingId()).commit();
		LocationModel stored = new LocationModel();
		stored.setLat("28.5660");
		stored.setLng("77.1");
		stored.setJourneyStatus("3");
		stored.setBookingID("9001");
		// A single stored point with status 3 resumes the trip with the guest on board, so Finish
		// is available.
		new LocationData(context).addLocation(stored);

		Robolectric.buildActivity(SplashScreen.class).setup();
		TestSupport.giveFix(28.5660, 77.1);
		LocationDashboard trip = TestSupport.follow(LocationDashboard.class);
		trip.findViewById(R.id.btnFinish).performClick();
		confirm();
		TestSupport.waitFor(() -> "4".equals(server.booking("9001").optString("JourneyStatus")));
		TestSupport.waitFor(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
		Intent fare = shadowOf((Application) context).getNextStartedActivity();
		// On this resumed path the fare screen gets 1200, the start km that updateStartKm stored.
		assertEquals(1200f, fare.getFloatExtra("startread", 0), 0);
	}

	@Test
	public void anUploadWithTheServerDownThrowsTheConnectionError() throws Exception {
		server.stop();
		// A one-slot array lets the lambda hand its exception back to the test thread.
		Exception[] thrown = new Exception[1];
		// the app uploads from its background tasks
		Thread upload = new Thread(() -> {
			try {
				new GetNotification().postData(Utils.domainServiceName(context), "a1b2c3d4e5f60718", "0", "9001", "501",
						"PNR9001", "3", "0", "0", "28.5562", "0", "0", "0", "0", "1", "1", "0", "0", new JSONArray());
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		upload.start();
		upload.join();
		assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof IOException);
		// A new server is started so WithServer's tearDown has one to stop.
		server = TestSupport.startServer();
	}
}

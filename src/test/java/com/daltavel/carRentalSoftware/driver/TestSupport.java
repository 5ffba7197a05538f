package com.daltavel.carRentalSoftware.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.daltavel.carRentalSoftware.driver.dataaccess.DatabaseHelper;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import driverserver.DriverServer;

/** What the tests and the start launcher share: the server stand-in, the device's fix, waiting for the app's background work. */
public final class TestSupport {

	public static final int PORT = 8089;
	/** The organisation of the server's seed. */
	public static final String ORG_ID = "1";

	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the server stand-in where the app's setting points, waiting while another run on this machine holds the port. */
	public static DriverServer startServer() throws Exception {
		for (int i = 0; ; i++) {
			try {
				return DriverServer.start(PORT);
			} catch (BindException e) {
				if (i == 1500) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Closes the app's database and forgets its one instance, which outlives a test's application. */
	public static void closeDatabase() throws Exception {
		Field field = DatabaseHelper.class.getDeclaredField("instance");
		field.setAccessible(true);
		DatabaseHelper helper = (DatabaseHelper) field.get(null);
		if (helper != null) {
			helper.close();
		}
		field.set(null, null);
	}

	/** Gives the device a GPS fix, as the location provider reports it. */
	public static void giveFix(double lat, double lng) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(location);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, letting the app's AsyncTasks finish (up to 20 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	/** Stores what registration leaves behind for a driver of the server's seed: organisation, domain and profile. */
	public static void register(DriverServer server, String driverCode) {
		JSONObject driver = server.driver(driverCode);
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString("GlobalOrgId", ORG_ID)
				.putString("DomainName", "localhost:" + PORT).commit();
		new UserLocalDAO(context()).saveUser(driverCode, driver.optString("DriverID"), driver.optString("Name"),
				driver.optString("Address"), driver.optString("AlternateMobileNo"), driver.optString("MobileNo"),
				driver.optString("IMNo"), driver.optString("PanNo"), driver.optString("DLNo"),
				driver.optString("DLExpiryDate"), driver.optString("DriverImages"), driver.optString("VehicleName"),
				driver.optString("VehicleNo"));
	}

	/** Starts the activity that the app started last, as the system would. */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent next = shadowOf((android.app.Application) context()).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but the app started " + next);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, next);
		return controller.setup().get();
	}
}

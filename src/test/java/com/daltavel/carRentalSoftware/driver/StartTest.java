/*
 * Tests SplashScreen's routing under Robolectric. Each test builds SplashScreen, supplies a fix
 * through TestSupport.giveFix and reads which activity was started next. With no saved driver it
 * opens HomeActivity. With a saved driver it opens UserDashboard, or LocationDashboard when
 * myPrefs holds a booking id; a booking id with no driver still leads to HomeActivity. startAndFix
 * also asserts that one fix starts exactly one activity, and tearDown closes the local database
 * after every test.
 */
package com.daltavel.carRentalSoftware.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.View;

import com.daltavel.carRentalSoftware.driver.Activities.HomeActivity;
import com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard;
import com.daltavel.carRentalSoftware.driver.Activities.SplashScreen;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashboard;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: SplashScreen waits for a fix and routes a new driver to the code entry, a registered one to one next screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.closeDatabase();
	}

	@Test
	public void firstStartStoresTheFixAndOpensCodeEntry() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The install toast appears on the first start, before any fix arrives.
		assertEquals("Successfully Installed", ShadowToast.getTextOfLatestToast());
		// The fix is stored in myPrefs as strings and ends SplashScreen.
		TestSupport.giveFix(28.6139, 77.209);

		SharedPreferences prefs = TestSupport.context().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		assertEquals("28.6139", prefs.getString("lat", null));
		assertEquals("77.209", prefs.getString("lng", null));
		assertTrue(splash.isFinishing());
		HomeActivity home = TestSupport.follow(HomeActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.vendorcode).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_submit).getVisibility());

		// A second SplashScreen in the same test shows no install toast again.
		int shown = ShadowToast.shownToastCount();
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals("the install toast shows once", shown, ShadowToast.shownToastCount());
	}

	@Test
	public void oneFixOpensOneDashboardAndWithATripRunningOneTripScreen() {
		// A driver with code DRV101, id 501 and mostly blank fields is enough for SplashScreen to
		// treat the device as registered.
		new UserLocalDAO(TestSupport.context()).saveUser("DRV101", "501", "Ravi", "", "", "", "", "", "", "", "", "", "");
		startAndFix(UserDashboard.class);
		// A stored booking id sends the next start to the trip screen instead.
		TestSupport.context().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("bookingid", 9001).commit();
		startAndFix(LocationDashboard.class);
	}

	private static void startAndFix(Class<?> next) {
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestSupport.giveFix(28.6139, 77.209);
		Application app = (Application) TestSupport.context();
		assertEquals(next.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes the queue, so this second call catches any duplicate
		// start caused by the same fix.
		assertNull("one screen for one fix", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void locationOffShowsTheErrorAndCancelClosesTheApp() {
		LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, SplashScreen shows the Location Error dialog, and its negative
		// button finishes the activity once the looper is idle.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Location Error", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aBookingIdLeftWithoutARegisteredDriverOpensCodeEntry() {
		// Without a driver in the local database, the stored booking id is ignored.
		TestSupport.context().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("bookingid", 9001).commit();
		startAndFix(HomeActivity.class);
	}
}

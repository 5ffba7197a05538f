/*
 * Checks a registered driver's dashboard against the test server. The splash screen hands over to
 * UserDashboard once a location fix arrives, and UserDashboard starts UserDashBoardService and
 * opens one screen per button. The service reports the idle driver's position. Availability reads
 * and changes the driver's status on the server, WebAccount loads the driver's account page or
 * shows a no-connection state, and the notification screen shows a pushed message.
 */
package com.daltavel.carRentalSoftware.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.Activities.Availability;
import com.daltavel.carRentalSoftware.driver.Activities.BokingHistory;
import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Activities.ExpectedBook;
import com.daltavel.carRentalSoftware.driver.Activities.NotificationActivis;
import com.daltavel.carRentalSoftware.driver.Activities.Profile;
import com.daltavel.carRentalSoftware.driver.Activities.SplashScreen;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashBoardService;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashboard;
import com.daltavel.carRentalSoftware.driver.Activities.WebAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A registered driver's dashboard and the screens it opens, and the idle driver's position reports. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends WithServer {

	private static Application app() {
		return (Application) TestSupport.context();
	}

	/**
	 * Takes the next started activity off the application's queue, so successive calls see
	 * successive starts in order.
	 */
	private static String nextScreen() {
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashOpensTheDashboardWhichStartsThePositionServiceAndOpensEachScreen() {
		TestSupport.register(server, "DRV101");
		Robolectric.buildActivity(SplashScreen.class).setup();
		// The dashboard opens only after a location is supplied, and that fix's latitude travels
		// to it as the lat extra.
		TestSupport.giveFix(28.6139, 77.209);
		UserDashboard dashboard = TestSupport.follow(UserDashboard.class);
		assertEquals("28.6139", dashboard.getIntent().getStringExtra("lat"));
		assertEquals(UserDashBoardService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// The two arrays pair by index, so each button must stay at the same position as the
		// screen it opens.
		int[] buttons = {R.id.btnBooking, R.id.btnExpectedBook, R.id.btnHistory, R.id.btnAvailability, R.id.btnProfile, R.id.btnAccount};
		Class<?>[] screens = {Booking.class, ExpectedBook.class, BokingHistory.class, Availability.class, Profile.class, WebAccount.class};
		for (int i = 0; i < buttons.length; i++) {
			dashboard.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen());
		}
	}

	@Test
	public void serviceSendsEveryThirtyFirstAccurateFixOfTheIdleDriver() throws Exception {
		TestSupport.register(server, "DRV101");
		Robolectric.buildService(UserDashBoardService.class).create().startCommand(0, 1);
		// Lets the service's start-up work run before the fixes arrive.
		TestSupport.idle();
		// These thirty fixes, latitudes 28.600 to 28.629, are expected to be held back.
		for (int i = 0; i < 30; i++) {
			TestSupport.giveFix(28.60 + i / 1000.0, 77.20);
		}
		// A fixed pause gives any early send time to reach the server before the negative check; a
		// send arriving later than this would go unnoticed.
		Thread.sleep(300);
		assertFalse(server.driver("501").has("Latitude"));
		// The 31st fix is the one the service must send, with LocationStatus 11.
		TestSupport.giveFix(28.65, 77.25);
		TestSupport.waitFor(() -> server.driver("501").has("Latitude"));
		assertEquals("28.65", server.driver("501").getString("Latitude"));
		assertEquals("77.25", server.driver("501").getString("Longitude"));
		assertEquals("11", server.driver("501").getString("LocationStatus"));
	}

	@Test
	public void availabilityShowsTheServersChoiceAndSetsAConfirmedOne() throws Exception {
		TestSupport.register(server, "DRV101");
		// built for Android 7 or later, where world-readable preferences throw
		TestSupport.context().getApplicationInfo().targetSdkVersion = 24;
		Availability screen = Robolectric.buildActivity(Availability.class).setup().get();
		RadioButton now = (RadioButton) screen.findViewById(R.id.avilnow), in2 = (RadioButton) screen.findViewById(R.id.avil2),
				in4 = (RadioButton) screen.findViewById(R.id.avil4);
		// The status loads in the background, so the test waits for the button to become checked.
		TestSupport.waitFor(now::isChecked);

		in2.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure to change availability status ?", ((TextView) confirm.findViewById(R.id.text_msg)).getText().toString());
		confirm.findViewById(R.id.accept).performClick();
		TestSupport.waitFor(() -> "13".equals(server.driver("501").getString("Availability")));
		TestSupport.waitFor(in2::isChecked);
		assertEquals(13, screen.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE).getInt("Status", 0));

		in4.performClick();
		// The no button cancels the change.
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertTrue(in2.isChecked());
		assertEquals("13", server.driver("501").getString("Availability"));
	}

	@Test
	public void availabilityWithoutTheServerSaysSo() throws Exception {
		TestSupport.register(server, "DRV101");
		server.stop();
		Robolectric.buildActivity(Availability.class).setup();
		TestSupport.waitFor(() -> "Unable to connect Server".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void webAccountLoadsTheDriversPageEvenWhenItIsTheFirstScreenOfTheProcess() throws Exception {
		TestSupport.register(server, "DRV101");
		TestSupport.closeDatabase();
		WebAccount account = Robolectric.buildActivity(WebAccount.class).setup().get();
		WebView web = (WebView) account.findViewById(R.id.webview_account);
		assertEquals("http://localhost:" + TestSupport.PORT + "/Partner/Default.aspx?OrgId=1&DriverName=Arjun%20Mehta&DriverCropId=501"
				+ "&OrgName=ExampleDriverApp", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, account.findViewById(R.id.imgnoconnection).getVisibility());
	}

	@Test
	public void webAccountWithoutNetworkShowsTheDialogAndTheNoConnectionImage() {
		TestSupport.register(server, "DRV101");
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		WebAccount account = Robolectric.buildActivity(WebAccount.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Not Available", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, account.findViewById(R.id.imgnoconnection).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.webview_account).getVisibility());
	}

	@Test
	public void notificationShowsThePushedMessageAndBackOpensTheDashboard() {
		Intent push = new Intent(TestSupport.context(), NotificationActivis.class).putExtra("msg", "Report at the depot").putExtra("time", "10:30");
		NotificationActivis screen = Robolectric.buildActivity(NotificationActivis.class, push).setup().get();
		assertEquals("Report at the depot", ((TextView) screen.findViewById(R.id.txtname)).getText().toString());
		assertEquals("10:30", ((TextView) screen.findViewById(R.id.tvTime)).getText().toString());
		screen.onBackPressed();
		assertEquals(UserDashboard.class.getName(), nextScreen());
	}
}

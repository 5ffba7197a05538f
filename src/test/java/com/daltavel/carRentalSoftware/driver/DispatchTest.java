/*
 * Exercises dispatch against the test server. ExpectedBook lists locations with open-booking
 * counts, ExpendedNumberOfBooking lists one location's bookings with an accept button per row,
 * ShowExpectedBookingDetails shows one booking with accept and decline, and BroadCastActivity
 * pages through offered bookings. A ResponseCache installed before each test records every request
 * URI, so tests can check the queries sent. Helpers wait on list fills and started activities that
 * arrive later, and some tests point the domain preference at a path the server lacks to make a
 * request fail.
 */
package com.daltavel.carRentalSoftware.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage;
import com.daltavel.carRentalSoftware.driver.Activities.BroadCastActivity;
import com.daltavel.carRentalSoftware.driver.Activities.ExpectedBook;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashboard;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Open bookings at the dispatch locations, accepting and declining them, and the broadcast offers. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest extends WithServer {
	/** Every request URI the app sends, as the platform's response cache is asked about it. */
	private final List<String> requests = new ArrayList<>();

	@Before
	public void registerAndRecordRequests() throws Exception {
		TestSupport.register(server, "DRV101");
		// HttpURLConnection asks the default ResponseCache before each request. get records the
		// URI and returns null, so the request still goes to the server, and put returns null, so
		// nothing is cached.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				// Requests come from background threads while the test thread reads the list, so
				// every access holds the list's own lock.
				synchronized (requests) {
					requests.add(uri.toString());
				}
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
	}

	@After
	public void forgetRequests() throws Exception {
		// Removes the recorder so tests that run later do without it.
		ResponseCache.setDefault(null);
	}

	private Application app() {
		return (Application) TestSupport.context();
	}

	/**
	 * Searches from the newest entry back and matches "/call?", so a call is not confused with a
	 * longer name that starts the same way; null means the call was never made.
	 */
	private String lastRequest(String call) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).contains("/" + call + "?")) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	private static ListView filledList(Activity activity, int rows) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.list_booking);
		// Waits for the adapter to reach exactly the given count, then populateItems lays out the
		// rows so that getChildAt returns them.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Confirms the latest dialog with the button of the given id. */
	private static void confirm(int button) {
		// Asserting that the dialog is showing catches a click that would otherwise go to an old,
		// dismissed dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
	}

	private Intent nextStarted() throws Exception {
		// peek leaves the start on the queue, so the caller can still take it afterwards.
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).peekNextStartedActivity();
	}

	private ExpendedNumberOfBooking bookingsAt(int row, int bookings) throws Exception {
		// Rows follow the server's location order: row 0 is Airport Terminal 1 with two bookings,
		// and row 2 is a location with none, whose list holds a single message row.
		ExpectedBook open = Robolectric.buildActivity(ExpectedBook.class).setup().get();
		ListView locations = filledList(open, 3);
		shadowOf(locations).performItemClick(row);
		ExpendedNumberOfBooking at = TestSupport.follow(ExpendedNumberOfBooking.class);
		filledList(at, bookings);
		return at;
	}

	/** Taps the first booking at the airport: its full details. */
	private ShowExpectedBookingDetails detailsOfTheFirst(ExpendedNumberOfBooking at) throws Exception {
		shadowOf((ListView) at.findViewById(R.id.list_booking)).performItemClick(0);
		ShowExpectedBookingDetails details = TestSupport.follow(ShowExpectedBookingDetails.class);
		// The details fill in after the screen opens, so the wait is on the booking id text
		// becoming 9101.
		TestSupport.waitFor(() -> text(details, R.id.bookingId).equals("9101"));
		return details;
	}

	/** The accept went through: the booking is the driver's and Booking opens on it. */
	private void bookingOpensOn(String bookingId) throws Exception {
		Intent next = nextStarted();
		assertEquals(Booking.class.getName(), next.getComponent().getClassName());
		assertEquals(bookingId, next.getStringExtra("SingleBookingId"));
		// DriverID 501 on the server shows the accept was recorded for this driver.
		assertEquals("501", server.booking(bookingId).getString("DriverID"));
	}

	/** The server's answer to a taken booking is shown and no screen opens. */
	private void takenIsShown() throws Exception {
		confirm(R.id.accept);
		TestSupport.waitFor(() -> "Booking already taken".equals(ShadowToast.getTextOfLatestToast()));
		// An empty queue shows nothing was started after the taken answer.
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}

	/** Another driver takes the booking first, through the same dispatch call. */
	private void takenByAnotherDriver(String bookingId) throws IOException {
		// Sends the app's own accept call for driver 502, so the server treats the booking as
		// taken when driver 501 tries; this request passes through the recording ResponseCache
		// too.
		new URL(server.address() + "AppsWebServicesDriveDispatchSystem.asmx/GetDriverBookingAccept?flag=5&orgid=1&locationid=1&driverid=502&bookingid="
				+ bookingId).openStream().close();
	}

	@Test
	public void openBookingsListTheLocationsAndATapOpensOne() throws Exception {
		UserDashboard dash = Robolectric.buildActivity(UserDashboard.class).setup().get();
		dash.findViewById(R.id.btnExpectedBook).performClick();
		ExpectedBook open = TestSupport.follow(ExpectedBook.class);
		ListView list = filledList(open, 3);

		assertEquals("Airport Terminal 1", text(list.getChildAt(0), R.id.text1));
		assertEquals("2", text(list.getChildAt(0), R.id.location_loc));
		assertEquals("Central Railway Station", text(list.getChildAt(1), R.id.text1));
		assertEquals("1", text(list.getChildAt(1), R.id.location_loc));
		// the organisation goes with the first fetch, not "null"
		assertTrue(lastRequest("GetDriverLocationListDispatch"), lastRequest("GetDriverLocationListDispatch").contains("orgid=1&driverid=501"));

		// Cleared so the refresh request can be told apart from the first fetch.
		requests.clear();
		shadowOf(open).clickMenuItem(R.id.menu_refresh);
		TestSupport.waitFor(() -> lastRequest("GetDriverLocationListDispatch") != null);
		filledList(open, 3);

		// Row 1 is the station, stored with location id 2.
		shadowOf(list).performItemClick(1);
		assertEquals("2", open.getSharedPreferences("LocationId", Context.MODE_PRIVATE).getString("LocId", null));
		ExpendedNumberOfBooking at = TestSupport.follow(ExpendedNumberOfBooking.class);
		ListView bookings = filledList(at, 1);
		// Date and time are joined by two spaces.
		assertEquals("24/06/2025  07:30", text(bookings.getChildAt(0), R.id.text1));
		assertTrue(lastRequest("GetDriverBookingListByLocationDispatch").contains("flag=2&orgid=1&locationid=2&driverid=501"));
	}

	@Test
	public void nothingOpenShowsTheServersMessageOrTheToast() throws Exception {
		// a location with no open booking
		ExpendedNumberOfBooking at = bookingsAt(2, 1);
		assertEquals(View.VISIBLE, at.findViewById(R.id.l1).getVisibility());
		assertEquals("No booking at this location", text(at, R.id.tecterror));

		// a driver the server doesn't know
		TestSupport.closeDatabase();
		TestSupport.context().deleteDatabase("ccrdb");
		new UserLocalDAO(TestSupport.context()).saveUser("DRV999", "999", "Nobody", "", "", "", "", "", "", "", "", "", "");
		ExpectedBook open = Robolectric.buildActivity(ExpectedBook.class).setup().get();
		filledList(open, 1);
		assertEquals(View.VISIBLE, open.findViewById(R.id.l1).getVisibility());
		assertEquals("Unknown driver", text(open, R.id.tecterror));

		// no answer at all
		server.stop();
		Robolectric.buildActivity(ExpectedBook.class).setup();
		TestSupport.waitFor(() -> "No Open Booking Available".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void acceptFromARowOpensTheBooking() throws Exception {
		ExpendedNumberOfBooking at = bookingsAt(0, 2);
		ListView list = (ListView) at.findViewById(R.id.list_booking);
		View row = list.getChildAt(0);
		assertEquals("23/06/2025  06:45", text(row, R.id.text1));
		assertEquals("Airport Terminal 1", text(row, R.id.text2));
		assertFalse("the row's button leaves the row its tap", row.findViewById(R.id.accept).isFocusable());

		row.findViewById(R.id.accept).performClick();
		confirm(R.id.accept);
		bookingOpensOn("9101");
		assertTrue(lastRequest("GetDriverBookingAccept").contains("flag=5&orgid=1&locationid=1&driverid=501&bookingid=9101"));

		// Booking, once opened, starts BookingDetailPage on its own, and nextStarted picks up that
		// start.
		TestSupport.follow(Booking.class);
		Intent detail = nextStarted();
		assertEquals(BookingDetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals(9101, ((BookingDataModel) detail.getSerializableExtra("FILE")).getBookingId());
	}

	@Test
	public void acceptOfATakenBookingShowsTheServersMessage() throws Exception {
		ExpendedNumberOfBooking at = bookingsAt(0, 2);
		ListView list = (ListView) at.findViewById(R.id.list_booking);
		takenByAnotherDriver("9102");
		list.getChildAt(1).findViewById(R.id.accept).performClick();
		takenIsShown();

		ShowExpectedBookingDetails details = detailsOfTheFirst(at);
		takenByAnotherDriver("9101");
		details.findViewById(R.id.accept).performClick();
		takenIsShown();
		assertEquals("502", server.booking("9101").getString("DriverID"));
	}

	@Test
	public void detailsShowTheBookingAndAcceptOpensIt() throws Exception {
		ShowExpectedBookingDetails details = detailsOfTheFirst(bookingsAt(0, 2));
		assertEquals("23/06/2025", text(details, R.id.pickDate));
		assertEquals("06:45", text(details, R.id.pickUpTime));
		assertEquals("Airport Terminal 1", text(details, R.id.pickupLocationText));
		assertEquals("Two suitcases", text(details, R.id.instruction_text));

		details.findViewById(R.id.accept).performClick();
		confirm(R.id.accept);
		bookingOpensOn("9101");
	}

	@Test
	public void declineGoesBackToTheListWithoutTheBooking() throws Exception {
		ShowExpectedBookingDetails details = detailsOfTheFirst(bookingsAt(0, 2));

		details.findViewById(R.id.decline).performClick();
		confirm(R.id.no);
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("Booking PNR9101 declined", ShadowToast.getTextOfLatestToast());
		assertTrue(server.booking("9101").getString("Declined").contains(",501,"));
		ExpendedNumberOfBooking back = TestSupport.follow(ExpendedNumberOfBooking.class);
		ListView list = filledList(back, 1);
		assertEquals("23/06/2025  10:00", text(list.getChildAt(0), R.id.text1));
	}

	@Test
	public void broadcastOffersShowOneAPageAndAcceptOpensTheBooking() throws Exception {
		BroadCastActivity offers = Robolectric.buildActivity(BroadCastActivity.class).setup().get();
		ViewPager pager = (ViewPager) offers.findViewById(R.id.pager);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1 of 3", text(pageAt(pager, 0), R.id.text_timer).trim());

		// Without smooth scrolling the pager jumps at once; idle lets it lay out the new page.
		pager.setCurrentItem(1, false);
		TestSupport.idle();
		View page = pageAt(pager, 1);
		assertEquals("2 of 3", text(page, R.id.text_timer).trim());
		assertEquals("3 of 3", text(pageAt(pager, 2), R.id.text_timer).trim());
		assertEquals("23/06/2025", text(page, R.id.pickDate));

		page.findViewById(R.id.accept).performClick();
		confirm(R.id.accept);
		bookingOpensOn("9102");
	}

	private static View pageAt(ViewPager pager, int position) {
		// Children are not kept in position order, so a page is found by its left edge: page n
		// starts at n times the pager's width.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == position * pager.getWidth()) {
				return page;
			}
		}
		throw new AssertionError("no page at " + position);
	}

	@Test
	public void broadcastDeclineAndRefreshFetchTheOffersAgain() throws Exception {
		// The pushed extra names 9103, so the pager holds only that offer. After a decline,
		// BroadCastActivity restarts and fetches the two offers left, and refresh starts it again.
		Intent pushed = new Intent(app(), BroadCastActivity.class).putExtra("broadcastBookinGIdValues", "9103");
		BroadCastActivity offers = Robolectric.buildActivity(BroadCastActivity.class, pushed).setup().get();
		ViewPager pager = (ViewPager) offers.findViewById(R.id.pager);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Central Railway Station", text(pager.getChildAt(0), R.id.pickupLocationText).split("\n")[0]);

		pager.getChildAt(0).findViewById(R.id.decline).performClick();
		confirm(R.id.no);
		Intent next = nextStarted();
		assertEquals(BroadCastActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.booking("9103").getString("Declined").contains(",501,"));
		BroadCastActivity again = TestSupport.follow(BroadCastActivity.class);
		ViewPager left = (ViewPager) again.findViewById(R.id.pager);
		TestSupport.waitFor(() -> left.getAdapter() != null);
		assertEquals(2, left.getAdapter().getCount());

		shadowOf(again).clickMenuItem(R.id.menu_refresh);
		TestSupport.follow(BroadCastActivity.class);
	}

	@Test
	public void aLocationWithNothingOpenLeavesNoRowToTap() throws Exception {
		// The single row at an empty location is a message, so the booking part, l2, stays
		// invisible.
		assertEquals(View.INVISIBLE, bookingsAt(2, 1).findViewById(R.id.l2).getVisibility());
	}

	/** The answer's request fails (the server has no such call): no screen opens on the answer to an earlier request. */
	private void failsOpeningNothing(View answer, int confirmButton) throws Exception {
		// A domain path the server does not serve makes the next request fail. The queue is
		// cleared first so that only a start caused by this click can show up. The domain is
		// restored only if the checks before it pass.
		domain("localhost:" + TestSupport.PORT + "/gone");
		shadowOf(app()).clearNextStartedActivities();
		answer.performClick();
		confirm(confirmButton);
		// The request is over once the latest dialog closes; only then does the absence of a start
		// mean anything.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		domain("localhost:" + TestSupport.PORT);
	}

	private void domain(String domain) {
		// commit writes at once, so the next request reads the new domain.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("DomainName", domain).commit();
	}

	@Test
	public void anAcceptThatFailsAfterEarlierAnswersOpensNothing() throws Exception {
		ExpendedNumberOfBooking at = bookingsAt(0, 2);
		ShowExpectedBookingDetails details = detailsOfTheFirst(at);
		details.findViewById(R.id.decline).performClick();
		confirm(R.id.no);
		nextStarted();
		shadowOf(app()).clearNextStartedActivities();
		ListView list = (ListView) at.findViewById(R.id.list_booking);
		list.getChildAt(1).findViewById(R.id.accept).performClick();
		confirm(R.id.accept);
		bookingOpensOn("9102");

		failsOpeningNothing(details.findViewById(R.id.accept), R.id.accept);
		failsOpeningNothing(list.getChildAt(0).findViewById(R.id.accept), R.id.accept);
	}

	@Test
	public void anOfferAnswerThatFailsAfterAnAcceptOpensNothing() throws Exception {
		BroadCastActivity offers = Robolectric.buildActivity(BroadCastActivity.class).setup().get();
		ViewPager pager = (ViewPager) offers.findViewById(R.id.pager);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		View first = pageAt(pager, 0), second = pageAt(pager, 1);
		first.findViewById(R.id.accept).performClick();
		confirm(R.id.accept);
		bookingOpensOn("9101");
		failsOpeningNothing(second.findViewById(R.id.decline), R.id.no);
		second.findViewById(R.id.accept).performClick();
		confirm(R.id.accept);
		bookingOpensOn("9102");
		failsOpeningNothing(first.findViewById(R.id.accept), R.id.accept);
	}
}

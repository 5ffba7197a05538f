/*
 * Runs the booking screens under Robolectric against the test server from WithServer, checking the
 * booking list, the detail page, the hand-off to the trip screen and the sending of finished
 * bookings. Each test first registers a driver code; for DRV101 the server's bookings show as
 * PNR9001 and PNR9002, for DRV103 as none, and the assertions depend on that. Loading runs in the
 * background, so tests poll with TestSupport.waitFor before reading views and pick up started
 * activities with TestSupport.follow.
 */
package com.daltavel.carRentalSoftware.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.Activities.BokingHistory;
import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage;
import com.daltavel.carRentalSoftware.driver.Activities.StartTrip;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.LocationModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** The booking list and the booking's detail page. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends WithServer {
	/**
	 * The tests cast this context to Application to read which activity was started next.
	 */
	private final Context context = TestSupport.context();

	private static ListView listOf(Booking booking) {
		ListView list = (ListView) booking.findViewById(R.id.list_booking);
		// A ListView creates its row views only on layout, so measuring and laying it out at 480
		// by 800 is needed before getChildAt returns rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/**
	 * Writes a one-row booking locally with only id, PNR and status set; id 9003 gives PNR9003,
	 * which the closed-booking test reads back.
	 */
	private BookingDataModel saveBooking(int id, int status) {
		BookingDataModel booking = new BookingDataModel();
		booking.setBookingId(id);
		booking.setPNR("PNR" + id);
		booking.setStatus(status);
		ArrayList<BookingDataModel> rows = new ArrayList<BookingDataModel>();
		rows.add(booking);
		new BookingLocalDao(context).saveBooking(rows);
		return booking;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheActiveBookingsAndATapOpensTheDetail() throws Exception {
		TestSupport.register(server, "DRV101");
		// built for Android 7 or later, where world-readable preferences throw
		context.getApplicationInfo().targetSdkVersion = 24;
		Booking booking = Robolectric.buildActivity(Booking.class).setup().get();
		TestSupport.waitFor(() -> listOf(booking).getAdapter().getCount() == 2);
		View row = listOf(booking).getChildAt(0);
		// Row 0 is the first booking: its time, date, PNR and customer name.
		assertEquals("09:30", text(row, R.id.txt));
		assertEquals("20/06/2025", text(row, R.id.txtDate));
		assertEquals("PNR9001", text(row, R.id.txtAddress));
		assertEquals("Meera Kapoor", text(row, R.id.txtname));

		// Position 1 is the second row, so the detail page shows PNR9002.
		shadowOf(listOf(booking)).performItemClick(1);
		BookingDetailPage detail = TestSupport.follow(BookingDetailPage.class);
		assertEquals("PNR9002", text(detail.getWindow().getDecorView(), R.id.txtpnr));
	}

	@Test
	public void refreshFetchesAgainAndAnEmptyAnswerShowsTheEmptyText() throws Exception {
		TestSupport.register(server, "DRV101");
		Booking booking = Robolectric.buildActivity(Booking.class).setup().get();
		TestSupport.waitFor(() -> listOf(booking).getAdapter().getCount() == 2);
		// the driver takes an offer elsewhere: the refresh brings it
		try (InputStream in = new URL(server.address() + "AppsWebServicesDriveDispatchSystem.asmx/GetDriverBookingAccept"
				+ "?flag=5&orgid=1&locationid=1&driverid=501&bookingid=9101").openStream()) {
			// Reading the whole body makes the accept request finish before the refresh, which
			// then finds three bookings.
			in.readAllBytes();
		}
		shadowOf(booking).clickMenuItem(R.id.menu_refresh);
		TestSupport.waitFor(() -> listOf(booking).getAdapter().getCount() == 3);
		// The refresh starts the Booking screen again, which the next started activity shows.
		assertEquals(Booking.class.getName(), shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());

		// DatabaseHelper keeps one instance for the process, so the database is closed before
		// another driver registers.
		TestSupport.closeDatabase();
		TestSupport.register(server, "DRV103");
		Booking empty = Robolectric.buildActivity(Booking.class).setup().get();
		// With no bookings the empty text shows and the list is hidden.
		TestSupport.waitFor(() -> empty.findViewById(R.id.txtemptybooking).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.list_booking).getVisibility());
	}

	@Test
	public void aClosedBookingWaitingToBeSentIsSentBeforeTheListRefreshes() throws Exception {
		TestSupport.register(server, "DRV101");
		// Builds a booking finished locally but not yet sent: saved with status 1, then given trip
		// figures, a stored signature and two track points with journey status 3.
		saveBooking(9001, 1);
		BookingLocalDao dao = new BookingLocalDao(context);
		dao.updateSatusandSubmitStatus(9001, "20", "0", "10", "0", "20/06/2025", "12:00", "1260");
		dao.updateSubmitSignature(9001, "c2lnbmVk");
		LocationData points = new LocationData(context);
		for (String lat : new String[] {"28.5562", "28.5570"}) {
			LocationModel point = new LocationModel();
			point.setLat(lat);
			point.setLng("77.1");
			point.setJourneyStatus("3");
			point.setBookingID("9001");
			point.setStartKM("12.5");
			points.addLocation(point);
		}

		Booking booking = Robolectric.buildActivity(Booking.class).setup().get();
		// Sending 9001 first leaves one row, checked below to be PNR9002.
		TestSupport.waitFor(() -> listOf(booking).getAdapter() != null && listOf(booking).getAdapter().getCount() == 1);
		JSONObject sent = server.booking("9001");
		// The server received status 8, both track points and the stored signature text unchanged.
		assertEquals("8", sent.getString("Status"));
		assertEquals(2, sent.getJSONArray("Track").length());
		assertEquals("c2lnbmVk", sent.getString("Signature"));
		assertEquals("PNR9002", text(listOf(booking).getChildAt(0), R.id.txtAddress));
		// After a successful send nothing waits locally: no pending booking and no completed
		// points for 9001.
		assertTrue(dao.getPendingSyncBooking().isEmpty());
		assertTrue(points.getLocationCompleted("9001").isEmpty());
	}

	@Test
	public void detailDialsTheContactsAndStartTripOpensTheTrip() throws Exception {
		TestSupport.register(server, "DRV101");
		Booking booking = Robolectric.buildActivity(Booking.class).setup().get();
		TestSupport.waitFor(() -> listOf(booking).getAdapter().getCount() == 2);
		shadowOf(listOf(booking)).performItemClick(0);
		BookingDetailPage detail = TestSupport.follow(BookingDetailPage.class);
		assertEquals("Meera Kapoor", text(detail.getWindow().getDecorView(), R.id.txtCostumer));
		// An active booking opened from the list hides the charges section.
		assertEquals(View.GONE, detail.findViewById(R.id.lay_journeycharges).getVisibility());

		// Each contact starts an ACTION_CALL with a tel: URI of its number.
		detail.findViewById(R.id.txtCustContact).performClick();
		Intent call = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9900011111", call.getDataString());
		detail.findViewById(R.id.txtbookcontact).performClick();
		assertEquals("tel:9900022222", shadowOf((Application) context).getNextStartedActivity().getDataString());

		// Start trip opens StartTrip for the same booking, shown by its PNR.
		detail.findViewById(R.id.btnstartTip).performClick();
		StartTrip trip = TestSupport.follow(StartTrip.class);
		assertEquals("PNR9001", text(trip.getWindow().getDecorView(), R.id.tv_bookingId));
	}

	@Test
	public void aClosedBookingShowsItsChargesAndItsSignatureCanBeShared() throws Exception {
		TestSupport.register(server, "DRV101");
		BookingDataModel closed = saveBooking(9003, 8);
		// A 40 by 20 PNG is stored in Base64 as the signature; the image width of 40 checked below
		// shows the detail page decoded this stored signature.
		Bitmap drawn = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		drawn.compress(Bitmap.CompressFormat.PNG, 100, png);
		new BookingLocalDao(context).updateSubmitSignature(9003, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));

		// The "His" extra with the booking under "FILE" opens the page as history: charges shown
		// and the start button hidden.
		Intent open = new Intent(context, BookingDetailPage.class).putExtra("His", "his").putExtra("FILE", closed);
		BookingDetailPage detail = Robolectric.buildActivity(BookingDetailPage.class, open).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_journeycharges).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnstartTip).getVisibility());
		assertEquals("PNR9003", text(detail.getWindow().getDecorView(), R.id.txtpnr));
		ImageView sign = (ImageView) detail.findViewById(R.id.imageView1);
		assertEquals(40, ((BitmapDrawable) sign.getDrawable()).getBitmap().getWidth());

		// Tapping the signature opens a share chooser whose inner ACTION_SEND names the PNR in its
		// subject and carries a stream.
		sign.performClick();
		Intent chooser = shadowOf((Application) context).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Customer Signature Booking Id : PNR9003", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aBookingIdFromAnAcceptOrAPushOpensThatBooking() throws Exception {
		TestSupport.register(server, "DRV101");
		// built for Android 7 or later, where world-readable preferences throw
		context.getApplicationInfo().targetSdkVersion = 24;
		// Both extras lead to the detail page of booking 9002; peek leaves the started activity in
		// place for follow to take.
		for (String extra : new String[] {"SingleBookingId", "broadBookingId"}) {
			Robolectric.buildActivity(Booking.class, new Intent(context, Booking.class).putExtra(extra, "9002")).setup();
			TestSupport.waitFor(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
			BookingDetailPage detail = TestSupport.follow(BookingDetailPage.class);
			assertEquals("PNR9002", text(detail.getWindow().getDecorView(), R.id.txtpnr));
		}
	}

	@Test
	public void theHangerSendsEveryWaitingBookingWithItsSignature() throws Exception {
		TestSupport.register(server, "DRV101");
		BookingLocalDao dao = new BookingLocalDao(context);
		for (int id : new int[] {9001, 9002}) {
			saveBooking(id, 1);
			dao.updateSubmitSignature(id, "c2lnbmVk" + id);
		}
		Robolectric.buildActivity(BokingHistory.class).setup();
		TestSupport.waitFor(() -> dao.getPendingSyncBooking().isEmpty());
		TestSupport.waitFor(() -> server.booking("9001").has("Signature") && server.booking("9002").has("Signature"));
		assertEquals("c2lnbmVk9002", server.booking("9002").getString("Signature"));
	}
}

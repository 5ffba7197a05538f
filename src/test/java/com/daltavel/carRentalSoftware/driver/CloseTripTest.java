/*
 * Drives closing a trip end to end against the test server. tripToFinish stores a fetched booking
 * with a 1000 km start, two track points and 02:30 of waiting, and finishTrip opens TotalFare with
 * matching extras. sign collects a signature through CaptureSignature, and close or
 * closeAndConfirm taps the shared go button. Each test then checks three things: what reached the
 * server, what the local booking and location stores keep for a resend, and which screen follows.
 * Tests that go offline null the active network, and the one that stops the server starts a new
 * one before it returns.
 */
package com.daltavel.carRentalSoftware.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltavel.carRentalSoftware.driver.Activities.BokingHistory;
import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Activities.CaptureSignature;
import com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity;
import com.daltavel.carRentalSoftware.driver.Activities.TotalFare;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashboard;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingRemoteDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.LocationModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Closing a trip: TotalFare with the customer's signature, the summary FinalResultActivity shows, and the hanger (BokingHistory). */
@RunWith(RobolectricTestRunner.class)
public class CloseTripTest extends WithServer {

	/**
	 * Runs before each test, so the booking fetch in tripToFinish and every screen under test find
	 * a driver registered with the server.
	 */
	@Before
	public void registerDriver() throws Exception {
		TestSupport.register(server, "DRV101");
	}

	/**
	 * Covers the online close with a toll of 50 and parking of 20. The server must move the
	 * booking to status 8 with the typed figures and both track points. The booking's local points
	 * must be gone, and the summary shows the fare the server computed (730.00 stored, 730.0
	 * shown) and 40.0 km, which is 1040 minus 1000.
	 */
	@Test
	public void closeOnlineSendsTheFiguresAndShowsTheServersFare() throws Exception {
		TotalFare fare = finishTrip();
		sign(fare);
		type(fare, R.id.edt_toll, "50");
		type(fare, R.id.edt_parking, "20");
		closeOnlineAt1130(fare);

		JSONObject booking = server.booking("9001");
		assertEquals("8", booking.getString("Status"));
		assertEquals("20/06/2025", booking.getString("enddate"));
		assertEquals("11:30", booking.getString("endtime"));
		assertEquals("1000", booking.getString("startkm"));
		assertEquals("1040", booking.getString("endkm"));
		assertEquals("50", booking.getString("toll"));
		// The state-tax field was left untouched, so it goes up as 0.
		assertEquals("0", booking.getString("state"));
		assertEquals(2, booking.getJSONArray("Track").length());
		// No points are left locally, which shows the track was cleared once the server took it;
		// in the offline tests both points stay.
		assertEquals(0, new LocationData(TestSupport.context()).getJsonLocationLocal("9001").length());

		FinalResultActivity result = TestSupport.follow(FinalResultActivity.class);
		assertEquals("PNR9001", text(result, R.id.pnr_id));
		assertEquals("Meera Kapoor", text(result, R.id.tv_customerName));
		assertEquals("Arrivals Gate 4", text(result, R.id.txtpickaddr));
		assertEquals("730.00", booking.getString("Amount"));
		assertEquals("730.0", text(result, R.id.totalfare));
		assertEquals(View.VISIBLE, result.findViewById(R.id.totalfare).getVisibility());
		assertEquals("2:00", text(result, R.id.totalTime));
		assertEquals("40.0", text(result, R.id.totalkm));
		assertEquals("0", text(result, R.id.stateTax));
		assertEquals("20/06/2025 11:30", text(result, R.id.endDateTime));
	}

	/**
	 * Each close attempt fixes the previous fault and exposes the next check, so these steps
	 * follow TotalFare's order of validation: start km, end km present, end km under nine digits,
	 * end km above start, end time after start. The first three errors land on the EditText; the
	 * last two come as toasts.
	 */
	@Test
	public void closingChecksStopTheCloseWithTheirMessages() throws Exception {
		TotalFare fare = finishTrip();
		sign(fare);
		EditText startKm = (EditText) fare.findViewById(R.id.edt_startKm);
		EditText endKm = (EditText) fare.findViewById(R.id.edt_endKm);
		assertEquals("1000", startKm.getText().toString());

		type(fare, R.id.edt_startKm, "");
		close(fare);
		assertEquals("Please Enter StartKM", String.valueOf(startKm.getError()));
		assertEquals("blank expenses count as 0", "0", text(fare, R.id.edt_state));

		type(fare, R.id.edt_startKm, "1000");
		close(fare);
		assertEquals("Please Enter EndKM", String.valueOf(endKm.getError()));

		// 123456789 has nine digits, one more than the check allows.
		type(fare, R.id.edt_endKm, "123456789");
		close(fare);
		assertEquals("EndKM shuold be less than 9 digit", String.valueOf(endKm.getError()));

		// An end reading equal to the start, 1000 against 1000, fails the greater-than check.
		type(fare, R.id.edt_endKm, "1000");
		close(fare);
		assertEquals("End KM should be greater than start KM", ShadowToast.getTextOfLatestToast());

		type(fare, R.id.edt_endKm, "1040");
		// An end of 09:00 is expected to fall before the trip's start, which trips the date-time
		// check.
		pickEnd(fare, 20, 9, 0);
		close(fare);
		assertEquals("End DateTime should be greater than Start DateTime", ShadowToast.getTextOfLatestToast());

		// No attempt passed, so the screen stays open and the server still holds the booking at
		// status 1.
		assertFalse(fare.isFinishing());
		assertEquals("1", server.booking("9001").getString("Status"));
	}

	/**
	 * With the server stopped, the confirmed close cannot reach it. The booking must be queued for
	 * sync locally with its end figures and signature, both track points must be kept, and the
	 * summary opens with the fare hidden because no server fare came back.
	 */
	@Test
	public void serverNotAnsweringKeepsTheBookingToSendAndOpensTheSummary() throws Exception {
		TotalFare fare = finishTrip();
		sign(fare);
		pickEnd(fare, 20, 11, 2);
		type(fare, R.id.edt_endKm, "1040");
		server.stop();
		closeAndConfirm(fare);
		// The close finishes after the click returns, so the test polls for TotalFare finishing
		// instead of checking at once.
		TestSupport.waitFor(() -> fare.isFinishing());

		BookingLocalDao dao = new BookingLocalDao(TestSupport.context());
		assertEquals(9001, (int) dao.getPendingSyncBooking().get(0));
		BookingDataModel kept = dao.getBooking(9001);
		assertEquals("1040", kept.getEndkm());
		assertEquals("20/06/2025", kept.getEnddate());
		assertEquals("11:30", kept.getEndtime());
		assertNotNull(kept.getmSignature());
		assertEquals("the points wait for the resend", 2,
				new LocationData(TestSupport.context()).getJsonLocationLocal("9001").length());

		FinalResultActivity result = TestSupport.follow(FinalResultActivity.class);
		assertEquals("PNR9001", text(result, R.id.pnr_id));
		assertEquals(View.INVISIBLE, result.findViewById(R.id.totalfare).getVisibility());
		// A fresh server replaces the stopped one in the inherited field, so whatever runs after
		// this test still has one to talk to.
		server = TestSupport.startServer();
	}

	/**
	 * Without a network, the first two close taps only toast. The third shows a choice dialog
	 * whose no button reads Resend. Taking accept, then the positive button of the NO Internet
	 * alert, finishes TotalFare with the booking queued locally, and the summary still opens with
	 * the typed end km while the server never sees the close.
	 */
	@Test
	public void offlineTwoTriesThenHangerKeepsTheBookingAndOpensTheSummary() throws Exception {
		TotalFare fare = finishTrip();
		sign(fare);
		type(fare, R.id.edt_endKm, "1040");
		offline();

		// The dialog is expected on the third tap, not before, so the loop runs exactly twice.
		for (int i = 0; i < 2; i++) {
			close(fare);
			assertEquals("NetWork Not Available Please Check Internet Connection & Try Again!", ShadowToast.getTextOfLatestToast());
		}
		close(fare);
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals("NetWork Not Available!", ((TextView) choice.findViewById(R.id.text_msg)).getText().toString());
		assertEquals("Resend", ((TextView) choice.findViewById(R.id.no)).getText().toString());
		choice.findViewById(R.id.accept).performClick();
		AlertDialog hanger = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NO Internet", shadowOf(hanger).getTitle().toString());
		hanger.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the alert's button run before the finish and storage checks.
		TestSupport.idle();

		assertTrue(fare.isFinishing());
		BookingLocalDao dao = new BookingLocalDao(TestSupport.context());
		assertEquals(9001, (int) dao.getPendingSyncBooking().get(0));
		assertEquals("1040", dao.getBooking(9001).getEndkm());
		assertNotNull(dao.getBooking(9001).getmSignature());
		FinalResultActivity result = TestSupport.follow(FinalResultActivity.class);
		assertEquals("1040", text(result, R.id.endKm));
		assertEquals("1", server.booking("9001").getString("Status"));
	}

	/**
	 * Tests CaptureSignature on its own. A stroke leaves a path on the pad's drawing view, Clear
	 * empties it, and Save returns result code 1 with PNG bytes under byteArray, then finishes.
	 */
	@Test
	public void customerSignsClearsAndSaves() {
		CaptureSignature pad = Robolectric.buildActivity(CaptureSignature.class).setup().get();
		// The drawing view is the first child of the signature_pad container.
		View ink = ((ViewGroup) pad.findViewById(R.id.signature_pad)).getChildAt(0);
		stroke(ink);
		assertFalse(drawnPathIsEmpty(ink));
		pad.findViewById(R.id.clear).performClick();
		assertTrue(drawnPathIsEmpty(ink));

		stroke(ink);
		pad.findViewById(R.id.save).performClick();
		assertEquals(1, shadowOf(pad).getResultCode());
		byte[] png = shadowOf(pad).getResultIntent().getByteArrayExtra("byteArray");
		// Bytes 1 to 3 of every PNG file spell PNG, following the leading 0x89 byte of the
		// signature.
		assertEquals("PNG", new String(png, 1, 3));
		assertTrue(pad.isFinishing());
	}

	/**
	 * Starts from the summary after an online close. Tapping the contact number starts a call
	 * intent, and the booking layout, once confirmed, opens Booking. After a signature arrives by
	 * activity result the button reads Submit Record, and submitting offline through both dialogs
	 * opens BokingHistory with the booking queued.
	 */
	@Test
	public void summaryDialsTheCustomerAndReturnsToBooking() throws Exception {
		TotalFare fare = finishTrip();
		sign(fare);
		closeOnlineAt1130(fare);
		FinalResultActivity result = TestSupport.follow(FinalResultActivity.class);
		Application app = (Application) TestSupport.context();

		result.findViewById(R.id.tv_contactNumber).performClick();
		// getNextStartedActivity takes entries off the application's queue in order, so each check
		// sees the start caused by the click just before it.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9900011111", call.getDataString());

		result.findViewById(R.id.layBoking).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
		assertEquals(Booking.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A signature taken on the summary, offline: Hanger keeps it and opens the hanger list.
		shadowOf(result).callOnActivityResult(0, 1, signature(new Intent()));
		assertEquals("Submit Record", text(result, R.id.bookingButton));
		offline();
		result.findViewById(R.id.layBoking).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
		// Positive button of the no-internet alert, the same step TotalFare's offline path takes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(BokingHistory.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(9001, (int) new BookingLocalDao(app).getPendingSyncBooking().get(0));
	}

	/**
	 * Tests BokingHistory, the hanger, which lists bookings queued for sync. Offline it shows the
	 * one booking and sends nothing, and back goes to UserDashboard. Once a connected network is
	 * set, a new BokingHistory resends the booking; the server then holds status 8, the end
	 * figures, both track points and the signature, and the local queue is empty.
	 */
	@Test
	public void hangerListsTheWaitingBookingAndResendsItOnline() throws Exception {
		tripToFinish();
		// As TotalFare keeps a booking the server did not take.
		BookingLocalDao dao = new BookingLocalDao(TestSupport.context());
		// Stores toll 50 and end km 1040 at 11:30, the values the resend must carry to the server,
		// as checked below.
		dao.updateSatusandSubmitStatus(9001, "50", "0", "20", "0", "20/06/2025", "11:30", "1040");
		// The signature is stored as unwrapped Base64 of the PNG bytes a real CaptureSignature
		// save produces.
		dao.updateSubmitSignature(9001, Base64.encodeToString(signature(new Intent()).getByteArrayExtra("byteArray"), Base64.NO_WRAP));

		offline();
		BokingHistory hanger = Robolectric.buildActivity(BokingHistory.class).setup().get();
		ListView list = (ListView) hanger.findViewById(R.id.list_booking_history);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("PNR9001", ((BookingDataModel) list.getAdapter().getItem(0)).getPNR());
		hanger.onBackPressed();
		assertEquals(UserDashboard.class.getName(),
				shadowOf((Application) TestSupport.context()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", server.booking("9001").getString("Status"));

		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Undoes offline(): a connected mobile NetworkInfo becomes the active network again.
		shadowOf(cm).setDefaultNetworkActive(true);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		BokingHistory online = Robolectric.buildActivity(BokingHistory.class).setup().get();
		ListView sent = (ListView) online.findViewById(R.id.list_booking_history);
		// The resend runs in the background, so the test waits until the signature is on the
		// server and the list has been rebuilt empty.
		TestSupport.waitFor(() -> server.booking("9001").has("Signature") && sent.getAdapter() != null
				&& sent.getAdapter().getCount() == 0);
		JSONObject booking = server.booking("9001");
		assertEquals("8", booking.getString("Status"));
		assertEquals("1040", booking.getString("endkm"));
		assertEquals("20/06/2025", booking.getString("enddate"));
		assertEquals("50", booking.getString("toll"));
		// The 02:30 given to updateEndKm is 2 × 60 + 30 = 150 seconds.
		assertEquals("the 02:30 waited", "150", booking.getString("WaitingTimeSec"));
		assertEquals(2, booking.getJSONArray("Track").length());
		assertTrue(dao.getPendingSyncBooking().isEmpty());
	}

	/** Finish tapped: TotalFare opened as LocationDashboard opens it. */
	private TotalFare finishTrip() throws Exception {
		tripToFinish();
		Context context = TestSupport.context();
		// The extras match the stored trip: finalKM 1040 and startread 1000 equal the readings
		// given to LocationData, and 150 waiting seconds equal its 02:30. FILE1 carries the
		// booking as read back from the local store.
		Intent intent = new Intent(context, TotalFare.class);
		intent.putExtra("finalKM", 1040f);
		intent.putExtra("startread", 1000f);
		intent.putExtra("waitingtime", 150L);
		intent.putExtra("FILE1", new BookingLocalDao(context).getBooking(9001));
		return Robolectric.buildActivity(TotalFare.class, intent).setup().get();
	}

	/** The trip as it stands when the driver taps Finish: fetched, started at 1000 km, two points, 02:30 waited. */
	private static void tripToFinish() throws Exception {
		Context context = TestSupport.context();
		// Fetches the driver's active bookings from the test server and stores them locally, which
		// gives booking 9001 its row; 501 is the driver id these tests check on the server.
		ArrayList<BookingDataModel> active = new BookingRemoteDAO().getBookingList(Utils.domainServiceName(context),
				"1", "1", "0", "501", "", "", "1", "0");
		new BookingLocalDao(context).saveBooking(active);
		LocationData locations = new LocationData(context);
		// Records 1000 as the trip's start reading, the value the close later sends as startkm.
		locations.updateStartKm("1000", "9001");
		// The two points, i = 0 and 1, get latitudes 28.5560 and 28.5561 and distances 0 and 1;
		// the close tests count exactly two in Track.
		for (int i = 0; i < 2; i++) {
			LocationModel point = new LocationModel();
			point.setLat("28.556" + i);
			point.setLng("77.100" + i);
			point.setDist(String.valueOf(i));
			point.setJourneyStatus("3");
			point.setBookingID("9001");
			point.setStartKM("1000");
			locations.addLocation(point);
		}
		// Ends the trip at 1040 km with 02:30 of waiting, which the resend later reports as 150
		// seconds.
		locations.updateEndKm("1040", "9001", "02:30");
	}

	/** First tap: the customer signs on CaptureSignature, whose result comes back to TotalFare. */
	private static void sign(TotalFare fare) {
		// The same go button first asks for the signature; once a result comes back its label
		// changes to Close Booking, and from then on taps close.
		fare.findViewById(R.id.btngo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(fare).getNextStartedActivityForResult();
		assertEquals(CaptureSignature.class.getName(), request.intent.getComponent().getClassName());
		// Drops the same start from the application's queue, so later getNextStartedActivity
		// checks don't see the signature pad.
		shadowOf((Application) TestSupport.context()).getNextStartedActivity();
		// The result data comes from a real CaptureSignature run with the request's intent,
		// delivered with result code 1, the code the pad itself returns on save.
		shadowOf(fare).receiveResult(request.intent, 1, signature(request.intent));
		assertEquals("Close Booking", text(fare, R.id.btngo));
	}

	/** The customer signs on CaptureSignature and saves: its result data. */
	private static Intent signature(Intent intent) {
		// Built from the given intent, so the pad sees the same extras as when TotalFare starts
		// it.
		CaptureSignature pad = Robolectric.buildActivity(CaptureSignature.class, intent).setup().get();
		stroke(((ViewGroup) pad.findViewById(R.id.signature_pad)).getChildAt(0));
		pad.findViewById(R.id.save).performClick();
		return shadowOf(pad).getResultIntent();
	}

	/**
	 * A null active network is what the offline paths of these screens see; a test that needs the
	 * network back must set a new one itself.
	 */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Picks 20/06/2025 and the hour with the quarter at the wheel's index (0-3) in the end date/time dialog. */
	private static void pickEnd(TotalFare fare, int day, int hour, int quarter) {
		fare.findViewById(R.id.lyt_endDateTime).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2025, 5, day);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
		// The minute wheel is the platform's NumberPicker with id android:id/minute, so it is
		// looked up through the system resources.
		NumberPicker minutes = (NumberPicker) time.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		// The displayed values are quarters, so the minute set below acts as an index: index 3
		// shows 45, and quarter 2 with hour 11 gives 11:30.
		assertEquals("45", minutes.getDisplayedValues()[3]);
		time.setCurrentHour(hour);
		time.setCurrentMinute(quarter);
		dialog.findViewById(R.id.date_time_set).performClick();
	}

	/** Ends at 20/06/2025 11:30 with 1040 km and closes; waits for the booking and its signature to reach the server. */
	private void closeOnlineAt1130(TotalFare fare) throws Exception {
		pickEnd(fare, 20, 11, 2);
		type(fare, R.id.edt_endKm, "1040");
		closeAndConfirm(fare);
		// TotalFare may finish before the signature is on the server, so both conditions are
		// polled together.
		TestSupport.waitFor(() -> fare.isFinishing() && server.booking("9001").has("Signature"));
	}

	private static void closeAndConfirm(TotalFare fare) {
		close(fare);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// This confirm dialog is reached only after every check passes; asserting its text keeps a
		// different dialog from being confirmed by mistake.
		assertEquals("Are You Sure want to Close Booking ?", ((TextView) confirm.findViewById(R.id.text_msg)).getText().toString());
		confirm.findViewById(R.id.accept).performClick();
	}

	private static void close(TotalFare fare) {
		fare.findViewById(R.id.btngo).performClick();
		// Lets the click's posted work run, so toasts, field errors and dialogs exist before the
		// caller checks them.
		TestSupport.idle();
	}

	private static void type(android.app.Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void stroke(View pad) {
		// Goes down at (20,20), moves to (80,50) and lifts at (140,30), 10 ms apart, all inside
		// the 200 × 100 bitmap that drawnPathIsEmpty draws into.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 50, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 140, 30, 0));
	}

	private static boolean drawnPathIsEmpty(View pad) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		pad.draw(canvas);
		// Robolectric's shadow canvas records drawn paths rather than pixels; path 0 is the first
		// one the view draws.
		return shadowOf(canvas).getDrawnPath(0).isEmpty();
	}

	/**
	 * A start reading with a decimal must pass validation and reach the server unchanged as
	 * 1000.5.
	 */
	@Test
	public void aStartReadingWithDecimalsClosesTheTrip() throws Exception {
		TotalFare fare = finishTrip();
		sign(fare);
		// StartTrip takes the reading with decimals
		type(fare, R.id.edt_startKm, "1000.5");
		closeOnlineAt1130(fare);
		assertEquals("1000.5", server.booking("9001").getString("startkm"));
	}
}

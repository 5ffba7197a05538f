/*
 * Tests registration under Robolectric against the server. HomeActivity takes a driver code,
 * stores the organisation and domain, gets a push key registered with the server and opens
 * CodeVerification. CodeVerification takes the SMS code, typed or read from an incoming SMS
 * broadcast, and when the server accepts it saves the profile locally and opens Profile.
 * verification() skips the HomeActivity step by writing the two preferences that step leaves and
 * starting CodeVerification directly. smsPdu builds the raw PDU bytes carried by an SMS_RECEIVED
 * broadcast, so the app's receiver parses real message bytes.
 */
package com.daltavel.carRentalSoftware.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.Activities.CodeVerification;
import com.daltavel.carRentalSoftware.driver.Activities.HomeActivity;
import com.daltavel.carRentalSoftware.driver.Activities.Profile;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashboard;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** A new driver's registration: the driver code, the SMS code, and the profile it leaves. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends WithServer {

	private static Intent nextStarted() {
		// get removes the intent it returns, so each call sees the next started activity once.
		return shadowOf((Application) TestSupport.context()).getNextStartedActivity();
	}

	private static void submitCode(HomeActivity home, String code) {
		((EditText) home.findViewById(R.id.vendorcode)).setText(code);
		// The click only starts the check; replies arrive later, which is why callers wait on
		// toasts or server state.
		home.findViewById(R.id.btn_submit).performClick();
	}

	/** What HomeActivity leaves before it opens CodeVerification for the code. */
	private static CodeVerification verification(String code) {
		PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
				.putString("GlobalOrgId", TestSupport.ORG_ID).putString("DomainName", "localhost:" + TestSupport.PORT).commit();
		Intent in = new Intent(TestSupport.context(), CodeVerification.class).putExtra("vendorCode", code);
		return Robolectric.buildActivity(CodeVerification.class, in).setup().get();
	}

	@Test
	public void driverCodeStoresTheOrganisationRegistersForPushesAndOpensVerification() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		submitCode(home, "DRV101");
		// The flow is complete only when the server holds a GcmKey for the driver.
		TestSupport.waitFor(() -> server.driver("DRV101").has("GcmKey"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
		assertEquals("1", prefs.getString("GlobalOrgId", null));
		assertEquals("localhost:" + TestSupport.PORT, prefs.getString("DomainName", null));
		// The expected key ends with the app's package name, so it depends on the package under
		// test.
		assertEquals("gcm:100200300400:" + home.getPackageName(), server.driver("DRV101").getString("GcmKey"));
		CodeVerification verify = TestSupport.follow(CodeVerification.class);
		assertEquals("DRV101", verify.getIntent().getStringExtra("vendorCode"));
	}

	@Test
	public void codeEntryShowsWhyNothingOpens() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Three failures in order: blank input toasts at once; an unknown code toasts only after a
		// reply, so it needs waitFor; with the server stopped, the request fails with the
		// slow-connection toast.
		submitCode(home, "  ");
		assertEquals("Please Enter Code", ShadowToast.getTextOfLatestToast());

		submitCode(home, "NOPE");
		TestSupport.waitFor(() -> "Invalid driver code".equals(ShadowToast.getTextOfLatestToast()));

		server.stop();
		submitCode(home, "DRV101");
		TestSupport.waitFor(() -> "Internet connection is slow or server is busy".equals(ShadowToast.getTextOfLatestToast()));
		// None of the three attempts opened another screen.
		assertNull(nextStarted());
	}

	@Test
	public void typedSmsCodeSavesTheProfileAndOpensIt() throws Exception {
		CodeVerification verify = verification("DRV101");
		nextStarted(); // the text-to-speech check
		((EditText) verify.findViewById(R.id.edt_verifyCode)).setText("4321");
		// No button is pressed; entering the code in the field is enough to end in a saved
		// profile, which the wait polls for.
		TestSupport.waitFor(() -> new UserLocalDAO(TestSupport.context()).getUserInfo() != null);

		DriverProfileModel saved = new UserLocalDAO(TestSupport.context()).getUserInfo();
		assertEquals("501", saved.getDriverID());
		assertEquals("Arjun Mehta", saved.getName());
		assertEquals("DL 1C AB 1234", saved.getVehicleNo());
		assertEquals("regSuccessfully", PreferenceManager.getDefaultSharedPreferences(TestSupport.context())
				.getString("regSuccessfully", null));
		// Profile shows the saved driver, including the mobile number and vehicle name from the
		// same server record.
		Profile profile = TestSupport.follow(Profile.class);
		assertEquals("Arjun Mehta", ((TextView) profile.findViewById(R.id.txtname)).getText().toString());
		assertEquals("9810000101", ((TextView) profile.findViewById(R.id.txtmobile)).getText().toString());
		assertEquals("Toyota Innova", ((TextView) profile.findViewById(R.id.txtvehicleName)).getText().toString());
		assertEquals("DL 1C AB 1234", ((TextView) profile.findViewById(R.id.txtvehicleNumber)).getText().toString());
	}

	@Test
	public void smsCodeFromAnIncomingMessageIsSentAndAWrongOneShowsTheServersMessage() throws Exception {
		CodeVerification verify = verification("DRV101");
		// The pdus extra holds raw PDUs, as the platform delivers them; the app takes 1111 from
		// the text and submits it.
		TestSupport.context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {smsPdu("1111 is your code")}));
		// The server rejects 1111 and its message is shown; the field keeps the extracted code and
		// no profile is saved.
		TestSupport.waitFor(() -> "Wrong SMS code".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1111", ((EditText) verify.findViewById(R.id.edt_verifyCode)).getText().toString());
		assertNull(new UserLocalDAO(TestSupport.context()).getUserInfo());
	}

	@Test
	public void profileUpdateCheckWithoutNetworkToastsAndBackAndUpOpenTheDashboard() throws Exception {
		TestSupport.register(server, "DRV101");
		Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping update fails its connectivity check with a toast before
		// any request is made.
		shadowOf(cm).setActiveNetworkInfo(null);
		profile.findViewById(R.id.tvUpdate).performClick();
		assertEquals("Check internet connection!", ShadowToast.getTextOfLatestToast());

		// Both back and the action bar's Up item lead to UserDashboard.
		profile.onBackPressed();
		assertEquals(UserDashboard.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf((Activity) profile).clickMenuItem(android.R.id.home);
		assertEquals(UserDashboard.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aMessageTooShortForACodeLeavesTheCodeField() throws Exception {
		CodeVerification verify = verification("DRV101");
		TestSupport.context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {smsPdu("Hi")}));
		// idle rather than waitFor, because nothing should change: "Hi" is too short to give a
		// code, so the field stays empty.
		TestSupport.idle();
		assertEquals("", ((EditText) verify.findViewById(R.id.edt_verifyCode)).getText().toString());
	}

	/** A GSM SMS-DELIVER PDU of the text (7-bit alphabet), as the radio hands it to the app. */
	private static byte[] smsPdu(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = {0x00, 0x04, 0x0A, (byte) 0x81, (byte) 0x89, 0x01, 0x00, 0x00, 0x10, 0x00, 0x00,
				0x52, 0x40, 0x11, 0x21, 0x43, 0x65, 0x00};
		out.write(head, 0, head.length);
		// The user-data length counts septets, one per character; write(int) keeps only the low 8
		// bits of the length.
		out.write(text.length());
		int acc = 0, bits = 0;
		for (char c : text.toCharArray()) {
			// Each character's low 7 bits go in at the current bit offset and full bytes are
			// flushed; for "Hi", H (0x48) fills bits 0 to 6, i (0x69) shifted by 7 makes acc
			// 0x34C8, 0xC8 is written, and 0x34 stays with 6 bits.
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		// Leftover bits form a final, partly filled byte; for "Hi" that is 0x34, giving two data
		// bytes.
		if (bits > 0) {
			out.write(acc);
		}
		return out.toByteArray();
	}
}

package com.daltavel.carRentalSoftware.driver.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

/**
 * Small helpers shared by the screens: device, network and location state, the stored
 * organisation and the organisation's own server address.
 */
public class Utils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMobileNumber(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIEMINumber(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The first Google account on the device, or "" when there is none. */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "";
	}

	/** The organisation stored at registration (HomeActivity), "0" before that. */
	public static String orgIdSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("GlobalOrgId", "0");
	}

	/** The organisation's server, "http://" + the DomainName stored at registration + "/". */
	public static String domainServiceName(Context context) {
		return "http://" + PreferenceManager.getDefaultSharedPreferences(context).getString("DomainName", "") + "/";
	}

	/** Dials the number that the view shows. */
	public static void phoneCall(Context context, TextView number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.getText().toString().trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

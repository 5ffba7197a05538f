/*
 * Sends one GET request with eight query parameters to the service under FIRSTREQUESTEDURL and
 * reads the JSON reply, whose Cargo array's first entry carries Status and Availability. The call
 * blocks while it connects and reads, so it must run off the main thread; network, JSON and number
 * errors reach the caller as exceptions.
 */
package com.daltavel.carRentalSoftware.driver.dataaccess;

import com.daltavel.carRentalSoftware.driver.Utils.ccrSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reads (flag "1") or sets (flag "2") the driver's availability on the server and returns the
 * availability code it answers, as text; null when the server answers no status of 1.
 */
public class AvailabilityRemoteDao {

	public String getAvailability(String flag, String orgid, String driverid, String status, String strone,
			String strtwo, String idone, String idtwo) throws Exception {
		String requestUrl = ccrSettings.FIRSTREQUESTEDURL + "AppsWebServicesDriverAvailability.asmx/SetDriverAvailability";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// String.valueOf on a null argument gives the text "null", which is then sent as the
		// value.
		nameValuePairs.add(new BasicNameValuePair("flag", String.valueOf(flag)));
		nameValuePairs.add(new BasicNameValuePair("orgid", String.valueOf(orgid)));
		nameValuePairs.add(new BasicNameValuePair("driverid", String.valueOf(driverid)));
		nameValuePairs.add(new BasicNameValuePair("status", String.valueOf(status)));
		nameValuePairs.add(new BasicNameValuePair("strone", String.valueOf(strone)));
		nameValuePairs.add(new BasicNameValuePair("strtwo", String.valueOf(strtwo)));
		nameValuePairs.add(new BasicNameValuePair("idone", String.valueOf(idone)));
		nameValuePairs.add(new BasicNameValuePair("idtwo", String.valueOf(idtwo)));
		// format joins the pairs with "&" and encodes them in UTF-8, e.g. a status of "on duty"
		// becomes status=on+duty.
		URL api = new URL(requestUrl + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));

		HttpURLConnection connection = (HttpURLConnection) api.openConnection();
		// Only connection setup is bounded, at 51 seconds; no read timeout is set.
		connection.setConnectTimeout(51000);
		InputStream in = connection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder result = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		reader.close();
		// The reply must be an object whose Cargo array has at least one entry; an empty array
		// makes getJSONObject(0) throw.
		JSONObject incomingResponce = new JSONObject(result.toString()).getJSONArray("Cargo").getJSONObject(0);
		// Status arrives as text and is parsed; any value but 1, e.g. "0", returns null, while
		// non-numeric text throws.
		if (Integer.parseInt(incomingResponce.getString("Status")) != 1) {
			return null;
		}
		return incomingResponce.getString("Availability");
	}
}

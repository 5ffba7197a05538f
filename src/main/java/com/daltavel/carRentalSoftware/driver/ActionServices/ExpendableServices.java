/*
 * Wraps a set of dispatch and booking-tracking web-service calls for the driver app, each
 * returning a list of BookingDataModel built from the server's JSON. Every public method follows
 * the same path: append a service path to the caller's base URL, encode its arguments as a UTF-8
 * query string, open an HttpURLConnection and hand its input stream to readIncomingData, then
 * parse the text as a JSON object holding a "Cargo" array. The first Cargo element's "Status"
 * chooses the outcome: status 1 maps every element to a model, and status 0 yields a single model
 * carrying the server's "Message". The methods share no state with each other, so they can be
 * called in any order.
 */
package com.daltavel.carRentalSoftware.driver.ActionServices;

import android.content.Context;

import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpendableServices {


	/**
	 * Each request method takes a parameter of the same name that shadows this field, so URLs are
	 * built from the argument, not from here.
	 */
	String requestUrl;
	Context mContext;
	
	
	/**
	 * Fetches the driver's dispatch locations with a booking count for each; a null return happens
	 * only if the connection reference is null, otherwise the list may be empty, hold one status-0
	 * message model, or hold one status-1 model per location.
	 */
	public ArrayList<BookingDataModel> getExpendedBookingList(String requestUrl,
			String flag,String orgid,String driverid) throws Exception {

		ArrayList<BookingDataModel> responce = null;
		try {

			// requestUrl must end with the separator the service path needs, since the two strings
			// are joined with no slash added.
			String endpointUrl = requestUrl+"AppsWebServicesDriveDispatchSystem.asmx/GetDriverLocationListDispatch";
			HttpPost httpPost = new HttpPost(endpointUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair news_flag = new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(news_flag);
			NameValuePair news_orgid = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(news_orgid);
			NameValuePair news_driverid  = new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(news_driverid);
			
			// Names and values are percent-encoded and joined with '&' in insertion order; for
			// flag "1", orgid "5", driverid "7" this gives "flag=1&orgid=5&driverid=7".
			// String.valueOf on a null String argument yields the text "null", which is then sent
			// as the value.
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			// The arguments travel only in the query string, and HttpURLConnection defaults to
			// GET, so no request body is written.
			String url = endpointUrl + "?" + paramString;
			URL urll = new URL(url);

			// openConnection only prepares the connection; the network request happens when
			// getInputStream is called below.
			HttpURLConnection connection1 = (HttpURLConnection) urll
					.openConnection();
			// This limit covers only establishing the connection; reading the response is not
			// bounded by it.
			connection1.setConnectTimeout(5 * 60 * 1000); // 5 minutes
			if (connection1 != null) 
			{
				// For an HTTP error status HttpURLConnection throws an IOException here, which
				// propagates to the caller unchanged.
				InputStream instream = connection1.getInputStream();
				String result = readIncomingData(instream);
				JSONObject jObject = new JSONObject(result);
				// getJSONArray throws JSONException if "Cargo" is missing or is not an array, so a
				// malformed reply never yields a partial list.
				JSONArray jArray = jObject.getJSONArray("Cargo");
				
				// Status is read only from the first element; an empty Cargo array makes
				// getJSONObject(0) throw, and a non-numeric Status makes parseInt throw
				// NumberFormatException.
				int statusIncoming = Integer.parseInt(jArray.getJSONObject(0)
						.getString("Status"));

				// The list is created before branching, so a Status other than 0 or 1 returns it
				// empty rather than null.
				responce = new ArrayList<BookingDataModel>();

				// Every element is mapped with status 1 without checking its own Status field; for
				// Cargo [{"Status":"1",...},{"Status":"1",...}] two models come back. getString
				// throws if any listed key is absent from an element.
				if (statusIncoming == 1) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject incomingResponce = jArray.getJSONObject(i);
						BookingDataModel bdm = new BookingDataModel();
						bdm.setStatus(1);
						bdm.setNoOfBooking(incomingResponce.getString("NoOfBooking"));
						bdm.setLocationId(incomingResponce.getString("LocationId"));
						bdm.setLocationName(incomingResponce.getString("LocationName"));
						responce.add(bdm);
					}
				} else if (statusIncoming == 0) {
					// The failure reply is reduced to one model holding the first element's
					// Message, so callers can test get(0) status for 0 and show the text.
					BookingDataModel bdm = new BookingDataModel();
					JSONObject incomingResponce = jArray.getJSONObject(0);
					bdm.setMessage(incomingResponce.getString("Message"));
					bdm.setStatus(0);
					responce.add(bdm);
				}
			}
			return responce;

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * Lists the bookings at one location for the driver, returning one model per booking on status
	 * 1 or a single message model on status 0.
	 */
	public ArrayList<BookingDataModel> getExpendedNoOfBooking(String requestUrl,
			String flag,String orgid,String locationid, String driverid) throws Exception {

		ArrayList<BookingDataModel> responce = null;
		try {

			// Same dispatch service as the location list, but a different operation, which also
			// takes a locationid parameter.
			String endpointUrl = requestUrl+"AppsWebServicesDriveDispatchSystem.asmx/GetDriverBookingListByLocationDispatch";
			HttpPost httpPost = new HttpPost(endpointUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair news_flag = new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(news_flag);
			NameValuePair news_orgid = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(news_orgid);
			NameValuePair news_locationid = new BasicNameValuePair("locationid",String.valueOf(locationid));
			nameValuePairs.add(news_locationid);
			NameValuePair news_driverid = new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(news_driverid);
			
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url = endpointUrl + "?" + paramString;
			URL urll = new URL(url);

			HttpURLConnection connection1 = (HttpURLConnection) urll
					.openConnection();
			connection1.setConnectTimeout(5 * 60 * 1000); // 5 minutes
			if (connection1 != null) 
			{
				InputStream instream = connection1.getInputStream();
				String result = readIncomingData(instream);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				
				int statusIncoming = Integer.parseInt(jArray.getJSONObject(0)
						.getString("Status"));

				responce = new ArrayList<BookingDataModel>();

				if (statusIncoming == 1) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject incomingResponce = jArray.getJSONObject(i);
						BookingDataModel bdm = new BookingDataModel();
						bdm.setStatus(1);
						bdm.setPNR(incomingResponce.getString("BookingId"));
						bdm.setBookTypeName(incomingResponce.getString("BookTypeName"));
						bdm.setPickDate(incomingResponce.getString("PickDate"));
						bdm.setPickUpTime(incomingResponce.getString("PickUpTime"));
						bdm.setPickupAdd(incomingResponce.getString("PickupLocationText"));
						bdm.setVehicleName(incomingResponce.getString("VehicleName"));
						responce.add(bdm);
					}
				} else if (statusIncoming == 0) {
					BookingDataModel bdm = new BookingDataModel();
					bdm.setStatus(0);
					JSONObject incomingResponce = jArray.getJSONObject(0);
					bdm.setMessage(incomingResponce.getString("Message"));
					responce.add(bdm);
				}
			}
			return responce;

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Sends the driver's acceptance of one booking and always reduces the reply to a single model,
	 * unlike the list methods.
	 */
	public ArrayList<BookingDataModel> getExpendedBookingAccept(String requestUrl,
			String flag,String orgid,String locationid,String driverid, String bookingid) throws Exception {

		ArrayList<BookingDataModel> responce = null;
		try {

			String endpointUrl = requestUrl+"AppsWebServicesDriveDispatchSystem.asmx/GetDriverBookingAccept";
			HttpPost httpPost = new HttpPost(endpointUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair news_flag = new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(news_flag);
			NameValuePair news_orgid = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(news_orgid);
			NameValuePair news_locationid = new BasicNameValuePair("locationid",String.valueOf(locationid));
			nameValuePairs.add(news_locationid);
			NameValuePair news_driverid  = new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(news_driverid);
			NameValuePair news_driverbookingid  = new BasicNameValuePair("bookingid",String.valueOf(bookingid));
			nameValuePairs.add(news_driverbookingid);
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url = endpointUrl + "?" + paramString;
			URL urll = new URL(url);

			HttpURLConnection connection1 = (HttpURLConnection) urll
					.openConnection();
			connection1.setConnectTimeout(5 * 60 * 1000); // 5 minutes
			if (connection1 != null) 
			{
				InputStream instream = connection1.getInputStream();
				String result = readIncomingData(instream);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				
				int statusIncoming = Integer.parseInt(jArray.getJSONObject(0)
						.getString("Status"));

				responce = new ArrayList<BookingDataModel>();

				// Unlike the other methods, every Status value produces a model: 0 and 1 keep
				// their value, and anything else is stored as 2.
				if (statusIncoming == 0) {
					BookingDataModel bdm = new BookingDataModel();
					bdm.setStatus(0);
					JSONObject incomingResponce = jArray.getJSONObject(0);
					bdm.setMessage(incomingResponce.getString("Message"));
					responce.add(bdm);
				} else if (statusIncoming == 1) {
					BookingDataModel bdm = new BookingDataModel();
					bdm.setStatus(1);
					JSONObject incomingResponce = jArray.getJSONObject(0);
					bdm.setMessage(incomingResponce.getString("Message"));
					// The status is set again from the server text; inside this branch that text
					// parses to 1, so the result matches the line above.
					bdm.setStatus(Integer.parseInt(incomingResponce.getString("Status")));
					responce.add(bdm);
				}
				else{
					// Any Status besides 0 and 1, for example 3 or -1, is collapsed to 2 while
					// still carrying the server's Message.
					BookingDataModel bdm = new BookingDataModel();
					bdm.setStatus(2);
					JSONObject incomingResponce = jArray.getJSONObject(0);
					bdm.setMessage(incomingResponce.getString("Message"));
					responce.add(bdm);
				}
			}
			return responce;

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * Fetches the full details of bookings for the driver, mapping pickup, drop, customer and
	 * vehicle fields per element on status 1.
	 */
	public ArrayList<BookingDataModel> getExpendedPerticularBooking(String requestUrl,
			String flag,String orgid,String bookingid, String driverid) throws Exception {

		ArrayList<BookingDataModel> responce = null;
		try {

			String endpointUrl = requestUrl+"AppsWebServicesDriveDispatchSystem.asmx/GetDriverBookingListByLocationDispatch";
			HttpPost httpPost = new HttpPost(endpointUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair news_flag = new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(news_flag);
			NameValuePair news_orgid = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(news_orgid);
			NameValuePair news_locationid = new BasicNameValuePair("locationid",String.valueOf(bookingid));
			nameValuePairs.add(news_locationid);
			NameValuePair news_driverid = new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(news_driverid);
			
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url = endpointUrl + "?" + paramString;
			URL urll = new URL(url);

			HttpURLConnection connection1 = (HttpURLConnection) urll
					.openConnection();
			connection1.setConnectTimeout(5 * 60 * 1000); // 5 minutes
			if (connection1 != null) 
			{
				InputStream instream = connection1.getInputStream();
				String result = readIncomingData(instream);
				// Prints the raw reply to standard output before parsing, which helps when the
				// JSON does not match the expected keys.
				System.out.println("result "+result);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				
				int statusIncoming = Integer.parseInt(jArray.getJSONObject(0)
						.getString("Status"));

				responce = new ArrayList<BookingDataModel>();

				if (statusIncoming == 1) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject incomingResponce = jArray.getJSONObject(i);
						BookingDataModel bdm = new BookingDataModel();
						bdm.setStatus(1);
						bdm.setPNR(incomingResponce.getString("PNR"));
						// BookingId is sent as text and parsed to an int here; a non-numeric or
						// out-of-range value throws NumberFormatException and aborts the whole
						// list.
						bdm.setBookingId(Integer.parseInt(incomingResponce.getString("BookingId")));
						bdm.setBookTypeName(incomingResponce.getString("BookTypeName"));
						bdm.setPickDate(incomingResponce.getString("PickDate"));
						bdm.setPickUpTime(incomingResponce.getString("PickUpTime"));
						bdm.setPickupLocationText(incomingResponce.getString("PickupLocationText"));
						bdm.setPickupLandmark(incomingResponce.getString("PickupLandmark"));
						bdm.setName(incomingResponce.getString("Name"));
						bdm.setPickupAdd(incomingResponce.getString("PickupAdd"));
						bdm.setDropLandmark(incomingResponce.getString("DropLocationText"));
						bdm.setDropAdd(incomingResponce.getString("DropAdd"));
						bdm.setInstructions(incomingResponce.getString("Instructions"));
						bdm.setVehicleName(incomingResponce.getString("VehicleName"));
						responce.add(bdm);
					}
				} else if (statusIncoming == 0) {
					BookingDataModel bdm = new BookingDataModel();
					bdm.setStatus(0);
					JSONObject incomingResponce = jArray.getJSONObject(0);
					bdm.setMessage(incomingResponce.getString("Message"));
					responce.add(bdm);
				}
			}
			return responce;

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * Reports a journey status change for a booking together with the driver's device and position
	 * to the tracking service.
	 */
	public ArrayList<BookingDataModel> getInformClient(String requestUrl,
			String journeyStatus,String orgid,int bookingId,String deviceId,String driverId,String lat,String lng) throws Exception {

		ArrayList<BookingDataModel> responce = null;
		try {

			// Uses the booking-tracking service rather than the dispatch service used by the other
			// methods.
			String endpointUrl = requestUrl+"AppsWebServicesBookingTracking.asmx/InformBookingStatusToAll";
			HttpPost httpPost = new HttpPost(endpointUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair news_journeyStatus = new BasicNameValuePair("journeyStatus",String.valueOf(journeyStatus));
			nameValuePairs.add(news_journeyStatus);
			NameValuePair news_orgid = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(news_orgid);
			// bookingId is an int, so String.valueOf writes its decimal form, for example 42
			// becomes "42".
			NameValuePair news_bookingId = new BasicNameValuePair("bookingid",String.valueOf(bookingId));
			nameValuePairs.add(news_bookingId);
			NameValuePair news_deviceId = new BasicNameValuePair
					("deviceId",String.valueOf(deviceId));
			nameValuePairs.add(news_deviceId);
		
			NameValuePair news_driverId = new BasicNameValuePair("driverId",String.valueOf(driverId));
			nameValuePairs.add(news_driverId);
			// Lat and Lng are passed through as the caller's strings, so their format is whatever
			// the caller supplies.
			NameValuePair news_Lat = new BasicNameValuePair("Lat",String.valueOf(lat));
			nameValuePairs.add(news_Lat);
			NameValuePair news_Lng = new BasicNameValuePair("Lng",String.valueOf(lng));
			nameValuePairs.add(news_Lng);
			
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url = endpointUrl + "?" + paramString;
			URL urll = new URL(url);

			HttpURLConnection connection1 = (HttpURLConnection) urll
					.openConnection();
			connection1.setConnectTimeout(5 * 60 * 1000); // 5 minutes
			if (connection1 != null) 
			{
				InputStream instream = connection1.getInputStream();
				String result = readIncomingData(instream);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				
				// Parsing Status still makes an empty Cargo array or a non-numeric Status throw,
				// even though the outcome list is built without it.
				int statusIncoming = Integer.parseInt(jArray.getJSONObject(0)
						.getString("Status"));

				// A successful round trip returns an empty list; errors surface only as exceptions
				// from the steps above.
				responce = new ArrayList<BookingDataModel>();
			}
			return responce;

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * Sends a broadcast request for a booking on behalf of the driver and returns the booking
	 * details the server sends back.
	 */
	public ArrayList<BookingDataModel> getBroadcastBooking(String requestUrl,
			String orgid,String driverid,String items, String bookingid) throws Exception {

		ArrayList<BookingDataModel> responce = null;
		try {

			String endpointUrl = requestUrl+"AppsWebServicesDriveDispatchSystem.asmx/BroadCastBookingByDriver";
			HttpPost httpPost = new HttpPost(endpointUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair news_orgid = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(news_orgid);
			NameValuePair news_driverid = new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(news_driverid);
			// items is passed through as the caller's string without any splitting or validation
			// here.
			NameValuePair news_items = new BasicNameValuePair("items",String.valueOf(items));
			nameValuePairs.add(news_items);
			NameValuePair news_bookingid = new BasicNameValuePair("bookingid",String.valueOf(bookingid));
			nameValuePairs.add(news_bookingid);
			
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url = endpointUrl + "?" + paramString;
			URL urll = new URL(url);

			HttpURLConnection connection1 = (HttpURLConnection) urll
					.openConnection();
			connection1.setConnectTimeout(5 * 60 * 1000); // 5 minutes
			if (connection1 != null) 
			{
				InputStream instream = connection1.getInputStream();
				String result = readIncomingData(instream);
				System.out.println("resultresultresult "+result);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				
				int statusIncoming = Integer.parseInt(jArray.getJSONObject(0)
						.getString("Status"));

				responce = new ArrayList<BookingDataModel>();

				if (statusIncoming == 1) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject incomingResponce = jArray.getJSONObject(i);
						BookingDataModel bdm = new BookingDataModel();
						bdm.setStatus(1);
						// BookingId is parsed before the other fields, so a bad value fails the
						// call before any other key is checked.
						bdm.setBookingId(Integer.parseInt(incomingResponce.getString("BookingId")));
						bdm.setPNR(incomingResponce.getString("PNR"));
						bdm.setBookTypeName(incomingResponce.getString("BookTypeName"));
						bdm.setPickDate(incomingResponce.getString("PickDate"));
						bdm.setPickUpTime(incomingResponce.getString("PickUpTime"));
						bdm.setPickupLocationText(incomingResponce.getString("PickupLocationText"));
						bdm.setName(incomingResponce.getString("Name"));
						bdm.setPickupAdd(incomingResponce.getString("PickupAdd"));
						bdm.setPickupLandmark(incomingResponce.getString("PickupLandmark"));
						bdm.setDropLandmark(incomingResponce.getString("DropLocationText"));
						bdm.setDropAdd(incomingResponce.getString("DropAdd"));
						bdm.setInstructions(incomingResponce.getString("Instructions"));
						bdm.setVehicleName(incomingResponce.getString("VehicleName"));
						responce.add(bdm);
					}
				} else if (statusIncoming == 0) {
					BookingDataModel bdm = new BookingDataModel();
					bdm.setStatus(0);
					JSONObject incomingResponce = jArray.getJSONObject(0);
					bdm.setMessage(incomingResponce.getString("Message"));
					responce.add(bdm);
				}
			}
			return responce;

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Sends the same location-list request as getExpendedBookingList and maps the reply the same
	 * way, so the two return equal results for equal arguments.
	 */
	public ArrayList<BookingDataModel> getExpendedBookingList1(String requestUrl,
			String flag,String orgid,String driverid) throws Exception {

		ArrayList<BookingDataModel> responce = null;
		try {

			String endpointUrl = requestUrl+"AppsWebServicesDriveDispatchSystem.asmx/GetDriverLocationListDispatch";
			HttpPost httpPost = new HttpPost(endpointUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair news_flag = new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(news_flag);
			NameValuePair news_orgid = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(news_orgid);
			NameValuePair news_driverid  = new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(news_driverid);
			
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url = endpointUrl + "?" + paramString;
			URL urll = new URL(url);

			HttpURLConnection connection1 = (HttpURLConnection) urll
					.openConnection();
			connection1.setConnectTimeout(5 * 60 * 1000); // 5 minutes
			if (connection1 != null) 
			{
				InputStream instream = connection1.getInputStream();
				String result = readIncomingData(instream);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				
				int statusIncoming = Integer.parseInt(jArray.getJSONObject(0)
						.getString("Status"));

				responce = new ArrayList<BookingDataModel>();

				if (statusIncoming == 1) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject incomingResponce = jArray.getJSONObject(i);
						BookingDataModel bdm = new BookingDataModel();
						bdm.setStatus(1);
						bdm.setNoOfBooking(incomingResponce.getString("NoOfBooking"));
						bdm.setLocationId(incomingResponce.getString("LocationId"));
						bdm.setLocationName(incomingResponce.getString("LocationName"));
						responce.add(bdm);
					}
				} else if (statusIncoming == 0) {
					BookingDataModel bdm = new BookingDataModel();
					JSONObject incomingResponce = jArray.getJSONObject(0);
					bdm.setMessage(incomingResponce.getString("Message"));
					bdm.setStatus(0);
					responce.add(bdm);
				}
			}
			return responce;

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Reads the whole response body into one string and closes the stream whether reading succeeds
	 * or fails.
	 */
	private String readIncomingData(InputStream instream) throws IOException {
		BufferedReader r = null;
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			// No charset is given, so bytes are decoded with the platform's default charset.
			r = new BufferedReader(new InputStreamReader(instream));
			// readLine drops line terminators, so lines are joined with no separator; this keeps
			// JSON valid because newlines between tokens are only whitespace.
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
			throw e;
		} finally {
			// Closing the raw stream in finally releases it even when a read throws; the
			// BufferedReader is not closed on its own.
			instream.close();
		}

		// sb is always assigned before the reader is created, so when this line is reached it is
		// non-null.
		return sb.toString();
	}
}

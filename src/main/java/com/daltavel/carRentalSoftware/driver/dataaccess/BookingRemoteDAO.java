/*
 * Fetches a driver's booking list from a remote web service and turns the JSON reply into
 * BookingDataModel objects. getBookingList builds a GET URL from the given base address, a fixed
 * service path and eight URL-encoded query parameters, opens an HttpURLConnection and passes the
 * response stream to readIncomingData, which joins the body into one string. The "Cargo" array in
 * that string is then read: the Status of its first element decides whether every element is
 * mapped field by field or a single entry holding status 0 is returned. Exceptions from the
 * request or from parsing reach the caller.
 */
package com.daltavel.carRentalSoftware.driver.dataaccess;

import android.content.Context;

import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingRemoteDAO {

	Context mContext;

	public BookingRemoteDAO() {

	}

	/**
	 * Each argument is sent as a query parameter of the same name, and String.valueOf turns a null
	 * argument into the text "null". No partial list is returned, because any failure while
	 * reading the reply throws out of the method.
	 */
	public ArrayList<BookingDataModel> getBookingList(String requestUrl,
			String flag, String orgid, String bookingid, String drivercode,
			String strone, String strtwo, String idone, String idtwo)
			throws Exception {
		String url = "";
		ArrayList<BookingDataModel> responce = null;
		try {
			String METHOD_NAME = "GetDriverBookingList";

			// The service path is appended directly, so requestUrl must already end with '/'. For
			// example, a base of "base/" gives
			// "base/AppsWebServicesDriveBookingList.asmx/GetDriverBookingList".
			url = requestUrl + "AppsWebServicesDriveBookingList.asmx/"
					+ METHOD_NAME;
			HttpPost post = new HttpPost(url);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			NameValuePair flag_one = new BasicNameValuePair("flag",
					String.valueOf(flag));
			nameValuePairs.add(flag_one);

			NameValuePair orgid_one = new BasicNameValuePair("orgid",
					String.valueOf(orgid));
			nameValuePairs.add(orgid_one);

			NameValuePair bookingid_one = new BasicNameValuePair("bookingid",
					String.valueOf(bookingid));
			nameValuePairs.add(bookingid_one);

			NameValuePair drivercode_one = new BasicNameValuePair("drivercode",
					String.valueOf(drivercode));
			nameValuePairs.add(drivercode_one);

			NameValuePair strone_one = new BasicNameValuePair("strone",
					String.valueOf(strone));
			nameValuePairs.add(strone_one);

			NameValuePair strtwo_one = new BasicNameValuePair("strtwo",
					String.valueOf(strtwo));
			nameValuePairs.add(strtwo_one);

			NameValuePair idone_one = new BasicNameValuePair("idone",
					String.valueOf(idone));
			nameValuePairs.add(idone_one);

			NameValuePair idtwo_one = new BasicNameValuePair("idtwo",
					String.valueOf(idtwo));
			nameValuePairs.add(idtwo_one);

			// format joins the pairs as name=value separated by '&', in the order they were added,
			// and percent-encodes them as UTF-8. For example, flag "1" and orgid "5" start the
			// query as flag=1&orgid=5.
			final String strResult = URLEncodedUtils
					.format(nameValuePairs, "utf-8");
			final String finalUrl = url + "?" + strResult;

			String result = null;

			HttpURLConnection connection;

			connection = (HttpURLConnection) new URL(finalUrl).openConnection();
			// 5 * 60 * 1000 = 300000 ms, or five minutes. This limit applies only to connecting,
			// and no read timeout is set here.
			connection.setConnectTimeout(5 * 60 * 1000);
			if (connection != null) {
				// getInputStream sends the request, and an HTTP error status makes it throw an
				// IOException that propagates to the caller.
				InputStream instream = connection.getInputStream();
				result = readIncomingData(instream);

				System.out.println("resultresultresultresult " +result);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");

				// Only the first element's Status chooses the branch. An empty Cargo array throws
				// a JSONException here, and a non-numeric Status throws a NumberFormatException.
				int firstStatus = Integer.parseInt(jArray.getJSONObject(0)
						.getString("Status"));
				responce = new ArrayList<BookingDataModel>();
				int length = jArray.length();
				if (firstStatus != 0) {

					// Every element must carry all the keys read below, because getString throws
					// on a missing key. RowNumber, BookingId, TrackMode, Status and PayStatus must
					// also parse as integers, or the whole call fails.
					for (int i = 0; i < length; i++) {
						JSONObject incomingResponce = null;
						BookingDataModel bdm = new BookingDataModel();
						incomingResponce = jArray.getJSONObject(i);

						bdm.setRowNumber(Integer
								.parseInt(incomingResponce
										.getString("RowNumber")));
						bdm.setBookingId(Integer
								.parseInt(incomingResponce
										.getString("BookingId")));
						bdm.setTrackMode(Integer
								.parseInt(incomingResponce
										.getString("TrackMode")));
						bdm.setName(incomingResponce
								.getString("Name"));
						bdm.setCompanyName(incomingResponce
								.getString("CompanyName"));
						bdm.setCompanyUserName(incomingResponce
								.getString("CompanyUserName"));
						bdm.setCompanyUserMobile(incomingResponce
								.getString("CompanyUserMobile"));
						bdm.setMobile(incomingResponce
								.getString("Mobile"));
						bdm.setBookTypeName(incomingResponce
								.getString("BookTypeName"));
						bdm.setPickDate(incomingResponce
								.getString("PickDate"));
						bdm.setPickUpTime(incomingResponce
								.getString("PickUpTime"));
						bdm.setPickupLocationText(incomingResponce
								.getString("PickupLocationText"));
						bdm.setPickupAdd(incomingResponce
								.getString("PickupAdd"));
						bdm.setPickupLandmark(incomingResponce
								.getString("PickupLandmark"));
						bdm.setPNR(incomingResponce
								.getString("PNR"));
						bdm.setInstructions(incomingResponce
								.getString("Instructions"));
						bdm.setDateOut(incomingResponce
								.getString("DateOut"));
						bdm.setTimeOut(incomingResponce
								.getString("TimeOut"));
						bdm.setDropLocationText(incomingResponce
								.getString("DropLocationText"));
						bdm.setDropAdd(incomingResponce
								.getString("DropAdd"));
						bdm.setDropLandmark(incomingResponce
								.getString("DropLandmark"));
						bdm.setDropDate(incomingResponce
								.getString("DropDate"));
						bdm.setDropTime(incomingResponce
								.getString("DropTime"));
						bdm.setStatus(Integer
								.parseInt(incomingResponce
										.getString("Status")));
						bdm.setPickupLat(incomingResponce
								.getString("PickupLat"));
						bdm.setPickUpLng(incomingResponce
								.getString("PickUpLng"));
						bdm.setDropLat(incomingResponce
								.getString("DropLat"));
						bdm.setDropLng(incomingResponce
								.getString("DropLng"));
						bdm.setToll(incomingResponce
								.getString("toll"));
						bdm.setState(incomingResponce
								.getString("state"));
						bdm.setParking(incomingResponce
								.getString("parking"));
						bdm.setRefresh(incomingResponce
								.getString("refresh"));
						bdm.setStartkm(incomingResponce
								.getString("startkm"));
						bdm.setEndkm(incomingResponce
								.getString("endkm"));
						bdm.setTotalkm(incomingResponce
								.getString("totalkm"));
						bdm.setStartdate(incomingResponce
								.getString("startdate"));
						bdm.setEnddate(incomingResponce
								.getString("enddate"));
						bdm.setTotaldate(incomingResponce
								.getString("totaldate"));
						bdm.setStarttime(incomingResponce
								.getString("starttime"));
						bdm.setEndtime(incomingResponce
								.getString("endtime"));
						bdm.setTotaltime(incomingResponce
								.getString("totaltime"));
						bdm.setAmount(incomingResponce
								.getString("Amount"));
						bdm.setPayStatus(Integer
								.parseInt(incomingResponce
										.getString("PayStatus")));

						// The JSON key "GracePeriod" is stored through setGrace, so the key and
						// the setter name differ.
						bdm.setGrace(incomingResponce
								.getString("GracePeriod"));
						bdm.setVehicleName(incomingResponce
								.getString("VehicleName"));
						responce.add(bdm);

					}

				} else if (firstStatus == 0) {
					// Status 0: return a single entry carrying only that status
					responce = new ArrayList<BookingDataModel>();
					// Only the status is set on this entry, and any other Cargo elements are
					// ignored in this case.
					BookingDataModel bdm = new BookingDataModel();
					bdm.setStatus(0);
					responce.add(bdm);

					return responce;

				}
			}

		} catch (JSONException e) {
			// Both handlers rethrow the same exception object, so callers see the original type
			// and message.
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return responce;
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator between them, so a body
	 * of "a" newline "b" becomes "ab". This is harmless for JSON, where a line break can only be
	 * whitespace between tokens. The bytes are decoded with the platform default charset because
	 * no charset is given to the InputStreamReader.
	 */
	private String readIncomingData(InputStream instream) throws IOException {
		String result = null;
		StringBuilder sb = null;

		try {
			sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					instream));

			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}

		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			throw ex;
		} finally {
			// The finally block closes the stream whether reading succeeds or fails, and a read
			// failure is printed and rethrown before the close runs.
			instream.close();
		}

		// A body with no lines gives an empty string, and the JSONObject constructor in
		// getBookingList then rejects it.
		result = sb.toString();
		return result;
	}

}

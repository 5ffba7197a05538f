/*
 * Posts a booking-tracking update as a JSON body to the SetOnlineBookingTracking endpoint and
 * returns the server's reply as a ResultModel. postData builds the body from its arguments plus a
 * fixed Status "1" and OrgId "0" and sends it with a client created for that call. It then reads
 * the response through readIncomingData and parses element 0 of the "Cargo" array. removeWords is
 * a standalone string helper.
 */
package com.daltavel.carRentalSoftware.driver.dataaccess;

import android.content.Context;

import com.daltavel.carRentalSoftware.driver.models.ResultModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotification {
	public final String TAG = GetNotification.class.getSimpleName();
	Context context;
	/**
	 * Returns a filled model when the reply's Status equals "1" (ignoring case), a fixed error
	 * model when the response has no entity, and null for any other Status. Any JSON,
	 * number-format or network exception is rethrown unchanged, and the client is shut down first.
	 */
	public ResultModel postData(String requestUrl ,String DeviceId, String distance,String bookingid,String driverId, String pnr, String journeyStatus,String idtwo, String idthree,String strone,
			String State, String Park, String Toll, String Refresh, String strtwo,String waitingTime, 
			String startKm,String endKm,JSONArray jsonLocations) throws Exception {

		ResultModel responce=null;
		// A new client is created on every call and shut down when the call ends.
		HttpClient httpClient = new DefaultHttpClient();
		try {

			requestUrl = requestUrl + "AppsWebServicesBookingTracking.asmx/SetOnlineBookingTracking";
			HttpPost request = new HttpPost(requestUrl);

			JSONObject json = new JSONObject();



			json.put("Status", "1");
			json.put("journeyStatus", journeyStatus);
			json.put("OrgId", "0");
			json.put("DeviceId", DeviceId);
			json.put("BookingId", bookingid);
			json.put("DriverId", driverId);
			json.put("PNR", pnr);		
			json.put("Distance", distance);	
			json.put("State", State);
			json.put("Park", Park);
			json.put("Toll", Toll);
			json.put("Refresh", Refresh);
			json.put("WaitingTimeSec", waitingTime);
			json.put("StartKm", startKm);
			json.put("EndKm", endKm);
			// jsonLocations is nested as a real JSON array under "Track", not as an escaped
			// string.
			json.put("Track",jsonLocations);
			// DateIn and TimeIn are filled from the idtwo and idthree arguments respectively.
			json.put("DateIn", idtwo);
			json.put("TimeIn", idthree);
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			request.setEntity(se);
			HttpResponse response = httpClient.execute(request);

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = readIncomingData(instream);
				System.out.println("resultresult "+result);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				JSONObject incomingResponce = jArray.getJSONObject(0);
				String statusResponce = incomingResponce.getString("Status");

				// PayStatus is read before the status check, so even a failing reply must contain
				// it or a JSONException is thrown.
				String payStatus = incomingResponce.getString("PayStatus");
				if(statusResponce.equalsIgnoreCase("1")){

					String messageResponce = incomingResponce.getString("Message");
					String MinRecords = incomingResponce.getString("MinRecords");
					String MaxRecords = incomingResponce.getString("MaxRecords");
					String distance1 = incomingResponce.getString("Distance");
					responce = new ResultModel();
					responce.setResponceStatus(messageResponce); 
					responce.setStartID(MinRecords);
					responce.setEndID(MaxRecords);
					responce.setDistance1(distance1);
					responce.setPayStatus(Integer.parseInt(payStatus));
					// NetTotalAmount arrives as a string and is parsed, so "125.50" becomes
					// 125.5f; a non-numeric value throws NumberFormatException.
					responce.setNetTotalAmount(Float.parseFloat(incomingResponce.getString("NetTotalAmount")));
					responce.setTotalTime(incomingResponce.getString("TotalHours"));
					// getString throws if IsPointToPoint is missing. The value goes through
					// Integer.parseInt, so it must be a whole number such as "0" or "1".
					String pointToPoint = incomingResponce.getString("IsPointToPoint");
					if(pointToPoint!=null){
						responce.setIsPointToPoint(Integer.parseInt(pointToPoint));
					}else{
						responce.setIsPointToPoint(0);
					}

				}


			}
			else{
				// With no entity, the result carries an error message, empty record IDs and zero
				// distance, pay status and amount, so callers can tell this case apart from a null
				// return.
				responce = new ResultModel();
				responce.setResponceStatus("Error in Saving data to server");
				responce.setStartID("");
				responce.setEndID("");
				responce.setDistance(0);
				responce.setPayStatus(Integer.parseInt("0"));
				responce.setNetTotalAmount(Float.parseFloat("0"));
			}

			return responce;

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Removes every occurrence of remove from word; for example, removeWords("a-b-c", "-") gives
	 * "abc". A null word throws NullPointerException.
	 */
	public static String removeWords(String word, String remove) {
		return word.replace(remove, "");
	}

	/**
	 * Reads the stream line by line into one string without line breaks. It closes the stream in
	 * every case and rethrows any IOException after printing its message.
	 */
	private String readIncomingData(InputStream instream) throws IOException {
		BufferedReader r;
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			r = new BufferedReader(new InputStreamReader(instream));
			String line = r.readLine();

			while (line != null) {
				sb.append(line);
				line = r.readLine();
			}

		} catch (IOException e) {
			System.out.println(e.getMessage());
			throw e;
		} finally {
			instream.close();
		}
		return sb.toString();
	}

}

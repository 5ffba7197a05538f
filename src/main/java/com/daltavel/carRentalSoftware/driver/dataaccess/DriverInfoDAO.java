/*
 * Calls several .asmx web service endpoints for the driver app and turns each reply into a model
 * object. Every public method joins a base URL (the fixed ccrSettings.FIRSTREQUESTEDURL or a
 * domain passed in by the caller) with a service path, URL-encodes its arguments into the query
 * string and opens an HttpURLConnection. It then hands the response stream to readIncomingData and
 * parses the text as a JSON object whose "Cargo" array must hold at least one element. Element 0
 * carries a numeric "Status" string that decides which fields are copied into the model. The
 * methods share no state and each one blocks on network I/O until the reply is read or an
 * exception is thrown.
 */
package com.daltavel.carRentalSoftware.driver.dataaccess;

import android.content.Context;

import com.daltavel.carRentalSoftware.driver.Utils.ccrSettings;
import com.daltavel.carRentalSoftware.driver.models.DriverInfoModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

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

/**
 * Holds no per-call state: each method builds its own connection and its own response model.
 */
public class DriverInfoDAO {
	Context mContext;
	/**
	 * Validates a driver code against the fixed base URL. On status 1 the model also carries the
	 * reply's OrgId, DomainName and SenderId; on status 0 it carries only the message. It returns
	 * null only if the connection object is null, and a model with nothing set when Status is
	 * neither 0 nor 1.
	 */
	public DriverInfoModel driverCodeValidate(String flag,String orgid,String drivercode, String strone, String strtwo, String idone, String idtwo) throws Exception {
		DriverInfoModel responce = null;
		try {
			String requestUrl = ccrSettings.FIRSTREQUESTEDURL + "AppsWebServicesDriverCodeValidate.asmx/GetDriverValidate";

			HttpPost request = new HttpPost(requestUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// String.valueOf turns a null argument into the text "null", so a missing value is
			// sent as that word rather than left out. The same holds for every parameter built
			// this way in this class.
			NameValuePair pair1 = new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(pair1);

			NameValuePair pair2 = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(pair2);

			NameValuePair pair3 = new BasicNameValuePair("drivercode",String.valueOf(drivercode));
			nameValuePairs.add(pair3);

			NameValuePair pair4 = new BasicNameValuePair("strone",String.valueOf(strone));
			nameValuePairs.add(pair4);

			NameValuePair pair5 = new BasicNameValuePair("strtwo",String.valueOf(strtwo));
			nameValuePairs.add(pair5);

			NameValuePair pair6 = new BasicNameValuePair("idone",String.valueOf(idone));
			nameValuePairs.add(pair6);

			NameValuePair pair7 = new BasicNameValuePair("idtwo",String.valueOf(idtwo));
			nameValuePairs.add(pair7);

			// Encodes the pairs as application/x-www-form-urlencoded in UTF-8 and joins them with
			// '&' in list order. For example, flag=1, orgid=5 and drivercode "AB 1" give
			// flag=1&orgid=5&drivercode=AB+1&...
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

			// The parameters travel only in the query string. The HttpURLConnection below is
			// opened on this URL and, with no request method set, sends a GET.
			String url = requestUrl + "?" + paramString;

			URL api = new URL(url);

			HttpURLConnection connection = (HttpURLConnection) api.openConnection();
			// Waits up to 51 000 ms to establish the connection. No read timeout is set, so
			// reading the body can block without limit.
			connection.setConnectTimeout(51000);

			if (connection != null) {
				// For an HTTP error status (4xx or 5xx), getInputStream throws an IOException,
				// which reaches the caller.
				InputStream in = connection.getInputStream();

				String result = readIncomingData(in);
				JSONObject jObject = new JSONObject(result);
				// getJSONArray and getJSONObject(0) throw JSONException when "Cargo" is absent or
				// empty, so an empty reply never yields a model.
				JSONArray jArray = jObject.getJSONArray("Cargo");
				JSONObject incomingResponce = jArray.getJSONObject(0);
				// Status arrives as a string and is parsed, so "1" becomes 1; a non-numeric value
				// throws NumberFormatException. The "Message" key must also be present here, or a
				// JSONException is thrown before any branch runs.
				int statusIncoming = Integer.parseInt(incomingResponce.getString("Status"));
				String incomingMessege = incomingResponce.getString("Message");
				responce = new DriverInfoModel();
				if (statusIncoming == 1) {
					String orgId = incomingResponce.getString("OrgId");
					String DomainNamee = incomingResponce.getString("DomainName");
					String senderId = incomingResponce.getString("SenderId");	
					
					responce.setStatus(1);
					responce.setStatusMessage(incomingResponce.getString("Message"));
					responce.setSenderId(senderId);
					responce.setOrgId(orgId);
					responce.setDomainName(DomainNamee);
				} else if (statusIncoming == 0) {
					responce.setStatusMessage(incomingResponce.getString("Message"));
					responce.setStatus(0);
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
	 * Reports the driver's current latitude and longitude, passed as strings, to the service under
	 * the domain argument rather than the fixed base URL. The path is appended directly to domain,
	 * so domain must already end with the separator the path needs, e.g. a trailing '/'. The
	 * returned model holds only status and message.
	 */
	public DriverInfoModel senDriverLocation(String domain, String flag, String orgid, String drivercode, String driverid, String drivername,
			String latitude, String longitude, String strone, String strtwo, String idone, String idtwo) throws Exception {
		DriverInfoModel responce = null;
		try {
			String requestUrl = domain + "AppsWebServicesDriverCurrentLocation.asmx/SetDriverCurrentLocation";

			HttpPost request = new HttpPost(requestUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair pair1 = new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(pair1);

			NameValuePair pair2 = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(pair2);

			NameValuePair pair3 = new BasicNameValuePair("drivercode",String.valueOf(drivercode));
			nameValuePairs.add(pair3);

			NameValuePair pair4 = new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(pair4);

			NameValuePair pair5 = new BasicNameValuePair("drivername",String.valueOf(drivername));
			nameValuePairs.add(pair5);

			NameValuePair pair6 = new BasicNameValuePair("latitude",String.valueOf(latitude));
			nameValuePairs.add(pair6);

			NameValuePair pair7 = new BasicNameValuePair("longitude",String.valueOf(longitude));
			nameValuePairs.add(pair7);

			NameValuePair pair8 = new BasicNameValuePair("strone",String.valueOf(strone));
			nameValuePairs.add(pair8);
			
			NameValuePair pair9 = new BasicNameValuePair("strtwo",String.valueOf(strtwo));
			nameValuePairs.add(pair9);
			
			NameValuePair pair10 = new BasicNameValuePair("idone",String.valueOf(idone));
			nameValuePairs.add(pair10);

			NameValuePair pair11 = new BasicNameValuePair("idtwo",String.valueOf(idtwo));
			nameValuePairs.add(pair11);

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

			String url = requestUrl+"?"+paramString;

			URL api = new URL(url);

			// Unlike driverCodeValidate, this sets no connect timeout, so the platform default
			// applies.
			HttpURLConnection connection = (HttpURLConnection) api.openConnection();

			if (connection != null) {
				InputStream in = connection.getInputStream();

				String result = readIncomingData(in);
				System.out.println("result  "+result);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				JSONObject incomingResponce = jArray.getJSONObject(0);
				int statusIncoming = Integer.parseInt(incomingResponce.getString("Status"));
				String incomingMessege = incomingResponce.getString("Message");
				responce = new DriverInfoModel();
				// Status 1 and status 0 differ only in the number stored; both keep the server's
				// message. Any other status returns an empty model.
				if (statusIncoming == 1) {
					responce.setStatus(1);
					responce.setStatusMessage(incomingResponce.getString("Message"));
				} else if (statusIncoming == 0) {
					responce.setStatusMessage(incomingResponce.getString("Message"));
					responce.setStatus(0);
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
	 * Checks an SMS code for a driver. On status 1 it fills a DriverProfileModel with the driver's
	 * name, IDs, phone numbers, licence details, image and vehicle. requestUrl is the base address
	 * and is reassigned to the full endpoint inside the method; since Java passes references by
	 * value, the caller's string is unchanged.
	 */
	public DriverProfileModel getVerificationStatus(String requestUrl,String flag,String orgid,String drivercode, String smscode, String mobileno, String imeino, String registeremail,
			String strone,String strtwo, String idone, String idtwo) throws Exception {
		DriverProfileModel responce = null;
		try {
			requestUrl = requestUrl + "AppsWebServicesDriverSmsValidate.asmx/GetDriverSmsValidate";

			HttpPost request = new HttpPost(requestUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair pair1 = new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(pair1);
			
			NameValuePair pair2 = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(pair2);
			
			NameValuePair pair3 = new BasicNameValuePair("drivercode",String.valueOf(drivercode));
			nameValuePairs.add(pair3);
			
			NameValuePair pair4 = new BasicNameValuePair("smscode",String.valueOf(smscode));
			nameValuePairs.add(pair4);
			
			NameValuePair pair5 = new BasicNameValuePair("mobileno",String.valueOf(mobileno));
			nameValuePairs.add(pair5);
			
			// registeremail is added before imeino, so it comes first in the query string even
			// though the method lists imeino earlier in its parameters.
			NameValuePair pair6 = new BasicNameValuePair("registeremail",String.valueOf(registeremail));
			nameValuePairs.add(pair6);
			
			NameValuePair pair7 = new BasicNameValuePair("imeino",String.valueOf(imeino));
			nameValuePairs.add(pair7);

			NameValuePair pair8 = new BasicNameValuePair("strone",String.valueOf(strone));
			nameValuePairs.add(pair8);
			
			NameValuePair pair9 = new BasicNameValuePair("strtwo",String.valueOf(strtwo));
			nameValuePairs.add(pair9);
			
			NameValuePair pair10 = new BasicNameValuePair("idone",String.valueOf(idone));
			nameValuePairs.add(pair10);

			NameValuePair pair11 = new BasicNameValuePair("idtwo",String.valueOf(idtwo));
			nameValuePairs.add(pair11);

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

			String url = requestUrl+"?"+paramString;

			URL api = new URL(url);

			HttpURLConnection connection = (HttpURLConnection) api.openConnection();

			if (connection != null) {
				InputStream in = connection.getInputStream(); 

				String result = readIncomingData(in);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				JSONObject incomingResponce = jArray.getJSONObject(0);

				int statusIncoming = Integer.parseInt(incomingResponce.getString("Status")); 
				String incomingMessege = incomingResponce.getString("Message");

				responce = new DriverProfileModel();
				// Every key read in this branch must exist in the reply, or getString throws
				// JSONException and no profile is returned.
				if (statusIncoming == 1) {
					String DriverName = incomingResponce.getString("Name");
					String DriverAddress =incomingResponce.getString("Address");
					String DriverId =incomingResponce.getString("DriverID");
					String AltMobile=incomingResponce.getString("AlternateMobileNo");
					String Mobile=incomingResponce.getString("MobileNo");
					String IMNo=incomingResponce.getString("IMNo");
					String DriverPanNo=incomingResponce.getString("PanNo");
					String DriverDLNo=incomingResponce.getString("DLNo");
					String DLExpiryDate =incomingResponce.getString("DLExpiryDate");
					String DriverpicURL=incomingResponce.getString("DriverImages");
					String vehicleName=incomingResponce.getString("VehicleName");
					String vehicleNo=incomingResponce.getString("VehicleNo");
					
					responce.setName(DriverName);
					responce.setDriverID(DriverId);
					responce.setAddress(DriverAddress);
					responce.setAlternateMobileNo(AltMobile);
					responce.setMobileNo(Mobile);
					responce.setIMNo(IMNo);
					responce.setPanNo(DriverPanNo);
					responce.setDLNo(DriverDLNo);
					responce.setDLExpiryDate(DLExpiryDate);
					responce.setDriverImages(DriverpicURL);
					// getInt parses the same Status value, so this stores 1. On success the
					// reply's Message is not copied; it is copied only in the status 0 branch.
					responce.setStatus(incomingResponce.getInt("Status"));
					responce.setVehicleName(vehicleName);
					responce.setVehicleNo(vehicleNo);
				} else if (statusIncoming == 0) {
					// A fresh model replaces the one created above, so a status 0 result has only
					// its message and status set.
					responce = new DriverProfileModel();
					responce.setMessage(incomingMessege);
					responce.setStatus(0);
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
	 * Lines are joined without their line breaks, which JSON parsing tolerates. An IOException is
	 * printed and rethrown to the caller; the stream is closed either way.
	 */
	private String readIncomingData(InputStream instream) throws IOException {
		BufferedReader r;
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			// InputStreamReader without a charset decodes with the platform default, which is
			// UTF-8 on Android.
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
		// Reached only after the whole stream has been read, because any IOException leaves the
		// method through the rethrow above.
		return sb.toString();
	}
	
	/**
	 * Registers the device's GCM key together with the device name, model and Android version
	 * against the fixed base URL. Unlike the other calls, it sends no flag parameter. Status and
	 * message come back as in driverCodeValidate.
	 */
	public DriverInfoModel gcmReg(String orgid, String drivercode, String gcmRegKey,
			String DeviceName, String DeviceModel, String AndroidVersion)throws Exception {
		DriverInfoModel responce = null;
		try {
			String requestUrl = ccrSettings.FIRSTREQUESTEDURL + "AppsWebServicesDriverCodeValidate.asmx/SetDriverGcmKey";

			HttpPost request = new HttpPost(requestUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			NameValuePair pair2 = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(pair2);

			NameValuePair pair3 = new BasicNameValuePair("drivercode",String.valueOf(drivercode));
			nameValuePairs.add(pair3);

			NameValuePair pair4 = new BasicNameValuePair("gcmRegKey",String.valueOf(gcmRegKey));
			nameValuePairs.add(pair4);

			NameValuePair pair5 = new BasicNameValuePair("DeviceName",String.valueOf(DeviceName));
			nameValuePairs.add(pair5);

			NameValuePair pair6 = new BasicNameValuePair("DeviceModel",String.valueOf(DeviceModel));
			nameValuePairs.add(pair6);

			NameValuePair pair7 = new BasicNameValuePair("AndroidVersion",String.valueOf(AndroidVersion));
			nameValuePairs.add(pair7);


			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

			String url = requestUrl + "?" + paramString;

			URL api = new URL(url);

			HttpURLConnection connection = (HttpURLConnection) api.openConnection();
			// Allows only 1000 ms to connect, against 51 000 ms for code validation, so a slow
			// network here fails with a SocketTimeoutException that is passed on to the caller.
			connection.setConnectTimeout(1000);

			if (connection != null) {
				InputStream in = connection.getInputStream();

				String result = readIncomingData(in);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				JSONObject incomingResponce = jArray.getJSONObject(0);
				int statusIncoming = Integer.parseInt(incomingResponce.getString("Status"));
				String incomingMessege = incomingResponce.getString("Message");
				responce = new DriverInfoModel();
				if (statusIncoming == 1) {
					responce.setStatus(1);
					responce.setStatusMessage(incomingResponce.getString("Message"));
				} else if (statusIncoming == 0) {
					responce.setStatusMessage(incomingResponce.getString("Message"));
					responce.setStatus(0);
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
	 * Fetches location accuracy settings for a driver from the given domain. The reply's
	 * "Accuracy" value is stored in the status message field and "Displacement" in its own field.
	 * Both keys are read before the status check, so a status 0 reply must carry them too or a
	 * JSONException is thrown.
	 */
	public DriverInfoModel accuracySetFromServerSide(String domainUrl,String orgid, String driverid) throws Exception {
		DriverInfoModel responce = null;
		try {
			String requestUrl = domainUrl + "AppsWebServicesDriverCodeValidate.asmx/GetDriverAccuracy";

			HttpPost request = new HttpPost(requestUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			NameValuePair pair2 = new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(pair2);

			NameValuePair driverId = new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(driverId);
			
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

			String url = requestUrl+ "?" + paramString;

			URL api = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) api.openConnection();
			connection.setConnectTimeout(1000);

			if (connection != null) {
				InputStream in = connection.getInputStream();
				String result = readIncomingData(in);
				System.out.println("result "+result);

				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("Cargo");
				JSONObject incomingResponce = jArray.getJSONObject(0);
				int statusIncoming = Integer.parseInt(incomingResponce.getString("Status"));
				String incomingMessege = incomingResponce.getString("Accuracy");
				String displacement = incomingResponce.getString("Displacement");
				responce = new DriverInfoModel();
				if (statusIncoming == 1) {
					responce.setStatus(1);
					responce.setStatusMessage(incomingResponce.getString("Accuracy"));
					// Displacement is stored only for status 1; a status 0 model gets the accuracy
					// text but no displacement.
					responce.setDisplacement(incomingResponce.getString("Displacement"));
				} else if (statusIncoming == 0) {
					responce.setStatusMessage(incomingResponce.getString("Accuracy"));
					responce.setStatus(0);
				}
			}
			return responce;
		} catch (JSONException e) {

			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

}

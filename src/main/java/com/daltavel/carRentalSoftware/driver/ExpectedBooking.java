/*
 * Shows the driver's expected bookings fetched from the server. refreshBookingFromServer reads the
 * stored driver profile into driverId and, if a network is available, starts GetBookingTask. That
 * task calls ExpendableServices off the UI thread behind a modal progress dialog, then binds the
 * result to listBooking through BaseAdapterClass. SendPendingDataToServer posts one booking's
 * distance, stored record and local location track for bookid, marks the locations as synced and
 * then reloads the list. Both tasks share the progressDialog and adapter fields. GetBookingTask
 * also writes and returns the shared responce field.
 */
package com.daltavel.carRentalSoftware.driver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.ActionServices.ExpendableServices;
import com.daltavel.carRentalSoftware.driver.Activities.UserDashboard;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;
import com.daltavel.carRentalSoftware.driver.widget.BaseAdapterClass;

import java.util.ArrayList;

import org.json.JSONArray;

public class ExpectedBooking extends ActionBarActivity {

	private Context mContext;
	private SharedPreferences myPrefs;
	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;
	private ListView listBooking;
	private BaseAdapterClass adapter;
	private GetBookingTask sd;
	private SendPendingDataToServer spd;
	/**
	 * Written on the background thread and returned by GetBookingTask, so a call that throws
	 * returns whatever an earlier run left here, or null.
	 */
	ArrayList<BookingDataModel> responce = null;
	private ArrayList<BookingDataModel> listData;
	private BookingDataModel item;

	private String driverId;
	String orgId;
	/**
	 * Booking that SendPendingDataToServer reports on; as an int field it defaults to 0.
	 */
	int bookid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expected_booking);
		mContext = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		getSupportActionBar().setTitle("Expected Booking");

		// The banner bitmap repeats horizontally, so it fills the action bar at any width.
		Drawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		((BitmapDrawable) background).setTileModeX(Shader.TileMode.REPEAT);

		getSupportActionBar().setBackgroundDrawable(background);

		listBooking = (ListView) findViewById(R.id.list_booking);
		orgId = String.valueOf(Utils.orgIdSharedPreferences(this));
		init();
	}

	private void init() {

		BookingLocalDao dldao = new BookingLocalDao(mContext);
		listData = new ArrayList<BookingDataModel>();

		refreshBookingFromServer();

	}

	/**
	 * driverId must be set here before the task runs, because doInBackground reads the field
	 * rather than the params array. Offline, nothing is fetched and no message is shown.
	 */
	private void refreshBookingFromServer() {
		String[] param = new String[3];
		param[0] = "sendLatLng";
		UserLocalDAO u = new UserLocalDAO(mContext);
		DriverProfileModel bb = new DriverProfileModel();
		bb = u.getUserInfo();
		driverId = bb.getDriverID();

		param[1] = bb.getDriverID();

		if (Utils.isNetworkAvailable(mContext)) {
			sd = new GetBookingTask();
			sd.execute(param);
		}

	}

	private class GetBookingTask extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Loading ");
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			ExpendableServices didao = new ExpendableServices();

			try {
				// The "1" argument is passed through with orgId and driverId; any exception is
				// printed and swallowed, leaving responce unchanged.
				responce = didao.getExpendedBookingList(Utils.domainServiceName(mContext), "1", orgId, driverId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responce;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			// The dialog field is shared with SendPendingDataToServer; nulling it after dismiss
			// keeps a later task from dismissing a stale dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			listData = result;

			if (result != null)
			{
			
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// Every successful fetch replaces the adapter with a new one over the returned
				// list.
				adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, result);
				listBooking.setAdapter(adapter);

			} else {

				// A null result means the service call threw or returned nothing.
				Toast.makeText(mContext, "No any expected booking allocated", 1000).show();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the last fetched list when returning to the screen; it is skipped while listData
		// is null.
		if (listData != null) {
			adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, listData);
			listBooking.setAdapter(adapter);
		}
	}

	private class SendPendingDataToServer extends AsyncTask<String, Void, ResultModel> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Sending pending booking info to server");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected ResultModel doInBackground(String... params) {

			String s = params[0];
			ResultModel responce = null;

			String imeino = Utils.getDeviceId(mContext);
			UserLocalDAO ud = new UserLocalDAO(mContext);
			DriverProfileModel dd = new DriverProfileModel();
			dd = ud.getUserInfo();

			String distance="";
			String driverid = dd.getDriverID();
			LocationData ld = new LocationData(mContext);
			distance = ld.getFinalDistance(bookid);
			// A missing distance is sent as "0", so the post always carries a value.
			if (distance == null) {
				distance = "0";
			}
			BookingLocalDao bld = new BookingLocalDao(mContext);

			BookingDataModel bdm = new BookingDataModel();
			bdm = bld.getBooking(bookid);
			JSONArray json = new JSONArray();
			json = ld.getJsonLocationLocal(String.valueOf(bookid));

			GetNotification getNotification = new GetNotification();
			try {
				// Sends the stored booking's PNR, state, parking, toll and refresh values, the
				// local location JSON and the fixed strings exactly as written, including status
				// "4".
				responce = getNotification.postData(Utils.domainServiceName(mContext), imeino, distance,
						String.valueOf(bookid), driverid, bdm.getPNR(), "4", "0", "0", "0", bdm.getState(),
						bdm.getParking(), bdm.getToll(), bdm.getRefresh(), "1", "1", "0", "0", json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responce;

		}

		@Override
		protected void onPostExecute(ResultModel result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result != null) {
				LocationData ld = new LocationData(mContext);
				// Locations are marked as synced only after a non-null response, so a failed post
				// leaves them unmarked.
				ld.markLocationAsSync(result);

				if (listData != null){
					adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, listData);
					listBooking.setAdapter(adapter);
				}
				String[] param = new String[3];
				param[0] = "sendLatLng";
				UserLocalDAO u = new UserLocalDAO(mContext);
				DriverProfileModel d = new DriverProfileModel();
				d = u.getUserInfo();
				param[1] = d.getDriverID();

				// After a successful post the list is reloaded from the server, under the same
				// network check as refreshBookingFromServer.
				if (Utils.isNetworkAvailable(mContext)) {
					sd = new GetBookingTask();
					sd.execute(param);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		// super is not called, so Back opens UserDashboard instead of only closing this screen.
		Intent in = new Intent(this, UserDashboard.class);
		startActivity(in);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		boolean result;
		switch (item.getItemId()) {
		// The Up arrow behaves like Back; other items go to the default handling.
		case android.R.id.home:
			Intent in = new Intent(this, UserDashboard.class);
			startActivity(in);
			result = true;
			break;
			
		

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;

	}

}

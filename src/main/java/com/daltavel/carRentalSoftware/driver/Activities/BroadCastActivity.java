/*
 * Shows the logged-in driver's broadcast bookings as swipeable pages. onCreate reads the intent
 * extras and shared preferences, then refreshBookingFromServer takes the driver id from the local
 * profile and starts GetBookingTask when a network is available. The task shows a blocking
 * progress dialog and fetches the list through ExpendableServices off the main thread. On
 * completion it either installs a SwapingAdapter in the ViewPager or blackens the background and
 * toasts a message. Back, home and refresh each start a new activity.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.ActionServices.ExpendableServices;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.widget.SwapingAdapter;

import java.util.ArrayList;
import java.util.TimerTask;

public class BroadCastActivity extends ActionBarActivity {
	private ProgressDialog progressDialog;
	private Context mContext;
	private RelativeLayout back_layout;
	private ArrayList<BookingDataModel> listData;
	private String driverId;
	private String bookingId;
	/**
	 * Starts as "0"; the intent extra may replace it, and a null or blank value is reset to "0"
	 * before the request.
	 */
	private String broadcastBookinGIdValues = "0";
	private String locationid;
	private SharedPreferences myPrefs;
	TimerTask dosaveLocationTask;
	// Setting Ui Pager Adapter
	ViewPager viewPager;
	PagerAdapter adapter;

	// Collections List

	ArrayList<BookingDataModel> responce = null;
	/**
	 * Written by GetBookingTask on its worker thread and returned to onPostExecute; it keeps its
	 * previous value, null at first, if the request throws.
	 */
	ArrayList<BookingDataModel> responce1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swap);
		viewPager = (ViewPager) findViewById(R.id.pager);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("BroadCast Booking");
		BitmapDrawable background = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);
		try {
			Intent in = getIntent();
			bookingId = in.getStringExtra("BookingId");
			driverId = in.getStringExtra("DriverId");
			broadcastBookinGIdValues = in
					.getStringExtra("broadcastBookinGIdValues");
			// Without the extra, the id list is "0" and the driver id comes from the locally
			// stored profile.
			if (broadcastBookinGIdValues == null) {
				broadcastBookinGIdValues = "0";
				UserLocalDAO u = new UserLocalDAO(mContext);
				DriverProfileModel bb = new DriverProfileModel();
				bb = u.getUserInfo();
				driverId = bb.getDriverID();
			}
			// Any bookingId from the intent is replaced by the stored value, or by an empty string
			// if none is stored.
			myPrefs = this.getSharedPreferences("LocationId", MODE_PRIVATE);
			locationid = (myPrefs.getString("LocId", ""));
			bookingId = (myPrefs.getString("BookingId", ""));
			// onPostExecute runs on the main thread after onCreate returns, so back_layout is
			// assigned before the task reads it.
			refreshBookingFromServer();

			back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ===================RefreshBooking============================
	private void refreshBookingFromServer() {
		// Only the first two slots are filled, and doInBackground ignores its params anyway,
		// reading driverId and broadcastBookinGIdValues from the fields instead.
		String param[] = new String[3];
		param[0] = "sendLatLng";

		UserLocalDAO u = new UserLocalDAO(mContext);
		DriverProfileModel bb = new DriverProfileModel();
		bb = u.getUserInfo();
		// Overwrites any driver id taken from the intent, so each request uses the stored
		// profile's id.
		this.driverId = bb.getDriverID();
		param[1] = bb.getDriverID();

		// With no network the task never starts, so no dialog appears and the pager stays empty.
		if (Utils.isNetworkAvailable(mContext)) {
			new GetBookingTask().execute(param);
		}

	}

	@Override
	public void onBackPressed() {
		try {
			Intent in = new Intent(BroadCastActivity.this, UserDashboard.class);
			startActivity(in);
			overridePendingTransition(-10, -10);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ===========================Menu=================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		switch (id) {
		// Refresh launches a fresh instance of this activity, which fetches the list again in its
		// onCreate.
		case R.id.menu_refresh:
			try {
				Intent i = new Intent(BroadCastActivity.this,
						BroadCastActivity.class);
				startActivity(i);
				overridePendingTransition(-10, -10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case android.R.id.home:
			try {
				Intent in = new Intent(BroadCastActivity.this,
						UserDashboard.class);
				startActivity(in);
				overridePendingTransition(-10, -10);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	// =======================for getting Booking from
	// server=======================================
	private class GetBookingTask extends
			AsyncTask<String, Void, ArrayList<BookingDataModel>> {
		@Override
		protected void onPreExecute() {
			try {
				// A non-cancelable, indeterminate dialog stays on screen until onPostExecute
				// dismisses it.
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setTitle(getResources().getString(
						R.string.app_name));
				String msg = "Loading ";
				progressDialog.setMessage(msg);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			ExpendableServices didao = new ExpendableServices();

			try {
				// A blank id list is normalized to "0", the same default used when the extra is
				// absent.
				if (broadcastBookinGIdValues.trim().equalsIgnoreCase("")) {
					broadcastBookinGIdValues = "0";
				}
				// The request uses the service domain from Utils together with the driver id and
				// the id list.
				responce = didao.getBroadcastBooking(
						Utils.domainServiceName(mContext), "1", driverId, "0",
						broadcastBookinGIdValues);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return responce;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {

			// The dialog is dismissed and cleared before the result check, so it closes whether or
			// not data came back.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			listData = result;
			if (result != null) {

				// An adapter from an earlier load is notified before it may be replaced below.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// The first entry's status decides for the whole list: 1 shows every entry as a
				// page starting at page 0, and any other value shows that entry's message instead.
				if (result.get(0).getStatus() == 1) {
					adapter = new SwapingAdapter(BroadCastActivity.this, result);
					viewPager.setAdapter(adapter);
					viewPager.setCurrentItem(0);
				} else {
					back_layout.setBackgroundColor(Color.BLACK);
					Toast.makeText(BroadCastActivity.this.mContext,
							"" + result.get(0).getMessage(), Toast.LENGTH_LONG)
							.show();

				}

			}
		}
	}
}

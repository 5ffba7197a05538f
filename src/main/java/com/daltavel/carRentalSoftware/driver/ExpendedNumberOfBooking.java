/*
 * Lists the open bookings for the driver's location and opens a booking's details when it is
 * tapped. onCreate binds the views and calls init. init reads the location id from the LocationId
 * preferences, opens an editor on them, hides the error panel and calls refreshBookingFromServer.
 * That method saves the driver id and starts GetBookingTask. The task fetches the list off the UI
 * thread behind a modal dialog and stores it in listData, which both the adapter and the click
 * handler use. The refresh menu item runs the same path again by calling init.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.ActionServices.ExpendableServices;
import com.daltavel.carRentalSoftware.driver.Activities.ExpectedBook;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.widget.ExpendedNumberCustomRow;

import java.util.ArrayList;

public class ExpendedNumberOfBooking extends ActionBarActivity {

	private Context mContext;
	private SharedPreferences myPrefs;
	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;

	private LinearLayout l1, l2;
	private TextView texterror;

	private ExpendedNumberCustomRow adapter;
	private GetBookingTask sd;
	/**
	 * Written by the background task and returned; if the service call throws, the previous value
	 * or null is returned.
	 */
	ArrayList<BookingDataModel> responce = null;
	private ArrayList<BookingDataModel> listData;

	private String driverId;
	String orgId;
	int bookid;

	ViewPager viewPager;
	PagerAdapter pagerAdapter;

	private ArrayList<BookingDataModel> listDatabooking;

	/**
	 * Location id from the LocationId preferences; empty if none was stored. It is sent with every
	 * fetch.
	 */
	private String locationid;

	private ListView listBooking;
	String bookingid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expected_booking);
		mContext = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		getSupportActionBar().setTitle("Open Booking");

		Drawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		((BitmapDrawable) background).setTileModeX(Shader.TileMode.REPEAT);

		getSupportActionBar().setBackgroundDrawable(background);

		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);
		texterror = (TextView) findViewById(R.id.tecterror);
		listBooking = (ListView) findViewById(R.id.list_booking);
		
		// Starting with an empty list gives onResume something to bind before the first fetch
		// returns.
		listData = new ArrayList<BookingDataModel>();
		orgId = String.valueOf(Utils.orgIdSharedPreferences(this));
		init();
		// Positions line up with listData because the adapter is built over that same list.
		listBooking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					Intent in = new Intent(ExpendedNumberOfBooking.this, ShowExpectedBookingDetails.class);

					in.putExtra("Pos", position);
					String pnr = listData.get(position).getPNR();

					// The PNR, not a numeric id, is sent under the BookingId key, together with
					// the position and driverId.
					in.putExtra("BookingId", listData.get(position).getPNR());
					in.putExtra("DriverId", driverId);
					startActivity(in);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void init() {

		BookingLocalDao dldao1 = new BookingLocalDao(mContext);
		listDatabooking = new ArrayList<BookingDataModel>();
		listDatabooking = dldao1.getAllBooking(8, 0);
		myPrefs = getSharedPreferences("LocationId", MODE_PRIVATE);
		locationid = myPrefs.getString("LocId", "");
		// The editor must exist before refreshBookingFromServer, which writes DriverId into the
		// same LocationId preferences.
		editor = myPrefs.edit();

		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);
		texterror = (TextView) findViewById(R.id.tecterror);
		// The error panel stays hidden until a response reports status 0.
		l1.setVisibility(View.GONE);

		refreshBookingFromServer();

	}

	private void refreshBookingFromServer() {
		String[] param = new String[3];
		param[0] = "sendLatLng";
		UserLocalDAO u = new UserLocalDAO(mContext);
		DriverProfileModel bb = new DriverProfileModel();
		bb = u.getUserInfo();
		driverId = bb.getDriverID();
		// commit writes synchronously, so DriverId is stored before the fetch starts.
		editor.putString("DriverId", driverId).commit();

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
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			ExpendableServices didao = new ExpendableServices();

			try {

				// The "2" argument is passed with orgId, locationid and driverId.
				responce = didao.getExpendedNoOfBooking(Utils.domainServiceName(mContext), "2", orgId, locationid,
						driverId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responce;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// listData is replaced even with null, so later clicks and onResume always use the
			// list last returned.
			listData = result;

			if (result != null) {
				// Only the first element is checked: status 0 means it carries a message instead
				// of a booking, and that message is shown in l1 while l2 stays hidden.
				int status = result.get(0).getStatus();
				if (result.get(0).getStatus() == 0) {
					l2.setVisibility(View.INVISIBLE);
					l1.setVisibility(View.VISIBLE);
					texterror.setText(result.get(0).getMessage());

				} else {
					l2.setVisibility(View.VISIBLE);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = new ExpendedNumberCustomRow(mContext, R.layout.expected_booking_custom_list, result);
				listBooking.setAdapter(adapter);

			} else {

				Toast.makeText(mContext, "No any expected booking allocated", 1000).show();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listData != null) {
			// This rebind uses the custom_list_numberboking row layout, not the one onPostExecute
			// uses.
			adapter = new ExpendedNumberCustomRow(mContext, R.layout.custom_list_numberboking, listData);
			listBooking.setAdapter(adapter);

		}
	}

	@Override
	public void onBackPressed() {

		// Back opens ExpectedBook without calling super.
		Intent in = new Intent(this, ExpectedBook.class);
		startActivity(in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent in = new Intent(this, ExpectedBook.class);
			startActivity(in);
			result = true;
			break;

		case R.id.menu_refresh:
			// Refresh re-reads the location id and local bookings, then fetches again.
			init();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;

	}

}

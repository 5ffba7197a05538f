/*
 * Shows the driver's bookings as a list, first from the local store and then from the server,
 * whose result replaces the local copy. init binds the cached rows; if no booking is waiting to be
 * synced, it starts GetBookingTask with the driver id. That task downloads the list, deletes and
 * re-saves local bookings of type 1, reloads them and rebinds the adapter. SendPendingDataToServer
 * posts one pending booking's distance, figures and recorded locations, clears them locally, then
 * starts the same download. If the launching intent carries SingleBookingId or broadBookingId, the
 * list is hidden and the matching booking's detail page opens after the download. The tasks and
 * the activity share listData, adapter, progressDialog, bookid and responce.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingRemoteDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;
import com.daltavel.carRentalSoftware.driver.serviceInvoker.ServiceInvoker;
import com.daltavel.carRentalSoftware.driver.widget.CustomAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class Booking extends ActionBarActivity {
	private Context mContext;
	private ListView listBooking;
	/**
	 * Rows behind the list adapter; the click handler indexes it by position, so it must be
	 * replaced together with the adapter.
	 */
	private ArrayList<BookingDataModel> listData;
	private CustomAdapter adapter;
	private TextView txtEmpty;
	private ProgressDialog progressDialog;
	private SendPendingDataToServer spd;
	
	private SharedPreferences myPrefs;
	private SharedPreferences.Editor editor;
	
	
	/**
	 * Last server download, written on GetBookingTask's background thread; a failed call returns
	 * whatever this already held, null at first.
	 */
	ArrayList<BookingDataModel> responce = null;
	private GetBookingTask sd;
	/**
	 * Holds the intent's broadBookingId extra after init, so it becomes null when that extra is
	 * absent; a non-null value makes GetBookingTask open that booking automatically.
	 */
	String broadBookingId="0";
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking);
		mContext = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Booking List");

		// The banner bitmap repeats horizontally to fill the action bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	}

	private void init() {
		listBooking = (ListView) findViewById(R.id.list_booking);
		listBooking.setVisibility(View.VISIBLE);
		txtEmpty = (TextView) findViewById(R.id.txtemptybooking);
		
		Intent intent=getIntent();
		String singleBookingId=intent.getStringExtra("SingleBookingId");
		broadBookingId=intent.getStringExtra("broadBookingId");
		
		// Either id extra means the screen will jump straight to a detail page, so the list stays
		// hidden from the start.
		if(singleBookingId != null || broadBookingId != null ){
			listBooking.setVisibility(View.GONE);
		}else{
			listBooking.setVisibility(View.VISIBLE);
		}
		
		

		
		BookingLocalDao dldao1 = new BookingLocalDao(mContext);
		listData = new ArrayList<BookingDataModel>();
		// Same arguments as the reload after a server refresh, so the cached view and the
		// refreshed view hold the same kind of booking.
		listData = dldao1.getAllBooking(1, 0);
		ArrayList<Integer> books = new ArrayList<Integer>();
		books = dldao1.getPendingSyncBooking();
		
		String[] param;
		if (books.size() > 0) {
			// Only the first pending id is kept; SendPendingDataToServer reads this field when it
			// runs.
			bookid = books.get(0);
			
			param = new String[3];
			param[0] = "sendLatLng";
			if (Utils.isNetworkAvailable(mContext)) {
				spd = new SendPendingDataToServer();
				spd.execute(param);
			}
		} else {
			// With nothing pending, the cached rows are shown at once and then replaced when the
			// server answer arrives.
			if (listData != null) {
				adapter = new CustomAdapter(mContext, listData);
				listBooking.setAdapter(adapter);
			}
			refreshBookingFromServer();
		}

		listBooking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				try {
					
					Intent intent = new Intent(Booking.this, BookingDetailPage.class);

					BookingDataModel book = new BookingDataModel();
					book = listData.get(pos);

					myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
					editor = myPrefs.edit();

					editor.putInt("bookingid", 0);

					intent.putExtra("His", "book");
					editor.commit();

					intent.putExtra("FILE", book);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}
	
	// Code for refresh
		private void refreshBookingFromServer() {
			try {
				// GetBookingTask reads only param[1], the driver id; param[2] stays null.
				String[] param = new String[3];
				param[0] = "sendLatLng";
				UserLocalDAO u = new UserLocalDAO(mContext);
				param[1] = u.getUserInfo().getDriverID();
				// Offline, nothing is fetched and no dialog appears, so the cached rows remain.
				if (Utils.isNetworkAvailable(mContext)) {
					sd = new GetBookingTask(mContext);
					sd.execute(param);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		int bookid;
		/**
		 * Uploads the booking whose id is in bookid, then starts a fresh download once the server
		 * answers.
		 */
		private class SendPendingDataToServer extends AsyncTask<String, Void, ResultModel> {

			@Override
			protected void onPreExecute() {
				try {
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setTitle(getResources().getString(R.string.app_name));
					progressDialog.setMessage("Sending pending booking info to server");
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected ResultModel doInBackground(String... params) {
				String s = params[0];

				String deviceId = Utils.getDeviceId(mContext);
				UserLocalDAO u = new UserLocalDAO(mContext);
				String driverId = u.getUserInfo().getDriverID();

				LocationData getDataFromLocal = new LocationData(mContext);
				String finalKm = getDataFromLocal.getFinalDistance(bookid);
				// A booking with no recorded distance is sent as 0 km.
				if (finalKm == null) {
					finalKm = "0";
				}

				BookingLocalDao bld = new BookingLocalDao(mContext);
				BookingDataModel bdm = new BookingDataModel();
				bdm = bld.getBooking(bookid);

				JSONArray jsonLocations = new JSONArray();
				jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bookid));

				GetNotification getNotification = new GetNotification();
				ResultModel responce = null;
				try {
					// An exception in the data post is printed and null returned, which onPostExecute
					// treats as a failed upload.
					responce = getNotification.postData(Utils.domainServiceName(mContext), deviceId, finalKm,
							String.valueOf(bookid), driverId, bdm.getPNR(), "4", "0", "0", "0", bdm.getState(),
							bdm.getParking(), bdm.getToll(),bdm.getRefresh(),"1","1",bdm.getStartkm(),bdm.getEndkm(), jsonLocations);
					// Its signature goes too, as the hanger sends it: once sent, the booking is no
					// longer pending and nothing else would send it.
					new ServiceInvoker().sendJson(Utils.domainServiceName(mContext) + "AppsWebServicesBookingTracking.asmx/SaveImageClientSignature",
							BokingHistory.signJson(bdm.getmSignature(), String.valueOf(Utils.orgIdSharedPreferences(mContext)), String.valueOf(bookid)));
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

				// On success, the location rows are marked synced, the booking's submit status is
				// updated and its stored locations are deleted before the list is reloaded; on
				// null, only the dialog is dismissed.
				if (result != null) {
					LocationData ldd = new LocationData(mContext);
					ldd.markLocationAsSync(result);
					ldd.updateBookingSubmitStatusOnResending(String.valueOf(bookid));
					ldd.deleteBookingLocationOnResending(String.valueOf(bookid));
				
				
					if (listData != null) {
						adapter = new CustomAdapter(mContext, listData);
						listBooking.setAdapter(adapter);
					}
					
				String[] param;
				
				param = new String[3];
				param[0] = "sendLatLng";
				UserLocalDAO u = new UserLocalDAO(mContext);
				param[1] = u.getUserInfo().getDriverID();
				if (Utils.isNetworkAvailable(mContext)) {
					sd = new GetBookingTask(mContext);
					sd.execute(param);
				}
				
					

				}
			}
		}

	/**
	 * Downloads the driver's booking list, mirrors it into local storage and, when the intent asks
	 * for it, opens one booking's detail page.
	 */
	private class GetBookingTask extends
			AsyncTask<String, Void, ArrayList<BookingDataModel>> {
		Context context;

		private GetBookingTask(Context context) {
               // The detail page is started from this application context, which is why those
               // intents set FLAG_ACTIVITY_NEW_TASK.
               this.context=context.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			try {
				// progressDialog is shared with SendPendingDataToServer, so a dialog still showing
				// from the upload is closed before this one replaces it.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setTitle(getResources().getString(
						R.string.app_name));
				progressDialog.setMessage("Loading ");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				if (progressDialog != null) {
					progressDialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			String s = params[0];
			String drivercode = params[1];

			BookingRemoteDAO didao = new BookingRemoteDAO();

			try {
					
				// drivercode is the only variable argument; the rest are fixed query values.
				responce = didao.getBookingList(
						Utils.domainServiceName(mContext), "1", "1", "0",
						drivercode, "", "", "1", "0");
				
				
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

			if (result != null) {
				listData = result;
				
				// A first entry with booking id 0 is treated as an empty list. The list is hidden
				// and the empty text shown, yet the result is still saved and bound below.
				if(result.get(0).getBookingId() == 0){
					listBooking.setVisibility(View.GONE);
					txtEmpty.setVisibility(View.VISIBLE);
				}
				
				
				BookingDataModel bookingList = new BookingDataModel();
				
				BookingLocalDao dldao = new BookingLocalDao(mContext);
				// The local bookings of type 1 are deleted, the new ones saved, then reloaded, so
				// listData holds the stored form rather than the raw download.
				dldao.deletebookingList(1);
				
				BookingLocalDao dldao1 = new BookingLocalDao(mContext);
				dldao1.saveBooking(result);
				
				BookingLocalDao dldao2 = new BookingLocalDao(mContext);
				listData = dldao2.getAllBooking(1, 0);
				// The old adapter is notified before a new one built on the reloaded listData
				// replaces it.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = new CustomAdapter(mContext, listData);
				listBooking.setAdapter(adapter);
				
				Intent intent=getIntent();
				String singleBookingId=intent.getStringExtra("SingleBookingId");
				int x = listData.size();
				
				
				
				// Open booking if book come for broadcast booking notification
				if (broadBookingId != null) {
					listBooking.setVisibility(View.GONE);
					BookingDataModel book = null;
					for (int i = 0; i < listData.size(); i++) {

						// The last matching entry wins; if none match, book stays null and no
						// detail page opens.
						if (listData.get(i).getBookingId() == Integer.parseInt(broadBookingId)) {
							book = listData.get(i);
						}
					}

					if(book != null){

						
						try {
							
						Intent singleIntent = new Intent(context, BookingDetailPage.class);
						singleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
						editor = myPrefs.edit();

						editor.putInt("bookingid", 0);

						singleIntent.putExtra("His", "book");
						editor.commit();

						singleIntent.putExtra("FILE", book);
						// Only the broadcast path forwards broadBookingId to the detail page.
						singleIntent.putExtra("broadBookingId", broadBookingId);
						
						context.startActivity(singleIntent);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
				}
				
				// Runs independently of the broadcast branch, so an intent carrying both ids
				// starts two detail pages.
				if(singleBookingId != null){
					
					BookingDataModel book = null;
					for (int i = 0; i < listData.size(); i++) {

						if (listData.get(i).getBookingId() == Integer.parseInt(singleBookingId)) {
							book = listData.get(i);
						}
					}

					if(book != null){

						
						Intent singleIntent = new Intent(context, BookingDetailPage.class);
						singleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
						editor = myPrefs.edit();

						editor.putInt("bookingid", 0);

						singleIntent.putExtra("His", "book");
						editor.commit();

						singleIntent.putExtra("FILE", book);
						
						context.startActivity(singleIntent);
						
					}
					
				}
				
			}else{
				// A null result, such as a failed request, leaves the current rows and shows the
				// empty text with a toast.
				txtEmpty.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "No any booking allocated"	, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			if(listData!=null){
				adapter = new CustomAdapter(mContext,listData);
				listBooking.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed() {
		try {
			Intent in = new Intent(Booking.this, UserDashboard.class);
			startActivity(in);
			overridePendingTransition(-10, -10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			try {
				Intent in = new Intent(Booking.this, UserDashboard.class);
				startActivity(in);
				overridePendingTransition(-10, -10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		// Refresh reruns init on this instance, which may start a download, and also launches a
		// new Booking activity that loads again.
		case R.id.menu_refresh: {
			try {
				init();
				 

				Intent i = new Intent(Booking.this, Booking.class);
				startActivity(i);
				overridePendingTransition(-10, -10);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		}
		return super.onOptionsItemSelected(item);
	}

}

/*
 * Shows one open booking to a driver and lets the driver accept or decline it. onCreate binds the
 * views through getId, reads the booking and driver ids from the launching intent and the location
 * id from shared preferences, then starts GetBookingTask when a network is available; its result
 * fills the screen through setTextMethod. The accept and decline buttons each open a confirmation
 * dialog whose confirming button starts GetBookingPerticularAccepted or
 * GetBookingPerticularDecline. All three tasks share the progressDialog field and read bookingId,
 * driverId and locationid from the activity fields rather than from their varargs, so those fields
 * must be set before any task runs.
 */
package com.daltavel.carRentalSoftware.driver;

import android.app.Dialog;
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.ActionServices.ExpendableServices;
import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;

import java.util.ArrayList;

public class ShowExpectedBookingDetails extends ActionBarActivity {

	private Context mContext;
	private TextView bookingtext, bookingType, pickDate, name, pickUpTime, pickupLocationText, droplocationText;
	private TextView pickupAddress,dropaddress,instruction_text,vehicle_name;
	private LinearLayout instruction_ly;
	/**
	 * Written on the background thread by GetBookingTask and handed to onPostExecute as its return
	 * value.
	 */
	ArrayList<BookingDataModel> responce = null;
	/**
	 * Holds the latest accept or decline reply; both action tasks reset it to null before calling
	 * the service.
	 */
	ArrayList<BookingDataModel> responce1 = null;
	private SharedPreferences.Editor editor;
	private Button accept,decline;
	private String bookingId,driverId;
	private ArrayList<BookingDataModel> listData;
	/**
	 * Shared by all three tasks: each creates and shows it in onPreExecute, and dismisses and
	 * nulls it in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences myPrefs ;
	/**
	 * Empty string when no location id was stored; only the accept and decline calls send it.
	 */
	private String locationid;
	/**
	 * Only indices 0 and 1 are filled and index 2 stays null; the tasks receive this array but
	 * their doInBackground methods never read it.
	 */
	private String[] params = new String[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	setContentView(R.layout.show_expected_booking_details);
	mContext = this;
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setHomeButtonEnabled(true);
	getSupportActionBar().setTitle("Open Booking");
	BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
	background.setTileModeX(Shader.TileMode.REPEAT);
	getSupportActionBar().setBackgroundDrawable(background);
	// Must run before the listeners below are attached, because accept and decline stay null until
	// getId assigns them.
	getId();
		Intent in = getIntent();
		bookingId = in.getStringExtra("BookingId");
		driverId = in.getStringExtra("DriverId");
		  myPrefs = getSharedPreferences("LocationId", Context.MODE_PRIVATE);
		  locationid = myPrefs.getString("LocId", "");
		  params[0] = "sendLatLng";
		  params[1] = driverId;
		// Without a network nothing is loaded and the views keep their layout text, yet the
		// buttons below are still wired and can start accept or decline without this check.
		if (Utils.isNetworkAvailable(mContext)) {
			new GetBookingTask().execute(params);
		}
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				 // Confirmation dialog built from custom_dialog_box; its accept button dismisses
				 // the dialog and then sends the accept request.
				 final Dialog dialog=new Dialog(ShowExpectedBookingDetails.this);
	                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                dialog.setContentView(R.layout.custom_dialog_box);
	                // This local Button shadows the activity's accept field and refers only to the
	                // dialog's button.
	                Button accept = (Button) dialog.findViewById(R.id.accept);
	                Button no = (Button) dialog.findViewById(R.id.no);
	                accept.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialog.dismiss();
	                        new GetBookingPerticularAccepted().execute(params);
	                    }
	                });
	                no.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialog.dismiss();
	                    }
	                });
	                dialog.show();
			}
		});
		decline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				 // Reuses the same dialog layout with the roles swapped: the R.id.no button,
				 // relabelled "Decline", confirms, and the R.id.accept button, relabelled "No",
				 // only closes the dialog.
				 final Dialog dialog=new Dialog(ShowExpectedBookingDetails.this);
	                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                dialog.setContentView(R.layout.custom_dialog_box);
	                Button decline = (Button) dialog.findViewById(R.id.accept);
	                Button no = (Button) dialog.findViewById(R.id.no);
	                TextView text=(TextView) dialog.findViewById(R.id.text_msg);
	                text.setText("Are You Sure Want to Decline !");
	                no.setText("Decline");
	                decline.setText("No");
	                no.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	// The task starts before the dialog is dismissed, so its progress
	                    	// dialog is shown while this one is still open.
	                    	new GetBookingPerticularDecline().execute(params);
	                        dialog.dismiss();
	                    }
	                });
	                decline.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialog.dismiss();
	                    }
	                });
	                dialog.show();
			}
		});
	}

	/**
	 * Looks up every view this activity writes to; onCreate calls it right after setContentView.
	 */
	public void getId() {
		bookingtext = (TextView) findViewById(R.id.bookingId);
		bookingType = (TextView) findViewById(R.id.bookingType);
		pickDate = (TextView) findViewById(R.id.pickDate);
		pickUpTime = (TextView) findViewById(R.id.pickUpTime);
		pickupLocationText = (TextView) findViewById(R.id.pickupLocationText);
		pickupAddress = (TextView) findViewById(R.id.pickupAddress);
		droplocationText = (TextView) findViewById(R.id.droplocationText);
		dropaddress = (TextView) findViewById(R.id.dropaddress);
		instruction_ly = (LinearLayout) findViewById(R.id.instruction_ly);
		instruction_text = (TextView) findViewById(R.id.instruction_text);
		vehicle_name= (TextView) findViewById(R.id.vehicle_name);
		accept = (Button) findViewById(R.id.accept);
		decline = (Button) findViewById(R.id.decline);
	}

	/**
	 * The pickup address and its landmark are joined on two lines, so "12 Main St" and "Near Park"
	 * display as "12 Main St" above "Near Park".
	 */
	public void setTextMethod(String bookingt,String bookingtype, String pickdate, String pickuptime, String pickulocationtext, String pickupaddress,String droplocationtext,String dropaddres,String vehicle,String pickUpLandmark) {
		bookingtext.setText(bookingt);
		bookingType.setText(bookingtype);
		pickDate.setText(pickdate);
		pickUpTime.setText(pickuptime);
		pickupLocationText.setText(pickulocationtext);
		pickupAddress.setText(pickupaddress + "\n" + pickUpLandmark);
		droplocationText.setText(droplocationtext);
		dropaddress.setText(dropaddres);
		vehicle_name.setText(vehicle);
	}
	/**
	 * Starts the booking list as a new activity without finishing this one, so this screen stays
	 * in the back stack.
	 */
	@Override
	public void onBackPressed() {
		  Intent in = new Intent(ShowExpectedBookingDetails.this,ExpendedNumberOfBooking.class);
          startActivity(in);
 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The action bar home arrow does the same as the back button.
		case android.R.id.home:
			Intent in = new Intent(ShowExpectedBookingDetails.this,ExpendedNumberOfBooking.class);
			startActivity(in);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the details of bookingId for driverId and shows them when the reply's status is 1.
	 */
	private class GetBookingTask extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {

		public GetBookingTask() {
		}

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
				// Sends action code "3"; if the call throws, the trace is printed and responce
				// keeps whatever it held before, which is null on the first run.
				responce = didao.getExpendedPerticularBooking(Utils.domainServiceName(mContext),
					"3",String.valueOf(Utils.orgIdSharedPreferences(ShowExpectedBookingDetails.this)), bookingId,driverId);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responce;
		}

		/***
		 * In PostExecute we are getting data from bookingId and storing it to
		 * listdata It will check whether booking data available or not if
		 * available it will show all information methods or it will show no
		 * any booking messages
		 */
		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			// Dismissing before reading the result ensures the blocking, non-cancelable dialog
			// closes even when the result is null.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			listData = result;
			// A null result leaves the screen unchanged and shows no message.
			if (result != null) {
				// Only the first element is read, so a non-null result must hold at least one
				// element.
				if (result.get(0).getStatus()==1) {
					// An empty instruction string hides the whole instruction block instead of
					// showing an empty one.
					if(listData.get(0).getInstructions().equals("")){
						instruction_ly.setVisibility(View.GONE);
					}else{
						instruction_ly.setVisibility(View.VISIBLE);
						instruction_text.setText(listData.get(0).getInstructions());
					}
					// The drop location label is filled from getDropLandmark, and the pickup
					// landmark goes last so setTextMethod can append it to the pickup address.
					setTextMethod(String.valueOf(listData.get(0).getBookingId()),listData.get(0).getBookTypeName(), listData.get(0).getPickDate(),
							listData.get(0).getPickUpTime(), listData.get(0).getPickupLocationText(),
							listData.get(0).getPickupAdd(),listData.get(0).getDropLandmark(),listData.get(0).getDropAdd(),
							listData.get(0).getVehicleName(),listData.get(0).getPickupLandmark());
				} else {
					// Any status other than 1 means nothing is shown apart from this message.
					Toast.makeText(mContext,"No any expected booking allocated", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Declines the booking through the same service method as accepting, with action code "6" in
	 * place of "5".
	 */
	private class GetBookingPerticularDecline extends
	AsyncTask<String, Void, ArrayList<BookingDataModel>> {

public GetBookingPerticularDecline() {
}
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
	// Resetting first means a failed call returns null instead of an earlier reply.
	responce1 = null;
	try {
		responce1 = didao.getExpendedBookingAccept(Utils.domainServiceName(mContext),
			"6",String.valueOf(Utils.orgIdSharedPreferences(ShowExpectedBookingDetails.this)), locationid, driverId,bookingId);
	
	} catch (Exception e) {
		e.printStackTrace();
	}
	return responce1;
}

@Override
protected void onPostExecute(ArrayList<BookingDataModel> result) {
	if (progressDialog != null) {
		progressDialog.dismiss();
		progressDialog = null;
	}
	// A null reply, for instance after an exception, closes the progress dialog and shows nothing
	// more.
	if(result!=null){
	// Status 1 shows the server message and returns to the booking list; any other status shows
	// the message and keeps this screen open.
	if (result.get(0).getStatus()==1) {
		Toast.makeText(mContext,result.get(0).getMessage(), Toast.LENGTH_LONG)
		.show();
		  Intent in = new Intent(ShowExpectedBookingDetails.this,ExpendedNumberOfBooking.class);
          startActivity(in);
	} else {
		Toast.makeText(mContext,result.get(0).getMessage(), Toast.LENGTH_SHORT)
		.show();
	}
}
}
}

	/**
	 * Accepts the booking with action code "5", sending the location id, driver id and booking id.
	 */
	private class GetBookingPerticularAccepted extends
	AsyncTask<String, Void, ArrayList<BookingDataModel>> {

public GetBookingPerticularAccepted() {
}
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
	responce1 = null;
	try {
		responce1 = didao.getExpendedBookingAccept(Utils.domainServiceName(mContext),
			"5",String.valueOf(Utils.orgIdSharedPreferences(ShowExpectedBookingDetails.this)), locationid, driverId,bookingId);
	
	} catch (Exception e) {
		e.printStackTrace();
	}
	return responce1;
}

@Override
protected void onPostExecute(ArrayList<BookingDataModel> result) {
	if (progressDialog != null) {
		progressDialog.dismiss();
		progressDialog = null;
	}
	if(result!=null){
	result.get(0).getStatus();
	// Status 0 keeps the driver on this screen, status 1 opens the accepted booking, and any other
	// value returns to the booking list; the server message is shown in every case.
	if (result.get(0).getStatus()==0) {
		Toast.makeText(mContext,result.get(0).getMessage(), Toast.LENGTH_LONG)
		.show();
	} else if(result.get(0).getStatus()==1){
		Toast.makeText(mContext,result.get(0).getMessage(), Toast.LENGTH_SHORT)
		.show();
		   // Booking receives the id under the "SingleBookingId" key.
		   Intent in = new Intent(ShowExpectedBookingDetails.this,Booking.class);
		   in.putExtra("SingleBookingId", bookingId);
           startActivity(in);
	}else{
		Toast.makeText(mContext,result.get(0).getMessage(), Toast.LENGTH_SHORT)
		.show();
		  Intent in = new Intent(ShowExpectedBookingDetails.this,ExpendedNumberOfBooking.class);
          startActivity(in);
	}
}
}
}
}

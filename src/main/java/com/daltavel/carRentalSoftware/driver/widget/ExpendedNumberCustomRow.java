/*
 * Turns a list of bookings into rows showing pickup date and time, booking type, pickup address
 * and vehicle, each with an accept button. When the network is up, tapping accept opens a
 * confirmation dialog and then runs GetBookingAccept. That task calls
 * ExpendableServices.getExpendedBookingAccept off the main thread with action "5", the stored
 * organisation id, location id, driver id and booking PNR. getView and the task share those ids
 * through adapter fields. The first element of the reply decides whether only a toast is shown or
 * the app moves to the booking detail or back to the booking list.
 */
package com.daltavel.carRentalSoftware.driver.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.ActionServices.ExpendableServices;
import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.ExpendedNumberOfBooking;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import java.util.ArrayList;

public class ExpendedNumberCustomRow extends ArrayAdapter<BookingDataModel> {
	/**
	 * Holds the last reply of GetBookingAccept; the constructor never sets it, because the rows
	 * themselves are kept by ArrayAdapter.
	 */
	ArrayList<BookingDataModel> items;
	private int pos;
	View convertView;
	ArrayList<BookingDataModel> list;
	Context context;
	private ProgressDialog progressDialog;
	private String driverId;
	private String bookingid;
	private SharedPreferences myPrefs;
	private String locationid;
	/**
	 * Gets an action name and the driver id and is passed to execute, but doInBackground reads the
	 * fields locationid, driverId and bookingid instead.
	 */
	String[] param = new String[3];

	/**
	 * resourceId goes to ArrayAdapter, but getView inflates custom_list_numberboking itself.
	 */
	public ExpendedNumberCustomRow(Context context, int resourceId, ArrayList<BookingDataModel> items) {
		super(context, resourceId, items);

		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		final BookingDataModel booking = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Location id, driver id and the first bookingid are read only when a new row is inflated,
		// so recycled rows skip this work. Any clicked button sits on a row that was inflated
		// once, so these fields are set before a task runs.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_list_numberboking, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.noOfBooking = (TextView) convertView.findViewById(R.id.text1);
			holder.locationName = (TextView) convertView.findViewById(R.id.location_loc);
			holder.pickupLoc = (TextView) convertView.findViewById(R.id.text2);		
			holder.accept = (Button) convertView.findViewById(R.id.accept);
			holder.listdata = (LinearLayout) convertView.findViewById(R.id.listdata);
			holder.vehicles_name = (TextView) convertView.findViewById(R.id.vehicle_name);
			this.pos = position;
			// The location id comes from the "LocationId" preference file and is empty when no
			// "LocId" was stored.
			myPrefs = getContext().getSharedPreferences("LocationId", Context.MODE_PRIVATE);
			locationid = myPrefs.getString("LocId", "");
			String pnr = booking.getPNR();
			bookingid = String.valueOf(pnr);
			param[0] = "sendLatLng";
			UserLocalDAO u = new UserLocalDAO(this.context);
			DriverProfileModel bb = new DriverProfileModel();
			bb = u.getUserInfo();
			driverId = bb.getDriverID();
			param[1] = bb.getDriverID();

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String dateTime = booking.getPickDate() + "  " + booking.getPickUpTime();
		holder.noOfBooking.setText(dateTime);
		holder.locationName.setText(booking.getBookTypeName());
		holder.pickupLoc.setText(booking.getPickupAdd());
		holder.vehicles_name.setText(booking.getVehicleName());
		// Rows alternate shading by parity: positions 1, 3, 5 get one colour and 0, 2, 4 the
		// other, so neighbours always differ.
		if (position % 2 == 1) {
			holder.listdata.setBackgroundColor(Color.parseColor("#fffafa"));

		} else {
			holder.listdata.setBackgroundColor(Color.parseColor("#f0f0f0"));

		}

		// A new listener is set on every bind, so a recycled button refers to the booking now
		// shown in its row, not the one it was first inflated for.
		holder.accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(context)) {
					// the clicked row's booking, not the last inflated one
					bookingid = String.valueOf(booking.getPNR());
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_dialog_box);

					Button accept = (Button) dialog.findViewById(R.id.accept);
					Button no = (Button) dialog.findViewById(R.id.no);
					accept.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

							new GetBookingAccept().execute(param);
						}
					});
					no.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					Toast.makeText(getContext(), "Network is not Available!", 100).show();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
	
		Button accept;
		LinearLayout listdata;
		TextView locationName, vehicles_name, tym;
		TextView noOfBooking;
		TextView pickupLoc;
	}

	/**
	 * Sends the accept for bookingid in the background and reacts to the server's reply on the
	 * main thread, with a non-cancelable progress dialog shown meanwhile.
	 */
	private class GetBookingAccept extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(context.getString(R.string.app_name));
			progressDialog.setMessage("Loading ");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {

			ExpendableServices didao = new ExpendableServices();
			String GlobalOrgdId = PreferenceManager.getDefaultSharedPreferences(context).getString("GlobalOrgId", "");
			items = null;

			try {
				// On any exception items stays null, and that is what gets returned.
				items = didao
						.getExpendedBookingAccept(Utils.domainServiceName(context), "5", String.valueOf(GlobalOrgdId),
								locationid, driverId, bookingid);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;

		}

		/**
		 * The progress dialog is dismissed before the result is checked, so a null reply still
		 * clears it.
		 */
		protected void onPostExecute(ArrayList<BookingDataModel> result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// Only the first element's status is read. Status 0 shows its message and nothing
			// more, 1 shows it and opens Booking, and any other value shows it and returns to
			// ExpendedNumberOfBooking. A null result from a failed call shows nothing.
			if (result != null) {
				if (result.get(0).getStatus() == 0) {
					Toast.makeText(context, result.get(0).getMessage(), Toast.LENGTH_LONG).show();

				} else if (result.get(0).getStatus() == 1) {
					Toast.makeText(context, result.get(0).getMessage(), 1000).show();
					Intent in = new Intent(context, Booking.class);

					// This is the field at completion time, which is the PNR of the last row whose
					// accept was tapped.
					in.putExtra("SingleBookingId", bookingid);

					getContext().startActivity(in);
				} else {
					Toast.makeText(context, result.get(0).getMessage(), 1000).show();

					Intent in = new Intent(context, ExpendedNumberOfBooking.class);

					getContext().startActivity(in);
				}
			}

		}

	}
}

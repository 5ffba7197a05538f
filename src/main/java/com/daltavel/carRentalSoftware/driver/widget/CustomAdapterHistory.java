/*
 * Shows finished bookings in a striped list and holds a background task that resubmits a booking's
 * trip data to the server. getView binds each row and also stores that row's booking, id and PNR
 * in adapter fields, loading the PNR's history through the local booking DAO. SendDataToServer
 * reads those fields, so it works on whichever row was bound last. Its result decides whether the
 * local location rows are marked synced and removed or the booking is saved locally. Either way,
 * FinalResultActivity is then opened with the trip figures.
 */
package com.daltavel.carRentalSoftware.driver.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;

import java.util.ArrayList;

import org.json.JSONArray;

public class CustomAdapterHistory extends BaseAdapter {
	Context context;

	ArrayList<BookingDataModel> rowItems;
	ArrayList<BookingDataModel> bookingDataModel;
	BookingDataModel bdm;
	BookingDataModel book;
	/**
	 * Overwritten by every getView call and read by SendDataToServer; it is sent as a string and
	 * keys this booking's stored locations.
	 */
	int bookingId;
	String PNR;
	BookingDataModel bdm1;
	/**
	 * Created in onPreExecute and set back to null after dismissal in onPostExecute.
	 */
	ProgressDialog progressDialog;
	SendDataToServer sd;

	public CustomAdapterHistory(Context context, ArrayList<BookingDataModel> items) {
		this.context = context;
		this.rowItems = items;

	}

	/* private view holder class */
	private class ViewHolder {
		TextView txtTime;
		TextView txtDate;
		TextView txtAddr;
		LinearLayout listItem;
		TextView txtName;
		TextView txtbookId;
		TextView textPaid, txtPaynow;
		Button resend;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		// Child views are looked up only when a row is first inflated; recycled rows take the
		// holder from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.booking_history_list, null);
			holder = new ViewHolder();
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtAddr = (TextView) convertView
					.findViewById(R.id.txtAddress);
			holder.listItem = (LinearLayout) convertView
					.findViewById(R.id.lay_booking_list);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtname);
			holder.textPaid = (TextView) convertView.findViewById(R.id.txtpaid);
			holder.txtPaynow = (TextView) convertView
					.findViewById(R.id.txtpayNow);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		BookingDataModel rowItem = (BookingDataModel) getItem(position);

		holder.txtTime.setText(rowItem.getPickUpTime());
		holder.txtDate.setText(rowItem.getPickDate());
		holder.txtAddr.setText(rowItem.getPNR());
		holder.txtName.setText(rowItem.getName());

		// These assignments run on every bind, including re-binds while scrolling, so each one
		// replaces the fields and repeats the history lookup for this row's PNR.
		bdm = new BookingDataModel();
		PNR = rowItem.getPNR();
		bdm1 = new BookingDataModel();
		BookingLocalDao dao = new BookingLocalDao(context);
		bookingDataModel = new ArrayList<BookingDataModel>();
		bookingDataModel = dao.getHistoryBooking(PNR);
		book = new BookingDataModel();
		book = rowItems.get(position);

		bookingId = rowItems.get(position).getBookingId();
		// Odd positions get #fffafa and even ones #f0f0f0; both are set since recycled rows keep
		// their previous colour.
		if (position % 2 == 1) {
			holder.listItem.setBackgroundColor(Color.parseColor("#fffafa"));
		} else {
			holder.listItem.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}

		// Pay status 1, 0 and any other value all hide both the paid and pay-now labels, so
		// neither label appears on any row.
		if (rowItem.getPayStatus() == 1) {
			// View.GONE means the label takes no space in the row.
			holder.textPaid.setVisibility(View.GONE);
			holder.txtPaynow.setVisibility(View.GONE);
		} else if (rowItem.getPayStatus() == 0) {
			holder.textPaid.setVisibility(View.GONE);
			holder.txtPaynow.setVisibility(View.GONE);
		} else{
			holder.textPaid.setVisibility(View.GONE);
			holder.txtPaynow.setVisibility(View.GONE);}

		return convertView;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf finds the first equal element, so duplicate bookings share the lower index as
		// their ID.
		return rowItems.indexOf(getItem(position));
	}

	private class SendDataToServer extends
			AsyncTask<String, Void, ResultModel> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(context.getResources().getString(
					R.string.app_name));
			progressDialog.setMessage("Sending");
			// Indeterminate because the task's progress type is Void and it reports no progress.
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			ResultModel responce = null;
			// Gathers the device id, the stored driver's id and this booking's saved locations as
			// a JSON array before posting.
			String deviceId = Utils.getDeviceId(context);
			UserLocalDAO u = new UserLocalDAO(context);
			new DriverProfileModel();
			String driverId = u.getUserInfo().getDriverID();

			LocationData getDataFromLocal = new LocationData(context);
			JSONArray jsonLocations = new JSONArray();
			jsonLocations = getDataFromLocal.getJsonLocationLocal(String
					.valueOf(bookingId));

			GetNotification getNotification = new GetNotification();
			try {

				// Any exception from postData is printed and not rethrown, leaving responce null,
				// which onPostExecute handles as a failed send.
				responce = getNotification.postData(
						Utils.domainServiceName(context), deviceId,
						book.getEndkm(), String.valueOf(bookingId), driverId,
						bdm.getPNR(), "4", "0", "0", "0", book.getState(),
						book.getParking(), book.getToll(), book.getRefresh(),
						"1", book.getWaitingTime(), bdm1.getStartkm()
								.toString(), bdm1.getEndkm().toString(),
						jsonLocations);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responce;
		}

		@Override
		protected void onPostExecute(ResultModel result) {

			if (progressDialog != null) { // dismiss the dialog if it is still shown
				progressDialog.dismiss();
				progressDialog = null;
			}

			// For a non-null result, locations are first marked synced using the result, then this
			// booking's location rows are deleted, then the booking's status and charges are
			// updated locally.
			if (result != null) {

				LocationData ldd = new LocationData(context);
				ldd.markLocationAsSync(result);
				ldd.deleteBookingLocationOnResending(String.valueOf(bookingId));

				BookingLocalDao bld = new BookingLocalDao(context);
				bld.updateSatusandSubmitStatusFailOrSuccess(bookingId,
						book.getState(), book.getParking(), book.getToll(),
						book.getRefresh());

				Intent i = new Intent(context, FinalResultActivity.class);
				i.putExtra("startread", book.getStartkm());
				i.putExtra("finalKM", book.getEndkm());
				i.putExtra("totalRead", book.getTotalkm());
				i.putExtra("toll", book.getToll());
				i.putExtra("state", book.getState());
				i.putExtra("parking", book.getParking());
				i.putExtra("refresh", book.getRefresh());
				// Pay status, net amount and total time come from the server result, while the
				// other figures come from the bound booking.
				i.putExtra("paystatus", result.getPayStatus());
				i.putExtra("netamount", result.getNetTotalAmount());
				i.putExtra("totaltime", result.getTotalTime());
				i.putExtra("waitingTime", book.getWaitingTime());
				i.putExtra("bookType", book.getBookTypeName());
				i.putExtra("PNR", book.getPNR());

				context.startActivity(i);
			} else {
				// On a null result the booking is saved locally with its end date, time and km.
				// The activity is then opened with pay status and net amount set to 0, plus those
				// end values.
				BookingLocalDao bld = new BookingLocalDao(context);
				bld.updateSatusandSubmitStatus(bookingId, book.getState(),
						book.getParking(), book.getToll(), book.getRefresh(),
						book.getEnddate(), book.getEndtime(), book.getEndkm());

				Intent i = new Intent(context, FinalResultActivity.class);
				i.putExtra("startread", book.getStartkm());
				i.putExtra("finalKM", book.getEndkm());
				i.putExtra("totalRead", book.getTotalkm());
				i.putExtra("toll", book.getToll());
				i.putExtra("state", book.getState());
				i.putExtra("parking", book.getParking());
				i.putExtra("refresh", book.getRefresh());
				i.putExtra("paystatus", 0);
				i.putExtra("netamount", 0);
				i.putExtra("waitingTime", book.getWaitingTime());
				i.putExtra("bookType", book.getBookTypeName());
				i.putExtra("PNR", book.getPNR());
				i.putExtra("endDate", book.getEnddate());
				i.putExtra("endTime", book.getEndtime());
				i.putExtra("endKm", book.getEndkm());

				context.startActivity(i);
			}

		}

	}
}

/*
 * Shows bookings one card per page: customer name, type, pickup date and time, pickup and drop
 * details, instructions when present and an "i of N" counter, with accept and decline buttons.
 * Each button confirms through a dialog and then starts an AsyncTask. The task calls
 * ExpendableServices.getExpendedBookingAccept with action "5" to accept or "6" to decline,
 * location "0", and the driver and booking ids held in adapter fields. instantiateItem refreshes
 * the driver id for every page it builds, and bookingid is set from the tapped page's booking when
 * its dialog opens. A successful accept opens Booking for that id; a successful decline returns to
 * BroadCastActivity.
 */
package com.daltavel.carRentalSoftware.driver.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.ActionServices.ExpendableServices;
import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Activities.BroadCastActivity;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import java.util.ArrayList;

public class SwapingAdapter extends PagerAdapter {
	Context context;
	ArrayList<BookingDataModel> list;
	/**
	 * Overwritten by each instantiateItem, so these point at the buttons of the last page built;
	 * each page's click handlers are attached to its own buttons at build time.
	 */
	Button accept, decline;

	private SharedPreferences myPrefs;
	LayoutInflater inflater;
	int posision;
	private String bookingid;
	private LinearLayout layoutHide;
	private ProgressDialog progressDialog;
	ArrayList<BookingDataModel> responce = null;
	/**
	 * Shared by both tasks; each task clears it before its call.
	 */
	ArrayList<BookingDataModel> responce1 = null;
	CountDownTimer count;
	private String driverId;
	/**
	 * Passed to execute, but both doInBackground methods read the fields instead of params.
	 */
	String[] param = new String[3];
	int aa = 1;
	boolean temp = true;
	private String locationid;

	public SwapingAdapter(Context context, ArrayList<BookingDataModel> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		// list must not be null; it is used directly, not copied.
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page itself as its key, so a view matches only when
		// it is that same object. The cast needs the root of swaper to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position)

	{
		posision = position;
		inflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
		// Inflated without attaching to the pager; it is added further down, as instantiateItem
		// must do.
		View itemView = inflater.inflate(R.layout.swaper, container, false);

		final LinearLayout instruction_ly = (LinearLayout) itemView.findViewById(R.id.instruction_ly);
		final TextView instruction_text = (TextView) itemView.findViewById(R.id.instruction_text);
		final TextView name = (TextView) itemView.findViewById(R.id.name);
		final TextView bookingType = (TextView) itemView.findViewById(R.id.bookingType);
		final TextView pickDate = (TextView) itemView.findViewById(R.id.pickDate);
		final TextView pickUpTime = (TextView) itemView.findViewById(R.id.pickUpTime);
		final TextView pickupLocationText = (TextView) itemView.findViewById(R.id.pickupLocationText);
		final TextView vechile_name = (TextView) itemView.findViewById(R.id.vehicle_name);
		final TextView droplocationText = (TextView) itemView.findViewById(R.id.droplocationText);
		final TextView time = (TextView) itemView.findViewById(R.id.text_timer);
		layoutHide = (LinearLayout) itemView.findViewById(R.id.layout_hide);
		accept = (Button) itemView.findViewById(R.id.accept);
		decline = (Button) itemView.findViewById(R.id.decline);

		final BookingDataModel items = list.get(position);

		vechile_name.setText(items.getVehicleName());
		name.setText(items.getName());
		bookingType.setText(items.getBookTypeName());
		pickDate.setText(items.getPickDate());
		pickUpTime.setText(items.getPickUpTime());
		// The pickup text is three lines: location text, address, then landmark. The drop text
		// below is landmark first, then address.
		pickupLocationText.setText(items.getPickupLocationText() + "\n" + items.getPickupAdd() + "\n"
				+ items.getPickupLandmark());
		droplocationText.setText(items.getDropLandmark() + "\n" + items.getDropAdd());
		// getInstructions must not return null here; an empty string hides the whole instructions
		// block.
		if (items.getInstructions().equals("")) {
			instruction_ly.setVisibility(View.GONE);
		} else {
			instruction_ly.setVisibility(View.VISIBLE);
			instruction_text.setText(items.getInstructions());
		}
		// These values are read again for every page built. locationid is not sent by either task,
		// which pass "0" for location.
		myPrefs = context.getSharedPreferences("LocationId", Context.MODE_PRIVATE);
		locationid = myPrefs.getString("LocId", "");
		param[0] = "sendLatLng";
		UserLocalDAO u = new UserLocalDAO(this.context);
		DriverProfileModel bb = new DriverProfileModel();
		bb = u.getUserInfo();
		driverId = bb.getDriverID();
		param[1] = bb.getDriverID();
		// Each page's counter shows its own 1-based place, "i of N".
		time.setText((position + 1) + " of " + getCount());
		((ViewPager) container).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The listener is replaced on every instantiate; it keeps the last-created page's
				// counter at that page's own place.
				time.setText(" " + (position + 1) + " of " + getCount());

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog_box);

				Button accept = (Button) dialog.findViewById(R.id.accept);
				Button no = (Button) dialog.findViewById(R.id.no);
				// The id is taken from this page's booking when the dialog opens, so the task
				// later sends the id of the page whose button was tapped. This holds as long as no
				// other dialog set bookingid in between.
				bookingid = String.valueOf(items.getBookingId());
				accept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						new GetBookingPerticularAccepted().execute(param);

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
			public void onClick(View v) {

				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog_box);

				// the dialog's buttons are relabelled: "no" declines, "accept" cancels
				Button decline = (Button) dialog.findViewById(R.id.accept);
				Button no = (Button) dialog.findViewById(R.id.no);
				TextView user_info = (TextView) dialog.findViewById(R.id.text_msg);
				user_info.setText("Are You Sure Want to Decline !");
				no.setText("Decline");
				decline.setText("No");
				// Same rule as accept: the field holds this page's id from the moment the decline
				// dialog opens.
				bookingid = String.valueOf(items.getBookingId());
				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new GetBookingPerticularDecline().execute(param);
						dialog.dismiss();
					}
				});
				decline.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();

			}
		});

		((ViewPager) container).addView(itemView, 0);

		return itemView;
	}

	protected void setOffScreenPageLimit(int i) {

	}

	/**
	 * Removes the page that instantiateItem added; the cast again needs a RelativeLayout root.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public void finishUpdate(View container) {
		super.finishUpdate(container);

		((ViewPager) container).removeView(container);
	}

	/**
	 * Sends an accept (action "5") for bookingid with the driver id and shows a non-cancelable
	 * progress dialog until the reply arrives.
	 */
	private class GetBookingPerticularAccepted extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {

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
			// The organisation id comes from default preferences and is empty when "GlobalOrgId"
			// is absent.
			String GlobalOrgdId = PreferenceManager.getDefaultSharedPreferences(context).getString("GlobalOrgId", "");
			responce1 = null;

			try {

				responce1 = didao.getExpendedBookingAccept(Utils.domainServiceName(context), "5",
						String.valueOf(GlobalOrgdId), "0", driverId, bookingid);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// After a failed call this returns null, not an earlier accept's or decline's response.
			return responce1;

		}

		/**
		 * The dialog is cleared first, so it goes away even when the call failed. Status 0 only
		 * shows the message, 1 opens Booking with bookingid under "SingleBookingId", and any other
		 * status returns to BroadCastActivity. A null result shows nothing.
		 */
		protected void onPostExecute(ArrayList<BookingDataModel> result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result != null) {
				if (result.get(0).getStatus() == 0) {
					Toast.makeText(context, result.get(0).getMessage(), Toast.LENGTH_LONG).show();

				} else if (result.get(0).getStatus() == 1) {
					Toast.makeText(context, result.get(0).getMessage(), 1000).show();
					// The application context only names the target component; the activity is
					// still started from the adapter's context.
					Intent in = new Intent(context.getApplicationContext(), Booking.class);

					in.putExtra("SingleBookingId", bookingid);

					context.startActivity(in);
				} else {
					Toast.makeText(context, result.get(0).getMessage(), 1000).show();

					Intent in = new Intent(context.getApplicationContext(), BroadCastActivity.class);

					context.startActivity(in);
				}
			}

		}

	}

	/**
	 * Declining uses the same service call as accepting, with action "6" instead of "5".
	 */
	private class GetBookingPerticularDecline extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {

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
			responce1 = null;

			try {

				responce1 = didao.getExpendedBookingAccept(Utils.domainServiceName(context), "6",
						String.valueOf(GlobalOrgdId), "0", driverId, bookingid);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return responce1;

		}

		/**
		 * Only status 1 counts as success, which shows the message and returns to
		 * BroadCastActivity. Any other status only shows the message, so the pager stays open.
		 */
		protected void onPostExecute(ArrayList<BookingDataModel> result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result != null) {
				if (result.get(0).getStatus() == 1) {
					Toast.makeText(context, result.get(0).getMessage(), Toast.LENGTH_LONG).show();

					Intent in = new Intent(context.getApplicationContext(), BroadCastActivity.class);
					context.startActivity(in);

				} else {
					Toast.makeText(context, result.get(0).getMessage(), 1000).show();
				}
			}

		}

	}

}

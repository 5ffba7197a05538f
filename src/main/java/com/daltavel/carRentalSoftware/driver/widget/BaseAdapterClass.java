/*
 * Feeds a list of booking models into rows of an ArrayAdapter-backed list, showing two text values
 * from each model on a striped background. New rows are inflated and their child views looked up
 * once, and recycled rows reuse those lookups through a holder stored in the view tag.
 */
package com.daltavel.carRentalSoftware.driver.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;

import java.util.ArrayList;

public class BaseAdapterClass extends ArrayAdapter<BookingDataModel> {

	Context context;

	ArrayList<BookingDataModel> items;

	public BaseAdapterClass(Context context, int textViewResourceId,
			ArrayList<BookingDataModel> items) {
		// The list is handed to ArrayAdapter, which then supplies the count and the getItem
		// results used by getView.
		super(context, textViewResourceId, items);
		this.context = context;

	}

	/*
	 * private view holder class
	 */
	private class ViewHolder {
		TextView locationId;

		LinearLayout listItem;
		TextView locationName;
		TextView noOfBooking;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BookingDataModel booking = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;

		// Only a fresh row pays for inflation and findViewById; a recycled row already carries its
		// holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expected_booking_custom_list, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.noOfBooking = (TextView) convertView
					.findViewById(R.id.text1);

			holder.locationName = (TextView) convertView
					.findViewById(R.id.location_loc);
			holder.listItem = (LinearLayout)convertView.findViewById(R.id.lay_booking_list);
			
		}

		else
			holder = (ViewHolder) convertView.getTag();

		holder.noOfBooking.setText(booking.getLocationName());

		holder.locationName.setText(booking.getNoOfBooking());
		
		// Both branches set a colour because a recycled row keeps the colour of the position it
		// last showed; position 3 gets #fffafa and position 4 gets #f0f0f0.
		if (position % 2 == 1) {  
            holder.listItem.setBackgroundColor(Color.parseColor("#fffafa"));
        } else {
            holder.listItem.setBackgroundColor(Color.parseColor("#f0f0f0"));
        }

		return convertView;

	}
}

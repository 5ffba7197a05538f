/*
 * Backs a booking list with a caller-supplied ArrayList, showing each booking's pickup time,
 * pickup date, PNR and name in a striped row. getCount, getItem and getItemId all read that same
 * list. getView reuses recycled rows through a holder kept in the view tag, so child lookups
 * happen once per inflated row.
 */
package com.daltavel.carRentalSoftware.driver.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
	Context context;

	ArrayList<BookingDataModel> rowItems;
	

	/**
	 * The list reference itself is stored, so the caller and the adapter share one list.
	 */
	public CustomAdapter(Context context, ArrayList<BookingDataModel> items) {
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
		ImageView next;
		
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		// Inflates and looks up the child views only for a new row, then stores the holder in the
		// tag so later binds of this view skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.booking_list_item, null);
			holder = new ViewHolder();
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtAddr = (TextView) convertView
					.findViewById(R.id.txtAddress);
			holder.listItem = (LinearLayout) convertView
					.findViewById(R.id.lay_booking_list);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtname);
			holder.next = (ImageView) convertView.findViewById(R.id.logo);
			

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		BookingDataModel rowItem = (BookingDataModel) getItem(position);

		holder.txtTime.setText(rowItem.getPickUpTime());
		holder.txtDate.setText(rowItem.getPickDate());
		holder.txtAddr.setText(rowItem.getPNR());
		holder.txtName.setText(rowItem.getName());
		rowItem.getRowNumber();

		// Odd positions get #fffafa and even ones #f0f0f0, for example position 5 is #fffafa; both
		// are set because recycled rows keep their old colour.
		if (position % 2 == 1) {
			holder.listItem.setBackgroundColor(Color.parseColor("#fffafa"));
		} else {
			holder.listItem.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}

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
		// indexOf returns the first element that equals the item, so with equal bookings in the
		// list the ID can be smaller than position; with distinct items it equals position.
		return rowItems.indexOf(getItem(position));
	}

}

/*
 * Supplies rows for an Android list view from a list of BookingDataModel records, showing each
 * record's location id, booking count and location name. The list widget calls getCount, then
 * getView for each visible position, which inflates booking_list_item or reuses convertView and
 * fills its three text views from getItem.
 */
package com.daltavel.carRentalSoftware.driver.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.R;

import java.util.ArrayList;

public class CustomBaseAdapter extends BaseAdapter {
	static class ViewHolder{
		ImageView next;
	}
	
	Context context;
	/**
	 * The caller's list is kept by reference, so later changes to it show up in getCount and in
	 * rows bound afterwards.
	 */
	ArrayList<BookingDataModel> BookingDataModels;
	/**
	 * These view fields are reassigned on every getView call and only point at the row bound last.
	 */
	TextView txtTime;
	TextView txtName;
	TextView txtDate;
	TextView txtAddr;

	public CustomBaseAdapter(Context context, ArrayList<BookingDataModel> items) {
		this.context = context;
		this.BookingDataModels = items;
	}
	
	

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent){
		View v = convertView;
		ViewHolder holder = null;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			v = mInflater.inflate(R.layout.booking_list_item,
					null);
			 txtTime = (TextView) v.findViewById(R.id.txt);
			  txtDate = (TextView) v.findViewById(R.id.txtDate);
			  txtAddr = (TextView) v.findViewById(R.id.txtAddress);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
			// a recycled row must be filled through its own views
			txtTime = (TextView) v.findViewById(R.id.txt);
			txtDate = (TextView) v.findViewById(R.id.txtDate);
			txtAddr = (TextView) v.findViewById(R.id.txtAddress);
		}

		BookingDataModel entry = (BookingDataModel)getItem(position);

		
		  txtTime.setText(entry.getLocationId());
		  txtDate.setText(entry.getNoOfBooking());
		  txtAddr.setText(entry.getLocationName());
		
		return v;
	}
	
	
	
	
	
	public int getCount() {
		return BookingDataModels.size();
	}

	public Object getItem(int position) {
		return BookingDataModels.get(position);
	}

	/**
	 * indexOf uses Object.equals because BookingDataModel defines none, so this is the position
	 * unless the same object also sits earlier in the list.
	 */
	public long getItemId(int position) {
		return BookingDataModels.indexOf(getItem(position));
	}

}

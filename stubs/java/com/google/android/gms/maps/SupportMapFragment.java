/*
 * Stand-in for Google Play services' maps SupportMapFragment: a support Fragment that shows a
 * plain placeholder view (no tiles are drawn) and hands out one GoogleMap that keeps what it is given.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView placeholder = new TextView(inflater.getContext());
		placeholder.setText("Map");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.parseColor("#DDE8D8"));
		placeholder.setTextColor(Color.DKGRAY);
		return placeholder;
	}

	public GoogleMap getMap() {
		return map;
	}
}

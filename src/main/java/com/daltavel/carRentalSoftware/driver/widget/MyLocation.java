/*
 * Asks the fused location provider of Google Play services for high-accuracy updates and passes
 * the first fix to a LocationResult callback, along with one reverse-geocoded address line.
 * initialize stores the callback and connects. onConnected then registers for updates, and
 * onLocationChanged disconnects once it has handled a fix. The callback has to be set through
 * initialize before connecting, because the connection callbacks call it directly.
 */
package com.daltavel.carRentalSoftware.driver.widget;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	private LocationResult locationResult;

	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	private Location bestLocaton = null;
	public Context mContext;

	/**
	 * Building the client does not connect it; start does that.
	 */
	public MyLocation(Context context) {
		mContext = context;
		mGoogleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}

	public void start() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	public void stop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Reports the failure first, then signals that no location will come.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		locationResult.locationFailed(result);
		locationResult.locationNotAvailable();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Asks for an update about every 2000 ms, and only after the device has moved at least 50
		// metres.
		mLocationRequest.setInterval(2000);
		mLocationRequest.setSmallestDisplacement(50);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		locationResult.locationSuspended(cause);
		locationResult.locationNotAvailable();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The fix is sent once; bestLocaton keeps it for the address below.
		bestLocaton = location;
		locationResult.gotLocation(location);

		Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
		Double lat = location.getLatitude();
		Double lng = location.getLongitude();

		try {
			// Geocoder does network I/O on the calling thread; a failure or an empty result sends
			// no address.
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			// Takes the second address line (index 1) of the single best match; a null line is
			// passed on as an empty string.
			String address = addresses.get(0).getAddressLine(1);
			if (address != null) {
				locationResult.gotLocationAddress(bestLocaton, address);
			} else {
				locationResult.gotLocationAddress(bestLocaton, "");
			}

		} catch (IOException | IndexOutOfBoundsException e) {
			e.printStackTrace();

		}

		// Disconnects after the first fix is handled; calling start again reconnects and waits for
		// a new fix.
		stop();
	}

	/**
	 * The callback is stored before connecting because the connection callbacks use it; the return
	 * value is always false.
	 */
	public boolean initialize(LocationResult _locationResult) {
		this.locationResult = _locationResult;
		start();
		return false;
	}

	/**
	 * gotLocation fires for each fix and gotLocationAddress after geocoding succeeds.
	 * locationFailed or locationSuspended is always followed by locationNotAvailable.
	 */
	public static interface LocationResult {
		public void gotLocation(Location location);

		public void gotLocationAddress(Location location, String address);

		public void locationNotAvailable();

		public void locationSuspended(int cause);

		public void locationFailed(ConnectionResult connectionResult);
	}

}

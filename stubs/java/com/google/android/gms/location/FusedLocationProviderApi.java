/*
 * Stand-in for Google Play services' fused location provider, over Android's LocationManager:
 * a fix that the device's GPS (or network) provider reports reaches the app's gms LocationListener.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<LocationListener, android.location.LocationListener>();

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener bridge = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		registered.put(listener, bridge);
		// Only PRIORITY_HIGH_ACCURACY maps to GPS, and any other priority uses the network
		// provider alone, unlike Play services, which fuses its sources.
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		manager(client).requestLocationUpdates(provider, request.interval, request.smallestDisplacement, bridge, Looper.getMainLooper());
		client.setOnDisconnect(new Runnable() {
			@Override
			public void run() {
				removeLocationUpdates(client, listener);
			}
		});
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener bridge = registered.remove(listener);
		if (bridge != null) {
			manager(client).removeUpdates(bridge);
		}
	}

	public Location getLastLocation(GoogleApiClient client) {
		Location gps = manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps != null ? gps : manager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}

/*
 * Stand-in for Google Play services' GoogleApiClient. Connecting always succeeds: onConnected is
 * posted to the main thread, as the real client reports it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private Runnable onDisconnect;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ConnectionCallbacks c : callbacks) {
					if (connected) {
						c.onConnected(null);
					}
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		if (onDisconnect != null) {
			onDisconnect.run();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** Lets an API drop what it registered through this client when the client disconnects. */
	public void setOnDisconnect(Runnable onDisconnect) {
		this.onDisconnect = onDisconnect;
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/**
		 * The listener is dropped and connect never fails, so onConnectionFailed is never called,
		 * unlike Play services, which reports a failed connection to it.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}

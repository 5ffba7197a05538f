package com.daltavel.carRentalSoftware.driver.widget;

/**
 * 
 * 
 * Defines app-wide constants
 * 
 * 
 */
public final class Constants {

	// Milliseconds per second
	private static final int MILLISECONDS_PER_SECOND = 1000;

	// Update frequency in seconds
	private static final int UPDATE_INTERVAL_IN_SECONDS = 30;

	// Update frequency in milliseconds
	public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;

	// The fastest update frequency, in seconds
	private static final int FASTEST_INTERVAL_IN_SECONDS = 30;

	// A fast frequency ceiling in milliseconds
	public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND
			* FASTEST_INTERVAL_IN_SECONDS;

	// Used for file name in which logs and locations found by the location
	// services gets stored.
	public static final String LOG_FILE = "sdcard/log.txt";
	/**
	 * Relative path with no leading slash, so it resolves against the process working directory.
	 */
	public static final String LOCATION_FILE = "sdcard/location.txt";

	/**
	 * Suppress default constructor for noninstantiability
	 */
	private Constants() {
		// Throwing here stops even reflective calls from creating an instance.
		throw new AssertionError();
	}
}

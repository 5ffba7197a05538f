/*
 * Creates and opens the app's SQLite database with three tables: the driver profile (user),
 * bookings with their trip, payment and signature fields (booking), and recorded trip positions
 * (periodicLocation). Callers share one helper from getInstance and get a writable handle from
 * getDatabase; the tables are created on the first open, at version 1.
 */
package com.daltavel.carRentalSoftware.driver.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One open helper for the app's local database. The columns are declared as the DAOs spell them
 * in getColumnIndex, since the cursor matches those names exactly.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * One helper per process: the name given on the first getInstance call is kept and later names
	 * are ignored.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context, String name) {
		// The application context keeps the long-lived singleton from holding on to an activity.
		super(context.getApplicationContext(), name, null, 1);
	}

	/**
	 * synchronized so two threads calling at once cannot create two helpers.
	 */
	public static synchronized DatabaseHelper getInstance(Context context, String name) {
		if (instance == null) {
			instance = new DatabaseHelper(context, name);
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		// Opens or creates the file on the first call and runs onCreate then, so it may do disk
		// work.
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user (drivercode text, driverId text, name text, addr text, altmob text, mobile text,"
				+ " imno text, panno text, dlno text, dlexpdate text, imgurl text, vehicleNme text, vehicleNumber text)");
		db.execSQL("create table booking (RowNumber integer, BookingId integer, PNR text, Name text, CompanyName text,"
				+ " CompanyUserName text, CompanyUserMobile text, Mobile text, BookTypeName text, PickDate text, PickTime text,"
				+ " PickupAdd text, PickupLandmark text, Instructions text, DateOut text, TimeOut text, DropDate text,"
				+ " DropTime text, Status integer, dropadd text, dropland text, PickupLat text, PickUpLng text, DropLat text,"
				+ " DropLng text, toll text, state text, parking text, refresh text, startkm text, endkm text, totalkm text,"
				+ " startdate text, enddate text, totaldate text, starttime text, endtime text, totaltime text,"
				+ " TrackMode integer, Amount text, PayStatus integer, grace text, VehicleName text, DropLocationText text,"
				+ " PickupLocationText text, SubmitStatus integer default 0, signature text, WaitingTime text)");
		db.execSQL("create table periodicLocation (id integer primary key autoincrement, lat text, lng text, distance text,"
				+ " creationDate text, apiDistance text, speed text, accuracy text, altitude text, bearing text,"
				+ " getExtras text, provider text, Time text, journeystatus integer, isSync integer default 0,"
				+ " bookingid integer, startkm text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

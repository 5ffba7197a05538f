/*
 * Stores GPS points for a booking in the local SQLite table periodicLocation, and updates
 * odometer, waiting-time and submit fields in the booking table. Every method reopens the shared
 * database from DatabaseHelper when the ccrDB field is null, and all query methods reuse the
 * single cursor field of the instance. A point is inserted with isSync 0 and listed by
 * getJsonLocationLocal while that flag stays 0. markLocationAsSync sets the flag to 1 over an id
 * range, and deleteBookingLocationOnResending removes a booking's points only once they are
 * flagged. Exceptions are swallowed, so callers see only the default return value of each method.
 */
package com.daltavel.carRentalSoftware.driver.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.LocationModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationData {

	private DatabaseHelper dbHelper;
	private static final String TABLE_LOCATION = "periodicLocation";

	/**
	 * Shared by the query methods; each sets it to null and then assigns its own result, so it
	 * holds at most the latest query's cursor.
	 */
	private Cursor cursor;

	private SQLiteDatabase ccrDB;
	private Context context;
	private LocationModel locationModel = null;

	/**
	 * Opens the "ccrdb" database at construction, but every method still checks ccrDB for null
	 * before use.
	 */
	public LocationData(Context _context) {
		context = _context;
		dbHelper = DatabaseHelper.getInstance(this.context,
				"ccrdb");
		this.ccrDB = dbHelper.getDatabase();
		this.cursor = null;
	}

	/**
	 * Returns 1 when the insert succeeds and -1 when insert reports -1 or anything throws, so the
	 * new row id is not passed on. apiDistance starts at 0 and isSync at "0" until
	 * markLocationAsSync changes them.
	 */
	public int addLocation(LocationModel location) {
		long rowID = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("lat", location.lat);
			contentValues.put("lng", location.lng);
			contentValues.put("distance", location.dist);
			contentValues.put("creationDate", location.creationDate);
			contentValues.put("apiDistance", 0);
			contentValues.put("speed", location.getSpeed());
			contentValues.put("accuracy", location.accuracy);
			contentValues.put("altitude", location.altitude);
			contentValues.put("bearing", location.bearing);
			contentValues.put("getExtras", location.getExtra());
			contentValues.put("provider", location.getProvider());
			contentValues.put("Time", location.getTime());
			contentValues.put("journeystatus", location.getJourneyStatus());
			contentValues.put("isSync", "0");
			contentValues.put("bookingid", location.getBookingID());
			contentValues.put("startkm", location.getStartKM());
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
				}
			rowID = ccrDB.insert(TABLE_LOCATION, null, contentValues);
		} catch (Exception e) {
		}
		return (rowID == -1) ? -1 : 1;
	}

	/**
	 * Returns lat, lng, distance and journey status of every point of the booking in id order,
	 * whether synced or not; the list is empty on no rows or on error.
	 */
	public ArrayList<LocationModel> getLocationCompleted(String bookingId) {
		ArrayList<LocationModel> responce = new ArrayList<LocationModel>();
		 DateFormat.getDateTimeInstance().format(new Date());
		String sql = "select  * from " + TABLE_LOCATION + " where bookingid=?"
				+ " order by id";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			cursor = ccrDB.rawQuery(sql, new String[] { bookingId });

			if (cursor != null) {
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// never runs and the list stays empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					LocationModel lm = new LocationModel();
					lm.setLat(cursor.getString(cursor.getColumnIndex("lat")));
					lm.setLng(cursor.getString(cursor.getColumnIndex("lng")));
					lm.setDist(cursor.getString(cursor
							.getColumnIndex("distance")));
					lm.setJourneyStatus(cursor.getString(cursor
							.getColumnIndex("journeystatus")));
					responce.add(lm);
					cursor.moveToNext();
				}
				cursor.close();

			}
		} catch (Exception e) {

		}
		return responce;

	}

	/**
	 * Builds one JSON object per unsynced point of the booking, in id order, under short keys such
	 * as Lat, Lng, Dis and Spd. On error, the objects added before the failure stay in the
	 * returned array.
	 */
	public JSONArray getJsonLocationLocal(String bookingId) {
		String currentDateTimeString = DateFormat.getDateTimeInstance().format(
				new Date());
		JSONObject valueJson = new JSONObject();

		JSONArray valuesarray = new JSONArray();
		String sql = "select  * from " + TABLE_LOCATION
				+ " where isSync=0 AND bookingid=?"
				+ " order by id   ";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			cursor = ccrDB.rawQuery(sql, new String[] { bookingId });

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					JSONObject valuesJson = new JSONObject();
					// Row ids go out with each point, so the caller has ids to send back;
					// markLocationAsSync flags rows by such an id range.
					valuesJson.put("Id",
							cursor.getString(cursor.getColumnIndex("id")));
					valuesJson.put("Lat",
							cursor.getString(cursor.getColumnIndex("lat")));
					valuesJson.put("Lng",
							cursor.getString(cursor.getColumnIndex("lng")));
					valuesJson.put("Dis",
							cursor.getString(cursor.getColumnIndex("distance")));
					valuesJson.put("Spd",
							cursor.getString(cursor.getColumnIndex("speed")));
					// Crd is not read from the row: every object gets the same local date-time
					// string, formatted once on entry.
					valuesJson.put("Crd", currentDateTimeString);
					valuesJson.put("Acr",
							cursor.getString(cursor.getColumnIndex("accuracy")));
					valuesJson
							.put("Alt",
									cursor.getString(cursor
											.getColumnIndex("altitude")));
					valuesJson.put("Brg",
							cursor.getString(cursor.getColumnIndex("bearing")));
					valuesJson
							.put("Ext",
									cursor.getString(cursor
											.getColumnIndex("getExtras")));
					valuesJson
							.put("Pvd",
									cursor.getString(cursor
											.getColumnIndex("provider")));
					valuesJson.put("Time",
							cursor.getString(cursor.getColumnIndex("Time")));
					valuesJson.put(
							"journeyStatus",
							cursor.getString(cursor
									.getColumnIndex("journeystatus")));
					valuesarray.put(valuesJson);
					cursor.moveToNext();
				}
				valueJson.put("Track", valuesarray);

				cursor.close();

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return valuesarray;
	}

	/**
	 * Returns startkm of the newest point of the booking, or "" when there is none.
	 */
	public String getFinalDistance(int bookingId) {

		String finalRead = "";
		// bookingId is an int, so the SQL gets a plain number; ordering by id desc with LIMIT 1
		// picks the newest point of that booking.
		String sql = "select  * from " + TABLE_LOCATION + " where bookingid="
				+ bookingId + " order by id desc LIMIT 1 ";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			cursor = ccrDB.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				finalRead = cursor.getString(cursor.getColumnIndex("startkm"));
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return finalRead;
	}

	/**
	 * Counts unsynced points across all bookings, not one booking; returns 0 when the query
	 * throws.
	 */
	public int getRowCount() {
		int count = 0;
		String sql = "select * from " + TABLE_LOCATION + " where isSync=0  ";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			cursor = ccrDB.rawQuery(sql, null);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Sets journeystatus only on the row with the highest id in the whole table, whatever booking
	 * it belongs to.
	 */
	public int setjourneystatus(String journeyStatus) {
		int count = 0;
		String sql = "update "
				+ TABLE_LOCATION
				+ " set journeystatus= ?"
				+ " where id in (select id from "
				+ TABLE_LOCATION
				+ " "
				+ " order by id desc LIMIT 1) ";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			// an update yields no rows, so count stays 0
			ccrDB.execSQL(sql, new Object[] { journeyStatus });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}


	/**
	 * Flags every row whose id lies in the inclusive range start..end as synced, whatever its
	 * booking, then stores the distance in apiDistance of the end row only. For example, start 5
	 * and end 9 flag rows 5 to 9 and write the distance on row 9. Returns false for a null rm, and
	 * also if either statement throws, though the first may already have run.
	 */
	public boolean markLocationAsSync(ResultModel rm) {
		boolean status = false;
		if (rm != null) {
			try {
				if (ccrDB == null) {
					this.ccrDB = dbHelper.getDatabase();


				}

				String sql = "update " + TABLE_LOCATION + " set isSync=1 where id between " + rm.getStartID().toString() + " and " + rm.getEndID().toString();
				String sql2 = " update " + TABLE_LOCATION + " set apiDistance=" + rm.getDistance() + " where id =  " + rm.getEndID().toString();
				ccrDB.execSQL(sql);
				ccrDB.execSQL(sql2);
				status = true;
			} catch (Exception e) {
			}
		}
		return status;
	}

	/**
	 * Writes startkm to the booking row, then reloads the booking through BookingLocalDao and
	 * returns the startkm it now holds. Returns "" for a null startkm or any exception, including
	 * a BookingId that Integer.parseInt cannot parse.
	 */
	public String updateStartKm(String startkm, String BookingId) {
		String strReturn = "";
		if (startkm != null) {
			try {
				if (ccrDB == null) {
					this.ccrDB = dbHelper.getDatabase();
				}
				String sql = "update booking set startkm= ?"
						+ " where BookingId=? ";
				ccrDB.execSQL(sql, new Object[] { startkm, BookingId });
				BookingLocalDao bld = new BookingLocalDao(context);
				BookingDataModel bookingData = new BookingDataModel();
				bookingData = bld.getBooking(Integer.parseInt(BookingId));
				strReturn = bookingData.getStartkm();
			} catch (Exception e) {

			}
		}
		return strReturn;
	}


	/**
	 * Writes endkm and WaitingTime together. The reload with Integer.parseInt comes after the
	 * update, so a non-numeric BookingId returns false even though the row was already written.
	 */
	public boolean updateEndKm(String endkm,String BookingId, String waitingTime) {
		boolean status = false;
		if (endkm != null) {
			try {
				if (ccrDB == null) {
					this.ccrDB = dbHelper.getDatabase();


				}
				String sql = "update booking set endkm=?"
						+ ", WaitingTime=? where BookingId=?";
				ccrDB.execSQL(sql, new Object[] { endkm, waitingTime, BookingId });
				BookingLocalDao bld = new BookingLocalDao(context);
				BookingDataModel bookingData = new BookingDataModel();
				bookingData = bld.getBooking(Integer.parseInt(BookingId));
				status = true;
			} catch (Exception e) {
			}
		}
		return status;
	}

	/**
	 * Resets SubmitStatus to '0' for the booking; returns true unless execSQL throws, even when no
	 * row matches.
	 */
	public boolean updateBookingSubmitStatusOnResending(String BookingId) {
		boolean status = false;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			String sql = "update booking set SubmitStatus='0' where BookingId=? ";
			ccrDB.execSQL(sql, new Object[] { BookingId });
			status = true;
		} catch (Exception e) {
		}
		return status;
	}

	public void getStartKm(String BookingId) {
		String sql = "SELECT * FROM booking  where BookingId=?"
				+ " ";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			cursor = ccrDB.rawQuery(sql, new String[] { BookingId });
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) { 

		}
	}


	/**
	 * Returns false only for a null waitingTime or an exception; a BookingId matching no row still
	 * returns true.
	 */
	public boolean updateWaitingTime(String BookingId, String waitingTime) {
		boolean status = false;
		if (waitingTime != null) {
			try {
				if (ccrDB == null) {
					this.ccrDB = dbHelper.getDatabase();


				}
				String sql = "update booking set WaitingTime=? where BookingId=?";
				ccrDB.execSQL(sql, new Object[] { waitingTime, BookingId });
				status = true;
			} catch (Exception e) {
			}
		}
		return status;
	}

	/**
	 * Deletes only the booking's points already flagged isSync 1, so unsent points stay; returns
	 * the number of rows deleted, or 0 on error.
	 */
	public int deleteBookingLocationOnResending(String bookingId) {
		int count = 0;
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			count = ccrDB.delete(TABLE_LOCATION, "isSync= 1 and bookingId =?",
					new String[] { bookingId });
		} catch (Exception e) {
		}
		return count;
	}
	/**
	 * Scans every point of all bookings and keeps a model built from the last row the cursor
	 * returns, holding only startkm; returns null when the table is empty or the query fails.
	 */
	public LocationModel gettUserInfo() {
		LocationModel lm = null;
		String sql = "select  * from " + TABLE_LOCATION + " ";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			cursor = ccrDB.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					lm = new LocationModel();
					lm.setStartKM(cursor.getString(cursor.getColumnIndex("startkm")));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return lm;
	}  
}

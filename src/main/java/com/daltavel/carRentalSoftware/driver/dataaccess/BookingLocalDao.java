/*
 * Keeps a driver's bookings in a local SQLite table named booking, reached through the shared
 * DatabaseHelper instance for the database "ccrdb". Lists of BookingDataModel are written one row
 * each, and the trip then moves between states through two columns: Status 8 with SubmitStatus 1
 * marks it submitted, and Status 1 with SubmitStatus 0 puts it back. Reads turn rows back into
 * BookingDataModel objects, selected by booking id, by a Status/SubmitStatus pair or by PNR, and
 * getPendingSyncBooking lists the ids still in the submitted state. Write methods fetch ccrDB
 * again from the helper when it is null, while read methods use it as it is.
 */
package com.daltavel.carRentalSoftware.driver.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import java.util.ArrayList;

public class BookingLocalDao {

	/**
	 * Used only in the constructor to get the helper instance.
	 */
	private Context context;

	private static final String TABLE_BOKING = "booking";
	private static final String TABLE_LOCATION = "periodicLocation";
	/**
	 * Singleton helper for "ccrdb", kept so the write methods can ask it again for the database.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Single database handle shared by every method of this instance; the query methods do not
	 * re-check it for null.
	 */
	private SQLiteDatabase ccrDB;
	/**
	 * Only ever set to null here; the query methods declare their own local cursors.
	 */
	private Cursor cursor;
	private DriverProfileModel driverprofile = null;

	/**
	 * Opens the database at once, so the query methods can run right after construction.
	 */
	public BookingLocalDao(Context _context) {
		context = _context;
		dbHelper = DatabaseHelper.getInstance(context,
				"ccrdb");
		ccrDB = dbHelper.getDatabase();

		cursor = null;

	}

	/**
	 * Inserts every model in the list as its own booking row, in list order, and returns 1 or -1.
	 * The result depends only on the last insert.
	 */
	public int saveBooking(ArrayList<BookingDataModel> data) {
		long rowID = -1;
		try {
			// With an empty list the loop never runs, rowID stays -1 and the method returns -1. If
			// the list has three entries and only the third insert fails, the result is -1 even
			// though two rows are already stored. An exception halfway through the loop also
			// leaves the earlier rows in place.
			for (int in = 0; in < data.size(); in++) {
				BookingDataModel bd = new BookingDataModel();
				bd = data.get(in);

				// Keys are the table's column names and must match them exactly, including
				// lower-case ones such as dropadd and dropland, which the query methods read back
				// under the same spelling.
				ContentValues contentValues = new ContentValues();
				contentValues.put("RowNumber", bd.getRowNumber());
				contentValues.put("BookingId", bd.getBookingId());
				contentValues.put("PNR", bd.getPNR());
				contentValues.put("Name", bd.getName());
				contentValues.put("CompanyName", bd.getCompanyName());
				contentValues.put("CompanyUserName", bd.getCompanyUserName());
				contentValues.put("CompanyUserMobile",
						bd.getCompanyUserMobile());
				contentValues.put("Mobile", bd.getMobile());
				contentValues.put("BookTypeName", bd.getBookTypeName());
				contentValues.put("PickDate", bd.getPickDate());
				contentValues.put("PickTime", bd.getPickUpTime());
				contentValues.put("PickupAdd", bd.getPickupAdd());
				contentValues.put("PickupLandmark", bd.getPickupLandmark());
				contentValues.put("Instructions", bd.getInstructions());
				contentValues.put("DateOut", bd.getDateOut());
				contentValues.put("TimeOut", bd.getTimeOut());
				contentValues.put("DropDate", bd.getDropDate());
				contentValues.put("DropTime", bd.getDropTime());
				contentValues.put("Status", bd.getStatus());
				contentValues.put("dropadd", bd.getDropAdd());
				contentValues.put("dropland", bd.getDropLandmark());
				contentValues.put("PickupLat", bd.getPickupLat());
				contentValues.put("PickUpLng", bd.getPickUpLng());
				contentValues.put("DropLat", bd.getDropLat());
				contentValues.put("DropLng", bd.getDropLng());
				contentValues.put("toll", bd.getToll());
				contentValues.put("state", bd.getState());
				contentValues.put("parking", bd.getParking());
				contentValues.put("refresh", bd.getRefresh());
				contentValues.put("startkm", bd.getStartkm());
				contentValues.put("endkm", bd.getEndkm());
				contentValues.put("totalkm", bd.getTotalkm());
				contentValues.put("startdate", bd.getStartdate());
				contentValues.put("enddate", bd.getEnddate());
				contentValues.put("totaldate", bd.getTotaldate());
				contentValues.put("starttime", bd.getStarttime());
				contentValues.put("endtime", bd.getEndtime());
				contentValues.put("totaltime", bd.getTotaltime());
				contentValues.put("TrackMode", bd.getTrackMode());
				contentValues.put("Amount", bd.getAmount());
				contentValues.put("PayStatus", bd.getPayStatus());
				contentValues.put("grace", bd.getGrace());
				contentValues.put("VehicleName", bd.getVehicleName());
				contentValues.put("DropLocationText", bd.getDropLocationText());
				contentValues.put("PickupLocationText", bd.getPickupLocationText());


				// Re-opens the handle on every pass if it has been lost, before touching the
				// table.
				if (ccrDB == null) {
					ccrDB = dbHelper.getDatabase();
				}
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails
				// without throwing.
				rowID = ccrDB.insert(TABLE_BOKING, null, contentValues);
			}
		} catch (Exception e) {
			rowID = -1;
		}
		// Any row id other than -1 becomes 1, so callers see a success flag, not the actual id.
		if (rowID == -1)
			return -1;
		else
			return 1;
	}

	/**
	 * Marks a booking as submitted (Status 8, SubmitStatus 1) and stores its trip-end charges, end
	 * date, end time and end km in one UPDATE. Returns 1 whenever bookingID is non-zero and 0 only
	 * for bookingID 0.
	 */
	public int updateSatusandSubmitStatus(int bookingID, String toll,
			String state, String parking, String refresh,
			String enddate, String endTime, String endKm
			) {
		int status = 0;
		if (bookingID != 0) {
			try {
				if (ccrDB == null) {
					ccrDB = dbHelper.getDatabase();
				}
				// The seven ? placeholders are bound by position to the array passed to execSQL
				// below, so toll, state, parking, refresh, enddate, endTime and endKm must stay in
				// this order. bookingID is an int, so it is concatenated straight into the WHERE
				// clause.
				String sql = "update booking set Status = 8 , SubmitStatus = 1, toll= ?"
						+ " , state= ?"
						+ " , parking= ?"
						+ " ," +
						"refresh= ?"
						+" ,enddate= ?" +
						" ,endTime= ?" +
						" ,endKm= ?" +
						" where BookingId= " + bookingID + " ";
				// Writes the statement text with its placeholders to standard output; the bound
				// values are not printed.
				System.out.println("1 sql " + sql);
				ccrDB.execSQL(sql, new Object[] { toll, state, parking,
						refresh, enddate, endTime, endKm });
				System.out.println("2 sql " + sql);
			} catch (Exception e) {

			}
			// Set after the try/catch, so an exception from execSQL is swallowed and 1 is still
			// returned.
			status = 1;
		}
		return status;
	}

	/**
	 * Stores the signature and moves the booking to the same submitted state (Status 8,
	 * SubmitStatus 1) as the trip-end update does.
	 */
	public int updateSubmitSignature(int bookingID, String signature) {
		int status = 0;
		if (bookingID != 0) {
			try {
				if (ccrDB == null) {
					ccrDB = dbHelper.getDatabase();
				}
				String sql = "update booking set Status = 8 , SubmitStatus = 1, signature= ?"
						+ " where BookingId= " + bookingID + " ";
				System.out.println("SIGNATURE " + sql);
				// The signature is passed as a bind argument for the single placeholder.
				ccrDB.execSQL(sql, new Object[] { signature });
				System.out.println("SIGNATURE  " + sql);
			} catch (Exception e) {

			}
			// As in the other update methods, the result shows only that bookingID was non-zero,
			// not whether any row changed.
			status = 1;
		}
		return status;
	}

	/**
	 * Puts the booking back to Status 1 with SubmitStatus 0, the state that deletebookingList(1)
	 * deletes and getAllBooking(1, 0) returns.
	 */
	public int updateSatusandSubmitStatusFailOrSuccess(int bookingID,
			String toll, String state, String parking, String refresh) {

		int status = 0;
		if (bookingID != 0) {
			try {
				if (ccrDB == null) {
					ccrDB = dbHelper.getDatabase();
				}
				String sql = "update booking set Status = 1 , SubmitStatus = 0 where BookingId= "
						+ bookingID + " ";
				ccrDB.execSQL(sql);

			} catch (Exception e) {

			}
			// Returns 1 for any non-zero bookingID, even if the update threw.
			status = 1;
		}
		return status;
	}

	/**
	 * Deletes every booking with the given Status that has not been submitted, and returns how
	 * many rows were removed, or 0 if the delete threw.
	 */
	public int deletebookingList(int Status) {
		int count = 0;
		cursor = null;
		try {
			if (ccrDB == null) {
				ccrDB = dbHelper.getDatabase();
			}
			// SubmitStatus=0 in the WHERE clause keeps submitted rows; for example,
			// deletebookingList(8) leaves rows set to Status 8 by the two submit updates, because
			// those also set SubmitStatus 1.
			count = ccrDB.delete(TABLE_BOKING, "Status=" + Status
					+ " AND SubmitStatus=0", null);
		} catch (Exception e) {

		}
		return count;
	}

	/**
	 * Returns a single model for the given id. If no row matches, the result is a fresh
	 * BookingDataModel with only its defaults set, never null.
	 */
	public BookingDataModel getBooking(int BookingId) {
		BookingDataModel obj = new BookingDataModel();
		String selectQuery = "SELECT  * FROM booking where BookingId="
				+ BookingId;
		int i = 0;
		// This local cursor shadows the cursor field.
		Cursor cursor = null;
		try {
			cursor = ccrDB.rawQuery(selectQuery, null);
			// When several rows share the id, each pass overwrites the same object, so the last
			// row wins and RowNumber ends up as the number of rows read.
			if (cursor.moveToFirst()) {
				do {
					i++;
					obj.setRowNumber(i);
					// getColumnIndex returns -1 for a column the table lacks, which makes the read
					// throw. The catch below then returns obj with only the fields set up to that
					// column.
					obj.setBookingId(cursor.getInt(cursor
							.getColumnIndex("BookingId")));
					obj.setName(cursor.getString(cursor.getColumnIndex("Name")));
					obj.setCompanyName(cursor.getString(cursor.getColumnIndex("CompanyName")));
					obj.setCompanyUserName(cursor.getString(cursor.getColumnIndex("CompanyUserName")));
					obj.setCompanyUserMobile(cursor.getString(cursor.getColumnIndex("CompanyUserMobile")));
					obj.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
					obj.setBookTypeName(cursor.getString(cursor.getColumnIndex("BookTypeName")));
					obj.setPickDate(cursor.getString(cursor.getColumnIndex("PickDate")));
					obj.setPickUpTime(cursor.getString(cursor.getColumnIndex("PickTime")));
					obj.setPickupAdd(cursor.getString(cursor.getColumnIndex("PickupAdd")));
					obj.setPickupLandmark(cursor.getString(cursor.getColumnIndex("PickupLandmark")));
					obj.setInstructions(cursor.getString(cursor.getColumnIndex("Instructions")));
					obj.setDateOut(cursor.getString(cursor.getColumnIndex("DateOut")));
					obj.setTimeOut(cursor.getString(cursor.getColumnIndex("TimeOut")));
					obj.setDropDate(cursor.getString(cursor.getColumnIndex("DropDate")));
					obj.setDropTime(cursor.getString(cursor.getColumnIndex("DropTime")));
					obj.setPNR(cursor.getString(cursor.getColumnIndex("PNR")));
					obj.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
					obj.setDropLandmark(cursor.getString(cursor.getColumnIndex("dropland")));
					obj.setDropAdd(cursor.getString(cursor
							.getColumnIndex("dropadd")));
					obj.setPickupLat(cursor.getString(cursor.getColumnIndex("PickupLat")));
					obj.setPickUpLng(cursor.getString(cursor.getColumnIndex("PickUpLng")));
					obj.setDropLat(cursor.getString(cursor.getColumnIndex("DropLat")));
					obj.setDropLng(cursor.getString(cursor.getColumnIndex("DropLng")));
					obj.setState(cursor.getString(cursor.getColumnIndex("state")));
					obj.setToll((cursor.getString(cursor.getColumnIndex("toll"))));
					obj.setParking((cursor.getString(cursor.getColumnIndex("parking"))));
					obj.setPickupLocationText((cursor.getString(cursor.getColumnIndex("PickupLocationText"))));
					obj.setDropLocationText((cursor.getString(cursor.getColumnIndex("DropLocationText"))));
					obj.setRefresh((cursor.getString(cursor.getColumnIndex("refresh"))));
					obj.setStartkm(cursor.getString(cursor.getColumnIndex("startkm")));
					obj.setEndkm((cursor.getString(cursor.getColumnIndex("endkm"))));
					obj.setTotalkm((cursor.getString(cursor.getColumnIndex("totalkm"))));
					obj.setStartdate((cursor.getString(cursor.getColumnIndex("startdate"))));
					obj.setEnddate((cursor.getString(cursor.getColumnIndex("enddate"))));
					obj.setTotaldate((cursor.getString(cursor.getColumnIndex("totaldate"))));
					obj.setStarttime((cursor.getString(cursor.getColumnIndex("starttime"))));
					obj.setEndtime((cursor.getString(cursor.getColumnIndex("endtime"))));
					obj.setTotaltime((cursor.getString(cursor.getColumnIndex("totaltime"))));
					obj.setTrackMode(cursor.getInt(cursor.getColumnIndex("TrackMode")));
					// The signature is read only by this method; the list queries do not fill it.
					obj.setmSignature((cursor.getString(cursor.getColumnIndex("signature"))));
					obj.setAmount((cursor.getString(cursor.getColumnIndex("Amount"))));
					obj.setPayStatus(cursor.getInt(cursor.getColumnIndex("PayStatus")));
					obj.setVehicleName(cursor.getString(cursor
							.getColumnIndex("VehicleName")));
					obj.setGrace(cursor.getString(cursor
							.getColumnIndex("grace")));
					// WaitingTime is read here although saveBooking never writes it, so its value
					// comes from whatever else fills that column.
					obj.setWaitingTime(cursor.getString(cursor.getColumnIndex("WaitingTime")));

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {

		} finally {
			// Closed in finally so the cursor is released on success, on an empty result and after
			// a swallowed exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return obj;
	}

	/**
	 * Lists the bookings whose Status and SubmitStatus both match, in the order SQLite returns
	 * them. An empty list means no match or a failed query.
	 */
	public ArrayList<BookingDataModel> getAllBooking(int status,
			int submitstatus) {
		ArrayList<BookingDataModel> list = new ArrayList<BookingDataModel>();
		String selectQuery = "SELECT  * FROM booking where Status=" + status
				+ " AND SubmitStatus=" + submitstatus;
		// Counter that gives each returned model a 1-based RowNumber in query order, for example
		// 1, 2, 3 for three matches.
		int i = 0;
		Cursor cursor = null;
		try {
			cursor = ccrDB.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					// A new model per row, unlike getBooking, so every row becomes its own list
					// entry.
					BookingDataModel obj = new BookingDataModel();
					i++;
					obj.setRowNumber(i);
					obj.setBookingId(cursor.getInt(cursor
							.getColumnIndex("BookingId")));
					obj.setName(cursor.getString(cursor.getColumnIndex("Name")));
					obj.setCompanyName(cursor.getString(cursor.getColumnIndex("CompanyName")));
					obj.setCompanyUserName(cursor.getString(cursor.getColumnIndex("CompanyUserName")));
					obj.setCompanyUserMobile(cursor.getString(cursor.getColumnIndex("CompanyUserMobile")));
					obj.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
					obj.setBookTypeName(cursor.getString(cursor.getColumnIndex("BookTypeName")));
					obj.setPickDate(cursor.getString(cursor.getColumnIndex("PickDate")));
					obj.setPickUpTime(cursor.getString(cursor.getColumnIndex("PickTime")));
					obj.setPickupAdd(cursor.getString(cursor.getColumnIndex("PickupAdd")));
					obj.setPickupLandmark(cursor.getString(cursor.getColumnIndex("PickupLandmark")));
					obj.setInstructions(cursor.getString(cursor.getColumnIndex("Instructions")));
					obj.setDateOut(cursor.getString(cursor.getColumnIndex("DateOut")));
					obj.setTimeOut(cursor.getString(cursor.getColumnIndex("TimeOut")));
					obj.setDropDate(cursor.getString(cursor.getColumnIndex("DropDate")));
					obj.setDropTime(cursor.getString(cursor.getColumnIndex("DropTime")));
					obj.setPNR(cursor.getString(cursor.getColumnIndex("PNR")));
					obj.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
					obj.setDropLandmark(cursor.getString(cursor.getColumnIndex("dropland")));
					obj.setDropAdd(cursor.getString(cursor
							.getColumnIndex("dropadd")));
					obj.setPickupLat(cursor.getString(cursor.getColumnIndex("PickupLat")));
					obj.setPickUpLng(cursor.getString(cursor.getColumnIndex("PickUpLng")));
					obj.setDropLat(cursor.getString(cursor.getColumnIndex("DropLat")));
					obj.setDropLng(cursor.getString(cursor.getColumnIndex("DropLng")));
					obj.setPickupLocationText(cursor.getString(cursor.getColumnIndex("PickupLocationText")));
					obj.setDropLocationText(cursor.getString(cursor.getColumnIndex("DropLocationText")));
					obj.setToll(cursor.getString(cursor
							.getColumnIndex("toll")));
					obj.setState(cursor.getString(cursor
							.getColumnIndex("state")));
					obj.setParking(cursor.getString(cursor
							.getColumnIndex("parking")));

					obj.setRefresh(cursor.getString(cursor
							.getColumnIndex("refresh")));

					obj.setStartkm(cursor.getString(cursor
							.getColumnIndex("startkm")));
					obj.setEndkm(cursor.getString(cursor
							.getColumnIndex("endkm")));
					obj.setTotalkm(cursor.getString(cursor
							.getColumnIndex("totalkm")));

					obj.setStartdate(cursor.getString(cursor
							.getColumnIndex("startdate")));
					obj.setEnddate(cursor.getString(cursor
							.getColumnIndex("enddate")));
					obj.setTotaldate(cursor.getString(cursor
							.getColumnIndex("totaldate")));
					obj.setStarttime(cursor.getString(cursor
							.getColumnIndex("starttime")));
					obj.setEndtime(cursor.getString(cursor
							.getColumnIndex("endtime")));
					obj.setTotaltime(cursor.getString(cursor
							.getColumnIndex("totaltime")));
					obj.setTrackMode(cursor.getInt(cursor.getColumnIndex("TrackMode")));
					// Unlike getBooking, this query does not read signature or WaitingTime, so
					// those fields keep their defaults.
					obj.setAmount((cursor.getString(cursor.getColumnIndex("Amount"))));
					obj.setPayStatus(cursor.getInt(cursor.getColumnIndex("PayStatus")));
					obj.setGrace(cursor.getString(cursor
							.getColumnIndex("grace")));
					obj.setVehicleName(cursor.getString(cursor
							.getColumnIndex("VehicleName")));

					// Added only once all of its fields have been read; a row whose read throws is
					// left out, and the rows before it are still returned.
					list.add(obj);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns every booking with the given PNR in any status. The PNR is bound as a parameter, not
	 * concatenated.
	 */
	public ArrayList<BookingDataModel> getHistoryBooking(String pnr) {
		ArrayList<BookingDataModel> list = new ArrayList<BookingDataModel>();
		String selectQuery = "SELECT  * FROM booking where PNR=?";
		// RowNumber is numbered from 1 within this PNR's result, not taken from the stored
		// RowNumber column.
		int i = 0;
		Cursor cursor = null;
		try {
			cursor = ccrDB.rawQuery(selectQuery, new String[] { pnr });
			if (cursor.moveToFirst()) {
				do {
					BookingDataModel obj = new BookingDataModel();
					i++;
					obj.setRowNumber(i);
					obj.setBookingId(cursor.getInt(cursor
							.getColumnIndex("BookingId")));
					obj.setName(cursor.getString(cursor.getColumnIndex("Name")));
					obj.setCompanyName(cursor.getString(cursor.getColumnIndex("CompanyName")));
					obj.setCompanyUserName(cursor.getString(cursor.getColumnIndex("CompanyUserName")));
					obj.setCompanyUserMobile(cursor.getString(cursor.getColumnIndex("CompanyUserMobile")));
					obj.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
					obj.setBookTypeName(cursor.getString(cursor.getColumnIndex("BookTypeName")));
					obj.setPickDate(cursor.getString(cursor.getColumnIndex("PickDate")));
					obj.setPickUpTime(cursor.getString(cursor.getColumnIndex("PickTime")));
					obj.setPickupAdd(cursor.getString(cursor.getColumnIndex("PickupAdd")));
					obj.setPickupLandmark(cursor.getString(cursor.getColumnIndex("PickupLandmark")));
					obj.setPickupLocationText(cursor.getString(cursor.getColumnIndex("PickupLocationText")));
					obj.setDropLocationText(cursor.getString(cursor.getColumnIndex("DropLocationText")));
					obj.setInstructions(cursor.getString(cursor.getColumnIndex("Instructions")));
					obj.setDateOut(cursor.getString(cursor.getColumnIndex("DateOut")));
					obj.setTimeOut(cursor.getString(cursor.getColumnIndex("TimeOut")));
					obj.setDropDate(cursor.getString(cursor.getColumnIndex("DropDate")));
					obj.setDropTime(cursor.getString(cursor.getColumnIndex("DropTime")));
					obj.setPNR(cursor.getString(cursor.getColumnIndex("PNR")));
					obj.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
					obj.setDropLandmark(cursor.getString(cursor.getColumnIndex("dropland")));
					obj.setDropAdd(cursor.getString(cursor
							.getColumnIndex("dropadd")));
					obj.setPickupLat(cursor.getString(cursor.getColumnIndex("PickupLat")));
					obj.setPickUpLng(cursor.getString(cursor.getColumnIndex("PickUpLng")));
					obj.setDropLat(cursor.getString(cursor.getColumnIndex("DropLat")));
					obj.setDropLng(cursor.getString(cursor.getColumnIndex("DropLng")));
					obj.setToll(cursor.getString(cursor
							.getColumnIndex("toll")));
					obj.setState(cursor.getString(cursor
							.getColumnIndex("state")));
					obj.setParking(cursor.getString(cursor
							.getColumnIndex("parking")));

					obj.setRefresh(cursor.getString(cursor
							.getColumnIndex("refresh")));

					obj.setStartkm(cursor.getString(cursor
							.getColumnIndex("startkm")));
					obj.setEndkm(cursor.getString(cursor
							.getColumnIndex("endkm")));
					obj.setTotalkm(cursor.getString(cursor
							.getColumnIndex("totalkm")));

					obj.setStartdate(cursor.getString(cursor
							.getColumnIndex("startdate")));
					obj.setEnddate(cursor.getString(cursor
							.getColumnIndex("enddate")));
					obj.setTotaldate(cursor.getString(cursor
							.getColumnIndex("totaldate")));
					obj.setStarttime(cursor.getString(cursor
							.getColumnIndex("starttime")));
					obj.setEndtime(cursor.getString(cursor
							.getColumnIndex("endtime")));
					obj.setTotaltime(cursor.getString(cursor
							.getColumnIndex("totaltime")));
					// Like getAllBooking except that VehicleName and grace are not read here
					// either.
					obj.setTrackMode(cursor.getInt(cursor.getColumnIndex("TrackMode")));
					obj.setAmount((cursor.getString(cursor.getColumnIndex("Amount"))));
					obj.setPayStatus(cursor.getInt(cursor.getColumnIndex("PayStatus")));

					list.add(obj);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}


/**
 * Collects the ids of bookings in the submitted state (Status 8, SubmitStatus 1) that both submit
 * updates set.
 */
public ArrayList<Integer> getPendingSyncBooking(){

	ArrayList<Integer> books=new ArrayList<Integer>();
	String selectQuery1 = "select * from booking where Status=8 AND SubmitStatus =1";

	Cursor cursor = null;
	try {
		cursor = ccrDB.rawQuery(selectQuery1, null);
		if (cursor.moveToFirst()) {
			do {
				// Only BookingId is read; duplicate ids appear once per matching row.
				books.add(cursor.getInt(cursor.getColumnIndex("BookingId")));
			} while (cursor.moveToNext());
		}

	}catch(Exception e){
		// The only read method that prints the exception; ids collected before the failure are
		// still returned.
		e.printStackTrace();
	}finally{
		// The cursor is closed whether or not the loop finished.
		if (cursor != null) {
			cursor.close();
		}
	}

	return books;
}
}

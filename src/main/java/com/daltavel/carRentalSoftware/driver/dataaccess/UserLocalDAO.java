/*
 * Saves and reads the driver profile in the local user table, through the database shared by
 * DatabaseHelper. saveUser inserts a row, getUserInfo builds a profile from the stored rows, and
 * isRegistered counts them. Each method reopens the database when the ccrDB field is null and
 * swallows exceptions.
 */
package com.daltavel.carRentalSoftware.driver.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

/**
 * Data access for the local "user" table holding the driver profile.
 */
public class UserLocalDAO {

	private DatabaseHelper dbHelper;
	private static final String TABLE_USER = "user";
	
	private Cursor cursor;
	private DriverProfileModel driverprofile = null;
	private SQLiteDatabase ccrDB;
	private Context context;
	
	
	public UserLocalDAO(Context _context) {
		context = _context;
		dbHelper = DatabaseHelper.getInstance(this.context,
				"ccrdb");
		this.ccrDB = dbHelper.getDatabase();
		this.cursor = null;
	}
	
	
	
	/**
	 * Inserts a new row on every call and never updates one, so repeated calls add more profiles.
	 * Returns 1 on success and -1 when insert fails or anything throws.
	 */
	public int saveUser(String drivercode,String driverID, String name, String addr ,String altmob ,String mobile,
			String imno ,String panno ,String dlno,String dlexp ,String imgurl,String vehicleNme,String vehicleNumber) {
		long rowID = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("drivercode", drivercode); 
			contentValues.put("driverID", driverID);
			contentValues.put("name", name);
			contentValues.put("addr", addr);
			contentValues.put("altmob", altmob); 
			contentValues.put("mobile", mobile);
			contentValues.put("imno", imno);
			contentValues.put("panno", panno);
			contentValues.put("dlno", dlno); 
			// The dlexp parameter is stored under the column dlexpdate.
			contentValues.put("dlexpdate", dlexp); 
			contentValues.put("imgurl", imgurl);
			contentValues.put("vehicleNme", vehicleNme);
			contentValues.put("vehicleNumber", vehicleNumber);
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
				}
			rowID = ccrDB.insert(TABLE_USER, null, contentValues);
		} catch (Exception e) {
		}
		return (rowID == -1) ? -1 : 1;
	}

	/**
	 * Each loop pass replaces dpm, so with several rows the profile comes from the last row the
	 * cursor returns; returns null when the table is empty or the query fails.
	 */
	public DriverProfileModel getUserInfo() {
		DriverProfileModel dpm = null;
		String sql = "select  * from " + TABLE_USER + " ";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			cursor = ccrDB.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					 dpm = new DriverProfileModel();
					dpm.setName(cursor.getString(cursor.getColumnIndex("name")));
					dpm.setMobileNo(cursor.getString(cursor.getColumnIndex("mobile")));
					dpm.setDriverImages(cursor.getString(cursor.getColumnIndex("imgurl")));
					// Reads column driverId, while saveUser writes driverID; SQLite column names
					// are case-insensitive, so both refer to the same column.
					dpm.setDriverID(cursor.getString(cursor.getColumnIndex("driverId")));
					dpm.setVehicleName(cursor.getString(cursor.getColumnIndex("vehicleNme")));
					dpm.setVehicleNo(cursor.getString(cursor.getColumnIndex("vehicleNumber")));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return dpm;
	}



	/**
	 * Returns the number of stored profiles rather than a flag; 0 means either no profile or a
	 * failed query.
	 */
	public int isRegistered() {
		int count = 0;
		String sql = "select * from " + TABLE_USER
				+ "  ";
		cursor = null;
		try {
			if (ccrDB == null) {
				this.ccrDB = dbHelper.getDatabase();
			}
			cursor = ccrDB.rawQuery(sql, null);
			count = cursor.getCount();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
}

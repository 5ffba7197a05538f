/*
 * Plain holder for one recorded position of a trip; every value is text except isSync, so nothing
 * here parses or rounds the readings.
 */
package com.daltavel.carRentalSoftware.driver.models;

/**
 * One recorded fix of a trip; LocationData reads lat, lng, dist, creationDate, accuracy, altitude and bearing as fields.
 */
public class LocationModel {
	/**
	 * Text keeps the coordinates exactly as given, e.g. "28.5562" in the booking test.
	 */
	public String lat;
	public String lng;
	public String dist;
	public String creationDate;
	private String speed;
	public String accuracy;
	public String altitude;
	public String bearing;
	/**
	 * From here on every field is private and reached only through its getter and setter.
	 */
	private String extra;
	private String provider;
	private String time;
	/**
	 * Text, although the periodicLocation table declares journeystatus an integer; the booking
	 * test sets "3".
	 */
	private String journeyStatus;
	/**
	 * Starts at 0 for a new model, the same default the periodicLocation table gives isSync.
	 */
	private int isSync;
	/**
	 * Text, e.g. "9001" in the booking test, while the table's bookingid column is an integer.
	 */
	private String bookingID;
	/**
	 * Text, e.g. "12.5" in the booking test.
	 */
	private String startKM;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getBearing() {
		return bearing;
	}

	public void setBearing(String bearing) {
		this.bearing = bearing;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getJourneyStatus() {
		return journeyStatus;
	}

	public void setJourneyStatus(String journeyStatus) {
		this.journeyStatus = journeyStatus;
	}

	public int getIsSync() {
		return isSync;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	public String getBookingID() {
		return bookingID;
	}

	public void setBookingID(String bookingID) {
		this.bookingID = bookingID;
	}

	public String getStartKM() {
		return startKM;
	}

	public void setStartKM(String startKM) {
		this.startKM = startKM;
	}
}

/*
 * Carries the values of one result, such as distance, status, totals, ids and booking type, as a
 * mutable holder whose fields are set directly or through setters over the same storage. Setters
 * store values unchanged and no field is derived from another.
 */
package com.daltavel.carRentalSoftware.driver.models;

public class ResultModel {
	/**
	 * distance (int) and distance1 (String) are independent; setting one leaves the other as it
	 * was.
	 */
	public int distance;
	public int status;
	public String responceStatus;
	public String startID;
	public String endID;
	public String bookingType;
	/**
	 * distance1 has package access, so code outside this package reaches it only through
	 * getDistance1 and setDistance1.
	 */
	String distance1;
	public String totalTime;
	/**
	 * NetTotalAmount is a float, so most decimal amounts are stored only approximately; 0.1f, for
	 * example, is not exactly 0.1.
	 */
	public float NetTotalAmount;
	public int PayStatus;
	private String grace;
	/**
	 * isPointToPoint is an int rather than a boolean and reads 0 until set.
	 */
	private int isPointToPoint;

	public int getIsPointToPoint() {
		return isPointToPoint;
	}

	public void setIsPointToPoint(int isPointToPoint) {
		this.isPointToPoint = isPointToPoint;
	}

	public String getGrace() {
		return grace;
	}

	public void setGrace(String grace) {
		this.grace = grace;
	}

	public String getDistance1() {
		return distance1;
	}

	public void setDistance1(String distance1) {
		this.distance1 = distance1;
	}

	public String getBookingType() {
		return bookingType;
	}

	public void setBookingType(String bookingType) {
		this.bookingType = bookingType;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public float getNetTotalAmount() {

		return NetTotalAmount;
	}

	public void setNetTotalAmount(float netTotalAmount) {
		NetTotalAmount = netTotalAmount;
	}

	public int getPayStatus() {
		return PayStatus;
	}

	public void setPayStatus(int payStatus) {
		PayStatus = payStatus;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResponceStatus() {
		return responceStatus;
	}

	public void setResponceStatus(String responceStatus) {
		this.responceStatus = responceStatus;
	}

	public String getStartID() {
		return startID;
	}

	public void setStartID(String startID) {
		this.startID = startID;
	}

	public String getEndID() {
		return endID;
	}

	public void setEndID(String endID) {
		this.endID = endID;
	}

}

/*
 * Plain holder for the driver's profile: every field but status is text and has a getter and a
 * setter, with no checks or conversion.
 */
package com.daltavel.carRentalSoftware.driver.models;

/**
 * The driver's profile, from the SMS code check and from the local user table.
 */
public class DriverProfileModel {
	/**
	 * status and message describe a reply; the user table in DatabaseHelper has no columns for
	 * them.
	 */
	private int status;
	private String message;
	private String name;
	private String address;
	/**
	 * Text, as is the driverId column of the user table.
	 */
	private String driverID;
	private String alternateMobileNo;
	private String mobileNo;
	/**
	 * Unlike the other fields this one is public, so code can change it without setIMNo.
	 */
	public String IMNo;
	private String panNo;
	private String DLNo;
	/**
	 * The expiry date stays text; nothing here parses or checks its format.
	 */
	private String DLExpiryDate;
	private String driverImages;
	private String vehicleName;
	/**
	 * vehicleName and vehicleNo are plain text; the user table spells its columns vehicleNme and
	 * vehicleNumber.
	 */
	private String vehicleNo;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDriverID() {
		return driverID;
	}

	public void setDriverID(String driverID) {
		this.driverID = driverID;
	}

	public String getAlternateMobileNo() {
		return alternateMobileNo;
	}

	public void setAlternateMobileNo(String alternateMobileNo) {
		this.alternateMobileNo = alternateMobileNo;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getIMNo() {
		return IMNo;
	}

	public void setIMNo(String IMNo) {
		this.IMNo = IMNo;
	}

	public String getPanNo() {
		return panNo;
	}

	public void setPanNo(String panNo) {
		this.panNo = panNo;
	}

	public String getDLNo() {
		return DLNo;
	}

	public void setDLNo(String DLNo) {
		this.DLNo = DLNo;
	}

	public String getDLExpiryDate() {
		return DLExpiryDate;
	}

	public void setDLExpiryDate(String DLExpiryDate) {
		this.DLExpiryDate = DLExpiryDate;
	}

	public String getDriverImages() {
		return driverImages;
	}

	public void setDriverImages(String driverImages) {
		this.driverImages = driverImages;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	public String getVehicleNo() {
		return vehicleNo;
	}

	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}
}

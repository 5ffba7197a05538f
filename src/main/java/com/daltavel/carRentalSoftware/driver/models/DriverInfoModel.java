/*
 * Plain holder for one reply of the driver calls: each private field has a getter and a setter,
 * and nothing checks or converts the values.
 */
package com.daltavel.carRentalSoftware.driver.models;

/**
 * Reply of the driver code, GCM key, location and accuracy calls; for the accuracy call the message holds the accuracy.
 */
public class DriverInfoModel {
	/**
	 * Kept as a number, while every other field stays text.
	 */
	private int status;
	private String statusMessage;
	private String orgId;
	private String domainName;
	private String senderId;
	/**
	 * Text as received; nothing here parses it into a number.
	 */
	private String displacement;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}
}

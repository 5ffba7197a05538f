/*
 * Holds one booking's data as a mutable, Serializable value object, so the whole record can travel
 * as a single object, for example through Java serialization. Most fields are public and also have
 * getters and setters over that same field, so direct field access and accessor calls always see
 * the same value. Every value is stored exactly as given: no setter validates, parses, trims or
 * derives anything, and unset reference fields stay null while unset int fields stay 0. Locations,
 * coordinates, dates, times, distances and money are all kept as Strings, so any arithmetic or
 * date handling has to parse them first.
 */
package com.daltavel.carRentalSoftware.driver.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; changing the
 * fields or methods can change that value and make previously serialized copies fail to
 * deserialize with InvalidClassException.
 */
public class BookingDataModel implements Serializable {
    /**
     * RowNumber, BookingId and Status are plain ints, so a record built without setting them
     * reports 0, which callers cannot tell apart from a real 0.
     */
    public int RowNumber;
    public int BookingId;
    public int Status;
    public String PNR;
    public String Name;
    public String CompanyName;
    public String CompanyUserName;
    public String CompanyUserMobile;
    public String Mobile;
    public String BookTypeName;
    /**
     * Pickup, out and drop dates and times are separate Strings; nothing in this class relates,
     * orders or compares them.
     */
    public String PickDate;
    public String PickUpTime;
    public String PickupAdd;
    public String PickupLandmark;
    public String Instructions;
    public String DateOut;
    public String TimeOut;
    public String DropAdd;
    public String DropLandmark;
    /**
     * Coordinates are text, so computing with them needs Double.parseDouble, which throws on null
     * or non-numeric values.
     */
    public String PickupLat;
    public String PickUpLng;
    public String DropLat;
    public String DropLng;
    public String DropDate;
    public String DropTime;
    /**
     * Amount is text, not a number, so it keeps whatever formatting it was set with and must be
     * parsed before any sum.
     */
    public String Amount;
    public int PayStatus;
    /**
     * The explicit false matches Java's default for boolean fields; isSelected() and setSelected
     * read and write this flag, and Java lets the method and the field share a name.
     */
    public boolean isSelected = false;
    public int TrackMode;
    public String toll;
    public String state;
    public String parking;
    public String refresh;
    /**
     * The km, date and time groups are independent: totalkm, totaldate and totaltime are never
     * computed from the start and end values. For example, after setStartkm("100") and
     * setEndkm("150"), getTotalkm() still returns null until setTotalkm is called.
     */
    public String startkm;
    public String endkm;
    public String totalkm;
    public String startdate;
    public String enddate;
    public String totaldate;
    public String starttime;
    public String endtime;
    public String totaltime;
    /**
     * IdBooking is a String kept apart from the int BookingId; setting one never updates the
     * other.
     */
    public String IdBooking;
    public String message;
    /**
     * Fields in this group marked private can be reached from outside only through their accessors
     * below.
     */
    private String noOfBooking;
    private String locationName;
    private String locationId;
    private String waitingTime;
    /**
     * GracePeriod (int) and grace (String) are separate storage: setGrace does not change
     * getGracePeriod and setGracePeriod does not change getGrace, so callers must keep them in
     * step themselves.
     */
    public int GracePeriod;
    private String grace;
    private String VehicleName;
    private String mMinute;
    private String mHoure;
    private String mSignature;
    private String pickupLocationText;
    private String dropLocationText;

    public String getPickupLocationText() {
        return pickupLocationText;
    }

    public void setPickupLocationText(String pickupLocationText) {
        this.pickupLocationText = pickupLocationText;
    }

    public String getDropLocationText() {
        return dropLocationText;
    }

    public void setDropLocationText(String dropLocationText) {
        this.dropLocationText = dropLocationText;
    }

    public String getmSignature() {
        return mSignature;
    }

    public void setmSignature(String mSignature) {
        this.mSignature = mSignature;
    }

    public String getmHoure() {
        return mHoure;
    }

    public void setmHoure(String mHoure) {
        this.mHoure = mHoure;
    }

    public String getmMinute() {
        return mMinute;
    }

    public void setmMinute(String mMinute) {
        this.mMinute = mMinute;
    }

    public String getVehicleName() {
        return VehicleName;
    }

    /**
     * The assignment works without this only because the parameter differs in case from the field;
     * renaming the parameter to VehicleName would make the line assign the parameter to itself and
     * leave the field unchanged. The same holds for the other setters written this way, such as
     * setPNR with pNR.
     */
    public void setVehicleName(String vehicleName) {
        VehicleName = vehicleName;
    }

    public String getGrace() {
        return grace;
    }

    public void setGrace(String grace) {
        this.grace = grace;
    }

    /**
     * Returns 0 when never set, since GracePeriod is an int.
     */
    public int getGracePeriod() {
        return GracePeriod;
    }

    public void setGracePeriod(int gracePeriod) {
        GracePeriod = gracePeriod;
    }

    public String getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(String waitingTime) {
        this.waitingTime = waitingTime;
    }

    public String getIdBooking() {
        return IdBooking;
    }

    public void setIdBooking(String idBooking) {
        IdBooking = idBooking;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNoOfBooking() {
        return noOfBooking;
    }

    public void setNoOfBooking(String noOfBooking) {
        this.noOfBooking = noOfBooking;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public int getPayStatus() {
        return PayStatus;
    }

    public void setPayStatus(int payStatus) {
        PayStatus = payStatus;
    }

    public int getTrackMode() {
        return TrackMode;
    }

    public void setTrackMode(int trackMode) {
        TrackMode = trackMode;
    }

    public String getToll() {
        return toll;
    }

    public void setToll(String toll) {
        this.toll = toll;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public String getStartkm() {
        return startkm;
    }

    public void setStartkm(String startkm) {
        this.startkm = startkm;
    }

    public String getEndkm() {
        return endkm;
    }

    public void setEndkm(String endkm) {
        this.endkm = endkm;
    }

    public String getTotalkm() {
        return totalkm;
    }

    public void setTotalkm(String totalkm) {
        this.totalkm = totalkm;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getTotaldate() {
        return totaldate;
    }

    public void setTotaldate(String totaldate) {
        this.totaldate = totaldate;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(String totaltime) {
        this.totaltime = totaltime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getPickupLat() {
        return PickupLat;
    }

    public void setPickupLat(String pickupLat) {
        PickupLat = pickupLat;
    }

    public String getPickUpLng() {
        return PickUpLng;
    }

    public void setPickUpLng(String pickUpLng) {
        PickUpLng = pickUpLng;
    }

    public String getDropLat() {
        return DropLat;
    }

    public void setDropLat(String dropLat) {
        DropLat = dropLat;
    }

    public String getDropLng() {
        return DropLng;
    }

    public void setDropLng(String dropLng) {
        DropLng = dropLng;
    }

    public String getDropDate() {
        return DropDate;
    }

    public void setDropDate(String dropDate) {
        DropDate = dropDate;
    }

    public String getDropTime() {
        return DropTime;
    }

    public void setDropTime(String dropTime) {
        DropTime = dropTime;
    }

    public int getRowNumber() {
        return RowNumber;
    }

    public void setRowNumber(int rowNumber) {
        RowNumber = rowNumber;
    }

    public int getBookingId() {
        return BookingId;
    }

    public void setBookingId(int bookingId) {
        BookingId = bookingId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getPNR() {
        return PNR;
    }

    public void setPNR(String pNR) {
        PNR = pNR;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getCompanyUserName() {
        return CompanyUserName;
    }

    public void setCompanyUserName(String companyUserName) {
        CompanyUserName = companyUserName;
    }

    public String getCompanyUserMobile() {
        return CompanyUserMobile;
    }

    public void setCompanyUserMobile(String companyUserMobile) {
        CompanyUserMobile = companyUserMobile;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getBookTypeName() {
        return BookTypeName;
    }

    public void setBookTypeName(String bookTypeName) {
        BookTypeName = bookTypeName;
    }

    public String getPickDate() {
        return PickDate;
    }

    public void setPickDate(String pickDate) {
        PickDate = pickDate;
    }

    public String getPickUpTime() {
        return PickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        PickUpTime = pickUpTime;
    }

    public String getPickupAdd() {
        return PickupAdd;
    }

    public void setPickupAdd(String pickupAdd) {
        PickupAdd = pickupAdd;
    }

    public String getPickupLandmark() {
        return PickupLandmark;
    }

    public void setPickupLandmark(String pickupLandmark) {
        PickupLandmark = pickupLandmark;
    }

    public String getInstructions() {
        return Instructions;
    }

    public void setInstructions(String instructions) {
        Instructions = instructions;
    }

    public String getDateOut() {
        return DateOut;
    }

    public void setDateOut(String dateOut) {
        DateOut = dateOut;
    }

    public String getTimeOut() {
        return TimeOut;
    }

    public void setTimeOut(String timeOut) {
        TimeOut = timeOut;
    }

    public String getDropAdd() {
        return DropAdd;
    }

    public void setDropAdd(String dropAdd) {
        DropAdd = dropAdd;
    }

    public String getDropLandmark() {
        return DropLandmark;
    }

    public void setDropLandmark(String dropLandmark) {
        DropLandmark = dropLandmark;
    }
}

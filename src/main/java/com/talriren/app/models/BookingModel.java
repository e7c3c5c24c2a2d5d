/*
 * Holds one booking's details as plain strings, plus a last-update Date, behind getters and
 * setters. It sorts bookings newest-first by that Date. The fields have no access modifier, so
 * other classes in this package can also read and write them directly.
 */
package com.talriren.app.models;

import java.util.Date;

public class BookingModel implements Comparable<BookingModel> {
    String booking_id;
    String date_booking;
    String merchant_name;
    String booking_name;
    String email;
    String mobile;
    String booking_notes;
    String services;
    String additionalServices;
    String merchant_id;
    String status;
    String date_created;
    /**
     * lastUpdated is the only Date field and the only field compareTo reads. date_booking and
     * date_created are plain strings and play no part in ordering.
     */
    Date lastUpdated;

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getAdditionalServices() {
        return additionalServices;
    }

    public void setAdditionalServices(String additionalServices) {
        this.additionalServices = additionalServices;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String getDate_booking() {
        return date_booking;
    }

    public void setDate_booking(String date_booking) {
        this.date_booking = date_booking;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getBooking_name() {
        return booking_name;
    }

    public void setBooking_name(String booking_name) {
        this.booking_name = booking_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBooking_notes() {
        return booking_notes;
    }

    public void setBooking_notes(String booking_notes) {
        this.booking_notes = booking_notes;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    /**
     * Reverses the natural order by calling compareTo on the argument's date with this booking's
     * date. If this booking was updated at 10:00 and the other at 12:00, the result is positive,
     * so sorting a list puts the most recently updated booking first. Both lastUpdated values must
     * be non-null, or Date.compareTo throws a NullPointerException.
     */
    @Override
    public int compareTo(BookingModel bookingModel) {
        return bookingModel.getLastUpdated().compareTo(this.getLastUpdated());
    }
}

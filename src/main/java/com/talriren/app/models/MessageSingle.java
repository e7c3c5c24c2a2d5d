/*
 * Holds one chat message tied to a booking id, with vehicle, text, sender id and name, timestamp,
 * booking type and a thumbnail. The five-argument constructor fills the core fields, and the rest
 * come from setters. Messages sort newest-first by time.
 */
package com.talriren.app.models;

import android.support.annotation.NonNull;

import java.util.Date;

public class MessageSingle implements Comparable<MessageSingle>{
    private String vehicle;
    private  String message;
    private String senderId;
    private String senderName;
    /**
     * time is the only field compareTo reads, and it must be non-null on both messages being
     * compared.
     */
    private Date time;
    private String bookingid;
    private String bookingType;
    private String userThumb;

    public MessageSingle() {
    }

    public MessageSingle(String vehicle, String message, String senderName, Date time, String bookingid) {
        this.vehicle = vehicle;
        this.message = message;
        this.senderName = senderName;
        this.time = time;
        this.bookingid = bookingid;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    @Override
    public int compareTo(@NonNull MessageSingle messageSingle) {
        return messageSingle.getTime().compareTo(getTime());
    }

    public String getUserThumb() {
        return userThumb;
    }

    public void setUserThumb(String userThumb) {
        this.userThumb = userThumb;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getBookingid() {
        return bookingid;
    }

    public void setBookingid(String bookingid) {
        this.bookingid = bookingid;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }
}

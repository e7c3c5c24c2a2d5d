/*
 * Immutable entry set once by the constructor: the message text, the date text, and the
 * OrderStatus that picks its marker.
 */
package com.talriren.app.models;

/**
 * One status step of a booking or accident timeline.
 */
public class TimeLineModel {
    private String message;
    private String date;
    /**
     * A value other than INACTIVE or ACTIVE, or null, is drawn with the completed marker by
     * TimeLineAdapter.
     */
    private OrderStatus status;

    public TimeLineModel(String message, String date, OrderStatus status) {
        this.message = message;
        this.date = date;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public OrderStatus getStatus() {
        return status;
    }
}

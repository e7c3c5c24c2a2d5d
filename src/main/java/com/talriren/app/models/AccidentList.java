/*
 * Plain holder of an accident report's text fields, filled through setters, together with a
 * last-updated time. That time has no getter and is read only by compareTo.
 */
package com.talriren.app.models;

import android.support.annotation.NonNull;

import java.util.Date;

/**
 * One accident report of the client. date is the raw "date_created" text; natural order is newest
 * lastUpdated first, with a missing lastUpdated last.
 */
public class AccidentList implements Comparable<AccidentList> {
    private String id;
    /**
     * Kept as the server's text; ordering never reads it.
     */
    private String date;
    private String engine;
    private String location;
    private String make;
    private String model;
    private String status;
    private Date lastUpdated;

    public AccidentList() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public int compareTo(@NonNull AccidentList other) {
        // When this report is undated, it ties with another undated report and goes after any
        // dated one.
        if (lastUpdated == null) return other.lastUpdated == null ? 0 : 1;
        if (other.lastUpdated == null) return -1;
        // The operands are swapped to sort descending. With this = March 5 and other = January 2,
        // January.compareTo(March) is negative, so the March report comes first.
        return other.lastUpdated.compareTo(lastUpdated);
    }
}

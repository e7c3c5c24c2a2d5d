/*
 * Mutable holder of one quotation's id, detail, cost, services and status text. Each is a string
 * left null until its setter runs.
 */
package com.talriren.app.models;

/**
 * One quotation of an accident report.
 */
public class QuotationList {
    private String id;
    private String detail;
    /**
     * Stored as text, so currency signs or formatting come through as given; nothing here
     * calculates with it.
     */
    private String cost;
    private String services;
    private String statusText;

    public QuotationList() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}

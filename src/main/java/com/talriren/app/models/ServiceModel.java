package com.talriren.app.models;

/**
 * One service of an offer with its cost text (Kotlin properties name, cost).
 */
public class ServiceModel {
    private String name;
    private String cost;

    public ServiceModel(String name, String cost) {
        this.name = name;
        this.cost = cost;
    }

    public String getName() {
        return name;
    }

    public String getCost() {
        return cost;
    }
}

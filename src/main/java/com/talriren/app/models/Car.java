package com.talriren.app.models;

/**
 * A car of the client. id stays null for a car typed in by hand, so booking sends its details
 * instead of a vehicle id; transmission is never set and reads null.
 */
public class Car {
    private String id;
    private String make;
    private String model;
    private String year;
    private String engine;
    private String bodyType;
    private String transmission;

    public Car() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getTransmission() {
        return transmission;
    }
}

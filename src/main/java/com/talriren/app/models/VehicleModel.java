/*
 * Mutable holder of a vehicle's make, model and engine capacity, all as strings left null until
 * set.
 */
package com.talriren.app.models;

/**
 * A vehicle an offer applies to (Kotlin properties makeName, modelName, engineCapacity).
 */
public class VehicleModel {
    private String makeName;
    private String modelName;
    /**
     * Text rather than a number, so values are shown or compared exactly as given.
     */
    private String engineCapacity;

    public VehicleModel() {
    }

    public String getMakeName() {
        return makeName;
    }

    public void setMakeName(String makeName) {
        this.makeName = makeName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getEngineCapacity() {
        return engineCapacity;
    }

    public void setEngineCapacity(String engineCapacity) {
        this.engineCapacity = engineCapacity;
    }
}

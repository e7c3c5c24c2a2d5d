package com.talriren.app.models;

/**
 * A make of an offer tier with its chip selection. Both isSelected() (Kotlin property isSelected)
 * and getSelected() read the same flag.
 */
public class MakeModel {
    private String name;
    private boolean selected;

    public MakeModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package com.talriren.app.models;

/**
 * A service row of the full-service list with its check state.
 */
public class FullService {
    private String name;
    private boolean selected;

    public FullService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

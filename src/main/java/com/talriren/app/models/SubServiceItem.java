/*
 * Mutable holder for a service the client can choose: an id, a name, and a selected flag that
 * starts false.
 */
package com.talriren.app.models;

/**
 * A service the client can choose; equality is by reference (callers compare ids).
 */
public class SubServiceItem {
    private String id;
    private String name;
    private boolean selected;

    public SubServiceItem() {
    }

    /**
     * Takes the name first and the id second, the reverse of the field order.
     */
    public SubServiceItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

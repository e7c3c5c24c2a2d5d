/*
 * Immutable triple of strings, set once by the constructor and read back through getters when an
 * analytics event is logged.
 */
package com.talriren.app.models;

/**
 * Item id, name and content type of an analytics select-content event.
 */
public class FirebaseEventItem {
    private String itemId;
    private String itemName;
    private String contentType;

    /**
     * No argument is checked, so any of them may be null.
     */
    public FirebaseEventItem(String itemId, String itemName, String contentType) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.contentType = contentType;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getContentType() {
        return contentType;
    }
}

/*
 * Mutable holder for one offer card, filled through setters and read through getters.
 */
package com.talriren.app.models;

/**
 * An offer card (Kotlin properties id, title, imageUrl, discount, dateTill).
 */
public class OfferItem {
    private String id;
    /**
     * An int, so an offer whose discount is never set reads 0.
     */
    private int discount;
    /**
     * Kept as text and never parsed here.
     */
    private String dateTill;
    private String imageUrl;
    private String title;

    /**
     * Leaves every String field null until its setter runs.
     */
    public OfferItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getDateTill() {
        return dateTill;
    }

    public void setDateTill(String dateTill) {
        this.dateTill = dateTill;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

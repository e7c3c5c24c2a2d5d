/*
 * Mutable holder for one workshop row: text fields for name, image, location, prices and rating,
 * plus a numeric distance. Values arrive through setters and stay null, or 0.0 for distance, until
 * set.
 */
package com.talriren.app.models;

/**
 * A workshop of the search results, also the current workshop of a booking. time is never set and reads null.
 */
public class WorkshopModel {
    private String id;
    private String name;
    private String image;
    private String location;
    /**
     * Price, discount percent and discounted price are separate texts; nothing here derives one
     * from another.
     */
    private String price;
    private String discountPercent;
    private String discountPrice;
    private String rating;
    /**
     * The number of ratings, kept as text beside rating.
     */
    private String totalrated;
    private String priceRange;
    /**
     * The only numeric field, so rows can be ordered by it without parsing. An unset distance
     * reads 0.0 and would sort as the nearest.
     */
    private double distance;
    private String time;

    public WorkshopModel() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTotalrated() {
        return totalrated;
    }

    public void setTotalrated(String totalrated) {
        this.totalrated = totalrated;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }
}

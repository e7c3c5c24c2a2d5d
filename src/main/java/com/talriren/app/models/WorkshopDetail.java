/*
 * Mutable holder of one merchant's detail fields. All are strings, left null until their setters
 * run, and each setter simply overwrites its field.
 */
package com.talriren.app.models;

/**
 * One merchant's detail screen data (names as the screen spells them); repeated setters keep the last value.
 */
public class WorkshopDetail {
    private String id;
    private String name;
    private String location;
    /**
     * The certification flag is kept as text, not as a boolean, so readers compare its string.
     */
    private String warashcertified;
    private String status;
    private String openhours;
    /**
     * Latitude and the longitude below are text; making a map position from them means parsing,
     * and Double.parseDouble throws on null or empty text.
     */
    private String latitude;
    private String lomgitude;
    private String image;
    /**
     * Rating and rating count stay as the text they were set to.
     */
    private String rating;
    private String ratingcount;
    /**
     * Facilities are held as one string, not as a list.
     */
    private String faciities;
    /**
     * These three fields describe a single review, not a list of reviews.
     */
    private String review_Date;
    private String review_Desc;
    private String review_name;

    public WorkshopDetail() {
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

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWarashcertified() {
        return warashcertified;
    }

    public void setWarashcertified(String warashcertified) {
        this.warashcertified = warashcertified;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOpenhours() {
        return openhours;
    }

    public void setOpenhours(String openhours) {
        this.openhours = openhours;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLomgitude() {
        return lomgitude;
    }

    public void setLomgitude(String lomgitude) {
        this.lomgitude = lomgitude;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setRatingcount(String ratingcount) {
        this.ratingcount = ratingcount;
    }

    public void setFaciities(String faciities) {
        this.faciities = faciities;
    }

    public void setReview_Date(String review_Date) {
        this.review_Date = review_Date;
    }

    public void setReview_Desc(String review_Desc) {
        this.review_Desc = review_Desc;
    }

    public void setReview_name(String review_name) {
        this.review_name = review_name;
    }
}

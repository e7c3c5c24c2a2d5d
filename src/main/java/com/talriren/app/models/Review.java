/*
 * Mutable holder of one review's author name, date, rating and text. All are strings left null
 * until their setters run.
 */
package com.talriren.app.models;

/**
 * One review of a workshop; rating is the raw text, e.g. "3.5".
 */
public class Review {
    private String name;
    private String date;
    /**
     * Stored exactly as given; a reader that needs a number must parse it and handle null.
     */
    private String rating;
    private String review;

    public Review() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }
}

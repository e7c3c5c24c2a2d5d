package com.talriren.app.models;

/**
 * One star-count row of a workshop's rating chart; holds nothing yet.
 */
public class RatingModel {

    public RatingModel() {
    }
}

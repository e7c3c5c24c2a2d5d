// Stand-in for com.codemybrainsout:ahoy-onboarding (not served): one onboarding page, an image with a title and a description.
package com.codemybrainsout.onboarder;

/**
 * Holds one page's title, description, image id, and the colors and sizes set later.
 */
public class AhoyOnboarderCard {

    final String title;
    final String description;
    final int imageResourceId;
    int titleColor;
    int descriptionColor;
    float titleTextSize;
    float descriptionTextSize;

    public AhoyOnboarderCard(String title, String description, int imageResourceId) {
        this.title = title;
        this.description = description;
        this.imageResourceId = imageResourceId;
    }

    public void setTitleColor(int colorRes) {
        titleColor = colorRes;
    }

    public void setDescriptionColor(int colorRes) {
        descriptionColor = colorRes;
    }

    public void setTitleTextSize(float sp) {
        titleTextSize = sp;
    }

    public void setDescriptionTextSize(float sp) {
        descriptionTextSize = sp;
    }
}

/*
 * Holds a selectable entry with a name, an index, and an image given either as a Drawable or as an
 * int. The constructor used decides which image field is filled, and the other keeps its default
 * of null or 0. Only the selection flag is private, and it changes through setSelected.
 */
package com.talriren.app.models;

import android.graphics.drawable.Drawable;

public class ParentServiceModel {
   public String name;
    public  Drawable image;
    public int intImage;
    public  int index;
    private boolean isSelected;

    public ParentServiceModel(String name, Drawable image, int index) {
        this.name = name;
        this.image = image;
        this.index = index;
    }


    public ParentServiceModel(String name, int intImage, int index) {
        this.name = name;
        this.intImage = intImage;
        this.index = index;
    }

    /**
     * index is left at 0 here, so entries built this way all share index 0.
     */
    public ParentServiceModel(String name, Drawable image) {
        this.name = name;
        this.image = image;
    }

    public ParentServiceModel(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

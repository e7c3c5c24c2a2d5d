/*
 * Holds a pricing tier with id, name, price, discount and a list of MakeModel entries, all filled
 * through setters. Until a setter runs, the numbers are 0 and the name and list are null. Price
 * and discount are stored side by side, and no calculation combines them here.
 */
package com.talriren.app.models;

import java.util.ArrayList;

public class TierModel {
   private double price;
   private int tierId;
   private double discount;
   private String tierName;
   private ArrayList<MakeModel> makes;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getTierId() {
        return tierId;
    }

    public void setTierId(int tierId) {
        this.tierId = tierId;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getTierName() {
        return tierName;
    }

    public void setTierName(String tierName) {
        this.tierName = tierName;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this tier's
     * makes.
     */
    public ArrayList<MakeModel> getMakes() {
        return makes;
    }

    public void setMakes(ArrayList<MakeModel> makes) {
        this.makes = makes;
    }
}

package com.talriren.app.models;

/**
 * A car make in the make picker; toString gives the name the picker matches on.
 */
public class Make {
    private String makeName;

    public Make(String makeName) {
        this.makeName = makeName;
    }

    public String getMakeName() {
        return makeName;
    }

    @Override
    public String toString() {
        return makeName;
    }
}

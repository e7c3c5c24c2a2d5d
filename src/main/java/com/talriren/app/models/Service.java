package com.talriren.app.models;

/**
 * A workshop found by the name search: merchant id, name and logo url.
 */
public class Service {
    private String id;
    private String name;
    private String image;

    public Service(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}

package com.zalderex.track.activities;

/**
 * One tile of the vehicle-info grid: a label, its value and an icon.
 */
public class VehicleInfoModel {
    String name, status;
    int image;

    public VehicleInfoModel(String name, String status, int image) {
        this.name = name;
        this.status = status;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getImage() {
        return image;
    }
}

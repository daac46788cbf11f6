/*
 * Holds a wine's distillery details as strings read from JSON; unlike the event and article models
 * it is not Serializable, so it cannot go into an Intent extra as it stands.
 */
package com.briravia.ispritis.model;

/**
 * The distillery of a wine; fields are named after the JSON keys.
 */
public class DistilleryInfoModel {
    String image;
    String region;
    String name;
    String production;
    String distillery_status;

    public String getImage() {
        return image;
    }

    public String getRegion() {
        return region;
    }

    public String getName() {
        return name;
    }

    public String getProduction() {
        return production;
    }

    public String getDistillery_status() {
        return distillery_status;
    }
}

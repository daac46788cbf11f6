/*
 * Holds one delivery address in the shape of the JSON. It is Serializable so it can travel in
 * Intent extras, both into ActivePayActivity and back from the address list.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;

/**
 * A delivery address; fields are named after the JSON keys.
 */
public class AddressModel implements Serializable {
    /**
     * Kept as a string; ActivePayActivity sends it unchanged as address_id.
     */
    String id;
    String name;
    String mobile;
    String mobile_show;
    String region;
    String address;
    /**
     * The only field with a setter, so the default mark can be changed on an object that is
     * already loaded.
     */
    int is_default;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobile_show() {
        return mobile_show;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}

/*
 * A Serializable, read-only holder of one wine's details. Because it is Serializable and keeps its
 * images in an ArrayList, the whole object can travel in an Intent or Bundle extra.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A wine as the server sends it; fields are named after the JSON keys.
 */
public class WineModel implements Serializable {
    int id;
    ArrayList<String> image;
    String title;
    String title_en;
    String country;
    String vol;
    String time;
    String content;
    /**
     * star, price and score are floats, while vol, cl and price_range stay strings exactly as
     * received.
     */
    float star;
    String country_image;
    String wine_type;
    String cl;
    float price;
    String price_range;
    float score;
    int want_num;
    int drink_num;
    /**
     * Kept as a plain string; nothing here checks its form.
     */
    String share_url;

    public int getId() {
        return id;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String getCountry() {
        return country;
    }

    public String getVol() {
        return vol;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public float getStar() {
        return star;
    }

    public String getCountry_image() {
        return country_image;
    }

    public String getWine_type() {
        return wine_type;
    }

    public String getCl() {
        return cl;
    }

    public float getPrice() {
        return price;
    }

    public String getPrice_range() {
        return price_range;
    }

    public float getScore() {
        return score;
    }

    public int getWant_num() {
        return want_num;
    }

    public int getDrink_num() {
        return drink_num;
    }

    public String getShare_url() {
        return share_url;
    }
}

/*
 * Holds the summary of an event for the home list: picture, title, start and end time, id, and a
 * price kept as a string, as in ActiveModel.
 */
package com.briravia.ispritis.model;

/**
 * An activity in the home list; fields are named after the JSON keys.
 */
public class HomeActivityListModel {
    String image;
    String title;
    String time_start;
    String time_end;
    String price;
    int id;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getTime_start() {
        return time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public String getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }
}

/*
 * A Serializable holder for one remind card, plus a static helper. The helper turns an org.json
 * array into a list of cards by handing its text to Gson through JsonUtils.
 */
package com.briravia.ispritis.model;

import com.briravia.ispritis.myutils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A remind card (a bottle kept at a bar); fields are named after the JSON keys.
 */
public class RemindCardModel implements Serializable {
    String id;
    String address;
    String number;
    String title;
    String day;
    String time;
    ArrayList<String> image;
    String note;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns the list itself, so changes made through it reach this card.
     */
    public ArrayList<String> getImage() {
        return image;
    }

    public String getNote() {
        return note;
    }

    /**
     * Returns null, not an empty list, for a null or empty array.
     */
    public static ArrayList<RemindCardModel> jsonArray2Models(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // RemindCardModel objects. A malformed array also gives null through JsonUtils, just as an
        // empty one does.
        return JsonUtils.fromJson(array.toString(), new TypeToken<ArrayList<RemindCardModel>>() {
        }.getType());
    }
}

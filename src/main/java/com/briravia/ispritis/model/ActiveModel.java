/*
 * Holds one event in the shape of the server's JSON. The event and all its nested types are
 * Serializable, so a whole event can travel in an Intent extra, as ActivePayActivity's launcher
 * sends it. The nested types cover the joiner avatars, the organizer and the body blocks, which
 * reuse the article block and add a list of pictures.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An activity (event) with its body blocks; fields are named after the JSON keys.
 */
public class ActiveModel implements Serializable {
    /**
     * Sent as the id parameter when ActivePayActivity places an order.
     */
    int id;
    String title;
    ArrayList<String> top_image;
    String share_url;
    ArrayList<String> label;
    String time_start;
    String time_end;
    String time;
    String deadline;
    String address;
    /**
     * Kept as a string; ActivePayActivity turns it into a BigDecimal and multiplies it by the
     * count.
     */
    String price;
    /**
     * Places left; ActivePayActivity will not let the ordered count go above this.
     */
    int inventory;
    String number;
    Participate participate;
    Organizers organizers;
    ArrayList<String> activity_image;
    ArrayList<Content> content;
    int is_pay;
    int is_not_time;
    /**
     * When 1, ActivePayActivity shows the address row, requires an address before paying and sends
     * address_id.
     */
    int is_address;
    /**
     * Coordinates stay strings; MapActivity takes them as strings and parses them itself.
     */
    String longitude;
    String latitude;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getTop_image() {
        return top_image;
    }

    public String getShare_url() {
        return share_url;
    }

    public ArrayList<String> getLabel() {
        return label;
    }

    public String getTime_start() {
        return time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public String getTime() {
        return time;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getAddress() {
        return address;
    }

    public String getPrice() {
        return price;
    }

    public int getInventory() {
        return inventory;
    }

    public String getNumber() {
        return number;
    }

    public Participate getParticipate() {
        return participate;
    }

    public Organizers getOrganizers() {
        return organizers;
    }

    public ArrayList<String> getActivity_image() {
        return activity_image;
    }

    public ArrayList<Content> getContent() {
        return content;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public int getIs_not_time() {
        return is_not_time;
    }

    public int getIs_address() {
        return is_address;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Wraps the list of joiners, which arrives as an object under participate rather than as a
     * bare array.
     */
    public static class Participate implements Serializable {
        ArrayList<Joiner> list;

        public ArrayList<Joiner> getList() {
            return list;
        }
    }

    /**
     * A single joiner; only the avatar URL is kept.
     */
    public static class Joiner implements Serializable {
        String head_image;

        public String getHead_image() {
            return head_image;
        }
    }

    public static class Organizers implements Serializable {
        String image;
        String name;
        String contact;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getContact() {
            return contact;
        }
    }

    /**
     * One body block as in an article (1 text, 2 image with its URL in content, 3 wine card); here "image" is always
     * a list, the wine card's pictures.
     */
    public static class Content extends ArticleModel.Content {
        /**
         * The parent block declares no image field, so this list is the only picture data the
         * block carries.
         */
        ArrayList<String> image;

        public ArrayList<String> getImage() {
            return image;
        }
    }
}

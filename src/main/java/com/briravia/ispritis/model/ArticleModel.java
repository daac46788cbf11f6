/*
 * Holds an article or circle post in the shape of the server's JSON, with its body as a list of
 * typed blocks. It is Serializable so it can go in an Intent extra. Its block type is the base
 * that ActiveModel.Content extends for event bodies.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An article (type 1) or circle post (type 2); fields are named after the JSON keys.
 */
public class ArticleModel implements Serializable {
    int id;
    int type;
    String image;
    String head_image;
    String title;
    String paper;
    String nickname;
    String time;
    String date;
    int is_vip;
    int level;
    int like_num;
    /**
     * Blocks are read through Content, whose type picks which of its fields apply.
     */
    ArrayList<Content> content;
    int customer_id;
    String share_url;
    int integral;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getTitle() {
        return title;
    }

    public String getPaper() {
        return paper;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getLevel() {
        return level;
    }

    public int getLike_num() {
        return like_num;
    }

    public ArrayList<Content> getContent() {
        return content;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getIntegral() {
        return integral;
    }

    /**
     * One body block: 1 text, 2 image, 3 wine card. Its "image" key is a string in some blocks
     * and an array in others, so it is not a field here; readers take it from the raw JSON.
     */
    public static class Content implements Serializable {
        /**
         * The fields are package-private, so ActiveModel.Content in the same package sees them
         * while adding its own picture list.
         */
        int type;
        String content;
        int image_width;
        int image_height;
        String title;
        String country;
        String vol;
        int id;

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public int getImage_width() {
            return image_width;
        }

        public int getImage_height() {
            return image_height;
        }

        public String getTitle() {
            return title;
        }

        public String getCountry() {
            return country;
        }

        public String getVol() {
            return vol;
        }

        public int getId() {
            return id;
        }
    }
}

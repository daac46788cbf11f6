/*
 * Holds one comment together with the replies beneath it. The comment and its reply type are both
 * Serializable, so a comment can go in an Intent extra. CommentChildAdapter shows the replies as
 * nickname and content rows.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment on a wine or an article, with its replies in child; fields are named after the JSON
 * keys.
 */
public class CommentModel implements Serializable {
    int id;
    String head_image;
    int is_vip;
    String nickname;
    int level;
    String time;
    String content;
    /**
     * A float, so a rating can be fractional.
     */
    float star;
    /**
     * CommentChildAdapter treats a null list here as no replies.
     */
    ArrayList<Child> child;
    int article_id;

    public int getId() {
        return id;
    }

    public String getHead_image() {
        return head_image;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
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

    public ArrayList<Child> getChild() {
        return child;
    }

    public int getArticle_id() {
        return article_id;
    }

    /**
     * A reply to the comment.
     */
    public static class Child implements Serializable {
        String nickname;
        String content;

        public String getNickname() {
            return nickname;
        }

        public String getContent() {
            return content;
        }
    }
}

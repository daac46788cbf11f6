/*
 * A read-only holder with no setters, so values arrive only by reflection or from code in the same
 * package.
 */
package com.briravia.ispritis.model;

/**
 * A system notice; fields are named after the JSON keys.
 */
public class NoticeModel {
    int id;
    int type;
    String article_id;
    String title;
    String content;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

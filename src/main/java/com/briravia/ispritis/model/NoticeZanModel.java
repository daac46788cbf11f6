/*
 * Holds who liked an article (the initiate_ fields), when it happened, and a summary of the
 * article. All fields are package-private and have getters only.
 */
package com.briravia.ispritis.model;

/**
 * A like notice; fields are named after the JSON keys. ArticleInfo is shared with
 * NoticeCommentModel.
 */
public class NoticeZanModel {
    String initiate_head_image;
    ArticleInfo article_info;
    String initiate_nickname;
    String initiate_level;
    String time;
    String article_id;
    String initiate_id;

    public String getInitiate_head_image() {
        return initiate_head_image;
    }

    public ArticleInfo getArticle_info() {
        return article_info;
    }

    public String getInitiate_nickname() {
        return initiate_nickname;
    }

    public String getInitiate_level() {
        return initiate_level;
    }

    public String getTime() {
        return time;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getInitiate_id() {
        return initiate_id;
    }

    /**
     * An article summary that is also embedded in NoticeCommentModel, so a field added here
     * appears in both notice kinds.
     */
    public static class ArticleInfo {
        String image;
        String title;
        int type;

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }
}

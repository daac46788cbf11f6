/*
 * A data holder with no logic. Its fields are package-private and read only through getters, so
 * values arrive by reflection or from code in the same package. A Comment can carry a nested Child
 * reply. The article summary type is borrowed from NoticeZanModel, so both notice kinds share one
 * shape for it.
 */
package com.briravia.ispritis.model;

/**
 * A comment notice: the comment, the reply to it (is_null 1 when none) and the article.
 */
public class NoticeCommentModel {
    Comment comment;
    NoticeZanModel.ArticleInfo article_info;
    String time;
    String article_id;
    String initiate_id;

    public Comment getComment() {
        return comment;
    }

    public NoticeZanModel.ArticleInfo getArticle_info() {
        return article_info;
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

    public static class Comment {
        /**
         * The reply to this comment. Read getIs_null on it before showing any of its other fields.
         */
        Child child;
        String head_image;
        String nickname;
        String level;
        String content;

        public Child getChild() {
            return child;
        }

        public String getHead_image() {
            return head_image;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLevel() {
            return level;
        }

        public String getContent() {
            return content;
        }
    }

    public static class Child {
        /**
         * This is the only field Child has beyond the four display fields it shares with Comment.
         */
        int is_null;
        String head_image;
        String nickname;
        String level;
        String content;

        public int getIs_null() {
            return is_null;
        }

        public String getHead_image() {
            return head_image;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLevel() {
            return level;
        }

        public String getContent() {
            return content;
        }
    }
}

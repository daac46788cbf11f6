/*
 * Serializable value holder for a title and a paper text, each with a matching _en field, plus two
 * integer ids; every member is a plain getter or setter with no checks or conversion.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;

public class PaperModel implements Serializable{
    String paper;
    String paper_en;
    /**
     * Both ids stay 0 until their setters run, and the four strings stay null.
     */
    int classify_id;
    int spirits_type_id;
    String title;
    String title_en;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getPaper() {
        return paper;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public String getPaper_en() {
        return paper_en;
    }

    public void setPaper_en(String paper_en) {
        this.paper_en = paper_en;
    }

    public int getClassify_id() {
        return classify_id;
    }

    public void setClassify_id(int classify_id) {
        this.classify_id = classify_id;
    }

    public int getSpirits_type_id() {
        return spirits_type_id;
    }

    public void setSpirits_type_id(int spirits_type_id) {
        this.spirits_type_id = spirits_type_id;
    }
}

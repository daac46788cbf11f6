/*
 * Serializable model of one attribute: an aid, a name, three int flags and a list of ChildAttr
 * entries, each with its own acid, name, paper, is_search and distillery_id. MyWineAttrView shows
 * the name as a heading and lists the entries, making an entry clickable only when its paper is
 * non-empty.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;
import java.util.ArrayList;

/*
*wine的属性
 */
public class WineAttributeModel implements Serializable{

    String aid;
    String name;
    ArrayList<ChildAttr> child;
    /**
     * The three is_ flags are plain ints with no range check; unset they read 0.
     */
    int is_drink;
    int is_want;
    int is_dejiang;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public ArrayList<ChildAttr> getChild() {
        return child;
    }

    public void setChild(ArrayList<ChildAttr> child) {
        this.child = child;
    }

    public int getIs_drink() {
        return is_drink;
    }

    public void setIs_drink(int is_drink) {
        this.is_drink = is_drink;
    }

    public int getIs_want() {
        return is_want;
    }

    public void setIs_want(int is_want) {
        this.is_want = is_want;
    }

    public int getIs_dejiang() {
        return is_dejiang;
    }

    public void setIs_dejiang(int is_dejiang) {
        this.is_dejiang = is_dejiang;
    }


    /**
     * ChildAttr is an inner class, not a static one, so each instance holds its enclosing
     * WineAttributeModel: it must be created from one, and Java serialization of a ChildAttr
     * writes that enclosing model as well.
     */
    public class ChildAttr implements Serializable {

        String acid;
        String name;
        String paper;
        int is_search;
        int distillery_id;

        public String getAcid() {
            return acid;
        }

        public void setAcid(String acid) {
            this.acid = acid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }







        public int getIs_search() {
            return is_search;
        }

        public void setIs_search(int is_search) {
            this.is_search = is_search;
        }

        public String getPaper() {
            return paper;
        }

        public void setPaper(String paper) {
            this.paper = paper;
        }

        public int getDistillery_id() {
            return distillery_id;
        }

        public void setDistillery_id(int distillery_id) {
            this.distillery_id = distillery_id;
        }
    }
}

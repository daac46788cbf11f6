/*
 * Model of one classification read from JSON, holding a list of OChild entries in one of two
 * shapes, and able to travel between Android components as a Parcelable. jsonToModel picks the
 * shape from the first entry: when that entry has its own "child" array, hasZimu is true and each
 * OChild carries a zimu plus a list of Child items; otherwise each OChild carries acid, name and
 * name_en itself. jsonArray2ModelList applies jsonToModel to each element of an array. Parcel
 * writing and reading must keep the same field order at both levels.
 */
package com.briravia.ispritis.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WineClassifyModel implements Serializable,Parcelable{
    String aid;
    String name;
    String name_en;
    /**
     * Null until jsonToModel finds a non-empty "child" array; its entries follow the shape chosen
     * by hasZimu.
     */
    ArrayList<OChild> oChildren;
    boolean hasZimu;
    /**
     * Not part of the JSON; these two start null and are filled only through their setters or the
     * Parcel constructor.
     */
    String selectedChildname;
    String selectedChildAcid;

    /**
     * Android's Parcel machinery calls CREATOR to rebuild instances; newArray only allocates an
     * array of the requested size.
     */
    public static final Creator<WineClassifyModel> CREATOR = new Creator<WineClassifyModel>() {
        @Override
        public WineClassifyModel createFromParcel(Parcel in) {
            return new WineClassifyModel(in);
        }

        @Override
        public WineClassifyModel[] newArray(int size) {
            return new WineClassifyModel[size];
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them: aid, name, name_en, the two
     * selected fields, the OChild list, then hasZimu as one byte; a change on one side must be
     * made on the other.
     */
    protected WineClassifyModel(Parcel in) {
        aid = in.readString();
        name = in.readString();
        name_en = in.readString();
        selectedChildname = in.readString();
        selectedChildAcid = in.readString();
        oChildren =in.createTypedArrayList(OChild.CREATOR);
        // The boolean travels as a byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        hasZimu = in.readByte() != 0;
    }

    public String getSelectedChildAcid() {
        return selectedChildAcid;
    }

    public void setSelectedChildAcid(String selectedChildAcid) {
        this.selectedChildAcid = selectedChildAcid;
    }


    public String getSelectedChildname() {
        return selectedChildname;
    }

    public void setSelectedChildname(String selectedChildname) {
        this.selectedChildname = selectedChildname;
    }

    public WineClassifyModel(){}
    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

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

    public ArrayList<OChild> getoChildren() {
        return oChildren;
    }

    public void setoChildren(ArrayList<OChild> oChildren) {
        this.oChildren = oChildren;
    }

    public boolean isHasZimu() {
        return hasZimu;
    }

    public void setHasZimu(boolean hasZimu) {
        this.hasZimu = hasZimu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeString(selectedChildname);
        dest.writeString(selectedChildAcid);
        dest.writeTypedList(oChildren);
        dest.writeByte((byte) (hasZimu ? 1 : 0));
    }

    /**
     * OChild is static, so it can be created and parcelled without an enclosing model. From
     * jsonToModel, a grouped entry gets only zimu and children, a flat entry only acid, name and
     * name_en, and selectedChildname is never set.
     */
    public static class OChild implements Parcelable, Serializable {
        String selectedChildname;
        String zimu;
        String acid;
        String name;
        String name_en;
        ArrayList<Child> children;

        public static final Creator<OChild> CREATOR = new Creator<OChild>() {
            @Override
            public OChild createFromParcel(Parcel in) {
                return new OChild(in);
            }

            @Override
            public OChild[] newArray(int size) {
                return new OChild[size];
            }
        };

        public String getSelectedChildname() {
            return selectedChildname;
        }

        public void setSelectedChildname(String selectedChildname) {
            this.selectedChildname = selectedChildname;
        }

        public OChild() { }

        /**
         * The order must match writeToParcel below: zimu, acid, name, name_en, selectedChildname,
         * children.
         */
        protected OChild(Parcel in) {
            zimu = in.readString();
            acid = in.readString();
            name = in.readString();
            name_en = in.readString();
            selectedChildname = in.readString();
            // Each Child travels as a Serializable entry; a null list comes back null.
            children = in.readArrayList(Child.class.getClassLoader());
        }

        public String getName_en() {
            return name_en;
        }

        public void setName_en(String name_en) {
            this.name_en = name_en;
        }

        public ArrayList<Child> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<Child> children) {
            this.children = children;
        }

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

        public String getZimu() {
            return zimu;
        }

        public void setZimu(String zimu) {
            this.zimu = zimu;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(zimu);
            dest.writeString(acid);
            dest.writeString(name);
            dest.writeString(name_en);
            dest.writeString(selectedChildname);
            // writeList has no per-element CREATOR, so reading it back needs a ClassLoader that
            // can find Child, which the Parcel constructor passes in.
            dest.writeList(children);
        }
    }

    /**
     * jsonToModel puts Child items only inside grouped OChild entries and fills all four fields,
     * with "" for any key missing from the JSON.
     */
    public static class Child implements Serializable {
        String acid;
        String name;
        String name_en;
        String zimu;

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

        public String getName_en() {
            return name_en;
        }

        public void setName_en(String name_en) {
            this.name_en = name_en;
        }

        public String getZimu() {
            return zimu;
        }

        public void setZimu(String zimu) {
            this.zimu = zimu;
        }
    }

    //第一项带有child数组时，按字母(zimu)分组，否则child直接是属性项
    public static WineClassifyModel jsonToModel(JSONObject  jsonObject){
        // A null JSONObject gives back null rather than an empty model, and jsonArray2ModelList
        // passes that null on as a list entry.
        WineClassifyModel model = null;
        if (jsonObject != null){
            model = new WineClassifyModel();
            // optString returns "" for a missing key, so these fields are never null after
            // parsing, only possibly empty.
            model.setAid(jsonObject.optString("aid"));
            model.setName(jsonObject.optString("name"));
            model.setName_en(jsonObject.optString("name_en"));
            JSONArray childArray = jsonObject.optJSONArray("child");
            // A missing or empty "child" array leaves oChildren null and hasZimu false.
            if(childArray != null && childArray.length() > 0){
                ArrayList<OChild> oChildren = new ArrayList<>();
                JSONObject firstJSONObject = (JSONObject) childArray.opt(0);
                // Only the first entry decides the shape: if entry 0 has a "child" array, every
                // later entry is also read as a group, and a later entry without one simply gets
                // no children list.
                model.setHasZimu(firstJSONObject.optJSONArray("child") != null);
                for (int i = 0; i < childArray.length(); i++) {
                    OChild oChild = new OChild();
                    JSONObject oChildJson = childArray.optJSONObject(i);
                    if (model.hasZimu) {
                        oChild.setZimu(oChildJson.optString("zimu"));
                        JSONArray childs = oChildJson.optJSONArray("child");
                        // An empty or absent inner array leaves that OChild's children null rather
                        // than an empty list.
                        if (childs != null && childs.length() > 0) {
                            ArrayList<Child> newChilds = new ArrayList<>();
                            for (int j = 0; j < childs.length(); j++) {
                                JSONObject childJson = childs.optJSONObject(j);
                                Child child = new Child();
                                child.setZimu(childJson.optString("zimu"));
                                child.setName(childJson.optString("name"));
                                child.setName_en(childJson.optString("name_en"));
                                child.setAcid(childJson.optString("acid"));
                                newChilds.add(child);
                            }
                            oChild.setChildren(newChilds);
                        }
                    } else {
                        oChild.setAcid(oChildJson.optString("acid"));
                        oChild.setName(oChildJson.optString("name"));
                        oChild.setName_en(oChildJson.optString("name_en"));
                    }
                    oChildren.add(oChild);
                }
                model.setoChildren(oChildren);
            }
        }
        return model;
    }
    /**
     * Turns each element of a JSON array into a model, keeping their order; a null or empty array
     * gives null, not an empty list, and an element that is not an object becomes a null entry
     * through jsonToModel.
     */
    public static ArrayList<WineClassifyModel> jsonArray2ModelList(JSONArray array){
        ArrayList<WineClassifyModel> newArray = null;
        if(array != null && array.length() > 0){
            newArray = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                newArray.add(jsonToModel(array.optJSONObject(i)));
            }
        }
        return newArray;
    }
}

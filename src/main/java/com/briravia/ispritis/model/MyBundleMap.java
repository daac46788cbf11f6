/*
 * Serializable holder for one String-to-String map; the setter keeps the given map itself and the
 * getter returns it.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;
import java.util.Map;

/*
*这个类用来封装需要传递的键值对
 */
public class MyBundleMap implements Serializable {
    Map<String,String> stingMap;

    public Map<String, String> getStingMap() {
        return stingMap;
    }

    public void setStingMap(Map<String, String> stingMap) {
        this.stingMap = stingMap;
    }
}

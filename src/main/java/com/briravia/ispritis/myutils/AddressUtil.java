/*
 * Each call opens the given SQLite file read-only, runs one query and packs the rows into a
 * two-entry map. The public methods differ only in table and parent filter. Rows come sorted by
 * id, so index i in the id list and in the name list describe the same row.
 */
package com.briravia.ispritis.myutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the area database (tables province, city and zone). Key 0 of a result holds one map
 * name -> Integer id per row, key 1 the names in the same order.
 */
public class AddressUtil {
    public static Map<Integer, List> getProvince(File db) {
        return query(db, "SELECT id, name FROM province ORDER BY id", null);
    }

    public static Map<Integer, List> getCityByPid(int pid, File db) {
        return query(db, "SELECT id, name FROM city WHERE pid = ? ORDER BY id", new String[]{String.valueOf(pid)});
    }

    public static ArrayList<String> getAreaByPid(int pid, File db) {
        // Casting entry 1 is sound because query always stores the names ArrayList under that key.
        return (ArrayList<String>) query(db, "SELECT id, name FROM zone WHERE pid = ? ORDER BY id", new String[]{String.valueOf(pid)}).get(1);
    }

    private static Map<Integer, List> query(File db, String sql, String[] args) {
        ArrayList<HashMap> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // Each row gets its own single-entry map, so two rows with the same name never
            // overwrite each other. With no matching rows, both lists are still present and empty.
            HashMap<String, Integer> map = new HashMap<>();
            map.put(cursor.getString(1), cursor.getInt(0));
            ids.add(map);
            names.add(cursor.getString(1));
        }
        cursor.close();
        database.close();
        Map<Integer, List> result = new HashMap<>();
        result.put(0, ids);
        result.put(1, names);
        return result;
    }
}

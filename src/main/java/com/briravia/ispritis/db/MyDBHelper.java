/*
 * Opens the app's SQLite database, iSpiritsDB, at version 1 and creates its single userinfo table
 * the first time it is opened. onUpgrade is empty, so the schema is whatever onCreate defined when
 * the database was first created.
 */
package com.briravia.ispritis.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {

    public MyDBHelper(Context context) {
        // Raising this version number runs onUpgrade, which changes nothing, so edits to onCreate
        // only affect fresh installs.
        super(context, "iSpiritsDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id column aliases the rowid. is_vip has no declared type, so SQLite stores its
        // values exactly as they are given.
        db.execSQL(
                "CREATE TABLE userinfo(_id integer primary key," +
                        "nickname TEXT," +
                        "head_image TEXT," +
                        "level integer," +
                        "integral integer," +
                        "jifen_start integer," +
                        "jifen_end integer," +
                        "count_informs integer," +
                        "token TEXT," +
                        "is_qiandao integer,"+
                        "is_vip)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

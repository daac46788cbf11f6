/*
 * Keeps at most one user record in the userinfo table, always under _id 0. Saving deletes that row
 * and inserts a new one, reading queries it back, and deleting removes it. Each method opens the
 * database and closes it again before returning.
 */
package com.briravia.ispritis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briravia.ispritis.model.UserInfoModel;

public class UserInfoDBUtils {

    private Context mContext = null;
    private MyDBHelper dbHelper;

    public UserInfoDBUtils(Context context) {
        this.mContext = context;
        // Each instance creates its own helper on the given context.
        dbHelper = new MyDBHelper(mContext);
    }

    /**
     * 保存用户信息
     *
     * @param userModel 用户实体类
     */
    public void saveUserInfo(UserInfoModel userModel) {
        // The old row must go first, because inserting a second row with _id 0 would hit the
        // primary key, and insert reports that failure by returning -1 rather than throwing.
        deleteUserInfo();
        SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The fixed _id of 0 is what keeps the table to a single user.
        values.put("_id", 0);
        values.put("nickname", userModel.getNickname());
        values.put("head_image", userModel.getHead_image());
        values.put("level", userModel.getLevel());
        values.put("integral", userModel.getIntegral());
        values.put("jifen_start", userModel.getJifen_start());
        values.put("jifen_end", userModel.getJifen_end());
        values.put("count_informs", userModel.getCount_informs());
        values.put("token", userModel.getToken());
        values.put("is_qiandao", userModel.is_qiandao());
        values.put("is_vip", userModel.getIs_vip());
        dbWrite.insert("userinfo", null, values);
        // The database is closed after every call, so a handle is never kept between calls.
        dbWrite.close();
    }

    /**
     * 读取用户信息
     *
     * @return 用户实体类
     */
    public UserInfoModel getUserInfo() {
        // This stays null when no row with _id 0 exists.
        UserInfoModel userModel = null;
        SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
        // The text argument "0" still matches the integer _id, because SQLite converts it to a
        // number when comparing it with an integer-affinity column.
        Cursor cursor = dbRead.query("userinfo", null, "_id=?", new String[]{"0"}, null, null, null);
        // The primary key allows at most one matching row, so this loop body runs at most once.
        while (cursor.moveToNext()) {
            userModel = new UserInfoModel();
            userModel.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            userModel.setHead_image(cursor.getString(cursor.getColumnIndex("head_image")));
            userModel.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            userModel.setIntegral(cursor.getInt(cursor.getColumnIndex("integral")));
            userModel.setJifen_start(cursor.getInt(cursor.getColumnIndex("jifen_start")));
            userModel.setJifen_end(cursor.getInt(cursor.getColumnIndex("jifen_end")));
            userModel.setCount_informs(cursor.getInt(cursor.getColumnIndex("count_informs")));
            userModel.setToken(cursor.getString(cursor.getColumnIndex("token")));
            userModel.setIs_qiandao(cursor.getInt(cursor.getColumnIndex("is_qiandao")));
            userModel.setIs_vip(cursor.getInt(cursor.getColumnIndex("is_vip")));
        }
        // Closing the cursor matters because MyApplication's StrictMode policy ends the process
        // when a closable leaks.
        cursor.close();
        dbRead.close();
        return userModel;
    }

    /**
     * 删除用户信息
     */
    public void deleteUserInfo() {
        SQLiteDatabase writeDB = dbHelper.getWritableDatabase();
        // Deleting when no row exists just removes nothing.
        writeDB.delete("userinfo", "_id=?", new String[]{"0"});
        writeDB.close();
    }
}

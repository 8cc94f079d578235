/*
 * Stores user profiles (nickname, sex, age, height, weight) in the UserInfoDB table of
 * DatabaseHelper's SQLite file, keyed by the autoincrement Id. As in DeviceDB, the constructor
 * creates the table and each method opens and closes its own writable connection. insertOrUpdate
 * chooses update or insert by whether the given Id already has a row, and its return value means
 * different things on each path.
 */
package com.vellenia.imcvt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vellenia.imcvt.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDB {
    private Context context;

    /**
     * A SQLException is only printed, so the constructor still returns when the table cannot be
     * made.
     */
    public void createTable() {
        try {
            SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
            String sql="CREATE TABLE IF NOT EXISTS UserInfoDB(Id INTEGER PRIMARY KEY AUTOINCREMENT,nickName VARCHAR(200),sex INTEGER,age INTEGER,height INTEGER,weight INTEGER)";
            db.execSQL(sql);
            db.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public UserInfoDB(Context context) {
        this.context=context;
        createTable();
    }


    /**
     * Returns the updated-row count from updateDataById (normally 1) when the Id exists, else the
     * new row id from insertData; an Id with no row, such as 0 since AUTOINCREMENT ids start at 1,
     * takes the insert path and the stored Id is then assigned by SQLite rather than taken from
     * userInfo.
     */
    public long insertOrUpdate(UserInfo userInfo){
        boolean isExit=queryUserInfoIsExitById(userInfo.getId());
        long row;
        if(isExit){
            row = updateDataById(userInfo);
        }else {
            row = insertData(userInfo);
        }
        return row;
    }

    public long insertData(UserInfo userInfo) {
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nickName", userInfo.getNickName());
        values.put("sex", userInfo.getSex());
        values.put("age", userInfo.getAge());
        values.put("height", userInfo.getHeight());
        values.put("weight", userInfo.getWeight());
        // The userInfo Id is not written; SQLite assigns it, and insert returns -1 on failure.
        long row = db.insert(TABLE_NAME, null, values);
        db.close();
        return row;
    }

    public long updateDataById(UserInfo userInfo) {
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nickName", userInfo.getNickName());
        values.put("sex", userInfo.getSex());
        values.put("age", userInfo.getAge());
        values.put("height", userInfo.getHeight());
        values.put("weight", userInfo.getWeight());
        // Id is the primary key, so this changes at most one row and returns 0 when no row has
        // that Id.
        long upDateRow = db.update(TABLE_NAME, values, "Id=?", new String[] { userInfo.getId()+"" });
        db.close();
        return upDateRow;
    }

    public List<UserInfo> queryUserInfo() {
        List<UserInfo> users = new ArrayList<UserInfo>();
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        String sql = "select * from "+TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor!=null&&cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
            user.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            user.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            user.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
            users.add(user);
        }
        cursor.close();
        db.close();
        return users;
    }

    /**
     * The id is an int concatenated into the SQL, so it cannot carry other text; since Id is the
     * primary key the list holds at most one user, and null is returned when none matches.
     */
    public UserInfo queryUserInfoById(int id) {
        List<UserInfo> users = new ArrayList<UserInfo>();
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        String sql = "select * from "+TABLE_NAME + " where Id="+ id ;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor!=null&&cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
            user.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            user.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            user.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
            users.add(user);
        }
        cursor.close();
        db.close();
        if(users.size()==0){
            return null;
        }
        return users.get(0);
    }

    public boolean queryUserInfoIsExitById(int id) {
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        // The id is quoted as text, but SQLite applies the INTEGER column's affinity to it, so '5'
        // still matches Id 5.
        String sql = "select * from "+TABLE_NAME +" where Id='"+id+"'";
        Cursor cursor = db.rawQuery(sql, null);
        int saveCount = cursor.getCount();
        cursor.close();
        db.close();
        if (saveCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    private static final String TABLE_NAME = "UserInfoDB";

    @SuppressWarnings("unused")
    private static final String TAG = "UserInfoDB";
}

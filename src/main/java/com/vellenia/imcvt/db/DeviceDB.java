/*
 * Stores BLE device records (name, MAC, password) in the DeviceDB table of DatabaseHelper's SQLite
 * file. The constructor creates the table if absent, and each method opens its own writable
 * connection through a fresh DatabaseHelper and closes it before returning. Records are matched on
 * the mac column, which the schema does not make unique.
 */
package com.vellenia.imcvt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellenia.imcvt.bean.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceDB {

    /**
     * Kept only to build a new DatabaseHelper in each method; no connection is held between calls.
     */
    private Context context;
    public void createTable() {
        // A SQLException is only printed, so the constructor still returns when the table cannot
        // be made.
        try {
            SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
            String sql="CREATE TABLE IF NOT EXISTS DeviceDB(Id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR(200),mac VARCHAR(200),psw VARCHAR(10))";
            db.execSQL(sql);
            db.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public DeviceDB(Context context) {
        this.context=context;
        createTable();
    }


    /**
     * Example: a device whose MAC already has a row is updated in place; a new MAC, or a null MAC
     * (which queryMacIsExitByMac reports as absent), is inserted as a new row.
     */
    public void insertOrUpdate(BleDevice dev){
        if(queryMacIsExitByMac(dev.getMac())){
            updateDataByMac(dev);
        }else {
            insertData(dev);
        }
    }

    public void insertData(BleDevice dev) {
        Log.d("","dlr insertData-------");
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", dev.getName());
        values.put("mac", dev.getMac());
        values.put("psw", dev.getPsw());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void updateDataByMac(BleDevice dev) {
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", dev.getName());
        values.put("mac", dev.getMac());
        values.put("psw", dev.getPsw());
        // Every row with a matching mac is rewritten, so duplicate MAC rows all take the same name
        // and password; Id is left unchanged.
        db.update(TABLE_NAME, values, "mac=?", new String[] { dev.getMac() });
        db.close();
    }

    /**
     * Returns every row as a BleDevice, or an empty list when the table is empty; columns are
     * found by name, so their schema order does not matter.
     */
    public List<BleDevice> queryDevice() {
        List<BleDevice> users = new ArrayList<BleDevice>();
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        String sql = "select * from "+TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor!=null&&cursor.moveToNext()) {
            BleDevice user = new BleDevice();
            user.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setMac(cursor.getString(cursor.getColumnIndex("mac")));
            user.setPsw(cursor.getString(cursor.getColumnIndex("psw")));
            users.add(user);
        }
        cursor.close();
        db.close();
        return users;
    }

    public List<BleDevice> queryDeviceByMac(String mac) {
        List<BleDevice> users = new ArrayList<BleDevice>();
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        String sql = "select * from "+TABLE_NAME + " where mac=?";
        // String.valueOf turns a null mac into the text null, so a null argument searches for that
        // literal string.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(mac) });
        while (cursor!=null&&cursor.moveToNext()) {
            BleDevice user = new BleDevice();
            user.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setMac(cursor.getString(cursor.getColumnIndex("mac")));
            user.setPsw(cursor.getString(cursor.getColumnIndex("psw")));
            users.add(user);
        }
        cursor.close();
        db.close();
        return users;
    }

    public boolean queryMacIsExitByMac(String mac) {
        // a SQL NULL comparison never matches
        if (mac == null) {
            return false;
        }
        SQLiteDatabase db=new DatabaseHelper(context).getWritableDatabase();
        String sql = "select * from "+TABLE_NAME +" where mac=?";
        Cursor cursor = db.rawQuery(sql, new String[] { mac });
        // Only the row count is used; any count above zero means the MAC exists, so duplicate rows
        // still give true.
        int saveCount = cursor.getCount();
        cursor.close();
        db.close();
        if (saveCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    private static final String TABLE_NAME = "DeviceDB";

    @SuppressWarnings("unused")
    private static final String TAG = "DeviceDB";
}

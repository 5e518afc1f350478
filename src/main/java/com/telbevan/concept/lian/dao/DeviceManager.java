/*
 * Stores and reads device records in the SQLite device table. Each method builds a new
 * DatabaseHelper, opens the database, runs one operation and closes it, so no connection outlives
 * a call and the methods need no call order. Delete and update match rows by serial_number, the
 * primary key, and queryAllDevice maps each row into a DeviceItem.
 */
package com.telbevan.concept.lian.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telbevan.concept.Log;
import com.telbevan.concept.lian.been.DeviceItem;
import com.telbevan.concept.lian.constant.Constant;

import java.util.ArrayList;

public class DeviceManager
{
    /**
     * A duplicate serial_number breaks the primary key. SQLiteDatabase.insert then returns -1
     * instead of throwing, so the stored row stays as it was and the call has no effect.
     */
    public static void addDevice(Context context, String sn, String deviceType, String name, String namedefault,String code) {


        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", sn);
        values.put("device_type", deviceType);
        values.put("name", name);
        values.put("namedefault", namedefault);
        values.put("code", code);

        db.insert("device", null, values);
        db.close();

    }


    /**
     * A serial number with no matching row deletes nothing and raises no error.
     */
    public static void deleteDevice (Context context, String sn) {

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        String whereClause = "serial_number = ?";
        String[] whereArgs = { sn };
        db.delete("device", whereClause, whereArgs);
        db.close();

    }

    /**
     * device_type is not put into values, so it keeps its stored value. An sn with no row changes
     * zero rows.
     */
    public static void updateDevice (Context context, String sn, String name, String namedefault ,String code)
    {

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("serial_number", sn);
        values.put("name", name);
        values.put("namedefault", namedefault);
        values.put("code", code);
        String whereClause = "serial_number = ?";
        String[] whereArgs = { sn };

        int result = db.update("device", values, whereClause, whereArgs);
        Log.e(Constant.TAG, "输入code.getText().toString()" + code);
        db.close();

    }

    /**
     * An empty table gives an empty list. The null return is reached only when query yields no
     * cursor.
     */
    public static ArrayList<DeviceItem> queryAllDevice(Context context) {

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        cursor = db.query("device", null, null, null, null, null, null);
        ArrayList<DeviceItem> mDeviceItems = new ArrayList<>();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                int id = cursor.getColumnIndex("serial_number");
                int name = cursor.getColumnIndex("name");
                int namedefault = cursor.getColumnIndex("namedefault");
                int code = cursor.getColumnIndex("code");
                int devicetype = cursor.getColumnIndex("device_type");
                String s = cursor.getString(id);
                String n = cursor.getString(name);
                String nd = cursor.getString(namedefault);
                String c = cursor.getString(code);
                String dt = cursor.getString(devicetype);


                DeviceItem deviceItem = new DeviceItem.DeviceItemBuilder()
                        .name(n)
                        .namedefault(nd)
                        .serialNumber(s)
                        .code(c)
                        .deviceType(dt)

                        .builder();
                mDeviceItems.add(deviceItem);

            }

            cursor.close();
            db.close();
            return mDeviceItems;
        }
        db.close();
        return null;

    }
}

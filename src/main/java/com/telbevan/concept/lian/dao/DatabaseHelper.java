/*
 * Opens the SQLite database through SQLiteOpenHelper and creates the device table the first time
 * the database is opened. Callers either construct the helper directly or share one instance
 * through getInstance.
 */
package com.telbevan.concept.lian.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "telbevan" SQLite file, whose single "device" table is keyed by serial_number.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  private final static int DATABASE_VERSION = 1;

  private final static String DATABASE_NAME = "telbevan";
  private final static String CREATE_SOCKET_TABLE = "CREATE TABLE if not exists device(device_type text,serial_number text, name text, namedefault text, code text, primary key(serial_number))";

  static DatabaseHelper mInstance = null;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);

  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_SOCKET_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("drop table if exists socket");

  }

  public boolean deleteDatabase(Context context) {
    return context.deleteDatabase(DATABASE_NAME);
  }

  /**
   * Synchronized so that concurrent first calls cannot build two instances. Once the instance
   * exists, the ctx argument of later calls is ignored.
   */
  public static synchronized DatabaseHelper getInstance(Context ctx) {

    if (mInstance == null) {
      mInstance = new DatabaseHelper(ctx);
    }

    return mInstance;
  }
}

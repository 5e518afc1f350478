/*
 * Thin static wrappers over SharedPreferences in private mode. Overloads without a file name use
 * the "Lian_Heater" file, and the others take the file name as pName. Each write opens an editor
 * and calls commit, which writes to storage synchronously.
 */
package com.telbevan.concept.lian.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {


    public static void putString(Context context, String name, String value) {
        SharedPreferences sp = context.getSharedPreferences("Lian_Heater",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(name, value);
        // The boolean from commit is discarded, so a failed write goes unnoticed.
        edit.commit();
    }

    public static void putString(Context context, String pName, String name,
                                 String value) {
        SharedPreferences sp = context.getSharedPreferences(pName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(name, value);
        edit.commit();
    }

    public static void putBoolean(Context context, String name, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("Lian_Heater",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(name, value);
        edit.commit();
    }

    public static String getStringValue(Context context, String name, String defVal) {
        // Delegates with "Lian_Heater", so it reads the same file as putString and putBoolean
        // without pName.
        return getStringValue(context, "Lian_Heater", name, defVal);
    }

    public static String getStringValue(Context context, String pName, String name, String defVal) {

        SharedPreferences sp = context.getSharedPreferences(pName,
                Context.MODE_PRIVATE);
        return sp.getString(name, defVal);
    }


    public static boolean getBooleanValue(Context context, String name, boolean defVal) {
        SharedPreferences sp = context.getSharedPreferences("Lian_Heater",
                Context.MODE_PRIVATE);
        // A key stored with a non-boolean type makes getBoolean throw ClassCastException instead
        // of returning defVal.
        return sp.getBoolean(name, defVal);
    }


}

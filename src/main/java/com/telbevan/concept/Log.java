/*
 * Each of the five levels forwards straight to android.util.Log with no debug switch, so these
 * lines are written in every build.
 */
package com.telbevan.concept;

/**
 * @作用：android.util.Log 的静态包装，msg 为 null 时输出 "null"
 */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}

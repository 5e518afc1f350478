/*
 * Each of the five levels checks LibConstant.IS_DEBUG at call time and logs through
 * android.util.Log only when it is true. The caller still builds the message string even when
 * nothing is logged.
 */
package com.telbevan.utils;

import android.util.Log;

import com.telbevan.common.LibConstant;

/**
 * @作用：SDK 日志，仅 LibConstant.IS_DEBUG 时输出；msg 为 null 时输出 "null"
 */
public class Lg {

	public static void v(String tag, String msg) {
		if (LibConstant.IS_DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (LibConstant.IS_DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (LibConstant.IS_DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (LibConstant.IS_DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (LibConstant.IS_DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}

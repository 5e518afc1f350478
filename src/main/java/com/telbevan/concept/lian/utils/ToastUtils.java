/*
 * Shows messages through one shared static Toast. The first call creates it and centers it; later
 * calls reuse it and change only its text and duration. A new message therefore replaces the one
 * on screen instead of queuing behind it.
 */
package com.telbevan.concept.lian.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 控制处理类，复用同一个Toast，避免重复弹出
 */
public final class ToastUtils {

    /**
     * Public and static, so any caller can replace it or set it to null, which makes the next call
     * create a fresh one.
     */
    public static Toast mToast = null;

    public static void showToastShortOnce(Context context,String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            // Gravity is set only when the toast is created; a reused toast stays centered. The
            // context argument is ignored once the toast exists.
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showToastShortOnce(Context context,int strId) {
        if (mToast == null) {
            // strId is a string resource ID that Toast resolves to text.
            mToast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(strId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showToastLongOnce(Context context,String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public static void showToastLongOnce(Context context,int strId) {
        if (mToast == null) {
            mToast = Toast.makeText(context, strId, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(strId);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }
}

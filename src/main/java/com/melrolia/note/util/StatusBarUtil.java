package com.melrolia.note.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class StatusBarUtil {

    private static final String TAG = StatusBarUtil.class.getSimpleName();

    private StatusBarUtil() {

    }

    //Get the status bar height.
    public static int getStatusBarHeight(Context context) {

        int statasbarHeight = 0;
        // Looks up the framework's hidden dimen id by reflection. Any failure, including a missing
        // field, returns 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");//Use reflect to get the internal R file.
            Object dimen = c.newInstance();//Create a new object
            Field field = c.getField("status_bar_height");//Get the field of the status_bar_height
            int resId = Integer.parseInt(field.get(dimen).toString());//Get the static resource id of the status_bar_height
            statasbarHeight = context.getResources().getDimensionPixelSize(resId);//Get the resource by resource id

        } catch (Exception e) {
            Log.e(TAG,"Get the status bar height error!");
        }

        return statasbarHeight;
    }
}

/*
 * Finds the device's default storage path by reflection, choosing a source once in the
 * constructor. It first tries getDefaultPath on a vendor class, then the platform StorageManager's
 * hidden getDefaultPath. If both fail, it stores the external storage directory as a fixed
 * fallback. getDefaultPath then returns the fallback, or the reflective result, or null if the
 * invocation fails.
 */
package com.melrolia.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.Method;

public class DefaultStoragePath {

    private static final String TAG = DefaultStoragePath.class.getSimpleName();
    private Method getDefaultPathMethod;
    private Object manager;
    private String fallbackPath = null;

    public DefaultStoragePath(Context context) {
        try {
            // Needs the class to exist with a public no-argument constructor; any failure here,
            // including a missing method, falls through to the platform service.
            Class<?> cls = Class.forName("com.mediatek.storage.StorageManagerEx");
            manager = cls.newInstance();
            getDefaultPathMethod = cls.getMethod("getDefaultPath");
        } catch (Exception e) {
            try {
                StorageManager sm = (StorageManager) context.
                        getSystemService(Context.STORAGE_SERVICE);
                Class<?> cls = sm.getClass();
                manager = sm;
                getDefaultPathMethod = cls.getMethod("getDefaultPath");
            } catch (Exception e1) {
                fallbackPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
    }

    public String getDefaultPath() {
        String defaultPath = null;

        if (null != fallbackPath) {
            defaultPath = fallbackPath;
        } else {
            try {
                // The cast expects a String result; any exception leaves defaultPath null.
                defaultPath = (String)getDefaultPathMethod.invoke(manager);
            } catch (Exception e) {
                Log.e(TAG, "IMPOSSIBLE, invoke fail.");
            }
        }

        return defaultPath;
    }
}

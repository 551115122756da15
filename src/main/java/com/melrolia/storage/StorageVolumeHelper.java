/*
 * Wraps one platform storage volume, held only as Object, and reads its path, description,
 * emulation flag and storage id by calling same-named public methods on it through reflection.
 * Each public getter resolves the Method with getMethod, then hands it to a matching invoke helper
 * that catches reflection failures, passes them to LogTool and keeps a fallback value. Fallbacks
 * differ by getter: an empty string for path and description, true for isEmulated and -1 for the
 * storage id.
 */
package com.melrolia.storage;

import android.content.Context;
import android.os.Build;

import com.melrolia.note.utility.LogTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolumeHelper {

    private static final String TAG = "StorageManagerHelper";

    /**
     * Must not be null, since every lookup calls getClass() on it; its class is whatever the
     * platform returned, so no method is checked at compile time.
     */
    private Object mStorageVolume;

    public StorageVolumeHelper(Object volume) {
        mStorageVolume = volume;
    }

    public String getPath() {
        String path = invokeGetPathMethod(getMethod("getPath"));
        if (path == null) {
            LogTool.logFE(TAG, "volume path is null.");
            path = "";
        }
        return path;
    }

    public String getDescription(Context context) {
        String description;
        // API level 16 and later use the getDescription(Context) overload and earlier levels the
        // no-argument form; the boolean passed along tells the invoke helper which argument list
        // to use.
        if (Build.VERSION.SDK_INT >= 16) {
            description = invokeGetDescriptionMethod(getMethod("getDescription", Context.class),
                    context, true);
        } else {
            description = invokeGetDescriptionMethod(getMethod("getDescription"), context, false);
        }
        if (description == null) {
            LogTool.logFE(TAG, "volume description is null.");
            description = "";
        }
        return description;
    }

    public boolean isEmulated() {
        return invokeIsEmulatedMethod(getMethod("isEmulated"));
    }

    /**
     * Uses Class.getMethod, so only public methods, declared or inherited, are found; a missing
     * one is passed to LogTool and yields null, which every invoke helper treats as failure.
     */
    private Method getMethod(String methodName, Class<?>... parameterTypes) {

        Method method = null;
        try {
            method = mStorageVolume.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            LogTool.logFE(TAG, "", e);
        }
        return method;
    }

    public int getStorageId() {
        return invokeGetStorageId(getMethod("getStorageId"));
    }

    private int invokeGetStorageId(Method method) {
        // Stays -1 when the method is missing or the call throws.
        int id = -1;
        if (method == null) {
            LogTool.logE(TAG, "method is null.");
        } else {
            try {
                id = (Integer) method.invoke(mStorageVolume);
            } catch (IllegalArgumentException e) {
                LogTool.logFE(TAG, "", e);
            } catch (IllegalAccessException e) {
                LogTool.logFE(TAG, "", e);
            } catch (InvocationTargetException e) {
                LogTool.logFE(TAG, "", e);
            }
        }
        return id;
    }

    private String invokeGetPathMethod(Method method) {
        String result = null;
        if (method == null) {
            LogTool.logFE(TAG, "method is null.");
        } else {
            try {
                result = (String) method.invoke(mStorageVolume);
            } catch (IllegalArgumentException e) {
                LogTool.logFE(TAG, "", e);
            } catch (IllegalAccessException e) {
                LogTool.logFE(TAG, "", e);
            } catch (InvocationTargetException e) {
                LogTool.logFE(TAG, "", e);
            }
        }
        return result;
    }

    private String invokeGetDescriptionMethod(Method method, Context context, boolean hasContext) {
        String result = null;
        if (method == null) {
            LogTool.logFE(TAG, "method is null.");
        } else {
            try {
                // Must match the overload chosen in getDescription; invoking the Context overload
                // with no argument would throw IllegalArgumentException, which is caught below.
                if (hasContext) {
                    result = (String) method.invoke(mStorageVolume, context);
                } else {
                    result = (String) method.invoke(mStorageVolume);
                }
            } catch (IllegalArgumentException e) {
                LogTool.logFE(TAG, "", e);
            } catch (IllegalAccessException e) {
                LogTool.logFE(TAG, "", e);
            } catch (InvocationTargetException e) {
                LogTool.logFE(TAG, "", e);
            }
        }
        return result;
    }

    private boolean invokeIsEmulatedMethod(Method method) {
        // Starts as true, so a volume whose flag cannot be read is reported as emulated.
        boolean result = true;
        if (method == null) {
            LogTool.logFE(TAG, "method is null.");
        } else {
            try {
                result = (Boolean) method.invoke(mStorageVolume);
            } catch (IllegalArgumentException e) {
                LogTool.logFE(TAG, "", e);
            } catch (IllegalAccessException e) {
                LogTool.logFE(TAG, "", e);
            } catch (InvocationTargetException e) {
                LogTool.logFE(TAG, "", e);
            }
        }
        return result;
    }
}

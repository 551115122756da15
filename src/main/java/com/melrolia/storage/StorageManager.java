/*
 * Wraps the platform storage service as a process-wide singleton and reaches its hidden
 * getVolumeList and getVolumeState methods by reflection. Each call looks the method up again. Any
 * lookup or invocation failure is swallowed: getVolumes then returns an empty array and
 * getVolumeState returns null. Each raw volume object is wrapped in a StorageVolume, which reads
 * its fields the same reflective way.
 */
package com.melrolia.storage;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static StorageManager instance = null;

    private android.os.storage.StorageManager storageManager;

    private StorageManager(Context context) {
        storageManager = (android.os.storage.StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The application context is
     * stored so no Activity is held by the static field, and later calls ignore the context they
     * pass.
     */
    public static synchronized StorageManager getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("application can't be null");
        } else if (instance == null) {
            instance = new StorageManager(context.getApplicationContext());
        }
        return instance;
    }

    public StorageVolume[] getVolumes() {
        StorageVolume[] vols;
        Object[] volumes = invokeGetVolumeList(getVolumeListMethod());
        // Null covers both a missing method and a failed call, so callers get an empty array
        // rather than null.
        if (volumes == null) {
            vols = new StorageVolume[0];
        } else {
            int count = volumes.length;
            vols = new StorageVolume[count];
            for (int i = 0; i < count; i++) {
                vols[i] = new StorageVolume(volumes[i]);
            }
        }
        return vols;
    }

    private Method getVolumeListMethod() {
        Method getVolumeList = null;
        try {
            getVolumeList = storageManager.getClass().getMethod("getVolumeList");
        } catch (NoSuchMethodException e) {
        }
        return getVolumeList;
    }

    private Object[] invokeGetVolumeList(Method getVolumeList) {
        Object[] volumes = null;
        if (getVolumeList != null) {
            try {
                volumes = (Object[]) getVolumeList.invoke(storageManager);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return volumes;
    }

    public String getVolumeState(String volumePath) {
        // The cast expects a String result; the value is null when the method is missing or its
        // call throws.
        return (String) invokeMethod(getVolumeStateMethod(), volumePath);
    }

    private Method getVolumeStateMethod() {
        Method method = null;
        try {
            method = storageManager.getClass().getMethod("getVolumeState", String.class);
        } catch (NoSuchMethodException e) {
        }
        return method;
    }

    private Object invokeMethod(Method method, Object... args) {
        Object result = null;
        if (method != null) {
            try {
                // The varargs array is passed as the method's argument list, here the single
                // volume path.
                result = method.invoke(storageManager, args);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return result;
    }
}

/*
 * Wraps one raw volume object from the platform storage service and reads its path and storage id
 * through reflection, looking each method up by name on every call. Failures never propagate.
 * getPath gives an empty string and getStorageId gives -1 when the method is missing or its call
 * fails.
 */
package com.melrolia.storage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolume {
    private final static String TAG = StorageVolume.class.getSimpleName();
    private Object volume;

    public StorageVolume(Object obj) {
        volume = obj;
    }

    public String getPath() {
        String path = invokeForString(findMethod("getPath"));
        return (path == null) ? "" : path;
    }

    /**
     * getMethod finds public methods only, inherited ones included; a missing method yields null,
     * which the invoke helpers treat as failure.
     */
    private Method findMethod(String methodName, Class<?> ... paramTypes) {
        Method method = null;
        try {
            method = volume.getClass().getMethod(methodName, paramTypes);
        } catch (NoSuchMethodException e) {
        }
        return method;
    }

    public int getStorageId() {
        return invokeForInt(findMethod("getStorageId"));
    }

    private int invokeForInt(Method method) {
        int ret = -1;
        if (method != null) {
            try {
                // Unboxes the Integer result; -1 stays when the method is missing or the call
                // throws one of the caught exceptions.
                ret = (Integer) method.invoke(volume);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return ret;
    }

    private String invokeForString(Method method) {
        String ret = null;
        if (method != null) {
            try {
                ret = (String) method.invoke(volume);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return ret;

    }
}

/*
 * Gives the app one shared object for the platform StorageManager and calls two of its methods,
 * getVolumeList and getVolumeState, by name through reflection. Callers get the instance from
 * either getInstance overload, then query volumes or a mount point's state. Each query looks its
 * method up again and, on any lookup or invocation failure, passes the exception to LogTool and
 * returns an empty or null result.
 */
package com.melrolia.storage;

import android.app.Application;
import android.content.Context;
import android.os.storage.StorageManager;

import com.melrolia.note.utility.LogTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageManagerHelper {

	private static final String TAG = "StorageManagerHelper";

	/**
	 * Shared by both getInstance overloads; the first call creates it and every later call returns
	 * it, whatever Context is passed then.
	 */
	private static StorageManagerHelper sHelper = null;

	private StorageManager mStorageManager;

	private StorageManagerHelper(Context context) {
		mStorageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
	}

	public static synchronized StorageManagerHelper getInstance(Context context) {
		if (context == null) {
			throw new NullPointerException("application can't be null");
		}
		if (sHelper == null) {
			// Keeps the application context rather than the caller's, so the long-lived singleton
			// does not keep an Activity or other short-lived Context reachable.
			sHelper = new StorageManagerHelper(context.getApplicationContext());
		}
		return sHelper;
	}

	public static synchronized StorageManagerHelper getInstance(
			Application application) {
		if (application == null) {
			throw new NullPointerException("application can't be null");
		}
		if (sHelper == null) {
			sHelper = new StorageManagerHelper(
					application.getApplicationContext());
		}
		return sHelper;
	}

	public StorageVolumeHelper[] getVolumeList() {
		// A failed lookup gives a null Method, which invokeVolumeListMethod turns into a null
		// array; that case becomes a zero-length array here, so callers never get null.
		Object[] storageVolumeList = invokeVolumeListMethod(getVolumeListMethod());
		StorageVolumeHelper[] volumes;
		if (storageVolumeList == null) {
			volumes = new StorageVolumeHelper[0];
		} else {
			int arrayLength = storageVolumeList.length;
			volumes = new StorageVolumeHelper[arrayLength];
			for (int i = 0; i < arrayLength; i++) {
				volumes[i] = new StorageVolumeHelper(storageVolumeList[i]);
			}
		}
		return volumes;
	}

	private Method getVolumeListMethod() {
		Method method = null;
		try {
			method = mStorageManager.getClass().getMethod("getVolumeList");
		} catch (NoSuchMethodException e) {
			LogTool.logFE(TAG, "", e);
		}
		return method;
	}

	private Object[] invokeVolumeListMethod(Method method) {
		Object[] result = null;
		if (method == null) {
			LogTool.logFE(TAG, "method is null.");
		} else {
			try {
				result = (Object[]) method.invoke(mStorageManager);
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

	/**
	 * Returns null when the method cannot be found or the call throws, so callers must handle null
	 * as well as real state strings.
	 */
	public String getVolumeState(String mountPoint) {
		return (String) invokeVolumeStateMethod(getVolumeStateMethod(),
				mountPoint);
	}

	private Method getVolumeStateMethod() {
		Method method = null;
		try {
			method = mStorageManager.getClass().getMethod("getVolumeState",
					String.class);
		} catch (NoSuchMethodException e) {
			LogTool.logFE(TAG, "", e);
		}
		return method;
	}

	private Object invokeVolumeStateMethod(Method method, Object... args) {
		Object result = null;
		if (method == null) {
			LogTool.logFE(TAG, "method is null.");
		} else {
			try {
				result = method.invoke(mStorageManager, args);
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

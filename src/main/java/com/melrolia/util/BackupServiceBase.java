package com.melrolia.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Stands in for the vendor backup framework's base class that the host backup tool binds. The
 * tool calls the five Bundle methods and receives progress through updateProgress; here the
 * binder is local and progress is only logged.
 */
public abstract class BackupServiceBase extends Service {
    private static final String TAG = "BackupServiceBase";

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BackupServiceBase getService() {
            return BackupServiceBase.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public abstract Bundle checkPermission(Bundle bundle);

    public abstract Bundle backup(Bundle bundle);

    public abstract Bundle restore(Bundle bundle);

    public abstract Bundle cancel(Bundle bundle);

    public abstract Bundle isBackedUp(Bundle bundle);

    /**
     * Reports progress (percent 0..100) and a status Bundle to the host.
     */
    public void updateProgress(int percent, Bundle status) {
        Log.d(TAG, "progress " + percent + "% " + status);
    }
}

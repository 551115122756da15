/*
 * Runs note-library maintenance jobs on a background thread when intents ask for them, then
 * broadcasts that the work finished and stops itself. onStartCommand turns each recognized intent
 * action into a message code and posts it to a handler. That handler is bound to a static
 * HandlerThread, so jobs from every start request queue on one looper and run one at a time in
 * arrival order. On Android 8.0 and above, onCreate first puts the service in the foreground with
 * a low-importance notification.
 */
package com.melrolia.note.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.melrolia.note.R;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.model.ParseUtils;

public class NoteScanService extends Service {
    private final String tag = "NoteScanService";
    private static final int RELOAD_DATA = 0x1000;
    private static final int MOUNTED = 0x1001;
    private static final int UNMOUNTED = 0x1002;
    private static final int CLEAR_GARBAGE = 0x1003;
    private static final int BACKUP = 0x1004;

    /**
     * The thread is static and is started once, when the class loads. It outlives each service
     * instance and is never quit here, so work posted by any later instance runs on this same
     * thread.
     */
    private static final HandlerThread scanThread =
            new HandlerThread("scanAndSaveThread");
    static{
        scanThread.start();
    }
    /**
     * Each case runs its NoteUtils or ParseUtils work on the scan thread, not the main thread,
     * then broadcasts completion and calls stopSelf() without a start id.
     */
    private Handler handler = new Handler(scanThread.getLooper()){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MOUNTED:
                case BACKUP:
                    // Mount and backup only scan storage for notes. RELOAD_DATA first drops
                    // records whose files are gone and then rescans. UNMOUNTED only drops the
                    // missing ones.
                    NoteUtils.scanStorage(NoteScanService.this);
                    notifyScanComplete();
                    NoteScanService.this.stopSelf();
                    break;
                case RELOAD_DATA:
                    NoteUtils.removeMissingNoteFiles(NoteScanService.this);
                    NoteUtils.scanStorage(NoteScanService.this);
                    notifyScanComplete();
                    NoteScanService.this.stopSelf();
                    break;
                case UNMOUNTED:
                    NoteUtils.removeMissingNoteFiles(NoteScanService.this);
                    notifyScanComplete();
                    NoteScanService.this.stopSelf();
                    break;
                case CLEAR_GARBAGE:
                    // The path comes from the "clear_garbage_path" extra and is null if that extra
                    // was absent. The note parsed from that path is passed along with it.
                    String notePath = (String)msg.obj;
                    NoteUtils.cleanOrphanFiles(notePath, ParseUtils.loadNote(notePath));
                    notifyScanComplete();
                    NoteScanService.this.stopSelf();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // foreground service on Android 8.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before a notification is posted on it.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("note_notification_channel_1",
                            getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.notification_boot_notification_title))
                .setContentText(getString(R.string.notification_boot_notification_msg))
                .setChannelId("note_notification_channel_1")
                .setSmallIcon(R.drawable.fih_note_notification_icon);

            startForeground(1, builder.build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a service it had killed, and an intent
        // with no action or an empty action is also ignored.
        if (intent != null) {
            if (intent.getAction() != null && !intent.getAction().equals("")) {
                String action = intent.getAction();
                Log.d(tag, "service action: " + action);
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    handler.sendEmptyMessage(MOUNTED);
                } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    handler.sendEmptyMessage(UNMOUNTED);
                } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                        || action.equals("melrolia.intent.action.REFRESH_NOTE_LIBRARY")) {
                    handler.sendEmptyMessage(RELOAD_DATA);
                } else if (action.equals("intent_action_CLEAR_GARBAGE")) {
                    // The path travels in Message.obj because the handler runs later on another
                    // thread and has no access to the intent.
                    String path = intent.getStringExtra("clear_garbage_path");
                    Message msg = Message.obtain();
                    msg.what = CLEAR_GARBAGE;
                    msg.obj = path;
                    handler.sendMessage(msg);
                } else if (action.equals("com.melrolia.notepad.action.BACKUP")) {
                    // Any pending BACKUP is removed before a new one is posted 3000 ms out, so
                    // bursts collapse into one job. Example: requests at 0 s, 1 s and 2 s give a
                    // single scan at about 5 s.
                    handler.removeMessages(BACKUP);
                    handler.sendEmptyMessageDelayed(BACKUP, 3000);
                }
            }
        }
        
        // The start mode is whatever the base Service returns, with no override.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /** Notify other components that the database scan has completed. */
    private void notifyScanComplete() {
        // Components that listen for this action learn that the library may have changed.
        Intent completeIntent = new Intent("com.melrolia.intent.action.database_scan_complete");
        sendBroadcast(completeIntent);
        stopSelf();
    }
}

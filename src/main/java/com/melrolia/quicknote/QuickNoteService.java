/*
 * Started service that keeps the floating quick-note button alive and passes clipboard copies to
 * it. onStartCommand sets up the clipboard listener, the manager and a 500 ms poll timer once
 * each, so repeated starts add nothing. The timer thread only checks whether the button is showing
 * and posts its creation or reveal to the main thread. onDestroy cancels the timer, unregisters
 * the listener, dismisses the button and resets the flags so the next start creates the button
 * afresh.
 */
package com.melrolia.quicknote;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class QuickNoteService extends Service {
    /**
     * Created along with the service on the main thread, so the runnables posted to it run there.
     */
    private Handler mainHandler = new Handler();
    private Timer pollTimer;

    private ClipboardManager clipboard;

    private FloatWindowManager manager;;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("QuickNoteLog", "QuickNoteService onBind");
        // Binding is not supported; the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        QuickNoteSettings.setFloatButtonEnabled(getApplicationContext(), true);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("QuickNoteLog", "QuickNoteService onStartCommand");
        if (clipboard == null) {
            registerClipListener();
        }

        if (manager == null) {
            manager = FloatWindowManager.getInstance();
        }

        if (pollTimer == null) {
            pollTimer = new Timer();
            // Starts immediately and repeats every 500 ms on the timer's own thread.
            pollTimer.scheduleAtFixedRate(new ClipPollTask(), 0, 500);
        }

        // The default Service implementation returns START_STICKY, so the system may recreate the
        // service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    class ClipPollTask extends TimerTask {
        @Override
        public void run() {
            if (!manager.isFloatButtonShowing()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The timer is cleared in onDestroy; a post still queued then does nothing.
                        if (pollTimer == null) {
                            return;
                        }
                        // While the create flag is set, the button is created and the flag is
                        // cleared; after that, polls only reveal it. onDestroy sets the flag
                        // again.
                        if (QuickNoteSettings.isFloatButtonCreate(getApplicationContext())) {
                            manager.createFloatButton(getApplicationContext());
                            QuickNoteSettings.setFloatButtonCreate(getApplicationContext(), false);
                        } else {
                            manager.revealFloatButton(getApplicationContext());
                        }
                    }
                });
            }
        }
    }

    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {
            Log.d("QuickNoteLog", "剪贴板内容有变化！！！");
            ClipData clip = clipboard.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            if (item.getText() != null) {
                String s = item.getText().toString();
                Log.d("QuickNoteLog", "内容 = " + s);
                saveClip(s);
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d("QuickNoteLog", "QuickNoteService onDestroy");
        pollTimer.cancel();
        pollTimer = null;
        clipboard.removePrimaryClipChangedListener(clipListener);
        manager.dismissFloatButton(getApplicationContext());
        QuickNoteSettings.setFloatButtonCreate(getApplicationContext(), true);
        QuickNoteSettings.setFloatButtonEnabled(getApplicationContext(), false);
        super.onDestroy();
    }

    private void registerClipListener() {
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    private void saveClip(String content) {

        // Copies are stored and prompted only while the button is visible; otherwise the text is
        // dropped.
        if (manager.isFloatButtonShowing()) {
            QuickNotePrefs.setClipboard(getApplicationContext(), content);
            manager.getFloatButton().showCopyPrompt();
        }

    }
}

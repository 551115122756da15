/*
 * Base activity for the note screens that gates startup on a privacy check. On creation it
 * registers with the application's task executor and a storage-level receiver. When the check
 * fails it shows a privacy dialog with itself as the callback, so onComplete leads to
 * onPrivacyAccepted and onCancel kills the process. Accepting runs the onBeforePermissions hook,
 * saves the agreement, starts analytics and then the external-storage permission flow. A denial in
 * that flow either opens a permission screen or exits. A low-storage broadcast shows a legacy
 * managed dialog through a main-looper handler, and onDestroy undoes these registrations.
 */
package com.melrolia.note;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.callback.Callbacks;
import com.melrolia.note.permission.MainPermissionActivity;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.util.NoteInfoProvider;
import com.melrolia.note.util.PhoneUtil;
import com.melrolia.note.util.PrivacyDialog;
import com.melrolia.quicknote.QuickNotePermissionActivity;
import com.melrolia.quicknote.QuickNoteService;

public abstract class BaseNoteActivity extends Activity implements Callbacks.ProgressCallback {
    private static final String TAG = BaseNoteActivity.class.getSimpleName();

    /**
     * Message id for dialogHandler, not a dialog id; handling it shows NOTE_DIALOG_MEMORY_LOW,
     * while NOTE_DIALOG_WELCOME serves as both message and dialog id.
     */
    private static final int NOTE_DIALOG_SHOW_STORAGE_ALERT = 0;
    private static final int NOTE_DIALOG_MEMORY_LOW = 66;
    private static final int NOTE_DIALOG_WELCOME = 68;

    protected NotesApplication notesApp;
    protected Context mContext = this;

    /**
     * Static, so one value is shared by every activity in the process; once set it keeps
     * checkPrivacy from failing on later screens until the process dies, as in exitApp.
     */
    public static boolean privacyAccepted = false;

    /**
     * Low storage runs the onStorageLow hook and queues the memory-low dialog; storage OK drops
     * that dialog so a later low event builds it again.
     */
    private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                onStorageLow();
                dialogHandler.sendEmptyMessage(NOTE_DIALOG_SHOW_STORAGE_ALERT);
            } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
                removeDialog(NOTE_DIALOG_MEMORY_LOW);
            }
        }
    };

    /**
     * Bound to the main looper so showDialog runs on the UI thread; onDestroy removes any queued
     * storage alert so it is not shown for a finished activity.
     */
    private Handler dialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTE_DIALOG_SHOW_STORAGE_ALERT:
                    showDialog(NOTE_DIALOG_MEMORY_LOW);
                    break;
                case NOTE_DIALOG_WELCOME:
                    showDialog(NOTE_DIALOG_WELCOME);
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private static final int REQUEST_CODE_PERMISSION = 2440;
    private static final int REQUSET_CODE_PERMISSION_RATIONALE = 2441;

    protected Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotesApplication.getInstance().getTaskExecutor().register(this);
        notesApp = (NotesApplication) getApplication();
        registerStorageReceiver();
        // Must exist before the privacy branch below, because onPrivacyAccepted can reach
        // showPermissionRationale, which posts to this handler.
        mainHandler = new Handler(Looper.getMainLooper());

        // False means the dialog is needed; this activity is passed as the ProgressCallback, so
        // its onComplete or onCancel decides what follows.
        boolean isPrivacyShow = checkPrivacy(this);
        if (!isPrivacyShow) {
            showPrivacyDialog(this);
        } else {
            onPrivacyAccepted();
        }
    }

    @Override
    protected void onDestroy() {
        NotesApplication.getInstance().getTaskExecutor().unregister(this);
        unregisterStorageReceiver();
        // Drops a queued alert and the managed dialogs before the window goes away.
        dialogHandler.removeMessages(NOTE_DIALOG_SHOW_STORAGE_ALERT);
        removeDialog(NOTE_DIALOG_MEMORY_LOW);
        removeDialog(NOTE_DIALOG_WELCOME);
        super.onDestroy();
    }

    private void registerStorageReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        registerReceiver(storageReceiver, intentFilter);
    }

    private void unregisterStorageReceiver() {
        unregisterReceiver(storageReceiver);
    }

    protected static boolean isNeverShowPrivacy(Context context) {
        // Reads the flag written by setNeverShowPrivacy; a missing key counts as false.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.melrolia.note.never.show.privacy.again", false);
    }

    /**
     * On FIH phones whose note info has not been shown, this stores never-show and returns true.
     * Otherwise it returns false only if privacy is not yet accepted in this process and
     * never-show is unset.
     */
    public static boolean checkPrivacy(Context context) {
        boolean result = true;

        // A vendor phone that has not shown note info gets never-show stored and passes at once.
        if (PhoneUtil.isVendorPhone(context) && !NoteInfoProvider.isNoteInfoShown(context)) {
            setNeverShowPrivacy(context);
        } else if (isPrivacyAgreed(context)) {
            boolean isNeverShow = isNeverShowPrivacy(context);
            if (!privacyAccepted && !isNeverShow) {
                result = false;
            }
        } else {
            result = privacyAccepted || isNeverShowPrivacy(context);
        }

        return result;
    }

    /**
     * True only on a vendor phone whose note info has been shown; no stored preference is read
     * here.
     */
    private static boolean isPrivacyAgreed(Context context) {
        return PhoneUtil.isVendorPhone(context) && NoteInfoProvider.isNoteInfoShown(context);
    }

    private static void setNeverShowPrivacy(Context context) {
        // commit writes synchronously, so the flag is stored before checkPrivacy returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("com.melrolia.note.never.show.privacy.again", true).commit();
    }

    private void savePrivacyAgreed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("com.melrolia.note.is.privacy.agreed", true).commit();
    }

    public void showPrivacyDialog(Callbacks.ProgressCallback callback) {
        // Wraps this activity in the custom dialog theme; the message resource differs between
        // vendor and other phones, and the given callback is passed on to the dialog.
        ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.CustomDialogTheme);

        if (PhoneUtil.isVendorPhone(this)) {
            PrivacyDialog.createPrivacyDialog(context, R.string.fih_note_data_warning_txt,
                    callback).show();
        } else {
            PrivacyDialog.createPrivacyDialog(context, R.string.everwell_privacy_message,
                    callback).show();
        }
    }

    protected void exitApp() {
        // Shuts down the executor before killing the process; nothing after killProcess runs, and
        // the static privacyAccepted starts false again in the next process.
        NotesApplication.getInstance().getTaskExecutor().shutdown();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onComplete() {
        onPrivacyAccepted();
    }

    /**
     * onBeforePermissions runs before any permission request. privacyAccepted keeps the dialog
     * from coming back on the next screens of this process.
     */
    private void onPrivacyAccepted() {
        onBeforePermissions();
        savePrivacyAgreed();
        initAnalytics();
        // The storage request may still be pending when privacyAccepted is set on the next line.
        checkStoragePermission();
        privacyAccepted = true;
    }

    @Override
    public void onCancel() {
        exitApp();
    }

    /**
     * Three outcomes: a held permission calls the onPermissionGranted hook, a permission the
     * system wants explained goes through showPermissionRationale, and otherwise the system
     * request is made with REQUEST_CODE_PERMISSION and answered in onRequestPermissionsResult.
     */
    protected void checkStoragePermission() {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (PermissionChecker.shouldShowRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        REQUEST_CODE_PERMISSION);
            }
        } else {
            onPermissionGranted();
        }
    }

    /**
     * Hook for subclasses; in this class it is called only from checkStoragePermission when the
     * permission is already held.
     */
    public void onPermissionGranted() {
    }

    private void showPermissionRationale() {
        // Posted to mainHandler so the dialog is built on the UI thread after the current call
        // returns; it cannot be cancelled, so OK is the only way out, and OK re-requests with the
        // rationale code.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.permission_request_rationale);
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseNoteActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseNoteActivity.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        REQUSET_CODE_PERMISSION_RATIONALE);
                            }
                        });
                builder.show();
            }
        };
        mainHandler.post(r);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request can deliver empty results, and nothing is done then; only index 0
        // is read because each request asks for the single storage permission.
        if (grantResults.length <= 0) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // Denied with no rationale due, typically after the user chose not to be asked
                // again, opens the in-app permission screen and finishes; denied while a rationale
                // is still due exits the process.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!PermissionChecker.shouldShowRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        openPermissionPage();
                        finish();
                    } else {
                        exitApp();
                    }
                }
                break;
            case REQUSET_CODE_PERMISSION_RATIONALE:
                // A refusal after the rationale dialog always exits.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    exitApp();
                }
                break;
            default:
                break;
        }
    }

    private void openPermissionPage() {
        Intent intent = new Intent();
        intent.setClass(this, MainPermissionActivity.class);
        startActivityForResult(intent, 297);
    }

    protected void onBeforePermissions() {
    }

    @Deprecated
    public void onLegacyActivity(Activity activity) {
    }

    private void initAnalytics() {
        StatsReporter.setupAnalysis(this);
    }

    protected void onStorageLow() {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Legacy managed dialogs: each id is built on its first showDialog and reused until
        // removeDialog clears it.
        switch (id) {
            case NOTE_DIALOG_MEMORY_LOW:
                dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
                        R.style.CustomDialogTheme))
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setTitle(R.string.note_memory_low_confirm_title)
                        .setMessage(R.string.note_memory_low_confirm)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This is the only button and the dialog cannot be
                                        // cancelled, so confirming the low-storage warning always
                                        // ends the app through NotesApplication.exitApp.
                                        notesApp.exitApp();
                                    }
                                }).setCancelable(false).create();
                break;
            case NOTE_DIALOG_WELCOME:
                dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
                        R.style.CustomDialogTheme))
                        .setView(
                                LayoutInflater.from(this).inflate(R.layout.quick_note_welcome, null))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without every permission the permission activity is
                                        // started in a new task; otherwise the quick note service
                                        // starts directly.
                                        if (!PermissionChecker.hasAllPermissions(BaseNoteActivity.this)) {
                                            Intent intent = new Intent();
                                            intent.setClass(BaseNoteActivity.this,
                                                    QuickNotePermissionActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } else {
                                            startService(new Intent(BaseNoteActivity.this,
                                                    QuickNoteService.class));
                                        }
                                        // Removing the managed dialog discards it, so the next
                                        // welcome request builds a fresh one.
                                        removeDialog(NOTE_DIALOG_WELCOME);
                                    }
                                })
                        .setCancelable(false)
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    public void finishActivity() {
        finish();
    }

}

/*
 * On any broadcast it receives, starts QuickNoteService only when QuickNoteSettings reports the
 * float button as enabled.
 */
package com.melrolia.quicknote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (QuickNoteSettings.isFloatButtonEnabled(context)) {
            context.startService(new Intent(context, QuickNoteService.class));
        }    
    }
}

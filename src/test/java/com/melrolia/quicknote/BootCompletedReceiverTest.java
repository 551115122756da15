/*
 * Sends the boot-completed broadcast and checks that the quick note service starts again only when
 * the floating button setting is on.
 */
package com.melrolia.quicknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it is idled before the started-service
        // queue is read; null there means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void theFloatingButtonComesBackAfterBoot() {
        QuickNoteSettings.setFloatButtonEnabled(app, true);
        assertEquals(QuickNoteService.class.getName(), boot().getComponent().getClassName());
    }

    @Test
    public void aButtonThatWasOffStaysOff() {
        QuickNoteSettings.setFloatButtonEnabled(app, false);
        assertNull(boot());
    }
}

/*
 * Robolectric tests drive the notes list through its options menu and its tutorial overlays.
 * overlay finds a tutorial by scanning every view added to the activity's window manager and
 * returns the one that holds a given id. A null result is how the tests assert that a tutorial has
 * closed. The about test follows each started intent by building the next page from it.
 */
package com.melrolia.note;

import static com.melrolia.note.ListKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrolia.note.everwell.AboutPageActivity;
import com.melrolia.note.everwell.PrivacyPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About and privacy pages, and the tutorials: the list's first-run overlay and the menu's pager. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndTutorialsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void closeList() {
        close();
    }

    /** The overlay window showing the given view id, or null. */
    private static View overlay(Activity a, int id) {
        idle();
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(a.getWindowManager())).getViews()) {
            // The activity's own decor view is skipped, so only a separate window counts as an
            // overlay.
            if (v.findViewById(id) != null && v != a.getWindow().getDecorView()) {
                return v;
            }
        }
        // Null means no attached window holds that id.
        return null;
    }

    @Test
    public void aboutOpensThePagePhoneUtilPicksAndThePrivacyPage() throws Exception {
        NotesActivity a = start();
        menu(a, R.id.menu_about);
        // The intent the menu item fired is taken here, and the about page is built from that same
        // intent.
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutPageActivity.class.getName(), about.getComponent().getClassName());
        AboutPageActivity page = Robolectric.buildActivity(AboutPageActivity.class, about).setup().get();
        assertEquals("1.0", ((TextView) page.findViewById(R.id.version_number)).getText().toString());
        // The privacy link must start the privacy page, which is then built to check that it sets
        // up.
        page.findViewById(R.id.textView_privacy).performClick();
        Intent privacy = shadowOf(page).getNextStartedActivity();
        assertEquals(PrivacyPageActivity.class.getName(), privacy.getComponent().getClassName());
        Robolectric.buildActivity(PrivacyPageActivity.class, privacy).setup();
        // the vendor build's pick (R.bool.config_isFihPhone)
        AboutActivity vendor = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // AboutActivity is a preference screen, and its version entry must exist under that key.
        assertNotNull(vendor.findPreference(vendor.getString(R.string.fih_note_about_version_key)));
    }

    @Test
    public void firstRunTutorialCanBeTurnedOff() throws Exception {
        NotesActivity a = start();
        // R.id.ok marks the first-run overlay, which must be showing on the first start.
        View tutorial = overlay(a, R.id.ok);
        assertNotNull(tutorial);
        // The checkbox is ticked before OK, which is what stores the never-show-again preference
        // checked below.
        tutorial.findViewById(R.id.checkbox).performClick();
        tutorial.findViewById(R.id.ok).performClick();
        assertNull(overlay(a, R.id.ok));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a)
                .getBoolean("tutorial_note3_notelist_never_show_again", false));
        // A fresh start must read that preference and show no overlay.
        assertNull(overlay(start(), R.id.ok));
    }

    @Test
    public void menuTutorialPagesToTheEndAndBackClosesTheFirstRunOne() throws Exception {
        NotesActivity a = start();
        // Back sent to the overlay must close it, just as OK does.
        overlay(a, R.id.ok).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(overlay(a, R.id.ok));
        menu(a, R.id.menu_tutorial);
        View tutorial = overlay(a, R.id.navi_view_pager);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.navi_view_pager);
        // The pager has four pages, so index 3 is the last one, where the finish control is.
        assertEquals(4, pager.getAdapter().getCount());
        // false skips the scroll animation, so page 3 is current at once; layout then runs before
        // the finish control is clicked.
        pager.setCurrentItem(3, false);
        layout(a);
        tutorial.findViewById(R.id.navi_in_menu_finish).performClick();
        assertNull(overlay(a, R.id.navi_view_pager));
    }
}

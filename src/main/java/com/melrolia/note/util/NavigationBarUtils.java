package com.melrolia.note.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Navigation bar facts read from the framework's own resources.
 */
public class NavigationBarUtils {

    private NavigationBarUtils() {
    }

    // True when the framework config says the device shows an on-screen navigation bar.
    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    // Height in pixels of the navigation bar, 0 when the framework has no such dimen.
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

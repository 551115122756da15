package com.melrolia.note.view.chips;

import android.os.Build;

public class ChipsUtil {

    /**
     * Whether we support chips at all.
     */
    public static boolean supportsChipsUi() {
        // Chips are supported only on API level 14 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}

package com.melrolia.note.view.component;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Whether the device takes touch input, so that taps forwarded without their down event are
 * handled as touches.
 */
class TouchFeatures {

	static boolean isTouchEnabled() {
		return Resources.getSystem().getConfiguration().touchscreen
				!= Configuration.TOUCHSCREEN_NOTOUCH;
	}
}

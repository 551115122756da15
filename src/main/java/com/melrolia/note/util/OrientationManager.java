/*
 * Pins an activity to its current orientation and later releases it. lock reads the display
 * rotation and the current configuration and requests the matching fixed portrait or landscape
 * orientation, while unlock returns it to unspecified. The locked flag turns repeated lock or
 * unlock calls into no-ops until the other method is called.
 */
package com.melrolia.note.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Surface;

public class OrientationManager {


    private Activity activity;
    private boolean locked = false;

    public OrientationManager(Activity parent) {
        this.activity = parent;
    }

    /**
     * While true, unlock does nothing.
     */
    private boolean keepLocked = false;

    public void lock() {
        if (!locked) {
            locked = true;
            int orientation = this.getRotation();

            // A rotation of 0 or 90 counts as not reversed, so in landscape 90 gives LANDSCAPE and
            // 270 gives REVERSE_LANDSCAPE.
            boolean nRev = (orientation < 180);
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d("OrientationManager", "lock orientation to landscape");
                activity.setRequestedOrientation(nRev ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            else
            {
                // In portrait the sideways rotations invert the test: 0 and 270 give PORTRAIT,
                // while 90 and 180 give REVERSE_PORTRAIT.
                if(orientation == 90||orientation == 270)
                    nRev = !nRev;
                Log.d("OrientationManager", "lock orientation to portrait");
                activity.setRequestedOrientation(nRev ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
    }

    public void unlock() {
        if (locked && !keepLocked) {
            locked = false;
            Log.d("OrientationManager", "unlock orientation mActivity=" + activity);
            // After release the activity is null, so unlock only clears the flag.
            if(activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    public int getRotation() {
        return getRotationDegrees(activity);
    }

    /**
     * Converts the display's Surface rotation constant to degrees; an unknown value yields 0.
     */
    private static int getRotationDegrees(Activity ac) {
        int rotation = ac.getWindowManager().getDefaultDisplay().getRotation();
        int orientationDegree = 0;
        switch (rotation) {
        case Surface.ROTATION_0:
            orientationDegree = 0;
            break;
        case Surface.ROTATION_90:
            orientationDegree = 90;
            break;
        case Surface.ROTATION_180:
            orientationDegree = 180;
            break;
        case Surface.ROTATION_270:
            orientationDegree = 270;
            break;
        default:
            break;
        }

        return orientationDegree;
    }

    /**
     * lock uses the activity directly, so call it only before release.
     */
    public void release(){
        activity = null;
    }
}

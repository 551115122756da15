// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of old Google Play services
// (not served by any registry): only what this app calls. Play services count as available when
// the package com.google.android.gms is installed on the device.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

    private static final String SERVICES_PACKAGE = "com.google.android.gms";
    private static final int SERVICE_MISSING = 1;

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}

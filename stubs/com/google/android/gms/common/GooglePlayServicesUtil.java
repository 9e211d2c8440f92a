/*
 * Stand-in for the availability check of Google Play services (not served here). Play services are replaced by the
 * stand-ins in this folder, which are always present.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * @return 0: the services are available
     */
    public static int isGooglePlayServicesAvailable(final Context context) {
        // Always 0 here; the library checks the device.
        return 0;
    }
}

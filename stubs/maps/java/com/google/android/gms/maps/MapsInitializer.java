// Stand-in for play-services-maps' com.google.android.gms.maps.MapsInitializer: nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Answers ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}

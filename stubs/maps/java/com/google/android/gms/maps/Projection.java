// Stand-in for play-services-maps' com.google.android.gms.maps.Projection: the visible region only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    Projection(VisibleRegion region) {
        this.region = region;
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}

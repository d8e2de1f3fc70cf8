// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps): the library is not
// served here and needs Google Play services on a device. Carries the position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}

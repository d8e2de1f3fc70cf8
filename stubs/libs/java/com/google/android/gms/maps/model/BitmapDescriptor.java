// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps): the library
// is not served here and needs Google Play services on a device. Carries a marker's image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

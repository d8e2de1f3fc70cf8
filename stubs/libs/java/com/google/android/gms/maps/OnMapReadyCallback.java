// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps): the library is
// not served here and needs Google Play services on a device.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for Google Play services' camera update factory, which is not served here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * No initialization check here; Play services throws until the maps library is initialized.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}

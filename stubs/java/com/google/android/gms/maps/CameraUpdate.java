// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (not served):
// the camera position a move of the map stand-in goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}

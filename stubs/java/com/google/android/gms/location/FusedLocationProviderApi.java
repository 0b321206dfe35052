// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi
// (not served). It hands on to Android's LocationManager, taken from the client's context.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    // A location is available when the GPS or the network provider is turned on.
    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        return new LocationAvailability(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // Registers on each enabled provider the request allows (GPS only for high accuracy) and
    // forwards its fixes to the listener on the main looper.
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = locationManager(client);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (manager.isProviderEnabled(provider)) {
                // Fixes always come on the main looper here; Play services uses the calling
                // thread's looper instead.
                manager.requestLocationUpdates(provider, request.getInterval(),
                        request.getSmallestDisplacement(), forward, Looper.getMainLooper());
            }
        }
    }

    // Like Play services, the calls need a connected client.
    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

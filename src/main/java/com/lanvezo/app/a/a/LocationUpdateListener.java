/*
 * Receives location callbacks for LocationFetcher. It acts on the first non-null fix: it saves the
 * fix as "latitude,longitude" through QueryParams, unregisters itself and quits the looper so the
 * fetcher's run() returns; the provider status callbacks do nothing.
 */
package com.lanvezo.app.a.a;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.lanvezo.app.a.QueryParams;

final class LocationUpdateListener implements LocationListener {
    final LocationFetcher owner;
    LocationUpdateListener(LocationFetcher owner){
        this.owner = owner;
    }
    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (this.owner.context != null) {
                // For example, latitude 31.2 and longitude 121.5 are saved as the string
                // "31.2,121.5".
                QueryParams.saveLocation(this.owner.context,latitude+","+longitude);
            }
            if (this.owner.locationManager != null) {
                this.owner.locationManager.removeUpdates(this.owner.listener);
            }
            // Callbacks arrive on the fetcher's thread because its looper was passed to
            // requestLocationUpdates, so myLooper() is that looper and quitting it releases
            // Looper.loop().
            Looper.myLooper().quit();
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }
}

/*
 * Gets one location fix on its own thread and hands it to LocationUpdateListener, which stores it
 * and ends the wait. run() uses the network provider when it is enabled; otherwise, when GPS is
 * on, it uses the best enabled provider for low-power fine accuracy. It then prepares a Looper for
 * this thread, registers for updates on it and blocks in Looper.loop(). The listener reads this
 * object's context, locationManager and listener fields, so they are package-visible and are set
 * before the loop starts. QueryParams is told when a request starts and finishes, and the two
 * calls are kept paired.
 */
package com.lanvezo.app.a.a;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Looper;

import com.lanvezo.app.a.QueryParams;

public final class LocationFetcher extends Thread {
    /**
     * Shared with the listener, which calls removeUpdates on it after the first fix.
     */
    LocationManager locationManager;
    /**
     * Created once and reused, so the same instance is passed to requestLocationUpdates and later
     * to removeUpdates, which makes the unregistering match.
     */
    LocationUpdateListener listener;
    Context context;
    private boolean gpsEnabled;
    private boolean networkEnabled;
    public LocationFetcher(Context context){
        this.context = context;
    }
    @Override
    public final void run(){
        super.run();
        if (this.context != null) {
            this.locationManager = (LocationManager)this.context.getSystemService("location");
            if (this.locationManager != null) {
                // Records whether locationRequestStarted was called, so the catch block calls
                // locationRequestFinished only for a request that was actually started.
                boolean started = false;
                try {
                    this.gpsEnabled = this.locationManager.isProviderEnabled("gps");
                    this.networkEnabled = this.locationManager.isProviderEnabled("network");
                    String provider = null;
                    if (this.networkEnabled) {
                        provider = "network";
                    } else if (this.gpsEnabled) {
                        provider = findBestProvider(this.locationManager);
                    }
                    // provider is null when neither provider is enabled or getBestProvider finds
                    // no match, and then nothing is requested.
                    if (provider != null && this.locationManager.isProviderEnabled(provider)) {
                        QueryParams.locationRequestStarted();
                        started = true;
                        if (this.listener == null) {
                            this.listener = new LocationUpdateListener(this);
                        }
                        // requestLocationUpdates needs a Looper on this thread to deliver
                        // callbacks here; Looper.prepare throws if the thread already has one, so
                        // this path can run only once per thread.
                        Looper.prepare();
                        // Asks for updates at most every 10000 ms or 500 m; only the first one
                        // matters, because the listener unregisters on it.
                        this.locationManager.requestLocationUpdates(provider, 10000L, 500.0F, this.listener, Looper.myLooper());
                        // Blocks until the listener quits the looper after the first fix
                        Looper.loop();
                        // Reached only once the listener quits the loop. An exception above makes
                        // the catch block make this call instead.
                        started = false;
                        QueryParams.locationRequestFinished();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (started) {
                        QueryParams.locationRequestFinished();
                    }
                }
            }
        }
    }

    /**
     * Asks for fine accuracy at low power, with no altitude, speed or cost. Only enabled
     * providers are considered.
     */
    private static String findBestProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        return locationManager.getBestProvider(criteria, true);
    }
}

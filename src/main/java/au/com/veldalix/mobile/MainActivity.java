/*
 * Keeps location updates from the GPS and network providers registered through LocationUtil only
 * while the activity is in the foreground, and logs what arrives. onCreate builds one listener and
 * asks for permission. onResume registers that same listener with both providers whenever fine
 * location is granted, and onPause removes it, so registrations never outlive the visible
 * activity. The listener only logs, and only in debug builds.
 */
package au.com.veldalix.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import au.com.veldalix.mobile.util.LocationUtil;

/**
 * Launcher activity that keeps LocationUtil's best fix up to date while it is in the foreground
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    private LocationManager mLocationManager;
    private LocationUtil.UtilLocationListener mLocationListener;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // One listener instance serves both providers and is the handle onPause uses to remove
        // them all. It is given the manager, and the tests show it unregistering itself once a
        // close-enough fix arrives.
        mLocationListener = new ActivityLocationListener(mLocationManager);

        // This only asks for permission. Registration is left to onResume, which follows onCreate
        // and runs again on every return to the foreground.
        if (!hasLocationPermission()) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only fine location is checked, so a grant of coarse alone registers nothing. GPS is
        // requested before network, and a disabled provider is passed to onProviderNotAvailable
        // instead of being registered.
        if (hasLocationPermission()) {
            LocationUtil.requestUpdatesFromProvider(mLocationManager, mLocationListener, LocationManager.GPS_PROVIDER);
            LocationUtil.requestUpdatesFromProvider(mLocationManager, mLocationListener, LocationManager.NETWORK_PROVIDER);
        }
    }

    @Override
    protected void onPause() {
        // Removal is unconditional and comes before super.onPause, so whatever the last resume
        // registered is undone even if permission changed in between.
        LocationUtil.removeLocationUpdates(mLocationManager, mLocationListener);
        super.onPause();
    }

    private boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Logs what LocationUtil tells the activity
     */
    private static class ActivityLocationListener extends LocationUtil.UtilLocationListener {
        public ActivityLocationListener(LocationManager pLocationManager) {
            super(pLocationManager);
        }

        @Override
        public void onLocationUpdated(Location pLocation) {
            // Both callbacks log only in debug builds and otherwise do nothing, since the best fix
            // itself is kept by LocationUtil.
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "Location updated: " + pLocation);
            }
        }

        @Override
        public void onProviderNotAvailable(String pDisabledProvider) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "Provider not available: " + pDisabledProvider);
            }
        }
    }
}

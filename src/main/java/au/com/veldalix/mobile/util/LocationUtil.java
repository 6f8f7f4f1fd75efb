package au.com.veldalix.mobile.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Useful functions for getting device location
 */
public class LocationUtil {
    /**
     * This is shared by every listener and by getLocation, so a fix from any provider can replace
     * it.
     */
    private static Location mCurrentBestLocation = null;

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * An accuracy of 0 means no accuracy is known, which is why callers require a value above 0 as
     * well as below this.
     */
    private static final int CLOSE_ENOUGH_ACCURACY_IN_METERS = 100;

    /**
     * LocationListener that will remove its listener when it reaches the CLOSE_ENOUGH_ACCURACY_IN_METERS accuracy level.
     *  - extending classes Only need to implement onLocationUpdated, onProviderNotAvailable
     */
    public abstract static class UtilLocationListener implements LocationListener {
        private LocationManager mLocationManager;

        public UtilLocationListener(LocationManager pLocationManager) {
            mLocationManager = pLocationManager;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A null fix, such as an empty last known location, returns false, so the listener is
            // not notified.
            if (LocationUtil.doLocationUpdate(location)) {
                onLocationUpdated(mCurrentBestLocation);

                // See if we are good enough to stop updates - if we are > 0 accuracy, 
                // better than 100m and no more than two minutes old, it's good enough
                if (location.getAccuracy() > 0 && location.getAccuracy() < CLOSE_ENOUGH_ACCURACY_IN_METERS
                        && System.currentTimeMillis() - location.getTime() <= TWO_MINUTES) {
                    // We are good enough, stop requesting updates
                    mLocationManager.removeUpdates(this);
                }
            }
        }

        /**
         * A provider disabled after registration is not reported through onProviderNotAvailable.
         */
        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        /**
         * Called when location accuracy has been updated
         * 
         * @param pLocation The new location
         */
        public abstract void onLocationUpdated(Location pLocation);

        /**
         * Called when the requested provider is not enabled
         * 
         * @param pDisabledProvider The provider that was not enabled
         */
        public abstract void onProviderNotAvailable(String pDisabledProvider);
    }

    /**
     * Conditionally updates location based on whether the location is better and changed
     *
     * @param pLocation
     *            The location to check
     * @return true if a location update was done
     */
    private static boolean doLocationUpdate(final Location pLocation) {

        boolean updated = false;

        if (pLocation != null) {
            if (LocationUtil.isBetterLocation(pLocation, mCurrentBestLocation)) {
                mCurrentBestLocation = pLocation;
                updated = true;
            }
        }
        return updated;

    }

    /**
     * Start requesting location updates and update our cached best location when the provider returns
     *
     * @param pLocationManager
     *            The location manager
     * @param pListener
     *            The listener
     * @param pProvider
     *            The provider we want location updates from
     * @see android.location.LocationManager#NETWORK_PROVIDER
     * @see android.location.LocationManager#GPS_PROVIDER
     *
     * @return The cached best location
     * 
     */
    public static Location requestUpdatesFromProvider(final LocationManager pLocationManager, UtilLocationListener pListener, final String pProvider) {

        if (pLocationManager.isProviderEnabled(pProvider)) {

            // Request an update from the provider, send it to our listener
            pLocationManager.requestLocationUpdates(pProvider, 0, 0, pListener);

            // This may be null if a location hasn't been cached yet
            final Location cachedLocation = pLocationManager.getLastKnownLocation(pProvider);

            // Call onLocationChanged with the cached location
            pListener.onLocationChanged(cachedLocation);

        } else {
            // The provider is disabled - notify the listener
            pListener.onProviderNotAvailable(pProvider);
        }

        // This may be null, or a fix from an earlier call or another provider, even when the
        // provider is disabled.
        return mCurrentBestLocation;
    }

    /**
     * Stops the receiving updates for the listener and removes it
     *
     * @param pLocationManager
     *            The location manager
     * @param pListener
     *            The listener
     */
    public static void removeLocationUpdates(final LocationManager pLocationManager, UtilLocationListener pListener) {
        // The cached best location is kept after listeners are removed.
        pLocationManager.removeUpdates(pListener);
    }

    /**
     * @return The cached last known best location
     */
    public static Location getLocation() {
        return mCurrentBestLocation;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location
     *            The new Location that you want to evaluate
     * @param currentBestLocation
     *            The current Location fix, to which you want to compare the new one
     * @return Whether new location is better
     */
    private static boolean isBetterLocation(final Location location, final Location currentBestLocation) {

        boolean better = false;

        if (currentBestLocation == null) {
            // A new location is always better than no location
            better = true;
        } else if (location == null) {
            // No new location to compare
        } else {

            // Check whether the new location fix is newer or older
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Times are in milliseconds, so a fix 150000 ms newer passes this check. A fix exactly
            // 120000 ms newer does not.
            final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            final boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                // If it's been more than two minutes since the current location, use the new location
                better = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than two minutes older, it must be worse
                better = false;
            } else {
                // Check whether the new location fix is more or less accurate
                final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // The float difference is truncated toward zero, so 10.7 m against 10.2 m gives 0
                // and counts as equally accurate. A new 350 m fix against 100 m gives 250, which
                // is significantly less accurate.
                final boolean isLessAccurate = accuracyDelta > 0;
                final boolean isMoreAccurate = accuracyDelta < 0;
                final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                final boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    // Within the two-minute window, a more accurate fix wins even if it is older.
                    better = true;
                } else if (isNewer && !isLessAccurate) {
                    better = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    // A fix up to 200 m worse is still taken when it is newer and from the same
                    // provider as the current fix.
                    better = true;
                }
            }
        }
        // A fix with the same time and truncated accuracy is not better, so repeating the current
        // fix triggers no update.
        return better;

    }

    /**
     * Checks whether two providers are the same
     *
     * @param provider1
     *            provider 1 - Could be null
     * @param provider2
     *            provider 2 - Could be null
     * @return boolean true if same provider
     */
    private static boolean isSameProvider(final String provider1, final String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}

/*
 * Tests LocationUtil's provider registration, its rules for replacing the cached best fix, and the
 * point at which a listener takes itself off. RecordingListener keeps every onLocationUpdated and
 * onProviderNotAvailable call, so tests can feed fixes straight into onLocationChanged or through
 * the shadow manager and then read what was passed on. The best fix is a static field, so setUp
 * and replaces clear it by reflection and each check starts from an empty cache. Both providers
 * start enabled, and tests disable one where needed.
 */
package au.com.veldalix.mobile.util;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {
    private LocationManager mManager;
    private ShadowLocationManager mShadow;
    private RecordingListener mListener;

    /** Records what LocationUtil tells it */
    static class RecordingListener extends LocationUtil.UtilLocationListener {
        final List<Location> mUpdates = new ArrayList<>();
        final List<String> mUnavailable = new ArrayList<>();

        RecordingListener(LocationManager pLocationManager) {
            super(pLocationManager);
        }

        @Override
        public void onLocationUpdated(Location pLocation) {
            mUpdates.add(pLocation);
        }

        @Override
        public void onProviderNotAvailable(String pDisabledProvider) {
            mUnavailable.add(pDisabledProvider);
        }
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(LocationUtil.class, "mCurrentBestLocation", null);
        mManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        mShadow = shadowOf(mManager);
        mShadow.setProviderEnabled(GPS_PROVIDER, true);
        mShadow.setProviderEnabled(NETWORK_PROVIDER, true);
        mListener = new RecordingListener(mManager);
    }

    private static Location fix(String pProvider, long pTime, float pAccuracy) {
        Location location = new Location(pProvider);
        location.setTime(pTime);
        location.setAccuracy(pAccuracy);
        return location;
    }

    /** Whether pCandidate replaces pCurrent as the cached best fix */
    private boolean replaces(Location pCurrent, Location pCandidate) {
        // Clearing first lets pCurrent become the cache, so the result depends only on how the
        // candidate compares with it. The check is by identity because a cache that was not
        // replaced still holds pCurrent.
        ReflectionHelpers.setStaticField(LocationUtil.class, "mCurrentBestLocation", null);
        mListener.onLocationChanged(pCurrent);
        mListener.onLocationChanged(pCandidate);
        return LocationUtil.getLocation() == pCandidate;
    }

    @Test
    public void enabledProviderRegistersAndHandsOverLastKnownFix() {
        Location last = fix(GPS_PROVIDER, 1000, 500);
        mShadow.setLastKnownLocation(GPS_PROVIDER, last);

        // With GPS enabled, the call registers the listener, returns the last known fix and also
        // passes that fix to onLocationUpdated.
        assertSame(last, LocationUtil.requestUpdatesFromProvider(mManager, mListener, GPS_PROVIDER));
        assertEquals(List.of(last), mListener.mUpdates);
        assertEquals(List.of(mListener), mShadow.getLocationUpdateListeners(GPS_PROVIDER));

        // With the cache cleared and no last known network fix, the call returns null and sends
        // nothing to the listener.
        ReflectionHelpers.setStaticField(LocationUtil.class, "mCurrentBestLocation", null);
        assertNull(LocationUtil.requestUpdatesFromProvider(mManager, mListener, NETWORK_PROVIDER));
        assertEquals(1, mListener.mUpdates.size());
    }

    @Test
    public void disabledProviderIsReportedAndReturnsCachedFix() {
        Location cached = fix(GPS_PROVIDER, 1000, 500);
        // Fed straight in, this fix becomes the cached one without any registration.
        mListener.onLocationChanged(cached);
        mShadow.setProviderEnabled(NETWORK_PROVIDER, false);

        // A disabled provider is not registered. The listener is told its name, and the call
        // returns the cached fix.
        assertSame(cached, LocationUtil.requestUpdatesFromProvider(mManager, mListener, NETWORK_PROVIDER));
        assertEquals(List.of(NETWORK_PROVIDER), mListener.mUnavailable);
        assertTrue(mShadow.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void bestFixRulesOnTime() {
        // Each candidate is compared with a fix at 1_000_000 ms and accuracy 500, and the time
        // pairs straddle a 120_000 ms gap.
        Location current = fix(GPS_PROVIDER, 1_000_000, 500);
        // A fix 120_001 ms newer replaces even at accuracy 5000, ten times worse.
        assertTrue(replaces(current, fix(GPS_PROVIDER, 1_120_001, 5000)));
        // A fix exactly 120_000 ms newer is not far enough ahead, and 250 worse accuracy then
        // keeps the current fix, while the next test accepts a fix 200 worse.
        assertFalse(replaces(current, fix(GPS_PROVIDER, 1_120_000, 750)));
        // A fix 120_001 ms older is rejected even though its accuracy of 150 is better.
        assertFalse(replaces(current, fix(GPS_PROVIDER, 879_999, 150)));
        // A fix 60_000 ms older but 100 more accurate replaces.
        assertTrue(replaces(current, fix(GPS_PROVIDER, 940_000, 400)));
    }

    @Test
    public void bestFixRulesOnAccuracyAndProvider() {
        // A newer network fix only 0.5 less accurate replaces a GPS fix, so the provider mismatch
        // does not block it here.
        assertTrue(replaces(fix(GPS_PROVIDER, 1000, 10.2f), fix(NETWORK_PROVIDER, 2000, 10.7f)));
        Location current = fix(GPS_PROVIDER, 1000, 500);
        // A fix from the same provider that is newer and 200 less accurate replaces.
        assertTrue(replaces(current, fix(GPS_PROVIDER, 2000, 700)));
        // The same numbers from another provider do not replace, so a newer fix that is 200 less
        // accurate needs the same provider.
        assertFalse(replaces(current, fix(NETWORK_PROVIDER, 2000, 700)));

        mListener.mUpdates.clear();
        // After the rejected candidate the cache still holds current, and feeding it again
        // triggers no onLocationUpdated call.
        mListener.onLocationChanged(current);
        assertTrue(mListener.mUpdates.isEmpty());
    }

    @Test
    public void closeEnoughFixRemovesListenerAndRemovalKeepsCache() {
        long now = System.currentTimeMillis();
        // An accurate last known fix that is hours old is taken, but does not stop updates
        mShadow.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, now - 3 * 60 * 60 * 1000, 50));
        // The cache is empty, so the old fix is taken, and the GPS registration stays.
        LocationUtil.requestUpdatesFromProvider(mManager, mListener, GPS_PROVIDER);
        // Neither this fix with accuracy 0 nor the next one with accuracy 100 ends updates, though
        // both are passed on. The three recorded updates are the last known fix plus these two.
        mShadow.simulateLocation(fix(GPS_PROVIDER, now, 0));
        mShadow.simulateLocation(fix(GPS_PROVIDER, now + 1000, 100));
        // Simulated fixes reach the listener only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mListener.mUpdates.size());
        assertEquals(1, mShadow.getLocationUpdateListeners(GPS_PROVIDER).size());

        // A current fix with accuracy 50 is close enough: it is cached and the listener leaves
        // GPS.
        Location close = fix(GPS_PROVIDER, now + 2000, 50);
        mShadow.simulateLocation(close);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(close, LocationUtil.getLocation());
        assertTrue(mShadow.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());

        LocationUtil.requestUpdatesFromProvider(mManager, mListener, NETWORK_PROVIDER);
        // removeLocationUpdates also drops the new network registration, but the cached fix stays
        // for later getLocation calls.
        LocationUtil.removeLocationUpdates(mManager, mListener);
        assertTrue(mShadow.getLocationUpdateListeners().isEmpty());
        assertEquals(close, LocationUtil.getLocation());
    }
}

/*
 * Drives MainActivity through Robolectric's lifecycle to check how its permission check and resume
 * and pause steps map onto LocationManager registrations and onto LocationUtil's cached best fix.
 * setUp clears that cache and leaves GPS enabled but network disabled, so a resumed activity
 * should hold exactly one GPS registration. Each test grants or withholds fine location before
 * building the activity, because the permission is read during onCreate and onResume.
 */
package au.com.veldalix.mobile;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import au.com.veldalix.mobile.util.LocationUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application mApplication;
    private ShadowLocationManager mShadow;

    @Before
    public void setUp() {
        // The cached fix is a static field that survives between tests, so it is cleared first.
        // Otherwise an earlier test's fix could stop a new one from replacing it.
        ReflectionHelpers.setStaticField(LocationUtil.class, "mCurrentBestLocation", null);
        mApplication = RuntimeEnvironment.getApplication();
        assertEquals("au.com.veldalix.mobile", mApplication.getPackageName());
        mShadow = shadowOf((LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE));
        mShadow.setProviderEnabled(GPS_PROVIDER, true);
        // With network disabled, its request is reported as unavailable rather than registered,
        // which the size-one checks below rely on.
        mShadow.setProviderEnabled(NETWORK_PROVIDER, false);
    }

    private static Location fix(long pTime, float pAccuracy) {
        Location location = new Location(GPS_PROVIDER);
        location.setTime(pTime);
        location.setAccuracy(pAccuracy);
        return location;
    }

    @Test
    public void startTracksBestFixUntilCloseEnough() {
        shadowOf(mApplication).grantPermissions(ACCESS_FINE_LOCATION);
        // Hours old but accurate: taken, and updates go on
        Location last = fix(1000, 50);
        mShadow.setLastKnownLocation(GPS_PROVIDER, last);

        // setup() runs onCreate, onStart and onResume, so the last known fix is handed over and
        // GPS gets the listener.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(last, LocationUtil.getLocation());
        assertEquals(1, mShadow.getLocationUpdateListeners(GPS_PROVIDER).size());
        assertTrue(mShadow.getLocationUpdateListeners(NETWORK_PROVIDER).isEmpty());

        // Taken at the current time with accuracy 50, this fix is recent and accurate enough to
        // replace the cache, and the listener takes itself off GPS.
        Location close = fix(System.currentTimeMillis(), 50);
        mShadow.simulateLocation(close);
        // The simulated fix is delivered through the main looper, so the looper is idled before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(close, LocationUtil.getLocation());
        assertTrue(mShadow.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void pauseRemovesRegistrations() {
        shadowOf(mApplication).grantPermissions(ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // This counts one registration across all providers: GPS only, because network is
        // disabled.
        assertEquals(1, mShadow.getLocationUpdateListeners().size());

        controller.pause();
        assertTrue(mShadow.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionAsksAndRegistersNothing() {
        // No permission is granted, so onCreate asks and onResume registers nothing. The request
        // lists fine then coarse, matching the array built in onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertArrayEquals(new String[] { ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(mShadow.getLocationUpdateListeners().isEmpty());
    }
}

/*
 * Runs GpsLocation under Robolectric inside a launched AppActivity, driving the shadowed
 * LocationManager and reading native callbacks as strings from ShadowGpsLocation's queue. Each
 * test starts from a freshly built activity, whose onCreate calls init, uses the instance from
 * exportInstance, and ends with closeLocation. Registration and callbacks arrive asynchronously,
 * so tests wait through requests() and nextCall(), each bounded at about 5 seconds, instead of
 * checking at once.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLocationManager.RoboLocationRequest;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest {
	
	private AppActivity activity;
	private GpsLocation gps;
	private ShadowLocationManager manager;
	
	@Before
	public void launch() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		gps = (GpsLocation) GpsLocation.exportInstance();
		manager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// The queue is static, so calls left over from an earlier test would otherwise be read as
		// this test's.
		ShadowGpsLocation.calls.clear();
	}
	
	@After
	public void stop() {
		gps.closeLocation();
	}
	
	// The request is registered on initLocation's own looper thread.
	private List<RoboLocationRequest> requests(String provider) throws InterruptedException {
		// Polls up to 50 times at 100 ms, about 5 seconds in all, and can still return an empty
		// list, in which case a caller's get(0) throws.
		for (int i = 0; i < 50 && manager.getLegacyLocationRequests(provider).isEmpty(); i++) {
			Thread.sleep(100);
		}
		return manager.getLegacyLocationRequests(provider);
	}
	
	private static String nextCall() throws InterruptedException {
		// Gives null when no callback arrives within 5 seconds, which
		// fallsBackToNetworkOrRegistersNothing relies on to prove nothing was sent.
		return ShadowGpsLocation.calls.poll(5, TimeUnit.SECONDS);
	}
	
	private static Location fix(double latitude, double longitude) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	
	@Test
	public void startBindsActivityAndOpensSettings() {
		gps.openGPSSettings();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
		assertEquals(0, started.requestCode);
	}
	
	@Test
	public void tracksGpsWithTuningAndReportsFixes() throws Exception {
		manager.setProviderEnabled("network", true);
		manager.setLastKnownLocation("gps", fix(1.5, 2.5));
		gps.setScanSpan(5000);
		gps.setMinDistance(20);
		gps.initLocation();
		RoboLocationRequest request = requests("gps").get(0);
		assertEquals(5000, request.getIntervalMillis());
		assertEquals(20, request.getMinUpdateDistanceMeters(), 0);
		// Network is enabled as well, yet only gps must receive a request.
		assertTrue(manager.getLegacyLocationRequests("network").isEmpty());
		// A null update is expected to be reported as the last known gps fix, 1.5,2.5, set above.
		manager.getLocationUpdateListeners().get(0).onLocationChanged((Location) null);
		assertEquals("location 1.5,2.5", nextCall());
		manager.simulateLocation(fix(48.85, 2.35));
		assertEquals("location 48.85,2.35", nextCall());
	}
	
	@Test
	public void fallsBackToNetworkOrRegistersNothing() throws Exception {
		manager.setProviderEnabled("gps", false);
		manager.setProviderEnabled("network", true);
		gps.initLocation();
		assertEquals(1, requests("network").size());
		gps.closeLocation();
		// With both providers now off, the next initLocation must send no callback and leave no
		// listener.
		manager.setProviderEnabled("network", false);
		gps.initLocation();
		assertNull(nextCall());
		assertTrue(manager.getLocationUpdateListeners().isEmpty());
	}
	
	@Test
	public void reportsProviderChanges() throws Exception {
		gps.initLocation();
		requests("gps");
		manager.setProviderEnabled("gps", false);
		assertEquals("disabled gps", nextCall());
		manager.setProviderEnabled("gps", true);
		assertEquals("enabled gps", nextCall());
		// Status 2 must be passed through unchanged, giving "status gps 2".
		manager.getLocationUpdateListeners().get(0).onStatusChanged("gps", 2, null);
		assertEquals("status gps 2", nextCall());
	}
	
	@Test
	public void closeRemovesAndInitRegistersAgain() throws Exception {
		// Baseline thread count: after closeLocation and a 1 second wait the count must match
		// again, so the thread started by initLocation has to end.
		int threads = Thread.activeCount();
		gps.initLocation();
		requests("gps");
		// A second initLocation without closing first must still leave a single gps request, not
		// two.
		gps.initLocation();
		assertEquals(1, requests("gps").size());
		gps.closeLocation();
		assertTrue(manager.getLocationUpdateListeners().isEmpty());
		Thread.sleep(1000);
		assertEquals(threads, Thread.activeCount());
		// The new span takes effect only through the next initLocation, checked there as 7000 ms.
		gps.setScanSpan(7000);
		gps.initLocation();
		assertEquals(7000, requests("gps").get(0).getIntervalMillis());
	}
}

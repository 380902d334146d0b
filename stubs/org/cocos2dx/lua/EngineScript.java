// Stand-in for the cocos2d-x engine's Lua script: the start (README.md).
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineScript {
	
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowLocationManager manager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		String on = "," + System.getProperty("providers", "") + ",";
		manager.setProviderEnabled("gps", on.contains(",gps,"));
		manager.setProviderEnabled("network", on.contains(",network,"));
		GpsLocation gps = (GpsLocation) GpsLocation.exportInstance();
		// Fixes are fed at once, so the script takes each one.
		gps.setScanSpan(0);
		gps.initLocation();
		for (int i = 0; i < 50 && manager.getLocationUpdateListeners().isEmpty(); i++) {
			Thread.sleep(100);
		}
		String provider = manager.getLegacyLocationRequests("gps").isEmpty() ? "network" : "gps";
		for (String pair : System.getProperty("fixes", "").split(" ")) {
			if (pair.isEmpty() || manager.getLocationUpdateListeners().isEmpty()) {
				continue;
			}
			Location location = new Location(provider);
			location.setLatitude(Double.parseDouble(pair.split(",")[0]));
			location.setLongitude(Double.parseDouble(pair.split(",")[1]));
			manager.simulateLocation(location);
			System.out.println("native " + ShadowGpsLocation.calls.poll(5, TimeUnit.SECONDS));
		}
		gps.closeLocation();
		gps.openGPSSettings();
		System.out.println("settings: " + shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}
}

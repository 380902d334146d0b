// Stand-in for the cocos2d-x engine's native side of GpsLocation: records each call.
package org.cocos2dx.lua;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GpsLocation.class)
public class ShadowGpsLocation {
	
	public static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
	
	@Implementation
	protected static void nativeOnLocationChanged(double latitude, double longitude) {
		calls.add("location " + latitude + "," + longitude);
	}
	
	@Implementation
	protected static void nativeOnProviderDisabled(String provider) {
		calls.add("disabled " + provider);
	}
	
	@Implementation
	protected static void nativeOnProviderEnabled(String provider) {
		calls.add("enabled " + provider);
	}
	
	@Implementation
	protected static void nativeOnStatusChanged(String provider, int status) {
		calls.add("status " + provider + " " + status);
	}
}

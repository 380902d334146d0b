/*
 * Tracks the device location for native code. After init supplies the activity, initLocation picks
 * the GPS provider (or, failing that, the network provider) and seeds latitude and longitude from
 * the last known fix. It then starts a background thread with its own Looper, which registers a
 * listener that forwards status and coordinates to the native methods. closeLocation removes that
 * listener and quits the looper, and it locks the same object as the registration block. init must
 * run before initLocation or openGPSSettings, because both use the static activity.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

public class GpsLocation {
	
	/**
	 * Created on the first getInstance call, so exportInstance returns null until then.
	 */
	private static GpsLocation instance = null;
	private static Activity activity = null;
	private static String TAG = "GpsLocation.java";
	
	private Context 			context;
	
	private TextView 			postionView;

	private LocationManager 	locationManager;// location manage
	private LocationListener 	locationListener = null; //gps status change listen
	private String 				locationProvider;
	private Looper 				looper;
	private double 				latitude = 0.0;  
    private double 				longitude = 0.0;  
	/**
	 * Values are in milliseconds and meters. They are read only when the update thread registers,
	 * so the setters affect only later registrations.
	 */
	private long 				minTime= 3000;
	private float 				minDistance = 10;
	
	private GpsLocation() {}
	
	public static GpsLocation getInstance() {
		if(null == instance){
			instance = new GpsLocation();
		}
		return instance;
	}
	
	public static Object exportInstance() {
		return instance;
	}
	
	public void init(Activity activityValue) {
		activity = activityValue;
		context = activity.getApplicationContext();
	}
	
    //Initialize GPS  
    public void initLocation(){
    	
    	//Get gps server  
    	locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);  
        
    	//get locaion providers
        List<String> providers = locationManager.getProviders(true);  

        //find provider of location: gps or network
        if (providers.contains(LocationManager.GPS_PROVIDER)) {  
            //如果是GPS  
            locationProvider = LocationManager.GPS_PROVIDER;  
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {  
            //如果是NetWork  
            locationProvider = LocationManager.NETWORK_PROVIDER;  
        }else{
        	// With no enabled provider, no listener is started and latitude and longitude keep
        	// their previous values.
        	Log.e(TAG, "没有可用的位置提供器"); 
        	return ;  
        }
        
        // This can be null when the provider has no fix yet, and showLocation then leaves both
        // coordinates at 0.0.
        Location location = locationManager.getLastKnownLocation(locationProvider);  
        showLocation(location);
        
        //Monitor the location changes  
        if (locationListener == null) {
        	locationListener = new GPSLocationListener();
        	new Thread(new Runnable(){
        		@Override
        		public void run() {
        			// prepare gives this thread a message queue, so listener callbacks are
        			// delivered here. loop blocks until closeLocation quits it.
        			Looper.prepare();
        			synchronized (GpsLocation.this) {
        				// A null listener means closeLocation won the lock first, so the thread
        				// registers nothing. A non-null looper means registration has already
        				// happened.
        				if (looper != null || locationListener == null) return;
        				looper = Looper.myLooper();
        				locationManager.requestLocationUpdates(locationProvider, minTime, minDistance, locationListener);
        			}
        			Looper.loop();
        		}
        	}).start();
        }

    }  
    
    /**
     * Clearing the listener lets a later initLocation start a fresh thread, and quitting the
     * looper ends the old thread's loop.
     */
    public synchronized void closeLocation() {
    	if (locationListener != null) {
    		locationManager.removeUpdates(locationListener);
    		locationListener = null;
    		if (looper != null) looper.quit();
    		looper = null;
    	}
    }
    
    public void setScanSpan(long ms) {
    	minTime = ms;
    }
    
    public void setMinDistance(float d) {
    	minDistance = d;
    }
  
    //Open gps settings interface  
    public void openGPSSettings() {  
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
        activity.startActivityForResult(intent,0);
    }  
	
    //Display the current position   
    private void showLocation(Location location) {  
        //If location is not null  
        if (location != null) {  
            // Only a non-null fix overwrites the fields, which onLocationChanged then reads.
            latitude = location.getLatitude();  
            longitude = location.getLongitude();
        }  
    }  
    
    private static native void nativeOnLocationChanged(double latitude, double longitude);
    private static native void nativeOnProviderDisabled(String provider);
    private static native void nativeOnProviderEnabled(String provider);
    private static native void nativeOnStatusChanged(String provider, int status);
    
    public class GPSLocationListener implements LocationListener {
    	
    	@Override
    	//Status changes  
        public void onStatusChanged(String provider, int status, Bundle extras) {  
        	Log.d(TAG, provider);
        	nativeOnStatusChanged(provider, status);  
        }  
  
        //GPS on  
        public void onProviderEnabled(String provider) {  
        	Log.d(TAG, provider);
        	nativeOnProviderEnabled(provider);
        }  
  
        //GPS Off  
        public void onProviderDisabled(String provider) {   
        	Log.d(TAG, provider);
        	nativeOnProviderDisabled(provider);
        }  
  
        //If location is changed  
        public void onLocationChanged(Location location) {  
        	Log.d(TAG, "Location changed");
            showLocation(location);
            // The stored fields are sent rather than the location itself, so a null location
            // resends the previous coordinates.
            nativeOnLocationChanged(latitude, longitude);
        }  
    }
}

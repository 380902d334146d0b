/*
 * Starts the activity and passes it to the GpsLocation instance's init on creation.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GpsLocation.getInstance().init(this);
	}
}

/*
 * Sets up the process on launch: it creates and starts the location helper, and creates the shared
 * static Activity stack, which stays null until onCreate runs.
 */
package net.torverex.android.ar;

import android.app.Activity;
import android.app.Application;

import java.util.Stack;

import net.torverex.android.util.BaiDuLocation;


public class ArApplication extends Application{
	public BaiDuLocation location = null;
	public static Stack<Activity> activities = null;
	@Override
	public void onCreate() {
		super.onCreate();		
		


		location = new BaiDuLocation();
		location.onCreate(this);
		activities = new Stack<Activity>(); 
	}
	
}

/*
 * Android activity that hosts the game: it sets a full-screen window without a title and drives
 * Level's state from the lifecycle. The state is 0 when not running or destroyed, 1 when resumed
 * and 2 when paused. onResume starts a new GameScene only while the state is 0, so resuming after
 * a pause continues the current level instead of restarting it.
 */
package com.quadalio.Santa;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import render.Level;

public class Joymaster extends Activity {
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("ConfigurationChanged");
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Level.getState() = " + Level.getState());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Initialises only on first creation or after onDestroy has reset the state to 0.
		if (Level.getState() == 0)
			Level.init(this);
		System.out.println("onCreate()");
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		Level.setState(0);
		System.out.println("onDestroy()");
	}

	@Override
	public final void onPause() {
		super.onPause();
		Level.setState(2);
		System.out.println("onPause()");
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		System.out.println("onRestart()");
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (Level.getState() == 0) {
			try {
				Level.enterLevel(new GameScene());
				GameUtils.collectGarbage();
			} catch (Exception e) {
			}
		}
		Level.setState(1);
		System.out.println("onResume()");
	}

	@Override
	public final void onStart() {
		super.onStart();
		System.out.println("onStart()");
	}

	@Override
	public final void onStop() {
		super.onStop();
		System.out.println("onStop()");
	}
}

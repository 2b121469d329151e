/*
 * Runs once at process start: it registers Crashlytics with Fabric for crash reporting, then
 * initializes the material widget ThemeManager.
 */
package com.brivavel.dian;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.rey.material.app.ThemeManager;

import io.fabric.sdk.android.Fabric;

public class DianApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());

		ThemeManager.init(this, 2, 0, null);
	}
}

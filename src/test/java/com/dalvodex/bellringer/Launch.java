/*
 * Launches ChristmasBell under Robolectric with an accelerometer present, for the tests and as a
 * runnable entry point. start() registers the sensor before setup() runs create, start and resume,
 * so the activity's lifecycle already finds one. run() prints the resource name of the bell on
 * show and the latest toast.
 */
package com.dalvodex.bellringer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=Launch. The host gives an
 * accelerometer, then ChristmasBell is created, started and resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	static ActivityController<ChristmasBell> start() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// This must come before setup, since the shadow sensor manager lists only the sensors
		// added to it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.buildActivity(ChristmasBell.class).setup();
	}

	@Test
	public void run() {
		ChristmasBell bell = start().get();
		ViewFlipper flipper = (ViewFlipper) bell.findViewById(R.id.ViewFlipper01);
		System.out.println("Bell on show: "
				+ bell.getResources().getResourceEntryName(flipper.getCurrentView().getId())
				+ "; toast: " + ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Turns location and sensor callbacks into broadcasts on the service. Each location fix that has a
 * speed yields one speed value. Each accelerometer event, once a magnetic reading exists, yields
 * pitch, roll and inclination values in degrees. The last magnetometer reading is kept between
 * events so it can be paired with later accelerometer readings.
 */
package com.sylano.services.avi;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * SensorLocationListener : A simple class to implement the sensor and location listener interfaces
 * and pass the needed information on as broadcasts.
 */
public final class SensorLocationListener implements SensorEventListener, LocationListener {
	final SCCommService service;

	float[] accelerometerValues;
	float[] magneticValues;
	
	public SensorLocationListener(SCCommService parent) {
		this.service = parent;
		this.accelerometerValues = null;
		this.magneticValues = null;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public final void onLocationChanged(Location location) {
		// don't do anything if the location has no speed
		if(!location.hasSpeed()){ return; } 

		// Location speed is in metres per second, and multiplying by 3.6 gives km/h, so 10 m/s is
		// sent as 36.0.
		Float speed = Float.valueOf(location.getSpeed() * 3.6F);
		Intent intent = new Intent("com.sylano.services.avi.DAQSENOR").addCategory("com.sylano.services.avi.DAQCategory");
		
		intent.putExtra("SCpid", 18256);
		intent.putExtra("SCValue", speed);
		service.sendBroadcast(intent);
	}

	public final void onProviderDisabled(String provider) {}

	public final void onProviderEnabled(String provider) {}

	public final void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			// A copy is kept because this reading is reused on later accelerometer events.
			this.magneticValues = event.values.clone();
			break;
		case Sensor.TYPE_ACCELEROMETER:
			float[] R = new float[16];
			float[] inclination = new float[16];

			this.accelerometerValues = event.values;
			// Until the first magnetic event arrives, accelerometer events broadcast nothing.
			if (this.magneticValues != null) {
				float[] orientation = new float[3];

				// The inclination matrix is used for the third broadcast.
				SensorManager.getRotationMatrix(R, inclination, this.accelerometerValues, this.magneticValues);
				SensorManager.getOrientation(R, orientation);
				Intent pitchIntent = new Intent("com.sylano.services.avi.DAQSENOR").addCategory("com.sylano.services.avi.DAQCategory");
				// The ids are the sensor object's hashCode plus 1, 2 and 3, so the three values
				// share a base that depends on that object.
				int pid = event.sensor.hashCode() + 1;
				
				pitchIntent.putExtra("SCpid", pid);
				// orientation[1] is in radians and 57.29 is about the degrees in a radian, so 0.5
				// rad is sent as 28.645.
				pitchIntent.putExtra("SCValue", orientation[1]  * 57.29F); //to degrees
				service.sendBroadcast(pitchIntent);
				
				Intent rollIntent = new Intent("com.sylano.services.avi.DAQSENOR").addCategory("com.sylano.services.avi.DAQCategory");
				pid = event.sensor.hashCode() + 2;
				
				rollIntent.putExtra("SCpid", pid);
				rollIntent.putExtra("SCValue", orientation[2]  * 57.29F); //to degrees
				service.sendBroadcast(rollIntent);
				
				Intent inclinationIntent = new Intent("com.sylano.services.avi.DAQSENOR").addCategory("com.sylano.services.avi.DAQCategory");
				pid = event.sensor.hashCode() + 3;
				
				inclinationIntent.putExtra("SCpid", pid);
				// Unlike pitch and roll, this extra is a double, not a float.
				inclinationIntent.putExtra("SCValue", (57.295779513082323D * SensorManager.getInclination(inclination)));
				service.sendBroadcast(inclinationIntent);
			}
			
			break;
		}
		}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}

/*
 * Keeps a moving average of the last four light sensor readings. It updates on each light event
 * and is read through getLightAverage. Events from other sensor types are ignored.
 */
package com.ixvino.monsterdetector.utilities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

public class SensorLightListener implements SensorEventListener {

	private ArrayList<Float> lightValues;
    private float lightAverage;
    private static final int maxArraySize = 4;
    
    public SensorLightListener() {
    	lightValues = new ArrayList<Float>();
    	lightAverage = 0;
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // The oldest reading is dropped first, so the list holds at most four. With readings
            // 10, 20, 30 and 40 followed by 50, the average becomes 35.
            if(lightValues.size() >= maxArraySize) {
            	lightValues.remove(0);
            }
            lightValues.add(event.values[0]);
            lightAverage = getAverage(lightValues);
        }
	}
	
	private static float getAverage(ArrayList<Float> lightValues) {
        float temp=0;
        for(float a : lightValues) {
        	temp += a;
        }
        // Only called right after an add, so the size is never zero. Before the first event,
        // getLightAverage returns 0.
        return temp / lightValues.size();
	}
	
	public float getLightAverage() {
		return lightAverage;
	}

}

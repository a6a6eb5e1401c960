/*
 * Routes Android sensor events for the accelerometer, magnetic field and orientation sensors to at
 * most one GameContext per type. Each type has a slot in listeners chosen by typeToIndex. The hub
 * registers itself with the SensorManager for the first sensor of each requested type, and
 * onSensorChanged forwards each event to that slot's listener.
 */
package render;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quadalio.Santa.GameContext;

import java.util.List;

/**
 * 传感器管理器
 *
 */
public final class SensorHub implements SensorEventListener {
	private static SensorManager sensorManager;
	private static GameContext[] listeners;
	private static SensorHub instance;
		
	private SensorHub(){}
	
	private int typeToIndex(int type) {
		int ret = -1;
		switch (type) {
		case Sensor.TYPE_ACCELEROMETER:
			ret = 0;
			break;
			
		case Sensor.TYPE_MAGNETIC_FIELD:
			ret = 1;
			break;
			
		case Sensor.TYPE_ORIENTATION:
			ret = 2;
			break;
		}

		return ret;
	}

	/**
	 * The hub is created only while Level.ready is true, and the flag is cleared on that attempt;
	 * this returns null before then or when the system has no SensorManager.
	 */
	public static final SensorHub getInstance() {
		if (Level.ready) {
			if (instance == null) {
				Level.ready = false;
				sensorManager = (SensorManager) Level.activity.getSystemService(Context.SENSOR_SERVICE);
				if (sensorManager != null) {
					listeners = new GameContext[3];
					instance = new SensorHub();
				}
			}
		}
		return instance;
	}

	private int indexToType(int index) {
		int ret = -1;

		switch (index) {
		case 0:
			ret = Sensor.TYPE_ACCELEROMETER;
			break;

		case 1:
			ret = Sensor.TYPE_MAGNETIC_FIELD;
			break;

		case 2:
			ret = Sensor.TYPE_ORIENTATION;
			break;
		}

		return ret;
	}

	public final void unregisterAll(GameContext listener) {
		if (listener != null)
			for (int i = 0; i < listeners.length; i++)
				unregisterSensor(listener, indexToType(i));
	}

	/**
	 * Fails when no sensor of the type exists. The type must be one of the three mapped types,
	 * because its index is used directly, and a later registration replaces the earlier listener
	 * for that type.
	 */
	public final boolean registerSensor(GameContext listener, int type) {
		boolean ret = false;
		if (sensorManager != null && listener != null) {
			List<Sensor> sensorList = sensorManager.getSensorList(type);
			if (sensorList != null && !sensorList.isEmpty() && sensorList.get(0) != null) {
				listeners[typeToIndex(type)] = listener;
				sensorManager.registerListener(this, sensorList.get(0),	SensorManager.SENSOR_DELAY_GAME);
				ret = true;
			}
		}

		return ret;
	}

	public final void unregisterSensor(GameContext listener, int type) {
		// Only the listener registered for that type can unregister it.
		if (listener != null && listeners[typeToIndex(type)] == listener) {
			if (sensorManager != null)
				sensorManager.unregisterListener(this, sensorManager.getSensorList(type).get(0));
			listeners[typeToIndex(type)] = null;
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public final void onSensorChanged(SensorEvent e) {
		final int index = typeToIndex(e.sensor.getType());
		if (listeners[index] != null)
			listeners[index].onSensorChanged(e);		
	}
}

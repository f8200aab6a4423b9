/*
 * Turns gravity readings into a two-axis tilt in the screen's frame, for callers that poll getX
 * and getY. The owner calls registerEventListener to start readings and unregisterEventListener to
 * stop them. Each event copies the sensor vector, normalises it and remaps its x and y for the
 * current display rotation.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import pl.y0.mandelbrotbrowser.BaseActivity;

public class SensorReader implements SensorEventListener {
    private SensorManager mSensorManager;
    private final float[] mSensorReading = new float[3];
    private float mX = 0, mY = 0;
    private Activity mActivity;

    public SensorReader(Activity activity) {
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mActivity = activity;
    }

    public void registerEventListener() {
        BaseActivity._log("SensorReader.register");
        // registerListener returns false when the gravity sensor can't be registered, and then the
        // raw accelerometer is used instead.
        if(!mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_GAME)) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterEventListener() {
        BaseActivity._log("SensorReader.unregister");
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Both sensors give a three-axis vector, so either one simply replaces the stored reading;
        // events from any other sensor keep the old reading.
        if(event.sensor == mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)) {
            System.arraycopy(event.values, 0, mSensorReading, 0, mSensorReading.length);
        } else if(event.sensor == mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)){
            System.arraycopy(event.values, 0, mSensorReading, 0, mSensorReading.length);
        }

        // x and y are divided by the full 3D length, so each result lies in [-1, 1] and nears 0
        // when the device lies flat; e.g. (0, 9.81, 0) gives x 0 and y 1.
        double norm = Math.sqrt(mSensorReading[0]*mSensorReading[0] + mSensorReading[1]*mSensorReading[1] + mSensorReading[2]*mSensorReading[2]);
        // A near-zero vector, such as the initial all-zero reading, can't be normalised and is
        // reported as no tilt.
        if(norm > 0.1f) {
            float x = (float)(mSensorReading[0] / norm);
            float y = (float)(mSensorReading[1] / norm);
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            // Swaps and negates device axes so the values follow the screen as displayed; any
            // unlisted rotation uses the portrait mapping.
            switch(rotation) {
                case Surface.ROTATION_0:
                default:
                    mX = -x;
                    mY = y;
                    break;
                case Surface.ROTATION_90:
                    mX = y;
                    mY = x;
                    break;
                case Surface.ROTATION_180:
                    mX = x;
                    mY = -y;
                    break;
                case Surface.ROTATION_270:
                    mX = -y;
                    mY = -x;
                    break;
            }
        } else {
            mX = 0.0f;
            mY = 0.0f;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

}

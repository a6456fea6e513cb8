/*
 * Drives the camera torch from the light sensor while the scanner runs. Between the two limits the
 * torch is left as it is, so readings wobbling around one limit do not toggle it. start must
 * receive the CameraManager, and stop unregisters the listener. After stop, late sensor events are
 * ignored because cameraManager is null.
 */
package com.evmedex.zxing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.evmedex.zxing.camera.CameraManager;

/**
 * 闪光灯设置为 AUTO 时，按光线传感器开关闪光灯：暗于 45 lux 打开，亮于 450 lux 关闭。
 */
final class AmbientLightManager implements SensorEventListener {

    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;

    AmbientLightManager(Context context) {
        this.context = context;
    }

    void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        // A missing preference counts as OFF; only the exact string AUTO registers the sensor.
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(CameraManager.KEY_FRONT_LIGHT_MODE, "OFF");
        if ("AUTO".equals(mode)) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // A device without a light sensor never switches the torch automatically.
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    void stop() {
        // A non-null lightSensor marks that the listener was registered, so stop without a
        // matching registration leaves the sensor manager untouched.
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            lightSensor = null;
        }
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For TYPE_LIGHT, values[0] is the illuminance in lux; e.g. a reading of 100 lux leaves
        // the torch unchanged.
        float ambientLightLux = sensorEvent.values[0];
        if (cameraManager != null) {
            if (ambientLightLux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (ambientLightLux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

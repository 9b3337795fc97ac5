/*
 * Delivers the device's compass heading to one listener. Building an instance fetches the system
 * sensor service and registers an orientation-sensor listener at UI rate. Each reading is rounded
 * to two decimals and passed to the listener set with setCompassListener. getInstance builds a
 * fresh instance on every call and stores it in INSTANCE, so each call registers another listener;
 * callers pair it with unRegist to stop readings. Readings that arrive while no listener is set
 * are dropped.
 */
package per.dg.scanqrcode.utils.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CompassManager {


    private CompassListener compassListener;

    private SensorManager mSensorManager;

    public static CompassManager INSTANCE;
    private Context mContext;

    /**
     * Always constructs a new manager and replaces whatever INSTANCE held; an earlier instance
     * keeps receiving readings until its own unRegist runs.
     */
    public static CompassManager getInstance(Context context) {
        INSTANCE = new CompassManager(context);
        return INSTANCE;
    }

    private CompassManager(Context context) {
        // The application context is kept, so the manager does not hold the activity or other
        // context passed in.
        this.mContext = context.getApplicationContext();
        initSensor();
    }

    private void initSensor() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientationSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        //注册传感器监听，第三个参数表示检测的精细度
        if (sensorEventListener != null) {
            // sensorEventListener is set by a field initializer, which runs before the constructor
            // body, so it already exists when the constructor calls initSensor.
            mSensorManager.registerListener(sensorEventListener, orientationSensor,
                    SensorManager.SENSOR_DELAY_UI);
        }

    }

    private void calculateOrientation(float[] values, float[] values2) {
        float[] rot = new float[9]; // 3*3 矩阵
        float[] orientation = new float[3];
        SensorManager.getRotationMatrix(rot, null, values, values2);
        SensorManager.getOrientation(rot, orientation);
        // 提取出 方向传感器的 X（orientation[0]） ---> firstOrientationAngle
        orientation[0] = (float) Math.toDegrees(orientation[0]);
        // 范围应该在 0-360度之间
        float firstOrientationAngle = orientation[0];
        if (firstOrientationAngle < 0) {
            firstOrientationAngle = 360 + firstOrientationAngle;
        }
        if (firstOrientationAngle > 360) {
            firstOrientationAngle = firstOrientationAngle - 360;
        }

        if (compassListener != null) {
            compassListener.onOrientationChange(firstOrientationAngle);
        }
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        private float[] accelerometerValues;
        private float[] magneticFieldValues;

        // values[0] of the orientation sensor is the heading in degrees. It is scaled by 100,
        // rounded and divided back, which keeps two decimals: 123.4567 becomes 12346, then 123.46.
        @Override
        public void onSensorChanged(SensorEvent event) {

            // 这里直接用 方向传感器
            float orientation = Math.round(event.values[0] * 100);
            if(compassListener != null){
                compassListener.onOrientationChange(orientation / 100f);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public interface CompassListener  {
        void onOrientationChange(float orientation);
    }


    public void unRegist(){
        // Stops readings for this instance only; a later getInstance registers a new listener.
        mSensorManager.unregisterListener(sensorEventListener);
    }

    /**
     * Returns this, so the call can be chained right after getInstance. Passing null drops
     * readings while the sensor stays registered.
     */
    public CompassManager setCompassListener(CompassListener compassListener) {
        this.compassListener = compassListener;
        return this;
    }
}

/*
 * Sensor kinds, each carrying its platform sensor code, a display label and a unit, plus a lookup
 * map from code to kind.
 */
package com.jalnolin;

import android.hardware.Sensor;

import java.util.LinkedHashMap;
import java.util.Map;

public enum SensorType {

    ACCELEROMETER(Sensor.TYPE_ACCELEROMETER,"Accelerometer","m/s\u00B2"),
    GYROSCOPE(Sensor.TYPE_GYROSCOPE,"Gyroscope","rad/s"),
    MAGNETOMETER(Sensor.TYPE_MAGNETIC_FIELD,"Magnetic Field","\u03BCT"),
    UNKNOWN(SensorCodes.UNKNOWN_TYPE,"Unknown","NA");
    public int code;
    public String label;
    public String unit;

    SensorType(int sensorCode ,String sensorLabel ,String sensorUnit){
        this.code = sensorCode;
        this.label = sensorLabel;
        this.unit = sensorUnit;
    }

    /**
     * Builds a new map on every call, in declaration order, and leaves out UNKNOWN, so UNKNOWN's
     * code is never a key. A lookup for a code that is not present returns null.
     */
    public static Map<Integer,SensorType> byCode(){
        Map<Integer,SensorType> result = new LinkedHashMap<>();
        for (SensorType s: SensorType.values()) {
            if(s != SensorType.UNKNOWN){
                result.put(s.code,s);
            }
        }
        return result;
    }
}

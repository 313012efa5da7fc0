/*
 * Holds battery readings where any field may be unset, and converts them to JSON. Unset numbers
 * keep their UNSET sentinel and unset strings stay null. toJson writes only the set fields under
 * capitalised keys, and returns null when hasData finds nothing set, so callers must handle a null
 * object.
 */
package com.jalnolin;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryInfo {
    public int level = BatteryConstants.UNSET_INT;
    public int plugged = BatteryConstants.UNSET_INT;
    public double voltage = BatteryConstants.UNSET_DOUBLE;
    public String technology;
    public String health;
    public String status;

    public JSONObject toJson() throws JSONException {
        if (hasData()) {
            JSONObject obj = new JSONObject();
            if (status != null) {
                obj.put("Status", status);
            }
            if (plugged != BatteryConstants.UNSET_INT) {
                obj.put("Plugged", plugged);
            }
            if (level != BatteryConstants.UNSET_INT) {
                obj.put("Level", level);
            }
            // Compared exactly against the same sentinel the field was initialised with.
            if (voltage != BatteryConstants.UNSET_DOUBLE) {
                obj.put("Voltage", voltage);
            }
            if (technology != null) {
                obj.put("Technology", technology);
            }
            if (health != null) {
                obj.put("Health", health);
            }
            return obj;
        }

        return null;
    }

    /**
     * True as soon as any one field differs from its unset marker.
     */
    public boolean hasData() {
        if (status != null || plugged != BatteryConstants.UNSET_INT || level != BatteryConstants.UNSET_INT ||
                voltage != BatteryConstants.UNSET_DOUBLE || technology != null || health != null) {
            return true;
        }

        return false;
    }
}

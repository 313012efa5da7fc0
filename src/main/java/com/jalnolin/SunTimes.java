/*
 * Computes one day's sunrise and sunset as epoch milliseconds for a latitude and longitude,
 * together with a status flag. The results go into fields of a lazily created shared instance.
 */
package com.jalnolin;

public class SunTimes {
    public static SunTimes instance = null;
    public long sunrise;
    public long sunset;
    public int polarStatus;

    public SunTimes() {
    }

    /**
     * calculate overwrites the fields of this one shared object, so each call replaces the
     * previous result for every caller of getInstance.
     */
    public static SunTimes getInstance() {
        if (instance == null) {
            instance = new SunTimes();
        }
        return instance;
    }

    public void calculate(long msSinceEpoch, double latitude, double longitude) {
        // Counts days elapsed since the fixed offset 946728000000 ms. The same offset is added
        // back when the results are turned into milliseconds below.
        float today = (msSinceEpoch - 946728000000L) / 86400000f;
        float meanAnomaly = (0.01720197f * today) + 6.24006f;
        double solarLng = (Math.sin(meanAnomaly) * 0.03341960161924362) + meanAnomaly + (Math.sin(2.0f * meanAnomaly) * 0.00034906598739326)
                + (Math.sin(meanAnomaly * 3.0f) * 5.236000106378924e-06) + 1.796593063 + 3.141592653589793;
        // Longitude is converted to a fraction of a day, so east longitudes shift the transit
        // earlier. For example, 90 degrees gives -0.25.
        double longHour = -longitude / 360.0;
        double approxTransit = today - Float.valueOf(0.000900f) - longHour;
        double solarTransit = Math.round(approxTransit) + Float.valueOf(0.000900f) + longHour + (Math.sin(meanAnomaly) * 0.0053) + (Math.sin(2.0 * solarLng) * -0.0069);
        double sunDec = Math.asin(Math.sin(solarLng) * Math.sin(0.4092797040939331));
        double latitudeRad = 0.01745329238474369 * latitude;
        double hourAngle = (Math.sin(-0.10471975803375244) - (Math.sin(latitudeRad) * Math.sin(sunDec))) / (Math.cos(latitudeRad) * Math.cos(sunDec));
        // Outside the range -1 to 1, acos has no real value, so no times exist and both are set to
        // -1. Status is 1 when the value is at least 1 and 0 when it is at most -1.
        if (hourAngle >= 1) {
            this.polarStatus = 1;
            this.sunset = -1L;
            this.sunrise = -1L;
            return;
        } else if (hourAngle <= -1) {
            this.polarStatus = 0;
            this.sunset = -1L;
            this.sunrise = -1L;
            return;
        } else {
            // The half-day span is taken as a fraction of a full turn and then added to or
            // subtracted from the transit to give the sunset and sunrise days.
            double hourAngleFraction = (float) (Math.acos(hourAngle) / 6.283185307179586);
            this.sunset = 946728000000L + Math.round((solarTransit + hourAngleFraction) * 86400000.0);
            long sunriseTime = 946728000000L + Math.round((solarTransit - hourAngleFraction) * 86400000.0);
            this.sunrise = sunriseTime;

            // Status is 0 only when msSinceEpoch lies strictly between the computed sunrise and
            // sunset. It is 1 otherwise, including exactly at either time.
            if (sunriseTime < msSinceEpoch && this.sunset > msSinceEpoch) {
                this.polarStatus = 0;
            } else {
                this.polarStatus = 1;
            }
        }

    }
}

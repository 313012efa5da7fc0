package com.jalnolin;

/**
 * A city offered for a nominee's address.
 */
public class CityItem {
    public String cityName;
    public String cityCode;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}

package com.jalnolin;

import org.json.simple.JSONObject;

import java.io.Serializable;

/**
 * A bill-pay service (name and code), and the store of the last services response that the add-biller screens share.
 */
public class ServiceDataStore implements Serializable {
    /** The services response handed from one add-biller screen to the next. */
    private static JSONObject serviceData;

    public static void saveResponse(JSONObject response) {
        serviceData = response;
    }

    public static void setServiceData(JSONObject response) {
        serviceData = response;
    }

    public static Object getServiceData() {
        return serviceData;
    }

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}

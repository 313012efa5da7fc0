package com.jalnolin;

import org.json.simple.JSONObject;

/**
 * Hands server responses from the mobile recharge screen to the operator and plan screens it
 * opens: the operator/circle response for MobileRechargeOperator, the plans response for
 * MobilePlans.
 */
public class ConfigStore {
    private static JSONObject rechargeConfig;
    private static JSONObject planConfig;

    public static void saveOperator(JSONObject response) {
        rechargeConfig = response;
    }

    public static Object getRechargeConfig() {
        return rechargeConfig;
    }

    public static void savePlans(JSONObject response) {
        planConfig = response;
    }

    public static Object getPlanConfig() {
        return planConfig;
    }
}

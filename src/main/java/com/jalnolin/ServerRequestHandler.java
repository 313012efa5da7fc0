/*
 * Builds encrypted requests to the server and reports each reply to a ResponseCallback as a JSON
 * string or an HTTP error code. initSession starts a session by sending an encrypted random salt,
 * and returns the server's DATARESP together with that salt. sendRequest packs user, device,
 * location and caller fields into one JSON object, encrypts it, and sends it with the IMEI number.
 * Both requests get their API object from ApiServiceProvider by method name and enqueue the call.
 * The signature-hash and Android ID helpers read through GlobalApp.currentActivity2 and fall back
 * to null or an empty string when that fails.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.communication.model.DataModel;
import com.jalnolin.jkbmpay.communication.model.InitDataModel;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.simple.JSONObject;

public class ServerRequestHandler {

    /**
     * Receives every outcome of both request kinds: onResult with a JSON string, or onError with
     * the HTTP status of an unsuccessful reply.
     */
    public ResponseCallback callback;

    public ServerRequestHandler(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns at once, and the reply arrives later through callback. If building or sending
     * throws, the exception is dropped and no callback runs.
     */
    public void sendRequest(final String method_name, JSONObject method_params) {
        try {
            org.json.JSONObject requestData = buildRequestBody(method_name, method_params);

            // The API object is chosen by method name, and only the IMEI number (DATANUM) and the
            // encrypted payload (DATANAT) are passed as arguments. If buildRequestBody failed
            // before filling them, requestData.get throws here and the outer catch ends the call.
            final ApiCall<DataModel> call = ApiServiceProvider.getInstance().getApi(method_name).fetchData(String.valueOf(requestData.get(AppConstants.KEY_DATANUM)), String.valueOf(requestData.get(AppConstants.KEY_DATANAT)));
            call.enqueue(new ApiCallback<DataModel>() {
                @Override
                public void onResponse(ApiCall<DataModel> call, ApiResponse<DataModel> response) {
                    try {
                        if (response != null && response.isSuccessful()) {
                            DataModel dataModel = response.body();
                            org.json.JSONObject jsonResponse = new org.json.JSONObject();
                            // A successful reply without DATA is reported through onResult as
                            // responseCode F with a session-expired message, not through onError.
                            if (dataModel != null && dataModel.getDATA() != null) {
                                jsonResponse.put(AppConstants.KEY_DATA, dataModel.getDATA());
                            } else {
                                jsonResponse.put("responseCode", "F");
                                jsonResponse.put("errorMessage", "Session Expired!!!");
                            }
                            callback.onResult(method_name, String.valueOf(jsonResponse));
                        } else {
                            // Only unsuccessful HTTP replies reach onError, carrying the status
                            // code, for example 500.
                            callback.onError(method_name, response.code());
                        }
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onFailure(ApiCall<DataModel> call, Throwable t) {
                    try {
                        org.json.JSONObject jsonResponse = new org.json.JSONObject();
                        jsonResponse.put("responseCode", "F");
                        jsonResponse.put("errorMessage", AppConstants.MSG_CONNECTION_FAILED + "!!!");
                        callback.onResult(method_name, String.valueOf(jsonResponse));
                    } catch (Exception ignore) {
                    }
                }
            });

        } catch (Exception ignore) {
        }
    }

    /**
     * Starts a session. A fresh random salt is joined with the IMEI number, encrypted by
     * hashWithSalt, and sent with the method name through fetchInitData.
     */
    public void initSession(final String method_name) {
        // The shared provider is cleared before the getInstance() call below.
        ApiServiceProvider.setInstance(null);
        final String sBase64 = generateSalt();
        final ApiCall<InitDataModel> call = ApiServiceProvider.getInstance().getApi(method_name).fetchInitData(method_name, hashWithSalt(sBase64));
        call.enqueue(new ApiCallback<InitDataModel>() {
            @Override
            public void onResponse(ApiCall<InitDataModel> call, ApiResponse<InitDataModel> response) {
                try {
                    if (response != null && response.isSuccessful()) {
                        InitDataModel dataModel = response.body();
                        org.json.JSONObject jsonResponse = new org.json.JSONObject();
                        if (dataModel != null && dataModel.getDATARESP() != null) {
                            jsonResponse.put(AppConstants.KEY_DATARESP, dataModel.getDATARESP());
                            // The plain salt goes back beside DATARESP. Only its encrypted form
                            // was sent, and sBase64 exists nowhere else once this method returns.
                            jsonResponse.put(AppConstants.KEY_DATASALT, sBase64);
                        } else {
                            jsonResponse.put("responseCode", "F");
                            jsonResponse.put("errorMessage", "Session Expired!!!");
                        }
                        callback.onResult(method_name, String.valueOf(jsonResponse));
                    } else {
                        callback.onError(method_name, response.code());
                    }
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onFailure(ApiCall<InitDataModel> call, Throwable t) {
                try {
                    // String.valueOf turns a null message into "null", so toLowerCase cannot fail.
                    // Lowercasing lets the checks match any casing, such as
                    // CertPathValidatorException.
                    String failureMessage = String.valueOf(t.getMessage()).toLowerCase();
                    if ((failureMessage.contains("certificate pinning failure")) || (failureMessage.contains("certpathvalidatorexception"))) {
                        // This class sets the flag to TRUE and never resets it. The reply then
                        // carries AppState.authError instead of the connection message.
                        AppState.certificatePinningFailed = Boolean.TRUE;
                        final org.json.JSONObject jsonResponse = new org.json.JSONObject();
                        jsonResponse.put("responseCode", "F");
                        jsonResponse.put("errorMessage", AppState.authError);
                        callback.onResult(method_name, String.valueOf(jsonResponse));
                    } else {
                        final org.json.JSONObject jsonResponse = new org.json.JSONObject();
                        jsonResponse.put("responseCode", "F");
                        jsonResponse.put("errorMessage", AppConstants.MSG_CONNECTION_FAILED + "!!!");
                        callback.onResult(method_name, String.valueOf(jsonResponse));
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Hashes the first signing certificate of the running package with SHA-512. The 64-byte digest
     * becomes 88 Base64 characters, and Base64.DEFAULT wraps lines at 76 and adds a trailing
     * newline, so the result contains line breaks. Returns null when there is no signature or when
     * any step throws, and the exception is recorded in Crashlytics.
     */
    public String getSignatureHash() {
        try {
            PackageInfo packageInfo = GlobalApp.currentActivity2.getPackageManager().getPackageInfo(GlobalApp.currentActivity2.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length <= 0) {
                return null;
            }

            Signature signature = packageInfo.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(signature.toByteArray());
            return Base64.encodeToString(md.digest(), Base64.DEFAULT);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return null;
    }

    /**
     * Packs the request fields into one JSON object, encrypts it, and returns an object holding
     * DATANUM and DATANAT. Both are put only after every field has been added, so any exception
     * leaves the result empty.
     */
    public final org.json.JSONObject buildRequestBody(String method_name, JSONObject method_params) {
        final org.json.JSONObject req_data = new org.json.JSONObject();
        try {
            final AbstractMap data = new JSONObject();

            data.put(AppConstants.KEY_METHOD_NAME, method_name);
            data.put(AppConstants.MOBILE_NUMBER, AppState.getUserId());
            data.put(AppConstants.USER_ID, AppState.getUserId());
            data.put(AppConstants.IMEI_NUMBER, AppState.getImeiNumber());
            data.put(AppConstants.FRM_OS, AppState.platform);
            data.put(AppConstants.OS_VERSION, AppState.getVersionCode());
            data.put(AppConstants.KEY_BUILD_VERSION, AppState.getVersionName());
            data.put(AppConstants.UNO, AppState.getImei());
            data.put(AppConstants.UUID, getAndroidId());
            data.put(AppConstants.KEY_SESSION_ID, AppState.getCustomerName());
            data.put("LONGITUDE", AppState.getLongitude());
            data.put("LATITUDE", AppState.getLatitude());

            // Only for submitFeedbackNPS: RATING_SKIP is 1 for a session key of SKIP, 0 for
            // FEEDBACK, and absent otherwise. The other rating fields are fixed values, and the
            // two suggestion fields carry AppState.hashValue and saltValue.
            if (method_name.equalsIgnoreCase(AppConstants.METHOD_SUBMIT_FEEDBACK_NPS)) {
                if (AppState.sessionKey.equalsIgnoreCase("SKIP")) {
                    data.put("RATING_SKIP", "1");
                } else if (AppState.sessionKey.equalsIgnoreCase("FEEDBACK")) {
                    data.put("RATING_SKIP", "0");
                }

                data.put("SERVICE_CODE", "LOGOUT");
                data.put("RATING_GIVEN", "7");
                data.put("RATING_ISSUE_SL", "");
                data.put("FEEDBACK", "");
                data.put("RATING_FEEDBACK", "");
                data.put("LIKE_SUGGESTION", AppState.hashValue);
                data.put("BETTER_SUGGESTION", AppState.saltValue);
            }

            // SN is null when the signature hash cannot be read.
            data.put("SN", getSignatureHash());
            data.put("tss", getTimestamp());

            // Caller parameters are copied last, so a key that matches a field set above
            // overwrites it. Each value is sent as its string form, and a null value as an empty
            // string.
            org.json.JSONObject jobj = new org.json.JSONObject(method_params);
            Iterator<String> keys = jobj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, jobj.get(key) != null ? jobj.get(key).toString() : "");
            }

            req_data.put(AppConstants.KEY_DATANUM, AppState.getImeiNumber());
            // The whole map is serialised to JSON text and passed to CryptoUtils.encryptAes
            // together with the device token's bytes.
            req_data.put(AppConstants.KEY_DATANAT, new CryptoUtils().encryptAes(String.valueOf(data), AppState.getDeviceToken().getBytes()));
        } catch (Exception ignore) {
        }
        return req_data;
    }

    /**
     * Formats the current local time as 15 digits: two-digit year, month, day, 24-hour hour,
     * minutes, seconds and milliseconds. The en-US locale keeps the digits ASCII whatever the
     * device language.
     */
    public final String getTimestamp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmssSSS", new Locale("en", "US"));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Appends the IMEI number to the salt and returns CryptoUtils.encryptWithPublicKeyString of
     * that string.
     */
    public final String hashWithSalt(String sBase64) {
        return new CryptoUtils().encryptWithPublicKeyString(sBase64 + AppState.getImeiNumber());
    }

    public final String generateSalt() {
        return new CryptoUtils().randomString();
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the current activity. Returns an empty string when
     * the value is null or the lookup throws, so UUID is never null in the request.
     */
    public String getAndroidId() {
        String keyID = "";
        try {
            @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(GlobalApp.currentActivity2.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id != null) {
                keyID = android_id;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }
        return keyID;
    }


}

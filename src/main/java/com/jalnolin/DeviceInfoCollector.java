/*
 * Gathers device, telephony, network, battery and sensor data into a single DeviceInfoRecord held
 * in dataCollector, which the SDK later turns into JSON. The constructor copies the
 * CollectorConfig and builds the record and its helper collectors around that shared record.
 * collect() runs the steps chosen by collectMode. getJsonData or collectAsync then serialises the
 * record, adding a battery snapshot in mode 2. Play integrity and harmful-app checks start from
 * initSecurityChecks and write back into the record through callbacks. release() tears everything
 * down, after which the collect and serialise paths can no longer be used.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.rsa.mobilesdk.sdk.CollectionModuleCallback;
import com.rsa.mobilesdk.sdk.MobileAPI;
import com.rsa.mobilesdk.sdk.verifyapps.IVerifyApps;
import com.rsa.mobilesdk.sdk.verifyapps.VerifyAppsApi;
import com.rsa.mobilesdk.sdk.verifyapps.VerifyAppsInternal;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class DeviceInfoCollector {
    public final TelephonyManager telephonyManager;
    public final Context context;
    public final String clientId;
    public final String tenantId;
    public final boolean maskPhoneNumber;
    public final int collectMode;
    public final boolean verifyAppsEnabled;
    public final int locationTimeout;
    public final int locationRetries;
    public final int locationRadius;
    public final int locationMaxAge;
    public final int locationSamples;
    /**
     * Replaced on each initSecurityChecks run while Play services is available and the integrity
     * flag is set; the old instance is released first.
     */
    public SafetyNetChecker safetyNetChecker;
    public IVerifyApps verifyApps;
    /**
     * When false, collectBasicInfo leaves callState unset.
     */
    public final boolean phoneStateEnabled;
    /**
     * Last value from getCallState: "0" idle, "1" off hook, "2" ringing.
     */
    public String phoneState = "0";
    /**
     * Volatile because the verify-apps callbacks read it and release() sets it to null.
     */
    public volatile DeviceInfoRecord dataCollector;
    public NetworkDataCollector networkDataCollector;
    public DeviceInfoTask sensorDataCollector;
    public LocationCollector locationCollector;
    public SensorCollector sensorCollector;
    public final boolean playIntegrityEnabled;
    public final String serviceUrl;
    public final String apiKey;
    public final String tenantKey;

    public DeviceInfoCollector(Context context, CollectorConfig collectorConfig, boolean collectorsFlag) {
        // Runs before any field is assigned, so every reference it checks is still null here.
        release();
        this.context = context;
        this.collectMode = collectorConfig.collectMode;
        this.verifyAppsEnabled = collectorConfig.verifyAppsEnabled;
        this.tenantId = collectorConfig.tenantId;
        this.maskPhoneNumber = collectorConfig.maskPhoneNumber;
        this.clientId = collectorConfig.clientId;
        this.locationTimeout = collectorConfig.locationTimeout;
        this.locationRetries = collectorConfig.locationRetries;
        this.locationRadius = collectorConfig.locationRadius;
        this.locationMaxAge = collectorConfig.locationMaxAge;
        this.locationSamples = collectorConfig.locationSamples;
        this.telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // Every collector created below writes into this one record, so the settings must be
        // copied onto it before initialize() runs.
        this.dataCollector = new DeviceInfoRecord(collectorConfig.collectMode);
        DeviceInfoRecord deviceInfoRecord = this.dataCollector;
        deviceInfoRecord.firstRecordSetting = collectorConfig.firstRecordSetting;
        deviceInfoRecord.secondRecordSetting = collectorConfig.secondRecordSetting;
        deviceInfoRecord.thirdRecordSetting = collectorConfig.thirdRecordSetting;
        deviceInfoRecord.fourthRecordSetting = collectorConfig.fourthRecordSetting;
        deviceInfoRecord.fifthRecordSetting = collectorConfig.fifthRecordSetting;
        deviceInfoRecord.sensorsEnabled = collectorConfig.sensorsEnabled;
        this.playIntegrityEnabled = collectorConfig.playIntegrityEnabled;
        this.serviceUrl = collectorConfig.serviceUrl;
        this.apiKey = collectorConfig.apiKey;
        this.tenantKey = collectorConfig.tenantKey;
        this.phoneStateEnabled = collectorConfig.phoneStateEnabled;
        deviceInfoRecord.lastRecordSetting = collectorConfig.lastRecordSetting;
        deviceInfoRecord.initialize();
        this.networkDataCollector = new NetworkDataCollector(context, collectorsFlag, collectorConfig.collectorSettings, deviceInfoRecord);
        this.sensorDataCollector = new DeviceInfoTask(context, this.dataCollector, collectorsFlag, collectorConfig.collectorSettings);
        // The sensor collector is built only when sensors are enabled and the record exposes a
        // sensor sink. If the factory throws, sensorCollector stays null, and collectForMode
        // checks for that before starting it.
        if (collectorConfig.sensorsEnabled && this.dataCollector.getSensorData() != null) {
            try {
                SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
                SensorEventListenerAdapter sensorEventListenerAdapter = new SensorEventListenerAdapter(this.dataCollector.getSensorData());
                this.sensorCollector = SensorCollectorFactory.create(sensorManager, sensorEventListenerAdapter, AppForegroundTracker.getInstance(context), collectorConfig.sensorSettings);
            } catch (IllegalArgumentException e) {
                SdkLogger.exception("CollectDeviceData", e);
            } catch (IllegalStateException e2) {
                SdkLogger.exception("CollectDeviceData", e2);
            }
        }
    }

    public String getBuildSerial() {
        return DeviceIdentifiers.getBuildSerial(this.context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSubscriberId() {
        // Below API 29 the subscriber ID is read only when the phone-state permission is held;
        // every other case returns MobileAPI.j.
        if (Build.VERSION.SDK_INT < 29 && PermissionUtils.hasPhoneStatePermission(this.context)) {
            return this.telephonyManager.getSubscriberId();
        }
        return MobileAPI.j;
    }

    /**
     * getOffset includes daylight saving at the current instant, and the millisecond result is
     * divided into hours. For example, UTC+5:30 gives 19800000 / 3600000.0 = "5.5", and UTC-8
     * gives "-8.0".
     */
    public final String getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        return String.valueOf(tz.getOffset(gmtCal.getTime().getTime()) / 3600000.0d);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getMacAddress() {
        String macAddress = null;
        try {
            // From API 30 on this block is skipped and the method returns null.
            if (Build.VERSION.SDK_INT < 30) {
                WifiManager wifimanager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
                String wifiMacAddress = wifimanager.getConnectionInfo().getMacAddress();
                // An empty value or the fixed 02:00:00:00:00:00 placeholder triggers a search for
                // the wlan0 interface's own hardware address.
                if (wifiMacAddress == null || wifiMacAddress.length() == 0 || wifiMacAddress.equals("02:00:00:00:00:00")) {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    if (networkInterfaces != null) {
                        List<NetworkInterface> networkInterfaceList = Collections.list(networkInterfaces);
                        for (NetworkInterface networkInterface : networkInterfaceList) {
                            if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                                byte[] mac = networkInterface.getHardwareAddress();
                                if (mac == null) {
                                    return null;
                                }
                                StringBuilder macBuilder = new StringBuilder();
                                int length = mac.length;
                                for (int i = 0; i < length; i++) {
                                    // Bytes are masked to 0..255 and written without zero padding,
                                    // so the bytes 0A 1B give "a:1b". The trailing colon is
                                    // removed below.
                                    macBuilder.append(Integer.toHexString(mac[i] & 255) + ":");
                                }
                                if (macBuilder.length() > 0) {
                                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                                }
                                return macBuilder.toString();
                            }
                        }
                        // No wlan0 interface was found, so the method returns null.
                        wifiMacAddress = null;
                    } else {
                        return null;
                    }
                }
                macAddress = wifiMacAddress;
            }
        } catch (SocketException | SecurityException | NullPointerException e) {
            SdkLogger.error("CollectDeviceData", e.toString());
            macAddress = MobileAPI.j;
        }
        return macAddress;
    }

    /**
     * A null sink is ignored. A SecurityException clears the sink and flags it as permission
     * denied rather than leaving partial data.
     */
    public void collectWifiInfo(DeviceInfoRecord.WifiInfoSink sink) {
        if (sink != null) {
            try {
                WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    sink.update(connectionInfo);
                }
            } catch (SecurityException e) {
                sink.reset();
                sink.markPermissionDenied();
                SdkLogger.error("CollectDeviceData", e.toString());
            }
        }
    }

    public boolean isDataCollectionAllowed() {
        return true;
    }

    /**
     * Each helper is released and then nulled, so a second call does nothing. After this, collect,
     * getJsonData and collectAsync cannot run because the record is gone.
     */
    public void release() {
        if (this.safetyNetChecker != null) {
            this.safetyNetChecker.release();
            this.safetyNetChecker = null;
        }
        if (this.verifyApps != null) {
            this.verifyApps.releaseResources();
            this.verifyApps = null;
        }
        if (this.networkDataCollector != null) {
            this.networkDataCollector.release();
            this.networkDataCollector = null;
        }
        if (this.sensorCollector != null) {
            this.sensorCollector.releaseResources();
            this.sensorCollector = null;
        }
        if (this.sensorDataCollector != null) {
            this.sensorDataCollector.release();
            this.sensorDataCollector = null;
        }
        if (this.locationCollector != null) {
            this.locationCollector.release();
            this.locationCollector = null;
        }
        if (this.dataCollector != null) {
            this.dataCollector.release();
            this.dataCollector = null;
        }
    }

    public void collect() {
        int i = this.collectMode;
        collectForMode(i);
    }

    /**
     * initSecurityChecks starts the asynchronous integrity and verify-apps checks before the
     * synchronous identifiers are read. Needs a record that has not been released.
     */
    public final void collectBasicInfo() {
        initSecurityChecks();
        this.sensorDataCollector.collect();
        this.dataCollector.timestamp = new Date();
        this.dataCollector.timezoneOffset = getTimezoneOffset();
        this.dataCollector.imei = getImei();
        this.dataCollector.subscriberId = getSubscriberId();
        this.dataCollector.phoneNumber = getPhoneNumber();
        this.dataCollector.buildSerial = getBuildSerial();
        if (this.phoneStateEnabled) {
            this.dataCollector.callState = getCallState();
        }
    }

    public void registerBatteryReceiver() {
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything, so there is nothing to unregister later.
        IntentFilter ifilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        updateBatteryInfo(this.context.registerReceiver(null, ifilter));
    }

    public final void collectExtendedInfo() {
        this.dataCollector.model = getModel();
        this.dataCollector.dataCollectionAllowed = isDataCollectionAllowed();
        this.dataCollector.bluetoothName = getBluetoothName();
        this.dataCollector.platform = getPlatform();
        this.dataCollector.osVersion = getOsVersion();
        this.dataCollector.clientId = this.clientId;
        this.dataCollector.language = getLanguage();
        this.dataCollector.macAddress = getMacAddress();
        this.dataCollector.androidId = getAndroidId();
    }

    /**
     * Mode 0 collects basic fields. Mode 1 adds model, OS, language, MAC and Android ID. Mode 2
     * also starts the sensor collector and collects location, Wi-Fi and cell data. Any other mode
     * collects nothing.
     */
    public final void collectForMode(int i) {
        switch (i) {
            case 0:
                collectBasicInfo();
                return;
            case 1:
                collectBasicInfo();
                collectExtendedInfo();
                return;
            case 2:
                if (this.sensorCollector != null) {
                    this.sensorCollector.start();
                }
                collectBasicInfo();
                collectExtendedInfo();
                collectNetworkInfo();
                return;
            default:
                return;
        }
    }

    public final void collectNetworkInfo() {
        try {
            // The location collector is created once and reused by later calls.
            if (this.locationCollector == null) {
                LocationManager locationManager = (LocationManager) this.context.getSystemService("location");
                this.locationCollector = new LocationCollector(locationManager);
            }
            this.locationCollector.collect(this.context, this.locationTimeout, this.locationRetries, this.locationRadius, this.locationMaxAge, this.locationSamples, this.dataCollector.location);
        } catch (Throwable e) {
            // location failures are ignored
        }
        collectWifiInfo(this.dataCollector.wifiInfo);
        this.dataCollector.mcc = getMcc();
        this.dataCollector.mnc = getMnc();
        CellData cellData = getCellInfo();
        this.dataCollector.cellId = cellData.cellId;
        this.dataCollector.locationAreaCode = cellData.locationAreaCode;
    }

    /**
     * Throws IllegalStateException once release() has run. In mode 2 the battery snapshot is
     * refreshed just before serialising.
     */
    public String getJsonData(boolean includePhoneState, HashMap<String, Object> processedData) throws JSONException {
        if (this.dataCollector == null) {
            throw new IllegalStateException("Mobile SDK was not initialized");
        }
        if (this.collectMode == 2) {
            registerBatteryReceiver();
        }
        return this.dataCollector.toJson(includePhoneState, processedData);
    }

    /**
     * Has the same preconditions as getJsonData, but the JSON is delivered through the callback
     * instead of being returned.
     */
    public void collectAsync(boolean includePhoneState, HashMap<String, Object> processedData, CollectionModuleCallback callback) {
        if (this.dataCollector == null) {
            throw new IllegalStateException("Mobile SDK was not initialized");
        }
        if (this.collectMode == 2) {
            registerBatteryReceiver();
        }
        this.dataCollector.toJsonAsync(includePhoneState, processedData, callback);
    }

    public void initSecurityChecks() {
        this.networkDataCollector.collect();
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this.context);
            // A result of 0 means Play services is usable. Any other code skips both the integrity
            // and the verify-apps checks.
            if (resultCode == 0) {
                if (this.playIntegrityEnabled) {
                    // Both static flags are cleared before a new checker starts.
                    MobileAPI.PLAY_INTEGRITY_TOKEN = false;
                    MobileAPI.PLAY_INTEGRITY_VALIDATION = false;
                    if (this.safetyNetChecker != null) {
                        this.safetyNetChecker.release();
                    }
                    this.safetyNetChecker = SafetyNetChecker.create(this.context, this.serviceUrl, this.apiKey, this.tenantKey, this.tenantId, this.dataCollector);
                    this.safetyNetChecker.start();
                }
                if (this.verifyAppsEnabled) {
                    this.verifyApps = VerifyAppsInternal.getInstance(this.context);
                    // Starts the callback chain: verifyAppsListener, then harmfulAppsListener,
                    // which writes the result into the record.
                    this.verifyApps.isVerifyAppsEnabled(this.verifyAppsListener);
                }
            } else {
                SdkLogger.info("CollectDeviceData", "Either Play Integrity flag is not enabled/Play service is not availablewhile detecting root.");
            }
        } catch (Throwable e) {
            SdkLogger.info("CollectDeviceData", "Missing required fields / missing SafetyNet /  Play Integrity dependency");
        }
    }

    public void updateBatteryInfo(Intent batteryStatus) {
        // Ignored when there is no intent or the record has no battery section. Missing extras
        // fall back to BatteryConstants.DEFAULT_VALUE.
        if (batteryStatus != null && this.dataCollector.battery != null) {
            int status = batteryStatus.getIntExtra("status", BatteryConstants.DEFAULT_VALUE);
            int health = batteryStatus.getIntExtra("health", BatteryConstants.DEFAULT_VALUE);
            this.dataCollector.battery.status = CodecUtil.batteryStatusName(status);
            this.dataCollector.battery.health = CodecUtil.batteryHealthName(health);
            this.dataCollector.battery.plugged = batteryStatus.getIntExtra("plugged", BatteryConstants.DEFAULT_VALUE);
            this.dataCollector.battery.level = batteryStatus.getIntExtra("level", BatteryConstants.DEFAULT_VALUE);
            // The voltage extra is scaled by 0.001, so 4200 becomes 4.2.
            this.dataCollector.battery.voltage = batteryStatus.getIntExtra("voltage", BatteryConstants.DEFAULT_VALUE) * 0.001d;
            this.dataCollector.battery.technology = batteryStatus.getStringExtra("technology");
        }
    }

    /**
     * The harmful-apps list is requested only when the response succeeded, Verify Apps is on, and
     * verifyApps has not been released in the meantime.
     */
    public final VerifyAppsApi.OnCompleteListener<VerifyAppsApi.VerifyAppsResponse> verifyAppsListener = new VerifyAppsApi.OnCompleteListener<VerifyAppsApi.VerifyAppsResponse>() {
        @Override
        public void onComplete(VerifyAppsApi.VerifyAppsResponse s) {
            if (s != null && s.getStatus() && s.isVerifyAppsEnabled() && DeviceInfoCollector.this.verifyApps != null && DeviceInfoCollector.this.harmfulAppsListener != null) {
                DeviceInfoCollector.this.verifyApps.listHarmfulApps(DeviceInfoCollector.this.harmfulAppsListener);
            }
        }
    };

    /**
     * The record is flagged when the returned list has at least one entry; an empty list sets the
     * flag to false.
     */
    public final VerifyAppsApi.OnCompleteListener<VerifyAppsApi.HarmfulAppsResponse> harmfulAppsListener = new VerifyAppsApi.OnCompleteListener<VerifyAppsApi.HarmfulAppsResponse>() {
        @Override
        public void onComplete(VerifyAppsApi.HarmfulAppsResponse s) {
            if (s != null && s.getStatus() && s.getHarmfulAppsList() != null && DeviceInfoCollector.this.dataCollector != null) {
                DeviceInfoCollector.this.dataCollector.setHarmfulAppsDetected(s.getHarmfulAppsList().size() > 0);
            }
        }
    };

    public final String getCallState() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        // In-call and in-communication modes both map to "1"; the result is also kept in
        // phoneState.
        if (AudioManager.MODE_IN_CALL == mode) {
            SdkLogger.info("Phone state ", "Phone state Off hook");
            phoneState = "1";
        } else if (AudioManager.MODE_IN_COMMUNICATION == mode) {
            SdkLogger.info("Phone state ", "Phone state Off hook");
            phoneState = "1";
        } else if (AudioManager.MODE_RINGTONE == mode) {
            SdkLogger.info("Phone state ", "Phone state Ringing");
            phoneState = "2";
        } else {
            SdkLogger.info("Phone state ", "Phone state Idle");
            phoneState = "0";
        }
        return phoneState;
    }

    /**
     * Returns a CellData whose fields stay null when nothing matches or a SecurityException
     * occurs.
     */
    public CellData getCellInfo() {
        long cid;
        int lac;
        CellData output = new CellData();
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                List<CellInfo> cellInfoList = this.telephonyManager.getAllCellInfo();
                for (CellInfo cellInfo : cellInfoList) {
                    // This check runs at the top of each iteration, so the method returns on the
                    // entry after the one that filled both fields. A GSM entry fills both, so the
                    // next iteration ends the loop.
                    if (output.cellId != null && output.locationAreaCode != null) {
                        return output;
                    }
                    if (cellInfo.getCellIdentity() != null) {
                        CellIdentity cellIdentity = cellInfo.getCellIdentity();
                        if (cellIdentity instanceof CellIdentityGsm) {
                            output.cellId = Integer.toString(((CellIdentityGsm) cellIdentity).getCid());
                            output.locationAreaCode = Integer.toString(((CellIdentityGsm) cellIdentity).getLac());
                        } else if (cellIdentity instanceof CellIdentityCdma) {
                            output.cellId = Integer.toString(((CellIdentityCdma) cellIdentity).getBasestationId());
                        }
                    }
                }
            } else {
                CellLocation cellLocation = this.telephonyManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    cid = ((GsmCellLocation) cellLocation).getCid();
                    output.cellId = Integer.toString((int) cid);
                    lac = ((GsmCellLocation) cellLocation).getLac();
                    output.locationAreaCode = Integer.toString(lac);
                } else if (cellLocation instanceof CdmaCellLocation) {
                    long baseStationId = ((CdmaCellLocation) cellLocation).getBaseStationId();
                    output.cellId = Integer.toString((int) baseStationId);
                }
            }
        } catch (SecurityException e) {
            SdkLogger.error("CollectDeviceData", e.toString());
        }
        return output;
    }

    public static class CellData {
        public String cellId;
        public String locationAreaCode;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        String imei = null;
        // From API 29 the lookup is delegated to DeviceIdentifiers. Below that, the IMEI is read
        // only with the phone-state permission, falling back to MEID when it is null; without the
        // permission the result is null.
        if (Build.VERSION.SDK_INT >= 29) {
            imei = DeviceIdentifiers.getDeviceId(this.context);
        } else {
            try {
                if (PermissionUtils.hasPhoneStatePermission(this.context)) {
                    imei = this.telephonyManager.getImei();
                    if (imei == null) {
                        imei = this.telephonyManager.getMeid();
                    }
                }
            } catch (SecurityException e) {
                SdkLogger.error("CollectDeviceData", e.toString());
                imei = MobileAPI.j;
            }
        }
        return imei;
    }

    public DeviceInfoRecord getDataCollector() {
        return this.dataCollector;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Below API 31 the default adapter is used directly; from API 31 the Bluetooth permission is
     * required first.
     */
    public String getBluetoothName() {
        BluetoothAdapter mBluetoothAdapter = null;
        String name;
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (PermissionUtils.hasBluetoothPermission(this.context)) {
                    BluetoothManager mBluetoothManager = (BluetoothManager) this.context.getSystemService("bluetooth");
                    mBluetoothAdapter = null;
                    if (mBluetoothManager != null) {
                        mBluetoothAdapter = mBluetoothManager.getAdapter();
                    }
                }
            } else {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mBluetoothAdapter != null) {
                name = mBluetoothAdapter.getName();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        } catch (SecurityException e) {
            SdkLogger.error("CollectDeviceData", e.toString());
        }
        // Used when no non-empty adapter name was found. Returns null when the device name equals
        // the model string.
        name = Build.DEVICE;
        return !name.equals(getModel()) ? name : null;
    }

    public String getPlatform() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.SDK_INT + "";
    }

    public String getLanguage() {
        try {
            String langCode = Locale.getDefault().getLanguage().toLowerCase();
            // Older legacy ISO codes are mapped to their current forms, for example "iw" becomes
            // "he".
            if (langCode.equals("iw")) {
                langCode = "he";
            } else if (langCode.equals("in")) {
                langCode = "id";
            } else if (langCode.equals("ji")) {
                langCode = "yi";
            }
            return langCode;
        } catch (SecurityException e) {
            SdkLogger.error("CollectDeviceData", e.toString());
            return MobileAPI.j;
        }
    }

    public String getPhoneId() {
        if (this.dataCollector != null) {
            return this.dataCollector.getPhoneId();
        }
        return null;
    }

    public String getMcc() {
        try {
            String networkOperator = this.telephonyManager.getNetworkOperator();
            // The operator string is MCC plus MNC, so "310260" gives "310". Otherwise the
            // configuration MCC is used, where 0 means unset and gives null.
            if (networkOperator != null && networkOperator.length() >= 3) {
                return networkOperator.substring(0, 3);
            }
            int mcc = this.context.getResources().getConfiguration().mcc;
            return mcc == 0 ? null : Integer.toString(mcc);
        } catch (SecurityException e) {
            SdkLogger.error("CollectDeviceData", e.toString());
            return MobileAPI.j;
        }
    }

    public String getMnc() {
        try {
            String networkOperator = this.telephonyManager.getNetworkOperator();
            if (networkOperator != null && networkOperator.length() >= 3) {
                // For "310260" this returns "260". The configuration fallback is an int, so an MNC
                // of 05 would come back as "5".
                return networkOperator.substring(3);
            }
            int mnc = this.context.getResources().getConfiguration().mnc;
            return mnc == 0 ? null : Integer.toString(mnc);
        } catch (SecurityException e) {
            SdkLogger.error("CollectDeviceData", e.toString());
            return MobileAPI.j;
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(), "android_id");
    }

    @SuppressLint(value = {"HardwareIds"})
    public String getPhoneNumber() {
        int sdkVersion = Build.VERSION.SDK_INT;
        String phoneNumber = null;
        // Up to API 29 the phone-state permission allows reading the line number; from API 30 the
        // phone-numbers permission is needed instead.
        if ((sdkVersion <= 29 && PermissionUtils.hasPhoneStatePermission(this.context)) || (sdkVersion >= 30 && PermissionUtils.hasPhoneNumbersPermission(this.context))) {
            try {
                phoneNumber = this.telephonyManager.getLine1Number();
            } catch (SecurityException e) {
                SdkLogger.error("CollectDeviceData", e.toString());
                return MobileAPI.j;
            }
        }
        if ((sdkVersion >= 33) && PermissionUtils.hasPhoneNumbersPermission(this.context)) {
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(this.context);
            List<SubscriptionInfo> sliList = mSubscriptionManager.getActiveSubscriptionInfoList();
            if (sliList != null) {
                // Each active subscription overwrites the value, so the last one in the list wins.
                for (SubscriptionInfo sli : sliList) {
                    phoneNumber = sli.getNumber();
                }
            }
        }
        // When masking is on, a non-empty number is replaced by CodecUtil.sha256Hex of it; null or
        // empty values are returned unchanged.
        if (phoneNumber != null && !phoneNumber.equals("") && this.maskPhoneNumber) {
            phoneNumber = CodecUtil.sha256Hex(phoneNumber);
        }
        return phoneNumber;
    }
}

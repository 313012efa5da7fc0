/*
 * Shows the user's in-app notifications in a list and turns taps on them into navigation or
 * further server calls. When the view is created it requests "loadAlters", and onServiceResponse
 * parses the ALERTLIST reply into DeviceRecord objects in alertList. The nested AlertAdapter
 * shares that list and renders it. Taps in the adapter come back into onAction through
 * ServiceCallback: "https" links open a viewer, other codes are matched against menu items to
 * start PostLanding, HomeActivity or a follow-up request, and delete taps ask for confirmation
 * before a "deleteAlerts" request that reloads the list. State links the steps: selectedNotifyId
 * set in onAction is read by addRequestParams, and address fields stored from "getCustBasicdtls"
 * are sent on with the "getSGBKYCDetails" result.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NotificationFragment2 extends BankingBaseFragment implements ServiceCallback {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public AlertAdapter adapter;
    /**
     * Holds the parsed alerts. The same list object is handed to AlertAdapter, so it is cleared
     * and refilled in place rather than replaced, and the adapter is told to redraw afterwards.
     */
    public ArrayList<DeviceRecord> alertList = new ArrayList<>();
    /**
     * Set to this fragment in onViewCreated, so the adapter's row taps land in this class's
     * onAction.
     */
    public ServiceCallback actionListener;
    /**
     * Filled from the SERVICE_CODE fragment argument in onViewCreated.
     */
    public String serviceCode = "";
    /**
     * Serial of the alert the user asked to delete. onAction stores it before the confirmation
     * dialog can be answered, and addRequestParams sends it as MNOTIFY_SL with "deleteAlerts".
     */
    public String selectedNotifyId = "";
    public TextView emptyView;
    public TextView titleView;
    /**
     * Set to true just before InvestmentActivity is started after a successful
     * "chkMoneybloomSrvcAvail" response.
     */
    public boolean investmentPending = false;
    /**
     * Address parts from the "getCustBasicdtls" response. They are kept as fields because they are
     * sent later, with the "getSGBKYCDetails" response. They keep their earlier values, initially
     * empty, when a key is absent or its value reads as "null".
     */
    public String custAddr1 = "";
    public String custAddr2 = "";
    public String custAddr3 = "";
    public String custState = "";
    public String custPin = "";

    /**
     * Delegates to the base class unchanged, and final keeps subclasses from overriding it. Every
     * server call in this fragment goes through here with its service name.
     */
    public final void requestService(String tag) {
        super.requestService(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.lc_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must return a bundle here, since it is read without a null check.
        Bundle bundle = getArguments();
        serviceCode = bundle.getString("SERVICE_CODE");
        actionListener = this;
        recyclerView = view.findViewById(R.id.recycleView);
        titleView = view.findViewById(R.id.lblscreen_title);
        titleView.setTypeface(AppState.titleTypeface);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same alertList instance, so later refills of alertList show up once
        // notifyDataSetChanged runs.
        adapter = new AlertAdapter(alertList, actionListener, getActivity());
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.no_record);
        emptyView.setTypeface(AppState.typefaceText);
        // The first list load starts as soon as the views are wired; its result arrives in
        // onServiceResponse under "loadAlters".
        requestService("loadAlters");
    }

    @Override
    public void onAccountChanged(HashMap<String, String> params) {
    }

    @Override
    public void handleOtpAction(String action) {
    }

    /**
     * Handles four kinds of action: "CHECK" and "OPEN_URL" open a viewer or a menu entry,
     * "OPEN_SERVICE" routes a code to a screen or a server request, and any other action is
     * treated as a delete request whose params is the alert serial.
     */
    @Override
    public void onAction(String action, String params) {
        if (action.equalsIgnoreCase("CHECK") == true) {
            // params has the form "serviceName|..."; an empty service name means a menu lookup by code
            String[] listArray = params.split("\\|");
            String serviceName = listArray[0];
            String menuCode = listArray.length > 1 ? listArray[1] : params;
            if (serviceName == null || serviceName.equalsIgnoreCase("")) {
                // Uses menuItems as it currently stands, because this branch does not call
                // buildMenuItems first. Only the first item whose code matches, compared without
                // case, is opened.
                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).getChequeNumber().equalsIgnoreCase(menuCode)) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", menuItems.get(i).getChequeNumber());
                        intent.putExtra("TITLE", (menuItems.get(i).getClearanceDate()));
                        startActivity(intent);
                        break;
                    }
                }
            } else {
                openImageViewer(listArray[0]);
            }
        } else if (action.equalsIgnoreCase("OPEN_URL") == true) {
            // https links from the adapter land here and go to openImageViewer unchanged.
            openImageViewer(params);
        } else if (action.equalsIgnoreCase("OPEN_SERVICE") == true) {
            // When AppState.getMpinSetupFlag() is "Y", the MPIN prompt replaces every OPEN_SERVICE action,
            // the dashboard case included.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
                return;
            }
            // Any params beginning with BILLDESK_DASHBOARD, not only the exact value, clears
            // AppState.transactionListsStale and returns to HomeActivity with NOTIFY_ACTION set.
            // It then finishes the host activity so this screen is not left behind.
            if (params.startsWith("BILLDESK_DASHBOARD") == true) {
                AppState.transactionListsStale = false;
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("NOTIFY_ACTION", "BILLDESK_DASHBOARD");
                startActivity(intent);
                getActivity().finish();
                return;
            }
            // buildMenuItems runs before the loop below, which then reads menuItems.
            buildMenuItems();
            try {
                String tempAction = params;
                // Worked example: "BILL_PAY_GAS_CYLINDER" loses every "BILL_PAY" and becomes
                // "_GAS_CYLINDER". Underscores then turn into spaces, and trim gives "GAS
                // CYLINDER", which can match an item's getClearanceDate value below. Actions
                // without the prefix are compared as they are.
                if (tempAction.startsWith("BILL_PAY_") == true) {
                    tempAction = tempAction.replace("BILL_PAY", "");
                    tempAction = tempAction.replace("_", " ").trim();
                }
                // Items are checked in order and the first hit returns. A case-sensitive match on
                // getChequeNumber opens that menu entry, with the special codes below. A match on
                // getClearanceDate opens bill payment for that category. The DTH check runs for an
                // item only after both comparisons fail. If nothing matches, or menuItems is
                // empty, nothing happens.
                for (int i = 0; i < menuItems.size(); i++) {
                    if (tempAction.equals(menuItems.get(i).getChequeNumber())) {
                        // The special codes below are tested only after tempAction has equalled
                        // this item's code, so a code absent from the menu never reaches them.
                        if (tempAction.equalsIgnoreCase("MOBILE_PAY")) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "MOBILE_PAY");
                            intent.putExtra("TITLE", (menuItems.get(i).getClearanceDate()));
                            intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                            startActivityForResult(intent, AppConstants.CODE_90);
                            return;
                        }
                        // MUTUAL_FUND, GOLDRENEWREQ, SOVGOLDBOND, HLINTCERT and PRECARLOAN open
                        // nothing directly. Each starts a server request, and the matching branch
                        // of onServiceResponse launches the screen.
                        if (tempAction.equalsIgnoreCase("MUTUAL_FUND")) {
                            requestService("chkMoneybloomSrvcAvail");
                            return;
                        }
                        if (tempAction.equalsIgnoreCase("ACNT_CAT_UP")) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "CATEGORY_CHANGE");
                            intent.putExtra("TITLE", "CATEGORY CHANGE");
                            startActivityForResult(intent, AppConstants.CODE_90);
                            return;
                        }
                        if (tempAction.equalsIgnoreCase("GOLDRENEWREQ")) {
                            requestService("getGoldRenewAcntList");
                            return;
                        }
                        if (tempAction.equalsIgnoreCase("SOVGOLDBOND")) {
                            requestService("getCustBasicdtls");
                            return;
                        }
                        if (tempAction.equalsIgnoreCase("FATCA")) {
                            // FATCA proceeds only when hasNreAccount() is true. It then starts
                            // PostLanding with an empty ACNT_NUMBER and finishes the host
                            // activity, whereas most other PostLanding launches here use
                            // startActivityForResult.
                            if (hasNreAccount() == false) {
                                showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                return;
                            }
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "FATCA");
                            intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                            intent.putExtra("ACNT_NUMBER", "");
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }
                        if (tempAction.equalsIgnoreCase("HLINTCERT")) {
                            requestService("getLoanAcnts");
                            return;
                        }
                        if (tempAction.equalsIgnoreCase("PRECARLOAN")) {
                            requestService("checkLoanEligibility");
                            return;
                        }
                        // Any other matched code opens PostLanding with the code as OPEN, the
                        // item's getClearanceDate value as TITLE, and AppConstants.CODE_90 as the
                        // request code.
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", tempAction);
                        intent.putExtra("TITLE", (menuItems.get(i).getClearanceDate()));
                        startActivityForResult(intent, AppConstants.CODE_90);
                        return;
                    } else if (tempAction.equals(menuItems.get(i).getClearanceDate())) {
                        ServiceItem cheque = menuItems.get(i);
                        // The title comes from a string resource named after the category in lower
                        // case with spaces removed. For example, "Gas Cylinder" looks up
                        // "gascylinder"; when getIdentifier returns 0, the raw category text is
                        // used.
                        int resId = getResources().getIdentifier(cheque.getClearanceDate().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                        String title = resId > 0 ? getResources().getString(resId) : cheque.getClearanceDate();
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "BILL_PAY");
                        intent.putExtra("TITLE", title);
                        intent.putExtra("BILL_CATEGORY", cheque.getClearanceDate());
                        startActivityForResult(intent, AppConstants.CODE_90);
                        return;
                    } else if (tempAction.equals("BILL_PAY_DTH") || tempAction.equals("DTH")) {
                        ServiceItem cheque = menuItems.get(i);
                        int resId = getResources().getIdentifier(cheque.getClearanceDate().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                        String title = resId > 0 ? getResources().getString(resId) : cheque.getClearanceDate();
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "BILL_PAY");
                        intent.putExtra("TITLE", getResources().getString(R.string.dth));
                        intent.putExtra("BILL_CATEGORY", "DTH");
                        startActivityForResult(intent, AppConstants.CODE_90);
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception during matching or launching is recorded to Crashlytics and
                // swallowed, so the tap just has no visible effect.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // Any other action, such as the adapter's "DELETE", asks for confirmation. params is
            // the alert serial, kept for addRequestParams once the user presses Delete.
            showMessageDialog(getResources().getString(R.string.noti_del));
            selectedNotifyId = params;
        }
    }

    /**
     * Adds service-specific fields to the outgoing JSON object and returns that same object.
     * Services other than the two named here pass through unchanged.
     */
    @Override
    public JSONObject addRequestParams(String service, JSONObject feedback) {
        if (service.equalsIgnoreCase("deleteAlerts")) {
            feedback.put("MNOTIFY_SL", selectedNotifyId);
        } else if (service.equalsIgnoreCase("checkLoanEligibility")) {
            // The car loan eligibility check is made for AppState's default account number.
            feedback.put("ACCOUNT_NUMBER", AppState.getDefaultAccountNumber());
        }
        return feedback;
    }

    @Override
    public void onServiceResponse(String service, JSONObject responseData) {
        // When AppState.isLoggedIn() is false, every response is dropped and only the session-expired
        // message is shown.
        if (AppState.isLoggedIn() == false) {
            showSessionExpiredOnUi();
            return;
        }
        // Responses are routed by service name through two separate if-chains. Since the names
        // differ, each response reaches at most one branch.
        if (service.equals("deleteAlerts") == true) {
            if (hasError() == true) {
                showErrorOnUi(getErrorMessage());
            } else {
                if (responseData.containsKey("InappCount")) {
                    // The InappCount from the delete reply is stored as text in
                    // AppState.setUserLabel; a reply without it leaves that value as it was.
                    AppState.setUserLabel = String.valueOf(responseData.get("InappCount"));
                }
                // A successful delete reloads the whole list from the server instead of removing
                // the row locally.
                requestService("loadAlters");
            }
        } else if (service.equals("loadAlters") == true) {
            if (hasError() == true) {
                // On an error the list is hidden and the empty message shown; alertList is not
                // cleared on this path. View changes are posted with runOnUiThread.
                getActivity().runOnUiThread(() -> showEmptyState());
            } else {
                // The list is emptied before parsing so that a reload replaces the rows rather
                // than appending to them.
                alertList.clear();
                // responseData must hold a "responseData" object. A missing or empty ALERTLIST
                // leaves alertList empty but still switches to the list view, which then shows no
                // rows.
                JSONArray respArray = (JSONArray) ((JSONObject) responseData.get("responseData")).get("ALERTLIST");
                if (respArray != null && respArray.size() > 0) {
                    // Each entry becomes a DeviceRecord that the adapter reads back. MNOTIFY_SL
                    // goes to name and kind, and kind is the id sent on delete. URL goes to note,
                    // SERVICE_CODE to code, IMG_URL to label (the image), TITLE to type (the
                    // heading), TIME to value, LINK_URL to tag and MNOTIFY_MSG to group (the body
                    // text).
                    for (Iterator i = respArray.iterator(); i.hasNext(); ) {
                        JSONObject cheque = (JSONObject) i.next();
                        DeviceRecord device = new DeviceRecord();
                        if (cheque.containsKey("MNOTIFY_SL")) {
                            device.setName(cheque.get("MNOTIFY_SL").toString());
                        }
                        if (cheque.containsKey("URL")) {
                            device.setNote(cheque.get("URL").toString());
                        } else {
                            device.setNote("");
                        }
                        if (cheque.containsKey("SERVICE_CODE")) {
                            device.setCode(cheque.get("SERVICE_CODE").toString());
                        } else {
                            device.setCode("");
                        }
                        if (cheque.containsKey("IMG_URL")) {
                            device.setLabel(cheque.get("IMG_URL").toString());
                        }
                        if (cheque.containsKey("TITLE")) {
                            device.setType(cheque.get("TITLE").toString());
                        }
                        if (cheque.containsKey("TIME")) {
                            device.setValue(cheque.get("TIME").toString());
                        }
                        if (cheque.containsKey("MNOTIFY_SL")) {
                            device.setKind(cheque.get("MNOTIFY_SL").toString());
                        }
                        if (cheque.containsKey("LINK_URL")) {
                            device.setTag(cheque.get("LINK_URL").toString());
                        } else {
                            device.setTag("");
                        }
                        if (cheque.containsKey("MNOTIFY_MSG")) {
                            device.setGroup(cheque.get("MNOTIFY_MSG").toString());
                        }
                        alertList.add(device);
                    }
                }
                getActivity().runOnUiThread(() -> showAlertList());
            }
        } else if (service.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (hasError() == true) {
                showErrorOnUi(getErrorMessage());
            } else {
                // investmentPending is set before the activity starts, and TOKEN is added only
                // when the reply has it.
                investmentPending = true;
                Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                if (responseData.containsKey("TOKEN")) {
                    intent.putExtra("TOKEN", String.valueOf(responseData.get("TOKEN")));
                }
                startActivity(intent);
            }
        } else if (service.equalsIgnoreCase("getGoldRenewAcntList")) {
            if (hasError() == true) {
                // A failed lookup whose respFrom is "A" still opens the renewal screen, passing
                // the error text as NORECORDS; any other failure just shows the error.
                if (responseData.containsKey("respFrom") && String.valueOf(responseData.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    intent.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(intent, AppConstants.CODE_90);
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                // The AcntDtls array is kept in AppState, and the intent itself carries only OPEN
                // and TITLE.
                AppState.setGoldRenewAccounts((JSONArray) responseData.get("AcntDtls"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "GOLDRENEWREQ");
                intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(intent, AppConstants.CODE_90);
            }
        }
        // Starts the second if-chain. The SOVGOLDBOND flow runs getCustBasicdtls first and then
        // getSGBKYCDetails, and only the second step launches the screen. Failures in both steps
        // use showFinishMessageOnUi rather than showErrorOnUi.
        if (service.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError() == true) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // A value whose text form is "null" is skipped, so the field keeps its earlier
                // value; String.valueOf gives "null" for a JSON null.
                if (responseData.containsKey("CUST_ADDR1") && !String.valueOf(responseData.get("CUST_ADDR1")).equals("null")) {
                    custAddr1 = String.valueOf(responseData.get("CUST_ADDR1"));
                }
                if (responseData.containsKey("CUST_ADDR2") && !String.valueOf(responseData.get("CUST_ADDR2")).equals("null")) {
                    custAddr2 = String.valueOf(responseData.get("CUST_ADDR2"));
                }
                if (responseData.containsKey("CUST_ADDR3") && !String.valueOf(responseData.get("CUST_ADDR3")).equals("null")) {
                    custAddr3 = String.valueOf(responseData.get("CUST_ADDR3"));
                }
                if (responseData.containsKey("CUST_STATE") && !String.valueOf(responseData.get("CUST_STATE")).equals("null")) {
                    custState = String.valueOf(responseData.get("CUST_STATE"));
                }
                if (responseData.containsKey("CUST_PIN") && !String.valueOf(responseData.get("CUST_PIN")).equals("null")) {
                    custPin = String.valueOf(responseData.get("CUST_PIN"));
                }
                // The KYC request is sent only after the address fields are stored, because its
                // response handler copies them into the intent.
                requestService("getSGBKYCDetails");
            }
        } else if (service.equalsIgnoreCase("getSGBKYCDetails")) {
            if (hasError() == true) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // Keys absent from the reply become the text "null" here, because get returns null
                // and String.valueOf turns that into "null". Only investId falls back to "".
                String panNumber = String.valueOf(responseData.get("pan"));
                String emailId = String.valueOf(responseData.get("emailId"));
                String DOB = String.valueOf(responseData.get("dob"));
                String GENDER = String.valueOf(responseData.get("applicantGender"));
                String CATEGORY = String.valueOf(responseData.get("applicantCategory"));
                String totalGrams = String.valueOf(responseData.get("totalGrams"));
                String totalSGBGrams = String.valueOf(responseData.get("totalSGBGrams"));
                String TRANCHSTARTDATE = String.valueOf(responseData.get("trancheStartDate"));
                String ISSUEPRICEONLINE = String.valueOf(responseData.get("issuePriceOnline"));
                String TRANCHDUEDATE = String.valueOf(responseData.get("trancheEndDate"));
                String TRANCHNUMBER = String.valueOf(responseData.get("trancheNo"));
                String INVESTID = "";
                if (responseData.containsKey("investId")) {
                    INVESTID = String.valueOf(responseData.get("investId"));
                }
                // The four lookup arrays are stored in AppState rather than passed in the intent.
                AppState.setRelationList((JSONArray) responseData.get("relList"));
                AppState.setDepList((JSONArray) responseData.get("depList"));
                AppState.setStateList((JSONArray) responseData.get("stateList"));
                AppState.setCountryList((JSONArray) responseData.get("countryList"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "SOVGOLDBOND");
                intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                intent.putExtra("PAN_NUM", panNumber);
                intent.putExtra("EMAIL_ID", emailId);
                intent.putExtra("DOB", DOB);
                intent.putExtra("GENDER", GENDER);
                intent.putExtra("CATEGORY", CATEGORY);
                intent.putExtra("TOTALGRAMS", totalGrams);
                intent.putExtra("TRANCHESTARTDATE", TRANCHSTARTDATE);
                intent.putExtra("ISSUEPRICEONLINE", ISSUEPRICEONLINE);
                intent.putExtra("TRANCHDUEDATE", TRANCHDUEDATE);
                intent.putExtra("TRANCHNUMBER", TRANCHNUMBER);
                intent.putExtra("INVESTID", INVESTID);
                intent.putExtra("TOTALSGBGRAMS", totalSGBGrams);
                intent.putExtra("CUST_ADDR1", custAddr1);
                intent.putExtra("CUST_ADDR2", custAddr2);
                intent.putExtra("CUST_ADDR3", custAddr3);
                intent.putExtra("CUST_STATE", custState);
                intent.putExtra("CUST_PIN", custPin);
                startActivityForResult(intent, AppConstants.CODE_90);
            }
        } else if (service.equalsIgnoreCase("getLoanAcnts")) {
            if (hasError() == true) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The whole response object is kept in AppState as the loan account data before
                // the certificate screen opens.
                AppState.setLoanAccounts(responseData);
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "HLINTCERT");
                intent.putExtra("TITLE", getResources().getString(R.string.hl_certificate_title));
                startActivity(intent);
            }
        } else if (service.equalsIgnoreCase("checkLoanEligibility")) {
            if (hasError() == true) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The four amount and rate fields fall back to "0" when absent or empty. Every
                // other field falls back to "" only when absent. In all of them an explicit null
                // arrives as the text "null".
                String newVhclMaxAmt, usedVhclMaxAmt, newVehicleRoi, usedVehicleRoi, uuid, email, mobno, intRate, minElgAmt, maxElgAmt, minTenor, maxTenor, parentSol, pan, productCode, minProcChrg, procFeePercent, termsAndCondition, hint;
                if (responseData.containsKey("newVhclMaxAmt") && !String.valueOf(responseData.get("newVhclMaxAmt")).isEmpty()) {
                    newVhclMaxAmt = String.valueOf(responseData.get("newVhclMaxAmt"));
                } else {
                    newVhclMaxAmt = "0";
                }
                if (responseData.containsKey("usedVhclMaxAmt") && !String.valueOf(responseData.get("usedVhclMaxAmt")).isEmpty()) {
                    usedVhclMaxAmt = String.valueOf(responseData.get("usedVhclMaxAmt"));
                } else {
                    usedVhclMaxAmt = "0";
                }
                if (responseData.containsKey("newVehicleRoi") && !String.valueOf(responseData.get("newVehicleRoi")).isEmpty()) {
                    newVehicleRoi = String.valueOf(responseData.get("newVehicleRoi"));
                } else {
                    newVehicleRoi = "0";
                }
                if (responseData.containsKey("usedVehicleRoi") && !String.valueOf(responseData.get("usedVehicleRoi")).isEmpty()) {
                    usedVehicleRoi = String.valueOf(responseData.get("usedVehicleRoi"));
                } else {
                    usedVehicleRoi = "0";
                }
                if (responseData.containsKey("uuid")) {
                    uuid = String.valueOf(responseData.get("uuid"));
                } else {
                    uuid = "";
                }
                if (responseData.containsKey("email")) {
                    email = String.valueOf(responseData.get("email"));
                } else {
                    email = "";
                }
                if (responseData.containsKey("mobno")) {
                    mobno = String.valueOf(responseData.get("mobno"));
                } else {
                    mobno = "";
                }
                if (responseData.containsKey("intRate")) {
                    intRate = String.valueOf(responseData.get("intRate"));
                } else {
                    intRate = "";
                }
                if (responseData.containsKey("minElgAmt")) {
                    minElgAmt = String.valueOf(responseData.get("minElgAmt"));
                } else {
                    minElgAmt = "";
                }
                if (responseData.containsKey("maxElgAmt")) {
                    maxElgAmt = String.valueOf(responseData.get("maxElgAmt"));
                } else {
                    maxElgAmt = "";
                }
                if (responseData.containsKey("minTenor")) {
                    minTenor = String.valueOf(responseData.get("minTenor"));
                } else {
                    minTenor = "";
                }
                if (responseData.containsKey("maxTenor")) {
                    maxTenor = String.valueOf(responseData.get("maxTenor"));
                } else {
                    maxTenor = "";
                }
                if (responseData.containsKey("parentSol")) {
                    parentSol = String.valueOf(responseData.get("parentSol"));
                } else {
                    parentSol = "";
                }
                if (responseData.containsKey("pan")) {
                    pan = String.valueOf(responseData.get("pan"));
                } else {
                    pan = "";
                }
                if (responseData.containsKey("productCode")) {
                    productCode = String.valueOf(responseData.get("productCode"));
                } else {
                    productCode = "";
                }
                if (responseData.containsKey("minProcChrg")) {
                    minProcChrg = String.valueOf(responseData.get("minProcChrg"));
                } else {
                    minProcChrg = "";
                }
                if (responseData.containsKey("procFeePercent")) {
                    procFeePercent = String.valueOf(responseData.get("procFeePercent"));
                } else {
                    procFeePercent = "";
                }
                if (responseData.containsKey("termsAndCondition")) {
                    termsAndCondition = String.valueOf(responseData.get("termsAndCondition"));
                } else {
                    termsAndCondition = "";
                }
                if (responseData.containsKey("hint")) {
                    hint = String.valueOf(responseData.get("hint"));
                } else {
                    hint = "";
                }
                // All values are passed to PostLanding as string extras under their reply key
                // names. This screen is started with startActivity, not for a result.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "PRECARLOAN");
                intent.putExtra("TITLE", getResources().getString(R.string.percarLoantitle));
                intent.putExtra("newVhclMaxAmt", newVhclMaxAmt);
                intent.putExtra("usedVhclMaxAmt", usedVhclMaxAmt);
                intent.putExtra("newVehicleRoi", newVehicleRoi);
                intent.putExtra("usedVehicleRoi", usedVehicleRoi);
                intent.putExtra("uuid", uuid);
                intent.putExtra("email", email);
                intent.putExtra("mobno", mobno);
                intent.putExtra("intRate", intRate);
                intent.putExtra("minElgAmt", minElgAmt);
                intent.putExtra("maxElgAmt", maxElgAmt);
                intent.putExtra("minTenor", minTenor);
                intent.putExtra("maxTenor", maxTenor);
                intent.putExtra("parentSol", parentSol);
                intent.putExtra("pan", pan);
                intent.putExtra("productCode", productCode);
                intent.putExtra("minProcChrg", minProcChrg);
                intent.putExtra("procFeePercent", procFeePercent);
                intent.putExtra("termsAndCondition", termsAndCondition);
                intent.putExtra("hint", hint);
                startActivity(intent);
            }
        }
    }

    /**
     * Used when loadAlters fails: hides the list and shows the fixed no-notifications text.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("No Notification available!");
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the list and redraws every row from alertList. It runs after each successful load,
     * even one that returned no alerts.
     */
    private void showAlertList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the confirmation to the UI thread only while the host activity exists and is not
     * finishing, so a late call after leaving the screen shows nothing. Exceptions are recorded,
     * not thrown.
     */
    public void showMessageDialog(String message) {
        try {
            if (getActivity() != null && getActivity().isFinishing() != true) {
                getActivity().runOnUiThread(() -> showConfirmDialog(message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the delete confirmation with the app name as title, using the base class's context
     * field. Delete sends "deleteAlerts" for selectedNotifyId; Cancel only dismisses.
     */
    private void showConfirmDialog(String msg) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("Delete", (dialogInterface, which) -> onDeleteConfirmed(dialogInterface, which))
                .setNegativeButton("Cancel", (dialogInterface, which) -> onDeleteCancelled(dialogInterface, which))
                .show();
        // FLAG_SECURE is set after show() when AppState.secureDialogs is true. It keeps the dialog out of
        // screenshots and non-secure displays.
        if (AppState.secureDialogs) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The dialog and button index are not used; the alert id reaches the request through
     * selectedNotifyId in addRequestParams.
     */
    private void onDeleteConfirmed(final DialogInterface dialog, int id) {
        requestService("deleteAlerts");
    }

    /**
     * Static because it needs nothing from the fragment; it only closes the dialog.
     */
    public static void onDeleteCancelled(final DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Renders each DeviceRecord as a card and sends taps back through the ServiceCallback it was
     * given. It stores the caller's list reference, so the fragment's refills show up after
     * notifyDataSetChanged.
     */
    public static class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertViewHolder> {
        public final List<DeviceRecord> items;
        public Context context;
        public ServiceCallback actionListener;

        public AlertAdapter(List<DeviceRecord> items, ServiceCallback listener, Context baseContext) {
            this.items = items;
            this.actionListener = listener;
            context = baseContext;
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size at each call, so the count follows the fragment's
            // clear-and-refill.
            return items.size();
        }

        @Override
        public void onBindViewHolder(AlertViewHolder holder, int position) {
            AlertViewHolder.getDescriptionView(holder).setTypeface(AppState.titleTypeface);
            AlertViewHolder.getViewLabel(holder).setTypeface(AppState.typefaceText);
            AlertViewHolder.getDeleteLabel(holder).setTypeface(AppState.typefaceText);
            AlertViewHolder.getProductNameView(holder).setTypeface(AppState.typefaceText);
            AlertViewHolder.getTimeView(holder).setTypeface(AppState.timeTypeface);
            AlertViewHolder.getDescriptionView(holder).setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            AlertViewHolder.getDescriptionView(holder).setText(items.get(position).getGroup());
            // The time text is set only when non-empty; otherwise it is cleared.
            if (items.get(position).getValue() != null && !items.get(position).getValue().isEmpty()) {
                AlertViewHolder.getTimeView(holder).setText(items.get(position).getValue());
            } else {
                AlertViewHolder.getTimeView(holder).setText("");
            }
            AlertViewHolder.getProductNameView(holder).setText(items.get(position).getType());
            // The image is shown and loaded from the label URL only when one is present. A load
            // call that throws is recorded, not shown.
            if (items.get(position).getLabel() != null && !items.get(position).getLabel().isEmpty()) {
                AlertViewHolder.getOfferImage(holder).setVisibility(View.VISIBLE);
                try {
                    String imgURL = items.get(position).getLabel();
                    Picasso.get().load(imgURL).into(AlertViewHolder.getOfferImage(holder));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                AlertViewHolder.getOfferImage(holder).setVisibility(View.GONE);
            }
            // Each clickable view stores its row position as an Integer tag, which the click
            // handlers cast back with (int) to find the DeviceRecord.
            AlertViewHolder.getOfferImage(holder).setTag(Integer.valueOf(position));
            AlertViewHolder.getOfferImage(holder).setOnClickListener(v -> onLinkClicked(v));
            // The view button is hidden when the item has neither a link nor a service code
            if ((items.get(position).getTag() == null || items.get(position).getTag().equalsIgnoreCase(""))
                    && (items.get(position).getCode() == null || items.get(position).getCode().equalsIgnoreCase(""))) {
                AlertViewHolder.getViewLayout(holder).setVisibility(View.INVISIBLE);
            } else {
                AlertViewHolder.getViewLayout(holder).setVisibility(View.VISIBLE);
            }
            AlertViewHolder.getViewLayout(holder).setTag(Integer.valueOf(position));
            AlertViewHolder.getViewLayout(holder).setOnClickListener(v -> onOfferClicked(v));
            AlertViewHolder.getDeleteLayout(holder).setTag(Integer.valueOf(position));
            AlertViewHolder.getDeleteLayout(holder).setOnClickListener(v -> onDeleteClicked(v));
        }

        @Override
        public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_notification_sub, parent, false);
            return new AlertViewHolder(v);
        }

        private void onLinkClicked(View v) {
            if (BankingBaseFragment.isClickAllowed()) {
                int position = (int) v.getTag();
                if (items.get(position).getTag() != null && !items.get(position).getTag().equalsIgnoreCase("")) {
                    if (items.get(position).getTag().startsWith("https") == true) {
                        actionListener.onAction("OPEN_URL", items.get(position).getTag());
                    } else {
                        actionListener.onAction("OPEN_SERVICE", items.get(position).getTag());
                    }
                } else if (items.get(position).getCode() != null && !items.get(position).getCode().equalsIgnoreCase("")) {
                    if (items.get(position).getCode().startsWith("https") == true) {
                        actionListener.onAction("OPEN_URL", items.get(position).getCode());
                    } else {
                        actionListener.onAction("OPEN_SERVICE", items.get(position).getCode());
                    }
                }
            }
        }

        /**
         * Routes the view button's taps the same way as onLinkClicked; a row with neither link nor
         * code sends nothing.
         */
        private void onOfferClicked(View v) {
            if (BankingBaseFragment.isClickAllowed()) {
                int position = (int) v.getTag();
                if (items.get(position).getTag() != null && !items.get(position).getTag().equalsIgnoreCase("")) {
                    if (items.get(position).getTag().startsWith("https") == true) {
                        actionListener.onAction("OPEN_URL", items.get(position).getTag());
                    } else {
                        actionListener.onAction("OPEN_SERVICE", items.get(position).getTag());
                    }
                } else if (items.get(position).getCode() != null && !items.get(position).getCode().equalsIgnoreCase("")) {
                    if (items.get(position).getCode().startsWith("https") == true) {
                        actionListener.onAction("OPEN_URL", items.get(position).getCode());
                    } else {
                        actionListener.onAction("OPEN_SERVICE", items.get(position).getCode());
                    }
                }
            }
        }

        /**
         * The record's kind, its MNOTIFY_SL serial, is sent with "DELETE", which onAction treats
         * as a delete request and confirms first.
         */
        private void onDeleteClicked(View v) {
            int position = (int) v.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                actionListener.onAction("DELETE", items.get(position).getKind());
            }
        }

        /**
         * Holds a row's views, looked up once per inflated row so that binding does not repeat
         * findViewById.
         */
        public static class AlertViewHolder extends RecyclerView.ViewHolder {
            public TextView descriptionView;
            public TextView viewLabel;
            public TextView deleteLabel;
            public RelativeLayout viewLayout;
            public RelativeLayout deleteLayout;
            public LinearLayout imageLayout;
            public ImageView offerImage;
            public TextView productNameView;
            public TextView timeView;

            public AlertViewHolder(View itemView) {
                super(itemView);
                descriptionView = itemView.findViewById(R.id.description);
                viewLabel = itemView.findViewById(R.id.lblview);
                deleteLabel = itemView.findViewById(R.id.lbldelete);
                viewLayout = itemView.findViewById(R.id.view);
                deleteLayout = itemView.findViewById(R.id.delete);
                imageLayout = itemView.findViewById(R.id.layoutImage);
                offerImage = itemView.findViewById(R.id.offerImg);
                productNameView = itemView.findViewById(R.id.productName);
                timeView = itemView.findViewById(R.id.lbltime);
            }

            /**
             * The static getters give the adapter access to the holder's views.
             */
            public static TextView getDescriptionView(AlertViewHolder holder) {
                return holder.descriptionView;
            }

            public static TextView getViewLabel(AlertViewHolder holder) {
                return holder.viewLabel;
            }

            public static TextView getDeleteLabel(AlertViewHolder holder) {
                return holder.deleteLabel;
            }

            public static TextView getProductNameView(AlertViewHolder holder) {
                return holder.productNameView;
            }

            public static TextView getTimeView(AlertViewHolder holder) {
                return holder.timeView;
            }

            public static ImageView getOfferImage(AlertViewHolder holder) {
                return holder.offerImage;
            }

            public static RelativeLayout getViewLayout(AlertViewHolder holder) {
                return holder.viewLayout;
            }

            public static RelativeLayout getDeleteLayout(AlertViewHolder holder) {
                return holder.deleteLayout;
            }
        }
    }
}

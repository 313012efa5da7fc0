/*
 * Shows a list of promotional offers and routes the taps that list reports back, through onAction,
 * to the next screen. Some taps open a PostLanding screen at once. Others first call request, and
 * the reply comes back to onServiceResponse, which either opens a screen or sends a follow-up
 * request. addRequestParams puts extra fields into two of these requests. Two flows pass state
 * through fields between calls: onAction stores the notification serial for a later delete, and
 * getCustBasicdtls stores address parts that getSGBKYCDetails then forwards. Alerts loaded by
 * loadAlters replace the offers in the same RecyclerView.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.OfferAdapter;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class NotificationFragment extends BankingBaseFragment implements ServiceCallback {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TextView titleText, noRecordText;
    public ServiceCallback listener;
    public OfferAdapter adapter;
    /**
     * Promo entries from getPromoImages, chosen in onViewCreated by the FROMPAGE argument; the
     * list is shown until alerts replace it.
     */
    public ArrayList<LanguageOption> offers;
    /**
     * Cleared and refilled on each successful loadAlters reply, then handed to a new AlertAdapter.
     */
    public ArrayList<DeviceRecord> alerts = new ArrayList<>();
    public String serviceCode = "";
    /**
     * Stored by the fallback branch of onAction and sent as MNOTIFY_SL by addRequestParams when
     * deleteAlerts is requested.
     */
    public String notifySl = "";
    /**
     * Set to true once a chkMoneybloomSrvcAvail reply succeeds, just before InvestmentActivity
     * starts.
     */
    public boolean investmentRequested = false;
    /**
     * Filled by a getCustBasicdtls reply and forwarded as extras by the getSGBKYCDetails reply
     * that follows. A field keeps its earlier value, initially "", when its key is missing or
     * reads "null".
     */
    public String custAddr1 = "", custAddr2 = "", custAddr3 = "", custState = "", custPin = "";

    /**
     * Touches views, so onServiceResponse calls it through runOnUiThread.
     */
    private void showEmptyState() {
        noRecordText.setVisibility(View.VISIBLE);
        noRecordText.setText("No Notification available!");
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the loaded alerts in the list, through the alerts' own adapter.
     */
    private void showList() {
        noRecordText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on each call, so the list always shows the alerts list as it was
        // just refilled.
        recyclerView.setAdapter(new NotificationFragment2.AlertAdapter(alerts, listener, getActivity()));
    }

    /**
     * Sends deleteAlerts. The serial to delete is not passed here; addRequestParams reads it from
     * notifySl, which onAction set before the dialog opened.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        request("deleteAlerts");
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Builds a confirmation dialog whose Delete button starts the delete request and whose Cancel
     * button only dismisses it.
     */
    private void showDialog(String msg) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("Delete", (dialog12, which) -> onDeleteConfirmed(dialog12, which))
                .setNegativeButton("Cancel", (dialog1, which) -> dismissDialog(dialog1, which))
                .show();

        // A dialog has its own window, so when secureScreen is on, FLAG_SECURE is set on that
        // window as well.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    /**
     * Dispatches on the request type that produced the reply. An inactive session stops every
     * branch, and each branch checks hasError before it reads responseData. deleteAlerts and
     * loadAlters are matched case-sensitively; the other types ignore case.
     */
    @Override
    public void onServiceResponse(String type, JSONObject responseData) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }


        if (type.equals("deleteAlerts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The count is stored as text, for example 3 becomes "3".
                if (responseData.containsKey("InappCount"))
                    AppState.setUserLabel = String.valueOf(responseData.get("InappCount"));

                // A successful delete is followed by a fresh load, so the list shown matches the
                // server's list.
                request("loadAlters");

            }
        } else if (type.equals("loadAlters")) {
            if (hasError()) {
                // A failed load shows the "No Notification available!" text in place of the list.
                getActivity().runOnUiThread(() -> showEmptyState());
            } else {
                // Clearing first keeps repeated loads from adding the same alerts twice.
                alerts.clear();
                // Alerts sit two levels down, under responseData and then ALERTLIST. A null or
                // empty list leaves alerts empty, and showList still runs.
                JSONArray statementList = (JSONArray) ((JSONObject) responseData.get("responseData")).get("ALERTLIST");
                if (statementList != null && statementList.size() > 0) {
                    for (Object statementItem : statementList) {
                        JSONObject item = (JSONObject) statementItem;
                        DeviceRecord alertRecord = new DeviceRecord();
                        // MNOTIFY_SL is stored both as the name and, further down, as the kind.
                        if (item.containsKey("MNOTIFY_SL")) {
                            alertRecord.setName(item.get("MNOTIFY_SL").toString());
                        }
                        // The URL, SERVICE_CODE and LINK_URL fields fall back to "" when their key
                        // is absent. The other fields are set only when their key is present.
                        if (item.containsKey("URL"))
                            alertRecord.setNote(item.get("URL").toString());
                        else
                            alertRecord.setNote("");
                        if (item.containsKey("SERVICE_CODE"))
                            alertRecord.setCode(item.get("SERVICE_CODE").toString());
                        else
                            alertRecord.setCode("");
                        if (item.containsKey("IMG_URL"))
                            alertRecord.setLabel(item.get("IMG_URL").toString());
                        if (item.containsKey("TITLE"))
                            alertRecord.setType(item.get("TITLE").toString());
                        if (item.containsKey("TIME"))
                            alertRecord.setValue(item.get("TIME").toString());
                        if (item.containsKey("MNOTIFY_SL"))
                            alertRecord.setKind(item.get("MNOTIFY_SL").toString());
                        if (item.containsKey("LINK_URL"))
                            alertRecord.setTag(item.get("LINK_URL").toString());
                        else
                            alertRecord.setTag("");
                        if (item.containsKey("MNOTIFY_MSG"))
                            alertRecord.setGroup(item.get("MNOTIFY_MSG").toString());

                        alerts.add(alertRecord);
                    }
                }

                getActivity().runOnUiThread(() -> showList());
            }
        } else if (type.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The flag is set before the activity starts, whether or not a TOKEN came back.
                investmentRequested = true;

                Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                // Pass data using an Intent
                if (responseData.containsKey("TOKEN"))
                    intent.putExtra("TOKEN", String.valueOf(responseData.get("TOKEN")));
                startActivity(intent);
            }

        }else if (type.equalsIgnoreCase("getGoldRenewAcntList")) {
            if (hasError()) {
                // An error whose respFrom is "A" still opens the gold renewal screen, with the
                // error text passed as NORECORDS. Any other error only shows the message.
                if(responseData.containsKey("respFrom") && String.valueOf(responseData.get("respFrom")).equalsIgnoreCase("A")){
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN",  "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    intent.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                }else{
                    showErrorOnUi(getErrorMessage());
                }

            } else {

                // The account list goes into AppState rather than into the intent, which carries
                // only OPEN and TITLE.
                AppState.setGoldRenewAccounts((JSONArray)responseData.get("AcntDtls"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN",  "GOLDRENEWREQ");
                intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
            }
        }else if (type.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // String.valueOf turns a JSON null into the text "null", so that text is treated
                // the same as a missing key.
                if(responseData.containsKey("CUST_ADDR1") && !String.valueOf(responseData.get("CUST_ADDR1")).equals("null"))
                    custAddr1 = String.valueOf(responseData.get("CUST_ADDR1"));
                if(responseData.containsKey("CUST_ADDR2") && !String.valueOf(responseData.get("CUST_ADDR2")).equals("null"))
                    custAddr2 = String.valueOf(responseData.get("CUST_ADDR2"));
                if(responseData.containsKey("CUST_ADDR3") && !String.valueOf(responseData.get("CUST_ADDR3")).equals("null"))
                    custAddr3 = String.valueOf(responseData.get("CUST_ADDR3"));
                if(responseData.containsKey("CUST_STATE") && !String.valueOf(responseData.get("CUST_STATE")).equals("null"))
                    custState = String.valueOf(responseData.get("CUST_STATE"));
                if(responseData.containsKey("CUST_PIN") && !String.valueOf(responseData.get("CUST_PIN")).equals("null"))
                    custPin = String.valueOf(responseData.get("CUST_PIN"));

                // The address is kept in fields because this second request's reply builds the
                // intent that needs both sets of data.
                request("getSGBKYCDetails");
            }
        }else if (type.equalsIgnoreCase("getSGBKYCDetails")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {

                // These values use String.valueOf without a key check, so a missing key is passed
                // on as the text "null". Only investId falls back to "".
                String panNum = String.valueOf(responseData.get("pan")); // PAN value
                String emailId = String.valueOf(responseData.get("emailId")); // Email ID
                String dob = String.valueOf(responseData.get("dob")); // Date of Birth
                String gender = String.valueOf(responseData.get("applicantGender")); // Gender
                String category = String.valueOf(responseData.get("applicantCategory")); // Applicant category
                String totalGrams = String.valueOf(responseData.get("totalGrams")); // Total grams
                String totalSgbGrams = String.valueOf(responseData.get("totalSGBGrams")); // Total SGB grams
                String trancheStartDate = String.valueOf(responseData.get("trancheStartDate")); // Tranche start date
                String issuePriceOnline = String.valueOf(responseData.get("issuePriceOnline")); // Online issue price
                String trancheEndDate = String.valueOf(responseData.get("trancheEndDate")); // Tranche due date
                String trancheNo = String.valueOf(responseData.get("trancheNo")); // Tranche number
                String investId = responseData.containsKey("investId")?String.valueOf(responseData.get("investId")):""; // Invest ID

                // The four lookup lists go into AppState and are not put into the intent.
                AppState.setRelationList((JSONArray) responseData.get("relList"));
                AppState.setDepList((JSONArray) responseData.get("depList"));
                AppState.setStateList((JSONArray)responseData.get("stateList"));
                AppState.setCountryList((JSONArray)responseData.get("countryList"));

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN",  "SOVGOLDBOND");
                intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                intent.putExtra("PAN_NUM", panNum);
                intent.putExtra("EMAIL_ID", emailId);
                intent.putExtra("DOB", dob);
                intent.putExtra("GENDER", gender);
                intent.putExtra("CATEGORY", category);
                intent.putExtra("TOTALGRAMS", totalGrams);
                intent.putExtra("TRANCHESTARTDATE", trancheStartDate);
                intent.putExtra("ISSUEPRICEONLINE", issuePriceOnline);
                intent.putExtra("TRANCHDUEDATE", trancheEndDate);
                intent.putExtra("TRANCHNUMBER", trancheNo);
                intent.putExtra("INVESTID", investId);
                intent.putExtra("TOTALSGBGRAMS", totalSgbGrams);
                intent.putExtra("CUST_ADDR1", custAddr1);
                intent.putExtra("CUST_ADDR2", custAddr2);
                intent.putExtra("CUST_ADDR3", custAddr3);
                intent.putExtra("CUST_STATE", custState);
                intent.putExtra("CUST_PIN", custPin);
                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
            }
        }else if (type.equalsIgnoreCase("getLoanAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {

                // The whole reply object is stored, not just one part of it.
                AppState.setLoanAccounts(responseData);
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN",  "HLINTCERT");
                intent.putExtra("TITLE", getResources().getString(R.string.hl_certificate_title));
                startActivity(intent);
            }
        }else if (type.equalsIgnoreCase("checkLoanEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {

                // The four amount and rate values become "0" when the key is missing or the value
                // is empty, so "" turns into "0". The remaining values become "" only when the key
                // is missing, and an empty value passes through unchanged.
                String newVhclMaxAmt = responseData.containsKey("newVhclMaxAmt") && !String.valueOf(responseData.get("newVhclMaxAmt")).isEmpty() ? String.valueOf(responseData.get("newVhclMaxAmt")) : "0";
                String usedVhclMaxAmt = responseData.containsKey("usedVhclMaxAmt") && !String.valueOf(responseData.get("usedVhclMaxAmt")).isEmpty() ? String.valueOf(responseData.get("usedVhclMaxAmt")) : "0";
                String newVehicleRoi = responseData.containsKey("newVehicleRoi") && !String.valueOf(responseData.get("newVehicleRoi")).isEmpty() ? String.valueOf(responseData.get("newVehicleRoi")) : "0";
                String usedVehicleRoi = responseData.containsKey("usedVehicleRoi") && !String.valueOf(responseData.get("usedVehicleRoi")).isEmpty() ? String.valueOf(responseData.get("usedVehicleRoi")) : "0";
                String uuid = responseData.containsKey("uuid") ? String.valueOf(responseData.get("uuid")) : "";
                String email = responseData.containsKey("email") ? String.valueOf(responseData.get("email")) : "";
                String mobno = responseData.containsKey("mobno") ? String.valueOf(responseData.get("mobno")) : "";
                String intRate = responseData.containsKey("intRate") ? String.valueOf(responseData.get("intRate")) : "";
                String minElgAmt = responseData.containsKey("minElgAmt") ? String.valueOf(responseData.get("minElgAmt")) : "";
                String maxElgAmt = responseData.containsKey("maxElgAmt") ? String.valueOf(responseData.get("maxElgAmt")) : "";
                String minTenor = responseData.containsKey("minTenor") ? String.valueOf(responseData.get("minTenor")) : "";
                String maxTenor = responseData.containsKey("maxTenor") ? String.valueOf(responseData.get("maxTenor")) : "";
                String parentSol = responseData.containsKey("parentSol") ? String.valueOf(responseData.get("parentSol")) : "";
                String pan = responseData.containsKey("pan") ? String.valueOf(responseData.get("pan")) : "";
                String productCode = responseData.containsKey("productCode") ? String.valueOf(responseData.get("productCode")) : "";
                String minProcChrg = responseData.containsKey("minProcChrg") ? String.valueOf(responseData.get("minProcChrg")) : "";
                String procFeePercent = responseData.containsKey("procFeePercent") ? String.valueOf(responseData.get("procFeePercent")) : "";
                String termsAndCondition = responseData.containsKey("termsAndCondition") ? String.valueOf(responseData.get("termsAndCondition")) : "";
                String hint = responseData.containsKey("hint") ? String.valueOf(responseData.get("hint")) : "";

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN",  "PRECARLOAN");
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

    @Override
    public void handleOtpAction(String otp) {

    }

    @Override
    public  void onAccountChanged(HashMap<String, String> data) {

    }

    /**
     * Handles taps reported by list items. CHECK and OPEN_URL open content. OPEN_SERVICE either
     * posts a sticky ServiceRequestEvent or finds the service in menuItems, depending on FROMPAGE.
     * Any other action is treated as a request to delete the notification whose serial is value.
     */
    @Override
    public void onAction(String action, String value) {
        // The value is split on "|". For example, "img.png|x" opens "img.png". With "|PAY" the
        // first part is empty, so a menu item whose getChequeNumber equals the code after it, "PAY",
        // is opened instead.
        if (action.equalsIgnoreCase("CHECK")) {
            String[] s = value.split("\\|");
            if (s[0] == null || s[0].equalsIgnoreCase("")) {
                for (int k = 0; k < menuItems.size(); k++) {
                    // With no "|" in value, s has one element, so the whole value is compared
                    // instead. Only the first matching item is opened.
                    if (menuItems.get(k).getChequeNumber().equalsIgnoreCase(s.length > 1 ? s[1] : value)) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", menuItems.get(k).getChequeNumber());
                        intent.putExtra("TITLE", menuItems.get(k).getClearanceDate());
                        startActivity(intent);
                        break;
                    }
                }
            } else
                openImageViewer(s[0]);
        } else if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(value);
        } else if (action.equalsIgnoreCase("OPEN_SERVICE") && value.equalsIgnoreCase("SCANPAY") && !"PRELOGIN".equalsIgnoreCase(getArguments().getString("FROMPAGE"))) {
            EventBus.getDefault().postSticky(new ServiceRequestEvent("SCANPAY"));
        } else if (action.equalsIgnoreCase("OPEN_SERVICE") && !"PRELOGIN".equalsIgnoreCase(getArguments().getString("FROMPAGE"))) {
            // When getMpinSetupFlag is "Y", no service is opened.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y"))
                showSetMpinOnUi();
            else {
                // menuItems is rebuilt before the lookup, so the loop below searches a current
                // list.
                buildMenuItems();
                try {
                    // For example, "BILL_PAY_GAS_CYLINDER" loses "BILL_PAY" and becomes
                    // "_GAS_CYLINDER". Its underscores then become spaces, and trimming leaves
                    // "GAS CYLINDER".
                    if (value.startsWith("BILL_PAY_")) {
                        value = value.replace("BILL_PAY", "");
                        value = value.replace("_", " ").trim();
                    }
                    String bpayKey = "";
                    // Each item is tested in order: first by its getChequeNumber, then by its
                    // getClearanceDate, then by the fixed DTH test. The first item that passes any
                    // test opens a screen and ends the loop.
                    for (int k = 0; k < menuItems.size(); k++) {
                        ServiceItem serviceItem = menuItems.get(k);

                        if (value.equals(serviceItem.getChequeNumber())) {
                            // MUTUAL_FUND, GOLDRENEWREQ, SOVGOLDBOND, HLINTCERT and PRECARLOAN
                            // send a request here. Their screens are opened later, by
                            // onServiceResponse, once the reply arrives.
                            if (value.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", serviceItem.getClearanceDate());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                            } else if (value.equalsIgnoreCase("MUTUAL_FUND")) {
                                request("chkMoneybloomSrvcAvail");
                            } else if (value.equalsIgnoreCase("GOLDRENEWREQ")) {
                                request("getGoldRenewAcntList");
                            }  else if (value.equalsIgnoreCase("SOVGOLDBOND")) {
                                request("getCustBasicdtls");
                            } else if (value.equalsIgnoreCase("FATCA")) {

                                // With such an account, FATCA opens with an empty ACNT_NUMBER and
                                // the current activity is finished. Without one, only an error
                                // message is shown.
                                if (hasNreAccount()) {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "FATCA");
                                    intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    intent.putExtra("ACNT_NUMBER", "");
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                }
                            } else if (value.equalsIgnoreCase("HLINTCERT")) {
                                request("getLoanAcnts");
                            } else if (value.equalsIgnoreCase("PRECARLOAN")) {
                                request("checkLoanEligibility");
                            } else {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", value);
                                intent.putExtra("TITLE", serviceItem.getClearanceDate());
                                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                            }
                            break;
                        } else if (value.equals(serviceItem.getClearanceDate())) {
                            String tKey;
                            // The label becomes a resource name, for example "Gas Cylinder"
                            // becomes "gascylinder". getIdentifier returns 0 when no such string
                            // exists, and the raw label is then used as the title.
                            bpayKey = serviceItem.getClearanceDate().toLowerCase().replace(" ", "");
                            int serviceResId = getResources().getIdentifier(bpayKey, "string",
                                    getContext().getPackageName());
                            if (serviceResId > 0) {
                                tKey = getResources().getString(serviceResId);
                            } else {
                                tKey = serviceItem.getClearanceDate();
                            }

                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", tKey);
                            intent.putExtra("BILL_CATEGORY", serviceItem.getClearanceDate());
                            startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                            break;
                        } else if (value.equals("BILL_PAY_DTH") || value.equals("DTH")) {
                            String tKey;
                            bpayKey = serviceItem.getClearanceDate().toLowerCase().replace(" ", "");
                            int serviceResId = getResources().getIdentifier(bpayKey, "string",
                                    getContext().getPackageName());
                            if (serviceResId > 0) {
                                tKey = getResources().getString(serviceResId);
                            } else {
                                tKey = serviceItem.getClearanceDate();
                            }
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", getResources().getString(R.string.dth));
                            intent.putExtra("BILL_CATEGORY", "DTH");
                            startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A failure here is only recorded with Crashlytics; the user sees no message.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        } else if (action.equalsIgnoreCase("OPEN_SERVICE") && getArguments().getString("FROMPAGE").equalsIgnoreCase("PRELOGIN") ) {
            // This branch is reached only when FROMPAGE is PRELOGIN, since the branch above takes
            // every other OPEN_SERVICE case. The raw value is posted without any menu lookup.
            EventBus.getDefault().postSticky(new ServiceRequestEvent(value));
        } else {
            // The serial is stored now and sent only if the user later confirms the delete in the
            // dialog.
            showMessage(getResources().getString(R.string.noti_del));
            notifySl = value;
        }
    }

    /**
     * Each type sent here has a branch in onServiceResponse. deleteAlerts and checkLoanEligibility
     * also get fields from addRequestParams.
     */
    public final void request(String type) {
        requestService(type);
    }

    public void showMessage(final String msg) {
        try {
            // Skips the dialog when the fragment has no activity or its activity is finishing,
            // since there is no window to show it in.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showDialog(msg));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(com.jalnolin.jkbmpay.R.layout.lc_offerpage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is used without a null check here, so the fragment needs an arguments
        // bundle.
        serviceCode = getArguments().getString("SERVICE_CODE");
        // Pre-login screens take the PRELOGIN/BOTTOM promo set. Any other FROMPAGE, or none at
        // all, takes HOME/MIDDLE.
        if (getArguments().containsKey("FROMPAGE") && getArguments().getString("FROMPAGE") != null && getArguments().getString("FROMPAGE").equalsIgnoreCase("PRELOGIN"))
            offers = getPromoImages("PRELOGIN", "BOTTOM");
        else
            offers = getPromoImages("HOME", "MIDDLE");

        // listener must be set before the adapter is built, because the adapter receives it to
        // report taps back to onAction.
        listener = this;
        recyclerView = view.findViewById(R.id.recycleView);
        titleText = view.findViewById(R.id.lblscreen_title);
        titleText.setTypeface(AppState.titleTypeface);
        noRecordText = view.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        // With no offers, the list is hidden and "No Offers available!" is shown instead.
        if (offers.size() > 0) {
            adapter = new OfferAdapter(offers, listener, getActivity());
            recyclerView.setAdapter(adapter);
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText("No Offers available!");
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds fields to the passed object and returns that same object. Types other than these two
     * come back unchanged.
     */
    @Override
    public JSONObject addRequestParams(String type, JSONObject jsonObject) {
        if (type.equalsIgnoreCase("deleteAlerts")) {
            jsonObject.put("MNOTIFY_SL", notifySl);
        } else if (type.equalsIgnoreCase("checkLoanEligibility")) {
            jsonObject.put("ACCOUNT_NUMBER", AppState.getDefaultAccountNumber());
        }
        return jsonObject;
    }
}

/*
 * Shows the logged-in customer's profile screen and sends the service requests that start from it.
 * onCreateView binds the views and fills name, last login and referral code from the session. It
 * then loads the saved profile picture and requests "getCustBasicdtls". onServiceResponse branches
 * on each named response: it either fills the screen or opens PostLanding or InvestmentActivity
 * with extras, and the address saved by showCustomerDetails is later passed to the sovereign gold
 * screen. A picture picked through onClick comes back under request code 101, is copied into app
 * storage and shown again. Screens started with REQUEST_CODE_SERVICE close this activity when they
 * return RESULT_OK.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Acts as both the click listener for its own views and the ServiceCallback that receives named
 * service responses and banner actions, so one instance handles every path on this screen.
 */
public class ProfileFragment extends BankingBaseFragment implements View.OnClickListener,ServiceCallback {

    public MaterialCardView profileCard, defaultProfileCard;
    public ImageView profileImage, defaultProfileImage;
    public TextView userNameView, lastLoginView, referralView, followUsView;
    public TextView customerIdLabel, customerIdView;
    public TextView mobileNoLabel, mobileNoView;
    public TextView emailIdLabel, emailIdView;
    public TextView addressLabel, addressView;
    public TextView ckycIdLabel, ckycIdView;
    public View rootView;
    public ImageView facebookIcon, instagramIcon, youtubeIcon, twitterIcon, linkedInIcon,primeTagImage;

    public AppCompatButton updateButton;
    public ViewPager adViewPager;
    public SpringDotsIndicator dotsIndicator;
    public RelativeLayout updateKycLayout;
    /**
     * Set to this in onCreateView before the banner adapter is built, so banner taps reach
     * onAction on this fragment.
     */
    public ServiceCallback callback;

    /**
     * Filled only by showCustomerDetails, one field per key that is present and not the string
     * "null"; each otherwise keeps its last value, starting at "". The sovereign gold branch of
     * onServiceResponse reads them as the CUST_ADDR1, CUST_ADDR2, CUST_ADDR3 (city), CUST_STATE
     * and CUST_PIN extras.
     */
    public String addressLine1="",addressLine2="",addressCity="",addressState="",addressPin="";

    public ProfileFragment() {
    }

    /**
     * Set just before InvestmentActivity is started; onResume clears it and sends
     * "normalizeWMSSession" once, so each investment launch is followed by exactly one such call
     * on return.
     */
    public boolean investmentPending = false;

    @Override
    public JSONObject addRequestParams(String response, JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public void onServiceResponse(String response,JSONObject jsonObject) {

        // Every response is dropped and the session-expired message is shown while
        // AppState.isLoggedIn() is false. This check comes before the response name is inspected.
        if(!AppState.isLoggedIn()){
            showSessionExpiredOnUi();
            return;
        }
        if (response.equalsIgnoreCase("getCustBasicdtls")) {
            if(hasError()){
                showFinishMessageOnUi(getErrorMessage());
            }else{
                // The parameter is captured by the Runnable, so the details shown are the ones
                // from this same response.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCustomerDetails(jsonObject);
                    }
                });
            }
            // The CKYC lookup is chained after basic details whether or not they failed, and only
            // when AppState.ckycOffered is set.
            if(AppState.ckycOffered){
                requestService("getCKYCID");
            }
        }else   if (response.equalsIgnoreCase("getCKYCID")) {
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows "Not Available" both when the key is absent and when it maps to
                        // null, so the label never reads "null".
                        if (jsonObject.containsKey("CKYC_ID") && jsonObject.get("CKYC_ID")!=null)
                            ckycIdView.setText(String.valueOf(jsonObject.get("CKYC_ID")));
                        else
                            ckycIdView.setText("Not Available");
                    }
                });

            }
        }else if (response.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                // Set before startActivity so that onResume, which runs when the user comes back
                // from InvestmentActivity, sees the flag and refreshes the session.
                investmentPending = true;
                Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                // TOKEN is added only when the key exists; a key mapped to JSON null is still
                // added, as the string "null" produced by String.valueOf.
                if (jsonObject.containsKey("TOKEN"))
                    intent.putExtra("TOKEN", String.valueOf(jsonObject.get("TOKEN")));
                startActivity(intent);
            }
        }else if (response.equalsIgnoreCase("normalizeWMSSession")) {
            // Only a failure is visible to the user; a successful session call changes nothing on
            // screen.
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }
        }else if (response.equalsIgnoreCase("getGoldRenewAcntList")) {
            // An error whose respFrom is "A" still opens the renewal screen, with the error text
            // in NORECORDS, so the screen can show that no records were found. Any other error is
            // shown in place.
            if(hasError()){
                if (jsonObject.containsKey("respFrom") && String.valueOf(jsonObject.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    intent.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                }else{
                    showErrorOnUi(getErrorMessage());
                }
            }else{
                // The account list is stored in AppState before the renewal screen is opened, so
                // it is already in place when that activity starts.
                AppState.setAccountDetails((JSONArray) jsonObject.get("AcntDtls"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "GOLDRENEWREQ");
                intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
            }

        }else if (response.equalsIgnoreCase("getSGBKYCDetails")) {
            if(hasError()){
                // A respFrom of "T" opens the bond screen with the error in TRANCH_CLOSED plus the
                // PAN. It uses startActivity, not startActivityForResult, so the screen's result
                // never reaches onActivityResult here. Other errors go through
                // showFinishMessageOnUi.
                if (jsonObject.containsKey("respFrom") && String.valueOf(jsonObject.get("respFrom")).equalsIgnoreCase("T")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SOVGOLDBOND");
                    intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    intent.putExtra("TRANCH_CLOSED", getErrorMessage());
                    intent.putExtra("PAN_NUM", String.valueOf(jsonObject.get("pan")));
                    startActivity(intent);
                }else{
                    showFinishMessageOnUi(getErrorMessage());
                }


            }else{


                // json-simple's JSONObject is a HashMap, so a missing key gives null, and
                // String.valueOf turns that into the text "null". For example, no "dob" key sends
                // DOB="null" to the next screen.
                String panNum = String.valueOf(jsonObject.get("pan"));
                String emailId = String.valueOf(jsonObject.get("emailId"));
                String dob = String.valueOf(jsonObject.get("dob"));
                String gender = String.valueOf(jsonObject.get("applicantGender"));
                String category = String.valueOf(jsonObject.get("applicantCategory"));
                String totalGrams = String.valueOf(jsonObject.get("totalGrams"));
                String totalSGBGrams = String.valueOf(jsonObject.get("totalSGBGrams"));
                String tranchStartDate = String.valueOf(jsonObject.get("trancheStartDate"));
                String issuePriceOnline = String.valueOf(jsonObject.get("issuePriceOnline"));
                String tranchDueDate = String.valueOf(jsonObject.get("trancheEndDate"));
                String tranchNumber = String.valueOf(jsonObject.get("trancheNo"));

                // Unlike the fields above, investId falls back to "" when the key is absent.
                String investId = "";
                if (jsonObject.containsKey("investId"))
                    investId = String.valueOf(jsonObject.get("investId"));

                // Each list is cast directly from the response; a missing key stores null in
                // AppState, and a non-array value would throw ClassCastException before the screen
                // opens.
                AppState.setRelationList((JSONArray) jsonObject.get("relList"));
                AppState.setDepositList((JSONArray) jsonObject.get("depList"));
                AppState.setStateList((JSONArray) jsonObject.get("stateList"));
                AppState.setCountryList((JSONArray) jsonObject.get("countryList"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "SOVGOLDBOND");
                intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                intent.putExtra("PAN_NUM", panNum);
                intent.putExtra("EMAIL_ID", emailId);
                intent.putExtra("DOB", dob);
                intent.putExtra("GENDER", gender);
                intent.putExtra("CATEGORY", category);
                intent.putExtra("TOTALGRAMS", totalGrams);
                intent.putExtra("TRANCHESTARTDATE", tranchStartDate);
                intent.putExtra("ISSUEPRICEONLINE", issuePriceOnline);
                intent.putExtra("TRANCHDUEDATE", tranchDueDate);
                intent.putExtra("TRANCHNUMBER", tranchNumber);
                intent.putExtra("INVESTID", investId);
                intent.putExtra("TOTALSGBGRAMS", totalSGBGrams);
                // These extras are only filled if the basic-details response was handled earlier
                // in this fragment's life; otherwise they are sent as "".
                intent.putExtra("CUST_ADDR1",addressLine1);
                intent.putExtra("CUST_ADDR2",addressLine2);
                intent.putExtra("CUST_ADDR3",addressCity);
                intent.putExtra("CUST_STATE",addressState);
                intent.putExtra("CUST_PIN",addressPin);
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
            }
        } else if (response.equalsIgnoreCase("getKYCDetailsNew")) {
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else{
                // Each display value stays "" when its key is absent. A present key is turned into
                // a string, so a JSON null arrives on the KYC screen as "null".
                String adhrDisplay="",panDisplay="",voterDisplay="",licenseDisplay="";
                if (jsonObject.containsKey("aadharDisplay")) {
                    adhrDisplay = String.valueOf(jsonObject.get("aadharDisplay"));
                    if (adhrDisplay.equalsIgnoreCase("")) {
                        adhrDisplay = "";
                    } else {
                        adhrDisplay = String.valueOf(jsonObject.get("aadharDisplay"));
                    }
                }


                if (jsonObject.containsKey("panDisplay")) {
                    panDisplay = String.valueOf(jsonObject.get("panDisplay"));
                    if (panDisplay.equalsIgnoreCase("")) {
                        panDisplay = "";
                    } else {
                        panDisplay = String.valueOf(jsonObject.get("panDisplay"));
                    }
                }
                if (jsonObject.containsKey("voterIdDisplay")) {
                    voterDisplay = String.valueOf(jsonObject.get("voterIdDisplay"));
                    if (voterDisplay.equalsIgnoreCase("")) {
                        voterDisplay = "";
                    } else {
                        voterDisplay = String.valueOf(jsonObject.get("voterIdDisplay"));
                    }
                }
                if (jsonObject.containsKey("dlNumDisplay")) {
                    licenseDisplay = String.valueOf(jsonObject.get("dlNumDisplay"));
                    if (licenseDisplay.equalsIgnoreCase("")) {
                        licenseDisplay = "";
                    } else {
                        licenseDisplay = String.valueOf(jsonObject.get("dlNumDisplay"));
                    }
                }
                // Keeps the whole KYC response and copies eight of its fields into AppState fields
                // named differently from the keys. For example, "oldPan" goes to AppState.carrier
                // and "fatherName" to AppState.language, so any reader must use this mapping.
                // Missing keys are stored as "null".
                AppState.setKycDetails(jsonObject);
                AppState.timezone = String.valueOf(jsonObject.get("olddataRefNum"));
                AppState.networkType = String.valueOf(jsonObject.get("oldAadhar"));
                AppState.carrier = String.valueOf(jsonObject.get("oldPan"));
                AppState.screenSize = String.valueOf(jsonObject.get("oldVoterId"));
                AppState.density = String.valueOf(jsonObject.get("oldDL"));
                AppState.language = String.valueOf(jsonObject.get("fatherName"));
                AppState.country = String.valueOf(jsonObject.get("motherName"));
                AppState.fontScale = String.valueOf(jsonObject.get("spouseName"));

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "UPDATE_KYC");
                intent.putExtra("TITLE", getResources().getString(R.string.update_kyc));
                intent.putExtra("ADHR_DISPLAY", adhrDisplay);
                intent.putExtra("PAN_DISPLAY", panDisplay);
                intent.putExtra("VOTER_DISPLAY", voterDisplay);
                intent.putExtra("LICENSE_DISPLAY", licenseDisplay);
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);

            }
        }
    }

    /**
     * Only delegates to the base class; declaring it final stops subclasses from changing how this
     * screen sends requests.
     */
    public final void requestService(String service){
        super.requestService(service);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {

    }

    @Override
    public void handleOtpAction(String otpAction) {

    }

    @Override
    public void onAction(String action, String productCode) {
            if (action.equalsIgnoreCase("OPEN_URL"))
                openImageViewer(productCode);
            else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    buildMenuItems();
                    try {
                        // Turns a bill-pay code into a category name. For example,
                        // "BILL_PAY_MOBILE_RECHARGE" becomes "_MOBILE_RECHARGE" after removing
                        // "BILL_PAY", then " MOBILE RECHARGE", and trim leaves "MOBILE RECHARGE".
                        // That form is compared against getClearanceDate in the second branch
                        // below.
                        if (productCode.startsWith("BILL_PAY_"))
                            productCode = productCode.replace("BILL_PAY", "").replace("_", " ").trim();
                        // Each branch ends the loop with break, so only the first item whose code
                        // or title matches is acted on. If nothing matches, nothing happens.
                        for (int position = 0; position < menuItems.size(); position++) {
                            ServiceItem item = menuItems.get(position);
                            if (productCode.equals(item.getChequeNumber())) {
                                if (productCode.equalsIgnoreCase("MOBILE_PAY")) {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "MOBILE_PAY");
                                    intent.putExtra("TITLE", item.getClearanceDate());
                                    intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                    // FLAG_ACTIVITY_FORWARD_RESULT together with finish() makes
                                    // the new screen return its result to whoever started this
                                    // activity, not to this fragment.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else if (productCode.equalsIgnoreCase("MUTUAL_FUND")) {
                                    // Mutual fund and gold renewal do not open a screen here; the
                                    // matching branch in onServiceResponse opens it when the
                                    // response arrives.
                                    requestService("chkMoneybloomSrvcAvail");
                                } else if (productCode.equalsIgnoreCase("GOLDRENEWREQ")) {
                                    requestService("getGoldRenewAcntList");
                                }else if (productCode.equalsIgnoreCase("SOVGOLDBOND")) {
                                    // The dialog is shown on the UI thread; confirming it calls
                                    // onSovereignConfirmed, which requests "getSGBKYCDetails".
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSovereignDialog();
                                        }
                                    });

                                } else if (productCode.equalsIgnoreCase("FATCA")) {
                                    // FATCA opens only when hasNreAccount() is true; otherwise the
                                    // message is shown and break leaves the loop before any screen
                                    // opens.
                                    if(!hasNreAccount()) {
                                        showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                        break;
                                    }
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "FATCA");
                                    intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    intent.putExtra("ACNT_NUMBER", "");
                                    startActivity(intent);
                                    getActivity().finish();
                                }else {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", productCode);
                                    intent.putExtra("TITLE", item.getClearanceDate());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                break;
                            } else if (productCode.equals(item.getClearanceDate())) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "BILL_PAY");
                                intent.putExtra("TITLE", item.getClearanceDate());
                                intent.putExtra("BILL_CATEGORY", item.getClearanceDate());
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                getActivity().finish();
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception during lookup or launch is recorded in Crashlytics and
                        // swallowed, so the user sees no response to the tap.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }

    }

    /**
     * The result text is not used; any confirmation from the dialog sends the request.
     */
    private void onSovereignConfirmed(String result) {
        requestService("getSGBKYCDetails");
    }

    private void showSovereignDialog() {
        SovereignDialog dialog = SovereignDialog.newInstance();
        dialog.setListener(this::onSovereignConfirmed);
        // Not cancelable, so back or an outside tap cannot close it; only the dialog's own
        // controls can, and only its listener continues the flow.
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    private void onUpdateEmailClicked(View view) {
        // Goes on only when BankingBaseFragment.isClickAllowed() returns true; after that the MPIN
        // setup flag decides between the set-MPIN prompt and the email update screen.
        if (BankingBaseFragment.isClickAllowed()) {
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MAILUPDATE");
                intent.putExtra("TITLE", getResources().getString(R.string.updateemailtitle));
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
            }
        }
    }


    /**
     * The KYC screen is not opened here; it opens from the "getKYCDetailsNew" response once the
     * current KYC data has arrived.
     */
    private void onUpdateKycClicked(View view) {
        if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
            showSetMpinOnUi();
        }else {
            requestService("getKYCDetailsNew");
        }
    }

    private void shareReferral(View view) {
        String shareText = "";
        // Both messages share the same text; the "Referral Code" line is added only when AppState
        // holds a non-empty code.
        if (AppState.getReferralCode().equalsIgnoreCase(""))
            shareText = "Hey There! Have you downloaded the all new " + getResources().getString(R.string.app_name) + " App? It makes banking from home very easy for me. You can Open an account, send money, recharge, pay all your bills, book tickets, shop and do all Banking activities at your fingertips.\n\n" +
                    "Download the App now\n";
        else
            shareText = "Hey There! Have you downloaded the all new " + getResources().getString(R.string.app_name) + " App? It makes banking from home very easy for me. You can Open an account, send money, recharge, pay all your bills, book tickets, shop and do all Banking activities at your fingertips.\n\n\nDownload the App now\n" +
                    "Referral Code : " + AppState.getReferralCode() + "\n";

        // Plain-text share through the system chooser; FLAG_ACTIVITY_NEW_TASK is set on the inner
        // intent that the chooser forwards.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Runs on the UI thread. The customer ID comes from AppState.getProfileKey(), not from the
     * response. An email that is null, "null" or empty shows the noemail string; otherwise it is
     * shown in lower case.
     */
    private void showCustomerDetails(JSONObject customerDetails) {
        customerIdView.setText(AppState.getProfileKey());
        mobileNoView.setText(String.valueOf(customerDetails.get("CUST_MOBILE_NUM")));
        if (customerDetails.get("CUST_EMAIL_ID") != null && (!String.valueOf(customerDetails.get("CUST_EMAIL_ID")).toLowerCase().equalsIgnoreCase("null") && !String.valueOf(customerDetails.get("CUST_EMAIL_ID")).toLowerCase().isEmpty()))
            emailIdView.setText(String.valueOf(customerDetails.get("CUST_EMAIL_ID")).toLowerCase());
        else
            emailIdView.setText(getActivity().getResources().getString(R.string.noemail));
        updateButton.setVisibility(View.VISIBLE);
        // Address parts that are present are joined with "," and the PIN with "- ". For example,
        // ADDR1 "12 Main St", CITY "Pune" and PIN "411001", with the rest missing, give "12 Main
        // St,Pune- 411001". A missing ADDR1 with ADDR2 "Block B" starts the text with ",Block B".
        String customerAddress = "";
        if (customerDetails.containsKey("CUST_ADDR1") && !String.valueOf(customerDetails.get("CUST_ADDR1")).equals("null"))
            customerAddress = String.valueOf(customerDetails.get("CUST_ADDR1"));
        if (customerDetails.containsKey("CUST_ADDR2") && !String.valueOf(customerDetails.get("CUST_ADDR2")).equals("null"))
            customerAddress = customerAddress + "," + String.valueOf(customerDetails.get("CUST_ADDR2"));
        if (customerDetails.containsKey("CUST_CITY") && !String.valueOf(customerDetails.get("CUST_CITY")).equals("null"))
            customerAddress = customerAddress + "," + String.valueOf(customerDetails.get("CUST_CITY"));
        if (customerDetails.containsKey("CUST_STATE") && !String.valueOf(customerDetails.get("CUST_STATE")).equals("null"))
            customerAddress = customerAddress + "," + String.valueOf(customerDetails.get("CUST_STATE"));
        if (customerDetails.containsKey("CUST_CNTRY") && !String.valueOf(customerDetails.get("CUST_CNTRY")).equals("null"))
            customerAddress = customerAddress + "," + String.valueOf(customerDetails.get("CUST_CNTRY"));
        if (customerDetails.containsKey("CUST_PIN") && !String.valueOf(customerDetails.get("CUST_PIN")).equals("null"))
            customerAddress = customerAddress + "- " + String.valueOf(customerDetails.get("CUST_PIN"));
        addressView.setText(customerAddress);
        // Repeats the same checks to keep the parts for the sovereign gold request. Country is
        // shown on screen but not kept, and a part missing from a later response keeps its
        // previous value.
        if (customerDetails.containsKey("CUST_ADDR1") && !String.valueOf(customerDetails.get("CUST_ADDR1")).equals("null"))
            addressLine1 = String.valueOf(customerDetails.get("CUST_ADDR1"));
        if (customerDetails.containsKey("CUST_ADDR2") && !String.valueOf(customerDetails.get("CUST_ADDR2")).equals("null"))
            addressLine2 = String.valueOf(customerDetails.get("CUST_ADDR2"));
        if (customerDetails.containsKey("CUST_CITY") && !String.valueOf(customerDetails.get("CUST_CITY")).equals("null"))
            addressCity = String.valueOf(customerDetails.get("CUST_CITY"));
        if (customerDetails.containsKey("CUST_STATE") && !String.valueOf(customerDetails.get("CUST_STATE")).equals("null"))
            addressState = String.valueOf(customerDetails.get("CUST_STATE"));
        if (customerDetails.containsKey("CUST_PIN") && !String.valueOf(customerDetails.get("CUST_PIN")).equals("null"))
            addressPin = String.valueOf(customerDetails.get("CUST_PIN"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before the banner adapter below receives it.
        callback = this;

        rootView = inflater.inflate(R.layout.lc_profile, container, false);
        updateButton = rootView.findViewById(R.id.btn_update);
        updateButton.setTypeface(AppState.bodyTypeface);
        // INVISIBLE keeps the button's space in the layout until the customer's details are shown.
        updateButton.setVisibility(View.INVISIBLE);
        updateButton.setOnClickListener(this::onUpdateEmailClicked);

        defaultProfileCard = rootView.findViewById(R.id.defaultProfileCard);
        profileCard = rootView.findViewById(R.id.profileCard);
        defaultProfileImage = rootView.findViewById(R.id.defaultProfile);
        defaultProfileImage.setOnClickListener(this);
        profileImage = rootView.findViewById(R.id.profile);
        profileImage.setOnClickListener(this);
        primeTagImage = rootView.findViewById(R.id.primeTag);

        userNameView = rootView.findViewById(R.id.userName);
        userNameView.setTypeface(AppState.titleTypeface);
        lastLoginView = rootView.findViewById(R.id.lastLogin);
        lastLoginView.setTypeface(AppState.captionTypeface);
        referralView = rootView.findViewById(R.id.referral);
        referralView.setTypeface(AppState.bodyTypeface);
        followUsView = rootView.findViewById(R.id.followUs);
        followUsView.setTypeface(AppState.titleTypeface);


        customerIdLabel = rootView.findViewById(R.id.lblcutomerId);
        customerIdLabel.setTypeface(AppState.bodyTypeface);
        customerIdView = rootView.findViewById(R.id.cutomerId);
        customerIdView.setTypeface(AppState.bodyTypeface);

        mobileNoLabel = rootView.findViewById(R.id.lblmobileNo);
        mobileNoLabel.setTypeface(AppState.bodyTypeface);
        mobileNoView = rootView.findViewById(R.id.mobileNo);
        mobileNoView.setTypeface(AppState.bodyTypeface);

        emailIdLabel = rootView.findViewById(R.id.lblemailId);
        emailIdLabel.setTypeface(AppState.bodyTypeface);
        emailIdView = rootView.findViewById(R.id.emailId);
        emailIdView.setTypeface(AppState.bodyTypeface);

        addressLabel = rootView.findViewById(R.id.lbladdress);
        addressLabel.setTypeface(AppState.bodyTypeface);
        addressView = rootView.findViewById(R.id.address);
        addressView.setTypeface(AppState.bodyTypeface);

        ckycIdLabel = rootView.findViewById(R.id.lblckycId);
        ckycIdLabel.setTypeface(AppState.bodyTypeface);
        ckycIdView = rootView.findViewById(R.id.ckycId);
        ckycIdView.setTypeface(AppState.bodyTypeface);

        facebookIcon = rootView.findViewById(R.id.facebook);
        facebookIcon.setOnClickListener(this);
        instagramIcon = rootView.findViewById(R.id.instagram);
        instagramIcon.setOnClickListener(this);
        youtubeIcon = rootView.findViewById(R.id.youtube);
        youtubeIcon.setOnClickListener(this);
        twitterIcon = rootView.findViewById(R.id.twitter);
        twitterIcon.setOnClickListener(this);
        linkedInIcon = rootView.findViewById(R.id.linkdin);
        linkedInIcon.setOnClickListener(this);

        updateKycLayout = rootView.findViewById(R.id.updateKYCLayout);
        updateKycLayout.setOnClickListener(this::onUpdateKycClicked);

        // Promo banners for the "PROFILE"/"BOTTOM" slot; with none, the whole banner layout is
        // hidden, so the pager and indicator fields stay null.
        ArrayList<LanguageOption> items = getPromoImages("PROFILE", "BOTTOM");
        if (items.size() > 0) {
            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getActivity(), items,"BIG",callback);
            adViewPager = (ViewPager) rootView.findViewById(R.id.adViewPager);
            adViewPager.setAdapter(bannerPagerAdapter);
            dotsIndicator = (SpringDotsIndicator) rootView.findViewById(R.id.indicator);
            dotsIndicator.setViewPager(adViewPager);
        } else {
            RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(R.id.advLayout);
            adLayout.setVisibility(View.GONE);
        }

        try {
            // Header data comes from the session, not the service. Any failure is recorded and the
            // rest of setup still runs. The last-login value is joined in raw, so a missing key
            // shows "Last login: null". The profile image is loaded only when customer details
            // exist.
            if (AppState.session.getData() != null) {
                JSONObject customerObj = (JSONObject) AppState.session.getData().get(SessionKeys.CUSTOMER_DETAILS);
                if (customerObj != null) {
                    userNameView.setText(String.valueOf(customerObj.get(SessionKeys.CUSTOMER_NAME)));
                    lastLoginView.setText("Last login: " + customerObj.get("LOGIN_DATETIME"));
                    referralView.setText("Referral Code : " + AppState.getReferralCode());
                    updateProfileImage();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // The referral label shares the text on tap, and the details request is sent last, after
        // every view the response handler writes to has been bound.
        referralView.setOnClickListener(this::shareReferral);
        requestService("getCustBasicdtls");
        return rootView;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // AppState.flagF is set before the copy and stays set even if the copy fails.
                    AppState.flagF = true;
                    // The returned URI's path is read as a file path. Any old picture under the
                    // same name is deleted first, so a failed copy leaves the default image.
                    String path = data.getData().getPath();
                    // Same file name as in updateProfileImage, profile key plus ".jpg" in the
                    // app's files directory, so the copy is shown by the call in the finally
                    // block.
                    File mediaFile = new File(getActivity().getFilesDir(), AppState.getProfileKey() + ".jpg");
                    if (mediaFile.exists())
                        mediaFile.delete();
                    BufferedInputStream in = null;
                    OutputStream out = null;
                    try {
                        // Copy the picked image into app storage as the profile picture
                        in = new BufferedInputStream(new FileInputStream(path));
                        out = new BufferedOutputStream(new FileOutputStream(mediaFile, false));
                        // Copies in chunks of up to 1024 bytes, writing only the count read each
                        // time, until read returns -1.
                        byte[] buf = new byte[1024];
                        int count;
                        while ((count = in.read(buf)) != -1) {
                            out.write(buf, 0, count);
                        }
                    } catch (IOException ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    } finally {
                        try {
                            if (in != null)
                                in.close();
                            if (out != null)
                                out.close();
                        } catch (IOException ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } finally {
                    // Runs even when the copy fails, so the screen always shows either the new
                    // picture or the default icon.
                    updateProfileImage();
                }
            }
        } else if (requestCode == AppConstants.REQUEST_CODE_SERVICE) {
            // A child screen that asks for "HOME_LAND" has that NEXT value passed up as this
            // activity's own RESULT_OK before it closes. Any other OK result just closes it; a
            // non-OK result keeps the profile screen open.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent intent = new Intent();
                intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first means a later resume without a new investment launch sends no
        // further session call.
        if (investmentPending) {
            investmentPending = false;
            // AppState.lastSync is set to now before the session request is sent.
            AppState.lastSync = Calendar.getInstance();
            requestService("normalizeWMSSession");
        }
    }

    public final void updateProfileImage() {
        // Both cards are hidden first and exactly one is shown again by the branches below.
        profileCard.setVisibility(View.GONE);
        defaultProfileCard.setVisibility(View.GONE);
        try {
            File imgFile = new File(getActivity().getFilesDir(), AppState.getProfileKey() + ".jpg");
            // A missing file throws here and falls to the catch, which shows the default icon. A
            // file that does not decode gives a null bitmap and takes the same default path.
            FileInputStream imgStream = new FileInputStream(imgFile);
            Bitmap bitmap = BitmapFactory.decodeStream(imgStream);
            imgStream.close();
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap);
                profileCard.setVisibility(View.VISIBLE);
                // Clips the picture to the view's outline, so it follows the shape the layout
                // gives that view.
                profileImage.setClipToOutline(true);
            } else {
                defaultProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_user_profile));
                defaultProfileCard.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            defaultProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_user_profile));
            defaultProfileCard.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the two profile images are handled here. Either one starts the picker with
        // cropping, compression, a 620 by 620 maximum and only PNG or JPEG gallery files. Its
        // result comes back under request code 101, which onActivityResult handles.
        int id = view.getId();
        if (id == R.id.defaultProfile || id == R.id.profile) {
            ImagePickerHelper.ImagePickerBuilder.with(this)
                    .crop()
                    .compress(1024)
                    .maxResultSize(620, 620)
                    .galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"})
                    .start(101);
        }
    }
}

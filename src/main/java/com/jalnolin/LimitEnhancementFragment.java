/*
 * Runs a debit-card limit screen that shows the customer's id, account name, email and current
 * slab, and lets the user pick the one other slab, accept the terms and go on to a confirmation
 * screen. The same fragment hosts a promo strip and an auto-scrolling offer pager, and it passes
 * itself as the ServiceCallback to their adapters so that taps come back through onAction.
 * onAction either opens a PostLanding screen directly, keyed by an "OPEN" extra, or calls
 * requestService. Each service reply then arrives in onServiceResponse, which may start the next
 * request in a chain or open the matching screen. Results from the screens it starts arrive in
 * onActivityResult, which mostly passes a "NEXT" value up to the host activity and finishes it, or
 * posts a sticky NavigationEvent.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.OfferAdapter;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Holds the views, the offer carousel state and the values carried between chained service calls.
 * addRequestParams is the hook where it adds per-service request fields, and onServiceResponse is
 * where the replies are read back.
 */
public class LimitEnhancementFragment extends BankingBaseFragment implements ServiceCallback {
    /**
     * Set to this in onViewCreated before either promo adapter is built, because both adapters
     * receive it and use it to report taps back into onAction.
     */
    public ServiceCallback serviceCallback;
    /**
     * Read from the "SERVICE_CODE" fragment argument in onViewCreated; it is a field and is
     * separate from the serviceCode parameter of onServiceResponse and addRequestParams.
     */
    public String serviceCode;
    public LinearLayout dotsLayout;
    public TextView custIdLabel, accountNameLabel, emailLabel, slabLabel, custIdValue, accountNameValue, emailValue, slabValue,
            standardLabel, goldLabel, infoText1, infoText2, infoText3, infoText4, infoText5, infoText6, termsText;
    public CheckBox termsCheckBox;
    public AppCompatButton cancelButton, submitButton;
    public RadioButton standardRadio, goldRadio;
    public RelativeLayout standardLayout, goldLayout;
    /**
     * Rebuilt from scratch on every updateDots call, with one ImageView per entry in offerList.
     */
    public ImageView standardImage, goldImage, dotViews[];
    public MaterialCardView standardCard, goldCard;
    public ViewPager offerPager;
    public OfferPagerAdapter offerAdapter;
    public SpringDotsIndicator offerDotsIndicator;
    /**
     * Filled once in onViewCreated from getPromoImages("LIMIT_ENHANCE", "BOTTOM"). The same list
     * feeds both the horizontal RecyclerView and the ViewPager, and its size decides whether
     * either is shown.
     */
    public ArrayList<LanguageOption> offerList;
    /**
     * Request code for the recent-transactions screen started by showRecentTransactions and
     * matched in onActivityResult. It must not clash with the AppConstants request codes tested
     * earlier in that method.
     */
    public static int RECENT_TXN_REQUEST = 13;
    public int unusedCounter = 0;
    /**
     * Number of pages in the offer pager. It stays 0 when there are no offers, and the auto-scroll
     * runnable compares currentOffer against it to wrap back to the first page.
     */
    public int offerCount = 0;
    public String unusedText = "";
    /**
     * Created in onViewCreated and cancelled in onDestroyView. Its TimerTask runs on the timer's
     * own thread, so it only posts to the main-thread Handler and never touches views itself.
     */
    public Timer autoScrollTimer;
    /**
     * Index of the page the next auto-scroll tick will show. onPageScrolled sets it to the visible
     * position plus one, and the runnable uses it and then increments it.
     */
    public int currentOffer = 0;

    //Delay between slides
    public final long autoScrollPeriod = 5000L;
    //Delay before auto-scroll starts
    public final long autoScrollDelay = 500L;
    public final long unusedDelay = 3000L;
    /**
     * Set to true only after chkMoneybloomSrvcAvail succeeds, just before InvestmentActivity is
     * started.
     */
    public boolean investmentRequested = false;
    /**
     * Chooses what a successful getCustBasicdtls reply does. "APY" opens the APYPAY screen; any
     * other value, including the initial "" or "SGB", requests getSGBKYCDetails instead. It must
     * be assigned before getCustBasicdtls is requested.
     */
    public String schemeType = "";
    /**
     * The address fields are filled from the getCustBasicdtls reply, custAge comes from the
     * ApyCheckAge reply, and billerId is set by the BILL_REPEAT_DTL action and then read by
     * addRequestParams. Every one starts as "", so an absent key leaves "".
     */
    public String custAddress1 = "", custAddress2 = "", custAddress3 = "", custState = "", custPin = "", custAge = "", billerId = "",
            custExtra1 = "", custExtra2 = "", custExtra3 = "", custExtra4 = "";
    /**
     * Cleared and refilled on each bpRecentTransactions reply, then sent whole to the history
     * screen. The index that screen returns is looked up in this same list, so the list must not
     * change between launch and result.
     */
    public ArrayList<BillTransaction> recentTransactions = new ArrayList<>();

    public LimitEnhancementFragment() {
        // Required empty public constructor
    }

    /**
     * Chooses a branch by case-insensitive service code; a code with no branch here does nothing.
     * hasError() is called with no argument, so the error state comes from the base class for the
     * reply now being handled. Several branches chain calls: ApyCheckAge leads to getCustBasicdtls
     * and then to the APYPAY screen, chkDematAccEligibility leads to getDematElgAccounts, and
     * checkForEligibility leads to getFORPayeeLanding and then to openMainLanding.
     */
    @Override
    public void onServiceResponse(String serviceCode, JSONObject response) {
        // The expired-session message appears only when all three checks fail: the session is
        // inactive, the session info is null and the customer name is null. If any one of them is
        // present, the reply is processed.
        if (!(AppState.isSessionActive() || AppState.getSessionInfo() != null || AppState.getCustomerName() != null)) {
            showSessionExpiredOnUi();
        } else {
            if (serviceCode.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    investmentRequested = true;
                    Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                    // The token is forwarded only when the key exists. String.valueOf turns a JSON
                    // null value into the text "null".
                    if (response.containsKey("TOKEN")) {
                        intent.putExtra("TOKEN", String.valueOf(response.get("TOKEN")));
                    }
                    startActivity(intent);
                }
            } else if (serviceCode.equalsIgnoreCase("getGoldRenewAcntList")) {
                if (hasError()) {
                    // When the error reply carries respFrom "A", the renewal screen still opens
                    // and shows the error text as its NORECORDS message. Any other error is shown
                    // as a dialog here instead.
                    if (response.containsKey("respFrom") && String.valueOf(response.get("respFrom")).equalsIgnoreCase("A")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "GOLDRENEWREQ");
                        intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                        intent.putExtra("NORECORDS", getErrorMessage());
                        startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // The account array is stored in AppState before PostLanding starts. The cast
                    // means a non-array "AcntDtls" value throws ClassCastException.
                    AppState.setGoldRenewAccounts((JSONArray) response.get("AcntDtls"));
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                }
            } else if (serviceCode.equalsIgnoreCase("getLoanAcnts")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The whole reply object is stored, not just one array.
                    AppState.setLoanAccounts(response);
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "HLINTCERT");
                    intent.putExtra("TITLE", getResources().getString(R.string.hl_certificate_title));
                    startActivity(intent);
                }
            } else if (serviceCode.equalsIgnoreCase("getCustBasicdtls")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // String.valueOf(null) yields "null", so this test skips both a missing key
                    // and a key whose value is JSON null. For example, {"CUST_ADDR1": null} leaves
                    // custAddress1 as "".
                    if (response.containsKey("CUST_ADDR1") && !String.valueOf(response.get("CUST_ADDR1")).equals("null")) {
                        custAddress1 = String.valueOf(response.get("CUST_ADDR1"));
                    }

                    if (response.containsKey("CUST_ADDR2") && !String.valueOf(response.get("CUST_ADDR2")).equals("null")) {
                        custAddress2 = String.valueOf(response.get("CUST_ADDR2"));
                    }
                    if (response.containsKey("CUST_ADDR3") && !String.valueOf(response.get("CUST_ADDR3")).equals("null")) {
                        custAddress3 = String.valueOf(response.get("CUST_ADDR3"));
                    }
                    if (response.containsKey("CUST_STATE") && !String.valueOf(response.get("CUST_STATE")).equals("null")) {
                        custState = String.valueOf(response.get("CUST_STATE"));
                    }
                    if (response.containsKey("CUST_PIN") && !String.valueOf(response.get("CUST_PIN")).equals("null")) {
                        custPin = String.valueOf(response.get("CUST_PIN"));
                    }
                    // schemeType was set by the action that started this chain: "APY" by the
                    // ApyCheckAge branch, "SGB" by the SOVGOLDBOND paths.
                    if (schemeType.equalsIgnoreCase("APY")) {
                        // The intent is built and started inside runOnUiThread, so the activity
                        // launch happens on the main thread whatever thread delivered this
                        // callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "APYPAY");
                                // AGE is read through getCustAge from custAge, which the
                                // ApyCheckAge branch filled just before this request. It stays ""
                                // when that reply had no AGE key.
                                intent.putExtra("AGE", getCustAge(LimitEnhancementFragment.this));
                                // The runnable captures the response parameter. Missing name,
                                // email or mobile keys reach the screen as the text "null".
                                intent.putExtra("CUST_NAME", String.valueOf(response.get("CUST_NAME")));
                                intent.putExtra("CUST_EMAIL_ID", String.valueOf(response.get("CUST_EMAIL_ID")));
                                intent.putExtra("CUST_MOBILE_NUM", String.valueOf(response.get("CUST_MOBILE_NUM")));
                                intent.putExtra("TITLE", getResources().getString(R.string.atal_pension));
                                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                            }
                        });
                    } else {
                        requestService("getSGBKYCDetails");
                    }
                }
            } else if (serviceCode.equalsIgnoreCase("chkDematAccEligibility")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Each value is copied as a string into AppState, so a missing key is stored
                    // as "null". The banner array is stored as it is.
                    AppState.dematPan = String.valueOf(response.get("pan"));
                    AppState.dematRefNum = String.valueOf(response.get("_refNum"));
                    AppState.branchAddress = String.valueOf(response.get("bannerAvl"));
                    AppState.setDematBanners((JSONArray) response.get("bannerList"));
                    // The demat screen opens only after this second call also succeeds; an error
                    // in either step shows a dialog and stops the chain.
                    requestService("getDematElgAccounts");
                }
            } else if (serviceCode.equalsIgnoreCase("getDematElgAccounts")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    AppState.setDematAccounts((JSONArray) response.get("acntList"));
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "NSDL_ACNT_OPEN");
                    intent.putExtra("TITLE", getResources().getString(R.string.nsdl_acnt_open));
                    startActivity(intent);
                }
            } else if (serviceCode.equalsIgnoreCase("getKYCDetailsNew")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    AppState.setKycDetails(response);
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "UPDATE_KYC");
                    intent.putExtra("TITLE", getResources().getString(R.string.update_kyc));
                    // Each display flag defaults to "" when its key is missing, so the screen
                    // always receives all four extras.
                    intent.putExtra("ADHR_DISPLAY", response.containsKey("aadharDisplay") ? String.valueOf(response.get("aadharDisplay")) : "");
                    intent.putExtra("PAN_DISPLAY", response.containsKey("panDisplay") ? String.valueOf(response.get("panDisplay")) : "");
                    intent.putExtra("VOTER_DISPLAY", response.containsKey("voterIdDisplay") ? String.valueOf(response.get("voterIdDisplay")) : "");
                    intent.putExtra("LICENSE_DISPLAY", response.containsKey("dlNumDisplay") ? String.valueOf(response.get("dlNumDisplay")) : "");
                    startActivity(intent);
                }
            } else if (serviceCode.equalsIgnoreCase("ApyCheckAge")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // schemeType is set before getCustBasicdtls is requested, so that reply's
                    // branch takes the APYPAY path instead of requesting getSGBKYCDetails.
                    schemeType = "APY";
                    AppState.setNomineeList((JSONArray) response.get("nomlist"));
                    if (response.containsKey("AGE")) {
                        custAge = String.valueOf(response.get("AGE"));
                    }
                    requestService("getCustBasicdtls");
                }
            } else if (serviceCode.equalsIgnoreCase("checkForEligibility")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The eligible accounts and two reply values are stored in AppState before the
                    // payee landing call. The next reply depends on them only through AppState,
                    // since nothing is passed as a parameter.
                    AppState.setEligibleAccounts((JSONArray) response.get("ELIGIBLE_ACCOUNTS"));
                    AppState.apiVersion = String.valueOf(response.get("PAN"));
                    AppState.buildTag = String.valueOf(response.get("SOLID"));
                    requestService("getFORPayeeLanding");
                }
            } else if (serviceCode.equalsIgnoreCase("getFORPayeeLanding")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    AppState.setBeneficiaryDetails((JSONArray) response.get("BENDTLS"));
                    AppState.setRateDetails((JSONArray) response.get("RTDTLS"));
                    // openMainLanding is run on the UI thread and starts its screen for
                    // REQUEST_FOREX_LANDING, so the result comes back as a NavigationEvent and
                    // does not finish the activity.
                    getActivity().runOnUiThread(() -> openMainLanding());
                }
            } else if (serviceCode.equalsIgnoreCase("checkLoanEligibility")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The four vehicle values fall back to "0" when the key is missing or its text
                    // is empty. A key whose value is JSON null gives "null", because
                    // String.valueOf(null) is not empty.
                    String newVhclMaxAmt = response.containsKey("newVhclMaxAmt") && !String.valueOf(response.get("newVhclMaxAmt")).isEmpty()
                            ? String.valueOf(response.get("newVhclMaxAmt")) : "0";
                    String usedVhclMaxAmt = response.containsKey("usedVhclMaxAmt") && !String.valueOf(response.get("usedVhclMaxAmt")).isEmpty()
                            ? String.valueOf(response.get("usedVhclMaxAmt")) : "0";
                    String newVehicleRoi = response.containsKey("newVehicleRoi") && !String.valueOf(response.get("newVehicleRoi")).isEmpty()
                            ? String.valueOf(response.get("newVehicleRoi")) : "0";
                    String usedVehicleRoi = response.containsKey("usedVehicleRoi") && !String.valueOf(response.get("usedVehicleRoi")).isEmpty()
                            ? String.valueOf(response.get("usedVehicleRoi")) : "0";
                    // The remaining values fall back to "" rather than "0" when their key is
                    // missing; they are only checked for presence, not for emptiness.
                    String uuid = response.containsKey("uuid") ? String.valueOf(response.get("uuid")) : "";
                    String email = response.containsKey("email") ? String.valueOf(response.get("email")) : "";
                    String mobno = response.containsKey("mobno") ? String.valueOf(response.get("mobno")) : "";
                    String intRate = response.containsKey("intRate") ? String.valueOf(response.get("intRate")) : "";
                    String minElgAmt = response.containsKey("minElgAmt") ? String.valueOf(response.get("minElgAmt")) : "";
                    String maxElgAmt = response.containsKey("maxElgAmt") ? String.valueOf(response.get("maxElgAmt")) : "";
                    String minTenor = response.containsKey("minTenor") ? String.valueOf(response.get("minTenor")) : "";
                    String maxTenor = response.containsKey("maxTenor") ? String.valueOf(response.get("maxTenor")) : "";
                    String parentSol = response.containsKey("parentSol") ? String.valueOf(response.get("parentSol")) : "";
                    String pan = response.containsKey("pan") ? String.valueOf(response.get("pan")) : "";
                    String productCode = response.containsKey("productCode") ? String.valueOf(response.get("productCode")) : "";
                    String minProcChrg = response.containsKey("minProcChrg") ? String.valueOf(response.get("minProcChrg")) : "";
                    String procFeePercent = response.containsKey("procFeePercent") ? String.valueOf(response.get("procFeePercent")) : "";
                    String termsAndCondition = response.containsKey("termsAndCondition") ? String.valueOf(response.get("termsAndCondition")) : "";
                    String hint = response.containsKey("hint") ? String.valueOf(response.get("hint")) : "";

                    // Every value goes to the screen as a String extra; none is parsed or
                    // validated here.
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
            } else if (serviceCode.equalsIgnoreCase("bpRecentTransactions")) {
                if (hasError()) {
                    // On error the list is still cleared, so showRecentTransactions below reports
                    // that there is nothing to show instead of showing entries from an earlier
                    // call.
                    recentTransactions.clear();
                } else {
                    recentTransactions.clear();
                    // A missing TRANLIST gives null, and the size check below then leaves the list
                    // empty.
                    JSONArray jsonArray = (JSONArray) response.get("TRANLIST");

                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (Object o : jsonArray) {
                            // Each array element is cast to JSONObject, and each field below is
                            // copied only when its key is present, so the BillTransaction keeps
                            // its own defaults for absent keys.
                            JSONObject jsonObject = (JSONObject) o;
                            BillTransaction helper = new BillTransaction();

                            if (jsonObject.containsKey("BILLER_LOGO")) {
                                helper.setBillerLogo(jsonObject.get("BILLER_LOGO").toString());
                            }
                            if (jsonObject.containsKey("W_LATE_PYMT_CHARGES")) {
                                helper.setLatePaymentCharges(jsonObject.get("W_LATE_PYMT_CHARGES").toString());
                            }
                            if (jsonObject.containsKey("BILLS_TXN_DATETIME")) {
                                helper.setTxnDateTime(jsonObject.get("BILLS_TXN_DATETIME").toString());
                            }
                            if (jsonObject.containsKey("BILLER_CATEGORY")) {
                                helper.setBillerCategory(jsonObject.get("BILLER_CATEGORY").toString());
                            }
                            if (jsonObject.containsKey("BILL_TIME")) {
                                helper.setBillTime(jsonObject.get("BILL_TIME").toString());
                            }
                            if (jsonObject.containsKey("BILLS_NUMBER")) {
                                helper.setBillsNumber(jsonObject.get("BILLS_NUMBER").toString());
                            }
                            if (jsonObject.containsKey("BILLER_BBPS")) {
                                helper.setBillerBbps(jsonObject.get("BILLER_BBPS").toString());
                            }
                            if (jsonObject.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                                helper.setEarlyDueDate(jsonObject.get("W_BILLS_EARLY_DUE_DATE").toString());
                            }
                            if (jsonObject.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                                helper.setBillerApprovalCode(jsonObject.get("BILLS_BILLER_APPROVAL_CODE").toString());
                            }
                            if (jsonObject.containsKey("BILLS_LABEL_PARAM")) {
                                helper.setLabelParam(jsonObject.get("BILLS_LABEL_PARAM").toString());
                            }
                            if (jsonObject.containsKey("W_LATE_FEE_AMT")) {
                                helper.setLateFeeAmount(jsonObject.get("W_LATE_FEE_AMT").toString());
                            }
                            if (jsonObject.containsKey("W_CUST_NAME")) {
                                helper.setCustName(jsonObject.get("W_CUST_NAME").toString());
                            }
                            if (jsonObject.containsKey("VTRAN_ID")) {
                                helper.setVtranId(jsonObject.get("VTRAN_ID").toString());
                            }
                            if (jsonObject.containsKey("W_NET_BILL_AMOUNT")) {
                                helper.setNetBillAmount(jsonObject.get("W_NET_BILL_AMOUNT").toString());
                            }
                            if (jsonObject.containsKey("BILLER_ID")) {
                                helper.setBillerId(jsonObject.get("BILLER_ID").toString());
                            }
                            if (jsonObject.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                                helper.setAuthenticatorDetails(jsonObject.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                            }
                            if (jsonObject.containsKey("BILL_ID")) {
                                helper.setBillId(jsonObject.get("BILL_ID").toString());
                            }
                            if (jsonObject.containsKey("DEBIT_ACC_NUM")) {
                                helper.setDebitAccNum(jsonObject.get("DEBIT_ACC_NUM").toString());
                            }
                            if (jsonObject.containsKey("BILLS_PAYMENTTYPE")) {
                                helper.setPaymentTypeCode(jsonObject.get("BILLS_PAYMENTTYPE").toString());
                            }
                            if (jsonObject.containsKey("W_UPLOAD_THROUGH")) {
                                helper.setUploadThrough(jsonObject.get("W_UPLOAD_THROUGH").toString());
                            }
                            if (jsonObject.containsKey("PAYMENT_ID")) {
                                helper.setPaymentId(jsonObject.get("PAYMENT_ID").toString());
                            }
                            if (jsonObject.containsKey("CUSTOMER_CODE")) {
                                helper.setCustomerCode(jsonObject.get("CUSTOMER_CODE").toString());
                            }
                            if (jsonObject.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                                helper.setEarlyBillAmount(jsonObject.get("W_BILLS_EARLY_BILL_AMOUNT").toString());
                            }
                            if (jsonObject.containsKey("BBPS_REF_NUM")) {
                                helper.setBbpsRefNum(jsonObject.get("BBPS_REF_NUM").toString());
                            }
                            if (jsonObject.containsKey("W_BILLS_DATE")) {
                                helper.setBillDate(jsonObject.get("W_BILLS_DATE").toString());
                            }
                            if (jsonObject.containsKey("BILLS_PAYMENTAMOUNT")) {
                                helper.setPaymentAmount(jsonObject.get("BILLS_PAYMENTAMOUNT").toString());
                            }
                            if (jsonObject.containsKey("BILLS_BANK_REF_NUMBER")) {
                                helper.setBankRefNumber(jsonObject.get("BILLS_BANK_REF_NUMBER").toString());
                            }
                            if (jsonObject.containsKey("BILLS_PAYMENT_TYPE")) {
                                helper.setPaymentType(jsonObject.get("BILLS_PAYMENT_TYPE").toString());
                            }
                            if (jsonObject.containsKey("BILLS_BOU_CONV_FEE")) {
                                helper.setBouConvFee(jsonObject.get("BILLS_BOU_CONV_FEE").toString());
                            }
                            if (jsonObject.containsKey("W_BILLS_DUE_DATE")) {
                                helper.setDueDate(jsonObject.get("W_BILLS_DUE_DATE").toString());
                            }
                            if (jsonObject.containsKey("BILLS_SERVICE_NAME")) {
                                helper.setServiceName(jsonObject.get("BILLS_SERVICE_NAME").toString());
                            }
                            if (jsonObject.containsKey("BILLS_DEBIT_AMOUNT")) {
                                helper.setDebitAmount(jsonObject.get("BILLS_DEBIT_AMOUNT").toString());
                            }
                            if (jsonObject.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                                helper.setEarlyDiscount(jsonObject.get("W_BILLS_EARLY_DISCOUNT").toString());
                            }
                            if (jsonObject.containsKey("BILLS_COU_CONV_FEE")) {
                                helper.setCouConvFee(jsonObject.get("BILLS_COU_CONV_FEE").toString());
                            }
                            if (jsonObject.containsKey("W_BILL_PERIOD")) {
                                helper.setBillPeriod(jsonObject.get("W_BILL_PERIOD").toString());
                            }
                            if (jsonObject.containsKey("STATUS")) {
                                helper.setStatus(jsonObject.get("STATUS").toString());
                            }
                            if (jsonObject.containsKey("PROCESS_DATE")) {
                                helper.setProcessDate(jsonObject.get("PROCESS_DATE").toString());
                            }
                            if (jsonObject.containsKey("BILLS_PAYMENT_MODE")) {
                                helper.setPaymentMode(jsonObject.get("BILLS_PAYMENT_MODE").toString());
                            }
                            if (jsonObject.containsKey("BILLS_PAYMENT_CHANNEL")) {
                                helper.setPaymentChannel(jsonObject.get("BILLS_PAYMENT_CHANNEL").toString());
                            }

                            // Unlike the fields above, REPEAT_ALLOWED and REPEAT_MSG are always
                            // assigned, with "" when absent, so these two are never left at the
                            // object's default.
                            if (jsonObject.containsKey("REPEAT_ALLOWED")) {
                                helper.setRepeatAllowed(jsonObject.get("REPEAT_ALLOWED").toString());
                            } else {
                                helper.setRepeatAllowed("");
                            }
                            if (jsonObject.containsKey("REPEAT_MSG")) {
                                helper.setRepeatMsg(jsonObject.get("REPEAT_MSG").toString());
                            } else {
                                helper.setRepeatMsg("");
                            }
                            recentTransactions.add(helper);
                        }
                    }
                }
                // This runs after both the error branch and the success branch, so an error reply
                // or an empty TRANLIST ends in the "No transactions to display" message.
                getActivity().runOnUiThread(() -> showRecentTransactions());
            }
        }
    }

    @Override
    public void handleOtpAction(String otpRef) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    /**
     * Entry point for the promo adapters and other callers, keyed by type. The MPIN flag is tested
     * first and overrides every other type. Every other type either requests a service, whose
     * reply goes on in onServiceResponse, or starts a PostLanding screen with a matching "OPEN"
     * value.
     */
    @Override
    public void onAction(String type, String value) {
        // When AppState.getMpinSetupFlag() is "Y", every action type is diverted to the set-MPIN prompt
        // before any other dispatch.
        if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
            showSetMpinOnUi();
        } else if (type.equalsIgnoreCase("OPEN_URL")) {
            // The value is handed to openImageViewer as it is.
            openImageViewer(value);
        } else if (type.equalsIgnoreCase("OPEN_SERVICE") && value.equalsIgnoreCase("SCANPAY")) {
            // postSticky keeps the event in EventBus, so a subscriber that registers after this
            // call still receives the "SCAN" navigation.
            EventBus.getDefault().postSticky(new NavigationEvent("SCAN"));
        } else if (type.equalsIgnoreCase("OPEN_SERVICE")) {
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                // buildMenuItems is called before the loop reads menuItems.
                buildMenuItems();
                try {
                    String s = value;

                    // Strips the prefix so the code can match an item title. For example,
                    // "BILL_PAY_CREDIT_CARD" becomes "_CREDIT_CARD", then " CREDIT CARD", then
                    // "CREDIT CARD" after trim. Likewise "BILL_PAY_DTH" becomes "DTH".
                    if (s.startsWith("BILL_PAY_")) {
                        s = s.replace("BILL_PAY", "").replace("_", " ").trim();
                    }

                    // Items are checked in order, and every branch ends with break, so the first
                    // item that matches decides. An item is tested first by getChequeNumber, then
                    // by getClearanceDate, and finally a DTH value takes the third branch on the
                    // first item that matched neither of the first two.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem item = menuItems.get(i);
                        // A code match chooses between one of the fixed codes below and the
                        // default branch. Codes that need server data only start a request; their
                        // screen opens later from onServiceResponse.
                        if (s.equals(item.getChequeNumber())) {
                            if (s.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", item.getClearanceDate());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                                break;
                            } else if (s.equalsIgnoreCase("FLEXI_DEPOSIT")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "FLEXI_DEPOSIT");
                                intent.putExtra("TITLE", getResources().getString(R.string.flexideposit));
                                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                                break;
                            } else if (s.equalsIgnoreCase("MUTUAL_FUND")) {
                                // The reply opens InvestmentActivity, with a token when one is
                                // returned.
                                requestService("chkMoneybloomSrvcAvail");
                                break;
                            } else if (s.equalsIgnoreCase("GOLDRENEWREQ")) {
                                requestService("getGoldRenewAcntList");
                                break;
                            } else if (s.equalsIgnoreCase("SOVGOLDBOND")) {
                                // schemeType must be "SGB" before this request, because the
                                // getCustBasicdtls reply branches on it.
                                schemeType = "SGB";
                                requestService("getCustBasicdtls");
                                break;
                            } else if (s.equalsIgnoreCase("UPDATE_KYC")) {
                                requestService("getKYCDetailsNew");
                                break;
                            } else if (s.equalsIgnoreCase("NSDL_ACNT_OPEN")) {
                                requestService("chkDematAccEligibility");
                                break;
                            } else if (s.equalsIgnoreCase("ACNT_CAT_UP")) {
                                if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                                    showSetMpinOnUi();
                                } else {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "CATEGORY_CHANGE");
                                    intent.putExtra("TITLE", getResources().getString(R.string.updatecattitle));
                                    startActivity(intent);
                                }
                                break;
                            } else if (s.equalsIgnoreCase("APYPAY")) {
                                requestService("ApyCheckAge");
                                break;
                            } else if (s.equalsIgnoreCase("FOR_TRANSFER")) {
                                requestService("checkForEligibility");
                                break;
                            } else if (s.equalsIgnoreCase("FATCA")) {
                                // FATCA is refused with a message unless hasNreAccount() is true.
                                // On success the host activity is also finished right after the
                                // new screen starts.
                                if (!hasNreAccount()) {
                                    showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                } else {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "FATCA");
                                    intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    intent.putExtra("ACNT_NUMBER", "");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                break;
                            } else if (s.equalsIgnoreCase("HLINTCERT")) {
                                requestService("getLoanAcnts");
                                break;
                            } else if (s.equalsIgnoreCase("PRECARLOAN")) {
                                requestService("checkLoanEligibility");
                                break;
                            } else {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", s);
                                intent.putExtra("TITLE", item.getClearanceDate());
                                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                                break;
                            }
                        } else if (s.equals(item.getClearanceDate())) {
                            String rawTitle = item.getClearanceDate();
                            String localizedKey = rawTitle.toLowerCase().replace(" ", "");
                            int resId = getResources().getIdentifier(localizedKey, "string", getContext().getPackageName());

                            String title = (resId > 0) ? getResources().getString(resId) : rawTitle;

                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", title);
                            intent.putExtra("BILL_CATEGORY", rawTitle);
                            startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                            break;
                        } else if (s.equals("BILL_PAY_DTH") || s.equals("DTH")) {
                            String rawTitle = item.getClearanceDate();
                            String localizedKey = rawTitle.toLowerCase().replace(" ", "");
                            int resId = getResources().getIdentifier(localizedKey, "string", getContext().getPackageName());

                            String title = (resId > 0) ? getResources().getString(resId) : rawTitle;

                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", getResources().getString(R.string.dth));
                            intent.putExtra("BILL_CATEGORY", "DTH");
                            startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
                            break;
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else if (type.equalsIgnoreCase("SOVGOLDBOND")) {
            schemeType = "SGB";
            requestService("getCustBasicdtls");
        } else if (type.equalsIgnoreCase("BILL_REPEAT_DTL")) {
            // billerId must be assigned before the request, because addRequestParams reads it
            // when building the bpRecentTransactions call.
            billerId = value;
            requestService("bpRecentTransactions");
        } else if (type.equalsIgnoreCase("PROMO")) {
            // Expects "name|code|category"; the pipe is escaped because split takes a regex. A
            // value with fewer than three parts is ignored without any message. For "X|101|Credit
            // Card" the title comes from the "creditcard" resource when it exists.
            String[] values = value.split("\\|");
            if (values.length > 2) {
                String billName = values[0];
                String billCode = values[1];
                String billCategory = values[2];

                String localizedKey = billCategory.toLowerCase().replace(" ", "");
                int resId = getResources().getIdentifier(localizedKey, "string", getContext().getPackageName());

                String title = (resId > 0) ? getResources().getString(resId) : billCategory;

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", title);
                intent.putExtra("BILL_CATEGORY", billCategory);
                intent.putExtra("BILL_NAME", billName);
                intent.putExtra("BILL_CODE", billCode);
                // STATE_REQ is always sent as "0" from this path.
                intent.putExtra("STATE_REQ", "0");
                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
            }
        } else if (type.equalsIgnoreCase("INSTAPAY")) {
            // Indexes 1, 2, 3, 5 and 7 are read, so the value must split on "@@@" into at least
            // eight parts.
            String[] values = value.split("@@@");

            // Mobile prepaid sends DB as values[3]|values[7]. The other branch sends
            // values[7]|values[2]|values[3], so the two screens get their fields in different
            // orders.
            if (values[5].toUpperCase().equalsIgnoreCase("MOBILE_PREPAID")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MOBILE_PAY");
                intent.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                intent.putExtra("BILL_CATEGORY", values[5]);
                intent.putExtra("DB", values[3] + "|" + values[7]);
                intent.putExtra("SELECTED_ACC", values[1]);
                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
            } else {
                String localizedKey = values[5].toLowerCase().replace(" ", "");
                int resId = getResources().getIdentifier(localizedKey, "string", getContext().getPackageName());

                String title = (resId > 0) ? getResources().getString(resId) : values[5];

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", title);
                intent.putExtra("BILL_CATEGORY", values[5]);
                intent.putExtra("DB", values[7] + "|" + values[2] + "|" + values[3]);
                intent.putExtra("SELECTED_ACC", values[1]);
                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
            }
        } else if (type.equalsIgnoreCase("OWNACTRF") || type.equalsIgnoreCase("TRF2LOAN")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_OWNACC");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", value);
            startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
        } else if (type.equalsIgnoreCase("IMPSP2AQTRF") || type.equalsIgnoreCase("IMPSP2AQFTRF") || type.equalsIgnoreCase("NEFTQTRF") ||
                type.equalsIgnoreCase("TPACQTRF") || type.equalsIgnoreCase("TPACLTRF")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_INSTANT");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", value);
            startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
        } else if (type.equalsIgnoreCase("IMPSP2ATRF") || type.equalsIgnoreCase("IMPSP2AFTRF") || type.equalsIgnoreCase("NEFTTRF") ||
                type.equalsIgnoreCase("RTGSTRF") || type.equalsIgnoreCase("TPACTRF") || type.equalsIgnoreCase("TPACLBTRF")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_PAYEE");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", value);
            startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
        } else if (type.equalsIgnoreCase("SCHEDULE_LIST")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "SCHEDULE_LIST");
            intent.putExtra("TITLE", getResources().getString(R.string.payee_list));
            startActivity(intent);
        } else if (type.equalsIgnoreCase("PRELOANREQ")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "PRELOANREQ");
            intent.putExtra("TITLE", getResources().getString(R.string.preapproved_loan));
            startActivity(intent);
        }
    }

    public static void onTermsClick(View v) {
    }

    /**
     * Acts only when the standard radio is visible, which onViewCreated allows only when the
     * current slab is Gold. Both radios are set explicitly, so at most one stays checked.
     */
    private void onStandardSelected(View v) {
        if (standardRadio.getVisibility() == View.VISIBLE) {
            standardRadio.setChecked(true);
            goldRadio.setChecked(false);
        }
    }

    /**
     * The mirror of onStandardSelected: it acts only when the gold radio is visible, meaning the
     * current slab is Standard.
     */
    private void onGoldSelected(View v) {
        if (goldRadio.getVisibility() == View.VISIBLE) {
            standardRadio.setChecked(false);
            goldRadio.setChecked(true);
        }
    }

    /**
     * Runs only if isClickAllowed() permits the tap. The checks run in order: a slab must be
     * chosen, then the terms must be accepted, and only then is the confirmation screen started.
     * Because only one radio is ever visible, UPDATED_SLAB is always the slab the customer does
     * not have yet.
     */
    private void onSubmit(View v) {
        if (isClickAllowed()) {
            if (!standardRadio.isChecked() && !goldRadio.isChecked()) {
                showErrorOnUi("Please select the limit slab before proceeding");
            } else if (!termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms & conditions to proceed");
            } else if (standardRadio.isChecked()) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "DEBITCARD_CONFIRMATION");
                intent.putExtra("TITLE", getResources().getString(R.string.debitcard_validation));
                intent.putExtra("EMAIL_ID", String.valueOf(emailValue.getText()));
                // CURRENT_SLAB is the text onViewCreated wrote from the TYPE argument, either
                // "Standard" or "Gold".
                intent.putExtra("CURRENT_SLAB", String.valueOf(slabValue.getText()));
                intent.putExtra("UPDATED_SLAB", "Standard");
                // TYPE is passed through unchanged from this fragment's own arguments.
                intent.putExtra("TYPE", getArguments().getString("TYPE"));
                startActivityForResult(intent, AppConstants.REQUEST_LIMIT_CONFIRMATION);
            } else if (goldRadio.isChecked()) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "DEBITCARD_CONFIRMATION");
                intent.putExtra("TITLE", getResources().getString(R.string.debitcard_validation));
                intent.putExtra("EMAIL_ID", String.valueOf(emailValue.getText()));
                intent.putExtra("CURRENT_SLAB", String.valueOf(slabValue.getText()));
                intent.putExtra("UPDATED_SLAB", "Gold");
                intent.putExtra("TYPE", getArguments().getString("TYPE"));
                startActivityForResult(intent, AppConstants.REQUEST_LIMIT_CONFIRMATION);
            }
        }
    }

    /**
     * Behind the same click guard as submit, cancel finishes the host activity without setting a
     * result.
     */
    private void onCancel(View v) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    /**
     * Started for REQUEST_FOREX_LANDING, so its result is turned into a NavigationEvent in
     * onActivityResult instead of finishing the host.
     */
    private void openMainLanding() {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "FOR_MAIN");
        intent.putExtra("TITLE", getResources().getString(R.string.send_money_abroad));
        startActivityForResult(intent, AppConstants.REQUEST_FOREX_LANDING);
    }

    /**
     * An empty list, including after an error reply, only shows a message. Otherwise the list goes
     * through putExtra's Serializable overload, and the chosen row comes back as an index under
     * RECENT_TXN_REQUEST.
     */
    private void showRecentTransactions() {
        if (recentTransactions.size() <= 0) {
            showErrorOnUi("No transactions to display");
        } else {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("HISTORY_DTL", recentTransactions);
            intent.putExtra("OPEN", "BILLDESK_TRANSACTION");
            intent.putExtra("TITLE", getResources().getString(R.string.recent_tran));
            startActivityForResult(intent, RECENT_TXN_REQUEST);
        }
    }

    /**
     * Called from page changes and once during setup, so it first returns if the activity is gone
     * or finishing. All dots are rebuilt each time and only the one at position gets the selected
     * drawable. For example, with three offers and position 1, dots 0 and 2 are unselected and dot
     * 1 is selected. position must be below offerList.size().
     */
    public final void updateDots(int position) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        dotViews = new ImageView[offerList.size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new ImageView(requireActivity());
            dotViews[i].setImageResource(R.drawable.ic_circle_unselect);
            dotViews[i].setPadding(3, 0, 6, 0);
            dotsLayout.addView(dotViews[i]);
        }
        if (dotViews.length > 0) {
            dotViews[position].setImageResource(R.drawable.ic_circle_select);
        }
    }

    /**
     * Chooses a branch by request code. Screens started from here report a "NEXT" target, which is
     * either passed up to the host activity's result or turned into a sticky NavigationEvent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_LIMIT_CONFIRMATION) {
            if (resultCode == Activity.RESULT_OK) {
                // Only HOME_LAND or FUND_LAND is passed up to the host's result. Any other OK
                // result finishes the host without setting a result.
                if ((data != null) && (data.hasExtra("NEXT")) && ((data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) ||
                        (data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")))) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } else {
                // A result other than OK after limits were changed resets the flag first, so the
                // logout notice appears once per change and the host stays open.
                if (AppState.limitsUpdated) {
                    AppState.limitsUpdated = false;
                    showLogoutMessageOnUi("New fund transfer limits will be applicable from next login");
                }
            }
        } else if (requestCode == AppConstants.REQUEST_POST_LANDING) {
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null) && (data.hasExtra("NEXT")) && ((data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) ||
                        (data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")))) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } else {
                // Unlike the confirmation branch, a non-OK return after limits changed sends
                // HOME_LAND upward and closes the host.
                if (AppState.limitsUpdated) {
                    AppState.limitsUpdated = false;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("NEXT", "HOME_LAND");
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            }
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == RECENT_TXN_REQUEST)) {
            int index = Integer.parseInt(data.getStringExtra("DATA"));
            if (recentTransactions.get(index).getBillerCategory().equalsIgnoreCase("Mobile Prepaid")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MOBILE_PAY");
                intent.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                intent.putExtra("BILL_CATEGORY", recentTransactions.get(index).getBillerCategory());
                intent.putExtra("DB", recentTransactions.get(index).getAuthenticatorDetails() + "|" + recentTransactions.get(index).getOperatorName());
                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
            } else {
                String localizedKey = recentTransactions.get(index).getBillerCategory().toLowerCase().replace(" ", "");
                int resId = getResources().getIdentifier(localizedKey, "string", getContext().getPackageName());

                String title = (resId > 0) ? getResources().getString(resId) : recentTransactions.get(index).getBillerCategory();

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", title);
                intent.putExtra("BILL_CATEGORY", recentTransactions.get(index).getBillerCategory());
                intent.putExtra("DB", recentTransactions.get(index).getBillerName() + "|" + recentTransactions.get(index).getBillerId() + "|" +
                        recentTransactions.get(index).getAuthenticatorDetails());
                startActivityForResult(intent, AppConstants.REQUEST_POST_LANDING);
            }
        } else if (requestCode == AppConstants.REQUEST_FOREX_LANDING) {
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null) && (data.hasExtra("NEXT")) && (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND"))) {
                    EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
                } else if ((data != null) && (data.hasExtra("NEXT")) && (data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    EventBus.getDefault().postSticky(new NavigationEvent("FUND"));
                }
            }
        } else if (requestCode == 201) {
            AppState.setAwaitingExternalResult(false);
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("response", data.getStringExtra("response"));
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            } else {
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                getActivity().finish();
            }
        } else if (requestCode == AppConstants.REQUEST_SCAN_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                EventBus.getDefault().postSticky(new NavigationEvent("SCAN"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.lc_limit_enhancement, container, false);
    }

    /**
     * Needs the SERVICE_CODE, MAIL_ID and TYPE arguments; MAIL_ID and TYPE are dereferenced
     * directly, so a missing one throws. The order is views and fonts first, then the promo strip
     * and pager, then the auto-scroll timer, then the customer values and the slab choice, and
     * last the click listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serviceCallback = this;
        serviceCode = getArguments().getString("SERVICE_CODE");
        ((TextView) view.findViewById(R.id.lblscreen_title)).setTypeface(AppState.titleFont);
        standardLayout = view.findViewById(R.id.layoutStandard);
        goldLayout = view.findViewById(R.id.layoutGold);
        standardCard = view.findViewById(R.id.materialCardView1);
        goldCard = view.findViewById(R.id.materialCardView2);
        custIdLabel = view.findViewById(R.id.lblCustID);
        custIdLabel.setTypeface(AppState.labelFont);
        accountNameLabel = view.findViewById(R.id.lblAccountName);
        accountNameLabel.setTypeface(AppState.labelFont);
        emailLabel = view.findViewById(R.id.lblemailID);
        emailLabel.setTypeface(AppState.labelFont);
        slabLabel = view.findViewById(R.id.lblslab);
        slabLabel.setTypeface(AppState.labelFont);
        custIdValue = view.findViewById(R.id.txtCustID);
        custIdValue.setTypeface(AppState.labelFont);
        accountNameValue = view.findViewById(R.id.txtAccountName);
        accountNameValue.setTypeface(AppState.labelFont);
        emailValue = view.findViewById(R.id.txtemailID);
        emailValue.setTypeface(AppState.labelFont);
        slabValue = view.findViewById(R.id.txtslab);
        slabValue.setTypeface(AppState.labelFont);
        standardLabel = view.findViewById(R.id.lblStandard);
        standardLabel.setTypeface(AppState.labelFont);
        goldLabel = view.findViewById(R.id.lblgold);
        goldLabel.setTypeface(AppState.labelFont);
        infoText1 = view.findViewById(R.id.txt_info1);
        infoText1.setTypeface(AppState.labelFont);
        infoText2 = view.findViewById(R.id.txt_info2);
        infoText2.setTypeface(AppState.labelFont);
        infoText3 = view.findViewById(R.id.txt_info3);
        infoText3.setTypeface(AppState.labelFont);
        infoText4 = view.findViewById(R.id.txt_info4);
        infoText4.setTypeface(AppState.labelFont);
        infoText5 = view.findViewById(R.id.txt_info5);
        infoText5.setTypeface(AppState.labelFont);
        infoText6 = view.findViewById(R.id.txt_info6);
        infoText6.setTypeface(AppState.labelFont);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.labelFont);
        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.labelFont);
        standardRadio = view.findViewById(R.id.radiobutton1);
        goldRadio = view.findViewById(R.id.radiobutton2);
        standardImage = view.findViewById(R.id.image2);
        goldImage = view.findViewById(R.id.image3);
        termsCheckBox = view.findViewById(R.id.termsCondition);
        termsCheckBox.setTypeface(AppState.labelFont);
        termsText = view.findViewById(R.id.terms);
        termsText.setTypeface(AppState.termsFont);
        // The terms string is parsed as HTML, and LinkMovementMethod lets links in it be tapped.
        termsText.setText(Html.fromHtml(getResources().getString(R.string.agree_terms_cond)));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setOnClickListener(v -> onTermsClick(v));

        // The promo area starts hidden and becomes visible only when at least one offer exists;
        // either offer block below can show it.
        RelativeLayout promoLayout = view.findViewById(R.id.offer);
        promoLayout.setVisibility(View.GONE);
        offerList = getPromoImages("LIMIT_ENHANCE", "BOTTOM");
        if (offerList.size() > 0) {
            OfferAdapter promoAdapter = new OfferAdapter(offerList, serviceCallback, getActivity());
            RecyclerView recyclerView = view.findViewById(R.id.offerLayout);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(promoAdapter);
            promoLayout.setVisibility(View.VISIBLE);
        }

        offerPager = view.findViewById(R.id.offerViewPager);
        offerPager.setVisibility(View.GONE);
        dotsLayout = view.findViewById(R.id.layoutDots);

        if (offerList.size() > 0) {
            offerCount = offerList.size();
            // The adapter is also the page transformer, so the same object supplies pages and
            // scales them as they move.
            offerAdapter = new OfferPagerAdapter(getActivity(), getChildFragmentManager(), offerCount, offerList, serviceCallback);
            offerPager.setAdapter(offerAdapter);
            offerPager.setPageTransformer(false, offerAdapter);
            offerPager.setCurrentItem(0);
            // Keeps up to three pages on each side of the current one alive, so nearby offer
            // fragments are not recreated during auto-scroll.
            offerPager.setOffscreenPageLimit(3);
            offerPager.setVisibility(View.VISIBLE);
            promoLayout.setVisibility(View.VISIBLE);
            offerDotsIndicator = view.findViewById(R.id.offerindicator);
            offerDotsIndicator.setViewPager(offerPager);
            // onPageScrolled keeps currentOffer one past the visible page, so the next tick moves
            // forward from wherever the user dragged. onPageSelected only redraws the dots.
            offerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    currentOffer = position + 1;
                }

                @Override
                public void onPageSelected(int position) {
                    setCurrentOffer(LimitEnhancementFragment.this, position);
                }
            });
            // Marks the first dot, matching setCurrentItem(0) above.
            updateDots(0);
        }

        // Handler() is created on the main thread here, so Update runs on the main thread even
        // though the Timer fires on a background thread.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps to the first page. With three offers, ticks show pages 0, 1 and 2;
                // currentOffer then reaches 3, so the next tick resets it to 0. With no offers
                // both values are 0, so every tick asks for page 0.
                if (currentOffer == offerCount) {
                    currentOffer = 0;
                }
                // Post-increment: the page at currentOffer is shown with smooth scrolling, and
                // only then does the index move to the next page.
                getOfferPager(LimitEnhancementFragment.this).setCurrentItem(currentOffer++, true);
            }
        };

        // The timer is scheduled whether or not any offer exists. Its first tick comes after
        // autoScrollDelay and later ticks every autoScrollPeriod, which is 500 ms and then every 5
        // s.
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, autoScrollDelay, autoScrollPeriod);

        custIdValue.setText(AppState.getCustomerId());
        accountNameValue.setText(AppState.getAccountName());
        // A MAIL_ID argument of "null" or "" is shown as "Not Available"; any other value is shown
        // as it is.
        if (getArguments().getString("MAIL_ID").equalsIgnoreCase("null") || getArguments().getString("MAIL_ID").equalsIgnoreCase("")) {
            emailValue.setText("Not Available");
        } else {
            emailValue.setText(getArguments().getString("MAIL_ID"));
        }
        standardImage.setBackgroundResource(R.drawable.ic_standardimg);
        goldImage.setBackgroundResource(R.drawable.ic_goldimg);
        // TYPE "RETAILBOUQ" means the current slab is Standard, so only the gold radio is offered
        // and the standard card is greyed. Any other TYPE means Gold is current, and the reverse
        // applies.
        if (getArguments().getString("TYPE").equalsIgnoreCase("RETAILBOUQ")) {
            slabValue.setText("Standard");
            standardRadio.setVisibility(View.GONE);
            goldRadio.setVisibility(View.VISIBLE);
            standardLabel.setTextColor(getResources().getColor(R.color.edit_textdark));
            standardLayout.setBackgroundResource(R.drawable.btn_gradient_active_grey);
        } else {
            slabValue.setText("Gold");
            standardRadio.setVisibility(View.VISIBLE);
            goldRadio.setVisibility(View.GONE);
            goldLabel.setTextColor(getResources().getColor(R.color.edit_textdark));
            goldLayout.setBackgroundResource(R.drawable.btn_gradient_active_grey);
        }
        // Clicks are taken on the cards rather than the radios, and the card handlers ignore the
        // hidden option.
        standardCard.setOnClickListener(v -> onStandardSelected(v));
        goldCard.setOnClickListener(v -> onGoldSelected(v));
        submitButton.setOnClickListener(v -> onSubmit(v));
        cancelButton.setOnClickListener(v -> onCancel(v));
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops any further ticks after the view is gone; the null check covers a view
        // that was destroyed before the timer was created.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Passes straight to the base class and is final. The base class builds the request and calls
     * addRequestParams before sending it, and the reply arrives in onServiceResponse.
     */
    public final void requestService(String code) {
        super.requestService(code);
    }

    /**
     * Called with the request object for a service code, and it adds fields only for the three
     * codes below. The same object is returned, so other codes are sent without changes.
     */
    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject jsonObject) {
        if (serviceCode.equalsIgnoreCase("getLoanAcnts")) {
            // getLoanAcnts is always sent with SERVICE_CODE "HLINTCERT", the code of the menu item
            // that started it.
            jsonObject.put("SERVICE_CODE", "HLINTCERT");
        } else if (serviceCode.equalsIgnoreCase("checkLoanEligibility")) {
            // ACCOUNT_NUMBER is taken from AppState.getDefaultAccountNumber() as it stands.
            jsonObject.put("ACCOUNT_NUMBER", AppState.getDefaultAccountNumber());
        } else if (serviceCode.equalsIgnoreCase("bpRecentTransactions")) {
            // The range runs from six months before today up to today. Calendar.add on MONTH
            // clamps the day to the last day of a shorter month instead of rolling into the next
            // one.
            Calendar cal = Calendar.getInstance();
            // A fixed en-US locale keeps the dd-MM-yyyy digits Latin whatever the device language
            // is.
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
            String toDate = df.format(cal.getTime());
            cal.add(Calendar.MONTH, -6);
            String fromDate = df.format(cal.getTime());

            // BILLER_CAT is always empty, so billerId, set by the BILL_REPEAT_DTL action just
            // before the request, is the only filter besides the dates.
            jsonObject.put("BILLER_CAT", "");
            jsonObject.put("BILLER_ID", billerId);
            jsonObject.put("FROM_DATE", fromDate);
            jsonObject.put("TO_DATE", toDate);
        }
        return jsonObject;
    }

    /**
     * Supplies one OfferPageFragment per offer and also acts as the pager's PageTransformer,
     * shrinking pages as they move away from the centre. pageCount is fixed at construction.
     */
    public static class OfferPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements ViewPager.PageTransformer {
        /**
         * Recomputed on every getItem call and passed as the new fragment's starting scale.
         */
        public float pageScale;
        public FragmentManager fragmentManager;
        public Activity activity;
        public int pageCount;
        public final ArrayList<LanguageOption> offers;
        public ServiceCallback serviceCallback;

        public OfferPagerAdapter(Activity activity, FragmentManager fragmentManager, int pageCount, ArrayList<LanguageOption> offers, ServiceCallback sc) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.activity = activity;
            this.pageCount = pageCount;
            this.offers = offers;
            this.serviceCallback = sc;
        }

        @Override
        public void transformPage(View page, float position) {
            CustomLinearLayout myLinearLayout = page.findViewById(R.id.item_root);
            // The scale is 1 at the centre and drops by 0.3 per page of distance on either side.
            // For example, position 0.5 gives 0.85, ±1 gives 0.7 and ±2 gives 0.4, and anything
            // beyond about ±3.33 would go negative, so it is clamped to 0. Each page must contain
            // a CustomLinearLayout with id item_root.
            float scale = position > 0 ? 1 - position * 0.3f : 1 + position * 0.3f;
            if (scale < 0) scale = 0;
            myLinearLayout.setScaleBoth(scale);
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter is told its
            // data changed.
            return POSITION_NONE;
        }

        /**
         * Page 0 starts at full size and every other page at 0.7, the same value transformPage
         * gives one page from the centre.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                pageScale = 1.0f;
            } else {
                pageScale = 0.7f;
            }
            return OfferPageFragment.newInstance(activity, position, pageScale, offers, serviceCallback);
        }
    }

    /**
     * Leaves the fragment's currentOffer field unchanged and only redraws the dots for the
     * selected page.
     */
    public static void setCurrentOffer(LimitEnhancementFragment fragment, int currentOffer) {
        fragment.updateDots(currentOffer);
    }

    /**
     * Used by the auto-scroll runnable to reach the pager through the fragment instance.
     */
    public static ViewPager getOfferPager(LimitEnhancementFragment fragment) {
        return fragment.offerPager;
    }

    /**
     * Returns custAge, which stays "" unless an ApyCheckAge reply contained AGE.
     */
    public static String getCustAge(LimitEnhancementFragment lms) {
        return lms.custAge;
    }
}

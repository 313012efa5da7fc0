/*
 * Runs a FASTag recharge screen: the user picks a debit account, enters a vehicle number and an
 * amount, an enquiry (fasTagEnq) looks up the tag owner, and then a validateService transaction
 * runs through numbered confirm steps until a result event is posted. Every request goes through
 * validateAndRequest, which checks the inputs and then calls requestService; addRequestParams
 * fills the payload, and onServiceResponse routes each reply by service name. The enquiry reply
 * stores vrn, orderId, custAccNum, customerName and vin, and validateService later sends these
 * back. Choosing an account loads the repeat history first and then the balance. The same callback
 * also opens other services picked from the banners, such as bill pay, gold renewal, sovereign
 * gold bond and investments.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Implements ServiceCallback, so it receives its own service replies and is also handed to the
 * history adapter and the banner adapter as their action listener through onAction.
 */
public class FasTagFragment extends BankingBaseFragment implements ServiceCallback {

    public View rootView;
    public LinearLayout historyLayout, balanceLayout;
    public RelativeLayout vehicleSuccessLayout;
    public TextView promoMessage, historyTitle, debitAccountLabel, vehicleSuccessText, noteLabel, balanceLabel, balanceValue;
    public Spinner debitSpinner;
    public CustomEditText vehicleNumberInput, promoInput;
    /**
     * amountEntered is set only by the proceed button and is cleared by every validateService
     * reply; it tells showEnquiryResult to go straight on to validation. returningFromInvestment
     * is set when InvestmentActivity is started and is used up once in onResume.
     */
    public boolean amountEntered = false, returningFromInvestment = false;
    public TextInputEditText amountInput, debitAccountInput;
    public TextInputLayout debitAccountLayout, promoLayout;
    /**
     * Read from the SERVICE_CODE argument. It is sent as SERVICE_CODE in validateService and is
     * carried by the ServiceCodeEvent and PaymentResultEvent posts.
     */
    public String serviceCode = "";
    public ServiceCallback serviceCallback;
    /**
     * Rebuilt by buildConfirmItems before the confirm sheet is shown. The same list object then
     * goes into PaymentResultEvent, so the result screen shows the rows that were confirmed.
     */
    public ArrayList<HashMap<String, String>> formItems = new ArrayList<>();
    public SwitchMaterial promoSwitch;
    public AppCompatButton cancelButton, proceedButton;
    public LinearLayoutManager historyLayoutManager;
    public RecyclerView historyRecycler;
    public HistoryAdapter historyAdapter;
    /**
     * The same list object is held by historyAdapter, so the getRepeatFasTagTxn handler clears and
     * refills it in place, and refreshHistory only has to notify the adapter.
     */
    public ArrayList<TransactionItem> transactions = new ArrayList<>();
    public ArrayList<BillTransaction> billTransactions = new ArrayList<>();
    public ViewPager adPager;
    public SpringDotsIndicator dotsIndicator;
    public int pageIndex = 0;
    /**
     * The first five fields are cleared at the start of every fasTagEnq request and refilled by
     * showEnquiryResult; validateService sends them back. The address fields are filled by
     * getCustBasicdtls and forwarded when getSGBKYCDetails succeeds.
     */
    public String vrn = "", orderId = "", custAccNum = "", customerName = "", vin = "",
            addressLine1 = "", addressLine2 = "", city = "", state = "", pinCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_fas_tag, container, false);
        serviceCallback = this;
        // getArguments() must not be null here. It is also read again later for SELECTED_ACC and
        // PAYLOAD.
        serviceCode = getArguments().getString("SERVICE_CODE");
        TextView headerTitle = rootView.findViewById(R.id.lblscreen_title);
        headerTitle.setTypeface(AppState.titleFont);
        historyTitle = rootView.findViewById(R.id.lblhistory);
        historyTitle.setTypeface(AppState.labelFont);
        debitAccountLabel = rootView.findViewById(R.id.lblchooseDebitAc);
        debitAccountLabel.setTypeface(AppState.labelFont);
        vehicleSuccessText = rootView.findViewById(R.id.lblvehicleSuccess);
        vehicleSuccessText.setTypeface(AppState.labelFont);
        vehicleSuccessLayout = rootView.findViewById(R.id.vehicleSuccessLayout);
        // Hidden until an enquiry succeeds and shows the customer name.
        vehicleSuccessLayout.setVisibility(View.GONE);
        historyLayout = rootView.findViewById(R.id.historyLayout);
        // Stays hidden until refreshHistory finds at least one repeat transaction.
        historyLayout.setVisibility(View.GONE);
        historyRecycler = rootView.findViewById(R.id.rechargeHistory);
        historyRecycler.setHasFixedSize(true);
        // The adapter keeps a reference to transactions and to this fragment, so a Repeat tap
        // comes back here as onAction("REPEAT", position).
        historyAdapter = new HistoryAdapter(transactions, serviceCallback, getActivity());
        historyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        historyRecycler.setLayoutManager(historyLayoutManager);
        historyRecycler.setAdapter(historyAdapter);

        vehicleNumberInput = rootView.findViewById(R.id.edt_custvecnum);
        amountInput = rootView.findViewById(R.id.edt_amount);
        debitAccountInput = rootView.findViewById(R.id.edt_debitAc);
        debitAccountLayout = rootView.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.fieldFont);
        balanceLayout = rootView.findViewById(R.id.balanceLayout);
        balanceLabel = rootView.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.titleFont);
        balanceValue = rootView.findViewById(R.id.avlbalance);
        balanceValue.setTypeface(AppState.valueFont);
        promoMessage = rootView.findViewById(R.id.promo_msg);
        promoMessage.setTypeface(AppState.typefaceText);
        noteLabel = rootView.findViewById(R.id.lblNote);
        noteLabel.setTypeface(AppState.labelFont);
        promoSwitch = rootView.findViewById(R.id.promoSwitch);
        promoLayout = rootView.findViewById(R.id.promo);
        promoInput = rootView.findViewById(R.id.edt_promo);

        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.buttonFont);
        proceedButton = rootView.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonFont);

        // Turning the switch on shows the promo field, focuses it and asks for the soft keyboard.
        // Turning it off clears the text first, so PROMOCODE goes out empty once the field is
        // hidden.
        promoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                promoLayout.setVisibility(View.VISIBLE);
                promoInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) promoInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(promoInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                promoInput.setText("");
                promoLayout.setVisibility(View.GONE);
            }
        });
        // Every edit to the vehicle number clears the amount and the earlier enquiry result, so a
        // changed vehicle cannot be paid with a stale owner or amount.
        vehicleNumberInput.addTextChangedListener(new VehicleNumberWatcher(vehicleNumberInput));
        vehicleNumberInput.setOnFocusChangeListener((v, hasFocus) -> {
            // An enquiry runs when the field loses focus, but only if it is not empty. Without an
            // amount, addRequestParams sends a default TRAN_AMOUNT for this enquiry.
            if (!hasFocus) {
                if (!String.valueOf(vehicleNumberInput.getText()).equalsIgnoreCase("")) {
                    vehicleSuccessLayout.setVisibility(View.GONE);
                    vehicleSuccessText.setText("");
                    validateAndRequest("fasTagEnq");
                }

            }
        });
        cancelButton.setOnClickListener(view -> {
            if (isClickAllowed()) {
                getActivity().finish();
            }
        });
        // Proceed does not call validateService directly. It runs a fresh enquiry with
        // amountEntered set, and showEnquiryResult continues to validateService once the owner
        // lookup succeeds.
        proceedButton.setOnClickListener(view -> {
            if (isClickAllowed()) {
                if (amountInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Amount Cannot be blank", amountInput);
                    return;
                }
                amountEntered = true;
                validateAndRequest("fasTagEnq");
            }
        });
        TextView note = rootView.findViewById(R.id.note);
        note.setTypeface(AppState.fieldFont);
        note.setText("Please enter a valid vehicle number without spaces (eg: AB01AB1234). The vehicle must be tagged to the FasTag issued by the same bank.");
        // Banners come from the FASTAGPAY/BOTTOM promo set; when there are none, the whole
        // advertisement area is hidden and adPager stays null.
        ArrayList<LanguageOption> offers = getPromoImages("FASTAGPAY", "BOTTOM");
        if (offers.size() > 0) {
            BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(getActivity(), offers, "BIG", serviceCallback);
            adPager = rootView.findViewById(R.id.adViewPager);
            adPager.setAdapter(bannerAdapter);
            dotsIndicator = rootView.findViewById(R.id.indicator);
            dotsIndicator.setViewPager(adPager);
        } else {
            rootView.findViewById(R.id.advLayout).setVisibility(View.GONE);
        }
        debitSpinner = rootView.findViewById(R.id.debitSpinner);
        // SELECTED_ACC is optional; an empty string is passed to the spinner setup when it is
        // absent.
        String prevSelectedAc = "";
        if (getArguments().containsKey("SELECTED_ACC")) {
            prevSelectedAc = getArguments().getString("SELECTED_ACC");
        }
        setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, debitSpinner, prevSelectedAc);
        return rootView;
    }


    // Clears the amount and the enquiry result whenever the vehicle number is edited.
    public class VehicleNumberWatcher implements TextWatcher {

        public View view;

        public VehicleNumberWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The switch only reacts to the vehicle number field, which is the only view this watcher
         * is attached to.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.edt_custvecnum:
                    amountInput.setText("");
                    vehicleSuccessLayout.setVisibility(View.GONE);
                    vehicleSuccessText.setText("");
                    break;
            }
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountDetails) {
        if (balanceLayout.getVisibility() == View.VISIBLE) {
            validateAndRequest("getAccountBalance");
        } else {
            validateAndRequest("getRepeatFasTagTxn");
        }
    }

    @Override
    public void onAction(String action, String value) {
        if (action.equalsIgnoreCase("REPEAT")) {
            // value is the adapter position as text. The vehicle number is set before the amount
            // because setting it fires VehicleNumberWatcher, which clears the amount. In the other
            // order the amount would be wiped.
            int repeatPosition = Integer.parseInt(value);
            vehicleNumberInput.setText(transactions.get(repeatPosition).getVehicleNumber());
            amountInput.setText(transactions.get(repeatPosition).getAmount());
        } else if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(value);
        } else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
            // When AppState.getMpinSetupFlag() returns "Y", the MPIN setup is shown instead of opening
            // any service.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                // Called so that menuItems is filled before the loop below searches it.
                buildMenuItems();
                try {
                    // Turns a bill-pay banner code into a category title. For example,
                    // "BILL_PAY_WATER" becomes "_WATER" once "BILL_PAY" is removed, then " WATER",
                    // and after trim "WATER". That is then matched against getClearanceDate below.
                    if (value.startsWith("BILL_PAY_")) {
                        value = value.replace("BILL_PAY", "");
                        value = value.replace("_", " ");
                        value = value.trim();
                    }
                    // Each item is tried first by its getChequeNumber code and then by its
                    // getClearanceDate title. The first match wins because of the break
                    // statements.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem item = menuItems.get(i);
                        if (value.equals(item.getChequeNumber())) {
                            if (value.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", item.getClearanceDate());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (value.equalsIgnoreCase("MUTUAL_FUND")) {
                                // These three codes do not open a screen directly. They start a
                                // service call, and the matching branch of onServiceResponse opens
                                // the screen when the reply arrives.
                                validateAndRequest("chkMoneybloomSrvcAvail");
                            } else if (value.equalsIgnoreCase("GOLDRENEWREQ")) {
                                validateAndRequest("getGoldRenewAcntList");
                            } else if (value.equalsIgnoreCase("SOVGOLDBOND")) {
                                validateAndRequest("getCustBasicdtls");
                            } else if (value.equalsIgnoreCase("FATCA")) {
                                // FATCA opens only when hasNreAccount() holds; otherwise the user
                                // sees a message to contact the branch.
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
                            } else {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", value);
                                intent.putExtra("TITLE", item.getClearanceDate());
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                getActivity().finish();
                            }
                            break;
                        } else if (value.equals(item.getClearanceDate())) {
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
                } catch (Exception error) {
                    // Any exception while matching or launching is recorded to Crashlytics, and
                    // the user is not told.
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }
        }
    }

    @Override
    public void onServiceResponse(String serviceName, JSONObject details) {
        // Each reply is handled only while the session is active; otherwise the session-expired
        // message is shown, whatever service replied.
        if (AppState.isSessionActive()) {
            if (serviceName.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) {
                    // A failed balance call hides the balance area and clears it, but the payload
                    // prefill still runs, as it does on success.
                    getActivity().runOnUiThread(this::showPayloadFields);
                } else {
                    getActivity().runOnUiThread(() -> showBalance(details));
                }
            } else if (serviceName.equalsIgnoreCase("getRepeatFasTagTxn")) {
                if (hasError()) {
                    // Even a failed history call goes on to request the balance, so the screen is
                    // not left without one.
                    getActivity().runOnUiThread(this::requestBalanceIfHidden);
                } else {
                    // The old rows are cleared before parsing, so an empty or missing txnList
                    // leaves an empty history. Every field of a row is optional and stays unset
                    // when its key is missing.
                    transactions.clear();
                    JSONArray repeatArray = (JSONArray) details.get("txnList");
                    if (repeatArray != null && repeatArray.size() > 0) {
                        for (Object record : repeatArray) {
                            JSONObject rowObject = (JSONObject) record;
                            TransactionItem item = new TransactionItem();
                            if (rowObject.containsKey("dbAccNum")) {
                                item.setDebitAccount(rowObject.get("dbAccNum").toString());
                            }
                            if (rowObject.containsKey("tranAmt")) {
                                item.setAmount(rowObject.get("tranAmt").toString());
                            }
                            if (rowObject.containsKey("vehicleNum")) {
                                item.setVehicleNumber(rowObject.get("vehicleNum").toString());
                            }
                            if (rowObject.containsKey("dataBlock")) {
                                item.setDataBlock(rowObject.get("dataBlock").toString());
                            }
                            if (rowObject.containsKey("tranDate")) {
                                item.setDate(rowObject.get("tranDate").toString());
                            }
                            transactions.add(item);
                        }
                    }
                    // Parsing runs on the callback thread; only the adapter notification and the
                    // visibility changes are posted to the UI thread.
                    getActivity().runOnUiThread(this::refreshHistory);
                }
            } else if (serviceName.equalsIgnoreCase("validateService")) {
                // Cleared on every validateService reply, so a later enquiry started by losing
                // focus does not chain into validation again.
                amountEntered = false;
                if (hasError()) {
                    // A blocked MPIN is found by text: either phrase is matched after upper-casing
                    // errorMessage, so the server's casing does not matter.
                    if (details.containsKey("errorMessage")
                            && (String.valueOf(details.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(details.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else {
                        // Outside step 3 the error is shown as it is. On step 3, when isFinalResponse()
                        // holds, the error becomes a result, using responseCode or "F" when that
                        // key is absent.
                        if (!flowStep.equalsIgnoreCase("3")) {
                            showErrorOnUi(getErrorMessage());
                        } else {
                            if (isFinalResponse()) {
                                dismissActiveDialog();
                                if (details.containsKey("responseCode")) {
                                    showResult(String.valueOf(details.get("responseCode")), getErrorMessage());
                                } else {
                                    showResult("F", getErrorMessage());
                                }
                            } else {
                                if (flowStep.equalsIgnoreCase("3")) {
                                    showConfirmMessageOnUi(getErrorMessage());
                                } else {
                                    showErrorOnUi(getErrorMessage());
                                }
                            }
                        }
                    }
                } else {
                    // Step 1 builds the confirm rows and shows the confirm sheet. Step 2 is handed
                    // to handleFrmNextStepTxnOnUi. Any other step closes the open dialog and shows
                    // the final result.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildConfirmItems();
                        showConfirmSheetOnUi(formItems, details, false, false, serviceName, "TRANSACTION");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(details, serviceName);
                    } else {
                        dismissActiveDialog();
                        // RefNo may carry two references split by " ~ ". For example, "12345 ~
                        // AB678" shows "AB678", while "12345" alone shows "12345". Without both
                        // TranDate and RefNo, the generic request-failed message is shown.
                        if (details.containsKey("TranDate") && details.containsKey("RefNo")) {
                            String[] refData = String.valueOf(details.get("RefNo")).split(" ~ ");
                            String refNumber = refData[0];
                            if (refData.length > 1) {
                                String externalRef = refData[1];
                                showResult(String.valueOf(details.get("responseCode")), externalRef);
                            } else {
                                showResult(String.valueOf(details.get("responseCode")), String.valueOf(refNumber));
                            }
                        } else {
                            showError(AppConstants.MSG_REQUEST_FAILED);
                        }
                    }
                }

            } else if (serviceName.equalsIgnoreCase("fasTagEnq")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(() -> showEnquiryResult(details));
                }
            } else if (serviceName.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The flag is set before the activity starts, so that coming back to this
                    // fragment triggers normalizeWMSSession in onResume.
                    returningFromInvestment = true;
                    Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                    if (details.containsKey("TOKEN")) {
                        intent.putExtra("TOKEN", String.valueOf(details.get("TOKEN")));
                    }
                    startActivity(intent);
                }
            } else if (serviceName.equalsIgnoreCase("normalizeWMSSession")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            } else if (serviceName.equalsIgnoreCase("getGoldRenewAcntList")) {
                if (hasError()) {
                    // An error with respFrom "A" still opens the gold renewal screen, passing the
                    // error text as NORECORDS. Other errors are only shown.
                    if (details.containsKey("respFrom") && String.valueOf(details.get("respFrom")).equalsIgnoreCase("A")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "GOLDRENEWREQ");
                        intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                        intent.putExtra("NORECORDS", getErrorMessage());
                        startActivityForResult(intent, AppConstants.CODE_90);
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // The account list goes into AppState, where the renewal screen can read it;
                    // the intent does not carry it.
                    AppState.setAccountDetails((JSONArray) details.get("AcntDtls"));
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
            } else if (serviceName.equalsIgnoreCase("getCustBasicdtls")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    if (details.containsKey("CUST_ADDR1")) {
                        // String.valueOf turns a null value into the text "null". Such values are
                        // skipped, so the field keeps its earlier value, which starts out empty.
                        if (!String.valueOf(details.get("CUST_ADDR1")).equals("null")) {
                            addressLine1 = String.valueOf(details.get("CUST_ADDR1"));
                        }
                    }
                    if (details.containsKey("CUST_ADDR2")) {
                        if (!String.valueOf(details.get("CUST_ADDR2")).equals("null")) {
                            addressLine2 = String.valueOf(details.get("CUST_ADDR2"));
                        }
                    }
                    if (details.containsKey("CUST_CITY")) {
                        if (!String.valueOf(details.get("CUST_CITY")).equals("null")) {
                            city = String.valueOf(details.get("CUST_CITY"));
                        }
                    }
                    if (details.containsKey("CUST_STATE")) {
                        if (!String.valueOf(details.get("CUST_STATE")).equals("null")) {
                            state = String.valueOf(details.get("CUST_STATE"));
                        }
                    }
                    if (details.containsKey("CUST_PIN")) {
                        if (!String.valueOf(details.get("CUST_PIN")).equals("null")) {
                            pinCode = String.valueOf(details.get("CUST_PIN"));
                        }
                    }
                    // The dialog's listener requests getSGBKYCDetails, and that reply opens the
                    // bond screen with the address gathered here.
                    getActivity().runOnUiThread(this::showSovereignDialog);
                }
            } else if (serviceName.equalsIgnoreCase("getSGBKYCDetails")) {
                if (hasError()) {
                    // respFrom "T" still opens the bond screen, passing the error as TRANCH_CLOSED
                    // together with the PAN.
                    if (details.containsKey("respFrom") && String.valueOf(details.get("respFrom")).equalsIgnoreCase("T")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "SOVGOLDBOND");
                        intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                        intent.putExtra("TRANCH_CLOSED", getErrorMessage());
                        intent.putExtra("PAN_NUM", String.valueOf(details.get("pan")));
                        startActivity(intent);
                    } else {
                        showFinishMessageOnUi(getErrorMessage());
                    }
                } else {
                    // All values go through String.valueOf, so a missing key reaches the next
                    // screen as the text "null". Only investId falls back to an empty string.
                    String panNum = String.valueOf(details.get("pan"));
                    String emailId = String.valueOf(details.get("emailId"));
                    String dobDate = String.valueOf(details.get("dob"));
                    String genderType = String.valueOf(details.get("applicantGender"));
                    String categoryType = String.valueOf(details.get("applicantCategory"));
                    String tranchTotalGrams = String.valueOf(details.get("totalGrams"));
                    String tranchSgbGrams = String.valueOf(details.get("totalSGBGrams"));
                    String tranchStartDate = String.valueOf(details.get("trancheStartDate"));
                    String issuePrice = String.valueOf(details.get("issuePriceOnline"));
                    String tranchEndDate = String.valueOf(details.get("trancheEndDate"));
                    String tranchNum = String.valueOf(details.get("trancheNo"));
                    String investId = "";
                    if (details.containsKey("investId")) {
                        investId = String.valueOf(details.get("investId"));
                    }
                    // The four lookup lists are stored in AppState for the next screen rather than
                    // put in the intent.
                    AppState.setRelationList((JSONArray) details.get("relList"));
                    AppState.setDepositList((JSONArray) details.get("depList"));
                    AppState.setStateList((JSONArray) details.get("stateList"));
                    AppState.setCountryList((JSONArray) details.get("countryList"));

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SOVGOLDBOND");
                    intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    intent.putExtra("PAN_NUM", panNum);
                    intent.putExtra("EMAIL_ID", emailId);
                    intent.putExtra("DOB", dobDate);
                    intent.putExtra("GENDER", genderType);
                    intent.putExtra("CATEGORY", categoryType);
                    intent.putExtra("TOTALGRAMS", tranchTotalGrams);
                    intent.putExtra("TRANCHESTARTDATE", tranchStartDate);
                    intent.putExtra("ISSUEPRICEONLINE", issuePrice);
                    intent.putExtra("TRANCHDUEDATE", tranchEndDate);
                    intent.putExtra("TRANCHNUMBER", tranchNum);
                    intent.putExtra("INVESTID", investId);
                    intent.putExtra("TOTALSGBGRAMS", tranchSgbGrams);
                    intent.putExtra("CUST_ADDR1", addressLine1);
                    intent.putExtra("CUST_ADDR2", addressLine2);
                    // city is forwarded under the CUST_ADDR3 key.
                    intent.putExtra("CUST_ADDR3", city);
                    intent.putExtra("CUST_STATE", state);
                    intent.putExtra("CUST_PIN", pinCode);
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
            } else if (serviceName.equalsIgnoreCase("generateFinTxnOtp")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * PAYLOAD is split on "@@@": index 3 is taken as the vehicle number and index 4 as the amount,
     * so it needs at least five parts. The prefill only runs while the vehicle field is empty, so
     * user input is never overwritten. The vehicle is set first because its watcher clears the
     * amount.
     */
    private void showPayloadFields() {
        balanceLayout.setVisibility(View.GONE);
        balanceValue.setText("");
        if (getArguments().containsKey("PAYLOAD")) {
            if (String.valueOf(vehicleNumberInput.getText()).equalsIgnoreCase("")) {
                String payload = getArguments().getString("PAYLOAD");
                String[] values = payload.split("@@@");
                vehicleNumberInput.setText(values[3]);
                amountInput.setText(values[4]);
            }
        }
    }

    /**
     * The balance text is read back by validateAndRequest through stripAmountFormatting and trim
     * and parsed as a BigDecimal. The prefix and formatting written here must therefore survive
     * that round trip.
     */
    private void showBalance(JSONObject details) {
        balanceLayout.setVisibility(View.VISIBLE);
        balanceValue.setText(" ` " + formatAmount(String.valueOf(details.get("AvailBal"))));
        if (getArguments().containsKey("PAYLOAD")) {
            if (String.valueOf(vehicleNumberInput.getText()).equalsIgnoreCase("")) {
                String payload = getArguments().getString("PAYLOAD");
                String[] values = payload.split("@@@");
                vehicleNumberInput.setText(values[3]);
                amountInput.setText(values[4]);
            }
        }
    }

    private void requestBalanceIfHidden(){
        // Used by the history error path, so the balance is requested only while it is not yet
        // shown.
        if(balanceLayout.getVisibility()==View.GONE){
            validateAndRequest("getAccountBalance");
        }
    }
    /**
     * Once shown, the history area is never hidden here, even if a later reload finds no rows.
     */
    private void refreshHistory() {
        historyAdapter.notifyDataSetChanged();
        if (transactions.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
        }
        if (balanceLayout.getVisibility() == View.GONE) {
            validateAndRequest("getAccountBalance");
        }

    }

    /**
     * Each enquiry field falls back to an empty string when its key is missing, so validateService
     * never sends values from an earlier vehicle.
     */
    private void showEnquiryResult(JSONObject details) {

        if (details.containsKey("vrn")) {
            vrn = String.valueOf(details.get("vrn"));
        } else {
            vrn = "";
        }
        if (details.containsKey("orderID")) {
            orderId = String.valueOf(details.get("orderID"));
        } else {
            orderId = "";
        }
        if (details.containsKey("custAccNum")) {
            custAccNum = String.valueOf(details.get("custAccNum"));
        } else {
            custAccNum = "";
        }
        if (details.containsKey("customerName")) {
            customerName = String.valueOf(details.get("customerName"));
        } else {
            customerName = "";
        }
        if (details.containsKey("vin")) {
            vin = String.valueOf(details.get("vin"));
        } else {
            vin = "";
        }

        vehicleSuccessLayout.setVisibility(View.VISIBLE);
        // The customer name is the only result shown to the user as confirmation that the vehicle
        // was found.
        vehicleSuccessText.setText(customerName);

        // Continue straight to validation when the enquiry was started from the proceed button.
        if (!String.valueOf(amountInput.getText()).equalsIgnoreCase("") && amountEntered) {
            validateAndRequest("validateService");
        }
    }

    /**
     * Whatever value the dialog passes, the same KYC request is sent.
     */
    private void requestSovereignKyc(String flag) {
        validateAndRequest("getSGBKYCDetails");
    }
    private void showSovereignDialog(){
        SovereignDialog dialog=SovereignDialog.newInstance();
        dialog.setListener(module -> requestSovereignKyc(module));
        // Not cancelable, so the user must choose in the dialog before returning to the form.
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }


    /**
     * Builds four confirm rows in a fixed order: From account, vehicle number, customer name and
     * amount. Only the account row carries a HINT. The amount is shown with its formatting
     * stripped, the same value that is sent as TRAN_AMOUNT.
     */
    public final void buildConfirmItems() {
        formItems.clear();
        HashMap<String, String> item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.from));
        item.put("VALUE", String.valueOf(debitAccountInput.getText()));
        item.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        formItems.add(item);
        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.vecnum));
        item.put("VALUE", String.valueOf(vehicleNumberInput.getText()));
        formItems.add(item);
        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.custname));
        item.put("VALUE", customerName);
        formItems.add(item);
        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.amount));
        item.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
        formItems.add(item);
    }

    public void showError(String errorText) {
        try {
            // The dialog is posted to the UI thread because this is called from service callbacks.
            // Any exception here is only recorded to Crashlytics.
            getActivity().runOnUiThread(() -> showErrorDialog(errorText));
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    private void showErrorDialog(String errorText){
        Dialog errorDialog = new MaterialAlertDialogBuilder(context, com.jalnolin.jkbmpay.R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(errorText)
                .setPositiveButton("OK", (dialog, which) -> {
                    // Pressing OK posts a ServiceCodeEvent carrying this fragment's service code.
                    EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
                })
                .setCancelable(false).show();
        if (AppState.secureScreenEnabled) {
            // FLAG_SECURE keeps the dialog out of screenshots and out of non-secure displays while
            // secure-screen mode is on.
            errorDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Checks the inputs each service needs and returns early with a field message when a check
     * fails. Services not listed here are requested without checks.
     */
    public final void validateAndRequest(String serviceName) {
        if (serviceName.equalsIgnoreCase("getAccountBalance")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                return;
            }
        } else if (serviceName.equalsIgnoreCase("fasTagEnq")) {
            // The enquiry fields are cleared before the input checks, so even a rejected enquiry
            // leaves them empty until a new reply arrives.
            vrn = "";
            orderId = "";
            custAccNum = "";
            customerName = "";
            vin = "";
            if (vehicleNumberInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Vehicle Number", vehicleNumberInput);
                return;
            } else if (vehicleNumberInput.getText().toString().length() < 4) {
                showTextInputMessageOnUi("Please Enter valid Vehicle Number", vehicleNumberInput);
                return;
            }
        } else if (serviceName.equalsIgnoreCase("validateService")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                return;
            } else if (vehicleNumberInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Vehicle Number", vehicleNumberInput);
                return;
            } else if (vehicleNumberInput.getText().toString().length() < 4) {
                showTextInputMessageOnUi("Please Enter valid Vehicle Number", vehicleNumberInput);
                return;
            } else if (amountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Amount cannot be blank", amountInput);
                return;
            } else {
                // An empty balance text means no balance has loaded yet, and it is reported as
                // insufficient balance rather than sent to the server.
                if (balanceValue.getText().toString().equalsIgnoreCase("")) {
                    showErrorOnUi("Insufficient Balance");
                    return;
                }
                // Both values must be plain numbers once formatting is stripped; otherwise the
                // BigDecimal constructor throws NumberFormatException.
                BigDecimal amount = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));

                BigDecimal balance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceValue.getText())).trim());
                // compareTo(...) < 1 means the amount is zero or less. For example, 0.00 compares
                // as 0 and is rejected, while 0.01 compares as 1 and passes.
                if (amount.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Amount should be greater than zero", amountInput);
                    return;
                }
                // The payment is rejected only when the amount is strictly greater than the
                // balance. For example, 500.00 against 499.99 gives 1 and is rejected, while an
                // equal amount gives 0 and is allowed.
                if (amount.compareTo(balance) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ", amountInput);
                    return;
                }
            }
        }
        requestService(serviceName);
    }

    /**
     * Maps the status code to a heading: "S" gives Successful, "P" gives Pending, and anything
     * else, including the "F" fallback, gives Sorry Try Again. It marks the transaction completed
     * and shown in AppState, then posts a sticky PaymentResultEvent with the confirm rows.
     */
    public final void showResult(String transactionStatus, String message) {
        AppState.txnCompleted = true;
        AppState.txnResultShown = true;
        String status = "";
        if (transactionStatus.equalsIgnoreCase("S")) {
            status = "Successful!!";
        } else if (transactionStatus.equalsIgnoreCase("P")) {
            status = "Pending!";
        } else {
            status = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, transactionStatus, status, message, formItems, false, "", null));
    }

    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject jsonPayload) {
        String ip = NetworkUtils.getLocalIpAddress(true);
        if (ip == null) {
            ip = "0.0.0.0";
        } else if (ip.trim().equalsIgnoreCase("")) {
            ip = "0.0.0.0";
        }

        if (serviceName.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are removed from the account text because the field may show the number with
            // spaces.
            jsonPayload.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (serviceName.equalsIgnoreCase("fasTagEnq")) {
            jsonPayload.put("DEVICEIP", ip);
            // When the enquiry runs before an amount is entered, for example on focus loss,
            // TRAN_AMOUNT is sent as "100".
            if (stripAmountFormatting(String.valueOf(amountInput.getText())).equalsIgnoreCase("")) {
                jsonPayload.put("TRAN_AMOUNT", "100");
            } else {
                jsonPayload.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            }
            jsonPayload.put("VECHILE_NUM", String.valueOf(vehicleNumberInput.getText()));

        } else if (serviceName.equalsIgnoreCase("validateService")) {
            // Carries every enquiry result field and the current flowStep as CONFIRM_REQ, so the
            // server knows which confirm step this request belongs to.
            jsonPayload.put("SERVICE_CODE", serviceCode);
            jsonPayload.put("FRM_KEY", getCollectionPayload());
            jsonPayload.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            jsonPayload.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            jsonPayload.put("REMARKS", "");
            jsonPayload.put("ORDER_ID", orderId);
            jsonPayload.put("VPA", "");
            jsonPayload.put("VRN", vrn);
            jsonPayload.put("VEHICLE_NUM", String.valueOf(vehicleNumberInput.getText()));
            jsonPayload.put("VIN", vin);
            jsonPayload.put("CUST_ACC_NUM", custAccNum);
            jsonPayload.put("PROMOCODE", String.valueOf(promoInput.getText()));
            jsonPayload.put("CONFIRM_REQ", flowStep);
            // mpinValue and otpValue are sent only on step 3. They are cleared as soon as they are
            // placed in the payload, so no later request carries them.
            if (flowStep.equalsIgnoreCase("3")) {
                jsonPayload.put("TRAN_PIN", mpinValue);
                jsonPayload.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return jsonPayload;
    }

    /**
     * Holds the fragment's transactions list by reference and reports Repeat taps through the
     * listener. It is static, so it has no implicit hold on the fragment.
     */
    public static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        public final List<TransactionItem> items;
        public ServiceCallback listener;
        public Context context;

        public HistoryAdapter(List<TransactionItem> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        private void onRepeatClick(View v) {
            // The tag is the row position stored by onBindViewHolder. The tap is forwarded only
            // when BankingBaseFragment.isClickAllowed() allows it.
            final int repeatPosition = (Integer) v.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("REPEAT", String.valueOf(repeatPosition));
            }
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.jalnolin.jkbmpay.R.layout.lc_fastag_adapter, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final HistoryViewHolder viewHolder, int position) {
            viewHolder.mobileLabel.setText(context.getResources().getString(R.string.vecnum));
            viewHolder.mobileValue.setText(" " + items.get(position).getVehicleNumber());
            viewHolder.dateValue.setText(" " + items.get(position).getDate());
            viewHolder.amountValue.setText("` " + items.get(position).getAmount());
            // The tag and listener are set on every bind because view holders are reused, and a
            // stale tag would repeat the wrong row.
            viewHolder.repeatLayout.setTag(position);
            viewHolder.repeatLayout.setOnClickListener(v -> onRepeatClick(v));
            viewHolder.mobileLabel.setTypeface(AppState.typefaceText);
            viewHolder.mobileValue.setTypeface(AppState.fieldFont);
            viewHolder.dateLabel.setTypeface(AppState.typefaceText);
            viewHolder.dateValue.setTypeface(AppState.typefaceText);
            viewHolder.amountValue.setTypeface(AppState.valueFont);
            viewHolder.repeatLabel.setTypeface(AppState.typefaceText);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class HistoryViewHolder extends RecyclerView.ViewHolder {

            public TextView mobileLabel, repeatLabel, dateLabel, mobileValue, dateValue, amountValue;
            public RelativeLayout repeatLayout;

            public HistoryViewHolder(View view) {
                super(view);
                mobileLabel = view.findViewById(R.id.lblmobileNumber);
                dateLabel = view.findViewById(R.id.lbldate);
                repeatLabel = view.findViewById(R.id.lblrepeat);
                mobileValue = view.findViewById(R.id.mobileNumber);
                dateValue = view.findViewById(R.id.date);
                amountValue = view.findViewById(R.id.amount);
                repeatLayout = view.findViewById(R.id.layoutRepeat);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so the sync runs once per return from InvestmentActivity.
        // lastSync is stamped before normalizeWMSSession is requested.
        if (returningFromInvestment) {
            returningFromInvestment = false;
            AppState.lastSync = Calendar.getInstance();
            validateAndRequest("normalizeWMSSession");
        }
    }
}

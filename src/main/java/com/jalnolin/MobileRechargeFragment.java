/*
 * Runs a prepaid mobile recharge screen. Typing or picking a mobile number triggers an operator
 * and circle lookup, then that biller's service details, from which extra input fields are built.
 * The bill's due data is fetched next, and then the stepped billdeskInstaPay payment runs. Every
 * server call passes through validateRequest, which checks the form before handing the name to
 * requestService; addRequestParams fills the outgoing form data and onServiceResponse handles the
 * reply, both branching on the same service code strings. Results from the contacts, operator,
 * plans and transaction screens return through onActivityResult, matched by the static request
 * codes. The public fields carry state between these steps, so order matters: fillServiceForm must
 * run before the field checks in validateRequest, and parseDueList before billdeskInstaPay is
 * built.
 */
package com.jalnolin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.MobilePlans;
import com.jalnolin.jkbmpay.MobileRechargeOperator;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
/**
 * Implements ServiceCallback so the history adapter and the banner pager can send taps back to
 * onAction; the callback field holds this same instance for them.
 */
public class MobileRechargeFragment extends BankingBaseFragment implements ServiceCallback {
    public TextView historyLabel;
    public TextView debitAccountLabel;
    public TextView viewAllLabel;
    public TextView promoMessageLabel;
    public RelativeLayout viewAllLayout;
    public LinearLayout historyLayout;
    public RecyclerView historyList;
    public HistoryAdapter historyAdapter;
    public MaterialCardView prepaidCard;
    public MaterialCardView postpaidCard;
    public RelativeLayout prepaidLayout;
    public RelativeLayout postpaidLayout;
    public TextView prepaidLabel;
    public TextView postpaidLabel;
    public ImageView prepaidIcon;
    public ImageView postpaidIcon;
    public CustomEditText mobileInput;
    public CustomEditText operatorInput;
    public TextInputEditText amountInput;
    public ImageView contactsButton;
    public TextInputEditText debitAccountInput;
    public TextInputLayout debitAccountLayout;
    public LinearLayout balanceLayout;
    public LinearLayout dynamicLayout;
    public TextView balanceLabel;
    public TextView balanceValue;
    public SwitchMaterial promoSwitch;
    public TextInputLayout promoLayout;
    public CustomEditText promoInput;
    public RelativeLayout promoApplyLayout;
    public RelativeLayout promoSuccessLayout;
    public AppCompatButton modifyButton;
    public AppCompatButton plansButton;
    public AppCompatButton applyButton;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;
    public LinearLayoutManager layoutManager;
    public ViewPager adPager;
    public SpringDotsIndicator adIndicator;
    public Spinner debitSpinner;
    /**
     * Assigned in onViewCreated before the history and banner adapters are created, so both
     * receive this fragment rather than null.
     */
    public ServiceCallback callback;
    /**
     * Read from the SERVICE_CODE argument and later placed in the sticky ServiceRequestEvent and
     * PaymentResultEvent; it is not a server service code like the names passed to
     * validateRequest.
     */
    public String serviceCode = "";
    /**
     * Read from the BILL_CATEGORY argument and forwarded unchanged when the recent-transactions
     * screen is opened.
     */
    public String billCategory = "";
    /**
     * Rows of label and value maps shown on the confirm sheet or the result screen.
     * buildConfirmDetails and buildResultDetails each clear it before refilling, and the keys used
     * are LABEL, VALUE, HINT, AMT and MSG.
     */
    public ArrayList<HashMap<String, String>> detailList = new ArrayList<>();
    /**
     * The same list object is handed to HistoryAdapter, which keeps the reference. For that reason
     * the history branch clears and refills it in place rather than assigning a new list, and the
     * adapter must then be told with notifyDataSetChanged.
     */
    public ArrayList<HistoryItem> historyItems = new ArrayList<>();
    /**
     * Filled for a date-range query. The transaction screen returns a position string that is used
     * as an index into this list, so the list must not change between opening that screen and
     * receiving its result.
     */
    public ArrayList<BillTransaction> transactionItems = new ArrayList<>();
    /**
     * Request codes matched in onActivityResult: 10 for a picked contact, 11 for the operator
     * screen, 12 for the plans screen and 13 for the recent-transactions screen. They must stay
     * distinct from each other and from AppConstants.CODE_90, which is also used here.
     */
    public static int contactRequestCode = 10;
    public static int operatorRequestCode = 11;
    public static int plansRequestCode = 12;
    public static int transactionRequestCode = 13;
    /**
     * Maps a pick-list item's display text to its code. showServiceChoices adds to it and nothing
     * clears it, so entries from earlier fields and earlier forms remain.
     */
    public HashMap<String, String> choiceMap = new HashMap<>();
    /**
     * Operator biller id, circle id and circle name are set either from the getOperatorSeries
     * reply or from the operator screen's result. They are sent with the plans and service-details
     * requests, and every edit of the mobile number blanks all three.
     */
    public String operatorBillerId;
    public String circleId;
    public String circleName;
    /**
     * Filled from the plans screen result. When planMantFlag is "1", onStatusUpdate becomes
     * ADD_VALUE, and while both this and planValidity are non-null, billdeskInstaPay sends them
     * instead of CIRCLE_ID.
     */
    public String onStatusUpdate;
    public String planValidity;
    /**
     * Reused by fillServiceForm as a running index, first for service headers and then for payment
     * fields, and reset to 0 before each pass.
     */
    public int serviceIndex = 0;
    public int serviceHeaderCount = 0;
    /**
     * These five arrays are sized to the SERVICEHEADER count, but fillServiceForm only fills index
     * 0.
     */
    public String[] serviceNames;
    public String[] minAmounts;
    public String[] serviceCodes;
    public String[] nickNames;
    public String[] onBalanceRefresh;
    /**
     * Number of SERVICEPAYMENT entries from the last fillServiceForm run; it bounds the field
     * check loop in validateRequest.
     */
    public int paymentFieldCount = 0;
    /**
     * Static, so every instance of this fragment shares these arrays. fillServiceForm replaces
     * them, and onDestroyView clears them only while they are still the ones this instance built.
     */
    public static CustomEditText[] inputFields;
    public static CustomEditText[] detailFields;
    public static Spinner[] debitSpinners;
    public static ImageView[] infoIcons;
    /**
     * Remembers which inputFields array this instance created. onDestroyView compares by identity
     * so that one instance tearing down does not wipe arrays that another instance has since
     * built.
     */
    private CustomEditText[] builtFields;
    /**
     * Parallel arrays indexed by an entry's position in SERVICEPAYMENT. For pick-list fields,
     * validRegexes holds the list of choices rather than a pattern.
     */
    public String[] inputTypes;
    public String[] validRegexes;
    public String[] fieldLabels;
    public String[] fieldNames;
    public String[] fieldRemarks;
    /**
     * Index preselected when a pick-list dialog opens. It is a single value shared by every
     * pick-list field, so after choosing item 2 in one field, the next field's dialog also opens
     * on item 2.
     */
    public int selectedChoice = 0;
    /**
     * Code mapped from the last pick-list choice; bpInstaPayFetchNew sends it as ADD_VALUE unless
     * planMantFlag is "1".
     */
    public String selectedValue = "";
    /**
     * paramName is the label of the first payment field, and addParam is the label of the last
     * later field, because each later entry overwrites it. They are sent as PARAM_NAME and
     * ADD_PARAM.
     */
    public String paramName = "";
    public String addParam = "";
    public String fetchNPay = "";
    /**
     * "1" only when the first service header has BILLS_BROWSE_PLAN and BILLS_PLAN_MANT equal to
     * "Y". In that case the amount field stays disabled and the plan values are sent in place of
     * the pick-list values.
     */
    public String planMantFlag = "0";
    public String browsePlan = "";
    public String displayLabel = "";
    /**
     * Tilde-separated values from the due list. addRequestParams splits them into FIELD1..FIELDn,
     * and buildConfirmDetails shows one row per value.
     */
    public String authenticatorDetails = "";
    /**
     * parseDueList sets the fields from here down to dueRefNo from the due-list reply. A missing
     * key gives "NA" for most of them, but billAmount and custConvFee become "0" and partialPay
     * and billId become empty.
     */
    public String authPayDetails = "";
    public String dueDate = "";
    public String billsNumber = "";
    public String billId = "";
    public String paymentId = "";
    public String partialPay = "";
    public String billAmount = "";
    public String custConvFee = "0";
    public String earlyDiscount = "";
    public String couConvFee = "";
    public String dueDaysBefore = "";
    public String billerCode = "";
    public String serviceName = "";
    public String accAmountFront = "";
    public String netBillAmount = "";
    public String bouConvFee = "";
    public String earlyBillAmount = "";
    public String latePayCharges = "";
    public String authAddValue = "";
    public String authAddName = "";
    public String totalDebit = "";
    public String dueRefNo = "";
    /**
     * Both are set together per due-list entry: a BBPS entry gives true and "4", anything else
     * gives false and "2". showResult uses them for the transfer code and the result text.
     */
    public boolean bbpsFlag = false;
    public String transferType = "2";
    public String refNumber = "";
    /**
     * The last submitted date range. It is passed back into DateRangeBottomSheet so the sheet can
     * start from it, and both dates are empty until the first submit.
     */
    public String fromDate = "";
    public String toDate = "";
    public String billerLabel = "";
    /**
     * Set to true by the date-range sheet and not reset in this class. After that, each
     * bpRecentTransactions reply with an empty cbsRefNum opens the transaction list instead of
     * refreshing the history cards.
     */
    public boolean recentMode = false;
    /**
     * A non-empty value turns bpRecentTransactions into a lookup of that single reference, both
     * when the request is built and when the reply is handled.
     */
    public String cbsRefNum = "";
    /**
     * Address parts kept from getCustBasicdtls and sent on with the getSGBKYCDetails result. Each
     * stays "" unless the reply carries a value other than the text "null".
     */
    public String custAddr1 = "";
    public String custAddr2 = "";
    public String custCity = "";
    public String custState = "";
    public String custPin = "";
    /**
     * Set just before the investment activity starts. The next onResume consumes it, once, to send
     * normalizeWMSSession.
     */
    public boolean investmentPending = false;

    /**
     * attachToRoot is false because the fragment framework attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_mobile_recharge, container, false);
    }

    /**
     * Binds the views, applies typefaces, wires every listener, sets up banners and the debit
     * account spinner. getArguments() must be non-null, because SERVICE_CODE and BILL_CATEGORY are
     * read from it without a check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the adapters below are created, since they store this callback.
        callback = this;

        serviceCode = getArguments().getString("SERVICE_CODE");
        billCategory = getArguments().getString("BILL_CATEGORY");

        TextView labelTitle = (TextView) view.findViewById(R.id.lblscreen_title);
        labelTitle.setTypeface(AppState.boldTypeface);

        labelTitle = (TextView) view.findViewById(R.id.lblbbps_title);
        labelTitle.setTypeface(AppState.boldTypeface);

        labelTitle = (TextView) view.findViewById(R.id.lblnote);
        labelTitle.setTypeface(AppState.mediumTypeface);

        historyLabel = (TextView) view.findViewById(R.id.lblhistory);
        historyLabel.setTypeface(AppState.regularTypeface);

        debitAccountLabel = (TextView) view.findViewById(R.id.lblchooseDebitAc);
        debitAccountLabel.setTypeface(AppState.regularTypeface);

        labelTitle = (TextView) view.findViewById(R.id.lblbbps_title);
        labelTitle.setTypeface(AppState.regularTypeface);

        viewAllLabel = (TextView) view.findViewById(R.id.viewall);
        viewAllLabel.setTypeface(AppState.regularTypeface);

        viewAllLayout = (RelativeLayout) view.findViewById(R.id.layoutViewAll);

        historyLayout = (LinearLayout) view.findViewById(R.id.historyLayout);
        // Hidden until refreshHistory finds at least one past recharge.
        historyLayout.setVisibility(View.GONE);

        historyList = (RecyclerView) view.findViewById(R.id.rechargeHistory);
        historyList.setHasFixedSize(true);

        historyAdapter = new HistoryAdapter(historyItems, callback, getActivity());
        // A horizontal strip of history cards, not a vertical list.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);

        prepaidCard = (MaterialCardView) view.findViewById(R.id.prepaidCardView);
        postpaidCard = (MaterialCardView) view.findViewById(R.id.postpaidCardView);

        prepaidLayout = (RelativeLayout) view.findViewById(R.id.prepaidLayout);
        postpaidLayout = (RelativeLayout) view.findViewById(R.id.postpaidLayout);

        prepaidLabel = (TextView) view.findViewById(R.id.prepaid);
        prepaidLabel.setTypeface(AppState.mediumTypeface);

        postpaidLabel = (TextView) view.findViewById(R.id.postpaid);
        postpaidLabel.setTypeface(AppState.mediumTypeface);

        prepaidIcon = (ImageView) view.findViewById(R.id.prepaidIcon);
        postpaidIcon = (ImageView) view.findViewById(R.id.postpaidIcon);

        mobileInput = (CustomEditText) view.findViewById(R.id.edt_custmobnum);
        operatorInput = (CustomEditText) view.findViewById(R.id.edt_operator);

        amountInput = (TextInputEditText) view.findViewById(R.id.edt_amount);

        contactsButton = (ImageView) view.findViewById(R.id.img_contacts);

        debitAccountInput = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
        debitAccountLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.mediumTypeface);

        balanceLayout = (LinearLayout) view.findViewById(R.id.balanceLayout);

        dynamicLayout = (LinearLayout) view.findViewById(R.id.dynamic_layout);
        // Kept hidden and empty until fillServiceForm adds the generated fields for the chosen
        // operator.
        dynamicLayout.setVisibility(View.GONE);
        dynamicLayout.removeAllViews();

        balanceLabel = (TextView) view.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.boldTypeface);

        balanceValue = (TextView) view.findViewById(R.id.avlbalance);
        balanceValue.setTypeface(AppState.lightTypeface);

        promoMessageLabel = (TextView) view.findViewById(R.id.promo_msg);
        promoMessageLabel.setTypeface(AppState.titleTypeface);

        promoSwitch = (SwitchMaterial) view.findViewById(R.id.promoSwitch);

        promoLayout = (TextInputLayout) view.findViewById(R.id.promo);

        promoInput = (CustomEditText) view.findViewById(R.id.edt_promo);

        promoApplyLayout = (RelativeLayout) view.findViewById(R.id.promoApplyLayout);

        promoSuccessLayout = (RelativeLayout) view.findViewById(R.id.promoSuccessLayout);

        modifyButton = (AppCompatButton) view.findViewById(R.id.btn_modify);
        modifyButton.setTypeface(AppState.mediumTypeface);

        plansButton = (AppCompatButton) view.findViewById(R.id.btn_plans);
        plansButton.setTypeface(AppState.mediumTypeface);

        applyButton = (AppCompatButton) view.findViewById(R.id.btn_apply);
        applyButton.setTypeface(AppState.mediumTypeface);

        cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.buttonTypeface);

        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonTypeface);

        // Turning the switch on shows the code row and opens the keyboard on it. Turning it off
        // clears the code, so billdeskInstaPay then sends an empty PROMOCODE.
        promoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                promoApplyLayout.setVisibility(View.VISIBLE);

                promoInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) promoInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(promoInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                promoInput.setText("");
                promoApplyLayout.setVisibility(View.GONE);
            }
        });

        // On SUBMIT, the chosen dates are stored, recentMode is set and cbsRefNum is cleared, so
        // addRequestParams builds the category and date form instead of a single-reference lookup.
        // Any other type just closes the sheet.
        viewAllLayout.setOnClickListener(v -> {
            DateRangeBottomSheet bottomSheet = new DateRangeBottomSheet(fromDate, toDate);
            bottomSheet.setListener((type, from, to) -> {
                if(type.equalsIgnoreCase("SUBMIT")) {
                    fromDate = from;
                    toDate = to;
                    recentMode = true;
                    cbsRefNum = "";
                    validateRequest("bpRecentTransactions");
                    bottomSheet.dismiss();
                } else {
                    bottomSheet.dismiss();
                }
            });
            bottomSheet.show(getActivity().getSupportFragmentManager(), "MORE");
        });

        // Only restyles the two cards to show prepaid as selected; this screen already is the
        // prepaid flow, so nothing is reopened.
        prepaidCard.setOnClickListener(v -> {
            prepaidLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
            postpaidLayout.setBackground(null);

            prepaidLabel.setTextColor(getResources().getColor(R.color.white));
            postpaidLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));

            prepaidIcon.setImageResource(R.drawable.ic_prepaid_white);
            postpaidIcon.setImageResource(R.drawable.ic_postpaid_red);
        });

        // Restyles the cards, then replaces this screen with PostLanding in BILL_PAY mode for the
        // Mobile Postpaid category and finishes the current activity. FLAG_ACTIVITY_FORWARD_RESULT
        // passes any pending result on to the new activity.
        postpaidCard.setOnClickListener(v -> {
            postpaidLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
            prepaidLayout.setBackground(null);

            postpaidLabel.setTextColor(getResources().getColor(R.color.white));
            prepaidLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));

            prepaidIcon.setImageResource(2131232104);
            postpaidIcon.setImageResource(2131232101);

            Intent startHome = new Intent(getActivity(), PostLanding.class);
            startHome.putExtra("OPEN", "BILL_PAY");
            startHome.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
            startHome.putExtra("BILL_CATEGORY", "Mobile Postpaid");
            startHome.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(startHome);
            getActivity().finish();
        });

        // The watcher resets the operator state on every edit and starts the operator lookup once
        // ten characters are present.
        mobileInput.addTextChangedListener(new MobileTextWatcher(mobileInput));

        // A null key listener makes the operator field read-only; only the lookup reply or the
        // operator screen can fill it.
        operatorInput.setKeyListener(null);

        // Asks for READ_CONTACTS through the PermissionManager singleton with a
        // RechargeContactPickHandler. The grant result comes back through
        // onRequestPermissionsResult, and a picked contact arrives in onActivityResult under
        // contactRequestCode.
        contactsButton.setOnClickListener(v -> {
            final String[] requiredPermissions = new String[]{ Manifest.permission.READ_CONTACTS };
            PermissionManager permissionManager = PermissionManager.getInstance();
            RechargeContactPickHandler permissionCallback = new RechargeContactPickHandler(MobileRechargeFragment.this);
            permissionManager.requestPermissions(MobileRechargeFragment.this, requiredPermissions, permissionCallback);
        });

        // getOperCircle is one of the three names for which validateRequest only requires a mobile
        // number.
        modifyButton.setOnClickListener(v -> {
            validateRequest("getOperCircle");
        });

        // The plans request sends circleName, circleId and operatorBillerId, so it needs a
        // finished operator lookup to carry real values.
        plansButton.setOnClickListener(v -> {
            validateRequest("billdeskBrowsPlanNew");
        });

        // Only checks that a code was typed and shows the success row; nothing is sent until
        // billdeskInstaPay includes the code as PROMOCODE.
        applyButton.setOnClickListener(v -> {
            if(promoInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Promo Code", promoInput);
                return;
            }

            promoSuccessLayout.setVisibility(View.VISIBLE);
        });

        // Each button acts only when BankingBaseFragment.isClickAllowed() returns true.
        cancelButton.setOnClickListener(v -> {
            if (BankingBaseFragment.isClickAllowed()) {
                getActivity().finish();
            }
        });

        // Starts the payment chain: bpInstaPayFetchNew, then parseDueList, then billdeskInstaPay.
        // Each step runs only if the one before succeeds.
        proceedButton.setOnClickListener(v -> {
            if (BankingBaseFragment.isClickAllowed()) {
                validateRequest("bpInstaPayFetchNew");
            }
        });

        // When no banners exist for MOBILE_PAY at BOTTOM, the whole ad block is hidden and adPager
        // and adIndicator stay null.
        ArrayList<LanguageOption> promoItems = getPromoImages("MOBILE_PAY", "BOTTOM");
        if(promoItems.size() > 0) {
            BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(getActivity(), promoItems, "BIG", callback);
            adPager = (ViewPager) view.findViewById(R.id.adViewPager);
            adPager.setAdapter(bannerAdapter);
            adIndicator = (SpringDotsIndicator) view.findViewById(R.id.indicator);
            adIndicator.setViewPager(adPager);
        } else {
            RelativeLayout adLayout = (RelativeLayout) view.findViewById(R.id.advLayout);
            adLayout.setVisibility(View.GONE);
        }

        debitSpinner = (Spinner) view.findViewById(R.id.debitSpinner);

        // SELECTED_ACC is optional; without it, an empty account number is passed to the spinner
        // setup.
        String selectedAccNum = "";
        if(getArguments().containsKey("SELECTED_ACC")) {
            selectedAccNum = getArguments().getString("SELECTED_ACC");
        }

        setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, debitSpinner, selectedAccNum);
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled or failed child screen changes nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == operatorRequestCode) {
            String stringCircleOper = data.getStringExtra("OPERATOR_CIRCLE");

            // OPERATOR_CIRCLE must have at least four pipe-separated parts. For example,
            // "Op|North|B1|C7" shows "Op-North" and sets circleName "North", operatorBillerId "B1"
            // and circleId "C7". Fewer parts throw an ArrayIndexOutOfBoundsException.
            String[] arrData = stringCircleOper.split("\\|");

            operatorInput.setText(arrData[0] + "-" + arrData[1]);
            circleName = arrData[1];
            circleId = arrData[3];
            operatorBillerId = arrData[2];

            // A new operator means a different biller, so the service details and the generated
            // form are fetched again.
            validateRequest("billdeskindservicedetails");
        } else if (resultCode == Activity.RESULT_OK && requestCode == plansRequestCode) {
            String stringPlan = data.getStringExtra("GET_TARIFF");

            // GET_TARIFF is split as amount|status|validity, and at least three parts are needed.
            // The amount goes straight into the amount field.
            String[] arrData = stringPlan.split("\\|");

            amountInput.setText(arrData[0]);
            onStatusUpdate = arrData[1];
            planValidity = arrData[2];
        } else if(resultCode == Activity.RESULT_OK && requestCode == contactRequestCode) {
            readContactNumber(data);
        } else if(resultCode == Activity.RESULT_OK && requestCode == transactionRequestCode) {
            String stringPosition = data.getStringExtra("DATA");

            // DATA is a position in transactionItems. The mobile number is set before the amount
            // because setting the mobile number clears the amount through the text watcher.
            int position = Integer.parseInt(stringPosition);
            mobileInput.setText(transactionItems.get(position).getBillsNumber());
            amountInput.setText(transactionItems.get(position).getPaymentAmount());
        }
    }

    /**
     * If the balance is already shown, it is refreshed for the new account. Otherwise the history
     * is loaded first, and its reply then fetches the balance through fetchBalanceIfHidden or
     * refreshHistory.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountDetail) {
        if(balanceLayout.getVisibility() == View.VISIBLE) {
            validateRequest("getAccountBalance");
        } else {
            validateRequest("bpRecentTransactions");
        }
    }

    @Override
    public void handleOtpAction(String value) {
    }

    /**
     * Handles taps reported by the history cards and the banner pager. REPEAT and VIEW_DTL come
     * from the adapter, and OPEN_URL and OPEN_SERVICE come from banners.
     */
    @Override
    public void onAction(String actionType, String extraData) {
        if(actionType.equalsIgnoreCase("REPEAT")) {
            // extraData is the adapter position as text and indexes historyItems.
            int adapterPosition = Integer.parseInt(extraData);

            mobileInput.setText(historyItems.get(adapterPosition).getMobileNumber());
            amountInput.requestFocus();
            // Forces the keyboard open so the user can type the amount right away.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if(actionType.equalsIgnoreCase("VIEW_DTL")) {
            // The card's bank reference number becomes cbsRefNum, so the request and its reply
            // take the single-transaction path.
            cbsRefNum = extraData;
            validateRequest("bpRecentTransactions");
        } else if(actionType.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(extraData);
        } else if(actionType.equalsIgnoreCase("OPEN_SERVICE")) {
            // When AppState.getMpinSetupFlag() equals "Y", the MPIN setup prompt is shown instead of
            // opening any service.
            if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
                return;
            }

            // Fills menuItems before the search below; that list is what the banner's target is
            // matched against.
            buildMenuItems();

            try {
                // A value such as "BILL_PAY_Mobile_Postpaid" has every "BILL_PAY" removed and
                // every underscore turned into a space, giving " Mobile Postpaid" and then "Mobile
                // Postpaid" after trim. That text can only match a service title, not a code.
                if(extraData.startsWith("BILL_PAY_")) {
                    extraData = extraData.replace("BILL_PAY", "").replace("_", " ").trim();
                }

                // Each service is checked by code first and then by title, and the loop stops at
                // the first match. If nothing matches, the tap does nothing.
                for(int counter=0; counter<menuItems.size(); counter++) {
                    ServiceItem curService = menuItems.get(counter);

                    if(extraData.equals(curService.getCode())) {
                        // Reopens this same prepaid screen under the service's title and finishes
                        // the current activity.
                        if(extraData.equalsIgnoreCase("MOBILE_PAY")) {
                            Intent startHome = new Intent(getActivity(), PostLanding.class);
                            startHome.putExtra("OPEN", "MOBILE_PAY");
                            startHome.putExtra("TITLE", curService.getTitle());
                            startHome.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                            startHome.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(startHome);
                            getActivity().finish();
                        } else if(extraData.equalsIgnoreCase("MUTUAL_FUND")) {
                            // These three options start a server call, and the rest of their flow
                            // continues in the matching branch of onServiceResponse.
                            validateRequest("chkMoneybloomSrvcAvail");
                        } else if(extraData.equalsIgnoreCase("GOLDRENEWREQ")) {
                            validateRequest("getGoldRenewAcntList");
                        } else if(extraData.equalsIgnoreCase("SOVGOLDBOND")) {
                            validateRequest("getCustBasicdtls");
                        } else if(extraData.equalsIgnoreCase("FATCA")) {
                            // Only accounts that pass hasNreAccount may open the FATCA screen;
                            // everyone else gets the branch message.
                            if (!hasNreAccount()) {
                                showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                return;
                            }

                            Intent startHome = new Intent(getActivity(), PostLanding.class);
                            startHome.putExtra("OPEN", "FATCA");
                            startHome.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                            startHome.putExtra("ACNT_NUMBER", "");
                            startActivity(startHome);
                            getActivity().finish();
                        } else {
                            Intent startHome = new Intent(getActivity(), PostLanding.class);
                            startHome.putExtra("OPEN", extraData);
                            startHome.putExtra("TITLE", curService.getTitle());
                            startHome.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(startHome);
                            getActivity().finish();
                        }

                        break;
                    }

                    // A match on the title opens the bill payment screen with that title as the
                    // category.
                    if(extraData.equals(curService.getTitle())) {
                        Intent startHome = new Intent(getActivity(), PostLanding.class);
                        startHome.putExtra("OPEN", "BILL_PAY");
                        startHome.putExtra("TITLE", curService.getTitle());
                        startHome.putExtra("BILL_CATEGORY", curService.getTitle());
                        startHome.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(startHome);
                        getActivity().finish();

                        break;
                    }
                }
            } catch (Exception excObj) {
                // Failures are only recorded; the user sees nothing and stays on this screen.
                FirebaseCrashlytics.getInstance().recordException(excObj);
            }
        }
    }

    /**
     * The request code is not checked. The grant arrays are handed to the PermissionManager
     * singleton that made the request in the contacts button listener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.dispatchResult(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the request is sent, so a later resume without a new
        // investment visit sends nothing.
        if(investmentPending) {
            investmentPending = false;
            // lastSync is stamped with the current time before normalizeWMSSession is sent.
            AppState.lastSync = Calendar.getInstance();
            validateRequest("normalizeWMSSession");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the static arrays only while they are still the ones this instance built, which
        // leaves arrays built by another instance in place.
        if(inputFields == builtFields) {
            inputFields = null;
            debitSpinners = null;
            detailFields = null;
            infoIcons = null;
        }
        // Always dropped, so a later fillServiceForm run records fresh arrays.
        builtFields = null;
    }

    /**
     * One watcher class serves more than one field by checking the view id. Here it is attached
     * only to the mobile field, so the edt_creditAc branch does not act on this screen.
     */
    public class MobileTextWatcher implements TextWatcher {
        public View view;

        public MobileTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
            // Groups digits in fours. For example, "1234" plus "5" gives "12345"; the length is 5
            // and the last character is a digit, so a space goes before it: "1234 5". Deleting the
            // "5" from "1234 5" leaves "1234 " with a trailing space at length 5, and that space
            // is removed.
            if(view.getId() == R.id.edt_creditAc) {
                if(s.length() > 0 && (s.length() % 5) == 0) {
                        final char c = s.charAt(s.length()-1);
                        if(' ' == c) {
                            s.delete(s.length()-1, s.length());
                        }
                }

                if(s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);

                    // Stops inserting spaces once the text splits into more than five groups.
                    if(Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(' ')).length <= 5) {
                        s.insert(s.length() - 1, String.valueOf(' '));
                    }
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change to the number, including changes from setText calls in this class, clears
            // the amount and the operator and circle. This means a stale operator cannot be used
            // with a new number.
            if(view.getId() == R.id.edt_custmobnum) {
                amountInput.setText("");

                operatorBillerId = "";
                circleName = "";
                operatorBillerId = "";
                circleId = "";

                // Exactly ten characters start the lookup. Longer or shorter text leaves the
                // operator empty until the user edits again or uses Modify.
                if(String.valueOf(mobileInput.getText()).length() == 10) {
                    paramName = "";
                    validateRequest("getOperatorSeries");
                }
            }
        }
    }

    /**
     * Adds request fields for each service code. A code not listed here returns formData
     * unchanged.
     */
    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject formData) {
        String ipAddress = NetworkUtils.getLocalIpAddress(true);
        if(ipAddress==null || ipAddress.trim().equalsIgnoreCase("")) {
            ipAddress = "0.0.0.0";
        }

        if(serviceCode.equalsIgnoreCase("getAccountBalance")) {
            String accNum = String.valueOf(debitAccountInput.getText());
            // Spaces are removed from the displayed account number before sending.
            accNum = accNum.replace(" ", "");

            formData.put("ACC_NUM", accNum);
        } else if(serviceCode.equalsIgnoreCase("getOperatorSeries")) {
            formData.put("INPUT_MOBILE", String.valueOf(mobileInput.getText()));
            formData.put("OTP_REQD", "");
            formData.put("CIRCLE", "");
            formData.put("OPERATOR", "");
        } else if(serviceCode.equalsIgnoreCase("billdeskBrowsPlanNew")) {
            formData.put("CIRCLE_NAME", circleName);
            formData.put("OTP_REQD", "1");
            formData.put("CIRCLE_CODE", circleId);
            formData.put("OPER_CODE", operatorBillerId);
        } else if(serviceCode.equalsIgnoreCase("billdeskindservicedetails")) {
            formData.put("OTP_REQD", "1");
            formData.put("SERVICEMODE", "2");
            formData.put("SERVCODE", operatorBillerId);
        } else if(serviceCode.equalsIgnoreCase("bpInstaPayFetchNew")) {
            formData.put("DEVICEIP", ipAddress);
            // With planMantFlag "1", the plan values from the plans screen replace the pick-list
            // value and the extra field's label.
            if(planMantFlag.equalsIgnoreCase("1")) {
                formData.put("ADD_VALUE", onStatusUpdate);
                formData.put("ADD_PARAM", browsePlan);
            } else {
                formData.put("ADD_VALUE", selectedValue);
                formData.put("ADD_PARAM", addParam);
            }
            formData.put("BILLFETCHPAY", fetchNPay);
            formData.put("BILL_AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            formData.put("AUTH_DTLS", String.valueOf(mobileInput.getText()));
            formData.put("BILLID", operatorBillerId);
            formData.put("PARAM_NAME", paramName);
        } else if(serviceCode.equalsIgnoreCase("billdeskInstaPay")) {
            // For example, "A~B" gives FIELD1 "A", FIELD2 "B" and INPUTCOUNT "2". An empty string
            // still splits into one empty field, so INPUTCOUNT is "1".
            String[] arrType = authenticatorDetails.split("~");

            int fieldsCount = 0;
            for (int counter=0; counter< arrType.length; counter++) {
                formData.put("FIELD" + (counter+1), arrType[counter]);
                fieldsCount++;
            }

            // The plan and validity are sent only when both were set by the plans screen;
            // otherwise the circle id is sent instead.
            if(onStatusUpdate!=null && planValidity!=null) {
                formData.put("RECHARGE_PLAN", onStatusUpdate);
                formData.put("RECHARGE_VALIDITY", planValidity);
            } else {
                formData.put("CIRCLE_ID", circleId);
            }

            formData.put("FRM_KEY", getCollectionPayload());
            formData.put("INPUTCOUNT", String.valueOf(fieldsCount));
            formData.put("BILLS_NUMBER", billsNumber);
            formData.put("DATA_BLOCK", "");
            formData.put("BILLER_ACCOUNT_ID", "");
            formData.put("REG_REQD", "0");
            formData.put("BILLER_SHORT_NAME", "");
            formData.put("NICK_NAME", "");
            formData.put("BILLS_DUE_DATE", dueDate);
            formData.put("BILLER_ID", billerCode);
            formData.put("BILL_ID", billId);
            formData.put("DEBIT_ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            formData.put("PAYMENT_ID", paymentId);
            formData.put("TYPE_OF_PAY", "I");
            formData.put("BILLS_PAYMENTAMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            formData.put("DEVICEIP", ipAddress);
            formData.put("DUE_REF_NUMBER", dueRefNo);
            // CONFIRM_REQ carries flowStep, and onServiceResponse uses the same value to pick the
            // next stage: "1" confirm sheet, "2" next step, other values the final result.
            formData.put("CONFIRM_REQ", flowStep);
            formData.put("AUTO_REG", "0");
            formData.put("PROMOCODE", String.valueOf(promoInput.getText()));

            // The PIN and OTP are only added on step "3". The stored values are blanked right
            // after being copied, so a later request sends empty ones unless they are set again.
            if (flowStep.equalsIgnoreCase("3")) {
                formData.put("TRAN_PIN", mpinValue);
                formData.put("OTP", otpValue);

                otpValue = "";
                mpinValue = "";
            }
        } else if(serviceCode.equalsIgnoreCase("bpRecentTransactions")) {
            // A single-reference lookup sends only CBS_REF_NUM. Otherwise the category is fixed to
            // Mobile Prepaid and the date range is sent, empty until the sheet is first submitted.
            if(!cbsRefNum.equalsIgnoreCase("")) {
                formData.put("CBS_REF_NUM", cbsRefNum);
            } else {
                formData.put("BILLER_CAT", "Mobile Prepaid");
                formData.put("BILLER_ID", "");
                formData.put("FROM_DATE", fromDate);
                formData.put("TO_DATE", toDate);
            }
        }

        return  formData;
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject responseData) {
        // If AppState.isLoggedIn() is false, the session-expired message is shown and no response is
        // processed.
        if(!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        // An error hides the balance and clears its text, which later makes the payment check
        // report "Insufficient Balance". A success shows the balance. Both paths may prefill the
        // form from the DB argument.
        if(serviceCode.equalsIgnoreCase("getAccountBalance")) {
            if(hasError()) {
                getActivity().runOnUiThread(() -> hideBalanceAndPrefill());
            } else {
                getActivity().runOnUiThread(() -> showBalance(responseData));
            }
        } else if(serviceCode.equalsIgnoreCase("bpRecentTransactions")) {
            if (hasError()) {
                // Errors are reported by mode. A single reference gets a fixed message, a date
                // range shows the server's message, and a plain history load fails silently and
                // goes on to fetch the balance.
                if (!cbsRefNum.equalsIgnoreCase("")) {
                    showErrorOnUi("No transactions to display");
                } else if(recentMode) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(() -> fetchBalanceIfHidden());
                }
            } else {
                if (!cbsRefNum.equalsIgnoreCase("")) {
                    ArrayList<BillTransaction> tranItems = new ArrayList<>();

                    // Builds one BillTransaction per TRANLIST entry. A key missing from an entry
                    // leaves that setter uncalled, except that repeat fields default to "".
                    JSONArray dataList = (JSONArray) responseData.get("TRANLIST");
                    if (dataList != null && dataList.size() > 0) {
                        for (Object obj : dataList) {
                            JSONObject jObject = (JSONObject) obj;

                            BillTransaction curItem = new BillTransaction();

                            if (jObject.containsKey("BILLER_LOGO")) {
                                String objValue = jObject.get("BILLER_LOGO").toString();
                                curItem.setBillerLogo(objValue);
                            }

                            if (jObject.containsKey("W_LATE_PYMT_CHARGES")) {
                                String objValue = jObject.get("W_LATE_PYMT_CHARGES").toString();
                                curItem.setLatePaymentCharges(objValue);
                            }

                            if (jObject.containsKey("BILLS_TXN_DATETIME")) {
                                String objValue = jObject.get("BILLS_TXN_DATETIME").toString();
                                curItem.setTxnDateTime(objValue);
                            }

                            if (jObject.containsKey("BILLER_CATEGORY")) {
                                String objValue = jObject.get("BILLER_CATEGORY").toString();
                                curItem.setBillerCategory(objValue);
                            }

                            if (jObject.containsKey("BILL_TIME")) {
                                String objValue = jObject.get("BILL_TIME").toString();
                                curItem.setBillTime(objValue);
                            }

                            if (jObject.containsKey("BILLS_NUMBER")) {
                                String objValue = jObject.get("BILLS_NUMBER").toString();
                                curItem.setBillsNumber(objValue);
                            }

                            if (jObject.containsKey("BILLER_BBPS")) {
                                String objValue = jObject.get("BILLER_BBPS").toString();
                                curItem.setBillerBbps(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                                String objValue = jObject.get("W_BILLS_EARLY_DUE_DATE").toString();
                                curItem.setEarlyDueDate(objValue);
                            }

                            if (jObject.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                                String objValue = jObject.get("BILLS_BILLER_APPROVAL_CODE").toString();
                                curItem.setApprovalCode(objValue);
                            }

                            if (jObject.containsKey("BILLS_LABEL_PARAM")) {
                                String objValue = jObject.get("BILLS_LABEL_PARAM").toString();
                                curItem.setLabelParam(objValue);
                            }

                            if (jObject.containsKey("W_LATE_FEE_AMT")) {
                                String objValue = jObject.get("W_LATE_FEE_AMT").toString();
                                curItem.setLateFeeAmount(objValue);
                            }

                            if (jObject.containsKey("W_CUST_NAME")) {
                                String objValue = jObject.get("W_CUST_NAME").toString();
                                curItem.setCustName(objValue);
                            }

                            if (jObject.containsKey("VTRAN_ID")) {
                                String objValue = jObject.get("VTRAN_ID").toString();
                                curItem.setVtranId(objValue);
                            }

                            if (jObject.containsKey("W_NET_BILL_AMOUNT")) {
                                String objValue = jObject.get("W_NET_BILL_AMOUNT").toString();
                                curItem.setNetBillAmount(objValue);
                            }

                            if (jObject.containsKey("BILLER_ID")) {
                                String objValue = jObject.get("BILLER_ID").toString();
                                curItem.setBillerId(objValue);
                            }

                            if (jObject.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                                String objValue = jObject.get("BILLS_AUTHENTICATORS_DETAILS").toString();
                                curItem.setAuthDetails(objValue);
                            }

                            if (jObject.containsKey("BILL_ID")) {
                                String objValue = jObject.get("BILL_ID").toString();
                                curItem.setBillId(objValue);
                            }

                            if (jObject.containsKey("DEBIT_ACC_NUM")) {
                                String objValue = jObject.get("DEBIT_ACC_NUM").toString();
                                curItem.setDebitAccNum(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENTTYPE")) {
                                String objValue = jObject.get("BILLS_PAYMENTTYPE").toString();
                                curItem.setPaymentType(objValue);
                            }

                            if (jObject.containsKey("W_UPLOAD_THROUGH")) {
                                String objValue = jObject.get("W_UPLOAD_THROUGH").toString();
                                curItem.setUploadThrough(objValue);
                            }

                            if (jObject.containsKey("PAYMENT_ID")) {
                                String objValue = jObject.get("PAYMENT_ID").toString();
                                curItem.setPaymentId(objValue);
                            }

                            if (jObject.containsKey("CUSTOMER_CODE")) {
                                String objValue = jObject.get("CUSTOMER_CODE").toString();
                                curItem.setCustomerCode(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                                String objValue = jObject.get("W_BILLS_EARLY_BILL_AMOUNT").toString();
                                curItem.setEarlyBillAmount(objValue);
                            }

                            if (jObject.containsKey("BBPS_REF_NUM")) {
                                String objValue = jObject.get("BBPS_REF_NUM").toString();
                                curItem.setBbpsRefNum(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_DATE")) {
                                String objValue = jObject.get("W_BILLS_DATE").toString();
                                curItem.setBillsDate(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENTAMOUNT")) {
                                String objValue = jObject.get("BILLS_PAYMENTAMOUNT").toString();
                                curItem.setPaymentAmount(objValue);
                            }

                            if (jObject.containsKey("BILLS_BANK_REF_NUMBER")) {
                                String objValue = jObject.get("BILLS_BANK_REF_NUMBER").toString();
                                curItem.setBankRefNumber(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENT_TYPE")) {
                                String objValue = jObject.get("BILLS_PAYMENT_TYPE").toString();
                                curItem.setPaymentTypeCode(objValue);
                            }

                            if (jObject.containsKey("BILLS_BOU_CONV_FEE")) {
                                String objValue = jObject.get("BILLS_BOU_CONV_FEE").toString();
                                curItem.setBouConvFee(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_DUE_DATE")) {
                                String objValue = jObject.get("W_BILLS_DUE_DATE").toString();
                                curItem.setDueDate(objValue);
                            }

                            if (jObject.containsKey("BILLS_SERVICE_NAME")) {
                                String objValue = jObject.get("BILLS_SERVICE_NAME").toString();
                                curItem.setServiceName(objValue);
                            }

                            if (jObject.containsKey("BILLS_DEBIT_AMOUNT")) {
                                String objValue = jObject.get("BILLS_DEBIT_AMOUNT").toString();
                                curItem.setDebitAmount(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                                String objValue = jObject.get("W_BILLS_EARLY_DISCOUNT").toString();
                                curItem.setEarlyDiscount(objValue);
                            }

                            if (jObject.containsKey("BILLS_COU_CONV_FEE")) {
                                String objValue = jObject.get("BILLS_COU_CONV_FEE").toString();
                                curItem.setCouConvFee(objValue);
                            }

                            if (jObject.containsKey("W_BILL_PERIOD")) {
                                String objValue = jObject.get("W_BILL_PERIOD").toString();
                                curItem.setBillPeriod(objValue);
                            }

                            if (jObject.containsKey("STATUS")) {
                                String objValue = jObject.get("STATUS").toString();
                                curItem.setStatus(objValue);
                            }

                            if (jObject.containsKey("PROCESS_DATE")) {
                                String objValue = jObject.get("PROCESS_DATE").toString();
                                curItem.setProcessDate(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENT_MODE")) {
                                String objValue = jObject.get("BILLS_PAYMENT_MODE").toString();
                                curItem.setPaymentMode(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENT_CHANNEL")) {
                                String objValue = jObject.get("BILLS_PAYMENT_CHANNEL").toString();
                                curItem.setPaymentChannel(objValue);
                            }

                            if (jObject.containsKey("BILLS_STATUS")) {
                                String objValue = jObject.get("BILLS_STATUS").toString();
                                curItem.setBillsStatus(objValue);
                            }

                            if (jObject.containsKey("RRN")) {
                                String objValue = jObject.get("RRN").toString();
                                curItem.setRrn(objValue);
                            }

                            if (jObject.containsKey("REPEAT_ALLOWED")) {
                                String objValue = jObject.get("REPEAT_ALLOWED").toString();
                                curItem.setRepeatAllowed(objValue);
                            } else {
                                curItem.setRepeatAllowed("");
                            }

                            if(jObject.containsKey("REPEAT_MSG")) {
                                String objValue = jObject.get("REPEAT_MSG").toString();
                                curItem.setRepeatMessage(objValue);
                            } else {
                                curItem.setRepeatMessage("");
                            }

                            tranItems.add(curItem);
                        }
                    }

                    // An empty or missing TRANLIST shows the fixed message instead of opening the
                    // status screen.
                    if (tranItems.size() > 0) {
                        // The status screen opens in view-only mode with the built list, and its
                        // result comes back under AppConstants.CODE_90.
                        Intent startResult = new Intent(getActivity(), PostLanding.class);
                        startResult.putExtra("OPEN", "BILLDESK_STATUS");
                        startResult.putExtra("TITLE", getResources().getString(R.string.transaction_details));
                        startResult.putExtra("HISTORY_DTL", tranItems);
                        startResult.putExtra("VIEW_ONLY", "Y");
                        startActivityForResult(startResult, AppConstants.CODE_90);
                    } else {
                        showErrorOnUi("No transactions to display");
                    }
                } else if (recentMode) {
                    // Cleared before refilling so positions returned under transactionRequestCode
                    // index this reply's list. This mapping reads the same keys as the
                    // single-reference branch except BILLS_STATUS and RRN.
                    transactionItems.clear();

                    JSONArray dataList = (JSONArray) responseData.get("TRANLIST");
                    if (dataList != null && dataList.size() > 0) {
                        for (Object obj : dataList) {
                            JSONObject jObject = (JSONObject) obj;

                            BillTransaction curItem = new BillTransaction();

                            if (jObject.containsKey("BILLER_LOGO")) {
                                String objValue = jObject.get("BILLER_LOGO").toString();
                                curItem.setBillerLogo(objValue);
                            }

                            if (jObject.containsKey("W_LATE_PYMT_CHARGES")) {
                                String objValue = jObject.get("W_LATE_PYMT_CHARGES").toString();
                                curItem.setLatePaymentCharges(objValue);
                            }

                            if (jObject.containsKey("BILLS_TXN_DATETIME")) {
                                String objValue = jObject.get("BILLS_TXN_DATETIME").toString();
                                curItem.setTxnDateTime(objValue);
                            }

                            if (jObject.containsKey("BILLER_CATEGORY")) {
                                String objValue = jObject.get("BILLER_CATEGORY").toString();
                                curItem.setBillerCategory(objValue);
                            }

                            if (jObject.containsKey("BILL_TIME")) {
                                String objValue = jObject.get("BILL_TIME").toString();
                                curItem.setBillTime(objValue);
                            }

                            if (jObject.containsKey("BILLS_NUMBER")) {
                                String objValue = jObject.get("BILLS_NUMBER").toString();
                                curItem.setBillsNumber(objValue);
                            }

                            if (jObject.containsKey("BILLER_BBPS")) {
                                String objValue = jObject.get("BILLER_BBPS").toString();
                                curItem.setBillerBbps(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                                String objValue = jObject.get("W_BILLS_EARLY_DUE_DATE").toString();
                                curItem.setEarlyDueDate(objValue);
                            }

                            if (jObject.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                                String objValue = jObject.get("BILLS_BILLER_APPROVAL_CODE").toString();
                                curItem.setApprovalCode(objValue);
                            }

                            if (jObject.containsKey("BILLS_LABEL_PARAM")) {
                                String objValue = jObject.get("BILLS_LABEL_PARAM").toString();
                                curItem.setLabelParam(objValue);
                            }

                            if (jObject.containsKey("W_LATE_FEE_AMT")) {
                                String objValue = jObject.get("W_LATE_FEE_AMT").toString();
                                curItem.setLateFeeAmount(objValue);
                            }

                            if (jObject.containsKey("W_CUST_NAME")) {
                                String objValue = jObject.get("W_CUST_NAME").toString();
                                curItem.setCustName(objValue);
                            }

                            if (jObject.containsKey("VTRAN_ID")) {
                                String objValue = jObject.get("VTRAN_ID").toString();
                                curItem.setVtranId(objValue);
                            }

                            if (jObject.containsKey("W_NET_BILL_AMOUNT")) {
                                String objValue = jObject.get("W_NET_BILL_AMOUNT").toString();
                                curItem.setNetBillAmount(objValue);
                            }

                            if (jObject.containsKey("BILLER_ID")) {
                                String objValue = jObject.get("BILLER_ID").toString();
                                curItem.setBillerId(objValue);
                            }

                            if (jObject.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                                String objValue = jObject.get("BILLS_AUTHENTICATORS_DETAILS").toString();
                                curItem.setAuthDetails(objValue);
                            }

                            if (jObject.containsKey("BILL_ID")) {
                                String objValue = jObject.get("BILL_ID").toString();
                                curItem.setBillId(objValue);
                            }

                            if (jObject.containsKey("DEBIT_ACC_NUM")) {
                                String objValue = jObject.get("DEBIT_ACC_NUM").toString();
                                curItem.setDebitAccNum(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENTTYPE")) {
                                String objValue = jObject.get("BILLS_PAYMENTTYPE").toString();
                                curItem.setPaymentType(objValue);
                            }

                            if (jObject.containsKey("W_UPLOAD_THROUGH")) {
                                String objValue = jObject.get("W_UPLOAD_THROUGH").toString();
                                curItem.setUploadThrough(objValue);
                            }

                            if (jObject.containsKey("PAYMENT_ID")) {
                                String objValue = jObject.get("PAYMENT_ID").toString();
                                curItem.setPaymentId(objValue);
                            }

                            if (jObject.containsKey("CUSTOMER_CODE")) {
                                String objValue = jObject.get("CUSTOMER_CODE").toString();
                                curItem.setCustomerCode(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                                String objValue = jObject.get("W_BILLS_EARLY_BILL_AMOUNT").toString();
                                curItem.setEarlyBillAmount(objValue);
                            }

                            if (jObject.containsKey("BBPS_REF_NUM")) {
                                String objValue = jObject.get("BBPS_REF_NUM").toString();
                                curItem.setBbpsRefNum(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_DATE")) {
                                String objValue = jObject.get("W_BILLS_DATE").toString();
                                curItem.setBillsDate(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENTAMOUNT")) {
                                String objValue = jObject.get("BILLS_PAYMENTAMOUNT").toString();
                                curItem.setPaymentAmount(objValue);
                            }

                            if (jObject.containsKey("BILLS_BANK_REF_NUMBER")) {
                                String objValue = jObject.get("BILLS_BANK_REF_NUMBER").toString();
                                curItem.setBankRefNumber(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENT_TYPE")) {
                                String objValue = jObject.get("BILLS_PAYMENT_TYPE").toString();
                                curItem.setPaymentTypeCode(objValue);
                            }

                            if (jObject.containsKey("BILLS_BOU_CONV_FEE")) {
                                String objValue = jObject.get("BILLS_BOU_CONV_FEE").toString();
                                curItem.setBouConvFee(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_DUE_DATE")) {
                                String objValue = jObject.get("W_BILLS_DUE_DATE").toString();
                                curItem.setDueDate(objValue);
                            }

                            if (jObject.containsKey("BILLS_SERVICE_NAME")) {
                                String objValue = jObject.get("BILLS_SERVICE_NAME").toString();
                                curItem.setServiceName(objValue);
                            }

                            if (jObject.containsKey("BILLS_DEBIT_AMOUNT")) {
                                String objValue = jObject.get("BILLS_DEBIT_AMOUNT").toString();
                                curItem.setDebitAmount(objValue);
                            }

                            if (jObject.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                                String objValue = jObject.get("W_BILLS_EARLY_DISCOUNT").toString();
                                curItem.setEarlyDiscount(objValue);
                            }

                            if (jObject.containsKey("BILLS_COU_CONV_FEE")) {
                                String objValue = jObject.get("BILLS_COU_CONV_FEE").toString();
                                curItem.setCouConvFee(objValue);
                            }

                            if (jObject.containsKey("W_BILL_PERIOD")) {
                                String objValue = jObject.get("W_BILL_PERIOD").toString();
                                curItem.setBillPeriod(objValue);
                            }

                            if (jObject.containsKey("STATUS")) {
                                String objValue = jObject.get("STATUS").toString();
                                curItem.setStatus(objValue);
                            }

                            if (jObject.containsKey("PROCESS_DATE")) {
                                String objValue = jObject.get("PROCESS_DATE").toString();
                                curItem.setProcessDate(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENT_MODE")) {
                                String objValue = jObject.get("BILLS_PAYMENT_MODE").toString();
                                curItem.setPaymentMode(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENT_CHANNEL")) {
                                String objValue = jObject.get("BILLS_PAYMENT_CHANNEL").toString();
                                curItem.setPaymentChannel(objValue);
                            }

                            if (jObject.containsKey("REPEAT_ALLOWED")) {
                                String objValue = jObject.get("REPEAT_ALLOWED").toString();
                                curItem.setRepeatAllowed(objValue);
                            } else {
                                curItem.setRepeatAllowed("");
                            }

                            if(jObject.containsKey("REPEAT_MSG")) {
                                String objValue = jObject.get("REPEAT_MSG").toString();
                                curItem.setRepeatMessage(objValue);
                            } else {
                                curItem.setRepeatMessage("");
                            }

                            transactionItems.add(curItem);
                        }
                    }

                    // Opened even when the list is empty. Choosing an entry returns its position
                    // as DATA under transactionRequestCode.
                    Intent showOptions = new Intent(getActivity(), PostLanding.class);
                    showOptions.putExtra("HISTORY_DTL", transactionItems);
                    showOptions.putExtra("OPEN", "BILLDESK_TRANSACTION");
                    showOptions.putExtra("TITLE", getResources().getString(R.string.recent_tran));
                    showOptions.putExtra("BILL_CATEGORY", billCategory);
                    startActivityForResult(showOptions, transactionRequestCode);
                } else {
                    // Cleared in place because HistoryAdapter holds this same list. Each history
                    // card only gets the logo, biller, details, date, time, amount, bank reference
                    // and repeat fields.
                    historyItems.clear();

                    JSONArray dataList = (JSONArray) responseData.get("TRANLIST");
                    if (dataList != null && dataList.size() > 0) {
                        for (Object obj : dataList) {
                            JSONObject jObject = (JSONObject) obj;

                            HistoryItem curItem = new HistoryItem();

                            if (jObject.containsKey("BILLER_LOGO")) {
                                String objValue = jObject.get("BILLER_LOGO").toString();
                                curItem.setLogo(objValue);
                            }

                            if (jObject.containsKey("BILLER_ID")) {
                                String objValue = jObject.get("BILLER_ID").toString();
                                curItem.setBillerId(objValue);
                            }

                            if (jObject.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                                String objValue = jObject.get("BILLS_AUTHENTICATORS_DETAILS").toString();
                                curItem.setAuthDetails(objValue);
                            }

                            if (jObject.containsKey("PROCESS_DATE")) {
                                String objValue = jObject.get("PROCESS_DATE").toString();
                                curItem.setProcessDate(objValue);
                            }

                            if (jObject.containsKey("BILL_TIME")) {
                                String objValue = jObject.get("BILL_TIME").toString();
                                curItem.setBillTime(objValue);
                            }

                            if (jObject.containsKey("BILLS_PAYMENTAMOUNT")) {
                                String objValue = jObject.get("BILLS_PAYMENTAMOUNT").toString();
                                curItem.setAmount(objValue);
                            }

                            if (jObject.containsKey("BILLS_BANK_REF_NUMBER")) {
                                String objValue = jObject.get("BILLS_BANK_REF_NUMBER").toString();
                                curItem.setBankRefNumber(objValue);
                            }

                            if (jObject.containsKey("REPEAT_ALLOWED")) {
                                String objValue = jObject.get("REPEAT_ALLOWED").toString();
                                curItem.setRepeatAllowed(objValue);
                            } else {
                                curItem.setRepeatAllowed("");
                            }

                            if(jObject.containsKey("REPEAT_MSG")) {
                                String objValue = jObject.get("REPEAT_MSG").toString();
                                curItem.setRepeatMessage(objValue);
                            } else {
                                curItem.setRepeatMessage("");
                            }

                            historyItems.add(curItem);
                        }
                    }

                    // Runs on the UI thread. It refreshes the cards, shows the strip if needed and
                    // fetches the balance if it is still hidden.
                    getActivity().runOnUiThread(() -> refreshHistory());
                }
            }
        } else if(serviceCode.equalsIgnoreCase("getOperatorSeries")) {
            if (hasError()) {
                // A failed lookup leaves the operator empty and points the user to Modify, which
                // uses getOperCircle and the operator screen.
                showErrorOnUi("Could not fetch Operator / Circle \u2013 Use Modify to Select Manually");
            } else {
                // A successful lookup fills the operator and immediately requests the service
                // details.
                getActivity().runOnUiThread(() -> onOperatorFetched(responseData));
            }
        } else if(serviceCode.equalsIgnoreCase("getOperCircle")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> openOperatorScreen(responseData));
            }
        } else if(serviceCode.equalsIgnoreCase("billdeskBrowsPlanNew")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The plans reply is saved to ConfigStore before the plans screen opens, and the
                // chosen plan returns under plansRequestCode.
                getActivity().runOnUiThread(() -> openPlansScreen(responseData));
            }
        } else if(serviceCode.equalsIgnoreCase("billdeskindservicedetails")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // checkBillerStatus may block the biller, warn first or go straight to building
                // the form.
                getActivity().runOnUiThread(() -> checkBillerStatus(responseData));
            }
        } else if(serviceCode.equalsIgnoreCase("bpInstaPayFetchNew")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // parseDueList stores the due data and then sends billdeskInstaPay.
                getActivity().runOnUiThread(() -> parseDueList(responseData));
            }
        } else if(serviceCode.equalsIgnoreCase("billdeskInstaPay")) {
            // The MPIN-blocked check is case-insensitive because the message is upper-cased before
            // matching. Errors at steps other than "3" show the server message. At step "3", when
            // isFinalResponse() is false, the message is shown as a confirmation.
            if (hasError()) {
                if(responseData.containsKey("errorMessage") && (String.valueOf(responseData.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(responseData.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (!isFinalResponse()) {
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // A final error closes the open dialog before showing the result. Code "P"
                    // with a RefNo shows a pending result with details; any other code shows the
                    // message; a reply with no responseCode counts as "F".
                    dismissActiveDialog();

                    if (responseData.containsKey("responseCode")) {
                        if (String.valueOf(responseData.get("responseCode")).equalsIgnoreCase("P")) {
                            if (responseData.containsKey("RefNo")) {
                                buildResultDetails(responseData);
                                refNumber = String.valueOf(responseData.get("RefNo"));
                                showResult(String.valueOf(responseData.get("responseCode")), "Reference No :" + refNumber, responseData);
                            } else {
                                showResult(String.valueOf(responseData.get("responseCode")), getErrorMessage(), null);
                            }
                        } else {
                            showResult(String.valueOf(responseData.get("responseCode")), getErrorMessage(), null);
                        }
                    } else {
                        showResult("F", getErrorMessage(), null);
                    }
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                // Step "1" builds the confirm rows from the due data and the form, then opens the
                // confirm sheet.
                buildConfirmDetails();
                showConfirmSheetOnUi(detailList, responseData, false, bbpsFlag, serviceCode, "TRANSACTION");
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(responseData, serviceCode);
            } else {
                // On the final step, a RefNo together with an errorMessage is shown as a failure
                // that includes the reference. A RefNo alone uses the reply's responseCode, and no
                // RefNo at all gives the generic request-failed dialog.
                dismissActiveDialog();

                if (responseData.containsKey("RefNo")) {
                    if (responseData.containsKey("errorMessage")) {
                        String failedRefNumber = String.valueOf(responseData.get("RefNo"));
                        showResult("F", String.valueOf(responseData.get("errorMessage")) + "\nReference No :" + failedRefNumber, null);
                    } else {
                        buildResultDetails(responseData);
                        refNumber = String.valueOf(responseData.get("RefNo"));
                        showResult(String.valueOf(responseData.get("responseCode")), "Reference No :" + refNumber, responseData);
                    }
                } else {
                    showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if(serviceCode.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Set before the activity starts, so onResume sends normalizeWMSSession when the
                // user returns. TOKEN is forwarded only when the reply has one.
                investmentPending = true;

                Intent wmIntent = new Intent(getActivity(), InvestmentActivity.class);
                if (responseData.containsKey("TOKEN")) {
                    wmIntent.putExtra("TOKEN", String.valueOf(responseData.get("TOKEN")));
                }
                startActivity(wmIntent);
            }
        } else if(serviceCode.equalsIgnoreCase("normalizeWMSSession")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        } else if(serviceCode.equalsIgnoreCase("getGoldRenewAcntList")) {
            if(hasError()) {
                // respFrom "A" still opens the renewal screen, passing the server's message as
                // NORECORDS instead of showing an error.
                if (responseData.containsKey("respFrom") && String.valueOf(responseData.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent confirmScreen = new Intent(getActivity(), PostLanding.class);
                    confirmScreen.putExtra("OPEN", "GOLDRENEWREQ");
                    confirmScreen.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    confirmScreen.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(confirmScreen, AppConstants.CODE_90);
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                // AcntDtls is kept in AppState before the renewal screen opens.
                JSONArray tmpValue = (JSONArray) responseData.get("AcntDtls");
                AppState.setAccountDetails(tmpValue);

                Intent confirmScreen = new Intent(getActivity(), PostLanding.class);
                confirmScreen.putExtra("OPEN", "GOLDRENEWREQ");
                confirmScreen.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(confirmScreen, AppConstants.CODE_90);
            }
        } else if(serviceCode.equalsIgnoreCase("getCustBasicdtls")) {
            if(hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                if(responseData.containsKey("CUST_ADDR1")) {
                    // String.valueOf turns a JSON null into the text "null", and that text is
                    // skipped, so the field keeps its previous value.
                    if(!String.valueOf(responseData.get("CUST_ADDR1")).equals("null")) {
                        custAddr1 = String.valueOf(responseData.get("CUST_ADDR1"));
                    }
                }

                if(responseData.containsKey("CUST_ADDR2")) {
                    if(!String.valueOf(responseData.get("CUST_ADDR2")).equals("null")) {
                        custAddr2 = String.valueOf(responseData.get("CUST_ADDR2"));
                    }
                }

                if(responseData.containsKey("CUST_CITY")) {
                    if(!String.valueOf(responseData.get("CUST_CITY")).equals("null")) {
                        custCity = String.valueOf(responseData.get("CUST_CITY"));
                    }
                }

                if(responseData.containsKey("CUST_STATE")) {
                    if(!String.valueOf(responseData.get("CUST_STATE")).equals("null")) {
                        custState = String.valueOf(responseData.get("CUST_STATE"));
                    }
                }

                if(responseData.containsKey("CUST_PIN")) {
                    if(!String.valueOf(responseData.get("CUST_PIN")).equals("null")) {
                        custPin = String.valueOf(responseData.get("CUST_PIN"));
                    }
                }

                // The dialog's listener sends getSGBKYCDetails, whose reply is handled below.
                getActivity().runOnUiThread(() -> promptSovereign());
            }
        } else if(serviceCode.equalsIgnoreCase("getSGBKYCDetails")) {
            if(hasError()) {
                // respFrom "T" opens the SGB screen with the server message as TRANCH_CLOSED and
                // the PAN from the reply.
                if (responseData.containsKey("respFrom") && String.valueOf(responseData.get("respFrom")).equalsIgnoreCase("T")) {
                    Intent confirmScreen = new Intent(getActivity(), PostLanding.class);
                    confirmScreen.putExtra("OPEN", "SOVGOLDBOND");
                    confirmScreen.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    confirmScreen.putExtra("TRANCH_CLOSED", getErrorMessage());
                    confirmScreen.putExtra("PAN_NUM", String.valueOf(responseData.get("pan")));
                    startActivity(confirmScreen);
                } else {
                    showFinishMessageOnUi(getErrorMessage());
                }
            } else {
                // A missing key yields the text "null" through String.valueOf, and that text is
                // passed as the extra's value.
                String panNum = String.valueOf(responseData.get("pan"));
                String emailId = String.valueOf(responseData.get("emailId"));
                String dob = String.valueOf(responseData.get("dob"));
                String appGender = String.valueOf(responseData.get("applicantGender"));
                String appCategory = String.valueOf(responseData.get("applicantCategory"));
                String totalGrams = String.valueOf(responseData.get("totalGrams"));
                String totalSGBGrams = String.valueOf(responseData.get("totalSGBGrams"));
                String startDate = String.valueOf(responseData.get("trancheStartDate"));
                String issuePrice = String.valueOf(responseData.get("issuePriceOnline"));
                String endDate = String.valueOf(responseData.get("trancheEndDate"));
                String trancheNo = String.valueOf(responseData.get("trancheNo"));

                String investId = "";
                if(responseData.containsKey("investId")) {
                    investId = String.valueOf(responseData.get("investId"));
                }

                // Four lists are stored in AppState before the SGB screen opens.
                JSONArray tmpValue = (JSONArray) responseData.get("relList");
                AppState.setTokens(tmpValue);
                tmpValue = (JSONArray) responseData.get("depList");
                AppState.setDepositList(tmpValue);
                tmpValue = (JSONArray) responseData.get("stateList");
                AppState.setStateList(tmpValue);
                tmpValue = (JSONArray) responseData.get("countryList");
                AppState.setCountryList(tmpValue);

                Intent startLanding = new Intent(getActivity(), PostLanding.class);
                startLanding.putExtra("OPEN", "SOVGOLDBOND");
                startLanding.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                startLanding.putExtra("PAN_NUM", panNum);
                startLanding.putExtra("EMAIL_ID", emailId);
                startLanding.putExtra("DOB", dob);
                startLanding.putExtra("GENDER", appGender);
                startLanding.putExtra("CATEGORY", appCategory);
                startLanding.putExtra("TOTALGRAMS", totalGrams);
                startLanding.putExtra("TRANCHESTARTDATE", startDate);
                startLanding.putExtra("ISSUEPRICEONLINE", issuePrice);
                startLanding.putExtra("TRANCHDUEDATE", endDate);
                startLanding.putExtra("TRANCHNUMBER", trancheNo);
                startLanding.putExtra("INVESTID", investId);
                startLanding.putExtra("TOTALSGBGRAMS", totalSGBGrams);
                startLanding.putExtra("CUST_ADDR1", custAddr1);
                startLanding.putExtra("CUST_ADDR2", custAddr2);
                // The city is sent under the key CUST_ADDR3.
                startLanding.putExtra("CUST_ADDR3", custCity);
                startLanding.putExtra("CUST_STATE", custState);
                startLanding.putExtra("CUST_PIN", custPin);
                startActivityForResult(startLanding, AppConstants.CODE_90);
            }
        } else if(serviceCode.equalsIgnoreCase("generateFinTxnOtp")) {
            if(hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    private void onAddClick(DialogInterface dialog, int which) {
    }

    private void hideBalanceAndPrefill() {
        balanceLayout.setVisibility(View.GONE);
        balanceValue.setText("");

        // DB holds "mobile|amount" and is applied only while the mobile field is empty. The mobile
        // number is set first because setting it clears the amount through the watcher.
        if (getArguments().containsKey("DB") && String.valueOf(mobileInput.getText()).equalsIgnoreCase("")) {
            String tmpValue = getArguments().getString("DB");
            String[] arrData = tmpValue.split("\\|");

            mobileInput.setText(arrData[0]);
            amountInput.setText(arrData[1]);
        }
    }

    private void showBalance(JSONObject responseData) {
        balanceLayout.setVisibility(View.VISIBLE);

        // validateRequest later parses the amount from this same text with stripAmountFormatting.
        String tmpValue = " ` " + formatAmount(String.valueOf(responseData.get("AvailBal")));

        balanceValue.setText(tmpValue);

        if (getArguments().containsKey("DB") && String.valueOf(mobileInput.getText()).equalsIgnoreCase("")) {
            tmpValue = getArguments().getString("DB");
            String[] arrData = tmpValue.split("\\|");

            mobileInput.setText(arrData[0]);
            amountInput.setText(arrData[1]);
        }
    }

    /**
     * Reached when a plain history load fails. The balance is requested only if it is not already
     * shown.
     */
    private void fetchBalanceIfHidden() {
        if(balanceLayout.getVisibility() == View.GONE) {
            validateRequest("getAccountBalance");
        }
    }

    /**
     * Called after the history branch refills historyItems. The strip becomes visible only when
     * there is at least one card, and the balance is fetched if still hidden.
     */
    private void refreshHistory() {
        historyAdapter.notifyDataSetChanged();

        if(historyItems.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
        }

        if(balanceLayout.getVisibility() == View.GONE) {
            validateRequest("getAccountBalance");
        }
    }

    private void onOperatorFetched(JSONObject responseData) {
        // Shows "BILLERID-CIRCLENAME". This does not trigger the mobile watcher because that
        // watcher is attached to the mobile field only.
        operatorInput.setText(String.valueOf(responseData.get("BILLERID")) + "-" + String.valueOf(responseData.get("CIRCLENAME")));

        circleName = String.valueOf(responseData.get("CIRCLENAME"));
        circleId = String.valueOf(responseData.get("CIRCLEID"));
        operatorBillerId = String.valueOf(responseData.get("BILLERID"));

        validateRequest("billdeskindservicedetails");
    }

    private void openOperatorScreen(JSONObject responseData) {
        // The reply is saved to ConfigStore before the operator screen opens; the choice returns
        // under operatorRequestCode.
        ConfigStore.saveOperator(responseData);

        Intent operatorScreen = new Intent(getActivity(), MobileRechargeOperator.class);
        operatorScreen.putExtra("MOBILE_NUMBER", String.valueOf(mobileInput.getText()));
        operatorScreen.putExtra("OPERATOR_NAME", operatorBillerId);
        operatorScreen.putExtra("CIRCLE_NAME", circleName);
        operatorScreen.putExtra("BILLER_ID", operatorBillerId);
        operatorScreen.putExtra("CIRCLE_ID", circleId);
        startActivityForResult(operatorScreen, operatorRequestCode);
    }

    private void openPlansScreen(JSONObject responseData) {
        ConfigStore.savePlans(responseData);

        Intent plansScreen = new Intent(getActivity(), MobilePlans.class);
        startActivityForResult(plansScreen, plansRequestCode);
    }

    /**
     * BILLS_ALERT is itself JSON text and is parsed to read BILLER_ALLOWED. "STOP" ends the screen
     * with a message, "WARNING" asks first, and anything else, including a missing key or a parse
     * failure, builds the form directly.
     */
    private void checkBillerStatus(JSONObject responseData) {
        String tmpValue;

        if(responseData.containsKey("BILLS_ALERT")) {
            String alertValue = String.valueOf(responseData.get("BILLS_ALERT"));
            JSONParser parser = new JSONParser();
            try {
                tmpValue = String.valueOf(((JSONObject) parser.parse(alertValue)).get("BILLER_ALLOWED"));
            } catch (ParseException e) {
                tmpValue = "";
            }
        } else {
            tmpValue = "";
        }

        if(!tmpValue.equalsIgnoreCase("") && tmpValue.equalsIgnoreCase("STOP")) {
            String message = "This biller is currently in inactive status. Please try again later";
            showFinishMessageOnUi(message);
        } else if(!tmpValue.equalsIgnoreCase("") && tmpValue.equalsIgnoreCase("WARNING")) {
            String message = "This biller is currently in fluctuating status. Chances of your payment being successful are low";
            showDisclaimerDialog(responseData, message);
        } else {
            fillServiceForm(responseData);
        }
    }

    private void parseDueList(JSONObject responseData) {
        // Kept as dueRefNo and sent as DUE_REF_NUMBER with billdeskInstaPay.
        dueRefNo = String.valueOf(responseData.get("RefNo"));

        JSONArray dataList = (JSONArray) responseData.get("DUELIST");

        // Each DUELIST entry overwrites every field, so only the last entry's values remain. A
        // missing or empty list keeps the values from any earlier reply.
        if(dataList != null && dataList.size() > 0) {
            for(Object obj: dataList) {
                JSONObject jObject = (JSONObject) obj;

                // A BBPS entry sets transferType to "4". bbpsFlag and transferType both follow
                // each entry.
                if(jObject.containsKey("BILLS_BBPS") && jObject.get("BILLS_BBPS").toString().equalsIgnoreCase("Y")) {
                    bbpsFlag = true;
                    transferType = "4";
                } else {
                    bbpsFlag = false;
                    transferType = "2";
                }

                if(jObject.containsKey("BILLS_EARLY_DISCOUNT")) {
                    earlyDiscount = jObject.get("BILLS_EARLY_DISCOUNT").toString();
                } else {
                    earlyDiscount = "NA";
                }

                if(jObject.containsKey("COU_CONV_FEE")) {
                    couConvFee = jObject.get("COU_CONV_FEE").toString();
                } else {
                    couConvFee = "NA";
                }

                if(jObject.containsKey("REFERENCE_ID")) {
                    paymentId = jObject.get("REFERENCE_ID").toString();
                } else {
                    paymentId = "NA";
                }

                // A BILLS_AMOUNT of "" or "0" is stored as "0".
                if(jObject.containsKey("BILLS_AMOUNT") && !jObject.get("BILLS_AMOUNT").toString().equalsIgnoreCase("") && !jObject.get("BILLS_AMOUNT").toString().equalsIgnoreCase("0")) {
                    billAmount =  jObject.get("BILLS_AMOUNT").toString();
                } else {
                    billAmount = "0";
                }

                if(jObject.containsKey("BILLS_DUE_DAYS_BEFORE")) {
                    dueDaysBefore = jObject.get("BILLS_DUE_DAYS_BEFORE").toString();
                } else {
                    dueDaysBefore = "NA";
                }

                // Only "Y", in any case, is kept, and it is stored as the reply wrote it; other
                // values become "".
                if(jObject.containsKey("PARTIALPAY") && jObject.get("PARTIALPAY").toString().equalsIgnoreCase("Y")) {
                    partialPay = jObject.get("PARTIALPAY").toString();
                } else {
                    partialPay = "";
                }

                if(jObject.containsKey("CUST_CONV_FEE")) {
                    custConvFee =  jObject.get("CUST_CONV_FEE").toString();
                } else {
                    custConvFee = "0";
                }

                if(jObject.containsKey("BILLS_DISPLAY_LABEL")) {
                    displayLabel = jObject.get("BILLS_DISPLAY_LABEL").toString();
                } else {
                    displayLabel = "NA";
                }

                if(jObject.containsKey("BILLER_ID")) {
                    billerCode = jObject.get("BILLER_ID").toString();
                } else {
                    billerCode = "NA";
                }

                if(jObject.containsKey("BILLS_AUTH_DTLS_PAY")) {
                    authPayDetails = jObject.get("BILLS_AUTH_DTLS_PAY").toString();
                } else {
                    authPayDetails = "NA";
                }

                if(jObject.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                    authenticatorDetails = jObject.get("BILLS_AUTHENTICATORS_DETAILS").toString();
                } else {
                    authenticatorDetails = "NA";
                }

                if(jObject.containsKey("BILLS_SERVICE_NAME")) {
                    serviceName = jObject.get("BILLS_SERVICE_NAME").toString();
                } else {
                    serviceName = "NA";
                }

                if(jObject.containsKey("BILLS_ACC_AMT_FRONT")) {
                    accAmountFront = jObject.get("BILLS_ACC_AMT_FRONT").toString();
                } else {
                    accAmountFront = "NA";
                }

                if(jObject.containsKey("NET_BILL_AMOUNT")) {
                    netBillAmount = jObject.get("NET_BILL_AMOUNT").toString();
                } else {
                    netBillAmount = "NA";
                }

                if(jObject.containsKey("BOU_CONV_FEE")) {
                    bouConvFee = jObject.get("BOU_CONV_FEE").toString();
                } else {
                    bouConvFee = "NA";
                }

                if(jObject.containsKey("BILLS_EARLY_BILL_AMOUNT")) {
                    earlyBillAmount = jObject.get("BILLS_EARLY_BILL_AMOUNT").toString();
                } else {
                    earlyBillAmount = "NA";
                }

                if(jObject.containsKey("BILLS_AUTHENTICATORS_ADD_VALUE")) {
                    authAddValue = jObject.get("BILLS_AUTHENTICATORS_ADD_VALUE").toString();
                } else {
                    authAddValue = "NA";
                }

                if(jObject.containsKey("BILLS_AUTHENTICATORS_ADD_NAME")) {
                    authAddName = jObject.get("BILLS_AUTHENTICATORS_ADD_NAME").toString();
                } else {
                    authAddName = "NA";
                }

                if(jObject.containsKey("TOTAL_DEBIT_AMOUNT")) {
                    totalDebit = jObject.get("TOTAL_DEBIT_AMOUNT").toString();
                } else {
                    totalDebit = "NA";
                }

                if(jObject.containsKey("LATE_PYMT_CHARGES")) {
                    latePayCharges = jObject.get("LATE_PYMT_CHARGES").toString();
                } else {
                    latePayCharges = "NA";
                }

                if(jObject.containsKey("BILL_ID")) {
                    billId = jObject.get("BILL_ID").toString();
                } else {
                    billId = "";
                }
            }
        }

        // Sent even when the list was empty. validateRequest has no checks for billdeskInstaPay,
        // so it always reaches requestService.
        validateRequest("billdeskInstaPay");
    }

    /**
     * The dialog cannot be cancelled. Its listener ignores the message it passes and sends
     * getSGBKYCDetails.
     */
    private void promptSovereign() {
        SovereignDialog sovereignDialog = SovereignDialog.newInstance();
        sovereignDialog.setListener(messageValue -> onSgbKycFetched(messageValue));
        sovereignDialog.setCancelable(false);
        sovereignDialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    private void onSgbKycFetched(String messageValue) {
        validateRequest("getSGBKYCDetails");
    }

    /**
     * PROCEED on the warning builds the form just as a non-warned biller would.
     */
    private void onProceedConfirmed(JSONObject responseData, DialogInterface dialog, int which) {
        fillServiceForm(responseData);
    }

    /**
     * CANCEL on the warning closes the whole activity.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    private void showConfirmDialog(String message, JSONObject responseData) {
        Dialog confirmDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("PROCEED", (dialog, which) -> onProceedConfirmed(responseData, dialog, which))
                .setNegativeButton("CANCEL", (dialog, which) -> onCancelConfirmed(dialog, which))
                .setCancelable(false)
                .show();

        // FLAG_SECURE keeps the dialog window out of screenshots and screen recordings when
        // AppState.flagT2 is set.
        if(AppState.flagT2) {
            confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showDisclaimerDialog(final JSONObject responseData, final String message){
        try {
            // Skipped when the fragment is no longer attached or the activity is closing; any
            // exception is only recorded.
            if(getActivity()!=null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showConfirmDialog(message, responseData));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rebuilds the service form from a service-details reply and resets the amount and the request
     * parameters. SERVICEHEADER and SERVICEPAYMENT must both be present, because their sizes are
     * read without a null check.
     */
    public void fillServiceForm(JSONObject responseData) {
        amountInput.setText("");

        paramName = "";
        selectedValue = "";
        addParam = "";

        JSONArray dataList = (JSONArray) responseData.get("SERVICEHEADER");
        serviceHeaderCount = dataList.size();
        serviceIndex = 0;
        serviceNames = new String[serviceHeaderCount];
        minAmounts = new String[serviceHeaderCount];
        serviceCodes = new String[serviceHeaderCount];
        nickNames = new String[serviceHeaderCount];
        onBalanceRefresh = new String[serviceHeaderCount];

        // only the first service header is read
        if(dataList.size() > 0) {
            JSONObject jObject = (JSONObject) dataList.get(0);

            serviceNames[serviceIndex] = jObject.get("BILLS_SERVICE_NAME").toString().trim();
            minAmounts[serviceIndex] = jObject.get("BILLS_PAY_MIN_AMOUNT").toString().trim();
            serviceCodes[serviceIndex] = jObject.get("BILLS_SERVICE_CODE").toString().trim();
            nickNames[serviceIndex] = jObject.get("BILLS_NICK_NAME").toString().trim();
            onBalanceRefresh[serviceIndex] = jObject.get("BILLS_PAY_ADDRESS1").toString().trim();
            fetchNPay = jObject.get("BILLS_FETCH_N_PAY").toString().trim();

            // A browse-plan biller starts with the amount disabled. PLAN_MANT "Y" sets
            // planMantFlag to "1", so ADD_VALUE comes from the chosen plan.
            if(jObject.containsKey("BILLS_BROWSE_PLAN")) {
                browsePlan = String.valueOf(jObject.get("BILLS_BROWSE_PLAN"));
                amountInput.setEnabled(false);

                if(jObject.containsKey("BILLS_PLAN_MANT") && jObject.get("BILLS_PLAN_MANT").toString().equalsIgnoreCase("Y")) {
                    planMantFlag = "1";
                } else {
                    planMantFlag = "0";
                }
            } else {
                planMantFlag = "0";
            }

            // The amount is editable only when ACC_AMT_FRONT is exactly "Y" and planMantFlag is
            // not "1". For example, ACC_AMT_FRONT "Y" with PLAN_MANT "Y" leaves it disabled, and
            // only the plans screen can fill it.
            if(jObject.containsKey("BILLS_ACC_AMT_FRONT") && jObject.get("BILLS_ACC_AMT_FRONT").toString().equals("Y") && !planMantFlag.equalsIgnoreCase("1")) {
                amountInput.setEnabled(true);
            } else {
                amountInput.setEnabled(false);
            }

            serviceIndex++;
        }

        dataList = (JSONArray) responseData.get("SERVICEPAYMENT");
        paymentFieldCount = dataList.size();
        serviceIndex = 0;

        // Fresh arrays replace the shared static ones, and builtFields records them so
        // onDestroyView can tell they belong to this instance.
        inputFields = null;
        debitSpinners = null;
        detailFields = null;
        infoIcons = null;
        inputFields = new CustomEditText[paymentFieldCount];
        debitSpinners = new Spinner[paymentFieldCount];
        detailFields = new CustomEditText[paymentFieldCount];
        infoIcons = new ImageView[paymentFieldCount];
        builtFields = inputFields;

        inputTypes = null;
        validRegexes = null;
        fieldLabels = null;
        fieldNames = null;
        fieldRemarks = null;
        inputTypes = new String[paymentFieldCount];
        validRegexes = new String[paymentFieldCount];
        fieldLabels = new String[paymentFieldCount];
        fieldNames = new String[paymentFieldCount];
        fieldRemarks = new String[paymentFieldCount];

        dynamicLayout.removeAllViews();

        // View ids count up from this start, one per SERVICEPAYMENT entry, including entries that
        // build no view.
        int viewCounter = 123468;

        LinearLayout.LayoutParams objParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setLayoutParams(objParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams fieldParams = null;

        // fieldCounter and serviceIndex each advance once per entry, so both name the same slot in
        // every array.
        int fieldCounter = -1;

        for(Object obj: dataList) {
            JSONObject jObject = (JSONObject) obj;

            inputTypes[serviceIndex] = jObject.get("BILLS_INPUT_TYPE").toString().trim();
            validRegexes[serviceIndex] = jObject.get("BILLS_VALID_REGEX").toString().trim();
            fieldLabels[serviceIndex] = jObject.get("BILLS_DISPLAY_LABEL").toString().trim();
            fieldNames[serviceIndex] = jObject.get("BILLS_FIELD_NAME").toString().trim();
            fieldRemarks[serviceIndex] = jObject.get("BILLS_REMARKS").toString().trim();

            // The first entry's label becomes PARAM_NAME, and each later entry overwrites
            // ADD_PARAM, so the last one wins.
            if(serviceIndex==0) {
                paramName = fieldLabels[serviceIndex];
            } else {
                addParam = fieldLabels[serviceIndex];
            }

            fieldCounter++;
            viewCounter++;

            try {
                // Only types 1 to 4 get a view; any other type leaves a null slot, which
                // validateRequest skips.
                if(inputTypes[serviceIndex].equalsIgnoreCase("1") || inputTypes[serviceIndex].equalsIgnoreCase("2") || inputTypes[serviceIndex].equalsIgnoreCase("3") || inputTypes[serviceIndex].equalsIgnoreCase("4")) {
                    fieldParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    inputFields[fieldCounter] = new CustomEditText(getContext());
                    inputFields[fieldCounter].setLayoutParams(fieldParams);
                    inputFields[fieldCounter].setSingleLine();
                    inputFields[fieldCounter].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    inputFields[fieldCounter].setId(viewCounter);

                    // The first field takes focus, even though its box is hidden further down.
                    if (fieldCounter == 0) {
                        inputFields[fieldCounter].requestFocus();
                    }

                    // Type 1 uses the phone keypad, type 2 a decimal number pad, and types 3 and 4
                    // plain text.
                    if(inputTypes[fieldCounter].equalsIgnoreCase("1")) {
                        inputFields[fieldCounter].setInputType(InputType.TYPE_CLASS_PHONE);
                    } else if(inputTypes[fieldCounter].equalsIgnoreCase("2")) {
                        inputFields[fieldCounter].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else {
                        inputFields[fieldCounter].setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    inputFields[fieldCounter].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                    // Typed fields keep their index in the tag, so the touch listener can find
                    // their remarks.
                    if(inputTypes[serviceIndex].equalsIgnoreCase("1") || inputTypes[serviceIndex].equalsIgnoreCase("2") || inputTypes[serviceIndex].equalsIgnoreCase("3")) {
                        inputFields[fieldCounter].setTag(fieldCounter);
                        inputFields[fieldCounter].setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                try {
                                    String stringId = v.getTag().toString();

                                    int clickTag = 0;
                                    if (stringId != null) {
                                        clickTag = Integer.parseInt(stringId);
                                    }

                                    // a tap on the right-hand drawable shows the field's remarks
                                    if(event.getAction() == MotionEvent.ACTION_UP) {
                                        // getCompoundDrawables()[2] is the right-hand drawable.
                                        // When there is none, the null access is caught and false
                                        // is returned, so the touch is handled normally.
                                        if(event.getRawX() >= (inputFields[clickTag].getRight() - inputFields[clickTag].getCompoundDrawables()[2].getBounds().width())) {
                                            showErrorOnUi(fieldRemarks[clickTag]);

                                            return true;
                                        }
                                    }
                                } catch (Exception obExc) {
                                }

                                return false;
                            }
                        });
                    } else {
                        // Type 4 is a pick-list. Typing is disabled, a down arrow is shown, and
                        // lifting the finger opens the choices and consumes the touch.
                        inputFields[fieldCounter].setKeyListener(null);
                        inputFields[fieldCounter].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_down, 0);
                        inputFields[fieldCounter].setTag(fieldCounter);
                        inputFields[fieldCounter].setOnTouchListener((v, event) -> {
                            try {
                                String stringId = v.getTag().toString();

                                int clickTag = 0;
                                if (stringId != null) {
                                    clickTag = Integer.parseInt(stringId);
                                }

                                if(event.getAction() == MotionEvent.ACTION_UP) {
                                    showServiceChoices(clickTag);

                                    return true;
                                }
                            } catch (Exception obExc) {
                            }

                            return false;
                        });
                    }

                    LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 60 is in raw pixels, since setMargins does not convert from dp.
                    boxParams.setMargins(0, 60, 0, 0);

                    final TextInputLayout curField = new TextInputLayout(getActivity(), null, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
                    curField.setHint(fieldLabels[serviceIndex]);
                    curField.setBoxBackgroundColor(getResources().getColor(R.color.edit_textbg));

                    // Only typed fields show their remarks as helper text under the box.
                    if(inputTypes[serviceIndex].equalsIgnoreCase("1") || inputTypes[serviceIndex].equalsIgnoreCase("2") || inputTypes[serviceIndex].equalsIgnoreCase("3")) {
                        curField.setHelperText(fieldRemarks[serviceIndex]);
                    }

                    curField.setLayoutParams(boxParams);
                    curField.addView(inputFields[fieldCounter], fieldParams);

                    // The first field's box is hidden, which is why validateRequest starts its
                    // checks at index 1.
                    if(fieldCounter==0) {
                        curField.setVisibility(View.GONE);
                    }
                    mainLayout.addView(curField);
                }
            } catch (Exception objExc) {
            }

            serviceIndex++;
        }

        // All generated boxes sit in one vertical layout, added once after the loop.
        dynamicLayout.addView(mainLayout);
        dynamicLayout.setVisibility(View.VISIBLE);
    }

    /**
     * For a pick-list field, validRegexes holds "code|text" items separated by tildes. For
     * example, "01|Alpha~02|Beta" lists Alpha and Beta and maps Alpha to "01". An item without "|"
     * is shown as-is with no code mapped.
     */
    public void showServiceChoices(final int curIndex) {
        try {
            final List<String> listItems = new ArrayList<>();

            final String[] srvList = validRegexes[curIndex].split("\\~");
            for (int counter = 0; counter < srvList.length; counter++) {
                if(srvList[counter].contains("|")) {
                    String[] arrData = srvList[counter].split("\\|");
                    listItems.add(arrData[1]);
                    choiceMap.put(arrData[1], arrData[0]);
                } else {
                    listItems.add(srvList[counter]);
                }
            }
            final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);

            Dialog confirmDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(fieldLabels[curIndex])
                    .setPositiveButton("Cancel", (dialog, which) -> onAddClick(dialog, which))
                    .setSingleChoiceItems(items, selectedChoice, (dialog, which) -> {
                        String tmpValue = String.valueOf(items[which]);
                        inputFields[curIndex].setText(tmpValue);
                        selectedValue = choiceMap.get(listItems.get(which));
                        selectedChoice = which;
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .show();

            if(AppState.flagT2) {
                confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception obExc) {
            FirebaseCrashlytics.getInstance().recordException(obExc);
        }
    }

    /**
     * Rows for the confirm sheet: debit account, biller, service, one row per authenticator value,
     * net bill, convenience fee and amount. fieldLabels must have at least as many entries as
     * there are authenticator values.
     */
    public final void buildConfirmDetails() {
        detailList.clear();

        HashMap<String, String> curMap = new HashMap<>();
        curMap.put("LABEL", getResources().getString(R.string.from));
        curMap.put("VALUE", String.valueOf(debitAccountInput.getText()));
        curMap.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        detailList.add(curMap);

        curMap = new HashMap<>();
        curMap.put("LABEL", getResources().getString(R.string.biller_id));
        curMap.put("VALUE", billerCode);
        detailList.add(curMap);

        curMap = new HashMap<>();
        curMap.put("LABEL", getResources().getString(R.string.bills_service_name));
        curMap.put("VALUE", serviceName);
        detailList.add(curMap);

        final String[] authValue = authenticatorDetails.split("\\~");

        // Each value is labelled by the form label at the same index; for example, "A~B" takes
        // labels 0 and 1.
        for (int counter=0; counter< authValue.length; counter++) {
            curMap = new HashMap<>();
            curMap.put("LABEL", fieldLabels[counter]);
            curMap.put("VALUE", authValue[counter]);
            detailList.add(curMap);
        }

        curMap = new HashMap<>();
        curMap.put("LABEL", getResources().getString(R.string.net_bill_amount));
        curMap.put("VALUE", netBillAmount);
        // AMT "1" marks the rows whose values are amounts.
        curMap.put("AMT", "1");
        detailList.add(curMap);

        curMap = new HashMap<>();
        curMap.put("LABEL", getResources().getString(R.string.cou_conv_fee));
        curMap.put("VALUE", couConvFee);
        curMap.put("AMT", "1");
        detailList.add(curMap);

        curMap = new HashMap<>();
        curMap.put("LABEL", getResources().getString(R.string.amount));
        curMap.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
        curMap.put("AMT", "1");
        detailList.add(curMap);
    }

    public final void buildResultDetails(JSONObject responseData) {
        detailList.clear();

        String message = (String) responseData.get("MESSAGE");

        String[] arrData = message.split("~");

        String[] firstArr = arrData[0].split("@@@");
        String[] secondArr = arrData[1].split("@@@");

        // One row is made per value. Extra labels are dropped, a value without a label becomes a
        // MSG row, and a label whose value is empty becomes a row with only LABEL.
        for(int counter=0; counter<secondArr.length; counter++) {
            try {
                HashMap<String, String> itemMap = new HashMap<>();
                itemMap.clear();

                if (firstArr.length > counter && firstArr[counter] != null && !firstArr[counter].equalsIgnoreCase("")) {
                    itemMap.put("LABEL", firstArr[counter]);
                }

                if (itemMap.containsKey("LABEL") && secondArr.length > counter && secondArr[counter] != null && !secondArr[counter].equalsIgnoreCase("")) {
                    itemMap.put("VALUE", secondArr[counter]);
                } else if (secondArr.length > counter && secondArr[counter] != null && !secondArr[counter].equalsIgnoreCase("")) {
                    itemMap.put("MSG", secondArr[counter]);
                }

                if (itemMap.size() > 0) {
                    detailList.add(itemMap);
                }
            } catch (Exception objExc) {
                FirebaseCrashlytics.getInstance().recordException(objExc);
            }
        }
    }

    /**
     * The dialog is built on the UI thread; a failure is only recorded.
     */
    public void showErrorDialog(final String errorMessage){
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(errorMessage));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showMessageDialog(String errorMessage) {
        Dialog messageDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(errorMessage)
                .setPositiveButton("OK", (dialog, which) -> onOkClick(dialog, which))
                .setCancelable(false)
                .show();

        if(AppState.flagT2) {
            messageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK posts a sticky ServiceRequestEvent carrying the fragment's SERVICE_CODE argument.
     */
    private void onOkClick(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /**
     * Status "S" is logged as SUCCESS and "P" as PENDING; every other status, including "F", is
     * logged as FAILED.
     */
    public final void logRechargeEvent(String status) {
        try {
            Bundle params = new Bundle();

            params.putString("SERVICE_CODE", "MOBILE_RECHARGE");
            params.putString("AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            params.putString("BILLER_ID", billerCode);

            if(status.equalsIgnoreCase("S")) {
                params.putString("STATUS", "SUCCESS");
            } else if(status.equalsIgnoreCase("P")) {
                params.putString("STATUS", "PENDING");
            } else {
                params.putString("STATUS", "FAILED");
            }

            analytics.logEvent("MOBILE_RECHARGE", params);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void showResult(final String status, final String message, final JSONObject responseData) {
        // Flags AppState to reload balances and accounts after any payment result.
        AppState.reloadBalances = true;
        AppState.reloadAccounts = true;

        String header = "Successful!!";
        String resultData;

        // Only a success with a reply carries result data, as "ref#@#transferType#@#MESSAGE".
        // Other statuses get an empty string and the header for pending or failed.
        if(status.equalsIgnoreCase("S")) {
            if(responseData != null) {
                resultData = refNumber + "#@#" + transferType + "#@#" + String.valueOf(responseData.get("MESSAGE"));
            } else {
                resultData = "";
            }
        } else {
            header = status.equalsIgnoreCase("P") ? "Payment in progress!" : "Sorry Try Again!";
            resultData = "";
        }

        // For example, a BBPS success with ref "R1" and message "M" posts "BBPS_TRF#@#R1#@#4#@#M".
        // A non-BBPS failure posts just "#@#".
        String transferCode = bbpsFlag ? "BBPS_TRF" : "";

        logRechargeEvent(status);
        // serviceCode here is the fragment's SERVICE_CODE argument. Inside addRequestParams and
        // onServiceResponse the parameter of the same name hides it.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, header, message, detailList, Boolean.FALSE, transferCode + "#@#" + resultData, null));
    }

    /**
     * Reads the number from the picked contact's data row, using the "data1" and "display_name"
     * columns.
     */
    public final void readContactNumber(Intent data) {
        Cursor cursor = null;
        try {
            Uri contactUri = data.getData();
            cursor = getContext().getContentResolver().query(contactUri, null, null, null, null);
            cursor.moveToFirst();
            getContext().getContentResolver();

            int numberIndex = cursor.getColumnIndex("data1");
            int nameIndex = cursor.getColumnIndex("display_name");

            // All non-digits are removed.
            String number = cursor.getString(numberIndex).replaceAll("\\D", "");
            cursor.getString(nameIndex);

            // keep only the last 10 digits of the contact's number
            String mobileNumber = number.length() > 10 ? number.substring(number.length() - 10, number.length()) : number;
            // For example, "001234567890" becomes "1234567890". Setting ten digits starts the
            // operator lookup through the watcher.
            mobileInput.setText(mobileNumber);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks the form for the named request and, if the checks pass, sends it. getAccountBalance
     * needs a debit account. The three operator and plan requests need a mobile number.
     * bpInstaPayFetchNew runs the full check below, and every other name is sent without checks.
     */
    public final void validateRequest(String requestName) {
        if(requestName.equalsIgnoreCase("getAccountBalance")) {
            if(debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                return;
            }
        } else if(!requestName.equalsIgnoreCase("getOperatorSeries") && !requestName.equalsIgnoreCase("billdeskBrowsPlanNew")
                && !requestName.equalsIgnoreCase("getOperCircle")) {
            if(requestName.equalsIgnoreCase("bpInstaPayFetchNew")) {
                // Index 0 is skipped because that dynamic field is hidden in fillServiceForm.
                // Types 1 to 3 must match their regex in full, since matches() anchors both ends,
                // and a regex that fails to compile counts as a mismatch. Every other type with a
                // view is a pick-list and only has to be non-empty; a slot with no view is skipped.
                for(int counter = 0; counter < paymentFieldCount; counter++) {
                    if(counter > 0 && inputFields[counter] != null) {
                        if(!inputTypes[counter].equalsIgnoreCase("1") && !inputTypes[counter].equalsIgnoreCase("2") && !inputTypes[counter].equalsIgnoreCase("3")) {
                            if(inputFields[counter].getText().toString().equalsIgnoreCase("")) {
                                showErrorOnUi("Please select " + fieldLabels[counter]);
                                return;
                            }
                        } else {
                            try {
                                String regex = validRegexes[counter];
                                String fieldValue = inputFields[counter].getText().toString();
                                if(!Pattern.compile(regex).matcher(fieldValue).matches()) {
                                    showErrorOnUi("Please check " + fieldLabels[counter]);
                                    return;
                                }
                            } catch (Exception e) {
                                showErrorOnUi("Please check " + fieldLabels[counter]);
                                return;
                            }
                        }
                    }
                }

                // After the dynamic fields, the checks run in order: account, mobile number,
                // amount, then balance. The first failure stops the request.
                if(debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                    return;
                }

                if(mobileInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter Mobile Number", mobileInput);
                    return;
                }

                if(amountInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Amount cannot be blank", amountInput);
                    return;
                }

                // An empty balance text means the balance was never loaded or its load failed, and
                // that is reported as insufficient.
                if(balanceValue.getText().toString().equalsIgnoreCase("")) {
                    showErrorOnUi("Insufficient Balance");
                    return;
                }

                // Non-numeric text in either field would throw from the BigDecimal constructor,
                // and nothing here catches it.
                BigDecimal amount = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));
                BigDecimal balance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceValue.getText())).trim());

                // compareTo less than 1 means the amount is zero or negative.
                if(amount.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Amount should be greater than zero", amountInput);
                    return;
                }

                // For example, an amount of 150 against a balance of 100.00 compares as 1 and is
                // rejected; an amount equal to the balance passes.
                if(amount.compareTo(balance) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ", amountInput);
                    return;
                }
            }
        } else if(mobileInput.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Enter Mobile Number", mobileInput);
            return;
        }

        requestService(requestName);
    }

    /**
     * Shows recent recharges as cards. items is the fragment's own historyItems list, so changes
     * made there appear after notifyDataSetChanged.
     */
    public static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        public final List<HistoryItem> items;
        public ServiceCallback callback;
        public Context context;

        public HistoryAdapter(List<HistoryItem> items, ServiceCallback callback, Context context) {
            this.items = items;
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            holder.mobileNumber.setText(" " + items.get(position).getMobileNumber());
            // Date and time are joined by "|".
            holder.date.setText(" " + items.get(position).getProcessDate() + "|" + items.get(position).getBillTime());
            holder.amount.setText("` " + items.get(position).getAmount());

            // The position is stored in the tag so the click listener reads it from the view it
            // receives. REPEAT sends that position, and VIEW_DTL sends the card's bank reference.
            holder.repeatLayout.setTag(Integer.valueOf(position));
            holder.repeatLayout.setOnClickListener(view -> {
                int itemPosition = (Integer) view.getTag();
                // Both card actions respect BankingBaseFragment.isClickAllowed() before calling
                // back.
                if (BankingBaseFragment.isClickAllowed()) {
                    callback.onAction("REPEAT", String.valueOf(itemPosition));
                }
            });

            holder.cardPayLayout.setTag(Integer.valueOf(position));
            holder.cardPayLayout.setOnClickListener(view -> {
                int itemPosition = (Integer) view.getTag();
                if (BankingBaseFragment.isClickAllowed()) {
                    callback.onAction("VIEW_DTL", items.get(itemPosition).getBankRefNumber());
                }
            });

            holder.mobileNumberLabel.setTypeface(AppState.titleTypeface);
            holder.mobileNumber.setTypeface(AppState.mediumTypeface);
            holder.dateLabel.setTypeface(AppState.titleTypeface);
            holder.date.setTypeface(AppState.titleTypeface);
            holder.amount.setTypeface(AppState.lightTypeface);
            holder.repeatLabel.setTypeface(AppState.titleTypeface);

            // The logo is loaded with a circular crop. If that call throws, it is tried once more
            // without the crop, and a second failure is only recorded.
            try {
                String logoUrl = items.get(position).getLogo();
                Picasso.get().load(logoUrl).transform(new CircleTransform()).into(holder.billerImage);
            } catch (Exception e) {
                try {
                    String logoUrl = items.get(position).getLogo();
                    Picasso.get().load(logoUrl).into(holder.billerImage);
                } catch (Exception e1) {
                    FirebaseCrashlytics.getInstance().recordException(e1);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_mobrechrge_history_adapter, parent, false);
            return new HistoryViewHolder(view);
        }

        /**
         * Holds the card's views so they are looked up once per row view rather than at each bind.
         */
        public final class HistoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView billerImage;
            public TextView mobileNumberLabel;
            public TextView dateLabel;
            public TextView repeatLabel;
            public TextView mobileNumber;
            public TextView date;
            public TextView amount;
            public RelativeLayout repeatLayout;
            public MaterialCardView cardPayLayout;

            public HistoryViewHolder(View view) {
                super(view);
                billerImage = (ImageView) view.findViewById(R.id.img_biller);
                mobileNumberLabel = (TextView) view.findViewById(R.id.lblmobileNumber);
                dateLabel = (TextView) view.findViewById(R.id.lbldate);
                repeatLabel = (TextView) view.findViewById(R.id.lblrepeat);
                mobileNumber = (TextView) view.findViewById(R.id.mobileNumber);
                date = (TextView) view.findViewById(R.id.date);
                amount = (TextView) view.findViewById(R.id.amount);
                repeatLayout = (RelativeLayout) view.findViewById(R.id.layoutRepeat);
                cardPayLayout = (MaterialCardView) view.findViewById(R.id.cardPayLayout);
            }
        }
    }

}

/*
 * Runs the screen for applying for a secured credit card against a deposit account. The user sets
 * a limit with a text field or a seek bar, then picks a deposit account from a spinner. On Proceed
 * the input is checked and a "getOneCardLienMark" request is sent; addRequestParams fills it for
 * the current flowStep, and onServiceResponse moves through step "1" (confirm sheet), step "2" and
 * the final step, which posts a PaymentResultEvent. The fields rangeValue, manualEntry,
 * seekTracking and lastValidAmount are shared by the watcher, the seek bar and the account picker
 * to keep the limit, the maximum and the slider in step. A Timer cycles a promo pager until
 * onDestroyView cancels it.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Acts as its own ServiceCallback, stored in listener and handed to the offer pager adapter, and
 * as the click listener for the amount scale labels and dividers.
 */
@SuppressWarnings("deprecation")
public class SecuredCreditCardFragment extends BankingBaseFragment implements ServiceCallback, View.OnClickListener {
    public TextView balanceLabel, infoLabel, debitLabel;
    public TextView balanceText, amountWordsText;
    public TextView  maxAmountView;
    public TextView minAmountView, titleText;
    public LinearLayout chooseDebitLayout;
    public LinearLayout balanceLayout, labelLayout, valueLayout, amountWordsLayout;
    public TextInputLayout limitLayout, debitLayout;
    public TextInputEditText limitInput, debitInput;
    public Spinner debitSpinner;
    public CheckBox termsCheckBox;
    public TextView termsLink;
    public AppCompatButton proceedButton;
    /**
     * Timer period for the offer carousel: after the first move at slideDelayMs (500 ms), the
     * pager advances every 5000 ms.
     */
    public final long slideIntervalMs = 5000;
    public final long slideDelayMs = 500;
    public SeekBar limitSeekBar;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so onProgressChanged ignores
     * the setProgress calls made by code and reacts only to a drag.
     */
    public boolean seekTracking = false;
    /**
     * Starts as the raw maxLimit argument, then holds the seek bar span (maximum minus minLimit)
     * once applyLimitProgress, amountWatcher or applyAccountSelection recompute it.
     */
    public String rangeValue = "";
    /**
     * The chosen account's principal rounded down to a multiple of 1000, set in
     * applyAccountSelection.
     */
    public String selectedAmount = "0";
    public ServiceCallback listener;
    public ArrayList<LanguageOption> offers;
    public ViewPager offerPager;
    /**
     * offerCount is the number of promo pages; currentOffer is the index the timer moves the pager
     * to next.
     */
    public int offerCount = 0, currentOffer=0;
    public LimitEnhancementFragment.OfferPagerAdapter offerAdapter;
    public Timer slideTimer;
    public LinearLayout dotsLayout;
    public ImageView[] dots;
    public String panNumber = "";
    public String aadhaarNumber = "";
    public String customerAge = "";
    public String constitution = "";
    public String hintText = "";
    public int pendingIndex = -1;
    public String lastInput = "";
    /**
     * Set when the limit field gains focus or a drag gives a positive step, and cleared when an
     * account is applied or the slider drops under 1000; while set, every edit clears the account
     * and resets the maximum to maxLimit.
     */
    public boolean manualEntry = false;
    /**
     * Balance text with formatting stripped, taken on Proceed and sent as fd_balance in the
     * analytics event.
     */
    public  String fdBalance="";
    /**
     * Number of digits in the shown maximum beyond three, e.g. "47000" gives 2 and "900" gives 0.
     */
    public int decimalDigits =0;
    /**
     * Last limit text that did not exceed the shown maximum; it is put back when the user types a
     * larger amount.
     */
    public  String lastValidAmount ="";

    /**
     * Label/value rows shown in the confirm sheet and passed with the PaymentResultEvent; rebuilt
     * by buildResultRows and again on final success.
     */
    public ArrayList<HashMap<String, String>> resultRows = new ArrayList<>();

    public SecuredCreditCardFragment() {

    }

    /**
     * Read from the arguments and used to tag the ServiceRequestEvent and PaymentResultEvent
     * posts.
     */
    public String serviceCode = "";

    @Override
    public void onAction(String reqType, String msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before any view exists so the offer adapter built in onViewCreated receives a
        // non-null callback.
        listener = this;

        return inflater.inflate(R.layout.lc_secured_credit_card, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The arguments bundle must be present; SERVICE_CODE, pan, adhaar, age, constitution,
        // hint, minLimit and maxLimit are all read from it.
        serviceCode = getArguments().getString("SERVICE_CODE");

        balanceLabel = view.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.fontMedium);
        balanceText = view.findViewById(R.id.avlbalance);
        balanceText.setTypeface(AppState.fontBold);
        balanceLayout = view.findViewById(R.id.balanceLayout);

        limitLayout = view.findViewById(R.id.limit);
        limitLayout.setTypeface(AppState.fontRegular);
        limitInput = view.findViewById(R.id.edt_limit);

        debitLabel = view.findViewById(R.id.lblchooseDebitAc);
        debitLabel.setTypeface(AppState.fontLight);
        infoLabel = view.findViewById(R.id.lblinfo);
        infoLabel.setTypeface(AppState.fontMedium);

        debitInput = view.findViewById(R.id.edt_debitAc);
        debitLayout = view.findViewById(R.id.debitAc);
        debitLayout.setTypeface(AppState.fontRegular);
        debitSpinner = view.findViewById(R.id.debitSpinner);
        // With no key listener the field cannot be typed into; a touch opens the account spinner
        // instead.
        debitInput.setKeyListener(null);
        debitInput.setOnTouchListener((v, e) -> onDebitAccountTouch(v, e));
        debitInput.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardOnFocus(v, hasFocus));

        amountWordsLayout = view.findViewById(R.id.amountWordsLayout);
        amountWordsText = view.findViewById(R.id.lblamountWords);
        amountWordsText.setTypeface(AppState.fontSemiBold);
        titleText = view.findViewById(R.id.lblscreen_title);
        titleText.setTypeface(AppState.fontSemiBold);
        chooseDebitLayout = view.findViewById(R.id.choosedebitlay);
        chooseDebitLayout.setOnClickListener(v -> onChooseDebitClick(v));

        valueLayout = view.findViewById(R.id.valueLayout);
        labelLayout = view.findViewById(R.id.labelLayout);

        panNumber = getArguments().getString("pan");

        aadhaarNumber = getArguments().getString("adhaar");

        customerAge = getArguments().getString("age");

        constitution = getArguments().getString("constitution");

        hintText = getArguments().getString("hint");

        // If maxLimit or minLimit does not parse, the exception is caught and ignored, leaving the
        // slider rows visible and the words text unset.
        try {

            rangeValue = getArguments().getString("maxLimit");

            // A maxLimit of exactly 30000 hides the slider and both scale rows; amountWatcher
            // shows them again on a manual edit.
            if (Integer.parseInt(rangeValue)==30000) {
                // the seek bar field is assigned further below, so look the view up here
                view.findViewById(R.id.targetlimit).setVisibility(View.GONE);
                labelLayout.setVisibility(View.GONE);
                valueLayout.setVisibility(View.GONE);
            }

            amountWordsLayout.setVisibility(View.VISIBLE);
            // The words line starts from minLimit; amountWatcher replaces it on later edits.
            String amamountWordsValue =
                    AmountInWords.toWords(stripAmountFormatting(getArguments().getString("minLimit")));
            amountWordsText.setText(amamountWordsValue);
        } catch (Exception _e) {
        }

        termsCheckBox = view.findViewById(R.id.termsCondition);
        termsLink = view.findViewById(R.id.terms);
        termsLink.setTypeface(AppState.fontLink);
        termsLink.setTypeface(AppState.fontLink);
        termsLink.setOnClickListener(v -> onTermsClick(v));

        // The scale has six labels: formatted minLimit, four fixed steps, and maxLimit rounded
        // down to a multiple of 1000.
        minAmountView = view.findViewById(R.id.label1);
        TextView amountView = view.findViewById(R.id.label2);
        TextView amountView1 = view.findViewById(R.id.label3);
        TextView amountView2 = view.findViewById(R.id.label4);
        TextView amountView3 = view.findViewById(R.id.label5);
        maxAmountView = view.findViewById(R.id.label6);
        minAmountView.setTypeface(AppState.fontRegular);
        amountView.setTypeface(AppState.fontRegular);
        amountView1.setTypeface(AppState.fontRegular);
        amountView2.setTypeface(AppState.fontRegular);
        amountView3.setTypeface(AppState.fontRegular);
        maxAmountView.setTypeface(AppState.fontRegular);

        minAmountView.setText(BankingBaseFragment.formatAmount(getArguments().getString("minLimit")));
        minAmountView.setOnClickListener(this);
        amountView.setText("5000");
        amountView.setOnClickListener(this);
        amountView1.setText("10000");
        amountView1.setOnClickListener(this);
        amountView2.setText("15000");
        amountView2.setOnClickListener(this);
        amountView3.setText("20000");
        amountView3.setOnClickListener(this);
        // Rounds maxLimit down to a thousand, e.g. 47500 - 500 = 47000; the initial limit text is
        // taken from this label.
        maxAmountView.setText(String.valueOf(Integer.parseInt(rangeValue)-(Integer.parseInt(rangeValue) % 1000)));
        maxAmountView.setOnClickListener(this);

        // The six divider rows share the fragment's onClick handler with the labels.
        RelativeLayout divider1 = view.findViewById(R.id.divider1);
        divider1.setOnClickListener(this);

        RelativeLayout divider2 = view.findViewById(R.id.divider2);
        divider2.setOnClickListener(this);

        RelativeLayout divider3 = view.findViewById(R.id.divider3);
        divider3.setOnClickListener(this);

        RelativeLayout divider4 = view.findViewById(R.id.divider4);
        divider4.setOnClickListener(this);

        RelativeLayout divider5 = view.findViewById(R.id.divider5);
        divider5.setOnClickListener(this);

        RelativeLayout divider6 = view.findViewById(R.id.divider6);
        divider6.setOnClickListener(this);

        offerPager = view.findViewById(R.id.offerViewPager);
        dotsLayout = view.findViewById(R.id.layoutDots);

        // The carousel is set up only when the promo list for this slot is non-empty; otherwise
        // the pager keeps its layout visibility.
        offers = getPromoImages("HOME", "MIDDLE");

        if(offers.size()>0){

            offerCount=offers.size();
            // The same adapter object serves as page transformer, passed to setPageTransformer
            // below.
            offerAdapter = new LimitEnhancementFragment.OfferPagerAdapter(getActivity(), getChildFragmentManager(), offerCount, offers, listener);
            offerPager.setAdapter(offerAdapter);
            offerPager.setPageTransformer(false, offerAdapter);
            offerPager.setCurrentItem(0);
            // Keeps up to three pages on each side of the current one alive, so slides do not
            // rebuild their fragments.
            offerPager.setOffscreenPageLimit(3);
            offerPager.setVisibility(View.VISIBLE);

            offerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Points the timer at the page after the one being scrolled, so after a manual
                    // swipe the carousel continues from there.
                    currentOffer=position+1;
                }

                @Override
                public void onPageSelected(int position) {
                    selectOfferDot(SecuredCreditCardFragment.this, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });

            updateOfferDots(0);
        }

        // Built on the main thread, so the Runnable posted from the Timer's background thread runs
        // on the UI thread where the pager may be touched.
        final Handler handler = new Handler();

        // advances the offer pager, wrapping back to the first page
        final Runnable Update = new Runnable() {

            public void run() {

                    // Wraps past the last page, e.g. with 3 offers the index goes 0, 1, 2, then 3
                    // resets to 0.
                    if (currentOffer == offerCount) {
                        currentOffer = 0;
                    }

                    // The post-increment shows the current index and then advances it for the next
                    // tick.
                    getOfferPager(SecuredCreditCardFragment.this).setCurrentItem(currentOffer++, true);

            }
        };

        // Scheduled whether or not there are offers; onDestroyView cancels it.
        slideTimer = new Timer();

        slideTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        }, slideDelayMs, slideIntervalMs);

        // Progress is the amount above minLimit, from 0 to the span held in rangeValue.
        limitSeekBar = view.findViewById(R.id.targetlimit);
        limitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressStep;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

                // Programmatic progress changes outside a drag are ignored so they cannot rewrite
                // the text field.
                if (isSeekTracking(SecuredCreditCardFragment.this)) {

                    if (progressValue > 0) {

                        int progressTemp = progressValue;
                        // Floors the progress to a thousand, e.g. 7450 becomes 7000, which with
                        // minLimit 10000 sets the text to 17000.
                        progressStep = (progressTemp / 1000) * 1000;

                        if (progressStep > 0) {

                            manualEntry=true;
                            // The watcher is detached around setText so afterTextChanged does not
                            // re-run and move the slider during the drag; it is reattached
                            // afterwards.
                            limitInput.removeTextChangedListener(amountWatcher);
                            limitInput.setText(String.valueOf(progressStep + Integer.parseInt(getArguments().getString("minLimit"))));

                            String amountWordsValue = AmountInWords.toWords(stripAmountFormatting(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText())));
                            getAmountWordsText(SecuredCreditCardFragment.this).setText(amountWordsValue);

                            // The account list depends on the limit, so any change clears the
                            // chosen account and hides its balance.
                            debitInput.setText("");

                            balanceLayout.setVisibility(View.GONE);

                            getLimitInput(SecuredCreditCardFragment.this).addTextChangedListener(amountWatcher);

                        } else {

                            // A drag under 1000 snaps the text back to minLimit and treats it as
                            // not manually entered.
                            manualEntry=false;
                            limitInput.removeTextChangedListener(amountWatcher);
                            limitInput.setText(getArguments().getString("minLimit"));

                            String amountWordsValue = AmountInWords.toWords(stripAmountFormatting(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText())));
                            getAmountWordsText(SecuredCreditCardFragment.this).setText(amountWordsValue);

                            getLimitInput(SecuredCreditCardFragment.this).addTextChangedListener(amountWatcher);
                        }

                    } else {
                        // Progress 0 is handled the same way as a step under 1000: text returns to
                        // minLimit.
                        manualEntry=false;
                        limitInput.removeTextChangedListener(amountWatcher);
                        limitInput.setText(getArguments().getString("minLimit"));

                        String amountWordsValue = AmountInWords.toWords(stripAmountFormatting(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText())));
                        getAmountWordsText(SecuredCreditCardFragment.this).setText(amountWordsValue);

                        getLimitInput(SecuredCreditCardFragment.this).addTextChangedListener(amountWatcher);
                    }

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setSeekTracking(SecuredCreditCardFragment.this, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSeekTracking(SecuredCreditCardFragment.this, false);
            }

        });

        // Set before amountWatcher is attached below, so the initial text does not run the
        // watcher.
        limitInput.setText(stripAmountFormatting(String.valueOf(maxAmountView.getText())));

        // Puts the slider thumb at the right end, matching the initial limit equal to the rounded
        // maximum.
        updateLimitAmount(stripAmountFormatting(String.valueOf(maxAmountView.getText())));

        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.fontButton);
        proceedButton.setOnClickListener(v -> onProceedClick(v));

        // Attached only after the initial text is in place, so the first afterTextChanged comes
        // from a user edit or a later setText.
        limitInput.addTextChangedListener(amountWatcher);

        limitInput.setOnFocusChangeListener((v, hasFocus) -> onLimitFocusChanged(v, hasFocus));

        // Focus is requested after the focus listener is set, so if it moves focus, manualEntry
        // becomes true.
        limitInput.requestFocus();

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * On finger-up, and when the base click throttle allows it, rebuilds the account list for the
     * current limit and opens the spinner, returning true to consume the touch. Other events
     * return false so default handling goes on; exceptions are recorded to Crashlytics.
     */
    private boolean onDebitAccountTouch(View v, MotionEvent event) {

        try {

            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                loadDebitAccounts(debitLayout, debitInput, debitSpinner);

                debitSpinner.performClick();
                return true;

            }

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;

    }

    /**
     * The debit field is chosen from a list, not typed, so the soft keyboard is hidden whenever it
     * gains focus.
     */
    public static void hideKeyboardOnFocus(View v, boolean hasFocus) {

        if (hasFocus) {

            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }

        }

    }

    private void onChooseDebitClick(View v) {

        showTitledMessageOnUi(getResources().getString(R.string.choosedebithint),
                "APPLY NEW SECURED CREDIT CARD");

    }

    private void onTermsClick(View v) {
        openImageViewer(hintText);
    }

    /**
     * Checks run in a fixed order: blank, zero, below minLimit, no account, not a multiple of
     * 1000, terms unchecked. The first failure shows its dialog and returns. Only when all pass is
     * getOneCardLienMark requested.
     */
    private void onProceedClick(View v) {

        if (BankingBaseFragment.isClickAllowed()) {

            // Captured before validation, so fd_balance holds the last shown balance even when a
            // check then fails.
            fdBalance = String.valueOf(balanceText.getText());
            fdBalance = stripAmountFormatting(fdBalance);

            BigDecimal limitBD;

            // An empty field maps to zero so the BigDecimal can be built; the blank check below
            // still reports it first.
            if (!String.valueOf(limitInput.getText()).isEmpty())
                limitBD = new BigDecimal(stripAmountFormatting(String.valueOf(limitInput.getText())));
            else
                limitBD = new BigDecimal(0);

            BigDecimal minLimit = new BigDecimal(getArguments().getString("minLimit"));
            BigDecimal maxLimit = new BigDecimal(Integer.parseInt(rangeValue));

            if (limitInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputDialogOnUi("Credit Card Limit cannot be blank",
                        limitInput, "APPLY NEW SECURED CREDIT CARD");

                return;
            }

            if (limitBD.compareTo(new BigDecimal(0)) == 0) {
                showTextInputDialogOnUi("Credit Card Limit cannot be zero",
                        limitInput, "APPLY NEW SECURED CREDIT CARD");

                return;
            }

            // compareTo returns -1 when the limit is below minLimit, e.g. 8000 against 10000.
            if (limitBD.compareTo(minLimit) == -1) {
                showTextInputDialogOnUi("Credit Card Limit cannot be less than "+getArguments().getString("minLimit"),
                   limitInput, "APPLY NEW SECURED CREDIT CARD");
                return;
            }

            if (debitInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputDialogOnUi("From FD Account cannot be blank", debitInput,
                        "APPLY NEW SECURED CREDIT CARD");

                return;
            }

            // Rejects amounts with a remainder, e.g. 12500 % 1000 = 500.
            if (limitBD.remainder(new BigDecimal(1000)).compareTo(new BigDecimal(0)) != 0) {
                showTextInputDialogOnUi("Credit Card Limit should be multiple of 1000",
                        limitInput, "APPLY NEW SECURED CREDIT CARD");

                return;
            }

            if (!termsCheckBox.isChecked()) {
                       showTitledMessageOnUi("Accept Terms and Conditions",
                                "APPLY NEW SECURED CREDIT CARD");
                return;
            }

            callService("getOneCardLienMark");
        }

    }

    /**
     * Static accessors that take the fragment explicitly; the anonymous listeners call them with
     * SecuredCreditCardFragment.this.
     */
    public static void selectOfferDot(SecuredCreditCardFragment fragment, int position) {
        fragment.updateOfferDots(position);
    }

    public static ViewPager getOfferPager(SecuredCreditCardFragment fragment) {
        return fragment.offerPager;
    }

    public static LinearLayout getAmountWordsLayout(SecuredCreditCardFragment fragment) {
        return fragment.amountWordsLayout;
    }

    /**
     * Gaining focus marks the amount as entered by hand; losing focus leaves the flag as it is.
     */
    private void onLimitFocusChanged(View v, boolean hasFocus) {

        if (hasFocus){
            manualEntry=true;
        }

    }

    public static boolean isSeekTracking(SecuredCreditCardFragment fragment) {
        return fragment.seekTracking;
    }

    /**
     * Stores the flag and returns the value just stored.
     */
    public static boolean setSeekTracking(SecuredCreditCardFragment fragment, boolean seekTracking) {
        fragment.seekTracking = seekTracking;
        return fragment.seekTracking;
    }

    public static TextInputEditText getLimitInput(SecuredCreditCardFragment fragment) {
        return fragment.limitInput;
    }

    public static TextView getAmountWordsText(SecuredCreditCardFragment fragment) {
        return fragment.amountWordsText;
    }

    public static TextInputEditText getDebitInput(SecuredCreditCardFragment fragment) {
        return fragment.debitInput;
    }

    public static TextView getMaxAmountView(SecuredCreditCardFragment fragment) {
        return fragment.maxAmountView;
    }

    public static SeekBar getLimitSeekBar(SecuredCreditCardFragment fragment) {
        return fragment.limitSeekBar;
    }

    public static LinearLayout getLabelLayout(SecuredCreditCardFragment fragment) {
        return fragment.labelLayout;
    }

    public static LinearLayout getValueLayout(SecuredCreditCardFragment fragment) {
        return fragment.valueLayout;
    }

    /**
     * Runs after every change to the limit text while attached; it keeps the words line, the
     * maximum and the slider in line with the text.
     */
    public TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            try {

            // A manual edit clears the account, restores the maximum from maxLimit and shows the
            // slider rows again, even if they were hidden for the 30000 case.
            if (manualEntry) {

                getDebitInput(SecuredCreditCardFragment.this).setText("");

                // E.g. maxLimit 47500 becomes 47000, and with minLimit 10000 rangeValue becomes a
                // span of 37000.
                int maxFinalLimit=Integer.parseInt(getArguments().getString("maxLimit"));
                int remainder= maxFinalLimit% 1000;
                maxFinalLimit=maxFinalLimit-remainder;
                getMaxAmountView(SecuredCreditCardFragment.this)
                        .setText(BankingBaseFragment.formatAmount(String.valueOf(maxFinalLimit)));

                rangeValue=String.valueOf(Integer.parseInt(stripAmountFormatting(String.valueOf(getMaxAmountView(SecuredCreditCardFragment.this).getText()))) -
                            Integer.parseInt(getArguments().getString("minLimit")));

                getLimitSeekBar(SecuredCreditCardFragment.this).setMax(Integer.parseInt(rangeValue));
                getLimitSeekBar(SecuredCreditCardFragment.this).setVisibility(View.VISIBLE);
                getLabelLayout(SecuredCreditCardFragment.this).setVisibility(View.VISIBLE);
                getValueLayout(SecuredCreditCardFragment.this).setVisibility(View.VISIBLE);

                balanceLayout.setVisibility(View.GONE);

            }

                // E.g. a maximum of "47000" (5 digits) gives decimalDigits 2.
                if (stripAmountFormatting(String.valueOf(getMaxAmountView(SecuredCreditCardFragment.this).getText())).length() > 3) {
                    decimalDigits = stripAmountFormatting(String.valueOf(getMaxAmountView(SecuredCreditCardFragment.this).getText())).length() - 3;
                } else {
                    decimalDigits = 0;
                }

                // Words are shown only for text that passes isSingleDecimal and, once stripped, is
                // neither empty nor a lone ".".
                if (isSingleDecimal(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText())) && (!stripAmountFormatting(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText()))
                        .equalsIgnoreCase("")) && !(stripAmountFormatting(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText()))
                        .equalsIgnoreCase("."))) {

                    getAmountWordsLayout(SecuredCreditCardFragment.this).setVisibility(View.VISIBLE);

                    // an amount above the current maximum is replaced by the last accepted one
                    if (Integer.parseInt(stripAmountFormatting(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText()))) > Integer.parseInt(stripAmountFormatting(String.valueOf(getMaxAmountView(SecuredCreditCardFragment.this).getText())))) {

                        // If nothing has been accepted yet, the formatted minLimit is the
                        // fallback.
                        if (SecuredCreditCardFragment.this.lastValidAmount.equalsIgnoreCase("")){
                            lastValidAmount = BankingBaseFragment.formatAmount(getArguments().getString("minLimit"));
                        }

                        // Detached so that restoring the text does not run this watcher again.
                        getLimitInput(SecuredCreditCardFragment.this).removeTextChangedListener(this);
                        getLimitInput(SecuredCreditCardFragment.this).setText(lastValidAmount);
                        getLimitInput(SecuredCreditCardFragment.this).addTextChangedListener(this);

                        // Moves the thumb to the restored amount, e.g. 20000 - 10000 = progress
                        // 10000; seekTracking is false, so the text is left alone.
                        int progressPoint = (Integer.parseInt(stripAmountFormatting(lastValidAmount)) - Integer.parseInt(getArguments().getString("minLimit")));
                        getLimitSeekBar(SecuredCreditCardFragment.this).setProgress(progressPoint);

                        String amountWordsValue2 = AmountInWords.toWords(stripAmountFormatting(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText())));
                        getAmountWordsText(SecuredCreditCardFragment.this).setText(amountWordsValue2);
                        return;
                    } else {
                        // Stored as typed, possibly with formatting; it is stripped before any
                        // parse.
                        lastValidAmount = String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText());
                    }


                    // Keeps the thumb in step with the accepted amount.
                    if (!(stripAmountFormatting(lastValidAmount).equalsIgnoreCase("")))
                    {
                        int progressPoint =  (Integer.parseInt(stripAmountFormatting(lastValidAmount)) - Integer.parseInt(getArguments().getString("minLimit")));

                        getLimitSeekBar(SecuredCreditCardFragment.this).setProgress(progressPoint);
                    }


                    String amountWordsValue1 = AmountInWords.toWords(stripAmountFormatting(String.valueOf(getLimitInput(SecuredCreditCardFragment.this).getText())));
                    getAmountWordsText(SecuredCreditCardFragment.this).setText(amountWordsValue1);

                } else {
                    // An empty, lone-dot or rejected entry hides the words line and clears its
                    // text.
                    getAmountWordsLayout(SecuredCreditCardFragment.this).setVisibility(View.GONE);
                    getAmountWordsText(SecuredCreditCardFragment.this).setText("");
                }

            } catch (Exception e) {
                // A parse failure, such as a decimal part in the amount, stops the update here and
                // is recorded.
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

    };

    /**
     * The OK button posts a sticky ServiceRequestEvent carrying this screen's serviceCode.
     */
    private void onDialogOk(final DialogInterface dialog, int which) {

        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));

    }

    /**
     * Must run on the UI thread, as showErrorMessage arranges; the dialog cannot be dismissed
     * except through OK.
     */
    private void buildErrorDialog(String message) {

        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which1) -> {
                    onDialogOk(dialog1, which1);
                }).setCancelable(false)
                .show();

        // FLAG_SECURE stops the dialog window from appearing in screenshots or on non-secure
        // displays.
        if (AppState.secureScreenEnabled) {
            dialog.getWindow().setFlags (WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    @Override
    public JSONObject addRequestParams(String reqType, JSONObject requestParams) {

        // The same request type is sent for every step, with the inherited flowStep as
        // CONFIRM_REQ; the account is the debit field text with spaces removed.
        if (reqType.equalsIgnoreCase("getOneCardLienMark")) {
            requestParams.put("ACCOUNT_NUMBER", String.valueOf(debitInput.getText()).replace(" ", ""));
            requestParams.put("IMEI_NUMBER", getDeviceId());
            requestParams.put("PAN", panNumber);
            requestParams.put("AADHAAR", aadhaarNumber);
            requestParams.put("LIEN_AMT", stripAmountFormatting(String.valueOf(limitInput.getText())));
            requestParams.put("CONFIRM_REQ", flowStep);

            // Step "3" also sends the inherited PIN and OTP values, then blanks them so each pair
            // goes out in one request.
            if (flowStep.equalsIgnoreCase("3")) {
                requestParams.put("TRAN_PIN", mpinValue);
                requestParams.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }

        }

        return requestParams;

    }

    /**
     * Maps the status to a headline: "S" is a success and also logs the analytics event on the UI
     * thread, "P" is pending, and anything else, "F" included, is a failure. The event carries
     * resultRows and the "ONECARD" tag.
     */
    public final void sendCardResult(final String serviceStatus,
                                String serviceMessage) {

        String finalServiceStatus;

        if (serviceStatus.equalsIgnoreCase("S")) {
            finalServiceStatus = "Successful!!";
            getActivity().runOnUiThread(() -> logDeclarationOnUi());

        } else if (serviceStatus.equalsIgnoreCase("P")) {
            finalServiceStatus = "Pending!";
        } else {
            finalServiceStatus = "Sorry Try Again!";
        }

        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode,
                serviceStatus, finalServiceStatus, serviceMessage,
                resultRows, Boolean.TRUE, "ONECARD", null));

    }

    @Override
    public void onServiceResponse(String requestType, JSONObject serviceResponse) {

        String serviceMessage;

        // The session check comes first; when logged out, no response field is read.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();

        } else if (requestType.equalsIgnoreCase("getOneCardLienMark")) {

            if (hasError()) {

                // Matching is case-insensitive because the message is upper-cased before the
                // contains checks.
                if (serviceResponse.containsKey("errorMessage")
                        && (String.valueOf(serviceResponse.get("errorMessage"))
                        .toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(serviceResponse.get("errorMessage"))
                        .toUpperCase().contains("MPIN IS LOCKED"))) {

                    showMpinBlockedOnUi();

                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());

                } else {

                    // At step "3" a non-final error is shown as a confirm message; a final one
                    // closes the active dialog and sends the result, with "F" when the response
                    // has no responseCode.
                    if (!isFinalResponse()) {

                        if (flowStep.equalsIgnoreCase("3")) {
                            showConfirmMessageOnUi(getErrorMessage());

                        } else {
                            showErrorOnUi(getErrorMessage());

                        }

                    } else {

                        dismissActiveDialog();

                        if (serviceResponse.containsKey("responseCode")) {
                            sendCardResult(String.valueOf(serviceResponse.get("responseCode")),
                                    getErrorMessage());

                        } else {
                            sendCardResult("F", getErrorMessage());

                        }

                    }

                }

            } else {

                // Step "1" success builds the rows, including the amount-in-words hint, and opens
                // the confirm sheet.
                if (flowStep.equalsIgnoreCase("1")) {

                    buildResultRows();

                    showConfirmSheetOnUi(resultRows,
                            serviceResponse, false, false, requestType, "REQUEST");

                } else {

                    if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(serviceResponse, requestType);

                    } else {

                        dismissActiveDialog();

                        // Final success needs successMessage; without it a generic failure dialog
                        // is shown and no result event is posted.
                        if (serviceResponse.containsKey("successMessage")) {
                            serviceMessage = String.valueOf(serviceResponse
                                    .get("successMessage"));

                            // The final rows hold only account and limit, without the HINT entry
                            // from buildResultRows.
                            resultRows.clear();

                            HashMap<String, String> rowItem1 = new HashMap<>();
                            rowItem1.put("LABEL",
                                    getResources().getString(R.string.dep_account));

                            rowItem1.put("VALUE", String.valueOf(
                                    debitInput.getText()));

                            resultRows.add(rowItem1);

                            HashMap<String, String> rowItem = new HashMap<>();
                            rowItem.put("LABEL",
                                    getResources().getString(R.string.sccardlimit));

                            rowItem.put("VALUE", String.valueOf(
                                    limitInput.getText()));

                            resultRows.add(rowItem);

                            // A missing responseCode turns into the string "null", which
                            // sendCardResult treats as a failure.
                            sendCardResult(String.valueOf(serviceResponse
                                            .get("responseCode")),
                                    serviceMessage);

                        } else {
                            showErrorMessage(AppConstants.MSG_REQUEST_FAILED);

                        }

                    }

                }

            }

        } else if (requestType.equalsIgnoreCase("generateFinTxnOtp")
                && hasError()) {
            showErrorOnUi(getErrorMessage());

        }

    }

    @Override
    public void handleOtpAction(String reqType) {

    }

    /**
     * Builds a map from masked account number to a "@@@"-separated string: formatted principal,
     * raw principal, then three blank fields. With a limit entered, only accounts whose principal
     * is at least the limit are kept, e.g. limit 25000 keeps a 25000 deposit and drops a 20000
     * one. Equal masked numbers overwrite each other.
     */
    public void loadDebitAccounts(TextInputLayout layout, TextInputEditText input, Spinner spinner) {

        HashMap<String, String> accountData = new HashMap<>();

        JSONArray accountArray;

        Map outerCardInfo = AppState.setSettings.asMap();

        if (outerCardInfo != null && outerCardInfo.containsKey("acdtls")) {
            accountArray = (JSONArray) outerCardInfo.get("acdtls");

            if (accountArray != null && accountArray.size() > 0) {

                for (Object item : accountArray) {

                    JSONObject depositAccount = (JSONObject) item;

                    // value: formatted amount, raw amount and blank fields, separated by "@@@"
                    if (String.valueOf(limitInput.getText()).isEmpty()) {
                        accountData.put(BankingBaseFragment
                                        .maskAccountNumber(
                                                String.valueOf(depositAccount.get("accNum"))),
                                BankingBaseFragment
                                        .formatAmount(String.valueOf(depositAccount.get("acct_dep_amt_principle")))
                                        + "@@@" + depositAccount.get("acct_dep_amt_principle") + "@@@"
                                        + " " + "@@@" + " " + "@@@" + " ");

                    } else {
                        BigDecimal limitBD = new BigDecimal(stripAmountFormatting(String.valueOf(limitInput.getText())));
                        BigDecimal avlBalance = new BigDecimal(String.valueOf(depositAccount.get("acct_dep_amt_principle")));

                        if (limitBD.compareTo(avlBalance) != 1) {
                            accountData.put(BankingBaseFragment
                                            .maskAccountNumber(
                                                    String.valueOf(depositAccount.get("accNum"))),
                                    BankingBaseFragment
                                            .formatAmount(String.valueOf(depositAccount.get("acct_dep_amt_principle")))
                                            + "@@@" + depositAccount.get("acct_dep_amt_principle") + "@@@"
                                            + " " + "@@@" + " " + "@@@" + " ");
                        }

                    }

                }

            }

        }

        // The category is "Deposit", not "TDA", so an empty map shows "No accounts found!".
        HashMap<String, String> srcAcctMap = accountData;

        String sourceCode = "";

        String sourceCategory = "Deposit";

        bindAccountSpinner(layout, input, spinner, srcAcctMap, sourceCode,
                sourceCategory);

    }

    /**
     * Fills the spinner from the map; when the input already names an account, that entry goes
     * first, and in every case only the first item is marked selected. HashMap order decides the
     * order of the remaining entries. A selection copies the row's hint text into the input and
     * applies the matching account.
     */
    public void bindAccountSpinner(TextInputLayout layout, TextInputEditText input, Spinner spinner,
                                   HashMap<String, String> accountData, String code, String category) {

        setSpinnerPopupWidth(spinner);

        if (accountData.size() == 0) {

            String accountMessage;

            if (category.equalsIgnoreCase("TDA")) {
                accountMessage = "Deposit not account found!";

            } else {
                accountMessage = "No accounts found!";

            }

            showTitledMessageOnUi(accountMessage, "APPLY NEW SECURED CREDIT CARD");

        } else {

            ArrayList<SpinnerItem> accountList = new ArrayList<>();

            // the currently entered account is listed first
            if (!String.valueOf(input.getText()).equalsIgnoreCase("")) {
                for (HashMap.Entry<String, String> entry : accountData.entrySet()) {
                    String key = entry.getKey();
                    String[] value = accountData.get(key).split("@@@");

                    if (String.valueOf(input.getText()).equalsIgnoreCase(key)) {
                        SpinnerItem item = new SpinnerItem();
                        // value[0] is the formatted principal from the "@@@" string built in
                        // loadDebitAccounts.
                        item.setLabel("` " + value[0]);
                        item.setValue(key);

                        if (accountList.size() == 0) {
                            item.setSelected(true);

                        } else {
                            item.setSelected(false);

                        }

                        accountList.add(item);
                        break;
                    }

                }

                for (HashMap.Entry<String, String> entry : accountData.entrySet()) {
                    String key = entry.getKey();
                    String[] value = accountData.get(key).split("@@@");

                    if (!String.valueOf(input.getText()).equalsIgnoreCase(key)) {
                        SpinnerItem item = new SpinnerItem();
                        item.setLabel("` " + value[0]);
                        item.setValue(key);

                        if (accountList.size() == 0) {
                            item.setSelected(true);

                        } else {
                            item.setSelected(false);

                        }

                        accountList.add(item);
                    }

                }

            } else {

                for (HashMap.Entry<String, String> entry : accountData.entrySet()) {
                    String key = entry.getKey();
                    String[] value = accountData.get(key).split("@@@");

                    SpinnerItem item = new SpinnerItem();
                    item.setLabel("` " + value[0]);
                    item.setValue(key);

                    if (accountList.size() == 0) {
                        item.setSelected(true);

                    } else {
                        item.setSelected(false);

                    }

                    accountList.add(item);

                }

            }

            AmountSpinnerAdapter adapter = new AmountSpinnerAdapter(getActivity(), R.layout.spinner_items_amount, accountList);

            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {

                    if (view != null) {

                        final String selectItem =
                                ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();

                        String hintValue = ((TextView) view.findViewById(R.id.tvHint)).getText().toString();

                        input.setText(hintValue);

                        // Runs after setText so onAccountChanged matches the newly chosen
                        // account's key.
                        onAccountChanged(accountData);

                        // Moves the selected mark to the chosen position and refreshes the adapter
                        // so the list shows it.
                        for (int i = 0; i < accountList.size(); i++) {
                            if (position == i) {
                                accountList.get(position).setSelected(true);

                            } else {
                                accountList.get(i).setSelected(false);

                            }

                        }

                        adapter.notifyDataSetChanged();

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

        }

    }

    /**
     * Looks up the entry whose key equals the debit text, ignoring case, and applies its fields on
     * the UI thread; with no match nothing changes.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountData) {

        for (HashMap.Entry<String, String> entry : accountData.entrySet()) {
            String key = entry.getKey();

            if (key.equalsIgnoreCase(String.valueOf(debitInput.getText()))) {
                String[] value = accountData.get(key).split("@@@");

                getActivity().runOnUiThread(() -> applyAccountSelection(value));

                break;
            }

        }

    }

    /**
     * Posted to the UI thread because it changes the seek bar.
     */
    public void updateLimitAmount(final String rangValue) {

        getActivity().runOnUiThread(() -> applyLimitProgress(rangValue));

    }

    /**
     * Hands the request type to the inherited requestService.
     */
    public final void callService(String requestType) {

        final String reqType = requestType;

        requestService(reqType);

    }

    private void logDeclarationOnUi() {

        logDeclarationEvent();

    }

    /**
     * Both max and progress are set to the span, e.g. 47000 - 10000 = 37000, leaving the thumb at
     * the right end.
     */
    private void applyLimitProgress(String rangValue) {

        rangeValue = String.valueOf(Integer.parseInt(rangValue) - Integer.parseInt(getArguments().getString("minLimit")));

        limitSeekBar.setMax(Integer.parseInt(rangeValue));
        limitSeekBar.setProgress(Integer.parseInt(rangeValue));

    }

    /**
     * Uses value[1], the raw principal, to show the balance and cap the selectable limit.
     */
    private void applyAccountSelection(String[] value) {

        // Cleared first so later text changes do not wipe the just-chosen account or reset the
        // maximum, until the field is focused again.
        manualEntry=false;

        balanceLayout.setVisibility(View.VISIBLE);
        balanceText.setText(" ` "+ BankingBaseFragment.formatAmount(value[1]));

        // the selectable limit is the deposit amount rounded down to a multiple of 1000, capped at maxLimit
        int finalAmount=Integer.parseInt(value[1])-(Integer.parseInt(value[1]) % 1000);

        BigDecimal accountBalance= new BigDecimal(String.valueOf(finalAmount));
        BigDecimal maxLimitBD=new BigDecimal(getArguments().getString("maxLimit"));

        selectedAmount = String.valueOf(finalAmount);

        // E.g. a principal of 23750 rounds to 23000; below a maxLimit of 47500 the maximum becomes
        // 23000, with span 23000 - minLimit.
        if (accountBalance.compareTo(maxLimitBD) == -1 ) {

            maxAmountView.setText(BankingBaseFragment.formatAmount(String.valueOf(finalAmount)));

            rangeValue = String.valueOf(Integer.parseInt(selectedAmount) - Integer.parseInt(getArguments().getString("minLimit")));

            // The field is turned off and on around setMax; its text is not changed here.
            limitInput.setEnabled(false);
            limitSeekBar.setMax(Integer.parseInt(rangeValue));
            limitInput.setEnabled(true);
        } else {

            maxAmountView.setText(BankingBaseFragment.formatAmount(getArguments().getString("maxLimit")));

            rangeValue = String.valueOf(Integer.parseInt(getArguments().getString("maxLimit")) - Integer.parseInt(getArguments().getString("minLimit")));

            limitInput.setEnabled(false);
            limitSeekBar.setMax(Integer.parseInt(rangeValue));
            limitInput.setEnabled(true);
        }

        // A rounded principal of exactly 30000 hides the slider rows; any other amount shows them.
        if (finalAmount==30000){
            limitSeekBar.setVisibility(View.GONE);
            labelLayout.setVisibility(View.GONE);
            valueLayout.setVisibility(View.GONE);
        }else {
            limitSeekBar.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            valueLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onDestroyView() {
        // Stops the carousel so no more page moves are posted once the view is gone; the field is
        // nulled after cancel.
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
        super.onDestroyView();
    }

    public void showErrorMessage(final String serviceMessage) {

        try {

             // If the fragment is detached, getActivity returns null, and the resulting exception
             // is caught and recorded.
             getActivity().runOnUiThread(() -> buildErrorDialog(serviceMessage));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Rebuilds the confirm rows from the current field texts; the limit row also carries the
     * amount in words as HINT.
     */
    public final void buildResultRows() {

        resultRows.clear();

        HashMap<String, String> rowItem1 = new HashMap<>();
        rowItem1.put("LABEL",
                getResources().getString(R.string.dep_account));

        rowItem1.put("VALUE", String.valueOf(
                debitInput.getText()));

        resultRows.add(rowItem1);

        String hint = AmountInWords.toWords(
                stripAmountFormatting(String.valueOf(limitInput.getText())));

        HashMap<String, String> rowItem = new HashMap<>();
        rowItem.put("LABEL",
                getResources().getString(R.string.sccardlimit));

        rowItem.put("VALUE", String.valueOf(limitInput.getText()));
        rowItem.put("HINT", hint);
        resultRows.add(rowItem);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the analytics event with the stored FD balance and the stripped limit; any failure is
     * recorded and not rethrown.
     */
    public final void logDeclarationEvent() {

        try {
            Bundle eventBundle = new Bundle();

            eventBundle.putString("fd_balance", fdBalance);
            eventBundle.putString("credit_limit", stripAmountFormatting(String.valueOf(limitInput.getText())));

            analytics.logEvent("permanent_establishment_declaration", eventBundle);

        } catch (Exception _e) {

            FirebaseCrashlytics.getInstance().recordException(_e);
        }
    }

    /**
     * Skipped when the activity is gone or finishing; otherwise rebuilds one dot per offer on
     * every call. position must be below offers.size().
     */
    public final void updateOfferDots(int position) {

        if (getActivity() != null && !getActivity().isFinishing()) {

            dots = new ImageView[offers.size()];
            dotsLayout.removeAllViews();

            for (int i = 0; i < dots.length; i++) {
                dots[i] = new ImageView(requireActivity());
                dots[i].setImageResource(R.drawable.ic_circle_unselect);
                dots[i].setPadding(3, 0, 6, 0);
                dotsLayout.addView(dots[i]);
            }

            if (dots.length > 0) {
                // Only the dot at position gets the selected image; all others keep the unselected
                // one.
                dots[position].setImageResource(R.drawable.ic_circle_select);
            }
        }

    }

}

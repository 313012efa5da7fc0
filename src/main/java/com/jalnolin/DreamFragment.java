/*
 * Runs a savings-goal calculator screen that loads dream categories from the server and collects a
 * target amount and a tenure. Server replies arrive in onServiceResponse, which fills the category
 * and sub-category lists shared with the two nested adapters. Taps on those lists come back
 * through onAction, which updates the selection and reloads the sub-categories. The continue
 * button passes through submitRequest, whose checks must set dreamAmount and tenureMonths before
 * addRequestParams sends them. A successful result opens GoalResultDialog, which can start the
 * recurring-deposit screen; its OK result is passed on to the host activity, which then finishes.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.ServiceLanding;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import androidx.core.content.ContextCompat;

/**
 * Lets the user pick a dream category and sub category, set a target amount and tenure, and
 * request a goal-based calculation. From the result dialog the user can go on to open a recurring
 * deposit. Adapters report taps back through onAction, because this fragment is their
 * ServiceCallback.
 */
public class DreamFragment extends BankingBaseFragment implements ServiceCallback, View.OnClickListener {

    /**
     * Set to this fragment and handed to both adapters, so their taps arrive in onAction.
     */
    public ServiceCallback itemListener;
    /**
     * These two lists are the same objects the adapters render. They are mutated in place, then
     * notifyDataSetChanged is called; replacing them would leave the adapters showing the old
     * lists.
     */
    public ArrayList<DreamCategory> dreamCategories = new ArrayList<>();
    public ArrayList<DreamSubCategory> subCategories = new ArrayList<>();
    /**
     * Filled once by the getDepositRate reply and then reused, so later rate taps skip the
     * request.
     */
    public ArrayList<RateGroup> depositTypes = new ArrayList<>();
    /**
     * Raw SCATLIST from the category reply, kept so loadSubCategories can look up any category
     * later without another request.
     */
    public JSONArray subCategoryList;
    public View rootView;
    public LinearLayout labelLayout, valueLayout;
    public LinearLayoutManager productLayoutManager, subLayoutManager;

    public DreamCategoryAdapter productAdapter;
    public SubCategoryAdapter subAdapter;
    public TextView dreamsLabel, savingsLabel, enterSavingsLabel, needAmtLabel, enterAmtLabel, periodLabel, interestRateLabel, targetAmtText;
    public SwitchMaterial personalizeSwitch;
    public CheckBox seniorCheck;
    public TextInputLayout enterSavingsLayout, depositAmountLayout, personalizeLayout, monthLayout, yearLayout;
    public TextInputEditText enterSavingsEdit, depositAmountEdit, personalizeEdit, monthEdit, yearEdit;
    public AppCompatButton continueButton;
    public SeekBar targetAmtBar;
    public RecyclerView productRecycler, subRecycler;

    public GoalResultDialog resultDialog;

    /**
     * True while the user's finger is on the target bar, toggled by the bar's touch callbacks.
     */
    public boolean isTracking = false;
    /**
     * Category and sub-category hold the selected codes, not the display names. dreamAmount is the
     * cleaned amount from the last goal request and is passed on again as DREAM_AMOUNT.
     */
    public String dreamAmount = "", selectedCategory = "", selectedSubCategory = "", myDream = "";
    public int tenureMonths = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.lc_dreams_tab1, container, false);
        // Must be assigned before the adapters are built below, since they keep this reference as
        // their callback.
        itemListener = this;
        labelLayout = rootView.findViewById(R.id.labelLayout);
        valueLayout = rootView.findViewById(R.id.valueLayout);
        targetAmtBar = rootView.findViewById(R.id.targetAmtBar);
        continueButton = rootView.findViewById(R.id.btn_continue);
        seniorCheck = rootView.findViewById(R.id.availSenior);

        productRecycler = rootView.findViewById(R.id.productRecycleView);
        productLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        productRecycler.setLayoutManager(productLayoutManager);
        productAdapter = new DreamCategoryAdapter(dreamCategories, itemListener, getActivity());
        productRecycler.setAdapter(productAdapter);

        subRecycler = rootView.findViewById(R.id.subRecycleView);
        subLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        subRecycler.setLayoutManager(subLayoutManager);
        subAdapter = new SubCategoryAdapter(subCategories, itemListener, getActivity());
        subRecycler.setAdapter(subAdapter);

        dreamsLabel = rootView.findViewById(R.id.lbldreams);
        dreamsLabel.setTypeface(AppState.fontMedium);
        savingsLabel = rootView.findViewById(R.id.lblsavings);
        savingsLabel.setTypeface(AppState.fontMedium);
        enterSavingsLabel = rootView.findViewById(R.id.lblenterSavings);
        enterSavingsLabel.setTypeface(AppState.fontRegular);
        needAmtLabel = rootView.findViewById(R.id.lblneedAmt);
        needAmtLabel.setTypeface(AppState.fontMedium);
        enterAmtLabel = rootView.findViewById(R.id.lblenterAmt);
        enterAmtLabel.setTypeface(AppState.fontRegular);
        periodLabel = rootView.findViewById(R.id.lblperiod);
        periodLabel.setTypeface(AppState.fontMedium);
        interestRateLabel = rootView.findViewById(R.id.lblinterestRate);
        interestRateLabel.setTypeface(AppState.fontRegular);
        targetAmtText = rootView.findViewById(R.id.targetAmt);
        targetAmtText.setTypeface(AppState.fontBold);

        personalizeSwitch = rootView.findViewById(R.id.personalizeSwitch);
        enterSavingsLayout = rootView.findViewById(R.id.enterSavings);
        depositAmountLayout = rootView.findViewById(R.id.depositamount);
        personalizeLayout = rootView.findViewById(R.id.personalize);
        monthLayout = rootView.findViewById(R.id.month);
        yearLayout = rootView.findViewById(R.id.year);

        depositAmountLayout.setTypeface(AppState.fontRegular);
        enterSavingsLayout.setTypeface(AppState.fontRegular);
        monthLayout.setTypeface(AppState.fontRegular);
        yearLayout.setTypeface(AppState.fontRegular);
        personalizeLayout.setTypeface(AppState.fontRegular);

        enterSavingsEdit = rootView.findViewById(R.id.edt_enterSavings);
        depositAmountEdit = rootView.findViewById(R.id.edt_depositamount);
        personalizeEdit = rootView.findViewById(R.id.edt_personalize);
        monthEdit = rootView.findViewById(R.id.edt_month);
        yearEdit = rootView.findViewById(R.id.edt_year);

        // Month and year watchers are attached early, so the steppers' setText calls are capped as
        // well.
        monthEdit.addTextChangedListener(new FieldWatcher(monthEdit));
        yearEdit.addTextChangedListener(new FieldWatcher(yearEdit));

        TextView label1 = rootView.findViewById(R.id.label1);
        TextView label2 = rootView.findViewById(R.id.label2);
        TextView label3 = rootView.findViewById(R.id.label3);
        TextView label4 = rootView.findViewById(R.id.label4);
        TextView label5 = rootView.findViewById(R.id.label5);
        TextView label6 = rootView.findViewById(R.id.label6);

        label1.setText("0");
        label1.setOnClickListener(this);
        label2.setText("2 lakhs");
        label2.setOnClickListener(this);
        label3.setText("4 lakhs");
        label3.setOnClickListener(this);
        label4.setText("6 lakhs");
        label4.setOnClickListener(this);
        label5.setText("8 lakhs");
        label5.setOnClickListener(this);
        label6.setText("10 lakhs");
        label6.setOnClickListener(this);

        RelativeLayout divider1 = rootView.findViewById(R.id.divider1);
        divider1.setOnClickListener(this);
        RelativeLayout divider2 = rootView.findViewById(R.id.divider2);
        divider2.setOnClickListener(this);
        RelativeLayout divider3 = rootView.findViewById(R.id.divider3);
        divider3.setOnClickListener(this);
        RelativeLayout divider4 = rootView.findViewById(R.id.divider4);
        divider4.setOnClickListener(this);
        RelativeLayout divider5 = rootView.findViewById(R.id.divider5);
        divider5.setOnClickListener(this);
        RelativeLayout divider6 = rootView.findViewById(R.id.divider6);
        divider6.setOnClickListener(this);

        targetAmtBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the latest snapped value; only this listener writes it.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean b) {
                // Worked example: progress 1234 shows 1,000 after snapping; progress 499 snaps to
                // 0 and shows the zero text, the same as progress 0.
                if (progressValue > 0) {
                    progress = progressValue;
                    // Snap the displayed amount down to a multiple of 500
                    if ((progress = (progressValue / 500)*500 ) > 0) {
                        targetAmtText.setText("` " + formatAmount(String.valueOf(progress)));
                    } else {
                        targetAmtText.setText("` 0");
                    }
                } else {
                    targetAmtText.setText("` 0");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
            }
        });
        // The 0 to 1,000,000 range matches the "10 lakhs" top label and the largest amount
        // submitRequest accepts.
        targetAmtBar.setMin(Integer.parseInt("0"));
        targetAmtBar.setMax(1000000);
        targetAmtBar.incrementProgressBy(1);
        targetAmtBar.setProgress(0);
        // Runs before the deposit field's FieldWatcher is attached at the end of this method, so
        // this initial text does not reset the bar.
        depositAmountEdit.setText("0");

        ImageView upYear = rootView.findViewById(R.id.upYear);
        ImageView downYear = rootView.findViewById(R.id.downYear);
        ImageView upMonth = rootView.findViewById(R.id.upMonth);
        ImageView downMonth = rootView.findViewById(R.id.downMonth);

        // The steppers change the fields through setText, so FieldWatcher checks their results
        // just as it checks typing.
        upYear.setOnClickListener(view -> incrementYear(view));
        downYear.setOnClickListener(view -> decrementYear(view));
        upMonth.setOnClickListener(view -> incrementMonth(view));
        downMonth.setOnClickListener(view -> decrementMonth(view));

        personalizeSwitch.setOnCheckedChangeListener((compoundButton, b) -> onPersonalizeToggled(compoundButton, b));
        // Each underlined label is a tap target whose text is swapped between "enter manually" and
        // "hide" by the toggles below.
        enterSavingsLabel.setText(Html.fromHtml("<u>" + getResources().getString(R.string.enter_manually) + "</u>"));
        enterSavingsLabel.setOnClickListener(view -> toggleEnterSavings(view));
        enterAmtLabel.setText(Html.fromHtml("<u>" + getResources().getString(R.string.enter_manually) + "</u>"));
        enterAmtLabel.setOnClickListener(view -> toggleDepositAmount(view));
        interestRateLabel.setText(Html.fromHtml("<u>" + getResources().getString(R.string.interest_rate) + "</u>"));
        interestRateLabel.setOnClickListener(view -> onDepositRateClick(view));
        continueButton.setOnClickListener(view -> onGoalCalcClick(view));

        seniorCheck.setOnCheckedChangeListener((compoundButton, b) -> onSeniorToggle(compoundButton, b));
        depositAmountEdit.addTextChangedListener(new FieldWatcher(depositAmountEdit));

        // Not the goal op, so submitRequest passes it straight to requestService; the reply fills
        // the category lists in onServiceResponse.
        submitRequest("getDreamCategory");
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each label and the divider with the same number set the same preset, 200,000 apart.
        // setProgress fires onProgressChanged, which refreshes the shown amount.
        switch (view.getId()) {
            case R.id.label1:
            case R.id.divider1:
                targetAmtBar.setProgress(0);
                break;
            case R.id.label2:
            case R.id.divider2:
                targetAmtBar.setProgress(200000);
                break;
            case R.id.label3:
            case R.id.divider3:
                targetAmtBar.setProgress(400000);
                break;
            case R.id.label4:
            case R.id.divider4:
                targetAmtBar.setProgress(600000);
                break;
            case R.id.label5:
            case R.id.divider5:
                targetAmtBar.setProgress(800000);
                break;
            case R.id.label6:
            case R.id.divider6:
                targetAmtBar.setProgress(1000000);
                break;
        }
    }

    /**
     * The field is emptied in both branches, so showing it again starts blank; myDream only
     * changes when a goal reply arrives while it holds text.
     */
    private void onPersonalizeToggled(CompoundButton compoundButton, boolean b) {
        if (b) {
            personalizeLayout.setVisibility(View.VISIBLE);
            personalizeEdit.setText("");
        } else {
            personalizeLayout.setVisibility(View.GONE);
            personalizeEdit.setText("");
        }
    }

    /**
     * The manual savings field and the sub-category chips are shown one at a time. When the field
     * is visible and holds text, the goal reply uses that text as the sub-category.
     */
    private void toggleEnterSavings(View view) {
        if (isClickAllowed()) {
            if (enterSavingsLayout.getVisibility() == View.GONE) {
                enterSavingsLayout.setVisibility(View.VISIBLE);
                subRecycler.setVisibility(View.GONE);
                enterSavingsLabel.setText(Html.fromHtml("<u>" + getResources().getString(R.string.hide) + "</u>"));
            } else {
                enterSavingsLayout.setVisibility(View.GONE);
                subRecycler.setVisibility(View.VISIBLE);
                enterSavingsLabel.setText(Html.fromHtml("<u>" + getResources().getString(R.string.enter_manually) + "</u>"));
            }
        }
    }

    /**
     * Visibility alone does not pick the amount. submitRequest uses the bar whenever its progress
     * is above 0, and typing in the field resets the bar to 0 through FieldWatcher.
     */
    private void toggleDepositAmount(View view) {
        if (isClickAllowed()) {
            if (depositAmountLayout.getVisibility() == View.GONE) {
                depositAmountLayout.setVisibility(View.VISIBLE);
                enterAmtLabel.setText(Html.fromHtml("<u>" + getResources().getString(R.string.hide) + "</u>"));
                labelLayout.setVisibility(View.GONE);
                valueLayout.setVisibility(View.GONE);
                targetAmtText.setVisibility(View.GONE);
                targetAmtBar.setVisibility(View.GONE);
            } else {
                depositAmountLayout.setVisibility(View.GONE);
                enterAmtLabel.setText(Html.fromHtml("<u>" + getResources().getString(R.string.enter_manually) + "</u>"));
                labelLayout.setVisibility(View.VISIBLE);
                valueLayout.setVisibility(View.VISIBLE);
                targetAmtText.setVisibility(View.VISIBLE);
                targetAmtBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty field becomes 1; otherwise it rises by one, capped at 10, so 10 stays 10.
     */
    private void incrementYear(View view) {
        int year = 0;
        if (!String.valueOf(yearEdit.getText()).equalsIgnoreCase("")) {
            year = Integer.parseInt(String.valueOf(yearEdit.getText()));
            if (year < 10) {
                year = year + 1;
            }
            yearEdit.setText(String.valueOf(year));
        } else {
            yearEdit.setText("1");
        }
    }

    /**
     * An empty field is left alone; 1 or less clears the field, and 5 becomes 4.
     */
    private void decrementYear(View view) {
        int year = 0;
        if (!String.valueOf(yearEdit.getText()).equalsIgnoreCase("")) {
            year = Integer.parseInt(String.valueOf(yearEdit.getText()));
            if (year > 1) {
                year = year - 1;
                yearEdit.setText(String.valueOf(year));
            } else {
                yearEdit.setText("");
            }
        }
    }

    /**
     * An empty field starts at 12. Below 120 it moves to the next multiple of 3: 7 becomes 9, 9
     * becomes 12, and 118 or 119 becomes 120. At 120 or above the value is written back unchanged.
     */
    private void incrementMonth(View view) {
        int month = 0;
        if (!String.valueOf(monthEdit.getText()).equalsIgnoreCase("")) {
            month = Integer.parseInt(String.valueOf(monthEdit.getText()));
            if (month < 120) {
                // Step up to the next multiple of 3
                switch (month % 3) {
                    case 0:
                        month = month + 3;
                        break;
                    case 1:
                        month = month + 2;
                        break;
                    default:
                        month = month + 1;
                }
            }
            monthEdit.setText(String.valueOf(month));
        } else {
            monthEdit.setText("12");
        }
    }

    /**
     * Above 6 it drops to the previous multiple of 3: 7 and 8 become 6, 9 becomes 6, 12 becomes 9.
     * At 6 or less the field is cleared, and an empty field is left alone.
     */
    private void decrementMonth(View view) {
        int month = 0;
        if (!String.valueOf(monthEdit.getText()).equalsIgnoreCase("")) {
            month = Integer.parseInt(String.valueOf(monthEdit.getText()));
            if (month > 6) {
                switch (month % 3) {
                    case 1:
                        month = month - 1;
                        break;
                    case 2:
                        month = month - 2;
                        break;
                    default:
                        month = month - 3;
                }
                monthEdit.setText(String.valueOf(month));
            } else {
                monthEdit.setText("");
            }
        }
    }

    /**
     * All validation happens in submitRequest; a failed check shows an error and sends nothing.
     */
    private void onGoalCalcClick(View view) {
        if (isClickAllowed()) {
            submitRequest("goalBasedCalculator");
        }
    }

    /**
     * depositTypes serves as a cache: the rates are requested only while it is empty, and
     * otherwise the list already held is shown.
     */
    private void onDepositRateClick(View view) {
        if (isClickAllowed()) {
            if (depositTypes.size() > 0) {
                openDepositRates();
            } else {
                submitRequest("getDepositRate");
            }
        }
    }

    /**
     * Does nothing; addRequestParams and openRecurringDepositLanding read the senior checkbox
     * directly when they need it.
     */
    public static void onSeniorToggle(CompoundButton compoundButton, boolean b) {

    }

    /**
     * Accessors used by the inner FieldWatcher to reach the month and year fields.
     */
    public static TextInputEditText getMonthEdit(DreamFragment dreamFragment) {
        return dreamFragment.monthEdit;
    }

    public static TextInputEditText getYearEdit(DreamFragment dreamFragment) {
        return dreamFragment.yearEdit;
    }

    /**
     * Last month and year texts within range, restored when an edit goes over the cap. Empty text
     * leaves them unchanged.
     */
    public String lastValidMonth = "", lastValidYear = "";

    /**
     * Keeps the month and year fields within their maximum values and resets the target bar
     * when the deposit amount is edited.
     */
    public class FieldWatcher implements TextWatcher {
        /**
         * The watched field; its id picks the branch in onTextChanged.
         */
        public View view;

        public FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Worked example: month holds "12" and the user types "5", giving 125, which is over
            // 120, so "12" is restored. That setText fires this watcher again with 12, which is
            // accepted, so the nesting stops there.
            int maxMonth = 120;
            int maxYear = 10;
            switch (view.getId()) {
                case R.id.edt_month:
                    if (!String.valueOf(getMonthEdit(DreamFragment.this).getText()).equalsIgnoreCase("")) {
                        if (Integer.parseInt(String.valueOf(getMonthEdit(DreamFragment.this).getText())) > maxMonth) {
                            getMonthEdit(DreamFragment.this).setText(lastValidMonth);
                        } else {
                            lastValidMonth = String.valueOf(getMonthEdit(DreamFragment.this).getText());
                        }
                    }
                    break;
                case R.id.edt_year:
                    if (!String.valueOf(getYearEdit(DreamFragment.this).getText()).equalsIgnoreCase("")) {
                        if (Integer.parseInt(String.valueOf(getYearEdit(DreamFragment.this).getText())) > maxYear) {
                            getYearEdit(DreamFragment.this).setText(lastValidYear);
                        } else {
                            lastValidYear = String.valueOf(getYearEdit(DreamFragment.this).getText());
                        }
                    }
                    break;
                case R.id.edt_depositamount:
                    // Any edit of the typed amount zeroes the bar, so submitRequest then takes the
                    // amount from the typed field.
                    getTargetBar(DreamFragment.this).setProgress(0);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Static access to the target text and bar for code holding only a fragment reference;
     * FieldWatcher uses getTargetBar.
     */
    public static TextView getTargetAmtText(DreamFragment dreamFragment) {
        return dreamFragment.targetAmtText;
    }

    public static SeekBar getTargetBar(DreamFragment dreamFragment) {
        return dreamFragment.targetAmtBar;
    }

    /**
     * Sets the tracking flag and returns the same value it was given.
     */
    public static boolean setTracking(DreamFragment dreamFragment, boolean b) {
        dreamFragment.isTracking = b;
        return b;
    }

    /**
     * Worked example: with SCATLIST [{"A":[..]}, {"B":[{SCAT:"B1"},{SCAT:"B2"}]}] and category
     * "B", the first entry has no "B" key and is skipped, and the second fills B1 (selected) and
     * B2. If no entry matches, the list stays empty and selectedSubCategory stays "". It calls
     * notifyDataSetChanged, so callers run it on the UI thread.
     */
    public final void loadSubCategories(String firstLoadCategory) {
        selectedCategory = firstLoadCategory;
        subCategories.clear();
        selectedSubCategory = "";
        if (subCategoryList != null && subCategoryList.size() > 0) {
            // Use the first entry that holds sub categories for this category
            for (Object object : subCategoryList) {
                JSONObject jsonObject = (JSONObject) object;
                // Clearing again per entry is harmless, because the method returns right after the
                // first entry that fills the list.
                subCategories.clear();
                JSONArray scatArray = (JSONArray) jsonObject.get(firstLoadCategory);
                if (scatArray != null && scatArray.size() > 0) {
                    for (Object catObject : scatArray) {
                        JSONObject catJson = (JSONObject) catObject;
                        DreamSubCategory dreamSubCategory = new DreamSubCategory();
                        // String.valueOf turns a missing key into the text "null" rather than
                        // failing.
                        dreamSubCategory.setSubCategory(String.valueOf(catJson.get("SCAT")));
                        dreamSubCategory.setSubCategoryName(String.valueOf(catJson.get("SCNAME")));
                        if (subCategories.size() == 0) {
                            selectedSubCategory = String.valueOf(catJson.get("SCAT"));
                            dreamSubCategory.setSelected(true);
                        } else {
                            dreamSubCategory.setSelected(false);
                        }
                        subCategories.add(dreamSubCategory);
                    }
                    subAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        subAdapter.notifyDataSetChanged();
    }

    /**
     * After a category reply, this redraws the categories and loads sub-categories for the first
     * category, which onServiceResponse has just selected.
     */
    private void refreshCategories() {
        productAdapter.notifyDataSetChanged();
        String first = selectedCategory;
        loadSubCategories(first);
    }

    /**
     * Every branch runs inside one try. Any exception, such as a ClassCastException from an
     * unexpected payload, is only recorded to Crashlytics, and the rest of that branch is skipped.
     * When AppState.isLoggedIn() is false, no op is handled at all.
     */
    @Override
    public void onServiceResponse(String op, JSONObject jsonObject) {
     try {
         // An expired session is reported and the reply is dropped before any op-specific work.
         if (! AppState.isLoggedIn()) {
             showSessionExpiredOnUi();
             return;
         }
         DreamCategory dreamCategory;
         if (op.equalsIgnoreCase("getDreamCategory")) {
             if (hasError()) {
                 showErrorOnUi(getErrorMessage());
             } else {
                 // Categories are appended. The first one is selected only when the list was empty
                 // before, so a repeated reply adds to the list and keeps the earlier selection.
                 JSONArray categories = (JSONArray) jsonObject.get("CATLIST");
                 if (categories != null && categories.size() > 0) {
                     Iterator i = categories.iterator();
                     while (i.hasNext()) {
                         JSONObject dreamCatList = (JSONObject) i.next();
                         dreamCategory = new DreamCategory();
                         dreamCategory.setCategory(String.valueOf(dreamCatList.get("CAT")));
                         dreamCategory.setCategoryName(String.valueOf(dreamCatList.get("CNAME")));
                         if (dreamCategories.size() == 0) {
                             dreamCategory.setSelected(true);
                             selectedCategory = String.valueOf(dreamCatList.get("CAT"));
                         } else {
                             dreamCategory.setSelected(false);
                         }
                         dreamCategories.add(dreamCategory);
                     }
                 }
                 // Stored as-is for loadSubCategories; it may be null if the reply lacks SCATLIST,
                 // which loadSubCategories treats as empty.
                 subCategoryList = (JSONArray) jsonObject.get("SCATLIST");
                 // Adapter and view updates are posted to the UI thread instead of being run here.
                 getActivity().runOnUiThread(() -> refreshCategories());
             }
         } else if (op.equals("goalBasedCalculator")) {
             if (hasError()) {
                 showErrorOnUi(getErrorMessage());
             } else {
                 // Missing keys become the text "null" through String.valueOf and reach the dialog
                 // that way.
                 String roi = String.valueOf(jsonObject.get("ROI"));
                 String intamt = String.valueOf(jsonObject.get("INTAMT"));
                 String rdamt = String.valueOf(jsonObject.get("RDAMT"));
                 // myDream keeps its previous value when the personalize field is empty.
                 if (!String.valueOf(personalizeEdit.getText()).equalsIgnoreCase("")) {
                     myDream = String.valueOf(personalizeEdit.getText());
                 }
                 // Typed savings text wins only while its field is visible. Otherwise the selected
                 // chip's code is used; if no chip is selected, the earlier value remains.
                 if (enterSavingsLayout.getVisibility() == View.VISIBLE
                         && !String.valueOf(enterSavingsEdit.getText()).equalsIgnoreCase("")) {
                     selectedSubCategory = String.valueOf(enterSavingsEdit.getText());
                 } else {
                     for (DreamSubCategory subCategory : subCategories) {
                         if (subCategory.isSelected()) {
                             selectedSubCategory = subCategory.getSubCategory();
                         }
                     }
                 }
                 resultDialog = new GoalResultDialog(roi, intamt, rdamt);
                 // Only the RDAMT from this reply is captured for the next screen; the other
                 // values go to the dialog only.
                 resultDialog.setOnActionListener((next, trigger) -> openRecurringDepositLanding(rdamt, next, trigger));
                 resultDialog.show(getActivity().getSupportFragmentManager(), "DREAM");
             }
         } else if (op.equals("getDepositRate")) {
             if (hasError()) {
                 showErrorOnUi(getErrorMessage());
             } else {
                 // Each DEPTYPE entry becomes one group, holding every DEPLIST entry whose DC
                 // matches its DC without regard to case.
                 JSONArray depTypeList = (JSONArray) jsonObject.get("DEPTYPE");
                 if (depTypeList != null && depTypeList.size() > 0) {
                     Iterator i = depTypeList.iterator();
                     while (i.hasNext()) {
                         JSONObject depTypeJson = (JSONObject) i.next();
                         RateGroup depositType = new RateGroup();
                         depositType.setCode(String.valueOf(depTypeJson.get("DC")));
                         depositType.setCategory(String.valueOf(depTypeJson.get("DD")));
                         ArrayList<RateEntry> subCatList = new ArrayList<>();
                         JSONArray depList = (JSONArray) jsonObject.get("DEPLIST");
                         // The size test repeats the outer one, so only a null DEPLIST skips the
                         // scan; an empty one simply adds no entries.
                         if (depList != null && depTypeList.size() > 0) {
                             Iterator iterator = depList.iterator();
                             while (iterator.hasNext()) {
                                 JSONObject depListJson = (JSONObject) iterator.next();
                                 if (String.valueOf(depListJson.get("DC")).equalsIgnoreCase(String.valueOf(depTypeJson.get("DC")))) {
                                     RateEntry listItem = new RateEntry();
                                     listItem.setTitle(String.valueOf(depListJson.get("DC")));
                                     listItem.setStatus(String.valueOf(depListJson.get("DR")));
                                     listItem.setSubtitle(String.valueOf(depListJson.get("CC")));
                                     listItem.setType(String.valueOf(depListJson.get("DD")));
                                     listItem.setCode(String.valueOf(depListJson.get("RD")));
                                     listItem.setId(String.valueOf(depListJson.get("REC")));
                                     subCatList.add(listItem);
                                 }
                                 // The same list is set again after each DEPLIST entry, so the
                                 // group ends up with all matches. When DEPLIST is null or empty,
                                 // setRates is never called.
                                 depositType.setRates(subCatList);
                             }
                         }
                         // Groups are appended to the cached list, and the rates screen opens even
                         // when DEPTYPE was empty.
                         depositTypes.add(depositType);
                     }
                 }
                 openDepositRates();
             }
         }
     } catch (Exception ex) {
         FirebaseCrashlytics.getInstance().recordException(ex);
     }
    }

    @Override
    public void handleOtpAction(String s) {

    }

    /**
     * PRODUCT_CLICK and SUB_CLICK come from the two adapters with the tapped item's code. Matching
     * is case-insensitive, so every item whose code equals the data is marked selected.
     */
    @Override
    public void onAction(String action, String data) {
        if (action.equalsIgnoreCase("PRODUCT_CLICK")) {
            selectedCategory = data;
            for (int i = 0; i < dreamCategories.size(); i++) {
                if (dreamCategories.get(i).getCategory().equalsIgnoreCase(data)) {
                    dreamCategories.get(i).setSelected(true);
                } else {
                    dreamCategories.get(i).setSelected(false);
                }
            }
            productAdapter.notifyDataSetChanged();
            // Loading resets the sub-category choice to the first sub-category of the new
            // category.
            loadSubCategories(data);
        } else if (action.equalsIgnoreCase("SUB_CLICK")) {
            selectedSubCategory = data;
            for (int i = 0; i < subCategories.size(); i++) {
                if (subCategories.get(i).getSubCategory().equalsIgnoreCase(data)) {
                    subCategories.get(i).setSelected(true);
                } else {
                    subCategories.get(i).setSelected(false);
                }
            }
            subAdapter.notifyDataSetChanged();

            // Choosing a chip clears and hides the typed savings field, so the goal reply uses the
            // chip rather than stale text.
            if (enterSavingsLayout.getVisibility() == View.VISIBLE) {
                enterSavingsEdit.setText("");
                enterSavingsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads dreamAmount and tenureMonths, which submitRequest sets just before requestService.
     * Sending the goal op by any other route would send stale or empty values. CUSTTYPE is "S"
     * only while the senior box is checked.
     */
    @Override
    public JSONObject addRequestParams(String op, JSONObject params) {
        if (op.equals("goalBasedCalculator")) {
            // TXN_AMT and MONTHS are sent as strings; for example, 2 years and 6 months gives
            // MONTHS "30".
            params.put("SCHM_CODE", "");
            params.put("TXN_AMT", dreamAmount);
            params.put("MONTHS", String.valueOf(tenureMonths));
            if (seniorCheck.isChecked()) {
                params.put("CUSTTYPE", "S");
            } else {
                params.put("CUSTTYPE", "N");
            }
        }
        return params;
    }

    /**
     * Only "goalBasedCalculator" is checked here; every other op goes straight to requestService. For
     * the goal op, the amount comes from the bar when its progress is above 0 and from the typed
     * deposit field otherwise. The tenure is years times 12 plus months, so 2 years and 6 months
     * gives 30. Amount checks run before tenure checks, and only the first failure is shown.
     */
    public final void submitRequest(String s) {
        if (s.equals("goalBasedCalculator")) {
            if (String.valueOf(targetAmtText.getText()).equalsIgnoreCase("0")) {
                showErrorOnUi("Please set your target Amount");
                return;
            } else {
                // Rejects when the bar is at 0 and the typed field is empty or 0. The field must
                // hold plain integer text, because Integer.parseInt throws on anything else and
                // nothing here catches it.
                if (targetAmtBar.getProgress() == 0 && (String.valueOf(depositAmountEdit.getText()).equalsIgnoreCase("")
                        || Integer.parseInt(String.valueOf(depositAmountEdit.getText())) == 0)) {
                    showErrorOnUi("Please set your target Amount");
                    return;
                }
                if (targetAmtBar.getProgress() > 0) {
                    // The bar amount is taken from the displayed, snapped text, not from raw
                    // progress, so progress 1234 sends the value shown for 1,000.
                    dreamAmount = stripAmountFormatting(String.valueOf(targetAmtText.getText()));
                } else {
                    dreamAmount = stripAmountFormatting(String.valueOf(depositAmountEdit.getText()));
                }
            }

            BigDecimal minAmt = new BigDecimal("100");
            BigDecimal maxAmt = new BigDecimal("1000000");
            // new BigDecimal throws unless stripAmountFormatting returns plain numeric text.
            BigDecimal amount = new BigDecimal(dreamAmount);
            int minTenure = Integer.parseInt("6");
            int maxTenure = Integer.parseInt("120");

            // Reset first so no earlier value leaks in; an empty year or month field counts as 0.
            tenureMonths = 0;
            if (!String.valueOf(yearEdit.getText()).equalsIgnoreCase("")) {
                tenureMonths = Integer.parseInt(String.valueOf(yearEdit.getText()));
                tenureMonths = tenureMonths * 12;
            }

            if (!String.valueOf(monthEdit.getText()).equalsIgnoreCase("")) {
                tenureMonths = tenureMonths + Integer.parseInt(String.valueOf(monthEdit.getText()));
            }

            // The amount must lie between 100 and 1,000,000 inclusive. BigDecimal.compareTo
            // returns -1, 0 or 1, so these equality tests cover below and above.
            if (amount.compareTo(minAmt) == -1) {
                showErrorOnUi("Monthly Installment Amount cannot be less than " + minAmt);
                return;
            } else if (amount.compareTo(maxAmt) == 1) {
                showErrorOnUi("Monthly Installment Amount cannot be greater than " + maxAmt);
                return;
            } else if (!isMultipleOf(dreamAmount, "1")) {
                showErrorOnUi("Monthly Installment Amount should be multiple of " + "1");
                return;
            }
            // Tenure checks run in order: minimum 6, then the multiple-of-3 check, then maximum
            // 120. So 0 years 5 months fails the minimum, while 10 years 6 months (126) reaches
            // the maximum check only if the multiple check passes. The year and month caps allow
            // sums up to 240.
            if (tenureMonths < minTenure) {
                showErrorOnUi("Minimum Tenure allowed is " + minTenure + " Months.");
                return;
            } else if (!isMultipleOf(String.valueOf(tenureMonths), "3")) {
                showErrorOnUi("Months should be in multiple of " + "3");
                return;
            } else if (tenureMonths > maxTenure) {
                showErrorOnUi("Maximum Tenure allowed is 10 Years/120 Months.");
                return;
            }
        }
        requestService(s);
    }

    /**
     * depositTypes goes through the Serializable overload of putExtra. Every RateGroup and its
     * list must therefore be serializable when the intent is written.
     */
    public final void openDepositRates() {
        // OPEN and TITLE tell ServiceLanding which screen to show.
        Intent intent = new Intent(getActivity(), ServiceLanding.class);
        intent.putExtra("OPEN", "DEPOSIT");
        intent.putExtra("TITLE", getResources().getString(R.string.deposit_rate));
        intent.putExtra("OBJ", depositTypes);
        startActivity(intent);
    }

    /**
     * Only an action of "SUBMIT" (any case) opens the deposit screen; the dialog is dismissed
     * either way, and triggerType is not read.
     */
    private void openRecurringDepositLanding(String amount, String result, String triggerType) {
        if (result.equalsIgnoreCase("SUBMIT")) {
            Intent i = new Intent(getActivity(), PostLanding.class);
            i.putExtra("OPEN", "RECURRING_DEPOSIT");
            i.putExtra("TITLE", getResources().getString(R.string.rdlbl));
            i.putExtra("AMOUNT", amount);
            // MONTHS and YEAR are the raw field texts, not the combined tenureMonths. AMOUNT is
            // the RDAMT from the reply, while DREAM_AMOUNT is the target that was sent.
            i.putExtra("MONTHS", String.valueOf(monthEdit.getText()));
            i.putExtra("YEAR", String.valueOf(yearEdit.getText()));
            i.putExtra("DREAM_CATEGORY", selectedCategory);
            i.putExtra("DREAM_SUB_CATEGORY", selectedSubCategory);
            i.putExtra("MY_DREAM", myDream);
            i.putExtra("DREAM_AMOUNT", dreamAmount);
            if (seniorCheck.isChecked()) {
                i.putExtra("CUSTTYPE", "S");
            } else {
                i.putExtra("CUSTTYPE", "N");
            }
            // CODE_90 is the request code that onActivityResult checks to forward the outcome.
            startActivityForResult(i, AppConstants.CODE_90);
            resultDialog.dismiss();
        } else {
            resultDialog.dismiss();
        }
    }

    /**
     * In Fragment.onActivityResult's order the first parameter, named resultCode here, holds the
     * request code, and i holds the result code.
     */
    @Override
    public void onActivityResult(int resultCode, int i, Intent intent) {
        super.onActivityResult(resultCode, i, intent);
        if (resultCode == AppConstants.CODE_90 && i == Activity.RESULT_OK) {
            Intent in = new Intent();
            // The NEXT extra from the deposit screen is passed up to the host activity, which is
            // then finished with RESULT_OK.
            String nt = intent.getStringExtra("NEXT");
            in.putExtra("NEXT", nt);
            getActivity().setResult(Activity.RESULT_OK, in);
            getActivity().finish();
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> actDetails) {

    }

    /**
     * Renders the fragment's category list directly, without a copy, so its contents follow the
     * fragment's changes once notifyDataSetChanged runs.
     */
    public static class DreamCategoryAdapter extends RecyclerView.Adapter<DreamCategoryAdapter.DreamCategoryHolder> {

        public final ArrayList<DreamCategory> dreamCategories;
        public ServiceCallback listener;
        public Context context;

        /**
         * The parameter named context is the ServiceCallback that receives taps; dashBoard is the
         * Context used for resources.
         */
        public DreamCategoryAdapter(ArrayList<DreamCategory> dreamCategories, ServiceCallback context, Context dashBoard) {
            this.dreamCategories = dreamCategories;
            this.listener = context;
            this.context = dashBoard;
        }

        @NonNull
        @Override
        public DreamCategoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lc_dreams_sub1, viewGroup, false);
            return new DreamCategoryAdapter.DreamCategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DreamCategoryHolder holder, int i) {
            DreamCategoryHolder.getName(holder).setText(dreamCategories.get(i).getCategoryName());
            DreamCategoryHolder.getName(holder).setTypeface(AppState.fontMedium);

            try {
                // The icon is found by name: a category code "Car Purchase" becomes
                // "drawable/ic_car_purchase_dream". getIdentifier returns 0 when no such drawable
                // exists.
                String iconName = dreamCategories.get(i).getCategory();
                String iconKey = iconName.toLowerCase();
                iconKey = iconKey.replace(" ", "_");
                int iconId = context.getResources().getIdentifier("drawable/ic_" + iconKey + "_dream", "drawable", context.getPackageName());
                if (iconId > 0) {
                    DreamCategoryHolder.getIcon(holder).setImageDrawable(context.getResources().getDrawable(iconId));
                } else {
                    DreamCategoryHolder.getIcon(holder).setImageResource(R.drawable.ic_more);
                    // Converts 8 dp to pixels, rounding to nearest: at density 2.75 that is 22.5,
                    // truncated to 22.
                    int padding = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
                    DreamCategoryHolder.getIcon(holder).setPadding(padding, padding, padding, padding);
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            // INVISIBLE rather than GONE keeps the tick's space, so selecting a category does not
            // shift the layout.
            if (dreamCategories.get(i).isSelected()) {
                DreamCategoryHolder.getTick(holder).setVisibility(View.VISIBLE);
            } else {
                DreamCategoryHolder.getTick(holder).setVisibility(View.INVISIBLE);
            }

            // The position is stored as a tag because the lambda is shared across rebinds; the
            // click reads the tag back to find the item.
            DreamCategoryHolder.getLayout(holder).setTag(i);
            DreamCategoryHolder.getLayout(holder).setOnClickListener(view -> onCategoryClick(view));
        }

        @Override
        public int getItemCount() {
            return dreamCategories.size();
        }

        /**
         * Reports the category code, not the position, and only when isClickAllowed() permits it.
         */
        private void onCategoryClick(View view) {
            int position = (int) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("PRODUCT_CLICK", dreamCategories.get(position).getCategory());
            }
        }

        /**
         * Caches the four item views so each bind skips findViewById; the static getters are how
         * the adapter reads them.
         */
        public static class DreamCategoryHolder extends RecyclerView.ViewHolder {

            public ImageView dreamIcon, tickIcon;
            public TextView dreamName;
            public RelativeLayout dreamLayout;

            public DreamCategoryHolder(@NonNull View itemView) {
                super(itemView);
                tickIcon = itemView.findViewById(R.id.tick);
                dreamIcon = itemView.findViewById(R.id.dreamIcon);
                dreamName = itemView.findViewById(R.id.dreamName);
                dreamLayout = itemView.findViewById(R.id.dreamLayout);
            }

            public static TextView getName(DreamCategoryHolder holder) {
                return holder.dreamName;
            }

            public static ImageView getIcon(DreamCategoryHolder holder) {
                return holder.dreamIcon;
            }

            public static ImageView getTick(DreamCategoryHolder holder) {
                return holder.tickIcon;
            }

            public static RelativeLayout getLayout(DreamCategoryHolder holder) {
                return holder.dreamLayout;
            }
        }
    }

    /**
     * Same pattern as the category adapter, over the shared sub-category list, reporting taps as
     * SUB_CLICK.
     */
    public static class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryHolder> {

        public final ArrayList<DreamSubCategory> subCategories;
        public ServiceCallback callback;
        public Context context;

        public SubCategoryAdapter(ArrayList<DreamSubCategory> subCategories, ServiceCallback context, Context dashBoard) {
            this.subCategories = subCategories;
            this.callback = context;
            this.context = dashBoard;
        }

        @NonNull
        @Override
        public SubCategoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lc_dreams_sub2, viewGroup, false);
            return new SubCategoryAdapter.SubCategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubCategoryHolder holder, int position) {
            SubCategoryHolder.getDesc(holder).setText(subCategories.get(position).getSubCategoryName());
            SubCategoryHolder.getDesc(holder).setTypeface(AppState.fontRegular);

            // A selected chip gets the gradient background with white text; others get the white
            // rectangle with the primary edit-text colour. Both branches set both values, so
            // recycled cards never keep a stale style.
            if (subCategories.get(position).isSelected()) {
                SubCategoryHolder.getCard(holder).setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradient_active_circular));
                SubCategoryHolder.getDesc(holder).setTextColor(context.getResources().getColor(R.color.white));
            } else {
                SubCategoryHolder.getCard(holder).setBackground(ContextCompat.getDrawable(context, R.drawable.btn_rect_white));
                SubCategoryHolder.getDesc(holder).setTextColor(context.getResources().getColor(R.color.edit_textprimary));
            }

            // The position tag lets the click handler find which sub-category was tapped.
            SubCategoryHolder.getCard(holder).setTag(position);
            SubCategoryHolder.getCard(holder).setOnClickListener(view -> onSubCategoryClick(view));
        }

        @Override
        public int getItemCount() {
            return subCategories.size();
        }

        /**
         * Reports the tapped sub-category code through the callback only when isClickAllowed()
         * permits it.
         */
        private void onSubCategoryClick(View view) {
            int position = (int) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                callback.onAction("SUB_CLICK", subCategories.get(position).getSubCategory());
            }
        }

        /**
         * Caches the card and its label for each sub-category chip.
         */
        public static class SubCategoryHolder extends RecyclerView.ViewHolder {

            public TextView descText;
            public CardView repeatCard;

            public SubCategoryHolder(@NonNull View itemView) {
                super(itemView);
                repeatCard = itemView.findViewById(R.id.repeatLayout);
                descText = itemView.findViewById(R.id.desc);
            }

            public static TextView getDesc(SubCategoryHolder holder) {
                return holder.descText;
            }


            public static CardView getCard(SubCategoryHolder holder) {
                return holder.repeatCard;
            }
        }
    }

}

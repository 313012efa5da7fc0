/*
 * Runs the locker booking screen: the user picks a debit account and a city, then a branch, then
 * one locker, and confirms a multi-step request. A city chosen in the PostLanding picker triggers
 * getBranchCode, whose branch list fills the branch spinner; choosing a branch stores its code in
 * solId and triggers checkLockersAvail, whose lockers fill the adapter. Tapping a locker copies
 * its type, rent and charges into fields, and Proceed sends validateService, which goes through
 * the stages held in flowStep. The fragment and the nested adapter share the static selectedFlags
 * array and the static lockerAdapter. The result is handed on as a sticky EventBus event.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Acts as its own ServiceCallback, so the base class builds requests through addRequestParams and
 * hands replies to onServiceResponse, while the adapter reports locker taps back through onAction.
 */
public class LockerDetailsFragment extends BankingBaseFragment implements ServiceCallback {
    public View rootView;
    public ServiceCallback serviceCallback;

    public TextInputLayout debitAcLayout;
    public TextInputEditText debitAcEdit;
    public Spinner debitSpinner;

    public TextInputLayout cityLayout;
    public TextInputLayout branchLayout;
    public TextInputEditText cityEdit;
    public TextInputEditText branchEdit;
    public Spinner citySpinner;
    public Spinner branchSpinner;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TextView noRecordText;
    public AppCompatButton proceedButton;

    /**
     * One flag per locker row, marking the single checked locker; it is static so that the static
     * adapter and this fragment work on the same array.
     */
    public static boolean[] selectedFlags;
    /**
     * Backing list handed to LockerAdapter by reference, so clearing and refilling it here changes
     * what the adapter shows once it is notified.
     */
    public ArrayList<BeneficiaryRecord> lockers = new ArrayList<>();
    public HashMap<String, String> selectedBranch = new HashMap<>();
    public ArrayList<HashMap<String, String>> cities = new ArrayList<>();
    public ArrayList<HashMap<String, String>> branches = new ArrayList<>();

    /**
     * Never changed in this class; the spinner position is read straight from the selection
     * callback instead.
     */
    public int selectedCityIndex  = 0;
    public int selectedBranchIndex = 0;
    /**
     * Branch code of the chosen branch, taken from the "CODE" entry of the picked spinner item and
     * sent as SOL_ID and BRANCH_CODE.
     */
    public String solId = "";
    /**
     * Copied from the tapped locker in onAction; an empty rent means no locker is chosen, which
     * onProceedClicked and buildSummaryRows both check.
     */
    public String  lockerType = "", serviceCode = "",
            rent = "", registrationCharges = "";

    /**
     * Label/value rows shown on the confirm sheet and passed on with the result event, so
     * buildSummaryRows must run before either.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();

    /**
     * Static so the static nested adapter can call notifyDataSetChanged on itself from its click
     * handler; each onCreateView replaces it with a new adapter.
     */
    public static LockerAdapter lockerAdapter;

    public ActivityResultLauncher<Intent> branchPickerLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_locker_details_tab2, container, false);
        serviceCallback = this;

        // Fixed service code sent as SERVICE_CODE and reused as the key of the events posted in
        // showResult and onDialogOk.
        serviceCode = "ELOCKERADD";

        debitAcLayout = rootView.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.mediumFont);
        debitAcEdit   = rootView.findViewById(R.id.edt_debitAc);
        debitSpinner  = rootView.findViewById(R.id.debitSpinner);

        cityLayout    = rootView.findViewById(R.id.lblCity);
        cityLayout.setTypeface(AppState.regularFont);

        branchLayout  = rootView.findViewById(R.id.lblBranch);
        branchLayout.setTypeface(AppState.regularFont);
        // The branch field stays hidden until a getBranchCode reply arrives, because until then
        // there is nothing to choose.
        branchLayout.setVisibility(View.GONE);

        cityEdit      = rootView.findViewById(R.id.edt_city);
        branchEdit    = rootView.findViewById(R.id.edt_branch);
        citySpinner   = rootView.findViewById(R.id.citySpinner);
        branchSpinner = rootView.findViewById(R.id.branchSpinner);

        recyclerView  = rootView.findViewById(R.id.recycleView);
        proceedButton = rootView.findViewById(R.id.btn_proceed);
        // Proceed appears only after a locker is checked, in onAction.
        proceedButton.setVisibility(View.GONE);

        noRecordText = rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.lightFont);

        proceedButton.setOnClickListener(this::onProceedClicked);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // At this point lockers is still empty, so the constructor sizes selectedFlags to zero;
        // onBindViewHolder later rebuilds it at the real size.
        lockerAdapter = new LockerAdapter(lockers, serviceCallback,
                getActivity());
        recyclerView.setAdapter(lockerAdapter);

        // getArguments() must not be null here; a missing SELECTED_ACC key gives an empty
        // preselection.
        String selectedAcc = getArguments().containsKey("SELECTED_ACC")
                ? getArguments().getString("SELECTED_ACC") : "";

        setupCcaAccountSpinner(debitAcLayout, debitAcEdit, debitSpinner, selectedAcc);
        setupBranchField();

        // Each entry's cityName is wrapped in a map under "NAME"; a missing key becomes the text
        // "null" through String.valueOf.
        JSONArray statementArray = AppState.getStatementsArray();
        if (statementArray != null && statementArray.size() > 0) {
            for (Object object : statementArray) {
                JSONObject jsonObject = (JSONObject) object;
                HashMap<String, String> map = new HashMap<>();
                map.put("NAME", String.valueOf(jsonObject.get("cityName")));
                cities.add(map);
            }
        }

        // Removing the key listener keeps the keyboard from editing the city field, so the only
        // way to set it is the picker result.
        cityEdit.setKeyListener(null);
        cityEdit.setOnTouchListener((view, motionEvent) -> openCityPicker(view, motionEvent));
        cityEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForCity(v, hasFocus));
        // Registered in onCreateView, before the fragment starts, as the Activity Result API
        // requires; openCityPicker launches it and onCityPicked receives the reply.
        branchPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCityPicked);

        return rootView;
    }

    /**
     * Reacts only to the finger-up event of a touch, and only when the base class's click gate
     * allows, so a single tap launches the picker once; returning true consumes the event, any
     * other case returns false so the view handles it normally.
     */
    private boolean openCityPicker(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (BankingBaseFragment.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "CITY_SEARCH");
                    intent.putExtra("TYPE", "LOCKER");
                    intent.putExtra("TITLE", getResources().getString(R.string.select_city));
                    branchPickerLauncher.launch(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            // Exceptions are reported to Crashlytics and the touch falls through as unhandled.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Only gaining focus matters: the field cannot be typed into, so the soft keyboard is closed
     * as soon as it could appear.
     */
    public static void hideKeyboardForCity(View view, boolean hasFocus) {
        if (!hasFocus) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Cancelled or failed picker results are ignored, leaving the current city and branch list as
     * they were.
     */
    private void onCityPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            try {
                String selected = data.getStringExtra("DATA");
                // The picker returns pipe-separated text whose first part is the city name; for
                // "CITYNAME|X" the field shows "CITYNAME". If DATA is missing the split throws and
                // no request is made.
                String[] arr = selected.split("\\|");
                cityEdit.setText(arr[0]);
                // A new city always asks for its branch list, which then repopulates the branch
                // spinner.
                validateAndCall("getBranchCode");
            } catch (Exception e) {}
        }
    }

    /**
     * rent is filled only after a locker has been tapped, so an empty rent means there is nothing
     * to book.
     */
    private void onProceedClicked(View view) {
        if (!rent.equalsIgnoreCase("")) {
            validateAndCall("validateService");
        } else {
            showErrorOnUi("Locker not available.");
        }
    }

    /**
     * Gatekeeper for every request: a city is always required, with the "Select city" placeholder
     * treated as empty, and a branch is required only for checkLockersAvail. getBranchCode and
     * validateService therefore pass with just a city.
     */
    public final void validateAndCall(String methodName) {
        if (cityEdit.getText().toString().equalsIgnoreCase("") ||
                cityEdit.getText().toString().equalsIgnoreCase("Select city")) {
            showErrorOnUi("Please Select City");
        } else if (methodName.equalsIgnoreCase("checkLockersAvail") && (branchEdit.getText().toString().equalsIgnoreCase("") ||
                branchEdit.getText().toString().equalsIgnoreCase("Select branch"))) {
            showErrorOnUi("Please Select Branch");
        } else {
            requestService(methodName);
        }
    }

    /**
     * The branch text field stands in front of a spinner; a finger-up tap, if the click gate
     * allows, opens the spinner's dropdown through performClick, and the chosen item is written
     * back to the field in onItemSelected.
     */
    private boolean openBranchSpinner(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (BankingBaseFragment.isClickAllowed()) {
                    branchSpinner.performClick();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same keyboard rule as hideKeyboardForCity, for the read-only branch field.
     */
    public static void hideKeyboardForBranch(View view, boolean hasFocus) {
        if (!hasFocus) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Makes the branch field read-only and routes its taps to the spinner; setSpinnerPopupWidth
     * comes from the base class and is applied to both spinners.
     */
    public final void setupBranchField() {
        branchEdit.setKeyListener(null);
        branchEdit.setOnTouchListener((view, motionEvent) -> openBranchSpinner(view, motionEvent));
        branchEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForBranch(v, hasFocus));

        setSpinnerPopupWidth(citySpinner);
        setSpinnerPopupWidth(branchSpinner);
    }

    /**
     * Rebuilds the spinner from branches each time a branch list arrives; after the loop only the
     * first item is marked selected, so the first branch is highlighted by default.
     */
    public final void populateBranchSpinner() {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (HashMap<String, String> map : branches) {
            SpinnerItem item = new SpinnerItem();
            item.setName(map.get("NAME"));
            item.setCode(map.get("CODE"));
            item.setSubtitle("");
            item.setSelected(true);
            if (list.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            list.add(item);
        }

        // A new adapter also gets a new listener, so selections from an earlier city's list no
        // longer reach this code.
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(),
                R.layout.spinner_items, list);
        branchSpinner.setAdapter(adapter);
        // Spinner reports its initial selection as well as user picks, so setting the adapter
        // selects position 0 and starts a locker lookup for the first branch without a tap.
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The visible name is read from the row view, while the branch code is taken from
                // the list at the same position; both must stay in the same order as branches.
                String selectedValue = ((TextView) view.findViewById(R.id.tvSelect))
                        .getText().toString();
                branchEdit.setText(selectedValue);
                solId = list.get(position).getCode();
                validateAndCall("checkLockersAvail");

                // Marks only the picked item as selected and clears the rest, then redraws the
                // spinner rows so the adapter shows the new state.
                for (int a = 0; a < list.size(); a++) {
                    if (position == a) {
                        list.get(position).setSelected(true);
                    } else {
                        list.get(a).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Called through runOnUiThread from onServiceResponse, because it touches views.
     */
    private void showBranchLayout() {
        branchLayout.setVisibility(View.VISIBLE);
        populateBranchSpinner();
    }

    private void hideBranchLayout() {
        branchLayout.setVisibility(View.GONE);
    }

    @Override
    public JSONObject addRequestParams(String service, JSONObject jsonObject) {

        if (service.equalsIgnoreCase("getBranchCode")) {
            // JSON - getBranchCode
            jsonObject.put("CITY", String.valueOf(cityEdit.getText()));
        } else if (service.equalsIgnoreCase("checkLockersAvail")) {
            // JSON - checkLockersAvail
            jsonObject.put("SOL_ID", solId);
        } else if (service.equalsIgnoreCase("validateService")) {
            // JSON - validateService
            jsonObject.put("ACNT_NUMBER", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
            jsonObject.put("BRANCH_CODE", solId);
            jsonObject.put("LOCKER_NAME", AppState.getLockerName());
            jsonObject.put("LOCKER_TYPE", lockerType);
            jsonObject.put("SERVICE_CODE", serviceCode);
            // CONFIRM_REQ tells the server which stage of validateService this is; the reply is
            // handled per stage in onServiceResponse.
            jsonObject.put("CONFIRM_REQ", flowStep);

            // PIN and OTP go out only on stage "3" and are cleared right after, so a later request
            // does not carry them again.
            if (flowStep.equalsIgnoreCase("3")) {
                jsonObject.put("TRAN_PIN", mpinValue);
                jsonObject.put("OTP", otpValue);
                mpinValue  = "";
                otpValue = "";
            }
        }

        return jsonObject;
    }

    @Override
    public void onServiceResponse(String service, JSONObject responseObject) {
        JSONArray jsonArray;
        try {
            if (!AppState.isSessionActive()) {
                showSessionExpiredOnUi();
                return;
            }

            if (service.equalsIgnoreCase("getBranchCode")) {

                // hasError and getErrorMessage are read without the response object, so they
                // reflect state the base class keeps for the latest reply.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                    getActivity().runOnUiThread(this::hideBranchLayout);
                } else {
                    // The old branches are cleared even when branchDtls is missing or empty, so
                    // the spinner then shows no branches rather than the previous city's.
                    branches.clear();
                    jsonArray = (JSONArray) responseObject.get("branchDtls");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (Object object : jsonArray) {
                            JSONObject jsonObject = (JSONObject) object;
                            HashMap<String, String> map = new HashMap<>();
                            map.put("NAME", String.valueOf(jsonObject.get("brnName")));
                            map.put("CODE", String.valueOf(jsonObject.get("brnCode")));
                            branches.add(map);
                        }
                    }
                    // Shows the branch field and refills the spinner from the new branches.
                    getActivity().runOnUiThread(this::showBranchLayout);
                }
            } else if (service.equalsIgnoreCase("checkLockersAvail")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                    // On a lookup error the list is hidden and the empty message shown, but
                    // lockers keeps its old entries.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noRecordText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            noRecordText.setText("Locker Details Not Found.");
                        }
                    });
                } else {
                    // Without a lockers key the previous list is kept and only redrawn; with one,
                    // the list is replaced, possibly with nothing.
                    if (responseObject.containsKey("lockers")) {
                        lockers.clear();
                        jsonArray = (JSONArray) responseObject.get("lockers");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (Object object : jsonArray) {
                                JSONObject jsonObject = (JSONObject) object;
                                BeneficiaryRecord record = new BeneficiaryRecord();
                                // Locker fields are stored in reused record slots: lockerNo in
                                // BenName, rentPerAnnum in ConsumerCode, lockerStatus in
                                // AccountId, lockerSize in ServiceCode and registrationCharges in
                                // PddType. The adapter and onAction read the same getters, so
                                // all three must change together. A missing key leaves the slot
                                // unset, and the adapter then hides that row.
                                if (jsonObject.containsKey("lockerNo")) {
                                    record.setBenName((String) jsonObject.get("lockerNo").toString());
                                }
                                if (jsonObject.containsKey("rentPerAnnum")) {
                                    record.setConsumerCode((String) jsonObject.get("rentPerAnnum").toString());
                                }
                                if (jsonObject.containsKey("lockerStatus")) {
                                    record.setAccountId((String) jsonObject.get("lockerStatus").toString());
                                }
                                if (jsonObject.containsKey("lockerSize")) {
                                    record.setServiceCode((String) jsonObject.get("lockerSize").toString());
                                }
                                if (jsonObject.containsKey("registrationCharges")) {
                                    record.setPddType((String) jsonObject.get("registrationCharges").toString());
                                }
                                lockers.add(record);
                            }
                        }
                    }

                    // Redraws the list and resets the selection flags to match the new lockers.
                    getActivity().runOnUiThread(LockerDetailsFragment.this::refreshLockerList);
                }
            } else if (service.equalsIgnoreCase("validateService")) {
                if (hasError()) {
                    // An MPIN block is recognised by matching either phrase in the upper-cased
                    // server message, so case in the reply does not matter.
                    if (responseObject.containsKey("errorMessage") && (String.valueOf(responseObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                            || String.valueOf(responseObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else {
                        // Errors before stage "3" are plain messages; at stage "3" a non-final
                        // error is shown as a confirm message, and only a final error closes the
                        // dialog and shows a result.
                        if (!flowStep.equalsIgnoreCase("3")) {
                            showErrorOnUi(getErrorMessage());
                        } else if (!isFinalResponse()) {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        } else {
                            dismissActiveDialog();
                            if (responseObject.containsKey("responseCode")) {
                                // The server's responseCode picks the result title in showResult;
                                // when it is absent, "F" gives the failure title.
                                showResult(String.valueOf(responseObject.get("responseCode")), getErrorMessage());
                            } else {
                                showResult("F", getErrorMessage());
                            }
                        }
                    }
                } else if (flowStep.equalsIgnoreCase("1")) {
                    buildSummaryRows();
                    showConfirmSheetOnUi(summaryRows, responseObject,
                            false, false, service, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    // Stage "2" replies go to the base class's next-step handler.
                    handleFrmNextStepTxnOnUi(responseObject, service);
                } else {
                    // Any other successful stage is taken as the final one: the dialog is closed
                    // and a result is shown only if both TranDate and RefNo are present.
                    dismissActiveDialog();
                    if (responseObject.containsKey("TranDate") &&
                            responseObject.containsKey("RefNo")) {
                        // RefNo may hold the reference and a prefix joined by " ~ ": "12345 ~ TXN"
                        // gives the message "TXN\nReference No :12345", while "12345" alone is
                        // shown as it is.
                        String[] split = String.valueOf(responseObject.get("RefNo"))
                                .split(" ~ ");
                        String refNo = split[0];
                        if (split.length > 1) {
                            String txnPrefix = split[1];
                            showResult(String.valueOf(responseObject.get("responseCode")),
                                    txnPrefix + "\nReference No :" + refNo);
                        } else {
                            showResult(String.valueOf(responseObject.get("responseCode")),
                                    String.valueOf(refNo));
                        }
                    } else {
                        // A final reply without TranDate and RefNo is shown as a failed request in
                        // a dialog.
                        showError(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Maps the result code to a title: "S" gives success, "P" pending, and any other code,
     * including "F", the retry title, ignoring case.
     */
    public final void showResult(String success, String message) {
        String title;
        if (success.equalsIgnoreCase("S")) {
            title = "Successful!!";
        } else if (success.equalsIgnoreCase("P")) {
            title = "Pending!";
        } else {
            title = "Sorry Try Again!";
        }
        // Posted sticky, so a subscriber that registers after this call still receives the latest
        // result together with the summary rows.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode,
                success, title, message, summaryRows,
                Boolean.FALSE, "", null));
    }

    /**
     * Rows are rebuilt from scratch each time in a fixed order: debit account, city, branch, then
     * rent and registration charges only when they are not empty; the two amount rows carry AMT
     * "1".
     */
    public final void buildSummaryRows() {
        summaryRows.clear();
        HashMap<String, String> debitMap = new HashMap<>();
        debitMap.put("LABEL", getResources().getString(R.string.debit_ac));
        debitMap.put("VALUE", String.valueOf(debitAcEdit.getText()));
        summaryRows.add(debitMap);

        HashMap<String, String> cityMap = new HashMap<>();
        cityMap.put("LABEL", getResources().getString(R.string.city));
        cityMap.put("VALUE", String.valueOf(cityEdit.getText()));
        summaryRows.add(cityMap);

        HashMap<String, String> branchMap = new HashMap<>();
        branchMap.put("LABEL", getResources().getString(R.string.branch));
        branchMap.put("VALUE", String.valueOf(branchEdit.getText()));
        summaryRows.add(branchMap);

        if (!rent.equalsIgnoreCase("")) {
            HashMap<String, String> rentMap = new HashMap<>();
            rentMap.put("LABEL", getResources().getString(R.string.rent));
            rentMap.put("VALUE", rent);
            rentMap.put("AMT", "1");
            summaryRows.add(rentMap);
        }

        if (!registrationCharges.equalsIgnoreCase("")) {
            HashMap<String, String> regMap = new HashMap<>();
            regMap.put("LABEL", getResources().getString(R.string.registration_charges));
            regMap.put("VALUE", registrationCharges);
            regMap.put("AMT", "1");
            summaryRows.add(regMap);
        }
    }

    /**
     * Uses the context field from the base class; the dialog can only be closed through OK, which
     * posts a ServiceRequestEvent.
     */
    private void showDialog(String msg) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (d, id) -> onDialogOk(d, id))
                .setCancelable(false)
                .show();

        // FLAG_SECURE keeps the dialog window out of screenshots and screen recordings when the
        // app-wide setting is on.
        if (AppState.secureScreenEnabled) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void onDialogOk(DialogInterface d, int id) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /**
     * Safe to call from a background reply thread, because the dialog is built on the UI thread; a
     * failure, such as a detached fragment, is reported to Crashlytics.
     */
    public void showError(String v) {
        try {
            getActivity().runOnUiThread(() -> showDialog(v));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleOtpAction(String action) {
        // No-op
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {
        // No-op
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            getContext();
        }
    }

    /**
     * Runs on the UI thread after lockers changes. Clearing selectedFlags makes the next bind
     * create a fresh array at the new size, so a previous pick does not carry over to a different
     * list.
     */
    private void refreshLockerList() {
        if (lockers.size() > 0) {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // notifyDataSetChanged only schedules the rebind, so setting the flags to null on the
            // next line happens before any row is bound again.
            lockerAdapter.notifyDataSetChanged();
            selectedFlags = null;
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noRecordText.setText("Locker Details Not Found.");
        }
    }

    /**
     * Receives "SUBMIT" with the row index as text; for "2" it reads lockers.get(2). Proceed is
     * shown only if that locker is now checked, but its type, rent and charges are copied either
     * way.
     */
    @Override
    public void onAction(String actionType, String data) {
        if (actionType.equalsIgnoreCase("SUBMIT")) {
            int position = Integer.parseInt(data);
            if (lockers.get(position).isVerified()) {
                proceedButton.setVisibility(View.VISIBLE);
            } else {
                proceedButton.setVisibility(View.GONE);
            }
            lockerType = lockers.get(position).getServiceCode();
            rent = lockers.get(position).getConsumerCode();
            registrationCharges = lockers.get(position).getPddType();
        }
    }

    /**
     * Shows one card per locker, hiding any row whose value is empty, and keeps at most one locker
     * checked through selectedFlags and each record's verified flag.
     */
    public static class LockerAdapter extends RecyclerView.Adapter<LockerAdapter.LockerViewHolder> {
        public Context context;
        public final List<BeneficiaryRecord> lockers;
        public ServiceCallback callback;

        public LockerAdapter(List<BeneficiaryRecord> lockerList,
                             ServiceCallback callback, Context context) {
            super();
            this.lockers = lockerList;
            this.callback = callback;
            this.context = context;
            // At construction the list is usually empty, so this array often has length zero until
            // onBindViewHolder replaces it.
            selectedFlags = new boolean[lockerList.size()];
        }

        @Override
        public LockerAdapter.LockerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_locker_details_sub, parent, false);
            return new LockerAdapter.LockerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final LockerAdapter.LockerViewHolder holder, final int position) {
            holder.lockerNumLabel.setTypeface(AppState.mediumFont);
            holder.rentLabel.setTypeface(AppState.mediumFont);
            holder.availabilityLabel.setTypeface(AppState.mediumFont);
            holder.sizeLabel.setTypeface(AppState.mediumFont);

            holder.lockerNumValue.setTypeface(AppState.regularFont);
            holder.rentValue.setTypeface(AppState.currencyFont);
            holder.availabilityValue.setTypeface(AppState.regularFont);
            holder.sizeValue.setTypeface(AppState.regularFont);
            // Rent and registration charges use the currency font, which renders the "` " prefix
            // added below.
            holder.regChargesValue.setTypeface(AppState.currencyFont);

            // The value getters are reused slots from BeneficiaryRecord, filled in
            // onServiceResponse; each of the five rows appears only if its slot is neither null
            // nor empty.
            if (lockers.get(position).getBenName() != null &&
                    !lockers.get(position).getBenName().equalsIgnoreCase("")) {
                holder.rowLayout1.setVisibility(View.VISIBLE);
                holder.lockerNumValue.setText(lockers.get(position).getBenName());
            } else {
                holder.rowLayout1.setVisibility(View.GONE);
            }
            if (lockers.get(position).getConsumerCode() != null &&
                    !lockers.get(position).getConsumerCode().equalsIgnoreCase("")) {
                holder.rowLayout2.setVisibility(View.VISIBLE);
                holder.rentValue.setText("` " + lockers.get(position).getConsumerCode());
            } else {
                holder.rowLayout2.setVisibility(View.GONE);
            }
            if (lockers.get(position).getAccountId() != null &&
                    !lockers.get(position).getAccountId().equalsIgnoreCase("")) {
                holder.rowLayout3.setVisibility(View.VISIBLE);
                holder.availabilityValue.setText(lockers.get(position).getAccountId());
            } else {
                holder.rowLayout3.setVisibility(View.GONE);
            }
            if (lockers.get(position).getServiceCode() != null &&
                    !lockers.get(position).getServiceCode().equalsIgnoreCase("")) {
                holder.rowLayout4.setVisibility(View.VISIBLE);
                holder.sizeValue.setText(lockers.get(position).getServiceCode());
            } else {
                holder.rowLayout4.setVisibility(View.GONE);
            }
            if (lockers.get(position).getPddType() != null &&
                    !lockers.get(position).getPddType().equalsIgnoreCase("")) {
                holder.rowLayout5.setVisibility(View.VISIBLE);
                holder.regChargesValue.setText("` " + lockers.get(position).getPddType());
            } else {
                holder.rowLayout5.setVisibility(View.GONE);
            }

            // Rebuilds the flags at the current list size when they were cleared or created empty;
            // with three lockers and a null array, all three rows start unchecked.
            if (selectedFlags == null ||
                    selectedFlags.length == 0) {
                selectedFlags = new boolean[lockers.size()];
            }

            // The position is stored as a tag so the shared click handler knows which row was
            // tapped.
            holder.detailLayout.setTag(position);
            holder.selectCheckBox.setTag(position);
            holder.selectCheckBox.setChecked(selectedFlags[position]);
            holder.selectCheckBox.setKeyListener(null);
            holder.detailLayout.setOnClickListener(this::onLockerSelected);
        }

        @Override
        public int getItemCount() {
            return lockers.size();
        }

        /**
         * Toggles the tapped row and clears all others, keeping a single choice: tapping row 1 of
         * three unchecked gives false, true, false, and tapping it again clears all. The verified
         * flag on each record mirrors the array, and onAction reads it.
         */
        private void onLockerSelected(View view) {
            if (BankingBaseFragment.isClickAllowed()) {
                int pos = (Integer) view.getTag();
                // The loop runs over selectedFlags, so its length must match lockers;
                // refreshLockerList and onBindViewHolder keep them in step.
                for (int j = 0; j < selectedFlags.length; j++) {
                    if (j == pos) {
                        if (lockers.get(j).isVerified()) {
                            selectedFlags[j] = false;
                            lockers.get(j).setVerified(false);
                        } else {
                            selectedFlags[j] = true;
                            lockers.get(j).setVerified(true);
                        }
                    } else {
                        selectedFlags[j] = false;
                        lockers.get(j).setVerified(false);
                    }
                }

                // Calls the shared static adapter rather than this, since both refer to the same
                // instance while the fragment is shown.
                lockerAdapter.notifyDataSetChanged();
                // Reports the row even when it was just unchecked, so the fragment can hide
                // Proceed.
                callback.onAction("SUBMIT", String.valueOf(pos));
            }
        }

        // View holder class:
        public static class LockerViewHolder extends RecyclerView.ViewHolder {
            public TextView lockerNumLabel;
            public TextView lockerNumValue;
            public TextView rentLabel;
            public TextView rentValue;
            public TextView availabilityLabel;
            public TextView availabilityValue;
            public TextView sizeLabel;
            public TextView sizeValue;
            public TextView regChargesLabel;
            public TextView regChargesValue;
            public ImageView deselectIcon;
            public ImageView selectIcon;
            public CheckBox selectCheckBox;
            public RelativeLayout detailLayout;

            public LinearLayout rowLayout1;
            public LinearLayout rowLayout2;
            public LinearLayout rowLayout3;
            public LinearLayout rowLayout4;
            public LinearLayout rowLayout5;

            /**
             * Binds every card view once per holder; the select icon is always hidden and the
             * checkbox shown, so selection is shown only by the checkbox.
             */
            public LockerViewHolder(View view) {
                super(view);

                rowLayout1 = view.findViewById(R.id.lay1);
                rowLayout2 = view.findViewById(R.id.lay2);
                rowLayout3 = view.findViewById(R.id.lay3);
                rowLayout4 = view.findViewById(R.id.lay4);
                rowLayout5 = view.findViewById(R.id.lay5);

                lockerNumLabel = view.findViewById(R.id.lbllockerNum);
                lockerNumValue = view.findViewById(R.id.txtlockerNum);
                rentLabel = view.findViewById(R.id.lblrent);
                rentValue = view.findViewById(R.id.txtrent);
                availabilityLabel = view.findViewById(R.id.lblavailability);
                availabilityValue = view.findViewById(R.id.txtavailability);
                sizeLabel = view.findViewById(R.id.lblsize);
                sizeValue = view.findViewById(R.id.txtsize);
                regChargesLabel = view.findViewById(R.id.lblregCharges);
                regChargesValue = view.findViewById(R.id.txtregCharges);

                deselectIcon = view.findViewById(R.id.imgdeselect);
                selectIcon = view.findViewById(R.id.imgselect);
                selectIcon.setVisibility(View.GONE);

                selectCheckBox = view.findViewById(R.id.chkselect);
                selectCheckBox.setVisibility(View.VISIBLE);

                detailLayout = view.findViewById(R.id.detailLayout);
            }
        }
    }
}

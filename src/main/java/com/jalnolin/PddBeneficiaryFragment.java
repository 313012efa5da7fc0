/*
 * Collects a PDD type, consumer code and nick name from the user and registers a beneficiary
 * through two chained server steps. Tapping submit validates the form and sends "fetchBillPDD". A
 * successful reply fills the beneficiary fields, which are then sent back as "addPDDTransferType".
 * Replies to that step are dispatched on the inherited flowStep: "1" shows a confirmation sheet
 * built from summaryList, "2" hands off to the next step, and other values end the flow with a
 * sticky PaymentResultEvent or an alert. pddType is shared by the spinner, validation, request
 * parameters and summary, and the fetch is refused while it is empty.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * The fields from beneficiaryAccountNumber onward are copied from the fetch reply and echoed back
 * in the add request. They start empty and keep their last value when a reply lacks the key.
 */
public class PddBeneficiaryFragment extends BankingBaseFragment {

    public PddAddBenefBinding binding = null;
    /**
     * Read from the fragment arguments in onViewCreated and passed on in both the result event and
     * the service request event.
     */
    public String serviceCode = "";
    public String pddType = "";
    public ArrayList<HashMap<String, String>> stateList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> summaryList = new ArrayList<HashMap<String, String>>();
    public String beneficiaryAccountNumber = "";
    public String postPre = "";
    public String initiationId = "";
    public String consumerCode = "";
    public String allowPartPay = "";
    public String beneficiaryName = "";
    public String sdoCode = "";
    public String sdoName = "";
    public String accountId = "";

    @Override
    public void onAccountChanged(final HashMap<String, String> modelDetails) {

    }

    @Override
    public void handleOtpAction(final String otpText) {
    }

    @Override
    public void onServiceResponse(final String stepId, final JSONObject jsonObject) {
        // The session check comes first, so an expired session hides every step's reply. Step IDs
        // are compared case-insensitively.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else if (stepId.equalsIgnoreCase("fetchBillPDD")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Each key is copied only if present, so a missing key keeps the earlier value,
                // which is empty on the first fetch. String.valueOf turns a JSON null into the
                // text "null".
                if (jsonObject.containsKey("BEN_ACC_NUM")) {
                    beneficiaryAccountNumber = String.valueOf(jsonObject.get("BEN_ACC_NUM"));
                }
                if (jsonObject.containsKey("POST_PRE")) {
                    postPre = String.valueOf(jsonObject.get("POST_PRE"));
                }
                if (jsonObject.containsKey("SDO_CODE")) {
                    sdoCode = String.valueOf(jsonObject.get("SDO_CODE"));
                }
                if (jsonObject.containsKey("CONSUMER_CODE")) {
                    consumerCode = String.valueOf(jsonObject.get("CONSUMER_CODE"));
                }
                if (jsonObject.containsKey("SDO_NAME")) {
                    sdoName = String.valueOf(jsonObject.get("SDO_NAME"));
                }
                if (jsonObject.containsKey("BEN_NAME")) {
                    beneficiaryName = String.valueOf(jsonObject.get("BEN_NAME"));
                }
                // A PDD_TYPE in the reply overwrites the code chosen in the spinner, and that code
                // is sent with the add request.
                if (jsonObject.containsKey("PDD_TYPE")) {
                    pddType = String.valueOf(jsonObject.get("PDD_TYPE"));
                }
                if (jsonObject.containsKey("ACCOUNT_ID")) {
                    accountId = String.valueOf(jsonObject.get("ACCOUNT_ID"));
                }
                if (jsonObject.containsKey("INITIATION_ID")) {
                    initiationId = String.valueOf(jsonObject.get("INITIATION_ID"));
                }
                if (jsonObject.containsKey("ALLOW_PARTPAY")) {
                    allowPartPay = String.valueOf(jsonObject.get("ALLOW_PARTPAY"));
                }

                // Chains straight into the add step. validateAndSubmit runs form checks only for
                // "fetchBillPDD", so this call goes directly to requestService.
                validateAndSubmit("addPDDTransferType");
            }
        } else if (stepId.equalsIgnoreCase("addPDDTransferType")) {
            if (hasError()) {
                // A blocked MPIN is detected by an upper-cased substring match on errorMessage. It
                // is checked before flowStep, so it wins at every step.
                if (jsonObject.containsKey("errorMessage") && (String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (isFinalResponse()) {
                    dismissActiveDialog();
                    if (jsonObject.containsKey("responseCode")) {
                        // The server's responseCode is passed through. If it is absent, "F" is
                        // used, which showTransferResult titles as a failure.
                        showTransferResult(String.valueOf(jsonObject.get("responseCode")), getErrorMessage());
                    } else {
                        showTransferResult("F", getErrorMessage());
                    }
                } else {
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                // The summary is rebuilt from the current form before the sheet is shown. The same
                // list later goes into the PaymentResultEvent.
                buildSummaryList();
                showConfirmSheetOnUi(summaryList, jsonObject, false, false, stepId, "BENEFF_ADDD");
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(jsonObject, stepId);
            } else {
                // At any other step, a successMessage is required to show a result. Without it a
                // generic alert appears, and its OK button posts a ServiceRequestEvent.
                dismissActiveDialog();
                if (jsonObject.containsKey("successMessage")) {
                    String msg = String.valueOf(jsonObject.get("successMessage"));
                    // responseCode is read without a containsKey check. A missing key becomes
                    // "null", which falls through to the failure title.
                    showTransferResult(String.valueOf(jsonObject.get("responseCode")), msg);
                } else {
                    showAlertOnUi(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        }
    }

    /**
     * Maps the code case-insensitively: "S" is success and sets AppState.transactionSucceeded, "P"
     * is pending, and anything else, including "F", gets the retry title. The event is posted
     * sticky on the default EventBus, so a subscriber that registers later still receives it.
     */
    public final void showTransferResult(final String responseCode, final String message) {
        String title;
        if (responseCode.equalsIgnoreCase("S")) {
            AppState.transactionSucceeded = true;
            title = "Successful!!";
        } else if (responseCode.equalsIgnoreCase("P")) {
            title = "Pending!";
        } else {
            title = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(
                serviceCode,
                responseCode,
                title,
                message,
                summaryList,
                false,
                "",
                null
        ));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates lc_pdd_add_benef through data binding. Setting the fragment as lifecycle owner
        // lets bound values follow its lifecycle.
        binding = (PddAddBenefBinding) DataBindingUtil.inflate(inflater, R.layout.lc_pdd_add_benef, container, false);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the arguments bundle exists. Bundle.getString returns null when SERVICE_CODE is
        // absent.
        serviceCode = getArguments().getString("SERVICE_CODE");

        binding.tilPddType.setTypeface(AppState.primaryTypeface);
        binding.tilConsumerCode.setTypeface(AppState.primaryTypeface);
        binding.tilConfirmConsumerCode.setTypeface(AppState.primaryTypeface);
        binding.tilNickName.setTypeface(AppState.primaryTypeface);
        binding.btnSubmit.setTypeface(AppState.buttonTypeface);

        binding.btnBack.setOnClickListener(view1 -> onBackClick(view1));
        binding.btnSubmit.setOnClickListener(view1 -> onFetchClick(view1));
        // A null key listener makes the field read-only. Touching it opens the spinner, and
        // gaining focus hides the soft keyboard.
        binding.etPddType.setKeyListener(null);
        binding.etPddType.setOnTouchListener((view1, motionEvent) -> onFieldTouch(view1, motionEvent));
        binding.etPddType.setOnFocusChangeListener((view1, hasFocus) -> hideSoftKeyboard(view1, hasFocus));

        setupStateSpinner();
    }

    /**
     * Fills stateList with a "Select" placeholder at index 0, whose code is empty, then J, K and
     * L. Clearing first keeps repeated calls from duplicating the entries.
     */
    public void setupStateSpinner() {
        setSpinnerPopupWidth(binding.spinnerPddType);
        stateList.clear();
        HashMap<String, String> map;
        map = new HashMap<String, String>();
        map.put("CODE", "");
        map.put("NAME", "Select");
        stateList.add(map);
        map = new HashMap<String, String>();
        map.put("CODE", "J");
        map.put("NAME", "Jammu");
        stateList.add(map);
        map = new HashMap<String, String>();
        map.put("CODE", "K");
        map.put("NAME", "Kashmir");
        stateList.add(map);
        map = new HashMap<String, String>();
        map.put("CODE", "L");
        map.put("NAME", "Ladakh");
        stateList.add(map);

        // items mirrors stateList index for index, and only the first entry ends up marked
        // selected.
        final ArrayList<SpinnerItem> items = new ArrayList<>();
        for (HashMap<String, String> btnItem : stateList) {
            SpinnerItem item = new SpinnerItem();
            item.setName(btnItem.get("NAME"));
            item.setDescription("");
            item.setSelected(true);
            if (items.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            items.add(item);
        }

        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        binding.spinnerPddType.setAdapter(adapter);

        binding.spinnerPddType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the shown name from the row's tvSelect, then maps it back to a code by
                // matching names. Picking "Kashmir" gives "K". Picking "Select" gives "", which
                // validation rejects.
                TextView textView = view.findViewById(R.id.tvSelect);
                final String selectedItem = textView.getText().toString();
                binding.etPddType.setText(selectedItem);

                for (HashMap<String, String> btnItem : stateList) {
                    if (btnItem.get("NAME").equalsIgnoreCase(String.valueOf(binding.etPddType.getText()))) {
                        pddType = btnItem.get("CODE");
                        break;
                    }
                }

                // K and L use the consumer-code labels and J uses the consumer/customer-code
                // labels. The hint text is reused in validation messages and the summary label.
                // "Select" leaves the previous hints in place.
                if (pddType.equalsIgnoreCase("K") || pddType.equalsIgnoreCase("L")) {
                    binding.tilConsumerCode.setHint(requireContext().getString(R.string.consumer_code));
                    binding.tilConfirmConsumerCode.setHint(requireContext().getString(R.string.confirm_consumer_code));
                } else if (pddType.equalsIgnoreCase("J")) {
                    binding.tilConsumerCode.setHint(requireContext().getString(R.string.consumer_cust_code));
                    binding.tilConfirmConsumerCode.setHint(requireContext().getString(R.string.confirm_consumer_cust_code));
                }

                // Keeps exactly one item selected, the one at position i, then refreshes the
                // adapter so the rows redraw.
                for (int ii = 0; ii < items.size(); ii++) {
                    if (i == ii) {
                        items.get(i).setSelected(true);
                    } else {
                        items.get(ii).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void onBackClick(View view) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void onFetchClick(View view) {
        if (isClickAllowed()) {
            validateAndSubmit("fetchBillPDD");
        }
    }

    // The read-only PDD type field opens the spinner when tapped.
    private boolean onFieldTouch(View view, MotionEvent event) {
        // Only ACTION_UP opens the spinner and consumes the event. Other actions, or a refused
        // click, return false and pass through.
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    binding.spinnerPddType.performClick();
                    return true;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    /**
     * Hides the keyboard only when focus arrives. A null manager is skipped.
     */
    public static void hideSoftKeyboard(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * Posts a sticky ServiceRequestEvent carrying serviceCode when the alert's OK button is
     * pressed.
     */
    private void onDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /**
     * Produces three LABEL/VALUE rows: the PDD name, the consumer code under its current hint
     * label, and the nick name. An unrecognised pddType leaves the first row without a VALUE.
     */
    public final void buildSummaryList() {
        HashMap<String, String> map;
        summaryList.clear();
        map = new HashMap<>();
        map.put("LABEL", getResources().getString(R.string.pdd_type));
        if (pddType.equalsIgnoreCase("j")) {
            map.put("VALUE", "Jammu");
        } else if (pddType.equalsIgnoreCase("k")) {
            map.put("VALUE", "Kashmir");
        } else if (pddType.equalsIgnoreCase("L")) {
            map.put("VALUE", "Ladakh");
        }
        summaryList.add(map);
        map = new HashMap<>();
        map.put("LABEL", String.valueOf(binding.tilConsumerCode.getHint()));
        map.put("VALUE", String.valueOf(binding.etConsumerCode.getText()));
        summaryList.add(map);
        map = new HashMap<>();
        map.put("LABEL", getResources().getString(R.string.nick_name));
        map.put("VALUE", String.valueOf(binding.etNickName.getText()));
        summaryList.add(map);
    }

    private void showMessageDialog(final String message) {
        // Uses the inherited context field. The dialog cannot be cancelled, so OK is the only way
        // out.
        Dialog messageDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onDialogOk(dialog, which))
                .setCancelable(false)
                .show();
        // FLAG_SECURE keeps the dialog out of screenshots and the recent-apps preview.
        if (AppState.secureScreenEnabled) {
            messageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showAlertOnUi(String message) {
        try {
            // Posting onto the UI thread lets any thread call this method. A null activity throws
            // inside the try, and the exception is recorded instead of crashing.
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final void validateAndSubmit(final String stepId) {

        // The checks run in order and stop at the first failure, each focusing its own field. The
        // confirm comparison ignores case, so "ab12" and "AB12" pass.
        if (stepId.equalsIgnoreCase("fetchBillPDD")) {
            if (pddType.equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select PDD type", binding.etPddType);
                return;
            }
            if (binding.etConsumerCode.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the " + binding.tilConsumerCode.getHint(), binding.etConsumerCode);
                return;
            }
            if (binding.etConfirmConsumerCode.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the " + binding.tilConfirmConsumerCode.getHint(), binding.etConfirmConsumerCode);
                return;
            }
            if (!binding.etConfirmConsumerCode.getText().toString().equalsIgnoreCase(binding.etConsumerCode.getText().toString())) {
                showTextInputMessageOnUi(binding.tilConsumerCode.getHint() + " and " + binding.tilConfirmConsumerCode.getHint() + " do not match", binding.etConfirmConsumerCode);
                return;
            }
            if (binding.etNickName.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Nick name", binding.etNickName);
                return;
            }
        }

        requestService(stepId);
    }

    @Override
    public JSONObject addRequestParams(final String stepId, final JSONObject param) {
        // Fills the request parameters for each step. Any other step ID returns param unchanged.
        if (stepId.equalsIgnoreCase("fetchBillPDD")) {
            param.put("ACNT_CONSUMER_ID", String.valueOf(binding.etConsumerCode.getText()));
            param.put("PDD_TYPE", pddType);
        } else if (stepId.equalsIgnoreCase("addPDDTransferType")) {
            // TRANSFER_TYPE is fixed at "16". The beneficiary account number is sent as both
            // BEN_ACC_NUM and ACCOUNT_NUMBER, and BEN_CODE carries the nick name.
            param.put("TRANSFER_TYPE", "16");
            param.put("BEN_ACC_NUM", beneficiaryAccountNumber);
            param.put("POST_PRE", postPre);
            param.put("SDO_CODE", sdoCode);
            param.put("CONSUMER_CODE", consumerCode);
            param.put("SDO_NAME", sdoName);
            param.put("BEN_NAME", beneficiaryName);
            param.put("BEN_CODE", String.valueOf(binding.etNickName.getText()));
            param.put("PDD_TYPE", pddType);
            param.put("ACCOUNT_ID", accountId);
            param.put("INITIATION_ID", initiationId);
            param.put("ALLOW_PARTPAY", allowPartPay);
            param.put("ACCOUNT_NUMBER", beneficiaryAccountNumber);
            param.put("FRM_KEY", getCollectionPayload());
            // CONFIRM_REQ carries the current flowStep. Only at step "3" are the MPIN and OTP
            // attached, and both are then cleared so a later request does not resend them.
            param.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                param.put("TRAN_PIN", mpinValue);
                param.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }

        return param;
    }
}

/*
 * Requests a status change for one card through a changeMCardStatus call that is repeated across
 * steps; the MCSTOPLIST service code also needs a reason. Submit checks the reason and sends the
 * request, and addRequestParams attaches the card, reason, remarks and the current flowStep as
 * CONFIRM_REQ. Successful replies are routed by flowStep. Step 1 builds summary rows and opens a
 * confirm sheet, and step 2 goes to the next-step handler. Any other step ends in a sticky
 * PaymentResultEvent carrying the outcome and those rows. At step 3 the request also carries the
 * MPIN and OTP.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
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

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class CardStatusFragment extends BankingBaseFragment {

    /**
     * Set in onCreateView and used by every view access below.
     */
    public CardStatusBinding binding;

    public String cardNumber = "";
    public String cardDisplayNumber = "";
    public String serviceCode = "";
    /**
     * "-1" is the placeholder for no reason chosen. Picking a spinner item replaces it with that
     * item's value, and submitRequest blocks MCSTOPLIST while it is still -1.
     */
    public String reasonCode = "-1";

    /**
     * Rows of LABEL/VALUE maps rebuilt by buildSummaryItems. They are shown on the confirm sheet
     * and passed in the final PaymentResultEvent.
     */
    public ArrayList<HashMap<String, String>> summaryItems = new ArrayList<>();

    /**
     * Attached to the read-only reason field. When the finger lifts and isClickAllowed passes, it
     * opens the spinner and consumes the event. Otherwise it returns false so normal touch
     * handling goes on, and any exception is logged rather than thrown.
     */
    private boolean onCardNumberTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                binding.spinnerReason.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Hides the soft keyboard when the view gains focus; losing focus does nothing.
     */
    public static void hideKeyboard(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) view.getContext().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        }
    }

    private void onSubmitClicked(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            submitRequest();
        }
    }

    /**
     * Posts a sticky ServiceCodeEvent with the SERVICE_CODE argument. EventBus keeps sticky events
     * for subscribers that register later.
     */
    private void onDialogOkClicked(DialogInterface dialogInterface, int i) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(getArguments().getString("SERVICE_CODE")));
    }

    /**
     * Not cancelable, so OK is the only way out. When AppState.secureScreenEnabled is set,
     * FLAG_SECURE keeps the window out of screenshots and non-secure displays.
     */
    private void showMessageDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    onDialogOkClicked(dialogInterface, i);
                })
                .setCancelable(false);
        Dialog dialog = builder.show();
        if (AppState.secureScreenEnabled) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onServiceResponse(String methodStr, JSONObject response) {
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        // Only changeMCardStatus replies are handled past the login check.
        if (methodStr.equalsIgnoreCase("changeMCardStatus")) {
            if (hasError()) {
                // An MPIN lock is found by upper-casing errorMessage and looking for either
                // phrase, so case does not matter. This check comes before any step handling.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());

                } else {
                    if (isFinalResponse()) {
                        dismissActiveDialog();
                        if (response.containsKey("responseCode"))
                            showStatus(String.valueOf(response.get("responseCode")), getErrorMessage());
                        else
                            showStatus("F", getErrorMessage());
                        return;
                    } else {
                        if (flowStep.equalsIgnoreCase("3")) {
                            showConfirmMessageOnUi(getErrorMessage());
                            return;
                        } else showErrorOnUi(getErrorMessage());
                    }
                }
            } else {
                // Step 1 rebuilds summaryItems from the current fields before the confirm sheet
                // opens. Step 2 goes to the next-step handler. Any other step closes the dialog
                // and reports responseCode with successMessage, or shows the failed-request dialog
                // when successMessage is missing.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildSummaryItems();
                    showConfirmSheetOnUi(summaryItems, response, false, false, methodStr, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, methodStr);
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("successMessage")) {
                        showStatus(String.valueOf(response.get("responseCode")), String.valueOf(response.get("successMessage")));

                    } else {
                        showDialog(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        }

    }

    @Override
    public void handleOtpAction(String otp) {
    }

    /**
     * Requests getAccountBalance. Neither addRequestParams nor onServiceResponse handles that
     * method here, so its params go out unchanged and its reply gets only the login check.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountDetails) {
        sendRequest("getAccountBalance");
    }

    /**
     * Case-insensitively maps S to Successful!!, P to Pending! and any other code, e.g. F, to
     * Sorry Try Again!. It then posts a sticky PaymentResultEvent with the service code, code,
     * status text, message and summary rows.
     */
    public final void showStatus(String responseCode, String responseMessage) {
        String status;
        if (responseCode.equalsIgnoreCase("S"))
            status = "Successful!!";
        else if (responseCode.equalsIgnoreCase("P"))
            status = "Pending!";
        else
            status = "Sorry Try Again!";
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, status, responseMessage, summaryItems, false, "", null));
    }

    /**
     * The list starts with a --Select-- placeholder (value -1) at index 0, followed by one item
     * per menu array entry with reasonDesc as label and reasonCode as value.
     */
    public final void setupReasonSpinner() {
        ArrayList<SpinnerItem> reasonItems = new ArrayList<>();
        Iterator<JSONObject> reasonIterator = AppState.getMenuArray().iterator();

        SpinnerItem placeholderItem = new SpinnerItem();
        placeholderItem.setLabel("--Select--");
        placeholderItem.setValue("-1");
        placeholderItem.setDetail("");
        placeholderItem.setSelected(true);
        reasonItems.add(placeholderItem);

        while (reasonIterator.hasNext()) {
            JSONObject reason = reasonIterator.next();
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setLabel(reason.get("reasonDesc").toString());
            spinnerItem.setValue(reason.get("reasonCode").toString());
            spinnerItem.setDetail("");
            spinnerItem.setSelected(true);

            // The placeholder is already in the list, so the size is never zero here and each
            // reason item ends up unselected; only the placeholder starts selected.
            if (reasonItems.size() == 0) {
                spinnerItem.setSelected(true);
            } else {
                spinnerItem.setSelected(false);
            }
            reasonItems.add(spinnerItem);
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, reasonItems);
        binding.spinnerReason.setAdapter(adapter);
        binding.spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = view.findViewById(R.id.tvSelect);
                String text = tv.getText().toString();
                binding.etReason.setText(text);
                reasonCode = reasonItems.get(position).getValue();

                for (int i = 0; i < reasonItems.size(); i++) {
                    if (position == i) {
                        reasonItems.get(position).setSelected(true);
                    } else {
                        reasonItems.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // etReason becomes a read-only trigger: with no key listener it cannot be typed into, a
        // touch opens the spinner, and gaining focus hides the keyboard.
        binding.etReason.setVisibility(View.VISIBLE);
        binding.etReason.setKeyListener(null);
        binding.etReason.setOnTouchListener((view, motionEvent) -> onCardNumberTouch(view, motionEvent));
        binding.etReason.setOnFocusChangeListener((view, hasFocus) -> hideKeyboard(view, hasFocus));
        setSpinnerPopupWidth(binding.spinnerReason);
    }

    /**
     * Always adds the card number row. The reason row is added only when reasonCode is not -1, and
     * the remarks row only when remarks are non-empty. Example: a stop-list request with a reason
     * and blank remarks yields two rows.
     */
    public final void buildSummaryItems() {
        summaryItems.clear();
        HashMap<String, String> cardItem = new HashMap<>();
        cardItem.put("LABEL", getResources().getString(R.string.card_number));
        cardItem.put("VALUE", String.valueOf(binding.etCardNumber.getText()));
        summaryItems.add(cardItem);
        HashMap<String, String> reasonItem;

        if (!reasonCode.equalsIgnoreCase("-1")) {
            reasonItem = new HashMap<>();
            reasonItem.put("LABEL", getResources().getString(R.string.reason));
            reasonItem.put("VALUE", String.valueOf(binding.etReason.getText()));
            summaryItems.add(reasonItem);
        }

        if (!String.valueOf(binding.etRemarks.getText()).equalsIgnoreCase("")) {
            reasonItem = new HashMap<>();
            reasonItem.put("LABEL", getResources().getString(R.string.remarks));
            reasonItem.put("VALUE", String.valueOf(binding.etRemarks.getText()));
            summaryItems.add(reasonItem);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // Missing keys become empty strings; with no arguments the fields keep their empty
            // defaults.
            cardNumber = getArguments().containsKey("CARD_NUM") ? getArguments().getString("CARD_NUM") : "";
            cardDisplayNumber = getArguments().containsKey("CARD_DISP_NUM") ? getArguments().getString("CARD_DISP_NUM") : "";
            serviceCode = getArguments().containsKey("SERVICE_CODE") ? getArguments().getString("SERVICE_CODE") : "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        binding = (CardStatusBinding) androidx.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.lc_creditcard_change_status, viewGroup, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        try {
            binding.tvTitle.setTypeface(AppState.regularTypeface);
            binding.etCardNumber.setTypeface(AppState.regularTypeface);
            binding.etReason.setTypeface(AppState.regularTypeface);
            binding.etRemarks.setTypeface(AppState.regularTypeface);
            binding.btnSubmit.setTypeface(AppState.buttonTypeface);
            binding.etCardNumber.setText(cardDisplayNumber);
            // Only MCSTOPLIST sets up the reason spinner. Other codes hide the reason section, so
            // reasonCode stays -1.
            if (serviceCode.equalsIgnoreCase("MCSTOPLIST")) {
                setupReasonSpinner();
            } else {
                binding.layoutReason.setVisibility(View.GONE);
            }
            binding.btnSubmit.setOnClickListener(v -> onSubmitClicked(v));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void submitRequest() {
        try {
            // An MCSTOPLIST request with no reason shows an input message on etReason instead of
            // sending. Other service codes skip this check.
            if (serviceCode.equalsIgnoreCase("MCSTOPLIST") && reasonCode.equalsIgnoreCase("-1")) {
                showTextInputMessageOnUi("Please Select Reason", binding.etReason);
            } else {
                sendRequest("changeMCardStatus");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showDialog(String message) {
        try {
            // The dialog is built through runOnUiThread, and any exception is recorded in
            // Crashlytics.
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void sendRequest(String method) {
        requestService(method);
    }

    @Override
    public JSONObject addRequestParams(String methodStr, JSONObject params) {
        // Sends the service code, card number, reason code (-1 if none), remarks text and flowStep
        // as CONFIRM_REQ. At step 3 it also sends TRAN_PIN and OTP, then blanks both stored values
        // so a later request does not carry them again.
        if (methodStr.equalsIgnoreCase("changeMCardStatus")) {
            params.put("SERVICE_CODE", serviceCode);
            params.put("CCARD_NUMBER", cardNumber);
            params.put("REASON", reasonCode);
            params.put("REMARKS", binding.etRemarks.getText().toString());
            params.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return params;
    }

}

/*
 * Lets the user pick a debit account of scheme type SBA, CAA, CCA or ODA, enter a cheque number
 * and an optional leaf count, and ask for that cheque's status. Proceed, or the Done key on the
 * leaf field, runs validateAndSubmit, which passes the method name to requestService;
 * addRequestParams fills in the request fields for that method. A matching reply is parsed into
 * chequeDetails and shown in a review dialog that cannot be cancelled, and closing it with OK
 * finishes the activity. If the fragment's state is already saved when the reply arrives,
 * reviewPending holds the dialog back until onResume.
 */
package com.jalnolin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChequeStatusFragment extends BankingBaseFragment {
    public TextView debitAcLabel;
    public TextInputLayout debitAcLayout;
    public TextInputLayout chequeNoLayout;
    public TextInputLayout noLeafLayout;
    public TextInputEditText debitAcEdit;
    public TextInputEditText chequeNoEdit;
    public TextInputEditText noLeafEdit;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;
    /**
     * Filled by parseChequeDetails from the latest reply and handed to the review dialog.
     */
    public ArrayList<HashMap<String, String>> chequeDetails = new ArrayList<>();
    public int selectedIndex = 0;
    public String accountSelection = "";
    /**
     * Set when a reply arrives after the fragment state was saved; onResume clears it and shows
     * the dialog.
     */
    private boolean reviewPending = false;

    // ── Cheque number watcher ─────────────────────────────────────────────
    public class ChequeNumberWatcher implements TextWatcher {
        public View view;

        public ChequeNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Move on to the leaf count once the cheque number has 8 characters
            if (chequeNoEdit.getText().toString().length() == 8) {
                noLeafEdit.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    // ── Response handling ─────────────────────────────────────────────────
    @Override
    public void onServiceResponse(String methodName, JSONObject response) {
        // This check runs before the method name is read, so every response is dropped with the
        // session-expired message while AppState.isLoggedIn() is false.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        // The method name is matched without regard to case; replies for any other method are
        // ignored here.
        if (methodName.equalsIgnoreCase("getChequeStatus_ISO")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
                return;
            }
            parseChequeDetails(response);
            // Fragment transactions and views must be touched on the UI thread, so the dialog is
            // posted there.
            requireActivity().runOnUiThread(() -> showReviewDialog());
        }
    }

    public final void parseChequeDetails(JSONObject response) {
        // Cleared first so a second lookup never shows rows from the first. A missing or empty
        // CHQDTLS array leaves the list empty, and the dialog is still shown with no rows.
        chequeDetails.clear();
        JSONArray chequeDtls = (JSONArray) response.get("CHQDTLS");
        if (chequeDtls != null && chequeDtls.size() > 0) {
            Iterator iterator = chequeDtls.iterator();
            while (iterator.hasNext()) {
                JSONObject chq = (JSONObject) iterator.next();
                // Each map holds only the keys present in that element. An element with none of
                // the three keys still adds an empty map, so the row count always equals the array
                // size.
                HashMap<String, String> entry = new HashMap<>();
                if (chq.containsKey("CHEQUE_NUMBER")) entry.put("CHEQUE_NUMBER", chq.get("CHEQUE_NUMBER").toString());
                if (chq.containsKey("ACNT_NUMBER")) entry.put("ACNT_NUMBER", chq.get("ACNT_NUMBER").toString());
                if (chq.containsKey("ChqStatus")) entry.put("ChqStatus", chq.get("ChqStatus").toString());
                chequeDetails.add(entry);
            }
        }
    }

    private void showReviewDialog() {
        // After the state is saved the dialog waits until onResume.
        if (getActivity().getSupportFragmentManager().isStateSaved()) {
            reviewPending = true;
            return;
        }
        ChequeStatusConfirmDialog reviewDialog = ChequeStatusConfirmDialog.newInstance(chequeDetails);
        reviewDialog.setListener(this::onReviewClosed);
        reviewDialog.setCancelable(false);
        reviewDialog.show(getActivity().getSupportFragmentManager(), "REVIEW");
    }

    private void onReviewClosed(String action) {
        // Only "OK", in any case, closes the screen; any other action leaves the form open for
        // another lookup.
        if (action.equalsIgnoreCase("OK")) {
            getActivity().finish();
        }
    }

    // ── Fragment lifecycle ────────────────────────────────────────────────
    @Override
    public void onResume() {
        super.onResume();
        if (reviewPending) {
            reviewPending = false;
            showReviewDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_cheque_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        debitAcLabel = view.findViewById(R.id.lblchooseDebitAc);
        debitAcLabel.setTypeface(AppState.labelTypeface);

        debitAcLayout = view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.fieldTypeface);

        chequeNoLayout = view.findViewById(R.id.chequeno);
        chequeNoLayout.setTypeface(AppState.fieldTypeface);

        noLeafLayout = view.findViewById(R.id.noleaf);
        noLeafLayout.setTypeface(AppState.fieldTypeface);

        debitAcEdit = view.findViewById(R.id.edt_debitAc);
        chequeNoEdit = view.findViewById(R.id.edt_chequeno);
        noLeafEdit = view.findViewById(R.id.edt_noleaf);
        // The Done action is handled by onNoLeafEditorAction, so finishing the last field submits
        // the form.
        noLeafEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        try {
            noLeafEdit.setOnEditorActionListener((v, actionId, event) -> onNoLeafEditorAction(v, actionId, event));
        } catch (Exception ignored) {
        }

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.fieldTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.fieldTypeface);

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        proceedButton.setOnClickListener(v -> onProceedClick(v));
        chequeNoEdit.addTextChangedListener(new ChequeNumberWatcher(chequeNoEdit));

        Spinner acSpinner = view.findViewById(R.id.debitSpinner);
        // SELECTED_ACC is optional. Without it, an empty string is passed as the preselected
        // account.
        String acType = "";
        if (getArguments().containsKey("SELECTED_ACC")) {
            acType = getArguments().getString("SELECTED_ACC");
        }
        // Called after debitAcLayout and debitAcEdit are bound, because it writes into them.
        setupCcaAccountSpinner(debitAcLayout, debitAcEdit, acSpinner, acType);
    }

    // ── Account spinner ───────────────────────────────────────────────────
    @Override
    public void setupCcaAccountSpinner(TextInputLayout inputLayout,
                                       TextInputEditText inputEdit,
                                       Spinner spinner,
                                       String preSelected) {
        HashMap<String, String> accountMap = new HashMap<>();
        // Accounts come from the shared settings under FRMAC. A null settings map, a missing key
        // or an empty array yields an empty map for the spinner.
        AbstractMap settings = AppState.setSettings.getData();

        if (settings != null) {
            if (settings.containsKey("FRMAC")) {
                JSONArray accountList = (JSONArray) settings.get("FRMAC");
                if (accountList != null && accountList.size() > 0) {
                    Iterator iterator = accountList.iterator();
                    while (iterator.hasNext()) {
                        JSONObject account = (JSONObject) iterator.next();
                        // Accounts lacking either the formatted number or the scheme type are
                        // skipped.
                        if (account.containsKey("AC_NO_FORMATTED") && account.containsKey("SCHEME_TYPE")) {
                            String scheme = account.get("SCHEME_TYPE").toString();
                            if (scheme.equalsIgnoreCase("SBA") || scheme.equalsIgnoreCase("CAA")
                                    || scheme.equalsIgnoreCase("CCA") || scheme.equalsIgnoreCase("ODA")) {
                                // The masked number is the map key. Two accounts that mask to the
                                // same text collapse into one entry, and the later one wins.
                                String accountNo = maskAccountNumber(String.valueOf(account.get("AC_NO_FORMATTED")));
                                // Eight fields are joined with "@@@" in a fixed order that readers
                                // of this string depend on. A missing field becomes the text
                                // "null" through string concatenation.
                                String meta = account.get("SCHEME_DESC") + "@@@" + account.get("AVLBAL")
                                        + "@@@" + account.get("SOL_ID") + "@@@" + account.get("ACNAME")
                                        + "@@@" + account.get("CUST_TYPE") + "@@@" + account.get("SCHEME_CODE")
                                        + "@@@" + account.get("IS_NRE") + "@@@" + account.get("SCHEME_TYPE");
                                accountMap.put(accountNo, meta);
                            }
                        }
                    }
                }
            }
        }

        populateAccountSpinner(inputLayout, inputEdit, spinner, accountMap, preSelected, "Savings");
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountData) {
        // No additional account data needed for cheque status
    }

    @Override
    public void handleOtpAction(String action) {
    }

    // ── Button handlers ───────────────────────────────────────────────────
    private void onCancelClick(View v) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void onProceedClick(View v) {
        if (isClickAllowed()) {
            validateAndSubmit("getChequeStatus_ISO");
        }
    }

    private boolean onNoLeafEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                || keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (isClickAllowed()) {
                validateAndSubmit("getChequeStatus_ISO");
            }
            // The action is consumed even when the click is not allowed, so it is never passed on
            // to the default handler.
            return true;
        }
        return false;
    }

    // ── Validation ────────────────────────────────────────────────────────
    public final void validateAndSubmit(String method) {
        // Checks run in order and stop at the first failure, so only one message shows at a time.
        if (debitAcEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select From Account", debitAcEdit);
            return;
        }
        if (chequeNoEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Cheque Number cannot be blank", chequeNoEdit);
            return;
        }
        // At least 6 characters are required, so "12345" is rejected and "123456" passes. There is
        // no upper bound here.
        if (chequeNoEdit.getText().toString().length() < 6) {
            showTextInputMessageOnUi("Invalid Cheque Number", chequeNoEdit);
            return;
        }
        requestService(method);
    }

    @Override
    public JSONObject addRequestParams(String method, JSONObject request) {
        if (method.equalsIgnoreCase("getChequeStatus_ISO")) {
            request.put("METHOD_NAME", method);
            // Spaces are stripped from the account text, so "1234 5678" is sent as "12345678".
            request.put("ACNT_NUMBER", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
            request.put("CHEQUE_NUMBER", String.valueOf(chequeNoEdit.getText()));
            if (!String.valueOf(noLeafEdit.getText()).equalsIgnoreCase("")) {
                request.put("NO_OF_LEAVES", String.valueOf(noLeafEdit.getText()));
            } else {
                // A blank leaf count is sent as "1", so only the single cheque entered is queried.
                request.put("NO_OF_LEAVES", "1");
            }
        }
        // For any other method the request is returned unchanged.
        return request;
    }
}

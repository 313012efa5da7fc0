/*
 * Shows one saved payee, picked from the PAYEE_LIST argument by the BENEFICIARY_ID argument, and
 * offers three actions on it. Transfer opens a fund transfer screen with a one-element payee list.
 * Delete goes through a confirmation dialog, then a PIN dialog, then a deleteBeneficiary request.
 * Submit sends getRepeatTxnDtl, stores the returned entries in AppState.pendingNotices and opens
 * the repeat screen. Requests are built through addRequestParams and answered in
 * onServiceResponse, which read payeeNickName and mpinValue. Those values are set earlier, by
 * onCreateView and by the PIN listener.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PayeeViewFragment extends BankingBaseFragment {

    public View rootView;
    public TextView nickNameLabel;
    public TextView nickNameView;
    public TextView contactNoLabel;
    public TextView contactNoView;
    public TextView remarksLabel;
    public TextView remarksView;
    public TextView accountNameLabel;
    public TextView accountNameView;
    public TextView accountNoLabel;
    public TextView accountNoView;
    public TextView bankLabel;
    public TextView bankView;
    public TextView ifscLabel;
    public TextView ifscView;
    public RelativeLayout categoryLayout;
    public ImageView categoryImage;
    public AppCompatButton transferButton;
    public AppCompatButton deleteButton;
    public RelativeLayout payeeBackground;
    public TextView payeeTitleView;
    public AppCompatButton submitButton;
    /**
     * Taken from the PAYEE_LIST argument in onCreateView. It stays null when that argument is
     * absent, yet openTransferScreen iterates it.
     */
    public ArrayList<Payee> payees;
    /**
     * Full code of the matched payee, including any "@@@" suffix. It stays empty until
     * onCreateView finds a match.
     */
    public String beneficiaryId = "";
    /**
     * Part of the matched code before the first "@@@". It is sent as BEN_CODE when deleting and as
     * NICK_NAME when fetching repeat transactions.
     */
    public String payeeNickName = "";

    @Override
    public void handleOtpAction(String otp) {
        // No action needed
    }

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject data) {
        // Adds fields that depend on the method name; any other method returns data unchanged.
        // mpinValue holds the PIN stored by onPinEntered just before deleteBeneficiary is sent.
        if (methodName.equalsIgnoreCase("deleteBeneficiary")) {
            data.put("BEN_CODE", payeeNickName);
            data.put("TRAN_PIN", mpinValue);
        } else if (methodName.equalsIgnoreCase("getRepeatTxnDtl")) {
            data.put("NICK_NAME", payeeNickName);
        }
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.lc_payee_view, container, false);
        nickNameLabel = rootView.findViewById(R.id.lblnickName);
        nickNameLabel.setTypeface(AppState.labelTypeface);
        nickNameView = rootView.findViewById(R.id.nickName);
        nickNameView.setTypeface(AppState.valueTypeface);
        contactNoLabel = rootView.findViewById(R.id.lblpayContactNo);
        contactNoLabel.setTypeface(AppState.labelTypeface);
        contactNoView = rootView.findViewById(R.id.payContactNo);
        contactNoView.setTypeface(AppState.valueTypeface);
        // The contact number starts hidden. It is shown below only for payees whose detail is "7M"
        // or whose image is "M".
        contactNoLabel.setVisibility(View.GONE);
        contactNoView.setVisibility(View.GONE);
        remarksLabel = rootView.findViewById(R.id.lblremarks);
        remarksLabel.setTypeface(AppState.labelTypeface);
        remarksView = rootView.findViewById(R.id.remarks);
        remarksView.setTypeface(AppState.valueTypeface);
        accountNameLabel = rootView.findViewById(R.id.lblaccountName);
        accountNameLabel.setTypeface(AppState.labelTypeface);
        accountNameView = rootView.findViewById(R.id.accountName);
        accountNameView.setTypeface(AppState.valueTypeface);
        accountNoLabel = rootView.findViewById(R.id.lblaccountNo);
        accountNoLabel.setTypeface(AppState.labelTypeface);
        accountNoView = rootView.findViewById(R.id.accountNo);
        accountNoView.setTypeface(AppState.valueTypeface);
        bankLabel = rootView.findViewById(R.id.lblbank);
        bankLabel.setTypeface(AppState.labelTypeface);
        bankView = rootView.findViewById(R.id.bank);
        bankView.setTypeface(AppState.valueTypeface);
        ifscLabel = rootView.findViewById(R.id.lblifsc);
        ifscLabel.setTypeface(AppState.labelTypeface);
        ifscView = rootView.findViewById(R.id.ifsc);
        ifscView.setTypeface(AppState.valueTypeface);
        categoryLayout = rootView.findViewById(R.id.category);
        categoryImage = rootView.findViewById(R.id.imgcategory);
        transferButton = rootView.findViewById(R.id.transfer);
        transferButton.setTypeface(AppState.labelTypeface);
        deleteButton = rootView.findViewById(R.id.delete);
        deleteButton.setTypeface(AppState.labelTypeface);
        payeeBackground = rootView.findViewById(R.id.payeeBg);
        payeeTitleView = rootView.findViewById(R.id.payeeTitle);
        payeeTitleView.setTypeface(AppState.valueTypeface);
        // The mere presence of VIEW_ONLY, whatever its value, hides the action menu.
        if (getArguments().containsKey("VIEW_ONLY")) {
            rootView.findViewById(R.id.submenuLayout).setVisibility(View.GONE);
        }

        // Setup transfer button click listener
        transferButton.setOnClickListener(this::openTransferScreen);

        // Setup delete button click listener
        deleteButton.setOnClickListener(this::showDeleteDialog);

        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.labelTypeface);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        // Walks the list until a code equals BENEFICIARY_ID, fills the views from that payee, then
        // breaks. With no match the views keep their layout values and beneficiaryId stays empty.
        if (getArguments().getSerializable("PAYEE_LIST") != null) {
            payees = (ArrayList<Payee>) getArguments().getSerializable("PAYEE_LIST");
            for (Payee payee : payees) {
                if (getArguments().getString("BENEFICIARY_ID").equals(payee.getCode())) {
                    beneficiaryId = payee.getCode();
                    // For example, a code of "Rent@@@123" gives the nickname "Rent". A code
                    // without "@@@" is used whole.
                    String[] parts = payee.getCode().split("@@@");
                    nickNameView.setText(parts[0]);
                    payeeNickName = parts[0];
                    // An empty or null summary means no IFSC, so the IFSC row is hidden. A "7M"
                    // detail then shows the label as bank and the value as contact, and hides the
                    // account number. Other payees show the fixed bank name.
                    if (payee.getSummary() == null || payee.getSummary().equalsIgnoreCase("")) {
                        ifscView.setVisibility(View.GONE);
                        ifscLabel.setVisibility(View.GONE);
                        ifscView.setText("");
                        if ("7M".equalsIgnoreCase(payee.getDetail())) {
                            bankView.setText(payee.getLabel());
                            contactNoLabel.setVisibility(View.VISIBLE);
                            contactNoView.setVisibility(View.VISIBLE);
                            contactNoView.setText(payee.getValue());
                            accountNoLabel.setVisibility(View.GONE);
                            accountNoView.setVisibility(View.GONE);
                        } else {
                            bankView.setText(AppConstants.BANK_NAME);
                        }
                        // An "M" image shows the url as the contact number. For a "7M" payee this
                        // replaces the value set just above.
                        if (payee.getImage() != null && payee.getImage().equalsIgnoreCase("M")) {
                            contactNoLabel.setVisibility(View.VISIBLE);
                            contactNoView.setVisibility(View.VISIBLE);
                            contactNoView.setText(payee.getUrl());
                        }
                    } else {
                        // With a summary present it is shown as the IFSC, and the label is shown
                        // as the bank name.
                        ifscView.setVisibility(View.VISIBLE);
                        ifscLabel.setVisibility(View.VISIBLE);
                        ifscView.setText(payee.getSummary());
                        bankView.setText(payee.getLabel());
                    }
                    accountNameView.setText(payee.getNote());
                    // The account number comes from getType and passes through
                    // BankingBaseFragment.maskAccountNumber before display.
                    accountNoView.setText(BankingBaseFragment.maskAccountNumber(payee.getType()));
                    remarksView.setText(payee.getExtra());
                    // Default icon, looked up by resource name and used when the summary is empty.
                    int resourceId = getResources().getIdentifier("@drawable/ic_bank_jaka", null, requireActivity().getPackageName());
                    Drawable drawable = getResources().getDrawable(resourceId);

                    if (payee.getSummary() != null && !payee.getSummary().isEmpty()) {
                        // Builds the icon name from the first four letters of the lowercased
                        // summary. For example, "ABCD0001234" gives "@drawable/ic_bank_abcd".
                        // getIdentifier returns 0 for an unknown name, hence the greater-than-zero
                        // check and the icn_account fallback.
                        String icon = "@drawable/ic_bank_" + payee.getSummary().toLowerCase().substring(0, 4);
                        int bankIcon = getResources().getIdentifier(icon, null, requireActivity().getPackageName());
                        if (bankIcon > 0) {
                            drawable = getResources().getDrawable(bankIcon);
                        } else {
                            int icnAccountIcon = getResources().getIdentifier("@drawable/icn_account", null, requireActivity().getPackageName());
                            drawable = getResources().getDrawable(icnAccountIcon);
                        }
                    }
                    categoryImage.setImageDrawable(drawable);
                    categoryImage.setVisibility(View.VISIBLE);
                    // The payee background is hidden only once a payee has matched.
                    payeeBackground.setVisibility(View.GONE);
                    break;
                }
            }
        }

        return rootView;
    }


    /**
     * Collects the matched payee into a new one-element list, which is the list passed on to the
     * transfer screen.
     */
    private void openTransferScreen(View view) {
        ArrayList<Payee> payee = new ArrayList<>();

        for (Payee p : payees) {
            if (p.getCode().equals(beneficiaryId)) {
                // A payee still pending activation can't be used yet
                if (p.getIcon() != null && p.getIcon().equalsIgnoreCase("P")) {
                    // The payee's color value is used as the remaining-time text in the message,
                    // and no screen is opened.
                    String remaining = p.getColor();
                    showErrorOnUi("This beneficiary will be activated after " + remaining);
                    return;
                } else {
                    payee.add(p);
                    break;
                }
            }
        }

        // Payees with detail "7M" open the P2P transfer and all others open the payee transfer.
        // beneficiaryId equals the matched code, so both send the same id. Both use request code
        // CODE_90, which onActivityResult handles.
        if ("7M".equalsIgnoreCase(payee.get(0).getDetail())) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_P2P");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("BENEFICIARY_ID", payee.get(0).getCode());
            intent.putExtra("PAYEE_LIST", payee);
            startActivityForResult(intent, AppConstants.CODE_90);
        }else {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_PAYEE");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("BENEFICIARY_ID", beneficiaryId);
            intent.putExtra("PAYEE_LIST", payee);
            startActivityForResult(intent, AppConstants.CODE_90);
        }
    }

    private void showDeleteDialog(View view) {
        // Not cancelable, so only the two buttons close it. When AppState.secureDialogs is set,
        // FLAG_SECURE keeps the dialog out of screenshots and non-secure displays.
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle("Delete Beneficiary")
                .setMessage("Are you sure to delete this payee? All recurring/scheduled fund transfer to this payee in will be deleted.")
                .setNegativeButton("CANCEL", (dialogInterface, which) -> dismissDialog(dialogInterface, which))
                .setPositiveButton("DELETE", (dialogInterface, which) -> onDeleteConfirmed(dialogInterface, which))
                .setCancelable(false)
                .show();
        if (AppState.secureDialogs) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Static because it uses nothing from the fragment; it only closes the dialog it is given.
     */
    public static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        // Confirming does not delete yet; the request is sent only after a PIN is submitted.
        showPinDialog();
        dialogInterface.dismiss();
    }

    private void onSubmitClicked(View view) {
        // Sends getRepeatTxnDtl; addRequestParams adds the payee nickname to it.
        sendServiceRequest("getRepeatTxnDtl");
    }

    private void showMessageDialog(String message) {
        // Shown after a successful delete. Its single OK button ends the host activity.
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> onSuccessOkClicked(dialogInterface, which))
                .setCancelable(false)
                .show();
        if (AppState.secureDialogs) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void onSuccessOkClicked(DialogInterface dialogInterface, int which) {
        // Marks AppState.transactionListsStale before closing the host activity.
        AppState.transactionListsStale = true;
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from a CODE_90 screen is passed on. Its NEXT extra becomes this
        // activity's result, and the activity finishes; any other result leaves this screen open.
        if (requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent();
            i.putExtra("NEXT", data.getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }

    public final void sendServiceRequest(String methodName) {
        this.requestService(methodName);
    }

    @Override
    public void onServiceResponse(String methodName, JSONObject result) {
        // A logged-out state shows the session-expired message and skips every response handler.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (methodName.equalsIgnoreCase("deleteBeneficiary")) {
            if (!hasError()) {
                // String.valueOf turns a missing successMessage into the text "null" instead of
                // throwing.
                String successMessage = String.valueOf(result.get("successMessage"));
                showSuccessMessage(successMessage);
            } else {
                showErrorOnUi(getErrorMessage());
            }
        } else if (methodName.equalsIgnoreCase("getRepeatTxnDtl")) {
            if (!hasError()) {
                // Cleared before parsing, so entries from an earlier fetch never remain, even when
                // TXNHIST is empty or absent.
                AppState.pendingNotices.clear();
                JSONArray transactions = (JSONArray) result.get("TXNHIST");
                if (transactions != null && transactions.size() > 0) {
                    Iterator iterator = transactions.iterator();
                    while (iterator.hasNext()) {
                        JSONObject json = (JSONObject) iterator.next();
                        // Each entry's keys go into fixed AccountDetails setters: TXNDT to
                        // setAccountNo, NARR to setBranch, AMT to setBankName, AN to setTxnId,
                        // TYPE to setIfsc, STATUS to setMobile, PAYLOAD to setEmail and SRN to
                        // setAddress. A missing key leaves its setter uncalled.
                        AccountDetails details = new AccountDetails();
                        if (json.containsKey("TXNDT")) {
                            details.setAccountNo(json.get("TXNDT").toString());
                        }
                        if (json.containsKey("NARR")) {
                            details.setBranch(json.get("NARR").toString());
                        }
                        if (json.containsKey("AMT")) {
                            details.setBankName(json.get("AMT").toString());
                        }
                        if (json.containsKey("AN")) {
                            details.setTxnId(json.get("AN").toString());
                        }
                        if (json.containsKey("TYPE")) {
                            details.setIfsc(json.get("TYPE").toString());
                        }
                        if (json.containsKey("STATUS")) {
                            details.setMobile(json.get("STATUS").toString());
                        }
                        if (json.containsKey("PAYLOAD")) {
                            details.setEmail(json.get("PAYLOAD").toString());
                        }
                        if (json.containsKey("SRN")) {
                            details.setAddress(json.get("SRN").toString());
                        }
                        AppState.pendingNotices.add(details);
                    }
                }
                // The repeat screen opens even when no transactions came back. Its account number
                // and IFSC are read from the displayed text, so they are the values shown on
                // screen, and the IFSC is empty when that row was hidden.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MIRROR_REPEAT");
                intent.putExtra("TITLE", payeeNickName);
                intent.putExtra("NICK_NAME", payeeNickName);
                intent.putExtra("SERVICE_CODE", "");
                intent.putExtra("AC_NUMBER", String.valueOf(accountNoView.getText()));
                intent.putExtra("IFSC_CODE", String.valueOf(ifscView.getText()));
                startActivityForResult(intent, AppConstants.CODE_90);
            } else {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    public final void showPinDialog() {
        // Account selection is turned off and the dialog cannot be cancelled. Its result reaches
        // onPinEntered with the dialog itself, so the listener can close it.
        PinEntryDialog2 pd = PinEntryDialog2.create();
        pd.setAccountSelectionEnabled(false);
        pd.setListener((action, pin, data1, data2) -> onPinEntered(pd, action, pin, data1, data2));
        pd.setCancelable(false);
        pd.show(getActivity().getSupportFragmentManager(), "PIN_DIALOG");
    }

    private void onPinEntered(PinEntryDialog2 pd, String action, String pin, String data1, String data2) {
        // The PIN dialog is dismissed only if it is still visible.
        if (pd != null && pd.isVisible()) {
            pd.dismiss();
        }
        // Only the SUBMIT action stores the PIN and sends the delete; any other action just closes
        // the dialog.
        if (action.equalsIgnoreCase("SUBMIT")) {
            mpinValue = pin;
            sendServiceRequest("deleteBeneficiary");
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
        // No action needed
    }

    /**
     * The dialog is posted to the UI thread because this may be called from a service response.
     * Any exception, for instance from a detached fragment with no activity, is recorded in
     * Crashlytics instead of being thrown.
     */
    public void showSuccessMessage(String message) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

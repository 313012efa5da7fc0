/*
 * Collects the details needed to add a payee inside the same bank, on two tabs: the payee's
 * account number or the payee's mobile number. A text watcher starts a validateTpAc lookup as soon
 * as a field reaches full length, and the reply fills the read-only beneficiary name. Submit then
 * validates the form and sends addTransferType, which moves through server steps 1, 2 and 3 via
 * the base class's flowStep. payType, remarkCategory, benfMobile and detailsList carry state
 * between the watchers, the validation, request building and response handling. Submit only passes
 * once a lookup has shown the name field.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
public class IntraBankPayeeFragment extends BankingBaseFragment {

    private View rootView;
    private TextInputLayout benfAccountLayout, benfNameLayout,benfNickLayout,benfManuallyLayout,benfEmailLayout;
    private TextInputEditText accountInput, benfNameInput,benfNickInput,manuallyInput, mobileInput,emailInput;
    private TabLayout tabLayout;
    private RelativeLayout payToContactLayout,payToAccountLayout;
    private TextView benfNickMsg,benfTag,friendsLabel,ownAccountLabel,familyLabel,moreLabel,benfTagMsg,mobileNumberLabel,benfAddInfo;
    private AppCompatButton manuallyButton, submitButton;
    private MaterialCardView friendsCard, ownAccountCard, familyCard, moreCard;
    private RelativeLayout friendsLayout,ownAccountLayout,familyLayout,moreLayout,newRemarkLayout;
    private ImageView friendsIcon,ownAccountIcon,familyIcon,moreIcon,newRemarkIcon;
    private LinearLayout addInfoLayout;
    private SwitchMaterial addInfoSwitch;
    private CountryCodePicker countryCodePicker;
    private LinearLayout newLayout;
    private TextView newRemark;
    /**
     * Mobile number with the selected country code put in front; set by validateAndSubmit and sent
     * only while addInfoSwitch is on.
     */
    private String benfMobile;
    private TextInputLayout creditMobContactLayout;
    private TextInputEditText creditMobContactInput;
    private ImageView contactButton;
    /**
     * The same value is used by ContactPermissionHandler to launch the picker and by
     * onActivityResult to recognise its result.
     */
    public static int CONTACT_PICK_REQUEST_CODE = 10;
    /**
     * payType is "A" for an account-number lookup and "M" for a mobile-number lookup.
     * AccountTextWatcher switches it, and validation, addRequestParams and buildBenfDetails branch
     * on it. remarkCategory holds a preset or dialog-chosen category; while it is empty the manual
     * remark text is sent instead.
     */
    private String payType = "A", remarkCategory = "";
    /**
     * Label/value rows for the confirm sheet, rebuilt by buildBenfDetails at step 1 and handed on
     * again in the final result event.
     */
    private ArrayList<HashMap<String, String>> detailsList = new ArrayList<>();

    @Override
    public void onAccountChanged(HashMap<String, String> accountMap) {}

    /**
     * The grant or denial is handled by ContactPermissionHandler; the View argument exists only to
     * match the click-listener signature.
     */
    private void requestContactPermission(View v) {
        PermissionManager.getInstance().requestPermissions(
                getActivity(),
                new String[]{android.Manifest.permission.READ_CONTACTS},
                new ContactPermissionHandler(this)
        );
    }

    /**
     * Submit always runs the full addTransferType checks; a lookup is started only by the text
     * watchers, never from here.
     */
    private void onSubmitClicked(View v) { validateAndSubmit("addTransferType"); }

    /**
     * Switching off clears mobile and email. addRequestParams also sends both as empty while the
     * switch is off.
     */
    private void onAddInfoToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            addInfoLayout.setVisibility(View.VISIBLE);
        } else {
            addInfoLayout.setVisibility(View.GONE);
            mobileInput.setText("");
            emailInput.setText("");
        }
    }

    /**
     * Clearing remarkCategory makes addRequestParams send the manual text. All four preset chips
     * return to their inactive look.
     */
    private void onManualClicked(View v) {
        remarkCategory = "";
        benfManuallyLayout.setVisibility(View.VISIBLE);
        // Focus must move to the manual field before showSoftInput, or the keyboard has no target
        // to open for.
        manuallyInput.requestFocus();
        ((InputMethodManager) manuallyInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(manuallyInput, InputMethodManager.SHOW_IMPLICIT);
        friendsLayout.setBackground(null);
        ownAccountLayout.setBackground(null);
        familyLayout.setBackground(null);
        moreLayout.setBackground(null);
        friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        friendsIcon.setImageResource(R.drawable.ic_friends);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        familyIcon.setImageResource(R.drawable.ic_family);
        moreIcon.setImageResource(R.drawable.ic_more);
        // Hiding newLayout removes the chip for a category chosen from the dialog, so that no chip
        // looks selected while the manual text is in use.
        newLayout.setVisibility(View.GONE);
        try {
            // Resets the custom chip's icon to the normal (non-white) drawable named "ic_" plus
            // its lowercased label. getIdentifier returns 0 when no drawable has that name, so in
            // that case the icon stays as it is.
            String imageName = "ic_" + String.valueOf(newRemark.getText()).toLowerCase();
            int resId = getResources().getIdentifier("drawable/" + imageName, "drawable", getActivity().getPackageName());
            if (resId > 0) {
                Drawable imageDrawable = getResources().getDrawable(resId);
                newRemarkIcon.setImageDrawable(imageDrawable);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onFriendsClicked(View v) {
        // Each preset handler stores its category, hides the manual field and the dialog chip, and
        // gives only its own chip the active background, white label and white icon. Any manual
        // text stays in its field but is no longer sent, because remarkCategory is now non-empty.
        remarkCategory = "Friends";
        benfManuallyLayout.setVisibility(View.GONE);
        friendsLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        ownAccountLayout.setBackground(null);
        familyLayout.setBackground(null);
        moreLayout.setBackground(null);
        friendsLabel.setTextColor(getResources().getColor(R.color.white));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        newRemark.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        friendsIcon.setImageResource(R.drawable.ic_friends_white);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        familyIcon.setImageResource(R.drawable.ic_family);
        moreIcon.setImageResource(R.drawable.ic_more);
        newLayout.setVisibility(View.GONE);
        try {
            String imageName = "ic_" + String.valueOf(newRemark.getText()).toLowerCase();
            int resId = getResources().getIdentifier("drawable/" + imageName, "drawable", getActivity().getPackageName());
            if (resId > 0) {
                Drawable imageDrawable = getResources().getDrawable(resId);
                newRemarkIcon.setImageDrawable(imageDrawable);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onOwnAccountClicked(View v) {
        // Same steps as onFriendsClicked, with the Own Account chip marked active.
        remarkCategory = "Own Account";
        benfManuallyLayout.setVisibility(View.GONE);
        friendsLayout.setBackground(null);
        ownAccountLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        familyLayout.setBackground(null);
        moreLayout.setBackground(null);
        friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.white));
        familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        newRemark.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        friendsIcon.setImageResource(R.drawable.ic_friends);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        familyIcon.setImageResource(R.drawable.ic_family);
        moreIcon.setImageResource(R.drawable.ic_more);
        newLayout.setVisibility(View.GONE);
        try {
            String imageName = "ic_" + String.valueOf(newRemark.getText()).toLowerCase();
            int resId = getResources().getIdentifier("drawable/" + imageName, "drawable", getActivity().getPackageName());
            if (resId > 0) {
                Drawable imageDrawable = getResources().getDrawable(resId);
                newRemarkIcon.setImageDrawable(imageDrawable);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onFamilyClicked(View v) {
        // Same steps as onFriendsClicked, with the Family chip marked active.
        remarkCategory = "Family";
        benfManuallyLayout.setVisibility(View.GONE);
        friendsLayout.setBackground(null);
        ownAccountLayout.setBackground(null);
        familyLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        moreLayout.setBackground(null);
        friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        familyLabel.setTextColor(getResources().getColor(R.color.white));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        newRemark.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        friendsIcon.setImageResource(R.drawable.ic_friends);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        familyIcon.setImageResource(R.drawable.ic_family_white);
        moreIcon.setImageResource(R.drawable.ic_more);
        newLayout.setVisibility(View.GONE);
        try {
            String imageName = "ic_" + String.valueOf(newRemark.getText()).toLowerCase();
            int resId = getResources().getIdentifier("drawable/" + imageName, "drawable", getActivity().getPackageName());
            if (resId > 0) {
                Drawable imageDrawable = getResources().getDrawable(resId);
                newRemarkIcon.setImageDrawable(imageDrawable);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onCategorySelected(RemarkCategoryDialog dialog, String action, String selectedCategory) {
        // Only the "SUBMIT" action, matched case-insensitively, applies the choice. Any other
        // action just closes the dialog and keeps the previous remarkCategory.
        if (action.equalsIgnoreCase("SUBMIT")) {
            remarkCategory = selectedCategory;
            showCategory(selectedCategory);
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }

    private void onMoreClicked(View v) {
        RemarkCategoryDialog remarkCategoryDialog = new RemarkCategoryDialog();

        // The lambda captures this dialog instance so that the callback can dismiss the same
        // dialog it came from.
        remarkCategoryDialog.setListener((action, selectedCategory) -> onCategorySelected(remarkCategoryDialog, action, selectedCategory));
        remarkCategoryDialog.show(getActivity().getSupportFragmentManager(), "CATEGORY");
    }

    private void showMessageDialog(String message) {
        Dialog dialog;
        // The dialog can't be cancelled, so pressing OK is the only way to close it, and pressing
        // it always posts the FUNDTRF_PAYEE event.
        dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (di, i) -> onDialogOkClicked(di, i))
                .setCancelable(false)
                .show();
        // FLAG_SECURE keeps the dialog out of screenshots and screen recordings while
        // AppState.secureScreen is set.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private static void onDialogOkClicked(DialogInterface di, int i) {
        // A sticky post keeps the latest ServiceCodeEvent, so a subscriber that registers later
        // still receives it.
        EventBus.getDefault().postSticky(new ServiceCodeEvent("FUNDTRF_PAYEE"));
    }

    public void showMessageOnUi(String message) {
        try {
            // Lets response callbacks show the dialog from any thread. Failures such as a null
            // activity after the fragment is detached are recorded rather than thrown.
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs the checks for the given service code, stops at the first failing field with a message
     * on that field, and calls requestService only when every check passes.
     */
    private void validateAndSubmit(String svcCode) {
        // For the lookup, only the field that matches payType is checked. For example, with
        // payType "M" an empty account field is skipped and the mobile field must have at least 10
        // characters.
        if (svcCode.equalsIgnoreCase("validateTpAc")) {
            if (String.valueOf(accountInput.getText()).equalsIgnoreCase("") && payType.equalsIgnoreCase("A")) {
                showTextInputMessageOnUi("Account Number cannot be blank", accountInput);
                return;
            } else if (String.valueOf(accountInput.getText()).length() < 5 && payType.equalsIgnoreCase("A")) {
                showTextInputMessageOnUi("Invalid Account Number", accountInput);
                return;
            } else if (String.valueOf(creditMobContactInput.getText()).equalsIgnoreCase("") && payType.equalsIgnoreCase("M")) {
                showTextInputMessageOnUi("Mobile Number cannot be blank", creditMobContactInput);
                return;
            } else if (String.valueOf(creditMobContactInput.getText()).length() < 10 && payType.equalsIgnoreCase("M")) {
                showTextInputMessageOnUi("Invalid Mobile Number", creditMobContactInput);
                return;
            }
        } else if (svcCode.equalsIgnoreCase("addTransferType")) {
            // The account field is checked even in mobile mode, because a successful mobile lookup
            // fills it from ACCOUNT_NUMBER.
            if (String.valueOf(accountInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Account Number cannot be blank", accountInput);
                return;
            } else if (String.valueOf(accountInput.getText()).length() < 5) {
                showTextInputMessageOnUi("Invalid Account Number", accountInput);
                return;
            } else if (benfNameLayout.getVisibility() == View.GONE) {
                showTextInputMessageOnUi("Invalid Account Number",accountInput);
                return;
            } else if (String.valueOf(benfNameInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Beneficiary Name cannot be blank", benfNameInput);
                return;
            } else if (String.valueOf(benfNickInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Beneficiary Nick Name cannot be blank", benfNickInput);
                return;
            } else if (addInfoLayout.getVisibility() == View.VISIBLE && String.valueOf(mobileInput.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Beneficiary Mobile Number cannot be blank", mobileInput);
                return;
            } else if (addInfoLayout.getVisibility() == View.VISIBLE && !String.valueOf(emailInput.getText()).equalsIgnoreCase("")) {
                if (!new EmailValidator().isValid(String.valueOf(emailInput.getText()))) {
                    showTextInputMessageOnUi("Invalid E-mail ID", emailInput);
                    return;
                }
            }
            // Prefix the selected country code unless the number already carries it
            benfMobile = String.valueOf(mobileInput.getText()).replace("+", "");
            // Example with code 91: "+919876543210" becomes "919876543210" and is kept;
            // "9876543210" becomes "919876543210". This also runs with the switch off, but
            // addRequestParams then ignores benfMobile.
            if (!benfMobile.startsWith(String.valueOf(countryCodePicker.getSelectedCountryCode()))) {
                benfMobile = String.valueOf(countryCodePicker.getSelectedCountryCode()) + mobileInput.getText();
                benfMobile = benfMobile.replace("+", "");
            }
        }
        // Reached when all checks pass, and also for any other service code, which has no checks.
        requestService(svcCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == CONTACT_PICK_REQUEST_CODE) {
            readContactNumber(data);
        }
    }

    private void readContactNumber(Intent data) {
        Cursor c = null;
        try {
            Uri contactData = data.getData();
            // A null Intent, URI or cursor throws here and is only recorded; the finally block
            // closes the cursor whenever one was opened.
            c = getContext().getContentResolver().query(contactData, null, null, null, null);
            c.moveToFirst();
            String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Example: "+91 98765-43210" becomes the digits "919876543210", and the last ten give
            // "9876543210". Setting the text fires the watcher, so exactly ten digits start a
            // mobile lookup; a shorter number is only filled in.
            number = number.replaceAll("\\D", "");
            // Keep only the last 10 digits
            if (number.length() > 10) {
                number = number.substring(number.length() - 10, number.length());
            }
            creditMobContactInput.setText(number);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void applyLookupResult(JSONObject response) {
        // The name field becomes visible only when the reply has CUST_NAME. Without it the field
        // stays hidden and submit rejects the form.
        if (response.containsKey("CUST_NAME")) {
            String benfName = String.valueOf(response.get("CUST_NAME"));

            benfNameLayout.setVisibility(View.VISIBLE);
            benfNameInput.setText(String.valueOf(response.get("CUST_NAME")));
            benfNickInput.requestFocus();
        }
        // In mobile mode the account number comes from the lookup. Because payType is "M", the
        // account watcher skips its "A" branch, so this setText neither starts another lookup nor
        // hides the name.
        if (payType.equalsIgnoreCase("M")) {
            accountInput.setText(String.valueOf(response.get("ACCOUNT_NUMBER")));
        }
    }

    @Override
    public void onServiceResponse(String svcCode, JSONObject response) {
        try {
            // Any response that arrives with no active session shows the session-expired screen
            // instead.
            if (AppState.isSessionActive()) {
                if (svcCode.equalsIgnoreCase("validateTpAc")) {
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        getActivity().runOnUiThread(() -> applyLookupResult(response));
                    }
                } else if (svcCode.equalsIgnoreCase("addTransferType")) {
                    if (hasError()) {
                        // A blocked MPIN is found by an upper-cased substring match on
                        // errorMessage and is checked before the step logic.
                        if (response.containsKey("errorMessage") && ((String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")) || (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED")))) {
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
                            dismissActiveDialog();
                            if (response.containsKey("responseCode")) {
                                postTransferResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                            } else {
                                postTransferResult("F", getErrorMessage());
                            }
                        }
                    } else {
                        // On success the step decides what happens next: step 1 shows the confirm
                        // sheet built from detailsList, step 2 passes the reply to the next-step
                        // handler, and any other step closes the dialog and posts successMessage,
                        // or shows a failure message when that is missing.
                        if (flowStep.equalsIgnoreCase("1")) {
                            buildBenfDetails();
                            showConfirmSheetOnUi(detailsList, response, false, false, svcCode, "BENEFF_ADDD");
                        } else if (flowStep.equalsIgnoreCase("2")) {
                            handleFrmNextStepTxnOnUi(response, svcCode);
                        } else {
                            dismissActiveDialog();
                            if (response.containsKey("successMessage")) {
                                String msg = String.valueOf(response.get("successMessage"));
                                postTransferResult(String.valueOf(response.get("responseCode")), msg);
                            } else {
                                showMessageOnUi(AppConstants.MSG_REQUEST_FAILED);
                            }
                        }
                    }
                }
            } else {
                showSessionExpiredOnUi();
            }
        } catch (Exception e) {
            // Any exception while handling the reply, including one from a missing activity, is
            // recorded and the reply is dropped.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only "S" sets AppState.transactionListsStale. Any code other than "S" or "P", including "F",
     * shows the retry text. The event key is "FUNDTRF_PAYEE" followed by the nickname.
     */
    private void postTransferResult(String code, String message) {
        String statusText;
        if (code.equalsIgnoreCase("S")) {
            AppState.transactionListsStale = true;
            statusText = "Successful!!";
        } else if (code.equalsIgnoreCase("P")) {
            statusText = "Pending!";
        } else {
            statusText = "Sorry Try Again!";
        }
        PaymentResultEvent event = new PaymentResultEvent("FUNDTRF_PAYEE" + benfNickInput.getText(), code, statusText, message, detailsList, true, "ADD_PAYEE", null);
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void handleOtpAction(String otpAction) {
        // Only RESEND_BEN_OTP is handled; any other action is ignored.
        if (otpAction.equalsIgnoreCase("RESEND_BEN_OTP")) {
            requestService("regenerateBenActOtp");
        }
    }

    /**
     * Shows a category chosen from the dialog as the custom chip in active style and returns all
     * four presets to their inactive look.
     */
    private void showCategory(String category){
        newLayout.setVisibility(View.VISIBLE);
        benfManuallyLayout.setVisibility(View.GONE);
        friendsLayout.setBackground(null);
        ownAccountLayout.setBackground(null);
        familyLayout.setBackground(null);
        moreLayout.setBackground(null);
        newRemarkLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        friendsLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        ownAccountLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        familyLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        moreLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        newRemark.setTextColor(getResources().getColor(R.color.white));
        friendsIcon.setImageResource(R.drawable.ic_friends);
        familyIcon.setImageResource(R.drawable.ic_family);
        ownAccountIcon.setImageResource(R.drawable.icn_own_accounts);
        moreIcon.setImageResource(R.drawable.ic_more);
        try {
            // Three categories are shown with a different label, for example "Gift" as
            // "Gift/Donations"; all others are shown as given.
            if(category.equalsIgnoreCase("Gift")){
                newRemark.setText("Gift/Donations");
            }
            else if(category.equalsIgnoreCase("Bill Payment")){
                newRemark.setText("Bill Pay");
            }
            else if(category.equalsIgnoreCase("Loan")){
                newRemark.setText("Loan repay");
            }
            else {
                newRemark.setText(category);
            }
            // The icon name comes from the category, not the label: "Bill Payment" gives
            // "ic_bill_payment_white". A missing drawable gives resId 0 and leaves the icon
            // unchanged.
            String imageName = "ic_" + category.replace(" ", "_").toLowerCase();
            int resId = getResources().getIdentifier("drawable/" + imageName + "_white", "drawable", getActivity().getPackageName());
            if (resId > 0) {
                Drawable imageDrawable = getResources().getDrawable(resId);
                newRemarkIcon.setImageDrawable(imageDrawable);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * One watcher class serves both lookup fields; the stored view tells which field fired. It
     * runs on every change, including the setText calls made elsewhere in this class.
     */
    class AccountTextWatcher implements TextWatcher {

        private View view;

        private AccountTextWatcher(View view) {
            this.view = view;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int id = view.getId();
            if (id == R.id.edt_benf_account) {
                // The account field acts only in account mode, so account text set by a mobile
                // lookup is ignored.
                if (payType.equalsIgnoreCase("A")) {
                    // A complete 16-digit account number triggers the name lookup
                    if (String.valueOf(accountInput.getText()).length() == 16) {
                        benfNameLayout.setVisibility(View.GONE);
                        benfNameInput.setText("");
                        // Clearing the mobile field fires its own watcher, which also sets payType
                        // to "A", before the lookup starts.
                        creditMobContactInput.setText("");
                        payType = "A";
                        validateAndSubmit("validateTpAc");
                    } else {
                        // Any length other than 16 hides and clears a name from an earlier lookup,
                        // so a stale name cannot be submitted with a changed number.
                        if(benfNameLayout.getVisibility() == View.VISIBLE) {
                            benfNameLayout.setVisibility(View.GONE);
                            benfNameInput.setText("");
                        }
                        payType = "A";
                        creditMobContactInput.setText("");
                    }
                }
            } else if (id == R.id.edt_creditMobContact) {
                // Reaching exactly ten characters switches to mobile mode and starts a lookup. Any
                // other length, such as deleting one digit from "9876543210", goes back to "A" and
                // hides the looked-up name.
                if (String.valueOf(creditMobContactInput.getText()).length() == 10) {
                    benfNameLayout.setVisibility(View.GONE);
                    payType = "M";
                    validateAndSubmit("validateTpAc");
                } else {
                    payType = "A";
                    if(benfNameLayout.getVisibility() == View.VISIBLE) {
                        benfNameLayout.setVisibility(View.GONE);
                        benfNameInput.setText("");
                    }
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerLc, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_payee_add_tab2, containerLc, false);
        benfAccountLayout = rootView.findViewById(R.id.benf_account);
        benfAccountLayout.setTypeface(AppState.regularTypeface);
        benfNameLayout = rootView.findViewById(R.id.benf_name);
        benfNameLayout.setTypeface(AppState.regularTypeface);
        benfNickLayout = rootView.findViewById(R.id.benf_nick);
        benfNickLayout.setTypeface(AppState.regularTypeface);
        benfManuallyLayout = rootView.findViewById(R.id.benf_manually);
        benfManuallyLayout.setTypeface(AppState.regularTypeface);
        benfEmailLayout = rootView.findViewById(R.id.benf_email);
        benfEmailLayout.setTypeface(AppState.regularTypeface);
        accountInput = rootView.findViewById(R.id.edt_benf_account);
        benfNameInput = rootView.findViewById(R.id.edt_benf_name);
        // The name can't be typed; only applyLookupResult fills it.
        benfNameInput.setEnabled(false);
        benfNickInput = rootView.findViewById(R.id.edt_benf_nick);
        manuallyInput = rootView.findViewById(R.id.edt_benf_manually);
        mobileInput = rootView.findViewById(R.id.edt_benf_mobile);
        emailInput = rootView.findViewById(R.id.edt_benf_email);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        payToAccountLayout = rootView.findViewById(R.id.payToAccountLayout);
        payToAccountLayout.setVisibility(View.VISIBLE);
        payToContactLayout = rootView.findViewById(R.id.payToContactLayout);
        payToContactLayout.setVisibility(View.GONE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both tabs clear all four fields. The watchers then reset payType to "A" and hide
                // the name, so no lookup state carries over to the other tab.
                if (tab.getPosition() == 0) {
                    payToAccountLayout.setVisibility(View.VISIBLE);
                    payToContactLayout.setVisibility(View.GONE);
                    accountInput.setText("");
                    creditMobContactInput.setText("");
                    benfNameInput.setText("");
                    benfNickInput.setText("");
                } else {
                    payToAccountLayout.setVisibility(View.GONE);
                    payToContactLayout.setVisibility(View.VISIBLE);
                    creditMobContactInput.setText("");
                    accountInput.setText("");
                    benfNameInput.setText("");
                    benfNickInput.setText("");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        creditMobContactLayout = rootView.findViewById(R.id.creditMobContact);
        creditMobContactInput = rootView.findViewById(R.id.edt_creditMobContact);
        contactButton = rootView.findViewById(R.id.btn_contact);
        creditMobContactLayout.setTypeface(AppState.regularTypeface);
        contactButton.setOnClickListener(this::requestContactPermission);
        creditMobContactInput.addTextChangedListener(new AccountTextWatcher(creditMobContactInput));
        benfNickMsg = rootView.findViewById(R.id.benf_nick_msg);
        benfNickMsg.setTypeface(AppState.regularTypeface);
        benfTag = rootView.findViewById(R.id.benf_tag);
        benfTag.setTypeface(AppState.titleTypeface);
        friendsLabel = rootView.findViewById(R.id.friends);
        friendsLabel.setTypeface(AppState.regularTypeface);
        ownAccountLabel = rootView.findViewById(R.id.own_account);
        ownAccountLabel.setTypeface(AppState.regularTypeface);
        familyLabel = rootView.findViewById(R.id.family);
        familyLabel.setTypeface(AppState.regularTypeface);
        moreLabel = rootView.findViewById(R.id.more);
        moreLabel.setTypeface(AppState.regularTypeface);
        benfTagMsg = rootView.findViewById(R.id.benf_tag_msg);
        benfTagMsg.setTypeface(AppState.regularTypeface);
        benfAddInfo = rootView.findViewById(R.id.benf_add_info);
        benfAddInfo.setTypeface(AppState.titleTypeface);
        manuallyButton = rootView.findViewById(R.id.btn_manually);
        manuallyButton.setTypeface(AppState.regularTypeface);
        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.boldTypeface);
        friendsCard = rootView.findViewById(R.id.friendsCardView);
        ownAccountCard = rootView.findViewById(R.id.own_accountCardView);
        familyCard = rootView.findViewById(R.id.familyCardView);
        moreCard = rootView.findViewById(R.id.moreCardView);
        friendsLayout = rootView.findViewById(R.id.friendsLayout);
        ownAccountLayout = rootView.findViewById(R.id.own_accountLayout);
        ownAccountLayout.setBackground(null);
        familyLayout = rootView.findViewById(R.id.familyLayout);
        familyLayout.setBackground(null);
        moreLayout = rootView.findViewById(R.id.moreLayout);
        moreLayout.setBackground(null);
        friendsIcon = rootView.findViewById(R.id.friendsIcon);
        ownAccountIcon = rootView.findViewById(R.id.own_accountIcon);
        familyIcon = rootView.findViewById(R.id.familyIcon);
        moreIcon = rootView.findViewById(R.id.moreIcon);
        addInfoSwitch = rootView.findViewById(R.id.addInfoSwitch);
        addInfoLayout = rootView.findViewById(R.id.addInfoLayout);
        newLayout = rootView.findViewById(R.id.newLayout);
        newRemarkLayout = rootView.findViewById(R.id.newRemarkLayout);
        newRemarkLayout.setBackground(null);
        newRemarkIcon = rootView.findViewById(R.id.newRemarkIcon);
        newRemark = rootView.findViewById(R.id.newRemark);
        newRemark.setTypeface(AppState.regularTypeface);
        mobileNumberLabel = rootView.findViewById(R.id.mobileNumber);
        mobileNumberLabel.setTypeface(AppState.regularTypeface);
        countryCodePicker = rootView.findViewById(R.id.ccp);
        countryCodePicker.setTypeFace(AppState.regularTypeface);
        countryCodePicker.setOnCountryChangeListener(() -> {
            // India limits the mobile field to 10 characters and every other country to 12;
            // setFilters replaces any filters already on the field.
            if (countryCodePicker.getSelectedCountryName().equalsIgnoreCase("India")) {
                mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            } else {
                mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            }
        });
        // The account watcher is attached after every view it reads has been assigned, so its
        // first change cannot hit an unassigned field.
        accountInput.addTextChangedListener(new AccountTextWatcher(accountInput));
        submitButton.setOnClickListener(this::onSubmitClicked);
        addInfoSwitch.setOnCheckedChangeListener(this::onAddInfoToggled);
        manuallyButton.setOnClickListener(this::onManualClicked);
        friendsCard.setOnClickListener(this::onFriendsClicked);
        ownAccountCard.setOnClickListener(this::onOwnAccountClicked);
        familyCard.setOnClickListener(this::onFamilyClicked);
        moreCard.setOnClickListener(this::onMoreClicked);
        return rootView;
    }

    /**
     * Rows are added in this order: contact number (mobile mode only), account, name, nickname.
     * Clearing first means a repeated step 1 does not duplicate rows.
     */
    private void buildBenfDetails() {
        detailsList.clear();
        HashMap<String,String> mobileMap = new HashMap<>();
        if(payType.equalsIgnoreCase("M")){
            mobileMap.put("LABEL", getResources().getString(R.string.pay_contactNum));
            mobileMap.put("VALUE", String.valueOf(creditMobContactInput.getText()).replace(" ", ""));
            detailsList.add(mobileMap);
        }
        HashMap<String,String> accountMap = new HashMap<>();
        accountMap.put("LABEL", getResources().getString(R.string.benf_account));
        if(payType.equalsIgnoreCase("M")) {
            // Mask all but the last four digits
            String account = String.valueOf(accountInput.getText());
            // Example: "1234567890123456" gives "XXXX3456"; an account of four characters or
            // fewer, such as "123", gives "XXXX123".
            accountMap.put("VALUE", "XXXX" + (String.valueOf(accountInput.getText()).length() > 4 ? account.substring(account.length() - 4, account.length()) : account));
        }
        else
            accountMap.put("VALUE", String.valueOf(accountInput.getText()));
        detailsList.add(accountMap);
        HashMap<String,String> nameMap = new HashMap<>();
        nameMap.put("LABEL", getResources().getString(R.string.benf_name));
        nameMap.put("VALUE", String.valueOf(benfNameInput.getText()));
        detailsList.add(nameMap);
        HashMap<String,String> nickMap = new HashMap<>();
        nickMap.put("LABEL", getResources().getString(R.string.benf_nick));
        nickMap.put("VALUE", String.valueOf(benfNickInput.getText()));
        detailsList.add(nickMap);
    }

    @Override
    public JSONObject addRequestParams(String svcCode, JSONObject request) {
        if (svcCode.equalsIgnoreCase("validateTpAc")) {
            if (payType.equalsIgnoreCase("M")) {
                // A mobile lookup sends "91" plus the number without spaces, so "9876543210" is
                // sent as "919876543210".
                request.put("BEN_MOBILE_NUMBER", "91" + String.valueOf(creditMobContactInput.getText()).replace(" ", ""));
            } else {
                request.put("AC_NO", String.valueOf(accountInput.getText()).replace(" ", ""));
            }
            request.put("PAY_TYPE", payType);
        } else if (svcCode.equalsIgnoreCase("addTransferType")) {
            request.put("BEN_CODE", String.valueOf(benfNickInput.getText()));
            request.put("BEN_NAME", String.valueOf(benfNameInput.getText()));
            request.put("TRANSFER_TYPE", "3");
            request.put("ACCOUNT_NUMBER", String.valueOf(accountInput.getText()).replace(" ", ""));
            request.put("ACCOUNT_TYPE", "SAVINGS");
            request.put("IFSC", "");
            // A preset or dialog-chosen category takes the place of the manual remark text.
            if (!remarkCategory.equalsIgnoreCase(""))
                request.put("BENMAST_REMARKS", remarkCategory);
            else
                request.put("BENMAST_REMARKS", String.valueOf(manuallyInput.getText()));
            if (addInfoSwitch.isChecked()) {
                request.put("BENF_MOBILE", benfMobile);
                request.put("BENF_EMAIL", String.valueOf(emailInput.getText()));
                request.put("BENMAST_ADDR", "");
                request.put("BENMAST_CITY", "");
                request.put("BENMAST_STATE", "");
            }
            else {
                request.put("BENF_MOBILE", "");
                request.put("BENF_EMAIL", "");
                request.put("BENMAST_ADDR", "");
                request.put("BENMAST_CITY", "");
                request.put("BENMAST_STATE", "");
            }
            if (payType.equalsIgnoreCase("M"))
                request.put("MOB_NUM", "91" + String.valueOf(creditMobContactInput.getText()).replace(" ", ""));
            else
                request.put("MOB_NUM", "");
            request.put("MMID", "");
            request.put("MMID_TYPE", "");
            request.put("AADHAR_NUM", "");
            // The fragment must be created with arguments, because getArguments returning null
            // would throw here.
            request.put("FRM_KEY", getArguments().getString("FRM_KEY"));
            // Sends the current flowStep, so the same addTransferType code is reused at every
            // step.
            request.put("CONFIRM_REQ", flowStep);
            // MPIN and OTP are sent only at step 3 and wiped right after being added, so a later
            // request cannot resend them.
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        } else if (svcCode.equalsIgnoreCase("regenerateBenActOtp")) {
            // An OTP resend names the pending payee by the same nickname and name as
            // addTransferType.
            request.put("BEN_CODE", String.valueOf(benfNickInput.getText()));
            request.put("BEN_NAME", String.valueOf(benfNameInput.getText()));
            request.put("TRANSFER_TYPE", "3");
        }
        return request;
    }
}

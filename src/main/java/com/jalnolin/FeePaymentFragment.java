/*
 * Guides the user through three dependent pickers (state, then institute, then fee type) and then
 * opens the fee payment or student details screen. Each picker field and its modify button call
 * requestFeeData, which blocks the request until earlier fields are filled, then calls
 * requestService; addRequestParams adds the codes saved from earlier picks. onServiceResponse
 * stores each returned list in SlotRecord and starts SchoolFeeSelection, and onActivityResult
 * splits the pipe-separated pick, fills the field, clears later fields and saves the codes.
 * Picking a fee type also fetches the organisation logo. Proceed sends the saved values to
 * PostLanding, and its result is passed on to the host activity.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.SchoolFeeSelection;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class FeePaymentFragment extends BankingBaseFragment implements ServiceCallback {

    public TextView titleView;
    public ImageView topImageView, logoView;
    public TextInputLayout stateLayout, instituteLayout, orgNameLayout;
    public CustomEditText stateEdit, instituteEdit, orgNameEdit;
    public AppCompatButton stateModifyButton, instituteModifyButton, feeTypeModifyButton, cancelButton, proceedButton;

    /**
     * Codes taken from picker results and read later by addRequestParams and onProceedClicked;
     * each stays null until its picker first returns a result.
     */
    public String stateCode, orgMasterCode, orgCode, destAccountNumber, feePaymentMode, loginValue;
    /**
     * Request codes that tell onActivityResult which picker returned; they must differ from each
     * other and from AppConstants.REQUEST_CODE_POST_LANDING.
     */
    public static int STATE_REQUEST_CODE = 10, INSTITUTE_REQUEST_CODE = 11, FEE_TYPE_REQUEST_CODE = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_fee_main, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the grant results to the shared PermissionManager; the request code is not
        // passed on.
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize UI elements and apply fonts
        titleView = view.findViewById(R.id.lblscreen_title);
        // Fonts are read from AppState statics and must be loaded before this view is built.
        titleView.setTypeface(AppState.titleFont);

        instituteEdit = view.findViewById(R.id.edt_institute);
        instituteLayout = view.findViewById(R.id.institute);
        instituteLayout.setTypeface(AppState.mediumFont);
        instituteEdit.setTypeface(AppState.regularFont);

        orgNameEdit = view.findViewById(R.id.edt_payType);
        orgNameLayout = view.findViewById(R.id.OrganizationName);
        orgNameLayout.setTypeface(AppState.mediumFont);
        orgNameEdit.setTypeface(AppState.regularFont);

        stateEdit = view.findViewById(R.id.edt_state);
        stateLayout = view.findViewById(R.id.state);
        stateLayout.setTypeface(AppState.mediumFont);
        stateEdit.setTypeface(AppState.regularFont);

        stateModifyButton = view.findViewById(R.id.btn_statemodify);
        stateModifyButton.setTypeface(AppState.mediumFont);

        instituteModifyButton = view.findViewById(R.id.btn_instmodify);
        instituteModifyButton.setTypeface(AppState.mediumFont);

        feeTypeModifyButton = view.findViewById(R.id.btn_payTypemodify);
        feeTypeModifyButton.setTypeface(AppState.mediumFont);

        topImageView = view.findViewById(R.id.img1);
        logoView = view.findViewById(R.id.img2);
        // The logo stays hidden until a fee type is picked and its logo arrives.
        logoView.setVisibility(View.GONE);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.boldFont);

        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.boldFont);

        // Set touch listeners and other interactions
        stateEdit.setKeyListener(null);
        // The key listener is removed above, so typing cannot change the text; it is set only in
        // onActivityResult, and a tap reopens the state list.
        stateEdit.setOnTouchListener(this::onStateTouch);
        // When the field gains focus, the soft keyboard is hidden because there is nothing to
        // type.
        stateEdit.setOnFocusChangeListener(FeePaymentFragment::hideKeyboardForState);
        stateModifyButton.setOnClickListener(this::onStateModifyClicked);

        instituteEdit.setKeyListener(null);
        instituteEdit.setOnTouchListener(this::onInstituteTouch);
        instituteEdit.setOnFocusChangeListener(FeePaymentFragment::hideKeyboardForInstitute);
        instituteModifyButton.setOnClickListener(this::onInstituteModifyClicked);

        orgNameEdit.setKeyListener(null);
        orgNameEdit.setOnTouchListener(this::onOrgNameTouch);
        orgNameEdit.setOnFocusChangeListener(FeePaymentFragment::hideKeyboardForOrgName);
        feeTypeModifyButton.setOnClickListener(this::onFeeTypeModifyClicked);

        cancelButton.setOnClickListener(this::onCancelClicked);
        proceedButton.setOnClickListener(this::onProceedClicked);

        // Request initial data
        requestFeeData("getFeeStates");

        // Log module start for analytics
        logFeeStartEvent("J&K Fee module initiation");
    }

    /**
     * Required callback with nothing to do on this screen.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountDetails) {
    }

    @Override
    public void onAction(String key, String value) {
    }

    // Handle activity results based on request codes
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The state branch checks the request code before the result, so a cancelled state picker
        // changes nothing.
        if (requestCode == STATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // split takes a regex, so the pipe is escaped; an unescaped "|" would split
                // between every character. For example, "StateA|S1" gives text "StateA" and
                // stateCode "S1". The result must hold at least two fields.
                String[] selectedState = data.getStringExtra("SELECT_BILLER").split("\\|");
                stateEdit.setText(selectedState[0]);
                stateCode = selectedState[1];

                // Clear previous input fields
                instituteEdit.setText("");
                // A new state empties both later fields, so onProceedClicked will reject the form
                // until institute and fee type are picked again.
                orgNameEdit.setText("");
                // The state name is also kept in the shared AppState.
                AppState.cachedAccount = selectedState[0];
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == INSTITUTE_REQUEST_CODE) {
            // The institute result has the form name|code, and the code is later sent as ORG_CODE
            // when fee types are requested.
            String[] selectedInstitute = data.getStringExtra("SELECT_BILLER").split("\\|");
            instituteEdit.setText(selectedInstitute[0]);
            orgMasterCode = selectedInstitute[1];
            orgNameEdit.setText("");
            AppState.cachedUser = selectedInstitute[0];
            AppState.cachedCard = selectedInstitute[1];
            // The logo shown belonged to the previous fee type, so it is hidden again.
            logoView.setVisibility(View.GONE);
        } else if (resultCode == Activity.RESULT_OK && requestCode == FEE_TYPE_REQUEST_CODE) {
            // A fee type result needs five fields: name, org code, destination account, payment
            // mode and login value. For example, "FeeX|O1|A1|N|L1" sets feePaymentMode to "N".
            String[] selectedFeeType = data.getStringExtra("SELECT_BILLER").split("\\|");
            orgNameEdit.setText(selectedFeeType[0]);
            orgCode = selectedFeeType[1];
            destAccountNumber = selectedFeeType[2];
            feePaymentMode = selectedFeeType[3];
            loginValue = selectedFeeType[4];
            // The getOrgLOGO request that follows uses the orgCode just saved, which
            // addRequestParams sends as ORG_CD.
            AppState.cachedBranch = selectedFeeType[0];

            // Request the organization's logo
            requestFeeData("getOrgLOGO");
        } else if (requestCode == AppConstants.REQUEST_CODE_POST_LANDING) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("NEXT")) {
                    // Only HOME_LAND or FUND_LAND is passed to the host activity as an OK result.
                    // Any other value, or no NEXT extra, just finishes the activity.
                    if (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") ||
                            data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                        Intent result = new Intent();
                        result.putExtra("NEXT", data.getStringExtra("NEXT"));
                        getActivity().setResult(Activity.RESULT_OK, result);
                        getActivity().finish();
                    } else {
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
            } else if (AppState.returnToLandingPending) {
                // On a non-OK return, the pending flag is cleared first so the redirect to
                // FUND_LAND happens only once.
                AppState.returnToLandingPending = false;
                Intent result = new Intent();
                result.putExtra("NEXT", "FUND_LAND");
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        }
    }

    /**
     * Enforces the picking order. Institutes need a state, and fee types need a state and an
     * institute. getFeeStates and getOrgLOGO pass straight through. For example, tapping the
     * institute field with no state shows "Please Select State" on the state field, and no request
     * is sent.
     */
    public final void requestFeeData(final String action) {
        if (action.equalsIgnoreCase("getFeeInstitutes")) {
            if (stateEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select State", stateEdit);
                return;
            }
        } else if (action.equalsIgnoreCase("feePaymentType")) {
            if (stateEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select State", stateEdit);
                return;
            }
            if (instituteEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Institute", instituteEdit);
                return;
            }
        }
        requestService(action);
    }

    @Override
    public void onServiceResponse(String action, JSONObject response) {
        // The session is checked first; when the user is no longer logged in, no action below is
        // handled.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else if (action.equalsIgnoreCase("getFeeStates")) {
            // Failure is judged by hasError rather than by the response object.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The state list is stored in SlotRecord before the picker starts with TYPE
                // "STATE". The pick comes back to onActivityResult under STATE_REQUEST_CODE.
                SlotRecord.setFeeStates(response);
                Intent intent = new Intent(getActivity(), SchoolFeeSelection.class);
                intent.putExtra("TYPE", "STATE");
                startActivityForResult(intent, STATE_REQUEST_CODE);
            }
        } else if (action.equalsIgnoreCase("getFeeInstitutes")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                SlotRecord.setFeeInstitutes(response);
                Intent intent = new Intent(getActivity(), SchoolFeeSelection.class);
                intent.putExtra("TYPE", "INSTITUTE");
                startActivityForResult(intent, INSTITUTE_REQUEST_CODE);
            }
        } else if (action.equalsIgnoreCase("feePaymentType")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Same pattern for fee types; the pick returns under FEE_TYPE_REQUEST_CODE with
                // the five-field format parsed there.
                SlotRecord.setFeePaymentTypes(response);
                Intent intent = new Intent(getActivity(), SchoolFeeSelection.class);
                intent.putExtra("TYPE", "FEETYPE");
                startActivityForResult(intent, FEE_TYPE_REQUEST_CODE);
            }
        } else if (action.equalsIgnoreCase("getOrgLOGO")) {
            if (hasError()) {
                // Views are changed only through runOnUiThread, so this callback is not assumed to
                // run on the main thread.
                AppState.rawBytes = null;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logoView.setVisibility(View.GONE);
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A logo is decoded only when base64Data is present and non-empty;
                        // otherwise the view and AppState.rawBytes keep their earlier values.
                        if (response.containsKey("base64Data") && !response.get("base64Data").toString().equalsIgnoreCase("")) {
                            byte[] imageBytes = Base64.decode(response.get("base64Data").toString(), Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            logoView.setVisibility(View.VISIBLE);
                            logoView.setImageBitmap(bitmap);
                            // ImageView.setAlpha(int) takes 0 to 255, so 128 draws the logo at
                            // about half opacity.
                            logoView.setAlpha(128);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The bitmap is re-encoded as PNG, which ignores the quality value,
                            // and the bytes are kept in AppState.rawBytes.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            AppState.rawBytes = stream.toByteArray();
                        }
                        // Runs even when no image came back; if logoRefNum is absent,
                        // String.valueOf gives the text "null".
                        AppState.cachedPin = String.valueOf(response.get("logoRefNum"));
                    }
                });
            }
        }
    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public JSONObject addRequestParams(String action, JSONObject requestJson) {

        // Each action sends only the codes it needs, and getFeeStates adds nothing. The fee type
        // request sends the institute code (orgMasterCode) as ORG_CODE, not orgCode.
        if (action.equalsIgnoreCase("getFeeInstitutes")) {
            requestJson.put("STATE_CODE", stateCode);
            requestJson.put("LATITUDE", AppState.getLatitude());
            requestJson.put("LONGITUDE", AppState.getLongitude());
        } else if (action.equalsIgnoreCase("feePaymentType")) {
            requestJson.put("ORG_CODE", orgMasterCode);
            requestJson.put("LATITUDE", AppState.getLatitude());
            requestJson.put("LONGITUDE", AppState.getLongitude());
        } else if (action.equalsIgnoreCase("getOrgLOGO")) {
            // orgCode comes from the fee type pick.
            requestJson.put("ORG_CD", orgCode);
        }
        return requestJson;
    }

    private boolean onStateTouch(View v, MotionEvent event) {
        // Acts only on ACTION_UP when isClickAllowed permits, and consumes that event. Other
        // events return false so default handling, such as focus, still runs.
        if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
            requestFeeData("getFeeStates");
            return true;
        }
        return false;
    }

    /**
     * Static so it can serve as a method reference; getSystemService may return null, hence the
     * check.
     */
    public static void hideKeyboardForState(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Goes through requestFeeData, which first requires a state.
     */
    private boolean onInstituteTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
            requestFeeData("getFeeInstitutes");
            return true;
        }
        return false;
    }

    public static void hideKeyboardForInstitute(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Requires both state and institute before fee types are requested.
     */
    private boolean onOrgNameTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
            requestFeeData("feePaymentType");
            return true;
        }
        return false;
    }

    public static void hideKeyboardForOrgName(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Modify buttons send the same requests as tapping the fields, but without the isClickAllowed
     * check.
     */
    private void onStateModifyClicked(View v) {
        requestFeeData("getFeeStates");
    }

    private void onInstituteModifyClicked(View v) {
        requestFeeData("getFeeInstitutes");
    }

    private void onFeeTypeModifyClicked(View v) {
        requestFeeData("feePaymentType");
    }

    /**
     * Fields are checked in picking order and only the first empty one is reported. After that,
     * feePaymentMode picks the screen. "N" (any case) opens FEE_PAYMENT with the full details, and
     * any other mode opens FEE_STUDENT_DTLS with only the login value and org code.
     */
    private void onProceedClicked(View v) {
        if (stateEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select State", stateEdit);
        } else if (instituteEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select Institute", instituteEdit);
        } else if (orgNameEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select Organization Name", orgNameEdit);
        } else if (feePaymentMode.equalsIgnoreCase("N")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FEE_PAYMENT");
            intent.putExtra("TITLE", getResources().getString(R.string.onlinefeepayment));
            intent.putExtra("STATE_CODE", stateCode);
            intent.putExtra("MASTER_ORG_CODE", orgMasterCode);
            intent.putExtra("DEST_ACNT_NUM", destAccountNumber);
            intent.putExtra("INSTITUTION_NAME", String.valueOf(instituteEdit.getText()));
            intent.putExtra("STATE_NAME", String.valueOf(stateEdit.getText()));
            intent.putExtra("ORG_NAME", String.valueOf(orgNameEdit.getText()));
            intent.putExtra("ORG_CODE", orgCode);
            // The result returns to onActivityResult under REQUEST_CODE_POST_LANDING.
            startActivityForResult(intent, AppConstants.REQUEST_CODE_POST_LANDING);
        } else {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FEE_STUDENT_DTLS");
            intent.putExtra("TITLE", getResources().getString(R.string.student_details));
            intent.putExtra("LOGINVAL", loginValue);
            intent.putExtra("ORG_CODE", orgCode);
            startActivityForResult(intent, AppConstants.REQUEST_CODE_POST_LANDING);
        }
    }

    private void onCancelClicked(View v) {
        // Finishes without setting a result.
        getActivity().finish();
    }

    /**
     * Any exception from analytics is recorded in Crashlytics instead of being thrown, so a
     * logging failure does not break the screen.
     */
    public final void logFeeStartEvent(String message) {
        try {
            Bundle params = new Bundle();
            params.putString("MESSAGE", message);
            analytics.logEvent("SIB_FEE_STRT", params);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


}

/*
 * Fragment where a user raises a bill complaint: onCreateView binds the views, makes the choice
 * fields read-only so a tap opens a hidden spinner, and pre-fills the reference number from the
 * arguments. Pressing register runs submitComplaint, which checks the required fields before
 * calling requestService, and addRequestParams fills the request body for each method name.
 * onServiceResponse either shows the new complaint id in a dialog that closes the activity, or
 * hands a biller list to BillerSelection. That screen's choice comes back through onActivityResult
 * into billerEdit and billerId.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.BillerSelection;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Screen for raising a bill complaint. bbpsRefMode selects the reference-number form; otherwise
 * billerMode chooses between a selected biller and a typed agent id. The same flags drive both
 * validation in submitComplaint and the fields sent by addRequestParams.
 */
public class BillComplaintFragment extends BankingBaseFragment {
    /**
     * Inflated layout; every view below is looked up from it.
     */
    public View rootView;
    public TextInputLayout complaintNatureLayout, bbpsRefLayout, depositionLayout, participationLayout, agentIdLayout, billerLayout, reasonLayout, remarksLayout;
    public TextInputEditText complaintNatureEdit, bbpsRefNoEdit, depositionEdit, participationEdit, agentIdEdit, billerEdit, reasonEdit, remarksEdit;
    public TextView mobileLabel, mobileText;
    public Spinner complaintNatureSpinner, depositionSpinner, participationSpinner, reasonSpinner;
    public RelativeLayout transactionLayout, serviceLayout;
    public AppCompatButton registerButton;
    /**
     * With these defaults, submitComplaint checks only the reference number and the remarks, and
     * addRequestParams sends the reference-number form.
     */
    public Boolean bbpsRefMode = true, billerMode = false;
    /**
     * Passed to startActivityForResult when BillerSelection is opened, and matched again in
     * onActivityResult. It is static and not final, so all instances share one value.
     */
    public static int billerRequestCode = 14;
    /**
     * Second part of the "name|id" string returned by BillerSelection. It stays empty until a
     * biller is picked and is sent as BILLER_ID in biller mode.
     */
    public String billerId="";

    /**
     * Does nothing; this screen has no OTP step.
     */
    @Override
    public void handleOtpAction(String otp) {
    }

    /**
     * Does nothing; a change of account does not affect the form.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> hashMap) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.lc_billcomplaints_tab1, container, false);

        complaintNatureLayout = rootView.findViewById(R.id.complaintNature);
        complaintNatureLayout.setTypeface(AppState.contentTypeface);

        bbpsRefLayout = rootView.findViewById(R.id.bbpsRefNo);
        bbpsRefLayout.setTypeface(AppState.contentTypeface);

        depositionLayout = rootView.findViewById(R.id.deposition);
        depositionLayout.setTypeface(AppState.contentTypeface);

        participationLayout = rootView.findViewById(R.id.participation);
        participationLayout.setTypeface(AppState.contentTypeface);

        agentIdLayout = rootView.findViewById(R.id.agentId);
        agentIdLayout.setTypeface(AppState.contentTypeface);
        // Agent id and biller fields start hidden, leaving the reference-number form on screen.
        agentIdLayout.setVisibility(View.GONE);

        billerLayout = rootView.findViewById(R.id.lblBiller);
        billerLayout.setTypeface(AppState.contentTypeface);
        billerLayout.setVisibility(View.GONE);

        reasonLayout = rootView.findViewById(R.id.reason);
        reasonLayout.setTypeface(AppState.contentTypeface);

        remarksLayout = rootView.findViewById(R.id.remarks);
        remarksLayout.setTypeface(AppState.contentTypeface);

        complaintNatureEdit = rootView.findViewById(R.id.edt_complaintNature);
        bbpsRefNoEdit = rootView.findViewById(R.id.edt_bbpsRefNo);
        depositionEdit = rootView.findViewById(R.id.edt_deposition);
        participationEdit = rootView.findViewById(R.id.edt_participation);
        agentIdEdit = rootView.findViewById(R.id.edt_agentId);
        billerEdit = rootView.findViewById(R.id.edt_biller);
        reasonEdit = rootView.findViewById(R.id.edt_reason);
        remarksEdit = rootView.findViewById(R.id.edt_remarks);

        mobileLabel = rootView.findViewById(R.id.lblmobileNumber);
        mobileLabel.setTypeface(AppState.labelTypeface);

        mobileText = rootView.findViewById(R.id.txtmobileNumber);
        mobileText.setTypeface(AppState.contentTypeface);
        // The user id shown here is what addRequestParams sends as MOBILE.
        mobileText.setText(AppState.getUserId());

        complaintNatureSpinner = rootView.findViewById(R.id.complaintNatureSpinner);
        depositionSpinner = rootView.findViewById(R.id.depositionSpinner);
        participationSpinner = rootView.findViewById(R.id.participationSpinner);
        reasonSpinner = rootView.findViewById(R.id.reasonSpinner);

        transactionLayout = rootView.findViewById(R.id.transactionLayout);

        serviceLayout = rootView.findViewById(R.id.serviceLayout);
        // The service section also starts hidden.
        serviceLayout.setVisibility(View.GONE);

        registerButton = rootView.findViewById(R.id.btn_register);
        registerButton.setTypeface(AppState.contentTypeface);
        // Clicks go through onRegisterClick, where isClickAllowed guards the submit.
        registerButton.setOnClickListener(v->onRegisterClick(v));
        // With no key listener the keyboard cannot change the field; its text is set only by the
        // spinner's selection listener.
        complaintNatureEdit.setKeyListener(null);
        complaintNatureEdit.setOnTouchListener((v, event)-> onComplaintNatureTouch(v, event));

        participationEdit.setKeyListener(null);
        participationEdit.setOnTouchListener((v,event)->onParticipationTouch(v, event));

        depositionEdit.setKeyListener(null);
        depositionEdit.setOnTouchListener((v,event)-> onDepositionTouch(v, event));

        reasonEdit.setKeyListener(null);
        reasonEdit.setOnTouchListener((v,event)->onReasonTouch(v, event));

        billerEdit.setKeyListener(null);
        billerEdit.setOnTouchListener((v,event)-> onBillerTouch(v, event));
        // The biller field can still take focus, so the keyboard is hidden as soon as it does.
        billerEdit.setOnFocusChangeListener((v,h)-> hideKeyboard(v, h));

        // REFNO is optional and only pre-fills the reference field. COMPLAINT_DATA in the same
        // bundle is read by setupDispositionSpinner.
        Bundle complaintbundle = getArguments();
        if (complaintbundle.containsKey("REFNO")) {
            String bbpsrefno = complaintbundle.getString("REFNO");
            bbpsRefNoEdit.setText(bbpsrefno);
        }

        // Both spinners are built here and built again in setMenuVisibility each time the fragment
        // becomes visible.
        setupComplaintNatureSpinner();
        setupDispositionSpinner();
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The getContext check avoids reading resources and building adapters while the fragment
        // is detached.
        if (menuVisible && getContext()!=null) {
            setupComplaintNatureSpinner();
            setupDispositionSpinner();
        }
    }

    @Override
    public JSONObject addRequestParams(String method, JSONObject requestJson) {
        // The reference form and the biller/agent form write the same keys, blanking the ones they
        // do not use. The one exception is BILLER_ID, which only the biller/agent form writes.
        if (method.equals("RaiseComplaint")) {
            if (bbpsRefMode) {
                // AGENT_ID is a Y/N flag. It is "Y" only when a typed agent id is sent, and that
                // id then travels in BILLER_ID.
                requestJson.put("AGENT_ID","N");
                requestJson.put("DISPOSITION", String.valueOf(depositionEdit.getText()));
                requestJson.put("BBPS_REF_NO", String.valueOf(bbpsRefNoEdit.getText()));
                requestJson.put("COMPLAINT_REASON", "");
                requestJson.put("PARTICIPATION_TYPE","");
            } else {
                if(billerMode){
                    requestJson.put("AGENT_ID","N");
                    requestJson.put("BILLER_ID", billerId);
                }
                else {
                    requestJson.put("AGENT_ID","Y");
                    requestJson.put("BILLER_ID", String.valueOf(agentIdEdit.getText()));
                }
                requestJson.put("DISPOSITION", "");
                requestJson.put("COMPLAINT_REASON",String.valueOf(reasonEdit.getText()));
                requestJson.put("PARTICIPATION_TYPE",String.valueOf(participationEdit.getText()));
                requestJson.put("BBPS_REF_NO","");
            }
            // These fields are added for every complaint form. MOBILE is read back from the label
            // filled in onCreateView.
            requestJson.put("SERVICE_CODE","BILLSERVCOMP");
            requestJson.put("COMPLAINT_TYPE", String.valueOf(complaintNatureEdit.getText()));
            requestJson.put("COMPLAINT_DESC", String.valueOf(remarksEdit.getText()));
            requestJson.put("MOBILE", String.valueOf(mobileText.getText()));
            requestJson.put("CONFIRM_REQ","1");
        }
        else if(method.equalsIgnoreCase("billdesk1stlevelServices")){
            requestJson.put("METHOD_NAME","billdesk1stlevelServices");
            requestJson.put("BILLS_TYPE","4");
            requestJson.put("CATCODE","");
        }
        // The same object is changed in place and returned.
        return requestJson;
    }

    /**
     * isClickAllowed gates the submit. When it returns false the click is dropped.
     */
    private void onRegisterClick(View view) {
        if (isClickAllowed()) {
            submitComplaint("RaiseComplaint");
        }
    }

    /**
     * Only ACTION_UP opens the spinner and consumes the event. Other events, or an exception
     * (which is swallowed), return false so the field handles the touch normally.
     */
    private boolean onComplaintNatureTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                complaintNatureSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same tap-to-open handling as onComplaintNatureTouch, for the participation spinner.
     */
    private boolean onParticipationTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                participationSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same tap-to-open handling, for the deposition spinner.
     */
    private boolean onDepositionTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                depositionSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same tap-to-open handling, for the reason spinner.
     */
    private boolean onReasonTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                reasonSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Tapping the biller field requests the biller list, which opens the biller selection screen
    private boolean onBillerTouch(View view, MotionEvent event) {
        // Goes through submitComplaint, but the method name is not RaiseComplaint, so no field
        // checks run and the request is sent at once.
        if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
            submitComplaint("billdesk1stlevelServices");
            return true;
        }
        return false;
    }

    /**
     * Static so it can serve as a focus listener. It acts only when focus is gained, and the null
     * check covers a missing input service.
     */
    public static void hideKeyboard(View view,boolean hasFocus) {
        if (hasFocus) {
            Context context = view.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void showComplaintRegistered(JSONObject responseJson) {
        // The message is built from the "complaintid" entry of the response.
        showDialog("complaint registered for "+responseJson.get("complaintid"));
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. It sets finishRequested and then
     * finishes the host activity.
     */
    private void onDialogOk(DialogInterface dialog, int which) {
        AppState.finishRequested = true;
        getActivity().finish();
    }

    private void showMessageDialog(String message) {
        // context is inherited from the base fragment.
        Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (d, w) -> onDialogOk(d, w))
                .setCancelable(false)
                .show();
        // A dialog has its own window, so FLAG_SECURE must be set on it separately for the dialog
        // to be kept out of screenshots when secure mode is on.
        if (AppState.secureScreen) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Field checks run only for RaiseComplaint; any other value goes straight to requestService.
     * Checks run in order and stop at the first empty field, showing its message on that field. A
     * field counts as empty only at length zero, so spaces pass.
     */
    public final void submitComplaint(String value) {
        if (value.equalsIgnoreCase("RaiseComplaint")) {
            if (bbpsRefMode) {
                if (bbpsRefNoEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter BBPS Reference Number", bbpsRefNoEdit);
                    return;
                }
            } else {
                if(billerMode){
                    if(billerEdit.getText().toString().equalsIgnoreCase("")){
                        showTextInputMessageOnUi("Please Select Biller",billerEdit);
                        return;
                    }
                }
                else {
                    if (agentIdEdit.getText().toString().equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Please Enter Agent Id", agentIdEdit);
                        return;
                    }
                }
            }
            // Remarks are required in every form and are checked last.
            if (remarksEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Remarks", remarksEdit);
                return;
            }
        }
        requestService(value);
    }

    @Override
    public void onServiceResponse(String notification, JSONObject responseJson) {
        try {
            if (!AppState.isSessionValid()) {
                showSessionExpiredOnUi();
                return;
            }
            if (notification.equals("RaiseComplaint")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The dialog is posted to the UI thread, because the response is handled
                    // outside the view code path.
                    getActivity().runOnUiThread(() -> showComplaintRegistered(responseJson));
                }
            }else if(notification.equalsIgnoreCase("billdesk1stlevelServices")){
                if(hasError()){
                    showErrorOnUi(getErrorMessage());
                }
                else {
                    // The biller list reaches BillerSelection through TransitionPayload's shared
                    // object, not as an Intent extra.
                    TransitionPayload.setSharedObject(responseJson);
                    Intent intent = new Intent(getActivity(), BillerSelection.class);
                    // The chosen biller returns through onActivityResult under billerRequestCode.
                    startActivityForResult(intent,billerRequestCode);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A null activity throws inside the try, and the exception is recorded rather than crashing.
     */
    public void showDialog(String text) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(text));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Complaint nature has a single fixed entry, the transaction string, and it starts out
     * selected.
     */
    public final void setupComplaintNatureSpinner() {
        ArrayList items = new ArrayList<>();
        SpinnerItem text = new SpinnerItem();
        text.setTitle(getResources().getString(R.string.transaction));
        text.setSubtitle("");
        text.setSelected(true);
        items.add(text);
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        complaintNatureSpinner.setAdapter(adapter);
        complaintNatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // view can be null when a selection is reported with no row view; the handler then
                // does nothing.
                if (view != null) {
                    // The text is taken from the row's tvSelect label, not from the SpinnerItem
                    // title.
                    String selectedoption = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    complaintNatureEdit.setText(selectedoption);
                    // Only the item at pos keeps its selected flag. For example, with three items
                    // and pos 1 the flags become false, true, false, and notifyDataSetChanged then
                    // redraws the rows.
                    for (int i = 0; i < items.size(); i++) {
                        if (pos == i) {
                            SpinnerItem text = ((SpinnerItem) items.get(pos));
                            text.setSelected(true);
                            items.set(pos, text);
                        } else {
                            SpinnerItem text = ((SpinnerItem) items.get(i));
                            text.setSelected(false);
                            items.set(i, text);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The drop-down width is the screen width less 40dp. For example, 1080px at density 3
            // gives 1080 − 120 = 960px.
            int deviceWidth = (int) (metrics.widthPixels - (metrics.density * 40f));
            complaintNatureSpinner.setDropDownWidth(deviceWidth);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // setSpinnerPopupHeight is applied after the width, so both sizes are set before the first
        // open.
        setSpinnerPopupHeight(complaintNatureSpinner);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is read only when it is RESULT_OK for the biller request. data must then
        // carry SELECT_BILLER as "name|id".
        if(resultCode == Activity.RESULT_OK && requestCode==billerRequestCode){
            String result = data.getStringExtra("SELECT_BILLER");
            // split takes a regex, so the pipe is escaped. For example, "ABC|42" yields "ABC" for
            // the field and "42" for billerId.
            String[] resultArray = result.split("\\|");
            billerEdit.setText(resultArray[0]);
            this.billerId = resultArray[1];
        }
    }

    /**
     * Parses the COMPLAINT_DATA argument as JSON and makes one spinner row per object in its
     * DISPOSITION array, titled by that object's RSNNO.
     */
    public final void setupDispositionSpinner() {
        ArrayList<SpinnerItem> items = new ArrayList<>();
        try {
            String jsonString = getArguments().getString("COMPLAINT_DATA");
            JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(jsonString);
            JSONArray dispositionDataList = (JSONArray) json.get("DISPOSITION");
            // A missing or empty DISPOSITION array still gets an adapter, with no rows.
            if (dispositionDataList != null && dispositionDataList.size() > 0) {
                Iterator<JSONObject> iterator = dispositionDataList.iterator();
                while (iterator.hasNext()) {
                    JSONObject dispositionData = iterator.next();
                    SpinnerItem text = new SpinnerItem();
                    text.setTitle(String.valueOf(dispositionData.get("RSNNO")));
                    text.setSubtitle("");
                    // A "NULL" reason leaves the spinner without an adapter
                    if (String.valueOf(dispositionData.get("RSNNO")).equalsIgnoreCase("NULL")) {
                        return;
                    }
                    items.add(text);
                }
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
            depositionSpinner.setAdapter(adapter);
            depositionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (view != null) {
                        String selectedoption = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                        depositionEdit.setText(selectedoption);
                        // The same single-selection loop as in the complaint nature spinner.
                        for (int i = 0; i < items.size(); i++) {
                            if (pos == i) {
                                SpinnerItem text = ((SpinnerItem) items.get(pos));
                                text.setSelected(true);
                                items.set(pos, text);
                            } else {
                                SpinnerItem text = ((SpinnerItem) items.get(i));
                                text.setSelected(false);
                                items.set(i, text);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The width rule is the same as for complaint nature: screen width minus 40dp.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int deviceWidth = (int) (metrics.widthPixels - (metrics.density * 40f));
            depositionSpinner.setDropDownWidth(deviceWidth);
            setSpinnerPopupHeight(depositionSpinner);
        } catch (ParseException pe) {
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}

/*
 * Runs a two-step complaint screen: the user looks up a complaint by ID, and if the reply allows
 * it, switches to a reopen form with remarks and a disposition. Button clicks go through
 * submitRequest, which checks the fields and then calls the inherited requestService.
 * addRequestParams fills the body for each service name, and onServiceResponse sends each reply to
 * showStatusDetails or showReopenResult on the UI thread. Read-only text fields open hidden
 * spinners on tap, and each spinner writes its chosen text back into its field, where it later
 * becomes request data.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SpinnerPageFragment extends BankingBaseFragment   {

    public View rootView;
    public TextInputEditText edtDeposition,edtReopenComplaintId,edtReopenComplaintNature,edtComplaintNature,edtComplaintId,edtRemarks;
    public RelativeLayout statusLayout,statusDetailsLayout,reopenLayout;
    public TextInputLayout complaintNatureLayout,complaintIdLayout,reopenComplaintNatureLayout,reopenComplaintIdLayout,depositionLayout,remarksLayout;
    public AppCompatButton btnStatus,btnOk,btnReopen,btnSubmit;
    public TextView lblComplaintType,lblComplaintDesc,lblDisposition,lblComplaintId,lblComplaintDate,lblComplaintAssigned,lblBbpsRefNo,lblMobileNumber;
    public TextView txtComplaintType,txtComplaintDesc,txtDisposition,txtComplaintId,txtComplaintDate,txtComplaintAssigned,txtBbpsRefNo,txtMobileNumber;
    public Spinner complaintNatureSpinner,reopenNatureSpinner,depositionSpinner;
    /**
     * Written by setNatureSelected from both nature spinners; true only when position 0 was
     * chosen.
     */
    public Boolean natureSelected = false;
    /**
     * Holds the reopen flag from the latest status reply as text. Because it starts empty,
     * btnReopen stays hidden until a reply sets it to Y.
     */
    public String reopenValue = "";


    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        rootView = inflater.inflate(R.layout.lc_billcomplaints_tab2, container, false);

        statusLayout = rootView.findViewById(R.id.statusLayout);
        statusDetailsLayout = rootView.findViewById(R.id.statusDtlsLayout);

        reopenLayout = rootView.findViewById(R.id.reopenLayout);
        complaintNatureLayout =  rootView.findViewById(R.id.complaintNature);
        complaintNatureLayout.setTypeface(AppState.regularTypeface);
        complaintIdLayout =  rootView.findViewById(R.id.complaintId);
        complaintIdLayout.setTypeface(AppState.regularTypeface);

        reopenComplaintIdLayout =  rootView.findViewById(R.id.reopencomplaintId);
        reopenComplaintIdLayout.setTypeface(AppState.regularTypeface);
        reopenComplaintNatureLayout =  rootView.findViewById(R.id.reopencomplaintNature);
        reopenComplaintNatureLayout.setTypeface(AppState.regularTypeface);
        depositionLayout =  rootView.findViewById(R.id.deposition);
        depositionLayout.setTypeface(AppState.regularTypeface);
        remarksLayout =  rootView.findViewById(R.id.remarks);
        remarksLayout.setTypeface(AppState.regularTypeface);

        edtComplaintNature = rootView.findViewById(R.id.edt_complaintNature);
        edtComplaintId = rootView.findViewById(R.id.edt_complaintId);
        edtReopenComplaintId = rootView.findViewById(R.id.edt_reopencomplaintId);
        edtReopenComplaintNature = rootView.findViewById(R.id.edt_reopencomplaintNature);
        edtDeposition = rootView.findViewById(R.id.edt_deposition);
        edtRemarks = rootView.findViewById(R.id.edt_remarks);

        lblMobileNumber = rootView.findViewById(R.id.lblmobileNumber);
        lblMobileNumber.setTypeface(AppState.labelTypeface);
        txtMobileNumber = rootView.findViewById(R.id.txtmobileNumber);
        txtMobileNumber.setTypeface(AppState.regularTypeface);
        // The user ID is shown here as the mobile number, and addRequestParams later reads it back
        // from this view as MOBILE.
        txtMobileNumber.setText(AppState.getUserId());


        complaintNatureSpinner = rootView.findViewById(R.id.complaintNatureSpinner);
        reopenNatureSpinner = rootView.findViewById(R.id.reopencomplaintNatureSpinner);
        depositionSpinner = rootView.findViewById(R.id.depositionSpinner);

        lblComplaintType = rootView.findViewById(R.id.lblcomplaintType);
        lblComplaintType.setTypeface(AppState.labelTypeface);
        lblComplaintDesc = rootView.findViewById(R.id.lblcomplaintDesc);
        lblComplaintDesc.setTypeface(AppState.labelTypeface);
        lblDisposition = rootView.findViewById(R.id.lbldisposition);
        lblDisposition.setTypeface(AppState.labelTypeface);
        lblComplaintId = rootView.findViewById(R.id.lblcomplaintId);
        lblComplaintId.setTypeface(AppState.labelTypeface);
        lblComplaintDate = rootView.findViewById(R.id.lblcomplaintDate);
        lblComplaintDate.setTypeface(AppState.labelTypeface);
        lblComplaintAssigned = rootView.findViewById(R.id.lblcomplaintAssigned);
        lblComplaintAssigned.setTypeface(AppState.labelTypeface);
        lblBbpsRefNo = rootView.findViewById(R.id.lblbbpsRefNo);
        lblBbpsRefNo.setTypeface(AppState.labelTypeface);
        txtComplaintType = rootView.findViewById(R.id.txtcomplaintType);
        txtComplaintType.setTypeface(AppState.regularTypeface);
        txtComplaintDesc = rootView.findViewById(R.id.txtcomplaintDesc);
        txtComplaintDesc.setTypeface(AppState.regularTypeface);
        txtDisposition = rootView.findViewById(R.id.txtdisposition);
        txtDisposition.setTypeface(AppState.regularTypeface);
        txtComplaintId = rootView.findViewById(R.id.txtcomplaintId);
        txtComplaintId.setTypeface(AppState.regularTypeface);
        txtComplaintDate = rootView.findViewById(R.id.txtcomplaintDate);
        txtComplaintDate.setTypeface(AppState.regularTypeface);
        txtComplaintAssigned = rootView.findViewById(R.id.txtcomplaintAssigned);
        txtComplaintAssigned.setTypeface(AppState.regularTypeface);
        txtBbpsRefNo = rootView.findViewById(R.id.txtbbpsRefNo);
        txtBbpsRefNo.setTypeface(AppState.regularTypeface);

        btnStatus = rootView.findViewById(R.id.btn_status);
        btnStatus.setTypeface(AppState.regularTypeface);
        btnStatus.setOnClickListener(this::onStatusClick);
        btnOk = rootView.findViewById(R.id.btn_ok);
        btnOk.setTypeface(AppState.regularTypeface);
        btnOk.setOnClickListener(this::onOkClick);
        btnReopen = rootView.findViewById(R.id.btn_reopen);
        btnReopen.setTypeface(AppState.regularTypeface);
        btnReopen.setOnClickListener(this::onReopenClick);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setTypeface(AppState.regularTypeface);
        btnSubmit.setOnClickListener(this::onSubmitClick);

        // With no key listener the keyboard cannot edit these fields, so their text comes only
        // from the spinner listeners. The touch handlers open the matching spinner instead.
        edtComplaintNature.setKeyListener(null);
        edtComplaintNature.setOnTouchListener(this::onNatureTouch);
        edtReopenComplaintNature.setKeyListener(null);
        edtReopenComplaintNature.setOnTouchListener(this::onReopenNatureTouch);
        edtDeposition.setKeyListener(null);
        edtDeposition.setOnTouchListener(this::onDepositionTouch);



        // Only the lookup spinner is filled at creation. The reopen and disposition spinners are
        // filled later by onReopenClick.
        loadComplaintNatureSpinner();

        return rootView;
    }

    /**
     * The complaint ID must be non-empty, which submitRequest checks before any request is sent.
     */
    private void onStatusClick(View v) {
        if (isClickAllowed())
            submitRequest("BilldeskRetrieveComplaint");
    }

    private void onOkClick(View v) {
        if (isClickAllowed())
            getActivity().finish();
    }

    /**
     * Each click rebuilds the two reopen spinners with fresh adapters, then swaps the status views
     * for the reopen form. Nothing here switches back.
     */
    private void onReopenClick(View v) {
        if(isClickAllowed()) {
            loadReopenNatureSpinner();
            loadDispositionSpinner();
            statusLayout.setVisibility(View.GONE);
            statusDetailsLayout.setVisibility(View.GONE);
            reopenLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onSubmitClick(View v) {
        if (isClickAllowed())
            submitRequest("ReopenComplaint");
    }

    /**
     * Acts only on ACTION_UP so one tap opens the spinner once. Returning true consumes the event,
     * while false (other actions, a blocked click or an exception) leaves normal touch handling to
     * the field.
     */
    private boolean onNatureTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    complaintNatureSpinner.performClick();
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean onReopenNatureTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    reopenNatureSpinner.performClick();
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean onDepositionTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    depositionSpinner.performClick();
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Position 0 is the only item in both nature spinners, so any selection there sets the flag
     * true.
     */
    public final void setNatureSelected(int position) {
        if (position == 0)
            natureSelected = true;
        else
            natureSelected = false;
    }

    /**
     * Each reply is ignored once the session is invalid. Success handlers are posted with
     * runOnUiThread so they touch views on the main thread. Service names other than the two below
     * are ignored, and any exception, such as getActivity() being null after detach, goes to
     * Crashlytics.
     */
    @Override
    public void onServiceResponse(String apiName, JSONObject jObj) {
        try {
            if(!AppState.isSessionValid()) {
                showSessionExpiredOnUi();
                return;
            }

            if (apiName.equals("BilldeskRetrieveComplaint")) {
                if (hasError())
                    showErrorOnUi(getErrorMessage());
                else
                    getActivity().runOnUiThread(() ->  showStatusDetails(jObj));
            }
            else if (apiName.equals("ReopenComplaint")) {
                if (hasError())
                    showErrorOnUi(getErrorMessage());
                else
                    getActivity().runOnUiThread(() ->  showReopenResult(jObj));
            }

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Switches to the details panel, then fills it from the DUELIST array. Every entry writes the
     * same views, so with several entries the last one's values remain. A missing key becomes the
     * text "null", since String.valueOf turns a null value into that word.
     */
    private void showStatusDetails(JSONObject jObj) {
        statusLayout.setVisibility(View.GONE);
        statusDetailsLayout.setVisibility(View.VISIBLE);

        JSONArray data = (JSONArray) jObj.get("DUELIST");
        if (data != null && data.size() > 0) {
            Iterator i = data.iterator();

            while (i.hasNext()) {
                JSONObject jObjData = (JSONObject) i.next();
                reopenValue = String.valueOf(jObjData.get("reopen"));
                txtComplaintType.setText(String.valueOf(jObjData.get("complaint_type")));
                txtComplaintDesc.setText(String.valueOf(jObjData.get("complaint_desc")));
                txtComplaintId.setText(String.valueOf(jObjData.get("complaintid")));
                txtComplaintDate.setText(String.valueOf(jObjData.get("complaint_date")));
                txtComplaintAssigned.setText(String.valueOf(jObjData.get("assigned")));

                // Disposition and the ref-number row are optional: the label and value show only
                // when the key is present. For example, an entry without bbps_ref_no hides both of
                // its views.
                if (jObjData.containsKey("disposition")) {
                    lblDisposition.setVisibility(View.VISIBLE);
                    txtDisposition.setVisibility(View.VISIBLE);
                    txtDisposition.setText(String.valueOf(jObjData.get("disposition")));
                }
                else {
                    lblDisposition.setVisibility(View.GONE);
                    txtDisposition.setVisibility(View.GONE);
                }

                if (jObjData.containsKey("bbps_ref_no")) {
                    lblBbpsRefNo.setVisibility(View.VISIBLE);
                    txtBbpsRefNo.setVisibility(View.VISIBLE);
                    txtBbpsRefNo.setText(String.valueOf(jObjData.get("bbps_ref_no")));
                }
                else {
                    lblBbpsRefNo.setVisibility(View.GONE);
                    txtBbpsRefNo.setVisibility(View.GONE);
                }
            }
        }

        // Example: reopen "y" shows the button, while a missing key gives "null" and hides it. If
        // DUELIST is absent or empty, the value left from an earlier reply decides.
        if (reopenValue.equalsIgnoreCase("Y"))
            btnReopen.setVisibility(View.VISIBLE);
        else
            btnReopen.setVisibility(View.GONE);
    }

    /**
     * Example: complaintid 4711 gives "complaint registered for 4711", and a reply without that
     * key gives "complaint registered for null".
     */
    private void showReopenResult(JSONObject jObj) {

        String complaintId = String.valueOf(jObj.get("complaintid"));
        String message = "complaint registered for " + complaintId;

        showComplaintMessage(message);
    }

    /**
     * Posts the dialog to the UI thread. If the fragment is detached, getActivity() is null and
     * the resulting exception is recorded rather than thrown.
     */
    public void showComplaintMessage(String message) {
        try {

            getActivity().runOnUiThread(()-> {
                showMessageDialog(message);
            });

        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The dialog can't be cancelled, so only OK closes it, and that also finishes the activity. It
     * uses the inherited context field.
     */
    private void showMessageDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
        builder.setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (di, i) -> onMessageDialogOk(di, i))
                .setCancelable(false);
        Dialog dialog = builder.show();

        // FLAG_SECURE is set on the window after show(), and only when AppState.secureScreen is
        // on.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Sets the shared AppState.closeRequested flag before finishing, so other code that reads it
     * sees the request.
     */
    private void onMessageDialogOk(DialogInterface dialogInterface, int i) {

        AppState.closeRequested = true;
        getActivity().finish();
    }

    /**
     * Builds a one-item list labeled with R.string.transaction, already marked selected. On
     * selection the listener copies the row's tvSelect text into the read-only field, updates
     * natureSelected, and redraws the adapter. A Spinner normally reports its initial selection
     * too, which fills the field without a tap.
     */
    public final void loadComplaintNatureSpinner() {
        ArrayList<SpinnerItem> spinnerItem = new ArrayList<SpinnerItem>();

        SpinnerItem sItem = (new SpinnerItem());
        sItem.setName(getResources().getString(R.string.transaction));
        sItem.setDescription("");
        sItem.setSelected(true);
        spinnerItem.add(sItem);

        SpinnerItemAdapter adapter =  new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItem);
        complaintNatureSpinner.setAdapter(adapter);

        complaintNatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id)  {

                TextView tvSelect = view.findViewById(R.id.tvSelect);
                String name = tvSelect.getText().toString();

                getEdtComplaintNature().setText(name);
                setNatureSelected(position);

                // Keeps exactly one item marked selected: the chosen position is set and every
                // other item is cleared.
                for (int i=0;i<spinnerItem.size();i++) {
                    if (position == i)
                        spinnerItem.get(position).setSelected(true);
                    else
                        spinnerItem.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Drop-down width is the screen width minus 40dp. Example: 1080 px at density 2.75
            // gives 1080 - 110 = 970 px.
            int width = (int) (metrics.widthPixels - metrics.density * 40);
            complaintNatureSpinner.setDropDownWidth(width);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        setSpinnerPopupHeight(complaintNatureSpinner);

    }

    /**
     * Same pattern as the lookup spinner, but it writes into the reopen nature field. Its rows
     * come from this method's own list, separate from the lookup spinner's.
     */
    public final void loadReopenNatureSpinner() {

        ArrayList<SpinnerItem> spinnerItem = new ArrayList<SpinnerItem>();

        SpinnerItem sItem = (new SpinnerItem());
        sItem.setName(getResources().getString(R.string.transaction));
        sItem.setDescription("");
        sItem.setSelected(true);
        spinnerItem.add(sItem);

        SpinnerItemAdapter adapter =  new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItem);
        reopenNatureSpinner.setAdapter(adapter);

        reopenNatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id)  {

                TextView tvSelect = view.findViewById(R.id.tvSelect);
                String name = tvSelect.getText().toString();
                getEdtReopenNature().setText(name);
                setNatureSelected(position);

                for (int i=0;i<spinnerItem.size();i++) {
                    if (position == i)
                        spinnerItem.get(position).setSelected(true);
                    else
                        spinnerItem.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });


        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = (int) (metrics.widthPixels - metrics.density * 40);
            reopenNatureSpinner.setDropDownWidth(width);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        setSpinnerPopupHeight(reopenNatureSpinner);

    }


    /**
     * Parses the COMPLAINT_DATA argument string and makes one item per DISPOSITION entry, named by
     * its RSNNO. Unlike the nature spinners, no item starts selected. An empty or missing array
     * gives an empty adapter.
     */
    public final void loadDispositionSpinner() {

        ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();

        try {
            JSONParser parser = new JSONParser();
            // If the fragment has no arguments, the exception is recorded through the general
            // catch and the spinner stays unchanged.
            JSONObject jsonObject = (JSONObject) parser.parse( getArguments().getString("COMPLAINT_DATA"));
            JSONArray data = (JSONArray) jsonObject.get("DISPOSITION");
            if (data != null && data.size() > 0) {
                Iterator i = data.iterator();
                while (i.hasNext()) {
                    JSONObject jObjData = (JSONObject) i.next();
                    SpinnerItem sItem = (new SpinnerItem());
                    sItem.setName(String.valueOf(jObjData.get("RSNNO")));
                    sItem.setDescription("");
                    // a "NULL" reason code leaves the spinner without an adapter
                    if(String.valueOf(jObjData.get("RSNNO")).equalsIgnoreCase("NULL")){
                        return;
                    }
                    items.add(sItem);
                }
            }


            SpinnerItemAdapter adapter =  new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
            depositionSpinner.setAdapter(adapter);

            depositionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id)  {

                    // The view passed here can be null, for example when the adapter changes. In
                    // that case the field and selection marks are left unchanged.
                    if (view != null) {

                        TextView tvSelect = view.findViewById(R.id.tvSelect);
                        String name = tvSelect.getText().toString();

                        getEdtDeposition().setText(name);

                        for (int i = 0; i < items.size(); i++) {
                            if (position == i)
                                items.get(position).setSelected(true);
                            else
                                items.get(i).setSelected(false);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = (int) (metrics.widthPixels - metrics.density * 40);
            depositionSpinner.setDropDownWidth(width);

            setSpinnerPopupHeight(depositionSpinner);

        }
        catch (ParseException e) {
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    private TextInputEditText getEdtComplaintNature() {
        return this.edtComplaintNature;
    }

    private TextInputEditText getEdtReopenNature() {
        return this.edtReopenComplaintNature;
    }

    private TextInputEditText getEdtDeposition() {
        return this.edtDeposition;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> hmAcctdEtls) { }

    /**
     * Mutates and returns jdata according to the service name; any other name passes through
     * untouched. Lookup sends the nature text, a fixed service code, the displayed mobile number,
     * the ID, and blank biller and date fields.
     */
    @Override
    public JSONObject addRequestParams(String apiName, JSONObject jdata) {

        if (apiName.equals("BilldeskRetrieveComplaint")) {
            jdata.put("COMPLAINT_TYPE", String.valueOf(edtComplaintNature.getText()));
            jdata.put("SERVICE_CODE", "BILLCOMPHIST");
            jdata.put("MOBILE", String.valueOf(txtMobileNumber.getText()));
            jdata.put("COMPLAINT_ID", String.valueOf(edtComplaintId.getText()));
            jdata.put("BILLER_ID", "");
            jdata.put("FROM_DATE", "");
            jdata.put("UPTO_DATE", "");
        }
        else if (apiName.equals("ReopenComplaint")) {
            // Reopen sends the typed ID, the remarks as COMPLAINT_DESC, the disposition field's
            // text, and CONFIRM_REQ "1".
            jdata.put("COMPLAINT_ID",String.valueOf(edtReopenComplaintId.getText()));
            jdata.put("COMPLAINT_DESC", String.valueOf(edtRemarks.getText()));
            jdata.put("DISPOSITION", String.valueOf(edtDeposition.getText()));
            jdata.put("CONFIRM_REQ", "1");
        }

        return jdata;
    }

    /**
     * Checks the required fields per service name and stops at the first empty one, showing its
     * message on that field. Only a truly empty string fails, so spaces alone pass. Other service
     * names go straight to requestService.
     */
    public final void submitRequest(String serviceName) {
        if (serviceName.equalsIgnoreCase("BilldeskRetrieveComplaint")) {
            if (edtComplaintId.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Complaint ID", edtComplaintId);
                return;
            }
        }
        else if (serviceName.equalsIgnoreCase("ReopenComplaint")) {
            // The ID is checked before remarks, so when both are empty only the ID message
            // appears.
            if (edtReopenComplaintId.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Complaint ID", edtReopenComplaintId);
                return;
            }
            else if (edtRemarks.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Remarks", edtRemarks);
                return;
            }
        }

        // Runs only after the fields for this service have passed their checks.
        requestService(serviceName);
    }
}

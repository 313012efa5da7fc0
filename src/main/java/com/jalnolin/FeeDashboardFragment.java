/*
 * Shows a student's fee summary for the organisation and student id passed in the fragment
 * arguments, and links out to the fee dashboard, payment and transaction-enquiry screens. Academic
 * years from AppState.getExtras() fill a spinner, and picking a year writes it into a read-only
 * input and requests getStudDTLS. That reply fills the student fields and sets dueAvailable and
 * transactionEnquiry, which gate the Pay Now and Transaction Enquiry buttons. Submitting the
 * enquiry dialog requests getFeeBookTranStatus, whose reply opens the transaction list. Results
 * from the opened screens either close the host activity or refresh the details.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONObject;

public class FeeDashboardFragment extends BankingBaseFragment implements ServiceCallback {
    public AppCompatButton feeDashboardButton, transactionEnquiryButton, payNowButton;
    public MaterialCardView cardOne, cardTwo;
    public TextView chooseYearLabel, studentIdLabel, studentClassLabel, divisionLabel, noteLabel,
            academicYearLabel, studentNameLabel, enquiryStatusText;
    public TextView studentIdText, studentClassText, divisionText, academicYearText, studentNameText;
    public TextInputLayout academicYearInputLayout;
    public TextInputEditText academicYearInput;
    /**
     * An empty transactionEnquiry means no enquiry data has arrived yet; tranDate and termList
     * hold the last values returned by the enquiry dialog and are read when building the
     * getFeeBookTranStatus request.
     */
    public String transactionEnquiry = "", tranDate = "", termList = "", orgCode = "", studentId = "";
    public Spinner academicYearSpinner;
    /**
     * Request code for the transaction-details screen. onActivityResult tests
     * POST_LANDING_REQUEST_CODE first, so if the two were ever equal the transaction branch would
     * never run.
     */
    public static int transactionRequestCode = 148;
    /**
     * Stays false until a getStudDTLS reply carries a non-empty DUE.INSTALLMENT object, and is
     * reset to false when parsing that reply fails.
     */
    public boolean dueAvailable = false;
    /**
     * Each map holds NAME (shown in the spinner and sent as ACC_YEAR) and CODE, built from one
     * entry of AppState.getExtras().
     */
    public ArrayList<HashMap<String, String>> academicYears = new ArrayList<>();

    public FeeDashboardFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.lc_fee_student_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chooseYearLabel = view.findViewById(R.id.choose_academic_year);
        chooseYearLabel.setTypeface(AppState.textTypeface);

        studentIdLabel = view.findViewById(R.id.lblstudent_id);
        studentIdLabel.setTypeface(AppState.textTypeface);
        studentIdText = view.findViewById(R.id.student_id);
        studentIdText.setTypeface(AppState.textTypeface);

        studentClassLabel = view.findViewById(R.id.lblstudent_class);
        studentClassLabel.setTypeface(AppState.textTypeface);
        studentClassText = view.findViewById(R.id.student_class);
        
        studentClassText.setTypeface(AppState.textTypeface);
        
        divisionLabel = view.findViewById(R.id.lbldivision);
        divisionLabel.setTypeface(AppState.textTypeface);
        divisionText = view.findViewById(R.id.division);
        divisionText.setTypeface(AppState.textTypeface);


        academicYearLabel = view.findViewById(R.id.lblacademic_year);
        academicYearLabel.setTypeface(AppState.textTypeface);
        academicYearText = view.findViewById(R.id.academic_year);
        academicYearText.setTypeface(AppState.textTypeface);

        


        studentNameLabel = view.findViewById(R.id.lblstudent_name);
        studentNameLabel.setTypeface(AppState.textTypeface);
        studentNameText = view.findViewById(R.id.student_name);
        
        studentNameText.setTypeface(AppState.textTypeface);
        enquiryStatusText = view.findViewById(R.id.enquiry_status);
        enquiryStatusText.setTypeface(AppState.textTypeface);

 
        noteLabel = view.findViewById(R.id.lbl_note);
        noteLabel.setTypeface(AppState.secondaryTypeface);

        academicYearInputLayout = view.findViewById(R.id.lbl_select_academic_year);
        academicYearInputLayout.setTypeface(AppState.secondaryTypeface);
        
        academicYearInput = view.findViewById(R.id.edt_select_academic_year);
        academicYearInput.setTypeface(AppState.textTypeface);
        
        academicYearSpinner = (Spinner) view.findViewById(R.id.academic_yearSpinner);
 


        feeDashboardButton = view.findViewById(R.id.btn_fee_dashboard);
        feeDashboardButton.setTypeface(AppState.buttonTypeface);

        transactionEnquiryButton = view.findViewById(R.id.btn_transaction_enquiry);
        transactionEnquiryButton.setTypeface(AppState.buttonTypeface);

        payNowButton = view.findViewById(R.id.btn_pay_now);
        payNowButton.setTypeface(AppState.buttonTypeface);

        cardOne = view.findViewById(R.id.materialCardView1);
        cardTwo = view.findViewById(R.id.materialCardView2);
        // getArguments() must be non-null here and should carry ORG_CD and STUD_ID; both are sent
        // with every service request and passed on to the opened screens.
        orgCode = getArguments().getString("ORG_CD");
        studentId = getArguments().getString("STUD_ID");

        // With null or empty extras the list keeps its current contents, so on a first view the
        // spinner gets no items and no year request is made.
        if (AppState.getExtras() != null && AppState.getExtras().size() > 0) {
            Iterator<JSONObject> yearItr = AppState.getExtras().iterator();
            // Cleared before refilling because the fragment instance, and this list, can outlive
            // its view; without it a recreated view would show every year twice.
            academicYears.clear();
            while (yearItr.hasNext()) {
                JSONObject yearObject = yearItr.next();
                HashMap<String, String> yearMap = new HashMap<>();
                // String.valueOf turns a missing key into the text "null" rather than failing.
                yearMap.put("NAME", String.valueOf(yearObject.get("acadYear")));
                yearMap.put("CODE", String.valueOf(yearObject.get("acadyrCode")));
                academicYears.add(yearMap);
            }
        }

        populateYearSpinner();

        // Removing the key listener stops keyboard editing, so the year can only change through
        // the spinner.
        academicYearInput.setKeyListener(null);

        // On finger-up, when isClickAllowed() permits, the hidden spinner is opened and the touch
        // is consumed; any other event returns false so normal touch handling continues.
        academicYearInput.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isClickAllowed()) {
                        academicYearSpinner.performClick();
                        return true;
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        });

        feeDashboardButton.setOnClickListener(v -> openFeeDashboard(v));

        transactionEnquiryButton.setOnClickListener(v -> onTransactionEnquiryClick(v));

        payNowButton.setOnClickListener((View v) -> onPayNowClick(v));
    }

    /**
     * Passes the year as shown in the input (the NAME, not the CODE) together with the name and
     * class currently on screen.
     */
    private void openFeeDashboard(View view) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "FEE_DETAIL_DASHBOARD");
        intent.putExtra("TITLE", getResources().getString(R.string.fee_dashboard));
        intent.putExtra("ORG_CD", orgCode);
        intent.putExtra("STUD_ID", studentId);
        intent.putExtra("ACC_YEAR", String.valueOf(academicYearInput.getText()));
        intent.putExtra("STUD_NAME", String.valueOf(studentNameText.getText()));
        intent.putExtra("CLASS", String.valueOf(studentClassText.getText()));
        startActivityForResult(intent, AppConstants.POST_LANDING_REQUEST_CODE);
    }

    /**
     * Every branch stores the dialog's date and term list and dismisses the dialog; only SUBMIT
     * also sends a request. The fields are assigned before sendRequest because addRequestParams
     * reads them for getFeeBookTranStatus.
     */
    private void onEnquiryAction(FeeBookDialog feeBookDialog, String next, String tranDate, String termList) {
        if (next.equalsIgnoreCase("SUBMIT")) {
            this.tranDate = tranDate;
            this.termList = termList;
            sendRequest("getFeeBookTranStatus");
            feeBookDialog.dismiss();
        } else if (next.equalsIgnoreCase("STATEMENT")) {
            this.tranDate = tranDate;
            this.termList = termList;
            feeBookDialog.dismiss();
        } else {
            this.tranDate = tranDate;
            this.termList = termList;
            feeBookDialog.dismiss();
        }
    }

    /**
     * An empty transactionEnquiry, meaning no getStudDTLS reply supplied TRAN_ENQUIRY, shows an
     * error instead of the dialog.
     */
    private void onTransactionEnquiryClick(View view) {
        if (!transactionEnquiry.equalsIgnoreCase("")) {

            Bundle bundle = new Bundle();
            FeeBookDialog feeBookDialog = new FeeBookDialog();
            bundle.putString("TRAN_ENQ", transactionEnquiry);
            feeBookDialog.setArguments(bundle);
            feeBookDialog.setListener((next, tranDate, termList) -> onEnquiryAction(feeBookDialog, next, tranDate, termList));
            // Not cancelable, so the dialog closes only through the listener, which always
            // dismisses it.
            feeBookDialog.setCancelable(false);
            feeBookDialog.show(getActivity().getSupportFragmentManager(), "ENQUIRY");


        } else {
            showErrorOnUi("No Transaction details found");
        }
    }

    private void onPayNowClick(View view) {

        // Depends on the last getStudDTLS reply; before any reply, or after a failed parse,
        // payment is refused.
        if (!dueAvailable) {
            showErrorOnUi("No Due Available");
        } else {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FEE_PAYMENT_DTLS");
            intent.putExtra("TITLE", getResources().getString(R.string.pay_fees));
            intent.putExtra("ORG_CD", orgCode);
            intent.putExtra("STUD_ID", studentId);
            intent.putExtra("ACC_YEAR", String.valueOf(academicYearInput.getText()));
            intent.putExtra("STUD_NAME", String.valueOf(studentNameText.getText()));
            intent.putExtra("CLASS", String.valueOf(studentClassText.getText()));
            // Unlike the dashboard intent, the payment intent also carries the division.
            intent.putExtra("DIV", String.valueOf(divisionText.getText()));
            startActivityForResult(intent, AppConstants.POST_LANDING_REQUEST_CODE);
        }
    }


    /**
     * Builds one SpinnerItem per academic year, then attaches a listener that keeps the selection
     * flags in step with the chosen position and reloads student details.
     */
    public final void populateYearSpinner() {
        setSpinnerPopupWidth(academicYearSpinner);
        ArrayList<SpinnerItem> spinnerItems;
        spinnerItems = new ArrayList<>();
        SpinnerItem spinnerItem = new SpinnerItem();

        for (HashMap<String, String> dataItem : academicYears) {
            spinnerItem = new SpinnerItem();
            spinnerItem.setName(dataItem.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(true);
            // The branch overrides the flag set above, so only the first item starts selected;
            // with three years, item 0 is true and items 1 and 2 are false.
            if (spinnerItems.size() == 0) {
                spinnerItem.setSelected(true);
            } else {
                spinnerItem.setSelected(false);
            }
            spinnerItems.add(spinnerItem);
        }

        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItems);
        academicYearSpinner.setAdapter(adapter);
        // A Spinner also reports its initial selection once laid out, so the first year's details
        // are requested without any user action.
        academicYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {
                // The year text is read from the row view's tvSelect label rather than from
                // spinnerItems.
                String yearValue = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                academicYearInput.setText(yearValue);
                adapter.notifyDataSetChanged();

                // Marks only the chosen position as selected, clearing all the others.
                for (int i = 0; i < spinnerItems.size(); i++) {
                    if (position == i) {
                        spinnerItems.get(position).setSelected(true);
                    } else {
                        spinnerItems.get(i).setSelected(false);
                    }

                }

                // The request reads ACC_YEAR from academicYearInput, so it must come after the
                // setText above.
                sendRequest("getStudDTLS");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Both service names send ORG_CD, STUD_ID and the displayed year; getFeeBookTranStatus also
     * adds the enquiry date and term list. Any other service name gets params back unchanged.
     */
    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject params) {
        if (serviceName.equalsIgnoreCase("getStudDTLS")) {
            params.put("ORG_CD", orgCode);
            params.put("STUD_ID", studentId);
            params.put("ACC_YEAR", String.valueOf(academicYearInput.getText()));
        }

        if (serviceName.equalsIgnoreCase("getFeeBookTranStatus")) {
            params.put("ORG_CD", orgCode);
            params.put("STUD_ID", studentId);
            params.put("ACC_YEAR", String.valueOf(academicYearInput.getText()));
            params.put("TRAN_DATE", tranDate);
            params.put("TERM_LIST", termList);
        }


        return params;
    }

    public final void sendRequest(String serviceName) {
        requestService(serviceName);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {

    }

    @Override
    public void handleOtpAction(String status) {

    }

    @Override
    public void onAction(String serviceName, String status) {

    }

    /**
     * getStudDTLS replies are parsed and applied on the UI thread; getFeeBookTranStatus replies
     * open the transaction-details screen. An error flagged by hasError() is shown instead, for
     * either service.
     */
    @Override
    public void onServiceResponse(String serviceName, final org.json.simple.JSONObject serverResponse) {
        // When AppState.isLoggedIn() is false, every response is answered with the session-expired
        // message, whatever the service.
        if (AppState.isLoggedIn() == true)

        {

            if (serviceName.equalsIgnoreCase("getStudDTLS")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {

                    // Views and the due flag are updated inside runOnUiThread, so the fields
                    // change only on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                org.json.simple.JSONObject studDtls = (org.json.simple.JSONObject) serverResponse.get("STUDDTLS");


                                // The raw STUDDTLS object is stored in AppState before parsing; a
                                // non-object value fails the cast and goes to the catch block
                                // below.
                                AppState.setStudentDetails(studDtls);

                                // STUDDTLS and its DUE member are re-parsed from their JSON text,
                                // so requestJSON and dueObj are plain JSONObjects whatever map
                                // type the reply held.
                                String requestResponse = String.valueOf(serverResponse.get("STUDDTLS"));

                                org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
                                org.json.simple.JSONObject requestJSON = (org.json.simple.JSONObject) parser.parse(requestResponse);

                                org.json.simple.JSONObject dueObj = (org.json.simple.JSONObject) parser
                                        .parse(String.valueOf(requestJSON.get("DUE")));
                                // A missing DUE or INSTALLMENT throws. It is caught below, which
                                // clears dueAvailable and leaves the visible fields as they were.
                                org.json.simple.JSONObject installmentObj = (org.json.simple.JSONObject) dueObj.get("INSTALLMENT");


                                // For example, an INSTALLMENT object with two entries enables Pay
                                // Now, and an empty one disables it.
                                if (installmentObj.size() > 0) {
                                    dueAvailable = true;
                                } else {
                                    dueAvailable = false;
                                }


                                // When TRAN_ENQUIRY is absent, the value from an earlier year's
                                // reply is kept; the same holds for the class, division and name
                                // labels below.
                                if (requestJSON.containsKey("TRAN_ENQUIRY")) {
                                    transactionEnquiry = String.valueOf(requestJSON.get("TRAN_ENQUIRY"));
                                }

                                // The id and year labels are always rewritten from local state,
                                // not from the reply.
                                studentIdText.setText(studentId);
                                academicYearText.setText(String.valueOf(academicYearInput.getText()));

                                if (requestJSON.containsKey("CLASS")) {
                                    studentClassText.setText(String.valueOf(requestJSON.get("CLASS")));
                                }

                                if (requestJSON.containsKey("DIV")) {
                                    divisionText.setText(String.valueOf(requestJSON.get("DIV")));
                                }

                                if (requestJSON.containsKey("STUDENT_NAME")) {
                                    studentNameText.setText(String.valueOf(requestJSON.get("STUDENT_NAME")));
                                }



                            } catch (Exception e) {
                                dueAvailable = false;
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }
            } else if (serviceName.equalsIgnoreCase("getFeeBookTranStatus")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    String tranList = "";
                    // A missing tranList key sends an empty string to the details screen.
                    if (serverResponse.containsKey("tranList")) {
                        tranList = String.valueOf(serverResponse.get("tranList"));
                    }
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "FEE_TRAN_ENQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.transaction_details));
                    intent.putExtra("TRAN_DTLS", tranList);
                    // Uses transactionRequestCode so that returning from this screen reloads
                    // student details.
                    startActivityForResult(intent, transactionRequestCode);
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    /**
     * For POST_LANDING results only RESULT_OK is handled. HOME_LAND or FUND_LAND are handed on to
     * the host activity, which then finishes; DASHBOARD reloads details; any other OK result,
     * including one with no data or no NEXT, finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == AppConstants.POST_LANDING_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.hasExtra("NEXT") && (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("DASHBOARD")) {
                    sendRequest("getStudDTLS");
                } else {
                    getActivity().finish();
                }


            }
        } else if (requestCode == transactionRequestCode) {
            // Returning from the transaction list reloads details whatever the result code, but
            // only when AppState.cacheReady is set.
            if (AppState.cacheReady)
                sendRequest("getStudDTLS");
        }

    }

}

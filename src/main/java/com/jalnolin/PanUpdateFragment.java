/*
 * Screen that shows the current PAN and date of birth from its arguments and lets the user enter a
 * new PAN, plus an optional new date of birth picked from a dialog. The validate button checks the
 * PAN locally, then calls requestService with "varifyPANNumber", for which addRequestParams
 * supplies PAN_NUMBER. A successful response opens PostLanding on the PAN upload step with the
 * entered PAN and date. onActivityResult then closes this screen's activity, passing a HOME_LAND
 * result up or simply finishing on CANCEL. Every service response first checks that the session is
 * still logged in.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class PanUpdateFragment extends BankingBaseFragment implements ServiceCallback {
    public LinearLayout titleLayout;
    public ImageView typeImage;
    public LinearLayout warningLayout;
    public ImageView typeImage1;
    public TextView typeLabel;
    public ImageView infoImage;
    public TextView panLabel;
    public TextView panNumberText;
    public TextView dobLabel;
    public TextView dobDetailsText;
    public  RelativeLayout mibbleLayout;

    public RelativeLayout topLayout;
    public TextView screenTitleLabel;
    public TextView warningMessageLabel;

    public TextView enterPanLabel;
    public EditText panEditText;
    public Button validateButton;

    public TextView updateDobLabel;

    public RadioGroup updateDobGroup;
    public RadioButton dobOptionYes;
    public RadioButton dobOptionNo;

    public TextInputLayout panNumberLayout;
    public TextInputLayout dobLayout;
    public TextInputEditText dobEditText;

    public MaterialCardView panCard;

    /**
     * Inflates the layout without attaching it; the views are looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_kyc_pan_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
        warningLayout = (LinearLayout) view.findViewById(R.id.warningLayout1);
        typeImage1 = (ImageView) view.findViewById(R.id.imgtype1);
        typeImage = (ImageView) view.findViewById(R.id.imgtype);

        infoImage = (ImageView) view.findViewById(R.id.imginfo);

        screenTitleLabel = (TextView) view.findViewById(R.id.lblscreen_title);
        screenTitleLabel.setTypeface(AppState.titleFont);

        typeLabel = (TextView) view.findViewById(R.id.lbltype);
        typeLabel.setTypeface(AppState.labelFont);

        panLabel = (TextView) view.findViewById(R.id.lblpan);
        panLabel.setTypeface(AppState.labelFont);

        panNumberText = (TextView) view.findViewById(R.id.pan_number);
        panNumberText.setTypeface(AppState.valueFont);

        dobLabel = (TextView) view.findViewById(R.id.lbldob);
        dobLabel.setTypeface(AppState.labelFont);

        dobDetailsText = (TextView) view.findViewById(R.id.dobDtls);
        dobDetailsText.setTypeface(AppState.valueFont);

        warningMessageLabel = (TextView) view.findViewById(R.id.lblwarning_msg);
        warningMessageLabel.setTypeface(AppState.valueFont);

        mibbleLayout = (RelativeLayout) view.findViewById(R.id.mibbleLayout);

        // These are assigned without casts because the generic findViewById infers the target
        // type.
        topLayout = view.findViewById(R.id.topLayout);
        panCard = view.findViewById(R.id.materialCardView1);

        panNumberLayout =  view.findViewById(R.id.lblpan_num);
        panNumberLayout.setTypeface(AppState.valueFont);
        dobLayout =  view.findViewById(R.id.dob);
        dobLayout.setTypeface(AppState.valueFont);
        dobEditText =  view.findViewById(R.id.edt_dob);
        // With no key listener the field can't be typed into, so dates enter it only through the
        // picker.
        dobEditText.setKeyListener(null);


        enterPanLabel = (TextView) view.findViewById(R.id.lblenterpan_no);
        enterPanLabel.setTypeface(AppState.labelFont);

        updateDobLabel = (TextView) view.findViewById(R.id.lblupdatedob);
        updateDobLabel.setTypeface(AppState.labelFont);

        panEditText = (EditText) view.findViewById(R.id.edt_pan_num);

        validateButton = (Button) view.findViewById(R.id.btn_validate);


        validateButton.setTypeface(AppState.buttonFont);
        // Shown exactly as passed; a missing argument gives null, which displays as empty.
        panNumberText.setText(getArguments().getString("PAN"));
        dobDetailsText.setText(getArguments().getString("DOB"));

        updateDobGroup = (RadioGroup) view.findViewById(R.id.updateDob);

        dobOptionYes = (RadioButton) view.findViewById(R.id.option1);
        dobOptionYes.setTypeface(AppState.valueFont);

        dobOptionNo = (RadioButton) view.findViewById(R.id.option2);
        dobOptionNo.setTypeface(AppState.valueFont);

        // Any change of the Yes/No choice clears the date, so a date picked under Yes isn't
        // carried into the PAN upload screen after switching to No. The date field is visible only
        // while Yes is checked.
        updateDobGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dobEditText.setText("");
                if(dobOptionYes.isChecked()){
                    dobLayout.setVisibility(View.VISIBLE);
                }else{
                    dobLayout.setVisibility(View.GONE);
                }
            }
        });

        // Touches open the date picker instead of the keyboard; see onDobTouched.
        dobEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                return onDobTouched(v,event);
            }
        });

        // If focus still lands on the date field, the soft keyboard is hidden.
        dobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideKeyboardOnFocus(v, hasFocus);
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service name must match the one checked in onServiceResponse and addRequestParams.
                submitPan("varifyPANNumber");
            }
        });

    }

    // Writes the picked date as dd-MM-yyyy
    private void onDateSelected(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        // DatePicker months count from zero, hence the plus one: year 1990, month 0, day 5 becomes
        // "05-01-1990".
        String day = String.format("%02d", Integer.valueOf(dayOfMonth));
        String monthText = String.format("%02d", Integer.valueOf(month + 1));

        final String format = day + "-" + monthText + "-" + year;

        dobEditText.setText(format);

    }

    private boolean onDobTouched(View v, MotionEvent event) {
        try {
            // Acting only on ACTION_UP opens one dialog per tap, rather than one for each down and
            // move event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // When clicks are throttled, returning false leaves the event to default handling.
                if (!BankingBaseFragment.isClickAllowed())
                    return false;
                // Year, month and day are read before the calendar is moved back, so the dialog
                // opens on today's date.
                final Calendar mCalendar = Calendar.getInstance();
                final int year = mCalendar.get(Calendar.YEAR);
                final int month = mCalendar.get(Calendar.MONTH);
                final int day = mCalendar.get(Calendar.DAY_OF_MONTH);

                // Today minus 18 years, the latest birth date of an adult, is the picker's upper bound.
                mCalendar.add(Calendar.YEAR, -18);
                final Date maxDate = mCalendar.getTime();

                DatePickerDialog datePickerDialog;
                // The listener only forwards to onDateSelected; the upper bound is set once the
                // dialog exists.
                datePickerDialog = new DatePickerDialog(getActivity(), (new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
                        onDateSelected(view, year, month, dayOfMonth);
                    }
                }), year, month, day);

                // setMaxDate takes milliseconds, so the cutoff date is passed through getTime.
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
                datePickerDialog.show();

                // Returning true consumes the tap; exceptions are sent to Crashlytics and fall
                // through to false.
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Static helper: when the view gains focus, it hides the soft keyboard for the view's window.
     * Losing focus does nothing, and a missing input service is skipped.
     */
    public static void hideKeyboardOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void onAction(String actionFlag, String id) {

    }

    @Override
    public void handleOtpAction(String responseCode) {

    }

    @Override
    public void onServiceResponse(String serviceName, JSONObject jsresponse) {
        // A logged-out session replaces all response handling with the session-expired message.
        if (!AppState.isLoggedIn()){
            showSessionExpiredOnUi();
            return;
        }

        if (serviceName.equalsIgnoreCase("varifyPANNumber")) {
            if (hasError()) {
                String error = this.getErrorMessage();
                // Server errors go through showFinishMessageOnUi, whereas local validation errors
                // in submitPan use showErrorOnUi.
                showFinishMessageOnUi(error);
            }else {
                // Request code CODE_90 ties the result back to onActivityResult. DOB carries the
                // picked date, or an empty string when none was picked.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "KYC_UPLOAD_PAN");
                intent.putExtra("TITLE", getResources().getString(R.string.upload_pan));
                intent.putExtra("PAN", String.valueOf(panEditText.getText()));
                intent.putExtra("DOB", String.valueOf(dobEditText.getText()));
                startActivityForResult(intent, AppConstants.CODE_90);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject reqBuilder) {
        if (serviceName.equalsIgnoreCase("varifyPANNumber")) {
            // Only the PAN goes in this request; the date of birth travels to the next screen in
            // the intent instead.
            reqBuilder.put("PAN_NUMBER", String.valueOf(panEditText.getText()));
        }
        return reqBuilder;
    }

    /**
     * serviceCode here is the service name. An empty PAN gets an inline message on the field, and
     * a PAN that fails isValidPan gets a general error. Only a PAN passing both checks reaches
     * requestService.
     */
    public final void submitPan(String serviceCode) {
        if (panEditText.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Enter PAN Number", (TextInputEditText) panEditText);
        }   else if (!isValidPan(String.valueOf(panEditText.getText()))) {
            showErrorOnUi("Please enter valid PAN");
        }
        else {
            requestService(serviceCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppConstants.CODE_90) {
            // Acts only on RESULT_OK with a NEXT extra. HOME_LAND is passed up as this activity's
            // own OK result before finishing, and CANCEL finishes without setting a result. Any
            // other outcome keeps this screen open.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent i = new Intent();
                i.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("CANCEL")) {
                getActivity().finish();
            }
        }
    }

}

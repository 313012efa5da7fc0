/*
 * Lets the user enter a new driving-licence number and expiry date, after showing the current
 * licence and expiry passed in the fragment arguments. The expiry row is hidden when the passed
 * expiry is empty. The expiry field opens a date picker limited to future dates, and Proceed
 * validates both inputs before opening the licence-upload screen with them. Results from that
 * screen either hand HOME_LAND back to the host activity or close it on CANCEL; the service
 * callbacks take no action.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class LicenseUpdateFragment extends BankingBaseFragment {



    public TextView screenTitleLabel,licenseNumberText,licenseNumberLabel,  expiryLabel, expiryDateText, licenseNoLabel, expiryDateLabel;
    public ImageView primaryIcon, secondaryIcon;
    public RelativeLayout contentLayout, topLayout,expiryLayout;
    public LinearLayout titleLayout;
    public TextInputLayout licenseInputLayout, expiryInputLayout;
    public TextInputEditText  expiryInput;
    public EditText licenseInput;
    public MaterialCardView cardContainer;
    public Button proceedButton;

    public LicenseUpdateFragment() {

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_kyc_update_driving_license, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any failure during setup, such as a missing argument, is recorded to Crashlytics, and
        // the listeners set after the failing line are skipped.
        try {


            titleLayout = view.findViewById(R.id.titleLayout);
            primaryIcon = view.findViewById(R.id.imgtype1);
            secondaryIcon = view.findViewById(R.id.imgtype);


            screenTitleLabel = view.findViewById(R.id.lblscreen_title);
            screenTitleLabel.setTypeface(AppState.titleTypeface);



            licenseNumberLabel = view.findViewById(R.id.lbl_drivelcc);
            licenseNumberLabel.setTypeface(AppState.textTypeface);

            licenseNumberText = view.findViewById(R.id.drilcc_num);
            licenseNumberText.setTypeface(AppState.textTypeface);

            expiryLabel = view.findViewById(R.id.lblexpari);
            expiryLabel.setTypeface(AppState.textTypeface);

            expiryLayout = view.findViewById(R.id.expiryLayout);

            // The same label is looked up again, so the secondary typeface set here replaces the
            // one set just above.
            expiryLabel = view.findViewById(R.id.lblexpari);
            expiryLabel.setTypeface(AppState.secondaryTypeface);

            expiryDateText = view.findViewById(R.id.lblexparidate);
            expiryDateText.setTypeface(AppState.secondaryTypeface);

            licenseNoLabel = view.findViewById(R.id.lbl_driving_lccno);
            licenseNoLabel.setTypeface(AppState.textTypeface);

            expiryDateLabel = view.findViewById(R.id.lbl_driving_expdate);
            expiryDateLabel.setTypeface(AppState.textTypeface);


            contentLayout = view.findViewById(R.id.mibbleLayout);
            topLayout = view.findViewById(R.id.topLayout);


            cardContainer = view.findViewById(R.id.materialCardView1);



            licenseInputLayout = view.findViewById(R.id.lbl_dri_lcc);
            licenseInputLayout.setTypeface(AppState.secondaryTypeface);



            expiryInputLayout = view.findViewById(R.id.lbl_exp_date);
            expiryInputLayout.setTypeface(AppState.textTypeface);


            licenseInput = view.findViewById(R.id.edt_dri_lcc);
            licenseInput.setTypeface(AppState.textTypeface);

            expiryInput = view.findViewById(R.id.edt_dri_date);
            expiryInput.setTypeface(AppState.textTypeface);


            proceedButton = view.findViewById(R.id.btn_proceed);
            proceedButton.setTypeface(AppState.buttonTypeface);


            // The arguments must carry EXPIRY; a null value throws at equalsIgnoreCase, which is
            // caught below and leaves the expiry field without its picker listener.
            licenseNumberText.setText(getArguments().getString("LICENSE"));

            if (!getArguments().getString("EXPIRY").equalsIgnoreCase("")) {
                expiryLayout.setVisibility(View.VISIBLE);
                expiryDateText.setText(getArguments().getString("EXPIRY"));
            } else {
                expiryLayout.setVisibility(View.GONE);
            }

            // On finger-up, when isClickAllowed() permits, the touch is consumed and a picker is
            // opened; exceptions inside this listener are swallowed without being recorded.
            expiryInput.setOnTouchListener((view1, event) -> {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isClickAllowed()) {
                            Calendar mcurrentDate = Calendar.getInstance();
                            int mYear = mcurrentDate.get(Calendar.YEAR);
                            int mMonth = mcurrentDate.get(Calendar.MONTH);
                            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                            // The earliest selectable day is tomorrow. The latest is that day plus
                            // 20 years plus one more day, so today and all past dates cannot be
                            // chosen.
                            mcurrentDate.add(Calendar.DAY_OF_MONTH, 1);
                            Date minDate = mcurrentDate.getTime();

                            mcurrentDate.add(Calendar.YEAR, 20);
                            mcurrentDate.add(Calendar.DAY_OF_MONTH, 1);

                            Date maxDate = mcurrentDate.getTime();

                            // The picker opens on today's date, computed before the calendar was
                            // moved forward.
                            DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), (datepicker, year, month, day) -> setExpiryDate(datepicker, year, month, day), mYear, mMonth, mDay);

                            mDatePicker.getDatePicker().setMinDate(minDate.getTime());
                            mDatePicker.getDatePicker().setMaxDate(maxDate.getTime());
                            mDatePicker.show();
                            return true;
                        }
                    }
                } catch (Exception e) {

                }
                return false;
            });

            // Hides the soft keyboard whenever the expiry field gains focus, since the field stays
            // editable and is normally filled through the picker.
            expiryInput.setOnFocusChangeListener((view1, hasFocus) -> hideKeyboardOnFocus(view1, hasFocus));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLicense();
            }
        });


    }

    /**
     * Checks run in order and stop at the first failure: an empty licence, a licence shorter than
     * 6 characters, then an empty expiry. Only when all pass does it open the upload screen.
     */
    public final void submitLicense() {
        if (licenseInput.getText().toString().equalsIgnoreCase("")) {
            // The cast requires the layout's licence field to be a TextInputEditText, even though
            // it is held as a plain EditText.
            showTextInputMessageOnUi(String.format("Please Enter %1$s to be updated ", "Driving License Number"), (TextInputEditText) licenseInput);

        } else if (licenseInput.getText().toString().length() < 6) {
            showErrorOnUi("Please enter valid Driving License Number");
        } else {

            if (expiryInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi(String.format("Please Enter %1$s ", "Driving License Expiry date"), expiryInput);
            } else {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "KYC_UPLOAD_LICENSE");
                intent.putExtra("TITLE", getResources().getString(R.string.upload_license));
                intent.putExtra("LICENSE", String.valueOf(licenseInput.getText()));
                intent.putExtra("EXPIRY", String.valueOf(expiryInput.getText()));
                startActivityForResult(intent, AppConstants.POST_LANDING_REQUEST_CODE);
            }
        }
    }


    @Override
    public void onServiceResponse(String serviceName, JSONObject serverResponse) {

    }

    /**
     * Returns null for every service name instead of the given params.
     */
    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject params) {

        return null;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {

    }

    @Override
    public void handleOtpAction(String status) {

    }

    /**
     * monthOfYear is zero-based, hence the +1. For example, day 5 and month index 0 give "05-01-"
     * followed by the four-digit year.
     */
    private void setExpiryDate(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        String mDayValue = String.format("%02d", dayOfMonth);
        String mMonthValue = String.format("%02d", (monthOfYear + 1));


        expiryInput.setText(mDayValue + "-" + mMonthValue + "-" + year);
    }

    /**
     * Only RESULT_OK is handled. HOME_LAND is handed back to the host activity before it finishes,
     * CANCEL just finishes it, and any other NEXT value, or none, leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppConstants.POST_LANDING_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("CANCEL")) {
                    getActivity().finish();
                }
            }

        }


    }

    /**
     * Acts only when focus is gained, and skips hiding if no input-method service is available.
     */
    public static void hideKeyboardOnFocus(View view, boolean hasFocus){
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        }
    }


}

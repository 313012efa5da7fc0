/*
 * Shows a bottom sheet where the user picks a transaction date and an installment, then reports
 * the choice to a FeeBookActionListener. The installment choices come from the "TRAN_ENQ"
 * argument, split on "|" with its first part dropped, and fill a Spinner. The read-only
 * installment field opens that spinner when touched, and the spinner's selection writes back into
 * the field. The read-only date field opens a DatePickerDialog capped at the current time. Taps
 * pass a shared 500 ms click gate, and the listener must be set through setListener before any
 * button is pressed.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fee Book Dialog
 */
public class FeeBookDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Raw argument text, and its parts; enquiryParts stays null when the arguments lack
     * "TRAN_ENQ".
     */
    public String enquiryData = "";
    public String[] enquiryParts;

    public TextView enquiryText;
    public TextInputLayout dateLayout, installmentLayout;
    public TextInputEditText dateEdit, installmentEdit;
    public Spinner typeSpinner;

    /**
     * Static, so one timestamp is shared by every instance and by every caller of isClickAllowed.
     */
    public static long lastClickTime = 0L;
    public FeeBookActionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lc_feebook_dialog, container, false);

        if (getArguments() != null && getArguments().containsKey("TRAN_ENQ")) {
            enquiryData = getArguments().getString("TRAN_ENQ");
            // split takes a regex, so the pipe is escaped; for example "X|A|B" gives ["X", "A",
            // "B"].
            enquiryParts = enquiryData.split("\\|");
        }

        enquiryText = root.findViewById(R.id.tranEnq);
        enquiryText.setTypeface(AppState.typefaceText);

        dateLayout = root.findViewById(R.id.tranDate);
        dateLayout.setTypeface(AppState.inputTypeface);
        installmentLayout = root.findViewById(R.id.installment);
        installmentLayout.setTypeface(AppState.inputTypeface);

        dateEdit = root.findViewById(R.id.edt_tranDate);
        // dy, dm and dd hold today's date as the picker's starting value, with dm zero-based;
        // cal.add runs after they are read, so it does not change them.
        final Calendar cal = Calendar.getInstance();
        int dy = cal.get(Calendar.YEAR);
        int dm = cal.get(Calendar.MONTH);
        int dd = cal.get(Calendar.DAY_OF_MONTH);
        cal.add(Calendar.DATE, 1);

        installmentEdit = root.findViewById(R.id.edt_installment);
        typeSpinner = root.findViewById(R.id.tranTypeSpinner);

        AppCompatButton cancelBtn = root.findViewById(R.id.btn_cancel);
        cancelBtn.setTypeface(AppState.buttonTypeface);
        AppCompatButton submitBtn = root.findViewById(R.id.btn_submit);
        submitBtn.setTypeface(AppState.buttonTypeface);
        cancelBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // With no key listener, the field takes no typed input and changes only through the
        // picker.
        dateEdit.setKeyListener(null);
        dateEdit.setOnTouchListener((v, event) -> {
            try {
                // Only the finger-up event opens the picker. Returning true consumes the touch,
                // while a gated or failed touch falls through to default handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isClickAllowed()) {
                        DatePickerDialog dpd = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> setDate(view, year, monthOfYear, dayOfMonth), dy, dm, dd);
                        DatePicker dp = dpd.getDatePicker();
                        // The newest selectable date is the current time, so future dates cannot
                        // be picked.
                        dp.setMaxDate(new Date().getTime());
                        dpd.show();
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
            return false;
        });

        installmentEdit.setKeyListener(null);
        installmentEdit.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isClickAllowed()) {
                        // Opening the spinner's dropdown makes this field act as the spinner's
                        // visible face.
                        typeSpinner.performClick();
                        return true;
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        });
        initTypeSpinner(root);
        return root;
    }

    private void setDate(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Builds dd-MM-yyyy text, adding 1 because DatePicker months start at 0; monthOfYear 0 and
        // dayOfMonth 5 give "05-01-" followed by the year.
        String date = String.format("%02d", dayOfMonth);
        String month = String.format("%02d", (monthOfYear + 1));
        dateEdit.setText(date + "-" + month + "-" +year);

    }

    public final void initTypeSpinner(View root) {

        final List<SpinnerItem> items = new ArrayList<>();
        // the first part is skipped; the remaining parts are the installments
        for(int i = 1; i < enquiryParts.length; i++) {
            SpinnerItem item = new SpinnerItem();
            item.setLabel(enquiryParts[i]); //Installment
            item.setSubText("");
            // Every item starts out marked selected; the first selection event clears all but one.
            item.setSelected(Boolean.TRUE);
            items.add(item);
        }

        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the label shown in the chosen row into the installment field.
                String textStr = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                installmentEdit.setText(textStr);
                // Marks only the chosen position selected and clears the rest, then redraws the
                // list so the marks show.
                for(int i = 0; i < items.size(); i++) {
                    if (position == i)
                        (items.get(position)).setSelected(true);
                    else
                        (items.get(i)).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            // Cancel sends "STATEMENT" with whatever the fields hold, without any checks.
            switch (v.getId()) {
                case R.id.btn_cancel:
                    listener.onAction("STATEMENT", String.valueOf(dateEdit.getText()), String.valueOf(installmentEdit.getText()));
                    break;
                case R.id.btn_submit:
                    // Submit checks the installment first and then the date. Only the first
                    // missing field is reported, and the listener is not called until both are
                    // filled.
                    if (String.valueOf(installmentEdit.getText()).equalsIgnoreCase("")) {
                        showMessage("Please Select Installment");
                        return;
                    }
                    if (String.valueOf(dateEdit.getText()).equalsIgnoreCase("")) {
                        showMessage("Please select transaction date");
                        return;
                    }
                    listener.onAction("SUBMIT", String.valueOf(dateEdit.getText()), String.valueOf(installmentEdit.getText()));
                    break;
            }
        }
    }

    public void setListener(FeeBookActionListener listener) {
        this.listener = listener;
    }

    /**
     * btn receives "STATEMENT" or "SUBMIT". The third argument carries the installment text.
     */
    public interface FeeBookActionListener {
        void onAction(String btn, String tranDate, String enquiry);
    }

    public static boolean isClickAllowed() {
        // Rejects a tap that comes within 500 ms of the last accepted one. The time is recorded
        // only when a tap is accepted, so rejected taps do not extend the window: accepted at
        // 1000, a tap at 1300 is rejected, and one at 1500 is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public void showMessage(String msg) {
        try {
            // The dialog is posted to the UI thread. Any exception, such as one from a detached
            // fragment whose getActivity() gives null, is recorded to Crashlytics instead of being
            // thrown.
            getActivity().runOnUiThread(() -> {
                showMessageDialog(msg);
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showMessageDialog(String msg) {
        MaterialAlertDialogBuilder aDialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme);
        aDialog.setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (dialogInterface, i) -> onAlertOk(dialogInterface, i))
                .setCancelable(false);
        Dialog dialog = aDialog.show();
        // When AppState.secureScreen is set, FLAG_SECURE keeps the alert's window out of
        // screenshots and screen recordings.
        if (AppState.secureScreen)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Does nothing; the alert button closes the dialog on its own.
     */
    public static void onAlertOk(DialogInterface dialogInterface, int i){

    }


    @Override
    public void setCancelable(boolean cancelable) {
        // Ignores the argument and always passes true, so callers cannot make this sheet
        // non-cancelable.
        super.setCancelable(true);
    }

}

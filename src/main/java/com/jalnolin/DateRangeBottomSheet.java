/*
 * A bottom sheet that collects a start and an end date as dd-MM-yyyy text and reports Submit or
 * Cancel to a DateRangeListener. Both date fields ignore typing: a tap opens a DatePickerDialog
 * capped at today, and the chosen date is formatted back into the field. Unless both initial dates
 * are given, the fields open on a range running from three months ago to today. Submit checks that
 * both fields are filled and that start is not after end, and shows a modal alert otherwise. Every
 * tap and button press passes through the static 500 ms debounce in canClick, and setListener must
 * be called before the sheet is created.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateRangeBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
	public TextView scheduleLabel;
	public TextInputLayout startDateLayout, endDateLayout;
	public TextInputEditText startDateEdit, endDateEdit;
	public DateRangeListener listener;
	/**
	 * Expected as dd-MM-yyyy text and must be non-null, since equalsIgnoreCase is called on both;
	 * if either is empty, both fields get the three-month default.
	 */
	public String initialStartDate, initialEndDate;
	/**
	 * Static, so one debounce window is shared by every instance of this sheet and by any other
	 * caller of canClick.
	 */
	public static long lastClickTime;

	/**
	 * Fragments rebuilt by the system go through this no-arg constructor; the empty strings send
	 * onCreateView down the default-range branch.
	 */
	public DateRangeBottomSheet() {
		this("", "");
	}

	public DateRangeBottomSheet(String initialStartDate, String initialEndDate) {
		this.initialStartDate = initialStartDate;
		this.initialEndDate = initialEndDate;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
		// Made anew by the system (rotation, restore), it has lost its listener: it closes, as
		// Submit and Cancel would throw.
		if (listener == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lc_recent_datebottom, container, false);
		scheduleLabel = view.findViewById(R.id.schedulePay);
		scheduleLabel.setTypeface(AppState.titleFont);
		startDateLayout = view.findViewById(R.id.startDate);
		startDateLayout.setTypeface(AppState.labelFont);
		endDateLayout = view.findViewById(R.id.endDate);
		endDateLayout.setTypeface(AppState.labelFont);
		startDateEdit = view.findViewById(R.id.edt_startDate);
		endDateEdit = view.findViewById(R.id.edt_endDate);
		AppCompatButton cancelBtn = view.findViewById(R.id.btn_cancel);
		cancelBtn.setTypeface(AppState.buttonFont);
		AppCompatButton submitBtn = view.findViewById(R.id.btn_submit);
		submitBtn.setTypeface(AppState.buttonFont);
		cancelBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		Calendar newCalendar = Calendar.getInstance();
		// Today's date is captured once and seeds both pickers, so a picker opens on today rather
		// than on the date already in its field.
		final int mYear = newCalendar.get(Calendar.YEAR),
		mMonth = newCalendar.get(Calendar.MONTH),
		mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
		newCalendar.add(Calendar.DATE, 1);
		newCalendar.getTime();
		// With no key listener the field cannot be typed into, so its text only comes from the
		// defaults or from a picker.
		startDateEdit.setKeyListener(null);
		startDateEdit.setOnTouchListener((v, motionEvent) -> {
			try {
				// Only the finger lift opens a picker; returning true consumes it, while other
				// events and debounced lifts return false and reach the EditText as usual.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (canClick()) {
						DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, monthOfYear, dayOfMonth) -> {
							onStartDateSet(datePicker, year, monthOfYear, dayOfMonth);
						}, mYear, mMonth, mDay);
						// Dates after the current moment cannot be picked; no minimum is set.
						datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
						datePickerDialog.show();
						return true;
					}
				}
			} catch (Exception ex) {
				// A failure while opening the picker is recorded to Crashlytics instead of
				// crashing, and the touch then falls through to return false.
				FirebaseCrashlytics.getInstance().recordException(ex);
			}
			return false;
		});
		endDateEdit.setKeyListener(null);
		endDateEdit.setOnTouchListener((v, motionEvent) -> {
			try {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (canClick()) {
						DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, monthOfYear, dayOfMonth) -> {
							onEndDateSet(datePicker, year, monthOfYear, dayOfMonth);
						}, mYear, mMonth, mDay);
						datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
						datePickerDialog.show();
						return true;
					}
				}
			} catch (Exception ex) {
				FirebaseCrashlytics.getInstance().recordException(ex);
			}
			return false;
		});
		// Calendar.add keeps the day of month where it can, so on the 31st the start date becomes
		// the last day of the month three months back.
		if (initialStartDate.equalsIgnoreCase("") ||
				initialEndDate.equalsIgnoreCase("")) {
			Calendar calendar = Calendar.getInstance();
			// The fixed en-US locale keeps the digits ASCII, so the isStartAfterEnd parser, which
			// uses the same pattern, reads this text back.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
			String endDate = sdf.format(calendar.getTime());
			calendar.add(Calendar.MONTH, -3);
			String startDate = sdf.format(calendar.getTime());
			startDateEdit.setText(startDate);
			endDateEdit.setText(endDate);
		} else {
			startDateEdit.setText(initialStartDate);
			endDateEdit.setText(initialEndDate);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		// The button shares the debounce with the field taps, so a press within 500 ms of opening
		// a picker is ignored.
		if (canClick()) {
			switch (view.getId()) {
				case R.id.btn_submit:
					if (String.valueOf(startDateEdit.getText()).equalsIgnoreCase("")) {
						showMessage("Please Select Start Date");
					} else if (String.valueOf(endDateEdit.getText()).equalsIgnoreCase("")) {
						showMessage("Please Select End Date");
					} else if (isStartAfterEnd(String.valueOf(startDateEdit.getText()), String.valueOf(endDateEdit.getText()))) {
						showMessage("Start Date cannot be greater than End Date");
					} else {
						// The sheet stays open here; the listener gets "SUBMIT" with both texts
						// and decides what happens next, while Cancel sends empty strings.
						listener.onDateRangeAction("SUBMIT", String.valueOf(startDateEdit.getText()), String.valueOf(endDateEdit.getText()));
					}
					break;
				case R.id.btn_cancel: {
					listener.onDateRangeAction("CANCEL", "", "");
					break;
				}
			}
		}
	}


	/**
	 * DatePicker months are zero-based, so 1 is added: day 7 with monthOfYear 0 becomes "07-01-"
	 * followed by the year.
	 */
	private void onStartDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		startDateEdit.setText(String.format("%02d", dayOfMonth)
            + "-"
            + String.format("%02d", (monthOfYear + 1))
            + "-" + year);
	}

	private void onEndDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		endDateEdit.setText(String.format("%02d", dayOfMonth)
            + "-"
            + String.format("%02d", (monthOfYear + 1))
            + "-" + year);
	}

	/**
	 * Posts the alert to the UI thread; if the fragment is detached, getActivity() returns null
	 * and the resulting exception is recorded to Crashlytics.
	 */
	public void showMessage(final String alertMessage) {
		try {
			getActivity().runOnUiThread(() -> {
				showAlert(alertMessage);
			});
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	public static void onAlertOk(DialogInterface dialog, int which) {

	}

	private void showAlert(String msgTxt) {
		Dialog alertDialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme).
				setTitle(getResources().getString(R.string.app_name)).
				setMessage(msgTxt).
				setPositiveButton("OK",
						(dialog, which) ->
								onAlertOk(dialog, which))
				.setCancelable(false).show();
		// FLAG_SECURE is set on the alert's own window after it is shown, which blocks screenshots
		// of it.
		if (AppState.secureScreen) {
			Window window = alertDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE
			);
		}
	}

	/**
	 * Example: if the last accepted click was at 1000 ms, a call at 1400 ms returns false and
	 * leaves the stamp at 1000 ms, so a call at 1500 ms passes and resets the stamp.
	 */
	public static boolean canClick() {
		if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
			return false;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		return true;
	}

	/**
	 * Returns true only when both strings parse and start is strictly later, so equal dates are
	 * allowed; SimpleDateFormat is lenient by default, so an out-of-range day rolls over instead
	 * of failing.
	 */
	public boolean isStartAfterEnd(String startDateString, String endDateString) {
		boolean valid = false;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
		try {
			Date startDate = sdf.parse(startDateString);
			Date endDate = sdf.parse(endDateString);
			if (startDate.getTime() > endDate.getTime()) {
				valid = true;
			}
		} catch (Exception ex) {

		}
		return valid;
	}

	public interface DateRangeListener {
		/**
		 * From this class, actionType is either "SUBMIT" with both dates or "CANCEL" with empty
		 * strings.
		 */
		void onDateRangeAction(String actionType, String startDate, String endDate);
	}

	public void setListener(DateRangeListener listener) {
		this.listener = listener;
	}
}

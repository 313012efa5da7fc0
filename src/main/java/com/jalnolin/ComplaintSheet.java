/*
 * Bottom sheet that collects a complaint and hands it to a ComplaintListener. The transaction type
 * given at construction picks the form: for P, C, A, F or U the user picks a reason from a spinner
 * filled from AppState.getComplaintReasons() filtered by that type, and may have to tick a consent
 * box. Any other type gets a free-text remarks field. A P sheet whose radio button is already
 * checked shows a P/C toggle that filters the reasons again. Submit checks the form and calls the
 * listener with SUBMIT, the reason and the type; cancel and the split image send CANCEL.
 */
package com.jalnolin;

import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class ComplaintSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime(). It is static, so the
     * debounce covers every ComplaintSheet instance and both the buttons and the reason field.
     */
    public static long lastClickTime = 0;


    /**
     * Reasons for the current transaction type, each a map with CODE holding the entry's tranType
     * and NAME its display text; rebuilt on every type change and searched by the spinner's
     * selection handler.
     */
    public ArrayList<HashMap<String, String>> reasonList = new ArrayList<>();
    public TextView reasonLabel, transTypeLabel;
    public RadioGroup transTypeGroup;
    public RadioButton primaryOption, secondaryOption;
    public TextInputEditText reasonInput, remarksInput;
    public CheckBox consentCheckBox;
    public TextInputLayout reasonTypeLayout, remarksLayout;
    public Spinner reasonSpinner;
    /**
     * Display text of the reason last picked in the spinner, matched case-insensitively against
     * reasonList.
     */
    public String selectedReason = "";
    /**
     * Chooses which form is shown and is passed back to the listener on submit; the radio group
     * overwrites it with P or C.
     */
    public String transactionType;
    /**
     * Receives submit and cancel actions; while it is null every tap just dismisses the sheet.
     */
    public ComplaintListener listener;

    // Constructor to receive the transaction type
    public ComplaintSheet() {
        // The fragment framework uses the no-argument form when it recreates the sheet. It starts
        // with an empty type, so the sheet shows the free-text remarks form.
        this("");
    }

    public ComplaintSheet(String transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * Rejects a tap that comes less than 500 ms after the last accepted one, and stamps the time
     * of each accepted one. For example, with the last tap at 10 000 ms, a tap at 10 300 is
     * refused and leaves the stamp alone, while a tap at 10 600 is allowed and moves the stamp to
     * 10 600.
     */
    public static boolean isClickAllowed() {
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - lastClickTime < 500)) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the bottom sheet
        // theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_complaints_bottom, container, false);
        // Initialize views
        reasonLabel = view.findViewById(R.id.lblreason);
        reasonLabel.setTypeface(AppState.mediumFont);
        transTypeLabel = view.findViewById(R.id.lblTrantype);
        transTypeLabel.setTypeface(AppState.boldFont);
        transTypeGroup = view.findViewById(R.id.tran_type);
        primaryOption = view.findViewById(R.id.option1);
        primaryOption.setTypeface(AppState.regularFont);
        secondaryOption = view.findViewById(R.id.option2);
        secondaryOption.setTypeface(AppState.regularFont);
        reasonTypeLayout = view.findViewById(R.id.reasonType);
        reasonTypeLayout.setTypeface(AppState.regularFont);
        remarksLayout = view.findViewById(R.id.remarks);
        remarksLayout.setTypeface(AppState.regularFont);
        reasonInput = view.findViewById(R.id.reason_type);
        remarksInput = view.findViewById(R.id.edt_remarks);
        reasonSpinner = view.findViewById(R.id.reasonSpinner);
        consentCheckBox = view.findViewById(R.id.disclaimer);
        consentCheckBox.setTypeface(AppState.regularFont);
        consentCheckBox.setVisibility(View.GONE);

        AppCompatButton cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.boldFont);
        AppCompatButton submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.boldFont);
        ImageView split = view.findViewById(R.id.split);

        // Set up event listeners for buttons
        split.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Filters the reasons again whenever the P/C toggle changes. The checked button sets
        // transactionType, and reasonList is rebuilt from the entries whose tranType matches it
        // case-insensitively. The spinner then gets a fresh adapter. If AppState has no reasons,
        // the list stays empty and so does the spinner.
        transTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (primaryOption.isChecked()) {
                transactionType = "P";
                reasonList.clear();
                if (AppState.getComplaintReasons() != null && AppState.getComplaintReasons().size() > 0) {
                    for (JSONObject value : AppState.getComplaintReasons()) {
                        if (transactionType.equalsIgnoreCase(String.valueOf(value.get("tranType")))) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("CODE", String.valueOf(value.get("tranType")));
                            map.put("NAME", String.valueOf(value.get("reason")));
                            reasonList.add(map);
                        }
                    }
                }
                populateReasons();
            } else if (secondaryOption.isChecked()) {
                transactionType = "C";
                reasonList.clear();
                if (AppState.getComplaintReasons() != null && AppState.getComplaintReasons().size() > 0) {
                    for (JSONObject value : AppState.getComplaintReasons()) {
                        if (transactionType.equalsIgnoreCase(String.valueOf(value.get("tranType")))) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("CODE", String.valueOf(value.get("tranType")));
                            map.put("NAME", String.valueOf(value.get("reason")));
                            reasonList.add(map);
                        }
                    }
                }
                populateReasons();
            }
        });

        // Types P, C, A, F and U use the reason spinner. Any other type, including the empty one
        // from the no-argument constructor, falls to the free-text remarks form below.
        if (transactionType.equalsIgnoreCase("P") || transactionType.equalsIgnoreCase("C") || transactionType.equalsIgnoreCase("A") || transactionType.equalsIgnoreCase("F") || transactionType.equalsIgnoreCase("U")) {
            // The toggle is shown only for a P sheet with one of its buttons already checked by
            // the layout. A checked second button turns the type into C before the reasons are
            // filtered. Every other reason-driven type hides the toggle.
            if (transactionType.equalsIgnoreCase("P") && primaryOption.isChecked()) {
                transactionType = "P";
                transTypeLabel.setVisibility(View.VISIBLE);
                transTypeGroup.setVisibility(View.VISIBLE);
            } else if (transactionType.equalsIgnoreCase("P") && secondaryOption.isChecked()) {
                transactionType = "C";
                transTypeLabel.setVisibility(View.VISIBLE);
                transTypeGroup.setVisibility(View.VISIBLE);
            } else {
                transTypeLabel.setVisibility(View.GONE);
                transTypeGroup.setVisibility(View.GONE);
            }
            // Type A never needs consent, so its checkbox stays hidden. The spinner's selection
            // handler may also hide it later for the two exempt reasons.
            if (transactionType.equalsIgnoreCase("A")) {
                consentCheckBox.setVisibility(View.GONE);
            } else {
                consentCheckBox.setVisibility(View.VISIBLE);
            }
            reasonTypeLayout.setVisibility(View.VISIBLE);
            remarksLayout.setVisibility(View.GONE);
            this.reasonList.clear();
            // The same filtering as in the toggle handler, run once for the starting type.
            if (AppState.getComplaintReasons() != null && AppState.getComplaintReasons().size() > 0) {
                for (JSONObject value : AppState.getComplaintReasons()) {
                    if (transactionType.equalsIgnoreCase(String.valueOf(value.get("tranType")))) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("CODE", String.valueOf(value.get("tranType")));
                        map.put("NAME", String.valueOf(value.get("reason")));
                        this.reasonList.add(map);
                    }
                }
            }
            populateReasons();
            // With no key listener the field cannot be typed into. A tap opens the spinner
            // instead, and gaining focus hides the keyboard, so the field only mirrors the
            // spinner's choice.
            reasonInput.setKeyListener(null);
            reasonInput.setOnTouchListener((v, event) -> onSpinnerTouch(v, event));
            reasonInput.setOnFocusChangeListener((v, hasFocus) -> hideKeyboard(v, hasFocus));
            setDropdownWidth(reasonSpinner);
        } else {
            // Free-text form: no reasons, toggle or consent, only the remarks field, which onClick
            // then requires to be non-empty.
            consentCheckBox.setVisibility(View.GONE);
            transTypeLabel.setVisibility(View.GONE);
            transTypeGroup.setVisibility(View.GONE);
            reasonTypeLayout.setVisibility(View.GONE);
            remarksLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Rebuilds the spinner adapter from reasonList, with the first item marked checked and the
     * rest unchecked; an empty reasonList gives an empty spinner. The selection listener is
     * created here too, so it captures this call's itemList and adapter.
     */
    public final void populateReasons() {
        ArrayList<SpinnerItem> itemList = new ArrayList<>();
        for (HashMap<String, String> map : this.reasonList) {
            SpinnerItem item = new SpinnerItem();
            item.setName(map.get("NAME"));
            item.setValue("");
            item.setChecked(true);
            if (itemList.size() == 0) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
            itemList.add(item);
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, itemList);

        reasonSpinner.setAdapter(adapter);

        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the label from the selected row's view rather than from itemList and
                // copies it into reasonInput. It then takes the first reasonList entry with the
                // same text, ignoring case.
                String selectedText = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                reasonInput.setText(selectedText);
                for (HashMap<String, String> hashMap : reasonList) {
                    if (hashMap.get("NAME").equalsIgnoreCase(selectedText)) {
                        selectedReason = hashMap.get("NAME");
                        // Consent is waived for the two listed reasons and for type A; any other
                        // reason shows the checkbox. onClick applies the same exemptions when
                        // deciding whether to demand consent.
                        if (selectedReason.equalsIgnoreCase("Happened without my knowledge / Fraudulent") || selectedReason.equalsIgnoreCase("Fund transferred to wrong beneficiary") || transactionType.equalsIgnoreCase("A")) {
                            consentCheckBox.setVisibility(View.GONE);
                        } else {
                            consentCheckBox.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

                // Only the selected item stays checked
                for (int i = 0; i < itemList.size(); i++) {
                    // For example, picking position 2 of four items leaves only item 2 checked;
                    // notifyDataSetChanged then redraws the rows with the new marks.
                    if (position == i) {
                        itemList.get(position).setChecked(true);
                    } else {
                        itemList.get(i).setChecked(false);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        // While no listener is set, for example after the sheet is recreated, a tap only closes
        // the sheet.
        if (listener == null) {
            dismiss();
        } else if (isClickAllowed()) {
            // For a reason-driven type, submit needs a chosen reason, then consent unless an
            // exemption applies. For other types the remarks must be non-empty. Each failure shows
            // a dialog and returns without calling the listener.
            if (view.getId() == R.id.btn_submit) {
                if (transactionType.equalsIgnoreCase("P") || transactionType.equalsIgnoreCase("C") || transactionType.equalsIgnoreCase("A") || transactionType.equalsIgnoreCase("F") || transactionType.equalsIgnoreCase("U")) {
                    if (String.valueOf(reasonInput.getText()).equalsIgnoreCase("")) {
                        showMessage("Please Select Reason");
                        return;
                    }
                    // Consent is demanded only when the type is not A, the box is unchecked and
                    // the reason text matches neither exempt reason, compared case-insensitively.
                    if (!transactionType.equalsIgnoreCase("A") && !consentCheckBox.isChecked() && !String.valueOf(reasonInput.getText()).equalsIgnoreCase("Happened without my knowledge / Fraudulent") && !consentCheckBox.isChecked() && !String.valueOf(reasonInput.getText()).equalsIgnoreCase("Fund transferred to wrong beneficiary")) {
                        showMessage("Please provide the consent to proceed with the complaint submission");
                        return;
                    }

                    // The sheet does not dismiss itself here or on cancel; closing it after these
                    // callbacks is left to the listener.
                    listener.onComplaintAction("SUBMIT", String.valueOf(reasonInput.getText()), transactionType);
                } else {
                    if (String.valueOf(remarksInput.getText()).equalsIgnoreCase("")) {
                        showMessage("Please Enter Reason");
                        return;
                    }
                    listener.onComplaintAction("SUBMIT", String.valueOf(remarksInput.getText()), transactionType);
                }

            } else if (view.getId() == R.id.split) {
                // The split image and the cancel button send the same CANCEL action with an empty
                // reason and type.
                listener.onComplaintAction("CANCEL", "", "");
            } else if (view.getId() == R.id.btn_cancel) {
                listener.onComplaintAction("CANCEL", "", "");
            }
        }
    }

    /**
     * On finger-up, if the debounce allows, opens the spinner and consumes the event. Any other
     * event returns false and gets the field's normal handling. Exceptions are recorded in
     * Crashlytics rather than thrown.
     */
    private boolean onSpinnerTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                reasonSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Hides the soft keyboard when the view gains focus; losing focus does nothing.
     */
    public static void hideKeyboard(View v, boolean focus) {
        if (focus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Result callback: action is SUBMIT or CANCEL, and reason is the chosen or typed text. The
     * third argument carries the transaction type on submit and an empty string on cancel.
     */
    public interface ComplaintListener {
        void onComplaintAction(String action, String reason, String message);
    }

    /**
     * Without a listener, onClick only dismisses the sheet, so this must be set for submit or
     * cancel to reach a caller.
     */
    public void setListener(ComplaintListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the error dialog to the UI thread. If the sheet is detached, getActivity() returns
     * null, and the resulting exception is recorded in Crashlytics instead of crashing.
     */
    public void showMessage(String message) {
        try {
            getActivity().runOnUiThread(() -> showErrorDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showErrorDialog(String errorMessage) {
        // The dialog cannot be cancelled by back or by tapping outside, so only OK closes it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.financial_grievance)).setMessage(errorMessage).setPositiveButton("OK", (di, i) -> onDialogOk(di, i)).setCancelable(false);
        final Dialog dialog = builder.show();
        // FLAG_SECURE keeps the dialog out of screenshots and recents when secureDialogs is set.
        if (AppState.secureDialogs) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Empty handler: pressing OK just closes the dialog and leaves the sheet as it was.
     */
    public static void onDialogOk(DialogInterface dialog, int id) {
    }

    /**
     * Sizes the dropdown to the screen width minus 32 dp. For example, a 1080 px wide screen at
     * density 2.75 gives 1080 - 88 = 992 px. The popup styling is applied afterwards even if
     * sizing failed.
     */
    public void setDropdownWidth(Spinner spinner) {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int parentWidth = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            int parentMinusMargin = (int) (parentWidth - 32 * density);
            spinner.setDropDownWidth(parentMinusMargin);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        applyPopupStyle(spinner);
    }

    public void applyPopupStyle(Spinner spinner) {
        try {
            // The spinner's popup is private, so it is reached through reflection
            @SuppressLint("DiscouragedPrivateApi")
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // The cast holds only when the spinner's popup is a ListPopupWindow. A missing field,
            // denied access or another popup type is caught below, and the spinner keeps its
            // default popup.
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            // ListPopupWindow sizes itself to its rows, within the space available.
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gives the dropdown rounded corners from the spinner_roundcorner drawable.
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.spinner_roundcorner));
        } catch (NoClassDefFoundError | ClassCastException ignored) {
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
    }
}

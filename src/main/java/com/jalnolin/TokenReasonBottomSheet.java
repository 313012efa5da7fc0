/*
 * Bottom sheet that collects a reason and a comment for one card action and reports the result to
 * an ActionListener. The caller builds it with a card brand and an action, sets the listener, then
 * shows it. onCreateView filters AppState's reason list down to that action, fills the spinner,
 * and makes the read-only reason field open that spinner. Picking a row stores its name and code,
 * and Submit checks the inputs before calling the listener. One static timestamp, shared by every
 * instance, drops taps that come within 500 ms of the last accepted one.
 */
package com.jalnolin;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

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
import androidx.core.content.ContextCompat;

/** @noinspection ALL*/
public class TokenReasonBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * reason_type shows the chosen reason text; onCreateView makes it read-only and has it open
     * the spinner when tapped.
     */
    public TextInputEditText reason_type, comments;
    public TextInputLayout tilReasonType,tilComments;
    public TextView lbltitle;
    /**
     * Set through setListener before the sheet is created, because onCreate closes a sheet that
     * lacks one and onClick calls it directly.
     */
    public ActionListener mListener;
    /**
     * cardBrand and actionType decide the title, the reason filter and the checks on Submit;
     * selectedCode holds the code of the last picked reason and stays empty until a row is picked.
     */
    public String cardBrand="",actionType="",selectedCode="";
    /**
     * Reasons for the current action, each a map with keys CODE and NAME, kept in the order
     * AppState lists them.
     */
    public ArrayList<HashMap<String, String>> list = new ArrayList<>();
    public String selectedReason = "";
    /**
     * Static, so a single timestamp is shared by every sheet and by both the touch and click
     * handlers; its start value of 0 lets the first tap through.
     */
    public static long mLastClickTime = 0;
    public Spinner reason;

    /**
     * Always passes true, whatever the caller asks, so the sheet can never be made non-cancelable.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(true);
    }

    /**
     * This is the form the system calls when it re-creates the fragment; the empty brand and
     * action match none of the checks in onCreateView.
     */
    public TokenReasonBottomSheet() {
        this("", "");
    }

    public TokenReasonBottomSheet(String cardBrand,String actionType) {
        this.cardBrand =cardBrand;
        this.actionType =actionType;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // Made anew by the system (rotation, restore), it has lost its card brand, action and
        // listener: it closes, as Cancel and Submit could report to no one.
        if (mListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lc_tokenisation_bottom, container, false);
        lbltitle = v.findViewById(R.id.lbltitle);
        lbltitle.setTypeface(AppState.typefaceText);
        tilReasonType = v.findViewById(R.id.reasonType);
        tilReasonType.setTypeface(AppState.inputTypeface);
        tilComments = v.findViewById(R.id.comments);
        tilComments.setTypeface(AppState.inputTypeface);
        reason_type = v.findViewById(R.id.reason_type);
        comments = v.findViewById(R.id.edt_comments);
        reason = v.findViewById(R.id.reasonSpinner);
        AppCompatButton btn_cancel = v.findViewById(R.id.btn_cancel);
        btn_cancel.setTypeface(AppState.buttonTypeface);
        AppCompatButton btn_submit = v.findViewById(R.id.btn_submit);
        btn_submit.setTypeface(AppState.buttonTypeface);

        ImageView dismiss = (ImageView) v.findViewById(R.id.split);
        dismiss.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        dismiss.setOnClickListener(this::dismissSheet);

        // Each action branch sets its title and rebuilds list, keeping entries whose action equals
        // actionType ignoring case. The list is cleared first so that a second view does not get
        // doubled rows. Any other action leaves the title and the list as they were.
        if(actionType.equalsIgnoreCase("SUSPEND")){
            lbltitle.setText(getResources().getString(R.string.suspend).toUpperCase());
            list.clear();
            // String.valueOf turns a missing key into the text null, so an entry with no action
            // never matches, and an entry with no code or description stores that text.
            if(AppState.getReasonList()!=null && AppState.getReasonList().size()>0){
                for (Object reason : AppState.getReasonList()) {
                    JSONObject json =(JSONObject) reason;
                    if(actionType.equalsIgnoreCase(String.valueOf(json.get("action")))){
                        HashMap<String, String> mapping = new HashMap<>();
                        mapping.put("CODE", String.valueOf(json.get("reasonCode")));
                        mapping.put("NAME", String.valueOf(json.get("reasonDesc")));
                        list.add(mapping);
                    }
                }
            }
        }else if(actionType.equalsIgnoreCase("UNSUSPEND")){
            lbltitle.setText(getResources().getString(R.string.un_suspend).toUpperCase());
            list.clear();
            if(AppState.getReasonList()!=null && AppState.getReasonList().size()>0){
                for (Object reason : AppState.getReasonList()) {
                    JSONObject json =(JSONObject) reason;
                    if(actionType.equalsIgnoreCase(String.valueOf(json.get("action")))){
                        HashMap<String, String> mapping = new HashMap<>();
                        mapping.put("CODE", String.valueOf(json.get("reasonCode")));
                        mapping.put("NAME", String.valueOf(json.get("reasonDesc")));
                        list.add(mapping);
                    }
                }
            }
        }else if(actionType.equalsIgnoreCase("DELETE")){
            lbltitle.setText(getResources().getString(R.string.lbldelete).toUpperCase());
            list.clear();
            if(AppState.getReasonList()!=null && AppState.getReasonList().size()>0){
                for (Object reason : AppState.getReasonList()) {
                    JSONObject json =(JSONObject) reason;
                    if(actionType.equalsIgnoreCase(String.valueOf(json.get("action")))){
                        HashMap<String, String> mapping = new HashMap<>();
                        mapping.put("CODE", String.valueOf(json.get("reasonCode")));
                        mapping.put("NAME", String.valueOf(json.get("reasonDesc")));
                        list.add(mapping);
                    }
                }
            }
        }

        // For this one brand the reason field is hidden, and Submit then asks only for a comment.
        if(cardBrand.equalsIgnoreCase("VISA")){
            tilReasonType.setVisibility(View.GONE);
        }else {
            tilReasonType.setVisibility(View.VISIBLE);
        }

        // Has to run after list is built, because the adapter is made from list's current entries.
        populateSpinner();

        // With no key listener the field takes no typing; a touch opens the spinner, and gaining
        // focus hides the soft keyboard.
        reason_type.setKeyListener(null);
        reason_type.setOnTouchListener(this::onReasonTouch);
        reason_type.setOnFocusChangeListener(TokenReasonBottomSheet::hideKeyboard);



        setSpinnerDropdownWidth(reason);
        return v;
    }

    private void dismissSheet(View view) {
        dismiss();
    }

    /**
     * On finger-up, and only after the 500 ms tap guard lets it through, this opens the spinner
     * and returns true so the touch is consumed. Other actions return false and the field handles
     * them as usual. An accepted tap here also restarts the guard, so a button pressed within 500
     * ms afterwards is ignored.
     */
    private boolean onReasonTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && isNotDoubleClick()) {
                reason.performClick();
                return true;
            }
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * Static so that it fits OnFocusChangeListener as a method reference; it acts only when focus
     * is gained, and does nothing if no input service is returned.
     */
    public static void hideKeyboard(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService("input_method");
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void ignoreDialogClick(DialogInterface dialogInterface, int which) {
    }

    /**
     * Shows a non-cancelable alert that only its OK button closes; when AppState.secureDialogs is
     * set, FLAG_SECURE keeps the window out of screenshots and screen recordings.
     */
    private void showAlert(String mess) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(mess)
                .setPositiveButton("OK", (dialogInterface, which) -> ignoreDialogClick(dialogInterface, which))
                .setCancelable(false);
        Dialog dialog = builder.show();
        if (AppState.secureDialogs) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Returns false for a tap less than 500 ms after the last accepted one and leaves the stamp
     * unchanged; otherwise it records the current time and returns true. Example: with a stamp of
     * 1000 ms, a tap at 1300 gives 300 < 500 and returns false, while a tap at 1600 returns true
     * and sets the stamp to 1600.
     */
    public static boolean isNotDoubleClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Taps inside the guard window are dropped entirely, Submit included.
        if (isNotDoubleClick()) {
            int id = v.getId();
            if (id == R.id.split) {
                mListener.onAction("CANCEL","","");
            } else if (id == R.id.btn_cancel) {
                mListener.onAction("CANCEL","","");
            } else if (id == R.id.btn_submit) {
                // For this brand only the comment is required, and the reason field's text is sent
                // as it stands.
                if (cardBrand.equalsIgnoreCase("VISA")) {
                    if (String.valueOf(comments.getText()).equalsIgnoreCase("")) {
                        showError("Please Enter Comment");
                    } else {
                        mListener.onAction("SUBMIT", String.valueOf(reason_type.getText()),
                                String.valueOf(comments.getText()));
                    }

                } else {
                    // Other brands need both a reason and a comment, checked in that order, so
                    // only the first missing one is reported.
                    if (String.valueOf(reason_type.getText()).equalsIgnoreCase("")) {
                        showError("Please Select Reason");
                    } else if (String.valueOf(comments.getText()).equalsIgnoreCase("")) {
                        showError("Please Enter Comment");
                    } else {
                        // The second argument joins the code and the reason text with @@@, so code
                        // R1 and reason Lost card give R1@@@Lost card; the third argument carries
                        // the comment.
                        mListener.onAction("SUBMIT", selectedCode+"@@@"+String.valueOf(reason_type.getText()),
                                String.valueOf(comments.getText()));
                    }
                }
            }
        }
    }

    /**
     * Builds one row per list entry showing its NAME, with only the first row checked. It then
     * installs the adapter and a selection listener that keeps the rows, reason_type and
     * selectedCode in step.
     */
    public final void populateSpinner() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        for (HashMap<String, String> a_list : list) {
            SpinnerItem item = new SpinnerItem();
            item.setText(a_list.get("NAME"));
            item.setSubtitle("");
            item.setChecked(true);
            if (spinnerItems.size() == 0) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
            spinnerItems.add(item);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItems);

        reason.setAdapter(adapter);

        reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View view, int position, long id) {
                // The text of the row's tvSelect view is taken as the chosen reason and copied
                // into the read-only field.
                TextView txt1 = (TextView) view.findViewById(R.id.tvSelect);
                String selectedItem = txt1.getText().toString();
                reason_type.setText(selectedItem);

                // Takes the first entry whose NAME matches ignoring case, so with duplicate names
                // the earliest code wins; if no entry matches, selectedReason and selectedCode
                // keep their last values.
                for (HashMap<String, String> a_list : list) {
                    if (a_list.get("NAME").equalsIgnoreCase(selectedItem)) {
                        selectedReason = a_list.get("NAME");
                        selectedCode = a_list.get("CODE");
                        break;
                    }
                }

                // Checks only the picked row and redraws, so the dropdown marks the current
                // choice.
                for (int i = 0; i < spinnerItems.size(); i++) {
                    if (position == i) {
                        spinnerItems.get(position).setChecked(true);
                    } else {
                        spinnerItems.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }


    /**
     * Call this before the sheet is shown, because onCreate closes the sheet while the listener is
     * still null.
     */
    public void setListener(ActionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives CANCEL with two empty strings, or SUBMIT with the reason part and the comment as
     * onClick builds them.
     */
    public interface ActionListener {
        void onAction(String action, String id, String cvv);
    }

    /**
     * Uses reflection to reach Spinner's private mPopup field and gives it a wrap-content height
     * and a rounded background. If the field is missing, cannot be read or holds another popup
     * type, the catch leaves the spinner unstyled.
     */
    public void styleSpinnerPopup(Spinner spinner) {
        try {
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);

            ListPopupWindow popupWindow = (ListPopupWindow) field.get(spinner);
            // ListPopupWindow sizes itself to its rows, within the space available.
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.spinner_roundcorner));
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException |
                 IllegalAccessException e) {
        }
    }

    /**
     * Sets the dropdown width to the screen width less 32 dp, so 1080 px at density 3.0 gives 1080
     * - 96 = 984 px. Any error is recorded with Crashlytics, and the popup is styled in either
     * case.
     */
    public void setSpinnerDropdownWidth(Spinner flSpinner) {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;

            float densityScale = metrics.density; // Screen density
            // Leave 16dp of padding on each side (32dp in total)
            int effectiveWidth = (int) (screenWidth - densityScale * 32.0F);
            flSpinner.setDropDownWidth(effectiveWidth);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        styleSpinnerPopup(flSpinner);
    }


    /**
     * Posts the alert to the UI thread, so this can be called from any thread. If the fragment has
     * no activity, the exception that follows is recorded and no alert appears.
     */
    public void showError(final String message) {
        try {
            getActivity().runOnUiThread(() -> showAlert(message));
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }
}

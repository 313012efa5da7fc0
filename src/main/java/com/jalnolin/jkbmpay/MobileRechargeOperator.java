/*
 * Lets the user confirm or change the operator and circle for a mobile number, then returns both
 * to the caller. The intent supplies the number, the names and the codes. The operator and circle
 * fields accept no typing and instead open single-choice dialogs built from the OPERLIST and
 * CIRCLELIST arrays of ConfigStore.getRechargeConfig. A choice maps the chosen name through
 * operatorCodes or circleCodes to the code kept in billerId or circleId. onProceedClicked checks
 * that both names and both codes are present, then returns them joined by '|' under
 * OPERATOR_CIRCLE with RESULT_OK.
 */
package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.ConfigStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class MobileRechargeOperator extends CommonActivity {
    public TextView title;
    public TextInputLayout mobileLayout, operatorLayout, circleLayout;
    public TextInputEditText mobileInput, operatorInput, circleInput;
    public AppCompatButton proceedButton;
    public Activity activity;
    /**
     * These hold the chosen list position. The flags below record that each show*Dialog has run
     * once.
     */
    public int operatorIndex = 0,circleIndex = 0;
    private boolean operatorDialogShown = false, circleDialogShown = false;
    /**
     * billerId and circleId start as the intent's BILLER_ID and CIRCLE_ID and change only when an
     * item is picked in a dialog.
     */
    public String billerId = "";
    public String circleId = "";
    /**
     * The intent's names are kept apart from the field text because the first show*Dialog call
     * writes them back into the fields.
     */
    public String defaultOperatorName = "";
    public String defaultCircleName = "";
    /**
     * These name-to-code maps are refilled from the config on every dialog call. If a name appears
     * twice, the code from its last entry wins for both list rows.
     */
    public HashMap<String, String> operatorCodes = new HashMap<>();
    public HashMap<String, String> circleCodes = new HashMap<>();

    /**
     * This acts only when the finger lifts. Returning true consumes the touch once the dialog is
     * opened; a refused allowClick returns false and leaves the touch to the field.
     */
    private boolean onOperatorTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if(allowClick()){
                    showOperatorDialog();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * This mirrors onOperatorTouch for the circle field.
     */
    private boolean onCircleTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if(allowClick()){
                    showCircleDialog();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * The checks run in the order operator name, operator code, circle name, circle code, and each
     * one stops at its first miss with a focus alert on that field.
     */
    private void onProceedClicked(View v) {
        if (allowClick()) {
            if(operatorInput.getText().toString().equalsIgnoreCase("")) {
                showFocusAlert(this,"Please Select Operator",operatorInput);
                return;
            }
            if(billerId == null || billerId.isEmpty()) {
                showFocusAlert(this,"Please Select Operator",operatorInput);
                return;
            }
            if(circleInput.getText().toString().equalsIgnoreCase("")){
                showFocusAlert(this,"Please Select Circle", circleInput);
                return;
            }
            if(circleId == null || circleId.isEmpty()) {
                showFocusAlert(this,"Please Select Circle",circleInput);
                return;
            }
            Intent returnIntent = new Intent();
            // For example, operator OpA, circle North and codes A1 and 10 give OpA|North|A1|10.
            returnIntent.putExtra("OPERATOR_CIRCLE",operatorInput.getText()+"|"+circleInput.getText()+"|"+billerId + "|"+circleId);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * The field is a read-only picker, so any soft keyboard is hidden as soon as the field gains
     * focus.
     */
    public static void hideOperatorKeyboard(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * This is the same as hideOperatorKeyboard, applied to the circle field.
     */
    public static void hideCircleKeyboard(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The key listener is removed and the listeners are attached before the first
     * showOperatorDialog call, which reads the intent name already placed in the field.
     */
    public final void setupOperatorField() {
        operatorInput.setKeyListener(null);
        operatorInput.setOnTouchListener(this::onOperatorTouch);
        operatorInput.setOnFocusChangeListener((view, hasFocus) -> hideOperatorKeyboard(view, hasFocus));
        showOperatorDialog();
    }

    public final void setupCircleField() {
        circleInput.setKeyListener(null);
        circleInput.setOnTouchListener(this::onCircleTouch);
        circleInput.setOnFocusChangeListener((view, hasFocus) -> hideCircleKeyboard(view, hasFocus));
        showCircleDialog();
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject jsonObject) {

    }

    /**
     * The index i serves both as the display name in items and as the key in operIds, which works
     * because both come from the same operNames list in the same order. operatorCodes is filled in
     * the same loop, so every listed name has a code.
     */
    private void selectOperator(CharSequence[] items,List operIds,android.content.DialogInterface dialogInterface, int i){
        String selectedItem = String.valueOf(items[i]);
        operatorInput.setText(selectedItem);
        String selectedCode = operatorCodes.get(operIds.get(i));
        billerId = selectedCode;
        operatorIndex = i;
        dialogInterface.dismiss();
    }

    /**
     * The operator list is rebuilt from the config on each call, and then the method either opens
     * the picker or resets the field, depending on the condition below.
     */
    public void showOperatorDialog() {
        try {
            List operNames = new ArrayList();
            JSONObject jsonRoot = (JSONObject) ConfigStore.getRechargeConfig();
            org.json.simple.JSONArray operatorsArray = (org.json.simple.JSONArray) jsonRoot.get("OPERLIST");
            if (operatorsArray != null && operatorsArray.size() > 0) {
                for (Object operators : operatorsArray) {
                    JSONObject operatorObj = (JSONObject) operators;
                    operatorCodes.put(String.valueOf(operatorObj.get("OPER_NAME")), String.valueOf(operatorObj.get("OPER_CODE")));
                    operNames.add(String.valueOf(operatorObj.get("OPER_NAME")));
                }
            }

            // On the first call with a non-empty list, no dialog opens and the field falls back
            // to the intent's operator name.
            if ((!String.valueOf(operatorInput.getText()).equalsIgnoreCase("") && operNames.size() <= 0) || operatorDialogShown) {
                // The preselected row is the position of the current field text in operNames. Text
                // that is not in the list gives -1, so no row starts checked.
                final CharSequence[] items = (CharSequence[]) operNames.toArray(new CharSequence[operNames.size()]);
                // Creating and Building the Dialog
                Dialog dialog = new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme)
                        .setTitle(getResources().getString(R.string.select_operator))
                        .setPositiveButton("Cancel", (dialog11, which) -> {

                        })
                        .setSingleChoiceItems(items, operNames.indexOf(String.valueOf(operatorInput.getText())), (dialog12, item) -> {
                            // Picking a row applies it and dismisses at once. Cancel only closes
                            // the dialog, leaving the field and billerId as they were, and
                            // setCancelable(false) stops back presses and outside taps from
                            // closing it.
                            selectOperator(items, operNames, dialog12, item);
                        })
                        .setCancelable(false)
                        .show();
                // A dialog has its own window, so the screen-capture block is set on it separately
                // when AppState.secureScreen is on.
                if(AppState.secureScreen) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            } else {
                // This branch runs only on the first call, when the list has entries or the field
                // is empty. billerId keeps its intent value here.
                operatorIndex = 0;
                operatorInput.setText(defaultOperatorName);
            }
            // show() does not block, so this runs before any choice is made.
            operatorDialogShown = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * This mirrors selectOperator, setting circleId from circleCodes. The index is valid for
     * operIds because items and operIds come from the same list.
     */
    private void selectCircle(CharSequence[] items,List operIds,android.content.DialogInterface dialogInterface, int i){
        String selectedItem = String.valueOf(items[i]);
        circleInput.setText(selectedItem);
        String selectedCode = circleCodes.get(operIds.get(i));
        circleId = selectedCode;
        circleIndex = i;
        dialogInterface.dismiss();
    }

    /**
     * This is built the same way as showOperatorDialog, reading CIRCLELIST and filling
     * circleCodes.
     */
    public void showCircleDialog() {
        try {
            List operNames = new ArrayList();
            JSONObject jsonRoot = (JSONObject) ConfigStore.getRechargeConfig();
            org.json.simple.JSONArray circleArray = (org.json.simple.JSONArray) jsonRoot.get("CIRCLELIST");
            if (circleArray != null && circleArray.size() > 0) {
                for (Object circle:circleArray) {
                    JSONObject circleObj = (JSONObject) circle;
                    circleCodes.put(String.valueOf(circleObj.get("CIRCLE_NAME")), String.valueOf(circleObj.get("CIRCLE_CODE")));
                    operNames.add(String.valueOf(circleObj.get("CIRCLE_NAME")));
                }
            }

            // Same rule as the operator picker. On the first call with a non-empty list, no dialog
            // opens and the intent's circle name is restored.
            if ((!String.valueOf(circleInput.getText()).equalsIgnoreCase("") && operNames.size() <= 0) || circleDialogShown) {
                // If the field text is not among the circle names, the index is -1 and no row
                // starts checked.
                final CharSequence[] items = (CharSequence[]) operNames.toArray(new CharSequence[operNames.size()]);
                // Creating and Building the Dialog
                Dialog dialog = new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme)
                        .setTitle(getResources().getString(R.string.select_circle))
                        .setPositiveButton("Cancel", (dialog11, which) -> {

                        })
                        .setSingleChoiceItems(items, operNames.indexOf(String.valueOf(circleInput.getText())), (dialog12, item) -> {
                            // Picking a row sets the field and circleId and closes the dialog;
                            // Cancel changes neither.
                            selectCircle(items, operNames, dialog12, item);
                        })
                        .setCancelable(false)
                        .show();
                // The secure flag is applied to this dialog's window separately, as for the
                // operator dialog.
                if(AppState.secureScreen) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            } else {
                // Only the first call reaches this branch, and circleId keeps its intent value.
                circleIndex = 0;
                circleInput.setText(defaultCircleName);
            }
            // From here on every call takes the dialog branch, including a call with an empty
            // list, which shows a dialog with no rows.
            circleDialogShown = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // activity is kept as this instance and is used to read the launching intent.
            activity = this;

            ImageView imageView = findViewById(R.id.imageView);
            try{
                // If the image request cannot be built, the same drawable is set as the background
                // instead.
                String imageUrl = getImageMainPref(context);
                Picasso.get().load(imageUrl).placeholder(R.drawable.app_topbg).into(imageView);
            }catch (Exception e){
                try { imageView.setBackgroundResource(R.drawable.app_topbg); }catch (Exception ex){ FirebaseCrashlytics.getInstance().recordException(ex); }
            }

            title = findViewById(R.id.lblbbps_title);
            title.setTypeface(AppState.labelTypeface);
            mobileLayout = findViewById(R.id.lblcustmobnum);
            mobileLayout.setTypeface(AppState.labelTypeface);
            operatorLayout = findViewById(R.id.lblOperator);
            operatorLayout.setTypeface(AppState.labelTypeface);
            circleLayout = findViewById(R.id.lblCircle);
            circleLayout.setTypeface(AppState.labelTypeface);

            mobileInput = findViewById(R.id.edt_custmobnum);
            operatorInput = findViewById(R.id.edt_operator);
            circleInput = findViewById(R.id.edt_circle);
            proceedButton = findViewById(R.id.btn_proceed);
            proceedButton.setTypeface(AppState.buttonTypeface);
            proceedButton.setOnClickListener(this::onProceedClicked);

            // The mobile number is shown read-only, while the names and codes from the intent
            // become the starting state that onProceedClicked returns if nothing is changed.
            Intent intent = activity.getIntent();
            mobileInput.setText(intent.getStringExtra("MOBILE_NUMBER"));
            mobileInput.setKeyListener(null);
            operatorInput.setText(intent.getStringExtra("OPERATOR_NAME"));
            circleInput.setText(intent.getStringExtra("CIRCLE_NAME"));
            defaultOperatorName = intent.getStringExtra("OPERATOR_NAME");
            defaultCircleName = intent.getStringExtra("CIRCLE_NAME");
            billerId = intent.getStringExtra("BILLER_ID");
            circleId = intent.getStringExtra("CIRCLE_ID");

            // The first call to each show*Dialog normally opens nothing but sets both flags.
            // Later taps then open the dialogs.
            setupOperatorField();
            // The circle field is set up after the operator field, so on a normal first run
            // neither dialog opens and both flags end up set.
            setupCircleField();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

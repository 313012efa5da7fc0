/*
 * Builds a form for registering a biller and submits it. Control starts in onViewCreated. With a
 * bill category, the user first taps the second biller field, which fetches a biller list, opens
 * BillerSelection and returns the chosen code through onActivityResult. Without a category,
 * details for the BILL_CODE argument are fetched at once. Either way the details response is
 * stored in ServiceDataStore, and populateServiceForm turns its SERVICEREG entries into input
 * fields kept in static arrays indexed by field position. Proceed validates those fields,
 * addRequestParams packs their values as FIELD1 to FIELDn, and OK on the result dialog posts a
 * sticky success event.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.BillerSelection;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"unchecked", "deprecation"})
public class BillerFormFragment extends BankingBaseFragment {

    // minAmounts, nickNames, serviceNames, serviceCodes and address1s are sized by the
    // SERVICEHEADER count. displayLabels, fieldNames, inputTypes, validRegexes and remarks are
    // sized by the SERVICEREG count and indexed by field position.
    public String[] minAmounts;
    public String[] nickNames;
    public String[] displayLabels;
    public String[] fieldNames;
    public String[] serviceNames;
    // Per-field type codes as strings: "1" keeps the default input type, "2" takes decimal
    // numbers, "3" takes text and "4" is picked from a dialog; any other code gets no view.
    public String[] inputTypes;
    // For type 4 this holds the "~"-separated option list rather than a pattern, and
    // showBillerOptions parses it.
    public String[] validRegexes;
    public String[] serviceCodes;
    public String[] address1s;
    public String[] remarks;

    // Sent back in the success event as serviceCode followed by "@@@Success".
    public String serviceCode = "";
    // A non-empty category makes the user pick a biller first; it also names the icon and is sent
    // as CATCODE.
    public String billCategory = "";
    public int selectedIndex = 0;
    // Sent as SERVCODE when fetching details and as BILLID when registering; replaced by the code
    // picked in BillerSelection.
    public String billCode = "";
    public HashMap<String, String> serviceParams = new HashMap<>();
    public String pendingMessage = "";
    public int billerRequestCodeBase = 12346;
    public int fieldIndex = 0;
    public int selectedPosition = -1;
    public int retryCount = 0;
    public int attemptCount = 0;
    public int serviceCount = 0;
    public int fieldCount = 0;
    public boolean submitted = false;
    public String fetchAndPay = "";
    public String selectedBillerCode = "";
    public String pendingValue = "";
    // Display labels joined with "|", sent as PARAM_NAME.
    public String paramNames = "";
    public String pendingText = "";
    public String minAmount = "";
    public String maxAmount = "";
    public boolean ready = false;
    public LinearLayout dynamicLayout;
    public AppCompatButton proceedButton;

    public TextInputEditText biller2Input;
    public TextInputEditText shortNameInput;
    public TextView biller1Label;
    public TextView biller1Text;
    public RelativeLayout billerLayoutFirst;
    public RelativeLayout billerLayoutSecond;
    // Maps an option's shown label to its code for "code|label" options; filled each time an
    // option dialog opens.
    public HashMap<String, String> billerCodeMap = new HashMap<>();
    // Request code for BillerSelection, matched again in onActivityResult.
    public static int REQUEST_CODE_BILLER = 14;
    public ImageView lockImage;
    // Static, so one set of field arrays is shared by every instance; populateServiceForm replaces
    // them, and inputFields entries stay null for fields that got no view.
    public static EditText[] inputFields;
    public static Spinner[] spinners;
    public static EditText[] hiddenInputFields;
    public static ImageView[] inputIcons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_add_biller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment needs an arguments bundle with SERVICE_CODE, BILL_CATEGORY, BILL_NAME and
        // BILL_CODE, all read below.
        serviceCode = getArguments().getString("SERVICE_CODE");
        billCategory = getArguments().getString("BILL_CATEGORY");

        TextView screenTitle = (TextView) view.findViewById(R.id.lblscreen_title);
        screenTitle.setTypeface(AppState.titleTypeface);

        billerLayoutFirst = (RelativeLayout) view.findViewById(R.id.billerLayout1);
        billerLayoutFirst.setVisibility(View.GONE);
        billerLayoutSecond = (RelativeLayout) view.findViewById(R.id.billerLayout2);
        billerLayoutSecond.setVisibility(View.GONE);
        biller1Label = (TextView) view.findViewById(R.id.lblBiller1);
        biller1Label.setTypeface(AppState.labelTypeface);
        biller1Text = (TextView) view.findViewById(R.id.txtBiller1);
        biller1Text.setTypeface(AppState.contentTypeface);
        biller2Input = (TextInputEditText) view.findViewById(R.id.edt_biller2);
        shortNameInput = (TextInputEditText) view.findViewById(R.id.edt_shortname);
        biller1Text.setText(getArguments().getString("BILL_NAME"));

        billCode = getArguments().getString("BILL_CODE");
        dynamicLayout = (LinearLayout) view.findViewById(R.id.dynamic_layout);
        dynamicLayout.setVisibility(View.GONE);
        dynamicLayout.removeAllViews();

        // With no key listener this field cannot be typed into; touching it starts the biller
        // lookup and focusing it hides the keyboard.
        biller2Input.setKeyListener(null);
        biller2Input.setOnTouchListener((v, event) -> onBiller2Touch(v, event));

        biller2Input.setOnFocusChangeListener((v, hasFocus) -> {
            hideKeyboardOnFocus(v, hasFocus);
        });

        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.contentTypeface);
        proceedButton.setOnClickListener(v -> onProceedClicked(v));

        // Category given: show the picker field and wait for a tap. No category: show the passed
        // bill name and fetch its details now for BILL_CODE.
        if (!billCategory.equalsIgnoreCase("")) {
            billerLayoutFirst.setVisibility(View.GONE);
            billerLayoutSecond.setVisibility(View.VISIBLE);
        } else {
            billerLayoutFirst.setVisibility(View.VISIBLE);
            billerLayoutSecond.setVisibility(View.GONE);
            submitRequest("billdeskindservicedetails");
        }

        // lockImage must be found before loadBillerIcon sets its drawable.
        lockImage = (ImageView) view.findViewById(R.id.imgLock);
        loadBillerIcon();
    }

    // Reads the stored details response, takes names and limits from the first SERVICEHEADER
    // entry, and builds one outlined text field per SERVICEREG entry. These go into a new vertical
    // layout that replaces dynamicLayout's children; it runs on the UI thread from
    // onDetailsLoaded.
    public void populateServiceForm() {
        JSONObject serviceData = (JSONObject) ServiceDataStore.getServiceData();
        JSONArray serviceHeader = (JSONArray) serviceData.get("SERVICEHEADER");

        serviceCount = serviceHeader.size();
        fieldIndex = 0;
        serviceNames = new String[serviceCount];
        minAmounts = new String[serviceCount];
        serviceCodes = new String[serviceCount];
        nickNames = new String[serviceCount];
        address1s = new String[serviceCount];

        // Only the first service header entry is read.
        Iterator headerIterator = serviceHeader.iterator();
        if (headerIterator.hasNext()) {
            JSONObject service = (JSONObject) headerIterator.next();
            serviceNames[fieldIndex] = service.get("BILLS_SERVICE_NAME").toString().trim();
            minAmounts[fieldIndex] = service.get("BILLS_PAY_MIN_AMOUNT").toString().trim();
            serviceCodes[fieldIndex] = service.get("BILLS_SERVICE_CODE").toString().trim();
            nickNames[fieldIndex] = service.get("BILLS_NICK_NAME").toString().trim();
            address1s[fieldIndex] = service.get("BILLS_PAY_ADDRESS1").toString().trim();
            fetchAndPay = service.get("BILLS_FETCH_N_PAY").toString().trim();
            // fieldIndex is still 0 here, so the min and max limits come from this first entry,
            // and only when present and not blank; otherwise the earlier values stay.
            if (fieldIndex == 0) {
                if (service.containsKey("BILLS_PAY_MIN_AMOUNT") && !service.get("BILLS_PAY_MIN_AMOUNT").toString().trim().equalsIgnoreCase("")) {
                    minAmount = service.get("BILLS_PAY_MIN_AMOUNT").toString();
                }
                if (service.containsKey("BILLS_PAY_MAX_AMOUNT") && !service.get("BILLS_PAY_MAX_AMOUNT").toString().trim().equalsIgnoreCase("")) {
                    maxAmount = service.get("BILLS_PAY_MAX_AMOUNT").toString();
                }
            }
            fieldIndex++;
        }

        JSONArray serviceReg = (JSONArray) serviceData.get("SERVICEREG");
        fieldCount = serviceReg.size();
        fieldIndex = 0;
        // The field arrays are rebuilt at the size of the new SERVICEREG list, so a later fetch
        // for another biller starts with fresh arrays.
        inputFields = null;
        spinners = null;
        hiddenInputFields = null;
        inputIcons = null;

        inputFields = new CustomEditText[fieldCount];
        spinners = new Spinner[fieldCount];
        hiddenInputFields = new CustomEditText[fieldCount];
        inputIcons = new ImageView[fieldCount];
        inputTypes = null;
        validRegexes = null;
        displayLabels = null;
        fieldNames = null;
        remarks = null;

        inputTypes = new String[fieldCount];
        validRegexes = new String[fieldCount];
        displayLabels = new String[fieldCount];
        fieldNames = new String[fieldCount];
        remarks = new String[fieldCount];

        dynamicLayout.removeAllViews();
        // Ids start at 123469 because the counter is bumped before each use; the third field gets
        // 123471.
        int editTextId = 123468;
        LinearLayout formLayout = new LinearLayout(getActivity());
        formLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        formLayout.setOrientation(LinearLayout.VERTICAL);

        // inputIndex is bumped at the top and fieldIndex at the bottom of each pass, so both equal
        // the current entry's position, even when building that field throws.
        int inputIndex = -1;
        for (Object obj : serviceReg) {
            JSONObject reg = (JSONObject) obj;
            inputTypes[fieldIndex] = reg.get("BILLS_INPUT_TYPE").toString().trim();
            validRegexes[fieldIndex] = reg.get("BILLS_VALID_REGEX").toString().trim();
            displayLabels[fieldIndex] = reg.get("BILLS_DISPLAY_LABEL").toString().trim();
            fieldNames[fieldIndex] = reg.get("BILLS_FIELD_NAME").toString().trim();
            remarks[fieldIndex] = reg.get("BILLS_REMARKS").toString().trim();

            // Labels join onto whatever paramNames already holds, so labels A then B give "A|B";
            // onActivityResult clears it before a new biller's details are fetched.
            if (!paramNames.equals("")) {
                paramNames += "|" + displayLabels[fieldIndex];
            } else {
                paramNames = displayLabels[fieldIndex];
            }

            inputIndex++;
            editTextId++;
            try {
                // Only types 1 to 4 get a view; any other type leaves its inputFields slot null,
                // which submitRequest skips.
                if (inputTypes[fieldIndex].equalsIgnoreCase("1") || inputTypes[fieldIndex].equalsIgnoreCase("2") || inputTypes[fieldIndex].equalsIgnoreCase("3") || inputTypes[fieldIndex].equalsIgnoreCase("4")) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    inputFields[inputIndex] = new CustomEditText(getContext());
                    inputFields[inputIndex].setLayoutParams(layoutParams);
                    inputFields[inputIndex].setSingleLine();
                    inputFields[inputIndex].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    inputFields[inputIndex].setId(editTextId);

                    if (inputIndex == 0) {
                        inputFields[inputIndex].requestFocus();
                    }

                    // Type 1 keeps the CustomEditText's default input type, type 2 allows decimal
                    // numbers, and types 3 and 4 are plain text.
                    if (!inputTypes[inputIndex].equalsIgnoreCase("1")) {
                        if (inputTypes[inputIndex].equalsIgnoreCase("2")) {
                            inputFields[inputIndex].setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        } else {
                            inputFields[inputIndex].setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    }

                    inputFields[inputIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    // Types 1 to 3 are typed fields checked against their pattern; type 4 takes
                    // the else branch.
                    if (inputTypes[fieldIndex].equalsIgnoreCase("1") || inputTypes[fieldIndex].equalsIgnoreCase("2") || inputTypes[fieldIndex].equalsIgnoreCase("3")) {
                        // The tag holds the field's position, which each listener parses back to
                        // index the shared arrays.
                        inputFields[inputIndex].setTag(inputIndex);
                        inputFields[inputIndex].setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                try {
                                    String tag = v.getTag().toString();
                                    int index = 0;
                                    if (tag != null) {
                                        index = Integer.parseInt(tag);
                                    }
                                    EditText editText = inputFields[index];
                                    // A tap on the end drawable shows the field's remarks.
                                    if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width())) {
                                        showErrorOnUi(remarks[index]);
                                        return true;
                                    }
                                    return false;
                                } catch (Exception e) {
                                    return false;
                                }
                            }
                        });
                        inputFields[inputIndex].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputFields[inputIndex].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Search, Done and Next all trigger the check. Non-empty text that
                                // fails the pattern shows a message and returns true, consuming
                                // the action so focus stays; empty text passes, and a pattern that
                                // cannot compile counts as a failure.
                                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                                    String tag = v.getTag().toString();
                                    int index = 0;
                                    if (tag != null) {
                                        index = Integer.parseInt(tag);
                                    }
                                    try {
                                        String regex = validRegexes[index];
                                        String text = inputFields[index].getText().toString();
                                        if (!Pattern.compile(regex).matcher(text).matches() && !inputFields[index].getText().toString().equalsIgnoreCase("")) {
                                            showEditTextMessageOnUi("Please check " + displayLabels[index], inputFields[index]);
                                            return true;
                                        }
                                        // Returning false lets Next move focus to the following
                                        // field as usual.
                                        return false;
                                    } catch (Exception e) {
                                        showEditTextMessageOnUi("Please check " + displayLabels[index], inputFields[index]);
                                        return true;
                                    }
                                } else {
                                    return false;
                                }
                            }
                        });
                        inputFields[inputIndex].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Runs when the field loses focus. Empty text or a full match is
                                // accepted; anything else, including a pattern that cannot
                                // compile, shows "Please check" on the field.
                                if (!hasFocus) {
                                    String tag = v.getTag().toString();
                                    int index = 0;
                                    if (tag != null) {
                                        index = Integer.parseInt(tag);
                                    }
                                    EditText editText = inputFields[index];
                                    if (editText != null) {
                                        try {
                                            String regex = validRegexes[index];
                                            String text = editText.getText().toString();
                                            if (Pattern.compile(regex).matcher(text).matches() || inputFields[index].getText().toString().equalsIgnoreCase("")) {
                                                return;
                                            }
                                            showEditTextMessageOnUi("Please check " + displayLabels[index], inputFields[index]);
                                        } catch (Exception e) {
                                            showEditTextMessageOnUi("Please check " + displayLabels[index], inputFields[index]);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // Option field: picked from a dialog instead of typed.
                        selectedIndex = 0;
                        // Removing the key listener stops typing; the down arrow marks the field,
                        // and a tap opens the option dialog through onFieldTouch.
                        inputFields[inputIndex].setKeyListener(null);
                        inputFields[inputIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_down, 0);
                        inputFields[inputIndex].setTag(inputIndex);
                        inputFields[inputIndex].setOnTouchListener((v, event) -> onFieldTouch(v, event));
                    }

                    LinearLayout.LayoutParams textInputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 60 pixels of top margin separate each field from the one above.
                    textInputParams.setMargins(0, 60, 0, 0);

                    TextInputLayout textInputLayout = new TextInputLayout(getActivity());
                    textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                    // The hint shows the field's label; helper text with the remarks appears only
                    // for typed fields.
                    textInputLayout.setHint(displayLabels[fieldIndex]);
                    textInputLayout.setBoxBackgroundColor(getResources().getColor(R.color.edit_textbg));
                    if (inputTypes[fieldIndex].equalsIgnoreCase("1") || inputTypes[fieldIndex].equalsIgnoreCase("2") || inputTypes[fieldIndex].equalsIgnoreCase("3")) {
                        textInputLayout.setHelperText(remarks[fieldIndex]);
                    }

                    textInputLayout.setLayoutParams(textInputParams);
                    textInputLayout.addView(inputFields[inputIndex], layoutParams);
                    formLayout.addView(textInputLayout);
                }
            } catch (Exception e) {
            }
            fieldIndex++;
        }

        // The whole form is added at once, and the container is shown only after every entry is
        // processed.
        dynamicLayout.addView(formLayout);
        dynamicLayout.setVisibility(View.VISIBLE);
    }

    // Hides the soft keyboard whenever the view gains focus; used on the biller field, which takes
    // no typing.
    public static void hideKeyboardOnFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    // Opens the option dialog for the tapped field on ACTION_UP and consumes that event; other
    // actions pass through. A missing or non-numeric tag lands in the catch and returns false.
    private boolean onFieldTouch(View view, MotionEvent event) {
        try {
            String tag = view.getTag().toString();
            int index = 0;
            if (tag != null) {
                index = Integer.parseInt(tag);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showBillerOptions(index);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // Builds the option dialog for a type-4 field from its validRegexes entry. For
    // "01|Monthly~02|Yearly~Other" the list shows Monthly, Yearly and Other, and billerCodeMap
    // maps Monthly to 01 and Yearly to 02.
    public void showBillerOptions(int fieldIndex) {
        try {
            List<String> options = new ArrayList<>();
            // Options are "~"-separated, each either "code|label" or a plain label.
            String[] rawOptions = validRegexes[fieldIndex].split("~");
            for (int i = 0; i < rawOptions.length; i++) {
                if (rawOptions[i].contains("|")) {
                    String[] parts = rawOptions[i].split("\\|");
                    options.add(parts[1]);
                    billerCodeMap.put(parts[1], parts[0]);
                } else {
                    options.add(rawOptions[i]);
                }
            }

            CharSequence[] displayItems = options.toArray(new CharSequence[options.size()]);
            // The field's current text preselects its matching item; if it matches none, indexOf
            // gives -1 and no item is checked.
            int checkedIndex = options.indexOf(String.valueOf(inputFields[fieldIndex].getText()));
            // Since the dialog is not cancelable, it closes only when an item is chosen or the
            // Cancel button is pressed, which dismisses it and calls the empty onCancelClicked.
            new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(displayLabels[fieldIndex])
                    .setPositiveButton("Cancel", (dialog, which) -> onCancelClicked(dialog, which))
                    .setSingleChoiceItems(displayItems, checkedIndex, (dialog, which) -> {
                        onBillerChosen(displayItems, fieldIndex, options, dialog, which);
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Puts the chosen label into the field and records its code; for a plain label without a code,
    // selectedBillerCode becomes null because the map has no entry. The dialog is dismissed here
    // because tapping a single-choice item does not close it.
    private void onBillerChosen(CharSequence[] items, int fieldIndex, List<String> options, DialogInterface dialog, int which) {
        String selectedBiller = String.valueOf(items[which]);
        inputFields[fieldIndex].setText(selectedBiller);
        selectedBillerCode = billerCodeMap.get(options.get(which));
        selectedIndex = which;
        dialog.dismiss();
    }

    // Handles the BillerSelection result, whose SELECT_BILLER extra is "name|code": "X|B01" shows
    // X and fetches details for B01. paramNames is cleared first so the new labels are not
    // appended to the old ones.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_BILLER) {
            paramNames = "";
            String[] selection = data.getStringExtra("SELECT_BILLER").split("\\|");
            biller2Input.setText(selection[0]);
            billCode = selection[1];
            submitRequest("billdeskindservicedetails");
        }
    }

    // Only billdeskAddServices is checked before sending, and other methods go straight to
    // requestService. Checks run in field order and stop at the first failure with a message.
    public final void submitRequest(String methodName) {
        if (methodName.equalsIgnoreCase("billdeskAddServices")) {
            int index = 0;
            for (index = 0; index < fieldCount; index++) {
                if (inputFields[index] == null) {
                    continue;
                }
                // Type-4 fields only need to be non-empty. Types 1 to 3 must match their pattern
                // in full, so unlike the field listeners, empty text is rejected here unless the
                // pattern accepts it.
                if (!inputTypes[index].equalsIgnoreCase("1") && !inputTypes[index].equalsIgnoreCase("2") && !inputTypes[index].equalsIgnoreCase("3")) {
                    if (inputFields[index].getText().toString().equalsIgnoreCase("")) {
                        showErrorOnUi("Please select " + displayLabels[index]);
                        return;
                    }
                } else {
                    try {
                        String regex = validRegexes[index];
                        String text = inputFields[index].getText().toString();
                        if (!Pattern.compile(regex).matcher(text).matches()) {
                            showErrorOnUi("Please check " + displayLabels[index]);
                            return;
                        }
                    } catch (Exception e) {
                        showErrorOnUi("Please check " + displayLabels[index]);
                        return;
                    }
                }
            }
            // The short name is checked only after every field has passed.
            if (shortNameInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Short name cannot be blank", shortNameInput);
                return;
            }
        }
        requestService(methodName);
    }

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject params) {
        // A missing or blank address is sent as 0.0.0.0.
        String deviceIp = NetworkUtils.getIpAddress(true);
        if (deviceIp == null || deviceIp.trim().equalsIgnoreCase("")) {
            deviceIp = "0.0.0.0";
        }

        int fieldCounter;
        int hashIndex;
        // The details request asks for mode 1 of the current billCode.
        if (methodName.equalsIgnoreCase("billdeskindservicedetails")) {
            params.put("SERVICEMODE", "1");
            params.put("SERVCODE", billCode);
        } else if (methodName.equalsIgnoreCase("billdeskAddServices")) {
            fieldCounter = 0;
            List<String> fieldValues = new ArrayList<>();
            // This gives one slot per field, with values trimmed. A type outside 1 to 4 adds an
            // empty slot.
            for (int i = 0; i < fieldCount; i++) {
                String value = "";
                if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3") || inputTypes[i].equalsIgnoreCase("4")) {
                    value = String.valueOf(inputFields[i].getText()).trim();
                }
                // An option field shows the label picked but sends its code; a plain label goes as it is.
                if (inputTypes[i].equalsIgnoreCase("4") && billerCodeMap.containsKey(value)) {
                    value = billerCodeMap.get(value);
                }
                fieldValues.add(value);
            }

            hashIndex = 0;
            // One entry per field, so empty trailing fields and values containing "~" keep their
            // own FIELDn slots.
            String[] medenaFields = fieldValues.toArray(new String[0]);
            for (; fieldCounter < medenaFields.length; fieldCounter++) {
                params.put("FIELD" + (fieldCounter + 1), medenaFields[fieldCounter]);
                hashIndex++;
            }

            params.put("DEVICEIP", deviceIp);
            // hashIndex counts the FIELDn entries written, so it equals fieldCount; values "123",
            // "" and "01" give FIELD1=123, FIELD2 empty, FIELD3=01 and INPUTCOUNT 3.
            params.put("INPUTCOUNT", String.valueOf(hashIndex));
            params.put("PARAM_NAME", paramNames);
            params.put("BILLID", billCode);
            params.put("CATECODE", "");
            params.put("SHORTNAME", String.valueOf(shortNameInput.getText()));
            params.put("AUTO_REG", "0");
        } else if (methodName.equalsIgnoreCase("billdesk1stlevelServices")) {
            params.put("METHOD_NAME", "billdesk1stlevelServices");
            params.put("BILLS_TYPE", "1,2,3,4");
            params.put("CATCODE", billCategory);
        }
        return params;
    }

    // An inactive session stops all handling. Details go to onDetailsLoaded on the UI thread,
    // since it rebuilds views; the biller list is handed over through TransitionPayload before
    // BillerSelection starts; a registration shows its MESSAGE in a dialog. Any other method name
    // is ignored.
    @Override
    public void onServiceResponse(String methodName, JSONObject response) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }

        if (methodName.equalsIgnoreCase("billdeskindservicedetails")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> onDetailsLoaded(response));
            }
        } else if (!methodName.equalsIgnoreCase("billdeskAddServices")) {
            if (!methodName.equalsIgnoreCase("billdesk1stlevelServices")) {
                return;
            }
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                TransitionPayload.setSharedObject(response);
                startActivityForResult(new Intent(getActivity(), BillerSelection.class), REQUEST_CODE_BILLER);
            }
        } else if (hasError()) {
            showErrorOnUi(getErrorMessage());
        } else {
            showError(String.valueOf(response.get("MESSAGE")));
        }
    }

    // Stores the response first because populateServiceForm reads it back from ServiceDataStore.
    private void onDetailsLoaded(JSONObject response) {
        ServiceDataStore.setServiceData(response);
        populateServiceForm();
    }

    // Maps the category to a drawable name, so "Mobile Postpaid" looks up ic_mobile_postpaid.
    // getIdentifier returns 0 when no such drawable exists, and then the image is left unchanged.
    public void loadBillerIcon() {
        try {
            String iconName = billCategory.toLowerCase().replace(" ", "_");
            int resId = getContext().getResources().getIdentifier("drawable/ic_" + iconName, "drawable", getContext().getPackageName());
            if (resId > 0) {
                lockImage.setImageDrawable(getContext().getResources().getDrawable(resId));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Shows the message dialog on the UI thread; if the fragment has no activity, the call throws
    // and the exception is recorded instead.
    public void showError(String message) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showMessageDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which) -> onSuccessOk(dialog1, which))
                .setCancelable(false)
                .show();
        // The flag is applied after show(), once the dialog's window exists.
        if (AppState.secureScreenEnabled) {
            // FLAG_SECURE: block screenshots of the dialog.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // Posted as sticky, so a subscriber that registers later still receives the latest success
    // event.
    private void onSuccessOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode + "@@@Success"));
    }

    // The proceed button runs validation and registration only when
    // BankingBaseFragment.isClickAllowed() returns true.
    private void onProceedClicked(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            submitRequest("billdeskAddServices");
        }
    }

    private boolean onBiller2Touch(View view, MotionEvent event) {
        // The action runs only on ACTION_UP and when BankingBaseFragment.isClickAllowed() returns true.
        // The list fetched here comes back in onServiceResponse, which opens BillerSelection.
        if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
            submitRequest("billdesk1stlevelServices");
            return true;
        }
        return false;
    }

    // Account changes need no handling on this screen.
    @Override
    public void onAccountChanged(HashMap<String, String> data) {
    }

    // No OTP step is used on this screen.
    @Override
    public void handleOtpAction(String otp) {
    }

    // Does nothing; the Cancel button's own dismissal closes the dialog.
    public static void onCancelClicked(DialogInterface dialog, int which) {
    }
}

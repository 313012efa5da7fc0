/*
 * Fragment form for editing an address. It prefills fields from its arguments, loads a state list,
 * then loads the cities of the chosen state, and returns the entered address with the state and
 * city codes to the host activity as an OK result. Control runs from onViewCreated to
 * requestData("getStates"), then onServiceResponse fills stateList and builds the state spinner on
 * the UI thread. Each state selection sets stateCode, clears the city field and requests
 * "getCities"; addRequestParams adds STATE_CODE to that request. The city response fills cityList
 * and builds the city spinner, whose selection sets cityCode. The state and city fields cannot be
 * typed into; tapping them opens the matching spinner.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/**
 * As a ServiceCallback, addRequestParams and onServiceResponse are invoked around each request
 * started through requestData.
 */
public class KycAddressUpdateFragment extends BankingBaseFragment implements ServiceCallback {
    public LinearLayout detailLayout, titleLayout;
    public TextView address1Label,address2Label,address3Label,countryLabel,stateLabel,cityLabel,pincodeLabel,screenTitleText;
    public EditText addLine1Edit, addLine2Edit, addLine3Edit,cityEdit,stateEdit,countryEdit,pincodeEdit;
    public TextInputLayout addLine1Layout,addLine2Layout,addLine3Layout,cityLayout,stateLayout,countryLayout,pincodeLayout;
    public Spinner stateSpinner,citySpinner;
    public Button addButton,cancelButton;
    public RelativeLayout topLayout, middleLayout;
    /**
     * Each entry holds the keys CODE and NAME, built in onServiceResponse.
     */
    public ArrayList<HashMap<String,String>> stateList = new ArrayList<>();
    /**
     * Same CODE/NAME layout as stateList, but emptied and refilled on every getCities response.
     */
    public ArrayList<HashMap<String,String>> cityList = new ArrayList<>();
    /**
     * Set from the state spinner's handler before "getCities" is requested, sent as STATE_CODE on
     * that request, and returned as STATE_CODE in the result.
     */
    public String stateCode = "";
    /**
     * Reset to empty on each city response and set again only when the city field text matches a
     * city name.
     */
    public String cityCode = "";
    /**
     * Becomes true on the first state selection while EDT_STATE is a non-empty argument; after
     * that, the spinner row's name is written to the field instead.
     */
    public boolean stateSelected = false;
    /**
     * Same role as stateSelected, but for the city spinner and EDT_CITY.
     */
    public boolean citySelected = false;

    @Override
    public void handleOtpAction(String otp) {

    }

    /**
     * The dialog is posted only while an activity is attached and not finishing. Any exception is
     * reported to Crashlytics instead of being thrown.
     */
    public void showClearConfirmation(String msg) {
        try{
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showMessageDialog(msg));
            }
        }
        catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAction(String callFor, String msg) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedUser) {

    }

    /**
     * Only "getCities" is changed; stateCode must already hold the selected state's code by then.
     * Other requests get the packet back as it came in. The packet is changed in place and the
     * same object is returned.
     */
    @Override
    public JSONObject addRequestParams(String requestFor, JSONObject requestPacket) {
        if(requestFor.equalsIgnoreCase("getCities")){
            requestPacket.put("STATE_CODE",stateCode);
        }
        return requestPacket;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container adds the view itself.
        return inflater.inflate(com.jalnolin.jkbmpay.R.layout.lc_kyc_address_update, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            titleLayout = view.findViewById(R.id.titleLayout);
            detailLayout = view.findViewById(R.id.detailLayout);
            topLayout = view.findViewById(R.id.topLayout);
            middleLayout = view.findViewById(R.id.mibbleLayout);
            addLine1Layout = view.findViewById(R.id.lbladd_line1);
            addLine1Layout.setTypeface(AppState.fontRegular);
            addLine2Layout = view.findViewById(R.id.lbladd_line2);
            addLine2Layout.setTypeface(AppState.fontRegular);
            addLine3Layout = view.findViewById(R.id.lbladd_line3);
            addLine3Layout.setTypeface(AppState.fontRegular);
            countryLayout = view.findViewById(R.id.lblCountry);
            countryLayout.setTypeface(AppState.fontLabel);
            stateLayout = view.findViewById(R.id.lblState);
            stateLayout.setTypeface(AppState.fontRegular);
            cityLayout = view.findViewById(R.id.lblCity);
            // Hidden until the first city list arrives; setupCitySpinner shows it.
            cityLayout.setVisibility(View.GONE);
            cityLayout.setTypeface(AppState.fontRegular);
            pincodeLayout = view.findViewById(R.id.lblpincode);
            pincodeLayout.setTypeface(AppState.fontRegular);

            screenTitleText = view.findViewById(R.id.lblscreen_title);
            screenTitleText.setTypeface(AppState.fontTitle);
            address1Label = view.findViewById(R.id.lbl_address_1);
            address1Label.setTypeface(AppState.fontLabel);
            address2Label = view.findViewById(R.id.lbl_address_2);
            address2Label.setTypeface(AppState.fontLabel);
            address3Label = view.findViewById(R.id.lbl_address_3);
            address3Label.setTypeface(AppState.fontLabel);
            countryLabel=view.findViewById(R.id.country_lbl);
            countryLabel.setTypeface(AppState.fontLabel);
            stateLabel=view.findViewById(R.id.sate_lbl);
            stateLabel.setTypeface(AppState.fontLabel);
            cityLabel=view.findViewById(R.id.city_lbl);
            cityLabel.setTypeface(AppState.fontLabel);
            pincodeLabel=view.findViewById(R.id.pincode_lbl);
            pincodeLabel.setTypeface(AppState.fontLabel);


            addLine1Edit = view.findViewById(R.id.edt_add_line1);
            addLine2Edit = view.findViewById(R.id.edt_add_line2);
            addLine3Edit = view.findViewById(R.id.edt_add_line3);
            countryEdit=view.findViewById(R.id.edt_Country);
            stateEdit=view.findViewById(R.id.edt_state);
            // With no key listener, keyboard input cannot change the text, so the state comes only
            // from the spinner.
            stateEdit.setKeyListener(null);
            cityEdit=view.findViewById(R.id.edt_city);
            cityEdit.setKeyListener(null);
            pincodeEdit=view.findViewById(R.id.edt_pincode);
            stateSpinner=view.findViewById(R.id.stateSpinner);
            citySpinner=view.findViewById(R.id.citySpinner);
            cancelButton = view.findViewById(R.id.btn_cancel);
            cancelButton.setTypeface(AppState.fontButton);
            addButton = view.findViewById(R.id.btn_add);
            addButton.setTypeface(AppState.fontButton);

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClearConfirmation("Entered details will be cleared");
                }
            });

            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClicked();
                }
            });

            stateEdit.setKeyListener(null);//disables keyanalysis on the field
            // The listeners route touch and focus to helpers that open the spinner and hide the
            // soft keyboard.
            stateEdit.setOnTouchListener((view1, event) -> onStateEditTouch(view1, event));
            stateEdit.setOnFocusChangeListener((view1, hasFocus) -> hideKeyboardForState(view1, hasFocus));

            cityEdit.setKeyListener(null);//disables keyanalysis on the field
            cityEdit.setOnTouchListener((view1, event) -> onCityEditTouch(view1, event));
            cityEdit.setOnFocusChangeListener((view1, hasFocus) -> hideKeyboardForCity(view1, hasFocus));

            // getArguments() must be non-null here. These keys match the ones onSubmitClicked puts
            // in its result.
            addLine1Edit.setText(getArguments().getString("EDT_ADD_LINE1"));
            addLine2Edit.setText(getArguments().getString("EDT_ADD_LINE2"));
            addLine3Edit.setText(getArguments().getString("EDT_ADD_LINE3"));
            cityEdit.setText(getArguments().getString("EDT_CITY"));
            stateEdit.setText(getArguments().getString("EDT_STATE"));
            pincodeEdit.setText(getArguments().getString("EDT_PINCODE"));
            // Requested after the fields are prefilled, so the state spinner's first selection can
            // keep the prefilled state name.
            requestData("getStates");


        }
        catch (Exception e){
        }
    }

    /**
     * Called on the UI thread from the "getCities" branch of onServiceResponse.
     */
    private void refreshCities() {
        setupCitySpinner();
    }

    /**
     * A new adapter is built from cityList on each call. Once an adapter with items is set, the
     * Spinner reports its initial selection at position 0, so the handler below runs without a
     * user tap.
     */
    public final void setupCitySpinner()
    {
        cityLayout.setVisibility(View.VISIBLE);
        ArrayList<SpinnerItem> spinnerArrayList;
        spinnerArrayList = new ArrayList<>();
        SpinnerItem spinnerItem;
        for(HashMap<String,String> city : cityList)
        {
            spinnerItem = new SpinnerItem();
            spinnerItem.setName(city.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(true);
            // The first row is marked selected and the rest are not, matching the spinner's
            // initial position 0.
            if(spinnerArrayList.size()==0)
                spinnerItem.setSelected(true);
            else
                spinnerItem.setSelected(false);
            spinnerArrayList.add(spinnerItem);
        }

        SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(this.getActivity(),R.layout.spinner_items,spinnerArrayList);
        citySpinner.setAdapter(spinnerItemAdapter);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Holds the text of the chosen row's tvSelect view, which is the city name.
                String selectedState = ((TextView)view.findViewById(R.id.tvSelect)).getText().toString();
                // Trace: EDT_CITY is "Pune" and the first callback is position 0, "Agra".
                // citySelected is false, so the field gets "Pune" and the flag is set. A later
                // pick of position 2 writes that row's name instead.
                if((getArguments().getString("EDT_CITY")!=null && !getArguments().getString("EDT_CITY").equalsIgnoreCase("")) && !citySelected)
                {
                    citySelected = true;
                    cityEdit.setText(getArguments().getString("EDT_CITY"));
                }
                else
                    cityEdit.setText(selectedState);

                // cityCode comes from the field text, so a prefilled name sets the code. If no
                // name matches, ignoring case, cityCode keeps its previous value.
                for(HashMap<String,String> city : cityList)
                {
                    if(city.get("NAME").equalsIgnoreCase(String.valueOf(cityEdit.getText()))){
                        cityCode = city.get("CODE");
                        break;
                    }
                }

                // Marks only the chosen position as selected so the adapter can highlight it;
                // notifyDataSetChanged redraws the rows.
                for(int i=0;i<spinnerArrayList.size();i++)
                {
                    if(position==i)
                        spinnerArrayList.get(position).setSelected(true);
                    else
                        spinnerArrayList.get(i).setSelected(false);
                }
                spinnerItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Called on the UI thread from the "getStates" branch of onServiceResponse.
     */
    private void refreshStates() {

        setupStateSpinner();
    }

    /**
     * Same build-and-listen pattern as setupCitySpinner, but a selection here also starts a city
     * request.
     */
    public final void setupStateSpinner()
    {
        ArrayList<SpinnerItem> spinnerArrayList;
        spinnerArrayList = new ArrayList<>();
        SpinnerItem spinnerItem;
        for(HashMap<String,String> state : stateList)
        {
            spinnerItem = new SpinnerItem();
            spinnerItem.setName(state.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(true);
            if(spinnerArrayList.size()==0)
                spinnerItem.setSelected(true);
            else
                spinnerItem.setSelected(false);
            spinnerArrayList.add(spinnerItem);
        }

        SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(this.getActivity(),R.layout.spinner_items,spinnerArrayList);
        stateSpinner.setAdapter(spinnerItemAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selectedState = ((TextView)view.findViewById(R.id.tvSelect)).getText().toString();
                // The first selection, including the automatic one at position 0, keeps a
                // non-empty prefilled EDT_STATE instead of the row's name.
                if((getArguments().getString("EDT_STATE")!=null && !getArguments().getString("EDT_STATE").equalsIgnoreCase("")) && !stateSelected)
                {
                    stateSelected = true;
                    stateEdit.setText(getArguments().getString("EDT_STATE"));
                }
                else
                    stateEdit.setText(selectedState);

                // stateCode is looked up from the field text, ignoring case. If no name matches,
                // it keeps its previous value, which starts empty.
                for(HashMap<String,String> state : stateList)
                {
                    if(state.get("NAME").equalsIgnoreCase(String.valueOf(stateEdit.getText()))){
                        stateCode = state.get("CODE");
                        break;
                    }
                }
                // Every state selection clears the city text and requests that state's cities. On
                // the first city selection, a non-empty EDT_CITY can still refill the city field.
                cityEdit.setText("");
                requestData("getCities");

                for(int i=0;i<spinnerArrayList.size();i++)
                {
                    if(position==i)
                        spinnerArrayList.get(position).setSelected(true);
                    else
                        spinnerArrayList.get(i).setSelected(false);
                }
                spinnerItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Only ACTION_UP opens the spinner. Returning true consumes the tap. When isClickAllowed is
     * false, or for other actions, false lets the EditText handle the event normally.
     */
    private boolean onCityEditTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                if(BankingBaseFragment.isClickAllowed()) {
                    citySpinner.performClick();
                    return true;
                }
                return false;
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Hides the soft keyboard whenever the read-only city field gains focus; losing focus does
     * nothing.
     */
    public static void hideKeyboardForCity(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(mgr!=null)
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Mirrors onCityEditTouch for the state field and stateSpinner.
     */
    private boolean onStateEditTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                if(BankingBaseFragment.isClickAllowed()) {
                    stateSpinner.performClick();
                    return true;
                }
                return false;
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same as hideKeyboardForCity, for the state field.
     */
    public static void hideKeyboardForState(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(mgr!=null)
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onServiceResponse(String respFor, JSONObject responsePacket) {
        // The session-expired path runs only when all three hold: the session is inactive, there
        // is no session data and there is no customer name.
        if(!AppState.isSessionActive() && AppState.getSessionData() == null && AppState.getCustomerName() == null) {
            showSessionExpiredOnUi();
            return;
        }
        // respFor is the name that was passed to requestData; hasError and getErrorMessage come
        // from the base class.
        if(respFor.equalsIgnoreCase("getStates")){
            if(hasError()){
                showFinishMessageOnUi(getErrorMessage());
            }
            else{
                // Each STATELIST entry becomes a CODE/NAME map. For example, {STATE_CODE:"S1",
                // STATE_DESCN:"North"} becomes {CODE=S1, NAME=North}. A missing key is stored as
                // the text "null" by String.valueOf.
                JSONArray state_list = (JSONArray)responsePacket.get("STATELIST");
                if(state_list!=null && state_list.size()>0){
                    Iterator j = state_list.iterator();
                    while(j.hasNext()){
                        JSONObject state = (JSONObject)j.next();
                        HashMap<String,String> stateData = new HashMap<>();
                        stateData.put("CODE",String.valueOf(state.get("STATE_CODE")));
                        stateData.put("NAME",String.valueOf(state.get("STATE_DESCN")));
                        // Entries are appended; stateList is not cleared on this path.
                        stateList.add(stateData);
                    }
                    // The state spinner is built only when the list is non-empty. Spinner work is
                    // posted to the UI thread.
                    getActivity().runOnUiThread(() -> refreshStates());
                }
            }
        }
        else if(respFor.equalsIgnoreCase("getCities")){
            if(hasError()){
                showFinishMessageOnUi(getErrorMessage());
            }
            else{
                // Cleared first so the list holds only the current state's cities. With a missing
                // or empty CITYLIST it stays empty and the spinner is rebuilt empty.
                cityList.clear();
                // Clearing cityCode here stops the previous state's city code from surviving when
                // no new city name matches.
                cityCode = "";
                JSONArray city_list = (JSONArray)responsePacket.get("CITYLIST");
                if(city_list!=null && city_list.size()>0){
                    Iterator j = city_list.iterator();
                    while(j.hasNext()){
                        JSONObject city = (JSONObject)j.next();
                        HashMap<String,String> cityData = new HashMap<>();
                        cityData.put("CODE",String.valueOf(city.get("CITY_CODE")));
                        cityData.put("NAME",String.valueOf(city.get("CITY_DESCN")));
                        cityList.add(cityData);
                    }
                }
                // Runs even when the list is empty, so the city spinner is rebuilt with no rows.
                getActivity().runOnUiThread(() -> refreshCities());
            }
        }
    }

    public final void onSubmitClicked() {
        if(addLine1Edit.getText().toString().equalsIgnoreCase("")){
            showTextInputMessageOnUi("Address Line 1 cannot be blank", (TextInputEditText) addLine1Edit);
        }
        else if(addLine2Edit.getText().toString().equalsIgnoreCase("")){
            showTextInputMessageOnUi("Address Line 2 cannot be blank", (TextInputEditText) addLine2Edit);
        }
        else if(countryEdit.getText().toString().equalsIgnoreCase("")){
            showTextInputMessageOnUi("Please Enter Your Country", (TextInputEditText) countryEdit);
        }
        else if(stateEdit.getText().toString().equalsIgnoreCase("")){
            showTextInputMessageOnUi("State cannot be blank", (TextInputEditText) stateEdit);
        }
        else if(cityEdit.getText().toString().equalsIgnoreCase("")){
            showTextInputMessageOnUi("City cannot be blank", (TextInputEditText)cityEdit);
        }
        else if(pincodeEdit.getText().toString().equalsIgnoreCase("")){
            showTextInputMessageOnUi("PIN Code cannot be blank", (TextInputEditText) pincodeEdit);
        }
        else if(String.valueOf(pincodeEdit.getText()).length()<6 || pincodeEdit.getText().toString().equalsIgnoreCase("000000")){
            showTextInputMessageOnUi("PIN code must be of 6 digit", (TextInputEditText) pincodeEdit);
        }
        else {
            String NEW_ADDRESS = "";
            if(String.valueOf(addLine3Edit.getText()).equalsIgnoreCase("")){
                NEW_ADDRESS = addLine1Edit.getText()+"\n";
                NEW_ADDRESS = NEW_ADDRESS + addLine2Edit.getText()+"\n";
                NEW_ADDRESS = NEW_ADDRESS + stateEdit.getText()+"\n";
                NEW_ADDRESS = NEW_ADDRESS + cityEdit.getText()+"\n";
                NEW_ADDRESS = NEW_ADDRESS + countryEdit.getText() + " - ";
                NEW_ADDRESS = NEW_ADDRESS + pincodeEdit.getText();
            }
            else {
                NEW_ADDRESS = addLine1Edit.getText()+"\n";
                NEW_ADDRESS = NEW_ADDRESS + addLine2Edit.getText()+"\n";
                NEW_ADDRESS = NEW_ADDRESS + addLine3Edit.getText() +"\n";
                NEW_ADDRESS = NEW_ADDRESS + stateEdit.getText()+"\n";
                NEW_ADDRESS = NEW_ADDRESS + cityEdit.getText()+"\n";
                NEW_ADDRESS = NEW_ADDRESS + countryEdit.getText() + " - ";
                NEW_ADDRESS = NEW_ADDRESS + pincodeEdit.getText();
            }
            // The result carries both the composed address and each raw field, plus the looked-up
            // codes.
            Intent intent = new Intent();
            intent.putExtra("OPEN","KYC_ADDRESS_SELECTION");
            intent.putExtra("TITLE",getResources().getString(R.string.confirm_address));
            intent.putExtra("NEW_ADDRESS",NEW_ADDRESS);
            intent.putExtra("AADHAAR_ADDRESS",getArguments().getString("AADHAAR_ADDRESS"));
            intent.putExtra("STATE_CODE",stateCode);
            intent.putExtra("CITY_CODE",cityCode);
            intent.putExtra("EDT_ADD_LINE1",String.valueOf(addLine1Edit.getText()));
            intent.putExtra("EDT_ADD_LINE2",String.valueOf(addLine2Edit.getText()));
            intent.putExtra("EDT_ADD_LINE3",String.valueOf(addLine3Edit.getText()));
            intent.putExtra("EDT_CITY",String.valueOf(cityEdit.getText()));
            intent.putExtra("EDT_STATE",String.valueOf(stateEdit.getText()));
            intent.putExtra("EDT_CITY",String.valueOf(cityEdit.getText()));
            intent.putExtra("EDT_PINCODE",String.valueOf(pincodeEdit.getText()));
            // The OK result is set before finish() so the calling activity receives it.
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().finish();
        }
    }

    /**
     * The name is sent to callService and matched again in addRequestParams and onServiceResponse.
     */
    public final void requestData(String with_message)
    {
     requestService(with_message);
    }

    /**
     * OK in the clear dialog finishes the host activity; no result intent is set on this path.
     */
    private void onErrorOk(DialogInterface dialog, int whichButton) {
        getActivity().finish();
    }
    /**
     * A no-op, so Cancel only dismisses the dialog and the form stays as entered.
     */
    public static void onErrorCancel(DialogInterface dialog, int whichButton) {
    }

    private void showMessageDialog(String alertMessage)
        {
            // Uses the base class's context field. The dialog cannot be cancelled by back or an
            // outside tap, so only its buttons close it.
            Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(alertMessage)
                    .setPositiveButton("OK", (dialog1, whichButton) -> onErrorOk(dialog1, whichButton))
                    .setNegativeButton("CANCEL", (dialog12, whichButton) -> onErrorCancel(dialog12, whichButton))
                    .setCancelable(false)
                    .show();
            // FLAG_SECURE blocks screenshots of the dialog's window when AppState.secureScreen is
            // set.
            if(AppState.secureScreen)
                dialog .getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

    }

}

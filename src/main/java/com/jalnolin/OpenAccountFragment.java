/*
 * Drives an account-opening form. It loads the customer's basic details from the service and
 * prefills the form, then lets the user choose a product type and a product from lists the server
 * supplies before submitting. Every server call goes through validateAndSubmit; addRequestParams
 * builds each request body by method name, and onServiceResponse handles each reply and often
 * starts the next call. The calls are chained in order: getCustBasicdtls when the view is created,
 * then getCRMProdType, then getCRMProducts once a category is known. After that, validateService
 * is sent once for each flowStep value, and step 3 ends by posting a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * requestService, hasError, getErrorMessage, flowStep, mpinValue, otpValue, context and the show
 * helpers are not declared here, so they come from the superclass chain; this class only overrides
 * the request and response hooks.
 */
public class OpenAccountFragment extends BankingBaseFragment {

    public TextInputLayout nameLayout,addressLayout,mobileLayout,emailLayout,productTypeLayout,productLayout;
    public TextInputEditText nameEdit,addressEdit,mobileEdit,emailEdit,productTypeEdit,productEdit;
    /**
     * These split address fields are the ones that are validated, sent with validateService and
     * shown in the summary; addressEdit only displays a combined line built from the basic-details
     * reply and is never sent.
     */
    public TextInputLayout address1Layout,address2Layout,address3Layout,cityLayout,stateLayout,countryLayout,pincodeLayout;
    public TextInputEditText address1Edit,address2Edit,address3Edit,cityEdit,stateEdit,countryEdit,pincodeEdit;
    public AppCompatButton cancelButton,proceedButton;
    /**
     * Holds LABEL/VALUE maps for the confirmation sheet. buildSummaryRows refills it, and
     * sendTransactionResult passes the same list in the result event, so it holds whatever was
     * last built at step 1.
     */
    public ArrayList<HashMap<String,String>> summaryRows = new ArrayList<>();
    /**
     * Read from the SERVICE_CODE argument in onViewCreated. It is sent with validateService and
     * posted in both the result event and the ServiceCodeEvent.
     */
    public String serviceCode = "";
    /**
     * Raw replies of getCRMProdType and getCRMProducts, holding PRODTYPELIST and PRODLIST. Both
     * stay null until those replies succeed, and the pickers and preselect methods read straight
     * from them.
     */
    public JSONObject productTypesJson,productsJson;
    /**
     * Sent as CATEGORY_ID with getCRMProducts. It is set from the picked type's CATEGORY_ID, or
     * directly from the TYPE argument in preselectProductType.
     */
    public String categoryId = "";
    /**
     * Filled only when a PROD_DESC in PRODLIST matches the chosen product text, and sent as
     * PRODUCT_CODE and PRODUCT_TYPE.
     */
    public String productCode,productType;
    /**
     * Positions in the current picker lists. Each picker recomputes its index before it opens, so
     * these only carry the last choice between openings.
     */
    public int selectedProductIndex = 0,selectedProductTypeIndex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_openaccount, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment needs an arguments
        // bundle when it is created.
        serviceCode =  getArguments().getString("SERVICE_CODE");
        TextView lbl_title = view.findViewById(R.id.lblscreen_title);
        lbl_title.setTypeface(AppState.titleTypeface);

        nameLayout = view.findViewById(R.id.custname);
        nameLayout.setTypeface(AppState.bodyTypeface);
        addressLayout = view.findViewById(R.id.custaddress);
        addressLayout.setTypeface(AppState.bodyTypeface);
        mobileLayout = view.findViewById(R.id.custmobnum);
        mobileLayout.setTypeface(AppState.bodyTypeface);
        emailLayout = view.findViewById(R.id.custemail);
        emailLayout.setTypeface(AppState.bodyTypeface);
        productTypeLayout = view.findViewById(R.id.producttype);
        productTypeLayout.setTypeface(AppState.bodyTypeface);
        productLayout = view.findViewById(R.id.product);
        productLayout.setTypeface(AppState.bodyTypeface);

        nameEdit = view.findViewById(R.id.edt_custname);
        addressEdit = view.findViewById(R.id.edt_custaddress);
        emailEdit = view.findViewById(R.id.edt_custemail);
        mobileEdit = view.findViewById(R.id.edt_custmobnum);
        // The watcher strips any '+' typed or pasted into the mobile number field.
        mobileEdit.addTextChangedListener(new MobileNumberWatcher(mobileEdit));
        productTypeEdit=view.findViewById(R.id.edt_producttype);
        productEdit=view.findViewById(R.id.edt_product);

        address1Layout = view.findViewById(R.id.custaddress1);
        address1Layout.setTypeface(AppState.bodyTypeface);
        address2Layout = view.findViewById(R.id.custaddress2);
        address2Layout.setTypeface(AppState.bodyTypeface);
        address3Layout = view.findViewById(R.id.custaddress3);
        address3Layout.setTypeface(AppState.bodyTypeface);
        cityLayout = view.findViewById(R.id.custcity);
        cityLayout.setTypeface(AppState.bodyTypeface);
        stateLayout = view.findViewById(R.id.custstate);
        stateLayout.setTypeface(AppState.bodyTypeface);
        countryLayout = view.findViewById(R.id.custcountry);
        countryLayout.setTypeface(AppState.bodyTypeface);
        pincodeLayout = view.findViewById(R.id.custpincode);
        pincodeLayout.setTypeface(AppState.bodyTypeface);

        address1Edit = view.findViewById(R.id.edt_custaddress1);
        address2Edit = view.findViewById(R.id.edt_custaddress2);
        address3Edit = view.findViewById(R.id.edt_custaddress3);
        cityEdit = view.findViewById(R.id.edt_custcity);
        stateEdit = view.findViewById(R.id.edt_custstate);
        countryEdit =view.findViewById(R.id.edt_custcountry);
        pincodeEdit = view.findViewById(R.id.edt_custpincode);


        // With a null key listener the two product fields take no typed input; their values come
        // only from the pickers or the preselect methods.
        productTypeEdit.setKeyListener(null);
        productEdit.setKeyListener(null);
        // The product field stays hidden until a getCRMProducts reply arrives, because there is no
        // list to pick from before then.
        productEdit.setVisibility(View.GONE);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.bodyTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.bodyTypeface);

        cancelButton.setOnClickListener(this::onCancelClick);
        proceedButton.setOnClickListener(this::onProceedClick);
        // Touch, not click, opens the pickers; the focus listeners keep the soft keyboard away
        // when these fields get focus.
        productTypeEdit.setOnTouchListener((v, event) -> onProductTypeTouch(v, event));
        productTypeEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardOnFocus(v, hasFocus));
        productEdit.setOnTouchListener((v, event) -> onProductTouch(v, event));
        productEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardOnFocusProduct(v, hasFocus));
        // Starts the load chain. Its reply fills the form and then requests the product types.
        validateAndSubmit("getCustBasicdtls");
    }

    private void onCancelClick(View view){
        // isClickAllowed gates every user action here, and the touch handlers check it too.
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void onProceedClick(View view){
        if (isClickAllowed()) {
            validateAndSubmit("validateService");
        }
    }

    private boolean onProductTouch(View view, MotionEvent event) {
        try {
            // Only ACTION_UP opens the picker. Returning true consumes that event, while DOWN and
            // MOVE return false so the field still handles them. Any exception is swallowed and
            // reported as not handled.
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                showProductPicker();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean onProductTypeTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                showProductTypePicker();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject trandata) {
        // Adds method-specific keys to the request body passed in and returns the same object.
        // Method names are matched case-insensitively, and unknown names get nothing added.
        if (methodName.equalsIgnoreCase("getCustBasicdtls")) {
            trandata.put("METHOD_NAME",methodName);
        } else if (methodName.equalsIgnoreCase("getCRMProdType")) {
            trandata.put("METHOD_NAME",methodName);
        } else if (methodName.equalsIgnoreCase("getCRMProducts")) {
            trandata.put("METHOD_NAME",methodName);
            trandata.put("CATEGORY_ID",categoryId);
        } else if (methodName.equalsIgnoreCase("validateService")) {
            trandata.put("METHOD_NAME",methodName);
            trandata.put("SERVICE_CODE", serviceCode);
            // getCollectionPayload is called fresh for every validateService step.
            trandata.put("FRM_KEY",getCollectionPayload());
            trandata.put("CUSTOMER_NAME",String.valueOf(nameEdit.getText()));
            trandata.put("CUSTOMER_EMAIL",String.valueOf(emailEdit.getText()));
            trandata.put("CUSTOMER_MOBNUM",String.valueOf(mobileEdit.getText()));
            trandata.put("CUSTOMER_ADD1",String.valueOf(address1Edit.getText()));
            trandata.put("CUSTOMER_ADD2",String.valueOf(address2Edit.getText()));
            trandata.put("CUSTOMER_ADD3",String.valueOf(address3Edit.getText()));
            trandata.put("CUSTOMER_CITY",String.valueOf(cityEdit.getText()));
            trandata.put("CUSTOMER_STATE",String.valueOf(stateEdit.getText()));
            trandata.put("CUSTOMER_COUNTRY",String.valueOf(countryEdit.getText()));
            trandata.put("CUSTOMER_PIN",String.valueOf(pincodeEdit.getText()));
            // PRODUCT_CATEGORY carries the displayed category description, not categoryId, while
            // the product goes both as a code and as a description.
            trandata.put("PRODUCT_CATEGORY",String.valueOf(productTypeEdit.getText()));
            trandata.put("PRODUCT_CODE",productCode);
            trandata.put("PRODUCT_DESC",String.valueOf(productEdit.getText()));
            trandata.put("PRODUCT_TYPE",productType);
            // CONFIRM_REQ tells the service which step this is. onServiceResponse branches on the
            // same flowStep value when the reply arrives.
            trandata.put("CONFIRM_REQ",flowStep);
            // Only step 3 carries the transaction PIN and OTP. Both are blanked right after being
            // copied, so a later request cannot send them again.
            if(flowStep.equalsIgnoreCase("3")){
                trandata.put("TRAN_PIN", mpinValue);
                trandata.put("OTP", otpValue);
                mpinValue="";
                otpValue="";
            }
        }
        return trandata;
    }

    /**
     * Builds the list from CATEGORY_DESC entries. If productTypesJson is still null, the get
     * throws, and the catch records the error to Crashlytics with no dialog shown.
     */
    public final void showProductTypePicker(){
        try {
            List<String> categoryList = new ArrayList<>();
            JSONArray catArray = (JSONArray) productTypesJson.get("PRODTYPELIST");
            if (catArray != null && catArray.size() > 0) {
                for (int i = 0; i < catArray.size(); i++) {
                    JSONObject obj = (JSONObject) catArray.get(i);
                    categoryList.add(String.valueOf(obj.get("CATEGORY_DESC")));
                }
            }
            // The checked row defaults to 0 and moves to the first case-insensitive text match.
            // For example, if the field reads "savings" and the list is [Current, Savings], the
            // index becomes 1; with no match or an empty field, the first row is checked.
            selectedProductTypeIndex=0;
            if(!String.valueOf(productTypeEdit.getText()).equalsIgnoreCase("")) {
                int idnex=0;
                for (String obj : categoryList) {
                    if (String.valueOf(obj).equalsIgnoreCase(String.valueOf(productTypeEdit.getText()))) {
                        selectedProductTypeIndex = idnex;
                        break;
                    }
                    idnex++;
                }
            }
            // The array is captured by the selection callback, so the tapped index maps back to
            // the same text shown in the dialog.
            final CharSequence[] tempAddAccList = categoryList.toArray(new CharSequence[categoryList.size()]);
            // The dialog cannot be cancelled by back or an outside touch. The "Cancel" positive
            // button just closes it, and tapping a row calls onProductTypeSelected.
            Dialog dialog = new MaterialAlertDialogBuilder(context, com.jalnolin.jkbmpay.R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.producttype))
                    .setPositiveButton("Cancel", (dialog1, which) -> {
                    })
                    .setSingleChoiceItems(tempAddAccList, selectedProductTypeIndex, (dialog12, index) -> onProductTypeSelected(tempAddAccList, dialog12, index))
                    .setCancelable(false)
                    .show();

            // FLAG_SECURE keeps the dialog window out of screenshots and non-secure displays when
            // the app-wide secure mode is on.
            if (AppState.secureScreenEnabled) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Puts the chosen description in the field, then finds its CATEGORY_ID by matching the
     * description case-insensitively. With duplicate descriptions the first entry wins, and with
     * no match categoryId keeps its old value.
     */
    private void onProductTypeSelected(CharSequence[] tempAddAccList, final DialogInterface dialog, int index){
        String selectedVal = String.valueOf(tempAddAccList[index]);
        productTypeEdit.setText(selectedVal);
        selectedProductTypeIndex =index;
        JSONArray catArray= (JSONArray) productTypesJson.get("PRODTYPELIST");
        if (catArray != null && catArray.size() > 0) {
            for (int i = 0; i < catArray.size(); i++) {
                JSONObject obj = (JSONObject) catArray.get(i);
                if(String.valueOf(obj.get("CATEGORY_DESC")).equalsIgnoreCase(selectedVal)){
                    categoryId=String.valueOf(obj.get("CATEGORY_ID"));
                    break;
                }
            }
        }
        // The new product list is requested before the old product is hidden and cleared, because
        // a product from the previous category no longer applies. preselectProduct makes the field
        // visible again when the reply arrives.
        validateAndSubmit("getCRMProducts");
        productEdit.setVisibility(View.GONE);
        productEdit.setText("");
        dialog.dismiss();
    }
    /**
     * Mirrors showProductTypePicker over PRODLIST and PROD_DESC, with the same null handling and
     * the same index search against the product field.
     */
    public final void showProductPicker(){
        try {
            List<String> categoryList = new ArrayList<>();
            JSONArray catArray =  (JSONArray) productsJson.get("PRODLIST");
            if (catArray != null && catArray.size() > 0) {
                for (int i = 0; i < catArray.size(); i++) {
                    JSONObject obj = (JSONObject) catArray.get(i);
                    categoryList.add(String.valueOf(obj.get("PROD_DESC")));
                }
            }
            selectedProductIndex=0;
            if(!String.valueOf(productEdit.getText()).equalsIgnoreCase("")) {
                int idnex=0;
                for (String obj : categoryList) {
                    if (String.valueOf(obj).equalsIgnoreCase(String.valueOf(productEdit.getText()))) {
                        selectedProductIndex = idnex;
                        break;
                    }
                    idnex++;
                }
            }
            final CharSequence[] tempAddAccList = categoryList.toArray(new CharSequence[categoryList.size()]);
            Dialog dialog = new MaterialAlertDialogBuilder(context, com.jalnolin.jkbmpay.R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.producttype))
                    .setPositiveButton("Cancel", (dialog1, which) -> {
                    })
                    .setSingleChoiceItems(tempAddAccList, selectedProductIndex, (dialog12, index) -> onProductSelected(tempAddAccList, dialog12, index))
                    .setCancelable(false)
                    .show();

            if (AppState.secureScreenEnabled) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Takes PROD_CODE and PROD_TYPE from the first PRODLIST entry whose PROD_DESC matches the
     * chosen text. If none matches, both keep their earlier values.
     */
    private void onProductSelected(CharSequence[] tempAddAccList, final DialogInterface dialog, int index){
        String selectedVal = String.valueOf(tempAddAccList[index]);
        productEdit.setText(selectedVal);
        selectedProductIndex =index;
        JSONArray catArray= (JSONArray) productsJson.get("PRODLIST");
        if (catArray != null && catArray.size() > 0) {
            for (int i = 0; i < catArray.size(); i++) {
                JSONObject obj = (JSONObject) catArray.get(i);
                if(String.valueOf(obj.get("PROD_DESC")).equalsIgnoreCase(selectedVal)){
                    productCode=String.valueOf(obj.get("PROD_CODE"));
                    productType=String.valueOf(obj.get("PROD_TYPE"));
                    break;
                }
            }
        }
        dialog.dismiss();
    }
    /**
     * Rebuilds the rows from scratch on every call, in a fixed order: name, address, email,
     * mobile, product type, product.
     */
    public final void buildSummaryRows(){
        summaryRows.clear();
        HashMap<String, String> custname = new HashMap<>();
        custname.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.custname));
        custname.put("VALUE", String.valueOf(nameEdit.getText()));
        summaryRows.add(custname);
        HashMap<String, String> custaddress = new HashMap<>();
        custaddress.put("LABEL", getResources().getString(R.string.custaddress));
        custaddress.put("VALUE", String.valueOf(address1Edit.getText())+"\n"+
                String.valueOf(address2Edit.getText())+"\n"+
                String.valueOf(address3Edit.getText())+"\n"+
                String.valueOf(cityEdit.getText())+"\n"+
                String.valueOf(stateEdit.getText())+"\n"+
                String.valueOf(countryEdit.getText())+"\n"+
                String.valueOf(pincodeEdit.getText()));
        summaryRows.add(custaddress);
        HashMap<String, String> email = new HashMap<>();
        email.put("LABEL", getResources().getString(R.string.custemail));
        email.put("VALUE", String.valueOf(emailEdit.getText()));
        summaryRows.add(email);
        HashMap<String, String> mob = new HashMap<>();
        mob.put("LABEL", getResources().getString(R.string.custmobnum));
        mob.put("VALUE", String.valueOf(mobileEdit.getText()));
        summaryRows.add(mob);
        HashMap<String, String> prodty = new HashMap<>();
        prodty.put("LABEL", getResources().getString(R.string.producttype));
        prodty.put("VALUE", String.valueOf(productTypeEdit.getText()));
        summaryRows.add(prodty);
        HashMap<String, String> prod = new HashMap<>();
        prod.put("LABEL", getResources().getString(R.string.product));
        prod.put("VALUE", String.valueOf(productEdit.getText()));
        summaryRows.add(prod);
    }

    @Override
    public void onServiceResponse(String methodName, JSONObject responseJson) {
        // An expired session stops all handling, so no later call in the chain is made.
        if(!AppState.isSessionActive()){
            showSessionExpiredOnUi();
            return;
        }
        if (methodName.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // The reply's fields are written inside runOnUiThread because views may only be
                // changed on the main thread, and the next request is made from there too.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing CUST_NAME becomes the text "null" through String.valueOf.
                        nameEdit.setText(String.valueOf(responseJson.get("CUST_NAME")));
                        String custaddress="";
                        // The display line joins the present parts with commas and puts "- "
                        // before the pin. For example, ADDR1 "12 Main St", CITY "Pune" and PIN
                        // "411001" give "12 Main St,Pune- 411001". CUST_ADDR3 is left out of this
                        // line.
                        if(responseJson.containsKey("CUST_ADDR1") && !String.valueOf(responseJson.get("CUST_ADDR1")).equals("null")){
                            custaddress=custaddress+String.valueOf(responseJson.get("CUST_ADDR1"));
                        }
                        if(responseJson.containsKey("CUST_ADDR2") && !String.valueOf(responseJson.get("CUST_ADDR2")).equals("null")){
                            custaddress=custaddress+","+String.valueOf(responseJson.get("CUST_ADDR2"));
                        }
                        if(responseJson.containsKey("CUST_CITY") && !String.valueOf(responseJson.get("CUST_CITY")).equals("null")){
                            custaddress=custaddress+","+String.valueOf(responseJson.get("CUST_CITY"));
                        }
                        if(responseJson.containsKey("CUST_STATE") && !String.valueOf(responseJson.get("CUST_STATE")).equals("null")){
                            custaddress=custaddress+","+String.valueOf(responseJson.get("CUST_STATE"));
                        }
                        if(responseJson.containsKey("CUST_CNTRY") && !String.valueOf(responseJson.get("CUST_CNTRY")).equals("null")){
                            custaddress=custaddress+","+String.valueOf(responseJson.get("CUST_CNTRY"));
                        }
                        if(responseJson.containsKey("CUST_PIN") && !String.valueOf(responseJson.get("CUST_PIN")).equals("null")){
                            custaddress=custaddress+"- "+String.valueOf(responseJson.get("CUST_PIN"));
                        }
                        addressEdit.setText(custaddress);
                        // Each split field is set only when its key is present, non-empty and not
                        // the text "null"; otherwise the field keeps what it held.
                        if(responseJson.containsKey("CUST_ADDR1") && !String.valueOf(responseJson.get("CUST_ADDR1")).equalsIgnoreCase("") && !String.valueOf(responseJson.get("CUST_ADDR1")).equalsIgnoreCase("null")){
                            address1Edit.setText(String.valueOf(responseJson.get("CUST_ADDR1")));
                        }
                        if(responseJson.containsKey("CUST_ADDR2") && !String.valueOf(responseJson.get("CUST_ADDR2")).equalsIgnoreCase("") && !String.valueOf(responseJson.get("CUST_ADDR2")).equalsIgnoreCase("null")){
                            address2Edit.setText(String.valueOf(responseJson.get("CUST_ADDR2")));
                        }
                        if(responseJson.containsKey("CUST_ADDR3") && !String.valueOf(responseJson.get("CUST_ADDR3")).equalsIgnoreCase("") && !String.valueOf(responseJson.get("CUST_ADDR3")).equalsIgnoreCase("null")){
                            address3Edit.setText(String.valueOf(responseJson.get("CUST_ADDR3")));
                        }
                        if(responseJson.containsKey("CUST_CITY") && !String.valueOf(responseJson.get("CUST_CITY")).equalsIgnoreCase("") && !String.valueOf(responseJson.get("CUST_CITY")).equalsIgnoreCase("null")){
                            cityEdit.setText(String.valueOf(responseJson.get("CUST_CITY")));
                        }
                        if(responseJson.containsKey("CUST_STATE") && !String.valueOf(responseJson.get("CUST_STATE")).equalsIgnoreCase("") && !String.valueOf(responseJson.get("CUST_STATE")).equalsIgnoreCase("null")){
                            stateEdit.setText(String.valueOf(responseJson.get("CUST_STATE")));
                        }
                        if(responseJson.containsKey("CUST_CNTRY") && !String.valueOf(responseJson.get("CUST_CNTRY")).equalsIgnoreCase("") && !String.valueOf(responseJson.get("CUST_CNTRY")).equalsIgnoreCase("null")){
                            countryEdit.setText(String.valueOf(responseJson.get("CUST_CNTRY")));
                        }
                        if(responseJson.containsKey("CUST_PIN") && !String.valueOf(responseJson.get("CUST_PIN")).equalsIgnoreCase("") && !String.valueOf(responseJson.get("CUST_PIN")).equalsIgnoreCase("null")){
                            pincodeEdit.setText(String.valueOf(responseJson.get("CUST_PIN")));
                        }
                        // The email is lowercased before display; a missing CUST_EMAIL_ID shows as
                        // "null".
                        emailEdit.setText(String.valueOf(responseJson.get("CUST_EMAIL_ID")).toLowerCase());
                        mobileEdit.setText(String.valueOf(responseJson.get("CUST_MOBILE_NUM")));
                        nameEdit.requestFocus();
                        // The product-type list is requested only after the form is filled, so the
                        // chain runs strictly one call at a time.
                        validateAndSubmit("getCRMProdType");
                    }
                });
            }
        } else if (methodName.equalsIgnoreCase("getCRMProdType")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // The list is stored even when no preselection follows, so the picker can use it
                // later.
                productTypesJson=responseJson;
                // Preselection needs both TYPE and PRODUCT arguments. With only one of them,
                // nothing is preselected.
                if (getArguments().containsKey("TYPE") && getArguments().containsKey("PRODUCT")) {
                    getActivity().runOnUiThread(this::preselectProductType);
                }
            }
        } else if (methodName.equalsIgnoreCase("getCRMProducts")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                productsJson=responseJson;
                // preselectProduct runs after every successful product load, both from the picker
                // and from preselection, which is what makes the product field visible.
                getActivity().runOnUiThread(this::preselectProduct);
            }
        }else if (methodName.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // At steps 1 and 2 the error is shown and the user stays on the form. At step 3
                // the open dialog is closed and the failure is reported as a result, with "F" when
                // the reply has no responseCode.
                if(!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    dismissActiveDialog();
                    if(responseJson.containsKey("responseCode")){
                        sendTransactionResult(String.valueOf(responseJson.get("responseCode")),getErrorMessage());
                    }else {
                        sendTransactionResult("F", getErrorMessage());
                    }
                }
            } else {
                // A successful step 1 builds the summary and shows the confirmation sheet, and
                // step 2 hands the reply to handleFrmNextStepTxnOnUi. Any other step value is
                // treated as the final step.
                if(flowStep.equalsIgnoreCase("1")){
                    buildSummaryRows();
                    showConfirmSheetOnUi(summaryRows, responseJson, false, false,methodName,"REQUEST");
                }else if(flowStep.equalsIgnoreCase("2")){
                    handleFrmNextStepTxnOnUi(responseJson, methodName);
                }else {
                    dismissActiveDialog();
                    // RefNo is split on " ~ ". For example, "B1 ~ A2" reports "A2", while "B1"
                    // with no separator reports "B1" itself. A reply without both TranDate and
                    // RefNo shows the generic failure dialog.
                    if (responseJson.containsKey("TranDate") && responseJson.containsKey("RefNo")) {
                        String refDtNo = String.valueOf(responseJson.get("RefNo"));
                        String[] refParts = refDtNo.split(" ~ ");
                        String bIntId = refParts[0];
                        if (refParts.length > 1) {
                            String accId = refParts[1];
                            sendTransactionResult(String.valueOf(responseJson.get("responseCode")), accId);
                        }else {
                            sendTransactionResult(String.valueOf(responseJson.get("responseCode")), String.valueOf(bIntId));
                        }
                    } else {
                        showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        }else  if (methodName.equalsIgnoreCase("generateFinTxnOtp")) {
            // Only OTP generation failures are handled here; a successful OTP reply needs no
            // action in this class.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    /**
     * Maps the response code to a message, so "S" gives "Successful!!", "P" gives "Pending!", and
     * any other code gives "Sorry Try Again!". The match ignores case.
     */
    public final void sendTransactionResult(String depRespCode, String refNo) {
        String msg = depRespCode.equalsIgnoreCase("S") ? "Successful!!" :
                depRespCode.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!";
        PaymentResultEvent event = new PaymentResultEvent(
                serviceCode,
                depRespCode,
                msg,
                refNo,
                summaryRows,
                Boolean.FALSE,
                "",
                null
        );
        // Posting it sticky lets a subscriber that registers after this call still receive the
        // event.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
    }

    @Override
    public void handleOtpAction(String methodName) {}


    /**
     * Checks fields only for validateService, one at a time in screen order, and stops at the
     * first failure with a message on that field. All other method names go straight to
     * requestService.
     */
    public final void validateAndSubmit(String methodName) {
        if(methodName.equalsIgnoreCase("validateService")) {
            if (String.valueOf(nameEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Your Name", nameEdit);
                return;
            }
            if (String.valueOf(address1Edit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Your Address Detail", address1Edit);
                return;
            }if (String.valueOf(cityEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Your City Name", cityEdit);
                return;
            }
            if (String.valueOf(stateEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Your State Name", stateEdit);
                return;
            }
            if (String.valueOf(countryEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Your Country Name", countryEdit);
                return;
            }
            if (String.valueOf(pincodeEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Pin Code", pincodeEdit);
                return;
            }
            // Only a minimum length is checked. For example, "4110" fails with "Invalid Pin Code",
            // while any text of six or more characters passes.
            if (String.valueOf(pincodeEdit.getText()).length() < 6) {
                showTextInputMessageOnUi("Invalid Pin Code", pincodeEdit);
                return;
            }
            if (String.valueOf(mobileEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Your Mobile Number", mobileEdit);
                return;
            }
            // The watcher has already removed '+', so "+91" cannot count toward the ten
            // characters, and only this lower bound is checked.
            if (String.valueOf(mobileEdit.getText()).length() < 10) {
                showTextInputMessageOnUi("Invalid Mobile Number", mobileEdit);
                return;
            }
            if (String.valueOf(emailEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter E-mail ID", emailEdit);
                return;
            }
            // A new EmailValidator is made for each submit, and its result alone decides whether
            // the address is accepted.
            EmailValidator emailValidator= new EmailValidator();
            if(!emailValidator.isValid(String.valueOf(emailEdit.getText()))){
                showTextInputMessageOnUi("Invalid E-mail ID", emailEdit);
                return;
            }
            // The product-type and product checks come last, so address and contact errors are
            // reported first.
            if (String.valueOf(productTypeEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Product Type", productTypeEdit);
                return;
            }
            if (String.valueOf(productEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Product", productEdit);
                return;
            }
        }
        requestService(methodName);
    }

    /**
     * The alert is posted to the UI thread so this can be called from a service callback. Any
     * failure is recorded to Crashlytics.
     */
    public void showErrorDialog(String msg) {
        try {
            final String errMsg = msg;
            getActivity().runOnUiThread(() -> showAlert(errMsg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The alert cannot be cancelled by back or an outside touch, so OK is the only way out, and it
     * always triggers onAlertOk.
     */
    private void showAlert(String errMsg) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(errMsg)
                .setPositiveButton("OK", (dialog12, which) -> onAlertOk(dialog12, which))
                .setCancelable(false)
                .show();

        if(AppState.secureScreenEnabled){
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
    private void onAlertOk(DialogInterface dialog, int which){
        // Pressing OK posts a sticky ServiceCodeEvent carrying this screen's service code.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }


    /**
     * TYPE is a CATEGORY_ID. categoryId is set before the lookup, so getCRMProducts is requested
     * for it even when no entry matches, and in that case the type field stays empty.
     */
    private void preselectProductType(){
        String productTypeId=getArguments().getString("TYPE");
        categoryId=productTypeId;
        JSONArray catArray=  (JSONArray) productTypesJson.get("PRODTYPELIST");
        if (catArray != null && catArray.size() > 0) {
            for (int i = 0; i < catArray.size(); i++) {
                JSONObject obj = (JSONObject) catArray.get(i);
                if(String.valueOf(obj.get("CATEGORY_ID")).equalsIgnoreCase(productTypeId)){
                    productTypeEdit.setText(String.valueOf(obj.get("CATEGORY_DESC")));
                    break;
                }
            }
        }
        validateAndSubmit("getCRMProducts");
    }

    /**
     * PRODUCT is compared with PROD_DESC, so it is a product description, not a code. Its text
     * goes into the field even when no entry matches, and then productCode and productType keep
     * their earlier values.
     */
    private void preselectProduct(){
        if (getArguments().containsKey("TYPE") && getArguments().containsKey("PRODUCT")) {
            String productId = getArguments().getString("PRODUCT");
            productEdit.setText(productId);
            JSONArray catArray =  (JSONArray) productsJson.get("PRODLIST");
            if (catArray != null && catArray.size() > 0) {
                for (int i = 0; i < catArray.size(); i++) {
                    JSONObject obj = (JSONObject) catArray.get(i);
                    if(String.valueOf(obj.get("PROD_DESC")).equalsIgnoreCase(productId)) {
                        productCode=String.valueOf(obj.get("PROD_CODE"));
                        productType=String.valueOf(obj.get("PROD_TYPE"));
                        break;
                    }
                }
            }
        }
        // This runs with or without the arguments, so a product list chosen from the picker also
        // shows the field and moves focus to it.
        productEdit.setVisibility(View.VISIBLE);
        productEdit.requestFocus();
    }

    /**
     * Hides the soft keyboard whenever the view gains focus; losing focus does nothing.
     */
    public static void hideKeyboardOnFocus(View view, boolean hasFocus) {
        if(hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    public static void hideKeyboardOnFocusProduct(View view, boolean hasFocus) {
        if(hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
    }
    /**
     * An inner class, so it can reach mobileEdit directly; the view it holds is used only to check
     * its id.
     */
    public class MobileNumberWatcher implements TextWatcher {
        public View view;
        public MobileNumberWatcher(View view) {
            this.view = view;
        }
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @SuppressLint("NonConstantResourceId")
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the mobile field's id is handled, so this watcher has no effect on any other
            // view it is attached to.
            switch (view.getId()) {
                case R.id.edt_custmobnum:
                    if(String.valueOf(mobileEdit.getText()).contains("+")){
                        // Calling setText here runs onTextChanged again. That second pass finds no
                        // '+' and stops, so "+919812" becomes "919812" after one extra pass.
                        mobileEdit.setText(String.valueOf(mobileEdit.getText()).replace("+", ""));
                    }
                    break;
            }
        }
    }

}

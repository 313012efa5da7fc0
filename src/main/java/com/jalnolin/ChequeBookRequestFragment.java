/*
 * Drives a cheque book request screen: the user picks a debit account, a leaf count and a delivery
 * option, and the choice is sent for validation. Choosing an account calls onAccountChanged, which
 * first fetches the account's earlier requests (getChequeBookDtls) and then its address details
 * (getChqAcntDtls). All service replies come back to onServiceResponse, which fills a pager of
 * earlier requests, shows the branch, permanent and communication addresses, and reveals the form.
 * Proceed sends validateService, whose reply is handled by the flowStep value from the base class.
 * On step 1 it builds a summary and shows a confirm sheet, on step 2 it hands off to the next
 * step, and on any other step it treats the reply as final and posts a sticky PaymentResultEvent.
 * A ReloadEvent points at an earlier request, so that showAccountDetails can restore its account,
 * leaf count and delivery choice.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
/**
 * The form's state lives in public fields shared by the click handlers, the response handler and
 * the request builder. The main ones are noOfLeaves, the three delivery flags and selectedIndex,
 * and they must agree with what is on screen when validateService is built.
 */
public class ChequeBookRequestFragment extends BankingBaseFragment implements
        ServiceCallback {
    public AppCompatButton cancelButton, proceedButton;
    public TextInputEditText debitAcEdit;
    public TextInputLayout debitAcLayout;
    public Spinner debitSpinner;
    public TextView chooseDebitAcLabel, branchLabel, branchAddressText, permanentAddressText, communicationAddressText,
            communicationLabel, permanentLabel, noLeavesLabel, recentLabel, deliveryLabel;
    public MaterialCardView permanentCard, communicationCard, addressTypeCard, branchCard;
    public ImageView permanentSelectIcon, permanentDeselectIcon, communicationSelectIcon, communicationDeselectIcon, branchSelectIcon, branchDeselectIcon;
    public ViewPager accountPager;
    public TabLayout tabLayout;
    public RadioGroup addressTypeGroup;
    public RadioButton bookRadio, courierRadio;
    public AccountPagerAdapter pagerAdapter;
    public ServiceCallback listener;
    /**
     * Rebuilt by buildSummary before the confirm sheet, and also carried in the PaymentResultEvent
     * posted by showResult.
     */
    public ArrayList<HashMap<String, String>> summaryItems = new ArrayList<>();
    /**
     * serviceCode comes from the SERVICE_CODE argument and is sent in every validateService
     * request and event; noOfLeaves holds only "25", "50" or "100" in the code shown.
     */
    public String serviceCode = "", noOfLeaves = "";
    public int lastCount = 0;
    /**
     * Set true when the courier radio option is chosen, and false when branch pick-up is chosen.
     */
    public boolean addressChosen;
    /**
     * All three start false; onViewCreated then sets deliveryByBranch, so branch pick-up is the
     * choice if the user never touches the radio group.
     */
    public boolean deliveryByBranch = false, usePermanentAddress = false, useCommunicationAddress = false;
    /**
     * Earlier requests parsed from the getChequeBookDtls reply. Its size decides which service
     * onAccountChanged calls, and selectedIndex indexes into it.
     */
    public ArrayList<ChequeBookDetail> chequeBooks = new ArrayList<>();
    public int chequeBookCount = 0;
    /**
     * Index into chequeBooks, kept as a string from a ReloadEvent; empty means no earlier request
     * is being restored.
     */
    public String selectedIndex = "";

    /**
     * The fragment is its own service callback, so responses come back to onServiceResponse in this
     * class.
     */
    public ChequeBookRequestFragment() {
        addressChosen = false;
        listener = this;
    }

    //region View Setup

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_chequebook_request, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize UI components
        serviceCode = getArguments().getString("SERVICE_CODE");
        chooseDebitAcLabel = view.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAcLabel.setTypeface(AppState.textTypeface);
        noLeavesLabel = view.findViewById(R.id.lblnoleaves);
        noLeavesLabel.setTypeface(AppState.textTypeface);
        deliveryLabel = view.findViewById(R.id.lbldeliveryaddress);
        deliveryLabel.setTypeface(AppState.textTypeface);
        permanentLabel = view.findViewById(R.id.lblpermanent);
        permanentLabel.setTypeface(AppState.cardTitleTypeface);
        communicationLabel = view.findViewById(R.id.lblcommunication);
        communicationLabel.setTypeface(AppState.cardTitleTypeface);

        addressTypeCard  = view.findViewById(R.id.materialCardView);
        addressTypeGroup = view.findViewById(R.id.addressType);
        bookRadio = view.findViewById(R.id.option1);
        bookRadio.setTypeface(AppState.controlTypeface);
        courierRadio = view.findViewById(R.id.option2);
        courierRadio.setTypeface(AppState.controlTypeface);

        branchCard = view.findViewById(R.id.materialCardView3);
        branchLabel = view.findViewById(R.id.lblbranch);
        branchLabel.setTypeface(AppState.cardTitleTypeface);
        branchDeselectIcon = view.findViewById(R.id.imgdeselect3);
        branchSelectIcon = view.findViewById(R.id.imgselect3);
        branchAddressText = view.findViewById(R.id.branchaddress);
        branchAddressText.setTypeface(AppState.textTypeface);

        debitAcLayout = view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.controlTypeface);

        debitAcEdit = view.findViewById(R.id.edt_debitAc);

        tabLayout = view.findViewById(R.id.tabLayout);

        // Default matches the third tab; onProceedClicked overwrites it from the selected tab, and
        // a ReloadEvent overwrites it from an earlier request.
        noOfLeaves = "100";

        permanentCard = view.findViewById(R.id.materialCardView1);
        communicationCard = view.findViewById(R.id.materialCardView2);

        permanentDeselectIcon = view.findViewById(R.id.imgdeselect1);
        communicationDeselectIcon = view.findViewById(R.id.imgdeselect2);
        permanentSelectIcon = view.findViewById(R.id.imgselect1);
        communicationSelectIcon = view.findViewById(R.id.imgselect2);
        // Makes branch pick-up the delivery sent and summarised when the user proceeds without
        // choosing a delivery option.
        deliveryByBranch = true;

        addressTypeGroup.setOnCheckedChangeListener(this::onAddressTypeChanged);
        permanentCard.setOnClickListener(this::onPermanentSelected);
        communicationCard.setOnClickListener(this::onCommunicationSelected);
        branchCard.setOnClickListener(this::onBranchSelected);

        recentLabel = view.findViewById(R.id.lblrecent);
        // The earlier-requests label and pager stay hidden until loadAccountPager finds at least
        // one earlier request.
        recentLabel.setVisibility(View.GONE);
        accountPager = view.findViewById(R.id.accountViewPager);
        accountPager.setClipToPadding(false);
        // Side padding of 100 with clipToPadding off, plus a page margin of -80, lets the
        // neighbouring pages show and overlap at both edges of the centred page.
        accountPager.setPadding(100, 0, 100, 0);
        accountPager.setPageMargin(-80);
        accountPager.setVisibility(View.GONE);

        communicationAddressText = view.findViewById(R.id.communicationaddress);
        communicationAddressText.setTypeface(AppState.textTypeface);
        permanentAddressText = view.findViewById(R.id.permanentaddress);
        permanentAddressText.setTypeface(AppState.textTypeface);

        // Initialize button components
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.controlTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.controlTypeface);

        cancelButton.setOnClickListener(this::onCancelClicked);
        proceedButton.setOnClickListener(this::onProceedClicked);

        // The whole request form stays hidden until getChqAcntDtls succeeds and showAccountDetails
        // reveals it.
        noLeavesLabel.setVisibility(View.GONE);
        addressTypeCard.setVisibility(View.GONE);
        deliveryLabel.setVisibility(View.GONE);
        addressTypeGroup.setVisibility(View.GONE);
        permanentCard.setVisibility(View.GONE);
        communicationCard.setVisibility(View.GONE);
        branchCard.setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);

        debitSpinner = view.findViewById(R.id.debitSpinner);
        String selectedAccount = "";
        // SELECTED_ACC is optional; without it an empty string is passed to
        // setupCcaAccountSpinner.
        if (getArguments().containsKey("SELECTED_ACC")) {
            selectedAccount = getArguments().getString("SELECTED_ACC");
        }
        setupCcaAccountSpinner(debitAcLayout, debitAcEdit, debitSpinner, selectedAccount);

    }

    /**
     * Turns the checked id into a child position, so the order of children in the layout decides
     * the meaning. Position 0 is branch pick-up and 1 is courier. A cleared group yields -1 and
     * falls to default, leaving the flags unchanged.
     */
    private void onAddressTypeChanged(RadioGroup group, int i) {
        int position = group.indexOfChild(group.findViewById(i));
        switch (position) {
            case 0:
                addressChosen = false;
                deliveryByBranch = true;
                usePermanentAddress = false;
                useCommunicationAddress = false;

                permanentCard.setVisibility(View.GONE);
                communicationCard.setVisibility(View.GONE);
                branchCard.setVisibility(View.VISIBLE);
                // performClick runs onBranchSelected, so the select icons match the flags just
                // set.
                branchCard.performClick();
                break;

            case 1:
                addressChosen = true;
                deliveryByBranch = false;
                usePermanentAddress = true;
                useCommunicationAddress = false;

                branchCard.setVisibility(View.GONE);
                permanentCard.setVisibility(View.VISIBLE);
                communicationCard.setVisibility(View.GONE);
                // Courier delivery starts on the permanent address; the communication card stays
                // hidden in this branch and is only clicked by showAccountDetails when restoring
                // an earlier request.
                permanentCard.performClick();
                break;

            case 2:
                break;

            default:
                break;
        }

    }

    /**
     * The three delivery flags are kept mutually exclusive here and in the two handlers below.
     * addRequestParams and buildSummary depend on exactly one of them being set.
     */
    private void onPermanentSelected(View view) {
        deliveryByBranch = false;
        usePermanentAddress = true;
        useCommunicationAddress = false;

        permanentSelectIcon.setVisibility(View.VISIBLE);
        permanentDeselectIcon.setVisibility(View.GONE);
        communicationSelectIcon.setVisibility(View.GONE);
        communicationDeselectIcon.setVisibility(View.VISIBLE);
        branchDeselectIcon.setVisibility(View.VISIBLE);
        branchSelectIcon.setVisibility(View.GONE);
    }

    /**
     * The select and deselect icons of each card toggle as a pair, so each card shows exactly one
     * of them.
     */
    private void onCommunicationSelected(View view) {
        deliveryByBranch = false;
        usePermanentAddress = false;
        useCommunicationAddress = true;

        permanentSelectIcon.setVisibility(View.GONE);
        permanentDeselectIcon.setVisibility(View.VISIBLE);
        communicationSelectIcon.setVisibility(View.VISIBLE);
        communicationDeselectIcon.setVisibility(View.GONE);
        branchDeselectIcon.setVisibility(View.VISIBLE);
        branchSelectIcon.setVisibility(View.GONE);
    }

    private void onBranchSelected(View view) {
        deliveryByBranch = true;
        usePermanentAddress = false;
        useCommunicationAddress = false;

        permanentSelectIcon.setVisibility(View.GONE);
        permanentDeselectIcon.setVisibility(View.VISIBLE);
        communicationSelectIcon.setVisibility(View.GONE);
        communicationDeselectIcon.setVisibility(View.VISIBLE);
        branchSelectIcon.setVisibility(View.VISIBLE);
        branchDeselectIcon.setVisibility(View.GONE);
    }

    /**
     * Both buttons are gated on isClickAllowed from the base class; cancel finishes the hosting
     * activity instead of leaving only this fragment.
     */
    private void onCancelClicked(View view) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    /**
     * Maps the tab position to a leaf count: 0 gives "25", 1 gives "50" and 2 gives "100". Any
     * other position, such as -1 when no tab is selected, keeps the previous value. The
     * requestService override below then blocks the call if no account is chosen.
     */
    private void onProceedClicked(View view) {
        if (isClickAllowed()) {
            if (tabLayout.getSelectedTabPosition() == 0) {
                noOfLeaves = "25";

            } else if (tabLayout.getSelectedTabPosition() == 1) {
                noOfLeaves = "50";

            } else if (tabLayout.getSelectedTabPosition() == 2) {
                noOfLeaves = "100";
            }
            requestService("validateService");
        }
    }
    //endregion

    //region Service Listener Logic

    @Override
    public void onAccountChanged(HashMap<String, String> details) {
        if (chequeBooks.size() > 0) {
            requestService("getChqAcntDtls");

        }else {
            requestService("getChequeBookDtls");
        }
    }

    @Override
    public void handleOtpAction(String sOtp) {
    }

    @Override
    public void onServiceResponse(String sAction, JSONObject jObj) {
        // The session is checked before any action, so an expired session never reaches the UI
        // updates below.
        if(!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        if (sAction.equalsIgnoreCase("getChequeBookDtls")) {
            if(hasError()){
                showErrorOnUi(getErrorMessage());
            }else {
                // Clearing first makes a repeated reply replace the list instead of appending to
                // it. A key absent from an element leaves that ChequeBookDetail field unset.
                chequeBooks.clear();
                JSONArray chequeBkDetails = (JSONArray) jObj.get("CHQBKDTLS");
                if (chequeBkDetails != null) {
                    if (chequeBkDetails.size() > 0) {
                        for (Object details : chequeBkDetails) {
                            JSONObject linkedAccount = (JSONObject) details;
                            ChequeBookDetail chequeBookDetail = new ChequeBookDetail();
                            if (linkedAccount.containsKey("DELIVERY_TYPE")) {
                                chequeBookDetail.setDeliveryType(linkedAccount.get("DELIVERY_TYPE").toString());
                            }
                            if (linkedAccount.containsKey("ACNT_NUMBER")) {
                                chequeBookDetail.setAccountNumber(linkedAccount.get("ACNT_NUMBER").toString());
                            }
                            if (linkedAccount.containsKey("NO_OF_LEAVES")) {
                                chequeBookDetail.setNoOfLeaves(linkedAccount.get("NO_OF_LEAVES").toString());
                            }
                            if (linkedAccount.containsKey("TRAN_DATE")) {
                                chequeBookDetail.setTranDate(linkedAccount.get("TRAN_DATE").toString());
                            }
                            if (linkedAccount.containsKey("ADDR_TYPE")) {
                                chequeBookDetail.setAddrType(linkedAccount.get("ADDR_TYPE").toString());
                            }
                            chequeBooks.add(chequeBookDetail);
                        }
                    }
                }
                // The view work is posted to the UI thread, because this handler touches views
                // only through runOnUiThread.
                getActivity().runOnUiThread(this::loadAccountPager);
            }
        } else if (sAction.equalsIgnoreCase("getChqAcntDtls")) {
            if(hasError()){
                // On error the form is hidden and selectedIndex is reset before the error is
                // shown, so a pending restore is dropped.
                getActivity().runOnUiThread(this::clearAccountDetails);
                showErrorOnUi(getErrorMessage());
            }else {
                getActivity().runOnUiThread(() -> showAccountDetails(jObj));
            }
        } else if (sAction.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // Blocked-MPIN replies are found by an upper-cased substring match on
                // errorMessage, so the server's casing does not matter.
                if (jObj.containsKey("errorMessage") && (String.valueOf(jObj.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jObj.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    if (!flowStep.equalsIgnoreCase("3")){
                        showErrorOnUi(getErrorMessage());
                    }else {
                        // In step 3 a final reply ends the flow with a result whose status is the
                        // responseCode, or "F" when it has none. A non-final reply is shown as a
                        // confirm message instead.
                        if (isFinalResponse()){
                            dismissActiveDialog();
                            if (jObj.containsKey("responseCode")) {
                                showResult(String.valueOf(jObj.get("responseCode")), getErrorMessage());
                            }else {
                                showResult("F", getErrorMessage());
                            }
                        } else {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        }
                    }
                }
            } else {
                // Success path: step "1" builds the summary and shows the confirm sheet, step "2"
                // is passed on to handleFrmNextStepTxnOnUi, and any other step is treated as the
                // final reply.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildSummary();
                    showConfirmSheetOnUi(summaryItems, jObj, false, false, sAction, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(jObj, sAction);
                } else {
                    dismissActiveDialog();
                    if (jObj.containsKey("TranDate") && jObj.containsKey("RefNo")) {
                        String refNo = String.valueOf(jObj.get("RefNo"));
                        String refDetails = "";
                        // RefNo may carry details after " ~ ". For example "123 ~ Request placed"
                        // shows "Request placed", while plain "123" shows "123". A reply without
                        // both TranDate and RefNo shows the generic failure message.
                        String[] refParts = refNo.split(" ~ ");
                        boolean hasDetails = refParts.length > 1;
                        refNo = refParts[0];
                        if (hasDetails) {
                            refDetails = refParts[1];
                            showResult(String.valueOf(jObj.get("responseCode")), refDetails);
                        } else {
                            showResult(String.valueOf(jObj.get("responseCode")), String.valueOf(refNo));
                        }
                    }else {
                        showMessageOnUi(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } else if (sAction.equalsIgnoreCase("generateFinTxnOtp")) {
            // Only errors from OTP generation are handled here; a successful reply needs no action
            // in this class.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    @Override
    public void onAction(String sAction, String message) {
    }

    /**
     * Account details and validation both need a chosen account, so an empty debit field shows a
     * prompt on that field and no request is sent. getChequeBookDtls is not guarded.
     */
    public final void requestService(String sAction) {
        if ((sAction.equalsIgnoreCase("getChqAcntDtls") || sAction.equalsIgnoreCase("validateService")) && debitAcEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select From Account", debitAcEdit);
            return;
        }
        super.requestService(sAction);
    }
    //endregion

    //region Generating Request

    @Override
    public JSONObject addRequestParams(String sAction, JSONObject jObj) {
        if (sAction.equalsIgnoreCase("getChqAcntDtls")) {
            // Spaces are stripped from the displayed account, so "1234 5678" is sent as
            // "12345678".
            jObj.put("ACNT_NUMBER", String.valueOf(debitAcEdit.getText()).replace(" ", ""));

        } else if (sAction.equalsIgnoreCase("validateService")){
            jObj.put("SERVICE_CODE", serviceCode);
            jObj.put("FRM_KEY", getCollectionPayload());
            jObj.put("ACNT_NUMBER", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
            jObj.put("NO_OF_BOOKS", "1");
            jObj.put("NO_OF_LEAVES", noOfLeaves);
            // DELIVERY_TYPE is "B" for branch pick-up and "C" otherwise. ADDR_TYPE is "C" or "P"
            // for the chosen courier address, and empty for branch pick-up.
            if (deliveryByBranch) {
                jObj.put("DELIVERY_TYPE", "B");
            }else {
                jObj.put("DELIVERY_TYPE", "C");
            }
            if (useCommunicationAddress){
                jObj.put("ADDR_TYPE", "C");
            }else if (usePermanentAddress) {
                jObj.put("ADDR_TYPE", "P");
            }else {
                jObj.put("ADDR_TYPE", "");
            }
            jObj.put("CONFIRM_REQ", flowStep);
            // The PIN and OTP are attached only on step 3, and the fields are cleared after being
            // copied so a later request does not carry them.
            if (flowStep.equalsIgnoreCase("3")) {
                jObj.put("TRAN_PIN", mpinValue);
                jObj.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }
        return jObj;
    }

    //endregion

    //region Response Handling
    private void clearAccountDetails() {
        // Reverses showAccountDetails, so after a failed details call the form is hidden again and
        // no restore is pending.
        selectedIndex = "";

        noLeavesLabel.setVisibility(View.GONE);
        addressTypeCard.setVisibility(View.GONE);
        deliveryLabel.setVisibility(View.GONE);
        addressTypeGroup.setVisibility(View.GONE);
        permanentCard.setVisibility(View.GONE);
        communicationCard.setVisibility(View.GONE);
        branchCard.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
    }

    /**
     * Reveals the form with only the branch card showing; the address cards appear when the
     * courier option is chosen.
     */
    private void showAccountDetails(JSONObject jObj) {
        noLeavesLabel.setVisibility(View.VISIBLE);
        addressTypeCard.setVisibility(View.VISIBLE);
        deliveryLabel.setVisibility(View.VISIBLE);
        addressTypeGroup.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.VISIBLE);

        permanentCard.setVisibility(View.GONE);
        communicationCard.setVisibility(View.GONE);
        branchCard.setVisibility(View.VISIBLE);

        communicationAddressText.setText(String.valueOf(jObj.get("COMMUNICATION_ADDRESS_1")) + "\n" +
                String.valueOf(jObj.get("COMMUNICATION_ADDRESS_2")) + "\n" +
                String.valueOf(jObj.get("COMMUNICATION_CITY")) + "\n" +
                String.valueOf(jObj.get("COMMUNICATION_ZIP")) + "\n\n" +
                String.valueOf(jObj.get("COMMUNICATION_STATE")) + " " +
                String.valueOf(jObj.get("COMMUNICATION_COUNTRY")));

        permanentAddressText.setText(String.valueOf(jObj.get("PERMANENT_ADDRESS_1")) + "\n" +
                String.valueOf(jObj.get("PERMANENT_ADDRESS_2")) + "\n" +
                String.valueOf(jObj.get("PERMANENT_CITY")) + "\n" +
                String.valueOf(jObj.get("PERMANENT_ZIP")) + "\n\n" +
                String.valueOf(jObj.get("PERMANENT_STATE")) + " " +
                String.valueOf(jObj.get("PERMANENT_COUNTRY")));

        branchAddressText.setText(String.valueOf(jObj.get("SOL_DESC")) + "\n" +
                String.valueOf(jObj.get("BRANCH_ADDR1")) + "\n" +
                String.valueOf(jObj.get("BRANCH_ADDR2")) + "\n" +
                String.valueOf(jObj.get("BRANCH_CITY")) + "\n" +
                String.valueOf(jObj.get("BRANCH_ZIP")) + "\n\n" +
                String.valueOf(jObj.get("BRANCH_STATE")) + " " +
                String.valueOf(jObj.get("BRANCH_COUNTRY")));

        // Restores an earlier request picked through a ReloadEvent. The tab comes from noOfLeaves,
        // the radio button from its delivery type, and the address card from ADDR_TYPE, where "P"
        // means permanent and anything else means communication. For a courier request to the
        // communication address, checking courierRadio first selects the permanent card, and the
        // later card click switches it.
        if (!selectedIndex.equalsIgnoreCase("")){
            if (noOfLeaves.equalsIgnoreCase("25")) {
                tabLayout.getTabAt(0).select();
            }else if (noOfLeaves.equalsIgnoreCase("50")) {
                tabLayout.getTabAt(1).select();
            }else if (noOfLeaves.equalsIgnoreCase("100")) {
                tabLayout.getTabAt(2).select();
            }
            if (chequeBooks.get(Integer.parseInt(selectedIndex)).getDeliveryType().equalsIgnoreCase("B")){
                bookRadio.setChecked(true);
                courierRadio.setChecked(false);
            }else {
                bookRadio.setChecked(false);
                courierRadio.setChecked(true);
                if (chequeBooks.get(Integer.parseInt(selectedIndex)).getAddrType().equalsIgnoreCase("P")){
                    permanentCard.performClick();
                }else {
                    communicationCard.performClick();
                }
            }
        }
        // Cleared so that later account-detail loads from ordinary account changes do not reapply
        // the earlier request.
        selectedIndex = "";
    }
    //endregion

    //region Show Dialogues

    public void showMessageOnUi(String msg) {
        // The dialog is posted to the UI thread; any exception, such as when the fragment is no
        // longer attached to an activity, is recorded to Crashlytics instead of crashing.
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(msg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showMessageDialog(String msg) {
        // The dialog cannot be cancelled, so OK is the only way out, and it posts a
        // ServiceRequestEvent.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (dialog, which) -> {
                    onDialogOk(dialog, which);

                }).setCancelable(false);
        Dialog alert = builder.show();
        // FLAG_SECURE blocks screenshots and display on non-secure screens while
        // AppState.secureScreen is set.
        if (AppState.secureScreen) {
            alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Maps "S" to success and "P" to pending; any other status, including "F", gets the retry
     * message. The event is posted sticky, so a subscriber that registers later still receives it.
     */
    public final void showResult(String status, String details) {
        String message = "";
        if (status.equalsIgnoreCase("S")) {
            message = "Successful!!";
        } else if (status.equalsIgnoreCase("P")) {
            message = "Pending!";
        } else {
            message = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, message, details, summaryItems,false,"",null));
    }
    //endregion

    //region Event Handling
    private void onDialogOk(DialogInterface dialog, int which) {
        // Posted sticky with the service code, so a subscriber that registers later still receives
        // it.
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));

    }

    /**
     * Runs on the main thread. The index must be a valid numeric position in chequeBooks, or
     * parsing or lookup throws. The earlier request's leaf count is kept, and the spinner is reset
     * to its account; showAccountDetails later reads selectedIndex to restore the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent msg) {
        selectedIndex = msg.index;
        if (!selectedIndex.equalsIgnoreCase("")) {
            int index = Integer.parseInt(selectedIndex);
            this.noOfLeaves = chequeBooks.get(index).getNoOfLeaves();
            String screenId = chequeBooks.get(index).getAccountNumber();
            setupCcaAccountSpinner(debitAcLayout, debitAcEdit, debitSpinner, screenId);
        }
    }
    //endregion

    //region EventBus
    @Override
    public void onStart() {
        // Registration lasts from onStart to onStop, so ReloadEvent is handled only while the
        // fragment is started. The subscription is not sticky, so events posted earlier are not
        // replayed.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    //endregion

    public final void buildSummary() {
        // Builds three LABEL/VALUE rows: the account as displayed (spaces kept), the leaf count,
        // and the address text for the chosen delivery. If no delivery flag is set, the third row
        // has a label but no VALUE.
        summaryItems.clear();
        HashMap<String, String> card = new HashMap<>();
        card.put("LABEL", getResources().getString(R.string.lblmvisa_payment_5));
        card.put("VALUE", String.valueOf(debitAcEdit.getText()));
        summaryItems.add(card);

        card = new HashMap<>();
        card.put("LABEL", getResources().getString(R.string.noof_leaves));
        card.put("VALUE", noOfLeaves);
        summaryItems.add(card);

        card = new HashMap<>();
        card.put("LABEL", getResources().getString(R.string.delivery_addresstype));
        if (deliveryByBranch){
            card.put("VALUE", String.valueOf(branchAddressText.getText()));
        }else if (usePermanentAddress) {
            card.put("VALUE", String.valueOf(permanentAddressText.getText()));
        }else if (useCommunicationAddress) {
            card.put("VALUE", String.valueOf(communicationAddressText.getText()));
        }
        summaryItems.add(card);
    }

    // region Adapter Class Logic
    public static class AccountPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements ViewPager.PageTransformer {
        public final List<ChequeBookDetail> accounts;
        public Activity activity;
        public FragmentManager fragmentManager;
        public int count;
        public float scale;

        public AccountPagerAdapter(Activity activity, FragmentManager fragmentManager, int count, List<ChequeBookDetail> accounts) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.activity = activity;
            this.count = count;
            this.accounts = accounts;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            CustomLinearLayout myLinearLayout = page.findViewById(R.id.item_root);
            // The scale is 1 - |position| * 0.3. For example, position 0 gives 1.0, position 1
            // gives 0.7 and position -2 gives 0.4; past about ±3.33 the result would go below
            // zero.
            float scaleFactor = 0.3f;
            float pageScale;
            if (position > 0) {
                pageScale = 1.0f - position * scaleFactor;
            } else {
                pageScale = 1.0f + position * scaleFactor;
            }
            // Never scale below zero
            myLinearLayout.setScaleBoth(pageScale < 0.0f ? 0.0f : pageScale);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // The first page starts at full size and the others at 0.7, which matches
            // transformPage at position ±1. The scale field is overwritten on each call.
            if (position == 0) {
                scale = 1.0f;
            } else {
                scale = 0.7f;
            }
            return RecentChequeFragment.newInstance(activity, position, scale, accounts);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every page is dropped and recreated when the
            // adapter reports a data change.
            return -2;
        }

    }
    //endregion

    private void loadAccountPager() {
        // The pager is built only when there are earlier requests, using the activity's fragment
        // manager, and up to three pages on each side are kept alive. Account details are
        // requested either way, so the form can appear even with no history.
        if (chequeBooks.size() > 0) {
            // Account Pager Logic
            chequeBookCount = chequeBooks.size();
            pagerAdapter = new AccountPagerAdapter(
                    getActivity(),
                    this.getActivity().getSupportFragmentManager(),
                    chequeBookCount,
                    chequeBooks);
            accountPager.setAdapter(pagerAdapter);
            accountPager.setPageTransformer(false, pagerAdapter);
            accountPager.setCurrentItem(0);
            accountPager.setOffscreenPageLimit(3);
            recentLabel.setVisibility(View.VISIBLE);
            accountPager.setVisibility(View.VISIBLE);
        }
        requestService("getChqAcntDtls");
    }
}

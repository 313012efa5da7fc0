package com.jalnolin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.simple.JSONObject;

/**
 * Home screen fragment: builds the category menus from feature flags in AppState and shows
 * biometric, KYC and alert dialogs. Every menu builder calls requireContext(), which throws
 * IllegalStateException while the fragment is detached, so call them only while it is attached.
 */
public class HomeFragment extends BankingBaseFragment implements View.OnClickListener, ServiceCallback, ResultListener4 {

    public TextView alertText;
    public RecyclerView historyList;
    public DatabaseHelper accountInfo;
    public ArrayList<ContentValues> holidayRows;
    public TokenStore pagerAdapter;
    public CardMenuAdapter dialogHelper;
    public String accountNumber;
    public TextView emptyTextView;

    public final void showMessage(String text) {
        displayAlert(text);
    }

    /**
     * Analytics failures are recorded to Crashlytics and never reach the caller, so a failed log
     * cannot block the click that triggered it.
     */
    public final void logKycReminderClick(String value) {
        try {
            Bundle b = new Bundle();
            b.putString("ALERT", value);
            analytics.logEvent("PERIODIC_KYC_REMINDER_CLICK", b);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each call replaces pagerAdapter with a new TokenStore bound to the current activity.
     */
    public final void showBiometricPrompt() {
        try {
            pagerAdapter = new TokenStore(getActivity());
            BiometricSheetFragment sheet = new BiometricSheetFragment();
            // The sheet itself is passed on with the user's choice, so onBiometricChoice gets both
            // the chosen mode and the dialog instance.
            sheet.setListener((mode, msg) -> {
                onBiometricChoice(sheet, mode, msg);
            });
            // Not cancelable, so back press or an outside tap cannot dismiss it; it closes only
            // through the listener path.
            sheet.setCancelable(false);
            sheet.show(getActivity().getSupportFragmentManager(), "BIO_METRIC");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The network flag is cleared before the activity check, so it ends up false even when no
     * dialog is shown because the activity is null or finishing.
     */
    public void showOnActivity(final Activity activity, final String message) {
        try {
            AppState.networkOk = false;
            if (activity != null && !activity.isFinishing()) {
                // The dialog is posted to the UI thread, so this method may be called from a
                // background callback.
                activity.runOnUiThread(() -> showKycUpdateDialog(activity, message));
            }
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
        }
    }

    /**
     * getActivity() is null once the fragment is detached; the resulting exception is recorded and
     * the message is dropped.
     */
    public void showOnUiThread(String val) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(val));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleOtpAction(String val) {

    }


    /**
     * Returns true unless rows were read and at least one exists. If open or query throws, the
     * result stays true, so a read failure looks the same as an empty table.
     */
    public final boolean isHolidayTableEmpty() {
        boolean value = true;
        try {
            accountInfo.open();
            // The rows are kept in holidayRows as a side effect, replacing any earlier result.
            holidayRows = accountInfo.query("SELECT * FROM HOLIDAY");
            accountInfo.close();
            if (holidayRows.size() > 0)
                value = false;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return value;
    }

    /**
     * List order is the display order. The first seven entries are always present; UPI_HOME
     * follows only when flagD2 is set. Example: secondSlot false with flagD2 true gives 8 items;
     * secondSlot true with flagD2 and flagL2 both true gives 11.
     */
    public final List<ResponseData> getAccountMenuItems(boolean secondSlot) {
        List<ResponseData> menuItems = new ArrayList<>();
        menuItems.add(new ResponseData("ACC_LAND", getResources().getString(R.string.accounts), requireContext().getDrawable(R.drawable.icn_account), "", ""));
        menuItems.add(new ResponseData("FUNDTRF_INSTANT", getResources().getString(R.string.lblQuickPayment), requireContext().getDrawable(R.drawable.icn_instant_trf), "", ""));
        menuItems.add(new ResponseData("FUNDTRF_OWNACC", getResources().getString(R.string.own_account) + " " + getResources().getString(R.string.lblTransfer), requireContext().getDrawable(R.drawable.icn_own_accounts), "", ""));
        menuItems.add(new ResponseData("FUNDTRF_BENEF", getResources().getString(R.string.lblBeneficiary) + " " + getResources().getString(R.string.lblTransfer), requireContext().getDrawable(R.drawable.icn_account_statement), "", ""));
        menuItems.add(new ResponseData("MIRROR_LIST", getResources().getString(R.string.transactions), requireContext().getDrawable(R.drawable.icn_transactions), "", ""));
        // The fourth argument ("FD", "RD", "CLOSE" and so on) is the only field that tells entries
        // sharing a screen apart. Keep it unchanged when reordering entries.
        menuItems.add(new ResponseData("FIXED_DEPOSIT", getResources().getString(R.string.fdlbl), requireContext().getDrawable(R.drawable.icn_fixed_deposit), "FD", ""));
        menuItems.add(new ResponseData("RECURRING_DEPOSIT", getResources().getString(R.string.rdlbl), requireContext().getDrawable(R.drawable.icn_recurring_deposit), "RD", ""));
        if (AppState.flagD2)
            menuItems.add(new ResponseData("UPI_HOME", getResources().getString(R.string.bhim_upi), requireContext().getDrawable(R.drawable.asset_qr), "", ""));
        // The secondSlot entries are always appended after the first block, never mixed into it.
        if (secondSlot) {
            menuItems.add(new ResponseData("AC_STMT", getResources().getString(R.string.acc_statement), requireContext().getDrawable(R.drawable.icn_account_statement), "", ""));
            menuItems.add(new ResponseData("FDCLOSE", getResources().getString(R.string.deposit_closure), requireContext().getDrawable(R.drawable.icn_deposit_closure), "CLOSE", ""));
            if (AppState.flagL2)
                menuItems.add(new ResponseData("VOICE_BOX", getResources().getString(R.string.voice_box), requireContext().getDrawable(R.drawable.icn_transactions), "", ""));
        }
        return menuItems;
    }

    /**
     * FAQ, when present, sits between HOLIDAY and IFSC_SEARCH. A flag-gated entry inserted
     * elsewhere shifts every later position.
     */
    public final List<ResponseData> getServiceMenuItems(boolean secondSlot){
        List<ResponseData> mnuLst = new ArrayList<>();
        mnuLst.add(new ResponseData("CALCULATOR", getResources().getString(R.string.calculator), requireContext().getDrawable(R.drawable.icn_calculator), "", ""));
        mnuLst.add(new ResponseData("HOLIDAY", getResources().getString(R.string.holiday), requireContext().getDrawable(R.drawable.icn_bank_holidays), "", ""));
        // FAQ is shown only when the service list contains it
        if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
            // Each statement entry is cast to JSONObject, so any other element type throws
            // ClassCastException here. The break stops the loop at the first match, so FAQ is
            // added at most once even if the list repeats it.
            for (Object values : AppState.getStatements()) {
                if (((JSONObject) values).get("SERVICE_CODE").equals("FAQ")) {
                    mnuLst.add(new ResponseData("FAQ", getResources().getString(R.string.faq), requireContext().getDrawable(R.drawable.icn_faq), "", ""));
                    break;
                }
            }
        }
        mnuLst.add(new ResponseData("IFSC_SEARCH", getResources().getString(R.string.view_ifsc), requireContext().getDrawable(R.drawable.icn_form), "", ""));

        // Entries here are appended in order. LOCKER_DETAILS, the tax pair, and CAR_LOAN each
        // appear only when their own flag is set. SERVICE_CRG is always last.
        if (secondSlot) {
            mnuLst.add(new ResponseData("DEPOSIT_RATE", getResources().getString(R.string.deposit_rates), requireContext().getDrawable(R.drawable.icn_interest_rate), "", ""));
            mnuLst.add(new ResponseData("LOCATE_US", getResources().getString(R.string.locate_us), requireContext().getDrawable(R.drawable.icn_locate_us), "", ""));
            if (AppState.lockerEnabled)
                mnuLst.add(new ResponseData("LOCKER_DETAILS", getResources().getString(R.string.locker_details), requireContext().getDrawable(R.drawable.icn_form), "", ""));
            // INCOME_TAX and GST share one flag, so they are always shown or hidden together.
            if (AppState.flagB2) {
                mnuLst.add(new ResponseData("INCOME_TAX", getResources().getString(R.string.income_tax), requireContext().getDrawable(R.drawable.ic_direct_tax), "", ""));
                mnuLst.add(new ResponseData("GST", getResources().getString(R.string.gst), requireContext().getDrawable(R.drawable.ic_gst_payment), "", ""));
            }
            if (AppState.flagI2)
                mnuLst.add(new ResponseData("CAR_LOAN", getResources().getString(R.string.car_loan), requireContext().getDrawable(R.drawable.ic_car_loan_new), "", ""));
            // This entry loads its drawable with getResources().getDrawable, unlike the
            // requireContext() calls above. It still needs an attached fragment, because
            // getResources() also throws when detached.
            mnuLst.add(new ResponseData("SERVICE_CRG", getResources().getString(R.string.service_charges), getResources().getDrawable(R.drawable.asset_pay_icon), "", ""));

        }
        return mnuLst;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final List<ResponseData> getDonationMenuItems(boolean secondSlot){
        List<ResponseData> donationItems = new ArrayList<>();
        donationItems.add(new ResponseData("DONATION", getResources().getString(R.string.donation), requireContext().getDrawable(R.drawable.icn_donation), "", ""));
        donationItems.add(new ResponseData("DONATION_HISTORY", getResources().getString(R.string.donation_history), requireContext().getDrawable(R.drawable.icn_transactions), "", ""));
        donationItems.add(new ResponseData("EASY_COLLECT", getResources().getString(R.string.easy_collect), requireContext().getDrawable(R.drawable.icn_education), "", ""));
        if(AppState.flagM2)
            donationItems.add(new ResponseData("PDD_ELECTRICITY", getResources().getString(R.string.pdd_bill_pay), requireContext().getDrawable(R.drawable.icn_electricity), "", ""));

        return donationItems;
    }

    public final List<ResponseData> getBillPayMenuItems(boolean secondSlot){
        List<ResponseData> billPayItems = new ArrayList<>();
        billPayItems.add(new ResponseData("MOBILE_PAY", getResources().getString(R.string.mobile), requireContext().getDrawable(R.drawable.icn_mobile), "", ""));
        billPayItems.add(new ResponseData("BILL_PAY_DTH", getResources().getString(R.string.dth), requireContext().getDrawable(R.drawable.icn_dth), "", ""));
        billPayItems.add(new ResponseData("BILL_PAY_ELECTRICITY", getResources().getString(R.string.electricity), requireContext().getDrawable(R.drawable.icn_electricity), "", ""));
        billPayItems.add(new ResponseData("BILL_PAY", getResources().getString(R.string.bill_payment), requireContext().getDrawable(R.drawable.billdesk_logo), "", ""));
        return billPayItems;
    }

    /**
     * PREOFFERED_LOAN, when flagX2 is set, comes before DEBIT_CARD. Positions of all later entries
     * therefore depend on that flag.
     */
    public final List<ResponseData> getCardMenuItems(boolean secondSlot){
        List<ResponseData> cardServices = new ArrayList<>();
        if (AppState.flagX2)
            cardServices.add(new ResponseData("PREOFFERED_LOAN", getResources().getString(R.string.preoffered_loan), requireContext().getDrawable(R.drawable.ic_loan), "", ""));
        cardServices.add(new ResponseData("DEBIT_CARD", getResources().getString(R.string.debit_card), requireContext().getDrawable(R.drawable.icn_card), "", ""));
        cardServices.add(new ResponseData("CREDIT_CARD", getResources().getString(R.string.credit_card), requireContext().getDrawable(R.drawable.icn_aaply_loan), "", ""));
        cardServices.add(new ResponseData("CHEQUE_STATUS", getResources().getString(R.string.cheque_status), requireContext().getDrawable(R.drawable.icn_cheque_status_enquiry), "", ""));
        // Each optional entry keeps a fixed slot relative to the always-present ones. For example,
        // REVOKECHQREQ can only appear between STPCHQREQ and POSPAYREQ.
        if (secondSlot) {
            cardServices.add(new ResponseData("STPCHQREQ", getResources().getString(R.string.stop_cheque), requireContext().getDrawable(R.drawable.icn_stop_cheque), "", ""));
            if (AppState.flagN2)
                cardServices.add(new ResponseData("REVOKECHQREQ", getResources().getString(R.string.revoke_cheque), requireContext().getDrawable(R.drawable.ic_cheque_apply), "", ""));
            cardServices.add(new ResponseData("POSPAYREQ", getResources().getString(R.string.pps_option), requireContext().getDrawable(R.drawable.icn_positive_pay_system), "", ""));
            cardServices.add(new ResponseData("MAILUPDATE", getResources().getString(R.string.updateemailtitle), requireContext().getDrawable(R.drawable.icn_apply_cheque), "", ""));
            if (AppState.flagW2b)
                cardServices.add(new ResponseData("SMS_ALERTS", getResources().getString(R.string.sms_alerts), requireContext().getDrawable(R.drawable.icn_form), "", ""));
            if (AppState.nomineeEnabled)
                cardServices.add(new ResponseData("NOMINEE_MANAGE", getResources().getString(R.string.nominee_management), requireContext().getDrawable(R.drawable.icn_apply_cheque), "", ""));
            if (AppState.flagQ2)
                cardServices.add(new ResponseData("TDS_CERTIFICATE", getResources().getString(R.string.tdstitle), requireContext().getDrawable(R.drawable.ic_tds), "TDS", ""));
            if (AppState.flagP2)
                cardServices.add(new ResponseData("INTEREST_CERTIFICATE", getResources().getString(R.string.ineterest_certificate), requireContext().getDrawable(R.drawable.ic_certificate), "INT", ""));
            if (AppState.flagA3)
                cardServices.add(new ResponseData("PROVISIONAL_CERTIFICATE", getResources().getString(R.string.provisional_certificate), requireContext().getDrawable(R.drawable.ic_certificate), "", ""));
            if (AppState.flagR2)
                cardServices.add(new ResponseData("VIRTUAL_ATM", getResources().getString(R.string.lblVirtualAtm), requireContext().getDrawable(R.drawable.ic_virtual_atm), "", ""));
            if (AppState.flagO2)
                cardServices.add(new ResponseData("FORM15GH", getResources().getString(R.string.form15gh), requireContext().getDrawable(R.drawable.ic_form15), "", ""));
            if (AppState.flagT2)
                cardServices.add(new ResponseData("PMJJBY", getResources().getString(R.string.lblPmjjby), requireContext().getDrawable(R.drawable.ic_pmjjby), "", ""));
            if (AppState.flagS2)
                cardServices.add(new ResponseData("PMSBY", getResources().getString(R.string.lblPmsby), requireContext().getDrawable(R.drawable.ic_pmsby), "", ""));
            // CARDLESS_CASH uses the same icon as VIRTUAL_ATM, so the label is the only visual
            // difference between them.
            cardServices.add(new ResponseData("CARDLESS_CASH", getResources().getString(R.string.cardless_cash), requireContext().getDrawable(R.drawable.ic_virtual_atm), "", ""));
            if (AppState.flagV2)
                cardServices.add(new ResponseData("FRAUD_REPORT", getResources().getString(R.string.fraud_report), requireContext().getDrawable(R.drawable.ic_fraud_trans), "", ""));
            // APPLY_DC and REFER_FRIEND always close the second-slot list.
            cardServices.add(new ResponseData("APPLY_DC", getResources().getString(R.string.apply_credit_card), getResources().getDrawable(R.drawable.ic_credit_card), "", ""));
            cardServices.add(new ResponseData("REFER_FRIEND", getResources().getString(R.string.refer_friend), getResources().getDrawable(R.drawable.ic_refer_friend), "", ""));
        }
        return cardServices;
    }

    /**
     * All four UPI entries are always returned, in this order.
     */
    public final List<ResponseData> getUpiMenuItems(boolean isActive){
        List<ResponseData> upiMenuItems = new ArrayList<>();
        upiMenuItems.add(new ResponseData("UPI", getResources().getString(R.string.bhim_upi), requireContext().getDrawable(R.drawable.asset_qr), "", ""));
        upiMenuItems.add(new ResponseData("UPI_PAY", getResources().getString(R.string.bhim_upi_pay_money), requireContext().getDrawable(R.drawable.asset_pay_icon), "", ""));
        upiMenuItems.add(new ResponseData("UPI_COLLECT", getResources().getString(R.string.bhim_upi_request_money), requireContext().getDrawable(R.drawable.asset_request_money), "", ""));
        upiMenuItems.add(new ResponseData("UPI_MANDATE", getResources().getString(R.string.bhim_upi_mandate), requireContext().getDrawable(R.drawable.asset_mandates), "", ""));
        return upiMenuItems;
    }

    @Override
    public void onResult(HashMap<String, String> map) {

    }

    public final List<ResponseData> getTravelMenuItems(boolean secondSlot){
        List<ResponseData> travelItems = new ArrayList<>();
        travelItems.add(new ResponseData("HOTEL", getResources().getString(R.string.hotel), requireContext().getDrawable(R.drawable.icn_hotel), "", ""));
        travelItems.add(new ResponseData("FLIGHT", getResources().getString(R.string.flight), requireContext().getDrawable(R.drawable.icn_flight), "", ""));
        travelItems.add(new ResponseData("BUS", getResources().getString(R.string.bus), requireContext().getDrawable(R.drawable.icn_bus), "", ""));
        return travelItems;
    }

 }

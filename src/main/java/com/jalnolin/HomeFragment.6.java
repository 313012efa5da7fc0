package com.jalnolin;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnolin.jkbmpay.Calculator;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.ServiceLanding;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import org.json.simple.JSONObject;

/**
 * Home screen handler: the menu reports a chosen service code through onResult, which opens the
 * matching PostLanding or ServiceLanding screen, a selection or PIN dialog, a document URL, or an
 * external share or map intent.
 */
public class HomeFragment extends BankingBaseFragment implements View.OnClickListener, ServiceCallback, ResultListener4 {
    public ImageView bannerImage;
    public ImageView logoImage;
    public Executor executor;
    public RecyclerView paymentMenu;
    public String serviceCode;
    public PinEntryDialog2 balanceFragment;
    public String accountNumber;
    public TextView emptyTextView;
    public ArrayList<BillTransaction> billCategories = new ArrayList<>();

    // Routes a selected service code to the matching screen, dialog or external action.
    @Override
    public void onResult(final ResponseData response) {
        serviceCode=response.getServiceCode();
        // Codes with no matching case do nothing. serviceCode has already been stored by then.
        switch (response.getServiceCode()){

            case "HOLIDAY":
                showAlert("HOLIDAY_COUNT");
                break;

            case "VOICE_BOX":
                Intent intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","VOICE_BOX");
                intent.putExtra("TITLE",getResources().getString(R.string.voice_box));
                startActivity(intent);
                break;

            case "CHEQUE_STATUS":
                Intent intent1=new Intent(getActivity(), PostLanding.class);
                intent1.putExtra("OPEN","CHEQUE_STATUS");
                intent1.putExtra("TITLE",getResources().getString(R.string.cheque_status));

                startActivity(intent1);
                break;

            case "REVOKECHQREQ":
                // When the stored device id equals "Y" (any case), the MPIN setup prompt is shown
                // instead of the service. The same gate repeats in many cases below. getDeviceId()
                // must not return null here, or equalsIgnoreCase is called on null and throws.
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent2=new Intent(getActivity(), PostLanding.class);
                    intent2.putExtra("OPEN","REVOKECHQREQ");
                    intent2.putExtra("TITLE",getResources().getString(R.string.revoke_cheque));
                    startActivity(intent2);
                }
                break;

            case "STPCHQREQ":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent3 = new Intent(getActivity(), PostLanding.class);
                    intent3.putExtra("OPEN", "STPCHQREQ");
                    intent3.putExtra("TITLE", getResources().getString(R.string.stop_cheque));

                    startActivity(intent3);
                }
                break;

            case "DEBIT_CARD":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent4 = new Intent(getActivity(), PostLanding.class);
                    intent4.putExtra("OPEN", "DEBIT_CARD");
                    intent4.putExtra("TITLE", getResources().getString(R.string.debit_card));

                    startActivity(intent4);
                }
                break;
            case "BILL_PAY":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    // Bill payment is reached through a "RECHARGE" navigation event on the app bus
                    // rather than by starting an activity.
                    AppEventBus.getInstance().post(new NavigationEvent("RECHARGE"));
                }
                break;
            case "CHQBKREQ":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent5 = new Intent(getActivity(), PostLanding.class);
                    intent5.putExtra("OPEN", "CHQBKREQ");
                    intent5.putExtra("TITLE", getResources().getString(R.string.chequebook_request));

                    startActivity(intent5);
                }
                break;

            case "LOCKER_DETAILS":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent6 = new Intent(getActivity(), PostLanding.class);
                    intent6.putExtra("OPEN", "LOCKER_DETAILS");
                    intent6.putExtra("TITLE", getResources().getString(R.string.locker_details));

                    startActivity(intent6);
                }
                break;
            case "SMS_ALERTS":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent7 = new Intent(getActivity(), PostLanding.class);
                    intent7.putExtra("OPEN", "SMS_ALERTS");
                    intent7.putExtra("TITLE", getResources().getString(R.string.sms_alerts));

                    startActivity(intent7);
                }
                break;

            case "POSPAYREQ":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent8 = new Intent(getActivity(), PostLanding.class);
                    intent8.putExtra("OPEN", "POSPAYREQ");
                    intent8.putExtra("TITLE", getResources().getString(R.string.pps_option));

                    startActivity(intent8);
                }
                break;

            case "IFSC_SEARCH":
                Intent intent9 = new Intent(getActivity(), ServiceLanding.class);
                // The OPEN extra here is "IFSC", not the service code, and the target is
                // ServiceLanding instead of PostLanding.
                intent9.putExtra("OPEN", "IFSC");
                intent9.putExtra("TITLE", getResources().getString(R.string.ifsc_search));

                startActivity(intent9);
                break;

            case "FUNDTRF_BENEF":
                // The intent and its title are built from GlobalApp.currentActivity2 rather than
                // getActivity(). The result still returns to this fragment because the fragment's
                // startActivityForResult is used.
                Intent intent10 = new Intent(GlobalApp.currentActivity2, PostLanding.class);
                intent10.putExtra("OPEN", "PAYEE_LIST");
                intent10.putExtra("TITLE", GlobalApp.currentActivity2.getResources().getString(R.string.payee_list));

                // Every for-result launch in this switch uses the same AppConstants.CODE_90. The
                // result handler therefore cannot tell these screens apart by request code.
                startActivityForResult(intent10, AppConstants.CODE_90);
                break;

            case "FUNDTRF_OWNACC":
                // intent was declared in the VOICE_BOX case. Switch cases share one scope, so
                // later cases can reuse the name, but only after assigning it. The same applies to
                // intent102 and intent12.
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","FUNDTRF_OWNACC");
                intent.putExtra("TITLE",getResources().getString(R.string.fund_transfer));
                startActivityForResult(intent,AppConstants.CODE_90);
                break;

            case "FUNDTRF_INSTANT":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","FUNDTRF_INSTANT");
                intent.putExtra("TITLE",getResources().getString(R.string.fund_transfer));
                startActivityForResult(intent,AppConstants.CODE_90);
                break;

            case "INCOME_TAX":
                // Uses the first statement whose SERVICE_CODE matches. If the list is null, empty
                // or has no match, nothing opens. Every entry needs a SERVICE_CODE, or equals is
                // called on null. A missing URL becomes the text "null" through String.valueOf.
                if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                    for (Object object : appState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("INCOME_TAX")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;

            case "NOMINEE_MANAGE":
                Intent intent102 = new Intent(getActivity(), PostLanding.class);
                intent102.putExtra("OPEN", "NOMINEE_MANAGE");
                intent102.putExtra("TITLE", getResources().getString(R.string.nominee_management));

                startActivity(intent102);
                break;
            case "PROVISIONAL_CERTIFICATE":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent102 = new Intent(getActivity(), PostLanding.class);
                    // The OPEN value "PROV_CERTIFICATE" differs from the service code
                    // "PROVISIONAL_CERTIFICATE".
                    intent102.putExtra("OPEN", "PROV_CERTIFICATE");
                    intent102.putExtra("TITLE", getResources().getString(R.string.provisional_certificate));

                    startActivity(intent102);
                }
                break;
            case "MAILUPDATE":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent102 = new Intent(getActivity(), PostLanding.class);
                    intent102.putExtra("OPEN", "MAILUPDATE");
                    intent102.putExtra("TITLE", getResources().getString(R.string.updateemailtitle));

                    startActivity(intent102);
                }
                break;

            case "TDS_CERTIFICATE":
            // Both certificate codes share one path. The title and TYPE come from the subtype, not
            // from the service code.
            case "INTEREST_CERTIFICATE":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent11 = new Intent(getActivity(), PostLanding.class);
                    intent11.putExtra("OPEN", "CERTIFICATE");
                    // Only "TDS" and "INT" set TITLE and TYPE. Any other subtype still starts the
                    // screen without them. getSubType() must not be null.
                    if (response.getSubType().equalsIgnoreCase("TDS")) {
                        intent11.putExtra("TITLE", getResources().getString(R.string.tdstitle));
                        intent11.putExtra("TYPE", "TDSCERT");

                    } else if (response.getSubType().equalsIgnoreCase("INT")) {
                        intent11.putExtra("TITLE", getResources().getString(R.string.ineterest_certificate));
                        intent11.putExtra("TYPE", "INTCERT");


                    }
                    startActivity(intent11);
                }
                break;

            case "REFER_FRIEND":
                try {
                    String android_url="",ios_url="",complete_msg="";
                    // The share is sent only when statements is non-empty. The message is built
                    // only when IOS_LINK is found, and the loop stops there. ANDROID_LINK is
                    // included only if it comes earlier in the list; otherwise android_url stays
                    // "". With no IOS_LINK, the chooser opens with empty text. Any exception here
                    // is swallowed and nothing is shown.
                    if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                        for (Object object : appState.getStatements()) {
                            JSONObject statement = (JSONObject) object;
                            if (statement.get("SERVICE_CODE").equals("ANDROID_LINK")){
                                android_url=String.valueOf(statement.get("URL"));
                            }
                             else if (statement.get("SERVICE_CODE").equals("IOS_LINK")){
                                ios_url=String.valueOf(statement.get("URL"));
                                 complete_msg="Let’s enjoy Banking with Acme Trust’s Acme Pay application. Get it now on Google Playstore\n" +
                                         android_url+" & Apple App store  " + ios_url;
                                 break;
                            }
                        }

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_TEXT, complete_msg);
                        share.setType("text/plain");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                } catch (Exception e) {
                }
                break;

            case "RECURRING_DEPOSIT":
                Intent intent13 = new Intent(getActivity(), PostLanding.class);
                intent13.putExtra("OPEN", "RECURRING_DEPOSIT");
                intent13.putExtra("TITLE", getResources().getString(R.string.rdlbl));

                startActivity(intent13);
                break;

            case "FIXED_DEPOSIT":
                Intent intent12 = new Intent(getActivity(), PostLanding.class);
                intent12.putExtra("OPEN", "FIXED_DEPOSIT");
                intent12.putExtra("TITLE", getResources().getString(R.string.fdlbl));

                startActivity(intent12);
                break;

            case "AC_STMT":
                intent12 = new Intent(getActivity(), PostLanding.class);
                intent12.putExtra("OPEN", "AC_STMT");
                intent12.putExtra("TITLE", getResources().getString(R.string.acc_statement));

                startActivity(intent12);
                break;

            case "FDCLOSE":
                intent12 = new Intent(getActivity(), PostLanding.class);
                intent12.putExtra("OPEN", "FDCLOSE");
                intent12.putExtra("TITLE", getResources().getString(R.string.deposit_closure));

                startActivity(intent12);
                break;

            case "MOBILE_PAY":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                   intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "MOBILE_PAY");
                    intent.putExtra("TITLE",getResources().getString(R.string.mobile_recharge));
                    // MOBILE_PAY opens "MOBILE_PAY". Electricity, DTH and FASTag all open
                    // "BILL_PAY" and differ only by BILL_CATEGORY and title.
                    intent.putExtra("BILL_CATEGORY","Mobile Prepaid");
                    startActivityForResult(intent,AppConstants.CODE_90);
                }
                break;
            case "BILL_PAY_ELECTRICITY":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "BILL_PAY");
                    intent.putExtra("TITLE",getResources().getString(R.string.electricity));
                    intent.putExtra("BILL_CATEGORY","Electricity");
                    startActivityForResult(intent,AppConstants.CODE_90);
                }
                break;

            case "PDD_ELECTRICITY":
                // The chosen service comes back as a code and is handed to openService. The dialog
                // cannot be dismissed without a choice.
                PDDElectricityFragment pddDialog =PDDElectricityFragment.newInstance();
                pddDialog.setListener(new PDDElectricityFragment.ServiceListener() {
                    @Override
                    public void onServiceListener(String service) {
                     openService(service);
                    }
                });
                pddDialog.setCancelable(false);
                pddDialog.show(getActivity().getSupportFragmentManager(),"PDD");
                break;

            case "PMJJBY":
            case "PMSBY":
                // PMJJBY and PMSBY share one dialog, which receives the code and label. The
                // selected OPEN, TITLE and FEATURE values are passed through unchanged.
                InsuranceSchemeDialog ca=new InsuranceSchemeDialog(response.getServiceCode(), response.getLabel(), new InsuranceSchemeDialog.Listener() {
                    @Override
                    public void onSchemeSelected(String code, String open, String title) {
                        // This intent is local to the listener method and hides the switch-level
                        // intent inside it.
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", open);
                        intent.putExtra("TITLE", title);
                        intent.putExtra("FEATURE", code);
                        startActivity(intent);

                    }
                });
                        ca.setCancelable(false);
                        // This dialog, the PDD electricity dialog and the ATM account dialog all
                        // use the tag "PDD".
                        ca.show(getActivity().getSupportFragmentManager(),"PDD");
                        break;

            case "UPI_HOME":
                // Uses the inherited context field. A provider check that throws counts as
                // disabled.
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;

                try {
                    gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }

                try {
                    network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }

                // The GPS dialog appears only when both GPS and network location are off. The MPIN
                // gate is checked only after location passes. The dialog is posted with
                // runOnUiThread, while the other branches run directly.
                if (!(gps_enabled || network_enabled)) {

                    getActivity().runOnUiThread(() -> showGpsDialog());
                }else {
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    // With location on and the device id not "Y", this shows the "fetchCustomer"
                    // alert.
                    showAlert("fetchCustomer");
                }
                }
                break;

            case "VIRTUAL_ATM":
                ChooseAtmAccountFragment cp=ChooseAtmAccountFragment.newInstance();
                cp.setListener(new ChooseAtmAccountFragment.BackNavigationListener() {
                    @Override
                    public void onSuccess(String open,String title) {
                        openPostLanding(open,title);
                    }
                });
                cp.setCancelable(false);
                cp.show(getActivity().getSupportFragmentManager(),"PDD");
                break;

            case "BILL_PAY_DTH":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN","BILL_PAY");
                    intent.putExtra("TITLE",getResources().getString(R.string.dth));
                    intent.putExtra("BILL_CATEGORY","DTH");
                    startActivityForResult(intent,AppConstants.CODE_90);
                    }
                break;

            case "BILL_PAY_FASTAG":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "BILL_PAY");
                    intent.putExtra("TITLE", getResources().getString(R.string.fastag));
                    intent.putExtra("BILL_CATEGORY", "FASTag");
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
                break;

            case "FORM15GH":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "FORM15GH");
                intent.putExtra("TITLE",getResources().getString(R.string.form15gh));
                startActivity(intent);

                break;
            case "BUS":case "FLIGHT":case "HOTEL":
                // Each BUS, FLIGHT or HOTEL selection replaces balanceFragment with a new PIN
                // dialog. The entered values go to onTokenResult.
                balanceFragment = PinEntryDialog2.create();
                balanceFragment.setListener(new PinEntryDialog2.Listener() {
                    @Override
                    public void onResult(String tpin, String lpin, String deviceid, String uuid) {
                        onTokenResult(tpin, lpin, deviceid, uuid);
                    }
                });
                balanceFragment.setCancelable(false);
                balanceFragment.show(getActivity().getSupportFragmentManager(), "PIN_DIALOG");
                break;
            case "CREDIT_CARD":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","CREDIT_CARD");
                intent.putExtra("TITLE",getResources().getString(R.string.credit_card));
                startActivity(intent);
                break;

            case "CARDLESS_CASH":
                // Cardless cash opens only while appState.cardlessCashEnabled is true. Otherwise a
                // "Coming Soon" error is shown.
                if(appState.cardlessCashEnabled == true){
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","CARDLESS_CASH");
                intent.putExtra("TITLE",getResources().getString(R.string.cardless_cash));
                startActivity(intent); }
                else{
                    showErrorOnUi("Coming Soon");
                }
                break;

            case "DONATION_HISTORY":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","DONATION_HISTORY");
                intent.putExtra("TITLE",getResources().getString(R.string.donation_history));
                startActivity(intent);

                break;

            case "MIRROR_LIST":
                // This intent2 can be declared here because the earlier intent2 lives only inside
                // the REVOKECHQREQ else block. The same holds for intent8 and intent7.
                Intent intent2=new Intent(getActivity(), PostLanding.class);
                intent2.putExtra("OPEN","MIRROR_LIST");
                intent2.putExtra("TITLE",getResources().getString(R.string.mirror_tran));
                startActivityForResult(intent2,AppConstants.CODE_90);

                break;
            case "DONATION":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    Intent intent8=new Intent(getActivity(), PostLanding.class);
                    intent8.putExtra("OPEN","DONATION");
                    intent8.putExtra("TITLE",getResources().getString(R.string.donation));
                    startActivity(intent8);
                }
                break;

            case "EASY_COLLECT":
                balanceFragment = PinEntryDialog2.create();
                // Same PIN dialog as the travel codes, but with account selection turned off. The
                // result goes to onEasyCollectResult.
                balanceFragment.setAccountSelectionEnabled(false);
                balanceFragment.setListener(new PinEntryDialog2.Listener() {
                    @Override
                    public void onResult(String tpin, String lpin, String deviceid, String uuid) {
                        onEasyCollectResult(tpin, lpin, deviceid, uuid);
                    }
                });
                balanceFragment.setCancelable(false);
                balanceFragment.show(getActivity().getSupportFragmentManager(), "PIN_DIALOG");
                break;

            case "ACC_LAND":
                Intent intent7=new Intent(getActivity(), PostLanding.class);
                intent7.putExtra("OPEN","ACC_LAND");
                intent7.putExtra("TITLE",getResources().getString(R.string.accland_title));

                startActivityForResult(intent7,AppConstants.CODE_90);
                break;

            case "FAQ":
                if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                    for (Object object : appState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("FAQ")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;

            case "PDD_WATER":
                if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                    for (Object object : appState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("PDD_WATER")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;

            case "APPLY_DC":
                if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                    for (Object object : appState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("APPLY_DC")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "LOCATE_US":
                // geo:0,0 with a q parameter asks the map app to search for the query text.
                // Because setPackage limits the intent to Google Maps, startActivity throws
                // ActivityNotFoundException when that app is not installed.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=Acme Trust");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
            case "CAR_LOAN":
                if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                    for (Object object : appState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("CAR_LOAN")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "SERVICE_CRG":
                if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                    for (Object object : appState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("SERVICE_CRG")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "DEPOSIT_RATE":
                if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                    for (Object object : appState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("DEPOSIT_RATE")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "GST":
                if (appState.getStatements() != null && appState.getStatements().size() > 0) {
                    for (Object object : appState.getStatements()) {
                        JSONObject statement = (JSONObject) object;
                        if (statement.get("SERVICE_CODE").equals("GST")){
                            final String URL = String.valueOf(statement.get("URL"));
                            openImageViewer(URL);
                            break;
                        }
                    }
                }
                break;
            case "CALCULATOR":
                // The calculator is always opened in "EMI" mode from here.
                intent=new Intent(getActivity(), Calculator.class);
                intent.putExtra("TYPE","EMI");
                startActivity(intent);
                break;
            case "FRAUD_REPORT":
                intent=new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN","FRAUD_REPORT");
                intent.putExtra("TITLE",getResources().getString(R.string.fraud_report));
                startActivity(intent);
                break;

            case "PREOFFERED_LOAN":
                if(appState.getDeviceId().equalsIgnoreCase("Y")){
                    showSetMpinOnUi();
                }else {
                    intent=new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN","PREOFFERED_LOAN");
                    intent.putExtra("TITLE",getResources().getString(R.string.preoffered_loan));
                    startActivity(intent);
                }
                break;

        }
    }
}

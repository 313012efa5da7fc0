package com.jalnolin;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Home screen fragment that turns an action/parameter pair from the UI into a PostLanding screen
 * or a showAlert call, and stores the holiday list in the local database.
 */
public class HomeFragment extends BaseFragment
        implements
        View.OnClickListener,
        ServiceCallback,
        ResultListener4 {

    /**
     * handleAction fills these for REPEAT_DTL, BILL_REPEAT_DTL and SOVGOLDBOND before calling
     * showAlert.
     */
    public String nickName = "", ibRegStatusCode = "",acNumber = "", ibTxnStatusCode = "", accountType = "";
    public String billerCode = "",billerName = "";
    public ArrayList<BillItem> billDueItems = new ArrayList<BillItem>();

    public TextView emptyTextView = null,amountText;
    public DatabaseHelper accountInfo;
    public JSONObject holidayResponse;
    public CardMenuAdapter dialogHelper;


    /**
     * Replaces the HOLIDAY table with the "HOLIDAY" array from holidayResponse. Returns false when
     * the array is missing or empty, and the old rows are kept. Also returns false on any
     * exception, including a null holidayResponse. The database is closed on every path.
     */
    public boolean saveHolidays() {
        accountInfo.open();
        try {
            JSONArray httpListResult = (JSONArray) holidayResponse.get("HOLIDAY");
            // The delete happens only after a non-empty list is confirmed, so an empty response
            // never clears the stored holidays.
            if (httpListResult != null && httpListResult.size() > 0) {
                // Rows are deleted before the inserts with no transaction shown. An exception
                // partway through leaves only the rows inserted up to that point.
                accountInfo.execute("DELETE FROM HOLIDAY");
                for (Object temp : httpListResult) {
                    JSONObject obj = (JSONObject) temp;
                    String holSL = "", holDate = "", holDesc = "", holGlobal = "", holkey = "",stateName = "";

                    // A missing key becomes "", but a key present with a null value becomes the
                    // text "null", because String.valueOf(Object) prints null that way.
                    holSL = obj.containsKey("HOL_SL") ? String.valueOf(obj.get("HOL_SL")) : "";
                    holDate = obj.containsKey("HOL_DATE") ? String.valueOf(obj.get("HOL_DATE")) : "";
                    holDesc = obj.containsKey("HOL_DESCN") ? String.valueOf(obj.get("HOL_DESCN")) : "";
                    holGlobal = obj.containsKey("HOL_GLOBAL") ? String.valueOf(obj.get("HOL_GLOBAL")) : "";
                    holkey = obj.containsKey("HOL_KEY") ? String.valueOf(obj.get("HOL_KEY")) : "";
                    stateName = obj.containsKey("STATE_NAME") ? String.valueOf(obj.get("STATE_NAME")) : "";
                    // single quotes are doubled so values stay inside their SQL string literals
                    String colValues = "'" + holSL.replace("'", "''") + "','" + holDate.replace("'", "''") + "','"
                            + holDesc.replace("'", "''") + "','" + holGlobal.replace("'", "''") + "','"
                            + holkey.replace("'", "''") + "','" + stateName.replace("'", "''") + "'";
                    String colName = "HOL_SL,HOL_DATE,HOL_DESCN,HOL_GLOBAL,HOL_KEY,STATE_NAME";
                    accountInfo.execute("INSERT OR REPLACE INTO HOLIDAY(" + colName + ")  VALUES(" + colValues + ")");
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        } finally {
            accountInfo.close();
        }
        return true;
    }

    @Override
    public void handleAction(String action,String parameter) {

        // This check runs before any action is looked at, so a "Y" here shows the restriction
        // message and blocks every action below.
        if(AppState.getDeviceId().equalsIgnoreCase("Y")){
            showFeatureRestricted();
        }
        else if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(parameter);
        }
        else if (action.equalsIgnoreCase("OPEN_SERVICE") && parameter.equalsIgnoreCase("SCANPAY")) {
            EventDispatcher.getInstance().post(new NavigationEvent("SCAN"));
        }
        else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
            if(AppState.getDeviceId().equalsIgnoreCase("Y")){
                showFeatureRestricted();
            }
            else {
                buildMenuItems();
                try {
                    // Turns a bill-pay code into a category name. For example,
                    // "BILL_PAY_MOBILE_POSTPAID" becomes "_MOBILE_POSTPAID", then " MOBILE
                    // POSTPAID", then "MOBILE POSTPAID" after trim. "BILL_PAY_DTH" becomes "DTH".
                    if (parameter.startsWith("BILL_PAY_")) {
                        parameter = parameter.replace("BILL_PAY", "");
                        parameter = parameter.replace("_", " ").trim();
                    }
                    // Menu items are checked in order and the first match wins. Matching is
                    // case-sensitive: first on the service code, then on the service name. If
                    // nothing matches, nothing opens.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem data = menuItems.get(i);
                        // In this chain, the first matching test decides what runs. Any code not
                        // named here falls through to the final else, which passes the code itself
                        // as OPEN.
                        if (parameter.equals(data.getServiceCode())) {
                            if (parameter.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", data.getServiceName());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                                return;
                            } else if (parameter.equalsIgnoreCase("MUTUAL_FUND")) {
                                showAlert("chkMoneybloomSrvcAvail");
                                return;
                            } else if (parameter.equalsIgnoreCase("GOLDRENEWREQ")) {
                                showAlert("getGoldRenewAcntList");
                                return;
                            } else if (parameter.equalsIgnoreCase("SOVGOLDBOND")) {
                                billerCode = "SGB";
                                showAlert("getCustBasicdtls");
                                return;
                            } else if (action.equalsIgnoreCase("UPDATE_KYC")) {
                                showAlert("getKYCDetailsNew");
                                 return;
                            } else if (action.equalsIgnoreCase("NSDL_ACNT_OPEN")) {
                                showAlert("chkDematAccEligibility");
                                return;
                             }else if (action.equalsIgnoreCase("ACNT_CAT_UP")){
                                if(AppState.getDeviceId().equalsIgnoreCase("Y")){
                                    showFeatureRestricted();
                                }
                                else {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "CATEGORY_CHANGE");
                                    intent.putExtra("TITLE", getResources().getString(R.string.updatecattitle));
                                    startActivity(intent);
                                }
                                return;
                            }
                             else if (parameter.equalsIgnoreCase("APYPAY")) {
                                showAlert("ApyCheckAge");
                                return;
                            } else if (action.equalsIgnoreCase("MAXIMO")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "FDMXOPEN");
                                intent.putExtra("TITLE", getResources().getString(R.string.sib_maximo));
                                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                                return;
                            } else if (action.equalsIgnoreCase("FOR_TRANSFER")) {
                                showAlert("checkForEligibility");
                                return;
                            } else if (action.equalsIgnoreCase("PFMS")) {
                                showAlert("checkPFMSEligiblity");
                                return;
                            } else if (action.equalsIgnoreCase("CARDCONSENT")) {
                                showAlert("fetchExpiringCards");
                                return;
                            } else if (action.equalsIgnoreCase("LIMIT_ENHANCE")) {
                                showAlert("checkLEUserKYCcomplied");
                                return;
                            }else if (action.equalsIgnoreCase("OFFERS") || action.equalsIgnoreCase("POST_LOGIN_OFFERS")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "OFFERS");
                                intent.putExtra("TITLE", getResources().getString(R.string.cashback_offers));
                                startActivity(intent);
                                getActivity().finish();
                                return;
                            }else if(action.equalsIgnoreCase("PIS_OPEN")){
                                if(AppState.getDeviceId().equalsIgnoreCase("Y")){
                                    showFeatureRestricted();
                                }
                                else {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "PIS_OPEN");
                                    intent.putExtra("TITLE", getResources().getString(R.string.pis_account_open));
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                return;
                            } else if(action.equalsIgnoreCase("ASBA")){
                                if(AppState.getDeviceId().equalsIgnoreCase("Y")){
                                    showFeatureRestricted();
                                }
                                else {
                                    showAlert("checkAsbaEligibility");
                                }
                                return;
                            }else if(parameter.equalsIgnoreCase("SIHUB")){
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "DEBIT_CARD");
                                intent.putExtra("TITLE", getResources().getString(R.string.debit_card));
                                startActivity(intent);
                                return;
                            }else if(parameter.equalsIgnoreCase("FATCA")){
                                // Finishing the host activity after the start means Back from the
                                // FATCA screen does not return here.
                                if(hasNreAccount()){
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "FATCA");
                                    intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    intent.putExtra("ACNT_NUMBER", "");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                else {
                                    showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                }
                                return;
                            }else if(parameter.equalsIgnoreCase("HLINTCERT")){
                                showAlert("getLoanAcnts");
                                return;
                            }else if(parameter.equalsIgnoreCase("PRECARLOAN")){
                                showAlert("checkLoanEligibility");
                                return;
                            }else {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", parameter);
                                intent.putExtra("TITLE", data.getServiceName());
                                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                                return;
                            }
                        }
                        else if (parameter.equals(data.getServiceName())) {

                            // Looks up a string resource named after the service: "Mobile
                            // Postpaid" gives "mobilepostpaid". getIdentifier returns 0 when there
                            // is no such resource, so the raw service name is used as the title.
                            int resId = getResources().getIdentifier(data.getServiceName().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());

                            String data_Name = "";
                            if (resId > 0)
                                data_Name = getResources().getString(resId);
                            else
                                data_Name = data.getServiceName();
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", data_Name);
                            intent.putExtra("BILL_CATEGORY", data.getServiceName());
                            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                            return;
                        } else if (parameter.equals("BILL_PAY_DTH") || parameter.equals("DTH")) {
                            int resId = getResources().getIdentifier(data.getServiceName().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());

                            String data_Name = "";
                            if (resId > 0)
                                data_Name = getResources().getString(resId);
                            else
                                data_Name = data.getServiceName();
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", getResources().getString(R.string.dth));
                            intent.putExtra("BILL_CATEGORY", "DTH");
                            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                            return;
                        }
                    }
                }catch(Exception ex){
                    // Any exception while resolving the service is recorded and swallowed, so the
                    // screen stays where it is.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }
        }
        else if(action.equalsIgnoreCase("SOVGOLDBOND")) {
            billerCode = "SGB";
            showAlert("getCustBasicdtls");
        }else if (action.equalsIgnoreCase("REPEAT_DTL")) {
            // All four fields are cleared first so values from an earlier call are never carried
            // into this one.
            nickName = "";
            acNumber = "";
            ibRegStatusCode = "";
            ibTxnStatusCode = "";

            // Examples: "123|A" sets the account and registration status, and "123|A|B" also sets
            // the transaction status. Any other count, including a value with no "|", is used
            // whole as the nickname. split drops trailing empty parts, so "123|A|" counts as two
            // parts.
            String[] temp = parameter.split("\\|");
            if (temp.length == 2) {
                acNumber = temp[0];
                ibRegStatusCode = temp[1];
            } else if (temp.length == 3) {
                acNumber = temp[0];
                ibRegStatusCode = temp[1];
                ibTxnStatusCode = temp[2];
            } else {
                nickName = parameter;
                ibRegStatusCode = "";
            }
            showAlert("getRepeatTxnDtl");
        } else if (action.equalsIgnoreCase("BILL_REPEAT_DTL")) {
            accountType = parameter;
            showAlert("bpRecentTransactions");
        } else if (action.equalsIgnoreCase("PROMO")) {
            String[] words = parameter.split("\\|");
            // At least three parts (name|code|category) are needed. With fewer, nothing happens.
            if (words.length > 2) {
                // These locals shadow the billerName and billerCode fields, so the fields stay
                // unchanged.
                String billerName = words[0];
                String billerCode = words[1];
                String billerCategory = words[2];
                int resId = getResources().getIdentifier(billerCategory.toLowerCase().replace(" ", ""), "string", getContext().getPackageName());

                String data_Name = "";
                if (resId > 0)
                    data_Name = getResources().getString(resId);
                else
                    data_Name = billerCategory;
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", data_Name);
                intent.putExtra("BILL_CATEGORY", billerCategory);
                intent.putExtra("BILL_NAME", billerName);
                intent.putExtra("BILL_CODE", billerCode);
                intent.putExtra("STATE_REQ", "0");
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
                return;
            }
        } else if (action.equalsIgnoreCase("INSTAPAY")) {
            // The parameter must split on "@@@" into at least eight parts. Index 5 is the
            // category, and indexes 1, 2, 3 and 7 are also read. Fewer parts throw
            // ArrayIndexOutOfBoundsException, which nothing here catches.
            String[] inputToken = parameter.split("@@@");
            if(inputToken[5].toUpperCase().equalsIgnoreCase("MOBILE_PREPAID")){
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MOBILE_PAY");
                intent.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                intent.putExtra("BILL_CATEGORY", inputToken[5]);
                // The DB extra joins indexes 3 and 7 here. The bill-pay branch below uses 7, 2 and
                // 3, in that order.
                intent.putExtra("DB", inputToken[3]+"|"+inputToken[7]);
                intent.putExtra("SELECTED_ACC", inputToken[1]);
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);

            }
            else {
                int resId = getResources().getIdentifier(inputToken[5].toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                String data_Name = "";
                if (resId > 0)
                    data_Name = getResources().getString(resId);
                else
                    data_Name = inputToken[5];
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", data_Name);
                intent.putExtra("BILL_CATEGORY", inputToken[5]);
                intent.putExtra("DB", inputToken[7] + "|" + inputToken[2] + "|" + inputToken[3]);
                intent.putExtra("SELECTED_ACC", inputToken[1]);
                startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
            }
        }
        else if(action.equalsIgnoreCase("OWNACTRF") || action.equalsIgnoreCase("TRF2LOAN")){
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_OWNACC");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", parameter);
            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
        }
        else if(action.equalsIgnoreCase("IMPSP2AQTRF") || action.equalsIgnoreCase("IMPSP2AQFTRF")
                || action.equalsIgnoreCase("NEFTQTRF") || action.equalsIgnoreCase("TPACQTRF")
                || action.equalsIgnoreCase("TPACLTRF")){
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_INSTANT");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", parameter);
            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
        }
        else if(action.equalsIgnoreCase("IMPSP2ATRF") || action.equalsIgnoreCase("IMPSP2AFTRF")
                || action.equalsIgnoreCase("NEFTTRF")|| action.equalsIgnoreCase("RTGSTRF")
                || action.equalsIgnoreCase("TPACTRF") || action.equalsIgnoreCase("TPACLBTRF")){

            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_PAYEE");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            intent.putExtra("PAYLOAD", parameter);
            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
        } else if(action.equalsIgnoreCase("DUE_BILLS")){
            // The parameter is an index into billDueItems. Non-numeric text throws
            // NumberFormatException, and an index outside the list throws
            // IndexOutOfBoundsException. Neither is caught here.
            int pos = Integer.parseInt(parameter);
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "DUE_BILLS");
            intent.putExtra("TITLE", getResources().getString(R.string.duebill));
            intent.putExtra("BILLER_NAME",billDueItems.get(pos).getBillerName());
            intent.putExtra("BILLACCOUNT_ID",billDueItems.get(pos).getBillAccountId());
            intent.putExtra("BILL_CODE",billDueItems.get(pos).getBillCode());
            intent.putExtra("SHORT_NAME",billDueItems.get(pos).getShortName());
            intent.putExtra("AUTH_LABELS",billDueItems.get(pos).getAuthLabels());
            intent.putExtra("AUTH_DETAILS",billDueItems.get(pos).getAuthDetails());
            intent.putExtra("AMOUNT", billDueItems.get(pos).getAmount());
            intent.putExtra("BILLS_NUMBER",billDueItems.get(pos).getBillNumber());
            intent.putExtra("BILLS_DUE_DATE",billDueItems.get(pos).getDueDate());
            intent.putExtra("BILLER_BBPS", billDueItems.get(pos).getBillerBbps());
            // BILLS_SERVICE_NAME is filled with the biller name, the same value as BILLER_NAME.
            intent.putExtra("BILLS_SERVICE_NAME", billDueItems.get(pos).getBillerName());
            intent.putExtra("CUST_CONV_FEE", billDueItems.get(pos).getCustConvFee());
            intent.putExtra("BILL_ID", billDueItems.get(pos).getBillId());
            startActivityForResult(intent, AppConstants.REQUEST_CODE_SERVICE);
        }else if(action.equalsIgnoreCase("SCHEDULE_LIST")){
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "SCHEDULE_LIST");
            intent.putExtra("TITLE", getResources().getString(R.string.payee_list));
            startActivity(intent);
        }
        else if(action.equalsIgnoreCase("PRELOANREQ")){
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "PRELOANREQ");
            intent.putExtra("TITLE", getResources().getString(R.string.preapproved_loan));
            startActivity(intent);
        }
    }
}

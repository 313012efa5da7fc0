package com.jalnolin;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.biometric.BiometricPrompt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Home screen fragment that routes every service response by its request tag. Many branches do not
 * open a screen themselves. They store data in AppState and then call showAlert(nextTag) to start
 * the next request, so one user action can run a chain such as checkForEligibility, then
 * getFORPayeeLanding, then the send-money-abroad screen.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ServiceCallback, ResultListener {
    
    public static int historyRequestCode = 13;
    
    public JSONObject holidayResponse;
    public ArrayList<ContentValues> holidayRows;
    public ViewPager bannerPager;
    
    public DatabaseHelper accountInfo;
    public ServiceCallback callback;
    public BiometricPrompt biometricPrompt;
    public Executor executor;
    public BiometricPrompt.e biometricPromptInfo;
    /**
     * These values are read when the getRepeatTxnDtl response builds the MIRROR_REPEAT screen.
     * They stay empty unless assigned before that request.
     */
    public String selectedRefNum = "";
    public String nickName = "";
    public String ibRegStatusCode = "";
    public String acNumber = "";
    public String ibTxnStatusCode = "";
    public String accountType = "";
    public TextView alertText;
    public TextView titleText;
    public TextView subtitleText;
    public TextView emptyText;
    public TextView footerText;
    public MaterialCardView promoCard;
    public ImageView headerIcon;
    public ImageView menuIcon;
    public ImageView bellIcon;
    public ImageView bannerIcon;
    public ImageView promoIcon;
    public ImageView arrowIcon;
    public ImageView refreshIcon;
    public ImageView toggleIcon;
    public ImageView closeIcon;
    public ImageView moreIcon;
    
    /**
     * The bpRecentTransactions handler clears and refills this list in place instead of replacing
     * it. The transaction history screen opens after that rebuild.
     */
    public ArrayList<BillTransaction> billCategories = new ArrayList<>();
    
    public ArrayList<BillItem> billDueItems = new ArrayList<>();
    
    /**
     * The getHomeRepeatTxn handler clears and refills this list in place from the repeat
     * transactions stored in AppState.homeSettings.
     */
    public ArrayList<RecentItem> recentItems = new ArrayList<>();
    public RecyclerView historyList;
    public RecyclerView billDueList;
    public RecyclerView recentList;
    public LinearLayoutManager layoutManager;
    public View rootView;
    public RelativeLayout billDueContainer;
    public BillAdapter billAdapter;
    public BillDialogHelper dialogHelper;
    
    public RecyclerView beneficiaryList;
    public boolean ibStatus = false;
    /**
     * These fields are filled from getCustBasicdtls and later forwarded to the SGB screen. They
     * start as "" so a key the server never sent is passed on as an empty string, not as null.
     */
    public String custAddress1 = "", custAddress2 = "", custAddress3 = "",
            custState = "", custPin = "", custEmail = "";
    /**
     * billerCode decides where the getCustBasicdtls response goes, and nothing here resets it.
     * billerName holds the AGE value from ApyCheckAge. existingSlab holds the value from
     * checkLEUserKYCcomplied.
     */
    public String billerCode = "", billerName = "", existingSlab = "";
    public String pendingServiceName = "", pendingServiceTitle = "";
    
    /**
     * Runs once per completed request. requestTag selects the branch. Only the HOLIDAY_COUNT and
     * HOLIDAY tags are matched case-sensitively; all other tags match in any case. With two
     * branches for the same tag, only the first one in the chain ever runs.
     */
    @Override
    public void onServiceResponse(String requestTag, JSONObject positiveMessage) {
        
        // When the session is inactive, the response is dropped before any tag is examined, so no
        // AppState value or field changes.
        if (AppState.isSessionActive() == false) {
            showSessionExpiredOnUi();
            return;
        }
        
        // The branch taken depends on billerCode as it was set earlier. "APY" comes from
        // ApyCheckAge and "LIMIT_INCREASE" comes from getLimitEnhElgAcnts. Any other value
        // continues to getSGBKYCDetails.
        if (requestTag.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                
                // The literal text "null" counts as absent. An absent or "null" key leaves the
                // field holding whatever an earlier response stored.
                if (positiveMessage.containsKey("CUST_ADDR1") && !positiveMessage.get("CUST_ADDR1").equals("null")) {
                    custAddress1 = String.valueOf(positiveMessage.get("CUST_ADDR1"));
                }
                
                if (positiveMessage.containsKey("CUST_ADDR2") && !positiveMessage.get("CUST_ADDR2").equals("null")) {
                    custAddress2 = String.valueOf(positiveMessage.get("CUST_ADDR2"));
                }
                
                if (positiveMessage.containsKey("CUST_ADDR3") && !positiveMessage.get("CUST_ADDR3").equals("null")) {
                    custAddress3 = String.valueOf(positiveMessage.get("CUST_ADDR3"));
                }
                
                if (positiveMessage.containsKey("CUST_STATE") && !positiveMessage.get("CUST_STATE").equals("null")) {
                    custState = String.valueOf(positiveMessage.get("CUST_STATE"));
                }
                
                if (positiveMessage.containsKey("CUST_PIN") && !positiveMessage.get("CUST_PIN").equals("null")) {
                    custPin = String.valueOf(positiveMessage.get("CUST_PIN"));
                }
                
                if (positiveMessage.containsKey("CUST_EMAIL_ID") && !positiveMessage.get("CUST_EMAIL_ID").equals("null")) {
                    custEmail = String.valueOf(positiveMessage.get("CUST_EMAIL_ID"));
                }
                
                // billerCode stays "APY" after this flow. Any later getCustBasicdtls response
                // therefore opens the APY screen again unless another branch sets billerCode
                // first.
                if (billerCode.equalsIgnoreCase("APY")) {
                    // The intent is built and started inside a runnable posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent open = new Intent(getActivity(), PostLanding.class);
                            open.putExtra("OPEN", "APYPAY");
                            open.putExtra("AGE", getApyAge(HomeFragment.this));
                            // String.valueOf turns a missing CUST_NAME, email or mobile into the
                            // text "null". These extras are not filtered the way the address
                            // fields above are.
                            open.putExtra("CUST_NAME", String.valueOf(positiveMessage.get("CUST_NAME")));
                            open.putExtra("CUST_EMAIL_ID", String.valueOf(positiveMessage.get("CUST_EMAIL_ID")));
                            open.putExtra("CUST_MOBILE_NUM", String.valueOf(positiveMessage.get("CUST_MOBILE_NUM")));
                            open.putExtra("TITLE", getResources().getString(R.string.atal_pension));
                            startActivityForResult(open, AppConstants.REQUEST_CODE_POST_LANDING);
                        }
                    });
                } else if (billerCode.equalsIgnoreCase("LIMIT_INCREASE")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent open = new Intent(getActivity(), PostLanding.class);
                            open.putExtra("OPEN", "LIMIT_ENHANCE");
                            open.putExtra("TITLE", getResources().getString(R.string.tran_limit_enhancement));
                            open.putExtra("MAIL_ID", custEmail);
                            open.putExtra("TYPE", getSlabType(HomeFragment.this));
                            startActivityForResult(open, AppConstants.REQUEST_CODE_POST_LANDING);
                        }
                    });
                } else {
                    // The address fields collected above are needed by the SGB screen. That is why
                    // getCustBasicdtls has to finish before getSGBKYCDetails is requested.
                    showAlert("getSGBKYCDetails");
                }
            }
        } else if (requestTag.equalsIgnoreCase("chkDematAccEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Demat values go to AppState before the next request, so they are in place when
                // the NSDL account-opening screen reads them.
                AppState.dematPan = String.valueOf(positiveMessage.get("pan"));
                AppState.dematRefNum = String.valueOf(positiveMessage.get("_refNum"));
                AppState.dematBannerAvl = String.valueOf(positiveMessage.get("bannerAvl"));
                AppState.setDematBannerList((JSONArray) positiveMessage.get("bannerList"));
                showAlert("getDematElgAccounts");
            }
        } else if (requestTag.equalsIgnoreCase("getDematElgAccounts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                AppState.setDematAccounts((JSONArray) positiveMessage.get("acntList"));
                Intent instantPay = new Intent(getActivity(), PostLanding.class);
                instantPay.putExtra("OPEN", "NSDL_ACNT_OPEN");
                instantPay.putExtra("TITLE", getResources().getString(R.string.nsdl_acnt_open));
                startActivity(instantPay);
            }
        } else if (requestTag.equalsIgnoreCase("ApyCheckAge")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // billerCode must be set before getCustBasicdtls is requested. Otherwise that
                // response would take the SGB path instead of the APY path.
                billerCode = "APY";
                AppState.setApyNominees((JSONArray) positiveMessage.get("nomlist"));
                // When AGE is absent, billerName keeps its previous value.
                if (positiveMessage.containsKey("AGE")) {
                    billerName = String.valueOf(positiveMessage.get("AGE"));
                }
                showAlert("getCustBasicdtls");
            }
        } else if (requestTag.equalsIgnoreCase("checkForEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // This is the first step of the forex chain. Eligible accounts, PAN and SOLID are
                // stored here, then the payee data is fetched before the screen opens.
                AppState.setForexEligibleAccounts((JSONArray) positiveMessage.get("ELIGIBLE_ACCOUNTS"));
                AppState.forexPan = String.valueOf(positiveMessage.get("PAN"));
                AppState.forexSolId = String.valueOf(positiveMessage.get("SOLID"));
                showAlert("getFORPayeeLanding");
            }
        } else if (requestTag.equalsIgnoreCase("getFORPayeeLanding")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                AppState.setForexBeneficiaries((JSONArray) positiveMessage.get("BENDTLS"));
                AppState.setForexRepeatTxns((JSONArray) positiveMessage.get("RTDTLS"));
                // Opening the screen is posted to the UI thread only after both forex lists are
                // stored.
                getActivity().runOnUiThread(() -> openSendMoneyAbroad());
            }
        } else if (requestTag.equalsIgnoreCase("getKYCDetailsNew")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                String strAadharNumber = "";
                // An empty value becomes "". A key whose value is a JSON null becomes the text
                // "null", because that text is not empty.
                if (positiveMessage.containsKey("aadharDisplay") && !String.valueOf(positiveMessage.get("aadharDisplay")).equalsIgnoreCase("")) {
                    strAadharNumber = String.valueOf(positiveMessage.get("aadharDisplay"));
                }
                String strPanNumber = "";
                if (positiveMessage.containsKey("panDisplay") && !String.valueOf(positiveMessage.get("panDisplay")).equalsIgnoreCase("")) {
                    strPanNumber = String.valueOf(positiveMessage.get("panDisplay"));
                }
                String strVoterId = "";
                if (positiveMessage.containsKey("voterIdDisplay") && !String.valueOf(positiveMessage.get("voterIdDisplay")).equalsIgnoreCase("")) {
                    strVoterId = String.valueOf(positiveMessage.get("voterIdDisplay"));
                }
                String strDLNumber = "";
                if (positiveMessage.containsKey("dlNumDisplay") && !String.valueOf(positiveMessage.get("dlNumDisplay")).equalsIgnoreCase("")) {
                    strDLNumber = String.valueOf(positiveMessage.get("dlNumDisplay"));
                }
                // The whole message is kept. The old-value fields below come from String.valueOf,
                // so any missing key is stored as "null".
                AppState.setKycDetails(positiveMessage);
                AppState.kycOldDataRefNum = String.valueOf(positiveMessage.get("olddataRefNum"));
                AppState.kycOldAadhar = String.valueOf(positiveMessage.get("oldAadhar"));
                AppState.kycOldPan = String.valueOf(positiveMessage.get("oldPan"));
                AppState.kycOldVoterId = String.valueOf(positiveMessage.get("oldVoterId"));
                AppState.kycOldDl = String.valueOf(positiveMessage.get("oldDL"));
                AppState.kycFatherName = String.valueOf(positiveMessage.get("fatherName"));
                AppState.kycMotherName = String.valueOf(positiveMessage.get("motherName"));
                AppState.kycSpouseName = String.valueOf(positiveMessage.get("spouseName"));
                Intent addWallet = new Intent(getActivity(), PostLanding.class);
                addWallet.putExtra("OPEN", "UPDATE_KYC");
                addWallet.putExtra("TITLE", getResources().getString(R.string.update_kyc));
                addWallet.putExtra("ADHR_DISPLAY", strAadharNumber);
                addWallet.putExtra("PAN_DISPLAY", strPanNumber);
                addWallet.putExtra("VOTER_DISPLAY", strVoterId);
                addWallet.putExtra("LICENSE_DISPLAY", strDLNumber);
                startActivity(addWallet);
            }
        } else if (requestTag.equalsIgnoreCase("getSGBKYCDetails")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // No field here is checked for presence, so every absent key reaches the SGB
                // screen as "null". investId is the only one defaulted to "".
                String panNumber = String.valueOf(positiveMessage.get("pan"));
                String emailAddress = String.valueOf(positiveMessage.get("emailId"));
                String dOB = String.valueOf(positiveMessage.get("dob"));
                String applicantGender = String.valueOf(positiveMessage.get("applicantGender"));
                String applicantCategory = String.valueOf(positiveMessage.get("applicantCategory"));
                String totalGrams = String.valueOf(positiveMessage.get("totalGrams"));
                String totalSgbGrams = String.valueOf(positiveMessage.get("totalSGBGrams"));
                String trancheStartDate = String.valueOf(positiveMessage.get("trancheStartDate"));
                String issuePriceOnline = String.valueOf(positiveMessage.get("issuePriceOnline"));
                String trancheEndDate = String.valueOf(positiveMessage.get("trancheEndDate"));
                String trancheNo = String.valueOf(positiveMessage.get("trancheNo"));
                String strRefNum = "";
                if (positiveMessage.containsKey("investId")) {
                    strRefNum = String.valueOf(positiveMessage.get("investId"));
                }
                AppState.setRelationList((JSONArray) positiveMessage.get("relList"));
                AppState.setDepositoryList((JSONArray) positiveMessage.get("depList"));
                AppState.setStateList((JSONArray) positiveMessage.get("stateList"));
                AppState.setCountryList((JSONArray) positiveMessage.get("countryList"));
                Intent callUs = new Intent(getActivity(), PostLanding.class);
                callUs.putExtra("OPEN", "SOVGOLDBOND");
                callUs.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                callUs.putExtra("PAN_NUM", panNumber);
                callUs.putExtra("EMAIL_ID", emailAddress);
                callUs.putExtra("DOB", dOB);
                callUs.putExtra("GENDER", applicantGender);
                callUs.putExtra("CATEGORY", applicantCategory);
                callUs.putExtra("TOTALGRAMS", totalGrams);
                callUs.putExtra("TRANCHESTARTDATE", trancheStartDate);
                callUs.putExtra("ISSUEPRICEONLINE", issuePriceOnline);
                callUs.putExtra("TRANCHDUEDATE", trancheEndDate);
                callUs.putExtra("TRANCHNUMBER", trancheNo);
                callUs.putExtra("INVESTID", strRefNum);
                callUs.putExtra("TOTALSGBGRAMS", totalSgbGrams);
                callUs.putExtra("CUST_ADDR1", custAddress1);
                callUs.putExtra("CUST_ADDR2", custAddress2);
                callUs.putExtra("CUST_ADDR3", custAddress3);
                callUs.putExtra("CUST_STATE", custState);
                callUs.putExtra("CUST_PIN", custPin);
                // The result comes back under REQUEST_CODE_POST_LANDING, the same code the other
                // PostLanding flows use.
                startActivityForResult(callUs, AppConstants.REQUEST_CODE_POST_LANDING);
            }
        } else if (requestTag.equalsIgnoreCase("getRepeatTxnDtl")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The list is cleared only on success. On an error response the previous notices
                // stay in AppState.pendingNotices.
                AppState.pendingNotices.clear();
                JSONArray historyArr = (JSONArray) positiveMessage.get("TXNHIST");
                if (historyArr != null && historyArr.size() > 0) {
                    for (Object histObj : historyArr) {
                        JSONObject history = (JSONObject) histObj;
                        // The setter names do not match the keys. TXNDT goes to accountNo, NARR to
                        // branch, AMT to bankName, AN to txnId, TYPE to ifsc, STATUS to mobile,
                        // PAYLOAD to email and SRN to address. Readers must use the same mapping.
                        com.jalnolin.AccountDetails accountDetails = new com.jalnolin.AccountDetails();
                        if (history.containsKey("TXNDT")) {
                            accountDetails.setAccountNo(history.get("TXNDT").toString());
                        }
                        if (history.containsKey("NARR")) {
                            accountDetails.setBranch(history.get("NARR").toString());
                        }
                        if (history.containsKey("AMT")) {
                            accountDetails.setBankName(history.get("AMT").toString());
                        }
                        if (history.containsKey("AN")) {
                            accountDetails.setTxnId(history.get("AN").toString());
                        }
                        if (history.containsKey("TYPE")) {
                            accountDetails.setIfsc(history.get("TYPE").toString());
                        }
                        if (history.containsKey("STATUS")) {
                            accountDetails.setMobile(history.get("STATUS").toString());
                        }
                        if (history.containsKey("PAYLOAD")) {
                            accountDetails.setEmail(history.get("PAYLOAD").toString());
                        }
                        if (history.containsKey("SRN")) {
                            accountDetails.setAddress(history.get("SRN").toString());
                        }
                        AppState.pendingNotices.add(accountDetails);
                    }
                }
                // When getDeviceId() returns "Y", the MPIN prompt is shown instead of the repeat
                // screen. The notices above are still stored in that case.
                if (AppState.getDeviceId().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    Intent mirrorReceipt = new Intent(getActivity(), PostLanding.class);
                    mirrorReceipt.putExtra("OPEN", "MIRROR_REPEAT");
                    // The title falls back to the account number when no nickname is set.
                    if (!nickName.equalsIgnoreCase("")) {
                        mirrorReceipt.putExtra("TITLE", nickName);
                    } else {
                        mirrorReceipt.putExtra("TITLE", acNumber);
                    }
                    mirrorReceipt.putExtra("NICK_NAME", nickName);
                    // ibRegStatusCode is sent as SERVICE_CODE and ibTxnStatusCode as IFSC_CODE.
                    // The receiving screen depends on these extra names.
                    mirrorReceipt.putExtra("SERVICE_CODE", ibRegStatusCode);
                    mirrorReceipt.putExtra("AC_NUMBER", acNumber);
                    mirrorReceipt.putExtra("IFSC_CODE", ibTxnStatusCode);
                    startActivityForResult(mirrorReceipt, AppConstants.REQUEST_CODE_POST_LANDING);
                }
            }
        } else if (requestTag.equalsIgnoreCase("getHomeRepeatTxn")) {
            // Errors are ignored here. recentItems and the stored repeat transactions stay
            // unchanged and no message is shown.
            if (!hasError()) {
                AppState.homeSettings.setRepeatTxns((JSONArray) positiveMessage.get("RTDTLS"));
                recentItems.clear();
                // The list is read back from homeSettings, so the items are built from the value
                // just stored.
                JSONArray repeatList = AppState.homeSettings.getRepeatTxns();
                if (repeatList != null && repeatList.size() > 0) {
                    for (Object repeatObj : repeatList) {
                        JSONObject repeat = (JSONObject) repeatObj;
                        RecentItem sample = new RecentItem();
                        if (repeat.containsKey("BEN_CODE"))
                            sample.setBenCode(repeat.get("BEN_CODE").toString());
                        if (repeat.containsKey("BEN_NAME"))
                            sample.setBenName(repeat.get("BEN_NAME").toString());
                        if (repeat.containsKey("BEN_AC"))
                            sample.setBenAccount(repeat.get("BEN_AC").toString());
                        // REMARKS defaults to "". Other missing keys leave the RecentItem field at
                        // its default.
                        if (repeat.containsKey("REMARKS"))
                            sample.setRemarks(repeat.get("REMARKS").toString());
                        else sample.setRemarks("");
                        if (repeat.containsKey("TYPE"))
                            sample.setType(repeat.get("TYPE").toString());
                        if (repeat.containsKey("SRV_CODE"))
                            sample.setServiceCode(repeat.get("SRV_CODE").toString());
                        if (repeat.containsKey("INIT_ON"))
                            sample.setInitiatedOn(repeat.get("INIT_ON").toString());
                        if (repeat.containsKey("IFSC"))
                            sample.setIfsc(repeat.get("IFSC").toString());
                        recentItems.add(sample);
                    }
                }
                // The adapters refresh on the UI thread only after recentItems has been fully
                // rebuilt.
                getActivity().runOnUiThread(() -> refreshAdapters());
            }
        } else if (requestTag.equalsIgnoreCase("bpRecentTransactions")) {
            // On error the list is emptied and the history screen still opens (see below), so it
            // shows no entries instead of stale ones.
            if (hasError()) {
                billCategories.clear();
            } else {
                billCategories.clear();
                JSONArray categories = (JSONArray) positiveMessage.get("TRANLIST");
                if (categories != null && categories.size() > 0) {
                    for (Object categoryObj : categories) {
                        JSONObject category = (JSONObject) categoryObj;
                        BillTransaction billTransaction = new BillTransaction();
                        if (category.containsKey("BILLER_LOGO")) {
                            billTransaction.setBillerLogo(category.get("BILLER_LOGO").toString());
                        }
                        if (category.containsKey("W_LATE_PYMT_CHARGES")) {
                            billTransaction.setLatePaymentCharges(category.get("W_LATE_PYMT_CHARGES").toString());
                        }
                        if (category.containsKey("BILLS_TXN_DATETIME")) {
                            billTransaction.setTxnDateTime(category.get("BILLS_TXN_DATETIME").toString());
                        }
                        if (category.containsKey("BILLER_CATEGORY")) {
                            billTransaction.setBillerCategory(category.get("BILLER_CATEGORY").toString());
                        }
                        if (category.containsKey("BILL_TIME")) {
                            billTransaction.setBillTime(category.get("BILL_TIME").toString());
                        }
                        if (category.containsKey("BILLS_NUMBER")) {
                            billTransaction.setBillNumber(category.get("BILLS_NUMBER").toString());
                        }
                        if (category.containsKey("BILLER_BBPS")) {
                            billTransaction.setBillerBbps(category.get("BILLER_BBPS").toString());
                        }
                        if (category.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                            billTransaction.setEarlyDueDate(category.get("W_BILLS_EARLY_DUE_DATE").toString());
                        }
                        if (category.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                            billTransaction.setBillerApprovalCode(category.get("BILLS_BILLER_APPROVAL_CODE").toString());
                        }
                        if (category.containsKey("BILLS_LABEL_PARAM")) {
                            billTransaction.setLabelParam(category.get("BILLS_LABEL_PARAM").toString());
                        }
                        if (category.containsKey("W_LATE_FEE_AMT")) {
                            billTransaction.setLateFeeAmount(category.get("W_LATE_FEE_AMT").toString());
                        }
                        if (category.containsKey("W_CUST_NAME")) {
                            billTransaction.setCustomerName(category.get("W_CUST_NAME").toString());
                        }
                        if (category.containsKey("VTRAN_ID")) {
                            billTransaction.setVTranId(category.get("VTRAN_ID").toString());
                        }
                        if (category.containsKey("W_NET_BILL_AMOUNT")) {
                            billTransaction.setNetBillAmount(category.get("W_NET_BILL_AMOUNT").toString());
                        }
                        if (category.containsKey("BILLER_ID")) {
                            billTransaction.setBillerId(category.get("BILLER_ID").toString());
                        }
                        if (category.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                            billTransaction.setAuthenticatorsDetails(category.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if (category.containsKey("BILL_ID")) {
                            billTransaction.setBillId(category.get("BILL_ID").toString());
                        }
                        if (category.containsKey("DEBIT_ACC_NUM")) {
                            billTransaction.setDebitAccountNumber(category.get("DEBIT_ACC_NUM").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENTTYPE")) {
                            billTransaction.setPaymentTypeCode(category.get("BILLS_PAYMENTTYPE").toString());
                        }
                        if (category.containsKey("W_UPLOAD_THROUGH")) {
                            billTransaction.setUploadThrough(category.get("W_UPLOAD_THROUGH").toString());
                        }
                        if (category.containsKey("PAYMENT_ID")) {
                            billTransaction.setPaymentId(category.get("PAYMENT_ID").toString());
                        }
                        if (category.containsKey("CUSTOMER_CODE")) {
                            billTransaction.setCustomerCode(category.get("CUSTOMER_CODE").toString());
                        }
                        if (category.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                            billTransaction.setEarlyBillAmount(category.get("W_BILLS_EARLY_BILL_AMOUNT").toString());
                        }
                        if (category.containsKey("BBPS_REF_NUM")) {
                            billTransaction.setBbpsRefNumber(category.get("BBPS_REF_NUM").toString());
                        }
                        if (category.containsKey("W_BILLS_DATE")) {
                            billTransaction.setBillDate(category.get("W_BILLS_DATE").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENTAMOUNT")) {
                            billTransaction.setPaymentAmount(category.get("BILLS_PAYMENTAMOUNT").toString());
                        }
                        if (category.containsKey("BILLS_BANK_REF_NUMBER")) {
                            billTransaction.setBankRefNumber(category.get("BILLS_BANK_REF_NUMBER").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENT_TYPE")) {
                            billTransaction.setPaymentType(category.get("BILLS_PAYMENT_TYPE").toString());
                        }
                        if (category.containsKey("BILLS_BOU_CONV_FEE")) {
                            billTransaction.setBouConvFee(category.get("BILLS_BOU_CONV_FEE").toString());
                        }
                        if (category.containsKey("W_BILLS_DUE_DATE")) {
                            billTransaction.setDueDate(category.get("W_BILLS_DUE_DATE").toString());
                        }
                        if (category.containsKey("BILLS_SERVICE_NAME")) {
                            billTransaction.setServiceName(category.get("BILLS_SERVICE_NAME").toString());
                        }
                        if (category.containsKey("BILLS_DEBIT_AMOUNT")) {
                            billTransaction.setDebitAmount(category.get("BILLS_DEBIT_AMOUNT").toString());
                        }
                        if (category.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                            billTransaction.setEarlyDiscount(category.get("W_BILLS_EARLY_DISCOUNT").toString());
                        }
                        if (category.containsKey("BILLS_COU_CONV_FEE")) {
                            billTransaction.setCouConvFee(category.get("BILLS_COU_CONV_FEE").toString());
                        }
                        if (category.containsKey("W_BILL_PERIOD")) {
                            billTransaction.setBillPeriod(category.get("W_BILL_PERIOD").toString());
                        }
                        if (category.containsKey("STATUS")) {
                            billTransaction.setStatus(category.get("STATUS").toString());
                        }
                        if (category.containsKey("PROCESS_DATE")) {
                            billTransaction.setProcessDate(category.get("PROCESS_DATE").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENT_MODE")) {
                            billTransaction.setPaymentMode(category.get("BILLS_PAYMENT_MODE").toString());
                        }
                        if (category.containsKey("BILLS_PAYMENT_CHANNEL")) {
                            billTransaction.setPaymentChannel(category.get("BILLS_PAYMENT_CHANNEL").toString());
                        }
                        // REPEAT_ALLOWED and REPEAT_MSG always get a value, "" when absent. Other
                        // missing keys leave the BillTransaction field unset.
                        if (category.containsKey("REPEAT_ALLOWED")) {
                            billTransaction.setRepeatAllowed(category.get("REPEAT_ALLOWED").toString());
                        } else {
                            billTransaction.setRepeatAllowed("");
                        }
                        if (category.containsKey("REPEAT_MSG")) {
                            billTransaction.setRepeatMessage(category.get("REPEAT_MSG").toString());
                        } else {
                            billTransaction.setRepeatMessage("");
                        }
                        billCategories.add(billTransaction);
                    }
                }
            }
            // This runs for both the error and success paths.
            getActivity().runOnUiThread(() -> openTransactionHistory());
        } else if (requestTag.equals("HOLIDAY_COUNT")) {
            if (hasError()) {
                // On error the cached HOLIDAY table is used when it has rows. The error message
                // appears only when the table is empty.
                if (isHolidayTableEmpty()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    openHoliday();
                }
            } else {
                // A missing HOLIDAY key becomes the text "null", and Integer.parseInt below
                // rejects it with NumberFormatException.
                String newHolidayCount = String.valueOf(positiveMessage.get("HOLIDAY"));
                // The database is opened only for this query and closed right after, before any
                // branching.
                accountInfo.open();
                holidayRows = accountInfo.getRows("SELECT * FROM HOLIDAY");
                accountInfo.close();
                // The cache is reused only when the local row count equals the server count and
                // both are nonzero. For example, 12 rows against a count of 12 opens from the
                // cache, while 12 against 13, or 0 against 0, fetches the list again through
                // HOLIDAY.
                if (holidayRows.size() == Integer.parseInt(newHolidayCount) && holidayRows.size() != 0 && Integer.parseInt(newHolidayCount) != 0) {
                    openHoliday();
                } else {
                    showAlert("HOLIDAY");
                }
            }
        } else if (requestTag.equals("HOLIDAY")) {
            if (hasError()) {
                if (isHolidayTableEmpty()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    openHoliday();
                }
            } else {
                // The response is stored in the field before the load task starts, so the field is
                // already set when the task runs.
                holidayResponse = positiveMessage;
                JSONArray holidayoneOrTwo = (JSONArray) positiveMessage.get("HOLIDAY");
                // A missing or empty HOLIDAY array shows "Details not found." and starts no task.
                if (holidayoneOrTwo != null && holidayoneOrTwo.size() > 0) {
                    new HomeFragment.HolidayLoadTask().execute("HOLIDAY");
                } else {
                    showErrorOnUi("Details not found.");
                }
            }
        } else if (requestTag.equalsIgnoreCase(SessionKeys.REQUEST_GET_HOME_BANNER)) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The banner details are stored before the refresh is posted, so the refresh sees
                // the new banners.
                AppState.homeSettings.setBannerDetails(positiveMessage);
                getActivity().runOnUiThread(() -> onResumeRefresh());
            }
        } else if (requestTag.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // ibStatus is set before InvestmentActivity starts. TOKEN is added only when the
                // server sends it.
                ibStatus = true;
                Intent callUs = new Intent(getActivity(), InvestmentActivity.class);
                if (positiveMessage.containsKey("TOKEN")) {
                    callUs.putExtra("TOKEN", String.valueOf(positiveMessage.get("TOKEN")));
                }
                startActivity(callUs);
            }
        } else if (requestTag.equalsIgnoreCase("registerToken")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The token is marked registered and the pending flag cleared only on success.
                // After an error the registration stays pending.
                AppState.setNotificationTokenStatus("1");
                AppState.tokenRegistrationPending = false;
                String msg = (String) positiveMessage.get("successMessage");
            }
        } else if (requestTag.equalsIgnoreCase("createWMSUserSession")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Both flags change only on success. A failed session creation leaves them as they
                // were.
                ibStatus = true;
                AppState.setWmsSessionActive(true);
            }
        } else if (requestTag.equalsIgnoreCase("normalizeWMSSession")) {
            // A successful response needs no action. Only errors are reported.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        } else if (requestTag.equalsIgnoreCase("getGoldRenewAcntList")) {
            if (hasError()) {
                // An error response with respFrom "A" still opens the renewal screen and passes
                // the error text as NORECORDS. Other errors just show the message.
                if (positiveMessage.containsKey("respFrom") && String.valueOf(positiveMessage.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent addBeneficiary = new Intent(getActivity(), PostLanding.class);
                    addBeneficiary.putExtra("OPEN", "GOLDRENEWREQ");
                    addBeneficiary.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    addBeneficiary.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(addBeneficiary, AppConstants.REQUEST_CODE_POST_LANDING);
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                AppState.setGoldRenewAccounts((JSONArray) positiveMessage.get("AcntDtls"));
                Intent addBeneficiary = new Intent(getActivity(), PostLanding.class);
                addBeneficiary.putExtra("OPEN", "GOLDRENEWREQ");
                addBeneficiary.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(addBeneficiary, AppConstants.REQUEST_CODE_POST_LANDING);
            }
        } else if (requestTag.equalsIgnoreCase("getLoanAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The whole response is stored, not one list, so the certificate screen reads its
                // fields from AppState.
                AppState.setLoanAccounts(positiveMessage);
                Intent intLetter = new Intent(getActivity(), PostLanding.class);
                intLetter.putExtra("OPEN", "HLINTCERT");
                intLetter.putExtra("TITLE", getResources().getString(R.string.hl_certificate_title));
                startActivity(intLetter);
            }
        } else if (requestTag.equalsIgnoreCase("checkLoanEligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The four vehicle amounts and rates default to "0" when absent or empty. The
                // later fields default to "" only when absent, so an empty value passes through
                // unchanged.
                String strNewVhclMaxAmt = positiveMessage.containsKey("newVhclMaxAmt") && !String.valueOf(positiveMessage.get("newVhclMaxAmt")).isEmpty() ? String.valueOf(positiveMessage.get("newVhclMaxAmt")) : "0";
                String strUsedVhclMaxAmt = positiveMessage.containsKey("usedVhclMaxAmt") && !String.valueOf(positiveMessage.get("usedVhclMaxAmt")).isEmpty() ? String.valueOf(positiveMessage.get("usedVhclMaxAmt")) : "0";
                String strNewVehicleRoi = positiveMessage.containsKey("newVehicleRoi") && !String.valueOf(positiveMessage.get("newVehicleRoi")).isEmpty() ? String.valueOf(positiveMessage.get("newVehicleRoi")) : "0";
                String strUsedVehicleRoi = positiveMessage.containsKey("usedVehicleRoi") && !String.valueOf(positiveMessage.get("usedVehicleRoi")).isEmpty() ? String.valueOf(positiveMessage.get("usedVehicleRoi")) : "0";
                String strUUID = positiveMessage.containsKey("uuid") ? String.valueOf(positiveMessage.get("uuid")) : "";
                String strEmail = positiveMessage.containsKey("email") ? String.valueOf(positiveMessage.get("email")) : "";
                String strMobno = positiveMessage.containsKey("mobno") ? String.valueOf(positiveMessage.get("mobno")) : "";
                String strImtRate = positiveMessage.containsKey("intRate") ? String.valueOf(positiveMessage.get("intRate")) : "";
                String strMinElgAmt = positiveMessage.containsKey("minElgAmt") ? String.valueOf(positiveMessage.get("minElgAmt")) : "";
                String strMaxElgAmt = positiveMessage.containsKey("maxElgAmt") ? String.valueOf(positiveMessage.get("maxElgAmt")) : "";
                String strMinTenor = positiveMessage.containsKey("minTenor") ? String.valueOf(positiveMessage.get("minTenor")) : "";
                String strMaxTenor = positiveMessage.containsKey("maxTenor") ? String.valueOf(positiveMessage.get("maxTenor")) : "";
                String strParentSol = positiveMessage.containsKey("parentSol") ? String.valueOf(positiveMessage.get("parentSol")) : "";
                String strPan = positiveMessage.containsKey("pan") ? String.valueOf(positiveMessage.get("pan")) : "";
                String strProductCode = positiveMessage.containsKey("productCode") ? String.valueOf(positiveMessage.get("productCode")) : "";
                String strMinProcChrg = positiveMessage.containsKey("minProcChrg") ? String.valueOf(positiveMessage.get("minProcChrg")) : "";
                String strProcFeePercent = positiveMessage.containsKey("procFeePercent") ? String.valueOf(positiveMessage.get("procFeePercent")) : "";
                String strTermsAndCondition = positiveMessage.containsKey("termsAndCondition") ? String.valueOf(positiveMessage.get("termsAndCondition")) : "";
                String strHint = positiveMessage.containsKey("hint") ? String.valueOf(positiveMessage.get("hint")) : "";
                Intent pcLoan = new Intent(getActivity(), PostLanding.class);
                pcLoan.putExtra("OPEN", "PRECARLOAN");
                pcLoan.putExtra("TITLE", getResources().getString(R.string.percarLoantitle));
                pcLoan.putExtra("newVhclMaxAmt", strNewVhclMaxAmt);
                pcLoan.putExtra("usedVhclMaxAmt", strUsedVhclMaxAmt);
                pcLoan.putExtra("newVehicleRoi", strNewVehicleRoi);
                pcLoan.putExtra("usedVehicleRoi", strUsedVehicleRoi);
                pcLoan.putExtra("uuid", strUUID);
                pcLoan.putExtra("email", strEmail);
                pcLoan.putExtra("mobno", strMobno);
                pcLoan.putExtra("intRate", strImtRate);
                pcLoan.putExtra("minElgAmt", strMinElgAmt);
                pcLoan.putExtra("maxElgAmt", strMaxElgAmt);
                pcLoan.putExtra("minTenor", strMinTenor);
                pcLoan.putExtra("maxTenor", strMaxTenor);
                pcLoan.putExtra("parentSol", strParentSol);
                pcLoan.putExtra("pan", strPan);
                pcLoan.putExtra("productCode", strProductCode);
                pcLoan.putExtra("minProcChrg", strMinProcChrg);
                pcLoan.putExtra("procFeePercent", strProcFeePercent);
                pcLoan.putExtra("termsAndCondition", strTermsAndCondition);
                pcLoan.putExtra("hint", strHint);
                startActivity(pcLoan);
            }
        } else if (requestTag.equalsIgnoreCase("checkPFMSEligiblity")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // This uses the same getDeviceId() "Y" gate as the repeat transaction flow.
                // Eligibility alone does not open the screen.
                if (AppState.getDeviceId().equalsIgnoreCase("Y")) {
                    showSetMpinOnUi();
                } else {
                    Intent wmLanding = new Intent(getActivity(), PostLanding.class);
                    wmLanding.putExtra("OPEN", "PFMS");
                    wmLanding.putExtra("TITLE", getResources().getString(R.string.pfms));
                    startActivity(wmLanding);
                }
            }
        } else if (requestTag.equalsIgnoreCase("fetchExpiringCards")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else if (positiveMessage.containsKey("accntlist")) {
                AppState.setExpiringCards((JSONArray) positiveMessage.get("accntlist"));
                // The consent screen opens only when AppState.getRequests() has entries. The
                // expiring cards are stored either way.
                if (AppState.getRequests().size() > 0) {
                    Intent investGraph = new Intent(getActivity(), PostLanding.class);
                    investGraph.putExtra("OPEN", "CARD_CONSENT");
                    investGraph.putExtra("TITLE", getResources().getString(R.string.card_consent));
                    startActivity(investGraph);
                }
            }
        } else if (requestTag.equalsIgnoreCase("checkLEUserKYCcomplied")) {
            if (hasError()) {
                // With KYC_REDIRECT "Y", the server's own errorMessage is passed to showOnActivity
                // instead of the generic error display.
                if (positiveMessage.containsKey("KYC_REDIRECT") && String.valueOf(positiveMessage.get("KYC_REDIRECT")).equalsIgnoreCase("Y")) {
                    showOnActivity(getActivity(), String.valueOf(positiveMessage.get("errorMessage")));
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                // existingSlab keeps its previous value when the key is absent, then the eligible
                // accounts are requested.
                if (positiveMessage.containsKey("existingSlab")) {
                    existingSlab = String.valueOf(positiveMessage.get("existingSlab"));
                }
                showAlert("getLimitEnhElgAcnts");
            }
        } else if (requestTag.equalsIgnoreCase("getLimitEnhElgAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                AppState.setLimitEnhanceAccounts(positiveMessage);
                // billerCode must be set before getCustBasicdtls is requested so that response
                // opens the limit enhancement screen.
                billerCode = "LIMIT_INCREASE";
                showAlert("getCustBasicdtls");
            }
        } else if (requestTag.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                if (positiveMessage.containsKey("CUST_EMAIL_ID") && !positiveMessage.get("CUST_EMAIL_ID").equals("null")) {
                    custEmail = String.valueOf(positiveMessage.get("CUST_EMAIL_ID"));
                }
                if (billerCode.equalsIgnoreCase("LIMIT_INCREASE")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent open = new Intent(getActivity(), PostLanding.class);
                            open.putExtra("OPEN", "LIMIT_ENHANCE");
                            open.putExtra("TITLE", getResources().getString(R.string.tran_limit_enhancement));
                            open.putExtra("MAIL_ID", custEmail);
                            open.putExtra("TYPE", getSlabType(HomeFragment.this));
                            startActivityForResult(open, AppConstants.REQUEST_CODE_POST_LANDING);
                        }
                    });
                }
            }
        } else if (requestTag.equalsIgnoreCase("checkAsbaEligibility")) {
            // This handles KYC_REDIRECT the same way as checkLEUserKYCcomplied. Success continues
            // to the account details request.
            if (hasError()) {
                if (positiveMessage.containsKey("KYC_REDIRECT") && String.valueOf(positiveMessage.get("KYC_REDIRECT")).equalsIgnoreCase("Y")) {
                    showOnActivity(getActivity(), String.valueOf(positiveMessage.get("errorMessage")));
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                showAlert("getAccountDetailAsba");
            }
        } else if (requestTag.equalsIgnoreCase("getAccountDetailAsba")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else if (positiveMessage.containsKey("url")) {
                Intent asbaIntent = new Intent(getActivity(), PostLanding.class);
                asbaIntent.putExtra("OPEN", "ASBA");
                asbaIntent.putExtra("TITLE", getResources().getString(R.string.asba));
                asbaIntent.putExtra("URL", String.valueOf(positiveMessage.get("url")));
                asbaIntent.putExtra("PAYLOAD", String.valueOf(positiveMessage.get("payload")));
                startActivity(asbaIntent);
            }
        } else if (requestTag.equalsIgnoreCase("getAccountBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The balance is shown on the UI thread from the raw message.
                getActivity().runOnUiThread(() -> showAvailableBalance(positiveMessage));
            }
        } else if (requestTag.equalsIgnoreCase("getToken")) {
            if (hasError()) {
                showOnUiThread(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> openPayloadWebView(positiveMessage));
            }
        } else if (requestTag.equalsIgnoreCase("getEasyCollectURL")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> openWebView(positiveMessage));
            }
        } else if (requestTag.equalsIgnoreCase("fetchCustomer")) {
            if (hasError()) {
                // The fetch-pending flag is cleared only on error. Success leaves it as it was.
                AppState.upiFetchPending = false;
                showErrorOnUi(getErrorMessage());
            } else {
                // Only REGISTRATION and PAYMENT are handled. Any other NEXT_METHOD, or a missing
                // one, opens nothing.
                if (String.valueOf(positiveMessage.get("NEXT_METHOD")).equalsIgnoreCase("REGISTRATION")) {
                    // pendingServiceName holds UPI_HANDLER and pendingServiceTitle holds
                    // PREFERRED_VPA. Each keeps its previous value when the key is absent.
                    if (positiveMessage.containsKey("UPI_HANDLER")) {
                        pendingServiceName = String.valueOf(positiveMessage.get("UPI_HANDLER"));
                    }
                    if (positiveMessage.containsKey("PREFERRED_VPA")) {
                        pendingServiceTitle = String.valueOf(positiveMessage.get("PREFERRED_VPA"));
                    }
                    Intent upiReg = new Intent(getActivity(), PostLanding.class);
                    upiReg.putExtra("OPEN", "UPI_REGISTRATION");
                    upiReg.putExtra("TITLE", getResources().getString(R.string.register));
                    upiReg.putExtra("HANDLER", pendingServiceName);
                    upiReg.putExtra("VPA", pendingServiceTitle);
                    startActivity(upiReg);
                } else if (String.valueOf(positiveMessage.get("NEXT_METHOD")).equalsIgnoreCase("PAYMENT")) {
                    // The primary and additional account lists are replaced only when their keys
                    // are present. Otherwise the AppState values from an earlier call remain.
                    if (positiveMessage.containsKey("UPIPRIMARYACNTS")) {
                        AppState.setUpiPrimaryAccounts((JSONArray) positiveMessage.get("UPIPRIMARYACNTS"));
                    }
                    if (positiveMessage.containsKey("UPIADDACNTS")) {
                        AppState.setUpiAdditionalAccounts((JSONArray) positiveMessage.get("UPIADDACNTS"));
                    }
                    Intent upiReg = new Intent(getActivity(), PostLanding.class);
                    upiReg.putExtra("OPEN", "UPI_HOME");
                    upiReg.putExtra("TITLE", getResources().getString(R.string.upi));
                    upiReg.putExtra("VPA", String.valueOf(positiveMessage.get("VPA")));
                    upiReg.putExtra("USER_NAME", String.valueOf(positiveMessage.get("USER_NAME")));
                    upiReg.putExtra("ACCOUNT_NUMBER", String.valueOf(positiveMessage.get("ACCOUNT_NUMBER")));
                    if (positiveMessage.containsKey("SET_PRIMARY_FLG")) {
                        upiReg.putExtra("SET_PRIMARY_FLG", String.valueOf(positiveMessage.get("SET_PRIMARY_FLG")));
                    }
                    if (positiveMessage.containsKey("ADD_ACNT_FLG")) {
                        upiReg.putExtra("ADD_ACNT_FLG", String.valueOf(positiveMessage.get("ADD_ACNT_FLG")));
                    }
                    startActivity(upiReg);
                }
            }
        } else if (requestTag.equalsIgnoreCase("getPDDBeneficiary")) {
            if (hasError()) {
                // On error the beneficiary list is reset to null and the same screen still opens,
                // so that screen must handle a null list.
                AppState.setPddBeneficiaries(null);
                Intent instantPay = new Intent(getActivity(), PostLanding.class);
                instantPay.putExtra("OPEN", "PDD_MANAGE_BENEF");
                instantPay.putExtra("TITLE", getResources().getString(R.string.manage_beneficiary));
                startActivityForResult(instantPay, AppConstants.REQUEST_CODE_POST_LANDING);
            } else {
                // On success without BENEFICIARY_LIST, the previous AppState list is kept. It is
                // not cleared.
                if (positiveMessage.containsKey("BENEFICIARY_LIST")) {
                    AppState.setPddBeneficiaries((JSONArray) positiveMessage.get("BENEFICIARY_LIST"));
                }
                Intent instantPay = new Intent(getActivity(), PostLanding.class);
                instantPay.putExtra("OPEN", "PDD_MANAGE_BENEF");
                instantPay.putExtra("TITLE", getResources().getString(R.string.manage_beneficiary));
                startActivityForResult(instantPay, AppConstants.REQUEST_CODE_POST_LANDING);
            }
        } else if (requestTag.equalsIgnoreCase("generateIbUserName")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // requireActivity() throws IllegalStateException when the fragment is detached,
                // where getActivity() would return null.
                requireActivity().runOnUiThread(() -> onIbStatusLoaded(positiveMessage));
            }
        }
        
    }
}

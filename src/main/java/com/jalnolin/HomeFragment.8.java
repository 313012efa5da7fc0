package com.jalnolin;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The home screen: builds request parameters per service name, loads the profile image and due
 * bills, and sets up the account pager.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ServiceCallback, ResultListener4 {

    // initializing variables
    public View rootView;
    public String fingerToken = "";
    public ViewPager bannerPager;
    public ImageView bannerImage, logoImage;
    public PinEntryDialog2 balanceFragment;
    public KeyStoreHelper keyStoreHelper;
    public String nickName = "";
    public String ibRegStatusCode = "";
    public String acNumber = "";
    public String ibTxnStatusCode = "";
    public String accountType = "";
    public String accountNumber;
    public String serviceCode;
    public String accountNumber2;
    public DatabaseHelper accountInfo;

    public ArrayList<BillItem> billDueItems = new ArrayList<>();

    public CardMenuAdapter dialogHelper;
    public RelativeLayout billDueContainer;
    public TextView emptyTextView, amountText, morePaymentText;
    public BillAdapter billAdapter;
    public String pendingServiceName = "";
    public ImageView profileImage;
    public ImageView defaultProfileImage;
    public MaterialCardView profileCard;

    /**
     * Service names are matched ignoring case. The given object is filled in place and returned,
     * and an unmatched service returns it unchanged.
     */
    @Override
    public JSONObject addRequestParams(String service, JSONObject requestObj) {

        if (service.equalsIgnoreCase("getRepeatTxnDtl")) {
            // NICK_NAME is chosen in order: the nickname if set, otherwise acNumber and
            // ibTxnStatusCode joined as "A|B" when both are set, otherwise acNumber alone, which
            // may be empty.
            if (!nickName.equalsIgnoreCase("")) {
                requestObj.put("NICK_NAME", nickName);
            } else {
                if (!acNumber.equalsIgnoreCase("") && !ibTxnStatusCode.equalsIgnoreCase("")) {
                    requestObj.put("NICK_NAME", acNumber + "|" + ibTxnStatusCode);
                } else
                    requestObj.put("NICK_NAME", acNumber);
            }
            // SERVICE_CODE is sent only when a code is set; with an empty code the key is left out
            // entirely.
            if (!ibRegStatusCode.equalsIgnoreCase(""))
                requestObj.put("SERVICE_CODE", ibRegStatusCode);
        } else if (service.equalsIgnoreCase("bpRecentTransactions")) {
            Calendar endDate = Calendar.getInstance();
            // The en-US locale keeps the digits and format fixed whatever the device locale is.
            // TO_DATE must be formatted before endDate is moved back six months, because the same
            // Calendar is reused for FROM_DATE.
            String edate = new SimpleDateFormat("dd-MM-yyyy", new Locale(
                    "en", "US")).format(endDate.getTime());
            // If the current day does not exist six months earlier, Calendar clamps it to the last
            // day of that month.
            endDate.add(Calendar.MONTH, -6);
            String sdate = new SimpleDateFormat("dd-MM-yyyy", new Locale(
                    "en", "US")).format(endDate.getTime());
            requestObj.put("BILLER_CAT", "");
            requestObj.put("BILLER_ID", accountType);
            requestObj.put("FROM_DATE", sdate);
            requestObj.put("TO_DATE", edate);
        } else if (service.equalsIgnoreCase("HOLIDAY_COUNT")) {
            requestObj.put("EXECUTOR_TOKEN", "HOLIDAY_COUNT");
            requestObj.put("METHOD_NAME", "getPBRequest");
        } else if (service.equalsIgnoreCase("HOLIDAY")) {
            requestObj.put("EXECUTOR_TOKEN", "HOLIDAY");
            requestObj.put("METHOD_NAME", "getPBRequest");
        } else if (service.equalsIgnoreCase(SessionKeys.TYPE_OFFER)) {
            requestObj.put(SessionKeys.BILLER_ID, db.getUserId());
        } else if (service.equalsIgnoreCase("registerToken")) {
            // The key has to be created before its token is read under the same alias. The token
            // is also kept in fingerToken as a side effect of building this request.
            keyStoreHelper.createKey("JKBmPay" + db.getUserId());
            requestObj.put("TOKEN", fingerToken = keyStoreHelper.getKeyToken("JKBmPay" + db.getUserId()));
            requestObj.put("FINGER_KEY_NAME", "JKBmPay" + db.getUserId());
        } else if (service.equalsIgnoreCase("getLoanAcnts")) {
            requestObj.put("SERVICE_CODE", "HLINTCERT");
        } else if (service.equalsIgnoreCase("checkLoanEligibility")) {
            requestObj.put("ACCOUNT_NUMBER", db.getDefaultAccountNumber());
        } else if (service.equalsIgnoreCase("checkForEligibility")) {
            requestObj.put("METHOD_NAME", "checkForEligibility");
        } else if (service.equalsIgnoreCase("getFORPayeeLanding")) {
            requestObj.put("METHOD_NAME", "getFORPayeeLanding");
        } else if (service.equalsIgnoreCase("getLimitEnhElgAcnts")) {
            String ipAddress = NetworkUtils.getIpAddress(true);
            // A null or blank address is replaced so that CLIENT_IP is always present in the
            // request.
            if (ipAddress == null || ipAddress.trim().equalsIgnoreCase("")) {
                ipAddress = "0.0.0.0";
            }
            requestObj.put(SessionKeys.BILLER_ID, db.getUserId());
            requestObj.put("CLIENT_IP", ipAddress);
        } else if (service.equalsIgnoreCase("getAccountBalance")) {
            // Spaces from the formatted account number are stripped. accountNumber must be set
            // before this service is requested, or replace throws.
            requestObj.put("ACC_NUM", accountNumber.replace(" ", ""));
            requestObj.put("ACNT_TYPE", accountNumber2);
        } else if (service.equalsIgnoreCase("getToken")) {
            requestObj.put(SessionKeys.BILLER_ID, db.getUserId());
            requestObj.put("ACNT_NUMBER", accountNumber.replace(" ", ""));
            requestObj.put("SERVICE_CODE", serviceCode);
            requestObj.put("TRAN_PIN", transactionPin);
        } else if (service.equalsIgnoreCase("getEasyCollectURL")) {
            requestObj.put(SessionKeys.BILLER_ID, db.getUserId());
            requestObj.put("TRAN_PIN", transactionPin);
        } else if (service.equalsIgnoreCase("getPDDBeneficiary")) {
            requestObj.put("TRANSFER_TYPE", "16");
        } else if (service.equalsIgnoreCase("generateIbUserName")) {
            requestObj.put("METHOD_NAME", "generateIbUserName");
            requestObj.put("TRAN_PIN", transactionPin);
        }
        return requestObj;
    }

    public final void loadProfileImage() {
        // Both views are hidden first so that exactly one of them ends up visible on every path.
        profileCard.setVisibility(View.GONE);
        defaultProfileImage.setVisibility(View.GONE);

        try {
            FileInputStream fis = null;
            File file = new File(getActivity().getFilesDir(), db.getUserId() + ".jpg");
            fis = new FileInputStream(file);
            // A missing file throws and lands in the catch block; a file that cannot be decoded
            // gives null. Both cases fall back to the default icon.
            Bitmap b = BitmapFactory.decodeStream(fis);

            if (b != null) {
                profileImage.setImageBitmap(b);
                profileCard.setVisibility(View.VISIBLE);
                profileImage.setClipToOutline(true);
            } else {
                defaultProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_user_profile));
                defaultProfileImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            defaultProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_user_profile));
            defaultProfileImage.setVisibility(View.VISIBLE);
        }
    }

    public final void loadBillDueList() {
        try {
            AbstractCollection billList = db.getBillDueList();
            if (billList != null && billList.size() > 0) {
                Iterator iterator = billList.iterator();
                while (iterator.hasNext()) {
                    // Each key is copied only if present, so absent keys leave that BillItem field
                    // unset. A key that is present with a null value throws, which ends the loop
                    // and skips notifyDataSetChanged.
                    AbstractMap billObj = (JSONObject) iterator.next();
                    BillItem item = new BillItem();
                    if (billObj.containsKey("BILLER_LOGO")) {
                        item.setBillerLogo(billObj.get("BILLER_LOGO").toString());
                    }
                    if (billObj.containsKey("BILLS_DATE")) {
                        item.setBillsDate(billObj.get("BILLS_DATE").toString());
                    }
                    if (billObj.containsKey("BILLS_NUMBER")) {
                        item.setBillsNumber(billObj.get("BILLS_NUMBER").toString());
                    }
                    if (billObj.containsKey("BILLER_ACCOUNT_ID")) {
                        item.setBillerAccountId(billObj.get("BILLER_ACCOUNT_ID").toString());
                    }
                    if (billObj.containsKey("BILLS_EARLY_DISCOUNT")) {
                        item.setBillsEarlyDiscount(billObj.get("BILLS_EARLY_DISCOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_TYPE")) {
                        item.setBillsType(billObj.get("BILLS_TYPE").toString());
                    }
                    if (billObj.containsKey("BILLS_PARTIAL_PAY")) {
                        item.setBillsPartialPay(billObj.get("BILLS_PARTIAL_PAY").toString());
                    }
                    if (billObj.containsKey("BILLER_BBPS")) {
                        item.setBillerBbps(billObj.get("BILLER_BBPS").toString());
                    }
                    if (billObj.containsKey("BILLS_EARLY_DUE_DATE")) {
                        item.setBillsEarlyDueDate(billObj.get("BILLS_EARLY_DUE_DATE").toString());
                    }
                    if (billObj.containsKey("BILLER_SHORT_NAME")) {
                        item.setBillerShortName(billObj.get("BILLER_SHORT_NAME").toString());
                    }
                    if (billObj.containsKey("BILLS_DUE_DATE")) {
                        item.setBillsDueDate(billObj.get("BILLS_DUE_DATE").toString());
                    }
                    if (billObj.containsKey("BILLS_DISPLAY_LABEL")) {
                        item.setBillsDisplayLabel(billObj.get("BILLS_DISPLAY_LABEL").toString());
                    }
                    if (billObj.containsKey("BILLER_ID")) {
                        item.setBillerId(billObj.get("BILLER_ID").toString());
                    }
                    if (billObj.containsKey("LATE_PYMT_AMOUNT")) {
                        item.setLatePymtAmount(billObj.get("LATE_PYMT_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                        item.setBillsAuthenticatorsDetails(billObj.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                    }
                    if (billObj.containsKey("BILL_ID")) {
                        item.setBillId(billObj.get("BILL_ID").toString());
                    }
                    if (billObj.containsKey("I_BILLS_REF_NUM")) {
                        item.setBillsRefNum(billObj.get("I_BILLS_REF_NUM").toString());
                    }
                    if (billObj.containsKey("NET_BILL_AMOUNT")) {
                        item.setNetBillAmount(billObj.get("NET_BILL_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_PAY_POST_DUE_DATE")) {
                        item.setBillsPayPostDueDate(billObj.get("BILLS_PAY_POST_DUE_DATE").toString());
                    }
                    if (billObj.containsKey("BILLER_STATUS")) {
                        item.setBillerStatus(billObj.get("BILLER_STATUS").toString());
                    }
                    if (billObj.containsKey("TOTAL_DEBIT_AMOUNT")) {
                        item.setTotalDebitAmount(billObj.get("TOTAL_DEBIT_AMOUNT").toString());
                    }
                    if (billObj.containsKey("LATE_PYMT_CHARGES")) {
                        item.setLatePymtCharges(billObj.get("LATE_PYMT_CHARGES").toString());
                    }
                    if (billObj.containsKey("BILLS_PAY_MIN_AMOUNT")) {
                        item.setBillsPayMinAmount(billObj.get("BILLS_PAY_MIN_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_CATEGORY_CODE")) {
                        item.setBillsCategoryCode(billObj.get("BILLS_CATEGORY_CODE").toString());
                    }
                    if (billObj.containsKey("COU_CONV_FEE")) {
                        item.setCouConvFee(billObj.get("COU_CONV_FEE").toString());
                    }
                    if (billObj.containsKey("BILLS_AMOUNT")) {
                        item.setBillsAmount(billObj.get("BILLS_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_DUE_DAYS_BEFORE")) {
                        item.setBillsDueDaysBefore(billObj.get("BILLS_DUE_DAYS_BEFORE").toString());
                    }
                    if (billObj.containsKey("CUST_CONV_FEE")) {
                        item.setCustConvFee(billObj.get("CUST_CONV_FEE").toString());
                    }
                    if (billObj.containsKey("BILLS_SERVICE_NAME")) {
                        item.setBillsServiceName(billObj.get("BILLS_SERVICE_NAME").toString());
                    }
                    if (billObj.containsKey("BOU_CONV_FEE")) {
                        item.setBouConvFee(billObj.get("BOU_CONV_FEE").toString());
                    }
                    if (billObj.containsKey("BILLS_EARLY_BILL_AMOUNT")) {
                        item.setBillsEarlyBillAmount(billObj.get("BILLS_EARLY_BILL_AMOUNT").toString());
                    }
                    if (billObj.containsKey("BILLS_PERIOD")) {
                        item.setBillsPeriod(billObj.get("BILLS_PERIOD").toString());
                    }
                    billDueItems.add(item);
                }
            }
            billAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // the bill section is shown only when there is something to list
            if (billDueItems.size() > 0) {
                billDueContainer.setVisibility(View.VISIBLE);
            } else {
                billDueContainer.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void setupAccountPager() {
        try {
            int accountCount = 0;
            JSONObject aObj = db.setSettings.getData();
            if (aObj != null && aObj.containsKey("FRMAC")) {
                JSONArray jsonArray = (JSONArray) aObj.get("FRMAC");
                if (jsonArray != null && jsonArray.size() > 0) {
                    Iterator<JSONObject> iterator = jsonArray.iterator();
                    while (iterator.hasNext()) {
                        aObj = iterator.next();
                        // Only entries that carry both keys and one of these four scheme types are
                        // counted; all other entries add no page. aObj is reused as the loop
                        // entry.
                        if (aObj.containsKey("AC_NO_FORMATTED") && aObj.containsKey("SCHEME_TYPE")) {
                            String schemeType = aObj.get("SCHEME_TYPE").toString();

                            if (schemeType.equalsIgnoreCase("SBA")
                                    || schemeType.equalsIgnoreCase("CAA")
                                    || schemeType.equalsIgnoreCase("CCA")
                                    || schemeType.equalsIgnoreCase("ODA")) {
                                accountCount++;
                            }
                        }
                    }
                }
            }

            bannerPager = rootView.findViewById(R.id.accountViewPager);
            // With no matching accounts the count is 0 and the pager gets an adapter with no
            // pages.
            AccountPagerAdapter adapter = new AccountPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), accountCount);
            bannerPager.setAdapter(adapter);
            bannerPager.setPageTransformer(false, adapter);
            bannerPager.setCurrentItem(0);
            bannerPager.setOffscreenPageLimit(2);
            bannerPager.setClipToPadding(false);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The screen width is taken in dp, and a third of it becomes the right padding. For
            // example, 1080 px at density 3 gives 360, so pagerPadding is 120 and pageMargin is 32
            // / 3 = 10 after int truncation.
            int screenWidth = (int) (metrics.widthPixels / metrics.density);
            int pagerPadding = screenWidth / 3;
            int pageMargin = (int) (32 / metrics.density);
            bannerPager.setPadding(16, 0, pagerPadding, 0);
            // The margin is negative here (10 - 120 = -110 in the example above), so neighbouring
            // pages are pulled in to overlap the visible strip instead of being spaced apart.
            bannerPager.setPageMargin(pageMargin - pagerPadding);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public class HolidayLoadTask extends AsyncTask<String, String, String> {
        public HolidayLoadTask() {}

        @Override
        public String doInBackground(String... params) {
            boolean success = false;
            // Only "HOLIDAY" does any work; any other name returns false and shows no error.
            if (params[0].equalsIgnoreCase("HOLIDAY")) {
                success = saveHolidays();
            }
            return params[0] + "@@@" + success;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress indicator is hidden before the result is acted on, on both the success
            // and the failure path.
            getActivity().runOnUiThread(this::hideProgress);

            String[] parsedResult = result.split("@@@");

            if (parsedResult[1].equalsIgnoreCase("true")) {
                if (parsedResult[0].equalsIgnoreCase("HOLIDAY")) {
                    openHolidayScreen(HomeFragment.this);
                }
            } else {
                if (parsedResult[0].equalsIgnoreCase("HOLIDAY")) {
                    showErrorOnUi("Holiday list not found!");
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getActivity().runOnUiThread(this::showProgress);
        }

        private void showProgress() {
            showLoading();
        }

        private void hideProgress() {
            hideLoading();
        }
    }

    /**
     * Shows one page per counted account. The count is fixed when the adapter is constructed, and
     * the same object also scales the pages as they scroll.
     */
    public static class AccountPagerAdapter extends androidx.fragment.app.i implements ViewPager.PageTransformer {
        public int accountCount = 0;
        public Activity activity;
        public FragmentManager fragmentManager;
        public float pageScale;

        public AccountPagerAdapter(Activity activity, FragmentManager fm, int accountCount) {
            super(fm);
            this.fragmentManager = fm;
            this.activity = activity;
            this.accountCount = accountCount;
        }

        @Override
        public void transformPage(View view, float position) {
            CustomLinearLayout layout = view.findViewById(R.id.item_root);
            // Scale falls off by 0.3 per page of distance from the centre on either side: position
            // 0.5 or -0.5 gives 0.85, position 1 gives 0.7, and from about 3.34 pages away the
            // result would go negative, so it is clamped to 0.
            float s = (position > 0) ? 1 - position * 0.3f : 1 + position * 0.3f;
            layout.setScaleBoth((s < 0) ? 0 : s);
        }

        @Override
        public int getCount() {
            return accountCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The first page starts at full size and the others at 0.7, which matches what
            // transformPage gives one page away from the centre, so pages do not jump when the
            // first transform runs.
            if (position == 0)
                pageScale = 1;
            else
                pageScale = 0.7f;
            return AccountItemFragment2.newInstance(activity, position, pageScale);
        }
    }

    /**
     * The page count comes from billerCount as passed in, not from the size of billerList.
     */
    public static class BillerPagerAdapter extends androidx.fragment.app.i implements ViewPager.PageTransformer {
        public int billerCount = 0;
        public Activity activity;
        public FragmentManager fragmentManager;
        public float pageScale;
        public ServiceCallback listener;
        public final ArrayList<OfferItem> billerList;

        public BillerPagerAdapter(Activity activity, FragmentManager fm, int billerCount,
                                  ArrayList<OfferItem> billerList, ServiceCallback listener) {
            super(fm);
            this.fragmentManager = fm;
            this.activity = activity;
            this.billerCount = billerCount;
            this.billerList = billerList;
            this.listener = listener;
        }

        @Override
        public void transformPage(View view, float position) {
            CustomLinearLayout layout = view.findViewById(R.id.item_root);
            float s = (position > 0) ? 1 - position * 0.3f : 1 + position * 0.3f;
            layout.setScaleBoth((s < 0) ? 0 : s);
        }

        @Override
        public int getCount() {
            return billerCount;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                pageScale = 1;
            else
                pageScale = 0.7f;
            return OfferPageFragment.newInstance(activity, position, pageScale, billerList, listener);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes ViewPager rebuild all pages on
            // notifyDataSetChanged, so changes to billerList show up.
            return POSITION_NONE;
        }
    }

}

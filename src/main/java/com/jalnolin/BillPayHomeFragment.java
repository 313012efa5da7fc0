/*
 * Drives a bill-payment home screen: an eight-slot category menu whose last slot lists the
 * remaining categories, a horizontal due-bills strip, a recent-transactions list and a banner
 * pager. onViewCreated binds the views, fills the due bills from AppState alerts and requests the
 * category list. That reply fills the menu and chains a recent-transactions request. Replies
 * arrive in onServiceResponse keyed by method name, and addRequestParams adds per-method fields,
 * so a new call needs a branch in both. A non-empty billerFilterKey turns the transactions call
 * into a single-record lookup, and pendingHistoryOpen makes the next list result open the full
 * history screen.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.BillComplaints;
import com.jalnolin.jkbmpay.BillerSelection;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import org.greenrobot.eventbus.EventBus;
/**
 * Acts as its own ServiceCallback, so both service replies (onServiceResponse) and taps forwarded
 * by the adapters and the banner pager (onAction) land in this class. Every click listener
 * registered in onViewCreated is this instance too, so all button and slot clicks go through the
 * single onClick switch on view id.
 */
public class BillPayHomeFragment extends BankingBaseFragment implements ServiceCallback, View.OnClickListener {
    /**
     * Handed to both list adapters and the banner adapter in onViewCreated. onCreateView sets it
     * to this again before those adapters are built, so every forwarded tap reaches this
     * fragment's onAction.
     */
    public ServiceCallback listener = this;

    public ViewPager adViewPager;
    public SpringDotsIndicator adIndicator;
    public LinearLayout viewMoreLayout;
    /**
     * Menu slots are numbered 1 to 8. populateCategoryMenu binds slots 1 to 7 to the first seven
     * categories of the chosen list, and slot 8 is the "more" entry whose click lists the
     * categories without a slot. menuSection1 and menuSection2 start hidden and are shown only
     * when a good category reply arrives.
     */
    public LinearLayout menuSection1, menuSection2, menuLayout1, menuLayout2, menuLayout3, menuLayout4, menuLayout5, menuLayout6, menuLayout7, menuLayout8;
    public TextView newTag1, newTag2, newTag3, newTag4, newTag5, newTag6, newTag7, newTag8;
    public ImageView menuIcon1, menuIcon2, menuIcon3, menuIcon4, menuIcon5, menuIcon6, menuIcon7, menuIcon8, logoutButton;
    public TextView menuLabel1, menuLabel2, menuLabel3, menuLabel4, menuLabel5, menuLabel6, menuLabel7, menuLabel8;
    public TextView rechargeLabel, rechargeSubLabel, searchBillLabel, customizeLabel, statementLabel, filterLabel, manageLabel, complaintLabel, viewMoreLabel;
    public RelativeLayout searchBillButton, customizeButton, filterButton, manageButton, complaintButton, filterLayout;
    public RelativeLayout dueCard;
    public TextView dueCountLabel;
    public RecyclerView dueRecycler, recentTranRecycler;
    public LinearLayoutManager dueLayoutManager, recentTranLayoutManager;
    public DueBillsAdapter dueAdapter;
    public RecentTransactionsAdapter recentTranAdapter;

    /**
     * Both lists are passed by reference to their adapters in onViewCreated, and the shown code
     * only clears and refills them in place. Assigning a new list to either field would leave its
     * adapter showing the old one. Positions reported by the adapters index straight into these
     * lists, so the lists must not be reordered between a bind and the tap that follows it.
     */
    public ArrayList<ReceiptData> dueBills = new ArrayList<>();
    public ArrayList<BillTransaction> recentTransactions = new ArrayList<>();

    /**
     * Raw category arrays from the last category reply or from the customize screen's result. Both
     * stay null until loadCategories runs. When the user has no custom set, customCategories holds
     * the reply's empty array, and getCategoryName and the more-menu treat null and empty alike by
     * falling back to categories.
     */
    public JSONArray customCategories, categories;
    public String serviceCode = "";
    /**
     * Date range sent with a list-mode transactions request. Empty strings are sent as they are. A
     * filter submit sets both from the sheet, and a filter cancel resets them to empty along with
     * billerCategory and billerFilterKey.
     */
    public String fromDate = "", toDate = "", billerCategory = "";
    /**
     * Set by a filter submit so that the next transactions reply opens the history screen instead
     * of refreshing the inline list. Each update method clears it as soon as it acts on it, so one
     * submit opens at most one history screen or shows one message.
     */
    public boolean pendingHistoryOpen = false;
    public String selectedBillerName = "", selectedBillerCode = "", selectedBillerCategory = "";
    /**
     * While billerFilterKey is non-empty, addRequestParams sends only that reference and
     * onServiceResponse treats the transactions reply as a single lookup. The cust fields are
     * filled by the customer basic-details reply and forwarded later with the KYC reply, so they
     * must keep their values between those two calls.
     */
    public String billerFilterKey = "", custAddr1 = "", custAddr2 = "", custCity = "", custState = "", custPin = "";
    /**
     * Raised just before the investment screen starts. onResume consumes it once on the way back
     * to stamp AppState.lastSync and send the session-normalizing request.
     */
    public boolean openedInvestment = false;

    /**
     * Request codes matched in onActivityResult. The history screen, the customize screen and the
     * biller selector each return through one of these, while the other screens started here use
     * AppConstants.CODE_90.
     */
    public static int REQUEST_CUSTOMIZE = 10, REQUEST_TRANSACTIONS = 13, REQUEST_BILLER = 14;

    /**
     * Scroll bookkeeping for the recent-transactions list. The flag is raised when the user starts
     * dragging and lowered by onScrolled once the last row is visible; the three counts are
     * refreshed on every scroll event.
     */
    public Boolean isLoadingMore = false;
    public int visibleItemCount, totalItemCount, firstVisibleItem;

    /**
     * Called only from the basic-details reply, posted on the UI thread. The dialog cannot be
     * cancelled by back or an outside tap, so the user has to answer it. Its confirm callback
     * leads to the KYC request, whose reply forwards the address fields saved just before this
     * dialog was shown.
     */
    private void showSovereignDialog() {
        SovereignDialog dialog = SovereignDialog.newInstance();
        dialog.setListener(this::onSovereignConfirmed);
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    /**
     * Callback for the more-categories sheet. On SUBMIT the chosen category opens before the sheet
     * is dismissed; any other action only dismisses it. The sheet is captured by the lambda in
     * onClick so the callback can close the sheet it came from.
     */
    private void onCategoryMenuResult(final BillDeskCategoryFragment categoryFragment, String action, String category) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            openBillCategory(category);
            categoryFragment.dismiss();
        } else {
            categoryFragment.dismiss();
        }
    }

    /**
     * Callback for the date-range sheet. SUBMIT stores the range, marks history as pending and
     * clears billerFilterKey before the request, because addRequestParams reads that key and a
     * leftover lookup reference would be sent in place of the dates. Any other action resets the
     * range, the category and the key, and sends nothing.
     */
    private void onFilterResult(final DateRangeBottomSheet MoreDialog, String action, String fromDate, String toDate) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.pendingHistoryOpen = true;
            this.billerFilterKey = "";
            this.requestService("bpRecentTransactions");
            MoreDialog.dismiss();
        } else {
            this.fromDate = "";
            this.toDate = "";
            this.billerCategory = "";
            this.billerFilterKey = "";
            MoreDialog.dismiss();
        }
    }

    /**
     * Runs on the UI thread after a good category reply. The menu sections are shown before they
     * are filled, and the filter key is cleared before the transactions request so it goes out in
     * list mode with the current date range.
     */
    private void onBillCategoriesLoaded(JSONObject response) {
        this.menuSection1.setVisibility(View.VISIBLE);
        this.menuSection2.setVisibility(View.VISIBLE);
        this.loadCategories(response);
        this.billerFilterKey = "";
        this.requestService("bpRecentTransactions");
    }

    /**
     * Called after an error with an already emptied list. If a history view was requested it
     * clears the request and reports no transactions; otherwise it hides the filter row.
     */
    private void updateRecentTransactionsUi() {
        if (recentTransactions.size() <= 0) {
            if (this.pendingHistoryOpen) {
                this.pendingHistoryOpen = false;
                this.showErrorOnUi("No transactions to display");
            } else {
                filterLayout.setVisibility(View.GONE);
            }
        } else if (this.pendingHistoryOpen) {
            this.pendingHistoryOpen = false;
            // The whole list goes to the history screen as an extra under REQUEST_TRANSACTIONS.
            // That screen's result is a position which onActivityResult uses to index
            // recentTransactions, so the list has to stay as it was sent while the screen is open.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("HISTORY_DTL", recentTransactions);
            intent.putExtra("OPEN", "BILLDESK_TRANSACTION");
            intent.putExtra("TITLE", getResources().getString(R.string.recent_tran));
            startActivityForResult(intent, REQUEST_TRANSACTIONS);
        } else {
            this.recentTranAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used after a successful list load. Same outcomes as updateRecentTransactionsUi, except that
     * an empty result with history pending also clears the flag and refreshes the emptied inline
     * list before reporting.
     */
    private void updateRecentTransactionsUiClear() {
        if (recentTransactions.size() <= 0) {
            if (this.pendingHistoryOpen) {
                this.pendingHistoryOpen = false;
                recentTransactions.clear();
                this.recentTranAdapter.notifyDataSetChanged();
                this.showErrorOnUi("No transactions to display");
            } else {
                filterLayout.setVisibility(View.GONE);
            }
        } else if (this.pendingHistoryOpen) {
            this.pendingHistoryOpen = false;
            // Same hand-off as in updateRecentTransactionsUi: the screen's answer comes back under
            // REQUEST_TRANSACTIONS and is read as a position in recentTransactions.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("HISTORY_DTL", recentTransactions);
            intent.putExtra("OPEN", "BILLDESK_TRANSACTION");
            intent.putExtra("TITLE", getResources().getString(R.string.recent_tran));
            startActivityForResult(intent, REQUEST_TRANSACTIONS);
        } else {
            this.recentTranAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after the due-bills reply. An empty list only refreshes the adapter and requests the
     * category list; the card's visibility is left as it was. With bills, the card and count are
     * shown, e.g. three records give "Bills Due (3)". Unless history is pending, the strip is
     * refreshed and the category list requested again, whose reply in turn requests recent
     * transactions; a pending history instead opens the history screen with the due list and skips
     * that chain.
     */
    private void updateDueBillsUi() {
        if (dueBills.size() <= 0) {
            this.dueAdapter.notifyDataSetChanged();
            this.requestService("billdeskMainServicesCust");
        } else {
            this.dueCard.setVisibility(View.VISIBLE);
            this.dueCountLabel.setVisibility(View.VISIBLE);
            this.dueCountLabel.setText("Bills Due (" + String.valueOf(dueBills.size()) + ")");
            if (this.pendingHistoryOpen) {
                this.pendingHistoryOpen = false;
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("HISTORY_DTL", dueBills);
                intent.putExtra("OPEN", "BILLDESK_TRANSACTION");
                intent.putExtra("TITLE", getResources().getString(R.string.recent_tran));
                startActivityForResult(intent, REQUEST_TRANSACTIONS);
            } else {
                this.dueAdapter.notifyDataSetChanged();
                this.requestService("billdeskMainServicesCust");
            }
        }
    }

    /**
     * Confirm callback of the dialog. Only the KYC request is sent here; its reply branch in
     * onServiceResponse builds the bond screen from it and from the saved address fields.
     */
    private void onSovereignConfirmed(String token) {
        this.requestService("getSGBKYCDetails");
    }

    /**
     * Dispatches each reply on its method name, compared case-insensitively. Each branch checks
     * the base class's hasError() first, and most of them show getErrorMessage() on failure.
     * Branches that change views post that work through runOnUiThread; the others start the next
     * screen or chain another request directly. A method name not listed here falls through every
     * branch and is ignored.
     */
    @Override
    public void onServiceResponse(String method, final JSONObject response) {
        // When AppState.isLoggedIn() is false, every response is dropped and only the session-expired
        // message is shown.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (method.equalsIgnoreCase("billdeskMainServicesCust")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> onBillCategoriesLoaded(response));
            }
        } else if (method.equalsIgnoreCase("bpRecentTransactions")) {
            // A failed transactions call in lookup mode only reports that there is nothing to
            // show, leaving the inline list as it was. In list mode it empties the shared list and
            // lets updateRecentTransactionsUi choose between a message and hiding the filter row.
            if (hasError()) {
                if (!billerFilterKey.equalsIgnoreCase("")) {
                    this.showErrorOnUi("No transactions to display");
                } else {
                    recentTransactions.clear();
                    getActivity().runOnUiThread(this::updateRecentTransactionsUi);
                }
            } else if (!billerFilterKey.equalsIgnoreCase("")) {
                BillTransaction record;
                ArrayList<BillTransaction> lookupTransactions = new ArrayList<>();
                // A missing or empty TRANLIST yields no records and leads to the message below.
                // Each key is copied only when present, so an absent key leaves that
                // BillTransaction field at its default. BILLS_PAYMENTTYPE and BILLS_PAYMENT_TYPE
                // are distinct keys and go to different setters.
                JSONArray tranlist = (JSONArray) response.get("TRANLIST");
                if (tranlist != null && tranlist.size() > 0) {
                    Iterator it = tranlist.iterator();
                    while (it.hasNext()) {
                        JSONObject item = (JSONObject) it.next();
                        record = new BillTransaction();
                        if (item.containsKey("BILLER_LOGO")) {
                            record.setBillerLogo(item.get("BILLER_LOGO").toString());
                        }
                        if (item.containsKey("W_LATE_PYMT_CHARGES")) {
                            record.setLatePymtCharges(item.get("W_LATE_PYMT_CHARGES").toString());
                        }
                        if (item.containsKey("BILLS_TXN_DATETIME")) {
                            record.setTxnDateTime(item.get("BILLS_TXN_DATETIME").toString());
                        }
                        if (item.containsKey("BILLER_CATEGORY")) {
                            record.setBillerCategory(item.get("BILLER_CATEGORY").toString());
                        }
                        if (item.containsKey("BILL_TIME")) {
                            record.setBillTime(item.get("BILL_TIME").toString());
                        }
                        if (item.containsKey("BILLS_NUMBER")) {
                            record.setBillsNumber(item.get("BILLS_NUMBER").toString());
                        }
                        if (item.containsKey("BILLER_BBPS")) {
                            record.setBillerBbps(item.get("BILLER_BBPS").toString());
                        }
                        if (item.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                            record.setEarlyDueDate(item.get("W_BILLS_EARLY_DUE_DATE").toString());
                        }
                        if (item.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                            record.setBillerApprovalCode(item.get("BILLS_BILLER_APPROVAL_CODE").toString());
                        }
                        if (item.containsKey("BILLS_LABEL_PARAM")) {
                            record.setLabelParam(item.get("BILLS_LABEL_PARAM").toString());
                        }
                        if (item.containsKey("W_LATE_FEE_AMT")) {
                            record.setLateFeeAmount(item.get("W_LATE_FEE_AMT").toString());
                        }
                        if (item.containsKey("W_CUST_NAME")) {
                            record.setCustName(item.get("W_CUST_NAME").toString());
                        }
                        if (item.containsKey("VTRAN_ID")) {
                            record.setVtranId(item.get("VTRAN_ID").toString());
                        }
                        if (item.containsKey("W_NET_BILL_AMOUNT")) {
                            record.setNetBillAmount(item.get("W_NET_BILL_AMOUNT").toString());
                        }
                        if (item.containsKey("BILLER_ID")) {
                            record.setBillerId(item.get("BILLER_ID").toString());
                        }
                        if (item.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                            record.setAuthenticatorsDetails(item.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if (item.containsKey("BILL_ID")) {
                            record.setBillId(item.get("BILL_ID").toString());
                        }
                        if (item.containsKey("DEBIT_ACC_NUM")) {
                            record.setDebitAccNum(item.get("DEBIT_ACC_NUM").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENTTYPE")) {
                            record.setPaymentType(item.get("BILLS_PAYMENTTYPE").toString());
                        }
                        if (item.containsKey("W_UPLOAD_THROUGH")) {
                            record.setUploadThrough(item.get("W_UPLOAD_THROUGH").toString());
                        }
                        if (item.containsKey("PAYMENT_ID")) {
                            record.setPaymentId(item.get("PAYMENT_ID").toString());
                        }
                        if (item.containsKey("CUSTOMER_CODE")) {
                            record.setCustomerCode(item.get("CUSTOMER_CODE").toString());
                        }
                        if (item.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                            record.setEarlyBillAmount(item.get("W_BILLS_EARLY_BILL_AMOUNT").toString());
                        }
                        if (item.containsKey("BBPS_REF_NUM")) {
                            record.setBbpsRefNum(item.get("BBPS_REF_NUM").toString());
                        }
                        if (item.containsKey("W_BILLS_DATE")) {
                            record.setBillDate(item.get("W_BILLS_DATE").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENTAMOUNT")) {
                            record.setPaymentAmount(item.get("BILLS_PAYMENTAMOUNT").toString());
                        }
                        if (item.containsKey("BILLS_BANK_REF_NUMBER")) {
                            record.setBankRefNumber(item.get("BILLS_BANK_REF_NUMBER").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENT_TYPE")) {
                            record.setPaymentTypeCode(item.get("BILLS_PAYMENT_TYPE").toString());
                        }
                        if (item.containsKey("BILLS_BOU_CONV_FEE")) {
                            record.setBouConvFee(item.get("BILLS_BOU_CONV_FEE").toString());
                        }
                        if (item.containsKey("W_BILLS_DUE_DATE")) {
                            record.setDueDate(item.get("W_BILLS_DUE_DATE").toString());
                        }
                        if (item.containsKey("BILLS_SERVICE_NAME")) {
                            record.setServiceName(item.get("BILLS_SERVICE_NAME").toString());
                        }
                        if (item.containsKey("BILLS_DEBIT_AMOUNT")) {
                            record.setDebitAmount(item.get("BILLS_DEBIT_AMOUNT").toString());
                        }
                        if (item.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                            record.setEarlyDiscount(item.get("W_BILLS_EARLY_DISCOUNT").toString());
                        }
                        if (item.containsKey("BILLS_COU_CONV_FEE")) {
                            record.setCouConvFee(item.get("BILLS_COU_CONV_FEE").toString());
                        }
                        if (item.containsKey("W_BILL_PERIOD")) {
                            record.setBillPeriod(item.get("W_BILL_PERIOD").toString());
                        }
                        if (item.containsKey("STATUS")) {
                            record.setStatus(item.get("STATUS").toString());
                        }
                        if (item.containsKey("PROCESS_DATE")) {
                            record.setProcessDate(item.get("PROCESS_DATE").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENT_MODE")) {
                            record.setPaymentMode(item.get("BILLS_PAYMENT_MODE").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENT_CHANNEL")) {
                            record.setPaymentChannel(item.get("BILLS_PAYMENT_CHANNEL").toString());
                        }
                        if (item.containsKey("BILLS_STATUS")) {
                            record.setBillStatus(item.get("BILLS_STATUS").toString());
                        }
                        if (item.containsKey("RRN")) {
                            record.setRrn(item.get("RRN").toString());
                        }
                        // REPEAT_ALLOWED falls back to an empty string so getRepeatAllowed()
                        // returns a value the adapter can compare. An empty value is not "N", so a
                        // record without the key keeps its repeat button.
                        if (item.containsKey("REPEAT_ALLOWED")) {
                            record.setRepeatAllowed(item.get("REPEAT_ALLOWED").toString());
                        } else {
                            record.setRepeatAllowed("");
                        }
                        if (item.containsKey("REPEAT_MSG")) {
                            record.setRepeatMsg(item.get("REPEAT_MSG").toString());
                        }
                        lookupTransactions.add(record);
                    }
                }
                if (lookupTransactions.size() > 0) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "BILLDESK_STATUS");
                    intent.putExtra("TITLE", getResources().getString(R.string.transaction_details));
                    intent.putExtra("HISTORY_DTL", lookupTransactions);
                    intent.putExtra("VIEW_ONLY", "Y");
                    // Started under CODE_90, so an OK result from the status screen either
                    // navigates home or reloads the due strip, as handled in onActivityResult.
                    startActivityForResult(intent, AppConstants.CODE_90);
                } else {
                    this.showErrorOnUi("No transactions to display");
                }
            } else {
                BillTransaction record;
                // List mode: clearing first makes a reply replace the earlier contents rather than
                // append to them, and clearing in place keeps the adapter's reference valid. A
                // reply without TRANLIST leaves the list empty, which the update below reports or
                // hides.
                recentTransactions.clear();
                JSONArray tranlist = (JSONArray) response.get("TRANLIST");
                if (tranlist != null && tranlist.size() > 0) {
                    Iterator it = tranlist.iterator();
                    while (it.hasNext()) {
                        JSONObject item = (JSONObject) it.next();
                        record = new BillTransaction();
                        if (item.containsKey("BILLER_LOGO")) {
                            record.setBillerLogo(item.get("BILLER_LOGO").toString());
                        }
                        if (item.containsKey("W_LATE_PYMT_CHARGES")) {
                            record.setLatePymtCharges(item.get("W_LATE_PYMT_CHARGES").toString());
                        }
                        if (item.containsKey("BILLS_TXN_DATETIME")) {
                            record.setTxnDateTime(item.get("BILLS_TXN_DATETIME").toString());
                        }
                        if (item.containsKey("BILLER_CATEGORY")) {
                            record.setBillerCategory(item.get("BILLER_CATEGORY").toString());
                        }
                        if (item.containsKey("BILL_TIME")) {
                            record.setBillTime(item.get("BILL_TIME").toString());
                        }
                        if (item.containsKey("BILLS_NUMBER")) {
                            record.setBillsNumber(item.get("BILLS_NUMBER").toString());
                        }
                        if (item.containsKey("BILLER_BBPS")) {
                            record.setBillerBbps(item.get("BILLER_BBPS").toString());
                        }
                        if (item.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                            record.setEarlyDueDate(item.get("W_BILLS_EARLY_DUE_DATE").toString());
                        }
                        if (item.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                            record.setBillerApprovalCode(item.get("BILLS_BILLER_APPROVAL_CODE").toString());
                        }
                        if (item.containsKey("BILLS_LABEL_PARAM")) {
                            record.setLabelParam(item.get("BILLS_LABEL_PARAM").toString());
                        }
                        if (item.containsKey("W_LATE_FEE_AMT")) {
                            record.setLateFeeAmount(item.get("W_LATE_FEE_AMT").toString());
                        }
                        if (item.containsKey("W_CUST_NAME")) {
                            record.setCustName(item.get("W_CUST_NAME").toString());
                        }
                        if (item.containsKey("VTRAN_ID")) {
                            record.setVtranId(item.get("VTRAN_ID").toString());
                        }
                        if (item.containsKey("W_NET_BILL_AMOUNT")) {
                            record.setNetBillAmount(item.get("W_NET_BILL_AMOUNT").toString());
                        }
                        if (item.containsKey("BILLER_ID")) {
                            record.setBillerId(item.get("BILLER_ID").toString());
                        }
                        if (item.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                            record.setAuthenticatorsDetails(item.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if (item.containsKey("BILL_ID")) {
                            record.setBillId(item.get("BILL_ID").toString());
                        }
                        if (item.containsKey("DEBIT_ACC_NUM")) {
                            record.setDebitAccNum(item.get("DEBIT_ACC_NUM").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENTTYPE")) {
                            record.setPaymentType(item.get("BILLS_PAYMENTTYPE").toString());
                        }
                        if (item.containsKey("W_UPLOAD_THROUGH")) {
                            record.setUploadThrough(item.get("W_UPLOAD_THROUGH").toString());
                        }
                        if (item.containsKey("PAYMENT_ID")) {
                            record.setPaymentId(item.get("PAYMENT_ID").toString());
                        }
                        if (item.containsKey("CUSTOMER_CODE")) {
                            record.setCustomerCode(item.get("CUSTOMER_CODE").toString());
                        }
                        if (item.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                            record.setEarlyBillAmount(item.get("W_BILLS_EARLY_BILL_AMOUNT").toString());
                        }
                        if (item.containsKey("BBPS_REF_NUM")) {
                            record.setBbpsRefNum(item.get("BBPS_REF_NUM").toString());
                        }
                        if (item.containsKey("W_BILLS_DATE")) {
                            record.setBillDate(item.get("W_BILLS_DATE").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENTAMOUNT")) {
                            record.setPaymentAmount(item.get("BILLS_PAYMENTAMOUNT").toString());
                        }
                        if (item.containsKey("BILLS_BANK_REF_NUMBER")) {
                            record.setBankRefNumber(item.get("BILLS_BANK_REF_NUMBER").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENT_TYPE")) {
                            record.setPaymentTypeCode(item.get("BILLS_PAYMENT_TYPE").toString());
                        }
                        if (item.containsKey("BILLS_BOU_CONV_FEE")) {
                            record.setBouConvFee(item.get("BILLS_BOU_CONV_FEE").toString());
                        }
                        if (item.containsKey("W_BILLS_DUE_DATE")) {
                            record.setDueDate(item.get("W_BILLS_DUE_DATE").toString());
                        }
                        if (item.containsKey("BILLS_SERVICE_NAME")) {
                            record.setServiceName(item.get("BILLS_SERVICE_NAME").toString());
                        }
                        if (item.containsKey("BILLS_DEBIT_AMOUNT")) {
                            record.setDebitAmount(item.get("BILLS_DEBIT_AMOUNT").toString());
                        }
                        if (item.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                            record.setEarlyDiscount(item.get("W_BILLS_EARLY_DISCOUNT").toString());
                        }
                        if (item.containsKey("BILLS_COU_CONV_FEE")) {
                            record.setCouConvFee(item.get("BILLS_COU_CONV_FEE").toString());
                        }
                        if (item.containsKey("W_BILL_PERIOD")) {
                            record.setBillPeriod(item.get("W_BILL_PERIOD").toString());
                        }
                        if (item.containsKey("STATUS")) {
                            record.setStatus(item.get("STATUS").toString());
                        }
                        if (item.containsKey("PROCESS_DATE")) {
                            record.setProcessDate(item.get("PROCESS_DATE").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENT_MODE")) {
                            record.setPaymentMode(item.get("BILLS_PAYMENT_MODE").toString());
                        }
                        if (item.containsKey("BILLS_PAYMENT_CHANNEL")) {
                            record.setPaymentChannel(item.get("BILLS_PAYMENT_CHANNEL").toString());
                        }
                        if (item.containsKey("BILLS_STATUS")) {
                            record.setBillStatus(item.get("BILLS_STATUS").toString());
                        }
                        if (item.containsKey("RRN")) {
                            record.setRrn(item.get("RRN").toString());
                        }
                        if (item.containsKey("REPEAT_ALLOWED")) {
                            record.setRepeatAllowed(item.get("REPEAT_ALLOWED").toString());
                        } else {
                            record.setRepeatAllowed("");
                        }
                        // REPEAT_MSG defaults to an empty string here because onAction shows it
                        // directly when a repeat is refused.
                        if (item.containsKey("REPEAT_MSG")) {
                            record.setRepeatMsg(item.get("REPEAT_MSG").toString());
                        } else {
                            record.setRepeatMsg("");
                        }
                        recentTransactions.add(record);
                    }
                }
                // The UI step is posted only after the whole list is rebuilt, so the adapter
                // refresh or the history hand-off sees every record of this reply.
                getActivity().runOnUiThread(this::updateRecentTransactionsUiClear);
            }
        } else if (method.equalsIgnoreCase("billdeskViewSpfBills")) {
            // Due-bills reply: an error empties the list, and both paths end in updateDueBillsUi,
            // which decides whether to request the category list again.
            if (hasError()) {
                dueBills.clear();
            } else {
                ReceiptData dueRecord;
                dueBills.clear();
                // DUELIST items use the same keys as the AppState alerts parsed in loadDueBills,
                // so a ReceiptData built either way carries the same fields for the adapter and
                // for a DUE_BILLS tap.
                JSONArray dueList = (JSONArray) response.get("DUELIST");
                if (dueList != null && dueList.size() > 0) {
                    Iterator it = dueList.iterator();
                    while (it.hasNext()) {
                        JSONObject item = (JSONObject) it.next();
                        dueRecord = new ReceiptData();
                        if (item.containsKey("BILLER_LOGO")) {
                            dueRecord.setBillerLogo(item.get("BILLER_LOGO").toString());
                        }
                        if (item.containsKey("BILLS_DATE")) {
                            dueRecord.setBillDate(item.get("BILLS_DATE").toString());
                        }
                        if (item.containsKey("BILLS_NUMBER")) {
                            dueRecord.setBillNumber(item.get("BILLS_NUMBER").toString());
                        }
                        if (item.containsKey("BILLER_ACCOUNT_ID")) {
                            dueRecord.setBillerAccountId(item.get("BILLER_ACCOUNT_ID").toString());
                        }
                        if (item.containsKey("BILLS_EARLY_DISCOUNT")) {
                            dueRecord.setEarlyDiscount(item.get("BILLS_EARLY_DISCOUNT").toString());
                        }
                        if (item.containsKey("BILLS_TYPE")) {
                            dueRecord.setBillType(item.get("BILLS_TYPE").toString());
                        }
                        if (item.containsKey("BILLS_PARTIAL_PAY")) {
                            dueRecord.setPartialPay(item.get("BILLS_PARTIAL_PAY").toString());
                        }
                        if (item.containsKey("BILLER_BBPS")) {
                            dueRecord.setBillerBbps(item.get("BILLER_BBPS").toString());
                        }
                        if (item.containsKey("BILLS_EARLY_DUE_DATE")) {
                            dueRecord.setEarlyDueDate(item.get("BILLS_EARLY_DUE_DATE").toString());
                        }
                        if (item.containsKey("BILLER_SHORT_NAME")) {
                            dueRecord.setBillerShortName(item.get("BILLER_SHORT_NAME").toString());
                        }
                        if (item.containsKey("BILLS_DUE_DATE")) {
                            dueRecord.setDueDate(item.get("BILLS_DUE_DATE").toString());
                        }
                        if (item.containsKey("BILLS_DISPLAY_LABEL")) {
                            dueRecord.setDisplayLabel(item.get("BILLS_DISPLAY_LABEL").toString());
                        }
                        if (item.containsKey("BILLER_ID")) {
                            dueRecord.setBillerId(item.get("BILLER_ID").toString());
                        }
                        if (item.containsKey("LATE_PYMT_AMOUNT")) {
                            dueRecord.setLatePymtAmount(item.get("LATE_PYMT_AMOUNT").toString());
                        }
                        if (item.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                            dueRecord.setAuthDetails(item.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if (item.containsKey("BILL_ID")) {
                            dueRecord.setBillId(item.get("BILL_ID").toString());
                        }
                        if (item.containsKey("I_BILLS_REF_NUM")) {
                            dueRecord.setRefNumber(item.get("I_BILLS_REF_NUM").toString());
                        }
                        if (item.containsKey("NET_BILL_AMOUNT")) {
                            dueRecord.setNetBillAmount(item.get("NET_BILL_AMOUNT").toString());
                        }
                        if (item.containsKey("BILLS_PAY_POST_DUE_DATE")) {
                            dueRecord.setPostDueDate(item.get("BILLS_PAY_POST_DUE_DATE").toString());
                        }
                        if (item.containsKey("BILLER_STATUS")) {
                            dueRecord.setBillerStatus(item.get("BILLER_STATUS").toString());
                        }
                        if (item.containsKey("TOTAL_DEBIT_AMOUNT")) {
                            dueRecord.setTotalDebitAmount(item.get("TOTAL_DEBIT_AMOUNT").toString());
                        }
                        if (item.containsKey("LATE_PYMT_CHARGES")) {
                            dueRecord.setLatePymtCharges(item.get("LATE_PYMT_CHARGES").toString());
                        }
                        if (item.containsKey("BILLS_PAY_MIN_AMOUNT")) {
                            dueRecord.setMinAmount(item.get("BILLS_PAY_MIN_AMOUNT").toString());
                        }
                        if (item.containsKey("BILLS_CATEGORY_CODE")) {
                            dueRecord.setCategoryCode(item.get("BILLS_CATEGORY_CODE").toString());
                        }
                        if (item.containsKey("COU_CONV_FEE")) {
                            dueRecord.setCouConvFee(item.get("COU_CONV_FEE").toString());
                        }
                        if (item.containsKey("BILLS_AMOUNT")) {
                            dueRecord.setAmount(item.get("BILLS_AMOUNT").toString());
                        }
                        if (item.containsKey("BILLS_DUE_DAYS_BEFORE")) {
                            dueRecord.setDueDaysBefore(item.get("BILLS_DUE_DAYS_BEFORE").toString());
                        }
                        if (item.containsKey("CUST_CONV_FEE")) {
                            dueRecord.setCustConvFee(item.get("CUST_CONV_FEE").toString());
                        }
                        if (item.containsKey("BILLS_SERVICE_NAME")) {
                            dueRecord.setServiceName(item.get("BILLS_SERVICE_NAME").toString());
                        }
                        if (item.containsKey("BOU_CONV_FEE")) {
                            dueRecord.setBouConvFee(item.get("BOU_CONV_FEE").toString());
                        }
                        if (item.containsKey("BILLS_EARLY_BILL_AMOUNT")) {
                            dueRecord.setEarlyBillAmount(item.get("BILLS_EARLY_BILL_AMOUNT").toString());
                        }
                        if (item.containsKey("BILLS_PERIOD")) {
                            dueRecord.setPeriod(item.get("BILLS_PERIOD").toString());
                        }
                        dueBills.add(dueRecord);
                    }
                }
            }
            // Posted for both outcomes, after the list has been cleared and, on success, refilled.
            getActivity().runOnUiThread(this::updateDueBillsUi);
        } else if (method.equalsIgnoreCase("billdesk1stlevelServices")) {
            if (this.hasError()) {
                showErrorOnUi(this.getErrorMessage());
            } else {
                // The whole reply is parked in TransitionPayload before the selector starts. The
                // selector's choice comes back under REQUEST_BILLER as a pipe-separated string
                // that onActivityResult splits.
                TransitionPayload.setSharedObject(response);
                Intent selector = new Intent(getActivity(), BillerSelection.class);
                startActivityForResult(selector, REQUEST_BILLER);
            }
        } else if (method.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (this.hasError()) {
                showErrorOnUi(this.getErrorMessage());
            } else {
                // The flag is raised before the investment screen starts, so onResume, on the way
                // back, stamps lastSync and sends the session-normalizing request. The TOKEN extra
                // is added only when the reply carries one.
                openedInvestment = true;
                Intent intentWeb = new Intent(getActivity(), InvestmentActivity.class);
                if (response.containsKey("TOKEN")) {
                    intentWeb.putExtra("TOKEN", String.valueOf(response.get("TOKEN")));
                }
                startActivity(intentWeb);
            }
        } else if (method.equalsIgnoreCase("normalizeWMSSession")) {
            // A good normalize reply needs no further step; only an error reaches the user.
            if (hasError()) {
                showErrorOnUi(this.getErrorMessage());
            }
        } else if (method.equalsIgnoreCase("getGoldRenewAcntList")) {
            if (this.hasError()) {
                // An error whose respFrom is "A" still opens the renewal screen, passing the error
                // text as NORECORDS; any other error only shows the message. On success the
                // account list is stored in AppState before the screen starts.
                if (response.containsKey("respFrom") && String.valueOf(response.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent openWeb2 = new Intent(getActivity(), PostLanding.class);
                    openWeb2.putExtra("OPEN", "GOLDRENEWREQ");
                    openWeb2.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    openWeb2.putExtra("NORECORDS", this.getErrorMessage());
                    startActivityForResult(openWeb2, AppConstants.CODE_90);
                } else {
                    showErrorOnUi(this.getErrorMessage());
                }
            } else {
                AppState.setAccountDetails((JSONArray) response.get("AcntDtls"));
                Intent openNext = new Intent(getActivity(), PostLanding.class);
                openNext.putExtra("OPEN", "GOLDRENEWREQ");
                openNext.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(openNext, AppConstants.CODE_90);
            }
        } else if (method.equalsIgnoreCase("getCustBasicdtls")) {
            if (this.hasError()) {
                showFinishMessageOnUi(this.getErrorMessage());
            } else {
                // String.valueOf turns a JSON null into the text "null", so this check skips both
                // absent and null values. A skipped field keeps whatever an earlier reply put
                // there, because these fields are not reset between calls.
                if (response.containsKey("CUST_ADDR1") && !String.valueOf(response.get("CUST_ADDR1")).equals("null")) {
                    custAddr1 = String.valueOf(response.get("CUST_ADDR1"));
                }
                if (response.containsKey("CUST_ADDR2") && !String.valueOf(response.get("CUST_ADDR2")).equals("null")) {
                    custAddr2 = String.valueOf(response.get("CUST_ADDR2"));
                }
                if (response.containsKey("CUST_CITY") && !String.valueOf(response.get("CUST_CITY")).equals("null")) {
                    custCity = String.valueOf(response.get("CUST_CITY"));
                }
                if (response.containsKey("CUST_STATE") && !String.valueOf(response.get("CUST_STATE")).equals("null")) {
                    custState = String.valueOf(response.get("CUST_STATE"));
                }
                if (response.containsKey("CUST_PIN") && !String.valueOf(response.get("CUST_PIN")).equals("null")) {
                    custPin = String.valueOf(response.get("CUST_PIN"));
                }
                // The dialog is posted only after all five address fields are read, because the
                // KYC reply that follows the dialog forwards them to the bond screen.
                getActivity().runOnUiThread(this::showSovereignDialog);
            }
        } else if (method.equalsIgnoreCase("getSGBKYCDetails")) {
            if (this.hasError()) {
                // An error whose respFrom is "T" still opens the bond screen, with the error text
                // as TRANCH_CLOSED and the PAN from the reply; any other error goes to
                // showFinishMessageOnUi.
                if (response.containsKey("respFrom") && String.valueOf(response.get("respFrom")).equalsIgnoreCase("T")) {
                    Intent sovDtl = new Intent(getActivity(), PostLanding.class);
                    sovDtl.putExtra("OPEN", "SOVGOLDBOND");
                    sovDtl.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    sovDtl.putExtra("TRANCH_CLOSED", this.getErrorMessage());
                    sovDtl.putExtra("PAN_NUM", String.valueOf(response.get("pan")));
                    startActivity(sovDtl);
                } else {
                    showFinishMessageOnUi(this.getErrorMessage());
                }
            } else {
                // Values are read with String.valueOf, so a key missing from the reply reaches the
                // next screen as the text "null". Only investId is checked first and falls back to
                // an empty string.
                String Pan = String.valueOf(response.get("pan"));
                String mailId = String.valueOf(response.get("emailId"));
                String custDob = String.valueOf(response.get("dob"));
                String gender = String.valueOf(response.get("applicantGender"));
                String category = String.valueOf(response.get("applicantCategory"));
                String tGrams = String.valueOf(response.get("totalGrams"));
                String tSgbGrams = String.valueOf(response.get("totalSGBGrams"));
                String trStDate = String.valueOf(response.get("trancheStartDate"));
                String rate = String.valueOf(response.get("issuePriceOnline"));
                String trandDueDt = String.valueOf(response.get("trancheEndDate"));
                String tranNmbr = String.valueOf(response.get("trancheNo"));
                String invtNmbr = "";
                if (response.containsKey("investId")) {
                    invtNmbr = String.valueOf(response.get("investId"));
                }
                // The four lookup lists are stored in AppState rather than passed as extras; only
                // scalar values travel in the intent.
                AppState.setRelationList((JSONArray) response.get("relList"));
                AppState.setDepositList((JSONArray) response.get("depList"));
                AppState.setStateList((JSONArray) response.get("stateList"));
                AppState.setCountryList((JSONArray) response.get("countryList"));
                Intent sovDtl = new Intent(getActivity(), PostLanding.class);
                sovDtl.putExtra("OPEN", "SOVGOLDBOND");
                sovDtl.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                sovDtl.putExtra("PAN_NUM", Pan);
                sovDtl.putExtra("EMAIL_ID", mailId);
                sovDtl.putExtra("DOB", custDob);
                sovDtl.putExtra("GENDER", gender);
                sovDtl.putExtra("CATEGORY", category);
                sovDtl.putExtra("TOTALGRAMS", tGrams);
                sovDtl.putExtra("TRANCHESTARTDATE", trStDate);
                sovDtl.putExtra("ISSUEPRICEONLINE", rate);
                sovDtl.putExtra("TRANCHDUEDATE", trandDueDt);
                sovDtl.putExtra("TRANCHNUMBER", tranNmbr);
                sovDtl.putExtra("INVESTID", invtNmbr);
                sovDtl.putExtra("TOTALSGBGRAMS", tSgbGrams);
                sovDtl.putExtra("CUST_ADDR1", custAddr1);
                sovDtl.putExtra("CUST_ADDR2", custAddr2);
                // The city is forwarded under the third address key, next to the two address
                // lines.
                sovDtl.putExtra("CUST_ADDR3", custCity);
                sovDtl.putExtra("CUST_STATE", custState);
                sovDtl.putExtra("CUST_PIN", custPin);
                startActivityForResult(sovDtl, AppConstants.CODE_90);
            }
        }
    }

    /**
     * Fills the due strip from AppState.getAlerts() rather than from the network, so it shows
     * whatever alerts were last stored there. A null or empty array hides the card and the label
     * and clears the count text. Items are parsed with the same keys as the due-bills reply. Any
     * exception is recorded, and dueBills may then hold only the records added before it.
     */
    public final void loadDueBills() {
        try {
            this.dueBills.clear();
            JSONArray dueList = AppState.getAlerts();
            if (dueList == null || dueList.size() <= 0) {
                this.dueAdapter.notifyDataSetChanged();
                this.dueCard.setVisibility(View.GONE);
                this.dueCountLabel.setVisibility(View.GONE);
                this.dueCountLabel.setText("");
                return;
            } else {
                Iterator it = dueList.iterator();
                while (it.hasNext()) {
                    JSONObject item = (JSONObject) it.next();
                    ReceiptData dueRecord = new ReceiptData();
                    if (item.containsKey("BILLER_LOGO")) {
                        dueRecord.setBillerLogo(item.get("BILLER_LOGO").toString());
                    }
                    if (item.containsKey("BILLS_DATE")) {
                        dueRecord.setBillDate(item.get("BILLS_DATE").toString());
                    }
                    if (item.containsKey("BILLS_NUMBER")) {
                        dueRecord.setBillNumber(item.get("BILLS_NUMBER").toString());
                    }
                    if (item.containsKey("BILLER_ACCOUNT_ID")) {
                        dueRecord.setBillerAccountId(item.get("BILLER_ACCOUNT_ID").toString());
                    }
                    if (item.containsKey("BILLS_EARLY_DISCOUNT")) {
                        dueRecord.setEarlyDiscount(item.get("BILLS_EARLY_DISCOUNT").toString());
                    }
                    if (item.containsKey("BILLS_TYPE")) {
                        dueRecord.setBillType(item.get("BILLS_TYPE").toString());
                    }
                    if (item.containsKey("BILLS_PARTIAL_PAY")) {
                        dueRecord.setPartialPay(item.get("BILLS_PARTIAL_PAY").toString());
                    }
                    if (item.containsKey("BILLER_BBPS")) {
                        dueRecord.setBillerBbps(item.get("BILLER_BBPS").toString());
                    }
                    if (item.containsKey("BILLS_EARLY_DUE_DATE")) {
                        dueRecord.setEarlyDueDate(item.get("BILLS_EARLY_DUE_DATE").toString());
                    }
                    if (item.containsKey("BILLER_SHORT_NAME")) {
                        dueRecord.setBillerShortName(item.get("BILLER_SHORT_NAME").toString());
                    }
                    if (item.containsKey("BILLS_DUE_DATE")) {
                        dueRecord.setDueDate(item.get("BILLS_DUE_DATE").toString());
                    }
                    if (item.containsKey("BILLS_DISPLAY_LABEL")) {
                        dueRecord.setDisplayLabel(item.get("BILLS_DISPLAY_LABEL").toString());
                    }
                    if (item.containsKey("BILLER_ID")) {
                        dueRecord.setBillerId(item.get("BILLER_ID").toString());
                    }
                    if (item.containsKey("LATE_PYMT_AMOUNT")) {
                        dueRecord.setLatePymtAmount(item.get("LATE_PYMT_AMOUNT").toString());
                    }
                    if (item.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                        dueRecord.setAuthDetails(item.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                    }
                    if (item.containsKey("BILL_ID")) {
                        dueRecord.setBillId(item.get("BILL_ID").toString());
                    }
                    if (item.containsKey("I_BILLS_REF_NUM")) {
                        dueRecord.setRefNumber(item.get("I_BILLS_REF_NUM").toString());
                    }
                    if (item.containsKey("NET_BILL_AMOUNT")) {
                        dueRecord.setNetBillAmount(item.get("NET_BILL_AMOUNT").toString());
                    }
                    if (item.containsKey("BILLS_PAY_POST_DUE_DATE")) {
                        dueRecord.setPostDueDate(item.get("BILLS_PAY_POST_DUE_DATE").toString());
                    }
                    if (item.containsKey("BILLER_STATUS")) {
                        dueRecord.setBillerStatus(item.get("BILLER_STATUS").toString());
                    }
                    if (item.containsKey("TOTAL_DEBIT_AMOUNT")) {
                        dueRecord.setTotalDebitAmount(item.get("TOTAL_DEBIT_AMOUNT").toString());
                    }
                    if (item.containsKey("LATE_PYMT_CHARGES")) {
                        dueRecord.setLatePymtCharges(item.get("LATE_PYMT_CHARGES").toString());
                    }
                    if (item.containsKey("BILLS_PAY_MIN_AMOUNT")) {
                        dueRecord.setMinAmount(item.get("BILLS_PAY_MIN_AMOUNT").toString());
                    }
                    if (item.containsKey("BILLS_CATEGORY_CODE")) {
                        dueRecord.setCategoryCode(item.get("BILLS_CATEGORY_CODE").toString());
                    }
                    if (item.containsKey("COU_CONV_FEE")) {
                        dueRecord.setCouConvFee(item.get("COU_CONV_FEE").toString());
                    }
                    if (item.containsKey("BILLS_AMOUNT")) {
                        dueRecord.setAmount(item.get("BILLS_AMOUNT").toString());
                    }
                    if (item.containsKey("BILLS_DUE_DAYS_BEFORE")) {
                        dueRecord.setDueDaysBefore(item.get("BILLS_DUE_DAYS_BEFORE").toString());
                    }
                    if (item.containsKey("CUST_CONV_FEE")) {
                        dueRecord.setCustConvFee(item.get("CUST_CONV_FEE").toString());
                    }
                    if (item.containsKey("BILLS_SERVICE_NAME")) {
                        dueRecord.setServiceName(item.get("BILLS_SERVICE_NAME").toString());
                    }
                    if (item.containsKey("BOU_CONV_FEE")) {
                        dueRecord.setBouConvFee(item.get("BOU_CONV_FEE").toString());
                    }
                    if (item.containsKey("BILLS_EARLY_BILL_AMOUNT")) {
                        dueRecord.setEarlyBillAmount(item.get("BILLS_EARLY_BILL_AMOUNT").toString());
                    }
                    if (item.containsKey("BILLS_PERIOD")) {
                        dueRecord.setPeriod(item.get("BILLS_PERIOD").toString());
                    }
                    this.dueBills.add(dueRecord);
                }
                this.dueAdapter.notifyDataSetChanged();
                this.dueCard.setVisibility(View.VISIBLE);
                this.dueCountLabel.setVisibility(View.VISIBLE);
                // The count uses the alerts array size, which equals dueBills' size because each
                // item adds exactly one record; e.g. four alerts give "Bills Due (4)".
                this.dueCountLabel.setText("Bills Due (" + String.valueOf(dueList.size()) + ")");
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Opens the screen for one category name. "Mobile Prepaid", matched case-insensitively, opens
     * the recharge screen with a fixed title. Any other name becomes a string-resource key by
     * lowercasing and removing spaces, e.g. "Gas Cylinder" gives "gascylinder". getIdentifier
     * returns 0 when no such string exists, and the raw name is then used as the title.
     */
    public final void openBillCategory(String billCategory) {
        String title;
        if (billCategory.equalsIgnoreCase("Mobile Prepaid")) {
            Intent openWeb = new Intent(getActivity(), PostLanding.class);
            openWeb.putExtra("OPEN", "MOBILE_PAY");
            openWeb.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
            openWeb.putExtra("BILL_CATEGORY", billCategory);
            startActivityForResult(openWeb, AppConstants.CODE_90);
        } else {
            String localeKey = billCategory.toLowerCase().replace(" ", "");
            int titleId = getResources().getIdentifier(localeKey, "string", getContext().getPackageName());
            if (titleId > 0) {
                title = getResources().getString(titleId);
            } else {
                title = billCategory;
            }
            Intent openWeb2 = new Intent(getActivity(), PostLanding.class);
            openWeb2.putExtra("OPEN", "BILL_PAY");
            openWeb2.putExtra("TITLE", title);
            openWeb2.putExtra("BILL_CATEGORY", billCategory);
            startActivityForResult(openWeb2, AppConstants.CODE_90);
        }
    }

    /**
     * Returns CAT_NAME of the item at a 1-based position, from customCategories when it holds
     * items and from categories otherwise, the same choice loadCategories makes when it fills the
     * menu, so tapping slot n opens the category shown there. Position 3 returns the third item's
     * name; a position past the end returns an empty string.
     */
    public final String getCategoryName(int position) {
        int index = 1;
        String category = "";
        if (customCategories == null || customCategories.size() <= 0) {
            category = "";
            Iterator it = this.categories.iterator();
            while (it.hasNext()) {
                JSONObject item = (JSONObject) it.next();
                if (position == index) {
                    category = item.get("CAT_NAME").toString();
                    break;
                }
                index++;
            }
        } else {
            category = "";
            Iterator it = this.customCategories.iterator();
            while (it.hasNext()) {
                JSONObject item = (JSONObject) it.next();
                if (position == index) {
                    category = item.get("CAT_NAME").toString();
                    break;
                }
                index++;
            }
        }
        return category;
    }

    /**
     * Delegates to BankingBaseFragment; the fields this fragment adds for each method are built in
     * addRequestParams.
     */
    public final void requestService(String method) {
        super.requestService(method);
    }

    /**
     * CATLIST is always stored. A non-empty CUSTCATLIST replaces customCategories and fills the
     * menu; an empty one empties customCategories and fills the menu from CATLIST. A missing
     * CUSTCATLIST throws, and the exception is only recorded.
     */
    public final void loadCategories(JSONObject response) {
        try {
            JSONArray cCategories = (JSONArray) response.get("CUSTCATLIST");
            this.categories = (JSONArray) response.get("CATLIST");
            // A CUSTCATLIST with items wins. An empty one is still stored, so getCategoryName and
            // the more-menu see customCategories as empty and fall back to CATLIST.
            if (cCategories.size() > 0) {
                this.customCategories = (JSONArray) response.get("CUSTCATLIST");
                populateCategoryMenu(this.customCategories);
            } else {
                this.customCategories = cCategories;
                this.populateCategoryMenu(this.categories);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Binds the first seven items to slots 1 to 7 in order; later items get no slot and appear
     * only through slot 8. Slots past the list's end keep their earlier state. Slot 8's count
     * comes from the categories field, not from the argument: with 20 items in categories it reads
     * "12" followed by the localized word. A null or empty argument changes nothing.
     */
    public void populateCategoryMenu(JSONArray categories) {
        int index = 1;
        if (categories != null && categories.size() > 0) {
            Iterator it = categories.iterator();
            while (it.hasNext()) {
                JSONObject item = (JSONObject) it.next();
                String category = item.get("CAT_NAME").toString();
                if (index == 1) {
                    bindMenuItem(menuLayout1, category, menuIcon1, menuLabel1);
                } else if (index == 2) {
                    bindMenuItem(menuLayout2, category, menuIcon2, menuLabel2);
                } else if (index == 3) {
                    bindMenuItem(menuLayout3, category, menuIcon3, menuLabel3);
                } else if (index == 4) {
                    bindMenuItem(menuLayout4, category, menuIcon4, menuLabel4);
                } else if (index == 5) {
                    bindMenuItem(menuLayout5, category, menuIcon5, menuLabel5);
                } else if (index == 6) {
                    bindMenuItem(menuLayout6, category, menuIcon6, menuLabel6);
                } else if (index == 7) {
                    bindMenuItem(menuLayout7, category, menuIcon7, menuLabel7);
                }
                index++;
            }
            menuLayout8.setVisibility(View.VISIBLE);
            menuIcon8.setBackground(getResources().getDrawable(R.drawable.ic_more));
            int more = this.categories.size() - 8;
            menuLabel8.setText(more + " " + getResources().getString(R.string.more));
        }
    }

    /**
     * Shows one slot and gives it a label and an icon. The label comes from the string resource
     * named like the category lowercased without spaces, with line breaks turned into spaces;
     * "Mobile Prepaid" gets a fixed label instead. The icon is looked up as ic_ plus the name
     * lowercased with spaces as underscores, e.g. "Gas Cylinder" gives ic_gas_cylinder, and
     * ic_subscription is used when none exists. An exception is recorded and can leave the slot
     * visible but only partly filled.
     */
    public void bindMenuItem(final LinearLayout menuLayout, String category, final ImageView icon, final TextView label) {
        try {
            menuLayout.setVisibility(View.VISIBLE);
            if (category.equalsIgnoreCase("Mobile Prepaid")) {
                label.setText(getResources().getString(R.string.mobile));
            } else {
                String localeKey = category.toLowerCase().replace(" ", "");
                int titleId = getResources().getIdentifier(localeKey, "string", getActivity().getPackageName());
                if (titleId > 0) {
                    label.setText(getResources().getString(titleId).replace("\n", " "));
                } else {
                    label.setText(category);
                }
            }
            String iconKey = category.toLowerCase().replace(" ", "_");
            int iconId = this.getContext().getResources().getIdentifier("drawable/ic_" + iconKey, "drawable", this.getContext().getPackageName());
            if (iconId > 0) {
                icon.setImageDrawable(this.getContext().getResources().getDrawable(iconId));
            } else {
                icon.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_subscription));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Left empty, so OTP actions have no effect on this screen.
     */
    @Override
    public void handleOtpAction(String action) {
    }

    /**
     * Left empty, so account changes have no effect on this screen.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> account) {
    }

    @Override
    public void onAction(String action, String value) {
        // OPEN_URL passes the value to the image viewer; OPEN_SERVICE with SCANPAY posts a
        // scan navigation event.
        if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(value);
        } else if (action.equalsIgnoreCase("OPEN_SERVICE") && value.equalsIgnoreCase("SCANPAY")) {
            EventBus.getDefault().postSticky(new NavigationEvent("SCAN"));
        } else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                buildMenuItems();
                try {
                    // The value is rewritten before matching, so "BILL_PAY_GAS_CYLINDER"
                    // first becomes "_GAS_CYLINDER" and then "GAS CYLINDER". Stripped bill-pay
                    // codes are therefore compared against menu titles, not codes.
                    if (value.startsWith("BILL_PAY_")) {
                        value = value.replace("BILL_PAY", "");
                        value = value.replace("_", " ").trim();
                    }
                    // This takes the first menu item whose code or title equals the value
                    // exactly, and the match is case-sensitive. If no item matches and the DTH
                    // branch is not hit, nothing opens.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem serviceItem = menuItems.get(i);
                        if (value.equals(serviceItem.getCode())) {
                            // Specially handled codes either open a screen at once or send a
                            // request whose reply continues the flow: MUTUAL_FUND checks
                            // availability before the investment screen, GOLDRENEWREQ fetches the
                            // account list first, and SOVGOLDBOND fetches customer details, then
                            // shows the dialog, then requests KYC. Any other code opens
                            // PostLanding with the code itself as OPEN and the item's title.
                            if (value.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent openWeb2 = new Intent(getActivity(), PostLanding.class);
                                openWeb2.putExtra("OPEN", "MOBILE_PAY");
                                openWeb2.putExtra("TITLE", serviceItem.getTitle());
                                openWeb2.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                startActivityForResult(openWeb2, AppConstants.CODE_90);
                            } else if (value.equalsIgnoreCase("MUTUAL_FUND")) {
                                this.requestService("chkMoneybloomSrvcAvail");
                            } else if (value.equalsIgnoreCase("GOLDRENEWREQ")) {
                                this.requestService("getGoldRenewAcntList");
                            } else if (value.equalsIgnoreCase("SOVGOLDBOND")) {
                                this.requestService("getCustBasicdtls");
                            } else if (value.equalsIgnoreCase("FATCA")) {
                                // Allowed only when hasNreAccount() is true; the host activity is
                                // finished right after the new screen starts, and otherwise a
                                // message is shown.
                                if (this.hasNreAccount()) {
                                    Intent openWeb3 = new Intent(getActivity(), PostLanding.class);
                                    openWeb3.putExtra("OPEN", "FATCA");
                                    openWeb3.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    openWeb3.putExtra("ACNT_NUMBER", "");
                                    startActivity(openWeb3);
                                    this.getActivity().finish();
                                } else {
                                    this.showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                }
                            } else {
                                Intent openWeb4 = new Intent(getActivity(), PostLanding.class);
                                openWeb4.putExtra("OPEN", value);
                                openWeb4.putExtra("TITLE", serviceItem.getTitle());
                                startActivityForResult(openWeb4, AppConstants.CODE_90);
                            }
                            return;
                        } else if (value.equals(serviceItem.getTitle())) {
                            Intent openWeb5 = new Intent(getActivity(), PostLanding.class);
                            openWeb5.putExtra("OPEN", "BILL_PAY");
                            openWeb5.putExtra("TITLE", serviceItem.getTitle());
                            openWeb5.putExtra("BILL_CATEGORY", serviceItem.getTitle());
                            startActivityForResult(openWeb5, AppConstants.CODE_90);
                            return;
                        } else if (value.equals("BILL_PAY_DTH") || value.equals("DTH")) {
                            String localeKey = serviceItem.getTitle().toLowerCase().replace(" ", "");
                            int titleId = getResources().getIdentifier(localeKey, "string", this.getContext().getPackageName());
                            String title = null;
                            if (titleId > 0) {
                                title = getResources().getString(titleId);
                            } else {
                                title = serviceItem.getTitle();
                            }
                            Intent openWeb5 = new Intent(getActivity(), PostLanding.class);
                            openWeb5.putExtra("OPEN", "BILL_PAY");
                            openWeb5.putExtra("TITLE", getResources().getString(R.string.dth));
                            openWeb5.putExtra("BILL_CATEGORY", "DTH");
                            startActivityForResult(openWeb5, AppConstants.CODE_90);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        } else if (action.equalsIgnoreCase("REPEAT_DTL")) {
            // value is the adapter position sent by the repeat button, so it indexes the
            // same recentTransactions list the adapter shows.
            final int index = Integer.parseInt(value);
            if (!recentTransactions.get(index).getRepeatAllowed().equalsIgnoreCase("N")) {
                // Repeat is refused only for "N"; an empty value allows it. A prepaid recharge
                // gets DB as bills number and payment id, e.g. "B1|P7"; other categories get
                // biller id, customer code and bills number, e.g. "BL1|C2|B1".
                if (recentTransactions.get(index).getBillerCategory().equalsIgnoreCase("Mobile Prepaid")) {
                    Intent openWeb = new Intent(getActivity(), PostLanding.class);
                    openWeb.putExtra("OPEN", "MOBILE_PAY");
                    openWeb.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                    openWeb.putExtra("BILL_CATEGORY", recentTransactions.get(index).getBillerCategory());
                    String BILL_ID = recentTransactions.get(index).getBillsNumber() + "|" + recentTransactions.get(index).getPaymentId();
                    openWeb.putExtra("DB", BILL_ID);
                    startActivityForResult(openWeb, AppConstants.CODE_90);
                } else {
                    Intent openWeb2 = new Intent(getActivity(), PostLanding.class);
                    openWeb2.putExtra("OPEN", "BILL_PAY");
                    openWeb2.putExtra("TITLE", recentTransactions.get(index).getBillerCategory());
                    openWeb2.putExtra("BILL_CATEGORY", recentTransactions.get(index).getBillerCategory());
                    String billerId = recentTransactions.get(index).getBillerId() + "|" + recentTransactions.get(index).getCustomerCode() + "|" + recentTransactions.get(index).getBillsNumber();
                    openWeb2.putExtra("DB", billerId);
                    startActivityForResult(openWeb2, AppConstants.CODE_90);
                }
            } else {
                // A refusal shows the record's REPEAT_MSG, which the list parser sets to an empty
                // string when the reply has none.
                showErrorOnUi(recentTransactions.get(index).getRepeatMsg());
            }
        } else if (action.equalsIgnoreCase("DUE_BILLS")) {
            // value is the due-card position, so it indexes dueBills as currently shown.
            final int index = Integer.parseInt(value);
            // Every extra is read from the same dueBills entry, so the list must still match what
            // was bound when the card was tapped.
            Intent openWeb = new Intent(getActivity(), PostLanding.class);
            openWeb.putExtra("OPEN", "DUE_BILLS");
            openWeb.putExtra("TITLE", getResources().getString(R.string.duebill));
            openWeb.putExtra("BILLER_NAME", dueBills.get(index).getBillerName());
            openWeb.putExtra("BILLACCOUNT_ID", dueBills.get(index).getBillerAccountId());
            openWeb.putExtra("BILL_CODE", dueBills.get(index).getBillerCode());
            openWeb.putExtra("SHORT_NAME", dueBills.get(index).getBillerShortName());
            openWeb.putExtra("AUTH_LABELS", dueBills.get(index).getAuthLabels());
            openWeb.putExtra("AUTH_DETAILS", dueBills.get(index).getAuthDetails());
            openWeb.putExtra("AMOUNT", dueBills.get(index).getAmount());
            openWeb.putExtra("BILLS_NUMBER", dueBills.get(index).getBillNumber());
            openWeb.putExtra("BILLS_DUE_DATE", dueBills.get(index).getDueDate());
            openWeb.putExtra("BILLER_BBPS", dueBills.get(index).getBillerBbps());
            openWeb.putExtra("BILLS_SERVICE_NAME", dueBills.get(index).getBillerName());
            openWeb.putExtra("CUST_CONV_FEE", dueBills.get(index).getCustConvFee());
            openWeb.putExtra("BILL_ID", dueBills.get(index).getBillId());
            openWeb.putExtra("DUE_REF_NUMBER", dueBills.get(index).getRefNumber());
            startActivityForResult(openWeb, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("VIEW_DTL")) {
            // Stores the row's reference as the filter key so the request goes out as a lookup.
            // The key stays set until a filter submit or cancel or the next category reply clears
            // it; until then a failed transactions call shows only a message.
            this.billerFilterKey = value;
            this.requestService("bpRecentTransactions");
        }
    }

    /**
     * Branches on request code. The three local codes act only on RESULT_OK; the CODE_90 branch is
     * entered for any result and then ignores non-OK ones; CODE_199 acts only on OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TRANSACTIONS) {
            // DATA is a position string into recentTransactions. The same DB format as a repeat
            // tap is built, but the repeat-allowed check from onAction is not applied on this
            // path.
            index = Integer.parseInt(data.getStringExtra("DATA"));
            if (recentTransactions.get(index).getBillerCategory().equalsIgnoreCase("Mobile Prepaid")) {
                Intent openWeb = new Intent(getActivity(), PostLanding.class);
                openWeb.putExtra("OPEN", "MOBILE_PAY");
                openWeb.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                openWeb.putExtra("BILL_CATEGORY", recentTransactions.get(index).getBillerCategory());
                String BILL_ID = recentTransactions.get(index).getBillsNumber() + "|" + recentTransactions.get(index).getPaymentId();
                openWeb.putExtra("DB", BILL_ID);
                startActivityForResult(openWeb, AppConstants.CODE_90);
            } else {
                Intent openWeb2 = new Intent(getActivity(), PostLanding.class);
                openWeb2.putExtra("OPEN", "BILL_PAY");
                openWeb2.putExtra("TITLE", recentTransactions.get(index).getBillerCategory());
                openWeb2.putExtra("BILL_CATEGORY", recentTransactions.get(index).getBillerCategory());
                String billerId = recentTransactions.get(index).getBillerId() + "|" + recentTransactions.get(index).getCustomerCode() + "|" + recentTransactions.get(index).getBillsNumber();
                openWeb2.putExtra("DB", billerId);
                startActivityForResult(openWeb2, AppConstants.CODE_90);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CUSTOMIZE) {
            try {
                JSONParser parser = new JSONParser();
                // DATA carries a JSON object shaped like the category reply, with CUSTCATLIST and
                // CATLIST, so loadCategories can refill the menu from it. A parse failure is only
                // recorded and the menu stays as it was.
                JSONObject jsonObject = (JSONObject) parser.parse(data.getStringExtra("DATA"));
                this.loadCategories(jsonObject);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BILLER) {
            String selectedBiller = data.getStringExtra("SELECT_BILLER");
            // SELECT_BILLER is "name|code|category", split on an escaped pipe because split takes
            // a regex; e.g. "Acme Power|AP01|Electricity" gives those three fields. The category
            // is then reused as both TITLE and BILL_CATEGORY, and STATE_REQ is sent as "0".
            String[] billerData = selectedBiller.split("\\|");
            this.selectedBillerName = billerData[0];
            this.selectedBillerCode = billerData[1];
            this.selectedBillerCategory = billerData[2];
            Intent openWeb = new Intent(getActivity(), PostLanding.class);
            openWeb.putExtra("OPEN", "BILL_PAY");
            openWeb.putExtra("TITLE", this.selectedBillerCategory);
            openWeb.putExtra("BILL_CATEGORY", this.selectedBillerCategory);
            openWeb.putExtra("BILL_NAME", this.selectedBillerName);
            openWeb.putExtra("BILL_CODE", this.selectedBillerCode);
            openWeb.putExtra("STATE_REQ", "0");
            startActivityForResult(openWeb, AppConstants.CODE_90);
        } else if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK) {
                // NEXT equal to HOME_LAND posts a sticky HOME navigation event. Any other OK
                // result, including one with no data, reloads the due strip from AppState alerts.
                if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
                } else {
                    this.loadDueBills();
                }
            }
        } else if (requestCode == AppConstants.CODE_199 && resultCode == Activity.RESULT_OK) {
            // Posts the same sticky SCAN event that a SCANPAY action posts.
            EventBus.getDefault().postSticky(new NavigationEvent("SCAN"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // viewMoreLay and filterBtn share one case: both open the date-range sheet seeded with
            // the current range, and its result goes to onFilterResult.
            case R.id.viewMoreLay:
            case R.id.filterBtn:
                final DateRangeBottomSheet MoreDialog = new DateRangeBottomSheet(this.fromDate, toDate);
                MoreDialog.setListener((action, fromDate, toDate) -> onFilterResult(MoreDialog, action, fromDate, toDate));
                MoreDialog.setCancelable(true);
                MoreDialog.show(getActivity().getSupportFragmentManager(), "MORE");
                break;
            case R.id.customizeBtn:
                Intent openWeb = new Intent(getActivity(), PostLanding.class);
                openWeb.putExtra("OPEN", "CATEGORY_CUSTOMIZE");
                openWeb.putExtra("TITLE", getResources().getString(R.string.customize));
                // String.valueOf passes the arrays as JSON text, or as the text "null" when
                // categories have not loaded yet; the customize screen answers under
                // REQUEST_CUSTOMIZE.
                openWeb.putExtra("CATEGORY", String.valueOf(categories));
                openWeb.putExtra("CUSTOM", String.valueOf(customCategories));
                startActivityForResult(openWeb, REQUEST_CUSTOMIZE);
                break;
            case R.id.btncomplaint:
                Intent openWeb3 = new Intent(getActivity(), BillComplaints.class);
                startActivity(openWeb3);
                break;
            case R.id.btnmanage:
                Intent openWeb2 = new Intent(getActivity(), PostLanding.class);
                openWeb2.putExtra("OPEN", "MANAGE_BILLS");
                openWeb2.putExtra("TITLE", getResources().getString(R.string.billers));
                startActivityForResult(openWeb2, AppConstants.CODE_90);
                break;
            case R.id.searchbillBtn:
                // The reply to this request opens the biller selector, whose choice returns under
                // REQUEST_BILLER.
                this.requestService("billdesk1stlevelServices");
                break;
            case R.id.logout:
                this.showLogoutDialogOnUi("Do you want to LOGOUT from " + getResources().getString(R.string.app_name));
                break;
            case R.id.menu1Layout:
                // Slots 1 to 7 pass their 1-based position to getCategoryName, which picks from
                // the same list the menu was built from.
                this.openBillCategory(this.getCategoryName(1));
                break;
            case R.id.menu2Layout:
                this.openBillCategory(this.getCategoryName(2));
                break;
            case R.id.menu3Layout:
                this.openBillCategory(this.getCategoryName(3));
                break;
            case R.id.menu4Layout:
                this.openBillCategory(this.getCategoryName(4));
                break;
            case R.id.menu5Layout:
                this.openBillCategory(this.getCategoryName(5));
                break;
            case R.id.menu6Layout:
                this.openBillCategory(this.getCategoryName(6));
                break;
            case R.id.menu7Layout:
                this.openBillCategory(this.getCategoryName(7));
                break;
            case R.id.menu8Layout:
                JSONArray SUBCATEGORIES = new JSONArray();
                // Index counts from 0, so items at index 7 onward, the eighth and later, are
                // offered, skipping any whose CAT_CODE is "Mobile Postpaid". With ten categories,
                // indices 7 to 9 give three entries.
                int index = 0;
                Iterator it = this.categories.iterator();
                if (this.customCategories == null || this.customCategories.size() <= 0) {
                    // without custom categories, the first seven are already shown in the menu
                    while (it.hasNext()) {
                        JSONObject item = (JSONObject) it.next();
                        if (index >= 7 && !String.valueOf(item.get("CAT_CODE")).equalsIgnoreCase("Mobile Postpaid")) {
                            JSONObject itemx = new JSONObject();
                            itemx.put("CAT_CODE", String.valueOf(item.get("CAT_CODE")));
                            itemx.put("CAT_NAME", String.valueOf(item.get("CAT_NAME")));
                            SUBCATEGORIES.add(itemx);
                        }
                        index++;
                    }
                    final BillDeskCategoryFragment categoryFragment = new BillDeskCategoryFragment(SUBCATEGORIES);
                    categoryFragment.setListener((action, category) -> onCategoryMenuResult(categoryFragment, action, category));
                    categoryFragment.setCancelable(true);
                    categoryFragment.show(getActivity().getSupportFragmentManager(), "CATEGORY");
                } else {
                    // With custom categories, every category whose CAT_CODE is not among the
                    // custom codes, compared case-insensitively, is offered, again skipping
                    // "Mobile Postpaid". Each category scans the whole custom array, so the cost
                    // grows with the product of both sizes.
                    while (it.hasNext()) {
                        JSONObject item = (JSONObject) it.next();
                        boolean found = false;
                        for (Object customItem : this.customCategories) {
                            JSONObject itemx = (JSONObject) customItem;
                            if (String.valueOf(item.get("CAT_CODE")).equalsIgnoreCase(String.valueOf(itemx.get("CAT_CODE")))) {
                                found = true;
                                break;
                            }
                        }
                        if (!found && !String.valueOf(item.get("CAT_CODE")).equalsIgnoreCase("Mobile Postpaid")) {
                            JSONObject subcategory = new JSONObject();
                            subcategory.put("CAT_CODE", String.valueOf(item.get("CAT_CODE")));
                            subcategory.put("CAT_NAME", String.valueOf(item.get("CAT_NAME")));
                            SUBCATEGORIES.add(subcategory);
                        }
                    }
                    final BillDeskCategoryFragment categoryFragment = new BillDeskCategoryFragment(SUBCATEGORIES);
                    categoryFragment.setListener((action, category) -> onCategoryMenuResult(categoryFragment, action, category));
                    categoryFragment.setCancelable(true);
                    categoryFragment.show(getActivity().getSupportFragmentManager(), "CATEGORY");
                }
                break;
        }
    }

    /**
     * Sets listener before the view exists, so the adapters built in onViewCreated receive this
     * fragment. The layout is inflated without attaching it to the container, as the framework
     * adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listener = this;
        return inflater.inflate(R.layout.home_fragment4, container, false);
    }

    /**
     * Runs on every resume but acts only once after the investment screen: the flag is cleared
     * first so later resumes do nothing, lastSync is stamped, and the session-normalizing request
     * is sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (openedInvestment) {
            openedInvestment = false;
            AppState.lastSync = Calendar.getInstance();
            this.requestService("normalizeWMSSession");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView mImageView = (ImageView) view.findViewById(R.id.imageView);
        try {
            // The header image URL comes from stored preferences. If Picasso throws, the
            // placeholder is set as the background instead, and a failure there is only recorded.
            String imageUrl = CommonActivity.getImageMainPref(this.context);
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.app_topbg)
                    .into(mImageView);
        } catch (Exception ex2) {
            try {
                mImageView.setBackgroundResource(R.drawable.app_topbg);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        serviceCode = getArguments().getString("SERVICE_CODE");

        //labels
        rechargeLabel = (TextView) view.findViewById(R.id.lblrecharge);
        rechargeLabel.setTypeface(AppState.headingFont);
        rechargeSubLabel = (TextView) view.findViewById(R.id.lblrecharge1);
        rechargeSubLabel.setTypeface(AppState.subLabelFont);
        searchBillLabel = (TextView) view.findViewById(R.id.searchbill);
        searchBillLabel.setTypeface(AppState.labelFont);
        customizeLabel = (TextView) view.findViewById(R.id.customize);
        customizeLabel.setTypeface(AppState.labelFont);
        statementLabel = (TextView) view.findViewById(R.id.lblstatement);
        statementLabel.setTypeface(AppState.headingFont);
        filterLabel = (TextView) view.findViewById(R.id.filter);
        filterLabel.setTypeface(AppState.labelFont);
        manageLabel = (TextView) view.findViewById(R.id.lblmanage);
        manageLabel.setTypeface(AppState.labelFont);
        complaintLabel = (TextView) view.findViewById(R.id.lblcomplaint);
        complaintLabel.setTypeface(AppState.labelFont);
        viewMoreLabel = (TextView) view.findViewById(R.id.lblviewMore);
        viewMoreLabel.setTypeface(AppState.labelFont);

        filterLayout = (RelativeLayout) view.findViewById(R.id.filtelay);
        this.viewMoreLayout = (LinearLayout) view.findViewById(R.id.viewMoreLay);
        this.viewMoreLayout.setOnClickListener(this);
        searchBillButton = (RelativeLayout) view.findViewById(R.id.searchbillBtn);
        searchBillButton.setOnClickListener(this);
        customizeButton = (RelativeLayout) view.findViewById(R.id.customizeBtn);
        customizeButton.setOnClickListener(this);
        filterButton = (RelativeLayout) view.findViewById(R.id.filterBtn);
        filterButton.setOnClickListener(this);
        manageButton = (RelativeLayout) view.findViewById(R.id.btnmanage);
        manageButton.setOnClickListener(this);
        complaintButton = (RelativeLayout) view.findViewById(R.id.btncomplaint);
        complaintButton.setOnClickListener(this);

        logoutButton = (ImageView) view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);

        //recent Transactions
        recentTranRecycler = (RecyclerView) view.findViewById(R.id.recycleViewRecentTran);
        recentTranRecycler.setHasFixedSize(true);
        recentTranLayoutManager = new LinearLayoutManager(getActivity());
        recentTranRecycler.setLayoutManager(recentTranLayoutManager);
        // The adapter receives recentTransactions itself, so in-place changes followed by
        // notifyDataSetChanged show up without replacing the adapter.
        recentTranAdapter = new RecentTransactionsAdapter(recentTransactions, listener, getActivity());
        recentTranRecycler.setAdapter(recentTranAdapter);
        recentTranRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isLoadingMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recentTranLayoutManager.getChildCount();
                totalItemCount = recentTranLayoutManager.getItemCount();
                firstVisibleItem = recentTranLayoutManager.findFirstVisibleItemPosition();
                // E.g. five rows visible from position 15 in a 20-row list gives 15 + 5 = 20,
                // which lowers the flag; any other sum leaves it as it was.
                if (isLoadingMore && (visibleItemCount + firstVisibleItem) == totalItemCount) {
                    isLoadingMore = false;
                }
            }
        });

        //due Bills
        dueCard = (RelativeLayout) view.findViewById(R.id.cardDue);
        // The card and its count stay hidden until loadDueBills or a due-bills reply finds at
        // least one bill.
        dueCard.setVisibility(View.GONE);
        dueCountLabel = (TextView) view.findViewById(R.id.lbldueCount);
        dueCountLabel.setTypeface(AppState.headingFont);
        dueCountLabel.setVisibility(View.GONE);
        dueRecycler = (RecyclerView) view.findViewById(R.id.cardDueLayout);
        // dueBills is shared with the adapter, and the strip scrolls horizontally.
        dueAdapter = new DueBillsAdapter(dueBills, listener, getActivity());
        dueLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        dueRecycler.setLayoutManager(dueLayoutManager);
        dueRecycler.setAdapter(dueAdapter);

        //menu items
        menuSection1 = (LinearLayout) view.findViewById(R.id.menuSection1);
        menuSection1.setVisibility(View.GONE);
        menuSection2 = (LinearLayout) view.findViewById(R.id.menuSection2);
        menuSection2.setVisibility(View.GONE);
        menuLayout1 = (LinearLayout) view.findViewById(R.id.menu1Layout);
        menuLayout1.setOnClickListener(this);
        menuLayout2 = (LinearLayout) view.findViewById(R.id.menu2Layout);
        menuLayout2.setOnClickListener(this);
        menuLayout3 = (LinearLayout) view.findViewById(R.id.menu3Layout);
        menuLayout3.setOnClickListener(this);
        menuLayout4 = (LinearLayout) view.findViewById(R.id.menu4Layout);
        menuLayout4.setOnClickListener(this);
        menuLayout5 = (LinearLayout) view.findViewById(R.id.menu5Layout);
        menuLayout5.setOnClickListener(this);
        menuLayout6 = (LinearLayout) view.findViewById(R.id.menu6Layout);
        menuLayout6.setOnClickListener(this);
        menuLayout7 = (LinearLayout) view.findViewById(R.id.menu7Layout);
        menuLayout7.setOnClickListener(this);
        menuLayout8 = (LinearLayout) view.findViewById(R.id.menu8Layout);
        menuLayout8.setOnClickListener(this);

        // Every new-item tag starts hidden, and nothing in this class shows them.
        newTag1 = (TextView) view.findViewById(R.id.newTag1);
        newTag1.setVisibility(View.GONE);
        newTag2 = (TextView) view.findViewById(R.id.newTag2);
        newTag2.setVisibility(View.GONE);
        newTag3 = (TextView) view.findViewById(R.id.newTag3);
        newTag3.setVisibility(View.GONE);
        newTag4 = (TextView) view.findViewById(R.id.newTag4);
        newTag4.setVisibility(View.GONE);
        newTag5 = (TextView) view.findViewById(R.id.newTag5);
        newTag5.setVisibility(View.GONE);
        newTag6 = (TextView) view.findViewById(R.id.newTag6);
        newTag6.setVisibility(View.GONE);
        newTag7 = (TextView) view.findViewById(R.id.newTag7);
        newTag7.setVisibility(View.GONE);
        newTag8 = (TextView) view.findViewById(R.id.newTag8);
        newTag8.setVisibility(View.GONE);

        menuLabel1 = (TextView) view.findViewById(R.id.lblmenu1);
        menuLabel1.setTypeface(AppState.labelFont);
        menuLabel2 = (TextView) view.findViewById(R.id.lblmenu2);
        menuLabel2.setTypeface(AppState.labelFont);
        menuLabel3 = (TextView) view.findViewById(R.id.lblmenu3);
        menuLabel3.setTypeface(AppState.labelFont);
        menuLabel4 = (TextView) view.findViewById(R.id.lblmenu4);
        menuLabel4.setTypeface(AppState.labelFont);
        menuLabel5 = (TextView) view.findViewById(R.id.lblmenu5);
        menuLabel5.setTypeface(AppState.labelFont);
        menuLabel6 = (TextView) view.findViewById(R.id.lblmenu6);
        menuLabel6.setTypeface(AppState.labelFont);
        menuLabel7 = (TextView) view.findViewById(R.id.lblmenu7);
        menuLabel7.setTypeface(AppState.labelFont);
        menuLabel8 = (TextView) view.findViewById(R.id.lblmenu8);
        menuLabel8.setTypeface(AppState.labelFont);

        menuIcon1 = (ImageView) view.findViewById(R.id.imgmenu1);
        menuIcon2 = (ImageView) view.findViewById(R.id.imgmenu2);
        menuIcon3 = (ImageView) view.findViewById(R.id.imgmenu3);
        menuIcon4 = (ImageView) view.findViewById(R.id.imgmenu4);
        menuIcon5 = (ImageView) view.findViewById(R.id.imgmenu5);
        menuIcon6 = (ImageView) view.findViewById(R.id.imgmenu6);
        menuIcon7 = (ImageView) view.findViewById(R.id.imgmenu7);
        menuIcon8 = (ImageView) view.findViewById(R.id.imgmenu8);

        //advertisements
        ArrayList<LanguageOption> billPayImages = getPromoImages("HOME", "BOTTOM");
        if (billPayImages.size() > 0) {
            BannerPagerAdapter adViewAdapter = new BannerPagerAdapter(this.getActivity(), billPayImages, "BIG", listener);
            adViewPager = (ViewPager) view.findViewById(R.id.adViewPager);
            adViewPager.setAdapter(adViewAdapter);
            adIndicator = (SpringDotsIndicator) view.findViewById(R.id.indicator);
            adIndicator.setViewPager(adViewPager);
        } else {
            RelativeLayout advLay = (RelativeLayout) view.findViewById(R.id.advLayout);
            advLay.setVisibility(View.GONE);
        }

        // Order matters: the adapters, the due card and the menu views must be bound before
        // loadDueBills touches them and before the category reply fills the menu. The category
        // request then chains the transactions request.
        this.loadDueBills();
        this.requestService("billdeskMainServicesCust");
    }

    /**
     * Adds fields per method to the base request object and returns the same object; methods not
     * listed pass through unchanged.
     */
    @Override
    public JSONObject addRequestParams(String method, JSONObject jsonParam) {
        if (method.equalsIgnoreCase("billdeskMainServicesCust")) {
            jsonParam.put("SET_CATEGORY", "0");
            jsonParam.put("REG_REQD", "0");
            jsonParam.put("BILLS_TYPE", "");
        } else if (method.equalsIgnoreCase("bpRecentTransactions")) {
            // Lookup mode sends only CBS_REF_NUM. List mode sends an empty biller category and ID
            // plus the current dates, whether empty or not.
            if (!this.billerFilterKey.equalsIgnoreCase("")) {
                jsonParam.put("CBS_REF_NUM", this.billerFilterKey);
            } else {
                jsonParam.put("BILLER_CAT", "");
                jsonParam.put("BILLER_ID", "");
                jsonParam.put("FROM_DATE", fromDate);
                jsonParam.put("TO_DATE", toDate);
            }
        } else if (method.equalsIgnoreCase("billdeskViewSpfBills")) {
            jsonParam.put("REG_REQD", "0");
            jsonParam.put("TOKEN", "");
        } else if (method.equalsIgnoreCase("billdesk1stlevelServices")) {
            // This call also names itself in METHOD_NAME and asks for bill types 1 to 4 with an
            // empty category code.
            jsonParam.put("METHOD_NAME", "billdesk1stlevelServices");
            jsonParam.put("BILLS_TYPE", "1,2,3,4");
            jsonParam.put("CATCODE", "");
        }
        return jsonParam;
    }

    /**
     * Shows recent transactions from the list it is given, which is the fragment's
     * recentTransactions, and forwards repeat and details taps to the listener.
     */
    public static class RecentTransactionsAdapter extends RecyclerView.Adapter<RecentTransactionsAdapter.RecentTransactionViewHolder> {
        public final List<BillTransaction> transactions;
        public ServiceCallback listener;
        public Context context;

        /**
         * Keeps the list by reference, so the fragment's later in-place changes appear after
         * notifyDataSetChanged.
         */
        public RecentTransactionsAdapter(List<BillTransaction> list, ServiceCallback listener, Context context) {
            this.transactions = list;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public RecentTransactionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lc_recenttran_sub, viewGroup, false);
            return new RecentTransactionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecentTransactionViewHolder recentTransactionViewHolder, int i) {

            recentTransactionViewHolder.billNoLabel.setTypeface(AppState.labelFont);
            recentTransactionViewHolder.billNumber.setTypeface(AppState.labelFont);
            recentTransactionViewHolder.billDate.setTypeface(AppState.dateFont);
            recentTransactionViewHolder.billDateLabel.setTypeface(AppState.dateFont);
            recentTransactionViewHolder.amount.setTypeface(AppState.amountFont);
            recentTransactionViewHolder.repeatLabel.setTypeface(AppState.labelFont);

            // Prefers the bills number and falls back to the customer code when the number is null
            // or empty.
            if (transactions.get(i).getBillsNumber() != null && !transactions.get(i).getBillsNumber().equalsIgnoreCase("")) {
                recentTransactionViewHolder.billNumber.setText(transactions.get(i).getBillsNumber());
            } else {
                recentTransactionViewHolder.billNumber.setText(transactions.get(i).getCustomerCode());
            }

            // Prefers the bill date, then the transaction date-time (it carries the time, as the
            // status screen reads it), otherwise blank.
            if (transactions.get(i).getBillDate() != null) {
                recentTransactionViewHolder.billDate.setText(transactions.get(i).getBillDate());
            } else if (transactions.get(i).getTxnDateTime() != null) {
                recentTransactionViewHolder.billDate.setText(transactions.get(i).getTxnDateTime());
            } else {
                recentTransactionViewHolder.billDate.setText("");
            }

            // A null amount shows the default text with the same leading character the amount text
            // uses.
            if (transactions.get(i).getAmount() != null) {
                recentTransactionViewHolder.amount.setText("` " + transactions.get(i).getAmount());
            } else {
                recentTransactionViewHolder.amount.setText("`0.00");
            }

            // Loads the logo cropped to a circle. If that call throws, it retries without the
            // transform, and a second failure is only recorded.
            try {
                String Urlimage = transactions.get(i).getBillerLogo();
                Picasso.get()
                        .load(Urlimage)
                        .transform(new CircleTransform())
                        .into(recentTransactionViewHolder.billerIcon);
            } catch (Exception ex2) {
                try {
                    String Urlimage = transactions.get(i).getBillerLogo();
                    Picasso.get()
                            .load(Urlimage)
                            .into(recentTransactionViewHolder.billerIcon);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            // Relies on getRepeatAllowed() being non-null, which the list parser ensures by
            // defaulting it to an empty string; only "N" hides the button.
            if (transactions.get(i).getRepeatAllowed().equalsIgnoreCase("N")) {
                recentTransactionViewHolder.repeatButton.setVisibility(View.GONE);
            } else {
                recentTransactionViewHolder.repeatButton.setVisibility(View.VISIBLE);
            }

            // Each clickable view stores its bind position as a tag, so the click reports the
            // position from the last bind, which the fragment uses to index recentTransactions.
            recentTransactionViewHolder.repeatButton.setTag(i);
            recentTransactionViewHolder.repeatButton.setOnClickListener(view -> {
                int index = (Integer) view.getTag();
                // A click acts only when BankingBaseFragment.isClickAllowed() returns true.
                if (BankingBaseFragment.isClickAllowed()) {
                    listener.onAction("REPEAT_DTL", String.valueOf(index));
                }
            });

            recentTransactionViewHolder.detailsLayout.setTag(i);
            recentTransactionViewHolder.detailsLayout.setOnClickListener(view -> {
                int index = (Integer) view.getTag();
                if (BankingBaseFragment.isClickAllowed()) {
                    // Sends the row's reference, which the fragment stores as billerFilterKey for
                    // a lookup request.
                    listener.onAction("VIEW_DTL", transactions.get(index).getCbsRefNum());
                }
            });
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        /**
         * Looks up each row view once, when the holder is created, so binding only sets values.
         */
        public static class RecentTransactionViewHolder extends RecyclerView.ViewHolder {
            public ImageView billerIcon;
            public TextView billNoLabel, billNumber, billDate, billDateLabel, amount, repeatLabel;
            public RelativeLayout repeatButton;
            public LinearLayout cardLayout, detailsLayout;

            public RecentTransactionViewHolder(View itemView) {
                super(itemView);
                billerIcon = (ImageView) itemView.findViewById(R.id.billertype);
                billNoLabel = (TextView) itemView.findViewById(R.id.lblbillno);
                billNumber = (TextView) itemView.findViewById(R.id.billno);
                billDate = (TextView) itemView.findViewById(R.id.billdate);
                billDateLabel = (TextView) itemView.findViewById(R.id.lblbilldate);
                amount = (TextView) itemView.findViewById(R.id.tran_amt);
                repeatLabel = (TextView) itemView.findViewById(R.id.repeat);
                repeatButton = (RelativeLayout) itemView.findViewById(R.id.repeatBtn);
                cardLayout = (LinearLayout) itemView.findViewById(R.id.cardLayout);
                detailsLayout = (LinearLayout) itemView.findViewById(R.id.detailsLayout);
            }
        }
    }

    /**
     * Shows due bills as cards from the fragment's dueBills list and forwards a card tap as a
     * DUE_BILLS action carrying its position.
     */
    public static class DueBillsAdapter extends RecyclerView.Adapter<DueBillsAdapter.DueBillViewHolder> {
        public final List<ReceiptData> bills;
        public ServiceCallback listener;
        public Context context;

        public DueBillsAdapter(List<ReceiptData> list, ServiceCallback listener, Context context) {
            this.bills = list;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public DueBillViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.home_billsdue_adapter, viewGroup, false);
            return new DueBillViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DueBillViewHolder cardViewHolder, int i) {

            cardViewHolder.cardName.setText(bills.get(i).getBillerName());

            // Auth labels and details are parallel lists joined by "!", and only the first pair is
            // shown: labels "Consumer No!Zone" with details "123!N" give "Consumer No: 123".
            // Without "!", the whole label and the whole detail are joined.
            if (bills.get(i).getAuthLabels().contains("!")) {
                String[] billerAuthLabels = bills.get(i).getAuthLabels().split("!");
                String[] billerAuthDetails = bills.get(i).getAuthDetails().split("!");
                cardViewHolder.cardNumber.setText(billerAuthLabels[0] + ": " + billerAuthDetails[0]);
            } else {
                cardViewHolder.cardNumber.setText(bills.get(i).getAuthLabels() + ": " + bills.get(i).getAuthDetails());
            }

            // Shows the due date when it is present and non-empty, otherwise the display label.
            if (bills.get(i).getDueDate() != null && !bills.get(i).getDueDate().equalsIgnoreCase("")) {
                cardViewHolder.cardDue.setText(bills.get(i).getDueDate());
            } else {
                cardViewHolder.cardDue.setText(bills.get(i).getDisplayLabel());
            }

            cardViewHolder.cardDueAmount.setText(bills.get(i).getAmount());

            cardViewHolder.cardName.setTypeface(AppState.headingFont);
            cardViewHolder.cardNumber.setTypeface(AppState.labelFont);
            cardViewHolder.cardDue.setTypeface(AppState.labelFont);
            cardViewHolder.cardDueAmount.setTypeface(AppState.amountFont);
            cardViewHolder.payLabel.setTypeface(AppState.headingFont);

            // Same circle-then-plain fallback as the transactions adapter, using the bill's logo
            // URL.
            try {
                String Urlimage = bills.get(i).getLogoUrl();
                Picasso.get()
                        .load(Urlimage)
                        .transform(new CircleTransform())
                        .into(cardViewHolder.cardImage);
            } catch (Exception ex2) {
                try {
                    String Urlimage = bills.get(i).getLogoUrl();
                    Picasso.get()
                            .load(Urlimage)
                            .into(cardViewHolder.cardImage);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            // The tag holds the bind position; the click reads it back and acts only if
            // BankingBaseFragment.isClickAllowed() returns true.
            cardViewHolder.cardLayout.setTag(i);
            cardViewHolder.cardLayout.setOnClickListener(view -> {
                int index = (Integer) view.getTag();
                if (BankingBaseFragment.isClickAllowed()) {
                    listener.onAction("DUE_BILLS", String.valueOf(index));
                }
            });
        }

        @Override
        public int getItemCount() {
            return bills.size();
        }

        /**
         * Looks up each card view once, when the holder is created, so binding only sets values.
         */
        public static class DueBillViewHolder extends RecyclerView.ViewHolder {
            public MaterialCardView cardLayout;
            public ImageView cardImage;
            public TextView cardName, cardNumber, cardDue, cardDueAmount, payLabel;
            public RelativeLayout payButton;

            public DueBillViewHolder(View itemView) {
                super(itemView);
                cardLayout = (MaterialCardView) itemView.findViewById(R.id.cardPayLayout);
                cardImage = (ImageView) itemView.findViewById(R.id.cardImg);
                cardName = (TextView) itemView.findViewById(R.id.cardName);
                cardNumber = (TextView) itemView.findViewById(R.id.cardNumber);
                cardDue = (TextView) itemView.findViewById(R.id.cardDue);
                cardDueAmount = (TextView) itemView.findViewById(R.id.cardDueAmount);
                payLabel = (TextView) itemView.findViewById(R.id.lblpay);
                payButton = (RelativeLayout) itemView.findViewById(R.id.pay);
            }
        }
    }
}

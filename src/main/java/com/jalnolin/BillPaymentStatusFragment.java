/*
 * Shows the details of one bill payment taken from the HISTORY_DTL argument and offers actions on
 * it: checking its status, raising a grievance, paying the same bill again and sharing a receipt
 * image. onViewCreated fills the labels and shows only the rows whose values are present, and the
 * click handlers later read that text back, so the screen text is the state shared between
 * display, sharing and request building. Server calls go through requestService, with
 * addRequestParams adding the fields a method needs and onServiceResponse choosing the next screen
 * or message by method name. Sharing renders an HTML table in a WebView, waits for the page to
 * finish, draws it to a bitmap and hands a PNG to the system share sheet. Promo banner taps arrive
 * in onAction, which maps an action code onto a service screen.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.OfferAdapter;
import com.jalnolin.jkbmpay.BillComplaints;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Implements ServiceCallback itself, so the fragment is both the screen and the receiver of banner
 * actions. shareReceipt, raiseGrievance, checkPaymentStatus and addRequestParams take their inputs
 * from these TextViews as onViewCreated filled them, not from the transaction object.
 */
public class BillPaymentStatusFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Set to this fragment in onViewCreated and null before then, so the offer adapter has to be
     * built after that assignment.
     */
    public ServiceCallback callback;
    public TextView billServNameLabel, billServName, billCatLabel, billCat, amountLabel, amount, date, debitLabel,
            debitAccountNo, billerStatusLabel, billerStatus, paymentStatusLabel, paymentStatus, billerIdLabel, billerId,
            billsBankRefLabel, billsBankRef, bbpsRefNoLabel, bbpsRefNo, paymentIdLabel, paymentId, authLabel1,
            authValue1, authLabel2, authValue2, authLabel3, authValue3, shareLabel, raiseLabel, statusLabel;

    public WebView webView;
    public AppCompatButton backButton, transferButton;
    public LinearLayout billerIdLayout, billsBankRefLayout, bbpsRefNoLayout, paymentIdLayout, billerStatusLayout,
            paymentStatusLayout, shareLayout, raiseLayout, statusLayout;
    public LinearLayout authLayout1, authLayout2, authLayout3;
    /**
     * These start as empty strings, so the auth block and the grievance check still work when the
     * history entry lacks the fields. authValues holds a list separated by ~ and authLabels one
     * separated by |. raiseGrievance fills txnDate and accountNumber just before
     * getODRFinancialTxn is requested. The getCustBasicdtls reply fills the cust fields, which are
     * later sent on with the gold bond screen.
     */
    public String authValues = "", authLabels = "", complaintAllowed = "", remarks = "", txnDate = "", accountNumber = "",
            custAddr1 = "", custAddr2 = "", custCity = "", custState = "", custPin = "";

    /**
     * Only inflates the layout, without attaching it to the container. Every view lookup and
     * listener is set up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_billdesk_status, container, false);
    }

    /**
     * OPEN_URL hands the link to openImageViewer. OPEN_SERVICE resolves a menu code or title and
     * either opens PostLanding and finishes this activity, or starts a server call whose reply in
     * onServiceResponse opens the next screen. Any other action is ignored.
     */
    @Override
    public void onAction(String actionButton, String actionURL) {
        if (actionButton.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(actionURL);
        } else if (actionButton.equalsIgnoreCase("OPEN_SERVICE")) {
            // When AppState.getMpinSetupFlag() is "Y", the set-MPIN prompt is shown and no service is
            // opened.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                buildMenuItems();
                try {
                    // Bill categories arrive as BILL_PAY_ followed by the category words. For
                    // example BILL_PAY_DTH_RECHARGE loses BILL_PAY to give _DTH_RECHARGE, the
                    // underscores become spaces, and trim leaves DTH RECHARGE, which the loop then
                    // compares with each code and title.
                    if (actionURL.startsWith("BILL_PAY_")) {
                        actionURL = actionURL.replace("BILL_PAY", "").replace("_", " ").trim();
                    }
                    // Each menu item is tested first on getCode, then on getTitle;
                    // the first match opens its screen and returns. No match does nothing.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem menuItem = menuItems.get(i);
                        if (actionURL.equals(menuItem.getCode())) {
                            // The code comparison above is case-sensitive, but these branch tests
                            // ignore case. A code match that is none of the special codes goes to
                            // PostLanding unchanged as the OPEN value.
                            if (actionURL.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", menuItem.getTitle());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                // With FLAG_ACTIVITY_FORWARD_RESULT, the result PostLanding sets
                                // goes to the activity that started this one. This activity
                                // finishes right after and would not be there to receive it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                // These three codes do not open a screen directly. Each starts a
                                // server call, and onServiceResponse opens the screen when the
                                // reply arrives, so this activity stays open in the meantime.
                                if (actionURL.equalsIgnoreCase("MUTUAL_FUND")) {
                                    requestService("chkMoneybloomSrvcAvail");
                                } else if (actionURL.equalsIgnoreCase("GOLDRENEWREQ")) {
                                    requestService("getGoldRenewAcntList");
                                } else if (actionURL.equalsIgnoreCase("SOVGOLDBOND")) {
                                    requestService("getCustBasicdtls");
                                } else if (actionURL.equalsIgnoreCase("FATCA")) {
                                    // FATCA opens only when hasNreAccount() is true; otherwise an
                                    // error message is shown and nothing starts. The account
                                    // number extra is sent empty.
                                    if (!hasNreAccount()) {
                                        showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                    } else {
                                        Intent intent = new Intent(getActivity(), PostLanding.class);
                                        intent.putExtra("OPEN", "FATCA");
                                        intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                        intent.putExtra("ACNT_NUMBER", "");
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", actionURL);
                                    intent.putExtra("TITLE", menuItem.getTitle());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                            // Returning here ends the search at the first code match, even when
                            // that branch only started a server call.
                            return;
                        } else if (actionURL.equals(menuItem.getTitle())) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", menuItem.getTitle());
                            intent.putExtra("BILL_CATEGORY", menuItem.getTitle());
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }
                    }
                } catch (Exception error) {
                    // A failure anywhere above, such as a null actionURL, is recorded to
                    // Crashlytics and the action is dropped without a message.
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }
        }
    }

    /**
     * Receives results from the PostLanding screens started with SERVICE_REQUEST_CODE by
     * transferBill and onServiceResponse. On success it copies the NEXT extra into a fresh result,
     * hands it to this activity's caller and finishes, so the chained screen's outcome travels
     * back up. Any other code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.SERVICE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    /**
     * Click handler for the status row, active only when isClickAllowed() returns true. The
     * request needs a payment id, which onViewCreated sets only when the history entry has one.
     * With an empty id, a non-cancelable dialog explains that no status can be fetched.
     */
    private void checkPaymentStatus(View view) {
        if (isClickAllowed()) {
            if (!paymentId.getText().toString().equalsIgnoreCase("")) {
                requestService("GetPaymentStatus");
            } else {
                new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setTitle("Status")
                        .setMessage("Payment not complete, cannot get status")
                        .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * Finishes the whole hosting activity, not just this fragment, under the same isClickAllowed()
     * check.
     */
    private void closeScreen(View view) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    /**
     * Starts paying the same bill again using the first transaction in the list; later entries are
     * not read. Both branches start PostLanding for a result, so onActivityResult can pass its
     * outcome on.
     */
    private void transferBill(ArrayList<BillTransaction> transaction, View view) {
        if (isClickAllowed()) {
            // Mobile Prepaid, matched ignoring case, goes to the recharge flow. Every other
            // category goes to the generic bill payment flow with the category as its title.
            if (transaction.get(0).getBillCategory().equalsIgnoreCase("Mobile Prepaid")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MOBILE_PAY");
                intent.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                intent.putExtra("BILL_CATEGORY", transaction.get(0).getBillCategory());
                // The DB extra packs the prefill data with | separators: auth values, then prepaid
                // details. The auth values keep their own ~ separators inside that string.
                intent.putExtra("DB", transaction.get(0).getAuthValues() + "|" + transaction.get(0).getPrepaidDetails());
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
            } else {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", transaction.get(0).getBillCategory());
                intent.putExtra("BILL_CATEGORY", transaction.get(0).getBillCategory());
                // For other bills the order is service name, biller id, auth values. For example,
                // name A, biller id B and auth values 1~2 give A|B|1~2.
                intent.putExtra("DB", transaction.get(0).getServiceName() + "|" + transaction.get(0).getBillerId() + "|" + transaction.get(0).getAuthValues());
                startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
            }
        }
    }

    /**
     * Binds and styles every view, fills them from the HISTORY_DTL transaction and wires the click
     * handlers. Everything runs in one try block, so an exception at any step is recorded to
     * Crashlytics and leaves the views after it unset and unwired.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The offer adapter reports banner taps back through this reference to onAction.
        callback = this;
        try {
            billServNameLabel = (TextView) view.findViewById(R.id.lblbillServName);
            billServNameLabel.setTypeface(AppState.textFont);
            billServName = (TextView) view.findViewById(R.id.billServName);
            billServName.setTypeface(AppState.textFont);
            billCatLabel = (TextView) view.findViewById(R.id.lblbillCat);
            billCatLabel.setTypeface(AppState.textFont);
            billCat = (TextView) view.findViewById(R.id.billCat);
            billCat.setTypeface(AppState.textFont);
            amountLabel = (TextView) view.findViewById(R.id.lblamount);
            amountLabel.setTypeface(AppState.textFont);
            amount = (TextView) view.findViewById(R.id.amount);
            amount.setTypeface(AppState.rupeeFont);
            date = (TextView) view.findViewById(R.id.date);
            date.setTypeface(AppState.textFont);
            debitLabel = (TextView) view.findViewById(R.id.lbldebit);
            debitLabel.setTypeface(AppState.textFont);
            debitAccountNo = (TextView) view.findViewById(R.id.debitAcNo);
            debitAccountNo.setTypeface(AppState.textFont);
            billerStatusLabel = (TextView) view.findViewById(R.id.lblbillerStatus);
            billerStatusLabel.setTypeface(AppState.textFont);
            billerStatus = (TextView) view.findViewById(R.id.billerStatus);
            billerStatus.setTypeface(AppState.textFont);
            paymentStatusLabel = (TextView) view.findViewById(R.id.lblpaymentStatus);
            paymentStatusLabel.setTypeface(AppState.textFont);
            paymentStatus = (TextView) view.findViewById(R.id.paymentStatus);
            paymentStatus.setTypeface(AppState.textFont);
            billerIdLabel = (TextView) view.findViewById(R.id.lblbillerId);
            billerIdLabel.setTypeface(AppState.textFont);
            billerId = (TextView) view.findViewById(R.id.billerId);
            billerId.setTypeface(AppState.textFont);
            billsBankRefLabel = (TextView) view.findViewById(R.id.lblbillsbankRef);
            billsBankRefLabel.setTypeface(AppState.textFont);
            billsBankRef = (TextView) view.findViewById(R.id.billsbankRef);
            billsBankRef.setTypeface(AppState.textFont);
            bbpsRefNoLabel = (TextView) view.findViewById(R.id.lblbbpsRefNo);
            bbpsRefNoLabel.setTypeface(AppState.textFont);
            bbpsRefNo = (TextView) view.findViewById(R.id.bbpsRefNo);
            bbpsRefNo.setTypeface(AppState.textFont);
            paymentIdLabel = (TextView) view.findViewById(R.id.lblpaymentId);
            paymentIdLabel.setTypeface(AppState.textFont);
            paymentId = (TextView) view.findViewById(R.id.paymentId);
            paymentId.setTypeface(AppState.textFont);
            authLabel1 = (TextView) view.findViewById(R.id.lblauthlabel1);
            authLabel1.setTypeface(AppState.textFont);
            authLabel2 = (TextView) view.findViewById(R.id.lblauthlabel2);
            authLabel2.setTypeface(AppState.textFont);
            authLabel3 = (TextView) view.findViewById(R.id.lblauthlabel3);
            authLabel3.setTypeface(AppState.textFont);
            authValue1 = (TextView) view.findViewById(R.id.authval1);
            authValue1.setTypeface(AppState.textFont);
            authValue2 = (TextView) view.findViewById(R.id.authval2);
            authValue2.setTypeface(AppState.textFont);
            authValue3 = (TextView) view.findViewById(R.id.authval3);
            authValue3.setTypeface(AppState.textFont);
            webView = (WebView) view.findViewById(R.id.webview);
            shareLabel = (TextView) view.findViewById(R.id.lblshare);
            shareLabel.setTypeface(AppState.actionFont);
            raiseLabel = (TextView) view.findViewById(R.id.lblraise);
            raiseLabel.setTypeface(AppState.actionFont);
            statusLabel = (TextView) view.findViewById(R.id.lblstatus);
            statusLabel.setTypeface(AppState.actionFont);

            authLayout1 = (LinearLayout) view.findViewById(R.id.authLayout1);
            authLayout2 = (LinearLayout) view.findViewById(R.id.authLayout2);
            authLayout3 = (LinearLayout) view.findViewById(R.id.authLayout3);
            shareLayout = (LinearLayout) view.findViewById(R.id.share);
            raiseLayout = (LinearLayout) view.findViewById(R.id.raise);
            statusLayout = (LinearLayout) view.findViewById(R.id.status);

            // The optional rows start hidden. Each becomes visible below only when its value is
            // present in the transaction, so an absent field shows no row at all rather than an
            // empty one.
            billerIdLayout = (LinearLayout) view.findViewById(R.id.billerIdLayout);
            billerIdLayout.setVisibility(View.GONE);
            billsBankRefLayout = (LinearLayout) view.findViewById(R.id.billsbankRefLayout);
            billsBankRefLayout.setVisibility(View.GONE);
            bbpsRefNoLayout = (LinearLayout) view.findViewById(R.id.bbpsRefNoLayout);
            bbpsRefNoLayout.setVisibility(View.GONE);
            paymentIdLayout = (LinearLayout) view.findViewById(R.id.paymentIdLayout);
            paymentIdLayout.setVisibility(View.GONE);
            billerStatusLayout = (LinearLayout) view.findViewById(R.id.billerStatusLayout);
            billerStatusLayout.setVisibility(View.GONE);
            paymentStatusLayout = (LinearLayout) view.findViewById(R.id.paymentStatusLayout);
            paymentStatusLayout.setVisibility(View.GONE);

            backButton = (AppCompatButton) view.findViewById(R.id.btn_back);
            backButton.setTypeface(AppState.buttonFont);
            transferButton = (AppCompatButton) view.findViewById(R.id.btn_transfer);
            transferButton.setTypeface(AppState.buttonFont);

            // Banners are looked up by the MIRROR_HISTORY and BOTTOM keys. When there are none,
            // the whole offer container is hidden instead of showing an empty list.
            ArrayList<LanguageOption> offerItems = getPromoImages("MIRROR_HISTORY", "BOTTOM");
            if (offerItems.size() > 0) {
                OfferAdapter offerAdapter = new OfferAdapter(offerItems, callback, getActivity());
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.offerLayout);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                recyclerView.setAdapter(offerAdapter);
            } else {
                RelativeLayout offer = (RelativeLayout) view.findViewById(R.id.offer);
                offer.setVisibility(View.GONE);
            }

            // Each field below is copied only when it is non-null and non-empty; the check also
            // rejects the literal string null in any letter case.
            if (getArguments().containsKey("HISTORY_DTL")) {
                ArrayList<BillTransaction> transaction = (ArrayList<BillTransaction>) getArguments().getSerializable("HISTORY_DTL");
                // the amount text starts with "`", which the amount font renders as the rupee sign
                if (transaction.get(0).getAmount() != null && !transaction.get(0).getAmount().equalsIgnoreCase("") && !transaction.get(0).getAmount().equalsIgnoreCase("null")) {
                    amount.setText("` " + transaction.get(0).getAmount());
                }
                // The combined date-time field is preferred. Failing that, date and time are
                // joined with one space, and with neither the text is cleared. raiseGrievance
                // later parses this text, so its format matters there.
                if (transaction.get(0).getTxnDateTime() != null && !transaction.get(0).getTxnDateTime().equalsIgnoreCase("") && !transaction.get(0).getTxnDateTime().equalsIgnoreCase("null")) {
                    date.setText(transaction.get(0).getTxnDateTime());
                } else if (transaction.get(0).getTxnDate() != null && !transaction.get(0).getTxnDate().equalsIgnoreCase("") && !transaction.get(0).getTxnDate().equalsIgnoreCase("null")) {
                    date.setText(transaction.get(0).getTxnDate() + " " + transaction.get(0).getTxnTime());
                } else {
                    date.setText("");
                }
                if (transaction.get(0).getAuthValues() != null && !transaction.get(0).getAuthValues().equalsIgnoreCase("") && !transaction.get(0).getAuthValues().equalsIgnoreCase("null")) {
                    authValues = transaction.get(0).getAuthValues();
                }
                if (transaction.get(0).getAuthLabels() != null && !transaction.get(0).getAuthLabels().equalsIgnoreCase("") && !transaction.get(0).getAuthLabels().equalsIgnoreCase("null")) {
                    authLabels = transaction.get(0).getAuthLabels();
                }
                if (transaction.get(0).getBillCategory() != null && !transaction.get(0).getBillCategory().equalsIgnoreCase("") && !transaction.get(0).getBillCategory().equalsIgnoreCase("null")) {
                    billCat.setText(transaction.get(0).getBillCategory());
                }
                if (transaction.get(0).getDebitAccount() != null && !transaction.get(0).getDebitAccount().equalsIgnoreCase("") && !transaction.get(0).getDebitAccount().equalsIgnoreCase("null")) {
                    debitAccountNo.setText(transaction.get(0).getDebitAccount());
                }
                if (transaction.get(0).getBillsBankRef() != null && !transaction.get(0).getBillsBankRef().equalsIgnoreCase("") && !transaction.get(0).getBillsBankRef().equalsIgnoreCase("null")) {
                    billsBankRefLayout.setVisibility(View.VISIBLE);
                    billsBankRef.setText(transaction.get(0).getBillsBankRef());
                }
                if (transaction.get(0).getBbpsRefNo() != null && !transaction.get(0).getBbpsRefNo().equalsIgnoreCase("") && !transaction.get(0).getBbpsRefNo().equalsIgnoreCase("null")) {
                    bbpsRefNoLayout.setVisibility(View.VISIBLE);
                    bbpsRefNo.setText(transaction.get(0).getBbpsRefNo());
                }
                if (transaction.get(0).getPaymentId() != null && !transaction.get(0).getPaymentId().equalsIgnoreCase("") && !transaction.get(0).getPaymentId().equalsIgnoreCase("null")) {
                    paymentIdLayout.setVisibility(View.VISIBLE);
                    paymentId.setText(transaction.get(0).getPaymentId());
                }
                if (transaction.get(0).getBillerId() != null && !transaction.get(0).getBillerId().equalsIgnoreCase("") && !transaction.get(0).getBillerId().equalsIgnoreCase("null")) {
                    billerIdLayout.setVisibility(View.VISIBLE);
                    billerId.setText(transaction.get(0).getBillerId());
                }
                if (transaction.get(0).getServiceName() != null && !transaction.get(0).getServiceName().equalsIgnoreCase("") && !transaction.get(0).getServiceName().equalsIgnoreCase("null")) {
                    billServName.setText(transaction.get(0).getServiceName());
                }
                // complaintAllowed must equal Y, in any case, for raiseGrievance to open the
                // complaint screen.
                if (transaction.get(0).getComplaintFlag() != null && !transaction.get(0).getComplaintFlag().equalsIgnoreCase("") && !transaction.get(0).getComplaintFlag().equalsIgnoreCase("null")) {
                    complaintAllowed = transaction.get(0).getComplaintFlag();
                }
                if (transaction.get(0).getPaymentStatus() != null && !transaction.get(0).getPaymentStatus().equalsIgnoreCase("") && !transaction.get(0).getPaymentStatus().equalsIgnoreCase("null")) {
                    paymentStatusLayout.setVisibility(View.VISIBLE);
                    paymentStatus.setText(transaction.get(0).getPaymentStatus());
                }
                if (transaction.get(0).getRemarks() != null && !transaction.get(0).getRemarks().equalsIgnoreCase("") && !transaction.get(0).getRemarks().equalsIgnoreCase("null")) {
                    remarks = transaction.get(0).getRemarks();
                }
            }

            // The auth rows need a non-empty value list. The label list is split alongside it and
            // read at the same index, so each label pairs with the value in its position.
            if (authValues != null && authLabels != null && !authValues.equalsIgnoreCase("")) {
                String[] authVal = authValues.split("~");
                String[] authLbl = authLabels.split("\\|");

                // Only three rows exist. Indexes 0 and 1 fill the first two, and every index from
                // 2 up writes into the third, so with four values the third row ends up showing
                // the fourth. For example, values 1234~AB with labels Consumer No|Name show two
                // rows.
                for (int i = 0; i < authVal.length; i++) {
                    if (i == 0) {
                        authLayout1.setVisibility(View.VISIBLE);
                        authLabel1.setText(authLbl[i]);
                        authValue1.setText(authVal[i]);
                    } else if (i == 1) {
                        authLayout2.setVisibility(View.VISIBLE);
                        authLabel2.setText(authLbl[i]);
                        authValue2.setText(authVal[i]);
                    } else {
                        authLayout3.setVisibility(View.VISIBLE);
                        authLabel3.setText(authLbl[i]);
                        authValue3.setText(authVal[i]);
                    }
                }
            }

            shareLayout.setOnClickListener(this::shareReceipt);
            raiseLayout.setOnClickListener(this::raiseGrievance);
            statusLayout.setOnClickListener(this::checkPaymentStatus);
            backButton.setOnClickListener(this::closeScreen);
            // The transfer click handler holds on to this list from the arguments, and
            // transferBill reads its first entry when clicked.
            ArrayList<BillTransaction> transaction = (ArrayList<BillTransaction>) getArguments().getSerializable("HISTORY_DTL");
            transferButton.setOnClickListener((nextView) -> transferBill(transaction, nextView));
            // VIEW_ONLY equal to N shows the button. The transfer flag check right after sets
            // visibility again in both of its branches, so that check decides what the user sees.
            if (getArguments().containsKey("VIEW_ONLY") && getArguments().getString("VIEW_ONLY").equalsIgnoreCase("N")) {
                transferButton.setVisibility(View.VISIBLE);
            }
            // A transfer flag of N, in any case, hides the button; a null or any other value shows
            // it.
            if (transaction.get(0).getTransferFlag() != null && transaction.get(0).getTransferFlag().equalsIgnoreCase("N")) {
                transferButton.setVisibility(View.GONE);
            } else {
                transferButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Collects label and value pairs from the on-screen text, in display order, and hands them to
     * loadReceiptPage. Name, category, amount, date, account, biller id and bills bank reference
     * are always added, even when their text is empty. The auth, BBPS reference, payment id and
     * status rows are added only when their text is non-empty.
     */
    private void shareReceipt(View view) {
        try {
            ArrayList<HashMap<String, String>> items = new ArrayList<>();

            HashMap<String, String> map = new HashMap<>();
            map.put("LABEL", "Bills Service Name : ");
            map.put("VALUE", billServName.getText().toString());
            items.add(map);

            map = new HashMap<>();
            map.put("LABEL", "Biller Category : ");
            map.put("VALUE", billCat.getText().toString());
            items.add(map);

            map = new HashMap<>();
            map.put("LABEL", "Transaction Amount : Rs. ");
            // The leading backtick is removed because the label already ends with Rs. The space
            // after the backtick in the displayed text stays at the front of the value.
            map.put("VALUE", String.valueOf(amount.getText()).replace("`", ""));
            items.add(map);

            map = new HashMap<>();
            map.put("LABEL", "Date : ");
            map.put("VALUE", date.getText().toString());
            items.add(map);

            map = new HashMap<String, String>();
            map.put("LABEL", "From Account Number : ");
            // Text of 16 or more characters is masked to its last four; for example
            // 1234567890123456 becomes XXXX XXXX XXXX 3456. Shorter text is shown whole.
            if (String.valueOf(debitAccountNo.getText()).length() >= 16) {
                map.put("VALUE", "XXXX XXXX XXXX " +
                        String.valueOf(debitAccountNo.getText()).substring(String.valueOf(debitAccountNo.getText()).length() - 4));
            } else {
                map.put("VALUE", String.valueOf(debitAccountNo.getText()));
            }
            items.add(map);

            map = new HashMap<String, String>();
            map.put("LABEL", "Biller ID : ");
            map.put("VALUE", billerId.getText().toString());
            items.add(map);

            // Each auth row is included only when its label text is non-empty, which matches the
            // rows onViewCreated filled.
            if (!authLabel1.getText().toString().equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", authLabel1.getText().toString());
                map.put("VALUE", authValue1.getText().toString());
                items.add(map);
            }

            if (!authLabel2.getText().toString().equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", authLabel2.getText().toString());
                map.put("VALUE", authValue2.getText().toString());
                items.add(map);
            }

            if (!authLabel3.getText().toString().equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", authLabel3.getText().toString());
                map.put("VALUE", authValue3.getText().toString());
                items.add(map);
            }

            map = new HashMap<String, String>();
            map.put("LABEL", "Bills Bank Reference number : ");
            map.put("VALUE", billsBankRef.getText().toString());
            items.add(map);

            if (!String.valueOf(bbpsRefNo.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "BBPS Reference number :  ");
                map.put("VALUE", bbpsRefNo.getText().toString());
                items.add(map);
            }

            if (!String.valueOf(paymentId.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "Payment ID : ");
                map.put("VALUE", paymentId.getText().toString());
                items.add(map);
            }

            if (!String.valueOf(paymentStatus.getText()).equalsIgnoreCase("")) {
                map = new HashMap<String, String>();
                map.put("LABEL", "Status : ");
                map.put("VALUE", paymentStatus.getText().toString());
                items.add(map);
            }
            // A map holding only FOOTER closes the list.
            map = new HashMap<String, String>();
            map.put("FOOTER", "1");
            items.add(map);

            loadReceiptPage(items);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Click handler for the grievance row. With a BBPS reference and a complaint flag of Y, it
     * opens the complaint screen for that reference. Otherwise it prepares an account-level
     * grievance: it stores the transaction date and account for addRequestParams and requests
     * getODRFinancialTxn.
     */
    private void raiseGrievance(View view) {
        if (!bbpsRefNo.getText().toString().equalsIgnoreCase("") && complaintAllowed.equalsIgnoreCase("Y")) {
            Intent intent = new Intent(getActivity(), BillComplaints.class);
            intent.putExtra("REFNO", String.valueOf(bbpsRefNo.getText()));
            startActivity(intent);
        } else {
            try {
                String sysDate = String.valueOf(date.getText());
                // The date text must match "dd MMM yyyy HH:mm aa" exactly, and both formats use
                // a fixed English locale, matching the English month abbreviation of the date.
                // The output is day-month-year with dashes, as the grievance request expects. On a
                // parse failure no request is sent and an error message is shown.
                DateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm aa", new Locale("en", "US"));
                DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));

                // Both fields are set before requestService, so they are in place when
                // addRequestParams reads them for this method.
                txnDate = outputFormat.format(inputFormat.parse(sysDate));
                // The account keeps its displayed spacing here. addRequestParams and the follow-up
                // screen extra both strip the spaces before use.
                accountNumber = String.valueOf(debitAccountNo.getText());
                requestService("getODRFinancialTxn");
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                showErrorOnUi("Unable to read the transaction date");
            }
        }
    }

    @Override
    public void handleOtpAction(String otpAction) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }

    /**
     * Completes the investment round trip. onServiceResponse sets returningFromInvestment before
     * starting InvestmentActivity, and the first resume afterwards clears it, stamps
     * AppState.lastSync with the current time and requests normalizeWMSSession. Clearing the flag
     * first keeps later resumes from repeating the request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (returningFromInvestment) {
            returningFromInvestment = false;
            AppState.lastSync = Calendar.getInstance();
            requestService("normalizeWMSSession");
        }
    }

    /**
     * Adds the method-specific fields for the two calls that need them; any other method gets
     * param back unchanged. GetPaymentStatus is matched ignoring case and also gets METHOD_NAME,
     * while getODRFinancialTxn must match exactly.
     */
    @Override
    public JSONObject addRequestParams(String method, JSONObject param) {
        if (method.equalsIgnoreCase("GetPaymentStatus")) {
            param.put("METHOD_NAME", method);
            // The payment id comes from the displayed text, which checkPaymentStatus has already
            // confirmed is non-empty.
            param.put("PAYMENT_ID", String.valueOf(paymentId.getText()));
        } else if (method.equals("getODRFinancialTxn")) {
            // Spaces are removed, so a grouped number such as 1234 5678 is sent as 12345678.
            param.put("ACNT_NUMBER", accountNumber.replace(" ", ""));
            param.put("TXN_DATE", txnDate);
        }
        return param;
    }

    /**
     * Builds the receipt as HTML and loads it into the WebView; the image capture starts only in
     * onPageFinished. The asset file supplies the opening markup, and the table of items is
     * appended after it.
     */
    public final void loadReceiptPage(ArrayList<HashMap<String, String>> items) {
        BufferedReader reader = null;
        String receiptPage = "", line;
        // The asset is read line by line and joined with no line breaks. An IOException is passed
        // over, and the page is built from whatever was read, possibly nothing. Any other
        // exception is recorded and stops the receipt. The reader is closed in every case.
        try {
            reader = new BufferedReader(
                    new InputStreamReader(requireActivity().getAssets().open("jk_fund_receipt.txt"), "UTF-8"));
            while ((line = reader.readLine()) != null) {
                receiptPage += line;
            }
        } catch (IOException e) {
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        try {
            String result = "<!DOCTYPE html><html lang=\"en\">" + receiptPage;
            result = result + "<div class=\"trndiv\"><h3 style='text-align: center;margin-top: 0;'>Transaction Receipt </h3><table style=\"margin-left:5%;width:90%;border-collapse:collapse\" border=\"1\" cellpadding=\"5\">";
            // the last entry is the footer marker and is not rendered as a row
            for (int i = 0; i < items.size() - 1; i++) {
                try {
                    // Each row puts the label in a 45% cell and the value beside it. A value
                    // containing a backtick is shown with the rupee symbol in its place. A row
                    // that throws is skipped without stopping the rest.
                    result = result + "<tr><td width=\"45%\"> " + items.get(i).get("LABEL") + " </td><td> " + ((items.get(i).containsKey("VALUE") && items.get(i).get("VALUE") != null && items.get(i).get("VALUE").contains("`")) ? "₹ " + items.get(i).get("VALUE").replace("`", "") : items.get(i).get("VALUE")) + " </td></tr>";
                } catch (Exception e) {
                }
            }
            result = result + "</table><br/></div><div class=\"botstripdiv\"></div></div></body></html>";

            // The client is set before loading, so onPageFinished fires for this page and triggers
            // the capture.
            webView.setWebViewClient(new WebViewClient() {
                private void captureAfterLoad(WebView view) {
                    captureWebView(BillPaymentStatusFragment.this, view);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // The view is made invisible rather than gone, so it keeps its layout while
                    // being drawn, and the loader covers the wait. The capture is posted 500 ms
                    // later on the UI thread's looper, after the page has finished loading.
                    // captureView hides both the loader and the view again.
                    if (webView != null) {
                        webView.setVisibility(View.INVISIBLE);
                        showLoading();
                        new Handler().postDelayed(() -> captureAfterLoad(view), 500);
                    } else {
                        Toast.makeText(getActivity(), "WebPage not fully loaded", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            // A null base URL loads the markup as a standalone document, and the UTF-8 encoding
            // keeps the rupee symbol intact.
            webView.loadDataWithBaseURL(null, result, "text/HTML", "UTF-8", null);
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Static bridge called from the anonymous WebViewClient; it passes the fragment explicitly to
     * reach captureView.
     */
    public static void captureWebView(final BillPaymentStatusFragment reportFragment, final View view) {
        reportFragment.captureView(view);
    }

    /**
     * Draws the whole receipt view into a bitmap and shares it. Measuring with UNSPECIFIED in both
     * directions lets the view take its full content size instead of the screen size. The layout
     * call applies that size before drawing, so the bitmap matches the measured width and height.
     * The finally block runs on success or failure, so the WebView is always removed and the
     * loader always dismissed.
     */
    public final void captureView(View receiptView) {
        try {
            receiptView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            receiptView.layout(0, 0, receiptView.getMeasuredWidth(), receiptView.getMeasuredHeight());

            receiptView.setDrawingCacheEnabled(true);
            receiptView.buildDrawingCache();
            Bitmap b = Bitmap.createBitmap(receiptView.getMeasuredWidth(), receiptView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            receiptView.draw(c);
            shareBitmap(b);
            receiptView.destroyDrawingCache();
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        } finally {
            webView.setVisibility(View.GONE);
            hideLoading();
        }
    }

    /**
     * Writes the bitmap as a lossless PNG into an images folder under the app cache and offers it
     * through the system share chooser. The file name is the current Date's toString text, which
     * has one-second resolution, so a second capture within the same second replaces the earlier
     * file. Any failure, including a missing activity, is recorded to Crashlytics and nothing is
     * shared.
     */
    public final void shareBitmap(Bitmap bitmap) {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            File cachePath = new File(getActivity().getCacheDir(), "images");
            cachePath.mkdirs();
            File shareImageFile = new File(cachePath + "/" + now + ".png");
            if (shareImageFile.exists()) {
                shareImageFile.delete();
            }
            FileOutputStream stream = new FileOutputStream(shareImageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            // FileProvider turns the cache file into a content URI. The authority has to match a
            // provider registered for the app, and the file must lie under a path it shares;
            // otherwise getUriForFile throws and the catch below records it.
            Uri uri = androidx.core.content.FileProvider.getUriForFile(getActivity(), "com.jalnolin.jkbmpay.fileprovider", shareImageFile);

            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant lets the chosen app open the content URI for this share.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        } catch (Throwable th) {
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }

    /**
     * Only calls the base class, keeping the method public and final here. The method name passed
     * in is the key that addRequestParams and onServiceResponse match on.
     */
    public final void requestService(String method) {
        super.requestService(method);
    }

    /**
     * Dispatches each reply by method name; a name not listed here has no effect. A
     * normalizeWMSSession reply acts only when it carries an error.
     */
    @Override
    public void onServiceResponse(String method, JSONObject jsonObject) {
        // When AppState.isLoggedIn() is false, every response is ignored and the session-expired
        // message is shown instead.
        if (AppState.isLoggedIn()) {
            if (method.equalsIgnoreCase("GetPaymentStatus")) {
                // In every branch of this method, a true result from hasError() is handled as a
                // failed response and shows getErrorMessage(); the else branch reads the payload.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Only the first DUELIST entry that has a biller_status key is used, and its
                    // value is shown through the error message UI. An empty or missing list shows
                    // nothing.
                    JSONArray duelist = (JSONArray) jsonObject.get("DUELIST");
                    if (duelist != null && duelist.size() > 0) {
                        Iterator iterator = duelist.iterator();
                        while (iterator.hasNext()) {
                            JSONObject next = (JSONObject) iterator.next();
                            if (next.containsKey("biller_status")) {
                                showErrorOnUi("Biller Status : " + next.get("biller_status").toString());
                                break;
                            }
                        }
                    }
                }
            } else if (method.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Set before starting InvestmentActivity, so that onResume knows on the return
                    // to request normalizeWMSSession. The TOKEN extra is passed only when the
                    // reply contains one.
                    returningFromInvestment = true;
                    Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                    if (jsonObject.containsKey("TOKEN")) {
                        intent.putExtra("TOKEN", String.valueOf(jsonObject.get("TOKEN")));
                    }
                    startActivity(intent);
                }
            } else if (method.equalsIgnoreCase("normalizeWMSSession")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            } else if (method.equals("getODRFinancialTxn")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The transaction and remarks lists are stored in AppState rather than in the
                    // intent. Only the account number and the contact number travel as extras.
                    AppState.setTxnDetails((JSONArray) jsonObject.get("TxnDtls"));
                    AppState.setRemarksDetails((JSONArray) jsonObject.get("RemarksDtls"));

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "ODRFINANCIAL");
                    intent.putExtra("TITLE", getResources().getString(R.string.financial_grievance));
                    intent.putExtra("ACNT_NUMBER", accountNumber.replace(" ", ""));
                    if (jsonObject.containsKey("number") &&
                            !String.valueOf(jsonObject.get("number")).equalsIgnoreCase("")) {
                        intent.putExtra("CONTACT_NUM", String.valueOf(jsonObject.get("number")));
                    }
                    startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
                }
            } else if (method.equalsIgnoreCase("getGoldRenewAcntList")) {
                if (hasError()) {
                    // An error with respFrom A still opens the renewal screen and passes the error
                    // text as NORECORDS. Other errors only show the message.
                    if (jsonObject.containsKey("respFrom") && String.valueOf(jsonObject.get("respFrom")).equalsIgnoreCase("A")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "GOLDRENEWREQ");
                        intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                        intent.putExtra("NORECORDS", getErrorMessage());
                        startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    AppState.setGoldLoanAccounts((JSONArray) jsonObject.get("AcntDtls"));
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
                }
            } else if (method.equalsIgnoreCase("getCustBasicdtls")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    // Each address field is copied only when present and not the text null. A
                    // missing field keeps its previous value, empty by default, so a later reply
                    // does not clear earlier data.
                    if (jsonObject.containsKey("CUST_ADDR1") && !String.valueOf(jsonObject.get("CUST_ADDR1")).equals("null")) {
                        custAddr1 = String.valueOf(jsonObject.get("CUST_ADDR1"));
                    }
                    if (jsonObject.containsKey("CUST_ADDR2") && !String.valueOf(jsonObject.get("CUST_ADDR2")).equals("null")) {
                        custAddr2 = String.valueOf(jsonObject.get("CUST_ADDR2"));
                    }
                    if (jsonObject.containsKey("CUST_CITY") && !String.valueOf(jsonObject.get("CUST_CITY")).equals("null")) {
                        custCity = String.valueOf(jsonObject.get("CUST_CITY"));
                    }
                    if (jsonObject.containsKey("CUST_STATE") && !String.valueOf(jsonObject.get("CUST_STATE")).equals("null")) {
                        custState = String.valueOf(jsonObject.get("CUST_STATE"));
                    }
                    if (jsonObject.containsKey("CUST_PIN") && !String.valueOf(jsonObject.get("CUST_PIN")).equals("null")) {
                        custPin = String.valueOf(jsonObject.get("CUST_PIN"));
                    }
                    // The dialog is shown on the UI thread. Choosing in it calls onSgbKycSelected,
                    // which requests getSGBKYCDetails, and that reply combines these stored
                    // address fields with the KYC data.
                    getActivity().runOnUiThread(() -> showSovereignDialog());
                }
            } else if (method.equalsIgnoreCase("getSGBKYCDetails")) {
                if (hasError()) {
                    // An error with respFrom T opens the gold bond screen with the error text as
                    // TRANCH_CLOSED, plus the pan value. Other errors go to showFinishMessageOnUi.
                    if (jsonObject.containsKey("respFrom") && String.valueOf(jsonObject.get("respFrom")).equalsIgnoreCase("T")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "SOVGOLDBOND");
                        intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                        intent.putExtra("TRANCH_CLOSED", getErrorMessage());
                        intent.putExtra("PAN_NUM", String.valueOf(jsonObject.get("pan")));
                        startActivity(intent);
                    } else {
                        showFinishMessageOnUi(getErrorMessage());
                    }
                } else {
                    // Values are read through String.valueOf, so a missing key reaches the extras
                    // as the text null rather than as an absent extra. Only investId falls back to
                    // an empty string.
                    String panNum = String.valueOf(jsonObject.get("pan"));
                    String emailId = String.valueOf(jsonObject.get("emailId"));
                    String dob = String.valueOf(jsonObject.get("dob"));
                    String gender = String.valueOf(jsonObject.get("applicantGender"));
                    String category = String.valueOf(jsonObject.get("applicantCategory"));
                    String totalGrams = String.valueOf(jsonObject.get("totalGrams"));
                    String totalSgbGrams = String.valueOf(jsonObject.get("totalSGBGrams"));
                    String trancheStartDate = String.valueOf(jsonObject.get("trancheStartDate"));
                    String issuePriceOnline = String.valueOf(jsonObject.get("issuePriceOnline"));
                    String trancheDueDate = String.valueOf(jsonObject.get("trancheEndDate"));
                    String tranchNumber = String.valueOf(jsonObject.get("trancheNo"));
                    String investId = "";
                    if (jsonObject.containsKey("investId")) {
                        investId = String.valueOf(jsonObject.get("investId"));
                    }

                    // The lookup lists go to AppState instead of the intent extras.
                    AppState.setRelationList((JSONArray) jsonObject.get("relList"));
                    AppState.setDepList((JSONArray) jsonObject.get("depList"));
                    AppState.setStateList((JSONArray) jsonObject.get("stateList"));
                    AppState.setCountryList((JSONArray) jsonObject.get("countryList"));

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SOVGOLDBOND");
                    intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    intent.putExtra("PAN_NUM", panNum);
                    intent.putExtra("EMAIL_ID", emailId);
                    intent.putExtra("DOB", dob);
                    intent.putExtra("GENDER", gender);
                    intent.putExtra("CATEGORY", category);
                    intent.putExtra("TOTALGRAMS", totalGrams);
                    intent.putExtra("TRANCHESTARTDATE", trancheStartDate);
                    intent.putExtra("ISSUEPRICEONLINE", issuePriceOnline);
                    intent.putExtra("TRANCHDUEDATE", trancheDueDate);
                    intent.putExtra("TRANCHNUMBER", tranchNumber);
                    intent.putExtra("INVESTID", investId);
                    intent.putExtra("TOTALSGBGRAMS", totalSgbGrams);
                    intent.putExtra("CUST_ADDR1", custAddr1);
                    intent.putExtra("CUST_ADDR2", custAddr2);
                    // The city is sent under the CUST_ADDR3 key.
                    intent.putExtra("CUST_ADDR3", custCity);
                    intent.putExtra("CUST_STATE", custState);
                    intent.putExtra("CUST_PIN", custPin);
                    startActivityForResult(intent, AppConstants.SERVICE_REQUEST_CODE);
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    public boolean unusedFlag = false;
    /**
     * Set true by the chkMoneybloomSrvcAvail reply and cleared by the next onResume.
     */
    public boolean returningFromInvestment = false;

    /**
     * The dialog is non-cancelable, so the user must pick an option to go on, and the listener
     * routes that choice to onSgbKycSelected.
     */
    private void showSovereignDialog() {
        SovereignDialog sovereignDialog = SovereignDialog.newInstance();
        sovereignDialog.setListener(action -> onSgbKycSelected(action));
        sovereignDialog.setCancelable(false);
        sovereignDialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    /**
     * The chosen action is not inspected; any selection requests the KYC details.
     */
    private void onSgbKycSelected(String action) {
        requestService("getSGBKYCDetails");
    }

}

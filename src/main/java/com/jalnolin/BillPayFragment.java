/*
 * Runs a bill payment screen: the user picks a debit account and a biller, the code loads that
 * biller's field definitions and builds input fields from them at run time, fetches the due bill,
 * shows a confirmation sheet and submits the payment in numbered steps. It also lists recent
 * payments and routes some menu actions to other screens. Every server call starts at
 * validateAndSend, which checks the inputs for that method name and passes it to requestService;
 * addRequestParams fills the request for the same name, and onServiceResponse handles the reply by
 * that name. On first load the calls chain from recent transactions to account balance, then to
 * biller details when a biller or prefilled values are waiting, then to buildBillForm. The public
 * fields are the state shared between these steps, and the static field arrays are indexed by
 * field position, rebuilt by each buildBillForm call and cleared in onDestroy, so biller details
 * must load before any fetch or payment reads them.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.BillerSelection;
import com.jalnolin.jkbmpay.BillerState;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
/**
 * Acts as its own ServiceCallback: the history adapter, the banner adapter and the server layer
 * all report back to this instance, and onAction, addRequestParams and onServiceResponse are the
 * entry points they use.
 */
public class BillPayFragment extends BankingBaseFragment implements ServiceCallback{

    /**
     * The four static arrays are parallel, one slot per SERVICEPAYMENT entry, and are shared by
     * every instance of this class. Slot i of inputFields is the view for the field whose type,
     * regex, label and name sit at index i of inputTypes, validRegexes, labels and fieldNames.
     * Entries whose type is not 1 to 4 get no view, so their slot stays null.
     */
    public static EditText[] inputFields;
    public static Spinner [] debitSpinners;
    public static EditText[] secondaryInputs;
    public static ImageView[] inputIcons;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these values alone, so each must stay distinct from the others.
     */
    public static int REQUEST_RECENT=13;
    public static int REQUEST_BILLER=14;
    public static int REQUEST_STATE=15;
    public static int REQUEST_CONTACT=10;
    public TextView noteLabel;
    public TextView viewAllLabel,historyLabel;
    public RecyclerView historyList;
    public BillHistoryAdapter historyAdapter;
    public LinearLayout historyContainer;
    public TextInputLayout billerLayout,stateLayout;
    public TextInputEditText billerInput,stateInput;
    public TextInputLayout debitLayout,amountLayout;
    public TextInputEditText debitAccountInput,amountInput;
    public LinearLayout dynamicLayout,balanceLayout;
    public AppCompatButton fetchButton,proceedButton;
    public CheckBox autoRegisterCheck;
    public TextView balanceLabel,balanceValue;
    public RelativeLayout viewAllLayout,logoLayout;
    public ServiceCallback callback;
    public SpringDotsIndicator adIndicator;
    public ViewPager adPager;
    /**
     * Taken from the SERVICE_CODE argument in onViewCreated and sent back in the sticky
     * ServiceCodeEvent and PaymentResultEvent so the receiver knows which service they belong to.
     */
    public String serviceCode="";
    public String billCategory="";
    /**
     * Row checked when the choice dialog opens. One value is shared by every drop-down field on
     * the form; it is reset to 0 each time a drop-down field is built and set to the picked row in
     * onOptionSelected.
     */
    public int selectedIndex=0;
    public String stateCode ="";
    public HashMap<String,String> billerCodeMap=new HashMap<>();
    public String billerCode="";
    public HashMap<String,String> fieldMap=new HashMap<>();
    public RelativeLayout mobileCategoryLayout;
    public MaterialCardView prepaidCard,postpaidCard;
    public RelativeLayout prepaidLayout,postpaidLayout;
    public TextView prepaidLabel,postpaidLabel;
    public ImageView prepaidIcon,postpaidIcon;
    public TextView promoMessage;
    public SwitchMaterial promoSwitch;
    public RelativeLayout promoApplyLayout;
    public CustomEditText promoInput;
    public TextInputLayout promoLayout;
    public ImageView lockIcon;
    public LinearLayoutManager historyLayoutManager;
    /**
     * The same list object the history adapter was given in onViewCreated, so it must be cleared
     * and refilled in place, never replaced, and followed by notifyDataSetChanged.
     */
    public ArrayList<TransitionPayload> recentTransactions=new ArrayList<>();
    /**
     * Filled from the full history reply; the REQUEST_RECENT result returns an index into this
     * list, so it must not change between opening the history screen and handling its result.
     */
    public ArrayList<BillTransaction> billTransactions=new ArrayList<>();
    /**
     * Rows of LABEL, VALUE, HINT, MSG or AMT maps. buildConfirmData fills it before the
     * confirmation sheet, parseMessageRows replaces it with the server's receipt rows, and
     * showPaymentResult hands whichever set is current to the result event.
     */
    public ArrayList<HashMap<String, String>> confirmRows=new ArrayList<>();
    /**
     * Field values joined with "~" that buildBillForm copies into the new fields, then clears.
     * While it is non-empty, showBalance also treats it as a signal to load biller details.
     */
    public String pendingValues="";
    public int defaultRequestCode=12346;
    public int currentIndex=0;
    public int pendingIndex=-1;
    public int fieldIndex=0;
    public int fieldCount=0;
    public int serviceCount=0;
    public int inputCount=0;
    public boolean amountRequired=false;
    /**
     * Value of BILLS_FETCH_N_PAY from the first service header. "RP" stops the form build, and
     * "OP" changes both the confirmation rows and the partial payment checks.
     */
    public String fetchMode="";
    /**
     * Code of the option last picked in a drop-down field, found through labelToCode; sent as
     * ADD_VALUE with the bill fetch.
     */
    public String addValue="";
    public String addParam="";
    /**
     * Labels of all form fields joined with "|", for example "Consumer Number|Mobile Number", sent
     * as PARAM_NAME. It is reset before each new biller so labels of an earlier biller are not
     * appended.
     */
    public String paramNames="";
    public String normalizedAmount="";
    public String minAmount="";
    public String maxAmount="";
    /**
     * Set from BILLER_BBPS in the service details reply and again from BILLS_BBPS on each due list
     * entry. It selects which request layout, confirmation rows and amount checks apply.
     */
    public boolean isBbps=false;
    public String displayLabels="";
    public String billDate="";
    public String authDetails="";
    public String authPayDetails="";
    public String fromDate="";
    public String toDate="";
    public String extraText="";
    /**
     * Set when the date range sheet is submitted. In bpRecentTransactions handling it selects the
     * full history screen over the history strip, but only when cbsRefNum is empty, since that
     * check comes first.
     */
    public boolean submitPending=false;
    /**
     * Arrays sized per service header (service names to addresses) or per payment field (input
     * types onward); buildBillForm reallocates them for each biller.
     */
    public String[] serviceNames,minAmounts,labels,fieldNames,
            serviceCodes,nickNames,addresses,inputTypes,validRegexes, encryptedFlags;
    public JSONObject serviceData;
    public ArrayList<Option> stateList =new ArrayList<>();
    public String[] remarks;
    public Boolean billerSelected=false;
    public Boolean duelistPresent = false;
    /**
     * When non-empty, bpRecentTransactions asks for one transaction by this reference and shows
     * its details instead of a list.
     */
    public String cbsRefNum="";
    /**
     * Holds the BILLS_ENCRYPTED state of the last field that carried the key. When true,
     * showDueList hides and unchecks the auto-register box.
     */
    public boolean encryptedFlag=false;
    /**
     * RSA public key string from the service details reply, used to encrypt fields flagged "Y"
     * before a non-BBPS payment. It is replaced only when a reply carries BILLSERV_RSA_KEY.
     */
    public String rsaKey="";
    public String dueDate="";
    public String customerName="";
    public String billNumber="";
    public String billId="";
    public String paymentId="";
    public String partialPayFlag="";
    public String partialAmount="0";
    public String billAmount="";
    public String custConvFee="0";
    public String earlyDiscount="";
    public String billPeriod="";
    public String couConvFee="";
    public String earlyDueDate="";
    public String dueDaysBefore="";
    public String billerId="";
    public String billerName="";
    public String accountAmount="";
    public String netBillAmount="";
    public String bouConvFee="";
    public String earlyBillAmount="";
    public String latePaymentCharges="";
    public String lateFeeAmount="";
    public String authAddValue="";
    public String authAddName="";
    public String totalDebitAmount="";
    public String earlyPayDate="";
    public String dueRefNumber="";
    /**
     * Sent in the success receipt string. showDueList moves it to "4" for a BBPS due entry, and
     * nothing in this class sets it back.
     */
    public String paymentMode="2";
    public String referenceNo="";
    public String minAmountDue="";
    public String address1="";
    public String address2="";
    public String city="";
    public String addressState="";
    public String pinCode="";
    /**
     * Maps a drop-down option label to its code for options written as "code|label". Entries
     * accumulate across dialogs; a label seen again overwrites its code.
     */
    public HashMap<String,String> labelToCode=new HashMap<>();
    /**
     * Raised before opening the investment screen so onResume, on return, can request
     * normalizeWMSSession once.
     */
    public boolean wmsPending=false;

    /**
     * These static getters let the inner FieldVisibilityWatcher reach the fragment's views and
     * state through BillPayFragment.this.
     */
    public static AppCompatButton getFetchButton(BillPayFragment fragment) {
        return fragment.fetchButton;
    }

    public static int getContactRequestCode() {
        return REQUEST_CONTACT;
    }

    public static boolean isAmountRequired(BillPayFragment fragment) {
        return fragment.amountRequired;
    }

    public static TextInputLayout getAmountLayout(BillPayFragment fragment) {
        return fragment.amountLayout;
    }

    public static TextInputEditText getAmountInput(BillPayFragment fragment) {
        return fragment.amountInput;
    }

    public static CheckBox getAutoRegisterCheck(BillPayFragment fragment) {
        return fragment.autoRegisterCheck;
    }

    public static AppCompatButton getProceedButton(BillPayFragment fragment) {
        return fragment.proceedButton;
    }

    public static String getFetchMode(BillPayFragment fragment) {
        return fragment.fetchMode;
    }

    /**
     * Cancel handler for the choice dialog. An AlertDialog button closes the dialog on its own, so
     * nothing more is needed here.
     */
    public static void onCancelDialog(DialogInterface dialog, int which) {
    }

    /**
     * Puts the picked label into the field and records its code. For a plain entry with no "code|"
     * part, the map lookup finds a code only if an earlier list added that label, otherwise
     * addValue becomes null.
     */
    private void onOptionSelected(CharSequence[] optionLabels, int fieldPosition, List optionValues, DialogInterface dialog, int which) {
        String label = String.valueOf(optionLabels[which]);
        inputFields[fieldPosition].setText(label);
        // Keyed by the label text, not the row number, because labelToCode is built from labels in
        // showChoiceDialog.
        addValue = labelToCode.get(optionValues.get(which));
        selectedIndex = which;
        dialog.dismiss();
    }

    /**
     * Opens the contact picker when a touch ends on the field's trailing drawable. The tag holds
     * the field position as an Integer. Worked example: right edge 1000 and drawable width 60 give
     * a threshold of 940, so a release at 950 opens the picker and one at 900 does not. A field
     * with no trailing drawable throws on the null drawable, the catch swallows it and the method
     * returns false, so the touch goes on to normal editing.
     */
    private boolean onContactIconTouch(View view, MotionEvent event) {
        try
        {
            // The tag is the Integer set in buildBillForm, so toString gives its decimal form for
            // parseInt.
            String tag = view.getTag().toString();
            int position;
            if (tag != null)
            {
                position = Integer.parseInt(tag);
            }
            else
            {
                position = 0;
            }
            // a tap on the trailing drawable opens the contact picker
            if ((event.getAction() == MotionEvent.ACTION_UP) && (event.getRawX() >= (inputFields[position].getRight() - inputFields[position].getCompoundDrawables()[2].getBounds().width())))
            {
                // The picker only starts once READ_CONTACTS is granted. Its result comes back in
                // onActivityResult under REQUEST_CONTACT and ends in onContactPicked; a denial
                // does nothing.
                PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{"android.permission.READ_CONTACTS"},
                        new PermissionRequestHandler() {
                            @Override
                            public void onAllGranted() {
                                Intent pickIntent = new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(pickIntent, REQUEST_CONTACT);
                            }

                            @Override
                            public void onPermissionDenied(String permission) {
                            }
                        });

                // Returning true consumes the touch, so the tap on the icon does not also move the
                // cursor or open the keyboard.
                return true;
            }
        }
        catch (Exception e)
        {
        }

        // Also reached after any exception in the block above, which leaves normal touch handling
        // in place.
        return false;
    }

    /**
     * Checks a free-text field against its regex when focus leaves it. An empty field is let
     * through here, unlike the check before a bill fetch, which tests every value including empty
     * ones.
     */
    private void validateOnFocusLost(View view, boolean hasFocus) {
        if(!hasFocus)
        {
            String tag=view.getTag().toString();
            int position=0;
            if (tag != null)
            {
                position = Integer.parseInt(tag);
            }
            EditText field = inputFields[position];
            if(field != null)
            {
                try
                {
                    // A regex that fails to compile throws PatternSyntaxException, which the catch
                    // below reports with the same message as a mismatch.
                    String regex = validRegexes[position];
                    String text= field.getText().toString();
                    // matches() tests the whole text. With regex "[0-9]{10}", "12345" fails and
                    // shows "Please check" plus the label, while "" passes because of the empty
                    // check.
                    if(!Pattern.compile(regex).matcher(text).matches() && !inputFields[position].getText().toString().equalsIgnoreCase(""))
                    {
                        showEditTextMessageOnUi("Please check "+labels[position], inputFields[position]);
                        return;
                    }
                }
                catch (Exception e)
                {
                    showEditTextMessageOnUi("Please check "+labels[position], inputFields[position]);
                }
            }
        }
    }

    /**
     * Drop-down fields have no key listener, so a finished touch opens the choice dialog for the
     * position in the tag, and returning true stops the touch from reaching the field.
     */
    private boolean onDropdownTouch(View view, MotionEvent event) {
        try
        {
            String tag = view.getTag().toString();
            int position = tag != null ? Integer.parseInt(tag) : 0;
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                showChoiceDialog(position);
                return true;
            }
        }
        catch (Exception e)
        {
        }

        return false;
    }

    /**
     * "SUBMIT" stores the chosen range and asks for the full history. cbsRefNum must be cleared
     * first, because both addRequestParams and onServiceResponse check it before submitPending;
     * with a reference still set, the reply would be read as one transaction's details. Any other
     * result only closes the sheet.
     */
    private void onMoreSubmitResult(DateRangeBottomSheet sheet, String result, String start, String end) {
        if (result.equalsIgnoreCase("SUBMIT")) {
            fromDate = start;
            toDate = end;
            submitPending = true;
            pendingValues = "";
            cbsRefNum = "";
            // Request goes out before the sheet is dismissed; the reply opens the history screen
            // under REQUEST_RECENT.
            validateAndSend("bpRecentTransactions");
            sheet.dismiss();
        } else {
            sheet.dismiss();
        }
    }

    private void showMoreDialog(View view) {
        // Seeded with the last chosen dates so reopening the sheet shows the previous range.
        final DateRangeBottomSheet sheet = new DateRangeBottomSheet(fromDate, toDate);
        sheet.setListener((result, start, end) -> onMoreSubmitResult(sheet, result, start, end));
        sheet.setCancelable(false);
        sheet.show(getActivity().getSupportFragmentManager(), "MORE");
    }

    /**
     * Only restyles the two tabs to mark postpaid as active; the screen and its state stay as they
     * are.
     */
    private void selectPostpaid(View view) {
        postpaidLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        prepaidLayout.setBackground(null);
        postpaidLabel.setTextColor(getResources().getColor(R.color.white));
        prepaidLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        prepaidIcon.setImageResource(R.drawable.ic_prepaid_red);
        postpaidIcon.setImageResource(R.drawable.ic_postpaid_white);
    }

    /**
     * Opens the state picker with the list loaded from getBillDeskStates. The pick returns
     * "label|code" under REQUEST_STATE. isClickAllowed gates repeated taps.
     */
    private boolean onStateFieldTouch(View view, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP) && BankingBaseFragment.isClickAllowed())
        {
            Intent intent = new Intent(getActivity(), BillerState.class);
            intent.putExtra("STATE_LIST", stateList);
            startActivityForResult(intent, REQUEST_STATE);
            return true;
        }
        return false;
    }

    /**
     * The state and biller fields are pickers with no key listener, so the soft keyboard is hidden
     * as soon as either gains focus.
     */
    public static void onStateFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
        {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
            {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Asks for the first-level biller list; the reply is handed to BillerSelection, and the picked
     * biller returns under REQUEST_BILLER.
     */
    private boolean onBillerFieldTouch(View view, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP) && BankingBaseFragment.isClickAllowed())
        {
            validateAndSend("billdesk1stlevelServices");
            return true;
        }
        return false;
    }

    public static void onBillerFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
        {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
            {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void onFetchClick(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            validateAndSend("bpInstaPayFetchNew");
        }
    }

    private void onProceedClick(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            validateAndSend("billdeskInstaPay");
        }
    }

    /**
     * Turning the switch off empties the promo field, so the next payment request sends an empty
     * PROMOCODE.
     */
    private void onPromoSwitchChanged(CompoundButton button, boolean isChecked) {
        if (isChecked)
        {
            promoApplyLayout.setVisibility(View.VISIBLE);
            promoInput.requestFocus();
            ((InputMethodManager) promoInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(promoInput, InputMethodManager.SHOW_IMPLICIT);
        }
        else
        {
            promoInput.setText("");
            promoApplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike selectPostpaid, the prepaid tab leaves this screen: it opens the mobile prepaid flow
     * and finishes the current activity.
     */
    private void onPrepaidClick(View view) {
        prepaidLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_active));
        postpaidLayout.setBackground(null);
        prepaidLabel.setTextColor(getResources().getColor(R.color.white));
        postpaidLabel.setTextColor(getResources().getColor(R.color.edit_textbgdark));
        prepaidIcon.setImageResource(R.drawable.ic_prepaid_white);
        postpaidIcon.setImageResource(R.drawable.ic_postpaid_red);
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "MOBILE_PAY");
        intent.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
        intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
        // FLAG_ACTIVITY_FORWARD_RESULT makes the new activity return its result to whoever started
        // this one, since this one is finishing.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Posted sticky, so a subscriber that registers after the dialog closes still receives the
     * service code.
     */
    private void onResetConfirm(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    private void showErrorDialog(String msg)
    {
        // The single OK button posts the ServiceCodeEvent, and the dialog cannot be dismissed any
        // other way because it is not cancelable.
        Dialog dialog=new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(msg)
                .setPositiveButton("OK", (di, which) -> onResetConfirm(di, which))
                .setCancelable(false).show();
        // FLAG_SECURE keeps the dialog's window out of screenshots and screen recording while the
        // app setting is on.
        if(AppState.secureScreenEnabled)
        {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Runs on the UI thread after getAccountBalance. Besides showing the balance, it continues the
     * first-load chain: prefilled values or a biller passed in the arguments lead to a biller
     * details request.
     */
    private void showBalance(JSONObject response) {
        balanceLayout.setVisibility(View.VISIBLE);
        balanceValue.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
        String values = pendingValues;
        // billerSelected is cleared before the request so later balance refreshes, for example
        // after an account change, do not reload the biller again.
        if ((values != null && !values.equalsIgnoreCase("")) || billerSelected) {
            billerSelected = false;
            validateAndSend("billdeskindservicedetails");
        }
    }

    /**
     * Runs on the UI thread after billdeskindservicedetails, with rsaKey and isBbps already
     * updated by onServiceResponse, which is why the note check can read them here.
     */
    private void onBillDetailsLoaded(JSONObject response) {
        if(billCategory.equalsIgnoreCase("credit card") &&
                !rsaKey.equalsIgnoreCase("") &&
                !isBbps) {
            noteLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            noteLabel.setVisibility(View.GONE);
        }
        // Stored before any status check because buildBillForm, called here or later from the
        // warning dialog's PROCEED button, reads the service lists from this object.
        serviceData=response;

        String billerAllowed;
        // BILLS_ALERT holds a JSON document as a string, so it is parsed a second time. A parse
        // failure counts as no alert.
        if(response.containsKey("BILLS_ALERT"))
        {
            String alert=String.valueOf(response.get("BILLS_ALERT"));
            JSONParser parser=new JSONParser();
            try
            {
                billerAllowed = String.valueOf(((JSONObject) parser.parse(alert)).get("BILLER_ALLOWED"));
            }
            catch (ParseException e)
            {
                billerAllowed="";
            }
        }
        else
        {
            billerAllowed="";
        }
        // "STOP" closes the screen with a message and builds no form. If the alert lacks
        // BILLER_ALLOWED, String.valueOf(null) gives "null", which matches neither status, so the
        // form is built.
        if(!billerAllowed.equalsIgnoreCase("") && billerAllowed.equalsIgnoreCase("STOP")) {
            showFinishMessageOnUi("This biller is currently in inactive status. Please try again later");
            return;
        }
        if(!billerAllowed.equalsIgnoreCase("") && billerAllowed.equalsIgnoreCase("WARNING"))
        {
            showConfirmOnUi("This biller is currently in fluctuating status. Chances of your payment being successful are low");
            return;
        }
        // Only reached when the biller status is neither STOP nor WARNING; the WARNING path
        // reaches buildBillForm through onProceedConfirmed.
        buildBillForm();
    }

    private void showStateList() {
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void hideStateList() {
        stateLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread after a successful bill fetch and moves the form to the pay state.
     * Each DUELIST entry overwrites the same fields, so with several entries the last one's values
     * are kept. Missing keys fall back to "NA", "" or "0" depending on the field.
     */
    private void showDueList(JSONObject response) {
        // Kept for the payment request as DUE_REF_NUMBER; String.valueOf turns a missing key into
        // the text "null".
        dueRefNumber=String.valueOf(response.get("RefNo"));
        JSONArray dueList=(JSONArray) response.get("DUELIST");
        // With a missing or empty DUELIST the due fields keep their earlier values, but the pay
        // controls below are still shown.
        if(dueList!=null && dueList.size()>0)
        {
            duelistPresent = true;
            Iterator iterator = dueList.iterator();
            while(iterator.hasNext())
            {
                JSONObject due=(JSONObject) iterator.next();

                // BILLS_BBPS overrides the isBbps value taken from the service details and
                // switches the receipt's payment mode to "4".
                if(due.containsKey("BILLS_BBPS") && due.get("BILLS_BBPS").toString().equalsIgnoreCase("Y"))
                {
                    isBbps= true;
                    paymentMode="4";
                }
                else
                {
                    isBbps= false;
                }
                if(due.containsKey("BILL_PERIOD"))
                {
                    billPeriod=due.get("BILL_PERIOD").toString();
                }
                else
                {
                    billPeriod="NA";
                }
                if(due.containsKey("BILLS_NUMBER"))
                {
                    billNumber=due.get("BILLS_NUMBER").toString();
                }
                else
                {
                    billNumber="";
                }
                if(due.containsKey("BILLS_DUE_DATE"))
                {
                    dueDate=due.get("BILLS_DUE_DATE").toString();
                }
                else
                {
                    dueDate="";
                }
                if(due.containsKey("CUST_NAME"))
                {
                    customerName=due.get("CUST_NAME").toString();
                }
                else
                {
                    customerName="";
                }
                if(due.containsKey("BILLS_EARLY_DISCOUNT"))
                {
                    earlyDiscount=due.get("BILLS_EARLY_DISCOUNT").toString();
                }
                else
                {
                    earlyDiscount="NA";
                }
                if(due.containsKey("COU_CONV_FEE"))
                {
                    couConvFee=due.get("COU_CONV_FEE").toString();
                }
                else
                {
                    couConvFee="NA";
                }
                if(due.containsKey("REFERENCE_ID"))
                {
                    paymentId=due.get("REFERENCE_ID").toString();
                }
                else
                {
                    paymentId="NA";
                }
                // A non-empty BILLS_AMOUNT also prefills the amount box; otherwise billAmount is
                // "0" and the box keeps its text.
                if(due.containsKey("BILLS_AMOUNT") && !due.get("BILLS_AMOUNT").toString().equalsIgnoreCase(""))
                {
                    billAmount=due.get("BILLS_AMOUNT").toString();
                    amountInput.setText(due.get("BILLS_AMOUNT").toString());
                }
                else
                {
                    billAmount="0";
                }
                if(due.containsKey("BILLS_DUE_DAYS_BEFORE"))
                {
                    dueDaysBefore=due.get("BILLS_DUE_DAYS_BEFORE").toString();
                }
                else
                {
                    dueDaysBefore="NA";
                }
                // The amount box stays editable only when PARTIALPAY is "Y"; otherwise the fetched
                // amount is paid as shown.
                if(due.containsKey("PARTIALPAY") && due.get("PARTIALPAY").toString().equalsIgnoreCase("Y"))
                {
                    partialPayFlag=due.get("PARTIALPAY").toString();
                    amountInput.setEnabled(true);
                }
                else
                {
                    partialPayFlag="";
                    amountInput.setEnabled(false);
                }
                if(due.containsKey("CUST_CONV_FEE"))
                {
                    custConvFee=due.get("CUST_CONV_FEE").toString();
                }
                else
                {
                    custConvFee="0";
                }
                if(due.containsKey("BILLS_DISPLAY_LABEL"))
                {
                    displayLabels=due.get("BILLS_DISPLAY_LABEL").toString();
                }
                else
                {
                    displayLabels="NA";
                }
                if(due.containsKey("BILLER_ID"))
                {
                    billerId=due.get("BILLER_ID").toString();
                }
                else
                {
                    billerId="NA";
                }
                if(due.containsKey("BILLS_AUTH_DTLS_PAY"))
                {
                    authPayDetails=due.get("BILLS_AUTH_DTLS_PAY").toString();
                }
                else
                {
                    authPayDetails="NA";
                }
                if(due.containsKey("BILLS_AUTHENTICATORS_DETAILS"))
                {
                    authDetails=due.get("BILLS_AUTHENTICATORS_DETAILS").toString();
                }
                else
                {
                    authDetails="NA";
                }
                if(due.containsKey("BILLS_SERVICE_NAME"))
                {
                    billerName=due.get("BILLS_SERVICE_NAME").toString();
                }
                else
                {
                    billerName="NA";
                }
                if(due.containsKey("BILLS_ACC_AMT_FRONT"))
                {
                    accountAmount=due.get("BILLS_ACC_AMT_FRONT").toString();
                }
                else
                {
                    accountAmount="NA";
                }
                if(due.containsKey("NET_BILL_AMOUNT"))
                {
                    netBillAmount=due.get("NET_BILL_AMOUNT").toString();
                }
                else
                {
                    netBillAmount="NA";
                }
                if(due.containsKey("BOU_CONV_FEE"))
                {
                    bouConvFee=due.get("BOU_CONV_FEE").toString();
                }
                else
                {
                    bouConvFee="NA";
                }
                if(due.containsKey("BILLS_EARLY_BILL_AMOUNT"))
                {
                    earlyBillAmount=due.get("BILLS_EARLY_BILL_AMOUNT").toString();
                }
                else
                {
                    earlyBillAmount="NA";
                }
                if(due.containsKey("BILLS_AUTHENTICATORS_ADD_VALUE"))
                {
                    authAddValue=due.get("BILLS_AUTHENTICATORS_ADD_VALUE").toString();
                }
                else
                {
                    authAddValue="NA";
                }
                if(due.containsKey("BILLS_AUTHENTICATORS_ADD_NAME"))
                {
                    authAddName=due.get("BILLS_AUTHENTICATORS_ADD_NAME").toString();
                }
                else
                {
                    authAddName="NA";
                }
                if(due.containsKey("TOTAL_DEBIT_AMOUNT"))
                {
                    totalDebitAmount=due.get("TOTAL_DEBIT_AMOUNT").toString();
                }
                else
                {
                    totalDebitAmount="NA";
                }
                if(due.containsKey("LATE_PYMT_CHARGES"))
                {
                    latePaymentCharges=due.get("LATE_PYMT_CHARGES").toString();
                }
                else
                {
                    latePaymentCharges="NA";
                }
                if(due.containsKey("LATE_FEE_AMT"))
                {
                    lateFeeAmount=due.get("LATE_FEE_AMT").toString();
                }
                else
                {
                    lateFeeAmount="NA";
                }
                if(due.containsKey("BILL_ID"))
                {
                    billId=due.get("BILL_ID").toString();
                }
                else
                {
                    billId="";
                }
                if(due.containsKey("BILLS_EARLY_DUE_DATE"))
                {
                    earlyPayDate=due.get("BILLS_EARLY_DUE_DATE").toString();
                }
                else
                {
                    earlyPayDate="";
                }
                if(due.containsKey("MIN_AMOUNT_DUE"))
                {
                    minAmountDue=due.get("MIN_AMOUNT_DUE").toString();
                }
                else
                {
                    minAmountDue="";
                }
            }
        }
        // Pay state: fetch hidden, amount and proceed shown. Editing any form field later flips
        // back to the fetch state through FieldVisibilityWatcher.
        fetchButton.setVisibility(View.GONE);
        amountLayout.setVisibility(View.VISIBLE);
        amountInput.setVisibility(View.VISIBLE);
        // Billers with an encrypted field get no auto-register option, and the box is unchecked so
        // AUTO_REG is sent as "0".
        if(encryptedFlag)
        {
            autoRegisterCheck.setChecked(false);
            autoRegisterCheck.setVisibility(View.GONE);
        }
        else
        {
            autoRegisterCheck.setChecked(true);
            autoRegisterCheck.setVisibility(View.VISIBLE);
        }
        proceedButton.setVisibility(View.VISIBLE);
        // Fields are locked so the values paid match the fetched bill; handleOtpAction with EDIT
        // or MODIFY unlocks them.
        for(int i=0; i<inputCount; i++)
        {
            inputFields[i].setEnabled(false);
        }
    }

    /**
     * Runs after the step 1 confirmation sheet is shown and returns the buttons to the fetch
     * state.
     */
    private void showPayState() {
        fetchButton.setVisibility(View.VISIBLE);
        autoRegisterCheck.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread after the history strip is filled. The adapter already holds
     * recentTransactions, so notifying is enough. The strip is only ever made visible here, and
     * the call ends by asking for the balance, the next step of the first-load chain.
     */
    private void refreshHistory() {
        historyAdapter.notifyDataSetChanged();
        if(recentTransactions.size()>0)
        {
            historyContainer.setVisibility(View.VISIBLE);
        }
        stateLayout.setVisibility(View.GONE);
        // Reached for both a filled and an empty history, so the chain always goes on to the
        // balance.
        validateAndSend("getAccountBalance");
    }

    /**
     * The sheet's result string is not read; any confirmation requests the gold bond KYC details.
     */
    private void onSovereignConfirmed(String result) {
        validateAndSend("getSGBKYCDetails");
    }

    /**
     * Shown after getCustBasicdtls has stored the address fields, which the getSGBKYCDetails reply
     * later puts into its intent.
     */
    private void showSovereignDialog() {
        SovereignDialog sheet = SovereignDialog.newInstance();
        sheet.setListener(this::onSovereignConfirmed);
        sheet.setCancelable(false);
        sheet.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    /**
     * PROCEED on the biller warning goes on to build the form as if the biller were active.
     */
    private void onProceedConfirmed(DialogInterface dialog, int which) {
        buildBillForm();
    }

    /**
     * CANCEL on the biller warning leaves the screen entirely.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    private void showConfirmDialog(String msg)
    {
        Dialog dialog=new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(msg)
                .setPositiveButton("PROCEED", (di, which) -> onProceedConfirmed(di, which))
                .setNegativeButton("CANCEL", (di, which) -> onCancelConfirmed(di, which))
                .setCancelable(false).show();
        if(AppState.secureScreenEnabled)
        {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Sends one analytics event per payment result. "S" maps to SUCCESS, "P" to PENDING and any
     * other code, including "F", to FAILED. The amount is the amount box text after
     * stripAmountFormatting.
     */
    public final void logPaymentEvent(String status) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", "INSTANT_PAY_BILLS");
            bundle.putString("AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            bundle.putString("BILLER_ID", billerId);
            if (status.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if (status.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }
            analytics.logEvent("INSTANT_PAY_BILLS", bundle);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles each server reply by method name after a session check. View changes are posted with
     * runOnUiThread, while activity starts and the helpers ending in OnUi are called directly.
     * hasError and getErrorMessage report on the reply being handled.
     */
    @Override
    public void onServiceResponse(String method, JSONObject response) {
        // An expired session ends handling before any branch runs, whatever the method.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        if (method.equalsIgnoreCase("getAccountBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> showBalance(response));
            }
        } else if (method.equalsIgnoreCase("billdeskindservicedetails")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The key is replaced only when present, so a reply without it keeps the previous
                // biller's key.
                if(response.containsKey("BILLSERV_RSA_KEY"))
                {
                    rsaKey=String.valueOf(response.get("BILLSERV_RSA_KEY"));
                }
                // Any value other than "Y", or a missing key, clears the BBPS mode.
                if(response.containsKey("BILLER_BBPS") && response.get("BILLER_BBPS").toString().equalsIgnoreCase("Y"))
                {
                    isBbps= true;
                }
                else
                {
                    isBbps= false;
                }
                getActivity().runOnUiThread(() -> onBillDetailsLoaded(response));
            }
        } else if (method.equalsIgnoreCase("getBillDeskStates")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Each STATE_LIST entry becomes an Option with the code as value and the
                // description as label, appended to stateList, which is not cleared here.
                JSONArray states = (JSONArray) response.get("STATE_LIST");
                if (states != null && states.size() > 0) {
                    Iterator iterator = states.iterator();
                    while (iterator.hasNext()) {
                        JSONObject state = (JSONObject) iterator.next();
                        Option option = new Option();
                        option.setValue(String.valueOf(state.get("STATE_CODE")));
                        option.setLabel(String.valueOf(state.get("STATE_DESC")));
                        stateList.add(option);
                    }
                }
                // The state field shows only when at least one state is held.
                if (stateList != null && stateList.size() > 0) {
                    getActivity().runOnUiThread(() -> showStateList());
                } else {
                    getActivity().runOnUiThread(() -> hideStateList());
                }
            }
        } else if (method.equalsIgnoreCase("billdesk1stlevelServices")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // The whole reply is passed through TransitionPayload.setSharedObject rather than
                // as an intent extra.
                TransitionPayload.setSharedObject(response);
                startActivityForResult(new Intent(getActivity(), BillerSelection.class), REQUEST_BILLER);
            }
        } else if (method.equalsIgnoreCase("bpInstaPayFetchNew")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> showDueList(response));
            }
        } else if (method.equalsIgnoreCase("billdeskInstaPay")) {
            if (hasError()) {
                // MPIN lock is detected from the error text after upper-casing, so "mPIN has been
                // blocked" matches as well.
                if (response.containsKey("errorMessage") &&
                        (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                                || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (!isFinalResponse()) {
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // A final step "3" error still ends in a result event. Worked example:
                    // responseCode "P" with RefNo "R1" parses the receipt rows, sets referenceNo
                    // and posts status "P" with "Reference No :R1", titled "Payment in progress!".
                    // A reply without responseCode is posted as "F".
                    dismissActiveDialog();
                    if (response.containsKey("responseCode")) {
                        // Only a pending code with a RefNo carries the reply data; every other
                        // code gets the error text and no data, so its receipt is empty.
                        if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                            if (response.containsKey("RefNo")) {
                                parseMessageRows(response);
                                referenceNo = String.valueOf(response.get("RefNo"));
                                showPaymentResult(String.valueOf(response.get("responseCode")), "Reference No :" + referenceNo, response);
                            } else {
                                showPaymentResult(String.valueOf(response.get("responseCode")), getErrorMessage(), null);
                            }
                        } else {
                            showPaymentResult(String.valueOf(response.get("responseCode")), getErrorMessage(), null);
                        }
                    } else {
                        showPaymentResult("F", getErrorMessage(), null);
                    }
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                // Must run before showConfirmSheetOnUi because the sheet receives confirmRows as
                // built here.
                buildConfirmData();
                showConfirmSheetOnUi(confirmRows, response, false, isBbps, method, "TRANSACTION");
                getActivity().runOnUiThread(() -> showPayState());
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(response, method);
            } else {
                // Any other step is the final submit. With a RefNo the result is posted; a RefNo
                // together with errorMessage is posted as a failure whose text ends with the
                // reference.
                dismissActiveDialog();
                if (response.containsKey("RefNo")) {
                    if (response.containsKey("errorMessage")) {
                        String refNo = String.valueOf(response.get("RefNo"));
                        showPaymentResult("F", String.valueOf(response.get("errorMessage")) + "\nReference No :" + refNo, null);
                    } else {
                        referenceNo = String.valueOf(response.get("RefNo"));
                        parseMessageRows(response);
                        showPaymentResult(String.valueOf(response.get("responseCode")), "Reference No :" + referenceNo, response);
                    }
                } else {
                    // A final reply without RefNo opens the generic error dialog, whose OK button
                    // posts the ServiceCodeEvent.
                    showErrorFromBackground(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if (method.equalsIgnoreCase("bpRecentTransactions")) {
            // Error handling follows the same order as the success branches: a single-transaction
            // lookup, then the full history screen, then the strip. In the strip case the chain
            // still goes on to the balance.
            if (hasError()) {
                if(!cbsRefNum.equalsIgnoreCase(""))
                {
                    showErrorOnUi("No transactions to display");
                }
                else if(submitPending)
                {
                    showErrorOnUi(getErrorMessage());
                }
                else
                {
                    // An empty or failed history must not stop the first-load chain, so the
                    // balance is requested regardless.
                    recentTransactions.clear();
                    validateAndSend("getAccountBalance");
                }
            } else if(!cbsRefNum.equalsIgnoreCase("")) {
                ArrayList<BillTransaction> details = new ArrayList<>();
                JSONArray tranList = (JSONArray) response.get("TRANLIST");
                if (tranList != null && tranList.size() > 0) {
                    Iterator iterator = tranList.iterator();
                    while (iterator.hasNext()) {
                        JSONObject tran = (JSONObject) iterator.next();
                        BillTransaction transaction = new BillTransaction();
                        if(tran.containsKey("BILLER_LOGO"))
                        {
                            transaction.setBillerLogo(tran.get("BILLER_LOGO").toString());
                        }
                        if(tran.containsKey("W_LATE_PYMT_CHARGES"))
                        {
                            transaction.setLatePymtCharges(tran.get("W_LATE_PYMT_CHARGES").toString());
                        }
                        if(tran.containsKey("BILLS_TXN_DATETIME"))
                        {
                            transaction.setTxnDateTime(tran.get("BILLS_TXN_DATETIME").toString());
                        }
                        if(tran.containsKey("BILLER_CATEGORY"))
                        {
                            transaction.setBillerCategory(tran.get("BILLER_CATEGORY").toString());
                        }
                        if(tran.containsKey("BILL_TIME"))
                        {
                            transaction.setBillTime(tran.get("BILL_TIME").toString());
                        }
                        if(tran.containsKey("BILLS_NUMBER"))
                        {
                            transaction.setBillsNumber(tran.get("BILLS_NUMBER").toString());
                        }
                        if(tran.containsKey("BILLER_BBPS"))
                        {
                            transaction.setBillerBbps(tran.get("BILLER_BBPS").toString());
                        }
                        if(tran.containsKey("W_BILLS_EARLY_DUE_DATE"))
                        {
                            transaction.setEarlyDueDate(tran.get("W_BILLS_EARLY_DUE_DATE").toString());
                        }
                        if(tran.containsKey("BILLS_BILLER_APPROVAL_CODE"))
                        {
                            transaction.setApprovalCode(tran.get("BILLS_BILLER_APPROVAL_CODE").toString());
                        }
                        if(tran.containsKey("BILLS_LABEL_PARAM"))
                        {
                            transaction.setLabelParam(tran.get("BILLS_LABEL_PARAM").toString());
                        }
                        if(tran.containsKey("W_LATE_FEE_AMT"))
                        {
                            transaction.setLateFeeAmount(tran.get("W_LATE_FEE_AMT").toString());
                        }
                        if(tran.containsKey("W_CUST_NAME"))
                        {
                            transaction.setCustName(tran.get("W_CUST_NAME").toString());
                        }
                        if(tran.containsKey("VTRAN_ID"))
                        {
                            transaction.setVtranId(tran.get("VTRAN_ID").toString());
                        }
                        if(tran.containsKey("W_NET_BILL_AMOUNT"))
                        {
                            transaction.setNetBillAmount(tran.get("W_NET_BILL_AMOUNT").toString());
                        }
                        if(tran.containsKey("BILLER_ID"))
                        {
                            transaction.setBillerId(tran.get("BILLER_ID").toString());
                        }
                        if(tran.containsKey("BILLS_AUTHENTICATORS_DETAILS"))
                        {
                            transaction.setAuthenticatorsDetails(tran.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if(tran.containsKey("BILL_ID"))
                        {
                            transaction.setBillId(tran.get("BILL_ID").toString());
                        }
                        if(tran.containsKey("DEBIT_ACC_NUM"))
                        {
                            transaction.setDebitAccNum(tran.get("DEBIT_ACC_NUM").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENTTYPE"))
                        {
                            transaction.setPaymentType(tran.get("BILLS_PAYMENTTYPE").toString());
                        }
                        if(tran.containsKey("W_UPLOAD_THROUGH"))
                        {
                            transaction.setUploadThrough(tran.get("W_UPLOAD_THROUGH").toString());
                        }
                        if(tran.containsKey("PAYMENT_ID"))
                        {
                            transaction.setPaymentId(tran.get("PAYMENT_ID").toString());
                        }
                        if(tran.containsKey("CUSTOMER_CODE"))
                        {
                            transaction.setCustomerCode(tran.get("CUSTOMER_CODE").toString());
                        }
                        if(tran.containsKey("W_BILLS_EARLY_BILL_AMOUNT"))
                        {
                            transaction.setEarlyBillAmount(tran.get("W_BILLS_EARLY_BILL_AMOUNT").toString());
                        }
                        if(tran.containsKey("BBPS_REF_NUM"))
                        {
                            transaction.setBbpsRefNum(tran.get("BBPS_REF_NUM").toString());
                        }
                        if(tran.containsKey("W_BILLS_DATE"))
                        {
                            transaction.setBillsDate(tran.get("W_BILLS_DATE").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENTAMOUNT"))
                        {
                            transaction.setPaymentAmount(tran.get("BILLS_PAYMENTAMOUNT").toString());
                        }
                        if(tran.containsKey("BILLS_BANK_REF_NUMBER"))
                        {
                            transaction.setBankRefNumber(tran.get("BILLS_BANK_REF_NUMBER").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENT_TYPE"))
                        {
                            transaction.setPaymentTypeCode(tran.get("BILLS_PAYMENT_TYPE").toString());
                        }
                        if(tran.containsKey("BILLS_BOU_CONV_FEE"))
                        {
                            transaction.setBouConvFee(tran.get("BILLS_BOU_CONV_FEE").toString());
                        }
                        if(tran.containsKey("W_BILLS_DUE_DATE"))
                        {
                            transaction.setDueDate(tran.get("W_BILLS_DUE_DATE").toString());
                        }
                        if(tran.containsKey("BILLS_SERVICE_NAME"))
                        {
                            transaction.setServiceName(tran.get("BILLS_SERVICE_NAME").toString());
                        }
                        if(tran.containsKey("BILLS_DEBIT_AMOUNT"))
                        {
                            transaction.setDebitAmount(tran.get("BILLS_DEBIT_AMOUNT").toString());
                        }
                        if(tran.containsKey("W_BILLS_EARLY_DISCOUNT"))
                        {
                            transaction.setEarlyDiscount(tran.get("W_BILLS_EARLY_DISCOUNT").toString());
                        }
                        if(tran.containsKey("BILLS_COU_CONV_FEE"))
                        {
                            transaction.setCouConvFee(tran.get("BILLS_COU_CONV_FEE").toString());
                        }
                        if(tran.containsKey("W_BILL_PERIOD"))
                        {
                            transaction.setBillPeriod(tran.get("W_BILL_PERIOD").toString());
                        }
                        if(tran.containsKey("STATUS"))
                        {
                            transaction.setStatus(tran.get("STATUS").toString());
                        }
                        if(tran.containsKey("PROCESS_DATE"))
                        {
                            transaction.setProcessDate(tran.get("PROCESS_DATE").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENT_MODE"))
                        {
                            transaction.setPaymentMode(tran.get("BILLS_PAYMENT_MODE").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENT_CHANNEL"))
                        {
                            transaction.setPaymentChannel(tran.get("BILLS_PAYMENT_CHANNEL").toString());
                        }
                        if(tran.containsKey("BILLS_STATUS"))
                        {
                            transaction.setBillsStatus(tran.get("BILLS_STATUS").toString());
                        }
                        if(tran.containsKey("RRN"))
                        {
                            transaction.setRrn(tran.get("RRN").toString());
                        }
                        if(tran.containsKey("REPEAT_ALLOWED"))
                        {
                            transaction.setRepeatAllowed(tran.get("REPEAT_ALLOWED").toString());
                        }
                        else
                        {
                            transaction.setRepeatAllowed("");
                        }
                        if(tran.containsKey("REPEAT_MSG"))
                        {
                            transaction.setRepeatMsg(tran.get("REPEAT_MSG").toString());
                        }
                        details.add(transaction);
                    }
                }
                // The detail screen opens view-only; an empty list shows a message instead.
                if(details.size()>0)
                {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "BILLDESK_STATUS");
                    intent.putExtra("TITLE", getResources().getString(R.string.transaction_details));
                    intent.putExtra("HISTORY_DTL", details);
                    intent.putExtra("VIEW_ONLY", "Y");
                    startActivityForResult(intent, AppConstants.RESULT_REQUEST_CODE);
                }
                else
                {
                    showErrorOnUi("No transactions to display");
                }
            } else if (submitPending) {
                billTransactions.clear();
                JSONArray tranList = (JSONArray) response.get("TRANLIST");
                if (tranList != null && tranList.size() > 0) {
                    Iterator iterator = tranList.iterator();
                    while (iterator.hasNext()) {
                        JSONObject tran = (JSONObject) iterator.next();
                        BillTransaction transaction = new BillTransaction();
                        if(tran.containsKey("BILLER_LOGO"))
                        {
                            transaction.setBillerLogo(tran.get("BILLER_LOGO").toString());
                        }
                        if(tran.containsKey("W_LATE_PYMT_CHARGES"))
                        {
                            transaction.setLatePymtCharges(tran.get("W_LATE_PYMT_CHARGES").toString());
                        }
                        if(tran.containsKey("BILLS_TXN_DATETIME"))
                        {
                            transaction.setTxnDateTime(tran.get("BILLS_TXN_DATETIME").toString());
                        }
                        if(tran.containsKey("BILLER_CATEGORY"))
                        {
                            transaction.setBillerCategory(tran.get("BILLER_CATEGORY").toString());
                        }
                        if(tran.containsKey("BILL_TIME"))
                        {
                            transaction.setBillTime(tran.get("BILL_TIME").toString());
                        }
                        if(tran.containsKey("BILLS_NUMBER"))
                        {
                            transaction.setBillsNumber(tran.get("BILLS_NUMBER").toString());
                        }
                        if(tran.containsKey("BILLER_BBPS"))
                        {
                            transaction.setBillerBbps(tran.get("BILLER_BBPS").toString());
                        }
                        if(tran.containsKey("W_BILLS_EARLY_DUE_DATE"))
                        {
                            transaction.setEarlyDueDate(tran.get("W_BILLS_EARLY_DUE_DATE").toString());
                        }
                        if(tran.containsKey("BILLS_BILLER_APPROVAL_CODE"))
                        {
                            transaction.setApprovalCode(tran.get("BILLS_BILLER_APPROVAL_CODE").toString());
                        }
                        if(tran.containsKey("BILLS_LABEL_PARAM"))
                        {
                            transaction.setLabelParam(tran.get("BILLS_LABEL_PARAM").toString());
                        }
                        if(tran.containsKey("W_LATE_FEE_AMT"))
                        {
                            transaction.setLateFeeAmount(tran.get("W_LATE_FEE_AMT").toString());
                        }
                        if(tran.containsKey("W_CUST_NAME"))
                        {
                            transaction.setCustName(tran.get("W_CUST_NAME").toString());
                        }
                        if(tran.containsKey("VTRAN_ID"))
                        {
                            transaction.setVtranId(tran.get("VTRAN_ID").toString());
                        }
                        if(tran.containsKey("W_NET_BILL_AMOUNT"))
                        {
                            transaction.setNetBillAmount(tran.get("W_NET_BILL_AMOUNT").toString());
                        }
                        if(tran.containsKey("BILLER_ID"))
                        {
                            transaction.setBillerId(tran.get("BILLER_ID").toString());
                        }
                        if(tran.containsKey("BILLS_AUTHENTICATORS_DETAILS"))
                        {
                            transaction.setAuthenticatorsDetails(tran.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if(tran.containsKey("BILL_ID"))
                        {
                            transaction.setBillId(tran.get("BILL_ID").toString());
                        }
                        if(tran.containsKey("DEBIT_ACC_NUM"))
                        {
                            transaction.setDebitAccNum(tran.get("DEBIT_ACC_NUM").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENTTYPE"))
                        {
                            transaction.setPaymentType(tran.get("BILLS_PAYMENTTYPE").toString());
                        }
                        if(tran.containsKey("W_UPLOAD_THROUGH"))
                        {
                            transaction.setUploadThrough(tran.get("W_UPLOAD_THROUGH").toString());
                        }
                        if(tran.containsKey("PAYMENT_ID"))
                        {
                            transaction.setPaymentId(tran.get("PAYMENT_ID").toString());
                        }
                        if(tran.containsKey("CUSTOMER_CODE"))
                        {
                            transaction.setCustomerCode(tran.get("CUSTOMER_CODE").toString());
                        }
                        if(tran.containsKey("W_BILLS_EARLY_BILL_AMOUNT"))
                        {
                            transaction.setEarlyBillAmount(tran.get("W_BILLS_EARLY_BILL_AMOUNT").toString());
                        }
                        if(tran.containsKey("BBPS_REF_NUM"))
                        {
                            transaction.setBbpsRefNum(tran.get("BBPS_REF_NUM").toString());
                        }
                        if(tran.containsKey("W_BILLS_DATE"))
                        {
                            transaction.setBillsDate(tran.get("W_BILLS_DATE").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENTAMOUNT"))
                        {
                            transaction.setPaymentAmount(tran.get("BILLS_PAYMENTAMOUNT").toString());
                        }
                        if(tran.containsKey("BILLS_BANK_REF_NUMBER"))
                        {
                            transaction.setBankRefNumber(tran.get("BILLS_BANK_REF_NUMBER").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENT_TYPE"))
                        {
                            transaction.setPaymentTypeCode(tran.get("BILLS_PAYMENT_TYPE").toString());
                        }
                        if(tran.containsKey("BILLS_BOU_CONV_FEE"))
                        {
                            transaction.setBouConvFee(tran.get("BILLS_BOU_CONV_FEE").toString());
                        }
                        if(tran.containsKey("W_BILLS_DUE_DATE"))
                        {
                            transaction.setDueDate(tran.get("W_BILLS_DUE_DATE").toString());
                        }
                        if(tran.containsKey("BILLS_SERVICE_NAME"))
                        {
                            transaction.setServiceName(tran.get("BILLS_SERVICE_NAME").toString());
                        }
                        if(tran.containsKey("BILLS_DEBIT_AMOUNT"))
                        {
                            transaction.setDebitAmount(tran.get("BILLS_DEBIT_AMOUNT").toString());
                        }
                        if(tran.containsKey("W_BILLS_EARLY_DISCOUNT"))
                        {
                            transaction.setEarlyDiscount(tran.get("W_BILLS_EARLY_DISCOUNT").toString());
                        }
                        if(tran.containsKey("BILLS_COU_CONV_FEE"))
                        {
                            transaction.setCouConvFee(tran.get("BILLS_COU_CONV_FEE").toString());
                        }
                        if(tran.containsKey("W_BILL_PERIOD"))
                        {
                            transaction.setBillPeriod(tran.get("W_BILL_PERIOD").toString());
                        }
                        if(tran.containsKey("STATUS"))
                        {
                            transaction.setStatus(tran.get("STATUS").toString());
                        }
                        if(tran.containsKey("PROCESS_DATE"))
                        {
                            transaction.setProcessDate(tran.get("PROCESS_DATE").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENT_MODE"))
                        {
                            transaction.setPaymentMode(tran.get("BILLS_PAYMENT_MODE").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENT_CHANNEL"))
                        {
                            transaction.setPaymentChannel(tran.get("BILLS_PAYMENT_CHANNEL").toString());
                        }
                        // Missing REPEAT_ALLOWED is stored as "" so later reads compare a string
                        // rather than null.
                        if(tran.containsKey("REPEAT_ALLOWED"))
                        {
                            transaction.setRepeatAllowed(tran.get("REPEAT_ALLOWED").toString());
                        }
                        else
                        {
                            transaction.setRepeatAllowed("");
                        }
                        billTransactions.add(transaction);
                    }
                }
                // The history screen opens even with no entries; its pick returns as a position in
                // billTransactions.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("HISTORY_DTL",billTransactions);
                intent.putExtra("OPEN","BILLDESK_TRANSACTION");
                intent.putExtra("TITLE", getResources().getString(R.string.recent_tran));
                intent.putExtra("BILL_CATEGORY",billCategory);
                startActivityForResult(intent, REQUEST_RECENT);
            } else {
                recentTransactions.clear();
                JSONArray tranList = (JSONArray) response.get("TRANLIST");
                if (tranList != null && tranList.size() > 0) {
                    Iterator iterator = tranList.iterator();
                    while (iterator.hasNext()) {
                        JSONObject tran = (JSONObject) iterator.next();
                        // Strip entries reuse TransitionPayload fields under other names: label
                        // holds the logo URL, bankName the biller id, cardNumber and jsonBody both
                        // the authenticator details, customerId the process date, expiryDate the
                        // bill time, feeAmount the amount, issuerCode the service name, alias the
                        // bank reference, mode REPEAT_ALLOWED and note REPEAT_MSG. The adapter and
                        // onAction read them under these names.
                        TransitionPayload payload = new TransitionPayload();
                        if(tran.containsKey("BILLER_LOGO"))
                        {
                            payload.setLabel(tran.get("BILLER_LOGO").toString());
                        }
                        if(tran.containsKey("BILLER_ID"))
                        {
                            payload.setBankName(tran.get("BILLER_ID").toString());
                        }
                        if(tran.containsKey("BILLS_AUTHENTICATORS_DETAILS"))
                        {
                            payload.setCardNumber(tran.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if(tran.containsKey("PROCESS_DATE"))
                        {
                            payload.setCustomerId(tran.get("PROCESS_DATE").toString());
                        }
                        if(tran.containsKey("BILL_TIME"))
                        {
                            payload.setExpiryDate(tran.get("BILL_TIME").toString());
                        }
                        if(tran.containsKey("BILLS_PAYMENTAMOUNT"))
                        {
                            payload.setFeeAmount(tran.get("BILLS_PAYMENTAMOUNT").toString());
                        }
                        if(tran.containsKey("BILLS_SERVICE_NAME"))
                        {
                            payload.setIssuerCode(tran.get("BILLS_SERVICE_NAME").toString());
                        }
                        if(tran.containsKey("BILLS_AUTHENTICATORS_DETAILS"))
                        {
                            payload.setJsonBody(tran.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if(tran.containsKey("BILLS_BANK_REF_NUMBER"))
                        {
                            payload.setAlias(tran.get("BILLS_BANK_REF_NUMBER").toString());
                        }
                        // A mode of "N" hides the repeat button on the card and blocks REPEAT in
                        // onAction, which shows the note instead.
                        if(tran.containsKey("REPEAT_ALLOWED"))
                        {
                            payload.setMode(tran.get("REPEAT_ALLOWED").toString());
                        }
                        else
                        {
                            payload.setMode("");
                        }
                        if(tran.containsKey("REPEAT_MSG"))
                        {
                            payload.setNote(tran.get("REPEAT_MSG").toString());
                        }
                        else
                        {
                            payload.setNote("");
                        }
                        recentTransactions.add(payload);
                    }
                }
                // The list is filled before this post, so the adapter sees the new entries when it
                // is notified.
                getActivity().runOnUiThread(() -> refreshHistory());
            }
        } else if (method.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Set before the investment screen opens so that returning to this fragment
                // triggers normalizeWMSSession in onResume.
                wmsPending= true;
                Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                if(response.containsKey("TOKEN"))
                {
                    intent.putExtra("TOKEN",String.valueOf(response.get("TOKEN")));
                }
                startActivity(intent);
            }
        } else if (method.equalsIgnoreCase("normalizeWMSSession")) {
            // Only errors are surfaced; a successful session reset needs no screen change.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        } else if (method.equalsIgnoreCase("getGoldRenewAcntList")) {
            if (hasError()) {
                // respFrom "A" with an error still opens the renewal screen, passing the error
                // text as NORECORDS; other errors are shown as messages.
                if (response.containsKey("respFrom") && String.valueOf(response.get("respFrom")).equalsIgnoreCase("A")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "GOLDRENEWREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    intent.putExtra("NORECORDS", getErrorMessage());
                    startActivityForResult(intent, AppConstants.RESULT_REQUEST_CODE);
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else {
                // The account list is stored in AppState before the renewal screen opens, as the
                // intent carries no account data.
                AppState.setAccountDetails((JSONArray) response.get("AcntDtls"));
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "GOLDRENEWREQ");
                intent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                startActivityForResult(intent, AppConstants.RESULT_REQUEST_CODE);
            }
        } else if (method.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // Each address part is kept only when present and not the literal text "null",
                // which String.valueOf gives for a JSON null. Unset parts keep their previous
                // values, starting from "".
                if (response.containsKey("CUST_ADDR1") && !String.valueOf(response.get("CUST_ADDR1")).equals("null")) {
                    address1 = String.valueOf(response.get("CUST_ADDR1"));
                }
                if (response.containsKey("CUST_ADDR2") && !String.valueOf(response.get("CUST_ADDR2")).equals("null")) {
                    address2 = String.valueOf(response.get("CUST_ADDR2"));
                }
                if (response.containsKey("CUST_CITY") && !String.valueOf(response.get("CUST_CITY")).equals("null")) {
                    city = String.valueOf(response.get("CUST_CITY"));
                }
                if (response.containsKey("CUST_STATE") && !String.valueOf(response.get("CUST_STATE")).equals("null")) {
                    addressState = String.valueOf(response.get("CUST_STATE"));
                }
                if (response.containsKey("CUST_PIN") && !String.valueOf(response.get("CUST_PIN")).equals("null")) {
                    pinCode = String.valueOf(response.get("CUST_PIN"));
                }
                // The consent sheet comes next; its confirmation requests the KYC details, which
                // send these address fields on.
                getActivity().runOnUiThread(() -> showSovereignDialog());
            }
        } else if (method.equalsIgnoreCase("getSGBKYCDetails")) {
            if (hasError()) {
                // respFrom "T" with an error still opens the bond screen, with the error as
                // TRANCH_CLOSED and the PAN; other errors close this screen with a message.
                if (response.containsKey("respFrom") && String.valueOf(response.get("respFrom")).equalsIgnoreCase("T")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SOVGOLDBOND");
                    intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    intent.putExtra("TRANCH_CLOSED", getErrorMessage());
                    intent.putExtra("PAN_NUM", String.valueOf(response.get("pan")));
                    startActivity(intent);
                } else {
                    showFinishMessageOnUi(getErrorMessage());
                }
            } else {
                // String.valueOf turns missing keys into the text "null", so the bond screen can
                // receive "null" in any of these extras; only investId defaults to "".
                String pan = String.valueOf(response.get("pan"));
                String emailId = String.valueOf(response.get("emailId"));
                String dob = String.valueOf(response.get("dob"));
                String gender = String.valueOf(response.get("applicantGender"));
                String category = String.valueOf(response.get("applicantCategory"));
                String totalGrams = String.valueOf(response.get("totalGrams"));
                String totalSgbGrams = String.valueOf(response.get("totalSGBGrams"));
                String trancheStartDate = String.valueOf(response.get("trancheStartDate"));
                String issuePrice = String.valueOf(response.get("issuePriceOnline"));
                String trancheEndDate = String.valueOf(response.get("trancheEndDate"));
                String trancheNo = String.valueOf(response.get("trancheNo"));
                String investId;
                if (response.containsKey("investId"))
                {
                    investId = String.valueOf(response.get("investId"));
                }
                else
                {
                    investId = "";
                }
                // The four lookup lists go into AppState before the screen opens, since the intent
                // carries only scalar values.
                AppState.setRelationList((JSONArray) response.get("relList"));
                AppState.setDepositList((JSONArray) response.get("depList"));
                AppState.setStateList((JSONArray) response.get("stateList"));
                AppState.setCountryList((JSONArray) response.get("countryList"));

                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "SOVGOLDBOND");
                intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                intent.putExtra("PAN_NUM", pan);
                intent.putExtra("EMAIL_ID", emailId);
                intent.putExtra("DOB", dob);
                intent.putExtra("GENDER", gender);
                intent.putExtra("CATEGORY", category);
                intent.putExtra("TOTALGRAMS", totalGrams);
                intent.putExtra("TRANCHESTARTDATE", trancheStartDate);
                intent.putExtra("ISSUEPRICEONLINE", issuePrice);
                intent.putExtra("TRANCHDUEDATE", trancheEndDate);
                intent.putExtra("TRANCHNUMBER", trancheNo);
                intent.putExtra("INVESTID", investId);
                intent.putExtra("TOTALSGBGRAMS", totalSgbGrams);
                intent.putExtra("CUST_ADDR1", address1);
                intent.putExtra("CUST_ADDR2", address2);
                intent.putExtra("CUST_ADDR3", city);
                intent.putExtra("CUST_STATE", addressState);
                intent.putExtra("CUST_PIN", pinCode);
                startActivityForResult(intent, AppConstants.RESULT_REQUEST_CODE);
            }
        } else if (method.equalsIgnoreCase("generateFinTxnOtp") && hasError()) {
            showErrorOnUi(getErrorMessage());
        }
    }

    public void loadServiceIcon()
    {
        try
        {
            // Derives a drawable name from the category. Worked example: "Mobile Postpaid" becomes
            // "mobile_postpaid", looked up as ic_mobile_postpaid.
            String iconName=billCategory.toLowerCase().replace(" ","_");
            int identifier=getContext().getResources().getIdentifier("drawable/ic_"+iconName,"drawable",getContext().getPackageName());
            // getIdentifier returns 0 when no such drawable exists, and the lock icon then keeps
            // its layout image.
            if(identifier>0)
            {
                lockIcon.setImageDrawable(getContext().getResources().getDrawable(identifier));
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showConfirmOnUi(final String msg) {
        try
        {
            // Skips the dialog when the fragment is detached or its activity is finishing, as a
            // dialog then has no valid window.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showConfirmDialog(msg));
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showChoiceDialog(final int position) {
        try
        {
            List<String> options = new ArrayList<>();
            // For drop-down fields the regex column holds the option list instead of a pattern:
            // options are split on "~", and each is "code|label" or a plain label. Worked example:
            // "01|Monthly~02|Yearly" shows Monthly and Yearly and maps Monthly to 01 and Yearly to
            // 02.
            String[] entries = validRegexes[position].split("~");
            for(int i=0;i<entries.length;i++)
            {
                // entries are either "code|label" or a plain label
                if(entries[i].contains("|"))
                {
                    String[] parts = entries[i].split("\\|");
                    options.add(parts[1]);
                    labelToCode.put(parts[1],parts[0]);
                }
                else
                {
                    options.add(entries[i]);
                }
            }

            // Options keep their order from the list, so the row number passed to onOptionSelected
            // indexes both optionLabels and options.
            final CharSequence[] optionLabels = (CharSequence[]) options.toArray(new CharSequence[options.size()]);
            // The shared selectedIndex marks the initially checked row, so a second drop-down
            // starts on the row last picked in another unless it was reset to 0 during form build.
            Dialog dialog = new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme).setTitle(labels[position])
                    .setPositiveButton("Cancel",  (di, which) -> onCancelDialog(di, which))
                    .setSingleChoiceItems(optionLabels, selectedIndex, (di, which) -> onOptionSelected(optionLabels, position, options, di, which))
                    .setCancelable(false).show();
            if(AppState.secureScreenEnabled)
            {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleOtpAction(String action) {
        // EDIT or MODIFY from the confirmation flow unlocks the fields locked by showDueList and
        // resets the amount box from amountRequired. Any other action is ignored.
        if(action.equalsIgnoreCase("EDIT") || action.equalsIgnoreCase("MODIFY"))
        {
            for(int i=0; i<inputCount; i++)
            {
                inputFields[i].setEnabled(true);
            }
            if(amountRequired)
            {
                amountLayout.setVisibility(View.VISIBLE);
                amountInput.setVisibility(View.VISIBLE);
                amountInput.setEnabled(true);
            }
            else
            {
                amountLayout.setVisibility(View.GONE);
                // When the biller takes no amount, the box is emptied as well as hidden so a
                // fetched amount is not sent later.
                amountInput.setText("");
                amountInput.setVisibility(View.GONE);
                amountInput.setEnabled(false);
            }
        }
    }

    public final void showPaymentResult(String status, String msg, JSONObject data) {
        // Both AppState flags are raised before the event goes out, for whatever screen handles
        // the result.
        AppState.paymentCompleted=true;
        AppState.sessionDataStale = true;
        boolean success = status.equalsIgnoreCase("S");
        String receiptPrefix = "";
        String title = "Successful!!";
        String receipt;
        if (success) {
            // Only a success with reply data gets a receipt: referenceNo, paymentMode and MESSAGE
            // joined by "#@#". Pending and failed results get an empty receipt.
            if (data!=null) {
                receipt = referenceNo + "#@#" + paymentMode + "#@#" + String.valueOf(data.get("MESSAGE"));
            } else {
                receipt = "";
            }
        }
        else {
            title = status.equalsIgnoreCase("P") ? "Payment in progress!" : "Sorry Try Again!";
            receipt = "";
        }
        // The receipt string starts with "BBPS_TRF" for BBPS payments and with "" otherwise.
        // Worked example: BBPS, reference R1, mode 4, MESSAGE M gives "BBPS_TRF#@#R1#@#4#@#M", and
        // a failed non-BBPS payment gives "#@#".
        String receiptType = isBbps ? "BBPS_TRF" : receiptPrefix;
        logPaymentEvent(status);
        // Posted sticky after the analytics event, with Boolean.FALSE and a null last argument.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, title, msg, confirmRows, Boolean.FALSE, receiptType + "#@#" + receipt, null));
    }

    public final void onContactPicked(Intent intent) {
        try {
            Uri data = intent.getData();
            // The cursor is closed by try-with-resources. An empty result or a null URI throws and
            // the catch below records it, so the form is not rebuilt.
            try (Cursor cursor = getContext().getContentResolver().query(data, null, null, null, null)) {
                cursor.moveToFirst();
                getContext().getContentResolver();
                // "data1" and "display_name" are the ContactsContract column names for the phone
                // number and the contact's display name.
                int numberIndex = cursor.getColumnIndex("data1");
                int nameIndex = cursor.getColumnIndex("display_name");
                String number = cursor.getString(numberIndex).replaceAll("\\D", "");
                cursor.getString(nameIndex);
                // keep only the last ten digits of the number
                pendingValues = number.length() > 10 ? number.substring(number.length() - 10, number.length()) : number;
            }
            // The number is one value, so the rebuild only prefills it when the form has exactly
            // one field. Worked example: "+1 (555) 010-0199" becomes digits "15550100199", trimmed
            // to "5550100199".
            buildBillForm();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String,String> infoMap) {
        // Once the balance row is showing, an account change only refreshes the balance. Before
        // that, this is the start of the first-load chain.
        if(balanceLayout.getVisibility()==View.VISIBLE)
        {
            validateAndSend("getAccountBalance");
        }
        else
        {
            // A biller passed in the arguments is put in place here, and billerSelected makes
            // showBalance request its details later in the chain.
            if(getArguments().containsKey("BILL_NAME") && getArguments().containsKey("BILL_CODE")
                    && getArguments().getString("BILL_NAME")!=null)
            {
                billerSelected=true;
                billerCode=getArguments().getString("BILL_CODE");
                billerInput.setText(getArguments().getString("BILL_NAME"));
                paramNames="";
                fetchButton.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.GONE);
                amountInput.setVisibility(View.GONE);
                autoRegisterCheck.setVisibility(View.GONE);
                proceedButton.setVisibility(View.GONE);
            }
            // Starts the chain: recent transactions, then balance, then biller details when a
            // biller or values are waiting.
            validateAndSend("bpRecentTransactions");
        }
    }

    @Override
    public void onAction(String action, String value) {
        // Cleared for every action so a new biller's labels are not appended to the old ones.
        paramNames="";
        if(action.equalsIgnoreCase("REPEAT"))
        {
            // The value is the card position the adapter put in its tag, an index into
            // recentTransactions.
            int position=Integer.parseInt(value);
            // A repeat reuses the biller name, biller id and authenticator values from the history
            // entry; the values become pendingValues and fill the form once biller details load.
            if(!recentTransactions.get(position).getMode().equalsIgnoreCase("N"))
            {
                billerInput.setText(recentTransactions.get(position).getIssuerCode());
                billerCode=recentTransactions.get(position).getBankName();
                pendingValues=recentTransactions.get(position).getJsonBody();
                fetchButton.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.GONE);
                amountInput.setVisibility(View.GONE);
                autoRegisterCheck.setVisibility(View.GONE);
                proceedButton.setVisibility(View.GONE);
                validateAndSend("billdeskindservicedetails");
            }
            else
            {
                showErrorOnUi(recentTransactions.get(position).getNote());
            }
        }
        else if(action.equalsIgnoreCase("VIEW_DTL"))
        {
            // The adapter passes the entry's bank reference; with cbsRefNum set,
            // bpRecentTransactions fetches that one transaction.
            cbsRefNum=value;
            validateAndSend("bpRecentTransactions");
        }
        else if(action.equalsIgnoreCase("OPEN_URL"))
        {
            openImageViewer(value);
        }
        else if(action.equalsIgnoreCase("OPEN_SERVICE"))
        {
            // When AppState.getMpinSetupFlag() is "Y", the set-MPIN prompt is shown instead of opening
            // any service.
            if(AppState.getMpinSetupFlag().equalsIgnoreCase("Y"))
            {
                showSetMpinOnUi();
            }
            else
            {
                buildMenuItems();
                try
                {
                    // Worked example: "BILL_PAY_Mobile_Postpaid" loses "BILL_PAY" to give
                    // "_Mobile_Postpaid", then underscores become spaces and trim gives "Mobile
                    // Postpaid", which is then matched against item titles.
                    if(value.startsWith("BILL_PAY_"))
                    {
                        value=value.replace("BILL_PAY","").replace("_"," ").trim();
                    }
                    // Each menu item is matched first by code (getCode) and then by title
                    // (getTitle). A title match opens the bill-pay screen for that
                    // category. With no match the method returns and nothing opens.
                    for(int i=0;i<menuItems.size();i++)
                    {
                        ServiceItem item=menuItems.get(i);
                        if(value.equals(item.getCode()))
                        {
                            // MOBILE_PAY, MUTUAL_FUND, GOLDRENEWREQ, SOVGOLDBOND and FATCA need
                            // special handling; other matched codes open PostLanding with the code
                            // as the screen to open.
                            if(value.equalsIgnoreCase("MOBILE_PAY"))
                            {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", item.getTitle());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                getActivity().finish();
                                return;
                            }
                            if(value.equalsIgnoreCase("MUTUAL_FUND"))
                            {
                                validateAndSend("chkMoneybloomSrvcAvail");
                                return;
                            }
                            if(value.equalsIgnoreCase("GOLDRENEWREQ"))
                            {
                                validateAndSend("getGoldRenewAcntList");
                                return;
                            }
                            if(value.equalsIgnoreCase("SOVGOLDBOND"))
                            {
                                validateAndSend("getCustBasicdtls");
                                return;
                            }
                            if(value.equalsIgnoreCase("FATCA"))
                            {
                                // FATCA only opens when hasNreAccount returns true; otherwise a
                                // message is shown and this screen stays.
                                if(!hasNreAccount())
                                {
                                    showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "FATCA");
                                intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                intent.putExtra("ACNT_NUMBER", "");
                                startActivity(intent);
                                getActivity().finish();
                                return;
                            }
                            // Every path that opens another screen finishes this activity and
                            // returns at once, so later menu items are not checked.
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", value);
                            intent.putExtra("TITLE", item.getTitle());
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }
                        // A title match opens the generic bill pay flow with that title as its
                        // category.
                        if(value.equals(item.getTitle()))
                        {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", item.getTitle());
                            intent.putExtra("BILL_CATEGORY", item.getTitle());
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }
                    }
                    return;
                }
                catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK; cancelled pickers change nothing.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_RECENT)) {
            paramNames = "";
            // DATA is the row position as a string, parsed as an index into billTransactions as
            // filled by the full-history reply.
            int position = Integer.parseInt(data.getStringExtra("DATA"));
            billerInput.setText(billTransactions.get(position).getBillerName());
            billerCode = billTransactions.get(position).getBillerId();
            pendingValues = billTransactions.get(position).getCustomerCode();
            fetchButton.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.GONE);
            amountInput.setVisibility(View.GONE);
            autoRegisterCheck.setVisibility(View.GONE);
            proceedButton.setVisibility(View.GONE);
            validateAndSend("billdeskindservicedetails");
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_BILLER)) {
            paramNames = "";
            // SELECT_BILLER is "name|code"; the name fills the field and the code goes out as
            // SERVCODE in the details request.
            String[] parts = data.getStringExtra("SELECT_BILLER").split("\\|");
            billerInput.setText(parts[0]);
            billerCode = parts[1];
            fetchButton.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.GONE);
            amountInput.setVisibility(View.GONE);
            autoRegisterCheck.setVisibility(View.GONE);
            proceedButton.setVisibility(View.GONE);
            validateAndSend("billdeskindservicedetails");
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_STATE)) {
            // SELECT_STATE is "label|code"; the code is sent as BILLS_STATE in the next
            // first-level biller request.
            String[] parts = data.getStringExtra("SELECT_STATE").split("\\|");
            stateInput.setText(parts[0]);
            stateCode = parts[1];
            // A new state clears values carried over from before, and the buttons return to the
            // fetch state.
            pendingValues = "";
            fetchButton.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.GONE);
            amountInput.setVisibility(View.GONE);
            autoRegisterCheck.setVisibility(View.GONE);
            proceedButton.setVisibility(View.GONE);
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CONTACT)) {
            onContactPicked(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_bill_pay, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the grant results to PermissionManager, which calls the handler registered in
        // onContactIconTouch.
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because these arrays are static, clearing them stops them from holding views of this
        // destroyed fragment.
        inputFields = null;
        debitSpinners = null;
        secondaryInputs = null;
        inputIcons = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the investment screen triggers normalizeWMSSession once; the time is
        // refreshed first.
        if (wmsPending) {
            wmsPending = false;
            AppState.lastActivityTime = Calendar.getInstance();
            validateAndSend("normalizeWMSSession");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Must be set before the adapters below are built, since both get it as their listener.
        callback=this;
        // SERVICE_CODE and BILL_CATEGORY are read without a null check, and billCategory is
        // compared further down, so the arguments must carry BILL_CATEGORY.
        serviceCode= getArguments().getString("SERVICE_CODE");
        billCategory=getArguments().getString("BILL_CATEGORY");
        ((TextView) view.findViewById(R.id.lblscreen_title)).setTypeface(AppState.titleFont);
        ((TextView) view.findViewById(R.id.lblbbps_title)).setTypeface(AppState.titleFont);
        noteLabel=view.findViewById(R.id.lblnote);
        noteLabel.setTypeface(AppState.labelFont);
        noteLabel.setVisibility(View.GONE);
        viewAllLabel=view.findViewById(R.id.viewall);
        viewAllLabel.setTypeface(AppState.linkFont);
        viewAllLayout=view.findViewById(R.id.layoutViewAll);
        logoLayout=view.findViewById(R.id.bbpsLogoLayout);
        historyContainer=view.findViewById(R.id.historyLayout);
        historyContainer.setVisibility(View.GONE);
        historyList=view.findViewById(R.id.rechargeHistory);
        historyList.setHasFixedSize(true);
        // The adapter holds recentTransactions itself, which is why later refreshes refill that
        // list in place.
        historyAdapter=new BillHistoryAdapter(recentTransactions, callback,getActivity());
        historyLayoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
        historyList.setLayoutManager(historyLayoutManager);
        historyList.setAdapter(historyAdapter);
        historyLabel=view.findViewById(R.id.lblhistory);
        historyLabel.setTypeface(AppState.linkFont);
        stateLayout=view.findViewById(R.id.lblState);
        stateLayout.setTypeface(AppState.labelFont);
        stateLayout.setVisibility(View.GONE);
        billerLayout=view.findViewById(R.id.lblBiller);
        billerLayout.setTypeface(AppState.labelFont);
        stateInput=view.findViewById(R.id.edt_state);
        billerInput=view.findViewById(R.id.edt_biller);
        dynamicLayout=view.findViewById(R.id.dynamic_layout);
        dynamicLayout.setVisibility(View.GONE);
        dynamicLayout.removeAllViews();
        amountLayout=view.findViewById(R.id.amount);
        amountLayout.setVisibility(View.GONE);
        amountInput=view.findViewById(R.id.edt_amount);
        amountInput.setVisibility(View.GONE);
        debitAccountInput=view.findViewById(R.id.edt_debitAc);
        debitLayout=view.findViewById(R.id.debitAc);
        debitLayout.setTypeface(AppState.labelFont);
        balanceLayout=view.findViewById(R.id.balanceLayout);
        balanceLabel=view.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.titleFont);
        balanceValue=view.findViewById(R.id.avlbalance);
        balanceValue.setTypeface(AppState.valueFont);
        autoRegisterCheck=view.findViewById(R.id.billpayAutoReg);
        autoRegisterCheck.setTypeface(AppState.labelFont);
        autoRegisterCheck.setVisibility(View.GONE);
        proceedButton=view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.labelFont);
        fetchButton=view.findViewById(R.id.btn_fetchbill);
        fetchButton.setTypeface(AppState.labelFont);
        ArrayList<LanguageOption> promoImages=getPromoImages("BILL_PAY","TOP");
        if(promoImages.size() >0)
        {
            BannerPagerAdapter bannerAdapter=new BannerPagerAdapter(getActivity(),promoImages,"BIG",callback);
            adPager=view.findViewById(R.id.adViewPager);
            adPager.setAdapter(bannerAdapter);
            adIndicator=view.findViewById(R.id.indicator);
            adIndicator.setViewPager(adPager);
        }
        else
        {
            RelativeLayout adLayout=view.findViewById(R.id.advLayout);
            adLayout.setVisibility(View.GONE);
        }
        viewAllLayout.setOnClickListener(this::showMoreDialog);
        // Without a key listener the state and biller fields take no typing, so touches alone
        // drive them.
        stateInput.setKeyListener(null);
        stateInput.setOnTouchListener(this::onStateFieldTouch);
        stateInput.setOnFocusChangeListener(BillPayFragment::onStateFocusChange);
        billerInput.setKeyListener(null);
        billerInput.setOnTouchListener(this::onBillerFieldTouch);
        billerInput.setOnFocusChangeListener(BillPayFragment::onBillerFocusChange);
        fetchButton.setOnClickListener(this::onFetchClick);
        proceedButton.setOnClickListener(this::onProceedClick);
        mobileCategoryLayout=view.findViewById(R.id.mobileCategory);
        prepaidCard=view.findViewById(R.id.prepaidCardView);
        postpaidCard=view.findViewById(R.id.postpaidCardView);
        prepaidLayout=view.findViewById(R.id.prepaidLayout);
        postpaidLayout=view.findViewById(R.id.postpaidLayout);
        prepaidLabel=view.findViewById(R.id.prepaid);
        prepaidLabel.setTypeface(AppState.labelFont);
        postpaidLabel=view.findViewById(R.id.postpaid);
        postpaidLabel.setTypeface(AppState.labelFont);
        prepaidIcon=view.findViewById(R.id.prepaidIcon);
        postpaidIcon=view.findViewById(R.id.postpaidIcon);
        promoMessage=view.findViewById(R.id.promo_msg);
        promoMessage.setTypeface(AppState.smallFont);
        promoSwitch=view.findViewById(R.id.promoSwitch);
        promoLayout=view.findViewById(R.id.promo);
        promoInput=view.findViewById(R.id.edt_promo);
        promoApplyLayout=view.findViewById(R.id.promoApplyLayout);
        promoSwitch.setOnCheckedChangeListener(this::onPromoSwitchChanged);
        prepaidCard.setOnClickListener(this::onPrepaidClick);
        postpaidCard.setOnClickListener(this::selectPostpaid);
        // The prepaid and postpaid tabs appear only for the "Mobile Postpaid" category.
        if(billCategory.equalsIgnoreCase("Mobile Postpaid"))
        {
            mobileCategoryLayout.setVisibility(View.VISIBLE);
        }
        lockIcon=view.findViewById(R.id.imgLock);
        loadServiceIcon();
        Spinner debitSpinner=view.findViewById(R.id.debitSpinner);
        // SELECTED_ACC is optional; "" is passed when it is absent.
        String selectedAccount=getArguments().containsKey("SELECTED_ACC") ? getArguments().getString("SELECTED_ACC") : "";
        setupCcaAccountSpinner(debitLayout,debitAccountInput,debitSpinner,selectedAccount);
        // A "DB" argument is "name|code|values", where values are "~"-joined field values. They
        // only take effect once the first-load chain reaches the biller details, as non-empty
        // pendingValues.
        if(getArguments().containsKey("DB"))
        {
            String[] parts=getArguments().getString("DB").split("\\|");
            billerInput.setText(parts[0]);
            billerCode=parts[1];
            pendingValues=parts[2];
        }
    }

    public void buildBillForm() {
        // Starts afresh for each build, since field labels are appended below.
        paramNames = "";
        // serviceData must already hold the details reply; SERVICEHEADER and SERVICEPAYMENT are
        // read without null checks.
        JSONArray headers = (JSONArray) serviceData.get("SERVICEHEADER");
        int headerCount = headers.size();
        serviceCount = headerCount;
        currentIndex = 0;
        serviceNames = new String[headerCount];
        minAmounts = new String[headerCount];
        serviceCodes = new String[headerCount];
        nickNames = new String[headerCount];
        addresses = new String[headerCount];
        Iterator headerIterator = headers.iterator();
        // only the first service header is read
        if (headerIterator.hasNext()) {
            JSONObject header = (JSONObject) headerIterator.next();
            serviceNames[currentIndex] = header.get("BILLS_SERVICE_NAME").toString().trim();
            minAmounts[currentIndex] = header.get("BILLS_PAY_MIN_AMOUNT").toString().trim();
            serviceCodes[currentIndex] = header.get("BILLS_SERVICE_CODE").toString().trim();
            nickNames[currentIndex] = header.get("BILLS_NICK_NAME").toString().trim();
            addresses[currentIndex] = header.get("BILLS_PAY_ADDRESS1").toString().trim();
            fetchMode = header.get("BILLS_FETCH_N_PAY").toString().trim();
            // "RP" ends the build with a message and leaves the earlier form and arrays as they
            // were.
            if (fetchMode.equalsIgnoreCase("RP")) {
                showFinishMessageOnUi("Pay Using Due Bills!");
                return;
            }
            // Uses case-sensitive equals, so only "Y" shows the amount box before the bill is
            // fetched.
            if (header.containsKey("BILLS_ACC_AMT_FRONT") && header.get("BILLS_ACC_AMT_FRONT").toString().equals("Y")) {
                amountRequired = true;
                amountLayout.setVisibility(View.VISIBLE);
                amountInput.setVisibility(View.VISIBLE);
                amountInput.setEnabled(true);
            } else {
                amountRequired = false;
                amountLayout.setVisibility(View.GONE);
                amountInput.setVisibility(View.GONE);
                amountInput.setEnabled(false);
            }
            if (currentIndex == 0) {
                // Minimum and maximum are replaced only when the header gives non-empty values,
                // otherwise the previous values stay.
                if (header.containsKey("BILLS_PAY_MIN_AMOUNT")
                        && !header.get("BILLS_PAY_MIN_AMOUNT").toString().trim().equalsIgnoreCase("")) {
                    minAmount = header.get("BILLS_PAY_MIN_AMOUNT").toString();
                }
                if (header.containsKey("BILLS_PAY_MAX_AMOUNT")
                        && !header.get("BILLS_PAY_MAX_AMOUNT").toString().trim().equalsIgnoreCase("")) {
                    maxAmount = header.get("BILLS_PAY_MAX_AMOUNT").toString();
                }
            }
            currentIndex++;
        }

        // One field per SERVICEPAYMENT entry. The arrays are replaced, not reused, so their length
        // always equals inputCount for the current biller.
        JSONArray payments = (JSONArray) serviceData.get("SERVICEPAYMENT");
        int paymentCount = payments.size();
        inputCount = paymentCount;
        currentIndex = 0;
        inputFields = null;
        debitSpinners = null;
        secondaryInputs = null;
        inputIcons = null;
        inputFields = new CustomEditText[paymentCount];
        debitSpinners = new Spinner[paymentCount];
        secondaryInputs = new CustomEditText[paymentCount];
        inputIcons = new ImageView[paymentCount];
        inputTypes = null;
        validRegexes = null;
        labels = null;
        fieldNames = null;
        remarks = null;
        encryptedFlags = null;
        inputTypes = new String[paymentCount];
        validRegexes = new String[paymentCount];
        labels = new String[paymentCount];
        fieldNames = new String[paymentCount];
        remarks = new String[paymentCount];
        encryptedFlags = new String[paymentCount];
        dynamicLayout.removeAllViews();
        // Each field gets an ID one higher than the last, so IDs are distinct within one form.
        int viewId = 123468;
        LinearLayout formLayout = new LinearLayout(getActivity());
        formLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        formLayout.setOrientation(LinearLayout.VERTICAL);
        Iterator paymentIterator = payments.iterator();
        // fieldPosition and currentIndex both advance once per entry, so inside the loop they hold
        // the same value and the two index forms read the same slot.
        int fieldPosition = -1;
        while (paymentIterator.hasNext()) {
            JSONObject payment = (JSONObject) paymentIterator.next();
            inputTypes[currentIndex] = payment.get("BILLS_INPUT_TYPE").toString().trim();
            validRegexes[currentIndex] = payment.get("BILLS_VALID_REGEX").toString().trim();
            labels[currentIndex] = payment.get("BILLS_DISPLAY_LABEL").toString().trim();
            fieldNames[currentIndex] = payment.get("BILLS_FIELD_NAME").toString().trim();
            remarks[currentIndex] = payment.get("BILLS_REMARKS").toString().trim();
            // When several entries carry BILLS_ENCRYPTED, encryptedFlag ends up with the last
            // one's state. encryptedFlags stays null for entries without the key.
            if (payment.containsKey("BILLS_ENCRYPTED")) {
                if (payment.get("BILLS_ENCRYPTED").toString().trim().equalsIgnoreCase("Y")) {
                    encryptedFlag = true;
                } else {
                    encryptedFlag = false;
                }
                encryptedFlags[currentIndex] = payment.get("BILLS_ENCRYPTED").toString().trim();
            }
            // Worked example: labels "Consumer Number" then "Mobile Number" give "Consumer
            // Number|Mobile Number".
            if (!paramNames.equals("")) {
                paramNames = paramNames + "|" + labels[currentIndex];
            } else {
                paramNames = labels[currentIndex];
            }
            fieldPosition++;
            viewId++;
            try {
                // Types 1 to 4 get a text field; any other type gets no view and its inputFields
                // slot stays null.
                if (inputTypes[currentIndex].equalsIgnoreCase("1") || inputTypes[currentIndex].equalsIgnoreCase("2")
                        || inputTypes[currentIndex].equalsIgnoreCase("3") || inputTypes[currentIndex].equalsIgnoreCase("4")) {
                    LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    inputFields[fieldPosition] = new CustomEditText(getContext());
                    inputFields[fieldPosition].setLayoutParams(fieldParams);
                    inputFields[fieldPosition].setSingleLine();
                    inputFields[fieldPosition].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    inputFields[fieldPosition].setId(viewId);
                    if (fieldPosition == 0) {
                        inputFields[fieldPosition].requestFocus();
                    }
                    // Type 1 keeps the field's default input type, type 2 takes numbers with a
                    // decimal point, and types 3 and 4 take plain text.
                    if (!inputTypes[fieldPosition].equalsIgnoreCase("1")) {
                        if (inputTypes[fieldPosition].equalsIgnoreCase("2")) {
                            inputFields[fieldPosition].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else {
                            inputFields[fieldPosition].setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    }
                    inputFields[fieldPosition].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                    if (!inputTypes[currentIndex].equalsIgnoreCase("1") && !inputTypes[currentIndex].equalsIgnoreCase("2")
                            && !inputTypes[currentIndex].equalsIgnoreCase("3")) {
                        // type 4 is a drop-down list
                        selectedIndex = 0;
                        inputFields[fieldPosition].setKeyListener(null);
                        inputFields[fieldPosition].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_down, 0);
                        inputFields[fieldPosition].setTag(fieldPosition);
                        inputFields[fieldPosition].setOnTouchListener(this::onDropdownTouch);
                    } else {
                        // Only fields labelled exactly "Mobile Number" or "Customer Mobile
                        // Number", ignoring case, show the contacts icon, though every free-text
                        // field gets the touch listener that looks for it.
                        if (labels[currentIndex].equalsIgnoreCase("Mobile Number")
                                || labels[currentIndex].equalsIgnoreCase("Customer Mobile Number")) {
                            inputFields[fieldPosition].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_contacts, 0);
                        }
                        inputFields[fieldPosition].setTag(fieldPosition);
                        // Free-text fields also get a watcher that returns the screen to the fetch
                        // state on any edit, and regex checks on IME action and focus loss.
                        inputFields[fieldPosition].setOnTouchListener(this::onContactIconTouch);
                        inputFields[fieldPosition].addTextChangedListener(new FieldVisibilityWatcher("dynamic_edit"));
                        inputFields[fieldPosition].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputFields[fieldPosition].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // On search, done or next, a non-empty value that fails its regex
                                // shows a message and returns true, which keeps focus in the
                                // field.
                                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                                    String tag = v.getTag().toString();
                                    int position;
                                    if (tag != null) {
                                        position = Integer.parseInt(tag);
                                    } else {
                                        position = 0;
                                    }
                                    try {
                                        String regex = validRegexes[position];
                                        String text = inputFields[position].getText().toString();
                                        // Empty text passes here as it does on focus loss;
                                        // emptiness is only caught by the fetch check.
                                        if (!Pattern.compile(regex).matcher(text).matches()
                                                && !inputFields[position].getText().toString().equalsIgnoreCase("")) {
                                            showEditTextMessageOnUi("Please check " + labels[position], inputFields[position]);
                                            return true;
                                        }
                                    }
                                    catch (Exception e) {
                                        showEditTextMessageOnUi("Please check " + labels[position], inputFields[position]);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                        inputFields[fieldPosition].setOnFocusChangeListener(this::validateOnFocusLost);
                    }
                    // Each field sits in its own outlined TextInputLayout with the label as hint
                    // and a 60 pixel top margin.
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 60, 0, 0);
                    TextInputLayout fieldLayout = new TextInputLayout(getActivity(), null,
                            R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
                    fieldLayout.setHint(labels[currentIndex]);
                    fieldLayout.setBoxBackgroundColor(getResources().getColor(R.color.edit_textbg));
                    // Helper text, taken from BILLS_REMARKS, shows under free-text fields only,
                    // not drop-downs.
                    if (inputTypes[currentIndex].equalsIgnoreCase("1") || inputTypes[currentIndex].equalsIgnoreCase("2") || inputTypes[currentIndex].equalsIgnoreCase("3")) {
                        fieldLayout.setHelperText(remarks[currentIndex]);
                    }
                    fieldLayout.setLayoutParams(layoutParams);
                    fieldLayout.addView(inputFields[fieldPosition], fieldParams);
                    formLayout.addView(fieldLayout);
                }
            } catch (Exception e) {
            }
            // Advances even when building this entry threw, so later entries still line up with
            // their array slots.
            currentIndex++;
        }
        dynamicLayout.addView(formLayout);
        dynamicLayout.setVisibility(View.VISIBLE);
        // Prefill only happens when the count of "~"-separated values equals the field count.
        // Worked example: "123~ABC" fills two fields; "123~" splits to one value, as Java drops
        // trailing empty strings, so a two-field form stays empty.
        String values = pendingValues;
        if (values != null && !values.equalsIgnoreCase("")) {
            String[] parts = pendingValues.split("~");
            if (inputCount == parts.length) {
                for (int i = 0; i < parts.length; i++) {
                    inputFields[i].setText(parts[i]);
                }
            }
        }
        // Cleared either way, so the values are used at most once and do not trigger another
        // details load from showBalance.
        pendingValues = "";
    }

    public final void buildConfirmData() {
        // Rebuilt from scratch each time; the From row with the debit account and its hint comes
        // first.
        confirmRows.clear();
        HashMap<String, String> fromRow = new HashMap<>();
        fromRow.put("LABEL", getResources().getString(R.string.from));
        fromRow.put("VALUE", String.valueOf(debitAccountInput.getText()));
        fromRow.put("HINT", String.valueOf(debitLayout.getHint()));
        confirmRows.add(fromRow);
        // BBPS payments show the full fetched bill: fixed rows, then the field rows, then charge
        // and amount rows. Empty text fields show "NA", while fields the due list filled with "NA"
        // already show it.
        if (isBbps) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.biller_id));
            row.put("VALUE", billerId);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bill_date));
            row.put("VALUE", !billDate.equalsIgnoreCase("") ? billDate : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bills_due_date));
            row.put("VALUE", !dueDate.equalsIgnoreCase("") ? dueDate : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bill_amount));
            row.put("VALUE", billAmount);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.min_amount_due));
            row.put("VALUE", !minAmountDue.equalsIgnoreCase("") ? minAmountDue : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.custname));
            row.put("VALUE", !customerName.equalsIgnoreCase("") ? customerName : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.biller_name));
            row.put("VALUE", billerName);
            confirmRows.add(row);
            // For "OP", rows come from the form fields; otherwise from the fetched labels and
            // values paired by position.
            if (fetchMode.equalsIgnoreCase("OP")) {
                for (int i = 0; i < inputCount; i++) {
                    HashMap<String, String> fieldRow = new HashMap<>();
                    fieldRow.put("LABEL", labels[i]);
                    if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")
                            || inputTypes[i].equalsIgnoreCase("4")) {
                        fieldRow.put("VALUE", String.valueOf(inputFields[i].getText()));
                    }
                    confirmRows.add(fieldRow);
                }
            } else {
                // Both strings are split on "!" and paired by index, and the value count sets the
                // row count. Worked example: "Consumer No!Name" with "123!Ann" gives two rows.
                String[] names = displayLabels.split("!");
                String[] values = authPayDetails.split("!");
                for (int i = 0; i < values.length; i++) {
                    HashMap<String, String> fieldRow = new HashMap<>();
                    fieldRow.put("LABEL", names[i]);
                    fieldRow.put("VALUE", values[i]);
                    confirmRows.add(fieldRow);
                }
            }
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bill_id));
            row.put("VALUE", !billId.equalsIgnoreCase("") ? billId : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.lblmvisa_payment_13));
            row.put("VALUE", !billNumber.equalsIgnoreCase("") ? billNumber : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bill_period));
            row.put("VALUE", !billPeriod.equalsIgnoreCase("") ? billPeriod : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.cust_conv_fee));
            row.put("VALUE", custConvFee);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.early_pay_discount));
            row.put("VALUE", earlyDiscount);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.cou_conv_fee));
            row.put("VALUE", couConvFee);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bills_early_due_date));
            row.put("VALUE", !earlyDueDate.equalsIgnoreCase("") ? earlyDueDate : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.early_pay_date));
            row.put("VALUE", !earlyPayDate.equalsIgnoreCase("") ? earlyPayDate : "NA");
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bills_due_dayes_before));
            row.put("VALUE", dueDaysBefore);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bills_acc_amount));
            row.put("VALUE", accountAmount);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.net_bill_amount));
            row.put("VALUE", netBillAmount);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.bou_convenience_fee));
            row.put("VALUE", bouConvFee);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.early_payment_amount));
            row.put("VALUE", earlyBillAmount);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.late_payment_charges));
            row.put("VALUE", latePaymentCharges);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.late_payment_amount));
            row.put("VALUE", lateFeeAmount);
            confirmRows.add(row);
            row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.total_debit_amount));
            row.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
            confirmRows.add(row);
        } else {
            // Non-BBPS rows: for "OP", form fields in order, with a card number field shown as a
            // biller name row followed by a masked card row; otherwise every label with its field
            // text.
            if (fetchMode.equalsIgnoreCase("OP")) {
                for (int i = 0; i < inputCount; i++) {
                    // Any label containing "CARD NUMBER", ignoring case, takes the masked path.
                    if (labels[i].toUpperCase().contains("CARD NUMBER")) {
                        HashMap<String, String> nameRow = new HashMap<>();
                        nameRow.put("LABEL", getResources().getString(R.string.biller_name));
                        nameRow.put("VALUE", String.valueOf(billerInput.getText()));
                        confirmRows.add(nameRow);
                        HashMap<String, String> cardRow = new HashMap<>();
                        cardRow.put("LABEL", getResources().getString(R.string.card_number));
                        if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")
                                || inputTypes[i].equalsIgnoreCase("4")) {
                            // Twelve X characters then the last four characters. Worked example:
                            // "4111111111111111" shows as "XXXXXXXXXXXX1111".
                            cardRow.put("VALUE",
                                    "XXXXXXXXXXXX"
                                    + String.valueOf(inputFields[i].getText()).substring(inputFields[i].getText().length() - 4));
                        }
                        confirmRows.add(cardRow);
                    } else {
                        HashMap<String, String> fieldRow = new HashMap<>();
                        fieldRow.put("LABEL", labels[i]);
                        if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")
                                || inputTypes[i].equalsIgnoreCase("4")) {
                            fieldRow.put("VALUE", String.valueOf(inputFields[i].getText()));
                        }
                        confirmRows.add(fieldRow);
                    }
                }
            } else {
                for (int i = 0; i < labels.length; i++) {
                    HashMap<String, String> fieldRow = new HashMap<>();
                    fieldRow.put("LABEL", labels[i]);
                    fieldRow.put("VALUE", String.valueOf(inputFields[i].getText()));
                    confirmRows.add(fieldRow);
                }
            }
            HashMap<String, String> amountRow = new HashMap<>();
            amountRow.put("LABEL", getResources().getString(R.string.amount));
            amountRow.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
            // Only this amount row carries AMT set to "1".
            amountRow.put("AMT", "1");
            confirmRows.add(amountRow);
        }
    }

    public final void parseMessageRows(JSONObject response) {
        // Replaces the confirmation rows, so the result event carries the server's receipt rows
        // instead.
        confirmRows.clear();
        // MESSAGE holds "label@@@label~value@@@value"
        String[] sections = ((String) response.get("MESSAGE")).split("~");
        String[] rowLabels = sections[0].split("@@@");
        String[] rowValues = sections[1].split("@@@");
        // The value count sets the row count; labels past the last value are dropped. Worked
        // example: "Ref@@@~R1@@@Done" gives labels [Ref] and values [R1, Done], so row 0 is LABEL
        // Ref with VALUE R1 and row 1 is MSG Done.
        for (int i = 0; i < rowValues.length; i++) {
            try {
                HashMap<String, String> row = new HashMap<>();
                row.clear();
                if (rowLabels.length > i) {
                    String label = rowLabels[i];
                    if (label != null && !label.equalsIgnoreCase("")) {
                        row.put("LABEL", rowLabels[i]);
                    }
                }
                // A row with a label takes VALUE; a row without one turns its value into a MSG
                // line.
                if (row.containsKey("LABEL")) {
                    if (rowValues.length > i) {
                        String value = rowValues[i];
                        if (value != null && !value.equalsIgnoreCase("")) {
                            row.put("VALUE", rowValues[i]);
                        }
                    }
                } else if (rowValues.length > i) {
                    String value = rowValues[i];
                    if (value != null && !value.equalsIgnoreCase("")) {
                        row.put("MSG", rowValues[i]);
                    }
                }
                // Rows with neither a label nor a value are left out.
                if (row.size() > 0) {
                    confirmRows.add(row);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void showErrorFromBackground(final String msg) {
        try
        {
            // Posts the dialog to the UI thread; a detached fragment makes getActivity null and
            // the exception is recorded.
            getActivity().runOnUiThread(() -> showErrorDialog(msg));
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public JSONObject addRequestParams(String method, JSONObject request) {
        String deviceIp = NetworkUtils.getIpAddress(true);
        String authValues = "";
        // Fills the request for each method name validateAndSend lets through; methods not listed
        // here get the request back unchanged.
        if (deviceIp == null || deviceIp.trim().equalsIgnoreCase("")) {
            deviceIp = "0.0.0.0";
        }
        if (method.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are removed from the shown account number before sending.
            request.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (method.equalsIgnoreCase("billdeskindservicedetails")) {
            // SERVCODE is the biller code picked, repeated or passed in arguments.
            request.put("SERVICEMODE", "2");
            request.put("SERVCODE", billerCode);
        } else if (method.equalsIgnoreCase("getBillDeskStates")) {
            request.put("CATCODE", billCategory);
        } else if (method.equalsIgnoreCase("billdesk1stlevelServices")) {
            request.put("METHOD_NAME", "billdesk1stlevelServices");
            request.put("BILLS_TYPE", "1,2,3,4");
            request.put("CATCODE", billCategory);
            request.put("BILLS_STATE", stateCode);
        } else if (method.equalsIgnoreCase("bpInstaPayFetchNew")) {
            request.put("DEVICEIP", deviceIp);
            request.put("ADD_VALUE", addValue);
            request.put("ADD_PARAM", addParam);
            request.put("BILLFETCHPAY", fetchMode);
            // The amount box is only sent when the biller takes an amount before fetching;
            // otherwise BILL_AMOUNT is "".
            if (amountRequired) {
                request.put("BILL_AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            } else {
                request.put("BILL_AMOUNT", "");
            }
            // Worked example for BBPS: fields "123" and "ABC" give AUTH_DTLS "123~ABC". A slot
            // whose type is not 1 to 4 still adds its "~", leaving an empty value.
            if (isBbps) {
                for (int i = 0; i < inputCount; i++) {
                    if (i > 0) {
                        authValues = authValues + "~";
                    }
                    if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")
                            || inputTypes[i].equalsIgnoreCase("4")) {
                        authValues = authValues + String.valueOf(inputFields[i].getText()).trim();
                    }
                }
            } else {
                for (int i = 0; i < inputCount; i++) {
                    if (i > 0) {
                        authValues = authValues + "~";
                    }
                    if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")
                            || inputTypes[i].equalsIgnoreCase("4")) {
                        // Non-BBPS differs only when the first field's label contains "CARD
                        // NUMBER": that value is masked to twelve X characters and its last four.
                        authValues = i == 0 && labels[i].toUpperCase().contains("CARD NUMBER")
                                ? authValues + "XXXXXXXXXXXX"
                                + String.valueOf(inputFields[i].getText()).substring(inputFields[i].getText().length() - 4)
                                : authValues + String.valueOf(inputFields[i].getText()).trim();
                    }
                }
            }
            // BILLID carries the biller code and PARAM_NAME the "|"-joined labels from the form
            // build.
            request.put("AUTH_DTLS", authValues);
            request.put("BILLID", billerCode);
            request.put("PARAM_NAME", paramNames);
        } else if (method.equalsIgnoreCase("billdeskInstaPay")) {
            // Both payment layouts carry FRM_KEY from getCollectionPayload.
            request.put("FRM_KEY", getCollectionPayload());
            // Non-BBPS payments send the form fields as FIELD1 onward and return early; BBPS
            // payments fall through to the layout built from the fetched authenticator details.
            if (!isBbps) {
                String encryptedValue = "";
                for (int i = 0; i < inputCount; i++) {
                    // Each field flagged "Y" is encrypted with rsaKey; when several are flagged,
                    // the value from the highest index is what is sent. A failed encryption leaves
                    // the earlier value, "" if none.
                    if ("Y".equalsIgnoreCase(encryptedFlags[i]) && inputFields[i] != null) {
                        try {
                            encryptedValue = encryptWithPublicKey(decodeRsaPublicKey(rsaKey), inputFields[i].getText().toString());
                        } catch (Exception e) {
                        }
                    }
                }
                request.put("ENC_AUTHENTICATORS", encryptedValue);
                int sentCount = 0;
                // FIELD numbers are 1-based and follow the labels array, so FIELD1 is labels[0];
                // INPUTCOUNT is labels.length.
                for (int i = 0; i < labels.length; i++) {
                    if (i == 0 && labels[i].toUpperCase().contains("CARD NUMBER")) {
                        request.put("FIELD" + (i + 1),
                                "XXXXXXXXXXXX" + String.valueOf(inputFields[i].getText()).substring(inputFields[i].getText().length() - 4));
                    } else {
                        request.put("FIELD" + (i + 1), String.valueOf(inputFields[i].getText()));
                    }
                    sentCount++;
                }
                request.put("INPUTCOUNT", String.valueOf(sentCount));
                request.put("BILLS_NUMBER", billNumber);
                request.put("DATA_BLOCK", "");
                request.put("BILLER_ACCOUNT_ID", "");
                request.put("REG_REQD", "0");
                request.put("BILLER_SHORT_NAME", "");
                request.put("NICK_NAME", "");
                request.put("BILLS_DUE_DATE", dueDate);
                request.put("BILLER_ID", billerCode);
                request.put("BILL_ID", billId);
                request.put("DEBIT_ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
                request.put("PAYMENT_ID", paymentId);
                request.put("TYPE_OF_PAY", "I");
                request.put("BILLS_PAYMENTAMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
                request.put("DEVICEIP", deviceIp);
                request.put("DUE_REF_NUMBER", dueRefNumber);
                // flowStep goes out as CONFIRM_REQ; only step "3" adds the MPIN and OTP, which are
                // cleared right after so a later request cannot resend them.
                request.put("CONFIRM_REQ", flowStep);
                if (autoRegisterCheck.isChecked()) {
                    request.put("AUTO_REG", "1");
                } else {
                    request.put("AUTO_REG", "0");
                }
                request.put("PROMOCODE", String.valueOf(promoInput.getText()));
                // Clearing mpinValue and otpValue after copying means they are sent in this one
                // request only.
                if (flowStep.equalsIgnoreCase("3")) {
                    request.put("TRAN_PIN", mpinValue);
                    request.put("OTP", otpValue);
                    otpValue = "";
                    mpinValue = "";
                }
                return request;
            }
            // BBPS payments send the authenticator details from the due list as FIELD values when
            // present, else the form values.
            int sentCount;
            // The empty check only matters before any fetch, since showDueList stores "NA" for a
            // missing key.
            if (!authDetails.equalsIgnoreCase("")) {
                String[] tildeParts = authDetails.split("~");
                for (int i = 0; i < tildeParts.length; i++) {
                    request.put("FIELD" + (i + 1), tildeParts[i]);
                }
                // The "!" pass writes over the FIELD keys the "~" pass set, and INPUTCOUNT follows
                // the "!" count. Worked example: "A!B" ends as FIELD1 A, FIELD2 B, count 2; "A~B"
                // ends as FIELD1 "A~B", FIELD2 B, count 1.
                String[] bangParts = authDetails.split("!");
                for (int i = 0; i < bangParts.length; i++) {
                    request.put("FIELD" + (i + 1), bangParts[i]);
                }
                // Counts one per "!" part, so sentCount equals bangParts.length.
                sentCount = 0;
                for (int i = 0; i < bangParts.length; i++) {
                    sentCount++;
                }
            } else {
                // Without fetched details, each form value is trimmed and sent in order with a
                // count of inputCount.
                sentCount = 0;
                for (int i = 0; i < inputCount; i++) {
                    request.put("FIELD" + (i + 1), String.valueOf(inputFields[i].getText()).trim());
                    sentCount++;
                }
            }
            request.put("INPUTCOUNT", String.valueOf(sentCount));
            request.put("BILLS_NUMBER", billNumber);
            request.put("DATA_BLOCK", "");
            request.put("BILLER_ACCOUNT_ID", "");
            request.put("REG_REQD", "0");
            request.put("BILLER_SHORT_NAME", "");
            request.put("NICK_NAME", "");
            request.put("BILLS_DUE_DATE", dueDate);
            // BBPS payments send the biller id from the due list, where non-BBPS ones send the
            // picked biller code.
            request.put("BILLER_ID", billerId);
            request.put("BILL_ID", billId);
            request.put("DEBIT_ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            request.put("PAYMENT_ID", paymentId);
            request.put("TYPE_OF_PAY", "I");
            request.put("BILLS_PAYMENTAMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            request.put("DEVICEIP", deviceIp);
            request.put("DUE_REF_NUMBER", dueRefNumber);
            if (autoRegisterCheck.isChecked()) {
                request.put("AUTO_REG", "1");
            } else {
                request.put("AUTO_REG", "0");
            }
            request.put("PROMOCODE", String.valueOf(promoInput.getText()));
            request.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        } else if (method.equalsIgnoreCase("bpRecentTransactions")) {
            // A non-empty cbsRefNum asks for one transaction; otherwise the category and date
            // range are sent, and the dates are "" until a range is submitted.
            if (!cbsRefNum.equalsIgnoreCase("")) {
                request.put("CBS_REF_NUM", cbsRefNum);
            } else {
                request.put("BILLER_CAT", billCategory);
                request.put("BILLER_ID", "");
                request.put("FROM_DATE", fromDate);
                request.put("TO_DATE", toDate);
            }
        }
        return request;
    }

    /**
     * Runs the checks for the given method and returns on the first failure after showing a
     * message; only a request that passes reaches requestService.
     */
    public final void validateAndSend(String method) {
        if (method.equalsIgnoreCase("getAccountBalance")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                return;
            }
        } else if (method.equalsIgnoreCase("billdeskindservicedetails")) {
            if (billerInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select the Biller", billerInput);
                return;
            }
        } else if (method.equalsIgnoreCase("bpInstaPayFetchNew")) {
            // Drop-down fields must not be empty, and free-text fields must match their regex in
            // full, so an empty value fails unless the regex allows empty text.
            for (int i = 0; i < inputCount; i++) {
                if (!inputTypes[i].equalsIgnoreCase("1") && !inputTypes[i].equalsIgnoreCase("2") && !inputTypes[i].equalsIgnoreCase("3"))
                {
                    if (inputFields[i].getText().toString().equalsIgnoreCase("")) {
                        showErrorOnUi("Please select " + labels[i]);
                        return;
                    }
                }
                else
                {
                    try
                    {
                        String regex = validRegexes[i];
                        String text = inputFields[i].getText().toString();
                        // Worked example: regex "[0-9]{10}" rejects "98765" with "Please check"
                        // and the label; a pattern that does not compile is reported the same way
                        // through the catch.
                        if(!Pattern.compile(regex).matcher(text).matches())
                        {
                            showErrorOnUi("Please check "+labels[i]);
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        showErrorOnUi("Please check "+labels[i]);
                        return;
                    }
                }
            }
            if (billerInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select the Biller", billerInput);
                return;
            }
            if (amountRequired && amountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Amount", amountInput);
                return;
            }
            // An empty balance means getAccountBalance has not succeeded, so no fetch is allowed
            // until a balance is shown.
            if(balanceValue.getText().toString().equalsIgnoreCase(""))
            {
                showErrorOnUi("Insufficient Balance");
                return;
            }
            if (amountRequired && balanceValue.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return;
            }
            // Worked example: amount "0" fails as not greater than zero; amount 500 with balance
            // 400 compares as 1 and is refused as insufficient.
            if(amountRequired && !amountInput.getText().toString().equalsIgnoreCase(""))
            {
                BigDecimal amount = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));
                BigDecimal balance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceValue.getText())).trim());
                // compareTo below 1 means the amount is zero or negative.
                if (amount.compareTo(BigDecimal.ZERO) < 1)
                {
                    showTextInputMessageOnUi("Amount should be greater than zero", amountInput);
                    return;
                }
                if (amount.compareTo(balance) == 1)
                {
                    showTextInputMessageOnUi("Insufficient Balance ", amountInput);
                    return;
                }
            }
        }
        else if (method.equalsIgnoreCase("billdeskInstaPay")) {
            // An empty amount counts as "0". Commas, backticks and spaces are removed from both
            // the limit and the amount before comparing.
            if(!minAmount.trim().equalsIgnoreCase("")) {
                if(stripAmountFormatting(String.valueOf(amountInput.getText())).equalsIgnoreCase("")) {
                    normalizedAmount = "0";
                } else {
                    normalizedAmount = stripAmountFormatting(String.valueOf(amountInput.getText()));
                }
                // Worked example: minimum "1,000" with amount 999.50 compares as -1 and shows
                // "Amount cannot be less then 1000".
                String limit = minAmount.replace(",", "").replace("`", "").replace(" ", "");
                String entered = normalizedAmount.replace(",", "").replace("`", "").replace(" ", "");
                if(new BigDecimal(entered).compareTo(new BigDecimal(limit)) == -1) {
                    showErrorOnUi("Amount cannot be less then " + limit);
                    return;
                }
            }
            // Same normalising as the minimum check; an amount greater than the maximum is
            // refused.
            if(!maxAmount.trim().equalsIgnoreCase("")) {
                if(stripAmountFormatting(String.valueOf(amountInput.getText())).equalsIgnoreCase("")) {
                    normalizedAmount = "0";
                } else {
                    normalizedAmount = stripAmountFormatting(String.valueOf(amountInput.getText()));
                }
                String limit = maxAmount.replace(",", "").replace("`", "").replace(" ", "");
                String entered = normalizedAmount.replace(",", "").replace("`", "").replace(" ", "");
                if(new BigDecimal(entered).compareTo(new BigDecimal(limit)) == 1) {
                    showErrorOnUi("Amount cannot be more then " + limit);
                    return;
                }
            }
            // Partial payment rules: a non-BBPS bill with a number and no "Y" flag must be paid in
            // exactly the fetched amount.
            if(!isBbps) {
                String number = billNumber;
                // BigDecimal compareTo ignores scale, so a bill of "100" accepts an entered
                // "100.00".
                if(number != null && !number.equalsIgnoreCase("") && !partialPayFlag.equalsIgnoreCase("Y")) {
                    partialAmount = billAmount;
                    if(partialAmount.equalsIgnoreCase("")) {
                        partialAmount = "0";
                    }
                    partialAmount = partialAmount.replace(",", "").replace("`", "").replace(" ", "");
                    String entered = stripAmountFormatting(String.valueOf(amountInput.getText())).replace("`", "").replace(" ", "");
                    // Any difference from the fetched amount, larger or smaller, is refused.
                    if(new BigDecimal(partialAmount.trim()).compareTo(new BigDecimal(entered)) != 0) {
                        showErrorOnUi("Partial Payment not Allowed");
                        return;
                    }
                }
            } else if(fetchMode.equalsIgnoreCase("OP")) {
                // For BBPS "OP" billers with partial pay "Y", the amount must equal partialAmount
                // as currently held, whether or not a bill number came back.
                String number = billNumber;
                if(number != null && !number.equalsIgnoreCase("")) {
                    if(partialPayFlag.equalsIgnoreCase("Y")) {
                        if(partialAmount.equalsIgnoreCase("")) {
                            partialAmount = "0";
                        }
                        partialAmount = partialAmount.replace(",", "").replace("`", "").replace(" ", "");
                        String entered = stripAmountFormatting(String.valueOf(amountInput.getText())).replace("`", "").replace(" ", "");
                        if(new BigDecimal(partialAmount.trim()).compareTo(new BigDecimal(entered)) != 0) {
                            showErrorOnUi("Partial Payment not Allowed");
                            return;
                        }
                    }
                } else if(partialPayFlag.equalsIgnoreCase("Y")) {
                    // Same comparison as above, for a BBPS "OP" bill without a bill number.
                    if(partialAmount.equalsIgnoreCase("")) {
                        partialAmount = "0";
                    }
                    partialAmount = partialAmount.replace(",", "").replace("`", "").replace(" ", "");
                    String entered = stripAmountFormatting(String.valueOf(amountInput.getText())).replace("`", "").replace(" ", "");
                    if(new BigDecimal(partialAmount.trim()).compareTo(new BigDecimal(entered)) != 0) {
                        showErrorOnUi("Partial Payment not Allowed");
                        return;
                    }
                }
            }
            // A visible amount box needs a loaded balance to compare against.
            if(amountInput.getVisibility() == View.VISIBLE && balanceValue.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return;
            }
            // Same zero and balance checks as the fetch, applied whenever the amount box is
            // visible and filled.
            if(amountInput.getVisibility() == View.VISIBLE && !amountInput.getText().toString().equalsIgnoreCase("")) {
                BigDecimal amount = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));
                BigDecimal balance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceValue.getText())).trim());
                if(amount.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Amount should be greater than zero", amountInput);
                    return;
                }
                if(amount.compareTo(balance) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ", amountInput);
                    return;
                }
            }
        }
        // Reached only when every check for the method passed, or for methods with no checks at
        // all.
        requestService(method);
    }

    /**
     * Cards for the history strip. items is the fragment's own recentTransactions list. Clicks go
     * back through ServiceCallback.onAction, with the position held in the view tag.
     */
    public static class BillHistoryAdapter extends RecyclerView.Adapter<BillHistoryAdapter.HistoryViewHolder>
    {
        /**
         * Kept as the same list object the fragment refills, so notifyDataSetChanged is enough to
         * show new entries.
         */
        public final List<TransitionPayload> items;
        public ServiceCallback callback;
        public Context context;

        public BillHistoryAdapter(List<TransitionPayload> data, ServiceCallback listener, Context ctx) {
            this.items = data;
            callback=listener;
            context=ctx;
        }

        /**
         * The tag holds the position set in the last bind; REPEAT goes back to the fragment with
         * that position as text.
         */
        private void onRepeatClick(View view)
        {
            int position=(Integer) view.getTag();
            if(BankingBaseFragment.isClickAllowed())
            {
                callback.onAction("REPEAT",String.valueOf(position));
            }
        }

        /**
         * Sends the entry's bank reference, which the fragment uses as cbsRefNum to fetch that
         * transaction's details.
         */
        private void onViewDetailsClick(View view)
        {
            int position=(Integer) view.getTag();
            if(BankingBaseFragment.isClickAllowed())
            {
                callback.onAction("VIEW_DTL",items.get(position).getAlias());
            }
        }

        /**
         * Fills one history card from the fields mapped in onServiceResponse.
         */
        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            // The card's main text is the authenticator details when present, else the service
            // name.
            if(!items.get(position).getCardNumber().equalsIgnoreCase(""))
            {
                HistoryViewHolder.getBillerNameText(holder).setText(" " + items.get(position).getCardNumber());
            }
            else
            {
                HistoryViewHolder.getBillerNameText(holder).setText(" " + items.get(position).getIssuerCode());
            }
            // Date line joins the process date and bill time with "|".
            HistoryViewHolder.getDateValue(holder).setText(" " + items.get(position).getCustomerId() +"|"+items.get(position).getExpiryDate());
            HistoryViewHolder.getAmountText(holder).setText("` " + items.get(position).getFeeAmount());
            // Cards whose repeat flag is "N" hide the repeat button; any other value, including
            // "", shows it.
            if(items.get(position).getMode().equalsIgnoreCase("N"))
            {
                HistoryViewHolder.getRepeatLayout(holder).setVisibility(View.GONE);
            }
            else
            {
                HistoryViewHolder.getRepeatLayout(holder).setVisibility(View.VISIBLE);
            }
            // Tags and listeners are set on every bind because recycled holders may carry an older
            // position.
            HistoryViewHolder.getRepeatLayout(holder).setTag(position);
            HistoryViewHolder.getRepeatLayout(holder).setOnClickListener(this::onRepeatClick);
            HistoryViewHolder.getCardLayout(holder).setTag(position);
            HistoryViewHolder.getCardLayout(holder).setOnClickListener(this::onViewDetailsClick);
            HistoryViewHolder.getBillNumberLabel(holder).setTypeface(AppState.smallFont);
            HistoryViewHolder.getBillerNameText(holder).setTypeface(AppState.labelFont);
            HistoryViewHolder.getDateLabel(holder).setTypeface(AppState.smallFont);
            HistoryViewHolder.getDateValue(holder).setTypeface(AppState.smallFont);
            HistoryViewHolder.getAmountText(holder).setTypeface(AppState.valueFont);
            HistoryViewHolder.getRepeatLabel(holder).setTypeface(AppState.smallFont);
            // Loads the biller logo cropped to a circle; if that throws, it retries without the
            // transform and records a second failure.
            try
            {
                String logoUrl=items.get(position).getLabel();
                Picasso.get().load(logoUrl).transform(new CircleTransform()).into(HistoryViewHolder.getLogo(holder));
            }
            catch (Exception e)
            {
                try
                {
                    String logoUrl=items.get(position).getLabel();
                    Picasso.get().load(logoUrl).into(HistoryViewHolder.getLogo(holder));
                }
                catch (Exception e1)
                {
                    FirebaseCrashlytics.getInstance().recordException(e1);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Each card is inflated from its own layout without attaching, as RecyclerView adds it
         * itself.
         */
        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_billpay_history_adapter, parent, false);
            return new HistoryViewHolder(itemView);
        }

        /**
         * Holds the card's views, looked up once per holder; the adapter reads them through the
         * static getters below.
         */
        public static final class HistoryViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView logo;
            public TextView billNumberLabel;
            public TextView dateLabel;
            public TextView repeatLabel;
            public TextView billerNameText;
            public TextView dateValue;
            public TextView amountText;
            public RelativeLayout repeatLayout;
            public MaterialCardView cardLayout;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                logo=itemView.findViewById(R.id.img_biller);
                billNumberLabel=itemView.findViewById(R.id.lblbillNumber);
                dateLabel=itemView.findViewById(R.id.lbldate);
                repeatLabel=itemView.findViewById(R.id.lblrepeat);
                billerNameText=itemView.findViewById(R.id.billNumber);
                dateValue=itemView.findViewById(R.id.date);
                amountText=itemView.findViewById(R.id.amount);
                repeatLayout=itemView.findViewById(R.id.layoutRepeat);
                cardLayout=itemView.findViewById(R.id.cardPayLayout);
            }

            public static TextView getAmountText(HistoryViewHolder holder) {
                return holder.amountText;
            }

            public static RelativeLayout getRepeatLayout(HistoryViewHolder holder) {
                return holder.repeatLayout;
            }

            public static MaterialCardView getCardLayout(HistoryViewHolder holder) {
                return holder.cardLayout;
            }

            public static TextView getBillNumberLabel(HistoryViewHolder holder) {
                return holder.billNumberLabel;
            }

            public static TextView getDateLabel(HistoryViewHolder holder) {
                return holder.dateLabel;
            }

            public static TextView getRepeatLabel(HistoryViewHolder holder) {
                return holder.repeatLabel;
            }

            public static ImageView getLogo(HistoryViewHolder holder) {
                return holder.logo;
            }

            public static TextView getBillerNameText(HistoryViewHolder holder) {
                return holder.billerNameText;
            }

            public static TextView getDateValue(HistoryViewHolder holder) {
                return holder.dateValue;
            }
        }
    }

    /**
     * Inner, non-static class, so it reaches the fragment through BillPayFragment.this and the
     * static getters; the type string chosen at creation decides its effect on each text change.
     */
    public class FieldVisibilityWatcher implements TextWatcher {
        public String watchType;

        public FieldVisibilityWatcher(String watchType) {
            this.watchType = watchType;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        /**
         * Only onTextChanged acts; the other two callbacks are left empty.
         */
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            String type = this.watchType;
            switch (type)
            {
                // Any edit to a form field returns to the fetch state: fetch shown, auto-register
                // and proceed hidden, and the amount box hidden unless the biller needs it before
                // fetching. A user who edits after fetching must fetch again.
                case "dynamic_edit":
                    getFetchButton(BillPayFragment.this).setVisibility(View.VISIBLE);
                    if (!isAmountRequired(BillPayFragment.this)) {
                        getAmountLayout(BillPayFragment.this).setVisibility(View.GONE);
                        getAmountInput(BillPayFragment.this).setVisibility(View.GONE);
                    }
                    getAutoRegisterCheck(BillPayFragment.this).setVisibility(View.GONE);
                    getProceedButton(BillPayFragment.this).setVisibility(View.GONE);
                    break;
                // For "amount_edit", "OP" billers go straight to proceed, and every other mode
                // returns to the fetch state.
                case "amount_edit":
                    if (getFetchMode(BillPayFragment.this).equalsIgnoreCase("OP")) {
                        getFetchButton(BillPayFragment.this).setVisibility(View.GONE);
                        getAutoRegisterCheck(BillPayFragment.this).setVisibility(View.GONE);
                        getProceedButton(BillPayFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        getFetchButton(BillPayFragment.this).setVisibility(View.VISIBLE);
                        getAutoRegisterCheck(BillPayFragment.this).setVisibility(View.GONE);
                        getProceedButton(BillPayFragment.this).setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}

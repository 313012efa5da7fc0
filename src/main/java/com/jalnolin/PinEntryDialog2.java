/*
 * Full-screen dialog fragment that collects a six-digit MPIN on a shuffled on-screen keypad and
 * reports the outcome through PinActionListener. When account selection is on, it fills a spinner
 * with eligible debit accounts from AppState.accountData. Choosing an account copies it into the
 * text field, looks up its scheme type and sends a "BALANCE" action. Digit taps append to pinView,
 * and as soon as the text is six characters long the PIN is encrypted one of two ways and sent as
 * "SUBMIT" with the account and scheme type. Taps, spinner touches, the toolbar and submission all
 * share one static 500 ms debounce in isClickAllowed.
 */
package com.jalnolin;

import androidx.core.content.ContextCompat;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PinEntryDialog2 extends BaseDialogFragment implements ServiceCallback, View.OnClickListener {
    public PinView pinView;
    public ImageView logoutIcon;
    public ImageView contactIcon;
    public TextView titleText;
    public TextView mpinLabel;
    public EditText mpinEdit;
    public TextInputLayout debitAccountLayout;
    public TextInputEditText debitAccountInput;
    public Spinner debitSpinner;
    public LinearLayout balanceLayout;
    public TextView availableBalanceText;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public LinearLayout pinKeyboardLayout;
    public LinearLayout actionBar;
    public LinearLayout toolbar;
    public TextView availableBalanceLabel;
    public TextView infoMessage;
    /**
     * Read only in onCreateView, so it must be set through setAccountSelectionEnabled before the
     * view is created. Changing it afterwards has no effect on a dialog that is already built.
     */
    public boolean accountSelectionEnabled;
    public PinActionListener listener;
    /**
     * Static, so one timestamp is shared by every instance in the process. It is shared by every
     * guarded action as well.
     */
    public static long lastClickTime;
    /**
     * Starts as "" and is overwritten only by updateBalance when the entered account matches a map
     * key. Until then, BALANCE and SUBMIT carry an empty scheme type.
     */
    public String schemeType;
    /**
     * Assigned in onCreateView. findInflated, and through it bindKeys and shuffleKeypad, depends
     * on it, so they can only run after inflation.
     */
    public View rootView;

    /**
     * Debounce with a 500 ms window. The timestamp moves only when a call is allowed, so rejected
     * taps do not extend the window. Example: last allowed at 10000 ms, a call at 10300 gives 300
     * < 500, so it returns false and the timestamp stays at 10000; a call at 10600 is allowed and
     * stores 10600.
     */
    public static boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Defaults: no scheme type yet, and the account spinner is shown unless
     * setAccountSelectionEnabled(false) is called before the view is created.
     */
    public PinEntryDialog2() {
        schemeType = "";
        accountSelectionEnabled = true;
    }

    public static PinEntryDialog2 create() {
        return new PinEntryDialog2();
    }

    /**
     * Used as the OK handler of the message alert so the PIN field gets focus back. The dialog and
     * button arguments are ignored.
     */
    public static void focusPinView(PinView pinView, DialogInterface dialog, int which) {
        pinView.requestFocus();
    }

    /**
     * The alert cannot be cancelled, so only its OK button closes it, and that button returns
     * focus to the PIN view.
     */
    private void showMessage(String msg, PinView pinView) {
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme).setTitle(getResources()
                .getString(R.string.app_name)).setMessage(msg)
                .setPositiveButton("OK", (dialogInterface, which) -> {
                    PinEntryDialog2.focusPinView(pinView, dialogInterface, which);
                }).setCancelable(false).show();
        // FLAG_SECURE is set on the alert's own window after show() has created it. The flag on
        // the fragment's windows does not cover this separate window.
        if (AppState.secureScreenEnabled) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showMessageAsync(String msg, PinView pinView) {
        // Posts the alert to the UI thread so it can be called from any thread. Any exception, for
        // example when getActivity() returns null after the fragment is detached, is dropped and
        // no alert appears.
        try {
            this.getActivity().runOnUiThread(() -> PinEntryDialog2.this.showMessage(msg, pinView));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows one star per entered character, up to four.
     */
    private void updateStars(int len) {
        // There is no default case, so lengths 5 and 6 leave the stars as they are, with all four
        // still visible from length 4.
        switch (len) {
            case 0:
                star1.setVisibility(View.INVISIBLE);
                star2.setVisibility(View.INVISIBLE);
                star3.setVisibility(View.INVISIBLE);
                star4.setVisibility(View.INVISIBLE);
                break;
            case 1:
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.INVISIBLE);
                star3.setVisibility(View.INVISIBLE);
                star4.setVisibility(View.INVISIBLE);
                break;
            case 2:
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.INVISIBLE);
                star4.setVisibility(View.INVISIBLE);
                break;
            case 3:
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                star4.setVisibility(View.INVISIBLE);
                break;
            case 4:
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                star4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs updateStars on the UI thread, because the star views may only be changed there.
     */
    public final void updateStarsAsync(int len) {
        this.getActivity().runOnUiThread(() -> PinEntryDialog2.this.updateStars(len));
    }

    /**
     * Builds a map from formatted account number to an "@@@"-joined detail string, then hands it
     * to setupAccountSpinner. Entries in FRMAC that fail any filter are skipped silently. A
     * duplicate formatted number overwrites the earlier entry, because HashMap.put replaces it.
     */
    public void populateAccounts(TextInputLayout accLayout, TextInputEditText edt, Spinner accSpinner, String oldAccount) {
        @SuppressWarnings("unchecked")
        JSONArray accArray;
        @SuppressWarnings("unchecked")
        JSONObject jsonObj;
        HashMap<String, String> accNo = new HashMap<>();
        @SuppressWarnings("unchecked")
        JSONObject jsonobj = AppState.accountData.getData();
        if (jsonobj != null) {
            if (jsonobj.containsKey("FRMAC")) {
                accArray = (JSONArray) jsonobj.get("FRMAC");
                if (accArray != null && accArray.size() > 0) {
                    for (Object o : accArray) {
                        jsonObj = (JSONObject) o;
                        // Entries lacking either the account number or the scheme type are
                        // skipped, so the later toString calls on SCHEME_TYPE only run when the
                        // key is present.
                        if (jsonObj.containsKey("AC_NO_FORMATTED") && jsonObj.containsKey("SCHEME_TYPE")) {
                            // Case-insensitive match on four scheme types. For example, "sba" is
                            // kept and any other type is dropped.
                            if (jsonObj.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                                    || jsonObj.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
                                    || jsonObj.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA")
                                    || jsonObj.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                                // An entry with no DC_FLG is kept. When the flag is present, only
                                // "C" in any case passes.
                                if (!jsonObj.containsKey("DC_FLG") || jsonObj.get("DC_FLG").toString().equalsIgnoreCase("C")) {
                                    // Fields are joined in a fixed order: index 0 SCHEME_DESC, 1
                                    // AVLBAL, 2 SOL_ID, 3 ACNAME, 4 CUST_TYPE, 5 SCHEME_CODE, 6
                                    // IS_NRE, 7 SCHEME_TYPE. A missing value is concatenated as
                                    // the text "null". setupAccountSpinner reads index 0 and
                                    // updateBalance reads index 7.
                                    accNo.put(PinEntryDialog2.formatAccountNumber(String.valueOf(jsonObj.get("AC_NO_FORMATTED"))), jsonObj.get("SCHEME_DESC") + "@@@" + jsonObj.get("AVLBAL") + "@@@" + jsonObj.get("SOL_ID") + "@@@" + jsonObj.get("ACNAME") + "@@@" + jsonObj.get("CUST_TYPE") + "@@@" + jsonObj.get("SCHEME_CODE") + "@@@" + jsonObj.get("IS_NRE") + "@@@" + jsonObj.get("SCHEME_TYPE"));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Called even when the map is empty. The dropdown is then sized and the listeners
        // attached, but no adapter is set.
        setupAccountSpinner(accLayout, edt, accSpinner, accNo, oldAccount, "Savings");
    }

    /**
     * Makes the text field a read-only front for the spinner and fills the spinner. The preferred
     * account goes first and starts selected.
     */
    public void setupAccountSpinner(TextInputLayout inputLayout, TextInputEditText edt, Spinner accSpinner, HashMap<String, String> accNo, String oldAccount, String Module) {
        this.sizeDropdown(accSpinner);
        // With no key listener the field accepts no typing. Its text changes only when a spinner
        // item is selected.
        edt.setKeyListener(null);
        // A touch on the field opens the spinner through onSpinnerTouch, which is debounced by
        // isClickAllowed.
        edt.setOnTouchListener((v, event) -> PinEntryDialog2.onSpinnerTouch(accSpinner, v, event));
        edt.setOnFocusChangeListener((view, hasFocus) -> PinEntryDialog2.onKeyboardFocusChange(view, hasFocus));
        if (accNo.size() > 0) {
            // The preferred account is chosen in this order: the oldAccount argument, then the
            // MPIN hint, then the default account number. Each candidate is formatted so it
            // compares with the formatted map keys. onCreateView passes "", which formats to "",
            // so the fallbacks apply.
            String txtOldAccount = PinEntryDialog2.formatAccountNumber(oldAccount);
            if (txtOldAccount.equalsIgnoreCase("") && (AppState.getMpinHint() != null) && !AppState.getMpinHint().equalsIgnoreCase("")) {
                txtOldAccount = PinEntryDialog2.formatAccountNumber(AppState.getMpinHint());
            } else if (txtOldAccount.equalsIgnoreCase("") && (AppState.getDefaultAccountNumber() != null) && !AppState.getDefaultAccountNumber().equalsIgnoreCase("")) {
                txtOldAccount = PinEntryDialog2.formatAccountNumber(AppState.getDefaultAccountNumber());
            }
            final ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
            // Example: the keys are A, B and C and the preferred account is B. The first loop adds
            // B, and it is selected because the list is empty. The second loop then adds the
            // others unselected, in HashMap iteration order, which is not defined.
            if (!txtOldAccount.equalsIgnoreCase("")) {
                // Stops at the first key that matches the preferred account ignoring case, so at
                // most one item comes from this loop.
                for (Map.Entry<String, String> entry : accNo.entrySet()) {
                    String[] array = accNo.get(entry.getKey()).split("@@@");
                    if (txtOldAccount.equalsIgnoreCase(entry.getKey())) {
                        SpinnerItem item = new SpinnerItem();
                        item.setAccountNumber(entry.getKey());
                        item.setDescription(array[0]);
                        if (spinnerItems.size() == 0) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        spinnerItems.add(item);
                        break;
                    }
                }
                // Adds every remaining account. If the preferred account matched no key, the list
                // is still empty here, so the first account added becomes the selected one.
                for (Map.Entry<String, String> entry : accNo.entrySet()) {
                    String[] array = accNo.get(entry.getKey()).split("@@@");
                    if (!txtOldAccount.equalsIgnoreCase(entry.getKey())) {
                        SpinnerItem item = new SpinnerItem();
                        item.setAccountNumber(entry.getKey());
                        item.setDescription(array[0]);
                        if (spinnerItems.size() == 0) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        spinnerItems.add(item);
                    }
                }
            } else {
                // With no preferred account, the first entry in iteration order becomes the
                // selected item.
                for (Map.Entry<String, String> entry : accNo.entrySet()) {
                    String[] array = accNo.get(entry.getKey()).split("@@@");
                    SpinnerItem item = new SpinnerItem();
                    item.setAccountNumber(entry.getKey());
                    item.setDescription(array[0]);
                    if (spinnerItems.size() == 0) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    spinnerItems.add(item);
                }
            }
            final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItems);
            accSpinner.setAdapter(adapter);
            // Selection drives the rest of the flow: the field text, then updateBalance, which
            // sends BALANCE, then the highlighted row.
            accSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A null row view is ignored, so in that case neither the field nor the
                    // balance is updated.
                    if (view != null) {
                        TextView txtActNo = view.findViewById(R.id.tvSelect);
                        // The account text is read from the selected row's tvSelect view, not from
                        // spinnerItems. The row layout must therefore show the account number
                        // there, or the lookup in updateBalance will not match any key.
                        String snsr_id = txtActNo.getText().toString();
                        edt.setText(snsr_id);
                        PinEntryDialog2.this.updateBalance(accNo);
                        // Marks exactly one item, the one at position, as selected.
                        // notifyDataSetChanged then redraws the rows.
                        for (int i = 0; i < spinnerItems.size(); i++) {
                            if (position == i) {
                                spinnerItems.get(position).setSelected(true);
                            } else {
                                spinnerItems.get(i).setSelected(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Looks up the scheme type of the account currently in debitAccountInput and reports
     * "BALANCE". The comparison ignores case and needs the same spacing as the map key.
     */
    public void updateBalance(HashMap<String, String> accNo) {
        try {
            for (Map.Entry<String, String> entry : accNo.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAccountInput.getText()))) {
                    String[] array = accNo.get(entry.getKey()).split("@@@");
                    // SCHEME_TYPE is the last field joined in populateAccounts. It passed the
                    // scheme filter, so it is not empty and split cannot drop it as a trailing
                    // empty string.
                    schemeType = array[7];
                    break;
                }
            }
            // Sent even if no key matched; the previous schemeType is then reused. A missing
            // listener or any other exception is recorded to Crashlytics instead of being thrown.
            listener.onPinAction("BALANCE", "", String.valueOf(debitAccountInput.getText()), schemeType);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Gives the dropdown a fixed height and a rounded background. A missing field, a popup of
     * another class, or an access failure is ignored, and the default popup is kept.
     */
    public void setDropdownBackground(Spinner spinAccSel) {
        @SuppressWarnings("TryWithIdenticalCatches")
        Field popup;
        try {
            // The spinner's popup window is not exposed, so it is read through reflection
            popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinAccSel);
            popupWindow.setHeight(150);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.spinner_roundcorner));
        } catch (ClassCastException ignored) {
        } catch (NoClassDefFoundError ignored) {
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException ignored) {
        }
    }

    /**
     * Sets the dropdown width to the screen width minus 32 dp. Example: 1080 px wide at density
     * 3.0 gives 1080 − 96 = 984 px. A failure is recorded, and the background step still runs.
     */
    public void sizeDropdown(final Spinner spinner) {
        try {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            spinner.setDropDownWidth((int) (metrics.widthPixels - 32.0f * metrics.density));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        this.setDropdownBackground(spinner);
    }

    // Inserts a space after every group of four characters
    public static String formatAccountNumber(String account) {
        // Null is returned as is. Example: "123456789012" becomes "1234 5678 9012"; the last four
        // characters are followed by the end, so the lookahead adds no trailing space. "12345"
        // becomes "1234 5".
        if (account == null) {
            return account;
        }
        String newAccount = "";
        try {
            newAccount = account.replaceAll("....(?!$)", "$0 ");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return newAccount;
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the spinner when a touch ends and the debounce allows it, and returns true to consume
     * the event. Other touches, and taps inside 500 ms of a guarded action, return false and are
     * left to the view.
     */
    public static boolean onSpinnerTouch(Spinner accSpinner, View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (PinEntryDialog2.isClickAllowed()) {
                    accSpinner.performClick();
                    return true;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    /**
     * Hides the soft keyboard whenever the read-only account field gains focus. It does nothing
     * when focus is lost or no input service is available.
     */
    public static void onKeyboardFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Randomises which digit each of the ten keys shows, so the same physical position maps to
     * different digits.
     */
    public final void shuffleKeypad() {
        @SuppressWarnings("all")
        Random rnd = null;
        try {
            int[] arr = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
            rnd = new SecureRandom();
            // Each position is swapped with one chosen by SecureRandom, so the array stays a
            // permutation of the digits 0 to 9 and each key gets a different label.
            for (int i = 0; i < arr.length; i++) {
                int index = rnd.nextInt(arr.length);
                int a = arr[index];
                arr[index] = arr[i];
                arr[i] = a;
            }
            ((TextView) this.findInflated(R.id.t9_key_0)).setText(String.valueOf(arr[0]));
            ((TextView) this.findInflated(R.id.t9_key_1)).setText(String.valueOf(arr[1]));
            ((TextView) this.findInflated(R.id.t9_key_2)).setText(String.valueOf(arr[2]));
            ((TextView) this.findInflated(R.id.t9_key_3)).setText(String.valueOf(arr[3]));
            ((TextView) this.findInflated(R.id.t9_key_4)).setText(String.valueOf(arr[4]));
            ((TextView) this.findInflated(R.id.t9_key_5)).setText(String.valueOf(arr[5]));
            ((TextView) this.findInflated(R.id.t9_key_6)).setText(String.valueOf(arr[6]));
            ((TextView) this.findInflated(R.id.t9_key_7)).setText(String.valueOf(arr[7]));
            ((TextView) this.findInflated(R.id.t9_key_8)).setText(String.valueOf(arr[8]));
            ((TextView) this.findInflated(R.id.t9_key_9)).setText(String.valueOf(arr[9]));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onAction(String operation, String data) {
    }

    /**
     * Generic lookup in the inflated root. The result is cast to the caller's expected type, so a
     * wrong id or type fails at the call site.
     */
    public <T extends View> T findInflated(int id) {
        return this.rootView.findViewById(id);
    }

    /**
     * Handles the keypad. Digit keys are recognised by their tag, while clear and back are
     * recognised by their ids.
     */
    @Override
    public void onClick(View v) {
        Editable pins;
        // The digit appended is the key's current label, set by shuffleKeypad, not a value derived
        // from the key's id.
        if (v.getTag() != null && "number_button".equals(v.getTag())) {
            // Input is capped at six characters, so further taps are ignored until clear or back
            // is used.
            if (String.valueOf(pinView.getText()).length() < 6) {
                pinView.append(((TextView) v).getText());
                this.updateStarsAsync(String.valueOf(pinView.getText()).length());
                if (String.valueOf(pinView.getText()).length() == 6) {
                    // This path and PinTextWatcher compete for the same static guard. Whichever
                    // calls isClickAllowed first within 500 ms submits, and the other is turned
                    // down.
                    if (PinEntryDialog2.isClickAllowed()) {
                        if (String.valueOf(pinView.getText()).length() < 6) {
                            if (String.valueOf(mpinEdit.getText()).equalsIgnoreCase("")) {
                                this.showMessageAsync("Please enter MPIN", pinView);
                            } else {
                                this.showMessageAsync("Invalid MPIN", pinView);
                            }
                        } else {
                            // AppState decides between the public-key path and the CryptoHelper
                            // path. In both, the listener receives only the encrypted packet,
                            // together with the account text and schemeType.
                            if (AppState.usePublicKeyCrypto()) {
                                CryptoUtils cryptoUtils = new CryptoUtils();
                                String reqPacket = cryptoUtils.encryptWithPublicKeyString(String.valueOf(pinView.getText()));
                                listener.onPinAction("SUBMIT", reqPacket, String.valueOf(debitAccountInput.getText()), schemeType);
                            } else {
                                String mPin = CryptoHelper.encodePin(String.valueOf(pinView.getText()), AppState.getUserId(), AppState.getMobileNo());
                                String reqPacket = CryptoHelper.encrypt(mPin, AppState.getEmail());
                                listener.onPinAction("SUBMIT", reqPacket, String.valueOf(debitAccountInput.getText()), schemeType);
                            }
                        }
                    }
                }
            }
            return;
        }
        switch (v.getId()) {
            // Clearing sends the empty text through PinTextWatcher. Its length is 0, so nothing is
            // submitted.
            case R.id.t9_key_clear:
                pinView.setText("");
                this.updateStarsAsync(0);
                return;
            case R.id.t9_key_back:
                if (String.valueOf(pinView.getText()).length() > 0) {
                    // getText returns the field's own Editable, so delete shortens the displayed
                    // PIN in place. The stars are then redrawn for the new length.
                    pins = pinView.getText();
                    int len = pins.length();
                    if (len > 0) {
                        pins.delete(len - 1, len);
                    }
                    this.updateStarsAsync(pins.length());
                } else {
                    this.updateStarsAsync(0);
                }
                return;
            // Any other view using this listener is ignored.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a full-screen dialog style. It is set in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All of the lookups below depend on this layout containing each id. rootView must be set
        // before bindKeys runs.
        rootView = inflater.inflate(R.layout.lc_tran_pin, container, false);
        titleText = rootView.findViewById(R.id.title);
        titleText.setTypeface(AppState.boldFont);
        titleText.setText(getResources().getString(R.string.enter_mpin));
        actionBar = rootView.findViewById(R.id.actionBarLayout);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnClickListener((View view) -> {
            this.onToolbarClick(view);
        });
        contactIcon = rootView.findViewById(R.id.contact);
        logoutIcon = rootView.findViewById(R.id.logout);
        logoutIcon = rootView.findViewById(R.id.logout);
        contactIcon.setVisibility(View.GONE);
        logoutIcon.setVisibility(View.GONE);
        mpinLabel = rootView.findViewById(R.id.lblmpin);
        mpinLabel.setTypeface(AppState.regularFont);
        mpinEdit = rootView.findViewById(R.id.mpinView);
        debitAccountLayout = rootView.findViewById(R.id.debitAc);
        debitAccountInput = rootView.findViewById(R.id.edt_debitAc);
        debitSpinner = rootView.findViewById(R.id.debitSpinner);
        balanceLayout = rootView.findViewById(R.id.balanceLayout);
        availableBalanceLabel = rootView.findViewById(R.id.lblavlbalance);
        availableBalanceText = rootView.findViewById(R.id.avlbalance);
        infoMessage = rootView.findViewById(R.id.infoMessage);
        // When account selection is off, the account field, the spinner and the info message are
        // hidden. schemeType then stays "" unless updateBalance is called from elsewhere.
        if (isAccountSelectionEnabled()) {
            debitAccountLayout.setVisibility(View.VISIBLE);
            debitSpinner.setVisibility(View.VISIBLE);
            debitAccountLayout.setTypeface(AppState.regularFont);
            availableBalanceLabel.setTypeface(AppState.regularFont);
            availableBalanceText.setTypeface(AppState.boldFont);
            populateAccounts(debitAccountLayout, debitAccountInput, debitSpinner, "");
        } else {
            debitAccountLayout.setVisibility(View.GONE);
            debitSpinner.setVisibility(View.GONE);
            infoMessage.setVisibility(View.GONE);
        }
        star1 = rootView.findViewById(R.id.star1);
        star2 = rootView.findViewById(R.id.star2);
        star3 = rootView.findViewById(R.id.star3);
        star4 = rootView.findViewById(R.id.star4);
        // Resets the stars to hidden for a new entry.
        this.updateStarsAsync(0);
        pinView = rootView.findViewById(R.id.mpinView1);
        // The watcher is attached before setText(""), so the reset also passes through it. At
        // length 0 it submits nothing.
        pinView.addTextChangedListener(new PinTextWatcher(pinView));
        pinView.setOnClickListener(null);
        pinView.setText("");
        pinView.requestFocus();
        InputMethodManager imm = (InputMethodManager) pinView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard on the PIN field. SHOW_IMPLICIT is a request, and the system
        // may decline it.
        imm.showSoftInput(pinView, InputMethodManager.SHOW_IMPLICIT);

        pinKeyboardLayout = rootView.findViewById(R.id.pinKeyBoard);
        // Wires the digit, clear and back keys to onClick and then shuffles their labels. It must
        // follow inflation because it looks views up through rootView.
        bindKeys();
        // This applies to the hosting activity's window and to this dialog's own window; the
        // message alerts set the flag on their own windows.
        if (AppState.secureScreenEnabled) {
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        return rootView;
    }

    /**
     * Guarded by the shared debounce. It reports "EDIT" with empty values and then closes the
     * dialog, so the listener must already be set.
     */
    private void onToolbarClick(View view) {
        if (PinEntryDialog2.isClickAllowed()) {
            listener.onPinAction("EDIT", "", "", "");
            this.dismiss();
        }
    }

    /**
     * Empties the PIN, for example after a failed attempt, and asks for the keyboard again. The
     * empty text passes through the watcher without submitting.
     */
    public void clearPin() {
        pinView.setText("");
        pinView.requestFocus();
        ((InputMethodManager) pinView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pinView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Listeners are attached before the shuffle, but the shuffle changes only the labels, so the
     * bindings stay valid.
     */
    public final void bindKeys() {
        this.findInflated(R.id.t9_key_0).setOnClickListener(this);
        this.findInflated(R.id.t9_key_1).setOnClickListener(this);
        this.findInflated(R.id.t9_key_2).setOnClickListener(this);
        this.findInflated(R.id.t9_key_3).setOnClickListener(this);
        this.findInflated(R.id.t9_key_4).setOnClickListener(this);
        this.findInflated(R.id.t9_key_5).setOnClickListener(this);
        this.findInflated(R.id.t9_key_6).setOnClickListener(this);
        this.findInflated(R.id.t9_key_7).setOnClickListener(this);
        this.findInflated(R.id.t9_key_8).setOnClickListener(this);
        this.findInflated(R.id.t9_key_9).setOnClickListener(this);
        this.findInflated(R.id.t9_key_clear).setOnClickListener(this);
        this.findInflated(R.id.t9_key_back).setOnClickListener(this);
        this.shuffleKeypad();
    }

    public boolean isAccountSelectionEnabled() {
        return accountSelectionEnabled;
    }

    public void setAccountSelectionEnabled(boolean accountSelectionEnabled) {
        this.accountSelectionEnabled = accountSelectionEnabled;
    }

    public void setListener(PinActionListener listener) {
        this.listener = listener;
    }

    /**
     * The action strings used here are "BALANCE" (empty pin), "SUBMIT" (encrypted packet in pin)
     * and "EDIT" (all values empty).
     */
    public interface PinActionListener {
        void onPinAction(String action, String pin, String account, String schemeType);
    }

    /**
     * Inner class, so it reaches the fragment's pinView, listener, account field and scheme type
     * through the static accessors below.
     */
    public class PinTextWatcher implements TextWatcher {

        /**
         * Only a view whose id is mpinView1 can trigger submission, so attaching this watcher to
         * another field submits nothing.
         */
        public View pinView;

        public PinTextWatcher(View pinView) {
            this.pinView = pinView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Submits whenever the text is exactly 6 characters long, whatever caused the change,
            // as a guarded tap, so the key tap that appended the sixth digit does not submit again.
            if ((this.pinView.getId() == R.id.mpinView1) && (String.valueOf(PinEntryDialog2.pinViewOf(PinEntryDialog2.this).getText()).length() == 6) && PinEntryDialog2.isClickAllowed()) {
                // The keyboard is hidden before submitting. The encryption that follows matches
                // the digit-key path in onClick.
                PinEntryDialog2.hideKeyboard(PinEntryDialog2.this.getActivity(), PinEntryDialog2.pinViewOf(PinEntryDialog2.this));
                if (AppState.usePublicKeyCrypto()) {
                    CryptoUtils cryptoUtils = new CryptoUtils();
                    String reqPacket = cryptoUtils.encryptWithPublicKeyString(String.valueOf(PinEntryDialog2.pinViewOf(PinEntryDialog2.this).getText()));
                    listenerOf(PinEntryDialog2.this).onPinAction("SUBMIT", reqPacket, String.valueOf(PinEntryDialog2.accountInputOf(PinEntryDialog2.this).getText()), PinEntryDialog2.schemeTypeOf(PinEntryDialog2.this));
                } else {
                    String mPin = CryptoHelper.encodePin(String.valueOf(PinEntryDialog2.pinViewOf(PinEntryDialog2.this).getText()), AppState.getUserId(), AppState.getMobileNo());
                    String reqPacket = CryptoHelper.encrypt(mPin, AppState.getEmail());
                    listenerOf(PinEntryDialog2.this).onPinAction("SUBMIT", reqPacket, String.valueOf(PinEntryDialog2.accountInputOf(PinEntryDialog2.this).getText()), PinEntryDialog2.schemeTypeOf(PinEntryDialog2.this));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Static accessors that PinTextWatcher uses to read the fragment's current fields at the
     * moment the text changes.
     */
    public static PinView pinViewOf(PinEntryDialog2 fragment) {
        return fragment.pinView;
    }

    public static TextInputEditText accountInputOf(PinEntryDialog2 fragment) {
        return fragment.debitAccountInput;
    }

    public static String schemeTypeOf(PinEntryDialog2 fragment) {
        return fragment.schemeType;
    }

    public static PinActionListener listenerOf(PinEntryDialog2 fragment) {
        return fragment.listener;
    }
}

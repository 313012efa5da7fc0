/*
 * Runs a screen where the user picks a country from a list the server returns, says whether they
 * hold a TIN, types it, accepts the terms and submits it through a staged service flow.
 * onViewCreated binds the widgets, wires their listeners and requests the country list; touching
 * the country field opens FatcaCountry, and onActivityResult stores the chosen name, code and
 * regex text. Proceed calls validateAndRequest, which checks the form, using the static isTinValid
 * format table, before requestService, and addRequestParams fills each outgoing request from the
 * same fields. onServiceResponse routes each reply by method name and flowStep, ending in
 * handleResult, which posts a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.FatcaCountry;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Screen state lives in public fields shared by the listeners, the validation, the request builder
 * and the response handler. flowStep, mpinValue, otpValue, activity and analytics are not declared
 * in this class and are read as inherited members of BankingBaseFragment.
 */
public class FatcaFragment extends BankingBaseFragment {
    /**
     * View references are assigned in onViewCreated and stay null before it runs, so every
     * listener, validator and request builder below assumes the view has been created.
     */
    public TextInputLayout countryLayout;
    public TextInputLayout tinLayout;
    public TextInputEditText countryInput;
    public TextInputEditText tinInput;
    /**
     * yesCheckBox and noCheckBox behave as an exclusive pair through onYesChecked and onNoChecked;
     * yes enables the TIN field and no disables and empties it.
     */
    public CheckBox yesCheckBox;
    public CheckBox noCheckBox;
    public CheckBox termsCheckBox;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;
    public TextView countryLabel;
    /**
     * Shows the REGEX text of the chosen country as a hint under the TIN field, and is hidden when
     * that text is "null".
     */
    public TextView regexMessage;
    public TextView termsText;

    /**
     * Label/value rows rebuilt by buildSummaryRows for the confirmation sheet; the same list
     * object is then passed to PaymentResultEvent in handleResult.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();
    /**
     * Read from the SERVICE_CODE argument in onViewCreated and carried in ServiceRequestEvent and
     * PaymentResultEvent; the validateService request itself sends the fixed code FATCAREQ
     * instead.
     */
    public String serviceCode = "";
    public int statusFlag = 0;
    /**
     * Request code for the FatcaCountry picker; onActivityResult acts only on results that come
     * back with this code. It is static and not final, so changing it affects every instance.
     */
    public static int countryRequestCode = 18;
    /**
     * Second |-separated field of the picker result; feeds isTinValid, the COUNTRY_CODE request
     * parameter and the special handling for US. Empty until a country is picked.
     */
    public String selectedCountryCode = "";
    /**
     * Third field of the picker result with newlines removed. The literal text "null", which
     * String.valueOf produces for a missing REGEX entry, marks a country with no known format: it
     * hides the hint, skips local format checks and skips the validateFatcaTin call.
     */
    public String countryRegex = "";
    public String lastMessage = "";
    /**
     * Appended to on each successful getFatcaCountryCode reply and handed whole to the picker;
     * nothing here clears it, so a repeated load appends a second copy of every entry.
     */
    public ArrayList<CountryInfo> countryList = new ArrayList<>();

    /**
     * tranDate, refNo and refExtra are filled from the final validateService reply: TranDate is
     * copied as text, and RefNo is split as "refNo ~ rest", where rest splits on @@@ into a
     * message and refExtra.
     */
    public String tranDate = "";
    public String refNo = "";
    public String refExtra = "";

    /**
     * Returns true only when tin has the fixed shape listed for countryCode; a code with no case
     * reaches default and gives false. Null, empty or whitespace-only input returns false at once.
     * The code match is case-sensitive ("us" is not "US"), and lengths count the untrimmed tin, so
     * leading or trailing spaces make a fixed-length pattern fail. Letter checks accept only ASCII
     * A-Z and a-z, while Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public static boolean isTinValid(String countryCode, String tin) {
        boolean isValid = false;
        // The trim only detects blank input; tin itself is never trimmed, so " 123456789" has
        // length 10 in the checks below and fails a nine-digit rule.
        if (countryCode == null || countryCode.trim().isEmpty() || tin == null || tin.trim().isEmpty()) {
            return isValid;
        }
        int length = tin.length();
        // Each case sets isValid only on a match, so any failed test leaves the initial false.
        // Every fixed-length rule tests length first and && short-circuits, so a shorter string
        // never reaches a charAt beyond its end. Case labels must stay unique across the whole
        // switch, or the class will not compile.
        switch (countryCode) {
            // Ten characters: a letter, a hyphen, six digits, a hyphen and a letter, as in
            // F-123456-Z; F123456Z fails on length 8.
            case "AD":
                if (length == 10 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        (tin.charAt(9) >= 'A' && tin.charAt(9) <= 'Z' || tin.charAt(9) >= 'a' && tin.charAt(9) <= 'z') &&
                        tin.charAt(1) == '-' && Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        tin.charAt(8) == '-') {
                    isValid = true;
                }
                break;

            // Exactly eleven digits with no separators: 20123456789 passes, while 20-12345678-9
            // fails on length 13.
            case "AR":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Nine digits, otherwise eight digits; the else branch runs only when the nine-digit
            // test fails, so 12345678 passes by the second rule.
            case "AU":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                } else if (length == 8 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7))) {
                    isValid = true;
                }
                break;

            // Exactly eight digits.
            case "AW":
                if (length == 8 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7))) {
                    isValid = true;
                }
                break;

            // Exactly ten digits.
            case "AZ":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Either nine characters as two letters, six digits and a letter in any case
            // (AB123456C or ab123456c), or ten digits with no letters.
            case "GB":
                if (length == 9 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z') &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z' || tin.charAt(8) >= 'a' && tin.charAt(8) <= 'z')) {
                    isValid = true;
                } else if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits.
            case "BE":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Exactly ten digits.
            case "BG":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits; dots or hyphens change the length and fail.
            case "BR":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Exactly six digits.
            case "BZ":
                if (length == 6 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5))) {
                    isValid = true;
                }
                break;

            // Exactly nine digits.
            case "CA":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                }
                break;

            // Exactly eight digits.
            case "BN":
                if (length == 8 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7))) {
                    isValid = true;
                }
                break;

            // Eleven characters as ddd-dd-dddd (123-45-6789) or ten as dd-ddddddd (12-3456789);
            // the hyphens are required, so 123456789 fails both rules.
            case "US":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && tin.charAt(3) == '-' &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        tin.charAt(6) == '-' && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                } else if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        tin.charAt(2) == '-' && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Eight digits then one uppercase letter only: 12345678L passes but 12345678l fails,
            // unlike most letter tests here, which take either case.
            case "CY":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z')) {
                    isValid = true;
                }
                break;

            // Nine digits or ten digits.
            case "CZ":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                } else if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits.
            case "DE":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Nine characters, each an ASCII letter or a digit in any position, so ABCDEFGHI,
            // 123456789 and X1234567L all pass; punctuation fails.
            case "ES":
                if (length == 9 && (Character.isDigit(tin.charAt(0)) || (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z') || (tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z')) &&
                        (Character.isDigit(tin.charAt(1)) || (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z') || (tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z')) &&
                        (Character.isDigit(tin.charAt(2)) || (tin.charAt(2) >= 'A' && tin.charAt(2) <= 'Z') || (tin.charAt(2) >= 'a' && tin.charAt(2) <= 'z')) &&
                        (Character.isDigit(tin.charAt(3)) || (tin.charAt(3) >= 'A' && tin.charAt(3) <= 'Z') || (tin.charAt(3) >= 'a' && tin.charAt(3) <= 'z')) &&
                        (Character.isDigit(tin.charAt(4)) || (tin.charAt(4) >= 'A' && tin.charAt(4) <= 'Z') || (tin.charAt(4) >= 'a' && tin.charAt(4) <= 'z')) &&
                        (Character.isDigit(tin.charAt(5)) || (tin.charAt(5) >= 'A' && tin.charAt(5) <= 'Z') || (tin.charAt(5) >= 'a' && tin.charAt(5) <= 'z')) &&
                        (Character.isDigit(tin.charAt(6)) || (tin.charAt(6) >= 'A' && tin.charAt(6) <= 'Z') || (tin.charAt(6) >= 'a' && tin.charAt(6) <= 'z')) &&
                        (Character.isDigit(tin.charAt(7)) || (tin.charAt(7) >= 'A' && tin.charAt(7) <= 'Z') || (tin.charAt(7) >= 'a' && tin.charAt(7) <= 'z')) &&
                        (Character.isDigit(tin.charAt(8)) || (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z') || (tin.charAt(8) >= 'a' && tin.charAt(8) <= 'z'))) {
                    isValid = true;
                }
                break;

            // Exactly thirteen digits.
            case "EC":
                if (length == 13 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11)) &&
                        Character.isDigit(tin.charAt(12))) {
                    isValid = true;
                }
                break;

            // Ten characters: six digits, a hyphen, three digits, as in 123456-789.
            case "FO":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        tin.charAt(6) == '-' && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly thirteen digits.
            case "FR":
                if (length == 13 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11)) &&
                        Character.isDigit(tin.charAt(12))) {
                    isValid = true;
                }
                break;

            // Eight characters beginning with G then Y in either case, followed by six digits:
            // GY123456 and gy123456 pass, GX123456 fails.
            case "GG":
                if (length == 8 && (tin.charAt(0) == 'G' || tin.charAt(0) == 'g') &&
                        (tin.charAt(1) == 'Y' || tin.charAt(1) == 'y') &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7))) {
                    isValid = true;
                }
                break;

            // Every label in this run falls through to one shared body, so any string that passed
            // the blank check at the top is accepted whatever its length or characters, padded
            // strings included.
            case "HN":
            case "HT":
            case "IN":
            case "IO":
            case "IQ":
            case "IR":
            case "JM":
            case "JO":
            case "KE":
            case "KG":
            case "KH":
            case "KI":
            case "KM":
            case "KP":
            case "LA":
            case "LK":
            case "LR":
            case "LS":
            case "LY":
            case "MA":
            case "MD":
            case "ME":
            case "MG":
            case "MK":
            case "ML":
            case "MM":
            case "MN":
            case "MP":
            case "MQ":
            case "MR":
            case "MW":
            case "MZ":
            case "NA":
            case "NC":
            case "NE":
            case "NF":
            case "NI":
            case "NP":
            case "PF":
            case "PG":
            case "PH":
            case "PM":
            case "PN":
            case "PR":
            case "PS":
            case "PW":
            case "PY":
            case "RE":
            case "RS":
            case "RW":
            case "SB":
            case "SD":
            case "SH":
            case "SJ":
            case "SL":
            case "SN":
            case "SO":
            case "SR":
            case "SS":
            case "ST":
            case "SV":
            case "SX":
            case "SY":
            case "SZ":
            case "TD":
            case "TF":
            case "TG":
            case "TH":
            case "TJ":
            case "TK":
            case "TL":
            case "TM":
            case "TN":
            case "TO":
            case "TV":
            case "TW":
            case "TZ":
            case "UA":
            case "UG":
            case "UM":
            case "UZ":
            case "VA":
            case "VE":
            case "VI":
            case "VN":
            case "WF":
            case "XX":
            case "YE":
            case "YT":
            case "ZM":
            case "ZW":
                // Any non-empty TIN is accepted
                isValid = true;
                break;

            // length > 0 always holds here, since blank input already returned. The loop clears
            // isValid on any non-digit and does not stop early: "12a4" ends false, and a 21-digit
            // string is false on length before the loop adds anything.
            case "VC":
            case "MO":
            case "LB":
                // Up to 20 digits
                isValid = length > 0 && length <= 20;
                for (int i = 0; i < length; i++) {
                    if (!Character.isDigit(tin.charAt(i))) {
                        isValid = false;
                    }
                }
                break;

            // Same scan with ASCII letters also allowed: AB12 passes, AB-12 fails on the hyphen,
            // and 21 characters fail on length.
            case "CK":
                // Up to 20 letters or digits
                isValid = length > 0 && length <= 20;
                for (int i = 0; i < length; i++) {
                    char c = tin.charAt(i);
                    if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z') && !Character.isDigit(c)) {
                        isValid = false;
                    }
                }
                break;

            // One to six digits; 1234567 fails on length even though every character is a digit.
            case "GI":
                // Up to 6 digits
                isValid = length >= 1 && length <= 6;
                for (int i = 0; i < length; i++) {
                    if (!Character.isDigit(tin.charAt(i))) {
                        isValid = false;
                    }
                }
                break;

            // Exactly ten digits.
            case "GL":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly nine digits.
            case "GR":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits.
            case "HR":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Exactly ten digits.
            case "HU":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly fifteen digits; dotted or hyphenated input fails on length.
            case "ID":
                if (length == 15 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11)) &&
                        Character.isDigit(tin.charAt(12)) && Character.isDigit(tin.charAt(13)) &&
                        Character.isDigit(tin.charAt(14))) {
                    isValid = true;
                }
                break;

            // Seven digits followed by two letters (1234567AB), otherwise seven digits followed by
            // one letter (1234567A); letters may be either case.
            case "IE":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) &&
                        (tin.charAt(7) >= 'A' && tin.charAt(7) <= 'Z' || tin.charAt(7) >= 'a' && tin.charAt(7) <= 'z') &&
                        (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z' || tin.charAt(8) >= 'a' && tin.charAt(8) <= 'z')) {
                    isValid = true;
                } else if (length == 8 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) &&
                        (tin.charAt(7) >= 'A' && tin.charAt(7) <= 'Z' || tin.charAt(7) >= 'a' && tin.charAt(7) <= 'z')) {
                    isValid = true;
                }
                break;

            // Ten characters: a letter, six digits, a hyphen and two digits, as in H123456-78.
            case "IM":
                if (length == 10 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        Character.isDigit(tin.charAt(1)) && Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) &&
                        tin.charAt(7) == '-' && Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly ten digits.
            case "IS":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Two letters, six digits and a letter, the same as the nine-character rule for GB,
            // but with no all-digit alternative.
            case "JE":
                if (length == 9 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z') &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z' || tin.charAt(8) >= 'a' && tin.charAt(8) <= 'z')) {
                    isValid = true;
                }
                break;

            // Exactly twelve digits.
            case "JP":
                if (length == 12 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11))) {
                    isValid = true;
                }
                break;

            // Exactly thirteen digits.
            case "KR":
                if (length == 13 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11)) &&
                        Character.isDigit(tin.charAt(12))) {
                    isValid = true;
                }
                break;

            // Exactly twelve digits.
            case "KW":
                if (length == 12 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11))) {
                    isValid = true;
                }
                break;

            // A second run of labels sharing the accept-anything body; none of these codes may
            // appear in another case.
            case "AG":
            case "AI":
            case "AL":
            case "BB":
            case "CW":
            case "DM":
            case "EG":
            case "GH":
            case "KN":
            case "KZ":
            case "MC":
            case "MF":
            case "MV":
            case "NG":
            case "NU":
            case "OM":
            case "PA":
            case "PE":
            case "QA":
            case "VG":
            case "VU":
                // Any non-empty TIN is accepted
                isValid = true;
                break;

            // One to six digits, checked the same way as GI.
            case "LC":
                // Up to 6 digits
                isValid = length >= 1 && length <= 6;
                for (int i = 0; i < length; i++) {
                    if (!Character.isDigit(tin.charAt(i))) {
                        isValid = false;
                    }
                }
                break;

            // Exactly twelve digits.
            case "LI":
                if (length == 12 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits.
            case "LT":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Exactly thirteen digits.
            case "LU":
                if (length == 13 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11)) &&
                        Character.isDigit(tin.charAt(12))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits.
            case "LV":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Seven digits and then one letter in either case, as in 1234567M.
            case "MT":
                if (length == 8 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) &&
                        (tin.charAt(7) >= 'A' && tin.charAt(7) <= 'Z' || tin.charAt(7) >= 'a' && tin.charAt(7) <= 'z')) {
                    isValid = true;
                }
                break;

            // Exactly eight digits.
            case "MU":
                if (length == 8 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7))) {
                    isValid = true;
                }
                break;

            // Exactly nine digits.
            case "NL":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits.
            case "NO":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Exactly nine digits.
            case "NR":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                }
                break;

            // Nine digits or eight digits in one condition: && binds tighter than ||, so the
            // nine-digit chain and the parenthesised eight-digit chain are alternatives, each
            // guarded by its own length test before any charAt.
            case "NZ":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) || (length == 8 && Character.isDigit(tin.charAt(0)) &&
                        Character.isDigit(tin.charAt(1)) && Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) &&
                        Character.isDigit(tin.charAt(7)))) {
                    isValid = true;
                }
                break;

            // Exactly nine digits.
            case "PT":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                }
                break;

            // Exactly thirteen digits.
            case "RO":
                if (length == 13 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11)) &&
                        Character.isDigit(tin.charAt(12))) {
                    isValid = true;
                }
                break;

            // Exactly ten digits.
            case "SA":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly nine digits.
            case "SC":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                }
                break;

            // Exactly ten digits.
            case "SE":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Exactly eight digits.
            case "SI":
                if (length == 8 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7))) {
                    isValid = true;
                }
                break;

            // Nine or ten digits, written with the same || layout as NZ so each alternative checks
            // its own length first.
            case "SK":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) || (length == 10 && Character.isDigit(tin.charAt(0)) &&
                        Character.isDigit(tin.charAt(1)) && Character.isDigit(tin.charAt(2)) &&
                        Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) &&
                        Character.isDigit(tin.charAt(7)) && Character.isDigit(tin.charAt(8)) &&
                        Character.isDigit(tin.charAt(9)))) {
                    isValid = true;
                }
                break;

            // Exactly ten digits.
            case "TT":
                if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                    isValid = true;
                }
                break;

            // Twelve characters as dddd/ddd/ddd with slashes, as in 1234/567/890.
            case "ZA":
                if (length == 12 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        tin.charAt(4) == '/' && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        tin.charAt(8) == '/' && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11))) {
                    isValid = true;
                }
                break;

            // Fifteen characters: three letters, a hyphen, three digits, a dot, three digits, a
            // dot, two digits and a final letter, as in ABC-123.456.78X.
            case "CH":
                if (length == 15 &&
                        (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z') &&
                        (tin.charAt(2) >= 'A' && tin.charAt(2) <= 'Z' || tin.charAt(2) >= 'a' && tin.charAt(2) <= 'z') &&
                        tin.charAt(3) == '-' && Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && tin.charAt(7) == '.' && Character.isDigit(tin.charAt(8)) &&
                        Character.isDigit(tin.charAt(9)) && Character.isDigit(tin.charAt(10)) && tin.charAt(11) == '.' &&
                        Character.isDigit(tin.charAt(12)) && Character.isDigit(tin.charAt(13)) &&
                        (tin.charAt(14) >= 'A' && tin.charAt(14) <= 'Z' || tin.charAt(14) >= 'a' && tin.charAt(14) <= 'z')) {
                    isValid = true;
                }
                break;

            // Twelve characters as dd.ddd.ddd-c, where the last character is a digit or k/K, so
            // 12.345.678-K and 12.345.678-9 both pass.
            case "CL":
                if (length == 12 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        tin.charAt(2) == '.' && Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && tin.charAt(6) == '.' && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) && tin.charAt(10) == '-' &&
                        (tin.charAt(11) == 'k' || tin.charAt(11) == 'K' || Character.isDigit(tin.charAt(11)))) {
                    isValid = true;
                }
                break;

            // Nine plain digits, otherwise eleven characters as dd-ddd/dddd, as in 12-345/6789.
            case "AT":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                } else if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        tin.charAt(2) == '-' && Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && tin.charAt(6) == '/' && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) && Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            case "CO":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && tin.charAt(3) == '.' && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) && tin.charAt(7) == '.' &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                } else if (length == 13 && Character.isDigit(tin.charAt(0)) && tin.charAt(1) == '.' &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && tin.charAt(5) == '.' && Character.isDigit(tin.charAt(6)) &&
                        Character.isDigit(tin.charAt(7)) && Character.isDigit(tin.charAt(8)) && tin.charAt(9) == '.' &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11)) && Character.isDigit(tin.charAt(12))) {
                    isValid = true;
                }
                break;

            // Eleven characters as d-dddd-dddd, as in 1-2345-6789.
            case "CR":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && tin.charAt(1) == '-' &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && tin.charAt(6) == '-' && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // The two lengths are tested into separate flags and either is accepted; since a
            // string cannot be both 12 and 9 long, at most one flag is set. uy1 and uy2 are scoped
            // to the whole switch block, so a later case cannot declare locals with the same
            // names.
            case "UY":
                boolean uy1, uy2;
                uy1 = false;
                uy2 = false;
                if (length == 12 &&
                        Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11))) {
                    uy1 = true;
                }
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    uy2 = true;
                }
                isValid = uy1 || uy2;
                break;

            // Exactly eleven digits.
            case "TR":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Exactly twelve digits.
            case "RU":
                if (length == 12 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits.
            case "PL":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Exactly eleven digits.
            case "EE":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

             // Same two forms as GB: two letters, six digits and a letter, or ten digits. The
             // breaks inside the branches leave the switch exactly as the final break does, so the
             // result is the same either way.
             case "GD":
                 if (length == 9 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                         (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z') &&
                         Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                         Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                         (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z' || tin.charAt(8) >= 'a' && tin.charAt(8) <= 'z')) {
                     isValid = true;
                     break;
                 } else if (length == 10 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                         Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                         Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                         Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                         Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9))) {
                     isValid = true;
                     break;
                 }
                 break;

            // Exactly nine digits.
            case "SM":
                if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                }
                break;

            // Eight characters as ddddd-dd (12345-67) or nine as dd-dddddd (12-345678).
            case "MH":
                if (length == 8 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && tin.charAt(5) == '-' && Character.isDigit(tin.charAt(6))
                        && Character.isDigit(tin.charAt(7))) {
                    isValid = true;
                } else if (length == 9 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        tin.charAt(2) == '-' && Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7))
                        && Character.isDigit(tin.charAt(8))) {
                    isValid = true;
                }
                break;

            // Eleven characters as six digits, a hyphen and four digits, as in 123456-7890.
            case "DK":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        tin.charAt(6) == '-' && Character.isDigit(tin.charAt(7)) && Character.isDigit(tin.charAt(8))
                        && Character.isDigit(tin.charAt(9)) && Character.isDigit(tin.charAt(10))) {
                    isValid = true;
                }
                break;

            // Eleven characters: six digits, a separator that is A, a, - or +, three digits and a
            // final digit or letter, so 123456-789X and 123456A7890 both pass.
            case "FI":
                if (length == 11 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        (tin.charAt(6) == 'a' || tin.charAt(6) == 'A' || tin.charAt(6) == '-' || tin.charAt(6) == '+') &&
                        Character.isDigit(tin.charAt(7)) && Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        (Character.isDigit(tin.charAt(10)) || (tin.charAt(10) >= 'A' && tin.charAt(10) <= 'Z') ||
                                (tin.charAt(10) >= 'a' && tin.charAt(10) <= 'z'))) {
                    isValid = true;
                }
                break;

            // Exactly thirteen digits.
            case "PK":
                if (length == 13 && Character.isDigit(tin.charAt(0)) && Character.isDigit(tin.charAt(1)) &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) &&
                        Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        Character.isDigit(tin.charAt(10)) && Character.isDigit(tin.charAt(11)) &&
                        Character.isDigit(tin.charAt(12))) {
                    isValid = true;
                }
                break;

            // Nine characters: a letter, seven digits, then a last character that is neither a
            // digit nor a space; that last test admits any other character, so S1234567D passes
            // and so does S1234567#.
            case "SG":
                if (length == 9 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        Character.isDigit(tin.charAt(1)) && Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6))
                        && Character.isDigit(tin.charAt(7)) && (!Character.isDigit(tin.charAt(8)) && tin.charAt(8) != ' ')) {
                    isValid = true;
                }
                break;

            // Twelve or thirteen characters, each an ASCII letter or digit in any position; the
            // thirteen-character test runs only when the twelve-character one fails.
            case "MY":
                if (length == 12 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z' || Character.isDigit(tin.charAt(0))) &&
                        (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z' || Character.isDigit(tin.charAt(1))) &&
                        (tin.charAt(2) >= 'A' && tin.charAt(2) <= 'Z' || tin.charAt(2) >= 'a' && tin.charAt(2) <= 'z' || Character.isDigit(tin.charAt(2))) &&
                        (tin.charAt(3) >= 'A' && tin.charAt(3) <= 'Z' || tin.charAt(3) >= 'a' && tin.charAt(3) <= 'z' || Character.isDigit(tin.charAt(3))) &&
                        (tin.charAt(4) >= 'A' && tin.charAt(4) <= 'Z' || tin.charAt(4) >= 'a' && tin.charAt(4) <= 'z' || Character.isDigit(tin.charAt(4))) &&
                        (tin.charAt(5) >= 'A' && tin.charAt(5) <= 'Z' || tin.charAt(5) >= 'a' && tin.charAt(5) <= 'z' || Character.isDigit(tin.charAt(5))) &&
                        (tin.charAt(6) >= 'A' && tin.charAt(6) <= 'Z' || tin.charAt(6) >= 'a' && tin.charAt(6) <= 'z' || Character.isDigit(tin.charAt(6))) &&
                        (tin.charAt(7) >= 'A' && tin.charAt(7) <= 'Z' || tin.charAt(7) >= 'a' && tin.charAt(7) <= 'z' || Character.isDigit(tin.charAt(7))) &&
                        (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z' || tin.charAt(8) >= 'a' && tin.charAt(8) <= 'z' || Character.isDigit(tin.charAt(8))) &&
                        (tin.charAt(9) >= 'A' && tin.charAt(9) <= 'Z' || tin.charAt(9) >= 'a' && tin.charAt(9) <= 'z' || Character.isDigit(tin.charAt(9))) &&
                        (tin.charAt(10) >= 'A' && tin.charAt(10) <= 'Z' || tin.charAt(10) >= 'a' && tin.charAt(10) <= 'z' || Character.isDigit(tin.charAt(10))) &&
                        (tin.charAt(11) >= 'A' && tin.charAt(11) <= 'Z' || tin.charAt(11) >= 'a' && tin.charAt(11) <= 'z' || Character.isDigit(tin.charAt(11)))) {
                    isValid = true;
                } else if (length == 13 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z' || Character.isDigit(tin.charAt(0))) &&
                        (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z' || Character.isDigit(tin.charAt(1))) &&
                        (tin.charAt(2) >= 'A' && tin.charAt(2) <= 'Z' || tin.charAt(2) >= 'a' && tin.charAt(2) <= 'z' || Character.isDigit(tin.charAt(2))) &&
                        (tin.charAt(3) >= 'A' && tin.charAt(3) <= 'Z' || tin.charAt(3) >= 'a' && tin.charAt(3) <= 'z' || Character.isDigit(tin.charAt(3))) &&
                        (tin.charAt(4) >= 'A' && tin.charAt(4) <= 'Z' || tin.charAt(4) >= 'a' && tin.charAt(4) <= 'z' || Character.isDigit(tin.charAt(4))) &&
                        (tin.charAt(5) >= 'A' && tin.charAt(5) <= 'Z' || tin.charAt(5) >= 'a' && tin.charAt(5) <= 'z' || Character.isDigit(tin.charAt(5))) &&
                        (tin.charAt(6) >= 'A' && tin.charAt(6) <= 'Z' || tin.charAt(6) >= 'a' && tin.charAt(6) <= 'z' || Character.isDigit(tin.charAt(6))) &&
                        (tin.charAt(7) >= 'A' && tin.charAt(7) <= 'Z' || tin.charAt(7) >= 'a' && tin.charAt(7) <= 'z' || Character.isDigit(tin.charAt(7))) &&
                        (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z' || tin.charAt(8) >= 'a' && tin.charAt(8) <= 'z' || Character.isDigit(tin.charAt(8))) &&
                        (tin.charAt(9) >= 'A' && tin.charAt(9) <= 'Z' || tin.charAt(9) >= 'a' && tin.charAt(9) <= 'z' || Character.isDigit(tin.charAt(9))) &&
                        (tin.charAt(10) >= 'A' && tin.charAt(10) <= 'Z' || tin.charAt(10) >= 'a' && tin.charAt(10) <= 'z' || Character.isDigit(tin.charAt(10))) &&
                        (tin.charAt(11) >= 'A' && tin.charAt(11) <= 'Z' || tin.charAt(11) >= 'a' && tin.charAt(11) <= 'z' || Character.isDigit(tin.charAt(11))) &&
                        (tin.charAt(12) >= 'A' && tin.charAt(12) <= 'Z' || tin.charAt(12) >= 'a' && tin.charAt(12) <= 'z' || Character.isDigit(tin.charAt(12)))) {
                    isValid = true;
                }
                break;

            // Thirteen characters: four letters, six digits, then three letters or digits, as in
            // ABCD123456XY1.
            case "MX":
                if (length == 13 &&
                        (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z') &&
                        (tin.charAt(2) >= 'A' && tin.charAt(2) <= 'Z' || tin.charAt(2) >= 'a' && tin.charAt(2) <= 'z') &&
                        (tin.charAt(3) >= 'A' && tin.charAt(3) <= 'Z' || tin.charAt(3) >= 'a' && tin.charAt(3) <= 'z') &&
                        Character.isDigit(tin.charAt(4)) && Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) &&
                        Character.isDigit(tin.charAt(7)) && Character.isDigit(tin.charAt(8)) && Character.isDigit(tin.charAt(9)) &&
                        (tin.charAt(10) >= 'A' && tin.charAt(10) <= 'Z' || tin.charAt(10) >= 'a' && tin.charAt(10) <= 'z' || Character.isDigit(tin.charAt(10))) &&
                        (tin.charAt(11) >= 'A' && tin.charAt(11) <= 'Z' || tin.charAt(11) >= 'a' && tin.charAt(11) <= 'z' || Character.isDigit(tin.charAt(11))) &&
                        (tin.charAt(12) >= 'A' && tin.charAt(12) <= 'Z' || tin.charAt(12) >= 'a' && tin.charAt(12) <= 'z' || Character.isDigit(tin.charAt(12)))) {
                    isValid = true;
                }
                break;

            // Sixteen characters, each an ASCII letter or digit; no position is restricted
            // further.
            case "IT":
                if (length == 16 &&
                        (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z' || Character.isDigit(tin.charAt(0))) &&
                        (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z' || Character.isDigit(tin.charAt(1))) &&
                        (tin.charAt(2) >= 'A' && tin.charAt(2) <= 'Z' || tin.charAt(2) >= 'a' && tin.charAt(2) <= 'z' || Character.isDigit(tin.charAt(2))) &&
                        (tin.charAt(3) >= 'A' && tin.charAt(3) <= 'Z' || tin.charAt(3) >= 'a' && tin.charAt(3) <= 'z' || Character.isDigit(tin.charAt(3))) &&
                        (tin.charAt(4) >= 'A' && tin.charAt(4) <= 'Z' || tin.charAt(4) >= 'a' && tin.charAt(4) <= 'z' || Character.isDigit(tin.charAt(4))) &&
                        (tin.charAt(5) >= 'A' && tin.charAt(5) <= 'Z' || tin.charAt(5) >= 'a' && tin.charAt(5) <= 'z' || Character.isDigit(tin.charAt(5))) &&
                        (tin.charAt(6) >= 'A' && tin.charAt(6) <= 'Z' || tin.charAt(6) >= 'a' && tin.charAt(6) <= 'z' || Character.isDigit(tin.charAt(6))) &&
                        (tin.charAt(7) >= 'A' && tin.charAt(7) <= 'Z' || tin.charAt(7) >= 'a' && tin.charAt(7) <= 'z' || Character.isDigit(tin.charAt(7))) &&
                        (tin.charAt(8) >= 'A' && tin.charAt(8) <= 'Z' || tin.charAt(8) >= 'a' && tin.charAt(8) <= 'z' || Character.isDigit(tin.charAt(8))) &&
                        (tin.charAt(9) >= 'A' && tin.charAt(9) <= 'Z' || tin.charAt(9) >= 'a' && tin.charAt(9) <= 'z' || Character.isDigit(tin.charAt(9))) &&
                        (tin.charAt(10) >= 'A' && tin.charAt(10) <= 'Z' || tin.charAt(10) >= 'a' && tin.charAt(10) <= 'z' || Character.isDigit(tin.charAt(10))) &&
                        (tin.charAt(11) >= 'A' && tin.charAt(11) <= 'Z' || tin.charAt(11) >= 'a' && tin.charAt(11) <= 'z' || Character.isDigit(tin.charAt(11))) &&
                        (tin.charAt(12) >= 'A' && tin.charAt(12) <= 'Z' || tin.charAt(12) >= 'a' && tin.charAt(12) <= 'z' || Character.isDigit(tin.charAt(12))) &&
                        (tin.charAt(13) >= 'A' && tin.charAt(13) <= 'Z' || tin.charAt(13) >= 'a' && tin.charAt(13) <= 'z' || Character.isDigit(tin.charAt(13))) &&
                        (tin.charAt(14) >= 'A' && tin.charAt(14) <= 'Z' || tin.charAt(14) >= 'a' && tin.charAt(14) <= 'z' || Character.isDigit(tin.charAt(14))) &&
                        (tin.charAt(15) >= 'A' && tin.charAt(15) <= 'Z' || tin.charAt(15) >= 'a' && tin.charAt(15) <= 'z' || Character.isDigit(tin.charAt(15)))) {
                    isValid = true;
                }
                break;

            // Nine characters as two letters, six digits and a digit or A/a (AB1234567,
            // AB123456A), or eight as one letter, six digits and a digit or A/a (A1234567).
            case "HK":
                if (length == 9 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        (tin.charAt(1) >= 'A' && tin.charAt(1) <= 'Z' || tin.charAt(1) >= 'a' && tin.charAt(1) <= 'z') &&
                        Character.isDigit(tin.charAt(2)) && Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) && Character.isDigit(tin.charAt(7)) &&
                        (Character.isDigit(tin.charAt(8)) || tin.charAt(8) == 'A' || tin.charAt(8) == 'a')) {
                    isValid = true;
                    break;
                } else if (length == 8 && (tin.charAt(0) >= 'A' && tin.charAt(0) <= 'Z' || tin.charAt(0) >= 'a' && tin.charAt(0) <= 'z') &&
                        Character.isDigit(tin.charAt(1)) && Character.isDigit(tin.charAt(2)) &&
                        Character.isDigit(tin.charAt(3)) && Character.isDigit(tin.charAt(4)) &&
                        Character.isDigit(tin.charAt(5)) && Character.isDigit(tin.charAt(6)) &&
                        (Character.isDigit(tin.charAt(7)) || tin.charAt(7) == 'A' || tin.charAt(7) == 'a')) {
                    isValid = true;
                    break;
                }
                break;

            // A third run of labels sharing the accept-anything body.
            case "AE":
            case "AF":
            case "AM":
            case "AO":
            case "AQ":
            case "AS":
            case "AX":
            case "BA":
            case "BD":
            case "BF":
            case "BI":
            case "BJ":
            case "BL":
            case "BO":
            case "BQ":
            case "BT":
            case "BV":
            case "BW":
            case "BY":
            case "CC":
            case "CD":
            case "CF":
            case "CG":
            case "CI":
            case "CM":
            case "CN":
            case "CU":
            case "CV":
            case "CX":
            case "DJ":
            case "DO":
            case "DZ":
            case "EH":
            case "ER":
            case "ET":
            case "FJ":
            case "FK":
            case "FM":
            case "GA":
            case "GE":
            case "GF":
            case "GM":
            case "GN":
            case "GP":
            case "GQ":
            case "GS":
            case "GT":
            case "GU":
            case "GW":
            case "GY":
            case "HM":
                // Any non-empty TIN is accepted
                isValid = true;
                break;

            // Codes with no case leave isValid false, so callers reject every TIN for such a
            // country unless its regex text is "null", which makes them skip this method.
            default:
                // Invalid country code
                break;
        }
        return isValid;
    }

    /**
     * Puts the full terms text on the hosting activity's Intent under the key TERMS, then shows
     * TermsDialogFragment; the text rides on the activity Intent rather than on fragment
     * arguments, so it has to be written before show is called.
     */
    private void showTermsDialog(View view){
        BaseDialogFragment fromHtml = new TermsDialogFragment();
        getActivity().getIntent().putExtra("TERMS","I have understood the FATCA/CRS terms and conditions and here by confirm that the information provided by me in this form is true, correct and complete. I also confirm that I have read and understood FATCA CRS rules notified by CBDT are here by accept the same. I undertake the responsibility to declare and disclose within 30 days from the date of change, any change that may take place in the information provided above as well as in the documentary evidence provided by me or if any certification becomes incorrect and to provide fresh and valid self certification along with documentary evidences.");
        fromHtml.show(getFragmentManager(),"");
    }

    /**
     * Reacts only to checking. Setting yes again is a no-op because it is already checked, and
     * unchecking no fires onNoChecked with false, which returns at once, so the two listeners
     * cannot loop. Unchecking yes changes nothing, leaving the TIN field enabled.
     */
    private void onYesChecked(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            yesCheckBox.setChecked(true);
            noCheckBox.setChecked(false);
            tinInput.setEnabled(true);
        }
    }

    /**
     * Checking no clears yes (its listener sees false and does nothing), then disables the TIN
     * field and erases its text, so any typed TIN is discarded and buildSummaryRows later shows
     * NOT AVAILABLE.
     */
    private void onNoChecked(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            yesCheckBox.setChecked(false);
            noCheckBox.setChecked(true);
            tinInput.setEnabled(false);
            tinInput.setText("");
        }
    }

    /**
     * The inherited isClickAllowed gate decides whether the tap counts; when it does, the whole
     * hosting activity is finished, not just this fragment.
     */
    private void onCancelClicked(View view){
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    /**
     * Chooses the first request: a yes answer for a country whose regex text is not "null" goes
     * through validateFatcaTin, whose successful reply then triggers validateService; every other
     * combination goes straight to validateService, which runs its own form checks.
     */
    private void onProceedClicked(View view){
        if (isClickAllowed()) {

            if(yesCheckBox.isChecked() && !countryRegex.equalsIgnoreCase("null")){
                validateAndRequest("validateFatcaTin");
            }else{
                validateAndRequest("validateService");
            }
        }
    }

    /**
     * Opens the picker only on finger lift and passes the whole countryList as an extra. Returning
     * true consumes ACTION_UP, while ACTION_DOWN returns false and still reaches the field, which
     * can therefore take focus; hideKeyboardOnFocus then hides the soft keyboard.
     */
    private boolean onCountryTouched(View v, MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
            Intent activity = new Intent(getActivity(), FatcaCountry.class);
            activity.putExtra("COUNTRY_LIST",countryList);
            startActivityForResult(activity, countryRequestCode);
            return true;
        }
        return false;
    }

    /**
     * Static, so it needs no fragment instance. It asks the view's own context for the input
     * method service and hides the keyboard bound to that view's window token; getSystemService
     * can return null, hence the check, and losing focus does nothing.
     */
    public static void hideKeyboardOnFocus(View v, boolean hasFocus){
        if(hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Used as the OK handler of every dialog from showMessageDialog. postSticky keeps the latest
     * ServiceRequestEvent on the default EventBus, so subscribers that register later still
     * receive it.
     */
    private void onTermsAccepted(DialogInterface dialog, int which){
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /**
     * The dialog is not cancelable, so only OK closes it, and OK always posts the event above.
     * When AppState.secureDialogs is set, FLAG_SECURE is applied after show, which blocks
     * screenshots and display on non-secure screens for that dialog window.
     */
    private void showMessageDialog(String message){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity,R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onTermsAccepted(dialog,which))
                .setCancelable(false);
        Dialog dialog = builder.show();
        if(AppState.secureDialogs)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Lambda target for the validateFatcaTin success path, so the follow-up validateService
     * request starts on the main thread, where validateAndRequest reads and may update the
     * widgets.
     */
    private void validateServiceNow(){
        validateAndRequest("validateService");
    }

    /**
     * Maps the one-letter status ignoring case: S to SUCCESS, P to PENDING, anything else, empty
     * text included, to FAILED, then logs a FATCA event through the inherited analytics object.
     * Any exception, such as the NullPointerException a null status would raise, is sent to
     * Crashlytics rather than thrown, so logging cannot interrupt handleResult.
     */
    public final void logFatcaStatus(String status){
        try{
            Bundle params = new Bundle();
            params.putString("SERVICE_CODE","FATCA");

            if(status.equalsIgnoreCase("S")){
                params.putString("STATUS","SUCCESS");
            }else if(status.equalsIgnoreCase("P")){
                params.putString("STATUS","PENDING");
            }else{
                params.putString("STATUS","FAILED");
            }

            analytics.logEvent("FATCA",params);
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Dispatches on methodName, ignoring case, together with the inherited hasError() result. A
     * name matched by no branch, or a generateFinTxnOtp reply without an error, gets no handling
     * here.
     */
    @Override
    public void onServiceResponse(String methodName, JSONObject response) {
        // While AppState.isLoggedIn() is false, every response is dropped after the progress
        // indicator is dismissed.
        if(!AppState.isLoggedIn()){
            dismissActiveDialog();
            return;
        }

        // On success each element of the CoutryList array (matched with exactly that spelling)
        // becomes a CountryInfo. String.valueOf turns a missing key into the text "null", which is
        // how a country arrives with regex text "null". An absent or empty array adds nothing and
        // shows no message.
        if(methodName.equalsIgnoreCase("getFatcaCountryCode")) {
            if(!hasError()){
                JSONArray array = (JSONArray)response.get("CoutryList");
                if(array != null && array.size() > 0) {
                    Iterator it = array.iterator();
                    while (it.hasNext()) {
                        // Each element is cast to JSONObject; an element of any other type throws
                        // ClassCastException here.
                        JSONObject entry = (JSONObject) it.next();
                        CountryInfo country = new CountryInfo();
                        country.setCountryCode(String.valueOf(entry.get("COUNTRY_CODE")));
                        country.setCountryName(String.valueOf(entry.get("COUNTRY_NAME")));
                        country.setRegex(String.valueOf(entry.get("REGEX")));
                        countryList.add(country);
                    }
                }
            }else{
                showErrorOnUi(getErrorMessage());
            }
        }else if(methodName.equalsIgnoreCase("validateFatcaTin")) {
            // Success has no visible result of its own; it only chains into validateService, which
            // repeats the form checks before sending.
            if(!hasError()){
                getActivity().runOnUiThread(()-> validateServiceNow());
            }else{
                showErrorOnUi(getErrorMessage());
            }
        }else if(methodName.equalsIgnoreCase("validateService")) {
            if(!hasError()){
                // flowStep picks the stage: "1" rebuilds the summary rows and shows the
                // confirmation sheet, "2" hands the reply to handleFrmNextStepTxnOnUi, and any
                // other value treats the reply as the final outcome.
                if(flowStep.equalsIgnoreCase("1")){
                    buildSummaryRows();
                    showConfirmSheetOnUi(summaryRows,response,false,false,methodName,"TRANSACTION");
                }else if(flowStep.equalsIgnoreCase("2")){
                    handleFrmNextStepTxnOnUi(response,methodName);
                }else {
                    dismissActiveDialog();
                    // A final success needs both TranDate and RefNo. RefNo splits on " ~ ", spaces
                    // included, and the second part splits on @@@: "R77 ~ Accepted@@@X1" gives
                    // refNo R77, message Accepted and refExtra X1, while "R77 ~ Accepted" leaves
                    // refExtra at its earlier value.
                    if(response.containsKey("TranDate") && response.containsKey("RefNo")){
                        tranDate = String.valueOf(response.get("TranDate"));
                        String[] refData = String.valueOf(response.get("RefNo")).split( " ~ ");
                        refNo = refData[0];
                        String[] cipData = refData[1].split("@@@");
                        if(cipData.length > 1){
                            refExtra = cipData[1];
                        }

                        // responseCode is passed through as the status, so a success reply with
                        // code P is still reported as pending; the text before @@@ becomes the
                        // result message.
                        handleResult(String.valueOf(response.get("responseCode")),cipData[0]);
                    }else{
                        // Without both keys no outcome can be shown, so a generic failure dialog
                        // appears instead; its OK button still posts ServiceRequestEvent.
                        showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }else{
                // A blocked MPIN is detected by substring in the upper-cased errorMessage and
                // checked before any flowStep branch, so it is reported the same way at every
                // stage.
                if(response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))){
                    showMpinBlockedOnUi();
                }else if(flowStep.equalsIgnoreCase("3")){
                    // At the final stage an error reply can still carry an outcome; when
                    // isFinalResponse() holds it is reported through handleResult, otherwise the
                    // error message is shown.
                    if(isFinalResponse()){
                        dismissActiveDialog();

                        // Becomes the result message: the RefNo text for a P reply, or the
                        // inherited error message for any other code.
                        String refString = "";
                        if(response.containsKey("responseCode")){
                            // The reference fields are reset first so values from an earlier reply
                            // never appear in this result.
                            tranDate = "";
                            refNo = "";
                            refExtra = "";
                            if(response.containsKey("TranDate")){
                                tranDate = String.valueOf(response.get("TranDate"));
                            }
                            // Only a P reply is read for RefNo; a P reply without RefNo is
                            // reported with an empty message.
                            if(String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")){
                                if(response.containsKey("RefNo")){
                                    String[] rData = String.valueOf(response.get("RefNo")).split( " ~ ");
                                    refNo = rData[0];

                                    String[] cipData = rData[1].split("@@@");
                                    refString = cipData[0];
                                    if(cipData.length > 1){
                                        refExtra = cipData[1];
                                    }
                                }
                            }else{
                                refString = getErrorMessage();
                            }

                            handleResult(String.valueOf(response.get("responseCode")),refString);
                        }else{
                            // A reply with no responseCode is reported as F, which handleResult
                            // shows as "Sorry Try Again!", with the inherited error message.
                            tranDate = "";
                            refNo = "";
                            refExtra = "";
                            if(response.containsKey("TranDate")){
                                tranDate = String.valueOf(response.get("TranDate"));
                            }
                            handleResult("F",getErrorMessage());
                        }
                    }else{
                        if(flowStep.equalsIgnoreCase("3")){
                            showConfirmMessageOnUi(getErrorMessage());
                        }else{
                            showErrorOnUi(getErrorMessage());
                        }
                    }
                }else{
                    showErrorOnUi(getErrorMessage());
                }
            }
        }else if(methodName.equalsIgnoreCase("generateFinTxnOtp") && hasError()){
            showErrorOnUi(getErrorMessage());
        }
    }

    /**
     * Sets both AppState staleness flags, maps the status ignoring case to its display text (S
     * gives "Successful!!", P gives "Pending!", anything else "Sorry Try Again!"), logs it, then
     * posts a sticky PaymentResultEvent. For example status "p" with msg "Accepted" posts "p",
     * "Pending!" and "Accepted" with the current summaryRows; the remaining arguments are fixed
     * values.
     */
    public final void handleResult(String status, String msg){
        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;

        String resultFlag = status;
        String paymentMessage;
        if(resultFlag.equalsIgnoreCase("S")) {
            paymentMessage = "Successful!!";
        }else if(resultFlag.equalsIgnoreCase("P")) {
            paymentMessage = "Pending!";
        }else {
            paymentMessage = "Sorry Try Again!";
        }

        logFatcaStatus(resultFlag);
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode,resultFlag,paymentMessage,msg,summaryRows,Boolean.FALSE,"#@#",null));
    }

    /**
     * Left empty, so OTP input passed in by the base class triggers nothing here; the OTP reaches
     * the request only through otpValue in addRequestParams.
     */
    @Override
    public void handleOtpAction(String otpNumber) {

    }

    /**
     * Left empty, so a change of account updates nothing here; validateService reads
     * AppState.getDefaultAccountNumber() when the request is built.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    /**
     * Acts only on an OK result for countryRequestCode. SELECT_COUNTRY is split on |, escaped
     * because split takes a regular expression, into name, code and regex text; "Name|AB|Some
     * hint\n" sets the field to Name, the code to AB and countryRegex to "Some hint". Removing
     * newlines keeps the hint on one line and lets a "null" that arrived with a line break still
     * match.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == countryRequestCode){
            String value = data.getStringExtra("SELECT_COUNTRY");
            String[] countryData = value.split("\\|");
            countryInput.setText(countryData[0]);
            selectedCountryCode = countryData[1];
            countryRegex = countryData[2].replace("\n","");
            // A new country re-enables TIN entry unless no is checked, and always clears the
            // previous TIN, since the format checks depend on the country.
            if(!noCheckBox.isChecked()){
                tinInput.setEnabled(true);
            }
            tinInput.setText("");

            // The raw regex text is shown to the user as a format hint; "null" hides the hint
            // instead.
            if(!countryRegex.equalsIgnoreCase("null")){
                regexMessage.setText(countryRegex);
                regexMessage.setVisibility(View.VISIBLE);
            }else{
                regexMessage.setVisibility(View.GONE);
            }

            // For US, checking yes also runs onYesChecked, and no is locked off. yes stays
            // enabled, so the user can still clear it, which validation then reports as no
            // selection. Any other country enables both boxes again.
            if(selectedCountryCode.equalsIgnoreCase("US")){
                yesCheckBox.setChecked(true);
                noCheckBox.setEnabled(false);
                noCheckBox.setChecked(false);
            }else{
                yesCheckBox.setEnabled(true);
                noCheckBox.setEnabled(true);
            }
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_fatca, container, false);
    }

    // This event is triggered soon after onCreateView().
    // Any view setup should occur here.  E.g., view lookups and attaching view listeners.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getArguments() must be non-null when the fragment is created; a missing SERVICE_CODE
        // leaves serviceCode null.
        super.onViewCreated(view, savedInstanceState);

        serviceCode = getArguments().getString("SERVICE_CODE");

        countryLabel = view.findViewById(R.id.lblCountry);
        countryLabel.setTypeface(AppState.defaultTypeface);

        countryLayout = view.findViewById(R.id.country);
        countryLayout.setTypeface(AppState.inputTypeface);

        tinLayout = view.findViewById(R.id.lbltinNo);
        tinLayout.setTypeface(AppState.defaultTypeface);

        regexMessage = view.findViewById(R.id.lblregexMsg);
        regexMessage.setTypeface(AppState.defaultTypeface);

        countryInput = view.findViewById(R.id.edt_country);
        // Removing the key listener stops keyboard editing of the country field while it still
        // receives touches for the picker; the same call is repeated further down.
        countryInput.setKeyListener(null);

        tinInput = view.findViewById(R.id.edt_tinNo);
        // The TIN field starts disabled until yes is checked or a country is picked with no
        // unchecked.
        tinInput.setEnabled(false);

        yesCheckBox = view.findViewById(R.id.chkbxyes);
        yesCheckBox.setTypeface(AppState.defaultTypeface);

        noCheckBox = view.findViewById(R.id.chkbxno);
        noCheckBox.setTypeface(AppState.defaultTypeface);

        termsCheckBox = view.findViewById(R.id.termsCondition);
        termsCheckBox.setTypeface(AppState.defaultTypeface);

        termsText = view.findViewById(R.id.terms);
        termsText.setTypeface(AppState.linkTypeface);
        termsText.setTypeface(AppState.linkTypeface);
        // The label is styled with inline font colors through Html.fromHtml; taps open the terms
        // dialog via the click listener below rather than through any link target.
        termsText.setText(Html.fromHtml("<font color=#000000>I hereby accept the <font color=#ae2626><u>terms and conditions</u></font></font>"));

        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setOnClickListener(v-> showTermsDialog(v));

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.defaultTypeface);

        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.defaultTypeface);

        // These listeners also fire when setChecked changes the state in code, which is what keeps
        // the two boxes exclusive and the TIN field in step with them.
        yesCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onYesChecked(buttonView,isChecked));

        noCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onNoChecked(buttonView,isChecked));

        cancelButton.setOnClickListener(v-> onCancelClicked(v));

        proceedButton.setOnClickListener(v-> onProceedClicked(v));

        countryInput.setKeyListener(null);
        // The touch listener opens the picker; the focus listener hides any soft keyboard the
        // field's focus would bring up.
        countryInput.setOnTouchListener((v, event) -> onCountryTouched(v,event));
        countryInput.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardOnFocus(v,hasFocus));

        // Requested as soon as the views exist; validateAndRequest passes this name straight to
        // requestService without checks, and addRequestParams adds nothing for it.
        validateAndRequest("getFatcaCountryCode");
    }

    /**
     * Rebuilds two LABEL/VALUE rows from the current widget text: the country name, and the TIN or
     * NOT AVAILABLE when the TIN field is empty, as after choosing no. Clearing first keeps
     * repeated confirmations from stacking extra rows.
     */
    public final void buildSummaryRows(){
        summaryRows.clear();

        HashMap<String, String> rowOne = new HashMap<>();
        rowOne.put("LABEL",getResources().getString(R.string.country));
        rowOne.put("VALUE",String.valueOf(countryInput.getText()));
        summaryRows.add(rowOne);

        HashMap<String, String> rowTwo = new HashMap<>();
        rowTwo.put("LABEL",getResources().getString(R.string.tin_number));
        if(!String.valueOf(tinInput.getText()).equalsIgnoreCase("")){
            rowTwo.put("VALUE",String.valueOf(tinInput.getText()));
        }else{
            rowTwo.put("VALUE","NOT AVAILABLE");
        }
        summaryRows.add(rowTwo);
    }

    /**
     * Hands the dialog to the main thread; getActivity() returns null once the fragment is
     * detached, and the resulting exception is recorded in Crashlytics instead of propagating.
     */
    public void showErrorDialog(String message){
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Adds fields per service to the parameters object it is given and returns that same object:
     * nothing for getFatcaCountryCode or unknown names, TIN and country code for validateFatcaTin,
     * and for validateService also the default account, flowStep as CONFIRM_REQ and the fixed code
     * FATCAREQ.
     */
    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject parameters) {
        if(!serviceName.equalsIgnoreCase("getFatcaCountryCode")){
            if (serviceName.equalsIgnoreCase("validateFatcaTin")) {
                parameters.put("TIN_NUM",String.valueOf(tinInput.getText()));
                parameters.put("COUNTRY_CODE",selectedCountryCode);
            }else if (serviceName.equalsIgnoreCase("validateService")) {
                parameters.put("ACNT_NUMBER",AppState.getDefaultAccountNumber());
                parameters.put("TIN_NUM",String.valueOf(tinInput.getText()));
                parameters.put("COUNTRY_CODE",selectedCountryCode);
                parameters.put("CONFIRM_REQ",flowStep);
                parameters.put("SERVICE_CODE","FATCAREQ");
                // Only the final step sends MPIN and OTP; the earlier steps send the form fields
                // alone.
                if(flowStep.equalsIgnoreCase("3")){
                    parameters.put("TRAN_PIN", mpinValue);
                    parameters.put("OTP", otpValue);
                    // Clear the values once they are added to the request
                    otpValue = "";
                    mpinValue = "";
                }
            }
        }
        return parameters;
    }

    /**
     * Runs the checks for each submission service in a fixed order and stops at the first failure,
     * showing a single message; requestService runs only when every check passes. Any other
     * service name goes straight to requestService.
     */
    public final void validateAndRequest(String serviceName){
        if(serviceName.equalsIgnoreCase("validateFatcaTin")){
            if(countryInput.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Select a Country",countryInput);
            }else if(!yesCheckBox.isChecked() && !noCheckBox.isChecked()){
                showErrorOnUi("Please select TIN/Functional Equivalent");
            }else if(tinInput.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Enter TIN Number",tinInput);
            }else if(!countryRegex.equalsIgnoreCase("null") && isTinValid(selectedCountryCode,String.valueOf(tinInput.getText())) == false){
                showTextInputMessageOnUi("Please check TIN number",tinInput);
            }else{
                requestService(serviceName);
            }
        }else if(serviceName.equalsIgnoreCase("validateService")){
            if(countryInput.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Select a Country",countryInput);
            }else if(!yesCheckBox.isChecked() && !noCheckBox.isChecked()){
                showErrorOnUi("Please select TIN/Functional Equivalent");
            }else if(yesCheckBox.isChecked() && !countryRegex.equalsIgnoreCase("null") && isTinValid(selectedCountryCode,String.valueOf(tinInput.getText())) == false){

                showTextInputMessageOnUi("Please check TIN number",tinInput);
            }else if(!termsCheckBox.isChecked()){
                showErrorOnUi("Please accept the terms & condition to proceed");
            }else{
                requestService(serviceName);
            }
        }else{
            requestService(serviceName);
        }
    }
}

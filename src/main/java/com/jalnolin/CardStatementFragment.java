/*
 * Lets the user pick a one-, two- or three-month period for a card, fetch the matching statements
 * and save a chosen one as a PDF. Checking a radio button records the month count, clears earlier
 * results and sends getMCardStatement. The request's parameters come from addRequestParams, and
 * its reply lands in onServiceResponse. A successful reply fills up to three statement slots, each
 * shown only when its content is non-empty, and greys out the request button until
 * resetStatementState enables it again. Printing a slot loads its content into the WebView and,
 * once loading finishes, writes a PDF into the app cache.
 */
package com.jalnolin;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;

public class CardStatementFragment extends BankingBaseFragment {

    /**
     * Inflated in onCreateView; every method that touches views reads them through it, so it must
     * be set before they run.
     */
    public RadioScreenBinding binding;

    /**
     * Raw number sent as CCARD_NUMBER, while cardDisplayNumber is the on-screen form and also
     * starts the PDF file name. Both stay null when the fragment has no arguments.
     */
    public String cardNumber;
    public String cardDisplayNumber;
    /**
     * Sent as MONTHS. It holds "1", "2" or "3" once a radio button is checked, and is empty before
     * that.
     */
    public String months = "";

    /**
     * Statement content from the last reply, loaded as HTML when printed. An empty string marks a
     * slot with nothing to show and is what resetStatementState restores.
     */
    public String pdfMonth1 = "";
    public String pdfMonth2 = "";
    public String pdfMonth3 = "";

    /**
     * Maps the checked button to a month count, e.g. rbTwoMonths gives "2". It then clears earlier
     * slots and re-enables the button before asking for the new period.
     */
    private void onMonthChecked(RadioGroup radioGroup, int i) {
        if (binding.rbOneMonth.isChecked()) {
            months = "1";
        } else if (binding.rbTwoMonths.isChecked()) {

            months = "2";
        } else if (binding.rbThreeMonths.isChecked()) {
            months = "3";
        }
        resetStatementState();
        requestSelectedStatement();
    }

    /**
     * Absent pdfmonthN keys become empty strings. The statement area is shown and the request
     * button is disabled and greyed; only resetStatementState enables it again.
     */
    private void showStatementList(JSONObject response) {
        pdfMonth1 = response.containsKey("pdfmonth1") ? response.get("pdfmonth1").toString() : "";
        pdfMonth2 = response.containsKey("pdfmonth2") ? response.get("pdfmonth2").toString() : "";
        pdfMonth3 = response.containsKey("pdfmonth3") ? response.get("pdfmonth3").toString() : "";
        binding.layoutStatements.setVisibility(View.VISIBLE);
        binding.btnGetStatement.setEnabled(false);

        Drawable unwrappedDrawable = binding.btnGetStatement.getBackground();
        if (unwrappedDrawable != null) {
            // SRC_ATOP tints the existing background grey while keeping its shape.
            unwrappedDrawable.setColorFilter(requireContext().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
        }

        // All three slots follow one rule. A slot is shown with the reply's fileNameN when that
        // key is present and non-empty, or with the fixed cred_statementN string otherwise, and is
        // hidden when its content is empty.
        if (!pdfMonth1.equalsIgnoreCase("")) {
            String fileName1 = response.containsKey("fileName1") && !response.get("fileName1").toString().isEmpty()
                    ? response.get("fileName1").toString()
                    : getString(R.string.cred_statement1);
            binding.tvStatement1.setText(fileName1);
            underlineText(binding.tvStatement1);
            binding.tvStatement1.setVisibility(View.VISIBLE);
        } else {
            binding.tvStatement1.setVisibility(View.GONE);
        }

        if (!pdfMonth2.equalsIgnoreCase("")) {
            String fileName2 = response.containsKey("fileName2") && !response.get("fileName2").toString().isEmpty()
                    ? response.get("fileName2").toString()
                    : getString(R.string.cred_statement2);
            binding.tvStatement2.setText(fileName2);
            underlineText(binding.tvStatement2);
            binding.tvStatement2.setVisibility(View.VISIBLE);
        } else {
            binding.tvStatement2.setVisibility(View.GONE);
        }

        if (!pdfMonth3.equalsIgnoreCase("")) {
            String fileName3 = response.containsKey("fileName3") && !response.get("fileName3").toString().isEmpty()
                    ? response.get("fileName3").toString()
                    : getString(R.string.cred_statement3);
            binding.tvStatement3.setText(fileName3);
            underlineText(binding.tvStatement3);
            binding.tvStatement3.setVisibility(View.VISIBLE);
        } else {
            binding.tvStatement3.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only getMCardStatement, after a login check. An error shows a message and resets the
     * screen; success fills the list. View work is posted with runOnUiThread so it runs on the
     * main thread.
     */
    @Override
    public void onServiceResponse(String methodStr, JSONObject response) {
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (methodStr.equalsIgnoreCase("getMCardStatement")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetStatementState();
                    }
                });
            } else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStatementList(response);
                    }
                });
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountDetails) {
    }

    @Override
    public void handleOtpAction(String otp) {
    }

    /**
     * Prints the WebView into a PDF named fileName inside a fixed folder under the app cache
     * directory, creating the folder if missing. The page is ISO A3 at 600 by 600 dpi with no
     * margins, and the job name is a fixed prefix plus the timestamp.
     */
    public final void printWebPage(WebView webView, String sTimeStamp, String fileName) {
        String jobName = "Northwind Wallet_" + sTimeStamp;
        PrintAttributes printAttributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A3)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        File dir = new File(getActivity().getCacheDir(), "NorthwindWallet");
        dir.mkdirs();
        PdfPrintHelper pdfPrinter = new PdfPrintHelper(printAttributes);
        pdfPrinter.printToPdf(getActivity(), webView.createPrintDocumentAdapter(jobName), dir, fileName);
    }

    /**
     * The client is set before loading so that onPageFinished for this content starts printing.
     * Content loads as UTF-8 with no base URL, and any exception is recorded in Crashlytics
     * instead of propagating.
     */
    public final void loadStatementHtml(String htmlString) {
        try {
            binding.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    if (binding.webView != null) {
                        Calendar calendar = Calendar.getInstance();
                        // The stamp is 14 digits, year through second, formatted with a fixed US
                        // locale so it does not vary with the device locale. The file becomes
                        // cardDisplayNumber, an underscore, the stamp and .pdf.
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US")).format(calendar.getTime());
                        printWebPage(binding.webView, timeStamp, cardDisplayNumber + "_" + timeStamp + ".pdf");
                        return;
                    }
                    // Reached only when the binding has no WebView when loading finishes.
                    Toast.makeText(getActivity(), "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
                }
            });
            binding.webView.loadDataWithBaseURL(null, htmlString, "text/HTML", "UTF-8", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends getMCardStatement only when isClickAllowed passes and a month is checked.
     * getCheckedRadioButtonId returns -1 when nothing is checked, and that case shows "Please "
     * followed by the prompt label's text.
     */
    public void requestSelectedStatement() {
        if (isClickAllowed()) {
            if (binding.rgMonths.getCheckedRadioButtonId() == -1)
                showErrorOnUi("Please " + binding.tvSelectMonths.getText().toString());
            else {
                sendRequest("getMCardStatement");
            }
        }
    }

    /**
     * The three print methods act alike on their own slot. Nothing happens while the slot is
     * empty, e.g. after a reset or when the reply lacked that month.
     */
    public void printFirstStatement() {
        if (isClickAllowed() && !pdfMonth1.equalsIgnoreCase("")) {
            loadStatementHtml(pdfMonth1);
        }
    }

    public void printSecondStatement() {
        if (isClickAllowed() && !pdfMonth2.equalsIgnoreCase("")) {
            loadStatementHtml(pdfMonth2);
        }
    }

    public void printThirdStatement() {
        if (isClickAllowed() && !pdfMonth3.equalsIgnoreCase("")) {
            loadStatementHtml(pdfMonth3);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // Missing keys become empty strings.
            cardNumber = getArguments().containsKey("CARD_NUM") ? getArguments().getString("CARD_NUM") : "";
            cardDisplayNumber = getArguments().containsKey("CARD_DISP_NUM") ? getArguments().getString("CARD_DISP_NUM") : "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates lc_creditcard_statement through data binding without attaching it to the
        // parent; the returned root becomes the fragment's view.
        binding = (RadioScreenBinding) androidx.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.lc_creditcard_statement, viewGroup, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Exposes this fragment to the layout as its model variable.
        binding.setModel(this);
        binding.rbOneMonth.setTypeface(AppState.regularTypeface);
        binding.rbTwoMonths.setTypeface(AppState.regularTypeface);
        binding.rbThreeMonths.setTypeface(AppState.regularTypeface);
        binding.tvTitle.setTypeface(AppState.regularTypeface);
        binding.tvCardNumber.setTypeface(AppState.regularTypeface);
        binding.tvSelectMonths.setTypeface(AppState.labelTypeface);
        binding.btnGetStatement.setTypeface(AppState.buttonTypeface);
        binding.tvSubtitle.setTypeface(AppState.labelTypeface);
        binding.tvStatement1.setTypeface(AppState.regularTypeface);
        binding.tvStatement2.setTypeface(AppState.regularTypeface);
        binding.tvStatement3.setTypeface(AppState.regularTypeface);
        binding.tvCardNumber.setText(cardDisplayNumber);
        // Starts with no stored statements, the list hidden and the request button enabled.
        resetStatementState();
        binding.rgMonths.setOnCheckedChangeListener((radioGroup, i) -> onMonthChecked(radioGroup, i));
    }

    /**
     * Clears all three slots, enables the request button, hides the list and sets the btn_selector
     * drawable as the button background again.
     */
    public final void resetStatementState() {
    pdfMonth1 = "";
    pdfMonth2 = "";
    pdfMonth3 = "";
    binding.btnGetStatement.setEnabled(true);
    binding.layoutStatements.setVisibility(View.GONE);
    Drawable drawable = requireContext().getDrawable(R.drawable.btn_selector);
    binding.btnGetStatement.setBackgroundDrawable(drawable);
    }

    public final void sendRequest(String method) {
        requestService(method);
    }

    /**
     * Wraps the current text in one UnderlineSpan over its full length; empty text gets a
     * zero-length span.
     */
    public final void underlineText(TextView textView) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * For getMCardStatement adds CCARD_NUMBER and MONTHS, e.g. MONTHS "2" after choosing two
     * months. Params for any other method pass through unchanged.
     */
    @Override
    public JSONObject addRequestParams(String methodStr, JSONObject params) {
        if (methodStr.equals("getMCardStatement")) {
            params.put("CCARD_NUMBER", cardNumber);
            params.put("MONTHS", months);
        }
        return params;
    }
}

/*
 * Shows foreign-exchange card rates for a currency chosen from a read-only field. Currencies
 * arrive in the fragment arguments and are sorted and turned into codes. onViewCreated sets up the
 * list and calls loadCurrencies, which fills in the first code and, through updateRate, sends a
 * getForexRate request whose parameters come from addRequestParams. onServiceResponse then either
 * clears the table or has loadRates parse the reply into rateRows, which RateAdapter shows as rate
 * rows plus an optional footer. Picking a code in the dialog repeats the updateRate step.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class ForexRateFragment extends BankingBaseFragment {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public RateAdapter rateAdapter;

    public TextInputEditText currencyInput;

    /**
     * Holds the currency entries from the fragment arguments; loadCurrencies replaces it with the
     * sorted list.
     */
    public ArrayList<NamedValue> rates = new ArrayList<>();

    /**
     * Holds the label of the chosen currency, which is sent as FROM_CCY. It stays empty until
     * updateRate finds a matching sort key.
     */
    public String fromCurrency = "";

    /**
     * Runs parallel to rates: entry i is the sort key of rates entry i. These codes serve as both
     * the dialog choices and the field text.
     */
    public List<String> currencyCodes = new ArrayList<>();

    /**
     * Shared by reference with RateAdapter, so filling or clearing this list and then notifying
     * the adapter redraws the table. Reassigning it after onViewCreated would cut that link.
     */
    public ArrayList<HashMap<String, String>> rateRows = new ArrayList<>();

    /**
     * Marks the item preselected in the currency dialog. It starts at 0, which matches the first
     * code that loadCurrencies writes into the field.
     */
    public int selectedIndex = 0;
    /**
     * Sorts in place by NamedValue's natural ordering and returns the same list object. A null
     * list makes Collections.sort throw; that is swallowed and null is returned.
     */
    public static ArrayList<NamedValue> sortRates(ArrayList<NamedValue> rates) {
        try {
            Collections.sort(rates);
        } catch (Exception e) {
            // Keep the original order when sorting fails.
        }
        return rates;
    }

    /**
     * Consumes only the finger-up event, and only when isClickAllowed agrees, to open the dialog.
     * Every other event returns false, so the field keeps its default touch handling.
     */
    private boolean onCurrencyTouch(View view, MotionEvent event)
    {
        // Open the currency picker when the field is tapped
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                showCurrencyDialog();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Renders two kinds of row from one list of maps: rate rows keyed TYPE, BUY and SELL, and a
     * footer keyed DATE and MESSAGE.
     */
    public static class RateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ArrayList<HashMap<String, String>> rows;
        public RateAdapter(ArrayList<HashMap<String, String>> rows) {
            this.rows = rows;
        }

        /**
         * Typefaces are applied on every bind because recycled holders can be reused at any
         * position. After that, the three map values are copied into the value views.
         */
        public final void bindTypeRow(TypeViewHolder holder, int position) {
            TypeViewHolder.getTypeLabel(holder).setTypeface(AppState.labelTypeface);
            TypeViewHolder.getBuyingLabel(holder).setTypeface(AppState.labelTypeface);
            TypeViewHolder.getSellingLabel(holder).setTypeface(AppState.labelTypeface);
            TypeViewHolder.getTypeValue(holder).setTypeface(AppState.valueTypeface);
            TypeViewHolder.getBuyingValue(holder).setTypeface(AppState.valueTypeface);
            TypeViewHolder.getSellingValue(holder).setTypeface(AppState.valueTypeface);
            TypeViewHolder.getTypeValue(holder).setText(rows.get(position).get("TYPE"));
            TypeViewHolder.getBuyingValue(holder).setText(rows.get(position).get("BUY"));
            TypeViewHolder.getSellingValue(holder).setText(rows.get(position).get("SELL"));
        }

        public final void bindDateRow(DateViewHolder holder, int position) {
            DateViewHolder.getDateLabel(holder).setTypeface(AppState.valueTypeface);
            DateViewHolder.getMessageLabel(holder).setTypeface(AppState.labelTypeface);
            DateViewHolder.getDateLabel(holder).setText(rows.get(position).get("DATE"));
            DateViewHolder.getMessageLabel(holder).setText(rows.get(position).get("MESSAGE"));
        }

        @Override
        public int getItemViewType(int position) {
            // TYPE is tested first, so a map with both keys counts as a rate row. The footer built
            // in loadRates has only DATE and MESSAGE, so it gets type 2.
            if(rows.get(position).containsKey("TYPE")){
                return 1;
            }
            else if(rows.get(position).containsKey("DATE")){
                return 2;
            }

            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null, and is returned as null, for any view type other than 1 or 2.
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case 1:
                    View v1 = inflater.inflate(R.layout.lc_forex_sub1, parent, false);
                    viewHolder = new TypeViewHolder(v1);
                    break;
                case 2:
                    View v2 = inflater.inflate(R.layout.lc_forex_sub2, parent, false);
                    viewHolder = new DateViewHolder(v2);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatch uses the type the holder was created with, which getItemViewType chose for
            // this position.
            switch (holder.getItemViewType()) {
                case 1:
                    bindTypeRow((TypeViewHolder) holder, position);
                    break;
                case 2:
                    bindDateRow((DateViewHolder) holder, position);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
        public static class TypeViewHolder extends RecyclerView.ViewHolder {

            public TextView typeLabel;
            public TextView buyingLabel;

            public TextView sellingLabel;

            public TextView typeValue;
            public TextView buyingValue;

            public TextView sellingValue;

            public TypeViewHolder(View v) {
                super(v);
                // The lbl ids are the caption views and the other three hold the values; all six
                // are looked up once per inflated row.
                typeLabel =  v.findViewById(R.id.lbltype);
                buyingLabel =  v.findViewById(R.id.lblbuying);
                sellingLabel =  v.findViewById(R.id.lblselling);

                typeValue =  v.findViewById(R.id.type);
                buyingValue =  v.findViewById(R.id.buying);
                sellingValue =  v.findViewById(R.id.selling);
            }

            public static TextView getTypeLabel(TypeViewHolder holder) {
                return holder.typeLabel;
            }

            public static TextView getBuyingLabel(TypeViewHolder holder) {
                return holder.buyingLabel;
            }

            public static TextView getSellingLabel(TypeViewHolder holder) {
                return holder.sellingLabel;
            }

            public static TextView getTypeValue(TypeViewHolder holder) {
                return holder.typeValue;
            }

            public static TextView getBuyingValue(TypeViewHolder holder) {
                return holder.buyingValue;
            }

            public static TextView getSellingValue(TypeViewHolder holder) {
                return holder.sellingValue;
            }
        }

        public static  class DateViewHolder extends RecyclerView.ViewHolder {

            public TextView dateLabel;
            public TextView messageLabel;

            public DateViewHolder(View v) {
                super(v);

                dateLabel =  v.findViewById(R.id.lbldate);
                messageLabel =  v.findViewById(R.id.lblmessage);
            }

            public static TextView getDateLabel(DateViewHolder holder) {
                return holder.dateLabel;
            }

            public static TextView getMessageLabel(DateViewHolder holder) {
                return holder.messageLabel;
            }
        }
    }
    private void loadRates(JSONObject response) {

        String[] infosegments = String.valueOf(response.get("Rate")).split("&");
        // The pipe is escaped because split takes a regular expression.
        String[] rates = infosegments[0].split("\\|");
        HashMap<String, String> rowData;
        // The shared list is cleared first so rows from an earlier currency are replaced rather
        // than appended to.
        rateRows.clear();
        for(int i = 0; i< rates.length; i++){
            String[] data = rates[i].split("@@@");
            rowData = new HashMap<>();
            // Short entries are padded with empty strings so every rate row carries all three
            // keys.
            if(data.length > 0){
                rowData.put("TYPE", data[0]);
            }
            else{
                rowData.put("TYPE", "");
            }

            if(data.length > 1){
                rowData.put("BUY", data[1]);
            }
            else{
                rowData.put("BUY", "");
            }

            if(data.length > 2){
                rowData.put("SELL", data[2]);
            }
            else{
                rowData.put("SELL", "");
            }
            rateRows.add(rowData);
        }
        if(infosegments.length > 1) {
            //insert date row
            HashMap<String, String> footerRow = new HashMap<>();
            footerRow.put("DATE", "With effect from : " + infosegments[1]);
            footerRow.put("MESSAGE", "Rate displayed are card rates. To Know the ongoing/actual rates please contact Jammu and Kashmir Bank Branch.");
            rateRows.add(footerRow);
        }
        // Must run on the UI thread; onServiceResponse posts this method through runOnUiThread.
        rateAdapter.notifyDataSetChanged();
    }
    /**
     * The dialog cannot be dismissed by back press or outside tap, so this button is its only exit
     * without a choice. If the field is still empty, the host activity is closed; otherwise the
     * dialog just closes and the shown rates stay.
     */
    private void onCancelClicked(DialogInterface dialog, int which)
    {
        if(String.valueOf(currencyInput.getText()).equalsIgnoreCase("")){
            getActivity().finish();
        }
    }

    /**
     * Stores the index so the dialog reopens on this item, shows the code, and requests that
     * currency's rate before closing the dialog.
     */
    private void onCurrencySelected(CharSequence[] currency, DialogInterface dialog, int which)
    {
        selectedIndex = which;
        currencyInput.setText(String.valueOf(currency[which]));
        updateRate();
        dialog.dismiss();
    }

    @Override
    public void onAccountChanged(HashMap<String, String> optionItem) {

    }

    @Override
    public void onServiceResponse(String request, JSONObject response) {
        // Session expiry is shown only when all three checks hold at once: not logged in, no IMEI
        // and no customer name.
        if(!AppState.isLoggedIn() && AppState.getImeiNumber() == null && AppState.getCustomerName() == null){
            showSessionExpiredOnUi();
            return;
        }
        // Responses to any other request name are ignored.
        if(request.equals("getForexRate")) {
            if(hasError()) {
              // The table is emptied on the UI thread so rates from an earlier currency do not
              // stay on screen beside the error.
              getActivity().runOnUiThread(new Runnable() {

                   @Override
                   public void run() {
                       getRateRows(ForexRateFragment.this).clear();
                       getRateAdapter(ForexRateFragment.this).notifyDataSetChanged();
                   }
               });

                showErrorOnUi(getErrorMessage());
            }
            else {

                // Parsing happens inside the posted Runnable because loadRates ends by notifying
                // the adapter, which touches the RecyclerView.
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        loadRates(response);
                    }
                });
            }
        }

    }

    @Override
    public void handleOtpAction(String request) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.lc_forex, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        currencyInput = (TextInputEditText)rootView.findViewById(R.id.edt_currency);

        recyclerView = rootView.findViewById(R.id.recycleView);
        // Tells RecyclerView that changes to its contents do not change its own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter keeps this same rateRows instance rather than a copy.
        rateAdapter = new RateAdapter(rateRows);

        recyclerView.setAdapter(rateAdapter);

        // With no key listener the field cannot be typed into, so the dialog is the only way to
        // change its text.
        currencyInput.setKeyListener(null);
        currencyInput.setOnTouchListener((view, event) -> onCurrencyTouch(view, event));

        // The field can still take focus, so the soft keyboard is hidden whenever it does.
        currencyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (im != null)
                        im.hideSoftInputFromWindow((v).getWindowToken(), 0);
                }
            }
        });
        // Runs last because it may write to currencyInput and trigger a request, both of which
        // need the views and the adapter in place.
        loadCurrencies();
    }
    /**
     * Reads the list stored under "OBJ" in the arguments. A missing bundle, a missing key or an
     * empty list throws inside the try; the exception is reported to Crashlytics and the field
     * stays empty with no request sent. The first code is chosen automatically only when the field
     * is empty.
     */
    public final void loadCurrencies(){
        try {
            Bundle resBundle = getArguments();
            rates = sortRates((ArrayList<NamedValue>) resBundle.getSerializable("OBJ"));

            currencyCodes.clear();
            for (NamedValue cur : rates) {
                currencyCodes.add(String.valueOf(cur.getSortKey()));
            }
            if (String.valueOf(currencyInput.getText()).equalsIgnoreCase("")) {
                currencyInput.setText(currencyCodes.get(0));
                updateRate();
            }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Matches the field text against each sort key, ignoring case. If several entries match, the
     * last one wins; with no match, fromCurrency keeps its previous value. The request is sent in
     * either case.
     */
    public final void updateRate(){
        for (NamedValue cur : rates) {
            if (String.valueOf(currencyInput.getText()).equalsIgnoreCase(String.valueOf(cur.getSortKey()))) {
                fromCurrency = String.valueOf(cur.getLabel());
            }
        }
        requestRate("getForexRate");
    }
    /**
     * The same request name is matched in addRequestParams and onServiceResponse.
     */
    public final  void requestRate(String version){

        requestService(version);
    }

    public final void showCurrencyDialog(){
        try {
            // The choices are a snapshot of currencyCodes taken when the dialog opens.
            CharSequence[] currencyChoices = currencyCodes.toArray(new CharSequence[currencyCodes.size()]);
            // The positive button is labeled Cancel, and setCancelable(false) blocks dismissal by
            // back press or by tapping outside.
            new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.select_currency))
                    .setPositiveButton("Cancel", (dialog, which) -> {
                        onCancelClicked(dialog, which);
                    })
                    .setSingleChoiceItems(currencyChoices, selectedIndex, (dialog, which) -> {
                        // Respond to item chosen
                        onCurrencySelected(currencyChoices, dialog, which);
                    }).setCancelable(false).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    @Override
    public JSONObject addRequestParams(String request, JSONObject objectData)
    {
        // For getForexRate, the rate is asked from the chosen currency to INR for an amount of 1,
        // with BUY_SELL fixed to S. The same JSONObject is changed and returned, and other
        // requests pass through untouched.
        if(request.equalsIgnoreCase("getForexRate")) {
            objectData.put("BUY_SELL", "S");
            objectData.put("FROM_CCY",fromCurrency );
            objectData.put("TO_CCY","INR");
            objectData.put("TNX_AMT","1");

        }
        return objectData;
    }

    /**
     * Static accessors used by the anonymous Runnables in onServiceResponse.
     */
    public static ArrayList getRateRows(ForexRateFragment fragment) {
        // Returns the live list, so clearing it also empties the adapter's data; the raw return
        // type drops the element type.
        return fragment.rateRows;
    }

    public static RateAdapter getRateAdapter(ForexRateFragment fragment) {
        return fragment.rateAdapter;
    }
}

/*
 * Shows a student's due fee installments as a checkable list, keeps running totals of the checked
 * rows and submits them as a getFeeBookTranID request. onViewCreated parses DUE/INSTALLMENT from
 * AppState and puts priority installments in numeric order ahead of those with priority 0, then
 * hands the list to FeeAdapter. Row clicks reach onAction as CHECK or UNCHECK messages, and
 * binding rows fills the static priorityList. On confirm, validateAndSubmit compares the checked
 * priorities with priorityList before requesting the service. A response with orderID and
 * refNumber opens the confirmation screen, whose result onActivityResult passes back to the host
 * activity.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class FeePaymentFragment3 extends BankingBaseFragment implements ServiceCallback {

    //region Declarations

    public MaterialCardView paymentCard;
    /**
     * totalText shows the running total with a "`" prefix; its text, after stripAmountFormatting,
     * is what goes out as TOTAL_AMT and TOTAL_FEE.
     */
    public TextView totalLabel, totalText;
    public AppCompatButton confirmButton;
    public RecyclerView feeRecyclerView;
    public LinearLayoutManager layoutManager;
    public FeeAdapter adapter;
    /**
     * Static, so it is shared across instances. Cleared in onViewCreated, then filled by
     * FeeAdapter.onBindViewHolder with the priority of each non-zero-priority row it binds, once
     * per row, in bind order.
     */
    public static ArrayList<String> priorityList = new ArrayList<>();
    public ArrayList<FeeItem> feeItems = new ArrayList<>();
    /**
     * Running sums that onAction updates: totalAmount holds fee plus fine, while feeTotal and
     * fineTotal hold each part on its own.
     */
    public Double totalAmount = 0.0, feeTotal = 0.0, fineTotal = 0.0;
    /**
     * Set in validateAndSubmit: firstSelected is priorityList's first entry, and firstPriority and
     * lastPriority are the lowest and highest checked priority. They are never cleared, so when a
     * list is empty they keep the value from an earlier call.
     */
    public String firstSelected = "", firstPriority = "", lastPriority = "";
    /**
     * Number of rows currently checked, counting rows with priority 0 as well.
     */
    public int selectedCount = 0;
    /**
     * Term names of the checked rows in check order; they are joined with "|" into TERM_LIST.
     */
    public ArrayList<String> termNames = new ArrayList<>();
    /**
     * Non-zero priorities of the checked rows, as strings; a removal drops the first equal entry.
     */
    public ArrayList<String> priorityTerms = new ArrayList<>();
    public ServiceCallback listener;
    /**
     * True when some checked row has priority 0, because only then does selectedCount exceed the
     * size of priorityTerms.
     */
    public boolean priorityMismatch = false;
    public DecimalFormat amountFormat = new DecimalFormat("###.##");

    /**
     * Installments with priority 0, collected apart so they can be appended after the sorted
     * priority rows.
     */
    public ArrayList<FeeItem> nonPriorityItems = new ArrayList<>();


    /**
     * Gives FeeAdapter access to the static list, so it can append priorities while binding rows.
     */
    public static ArrayList getSelectedTerms() {
        return priorityList;
    }

    //endregion

    // Binary search for the position of the first entry that is not less than number.
    public static int indexOfAtLeast(ArrayList<String> squares, int number, int first, int last) {

        // Needs squares to be non-empty and sorted by numeric value, since get(0) on an empty list
        // throws. Example: for ["2"] and number 1, this returns 0 right here.
        if (number < Integer.parseInt(squares.get(0)))
            return 0;
        if (number > Integer.parseInt(squares.get(squares.size() - 1)))
            return squares.size();

        // Example: for ["1","3"] with number 1, first 0 and last 1, index is 0 and its value
        // matches, so 0 is returned.
        int index = (first + last) / 2;
        if (Integer.parseInt(squares.get(index)) == number) return index;
        else if (Integer.parseInt(squares.get(index)) < number) {
            // When the next entry already reaches number, that next position is returned without
            // recursing.
            if ((index + 1) < last && Integer.parseInt(squares.get(index + 1)) >= number)
                return (index + 1);
            return indexOfAtLeast(squares, number, index + 1, last);
        } else {
            // If the entry before is below number, the current entry is the first one at or above
            // it.
            if ((index - 1) >= first && Integer.parseInt(squares.get(index - 1)) < number)
                return index;
            return indexOfAtLeast(squares, number, first, index - 1);
        }
    }

    // Returns true when the sorted list skips a value in the range from number to last.
    public static boolean hasMissingTerm(ArrayList<String> squares, int number, int last) {
        // Sorts the caller's list in place, so priorityTerms in validateAndSubmit is reordered by
        // this call. Entries are ordered by their numeric value.
        Collections.sort(squares, Comparator.comparingInt(Integer::parseInt));
        // Walks from the first entry at or above number and expects the entries to equal number,
        // number+1 and so on up to last. Example: ["1","3"] with 1 and 3 matches 1, then finds 3
        // where 2 is expected, so it returns true. For ["1","2"] with 1 and 2, every step matches.
        for (int idx = indexOfAtLeast(squares, number, 0, squares.size() - 1); idx < squares.size() && number <= last; idx++, number++) {
            if (Integer.parseInt(squares.get(idx)) == number)
                continue;
            return true;
        }
        while (!(number > last))
            number++;
        // Example: ["1"] with 1 and 3 returns false, because the list ends before 2 is looked for.
        return false;
    }

    private void onConfirmClick(View view) {
        // The request is sent only if validateAndSubmit accepts the order of the checked
        // priorities.
        validateAndSubmit("getFeeBookTranID");
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject jsonObject) {
        // The session is checked before the service code, so an expired session shows that message
        // for any response.
        if (AppState.isSessionValid() == false) {
            showSessionExpiredOnUi();
        } else if (serviceCode.equalsIgnoreCase("getFeeBookTranID")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Without both orderID and refNumber, nothing happens and the screen stays as it
                // was.
                if (jsonObject.containsKey("orderID") && jsonObject.containsKey("refNumber")) {
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "FEE_CONFIRM_PAYMENT");
                    intent.putExtra("TITLE", getResources().getString(R.string.confirm_payment));
                    intent.putExtra("ORDERID", String.valueOf(jsonObject.get("orderID")));
                    intent.putExtra("REFNUM", String.valueOf(jsonObject.get("refNumber")));
                    intent.putExtra("NAME", getArguments().getString("STUD_NAME"));
                    // AMOUNT carries only the fee part, formatted and stripped the same way as
                    // FEE_AMT in the request.
                    intent.putExtra("AMOUNT", String.valueOf(stripAmountFormatting(formatAmount(String.valueOf(feeTotal)))));

                    // TOTAL_FEE is read from the displayed total, which includes the fine.
                    intent.putExtra("TOTAL_FEE", stripAmountFormatting(String.valueOf(totalText.getText())));
                    intent.putExtra("TOTAL_FINE", String.valueOf(stripAmountFormatting(formatAmount(String.valueOf(fineTotal)))));

                    intent.putExtra("CLASS", getArguments().getString("CLASS"));
                    intent.putExtra("DIV", getArguments().getString("DIV"));
                    intent.putExtra("STUD_ID", getArguments().getString("STUD_ID"));
                    intent.putExtra("ORG_CD", getArguments().getString("ORG_CD"));

                    // CODE_90 ties the confirmation screen's result to onActivityResult below.
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
            }
        }
    }

    @Override
    public void handleOtpAction(String serviceCode) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> rep) {
    }

    @Override
    public void onAction(String eventType, String message) {
        String[] msg = message.split("\\|");
        // Any event type other than CHECK is handled as an uncheck.
        if (eventType.equalsIgnoreCase("CHECK")) {
            selectedCount++;
            // Example: for the message "1550.0|1500|50|Term 1|2", a CHECK adds 1550.0 to
            // totalAmount, 1500 to feeTotal and 50 to fineTotal, and an UNCHECK subtracts the same
            // values.
            totalAmount = totalAmount + Double.valueOf(msg[0]);
            feeTotal = feeTotal + Double.valueOf(msg[1]);
            fineTotal = fineTotal + Double.valueOf(msg[2]);
            termNames.add(msg[3]);
            // Priority 0 rows count toward selectedCount but add nothing to priorityTerms, which
            // is what the mismatch test below relies on.
            if (!msg[4].equalsIgnoreCase("0")) {
                priorityTerms.add(msg[4]);
            }
        } else {
            selectedCount--;
            totalAmount = totalAmount - Double.valueOf(msg[0]);
            feeTotal = feeTotal - Double.valueOf(msg[1]);
            fineTotal = fineTotal - Double.valueOf(msg[2]);
            termNames.remove(msg[3]);
            if (!msg[4].equalsIgnoreCase("0")) {
                priorityTerms.remove(msg[4]);
            }
        }
        if (priorityTerms.size() != selectedCount) {
            priorityMismatch = true;
        } else {
            priorityMismatch = false;
        }
        // The total is redrawn after every toggle, with the same "`" prefix that the row amounts
        // use.
        totalText.setText("`" + formatAmount(String.valueOf(totalAmount)));
    }

    public final void validateAndSubmit(String serviceCode) {
        if (serviceCode.equalsIgnoreCase("getFeeBookTranID")) {
            // Sorted by numeric value before it is compared with priorityList and its first and last
            // entries are taken.
            Collections.sort(priorityTerms, Comparator.comparingInt(Integer::parseInt));
            // priorityList holds the rows bound so far, in bind order, so its first entry is the
            // first priority row the adapter showed; since rows are sorted, that is normally the
            // lowest priority.
            if (priorityList.size() > 0) {
                firstSelected = priorityList.get(0);
            }
            if (priorityTerms.size() > 0) {
                firstPriority = priorityTerms.get(0);
                lastPriority = priorityTerms.get(priorityTerms.size() - 1);
            }
            // With priorityTerms empty and no mismatch, selectedCount is zero, meaning nothing is
            // checked at all.
            if (priorityTerms.size() == 0 && !priorityMismatch) {
                showErrorOnUi("Please select the term based on priority order set by your institution");
                return;
            } else if (!firstSelected.equalsIgnoreCase(firstPriority) && priorityMismatch) {
                // Reached when a priority-0 row is checked and the lowest checked priority differs
                // from priorityList's first entry.
                showErrorOnUi("Please select the term based on priority order set by your institution");
                return;
            } else if (!priorityList.equals(priorityTerms)) {
                if (hasMissingTerm(priorityTerms, Integer.parseInt(firstSelected), Integer.parseInt(lastPriority))) {
                    showErrorOnUi("Please select the term based on priority order set by your institution");
                    return;
                }
            }
        }
        // Other service codes skip validation and are requested directly.
        requestService(serviceCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results of the confirmation screen started with CODE_90 are handled.
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK) {
                // A NEXT of HOME_LAND or FUND_LAND is passed on as DASHBOARD; any other OK result
                // just finishes the host activity with no result data.
                if (intent != null && intent.hasExtra("NEXT") && (intent.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || intent.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("NEXT", "DASHBOARD");
                    getActivity().setResult(Activity.RESULT_OK, intent1);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } else if (AppState.goHomeOnReturn) {
                // The flag is reset before HOME_LAND is returned, so it acts once. On a non-OK
                // result without the flag, the screen stays open.
                AppState.goHomeOnReturn = false;
                Intent intent1 = new Intent();
                intent1.putExtra("NEXT", "HOME_LAND");
                getActivity().setResult(Activity.RESULT_OK, intent1);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_fee_payment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment is its own listener, so FeeAdapter's row clicks arrive at onAction.
        listener = this;

        totalLabel = view.findViewById(R.id.total_payment_lbl);
        totalLabel.setTypeface(AppState.labelTypeface);

        totalText = view.findViewById(R.id.total_payment_txt);
        totalText.setTypeface(AppState.amountTypeface);
        totalText.setText("`0");

        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setTypeface(AppState.buttonTypeface);

        feeRecyclerView = view.findViewById(R.id.pay_recycleView);

        paymentCard = view.findViewById(R.id.materialCardView);

        confirmButton.setOnClickListener(v -> onConfirmClick(v));

        // priorityList is static, so entries left by a previous instance are cleared before the
        // new adapter starts binding.
        priorityList.clear();

        feeRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        feeRecyclerView.setLayoutManager(layoutManager);
        // The adapter keeps the same feeItems list object, so items added later in this method are
        // there when the list is first laid out.
        adapter = new FeeAdapter(feeItems, listener, getActivity());
        feeRecyclerView.setAdapter(adapter);

        String objectString = String.valueOf(AppState.getExtraObject());

        try {
            JSONParser par = new JSONParser();

            JSONObject jsonObject = ((JSONObject) par.parse(objectString));
            // DUE is parsed again from its string form before INSTALLMENT is read, so it is
            // accepted whether it arrives as text or as an object.
            JSONObject dueObject = (JSONObject) ((JSONObject) par.parse(String.valueOf(jsonObject.get("DUE")))).get("INSTALLMENT");

            Set<String> keySet = dueObject.keySet();
            Iterator keyListInterator = keySet.iterator();

            // Cleared first, so running onViewCreated again on the same instance does not
            // duplicate rows.
            feeItems.clear();
            nonPriorityItems.clear();

            while (keyListInterator.hasNext()) {

                String key = (String) keyListInterator.next();

                FeeItem feeItem = new FeeItem();

                feeItem.setTermName(key);

                JSONObject jsonObject1 = (JSONObject) dueObject.get(key);

                // Both branches copy the same fields; only the target list differs.
                if (!jsonObject1.get("PRIORITY").toString().equalsIgnoreCase("0")) {
                    feeItem.setStartDate(jsonObject1.get("START_DATE").toString());
                    feeItem.setFeeAmount(jsonObject1.get("FEE_AMOUNT").toString());
                    feeItem.setStatus("Due");
                    feeItem.setFineValue(jsonObject1.get("FINE_VALUE").toString());
                    feeItem.setEndDate(jsonObject1.get("END_DATE").toString());
                    feeItem.setEndFineDate(jsonObject1.get("END_FINE_DATE").toString());
                    feeItem.setPriority(jsonObject1.get("PRIORITY").toString());
                    feeItem.setFeeType((JSONObject) jsonObject1.get("FEE_TYPE"));
                    feeItems.add(feeItem);
                } else {
                    feeItem.setStartDate(jsonObject1.get("START_DATE").toString());
                    feeItem.setFeeAmount(jsonObject1.get("FEE_AMOUNT").toString());
                    feeItem.setStatus("Due");
                    feeItem.setFineValue(jsonObject1.get("FINE_VALUE").toString());
                    feeItem.setEndDate(jsonObject1.get("END_DATE").toString());
                    feeItem.setEndFineDate(jsonObject1.get("END_FINE_DATE").toString());
                    feeItem.setPriority(jsonObject1.get("PRIORITY").toString());
                    feeItem.setFeeType((JSONObject) jsonObject1.get("FEE_TYPE"));
                    nonPriorityItems.add(feeItem);
                }
            }

            // Sorts by ascending numeric priority, so priorities 3, 1, 2 become 1, 2, 3. A
            // priority that does not parse as an integer throws, and the silent catch below then
            // ends loading.
            Collections.sort(feeItems, new Comparator<FeeItem>() {
                public int compare(FeeItem s1, FeeItem s2) {
                    return Integer.parseInt(s1.getPriority()) - Integer.parseInt(s2.getPriority());
                }
            });

            // Priority 0 installments follow the sorted ones, in key iteration order.
            feeItems.addAll(nonPriorityItems);

        } catch (Exception e) {

        }
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject jsonRequest) {
        // Fields are added only for getFeeBookTranID; other requests pass through unchanged.
        if (serviceCode.equalsIgnoreCase("getFeeBookTranID")) {
            jsonRequest.put("ORG_CD", getArguments().getString("ORG_CD"));
            jsonRequest.put("STUD_ID", getArguments().getString("STUD_ID"));
            jsonRequest.put("ACC_YEAR", getArguments().getString("ACC_YEAR"));
            jsonRequest.put("TOTAL_AMT", stripAmountFormatting(String.valueOf(totalText.getText())));
            jsonRequest.put("FEE_AMT", String.valueOf(stripAmountFormatting(formatAmount(String.valueOf(feeTotal)))));
            jsonRequest.put("FINE_AMT", String.valueOf(stripAmountFormatting(formatAmount(String.valueOf(fineTotal)))));
            // Joined in check order, for example "Term 1|Term 3".
            jsonRequest.put("TERM_LIST", android.text.TextUtils.join("|", termNames));
            jsonRequest.put("STUD_NAME", getArguments().getString("STUD_NAME"));
        }
        return jsonRequest;
    }

    public static class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.FeeViewHolder> {

        public final List<FeeItem> items;
        public ServiceCallback listener;
        public Context context;
        /**
         * Positions whose box is ticked. They are kept by position because holders are reused, and
         * they are read back each time a row is bound.
         */
        private final Set<Integer> checkedPositions = new HashSet<>();
        /**
         * Positions bound at least once, so each priority is appended to priorityList only on its
         * first bind and not again when the row is re-bound during scrolling.
         */
        private final Set<Integer> boundPositions = new HashSet<>();

        public FeeAdapter(List<FeeItem> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @NonNull
        @Override
        public FeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View sub = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_student_pay_your_fee_sub, parent, false);

            return new FeeViewHolder(sub);
        }

        @Override
        public void onBindViewHolder(@NonNull FeeAdapter.FeeViewHolder holder, int position) {

            holder.monthYearLabel.setTypeface(AppState.regularTypeface);
            holder.priorityLabel.setTypeface(AppState.regularTypeface);
            holder.priorityValue.setTypeface(AppState.regularTypeface);
            holder.feeDetailsLabel.setTypeface(AppState.regularTypeface);
            holder.feeDetailsValue.setTypeface(AppState.amountTypeface);
            holder.paymentDateLabel.setTypeface(AppState.regularTypeface);
            holder.paymentDateValue.setTypeface(AppState.regularTypeface);
            holder.lateFeeLabel.setTypeface(AppState.regularTypeface);
            holder.lateFeeValue.setTypeface(AppState.amountTypeface);
            holder.amountText.setTypeface(AppState.amountTypeface);

            // Row total of fee plus fine: "1500" and "50" give 1550.0. This value is also the
            // first field of the CHECK/UNCHECK message.
            Double totalValue = Double.valueOf(String.valueOf(items.get(position).getFeeAmount())) + Double.valueOf(String.valueOf(items.get(position).getFineValue()));

            holder.monthYearLabel.setText(items.get(position).getTermName());
            holder.priorityValue.setText(items.get(position).getPriority());
            holder.feeDetailsValue.setText("`" + formatAmount(items.get(position).getFeeAmount()));
            holder.lateFeeValue.setText("`" + formatAmount(items.get(position).getFineValue()));

            DecimalFormat df = new DecimalFormat("###.##");

            holder.amountText.setText("`" + formatAmount(String.valueOf(totalValue)));
            holder.paymentDateValue.setText(items.get(position).getStartDate() + " to " + items.get(position).getEndDate());

            // Priorities are appended in the order rows are first bound, so priorityList follows
            // what has been shown and not the whole installment list.
            if (!items.get(position).getPriority().equalsIgnoreCase("0") && boundPositions.add(position)) {
                FeePaymentFragment3.getSelectedTerms().add(items.get(position).getPriority());
            }

            ArrayList<FeeDetail> detailItems = new ArrayList<>();

            try {
                JSONObject feeObject = items.get(position).getFeeType();

                // The keys of the FEE_TYPE object become detail names, and their values become the
                // amounts.
                for(String key: (Set<String>) feeObject.keySet()){
                    FeeDetail feeDetail = new FeeDetail();
                    feeDetail.setName(key);
                    feeDetail.setAmount(String.valueOf(feeObject.get(key)));
                    detailItems.add(feeDetail);
                    // Sorting after each add leaves the details in ascending integer amount. A
                    // non-integer amount throws and is recorded below, and the nested list then
                    // keeps whatever adapter the holder had before.
                    Collections.sort(detailItems, new Comparator<FeeDetail>() {
                        public int compare(FeeDetail s1, FeeDetail s2) {
                            return Integer.parseInt(s1.getAmount()) - Integer.parseInt(s2.getAmount());
                        }
                    });
                }

                holder.detailRecycler.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManger = new LinearLayoutManager(context);
                holder.detailRecycler.setLayoutManager(linearLayoutManger);
                // The detail list gets no listener, and its rows set no click handlers.
                FeeDetailAdapter adapter = new FeeDetailAdapter(detailItems, null, context);
                holder.detailRecycler.setAdapter(adapter);
            }catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            holder.checkBox.setKeyListener(null);
            holder.checkBox.setTag(position);
            holder.detailLayout.setTag(position);
            // Restores the tick from checkedPositions, because a reused holder may still show
            // another row's state.
            holder.checkBox.setChecked(checkedPositions.contains(position));

            holder.detailLayout.setOnClickListener(view -> {
                // Clicks are handled only while isClickAllowed returns true.
                if (isClickAllowed()) {
                    // The box and checkedPositions are toggled together, and the new state then
                    // decides whether CHECK or UNCHECK is sent.
                    if (!holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(true);
                        checkedPositions.add(position);
                    } else {
                        holder.checkBox.setChecked(false);
                        checkedPositions.remove(position);
                    }
                    if (holder.checkBox.isChecked()) {
                        // Both cases send the same pipe-separated fields, so onAction can add or
                        // subtract exactly what was reported.
                        listener.onAction("CHECK",
                                totalValue + "|" + items.get(position).getFeeAmount() + "|"
                                        + items.get(position).getFineValue() + "|" + items.get(position).getTermName() + "|" + items.get(position).getPriority());
                    } else {
                        listener.onAction("UNCHECK",
                                totalValue + "|" + items.get(position).getFeeAmount() + "|"
                                        + items.get(position).getFineValue() + "|" + items.get(position).getTermName() + "|" + items.get(position).getPriority());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class FeeViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout detailLayout;
            public MaterialCardView cardView;
            public LinearLayout topLayout, midLayout, endLayout;
            public TextView monthYearLabel, priorityLabel, priorityValue, feeDetailsLabel, feeDetailsValue,
                    paymentDateLabel, paymentDateValue, lateFeeLabel, lateFeeValue, amountText;
            public ImageView deselectImage, selectImage;
            public CheckBox checkBox;
            public RecyclerView detailRecycler;

            /**
             * Each row view is looked up once per holder, so binding does not search the layout
             * again.
             */
            public FeeViewHolder(@NonNull View itemView) {
                super(itemView);
                detailLayout = itemView.findViewById(R.id.detailLayout);
                cardView = itemView.findViewById(R.id.materialCardView);
                topLayout = itemView.findViewById(R.id.topLayout);
                midLayout = itemView.findViewById(R.id.mid_layout);
                endLayout = itemView.findViewById(R.id.end_layout);
                monthYearLabel = itemView.findViewById(R.id.lblmonth_year);
                priorityLabel = itemView.findViewById(R.id.lblpriority);
                priorityValue = itemView.findViewById(R.id.txtpriority);
                feeDetailsLabel = itemView.findViewById(R.id.lblfee_details);
                feeDetailsValue = itemView.findViewById(R.id.fee_details);
                paymentDateLabel = itemView.findViewById(R.id.lblpayment_date);
                paymentDateValue = itemView.findViewById(R.id.payment_date);
                lateFeeLabel = itemView.findViewById(R.id.lbllate_fee);
                lateFeeValue = itemView.findViewById(R.id.late_fee);
                amountText = itemView.findViewById(R.id.amount);
                deselectImage = itemView.findViewById(R.id.imgdeselect);
                selectImage = itemView.findViewById(R.id.imgselect);
                checkBox = itemView.findViewById(R.id.chkselect);
                detailRecycler = itemView.findViewById(R.id.recycleView);
            }
        }
    }

    /**
     * Lists one installment's fee components by name and amount; it raises no events.
     */
    public static class FeeDetailAdapter extends RecyclerView.Adapter<FeeDetailAdapter.FeeDetailViewHolder> {

        public final List<FeeDetail> items;
        public ServiceCallback listener;
        public Context context;

        public FeeDetailAdapter(List<FeeDetail> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @NonNull
        @Override
        public FeeDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View sub = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_feepay_inner_sub, parent, false);

            return new FeeDetailViewHolder(sub);
        }

        @Override
        public void onBindViewHolder(@NonNull FeeDetailViewHolder holder, int position) {

            FeeDetailViewHolder.getTitleView(holder).setTypeface(AppState.detailTypeface);
            FeeDetailViewHolder.getValueView(holder).setTypeface(AppState.amountTypeface);

            FeeDetailViewHolder.getTitleView(holder).setText(items.get(position).getName());
            // Amounts use the same "`" prefix and formatAmount as the parent rows.
            FeeDetailViewHolder.getValueView(holder).setText("`" + formatAmount(items.get(position).getAmount()));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class FeeDetailViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, valueView;

            public FeeDetailViewHolder(@NonNull View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.lbllabel);
                valueView = itemView.findViewById(R.id.txtvalue);

            }

            public static TextView getTitleView(FeeDetailViewHolder holder) {
                return holder.titleView;
            }

            public static TextView getValueView(FeeDetailViewHolder holder) {
                return holder.valueView;
            }
        }
    }
}

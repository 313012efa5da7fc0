/*
 * Shows the payees held in AppState.pendingRequests as a RecyclerView list, with a search box that
 * filters it and a button that opens the add-payee screen. onCreateView wires the views and makes
 * the fragment its own ServiceCallback, so a row tap in PayeeAdapter comes back to onAction.
 * onAction starts PostLanding for result under AppConstants.CODE_90. onActivityResult then passes
 * the returned "NEXT" value to the host activity and closes it. Each keystroke in the search field
 * makes PayeeSearchWatcher build a fresh adapter over the matching payees.
 */
package com.jalnolin;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.jalnolin.jkbmpay.common.DrawableClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class PayeeListFragment extends BankingBaseFragment implements ServiceCallback {
    public View rootView;
    public RecyclerView recyclerView;
    public PayeeAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Set to this fragment in onCreateView and handed to every PayeeAdapter, so row taps from both
     * the full and the filtered lists reach onAction.
     */
    public ServiceCallback listener;
    public TextView noRecordText;
    public TextView addPayeeLabel, addPayeeText;
    public RelativeLayout addPayeeButton;
    public ImageView searchIcon;
    public TextInputLayout searchLayout;
    public CustomEditText searchEdit;
    /**
     * Starts empty, then onCreateView points it at the same list object as
     * AppState.pendingRequests; the search filter always reads from it.
     */
    public ArrayList<Payee> payees = new ArrayList<>();

    /**
     * Shows or hides the search field. The text is cleared either way, which fires
     * PayeeSearchWatcher with an empty query that matches every payee and brings back the full
     * list.
     */
    private void toggleSearch(View v) {
        if (isClickAllowed()) {
            if (searchLayout.getVisibility() == View.GONE)
                searchLayout.setVisibility(View.VISIBLE);
            else searchLayout.setVisibility(View.GONE);
            searchEdit.setText("");
        }
    }

    /**
     * Only a tap on the right-hand drawable acts: it empties the query, hides the field and
     * dismisses the soft keyboard. Taps in any other position are ignored.
     */
    private void clearSearch(DrawableClickListener.Position direction) {
        switch (direction) {
            case RIGHT:
                searchEdit.setText("");
                searchLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService may return null, so the keyboard is only hidden when the
                // service is available.
                if (imm != null)
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Opens PostLanding on its add-payee screen with a plain startActivity, so no result from it
     * comes back through onActivityResult.
     */
    private void openAddPayee(View v) {
        if (isClickAllowed()) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "ADD_PAYEE");
            intent.putExtra("TITLE", getResources().getString(R.string.add_payee));
            startActivity(intent);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    /**
     * The response data is not used; the method only checks the login state and shows the
     * session-expired message when logged out. Exceptions are reported to Crashlytics rather than
     * thrown.
     */
    @Override
    public void onServiceResponse(String view_type, JSONObject data) {
        try {
            if (!AppState.isLoggedIn()) showSessionExpiredOnUi();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public JSONObject addRequestParams(String view_type, JSONObject data) {
        return data;
    }

    /**
     * Only "VIEW_PAYEE" is handled, and data is the payee code. The first payee in
     * AppState.pendingRequests with an equal code decides the path. If its icon is "P" (any case),
     * an error quoting its getColor() text is shown and nothing opens. Otherwise that payee is
     * sent along. If no code matches, the screen still opens with an empty PAYEE_LIST.
     */
    @Override
    public void onAction(String type, String data) {
        if (type.equalsIgnoreCase("VIEW_PAYEE")) {
            ArrayList<Payee> item = new ArrayList<>();
            for (Payee obj : AppState.pendingRequests) {
                if (obj.getCode().equals(data)) {
                    if (obj.getIcon() != null && obj.getIcon().equalsIgnoreCase("P")) {
                        showErrorOnUi("This beneficiary will be activated after " + obj.getColor());
                        return;
                    } else {
                        item.add(obj);
                        // Stops at the first match, so PAYEE_LIST holds at most one payee.
                        break;
                    }
                }
            }
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "VIEW_PAYEE");
            intent.putExtra("TITLE", getResources().getString(R.string.payeeView));
            intent.putExtra("BENEFICIARY_ID", data);
            intent.putExtra("PAYEE_LIST", item);
            // The CODE_90 request code is what lets onActivityResult tell this screen's result
            // apart from others.
            startActivityForResult(intent, AppConstants.CODE_90);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or any result other than RESULT_OK, fall through
        // with no action.
        if (requestCode == AppConstants.CODE_90 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("NEXT", data.getStringExtra("NEXT"));
            // Copies only the "NEXT" extra into the host activity's result, then finishes the host
            // so the result reaches whoever started it.
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void handleOtpAction(String otp) {
    }

    /* ------------- Others ------------- */
    public class PayeeSearchWatcher implements TextWatcher {
        /**
         * The view this watcher listens to; onTextChanged filters only when it is edt_search.
         */
        public View view;

        public PayeeSearchWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Lowercases both the query and a haystack made of note, type, label and code joined by
         * spaces, then matches by substring. For example, "sav" matches a note of "Savings". A
         * null field joins as the text "null", so the query "null" matches it.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == R.id.edt_search) {
                ArrayList<Payee> items = new ArrayList<>();
                Payee item;
                String search;
                for (int i = 0; i < payees.size(); i++) {
                    item = payees.get(i);
                    // match the query against the payee's combined fields
                    search = item.getNote() + " " + item.getType() + " " + item.getLabel() + " " + item.getCode();
                    // An empty query gives indexOf 0, so every payee is kept.
                    if (search.toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase()) > -1) {
                        items.add(item);
                    }
                }
                // Replacing the adapter means row positions, and so click tags, index the filtered
                // list rather than payees.
                adapter = new PayeeAdapter(items, listener, getActivity());
                recyclerView.setAdapter(adapter);
                if (items.size() > 0) {
                    noRecordText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    noRecordText.setText("");
                } else {
                    noRecordText.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the list's space in the layout while the
                    // message shows.
                    recyclerView.setVisibility(View.INVISIBLE);
                    noRecordText.setText("No Payees available!");
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Binds payees to rows inflated from lc_payee_sub. It keeps the list it is given by reference
     * and forwards row clicks to the ServiceCallback passed in.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public static class PayeeAdapter extends RecyclerView.Adapter<PayeeAdapter.PayeeViewHolder> {
        public final List<Payee> payees;
        public ServiceCallback listener;
        public Context context;

        public PayeeAdapter(List<Payee> payees, ServiceCallback listener, Context context) {
            this.payees = payees;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public PayeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_payee_sub, parent, false);
            return new PayeeViewHolder(v);
        }

        // The tag is the adapter position stored during binding; the payee's code at that position
        // is sent as a VIEW_PAYEE action.
        private void onItemClick(View view) {
            int pos = (int) view.getTag();
            if (isClickAllowed()) {
                listener.onAction("VIEW_PAYEE", payees.get(pos).getCode());
            }
        }

        @SuppressWarnings("StringConcatenationInLoop")
        @Override
        public void onBindViewHolder(PayeeViewHolder holder, int position) {
            PayeeViewHolder.getName(holder).setTypeface(AppState.typefaceText);
            PayeeViewHolder.getBank(holder).setTypeface(AppState.mediumFont);
            PayeeViewHolder.getAcno(holder).setTypeface(AppState.typefaceText);
            PayeeViewHolder.getActype(holder).setTypeface(AppState.mediumFont);
            PayeeViewHolder.getTitle(holder).setTypeface(AppState.typefaceText);
            String[] codes = payees.get(position).getCode().split("@@@");
            PayeeViewHolder.getName(holder).setText(codes[0]);
            if("7M".equalsIgnoreCase(payees.get(position).getDetail())) {
                PayeeViewHolder.getAcno(holder).setText(payees.get(position).getValue());
            }else {
                PayeeViewHolder.getAcno(holder).setText(maskAccountNumber(payees.get(position).getType()));
            }
            PayeeViewHolder.getActype(holder).setText(payees.get(position).getNote());
            if ("3".equalsIgnoreCase(payees.get(position).getDetail())) {
                PayeeViewHolder.getBank(holder).setText(AppConstants.BANK_NAME);
            } else {
                PayeeViewHolder.getBank(holder).setText(payees.get(position).getLabel());
            }
            // The default bank icon is resolved first, so a null summary, or one shorter than four
            // characters, keeps it.
            int resourceId = context.getResources().getIdentifier("@drawable/ic_bank_jaka", null, context.getPackageName());
            Drawable drawable = context.getResources().getDrawable(resourceId);
            if("7M".equalsIgnoreCase(payees.get(position).getDetail())) {
                resourceId = context.getResources().getIdentifier("@drawable/icn_account", null, context.getPackageName());
                drawable = context.getResources().getDrawable(resourceId);
            } else if (payees.get(position).getSummary() != null && payees.get(position).getSummary().length() >= 4) {
                // Icon name is built from the first four characters of the summary, lowercased,
                // e.g. "ABCD Bank" gives ic_bank_abcd. A shorter summary keeps ic_bank_jaka.
                resourceId = context.getResources().getIdentifier("@drawable/ic_bank_" +
                        payees.get(position).getSummary().toLowerCase().substring(0, 4), null, context.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, so an unknown
                // four-letter prefix falls back to icn_account.
                if (resourceId > 0) {
                    drawable = context.getResources().getDrawable(resourceId);
                } else {
                    resourceId = context.getResources().getIdentifier("@drawable/icn_account", null, context.getPackageName());
                    drawable = context.getResources().getDrawable(resourceId);
                }
            }
            PayeeViewHolder.getIcon(holder).setImageDrawable(drawable);
            PayeeViewHolder.getIcon(holder).setVisibility(View.VISIBLE);
            // The tag and click listener are set again on every bind because holders are recycled
            // across positions.
            PayeeViewHolder.getLayout(holder).setTag(position);
            PayeeViewHolder.getLayout(holder).setOnClickListener(this::onItemClick);
        }

        @Override
        public int getItemCount() {
            return payees.size();
        }

        // Looks up a row's child views once, when the row is inflated; the static getters just
        // return those fields.
        public static class PayeeViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView name, bank, acno, actype, title;
            public RelativeLayout layout, background;

            public PayeeViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.payeeIcon);
                name = itemView.findViewById(R.id.payeeName);
                bank = itemView.findViewById(R.id.payeeBank);
                acno = itemView.findViewById(R.id.payeeAcno);
                actype = itemView.findViewById(R.id.payeeActype);
                layout = itemView.findViewById(R.id.payeeLayout);
                background = itemView.findViewById(R.id.payeeBg);
                title = itemView.findViewById(R.id.payeeTitle);
            }

            public static TextView getName(PayeeViewHolder holder) {
                return holder.name;
            }

            public static TextView getBank(PayeeViewHolder holder) {
                return holder.bank;
            }

            public static TextView getAcno(PayeeViewHolder holder) {
                return holder.acno;
            }

            public static TextView getActype(PayeeViewHolder holder) {
                return holder.actype;
            }

            public static TextView getTitle(PayeeViewHolder holder) {
                return holder.title;
            }

            public static ImageView getIcon(PayeeViewHolder holder) {
                return holder.icon;
            }

            public static RelativeLayout getLayout(PayeeViewHolder holder) {
                return holder.layout;
            }
        }
    }

    /* ------------- Views ------------- */
    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listener must be assigned before the adapter is built, or rows would be created with a
        // null callback.
        rootView = inflater.inflate(R.layout.lc_payee_list_tab1, container, false);
        listener = this;
        noRecordText = rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);
        addPayeeLabel = rootView.findViewById(R.id.lbladdPayee);
        addPayeeLabel.setTypeface(AppState.typefaceText);
        addPayeeText = rootView.findViewById(R.id.addPayee);
        addPayeeText.setTypeface(AppState.mediumFont);
        addPayeeButton = rootView.findViewById(R.id.addPayeeBtn);
        // Shares the list object instead of copying it, so onAction and the search read the same
        // payees as AppState.
        payees = AppState.pendingRequests;
        recyclerView = rootView.findViewById(R.id.recycleView);
        // The list's size does not depend on its adapter's contents, letting RecyclerView skip
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PayeeAdapter(payees, listener, getActivity());
        recyclerView.setAdapter(adapter);
        // Same visibility rule as the search filter: the list shows when it has items, and
        // otherwise the "No Payees available!" text shows.
        if (payees.size() > 0) {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            noRecordText.setText("");
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            noRecordText.setText("No Payees available!");
        }

        // search
        searchIcon = rootView.findViewById(R.id.img_search);
        searchLayout = rootView.findViewById(R.id.search);
        searchEdit = rootView.findViewById(R.id.edt_search);

        searchIcon.setOnClickListener(this::toggleSearch);
        // The watcher gets searchEdit itself so its edt_search id check passes.
        searchEdit.addTextChangedListener(new PayeeSearchWatcher(searchEdit));
        // Taps on the field's compound drawables go to clearSearch, which acts only on the right
        // one.
        searchEdit.setDrawableClickListener(this::clearSearch);

        addPayeeButton.setOnClickListener(this::openAddPayee);
        return rootView;
    }
}

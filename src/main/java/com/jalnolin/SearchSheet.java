package com.jalnolin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Payee search over the fund transfer home's payee list. Typing filters by name or account
 * number; tapping a payee reports PAY_PAYEE with its code. The buttons report BACK, SCHEDULE and
 * CONTACT. What each action does is up to the listener.
 */
public class SearchSheet extends BaseDialogFragment {

    public interface SearchListener {
        void onAction(String action, String itemCode);
    }

    public ArrayList<Payee> payees = new ArrayList<>();
    public final ArrayList<Payee> shown = new ArrayList<>();
    public SearchListener listener;

    public static SearchSheet newInstance(ArrayList<Payee> payees) {
        SearchSheet sheet = new SearchSheet();
        sheet.payees = payees;
        return sheet;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_payee_search, container, false);
        RecyclerView list = view.findViewById(R.id.searchList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        final PayeeRows rows = new PayeeRows();
        list.setAdapter(rows);
        filter("");
        ((EditText) view.findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
                rows.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view.findViewById(R.id.searchBack).setOnClickListener(v -> listener.onAction("BACK", ""));
        view.findViewById(R.id.searchSchedule).setOnClickListener(v -> listener.onAction("SCHEDULE", ""));
        view.findViewById(R.id.searchContact).setOnClickListener(v -> listener.onAction("CONTACT", ""));
        return view;
    }

    /** Keeps the payees whose name (Note) or account number (Type) contains the query. */
    public void filter(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (Payee payee : payees) {
            if (q.isEmpty() || contains(payee.getNote(), q) || contains(payee.getType(), q)) {
                shown.add(payee);
            }
        }
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    public class PayeeRows extends RecyclerView.Adapter<PayeeRows.Row> {
        public class Row extends RecyclerView.ViewHolder {
            public final TextView name;
            public final TextView account;

            public Row(View itemView) {
                super(itemView);
                name = itemView.findViewById(android.R.id.text1);
                account = itemView.findViewById(android.R.id.text2);
            }
        }

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Row holder, int position) {
            final Payee payee = shown.get(position);
            holder.name.setText(payee.getNote());
            holder.account.setText(payee.getType());
            holder.itemView.setOnClickListener(v -> listener.onAction("PAY_PAYEE", payee.getCode()));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}

package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnolin.jkbmpay.R;

/**
 * Bottom sheet that filters the cheques-in-clearing list by direction: all, inward or outward.
 * The listener gets "SUBMIT" or "CANCEL", the code and name of the choice and the selection text
 * the list is matched against ("ALL", "inward" or "outward").
 */
public class FilterDialog extends BottomSheetDialogFragment {

    public interface FilterListener {
        void onFilter(String action, String code, String name, String selection);
    }

    public FilterListener listener;

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_cheque_filter, container, false);
        RadioGroup group = view.findViewById(R.id.filterGroup);
        view.findViewById(R.id.btn_filter_submit).setOnClickListener(v -> {
            int checked = group.getCheckedRadioButtonId();
            if (checked == R.id.filterInward) {
                listener.onFilter("SUBMIT", "I", getString(R.string.cheque_filter_inward), "inward");
            } else if (checked == R.id.filterOutward) {
                listener.onFilter("SUBMIT", "O", getString(R.string.cheque_filter_outward), "outward");
            } else {
                listener.onFilter("SUBMIT", "A", getString(R.string.cheque_filter_all), "ALL");
            }
        });
        view.findViewById(R.id.btn_filter_cancel).setOnClickListener(v -> listener.onFilter("CANCEL", "", "", ""));
        return view;
    }
}

package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnolin.jkbmpay.R;

/**
 * Bottom sheet of one home menu section: its title and the entries of that section; a tap
 * reports (section title, entry id, entry title, entry image) to the listener and closes the sheet.
 */
public class MenuBottomSheet extends BottomSheetDialogFragment {
    public interface MenuListener {
        void onMenu(String bottomTitle, String id, String subTitle, String image);
    }

    public final String title;
    public MenuListener listener;
    public java.util.List<ResponseData> items = new java.util.ArrayList<>();

    public MenuBottomSheet() {
        this("");
    }

    public MenuBottomSheet(String title) {
        this.title = title;
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made anew by the system (rotation, restore), it has lost its title, entries and listener:
        // it closes rather than show an empty section.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(inflater.getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        TextView heading = new TextView(inflater.getContext());
        // title is the section's code (HomeFragment2.showBottomMenu): headed by the label its grid entry shows
        heading.setText(title.equals("TRANSFER") ? R.string.lblTransfer : title.equals("DEPOSIT") ? R.string.deposits : R.string.change_pin);
        sheet.addView(heading);
        for (ResponseData item : items) {
            TextView entry = new TextView(inflater.getContext());
            entry.setText(item.getTitle());
            entry.setOnClickListener(v -> {
                listener.onMenu(title, item.getServiceCode(), item.getTitle(), item.getLabel());
                dismiss();
            });
            sheet.addView(entry);
        }
        return sheet;
    }
}

/*
 * Shows a full-screen dialog that lists cheque status rows, each with an account number, a cheque
 * number and a status. newInstance stores the rows in a static list, and onCreateView gives that
 * list to a RecyclerView adapter. The back and confirm buttons both report "OK" to the listener,
 * using a static timestamp shared by every instance to ignore quick repeat taps. The header image
 * is loaded with Picasso and falls back to a drawable.
 */
package com.jalnolin;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ChequeStatusConfirmDialog extends BaseDialogFragment implements ServiceCallback {

    /**
     * Static, so newInstance can pass the rows without an arguments bundle. Every instance shares
     * this list, and the most recent newInstance call decides what the next created view shows.
     */
    public static ArrayList<HashMap<String, String>>  chequeList = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ChequeStatusAdapter adapter;
    public ServiceCallback resultCallback;
    public interface OnOkListener {
        void onOkSelected(String action);
    }
    /**
     * Static, so the 500 ms window is shared by both buttons and by every instance of the dialog.
     */
    public static long lastClickTime = 0;
    public OnOkListener listener;

    /**
     * The rows must be stored before the view is created, because onCreateView reads chequeList
     * when it builds the adapter.
     */
    public static ChequeStatusConfirmDialog newInstance(ArrayList<HashMap<String, String>>  chequeRows) {
        chequeList = chequeRows;
        return new ChequeStatusConfirmDialog();
    }
    // Rejects taps that arrive within 500 ms of the last accepted one.
    public static boolean isNotDoubleClick() {
        long timeSinceLastClick = SystemClock.elapsedRealtime() - lastClickTime;
        if (timeSinceLastClick < 500) {
            return false;
        }
        // Only accepted taps move the timestamp. Example: with taps at 0, 300 and 600 ms, the tap
        // at 300 is rejected (300 < 500) and the tap at 600 is accepted (600 ms since the last
        // accepted tap).
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }
    public void setListener(OnOkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style has to be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lc_cheque_status_confirm, container, false);
        // The dialog is its own ServiceCallback and is handed to the adapter; its onAction does
        // nothing.
        resultCallback = this;
        TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(AppState.headerTypeface);
        ImageView back = rootView.findViewById(R.id.back);
        ImageView contact = rootView.findViewById(R.id.contact);
        ImageView imageView = rootView.findViewById(R.id.imageView);
        // If loading the image URL throws, the same drawable is set as the background instead; a
        // failure there is reported to Crashlytics.
        try {
            String imageMainPref = CommonActivity.getImageMainPref(GlobalApp.currentActivity2);
            Picasso.get().load(imageMainPref).placeholder(R.drawable.app_topbg).into(imageView);
        } catch (Exception e) {
            try {
                imageView.setBackgroundResource(R.drawable.app_topbg);
            }catch (Exception ee ){
                FirebaseCrashlytics.getInstance().recordException(ee);
            }
        }
        recyclerView = rootView.findViewById(R.id.recycleView);

        AppCompatButton confirm = rootView.findViewById(R.id.btn_confirm);
        confirm.setTypeface(AppState.regularTypeface);

        back.setOnClickListener(this::onBackClicked);
        confirm.setOnClickListener(this::onConfirmClicked);

        recyclerView = rootView.findViewById(R.id.recycleView);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps a reference to the list given to newInstance rather than building its
        // own.
        adapter = new ChequeStatusAdapter(chequeList,resultCallback);
        recyclerView.setAdapter(adapter);



        return rootView;
    }
    @Override
    public void onAction(String checkedType, String tag ){
    }
    /**
     * Binds one cheque row map per list item and uses a single view type.
     */
    public static class ChequeStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final ArrayList<HashMap<String, String>> items;
        public ServiceCallback callback;

        public ChequeStatusAdapter(ArrayList<HashMap<String, String>> items ,ServiceCallback callback) {
            this.items = items;
            this.callback = callback;
        }

        public static class ChequeStatusViewHolder extends RecyclerView.ViewHolder {
            public TextView acntNumLabel,acntNumValue,chequeNoLabel,chequeNoValue,statusLabel,statusValue;

            public ChequeStatusViewHolder(View row) {
                super(row);

                acntNumLabel = row.findViewById(R.id.acntnumlbl);
                acntNumValue = row.findViewById(R.id.acntnumval);
                chequeNoLabel = row.findViewById(R.id.chequenolbl);
                chequeNoValue = row.findViewById(R.id.chequenoval);
                statusLabel = row.findViewById(R.id.statuslbl);
                statusValue = row.findViewById(R.id.statusval);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_cheque_status_confirm_sub, parent, false);

            return new ChequeStatusViewHolder(row);

        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates ChequeStatusViewHolder.
            bind((ChequeStatusAdapter.ChequeStatusViewHolder) holder, position);
        }

        public final void bind(ChequeStatusAdapter.ChequeStatusViewHolder holder, int position) {

            holder.acntNumLabel.setTypeface(AppState.regularTypeface);
            holder.acntNumValue.setTypeface(AppState.regularTypeface);
            holder.chequeNoLabel.setTypeface(AppState.regularTypeface);
            holder.chequeNoValue.setTypeface(AppState.regularTypeface);
            holder.statusLabel.setTypeface(AppState.regularTypeface);
            holder.statusValue.setTypeface(AppState.regularTypeface);
            // Each row map must use exactly these keys, including the mixed-case ChqStatus.
            holder.acntNumValue.setText(items.get(position).get("ACNT_NUMBER"));
            holder.chequeNoValue.setText(items.get(position).get("CHEQUE_NUMBER"));
            holder.statusValue.setText(items.get(position).get("ChqStatus"));

        }



        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {

            // The value is constant because every row uses the same layout and holder.
            return 1;
        }
    }
    /**
     * While no listener is set, for example after the dialog is recreated, a tap only closes the
     * dialog.
     */
    private void onBackClicked(View view){
        // A listener set before a quick repeat tap receives only one "OK".
        if (listener == null) {
            dismiss();
        } else if (isNotDoubleClick()) {
            listener.onOkSelected("OK");
        }
    }
    /**
     * Confirm behaves exactly like back: both send "OK", so the listener cannot tell which button
     * was pressed.
     */
    private void onConfirmClicked(View view){
        if (listener == null) {
            dismiss();
        } else if (isNotDoubleClick()) {
            listener.onOkSelected("OK");
        }
    }
}

/*
 * Lists fee transactions passed in through the TRAN_DTLS argument. Records are split on "|" and
 * the fields of each record on "@@@", giving an id, a status and a flag. The status is coloured as
 * failure or success. AppState.cacheReady is reset to false when the view is built and becomes
 * true once a bound row carries the flag "Y". The service, OTP and account callbacks do nothing
 * here, and addRequestParams returns null.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class FeeTranEnquiryFragment extends BankingBaseFragment {
	public FeeTranAdapter adapter;
	public LinearLayoutManager layoutManager;
	public RecyclerView transactionList;
	public ArrayList<TranItem> transactions = new ArrayList<>();
	public ServiceCallback processingState;

	@Override
	public void onServiceResponse(String methodName, JSONObject response) {
	}

	@Override
	public void handleOtpAction(String action) {
	}

	@Override
	public void onAccountChanged(HashMap<String, String> accountData) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lc_fee_tran_enquiry, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		transactionList = view.findViewById(R.id.recycleView);
		transactionList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		transactionList.setLayoutManager(layoutManager);
		// The adapter holds this same list, so items added below appear without handing it a new
		// list.
		adapter = new FeeTranAdapter(transactions, processingState, getActivity());
		transactionList.setAdapter(adapter);
		// The field outlives the view, so old items are cleared before parsing again.
		transactions.clear();
		String transDetails = getArguments().getString("TRAN_DTLS");
		// Each record needs at least three "@@@" fields. For example
		// "T1@@@Success@@@N|T2@@@Failed@@@Y" gives two rows, and only the second can set
		// cacheReady.
		for (String record : transDetails.split("\\|")) {
			String[] fields = record.split("@@@");
			TranItem item = new TranItem();
			item.setId(fields[0]);
			item.setStatus(fields[1]);
			item.setFlag(fields[2]);
			transactions.add(item);
		}
		// It is reset before any row is bound, so it is true only if a displayed row has the flag
		// "Y".
		AppState.cacheReady = false;
		logFeeTxnStart("Transaction enquiry");
	}

	@Override
	public JSONObject addRequestParams(String method, JSONObject request) {
		return null;
	}

	public final void logFeeTxnStart(String message) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("MESSAGE", message);
			// Any failure while logging is sent to Crashlytics rather than thrown, so the screen
			// still opens.
			analytics.logEvent("SIB_FEE_TXN_STRT", bundle);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public static class FeeTranAdapter extends RecyclerView.Adapter<FeeTranAdapter.FeeTranViewHolder> {
		public final List<TranItem> items;
		public ServiceCallback state;
		public Context context;

		public FeeTranAdapter(List<TranItem> list, ServiceCallback callback, Context context) {
			this.items = list;
			this.state = callback;
			this.context = context;
		}

		@Override
		public FeeTranViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View cardView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.lc_fee_tran_enq_sub, parent, false);
			return new FeeTranViewHolder(cardView);
		}

		@Override
		public void onBindViewHolder(FeeTranViewHolder holder, int position) {
			holder.idLabel.setTypeface(AppState.typefaceText);
			holder.idValue.setTypeface(AppState.typefaceText);
			holder.statusLabel.setTypeface(AppState.typefaceText);
			holder.statusValue.setTypeface(AppState.typefaceText);
			holder.idValue.setText(items.get(position).getId());
			holder.statusValue.setText(items.get(position).getStatus());
			if (items.get(position).getStatus() != null
					&& items.get(position).getStatus().toLowerCase().contains("fail")) {
				holder.statusValue.setTextColor(context.getResources().getColor(R.color.failure));
			} else {
				holder.statusValue.setTextColor(context.getResources().getColor(R.color.success));
			}
			// Only rows that are actually bound, that is displayed, can set the shared flag, and
			// nothing here sets it back to false.
			if (items.get(position).getFlag().equalsIgnoreCase("Y")) {
				AppState.cacheReady = true;
			}
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}

		public static class FeeTranViewHolder extends RecyclerView.ViewHolder {
			public TextView idLabel;
			public TextView idValue;
			public TextView statusLabel;
			public TextView statusValue;

			public FeeTranViewHolder(View cardView) {
				super(cardView);
				this.idLabel = cardView.findViewById(R.id.lblId);
				this.idValue = cardView.findViewById(R.id.txtId);
				this.statusLabel = cardView.findViewById(R.id.lblStatus);
				this.statusValue = cardView.findViewById(R.id.txtStatus);
			}
		}
	}
}

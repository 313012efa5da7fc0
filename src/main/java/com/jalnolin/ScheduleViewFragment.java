/*
 * Shows the details of one schedule record and a list of its scheduled runs, and opens a run's
 * transaction details when a row is tapped. onCreateView fills the header from the "SCHEDULE_LIST"
 * record whose date matches the "SRN" argument, and it hands the "SCHEDULE_VIEW" list to
 * ScheduleAdapter. A tap on a non-pending row calls onAction with "VIEW" and the row's srn, which
 * is stored and followed by requestService. For the "getTxnHistDtls" key, addRequestParams adds
 * that srn, and onServiceResponse maps the reply into a TransactionDetail and starts PostLanding
 * with it.
 */
package com.jalnolin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * The fragment acts as its own ServiceCallback, so adapter taps and service replies both arrive at
 * this instance.
 */
public class ScheduleViewFragment extends BankingBaseFragment implements ServiceCallback {
	
	// UI component
	public View rootView;
	
	public TextView srvType,lblNickName,nickName,frequency,accountName,accountNo,tranAmount,lblIfsc,ifsc,lblScheduleFor,scheduleFor,
	lblScheduleRemain,scheduleRemain,debitAccountName,debitAccountNo;
	
	public LinearLayout scheduleLayout;
	public ServiceCallback listener;
	
	public RecyclerView recycleView;
	public ScheduleAdapter adapter;
	public LinearLayoutManager layoutManager;
	
	/**
	 * Starts empty so the adapter still gets a non-null list when the "SCHEDULE_VIEW" argument is
	 * absent.
	 */
	public ArrayList<ScheduleDetail> scheduleList = new ArrayList<>();
	
	/**
	 * Set by onAction before each detail request and read by addRequestParams; it stays empty
	 * until a row is tapped.
	 */
	public String srn = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.lc_schedule_view, container, false);
		listener = this;
		
		scheduleLayout = rootView.findViewById(R.id.scheduleLayout);
		
		srvType = rootView.findViewById(R.id.srvType);
		lblNickName = rootView.findViewById(R.id.lblnickName);
		nickName = rootView.findViewById(R.id.nickName);
		frequency = rootView.findViewById(R.id.frequency);
		accountName = rootView.findViewById(R.id.accountName);
		accountNo = rootView.findViewById(R.id.accountNo);
		tranAmount = rootView.findViewById(R.id.tranAmount);
		lblIfsc = rootView.findViewById(R.id.lblifsc);
		ifsc = rootView.findViewById(R.id.ifsc);
		lblScheduleFor = rootView.findViewById(R.id.lblscheduleFor);
		scheduleFor = rootView.findViewById(R.id.scheduleFor);
		lblScheduleRemain = rootView.findViewById(R.id.lblscheduleRemain);
		scheduleRemain = rootView.findViewById(R.id.scheduleRemain);

		debitAccountName = rootView.findViewById(R.id.debitaccountName);
		debitAccountNo = rootView.findViewById(R.id.debitaccountNo);

		srvType.setTypeface(AppState.typefaceText);

		lblNickName.setTypeface(AppState.mediumFont);
		nickName.setTypeface(AppState.regularFont);
		
		frequency.setTypeface(AppState.regularFont);
		
		accountName.setTypeface(AppState.mediumFont);
		accountNo.setTypeface(AppState.regularFont);
		
		lblIfsc.setTypeface(AppState.mediumFont);
		ifsc.setTypeface(AppState.regularFont);
		
		lblScheduleFor.setTypeface(AppState.mediumFont);
		scheduleFor.setTypeface(AppState.typefaceText);
		
		lblScheduleRemain.setTypeface(AppState.mediumFont);
		scheduleRemain.setTypeface(AppState.typefaceText);
		
		tranAmount.setTypeface(AppState.rupeeFont);

		debitAccountName.setTypeface(AppState.mediumFont);
		debitAccountNo.setTypeface(AppState.regularFont);
		
		// getArguments() must be non-null here. Each serializable is read twice: once to check it
		// and once to cast it.
		if(getArguments().getSerializable("SCHEDULE_VIEW")!=null) {
			scheduleList = (ArrayList<ScheduleDetail>) getArguments().getSerializable("SCHEDULE_VIEW");
		}
		
		if(getArguments().getSerializable("SCHEDULE_LIST")!=null) {
			ArrayList<TransactionRecord> list = (ArrayList<TransactionRecord>) getArguments().getSerializable("SCHEDULE_LIST");
			
			for(TransactionRecord record:list) {
				// Only a record whose date equals the "SRN" argument, ignoring case, fills the
				// header. The loop stops at the first match, and with no match the header keeps
				// the layout's own texts.
				if(!getArguments().getString("SRN").equalsIgnoreCase(record.getDate())) {
					continue;
				}
				
				srvType.setText(record.getType());

				// The nickname row is hidden first and shown again only when the id is non-empty,
				// or, failing that, the code.
				lblNickName.setVisibility(View.GONE);
				nickName.setVisibility(View.GONE);
				
				if(record.getId()!=null&&!record.getId().equalsIgnoreCase("")) {
					nickName.setText(record.getId());
					lblNickName.setVisibility(View.VISIBLE);
					nickName.setVisibility(View.VISIBLE);
				}else
				if(record.getCode()!=null&&!record.getCode().equalsIgnoreCase("")) {
					nickName.setText(record.getCode());
					lblNickName.setVisibility(View.VISIBLE);
					nickName.setVisibility(View.VISIBLE);
				}
				
				// A mobile value that is empty or the literal text "null" hides the IFSC pair
				// instead of showing it.
				if(record.getMobile()!=null&&!record.getMobile().equalsIgnoreCase("")&&!record.getMobile().equalsIgnoreCase("null")) {
					ifsc.setText(record.getMobile());
					ifsc.setVisibility(View.VISIBLE);
					lblIfsc.setVisibility(View.VISIBLE);
				}else {
					ifsc.setVisibility(View.GONE);
					lblIfsc.setVisibility(View.GONE);
				}
				
				if(record.getName()!=null&&!record.getName().equalsIgnoreCase(""))
				accountName.setText(record.getName());
				else
				accountName.setText("Account Number");
				
				debitAccountName.setText("Debit Account Number");
				// Both account numbers pass through maskAccountNumber: the debit one comes from
				// getEmail and the credit one from getAmount.
				debitAccountNo.setText(maskAccountNumber(record.getEmail()));
				
				accountNo.setText(maskAccountNumber(record.getAmount()));
				
				frequency.setText(record.getStatus());
				// The amount is formatted by formatAmount and prefixed with the literal shown
				// here, in the rupee font set above.
				tranAmount.setText(" ` " + formatAmount(record.getToken()));
				scheduleFor.setText(record.getTime());
				scheduleRemain.setText(record.getReference());
				// A reference starting with "0/" hides the whole schedule layout; a null reference
				// leaves it visible.
				if(record.getReference()!=null&&record.getReference().startsWith("0/")) {
					scheduleLayout.setVisibility(View.GONE);
				}
				break;
				
			}
		}
		
		recycleView = (RecyclerView) rootView.findViewById(R.id.recycleView);
		// setHasFixedSize tells RecyclerView that adapter content changes do not change the
		// RecyclerView's own size.
		recycleView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recycleView.setLayoutManager(layoutManager);
		// The adapter gets scheduleList itself and this fragment as listener, so taps come back to
		// onAction.
		adapter = new ScheduleAdapter(scheduleList,listener,getActivity());
		recycleView.setAdapter(adapter);

		return rootView;
	}
	
	@Override
	public void onServiceResponse(String requestKey, JSONObject jsnObj) {
		
		// The login check runs before the key is looked at, so after expiry every reply only shows
		// the session message.
		if(!AppState.isLoggedIn()) {
			showSessionExpiredOnUi();
			return;
		}
		
		if(requestKey.equalsIgnoreCase("getTxnHistDtls")) {
			if(hasError()) {
				showErrorOnUi(getErrorMessage());
				return;
			}
			
			TransactionDetail transactionDetail = new TransactionDetail();
			
			// Each field is copied only when its key is present; a missing key leaves that setter
			// uncalled.
			if(jsnObj.containsKey("TD"))
			transactionDetail.setDate(jsnObj.get("TD").toString());
			
			if(jsnObj.containsKey("ST"))
			transactionDetail.setStatus(jsnObj.get("ST").toString());
			
			if(jsnObj.containsKey("MT"))
			transactionDetail.setTransferMode(jsnObj.get("MT").toString());
			
			if(jsnObj.containsKey("DN"))
			transactionDetail.setDebitName(jsnObj.get("DN").toString());
			
			if(jsnObj.containsKey("BN"))
			transactionDetail.setCreditName(jsnObj.get("BN").toString());
			
			if(jsnObj.containsKey("TA"))
			transactionDetail.setAmount(jsnObj.get("TA").toString().replace(".00",""));
			
			if(jsnObj.containsKey("DA"))
			transactionDetail.setDebitAccount(jsnObj.get("DA").toString());

			if(jsnObj.containsKey("IF"))
			transactionDetail.setIfsc(jsnObj.get("IF").toString());

			if(jsnObj.containsKey("BA"))
			transactionDetail.setCreditAccount(jsnObj.get("BA").toString());

			if(jsnObj.containsKey("RRN"))
			transactionDetail.setRefId(jsnObj.get("RRN").toString());

			if(jsnObj.containsKey("SRN"))
			transactionDetail.setTransferId(jsnObj.get("SRN").toString());
			
			if(jsnObj.containsKey("PAYLOAD")){
				transactionDetail.setDetails(jsnObj.get("PAYLOAD").toString());
				// The transaction code is the part of the payload before the first "@@@", or the
				// whole payload when that separator is absent.
				transactionDetail.setTransactionCode(transactionDetail.getDetails().split("@@@")[0]);
			}
			
			Intent intent = new Intent(getActivity(), PostLanding.class);
			intent.putExtra("HISTORY_DTL", transactionDetail);
			intent.putExtra("OPEN", "MIRROR_HISTORY");
			// The opened screen's title is the account name currently shown in the header.
			intent.putExtra("TITLE", String.valueOf(accountName.getText()));
			// Starting with request code AppConstants.CODE_90 lets the returned result be matched
			// to this request.
			this.startActivityForResult(intent, (AppConstants.CODE_90));
		}
	}

	@Override
	public JSONObject addRequestParams(String requestKey, JSONObject mRequest) {
		// Only the detail request gets the SRN field; requests with any other key are returned
		// unchanged.
		if(requestKey.equalsIgnoreCase("getTxnHistDtls")) {
			mRequest.put("SRN",srn);
		}
		return mRequest;
	}

	@Override
	public void handleOtpAction(String requestKey) {}
	
	@Override
	public void onAccountChanged(HashMap<String, String> accountInfo) {}
	
	@Override
	public void onAction(String action, String post) {
		// Only the "VIEW" action, compared ignoring case, stores the posted srn and starts the
		// detail request; other actions do nothing.
		if(action.equalsIgnoreCase("VIEW")) {
			srn = post;
			requestTxnHistory("getTxnHistDtls");
		}
	}

	/**
	 * Thin final wrapper that passes the request key straight to requestService.
	 */
	public final void requestTxnHistory(String requestedFlag) {
		requestService(requestedFlag);
	}

	/**
	 * Binds one row per ScheduleDetail in items and reports row taps to listener as onAction
	 * calls.
	 */
	public static class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

		public final List<ScheduleDetail> items;
		public ServiceCallback listener;

		public Context context;
		
		/**
		 * Looks up the card, the two label/value pairs and the status image once per inflated row;
		 * the static getters return those fields.
		 */
		public static class ScheduleViewHolder extends RecyclerView.ViewHolder {

			public MaterialCardView cardView;

			public TextView scheduleForLabel,scheduleFor,statusLabel,status;

			public ImageView statusImage;

			public ScheduleViewHolder(View view) {
				super(view);

				cardView = (MaterialCardView) view.findViewById(R.id.materialCardView);

				scheduleForLabel = (TextView) view.findViewById(R.id.lblscheduleFor);
				scheduleFor = (TextView) view.findViewById(R.id.scheduleFor);

				statusLabel = (TextView) view.findViewById(R.id.lblstatus);
				status = (TextView) view.findViewById(R.id.status);

				statusImage = (ImageView) view.findViewById(R.id.statusImg);
			}

			public static TextView getScheduleForLabel(ScheduleViewHolder holder) {
				return holder.scheduleForLabel;
			}

			public static TextView getScheduleFor(ScheduleViewHolder holder) {
				return holder.scheduleFor;
			}

			public static TextView getStatusLabel(ScheduleViewHolder holder) {
				return holder.statusLabel;
			}

			public static TextView getStatus(ScheduleViewHolder holder) {
				return holder.status;
			}

			public static ImageView getStatusImage(ScheduleViewHolder holder) {
				return holder.statusImage;
			}

			public static MaterialCardView getCardView(ScheduleViewHolder holder) {
				return holder.cardView;
			}
		}

		public ScheduleAdapter(List<ScheduleDetail> items, ServiceCallback listener, Context context) {
			this.items = items;
			this.listener = listener;
			this.context = context;
		}
		
		/**
		 * Ignores the tap when isClickAllowed is false or when the row at position has status
		 * "PENDING", ignoring case. Otherwise it sends the srn of the item indexed by the view's
		 * tag.
		 */
		private void onItemClick(int position, View v) {

			if(!isClickAllowed())
			{
				return;
			}
			
			if(items.get(position).getStatus().equalsIgnoreCase("PENDING"))
			{
				return;
			}

			// The tag holds the Integer position set in onBindViewHolder and is unboxed here.
			int posn = (int) v.getTag();

			listener.onAction("VIEW", items.get(posn).getSrn());

		}
		
		@Override
		public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_schedule_view_sub, parent, false);
			ScheduleViewHolder holder = new ScheduleViewHolder(view);

			return holder;
		}

		@Override
		public void onBindViewHolder(ScheduleViewHolder holder, int position) {
			ScheduleViewHolder.getScheduleForLabel(holder).setTypeface(AppState.regularFont);
			
			ScheduleViewHolder.getScheduleFor(holder).setTypeface(AppState.typefaceText);

			ScheduleViewHolder.getStatusLabel(holder).setTypeface(AppState.regularFont);

			ScheduleViewHolder.getStatus(holder).setTypeface(AppState.typefaceText);
			
			ScheduleViewHolder.getScheduleFor(holder).setText(items.get(position).getScheduleDate());

			ScheduleViewHolder.getStatus(holder).setText(items.get(position).getStatus());

			// The status picks the icon, ignoring case: "SUCCESS" shows the tick, "PENDING" hides
			// the image, and any other value shows the cross.
			if(items.get(position).getStatus().equalsIgnoreCase("SUCCESS")) {
				ScheduleViewHolder.getStatusImage(holder).setVisibility(View.VISIBLE);
				ScheduleViewHolder.getStatusImage(holder).setImageResource(R.drawable.ic_green_tick);
			}else if(items.get(position).getStatus().equalsIgnoreCase("PENDING")) {
				ScheduleViewHolder.getStatusImage(holder).setVisibility(View.GONE);
			}else {
				ScheduleViewHolder.getStatusImage(holder).setVisibility(View.VISIBLE);
				ScheduleViewHolder.getStatusImage(holder).setImageResource(R.drawable.ic_red_cross);
			}

			// The position is stored as the card's tag and also captured in the click lambda, so
			// both refer to the row as it was last bound.
			ScheduleViewHolder.getCardView(holder).setTag(Integer.valueOf(position));

			ScheduleViewHolder.getCardView(holder).setOnClickListener(v -> ScheduleAdapter.this.onItemClick(position, v));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}

/*
 * Requests "getTemple" once the view exists, fills the donations list from the response's TLIST
 * entries, and refreshes the static shared adapter on the UI thread. A tapped row reaches onAction
 * as "SUBMIT" with its position, which starts PostLanding for a result with the item's fields
 * joined into DTLS. onActivityResult then finishes the host activity, passing on a NEXT
 * destination when the payment succeeded or when a cancel should go home.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Lists donation targets from the "getTemple" service and opens PostLanding to pay the tapped one.
 * The fragment is its own ServiceCallback, so adapter clicks come back to onAction.
 */
public class DonationListFragment extends BankingBaseFragment implements ServiceCallback {
	public RecyclerView recyclerView;
	/**
	 * The adapter holds this same list, so clearing and refilling it here is what the rows show
	 * after notifyDataSetChanged.
	 */
	public ArrayList<DonationItem> donations = new ArrayList<>();
	public static DonationAdapter sharedAdapter;
	public LinearLayoutManager layoutManager;
	public AppCompatButton btnPay,btnCancel;
	/**
	 * Sized by the adapter constructor to the list length at that moment, and replaceable through
	 * setSelection.
	 */
	public static boolean selection[];
	/**
	 * Set from the SERVICE_CODE argument, though the load itself always requests "getTemple".
	 */
	public String serviceCode="";
	public ServiceCallback listener;
	
	public static class DonationAdapter extends RecyclerView.Adapter<DonationAdapter.DonationViewHolder> {
		public final List<DonationItem> donations;
		public ServiceCallback listener;
		public Context context;
		public DonationAdapter(List<DonationItem> donations,ServiceCallback listener,Context context) {
			this.donations = donations;
			this.listener=listener; this.context=context;
			// In onViewCreated the list is still empty here, so this array starts with length 0
			// and does not grow as rows arrive.
			selection = new boolean[donations.size()];
		}
		
		@Override
		public void onBindViewHolder(DonationViewHolder holder, final int position)
		{
			holder.name.setTypeface(AppState.typeface);
			holder.name.setText(donations.get(position).getName());
			// If building the circular request throws, the icon is loaded again without the
			// transform. A second failure is only reported to Crashlytics.
			try{
				String url=donations.get(position).getLogo();
				Picasso.get().load(url).transform(new CircleTransform()).into(holder.icon);
			} catch (Exception e) {
				try{
					String url=donations.get(position).getLogo();
					Picasso.get().load(url).into(holder.icon);
				} catch (Exception e2) { FirebaseCrashlytics.getInstance().recordException(e2); }
			}
			
			// Holders are recycled, so the tag is reset on every bind to carry the current
			// position read back in onItemClick.
			holder.layout.setTag(position);
			holder.layout.setOnClickListener(v -> onItemClick(v));
		}
		@Override
		public DonationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_donationlist_sub, parent, false);
			return new DonationViewHolder(itemView);
		}
		@Override
		public int getItemCount()
		{
			return donations.size();
		}

		public static class DonationViewHolder extends RecyclerView.ViewHolder {
			public LinearLayout layout;
			public ImageView icon;
			public TextView name;
			public DonationViewHolder(View view) {
				super(view);
				layout = (LinearLayout) view.findViewById(R.id.donationLayout);
				icon = (ImageView) view.findViewById(R.id.donationIcon);
				name = (TextView) view.findViewById(R.id.donName);
			}
		}
		private void onItemClick(View v)
		{
			// The position travels as a string and onAction parses it back.
			if (isClickAllowed()) {
				final int position = (int) v.getTag();
				listener.onAction("SUBMIT",String.valueOf(position));
			}

		}
	}
	
	@Override
	public void onServiceResponse(String serviceCode, JSONObject responseJson) {
		 // The session counts as expired only when all three checks fail together.
		 if(!AppState.hasActiveSession() && AppState.getSessionToken()==null && AppState.getCustomerName() == null) {
	     	showSessionExpiredOnUi();
	      	return;
	     }
		if(serviceCode.equalsIgnoreCase("getTemple")) {
			if(hasError()){
				showErrorOnUi(getErrorMessage());
			}else{
				if(responseJson.containsKey("TLIST")){
					JSONArray templeList = (JSONArray) responseJson.get("TLIST");
					// An empty TLIST leaves the previous rows and view untouched.
					if(templeList.size()>0){
						donations.clear();
						for (Object o : templeList)
						{
							JSONObject temple = (JSONObject) o;
							DonationItem item = new DonationItem();
							// String.valueOf turns a missing key into the text "null" rather than
							// a null field.
							item.setName(String.valueOf(temple.get("TN")));
							item.setAddress(String.valueOf(temple.get("TAD")));
							item.setTaxNotes(String.valueOf(temple.get("TAX_NOTES")));
							item.setLogo(String.valueOf(temple.get("LOGO")));
							item.setAmount(String.valueOf(temple.get("TA")));
							donations.add(item);
						}
						// RecyclerView must be updated on the UI thread. The guard skips the
						// update when the view is gone or onDestroyView cleared the static
						// adapter.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (getView() == null || getAdapter() == null) {
									return;
								}
								recyclerView.setVisibility(View.VISIBLE);
								getAdapter().notifyDataSetChanged();

							}
						});
					}
				}

			}

		}
		
	}
	@Override
	public void handleOtpAction(String action) {
	
	}
	@Override
	public void onAccountChanged(HashMap<String,String> account) {
	
	}
	@Override
	public JSONObject addRequestParams(String serviceCode,JSONObject responseJson) {
		return responseJson;
	}
	
	@Override
	public void onAction(String action,String value) {
		
		if (action.equalsIgnoreCase("SUBMIT")) {
			// The value is the string from onItemClick, so "2" selects the third item of the
			// current list.
			int clickedOn = Integer.parseInt(value);
			// The four fields are joined with "@@@", giving name@@@address@@@taxNotes@@@amount.
			String details = donations.get(clickedOn).getName() + "@@@" + donations.get(clickedOn).
					getAddress() + "@@@" + donations.get(clickedOn).
					getTaxNotes() + "@@@" + donations.get(clickedOn).getAmount();
			Intent payIntent = new Intent(getActivity(), PostLanding.class);
			payIntent.putExtra("OPEN", "DONATION_PAYMENT");
			payIntent.putExtra("TITLE", getResources().getString(R.string.donation));
			payIntent.putExtra("DTLS", details);
			startActivityForResult(payIntent, AppConstants.PAYMENT_REQUEST_CODE);
		}
	}
	public final void loadDonations(String service){
		requestService(service);
	}

	public ArrayList<HashMap<String, String>> records=new ArrayList<>();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes get only the superclass handling.
		if (requestCode == AppConstants.PAYMENT_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {

				// Only HOME_LAND or FUND_LAND is forwarded to the caller as a result. Any other or
				// missing NEXT just finishes without setting a result here.
				if(data!=null && data.hasExtra("NEXT")
						&& (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")
						|| data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))){

					Intent intent=new Intent();
					intent.putExtra("NEXT",data.getStringExtra("NEXT"));
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();
				}else{
					getActivity().finish();
				}

			}else{
				// Without the flag, a cancel leaves the list open. The flag is cleared on use, so
				// it affects a single cancel.
				if(AppState.goHomeOnCancel){
					AppState.goHomeOnCancel=false;
					Intent intent=new Intent();
					intent.putExtra("NEXT","HOME_LAND");
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();
				}

			}

		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lc_donationlist, container, false);

	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Adapter clicks reach onAction through this listener.
		listener=this;
		// Requires arguments containing SERVICE_CODE, since getArguments is dereferenced directly.
		serviceCode = getArguments().getString("SERVICE_CODE");
		
		btnPay =  view.findViewById(R.id.btn_proceed);
		btnCancel = (AppCompatButton) view.findViewById(R.id.btn_cancel);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// Kept static so onServiceResponse reaches it through getAdapter. Each new view replaces it
		// with one bound to this instance's list.
		sharedAdapter=new DonationAdapter(donations,listener,getActivity());
		recyclerView.setAdapter(sharedAdapter);
		loadDonations("getTemple");
		
		
		
		// Asks the host window to keep the soft keyboard shown every time this view is created.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static adapter only while it still belongs to this fragment, so an older
		// instance's teardown does not drop a newer one's adapter.
		if (sharedAdapter != null && sharedAdapter.listener == this) {
			sharedAdapter = null;
		}
	}
	/**
	 * Replaces the shared static array and hands back the same reference.
	 */
	public static boolean[] setSelection(boolean ary[]){
		selection=ary;
		return ary;
	}
	public static DonationAdapter getAdapter() {
		
		return sharedAdapter;
	}
	/**
	 * Reads the instance field, which is null before onViewCreated has run.
	 */
	public static RecyclerView getRecyclerView(DonationListFragment frag) {
		return frag.recyclerView;
	}
}

/*
 * Shows the grievances stored in AppState and fetches the status of one row on request.
 * onCreateView turns each stored JSON record into a GrievanceItem in the shared items list, which
 * the adapter renders. A row's check button calls onAction through the listener, which records
 * grievanceRef and starts the getGrievanceStatus request. addRequestParams sends that reference as
 * SRN, and onServiceResponse writes the returned status onto matching items, then refreshes the
 * list on the UI thread.
 */
package com.jalnolin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class GrievanceStatusFragment extends BankingBaseFragment implements ServiceCallback
{
    /**
     * The adapter receives this same list instance, so changes made here appear after
     * notifyDataSetChanged. The list is cleared and refilled on every onCreateView.
     */
    public ArrayList<GrievanceItem> items = new ArrayList<>();
    public GrievanceAdapter adapter;
    public ServiceCallback listener;
    /**
     * Holds the reference of the row whose status was last requested. It is read both when
     * building the request and when matching the response to rows.
     */
    public String grievanceRef;
    public LinearLayoutManager layoutManager;
    public View rootView;
    public RecyclerView recyclerView;

    /**
     * Renders each GrievanceItem with the lc_grievance_sub layout and forwards check-button clicks
     * to the listener under the command "CHECK".
     */
    public static class GrievanceAdapter extends RecyclerView.Adapter<GrievanceAdapter.GrievanceViewHolder>
    {
        public final List<GrievanceItem> items;
        public ServiceCallback listener;
        public Context context;

        public GrievanceAdapter(List<GrievanceItem> items, ServiceCallback listener, Context context)
        {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public GrievanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_grievance_sub, parent, false);
            return new GrievanceViewHolder(view);
        }

        /**
         * onBindViewHolder stores the row position as the button tag, and this method reads it
         * back to find the item. The value sent is the grievance reference (GRIEVANCE_REF_NUM),
         * not the service reference that the row displays.
         */
        private void onCheckClick(View v)
        {
            int tag = ((int) v.getTag());
            if (isClickAllowed())
            {
                listener.onAction("CHECK", items.get(tag).getReferenceNo());
            }
        }

        @Override
        public void onBindViewHolder(GrievanceViewHolder holder, int position)
        {
            holder.labelType.setTypeface(AppState.regularFont);
            holder.type.setTypeface(AppState.regularFont);

            holder.labelDate.setTypeface(AppState.regularFont);
            holder.date.setTypeface(AppState.regularFont);

            holder.labelReferenceNo.setTypeface(AppState.regularFont);
            holder.referenceNo.setTypeface(AppState.regularFont);

            holder.labelDescription.setTypeface(AppState.regularFont);
            holder.description.setTypeface(AppState.regularFont);

            holder.checkButton.setTypeface(AppState.regularFont);

            //status
            holder.labelStatus.setTypeface(AppState.regularFont);
            holder.status.setTypeface(AppState.regularFont);
            holder.labelStatusMsg.setTypeface(AppState.regularFont);
            holder.statusMsg.setTypeface(AppState.regularFont);

            //bind data
            holder.type.setText(items.get(position).getType());
            holder.date.setText(items.get(position).getDate());
            holder.referenceNo.setText(items.get(position).getServiceRefNo());
            holder.description.setText(items.get(position).getDescription());

            // A non-empty status means it has already been fetched, so the status block replaces
            // the check button. A null or empty status shows the button instead.
            if (items.get(position).getStatus() != null && !items.get(position).getStatus().equalsIgnoreCase(""))
            {
                holder.split.setVisibility(View.VISIBLE);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.checkButton.setVisibility(View.GONE);

                holder.status.setText(items.get(position).getStatus());
                holder.statusMsg.setText(items.get(position).getStatusMsg());

                // "c" or "COMPLETED" turns the text green, while "Pending" gets the default
                // colors. Holders are recycled, so the other branch must restore the saved colors;
                // otherwise a row that once showed a completed status would stay green.
                if (items.get(position).getStatus().equalsIgnoreCase("C") || items.get(position).getStatus().equalsIgnoreCase("Completed"))
                    holder.status.setTextColor(context.getResources().getColor(R.color.green));
                else
                    holder.status.setTextColor(holder.defaultStatusColors);
            } else
            {
                holder.split.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.GONE);
                holder.checkButton.setVisibility(View.VISIBLE);
            }

            // The tag and listener are reset on every bind because a recycled holder may have
            // shown a different position.
            holder.checkButton.setTag(position);
            holder.checkButton.setOnClickListener(v -> onCheckClick(v));
        }

        public static class GrievanceViewHolder extends RecyclerView.ViewHolder
        {
            public TextView labelType;
            public TextView type;
            public TextView labelDate;
            public TextView date;
            public TextView labelReferenceNo;
            public TextView referenceNo;
            public TextView labelDescription;
            public TextView description;
            public AppCompatButton checkButton;
            public View split;
            public LinearLayout statusLayout;
            public TextView statusMsg;
            public TextView status;
            public TextView labelStatus;
            public TextView labelStatusMsg;
            private final ColorStateList defaultStatusColors;

            public GrievanceViewHolder(View itemView)
            {
                super(itemView);

                labelType = itemView.findViewById(R.id.lbltype);
                type = itemView.findViewById(R.id.type);
                labelDate = itemView.findViewById(R.id.lbldate);
                date = itemView.findViewById(R.id.date);
                labelReferenceNo = itemView.findViewById(R.id.lblreferenceNo);
                referenceNo = itemView.findViewById(R.id.referenceNo);
                labelDescription = itemView.findViewById(R.id.lbldescription);
                description = itemView.findViewById(R.id.description);
                checkButton = itemView.findViewById(R.id.check_button);

                split = itemView.findViewById(R.id.split);
                statusLayout = itemView.findViewById(R.id.statusLayout);
                labelStatus = itemView.findViewById(R.id.lblstatus);
                status = itemView.findViewById(R.id.status);
                // These colors are captured before any bind changes them, so they keep the
                // layout's original colors for resetting recycled rows.
                defaultStatusColors = status.getTextColors();
                labelStatusMsg = itemView.findViewById(R.id.lblstatusMsg);
                statusMsg = itemView.findViewById(R.id.statusMsg);

            }
        }
    }

    public final void requestStatus(String cmd) {
        requestService(cmd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       rootView = inflater.inflate(R.layout.lc_financial_list , container, false);
       // The fragment itself is the adapter's callback, so row clicks arrive at onAction below.
       listener = this;
        recyclerView = rootView.findViewById(R.id.recycleView);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //adapter
        adapter = new GrievanceAdapter(items, listener, getActivity());
        recyclerView.setAdapter(adapter);

        // Clearing first stops a re-created view from duplicating rows. The list is refilled
        // before the view is returned.
        items.clear();
        //set grievance data
        if (AppState.getGrievances() != null && AppState.getGrievances().size() > 0)
        {
            for (JSONObject data : AppState.getGrievances())
            {
                // Each field is set only when its key is present. Status and status message are
                // not mapped here, so they change only when a status response arrives.
                GrievanceItem item = new GrievanceItem();

                // Map data to GrievanceItem
                if (data.containsKey("GRIEVANCE_REF_NUM")) {
                    item.setReferenceNo(data.get("GRIEVANCE_REF_NUM").toString());
                }
                if (data.containsKey("GRIEVANCE_DATE")) {
                    item.setDate(data.get("GRIEVANCE_DATE").toString());
                }
                if (data.containsKey("GRIEVANCE_TYPE")) {
                    item.setType(data.get("GRIEVANCE_TYPE").toString());
                }
                if (data.containsKey("USER_REMARKS")) {
                    item.setDescription(data.get("USER_REMARKS").toString());
                }
                if (data.containsKey("SRV_REF_NUM")) {
                    item.setServiceRefNo(data.get("SRV_REF_NUM").toString());
                }

                items.add(item);
            }
        }

        return rootView;
    }

   private void refreshList()
   {
       adapter.notifyDataSetChanged();
   }

    @Override
    public void onServiceResponse(String cmd, JSONObject json)
    {
        try
        {
            // A logged-out session stops all processing, whatever the command.
            if(!AppState.isLoggedIn())
            {
                showSessionExpiredOnUi();
                return;
            }
            if(cmd.equals("getGrievanceStatus")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // i follows the for-each position, so items.get(i) is the matched item. Every
                    // item whose reference equals grievanceRef, ignoring case, is updated.
                    int i = 0;
                    for (GrievanceItem item : items) {
                        if (item.getReferenceNo().equalsIgnoreCase(grievanceRef))
                        {

                            // Each field changes only if the response contains its key:
                            // successMessage becomes the status and MSG becomes the status
                            // message.
                            if (json.containsKey("successMessage"))
                                items.get(i).setStatus(String.valueOf(json.get("successMessage")));
                            if (json.containsKey("MSG"))
                                items.get(i).setStatusMsg(String.valueOf(json.get("MSG")));
                        }
                        i++;
                    }
                    // The adapter is notified on the UI thread because RecyclerView updates must
                    // happen on the main thread, and this handler may run elsewhere.
                    getActivity().runOnUiThread(() ->GrievanceStatusFragment.this.refreshList());


                } // end else for error

            }
        }
        catch(Exception e)
        {
            // Any exception is recorded in Crashlytics and swallowed, so the user sees no error,
            // and items updated before the failure keep their new values.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    @Override
    public void onAction(String cmd, String referenceNo)
    {
        // Commands other than CHECK are ignored.
        if (cmd.equalsIgnoreCase("CHECK"))
        {
            // Set before the request, because addRequestParams and onServiceResponse both read it.
            grievanceRef = referenceNo;
            requestStatus("getGrievanceStatus");
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> item) {

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void handleOtpAction(String cmd) {

    }

    @Override
    public JSONObject addRequestParams(String cmd, JSONObject mainObject) {

        // Only the status request gets the SRN parameter; any other command returns mainObject
        // unchanged.
        if(cmd.equals("getGrievanceStatus")) {
            mainObject.put("SRN",grievanceRef);
        }
        return mainObject;
    }
}

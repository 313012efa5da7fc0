package com.jalnolin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * One page showing a single cheque book entry, chosen by position from the list in the arguments.
 * Tapping repeat posts a ReloadEvent carrying that position.
 */
public class RecentChequeFragment extends BankingBaseFragment {

    public RelativeLayout repeatLayout; //Represent layout for the Repeat action
    public TextView

            dateLabel, //Represent TextView for Date Label
            accountLabel, //Represent TextView for Account Label
            leavesLabel, //Represent TextView for Leaves Label
            repeatLabel, //Represent TextView for Repeat Label
            addressLabel, //Represent TextView for Address Label
            dateValue, //Represent TextView for Date Value
            accountValue, //Represent TextView for Account Value
            leavesValue, //Represent TextView for Leaves Value
            addressValue; //Represent TextView for Address Value
    public List<ChequeBookDetail> cheques; //list of cheque book details

    // Handles the repeat click event by posting the cheque book position as an event
    public static void onRepeatClicked(View view) {
        // The tag must be an Integer, as set in onCreateView. Any other tag throws
        // ClassCastException, and a null tag throws NullPointerException when unboxed.
        int position = (Integer) view.getTag();
        // The position is sent as text, e.g. 2 becomes "2".
        EventBus.getDefault().post(new ReloadEvent(String.valueOf(position)));
    }

    public static RecentChequeFragment newInstance(Activity context, int position, float scale, List<ChequeBookDetail> bookDetails) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putFloat("scale", scale);
        // The list must itself be Serializable, such as an ArrayList; otherwise this cast throws
        // ClassCastException.
        args.putSerializable("RECENTCHEQUE", (Serializable) bookDetails);

        RecentChequeFragment fragment = new RecentChequeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onServiceResponse(final String url, final JSONObject jobj) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountParams) {

    }

    @Override
    public void handleOtpAction(String url) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the cheque book item layout.

        if (container == null) {
            // Without a parent container no view is created, and the page shows nothing.
            return null;
        }

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.lc_recentcheque_adapter, container, false);
        // Apply the page scale to the item root.
        CustomLinearLayout grid = (CustomLinearLayout) rootView.findViewById(R.id.item_root);
        grid.setScaleBoth(getArguments().getFloat("scale"));
        dateLabel = (TextView) rootView.findViewById(R.id.lblrecentdate);
        accountLabel = (TextView) rootView.findViewById(R.id.lblrecentacntno);
        leavesLabel = (TextView) rootView.findViewById(R.id.lblrecentleaves);
        addressLabel = (TextView) rootView.findViewById(R.id.lblrecentdeliveryaddress);
        // Return Date Value
        dateValue = (TextView) rootView.findViewById(R.id.recentdate);
        // Return Account Number Value
        accountValue = (TextView) rootView.findViewById(R.id.recentacntno);
        // Return Leaves Value
        leavesValue = (TextView) rootView.findViewById(R.id.recentleaves);
        // Return Delivery Address Value
        addressValue = (TextView) rootView.findViewById(R.id.recentdeliveryaddress);
        //TextView for Repeat Label
        repeatLabel = (TextView) rootView.findViewById(R.id.repeat);

        repeatLayout = (RelativeLayout) rootView.findViewById(R.id.layoutRepeat);
        // Position must be a valid index into cheques, otherwise get throws
        // IndexOutOfBoundsException.
        int position = getArguments().getInt("position");
        //Retrieve the list of cheque books passed in the arguments
        cheques = (List<ChequeBookDetail>) getArguments().getSerializable("RECENTCHEQUE");
        dateValue.setText(cheques.get(position).getDate());
        accountValue.setText(cheques.get(position).getAccountNumber());
        leavesValue.setText(cheques.get(position).getLeaves());
        // Delivery type "B" shows Branch whatever the address type. Otherwise "P" means permanent
        // address and any other value means communication address. A null delivery or address type
        // throws here.
        if (cheques.get(position).getDeliveryType().equalsIgnoreCase("B"))
            addressValue.setText("Branch");
         else if (cheques.get(position).getAddressType().equalsIgnoreCase("P"))
            addressValue.setText("Permanent Address");
         else
            addressValue.setText("Communication Address");

        // onRepeatClicked reads this tag back as the position.
        repeatLayout.setTag(position);
        repeatLayout.setOnClickListener(v -> onRepeatClicked(v));
        // Labels use labelTypeface and values use defaultTypeface.
        dateLabel.setTypeface(AppState.labelTypeface);
        dateValue.setTypeface(AppState.defaultTypeface);
        repeatLabel.setTypeface(AppState.labelTypeface);
        accountLabel.setTypeface(AppState.labelTypeface);
        accountValue.setTypeface(AppState.defaultTypeface);
        leavesLabel.setTypeface(AppState.labelTypeface);
        leavesValue.setTypeface(AppState.defaultTypeface);
        addressLabel.setTypeface(AppState.labelTypeface);
        addressValue.setTypeface(AppState.defaultTypeface);
        // Return rootView for this Fragment
        return rootView;
    }

    @Override
    public JSONObject addRequestParams(String url, JSONObject params) {
        // This page adds no request parameters.
        return params;
    }
}

package com.jalnolin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnolin.jkbmpay.R;
import java.util.ArrayList;

/**
 * One tab of the locator: the ATMs (TYPE "A") or branches (TYPE "B") that NearbyLocatorFragment
 * loaded, each with its address and distance; a tap opens the place in a maps app.
 */
public class LocatorListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<MapLocation> locations = "A".equals(getArguments().getString("TYPE"))
                ? NearbyLocatorFragment.atmLocations : NearbyLocatorFragment.branchLocations;
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.locator_item, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MapLocation location = locations.get(position);
                ((TextView) holder.itemView.findViewById(R.id.locatorAddress)).setText(location.getAddress1() + "\n" + location.getAddress2());
                ((TextView) holder.itemView.findViewById(R.id.locatorDistance)).setText(location.getDistance());
                holder.itemView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + location.getLatitude() + "," + location.getLongitude()))));
            }

            @Override
            public int getItemCount() {
                return locations.size();
            }
        });
        return list;
    }
}

package com.jalnolin;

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
import java.util.List;

/**
 * Second tab of the locker details screen: the lockers the customer already holds, from the
 * "APPLIED_LOCKERS" argument (LockerItem rows filled by LockerDetailsFragment2: locker number in
 * benName, rent due in consumerCode, rent due date in pddName, size in serviceCode, visits in
 * beneficiaryCode, branch in benAlias).
 */
public class AppliedLockersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_applied_lockers, container, false);
        ArrayList<LockerItem> lockers = new ArrayList<>();
        if (getArguments() != null && getArguments().containsKey("APPLIED_LOCKERS")) {
            lockers = (ArrayList<LockerItem>) getArguments().getSerializable("APPLIED_LOCKERS");
        }
        TextView noData = view.findViewById(R.id.txt_nolockers);
        noData.setVisibility(lockers.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AppliedLockerAdapter(lockers));
        return view;
    }

    public static class AppliedLockerAdapter extends RecyclerView.Adapter<AppliedLockerAdapter.LockerViewHolder> {
        public final List<LockerItem> lockers;

        public AppliedLockerAdapter(List<LockerItem> lockers) {
            this.lockers = lockers;
        }

        public static class LockerViewHolder extends RecyclerView.ViewHolder {
            public TextView lockerNo, lockerSize, rentDue, rentDueDate, visits, branch;

            public LockerViewHolder(View itemView) {
                super(itemView);
                lockerNo = itemView.findViewById(R.id.lockerNo);
                lockerSize = itemView.findViewById(R.id.lockerSize);
                rentDue = itemView.findViewById(R.id.rentDue);
                rentDueDate = itemView.findViewById(R.id.rentDueDate);
                visits = itemView.findViewById(R.id.lockerVisits);
                branch = itemView.findViewById(R.id.lockerBranch);
            }
        }

        @Override
        public LockerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_applied_lockers_sub, parent, false);
            return new LockerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LockerViewHolder holder, int position) {
            LockerItem item = lockers.get(position);
            android.content.Context context = holder.itemView.getContext();
            holder.lockerNo.setText(context.getString(R.string.locker_no_value, item.getBenName()));
            holder.lockerSize.setText(context.getString(R.string.locker_size_value, item.getServiceCode()));
            holder.rentDue.setText(context.getString(R.string.locker_rent_due_value, item.getConsumerCode()));
            holder.rentDueDate.setText(context.getString(R.string.locker_rent_due_date_value, item.getPddName()));
            holder.visits.setText(context.getString(R.string.locker_visits_value, item.getBeneficiaryCode()));
            holder.branch.setText(context.getString(R.string.locker_branch_value, item.getBenAlias()));
        }

        @Override
        public int getItemCount() {
            return lockers.size();
        }
    }
}

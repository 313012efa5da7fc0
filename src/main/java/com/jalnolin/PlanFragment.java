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

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the recharge plans screen: the plans of the "CATEGORY" array (ConfigStore's plan
 * response) whose plan_category_name equals this tab's "KEY" argument. Tapping a plan hands
 * "amount|plan|validity" (plan_amount, plan_id, plan_validity) to the activity's onAction.
 */
public class PlanFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_plan, container, false);
        String category = getArguments() != null ? getArguments().getString("KEY", "") : "";
        List<JSONObject> plans = new ArrayList<>();
        JSONObject planConfig = (JSONObject) ConfigStore.getPlanConfig();
        if (planConfig != null && planConfig.get("CATEGORY") instanceof JSONArray) {
            for (Object item : (JSONArray) planConfig.get("CATEGORY")) {
                JSONObject plan = (JSONObject) item;
                if (category.equals(String.valueOf(plan.get("plan_category_name")))) {
                    plans.add(plan);
                }
            }
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new PlanAdapter(plans, (ServiceCallback) getActivity()));
        return view;
    }

    public static class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
        public final List<JSONObject> plans;
        public final ServiceCallback callback;

        public PlanAdapter(List<JSONObject> plans, ServiceCallback callback) {
            this.plans = plans;
            this.callback = callback;
        }

        public static class PlanViewHolder extends RecyclerView.ViewHolder {
            public TextView amount, description, validity;

            public PlanViewHolder(View itemView) {
                super(itemView);
                amount = itemView.findViewById(R.id.planAmount);
                description = itemView.findViewById(R.id.planDescription);
                validity = itemView.findViewById(R.id.planValidity);
            }
        }

        @Override
        public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_plan_sub, parent, false));
        }

        @Override
        public void onBindViewHolder(PlanViewHolder holder, int position) {
            JSONObject plan = plans.get(position);
            String amount = String.valueOf(plan.get("plan_amount"));
            String planId = String.valueOf(plan.get("plan_id"));
            String validity = String.valueOf(plan.get("plan_validity"));
            holder.amount.setText(amount);
            holder.description.setText(String.valueOf(plan.get("plan_description")));
            holder.validity.setText(validity);
            holder.itemView.setOnClickListener(v -> callback.onAction("PLAN", amount + "|" + planId + "|" + validity));
        }

        @Override
        public int getItemCount() {
            return plans.size();
        }
    }
}

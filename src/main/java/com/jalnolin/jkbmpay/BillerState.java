/*
 * Lets the user pick a state from a list passed in by the caller and returns the choice as the
 * activity result. onCreate sets the header image, reads the Option list from the STATE_LIST extra
 * and shows it through StateAdapter. A text watcher rebuilds the adapter over matching labels, or
 * over the full list, on each edit. A tap calls onAction with "label|value", which is returned
 * under SELECT_STATE with RESULT_OK before the activity finishes.
 */
package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.Option;
import com.jalnolin.ServiceCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

public class BillerState extends CommonActivity implements ServiceCallback {
    private Activity activity;
    private TextInputLayout searchLayout;
    private TextInputEditText searchInput;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StateAdapter adapter;
    private ServiceCallback listener;
    /**
     * onCreate replaces this with whatever the STATE_LIST extra holds, so this empty list is kept
     * only if onCreate fails before that point.
     */
    private ArrayList<Option> states =new ArrayList<>();
    @Override
    public JSONObject addRequestParams(String serviceUid, JSONObject postData){return postData;}
    @Override
    public void onServiceResponse(String serviceUid, JSONObject resultData){}

    @Override
    public void onAction(String serviceUid,String selectedItem){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SELECT_STATE", selectedItem);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            listener = this;
            ImageView image=findViewById(R.id.imageView);
            try {
                String imageBg = getImageMainPref(context);
                // A failed load call falls back to the bundled header drawable as the background,
                // and only an error from that fallback is recorded.
                Picasso.get().load(imageBg).placeholder(R.drawable.app_topbg).into(image);
            }catch (Exception err){
                try {
                    image.setBackgroundResource(R.drawable.app_topbg);
                } catch (Exception err2){
                    FirebaseCrashlytics.getInstance().recordException(err2);
                }
            }

            searchLayout =findViewById(R.id.search);
            searchLayout.setTypeface(AppState.inputTypeface);
            searchInput = findViewById(R.id.edt_search);
            recyclerView=findViewById(R.id.recycleView);


            // The launching intent must supply STATE_LIST as a serializable ArrayList of Option.
            // The generic cast is unchecked, so the element type is not verified until items are
            // read.
            states =(ArrayList<Option>)getIntent().getSerializableExtra("STATE_LIST");

            recyclerView=findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager=new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new StateAdapter(states,listener,activity);
            recyclerView.setAdapter(adapter);

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String text= searchInput.getText().toString().toLowerCase();
                        // Two or more lowercased characters filter by substring of the label; for
                        // example, "ra" keeps "Rajasthan" and "Maharashtra". Fewer characters
                        // restore the full list.
                        if (text.length()>=2)
                        {
                            Option myItem;
                            String haystack,needle;
                            ArrayList<Option> tempList =new ArrayList<>();
                            for (int i = 0; i< states.size(); i++){
                                myItem= states.get(i);
                                haystack=myItem.getLabel().toLowerCase();
                                needle=text;
                                if (haystack.indexOf(needle)>-1) {

                                    tempList.add(myItem);
                                }
                            }
                            // An empty match just shows an empty list, since this screen has no
                            // no-match message.
                            adapter = new StateAdapter(tempList,listener,activity);
                            recyclerView.setAdapter(adapter);
                        } else{

                            adapter = new StateAdapter(states,listener,activity);
                            recyclerView.setAdapter(adapter);
                        }
                    } catch (Exception exception){
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }
            });
        } catch (Exception exception){
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Text-only adapter over the list it is given, without copying it. Each row shows an Option's
     * label, and a tap reports that Option through the ServiceCallback.
     */
    public static class StateAdapter extends RecyclerView.Adapter<StateAdapter.StateViewHolder> {
        private final List<Option> items;
        private ServiceCallback listener;
        private Context context;

        public StateAdapter(List<Option> items,ServiceCallback callback,Context con) {
            this.items = items;
            listener = callback;
            context= con;
        }

        public static class StateViewHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final LinearLayout layout;

            public StateViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.billerName);
                layout = view.findViewById(R.id.billerLayout);
            }
        }
        private void onItemClick(View view) {
            int itemPosition = (int) view.getTag();
            // Reports "label|value" through the listener only when allowClick() returns true. The
            // position comes from the tag set at bind time and indexes this adapter's current
            // list, which may be filtered.
            if (allowClick()) listener.onAction("SELECT_BILLER",items.get(itemPosition).getLabel()+"|"+items.get(itemPosition).getValue());
        }
        @Override
        public StateAdapter.StateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lc_state_selection_sub, viewGroup, false);
            return new StateViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final StateAdapter.StateViewHolder holder,final int position) {
            holder.name.setTypeface(AppState.itemTypeface);
            holder.name.setText(items.get(position).getLabel());
            holder.layout.setTag(position);
            // The tag and listener are reset on every bind, because a recycled view is given a new
            // position each time.
            holder.layout.setOnClickListener(v -> onItemClick(v));
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}

/*
 * Lets the user pick a biller from a shared service list and returns the choice to the calling
 * activity. onCreate reads SERVLIST from the object held by TransitionPayload.getSharedObject().
 * It keeps entries that have a category other than Mobile Prepaid and shows them through
 * BillerAdapter. A text watcher swaps in a new adapter, over a filtered list or the full one, on
 * every edit. A tap on a row calls onAction with "name|code|category", which sets RESULT_OK with
 * that string under SELECT_BILLER and finishes; the two service callbacks do nothing here.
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CircleTransform;
import com.jalnolin.CommonActivity;
import com.jalnolin.ServiceCallback;
import com.jalnolin.TransitionPayload;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BillerSelection extends CommonActivity implements ServiceCallback{
    private Activity activity;
    private TextInputEditText searchInput;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BillerAdapter adapter;
    private ServiceCallback listener;
    /**
     * Holds the list as filtered at load time. Search never changes it and only builds temporary
     * lists from it.
     */
    private ArrayList<TransitionPayload> billers =new ArrayList<>();
    private TextView noBillText;
    @Override
    public JSONObject addRequestParams(String serviceUid, JSONObject postData){return postData;}
    @Override
    public void onServiceResponse(String serviceUid, JSONObject resultData){}
    /**
     * serviceUid is ignored, and selectedItem is passed back unchanged, so the caller receives the
     * joined name, code and category.
     */
    @Override
    public void onAction(String serviceUid,String selectedItem){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SELECT_BILLER", selectedItem);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            activity=this;
            // listener is this activity, so clicks from every adapter built here end in onAction
            // above.
            listener=this;
            searchInput = findViewById(R.id.edt_search);
            recyclerView=findViewById(R.id.recycleView);
            noBillText=findViewById(R.id.txt_nobill);
            noBillText.setTypeface(AppState.messageTypeface);
            noBillText.setVisibility(View.GONE);
            try {
                // Assumes the shared object is a JSONObject. A wrong type or a null object throws
                // inside this inner try, and a missing SERVLIST is skipped. Either way billers
                // keeps whatever was added before that point, and the list and search are still
                // set up below.
                JSONObject bills = (JSONObject) TransitionPayload.getSharedObject();
                JSONArray billArrayList = (JSONArray) bills.get("SERVLIST");
                if (billArrayList!=null)
                {
                    if (billArrayList.size()>0 )
                    {
                        JSONObject jsonObject;
                        for (Object entry : billArrayList) {
                            jsonObject = (JSONObject) entry;
                            // only billers with a category, prepaid mobile excluded
                            if (!jsonObject.containsKey("BILLS_CATEGORY_CODE")
                                    || String.valueOf(jsonObject.get("BILLS_CATEGORY_CODE")).equalsIgnoreCase("Mobile Prepaid")) continue;
                            // The category test above ignores case, so "mobile prepaid" in any
                            // letter case is excluded as well.
                            TransitionPayload biller = new TransitionPayload();

                            // The logo path goes into label and is later loaded by Picasso. The
                            // service name goes into gatewayRef and the service code into
                            // hashValue, and the adapter and search read them back through these
                            // same getters.
                            if (jsonObject.containsKey("BILLER_LOGO"))
                                biller.setLabel(jsonObject.get("BILLER_LOGO").toString());

                            if (jsonObject.containsKey("BILLS_SERVICE_NAME"))
                                biller.setGatewayRef(jsonObject.get("BILLS_SERVICE_NAME").toString());

                            if (jsonObject.containsKey("BILLS_SERVICE_CODE"))
                                biller.setHashValue(jsonObject.get("BILLS_SERVICE_CODE").toString());

                            // The category is always present here, because entries without
                            // BILLS_CATEGORY_CODE were skipped above. So kind is set for every
                            // kept biller, unlike the other three fields.
                            biller.setKind(jsonObject.get("BILLS_CATEGORY_CODE").toString());

                            billers.add(biller);
                        }
                    }
                }
            } catch (Exception exception){
                FirebaseCrashlytics.getInstance().recordException(exception);
            }

            recyclerView=findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager=new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new BillerAdapter(billers,listener,activity);
            recyclerView.setAdapter(adapter);

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Lowercased so that matching is case-insensitive against the lowercased
                        // haystack.
                        String text= searchInput.getText().toString().toLowerCase();
                        // Fewer than two characters, including a cleared box, restores the full
                        // list; two or more characters filter it.
                        if (text.length()>=2)
                        {
                            TransitionPayload myItem;
                            String haystack,needle;
                            ArrayList<TransitionPayload> tempList =new ArrayList<>();
                            for (int i = 0; i< billers.size(); i++){
                                myItem= billers.get(i);
                                // Matches a substring anywhere in the name, a space, then the
                                // code. For example, "el" matches a biller named "Electricity
                                // Board" with code "EB01" through the haystack "electricity board
                                // eb01". Because of the joining space, a query spanning both
                                // parts, such as "board eb", also matches.
                                haystack=(myItem.getGatewayRef()+" "+myItem.getHashValue()).toLowerCase();
                                needle=text;
                                if (haystack.indexOf(needle)>-1) {

                                    tempList.add(myItem);
                                }
                            }
                            // With no match, the list is hidden and the message is shown. The old
                            // adapter stays attached until an edit that does match.
                            if (tempList.size()<=0) {
                                recyclerView.setVisibility(View.GONE);
                                noBillText.setText("Can't find matching biller");
                                noBillText.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noBillText.setVisibility(View.GONE);
                                // A new adapter per edit means row positions index into tempList,
                                // so a click reports the biller from the filtered list.
                                adapter = new BillerAdapter(tempList,listener,activity);
                                recyclerView.setAdapter(adapter);
                            }
                        } else{
                            recyclerView.setVisibility(View.VISIBLE);
                            noBillText.setVisibility(View.GONE);
                            adapter = new BillerAdapter(billers,listener,activity);
                            recyclerView.setAdapter(adapter);
                        }
                    } catch (Exception err){
                    }
                }
            });

        } catch (Exception exception){
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Adapter over the list it is given, without copying it. Each row shows the service name and a
     * circular logo, and a tap reports that row's biller through the ServiceCallback.
     */
    public static class BillerAdapter extends RecyclerView.Adapter<BillerAdapter.BillerViewHolder> {
        private final List<TransitionPayload> items;
        private ServiceCallback listener;
        private Context context;

        public BillerAdapter(List<TransitionPayload> items,ServiceCallback callback,Context con) {
            this.items = items;
            listener = callback;
            context= con;
        }

        public static class BillerViewHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final ImageView icon;
            private final LinearLayout layout;

            public BillerViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.billerIcon);
                name = view.findViewById(R.id.billerName);
                layout = view.findViewById(R.id.billerLayout);
            }
        }
        private void onItemClick(View view) {
            // The position comes from the tag set in onBindViewHolder, so it matches the row last
            // bound to this view.
            int itemPosition = (int) view.getTag();
            // Nothing is sent unless allowClick() returns true. The name, code and category are
            // joined in that order with "|" between them.
            if (allowClick()) listener.onAction("SELECT_BILLER",items.get(itemPosition).getGatewayRef()+"|"+items.get(itemPosition).getHashValue()+"|"+String.valueOf(items.get(itemPosition).getKind()));
        }
        @Override
        public BillerAdapter.BillerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lc_biller_selection_sub, viewGroup, false);
            return new BillerViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final BillerAdapter.BillerViewHolder holder,final int position) {
            holder.name.setTypeface(AppState.itemTypeface);
            holder.name.setText(items.get(position).getGatewayRef());
            try {
                // If the circular load throws, a plain load of the same path is tried, and only a
                // second failure is recorded.
                Picasso.get().load(items.get(position).getLabel()).transform(new CircleTransform()).into(holder.icon);
            } catch(Exception err){
                try {
                    Picasso.get().load(items.get(position).getLabel()).into(holder.icon);
                } catch (Exception err2){
                    FirebaseCrashlytics.getInstance().recordException(err2);
                }
            }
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

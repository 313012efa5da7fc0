/*
 * Shows a language picker with three fixed entries (English, Hindi, Urdu) and marks one as
 * selected from the "LANG_KEY" preferences file. The fragment passes itself to the adapter as its
 * ServiceCallback, so a row tap reaches onAction. onAction keeps exactly one entry selected and
 * records its language and country codes. When OK is pressed, the code is saved, the default
 * Locale and resource configuration are switched, and an analytics event is logged. Then either a
 * sticky "MENU_LAND" event is posted, when the "TYPE" argument is "MENU", or HomeActivity is
 * restarted in a cleared task. The remaining ServiceCallback methods do nothing.
 */
package com.jalnolin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class LanguageFragment extends BankingBaseFragment implements ServiceCallback {

    public View rootView;
    /**
     * Shared with the adapter by reference, so selection changes made in onAction show up after
     * notifyDataSetChanged.
     */
    public ArrayList<LanguageItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public AppCompatButton okButton;
    public ServiceCallback listener;
    /**
     * Defaults used when nothing is saved and no row has been tapped; they are overwritten by the
     * saved value or by onAction.
     */
    public String selectedLanguage = "en";
    public String selectedCountry = "US";
    public SharedPreferences preferences;
    public LanguageAdapter adapter;
    /**
     * Only used in setupViews to decide which entry starts out selected.
     */
    public String savedLanguage = "en";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lc_language, container, false);
        // The fragment is its own callback, so the adapter's row taps call back into onAction
        // here.
        listener = this;
        setupViews();
        return rootView;
    }

    public final void setupViews() {
        try {

            ((TextView)rootView.findViewById(R.id.lblscreen_title)).setTypeface(AppState.titleTypeface);
            // The preferences file and the key inside it are both named "LANG_KEY"; applyLanguage
            // writes to the same pair.
            preferences = getActivity().getSharedPreferences("LANG_KEY", Context.MODE_PRIVATE);

            String temp = preferences.getString("LANG_KEY", null);
            savedLanguage = temp;
            // A null (never saved) or empty value falls back to "en" for marking the initial
            // selection, and the "en"/"US" defaults stay in place.
            if(temp!=null && !temp.equalsIgnoreCase("")){
                selectedLanguage = savedLanguage;
                selectedCountry = "IN";
            }else{
                savedLanguage = "en";
            }

            // Cleared first so that rebuilding the view, for example when coming back from the
            // back stack, does not append duplicate entries.
            items.clear();
            LanguageItem item = new LanguageItem();
            item.setName("English");
            item.setCode("en");
            // If the saved code matches none of the three entries, no entry starts out selected.
            if(savedLanguage.equalsIgnoreCase("en")){
                item.setSelected(true);
            }else{
                item.setSelected(false);
            }
            items.add(item);

            item = new LanguageItem();
            item.setName("हिंदी");
            item.setCode("hi");
            if(savedLanguage.equalsIgnoreCase("hi")){
                item.setSelected(true);
            }else{
                item.setSelected(false);
            }
            items.add(item);

            item = new LanguageItem();
            item.setName("اردو");
            item.setCode("ur");
            if(savedLanguage.equalsIgnoreCase("ur")){
                item.setSelected(true);
            }else{
                item.setSelected(false);
            }
            items.add(item);

            okButton = (AppCompatButton) rootView.findViewById(R.id.btn_ok);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new LanguageAdapter(items, listener,
                    getActivity());
            recyclerView.setAdapter(adapter);

            okButton.setOnClickListener(view -> {
                applyLanguage(view);
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void applyLanguage(View view){
        // This is a guard from the base class, and when it returns false the tap is ignored
        // entirely.
        if(BankingBaseFragment.isClickAllowed()){
            preferences = getActivity().getSharedPreferences("LANG_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("LANG_KEY", selectedLanguage);
            // commit writes synchronously, so the new code is stored before the activity is
            // finished and restarted below.
            editor.commit();

            // For example, choosing Hindi gives the pair ("hi", "IN"), so resources resolve for
            // the locale hi_IN.
            Locale locale = new Locale(selectedLanguage,selectedCountry);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            // The configuration is applied to the activity's base context resources, so strings
            // loaded from then on use the new locale.
            getActivity().getBaseContext().getResources().updateConfiguration(configuration, getActivity().getBaseContext().getResources().getDisplayMetrics());

            logLanguageEvent(selectedLanguage);

            // When the picker was opened from the menu, the sticky event lets a subscriber react
            // even if it registers after posting. Otherwise the home screen is rebuilt.
            if(getArguments().containsKey("TYPE") && String.valueOf(getArguments().get("TYPE")).equalsIgnoreCase("MENU")){
                EventBus.getDefault().postSticky(new ServiceCodeEvent("MENU_LAND"));
            }else {
                Intent intent;
                intent = new Intent(getActivity(), HomeActivity.class);
                // Clearing the task drops existing activities, so every screen is recreated under
                // the new locale.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public JSONObject addRequestParams(String trigger, JSONObject data) {
        return data;
    }

    @Override
    public void onServiceResponse(String trigger, JSONObject data) {

    }

    @Override
    public void handleOtpAction(String otp) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> details) {

    }

    @Override
    public void onAction(String trigger, String index) {
        // Only the "CLICK" trigger, sent by the adapter's row listener, changes the selection.
        if (trigger.equalsIgnoreCase("CLICK")) {
            // index is the row position that the adapter stored as a tag. A non-numeric string
            // would make parseInt throw NumberFormatException.
            int i = Integer.parseInt(index);
            // Example: index "2" selects "ur" with country "IN" and deselects entries 0 and 1.
            // Index "0" selects "en" with "US".
            for (int j = 0; j < items.size(); j++) {
                if (j == i) {
                    items.get(j).setSelected(true);
                    selectedLanguage = items.get(j).getCode();
                    if (selectedLanguage.equalsIgnoreCase("en")) {
                        selectedCountry = "US";
                    } else {
                        selectedCountry = "IN";
                    }
                } else {
                    items.get(j).setSelected(false);
                }
            }

            // A full refresh is needed because both the newly selected row and the previously
            // selected row change layout.
            adapter.notifyDataSetChanged();
        }
    }

    public final void logLanguageEvent(String selectedLang) {
        try {
            Bundle data = new Bundle();
            // Codes without a match, including "en", are logged as "English".
            selectedLang = selectedLang.equalsIgnoreCase("gu") ? "Gujrathi" :
                    selectedLang.equalsIgnoreCase("hi") ? "Hindi" :
                            selectedLang.equalsIgnoreCase("bn") ? "Bengali" :
                                    selectedLang.equalsIgnoreCase("ml") ? "Malayalam" :
                                            selectedLang.equalsIgnoreCase("ta") ? "Tamil" :
                                                    selectedLang.equalsIgnoreCase("kn") ? "Kannada" :
                                                            selectedLang.equalsIgnoreCase("mr") ? "Marathi" :
                                                                    selectedLang.equalsIgnoreCase("te") ? "Telugu" : "English";
            data.putString("language_selected", selectedLang);
            analytics.logEvent("LANGUAGE", data);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Renders each LanguageItem in the shared list and forwards taps on unselected rows to the
     * listener as "CLICK" actions.
     */
    public static class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        public final List<LanguageItem> items;
        public ServiceCallback listener;

        public static class LanguageViewHolder extends RecyclerView.ViewHolder {
            public MaterialCardView selectedCard;
            public RelativeLayout defaultLayout;
            public TextView selectedText, languageText;

            public LanguageViewHolder(View v) {
                super(v);

                // Each row holds two alternative layouts, a highlighted card and a plain layout,
                // and only one of them is visible at a time.
                selectedCard = (MaterialCardView) v.findViewById(R.id.selected);
                defaultLayout = (RelativeLayout) v.findViewById(R.id.defaultLayout);
                selectedText = (TextView) v.findViewById(R.id.selectedlanguage);
                languageText = (TextView) v.findViewById(R.id.language);
            }
        }

        public LanguageAdapter(List<LanguageItem> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
        }

        // number of language entries
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lc_onboarding_sub, viewGroup, false);
            LanguageViewHolder pvh = new LanguageViewHolder(itemView);
            return pvh;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            holder.selectedText.setTypeface(AppState.typefaceText);
            holder.languageText.setTypeface(AppState.typefaceText);

            holder.selectedText.setText(items.get(position).getName());
            holder.languageText.setText(items.get(position).getName());

            // The click listener is attached only to the default layout, so tapping the row that
            // is already selected (showing the card) triggers nothing.
            if (items.get(position).isSelected()) {
                holder.selectedCard.setVisibility(View.VISIBLE);
                holder.defaultLayout.setVisibility(View.GONE);
            } else {
                holder.selectedCard.setVisibility(View.GONE);
                holder.defaultLayout.setVisibility(View.VISIBLE);
            }

            // The position is stored on the view so the shared click handler knows which row was
            // tapped.
            holder.defaultLayout.setTag(Integer.valueOf(position));
            holder.defaultLayout.setOnClickListener(view -> {
                onItemClick(view);
            });

        }

        private void onItemClick(View view) {

            final int tagId = (Integer) view.getTag();
            if(BankingBaseFragment.isClickAllowed()){
                // The position is sent as a decimal string, which onAction parses back with
                // Integer.parseInt.
                listener.onAction("CLICK", String.valueOf(tagId));
            }
        }
    }
}

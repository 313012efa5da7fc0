/*
 * Runs a staged security-question setup screen. onCreate wires the views and requests the question
 * sets, onServiceResponse parses them into one NamedItemList per stage, and QuestionAdapter shows
 * the current stage's questions. Card taps, answer edits and clears come back through onAction,
 * which updates the selection and answer flags on the shared questions list. Each proceed press
 * stores one question/answer pair from the current stage and either moves to the next stage or, on
 * the last one, sends every collected pair with the frmChangeQuestions request. The static
 * textEntered flag and proceedButton are shared between the activity and the adapter's text
 * watcher.
 */
package com.jalnolin.jkbmpay;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.NamedItemList;
import com.jalnolin.NetworkUtils;
import com.jalnolin.QuestionItem;
import com.jalnolin.ServiceCallback;
import com.jalnolin.SessionKeys;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class FRMSetResetQuery extends CommonActivity implements ServiceCallback  {

    public TextView titleText,messageText;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public QuestionAdapter adapter;
    public ServiceCallback listener;
    public StateProgressBar progressBar;
    /**
     * One entry per key of the QUESTIONS object, in key-set order; sections.get(i) supplies the
     * questions for stage i + 1.
     */
    public ArrayList<NamedItemList> sections = new ArrayList<NamedItemList>();
    /**
     * The list the current adapter displays; it is reassigned to a stage's item list, so selection
     * and answer changes land on that section's QuestionItem objects.
     */
    public ArrayList<QuestionItem> questions =  new ArrayList<QuestionItem>();
    /**
     * sectionCount counts the parsed stages; currentStage is 1-based and is compared with
     * sectionCount to detect the last stage.
     */
    public int sectionCount = 0,currentStage = 1;
    /**
     * One map per completed stage with QUESTION and ANSWER keys; entry i is sent as QUESTION(i+1)
     * and ANSWER(i+1).
     */
    public ArrayList<HashMap<String,String>> answers = new ArrayList<HashMap<String,String>>();
    /**
     * nextMethod and frmToken are read from the first response, and frmToken is sent back with the
     * change request.
     */
    public String nextMethod = "",frmToken = "",pendingKey = "";
    /**
     * Static so the adapter's watcher can set it while onProceedClicked and onBindViewHolder read
     * it; it reflects the latest text change in any answer field.
     */
    public static boolean textEntered;
    /**
     * Static so the watcher can restyle the button through getProceedButton without holding the
     * activity.
     */
    public static AppCompatButton proceedButton;

    public static boolean isTextEntered() {
        return textEntered;
    }

    /**
     * Returns the value it stores, so the call can also serve as an expression.
     */
    public static boolean setTextEntered(boolean textEntered) {
        FRMSetResetQuery.textEntered = textEntered;
        return textEntered;
    }
    public static AppCompatButton getProceedButton() {
        return proceedButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the adapters built later receive this activity as their ServiceCallback.
        listener = this;
        try {
            ImageView imageView = (ImageView)findViewById(R.id.imageView);
            try {
                // The header image loads from the stored URL with the bundled drawable as
                // placeholder; if loading throws, that drawable is set as the background instead,
                // and a failure there is only recorded.
                String imageUrl = CommonActivity.getImageMainPref(context);
                Picasso.get().load(imageUrl).placeholder(R.drawable.app_topbg).into(imageView);
            }
            catch (Exception ex) {
                try {
                    imageView.setBackgroundResource(R.drawable.app_topbg);
                }
                catch (Exception ex1) {
                    FirebaseCrashlytics.getInstance().recordException(ex1);
                }
            }
            titleText = (TextView) findViewById(R.id.lblscreen_title);
            titleText.setTypeface(AppState.regularFont);
            messageText = (TextView) findViewById(R.id.message);
            messageText.setTypeface(AppState.regularFont);
            proceedButton = (AppCompatButton)findViewById(R.id.btn_proceed);
            proceedButton.setTypeface(AppState.boldFont);
            recyclerView = (RecyclerView) findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            progressBar = (StateProgressBar)findViewById(R.id.stage_progress);
            progressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
            // The button starts grey and labelled next until the watcher sees text;
            // onProceedClicked checks textEntered again, so the grey look is not the only gate.
            proceedButton.setBackgroundResource(R.drawable.btn_gradient_active_grey);
            proceedButton.setTextColor(getResources().getColor(R.color.grey));
            proceedButton.setText(getResources().getString(R.string.next));
            proceedButton.setOnClickListener(view -> onProceedClicked(view));
            // The question sets are requested at once; the list stays empty until the response is
            // parsed.
            sendRequest("frmQuerySoapRequest");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The static is cleared only while it still points at this activity's own button, so a
        // button set by a newer instance of the screen is left alone.
        if (proceedButton == findViewById(R.id.btn_proceed))
            proceedButton = null;
        super.onDestroy();
    }

    /**
     * The method name passed here is the same key that addRequestParams and onServiceResponse
     * below switch on.
     */
    public final void sendRequest(String method) {
        requestService(method);
    }

    @Override
    public JSONObject addRequestParams(String method, JSONObject params) {
        if (method.equalsIgnoreCase("frmQuerySoapRequest")) {
            // The first request forwards the token and key from the launching intent, with an
            // empty transaction id.
            params.put("FRM_TOKEN", getIntent().getStringExtra("FRM_TOKEN"));
            params.put("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
            params.put("TRANSACTION_ID", "");
        }
        else if (method.equalsIgnoreCase("frmChangeQuestions")) {
            String ipAddress = NetworkUtils.getLocalIp(true);
            if (ipAddress == null || ipAddress.trim().equalsIgnoreCase("")) {
                ipAddress = "0.0.0.0";
            }
            params.put("CLIENT_IP", ipAddress);
            params.put("FRM_TOKEN",frmToken);
            params.put("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
            params.put("TRANSACTION_ID", "");
            // With three stages answered this adds QUESTION1..QUESTION3 and ANSWER1..ANSWER3, in
            // the order the stages were completed.
            for (int i = 0; i < answers.size(); i++) {
                params.put("QUESTION" + (i + 1), answers.get(i).get("QUESTION"));
                params.put("ANSWER" + (i + 1), answers.get(i).get("ANSWER"));
            }
            // Session fields are added only when the SESSION_REQ extra equals "1", ignoring case;
            // hasExtra is checked first so an absent extra never reaches equalsIgnoreCase.
            // Otherwise SESSION_REQ is sent as "0".
            if (getIntent().hasExtra("SESSION_REQ") && getIntent().getStringExtra("SESSION_REQ").equalsIgnoreCase("1")) {
                params.put("SESSION_REQ",getIntent().getStringExtra("SESSION_REQ"));
                params.put(SessionKeys.SESSION_FLAG,"0");
                params.put(SessionKeys.SESSION_STATUS,"0");
                params.put(SessionKeys.SESSION_TOKEN,"");
                params.put(SessionKeys.SESSION_BRANCH,AppState.getBranchAddress());
                params.put(SessionKeys.SESSION_EXTRA,getIntent().getStringExtra(SessionKeys.SESSION_EXTRA));
            }
            else {
                params.put("SESSION_REQ", "0");
            }
        }

        return params;
    }

    @Override
    public void onServiceResponse(String method, JSONObject response) {
        if (method.equalsIgnoreCase("frmQuerySoapRequest")) {
            if (hasError()) {
                showErrorAlert(FRMSetResetQuery.this, getErrorMessage());
            } else {
                try {
                    // String.valueOf turns a missing key into the text "null" rather than
                    // throwing.
                    nextMethod = String.valueOf(response.get("NEXT_METHOD"));
                    frmToken = String.valueOf(response.get("FRM_TOKEN"));
                    String localizedString = String.valueOf(response.get("QUESTIONS"));
                    // QUESTIONS holds JSON as text, so it is parsed a second time into an object
                    // whose keys are the stages.
                    Object object = new JSONParser().parse(localizedString);
                    JSONObject jsonObject  = (JSONObject) object;
                    sections.clear();
                    // each key of the QUESTIONS object is one stage with its own question list
                    for (Object key : jsonObject.keySet()) {
                        sectionCount = sectionCount + 1;
                        NamedItemList section = new NamedItemList();
                        section.setName((String) key);
                        JSONArray jsonArray = (JSONArray) jsonObject.get(key);
                        // A stage whose array is missing or empty is still counted and added, but
                        // without items set.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            ArrayList<QuestionItem> questionItems = new ArrayList<>();
                            for (Object entry : jsonArray) {
                                JSONObject questionObj = (JSONObject) entry;
                                QuestionItem questionItem = new QuestionItem();
                                // Each question takes its id and text from QuestionID and
                                // Questions, and starts with an empty answer and unselected.
                                questionItem.setId(questionObj.get("QuestionID").toString());
                                questionItem.setQuestion(questionObj.get("Questions").toString());
                                questionItem.setAnswer("");
                                questionItem.setSelected(false);
                                questionItems.add(questionItem);
                            }
                            section.setItems(questionItems);
                        }
                        sections.add(section);
                    }
                    // runOnUiThread runs the adapter setup on the UI thread, which view changes
                    // require.
                    runOnUiThread(() -> showFirstQuestions());
                }
                catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    showErrorAlert(FRMSetResetQuery.this, "Unable to load security questions");
                }
            }
        }
        else if (method.equalsIgnoreCase("frmChangeQuestions")) {
            if (hasError()) {
                showErrorAlert(FRMSetResetQuery.this, getErrorMessage());
            }else {
                // The success message is shown through the same alert method; nothing is shown
                // when the key is absent.
                if (response.containsKey("successMessage")) {
                    showErrorAlert(FRMSetResetQuery.this, String.valueOf(response.get("successMessage")));
                }
            }
        }
    }

    @Override
    public void onAction(String name, String data) {
        // For CLICK, data is the tapped position: that question becomes the only selected one. A
        // non-numeric data makes parseInt throw.
        if (name.equalsIgnoreCase("CLICK")) {
            for (int i = 0; i < questions.size(); i++) {
                if (i == Integer.parseInt(data)) {
                    questions.get(i).setSelected(true);
                }
                else {
                    questions.get(i).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
        else if (name.equalsIgnoreCase("CLEAR")) {
            // CLEAR deselects every question, whatever position it carries.
            for (int i = 0; i < questions.size(); i++) {
                questions.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();

        }
        else {
            // name carries the position of the edited answer
            if (!data.equalsIgnoreCase("")) {
                for (int i = 0; i < questions.size(); i++) {
                    if (i == Integer.parseInt(name)) {
                        questions.get(i).setAnswer(data);
                    }
                    else {
                        questions.get(i).setAnswer("");
                    }
                }
            }
        }
    }

    private void showFirstQuestions() {
        // Needs at least one parsed stage; sections.get(0) throws on an empty list.
        questions.clear();
        questions = sections.get(0).getItems();
        adapter = new QuestionAdapter(questions,listener,FRMSetResetQuery.this);
        recyclerView.setAdapter(adapter);
    }
    private void onProceedClicked(View view) {
        // A press does nothing unless the watcher last saw non-empty text.
        if (allowClick() && textEntered) {
            if (currentStage == sectionCount) {
                // on the last stage, a repeated submit replaces the previous last answer
                if (answers.size() == sectionCount) {
                    answers.remove(currentStage - 1);
                }
                // Takes the first question that is selected and has a non-blank trimmed answer;
                // the break keeps it to at most one pair per press.
                for (int i = 0;i < questions.size();i++) {
                    if (questions.get(i).isSelected() && !questions.get(i).getAnswer().trim().equalsIgnoreCase("")) {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("QUESTION", questions.get(i).getQuestion());
                        item.put("ANSWER", questions.get(i).getAnswer().trim());
                        answers.add(item);
                        break;
                    }
                }
                // The request goes out only when there is one pair per stage, e.g. three entries
                // for three stages.
                if (answers.size() == currentStage) {
                    sendRequest("frmChangeQuestions");
                }
                else {
                    showOkAlert(this,"Please select question from given list");
                }
            }
            else {
                for (int i = 0;i < questions.size();i++) {
                    if (questions.get(i).isSelected() && !questions.get(i).getAnswer().trim().equalsIgnoreCase("")) {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("QUESTION", questions.get(i).getQuestion());
                        item.put("ANSWER", questions.get(i).getAnswer().trim());
                        answers.add(item);
                        break;
                    }
                }
                // Advances only if this press added a pair: on stage 1, answers must now hold
                // exactly one entry.
                if (answers.size() == currentStage) {
                    questions.clear();
                    // Because currentStage is 1-based, sections.get(currentStage) is the next
                    // stage's list.
                    questions = sections.get(currentStage).getItems();
                    adapter = new QuestionAdapter(questions, listener, FRMSetResetQuery.this);
                    recyclerView.setAdapter(adapter);
                    currentStage = currentStage + 1;
                    // Only stages two and three update the progress bar; reaching stage three also
                    // relabels the button as proceed.
                    if (currentStage == 2) {
                        progressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                    }
                    else if (currentStage == 3) {
                        proceedButton.setText(getResources().getString(R.string.lblproceed));
                        progressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                    }
                }
                else {
                    showOkAlert(this,"Please select question from given list");
                }
            }
        }
    }

    /**
     * An inner class so it can reach the activity's resources, getSystemService and allowClick.
     */
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

        public final List<QuestionItem> items;
        public ServiceCallback listener;
        public Context context;


        public QuestionAdapter(List<QuestionItem> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @NonNull
        @Override
        public QuestionAdapter.QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_frmrequest_sub, parent, false);
            // Each holder gets its own watcher, which is re-pointed at the row's position on every
            // bind.
            return new QuestionViewHolder(view, new AnswerTextWatcher());
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
            // The setText below fires this watcher, which writes the text back to the item, calls
            // onAction and updates textEntered and the button style. Binding the position first
            // makes that write go to this row.
            holder.watcher.bind(holder.getAdapterPosition(),holder.layoutImage);
            holder.questionText.setTypeface(AppState.regularFont);
            holder.questionText.setText(items.get(position).getQuestion());
            holder.answerEdit.setText(items.get(position).getAnswer());

            try {
                // The icon is looked up by name, with the question lowercased, dots turned into
                // underscores and the prefix ic_. For example, "pet.name" looks for ic_pet_name. A
                // result of 0 means no such drawable, and the image is left as it was.
                String questions = items.get(position).getQuestion().toLowerCase().replace(".", "_");
                int resId = context.getResources().getIdentifier("drawable/ic_" + questions, "drawable", context.getPackageName());
                if (resId > 0) {
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(resId));
                }
            }
            catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // The position is kept in the tag so the click handlers can read it back from the
            // view.
            holder.clearImage.setTag(position);
            holder.clearImage.setOnClickListener(view -> onClearClicked(holder, view));

            holder.card.setTag(position);
            holder.card.setOnClickListener(view -> onItemClicked(view));

            // The clear control is shown only while textEntered is set.
            if (!FRMSetResetQuery.isTextEntered()) {
                holder.layoutImage.setVisibility(View.GONE);
            }
            else {
                holder.layoutImage.setVisibility(View.VISIBLE);
            }

            // A selected card is highlighted and shows its answer field. Focus is requested now,
            // and again 100 ms later through postDelayed together with showSoftInput.
            if (items.get(position).isSelected()) {
                holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardColorPrimary));
                holder.answerEdit.setVisibility(View.VISIBLE);
                holder.answerEdit.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) FRMSetResetQuery.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                holder.answerEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.answerEdit.requestFocus();
                        inputMethodManager.showSoftInput(holder.answerEdit, 0);
                    }
                }, 100);
            }
            else {
                holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardColorGrey));
                holder.answerEdit.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Emptying the field fires the watcher with empty text, which resets textEntered and greys
         * the button. CLEAR then deselects every question, and the keyboard is hidden.
         */
        private void onClearClicked(QuestionViewHolder holder, View view) {
            int position = (int) view.getTag();
            if (allowClick()) {
                holder.answerEdit.setText("");
                holder.layoutImage.setVisibility(View.GONE);
                listener.onAction("CLEAR",String.valueOf(position));
                InputMethodManager inputMethodManager = (InputMethodManager) FRMSetResetQuery.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(holder.clearImage.getWindowToken(),0);
            }
        }

        private void onItemClicked(View view) {
            int position = (int) view.getTag();
            // A card tap changes the selection only while no text is entered, so the selection
            // cannot switch in the middle of an answer.
            if (allowClick() && !FRMSetResetQuery.isTextEntered()) {
                listener.onAction("CLICK",String.valueOf(position));
            }
        }

        public class AnswerTextWatcher implements TextWatcher {

            public int position;
            public RelativeLayout layout;

            public AnswerTextWatcher() {

            }

            public void bind(int position,RelativeLayout layout) {
                this.position = position;
                this.layout = layout;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text switches the shared button to its active style and shows the
                // clear control; empty text restores the grey style and hides it.
                if (!s.toString().equalsIgnoreCase("")) {
                    FRMSetResetQuery.setTextEntered(true);
                    FRMSetResetQuery.getProceedButton().setBackgroundResource(R.drawable.btn_selector);
                    FRMSetResetQuery.getProceedButton().setTextColor(getResources().getColor(R.color.white));
                    // TextView.setHeight takes pixels, not dp, so 44dp is converted first.
                    FRMSetResetQuery.getProceedButton().setHeight((int) (44 * getResources().getDisplayMetrics().density + 0.5f));
                    layout.setVisibility(View.VISIBLE);
                }
                else {
                    FRMSetResetQuery.setTextEntered(false);
                    FRMSetResetQuery.getProceedButton().setBackgroundResource(R.drawable.btn_gradient_active_grey);
                    FRMSetResetQuery.getProceedButton().setTextColor(getResources().getColor(R.color.grey));
                    layout.setVisibility(View.GONE);
                }
                // The text is stored on the adapter's item first. onAction then gets the position
                // as its name, and for non-empty text it blanks the other answers.
                items.get(position).setAnswer(s.toString());
                listener.onAction(String.valueOf(position),s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public TextView questionText;
            public RelativeLayout layoutImage;
            public CustomEditText answerEdit;
            public ImageView selectImage;
            public ImageView clearImage;
            public MaterialCardView card;
            public AnswerTextWatcher watcher;

            /**
             * The watcher is attached once, when the holder is created; later binds only change
             * the position it writes to.
             */
            public QuestionViewHolder(@NonNull View itemView, AnswerTextWatcher watcher) {
                super(itemView);
                imageView = (ImageView)itemView.findViewById(R.id.image);
                questionText = (TextView)itemView.findViewById(R.id.questions);
                layoutImage = (RelativeLayout)itemView.findViewById(R.id.layoutImage);
                answerEdit = (CustomEditText)itemView.findViewById(R.id.edt_answer);
                selectImage = (ImageView)itemView.findViewById(R.id.imgselect);
                clearImage = (ImageView)itemView.findViewById(R.id.imgclear);
                card = (MaterialCardView)itemView.findViewById(R.id.materialCardView);
                this.watcher = watcher;
                answerEdit.addTextChangedListener(watcher);

            }
        }
    }
}

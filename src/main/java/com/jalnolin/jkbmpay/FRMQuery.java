/*
 * Runs a security-question setup flow in which the user picks one question per section and types
 * its answer. Sections come from a JSON "QUESTIONS" intent extra, or from a frmQuerySoapRequest
 * service call when that extra is missing or fails to parse. Each section's questions are shown
 * through QuestionAdapter. Row clicks and answer edits come back through onAction, which keeps the
 * selected and answer flags in the questions list. Proceed stores one answer per section and moves
 * to the next section; after the last one it sends a create or update request chosen by
 * nextMethod, and it finishes with RESULT_OK on success. The static proceedEnabled flag and
 * proceedButton are shared with the adapter's AnswerWatcher, which turns the button on or off as
 * text changes.
 */
package com.jalnolin.jkbmpay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.jalnolin.AppConstants;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.NamedItemList;
import com.jalnolin.QuestionItem;
import com.jalnolin.ServiceCallback;
import com.jalnolin.SessionKeys;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class FRMQuery extends CommonActivity implements ServiceCallback {
    public TextView titleView4,messageView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public QuestionAdapter adapter;
    public ServiceCallback listener;
    /**
     * Static so that AnswerWatcher can restyle it through getProceedButton; onDestroy clears it
     * only when it still points at this instance's view.
     */
    public static AppCompatButton proceedButton;
    public StateProgressBar stageProgress;
    /**
     * One entry per key of the parsed QUESTIONS object. json-simple's JSONObject is a HashMap, so
     * section order follows the map's iteration order, not the order in the source text.
     */
    public ArrayList<NamedItemList> sections = new ArrayList<NamedItemList>();
    public ArrayList<QuestionItem> questions = new ArrayList<QuestionItem>();
    /**
     * sectionCount is only ever incremented while parsing. currentSection is 1-based, so the
     * section on screen is sections.get(currentSection - 1).
     */
    public int sectionCount = 0;
    public int currentSection = 1;
    /**
     * Answer maps with QUESTION and ANSWER keys, one per completed section and in section order.
     * addRequestParams numbers them from 1.
     */
    public ArrayList<HashMap<String,String>> answers = new ArrayList<HashMap<String,String>>();
    /**
     * "ALLOW" ends the flow at once; "CREATEUSER" or "UPDATEUSER" picks the final request sent
     * from onProceedClicked.
     */
    public String nextMethod = "";
    public String frmToken = "";
    public String extraText = "";
    /**
     * True while the most recently edited answer field holds any text, including whitespace; it is
     * set only by AnswerWatcher.
     */
    public static boolean proceedEnabled;

    public static boolean isProceedEnabled() {
        return proceedEnabled;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setProceedEnabled(boolean proceedEnabled) {
        FRMQuery.proceedEnabled = proceedEnabled;
        return proceedEnabled;
    }

    public static AppCompatButton getProceedButton() {
        return proceedButton;
    }

    /**
     * Stores the current section's answer and moves on, or submits on the last section. Proceeding
     * is accepted only when the list size grows to exactly currentSection, which proves a new
     * answer was taken.
     */
    private void onProceedClicked(View v){
        if (!CommonActivity.allowClick())
            return;
        if (!proceedEnabled)
            return;
        if (currentSection == sectionCount) {
            // Replace the answer of the last section when submitting again
            if (answers.size() == sectionCount)
                answers.remove(currentSection - 1);
            // Takes the first question that is selected and has a non-blank trimmed answer. The
            // break keeps it to at most one answer per section.
            for (int i=0; i<questions.size(); i++) {
                if (questions.get(i).isSelected() && !questions.get(i).getAnswer().trim().equalsIgnoreCase("")) {
                    HashMap<String, String> answer = new HashMap<>();
                    answer.put("QUESTION", questions.get(i).getQuestionId());
                    answer.put("ANSWER", questions.get(i).getAnswer().trim());
                    answers.add(answer);
                    break;
                }
            }
            // With sectionCount 3 and two earlier answers, a successful pick makes size 3. If no
            // question qualified, the size stays 2 and the alert is shown instead.
            if (answers.size() == currentSection) {
                // Any nextMethod other than these two values sends nothing.
                if (nextMethod.equalsIgnoreCase("CREATEUSER")) {
                    sendRequest("frmCreateUserSoapRequest");
                }
                else if(nextMethod.equalsIgnoreCase("UPDATEUSER")) {
                    sendRequest("frmUpdateUserSoapRequest");
                }
            }
            else
                showOkAlert(this, "Please select question from given list");
        }
        else {
            for (int i=0; i<questions.size(); i++) {
                if (questions.get(i).isSelected() && !questions.get(i).getAnswer().trim().equalsIgnoreCase("")) {
                    HashMap<String, String> answer = new HashMap<>();
                    answer.put("QUESTION", questions.get(i).getQuestionId());
                    answer.put("ANSWER", questions.get(i).getAnswer().trim());
                    answers.add(answer);
                    break;
                }
            }
            // No pick means the user stays on the current section and sees the alert below.
            if (answers.size() == currentSection) {
                questions.clear();
                // Because currentSection is still 1-based here, get(currentSection) is the next
                // section. For example, on section 1 this loads index 1.
                questions = sections.get(currentSection).getItems();
                adapter = new QuestionAdapter(questions, listener, FRMQuery.this);
                recyclerView.setAdapter(adapter);
                currentSection++;
                // The stage bar and the button label only know states two and three. On reaching
                // section 3 the label changes from the "next" text set in onCreate.
                if (currentSection == 2)
                    stageProgress.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                else if (currentSection == 3) {
                    proceedButton.setText(getResources().getString(R.string.lblproceed));
                    stageProgress.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                }
            }
            else
                showOkAlert(this, "Please select question from given list");
        }
    }

    /**
     * Called through runOnUiThread once onServiceResponse has filled sections.
     */
    private void loadFirstSection() {
        questions.clear();
        questions = sections.get(0).getItems();
        adapter = new QuestionAdapter(questions, listener, FRMQuery.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns RESULT_CANCELED with NEXT_METHOD set to MOBILE_VERIFICATION, telling the caller
     * which step to run next.
     */
    private void onDialogOkClicked(DialogInterface dialog, int id) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("NEXT_METHOD", "MOBILE_VERIFICATION");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * The dialog is not cancelable, so OK is the only way out, and OK always takes the
     * onDialogOkClicked result path.
     */
    private void showMessageDialog(String message) {
        Dialog mdialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, id) -> onDialogOkClicked(dialog1, id))
                .setCancelable(false)
                .show();
        if(AppState.secureScreen)
        {
            // FLAG_SECURE keeps the dialog window out of screenshots and screen capture when
            // secure-screen mode is on.
            mdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Delegates to CommonActivity.requestService. The same method names are matched in
     * addRequestParams and onServiceResponse.
     */
    public final void sendRequest(String method) {
        requestService(method);
    }

    public void showMessageOnUi(final String message) {
        try {
            // Posts the dialog build to the UI thread. Any exception thrown while posting is only
            // reported to Crashlytics.
            runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public JSONObject addRequestParams(String method, JSONObject paramObjet) {
        if (method.equalsIgnoreCase("frmQuerySoapRequest")) {
            // The initial query takes its token from the launching intent. Later requests use
            // frmToken, which is refreshed from each parsed block or response.
            paramObjet.put("FRM_TOKEN", getIntent().getStringExtra("FRM_TOKEN"));
            paramObjet.put("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
            paramObjet.put("TRANSACTION_ID", "");
        }
        else if (method.equalsIgnoreCase("frmCreateUserSoapRequest") || method.equalsIgnoreCase("frmUpdateUserSoapRequest")) {
            paramObjet.put("FRM_TOKEN", frmToken);
            paramObjet.put("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
            paramObjet.put("TRANSACTION_ID", "");
            // Index 0 becomes QUESTION1/ANSWER1. Three answers give keys QUESTION1 through
            // ANSWER3.
            for (int i=0; i<answers.size(); i++) {
                paramObjet.put("QUESTION" + (i+1), answers.get(i).get("QUESTION"));
                paramObjet.put("ANSWER" + (i+1), answers.get(i).get("ANSWER"));
            }
            // The session fields are added only when the SESSION_REQ extra is exactly "1",
            // ignoring case. Otherwise the request carries SESSION_REQ "0".
            if (getIntent().hasExtra("SESSION_REQ") && getIntent().getStringExtra("SESSION_REQ").equalsIgnoreCase("1")) {
                paramObjet.put("SESSION_REQ", getIntent().getStringExtra("SESSION_REQ"));
                paramObjet.put(SessionKeys.PRIMARY_FLAG, "0");
                paramObjet.put(SessionKeys.SECONDARY_FLAG, "0");
                paramObjet.put(SessionKeys.EMPTY_FIELD, "");
                paramObjet.put(SessionKeys.BRANCH_ADDRESS, AppState.getBranchAddress());
                paramObjet.put(SessionKeys.SESSION_VALUE, getIntent().getStringExtra(SessionKeys.SESSION_VALUE));
            }
            else
                paramObjet.put("SESSION_REQ", "0");
        }
        return paramObjet;
    }

    @Override
    public void onServiceResponse(String method, JSONObject response) {
        if (method.equalsIgnoreCase("frmQuerySoapRequest")) {
            if (hasError())
                showErrorAlert(this, getErrorMessage());
            else {
                try {
                    // A NEXT_METHOD of "ALLOW" finishes with RESULT_OK without showing any
                    // questions.
                    nextMethod = String.valueOf(response.get("NEXT_METHOD"));
                    if (nextMethod.equalsIgnoreCase("ALLOW")) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else {
                        frmToken = String.valueOf(response.get("FRM_TOKEN"));
                        JSONParser parser = new JSONParser();
                        // QUESTIONS holds JSON text, not a nested object, so it is parsed a second
                        // time into a map of section name to question array.
                        JSONObject jsonObj = (JSONObject)parser.parse(String.valueOf(response.get("QUESTIONS")));
                        sections.clear();
                        for (Object key : jsonObj.keySet()) {
                            // Only incremented here. onCreate resets it to 0 before sending this
                            // request after a failed parse of the intent extra.
                            sectionCount++;
                            NamedItemList sectionObj = new NamedItemList();
                            sectionObj.setName(key.toString());
                            JSONArray questionArray = (JSONArray)jsonObj.get(key);
                            // A key whose array is null or empty still adds a section, but
                            // setItems is never called for it.
                            if(questionArray != null && questionArray.size() > 0) {
                                ArrayList<QuestionItem> items = new ArrayList<QuestionItem>();
                                Iterator i = questionArray.iterator();
                                while (i.hasNext()) {
                                    JSONObject innerObj = (JSONObject)i.next();
                                    QuestionItem question = new QuestionItem();
                                    // Each question needs QuestionID and Questions fields. A
                                    // missing field throws here and lands in the catch below.
                                    question.setQuestionId(innerObj.get("QuestionID").toString());
                                    question.setQuestion(innerObj.get("Questions").toString());
                                    question.setAnswer("");
                                    question.setSelected(false);
                                    items.add(question);
                                }
                                sectionObj.setItems(items);
                            }
                            sections.add(sectionObj);
                        }
                        runOnUiThread(() -> loadFirstSection());
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    showErrorAlert(this, "Please try after some time!");
                }
            }
        }
        else if (method.equalsIgnoreCase("frmCreateUserSoapRequest") || method.equalsIgnoreCase("frmUpdateUserSoapRequest")) {
            if (hasError()) {
                // An error carrying NEXT_METHOD "ALLOW" gets the non-cancelable dialog, whose OK
                // hands control back for mobile verification. Other errors keep the user here to
                // tap proceed again.
                if (response.containsKey("NEXT_METHOD") && String.valueOf(response.get("NEXT_METHOD")).equalsIgnoreCase("ALLOW")) {
                    showMessageOnUi(getErrorMessage());
                }
                else
                    showOkAlert(this, getErrorMessage());
            }
            else {
                nextMethod = String.valueOf(response.get("NEXT_METHOD"));
                frmToken = String.valueOf(response.get("FRM_TOKEN"));
                // Success requires STATUS_DESC equal to "SUCCESS", ignoring case. For a session
                // request, the whole response is also returned to the caller as a string.
                if (response.containsKey("STATUS_DESC") && String.valueOf(response.get("STATUS_DESC")).equalsIgnoreCase("SUCCESS")) {
                    Intent intent = new Intent();
                    if (getIntent().hasExtra("SESSION_REQ") && getIntent().getStringExtra("SESSION_REQ").equalsIgnoreCase("1"))
                        intent.putExtra(AppConstants.KEY_RESPONSE_DATA, String.valueOf(response));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                    showErrorAlert(this, "Please try after some time!");
            }
        }
    }

    @Override
    public void onAction(String action, String param) {
        if (action.equalsIgnoreCase("CLICK")) {
            for (int i=0; i< questions.size(); i++) {
                // Selection is exclusive: clicking row 2 selects row 2 and deselects every other
                // row.
                if (i == Integer.parseInt(param)) {
                    questions.get(i).setSelected(true);
                }
                else {
                    questions.get(i).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
        else if (action.equalsIgnoreCase("CLEAR")) {
            // Deselects every row; the position passed in param is not used.
            for (int i=0; i< questions.size(); i++) {
                questions.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
        else {
            // Any other action is the position of the edited answer
            if (!param.equalsIgnoreCase("")) {
                for (int i=0; i<questions.size(); i++) {
                    // Non-empty text is kept only on the edited row, and all other answers are
                    // blanked, so at most one question holds an answer. A non-numeric action makes
                    // parseInt throw.
                    if (i == Integer.parseInt(action))
                        questions.get(i).setAnswer(param);
                    else
                        questions.get(i).setAnswer("");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = this;
        try {
            ImageView imageView = (ImageView)findViewById(R.id.imageView);
            try {
                String imagePath = CommonActivity.getImageMainPref(context);
                // If Picasso throws, the header falls back to the bundled background drawable
                // instead.
                Picasso.get().load(imagePath).placeholder(R.drawable.app_topbg).into(imageView);
            } catch (Exception e) {
                try {
                    imageView.setBackgroundResource(R.drawable.app_topbg);
                } catch (Exception ee) {
                    FirebaseCrashlytics.getInstance().recordException(ee);
                }
            }
            titleView4 = (TextView)findViewById(R.id.lblscreen_title);
            titleView4.setTypeface(AppState.regularFont);
            messageView = findViewById(R.id.message);
            messageView.setTypeface(AppState.regularFont);
            proceedButton = (AppCompatButton)findViewById(R.id.btn_proceed);
            proceedButton.setTypeface(AppState.boldFont);
            recyclerView = (RecyclerView)findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            stageProgress = (StateProgressBar)findViewById(R.id.stage_progress);
            stageProgress.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
            proceedButton.setBackgroundResource(R.drawable.btn_gradient_active_grey);
            proceedButton.setTextColor(getResources().getColor(R.color.grey));
            proceedButton.setText(getResources().getString(R.string.next));
            proceedButton.setOnClickListener(v -> onProceedClicked(v));
            // The extra is an outer JSON object with NEXT_METHOD, FRM_TOKEN and a QUESTIONS
            // string, which is itself parsed as JSON below.
            if (getIntent().hasExtra("QUESTIONS") && !getIntent().getStringExtra("QUESTIONS").equalsIgnoreCase("")) {
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject sectionBlock = (JSONObject)parser.parse(getIntent().getStringExtra("QUESTIONS"));
                    nextMethod = String.valueOf(sectionBlock.get("NEXT_METHOD"));
                    frmToken = String.valueOf(sectionBlock.get("FRM_TOKEN"));
                    JSONObject jsonObj = (JSONObject)parser.parse(String.valueOf(sectionBlock.get("QUESTIONS")));
                    sections.clear();
                    for (Object key : jsonObj.keySet()) {
                        sectionCount++;
                        NamedItemList sectionObj = new NamedItemList();
                        sectionObj.setName(key.toString());
                        JSONArray questionArray = (JSONArray)jsonObj.get(key);
                        if(questionArray != null && questionArray.size() > 0) {
                            ArrayList<QuestionItem> items = new ArrayList<QuestionItem>();
                            Iterator i = questionArray.iterator();
                            while (i.hasNext()) {
                                JSONObject innerObj = (JSONObject)i.next();
                                QuestionItem question = new QuestionItem();
                                question.setQuestionId(innerObj.get("QuestionID").toString());
                                question.setQuestion(innerObj.get("Questions").toString());
                                question.setAnswer("");
                                question.setSelected(false);
                                items.add(question);
                            }
                            sectionObj.setItems(items);
                        }
                        sections.add(sectionObj);
                    }
                    questions.clear();
                    questions = sections.get(0).getItems();
                    adapter = new QuestionAdapter(questions, listener, FRMQuery.this);
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Undoes any partial parse before fetching, so the response handler starts
                    // from no sections and a count of zero.
                    sections.clear();
                    sectionCount = 0;
                    sendRequest("frmQuerySoapRequest");
                }
            }
            else
                sendRequest("frmQuerySoapRequest");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rows for the current section. Selection and answer changes are reported back through
     * listener.onAction.
     */
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
        public final List<QuestionItem> items;
        public ServiceCallback listener;
        public Context context;

        /**
         * The adapter works on the list it is given, so edits made through AnswerWatcher show up
         * in the activity's questions.
         */
        public QuestionAdapter(List<QuestionItem> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_frmrequest_sub, parent, false);
            // Each new row gets its own AnswerWatcher, added once here. onBindViewHolder rebinds
            // it to whichever position the row currently shows.
            return new QuestionViewHolder(view, new AnswerWatcher());
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, final int position) {
            // Binding must come before setText below, because setText fires the watcher. Binding a
            // row with an empty answer turns proceed off and hides layoutImage. Binding a row that
            // has an answer calls onAction, which blanks the other rows' answers.
            holder.watcher.bind(holder.getAdapterPosition(), QuestionViewHolder.getLayoutImage(holder));
            holder.questionView.setTypeface(AppState.regularFont);
            holder.questionView.setText(items.get(position).getQuestion());
            holder.answerEdit.setText(items.get(position).getAnswer());
            try {
                // A question id such as "A.1" becomes "a_1", and the lookup is for drawable
                // ic_a_1. getIdentifier returns 0 when there is no such drawable, which leaves the
                // image as it is.
                String name = items.get(position).getQuestionId().toLowerCase().replace(".", "_");
                int id = context.getResources().getIdentifier("drawable/ic_" + name, "drawable", context.getPackageName());
                if (id > 0)
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(id));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // The tags carry the row position to the click handlers.
            QuestionViewHolder.getClearView(holder).setTag(position);
            QuestionViewHolder.getClearView(holder).setOnClickListener(v -> onClearClicked(holder, v));
            QuestionViewHolder.getCardView(holder).setTag(position);
            QuestionViewHolder.getCardView(holder).setOnClickListener(v -> onItemClicked(v));
            // The clear area is shown only while proceedEnabled is true, which means some answer
            // has text.
            if (!isProceedEnabled())
                QuestionViewHolder.getLayoutImage(holder).setVisibility(View.GONE);
            else
                QuestionViewHolder.getLayoutImage(holder).setVisibility(View.VISIBLE);
            if (items.get(position).isSelected()) {
                QuestionViewHolder.getCardView(holder).setCardBackgroundColor(context.getResources().getColor(R.color.cardColorPrimary));
                QuestionViewHolder.getAnswerEdit(holder).setVisibility(View.VISIBLE);
                QuestionViewHolder.getAnswerEdit(holder).requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The 100 ms delay lets the field become visible and focused before the keyboard
                // is requested.
                QuestionViewHolder.getAnswerEdit(holder).postDelayed(new Runnable() {
                    public void run() {
                        QuestionViewHolder.getAnswerEdit(holder).requestFocus();
                        imm.showSoftInput(QuestionViewHolder.getAnswerEdit(holder), 0);
                    }
                }, 100);
            }
            else {
                QuestionViewHolder.getCardView(holder).setCardBackgroundColor(context.getResources().getColor(R.color.cardColorGrey));
                QuestionViewHolder.getAnswerEdit(holder).setVisibility(View.GONE);
            }
        }

        /**
         * Emptying the field fires the watcher, which turns proceed off and clears the stored
         * answer. CLEAR then deselects every row and rebinds.
         */
        private void onClearClicked(QuestionViewHolder holder, View v) {
            final int position = (int)v.getTag();
            if (!CommonActivity.allowClick()) {
                return;
            }
            QuestionViewHolder.getAnswerEdit(holder).setText("");
            QuestionViewHolder.getLayoutImage(holder).setVisibility(View.GONE);
            listener.onAction("CLEAR", String.valueOf(position));
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(QuestionViewHolder.getClearView(holder).getWindowToken(), 0);
        }

        private void onItemClicked(View v) {
            final int position = (int)v.getTag();
            if (!CommonActivity.allowClick()) {
                return;
            }
            // Another question can be picked only while no answer text is present, so the user
            // must clear the current answer first.
            if (!isProceedEnabled())
                listener.onAction("CLICK", String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row views and the watcher attached to this row's answer field. The static
         * getters only return the matching field.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView,selectView,clearView;
            public TextView questionView;
            public MaterialCardView cardView;
            public RelativeLayout layoutImage;
            public CustomEditText answerEdit;
            public AnswerWatcher watcher;

            public QuestionViewHolder(View itemView, AnswerWatcher watcher) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                questionView = itemView.findViewById(R.id.questions);
                layoutImage = itemView.findViewById(R.id.layoutImage);
                answerEdit = itemView.findViewById(R.id.edt_answer);
                selectView = itemView.findViewById(R.id.imgselect);
                clearView = itemView.findViewById(R.id.imgclear);
                cardView = itemView.findViewById(R.id.materialCardView);
                this.watcher = watcher;
                answerEdit.addTextChangedListener(this.watcher);
            }

            public static RelativeLayout getLayoutImage(QuestionViewHolder holder) {
                return holder.layoutImage;
            }

            public static AnswerWatcher getWatcher(QuestionViewHolder holder) {
                return holder.watcher;
            }

            public static TextView getQuestionView(QuestionViewHolder holder) {
                return holder.questionView;
            }

            public static CustomEditText getAnswerEdit(QuestionViewHolder holder) {
                return holder.answerEdit;
            }

            public static ImageView getImageView(QuestionViewHolder holder) {
                return holder.imageView;
            }

            public static ImageView getClearView(QuestionViewHolder holder) {
                return holder.clearView;
            }

            public static MaterialCardView getCardView(QuestionViewHolder holder) {
                return holder.cardView;
            }
        }

        /**
         * Mirrors each text change of one answer field into the shared proceed state, the row's
         * clear area, the bound item and the activity.
         */
        public class AnswerWatcher implements TextWatcher {
            public int position;
            public RelativeLayout layout;

            public void bind(int position, RelativeLayout layout) {
                this.position = position;
                this.layout = layout;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even whitespace, enables proceed. onProceedClicked trims, so
                // a whitespace-only answer is later rejected there.
                if (!s.toString().equalsIgnoreCase("")) {
                    setProceedEnabled(true);
                    getProceedButton().setBackgroundResource(R.drawable.btn_selector);
                    getProceedButton().setTextColor(getResources().getColor(R.color.white));
                    // 44 dp is converted to pixels with the current display metrics; the disabled
                    // branch below leaves the height unchanged.
                    getProceedButton().setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()));
                    layout.setVisibility(View.VISIBLE);
                }
                else {
                    setProceedEnabled(false);
                    getProceedButton().setBackgroundResource(R.drawable.btn_gradient_active_grey);
                    getProceedButton().setTextColor(getResources().getColor(R.color.grey));
                    layout.setVisibility(View.GONE);
                }
                items.get(position).setAnswer(s.toString());
                // The position is passed as the action string, which sends onAction to its answer
                // branch.
                listener.onAction(String.valueOf(position), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The static field is cleared only when it still points at this activity's button. A
        // reference set by another instance is left in place.
        if (proceedButton == findViewById(R.id.btn_proceed))
            proceedButton = null;
        super.onDestroy();
    }
}

/*
 * Runs a screen that fetches a set of challenge questions from a service, lets the user pick one
 * and answer it, then submits that answer for authentication. onCreate reads the ids and tokens
 * from the starting intent and sends "frmChallengeSoapRequest". The overrides addRequestParams and
 * onServiceResponse build the fields for, and handle the reply to, each action name. The fields
 * nextMethod, frmToken, transactionId, challengeType and sessionId are sent out, then overwritten
 * from each reply. QuestionAdapter shares the activity's questionItems list and reports card
 * clicks and typed answers back through ServiceCallback.onAction, which keeps exactly one selected
 * row and at most one non-empty answer.
 */
package com.jalnolin.jkbmpay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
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

/**
 * Implements ServiceCallback so that the nested adapter can send selection and typing events back
 * through onAction.
 */
public class FRMSetResetChallenge extends CommonActivity implements ServiceCallback {

    public TextView lblScreenTitle, message;
    public ImageView contact;
    public AppCompatButton btnProceed;

    /**
     * The same list instance is handed to QuestionAdapter, so edits made in onAction are seen on
     * the next bind; it is cleared and refilled on every challenge reply.
     */
    public ArrayList<QuestionItem> questionItems = new ArrayList<>();
    /**
     * Rebuilt on each Proceed click; the loop that fills it stops at the first usable answer, so
     * addRequestParams only ever reads index 0.
     */
    public ArrayList<HashMap<String, String>> answerMap = new ArrayList<>();

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public QuestionAdapter adapter;
    public ServiceCallback callback;
    
    /**
     * nextMethod starts empty, so Proceed sends nothing until a challenge reply has set it to
     * "AUTHENTICATE"; the other four come from intent extras and are null when the intent lacks
     * them.
     */
    public String nextMethod = "", frmToken = "", transactionId = "", challengeType = "", sessionId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored so setupAdapter can pass this activity to the adapter as its ServiceCallback.
        callback = FRMSetResetChallenge.this;

        try {

            // Loads the header image from the stored URL with a placeholder; if that throws, falls
            // back to the static background, and a second failure is only recorded.
            ImageView imageView = (ImageView)findViewById(R.id.imageView);
            try {
                String decodedUrl = CommonActivity.getImageMainPref(context);
                Picasso.get().load(decodedUrl).placeholder(R.drawable.app_topbg).into(imageView);
            }catch (Exception e){
                try {
                    imageView.setBackgroundResource(R.drawable.app_topbg);
                }catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            contact = (ImageView) findViewById(R.id.contact);
            lblScreenTitle = (TextView) findViewById(R.id.lblscreen_title);
            lblScreenTitle.setTypeface(AppState.regularFont);
            message = (TextView) findViewById(R.id.message);
            message.setTypeface(AppState.regularFont);
            btnProceed = (AppCompatButton) findViewById(R.id.btn_proceed);
            btnProceed.setTypeface(AppState.boldFont);
            recyclerView = (RecyclerView) findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            btnProceed.setOnClickListener(v -> onProceedClick(v));
            contact.setOnClickListener(v -> onContactClick(v));

            // These must be read before the first request, because addRequestParams copies them
            // into the challenge call.
            frmToken = getIntent().getStringExtra("FRM_TOKEN");
            transactionId = getIntent().getStringExtra("TRANSACTION_ID");
            challengeType = getIntent().getStringExtra("CHALLENGE_TYPE");
            sessionId = getIntent().getStringExtra("SESSION_ID");

            // The first challenge fetch; its reply fills the question list and creates the
            // adapter.
            sendSoapRequest("frmChallengeSoapRequest");

        }catch (Exception e){
            // Any failure during setup is only recorded, leaving whatever views were already
            // bound.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Nothing happens when allowClick returns false. Otherwise it takes the first selected item
     * whose trimmed answer is non-blank. Example: item 0 selected with answer " " is skipped, and
     * item 1 selected with "blue" becomes the only entry. Authentication is sent only when
     * nextMethod is "AUTHENTICATE"; with no usable answer an alert is shown instead.
     */
    private void onProceedClick(View v) {
        if (!allowClick())
            return;
        answerMap.clear();
        for (int i = 0; i < questionItems.size(); i++) {
            if (questionItems.get(i).isSelected() && !questionItems.get(i).getAnswer().trim().equalsIgnoreCase("")) {
                HashMap<String, String> answerHM = new HashMap<>();
                answerHM.put("QUESTION", questionItems.get(i).getQuestionId());
                answerHM.put("ANSWER", questionItems.get(i).getAnswer().trim());
                answerMap.add(answerHM);
                // Stopping here keeps answerMap at one entry, matching the single
                // QUESTION_ID/ANSWER pair the request carries.
                break;
            }
        }
        // The inner else pairs with the AUTHENTICATE check, so an answer given under any other
        // nextMethod is silently dropped, while the outer else handles the no-answer case.
        if (answerMap.size() > 0)
            if (nextMethod.equalsIgnoreCase("AUTHENTICATE"))
                sendSoapRequest("frmAuthSoapRequest");
            else
                return;
        else {
            showOkAlert(FRMSetResetChallenge.this, "Answer cannot be blank.");
        }
    }

    private void onContactClick(View v) {
        // Opens the landing screen in its contact-us mode, with the localized title passed along.
        Intent intent = new Intent(this, PreServiceLanding.class);
        intent.putExtra("OPEN", "CONTACT_US");
        intent.putExtra("TITLE", getResources().getString(R.string.contact_us));
        startActivity(intent);
    }

    /**
     * Final wrapper so every request from this screen goes through requestService with one of the
     * two action names handled below.
     */
    public final void sendSoapRequest(String soapAction) {
        requestService(soapAction);
    }

    /**
     * Mutates and returns the given object. Both actions send the token, key, transaction, session
     * and challenge type; FRM_KEY is always re-read from the intent, never from a reply. Only the
     * auth action adds the question and answer, which onProceedClick has just placed in answerMap.
     */
    @Override
    public JSONObject addRequestParams(String soapAction, JSONObject requestParams) {
        if (soapAction.equalsIgnoreCase("frmChallengeSoapRequest")) {
            requestParams.put("FRM_TOKEN", frmToken);
            requestParams.put("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
            requestParams.put("TRANSACTION_ID", transactionId);
            requestParams.put("SESSION_ID", sessionId);
            requestParams.put("CHALLENGE_TYPE", challengeType);
        }else if (soapAction.equalsIgnoreCase("frmAuthSoapRequest")) {
            requestParams.put("FRM_TOKEN", frmToken);
            requestParams.put("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
            requestParams.put("TRANSACTION_ID", transactionId);
            requestParams.put("QUESTION_ID", answerMap.get(0).get("QUESTION"));
            requestParams.put("ANSWER", answerMap.get(0).get("ANSWER"));
            requestParams.put("SESSION_ID", sessionId);
            requestParams.put("CHALLENGE_TYPE", challengeType);
            // hasExtra is checked first; only the value "1" (any case) adds the session block, and
            // any other value sends SESSION_REQ as "0".
            if (getIntent().hasExtra("SESSION_REQ") && getIntent().getStringExtra("SESSION_REQ").equalsIgnoreCase("1")) {
                requestParams.put("SESSION_REQ", getIntent().getStringExtra("SESSION_REQ"));
                requestParams.put(SessionKeys.FLAG_KEY, "0");
                requestParams.put(SessionKeys.COUNT_KEY, "0");
                requestParams.put(SessionKeys.REMARKS_KEY, "");
                requestParams.put(SessionKeys.BRANCH_ADDRESS_KEY, AppState.getBranchAddress());
                requestParams.put(SessionKeys.REFERENCE_KEY, getIntent().getStringExtra(SessionKeys.REFERENCE_KEY));
            }else {
                requestParams.put("SESSION_REQ", "0");
            }

            // The JSON extra is only looked at when present and non-empty. Its OTP fields are
            // copied only when OTP_REQ equals "Y" in any case, with TRAN_AMOUNT added only if
            // present. A parse failure is recorded and the request goes out without them.
            if (getIntent().hasExtra("JSON_OBJECT") && !getIntent().getStringExtra("JSON_OBJECT").equalsIgnoreCase("")) {
                try {
                    JSONObject object = (JSONObject) new JSONParser().parse(getIntent().getStringExtra("JSON_OBJECT"));
                    if (object.containsKey("OTP_REQ") && String.valueOf(object.get("OTP_REQ")).equalsIgnoreCase("Y")) {
                        requestParams.put("OTP_REQ", String.valueOf(object.get("OTP_REQ")));
                        if (object.containsKey("TRAN_AMOUNT"))
                            requestParams.put("TRAN_AMOUNT", String.valueOf(object.get("TRAN_AMOUNT")));
                        requestParams.put("SERVICE_CODE", String.valueOf(object.get("SERVICE_CODE")));
                    }
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        return requestParams;
    }

    /**
     * Posts the dialog to the UI thread so it can be called from the response handler whatever
     * thread that runs on.
     */
    public void showDialogOnUi(String successMessage) {
        try {
            runOnUiThread(() -> showMessageDialog(successMessage));
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Not cancelable, so the user must choose: OK fetches a fresh challenge, CANCEL closes the
     * screen. FLAG_SECURE is set on the dialog window when AppState.secureScreen is on.
     */
    private void showMessageDialog(String successMessage) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(successMessage)
                .setPositiveButton("OK", (dialog1, which) -> onDialogOk(dialog1, which))
                .setNegativeButton("CANCEL", (dialog12, which) -> onDialogCancel(dialog12, which))
                .setCancelable(false)
                .show();
        if (AppState.secureScreen)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        // Uses the transactionId, challengeType and sessionId just stored from the "CHALLENGE"
        // reply.
        sendSoapRequest("frmChallengeSoapRequest");
    }

    private void onDialogCancel(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Dispatches on the action name. A challenge reply stores the new method, token and
     * transaction id and rebuilds the questions. An auth reply either locks, re-challenges, moves
     * to FRMSetResetQuery on "ALLOW", or shows an error.
     */
    @Override
    public void onServiceResponse(String soapAction, JSONObject jsonResult) {
        if (soapAction.equalsIgnoreCase("frmChallengeSoapRequest")) {
            if (hasError()) {
                showErrorAlert(FRMSetResetChallenge.this, getErrorMessage());
            }else {
                try {
                    nextMethod = String.valueOf(jsonResult.get("NEXT_METHOD"));
                    frmToken = String.valueOf(jsonResult.get("FRM_TOKEN"));
                    transactionId = String.valueOf(jsonResult.get("TRANSACTION_ID"));
                    questionItems.clear();
                    // QUESTIONS is turned to text and parsed again, so this works whether the
                    // field holds a JSONArray or its serialized form; any failure here is recorded
                    // and leaves the list empty.
                    JSONArray questions = (JSONArray) new JSONParser().parse(String.valueOf(jsonResult.get("QUESTIONS")));
                    if (questions != null && questions.size() > 0) {
                        Iterator iterator = questions.iterator();
                        while (iterator.hasNext()) {
                            JSONObject object = (JSONObject) iterator.next();
                            QuestionItem QuestionItem = new QuestionItem();
                            QuestionItem.setQuestionId(object.get("QuestionID").toString());
                            QuestionItem.setQuestion(object.get("Questions").toString());
                            QuestionItem.setAnswer("");
                            // Every question starts selected, so each row shows its answer field
                            // until a card click narrows the selection to one.
                            QuestionItem.setSelected(true);
                            questionItems.add(QuestionItem);
                        }
                    }
                    // A new adapter is created on the UI thread for each challenge reply, which
                    // also resets the row watchers.
                    runOnUiThread(() -> setupAdapter());
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }else if (soapAction.equalsIgnoreCase("frmAuthSoapRequest")) {
            if (hasError()) {
                // "LOCKED" gets the restart alert; every other error, including
                // "MOBILE_VERIFICATION", gets the same error alert.
                if (jsonResult.containsKey("FRM_STATUS") && String.valueOf(jsonResult.get("FRM_STATUS")).equalsIgnoreCase("LOCKED"))
                    showRestartAlert(FRMSetResetChallenge.this, getErrorMessage());
                else if (jsonResult.containsKey("NEXT_METHOD") && String.valueOf(jsonResult.get("NEXT_METHOD")).equalsIgnoreCase("MOBILE_VERIFICATION"))
                    showErrorAlert(FRMSetResetChallenge.this, getErrorMessage());
                else
                    showErrorAlert(FRMSetResetChallenge.this, getErrorMessage());
            }else {
                // On success the token is always replaced. "CHALLENGE" stores the new ids and asks
                // whether to fetch again, "ALLOW" hands the key and token to FRMSetResetQuery and
                // closes this screen, and any other method shows a generic retry message.
                nextMethod = String.valueOf(jsonResult.get("NEXT_METHOD"));
                frmToken = String.valueOf(jsonResult.get("FRM_TOKEN"));
                if (nextMethod.equalsIgnoreCase("CHALLENGE")) {
                    transactionId = String.valueOf(jsonResult.get("TRANSACTION_ID"));
                    challengeType = String.valueOf(jsonResult.get("CHALLENGE_TYPE"));
                    sessionId = String.valueOf(jsonResult.get("SESSION_ID"));

                    showDialogOnUi(String.valueOf(jsonResult.get("successMessage")));
                }else if (jsonResult.containsKey("NEXT_METHOD") && String.valueOf(jsonResult.get("NEXT_METHOD")).equalsIgnoreCase("ALLOW")) {
                    Intent intent = new Intent(FRMSetResetChallenge.this, FRMSetResetQuery.class);
                    intent.putExtra("NEXT_METHOD", String.valueOf(jsonResult.get("NEXT_METHOD")));
                    intent.putExtra("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
                    intent.putExtra("FRM_TOKEN", String.valueOf(jsonResult.get("FRM_TOKEN")));
                    intent.putExtra("SESSION_REQ", "0");
                    startActivity(intent);
                    finish();
                }else
                    showErrorAlert(FRMSetResetChallenge.this, "Please try after some time!");
            }
        }
    }

    // "CLICK" selects the question at position data; otherwise triggerFrom is the position whose answer changed
    @Override
    public void onAction(String triggerFrom, String data) {
        // Example with four items and data "2": only item 2 stays selected. notifyDataSetChanged
        // then rebinds every row, so colours and answer fields update.
        if (triggerFrom.equalsIgnoreCase("CLICK")) {
            for(int i = 0; i < questionItems.size(); i++) {
                if (i == Integer.parseInt(data))
                    questionItems.get(i).setSelected(true);
                else
                    questionItems.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }else if (!data.equalsIgnoreCase("")) {
            for(int i = 0; i < questionItems.size(); i++) {
                if (i == Integer.parseInt(triggerFrom))
                    questionItems.get(i).setAnswer(data);
                else
                    questionItems.get(i).setAnswer("");
            }
        }
    }

    private void setupAdapter() {
        // The adapter receives the shared list, not a copy, together with this activity as its
        // callback and context.
        adapter = new QuestionAdapter(questionItems, callback, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Renders each QuestionItem as a card. The card is highlighted and its answer field shown when
     * the item is selected.
     */
    public static class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

        public Context context;
        public final List<QuestionItem> list;
        public ServiceCallback callback;

        /**
         * The watcher is attached once, when the holder is created; rebinding only moves its
         * position, so one listener serves every row this holder shows.
         */
        public static class QuestionViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout layoutImage;
            public TextView question;
            public CustomEditText answer;
            public ImageView image;
            public MaterialCardView card;
            public QuestionAdapter.AnswerWatcher watcher;

            public QuestionViewHolder(View itemView, QuestionAdapter.AnswerWatcher watcher) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                question = (TextView) itemView.findViewById(R.id.questions);
                answer = (CustomEditText) itemView.findViewById(R.id.edt_answer);
                card = (MaterialCardView) itemView.findViewById(R.id.materialCardView);
                this.watcher = watcher;
                answer.addTextChangedListener(this.watcher);
                layoutImage = (RelativeLayout) itemView.findViewById(R.id.layoutImage);
                // The image container is hidden for every row, even though onBindViewHolder still
                // sets an icon on the image inside it.
                layoutImage.setVisibility(View.GONE);
            }
        }

        /**
         * A non-static inner class so it can reach the enclosing adapter's list and callback.
         */
        public class AnswerWatcher implements TextWatcher {
            public int position;

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs for programmatic setText during binding as well as for typing. Writing
                // the list entry and then calling back lets onAction blank every other row's
                // answer.
                list.get(position).setAnswer(s.toString());
                callback.onAction(String.valueOf(position), s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        }

        public QuestionAdapter(List<QuestionItem> list, ServiceCallback callback, Context context) {
            this.list = list;
            this.callback = callback;
            this.context = context;
        }

        @NonNull
        @Override
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_frmrequest_sub, parent, false);
            return new QuestionViewHolder(itemView, new QuestionAdapter.AnswerWatcher());
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, final int position) {
            // Set before setText below, because that setText fires onTextChanged and must write to
            // this row's entry rather than the previously bound one.
            holder.watcher.setPosition(holder.getAdapterPosition());
            holder.question.setTypeface(AppState.regularFont);
            holder.question.setText(list.get(position).getQuestion());
            // Binding a row that has a stored answer sends it back through onAction, which
            // re-blanks every other row's answer.
            holder.answer.setText(list.get(position).getAnswer());
            try {
                // The icon name comes from the question id, lowercased with dots turned to
                // underscores; for example "Q.1" looks up "ic_q_1". getIdentifier returns 0 when
                // there is no such drawable, which leaves the image as it was.
                String iconName = list.get(position).getQuestionId().toLowerCase().replace(".","_");
                int drawableId = context.getResources().getIdentifier("drawable/ic_" + iconName, "drawable", context.getPackageName());
                if (drawableId > 0)
                    holder.image.setImageDrawable(context.getResources().getDrawable(drawableId));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // The position is kept on the card so onItemClick can recover it without capturing a
            // per-bind value.
            holder.card.setTag(position);
            holder.card.setOnClickListener(this::onItemClick);

            // A selected row gets the primary colour and a visible, focused answer field; other
            // rows are grey with the field hidden.
            if (list.get(position).isSelected()) {
                holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardColorPrimary));
                holder.answer.setVisibility(View.VISIBLE);
                holder.answer.requestFocus();
            } else {
                holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardColorGrey));
                holder.answer.setVisibility(View.GONE);
            }
        }

        private void onItemClick(View v) {
            // Reads the position stored by onBindViewHolder and reports it as a "CLICK" only when
            // allowClick permits it.
            final int position = (int) v.getTag();
            if (allowClick())
                callback.onAction("CLICK", String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}

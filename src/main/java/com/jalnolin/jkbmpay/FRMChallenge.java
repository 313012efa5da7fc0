/*
 * Runs a fraud-check challenge screen: on start it requests security questions using the token,
 * transaction, session and challenge type passed in the launch intent, lists them in a
 * RecyclerView, and sends the chosen question's answer for authentication. The activity and its
 * QuestionAdapter share one questions list. Row clicks and text edits come back through onAction,
 * which narrows selection to the clicked row and clears answers in other rows. The auth response
 * either finishes with RESULT_OK and forwarded extras, finishes cancelled for mobile verification,
 * shows an error or lock alert, or reports a new challenge whose confirm dialog re-requests
 * questions. Tokens and ids from each response replace the stored ones used by the next request.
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppConstants;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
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

/**
 * Acts as its own ServiceCallback, so adapter events and service responses both arrive in this
 * class.
 */
public class FRMChallenge extends CommonActivity implements ServiceCallback {
    /**
     * Set to this activity in onCreate and handed to each QuestionAdapter; it stays null until
     * onCreate runs.
     */
    public ServiceCallback callback;

    public TextView titleView3;
    public AppCompatButton proceedButton;
    public TextView messageView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public QuestionAdapter adapter;

    /**
     * The same list object is passed to QuestionAdapter, so clearing and refilling it in
     * onServiceResponse changes the rows the adapter reports.
     */
    public ArrayList<QuestionItem> questions = new ArrayList<QuestionItem>();
    public ArrayList<HashMap<String, String>> answers = new ArrayList<HashMap<String, String>>();
    /**
     * Stays empty until the first challenge response sets it; onProceedClicked sends the auth
     * request only when it equals AUTHENTICATE ignoring case, and String.valueOf turns a missing
     * key into the text null.
     */
    public String nextMethod = "";

    /**
     * These four start as empty strings, but onCreate replaces them with launch-intent extras,
     * which are null when absent; responses then overwrite them and addRequestParams sends the
     * current values.
     */
    public String frmToken = "";
    public String transactionId = "";
    public String challengeType = "";
    public String sessionId = "";
    public ImageView contactImage;

    private void onProceedClicked(View view) {
        // Only the first selected question with a non-blank answer is kept, so answers holds at
        // most one entry. addRequestParams reads index 0 for the auth request.
        if (allowClick()) {
            answers.clear();
            // Example: if rows 0 and 2 are selected and only row 2 has text, row 0 is skipped for
            // its blank answer and row 2 is used.
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).isSelected() && !questions.get(i).getAnswer().trim().equalsIgnoreCase("")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("QUESTION", questions.get(i).getQuestionId());
                    map.put("ANSWER", questions.get(i).getAnswer().trim());
                    answers.add(map);
                    break;
                }
            }
            // When nextMethod is anything other than AUTHENTICATE, a valid answer sends nothing
            // and no alert is shown.
            if (answers.size() > 0) {
                if (nextMethod.equalsIgnoreCase("AUTHENTICATE"))
                    sendSoapRequest("frmAuthSoapRequest");
            } else {
                showOkAlert(FRMChallenge.this, "Answer cannot be blank.");
            }
        }
    }

    /**
     * Opens the contact screen on top of this one; this activity is not finished, so the challenge
     * is still there on return.
     */
    private void onContactClicked(View view) {
        Intent intent = new Intent(FRMChallenge.this, PreServiceLanding.class);
        intent.putExtra("OPEN", "CONTACT_US");
        intent.putExtra("TITLE", getResources().getString(R.string.contact_us));
        startActivity(intent);
    }

    /**
     * A fresh adapter is made each time new questions arrive, wrapping the shared list with this
     * activity as its callback.
     */
    private void showQuestions() {
        adapter = new QuestionAdapter(questions, callback, FRMChallenge.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Not cancelable, so OK is the only way out, and it ends the screen with a mobile verification
     * result.
     */
    private void buildMobileVerificationDialog(String message) {
        Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onMobileVerificationOk(dialog, which))
                .setCancelable(false)
                .show();
        // FLAG_SECURE on the dialog window keeps its content out of screenshots and non-secure
        // displays, following the app-wide setting.
        if (AppState.secureScreenEnabled)
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * The NEXT_METHOD extra is what separates this RESULT_CANCELED from onCancelClicked, which
     * finishes with no result data.
     */
    private void onMobileVerificationOk(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("NEXT_METHOD", "MOBILE_VERIFICATION");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Shown after an auth response asks for another challenge; OK fetches new questions with the
     * ids just stored, and CANCEL closes the screen.
     */
    private void buildChallengeConfirmDialog(String message) {
        Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onRetryChallenge(dialog, which))
                .setNegativeButton("CANCEL", (dialog, which) -> onCancelClicked(dialog, which))
                .setCancelable(false)
                .show();
        if (AppState.secureScreenEnabled)
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void onRetryChallenge(DialogInterface dialog, int which) {
        sendSoapRequest("frmChallengeSoapRequest");
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Fills the request body for both request names; any other name returns resultObj unchanged.
     * The auth branch reads answers index 0, so it relies on onProceedClicked having filled
     * answers first.
     */
    @Override
    public JSONObject addRequestParams(String methodName, JSONObject resultObj) {
        if (methodName.equalsIgnoreCase("frmChallengeSoapRequest")) {
            resultObj.put("FRM_TOKEN", frmToken);
            // FRM_KEY is read from the launch intent on each request rather than stored, so it
            // stays the same for the whole screen.
            resultObj.put("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
            resultObj.put("TRANSACTION_ID", transactionId);
            resultObj.put("SESSION_ID", sessionId);
            resultObj.put("CHALLENGE_TYPE", challengeType);
        } else if (methodName.equalsIgnoreCase("frmAuthSoapRequest")) {
            resultObj.put("FRM_TOKEN", frmToken);
            resultObj.put("FRM_KEY", getIntent().getStringExtra("FRM_KEY"));
            resultObj.put("TRANSACTION_ID", transactionId);
            resultObj.put("QUESTION_ID", answers.get(0).get("QUESTION"));
            resultObj.put("ANSWER", answers.get(0).get("ANSWER"));
            resultObj.put("SESSION_ID", sessionId);
            resultObj.put("CHALLENGE_TYPE", challengeType);

            // hasExtra is checked first because getStringExtra returns null for a missing key, and
            // equalsIgnoreCase on that would throw.
            if (getIntent().hasExtra("SESSION_REQ") && getIntent().getStringExtra("SESSION_REQ").equalsIgnoreCase("1")) {

                resultObj.put("SESSION_REQ", getIntent().getStringExtra("SESSION_REQ"));

                // Session-creation fields are sent only when the launcher asked for a session; the
                // branch address comes from AppState and the device value from the launch intent.
                resultObj.put(SessionKeys.SESSION_FLAG_1, "0");
                resultObj.put(SessionKeys.SESSION_FLAG_2, "0");
                resultObj.put(SessionKeys.SESSION_EMPTY, "");
                resultObj.put(SessionKeys.SESSION_BRANCH, AppState.getBranchAddress());
                resultObj.put(SessionKeys.SESSION_DEVICE, getIntent().getStringExtra(SessionKeys.SESSION_DEVICE));

            } else {

                resultObj.put("SESSION_REQ", "0");
            }

            // Extra transaction data from the launcher is parsed only to copy OTP fields; when
            // OTP_REQ is not Y in any case, nothing from it is sent.
            if (getIntent().hasExtra("JSON_OBJECT") && !getIntent().getStringExtra("JSON_OBJECT").equalsIgnoreCase("")) {
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject mainJsonObj = (JSONObject) parser.parse(getIntent().getStringExtra("JSON_OBJECT"));

                    if (mainJsonObj.containsKey("OTP_REQ") && String.valueOf(mainJsonObj.get("OTP_REQ")).equalsIgnoreCase("Y")) {
                        resultObj.put("OTP_REQ", String.valueOf(mainJsonObj.get("OTP_REQ")));
                        if (mainJsonObj.containsKey("TRAN_AMOUNT"))
                            resultObj.put("TRAN_AMOUNT", String.valueOf(mainJsonObj.get("TRAN_AMOUNT")));
                        // SERVICE_CODE is sent even when the key is absent, as the text null
                        // produced by String.valueOf.
                        resultObj.put("SERVICE_CODE", String.valueOf(mainJsonObj.get("SERVICE_CODE")));
                    }

                } catch (Exception e) {
                    // A parse failure is recorded and the auth request goes out without the OTP
                    // fields.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        return resultObj;
    }

    /**
     * Handles both request results; hasError and getErrorMessage come from CommonActivity, and
     * each request name has its own branch.
     */
    @Override
    public void onServiceResponse(String methodName, JSONObject jsonObject) {
        if (methodName.equalsIgnoreCase("frmChallengeSoapRequest")) {
            if (hasError()) {
                showErrorAlert(FRMChallenge.this, getErrorMessage());
            } else {
                try {
                    // Stored values are replaced before the questions are parsed, so a later parse
                    // failure still leaves the new token and transaction id in place.
                    nextMethod = String.valueOf(jsonObject.get("NEXT_METHOD"));
                    frmToken = String.valueOf(jsonObject.get("FRM_TOKEN"));
                    transactionId = String.valueOf(jsonObject.get("TRANSACTION_ID"));

                    questions.clear();
                    JSONParser parser = new JSONParser();
                    // QUESTIONS arrives as a JSON string and is parsed again; each entry needs
                    // QuestionID and Questions keys, and a missing one throws, is recorded, and
                    // skips the adapter update with the list partly filled.
                    JSONArray jsonArray = (JSONArray) parser.parse(String.valueOf(jsonObject.get("QUESTIONS")));
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);

                            QuestionItem item = new QuestionItem();
                            item.setQuestionId(object.get("QuestionID").toString());
                            item.setQuestionText(object.get("Questions").toString());
                            item.setAnswer("");
                            // Every question starts selected, so all answer fields are visible
                            // until the user taps one row.
                            item.setSelected(true);

                            questions.add(item);
                        }
                    }

                    // The adapter is attached on the main thread through runOnUiThread.
                    runOnUiThread(() -> {
                        showQuestions();
                    });

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        } else if (methodName.equalsIgnoreCase("frmAuthSoapRequest")) {
            if (hasError()) {
                // A LOCKED status takes priority over a MOBILE_VERIFICATION next method when both
                // are present.
                if (jsonObject.containsKey("FRM_STATUS") &&
                        String.valueOf(jsonObject.get("FRM_STATUS")).equalsIgnoreCase("LOCKED")) {
                    showRestartAlert(FRMChallenge.this, getErrorMessage());
                } else if (jsonObject.containsKey("NEXT_METHOD") && String.valueOf(jsonObject.get("NEXT_METHOD")).equalsIgnoreCase("MOBILE_VERIFICATION")) {
                    showMobileVerificationPrompt(getErrorMessage());
                } else {
                    showErrorAlert(FRMChallenge.this, getErrorMessage());
                }
            } else {
                nextMethod = String.valueOf(jsonObject.get("NEXT_METHOD"));
                frmToken = String.valueOf(jsonObject.get("FRM_TOKEN"));

                // CHALLENGE keeps the new transaction, challenge type and session ids for the
                // retry request that the confirm dialog can send.
                if (nextMethod.equalsIgnoreCase("CHALLENGE")) {
                    transactionId = String.valueOf(jsonObject.get("TRANSACTION_ID"));
                    challengeType = String.valueOf(jsonObject.get("CHALLENGE_TYPE"));
                    sessionId = String.valueOf(jsonObject.get("SESSION_ID"));
                    showChallengeMessage(String.valueOf(jsonObject.get("successMessage")));
                } else if (jsonObject.containsKey("NEXT_METHOD") && String.valueOf(jsonObject.get("NEXT_METHOD")).equalsIgnoreCase("ALLOW")) {
                    // The result carries the response data only when a session was requested, and
                    // copies back METHOD_NAME, TERMS_COND and CONFIRM_LIST only if the launch
                    // intent had them.
                    Intent intent = new Intent();

                    if (getIntent().hasExtra("SESSION_REQ") && getIntent().getStringExtra("SESSION_REQ").equalsIgnoreCase("1")) {
                        intent.putExtra(AppConstants.KEY_RESPONSE_DATA, String.valueOf(jsonObject));
                    }
                    if (getIntent().hasExtra("METHOD_NAME")) {
                        intent.putExtra("METHOD_NAME", getIntent().getStringExtra("METHOD_NAME"));
                    }
                    if (getIntent().hasExtra("TERMS_COND")) {
                        intent.putExtra("TERMS_COND", getIntent().getBooleanExtra("TERMS_COND", false));
                    }
                    if (getIntent().hasExtra("CONFIRM_LIST")) {
                        intent.putExtra("CONFIRM_LIST", getIntent().getSerializableExtra("CONFIRM_LIST"));
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showErrorAlert(FRMChallenge.this, "Please try after some time!");
                }
            }
        }
    }

    /**
     * Both request names used in this class have matching branches in addRequestParams and
     * onServiceResponse.
     */
    public final void sendSoapRequest(String methodName) {
        requestService(methodName);
    }

    /**
     * Called from the auth error branch; the dialog is built on the main thread via runOnUiThread,
     * and a failure while posting it is recorded.
     */
    public void showMobileVerificationPrompt(String message) {
        try {
            runOnUiThread(() -> {
                buildMobileVerificationDialog(message);
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Called from the auth success branch when a further challenge is returned; the message is the
     * response's successMessage, or the text null if that key is absent.
     */
    public void showChallengeMessage(String message) {
        try {
            runOnUiThread(() -> {
                buildChallengeConfirmDialog(message);
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * For CLICK, value is the tapped position and only that row stays selected; for example,
     * tapping row 1 of three leaves rows 0 and 2 unselected and redraws every row. For a text
     * change, a non-empty answer in one row wipes the stored answers of all other rows, so
     * onProceedClicked finds at most one filled answer.
     */
    @Override
    public void onAction(String action, String value) {
        if (action.equalsIgnoreCase("CLICK")) {
            for (int i = 0; i < questions.size(); i++) {
                if (i == Integer.parseInt(value)) {
                    questions.get(i).setSelected(true);
                } else {
                    questions.get(i).setSelected(false);
                }
            }
            // notifyDataSetChanged rebinds the rows, and the rebind sets each row's text again,
            // which fires the watchers once more.
            adapter.notifyDataSetChanged();
        } else {
            // Text change: action holds the position of the edited item
            if (!value.equalsIgnoreCase("")) {
                for (int i = 0; i < questions.size(); i++) {
                    if (i == Integer.parseInt(action)) {
                        questions.get(i).setAnswer(value);
                    } else {
                        questions.get(i).setAnswer("");
                    }
                }
            }
        }
    }

    /**
     * Finds the views, wires the listeners, copies the challenge ids from the launch intent and
     * then sends the first question request; any failure along the way is recorded and skips the
     * remaining steps, including that request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passed to the adapter so that row clicks and text edits reach onAction.
        callback = FRMChallenge.this;

        try {
            ImageView imageView = findViewById(R.id.imageView);

            try {
                // If Picasso throws while starting the load, the top image falls back to the same
                // drawable used as the placeholder.
                String url = CommonActivity.getImageMainPref(context);

                Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.app_topbg)
                        .into(imageView);

            } catch (Exception ex) {
                try {
                    imageView.setBackgroundResource(R.drawable.app_topbg);
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }

            contactImage = findViewById(R.id.contact);

            titleView3 = findViewById(R.id.lblscreen_title);
            titleView3.setTypeface(AppState.regularFont);

            messageView = findViewById(R.id.message);
            messageView.setTypeface(AppState.regularFont);

            proceedButton = findViewById(R.id.btn_proceed);
            proceedButton.setTypeface(AppState.boldFont);

            recyclerView = findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(FRMChallenge.this);
            recyclerView.setLayoutManager(layoutManager);

            proceedButton.setOnClickListener(this::onProceedClicked);
            contactImage.setOnClickListener(this::onContactClicked);

            // Intent values replace the empty defaults before the request below, so the first
            // challenge request carries the ids from the launcher.
            frmToken = getIntent().getStringExtra("FRM_TOKEN");
            transactionId = getIntent().getStringExtra("TRANSACTION_ID");
            challengeType = getIntent().getStringExtra("CHALLENGE_TYPE");
            sessionId = getIntent().getStringExtra("SESSION_ID");

            sendSoapRequest("frmChallengeSoapRequest");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows one card per question from a list it shares with the activity; selection changes and
     * answers are passed back through callback.
     */
    public static class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
        public Context context;
        public final List<QuestionItem> items;
        public ServiceCallback callback;

        public QuestionAdapter(List<QuestionItem> items, ServiceCallback callback, Context context) {
            this.items = items;
            this.callback = callback;
            this.context = context;
        }

        /**
         * The card's tag holds the position set at bind time, and the click is forwarded only when
         * allowClick returns true.
         */
        private void onItemClicked(View view) {
            int position = (int) view.getTag();

            if (allowClick())
                callback.onAction("CLICK", String.valueOf(position));
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, int position) {
            // The holder's watcher is repointed before the setText below, so the text change it
            // triggers updates this row and not the row the holder showed before.
            holder.answerWatcher.setPosition(holder.getAdapterPosition());

            holder.questionView.setTypeface(AppState.regularFont);
            holder.questionView.setText(items.get(position).getQuestionText());
            // This setText calls the watcher, which writes the same answer back and forwards it to
            // onAction.
            holder.answerEdit.setText(items.get(position).getAnswer());

            try {
                // The icon name is built from the question id: lowercased, dots turned to
                // underscores and prefixed with ic_; for example, id Q.1 gives ic_q_1.
                // getIdentifier returns 0 when no such drawable exists, so the row's image is left
                // unchanged.
                String questionId = items.get(position).getQuestionId().toLowerCase();
                questionId = questionId.replace(".", "_");
                int drawableId = context.getResources().getIdentifier("drawable/ic_" + questionId,
                        "drawable", context.getPackageName());

                if (drawableId > 0) {
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(drawableId));
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            holder.cardView.setTag(position);
            holder.cardView.setOnClickListener(this::onItemClicked);

            // Selected rows show and focus their answer field, while unselected rows hide it, so
            // only selected rows can be edited.
            if (items.get(position).isSelected()) {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.cardColorPrimary));
                holder.answerEdit.setVisibility(View.VISIBLE);
                holder.answerEdit.requestFocus();
            } else {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.cardColorGrey));
                holder.answerEdit.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_frmrequest_sub, parent, false);
            // Each holder keeps one watcher for its lifetime; onBindViewHolder updates the
            // watcher's position instead of adding more listeners.
            return new QuestionViewHolder(view, new AnswerTextWatcher());
        }

        /**
         * An inner class, so it can reach the adapter's items and callback; it writes the answer
         * to the model, then reports the position and text to the activity.
         */
        public class AnswerTextWatcher implements TextWatcher {
            public int position;

            public AnswerTextWatcher() {
            }

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                items.get(position).setAnswer(s.toString());
                callback.onAction(String.valueOf(position), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }

        /**
         * Finds the row views once and attaches the watcher passed in; layoutImage is hidden at
         * creation, and nothing in this adapter shows it again.
         */
        public static class QuestionViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView questionView;
            public CustomEditText answerEdit;
            public MaterialCardView cardView;
            public RelativeLayout layoutImage;

            public AnswerTextWatcher answerWatcher;

            public QuestionViewHolder(View view, AnswerTextWatcher answerWatcher) {
                super(view);

                imageView = view.findViewById(R.id.image);
                questionView = view.findViewById(R.id.questions);
                answerEdit = view.findViewById(R.id.edt_answer);
                cardView = view.findViewById(R.id.materialCardView);

                this.answerWatcher = answerWatcher;
                answerEdit.addTextChangedListener(this.answerWatcher);

                layoutImage = view.findViewById(R.id.layoutImage);
                layoutImage.setVisibility(View.GONE);
            }
        }

    }
}

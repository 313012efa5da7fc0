/*
 * Shows a bottom-sheet feedback form whose questions and suggestion chips come from the
 * "feedBackConfDtls" entry of a JSON configuration, and reports the user's choice through a
 * callback as a string map. The constructor parses the configuration into three item lists:
 * experience questions, "like" suggestions and "improve" suggestions. show2 inflates the sheet,
 * binds every view field, reads the rating message and the two score thresholds, sets up the
 * stage, then calls updateChips to build the chip groups for a rating. onClick then validates the
 * checked chips and typed reviews and hands a map tagged by FEED_BACK_TYPE to the callback.
 * updateChips and onClick use the view fields bound in show2, so show2 must run before either of
 * them.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.SingleSelectionItem;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Acts as its own click listener, so the skip, submit and done buttons wired in show2 all route to
 * onClick, which tells them apart by view id.
 */
public class FeedbackDialog implements View.OnClickListener {

    //--------------- Data Members ---------------------------------
    public Activity activity = null;
    /**
     * Set by each show2 call and cleared after the skip button or dismissSheet closes the sheet.
     */
    public BottomSheetDialog bottomSheet = null;
    public Dialog alertDialog = null;

    /**
     * Called once for each completed skip, submit or done action; a submit that fails validation
     * shows an error and does not call it.
     */
    public FeedbackCallback callback = null;
    public CustomEditText remarks1Input = null;
    public CustomEditText feedbackFor2Input = null;
    public CustomEditText remarks2Input = null;
    public CustomEditText review1Input = null;
    public CustomEditText review2Input = null;
    public TextView titleLabel = null;
    public TextView customerNameLabel = null;
    public TextView ratingMessageLabel = null;
    public TextView skipLabel = null;
    public TextView thanksLabel1 = null;
    public TextView messageLabel1 = null;
    public TextView thanksLabel2 = null;
    public TextView messageLabel2 = null;
    public TextView messageLabel3 = null;
    public ImageView thanksImage;
    public TextView experienceLabel = null;
    public TextView likeLabel = null;
    public TextView improveLabel=null;
    public TextInputLayout feedbackFor1Layout = null;
    public TextInputLayout remarks1Layout = null;
    public TextInputLayout feedbackFor2Layout = null;
    public TextInputLayout remarks2Layout = null;
    public TextInputLayout review1Layout = null;
    public TextInputLayout review2Layout = null;
    public AppCompatButton submitDisabledButton = null;
    public AppCompatButton submitButton = null;
    public AppCompatButton doneButton1 = null;
    public AppCompatButton doneButton2 = null;
    public LinearLayout ratingLayout = null;
    public LinearLayout submitLayout = null;
    public LinearLayout submittedLayout0to8 = null;
    public LinearLayout submittedLayout9to10 = null;
    public LinearLayout chipsRootLayout=null;
    /**
     * Only ever sent as the RATING value of the SUBMIT9_10 result.
     */
    public String rating = "";
    /**
     * The score that onClick's submit branch tests: 7 to 10 selects the like/improve path and
     * anything else the experience path; show2 sets it to "7".
     */
    public String feedbackNo="";
    /**
     * Serial of the matched experience question, found on submit, and sent as ISSUESL.
     */
    public String issueSl ="";
    public String remarks = "";
    public String feedbackFor = "";
    /**
     * Caption of the checked like and improve chips; both are reset to empty at the start of each
     * 7 to 10 submit.
     */
    public String likeChoice="";
    public String improveChoice="";
    /**
     * Values actually sent as LIKE and UNLIKE: the chip caption, or the typed review when the
     * caption is "Others".
     */
    public String likeText="";
    public String improveText="";

    /**
     * Filled once in the constructor; each entry is cast back to SingleSelectionItem when chips
     * are built.
     */
    public List<Object> scoreItems=null;
    public List<Object> likeItems = null;
    public List<Object>improveItems=null;
    /**
     * Replaced with a new map on each button click, so a result never carries keys from an earlier
     * one.
     */
    public HashMap<String, String> feedbackData;
    /**
     * Score thresholds, kept as strings and parsed with Integer.parseInt in updateChips; show2
     * overwrites the "0" defaults when the configuration has the matching keys.
     */
    public String storeRating="0";
    public String feedbackScore="0";
    public DisplayMetrics displayMetrics=null;
    public FrameLayout.LayoutParams chipLayoutParams = null;
    public ChipGroup experienceChips=null;
    public ChipGroup likeChips = null;
    public ChipGroup improveChips = null;
    public View rootView = null;
    /**
     * Holds the JSON configuration; its "feedBackConfDtls" value is parsed again each time a
     * method needs it.
     */
    public JSONObject feedbackConfig = null;

    /**
     * Receives a map whose FEED_BACK_TYPE is SKIP, FEEDBACK, SUBMIT0_8 or SUBMIT9_10, with the
     * extra keys each onClick case adds.
     */
    public interface FeedbackCallback {
        void onResult(HashMap<String,String> feedback);
    }

    //--------------------------------------------------------------------------
    public FeedbackDialog(Activity activity,JSONObject configuration, FeedbackCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Must be assigned before the three load calls below, because each of them reads
        // feedbackConfig.
        feedbackConfig = configuration;
        // A null configuration makes the loaders throw inside their try blocks, so each list comes
        // back empty rather than failing construction.
        scoreItems = loadScoreItems();
        likeItems = loadLikeItems();
        improveItems=loadImproveItems();
    }

    //--------------------------------------------------------------------------
    private void showMessageDialog(String message) {
        // Shows a modal dialog titled with the app name; because setCancelable(false) is set, the
        // back button and outside taps cannot close it, only OK can.
        Dialog messageDialog=new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(activity.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK",(dialog, which) -> onPositiveClick(dialog,which))
                .setCancelable(false)
                .show();

        // FLAG_SECURE keeps the dialog's content out of screenshots and off non-secure displays
        // when the app runs in secure-screen mode.
        if(AppState.secureScreen) {
            messageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Has no body; a positive button on this dialog builder already dismisses the dialog after the
     * click.
     */
    public static void onPositiveClick(DialogInterface dialog, int which){

    }

    /**
     * Clears the reference only when a sheet was actually showing, so a second call does nothing.
     */
    public void dismissSheet() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
            bottomSheet = null;
        }
    }

    /**
     * Builds the experience question list from the "NPS_FEEDBACK_QUEST" array of the first
     * configuration entry, passing each question's QUEST, SL and CAPTION strings to
     * SingleSelectionItem.
     */
    public final List<Object> loadScoreItems(){
        List<Object> items = new ArrayList<>();

        try {
            items= new ArrayList<>();
            JSONParser parser = new JSONParser();
            // Turns the stored value into text and parses it again, so it works whether the value
            // is a JSONArray or a JSON string; a missing key gives the text "null", which parses
            // to null and is skipped by the check below.
            JSONArray dataArray = (JSONArray) parser.parse(String.valueOf(feedbackConfig.get("feedBackConfDtls")));
            if (dataArray != null && dataArray.size() > 0) {
                for (Object dataObj :dataArray) {
                    JSONObject data = (JSONObject) dataObj;
                    JSONArray Questions = (JSONArray) data.get("NPS_FEEDBACK_QUEST");
                    if (Questions != null && Questions.size() > 0) {
                        for (Object questionObj : Questions) {
                            JSONObject question = (JSONObject) questionObj;
                            boolean selected = false;
                            // Only the first item added gets selected = true; every later one gets
                            // false.
                            if (items.size() > 0)
                                selected = false;
                            else
                                selected = true;
                            items.add(new SingleSelectionItem(String.valueOf(question.get("QUEST")), String.valueOf(question.get("SL")), String.valueOf(question.get("CAPTION")), selected));
                        }
                    }
                    // Stops after the first configuration entry, even when that entry has no
                    // questions, so later entries are never read.
                    break;
                }
            }
        }
        catch (Exception ex){
        }

        // Any parse or cast failure is swallowed, and the method returns whatever items were added
        // before it.
        return items;
    }

    /**
     * Builds the "like" suggestions from LIKE_SUGGESTION_TEXT in the first configuration entry in
     * the same way, using the LIKE_SUGG_TXT, LIKE_SUGG_SL and LIKE_SUGG_CAP fields.
     */
    public final List<Object> loadLikeItems(){
        List<Object> items = new ArrayList<>();

        try {
            items= new ArrayList<>();
            JSONParser parser = new JSONParser();
            JSONArray dataArray = (JSONArray) parser.parse(String.valueOf(feedbackConfig.get("feedBackConfDtls")));
            if (dataArray != null && dataArray.size() > 0) {
                for (Object dataObj :dataArray) {
                    JSONObject data = (JSONObject) dataObj;
                    JSONArray Questions = (JSONArray) data.get("LIKE_SUGGESTION_TEXT");
                    if (Questions != null && Questions.size() > 0) {
                        for (Object questionObj : Questions) {
                            JSONObject question = (JSONObject) questionObj;
                            boolean selected = false;
                            if (items.size() > 0)
                                selected = false;
                            else
                                selected = true;
                            items.add(new SingleSelectionItem(String.valueOf(question.get("LIKE_SUGG_TXT")), String.valueOf(question.get("LIKE_SUGG_SL")), String.valueOf(question.get("LIKE_SUGG_CAP")), selected));
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception ex){
        }

        return items;
    }

    /**
     * Builds the "improve" suggestions from IMP_SUGGESTION_TEXT in the first configuration entry,
     * using the IMP_SUGG_TXT, IMP_SUGG_SL and IMP_SUGG_CAP fields, with the same first-item
     * selection and single-entry rule.
     */
    public final List<Object> loadImproveItems(){
        List<Object> items = new ArrayList<>();

        try {
            items= new ArrayList<>();
            JSONParser parser = new JSONParser();
            JSONArray dataArray = (JSONArray) parser.parse(String.valueOf(feedbackConfig.get("feedBackConfDtls")));
            if (dataArray != null && dataArray.size() > 0) {
                for (Object dataObj :dataArray) {
                    JSONObject data = (JSONObject) dataObj;
                    JSONArray Questions = (JSONArray) data.get("IMP_SUGGESTION_TEXT");
                    if (Questions != null && Questions.size() > 0) {
                        for (Object questionObj : Questions) {
                            JSONObject question = (JSONObject) questionObj;
                            boolean selected = false;
                            if (items.size() > 0)
                                selected = false;
                            else
                                selected = true;
                            items.add(new SingleSelectionItem(String.valueOf(question.get("IMP_SUGG_TXT")), String.valueOf(question.get("IMP_SUGG_SL")), String.valueOf(question.get("IMP_SUGG_CAP")), selected));
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception ex){
        }

        return items;
    }

    /**
     * Rebuilds the chip groups for a rating; it needs the views bound in show2, and each call
     * empties a group before refilling it, so repeated calls do not stack chips.
     */
    public final void updateChips(String selectedRating){
        // Whichever branch follows, the enabled submit button replaces the disabled one.
        submitDisabledButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);

        // A rating of 7, 8, 9 or 10 shows the like/improve chip area; any other string, including
        // non-numbers, takes the experience-chip branch below.
        if (selectedRating.equalsIgnoreCase("7") || selectedRating.equalsIgnoreCase("8")||selectedRating.equalsIgnoreCase("9")||selectedRating.equalsIgnoreCase("10")) {
            chipsRootLayout.setVisibility(View.VISIBLE);
            experienceLabel.setVisibility(View.GONE);
            experienceChips.setVisibility(View.GONE);
            remarks1Layout.setVisibility(View.GONE);
            review1Layout.setVisibility(View.GONE);
            review2Layout.setVisibility(View.GONE);
            improveLabel.setVisibility(View.GONE);
            improveChips.setVisibility(View.GONE);
            // Prefix that a suggestion serial must start with to be shown; if neither condition
            // below holds, it stays empty, and since every string starts with "", all like
            // suggestions are then shown.
            String checkedIDs="";
            // Integer.parseInt throws NumberFormatException if the rating or a threshold is not an
            // integer string; for example, with storeRating 8 and rating 9, checkedIDs becomes "9"
            // and only the like chips show.
            if(Integer.parseInt(selectedRating)>Integer.parseInt(storeRating)){
                checkedIDs=String.valueOf(Integer.parseInt(storeRating)+1);
            }
           else if(Integer.parseInt(selectedRating)>Integer.parseInt(feedbackScore) && Integer.parseInt(selectedRating)<=Integer.parseInt(storeRating)){
                checkedIDs= String.valueOf(Integer.parseInt(feedbackScore)+1);
                improveLabel.setVisibility(View.VISIBLE);
                improveChips.setVisibility(View.VISIBLE);
            }

            //like option updated in chips
            if (likeChips.getChildCount() > 0) {
                likeChips.removeAllViews();
            }

            if (likeItems != null && likeItems.size() > 0) {
                boolean labelSet=false;
                for (int i = 0; i < likeItems.size(); i++) {
                    SingleSelectionItem item = (SingleSelectionItem) likeItems.get(i);

                    // This is a prefix test, not equality: checkedIDs "1" matches serials "1",
                    // "10" and "12".
                    if(item.getSerial().startsWith(checkedIDs)){
                        // The label comes from the first matching suggestion only, with its <b>
                        // tags removed from the shown text.
                        if (!labelSet) {
                            likeLabel.setText(item.getText().replace("<b>", "").replace("</b>", ""));
                            String firstPart[] = item.getText().split("<b>");

                            // When the text has a <b>…</b> part, the whole label switches to the
                            // bold typeface; the bold span itself is not kept.
                            if (firstPart.length > 1) {
                                String secondPart[] = firstPart[1].split("</b>");
                                if (secondPart.length > 0) {
                                    String headerData = secondPart[0];
                                    likeLabel.setTypeface(AppState.boldTypeface);
                                }
                            }
                            labelSet=true;
                        }
                        int paddingDp = 20; // Padding in dp
                        // Turns 20 dp into pixels for the current screen density; for example, a
                        // density of 2.0 gives 40 px on each side of the chip.
                        int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, activity.getResources().getDisplayMetrics());

                        // Inflated with likeChips as parent but not attached (false), so the chip
                        // gets the group's layout params and is added once, by addView below.
                        Chip cp1 = (Chip) activity.getLayoutInflater().inflate(R.layout.chiplayout, likeChips, false);
                        cp1.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                        cp1.setText(item.getCaption());

                        cp1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Chip chip= (Chip) v;
                                // Acts only when the click leaves the chip checked: a caption of
                                // "others" (any case) shows the first review field, and any other
                                // checked caption hides it.
                                if (chip.isChecked()) {
                                    String item = chip.getText().toString();
                                    if (item.equalsIgnoreCase("others")) {
                                        review1Layout.setVisibility(View.VISIBLE);
                                    } else {
                                        review1Layout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        // A chip is added only for suggestions whose serial matched, so a group
                        // can end up empty.
                        likeChips.addView(cp1);
                    }
                }
            }

            //Improve option updated in chips
            if (improveChips.getChildCount() > 0) {
                improveChips.removeAllViews();
            }

            if (improveItems != null && improveItems.size() > 0) {
                boolean labelSet=false;
                for (int i = 0; i < improveItems.size(); i++) {
                    SingleSelectionItem item = (SingleSelectionItem) improveItems.get(i);

                    // Uses the same prefix filter and label rules as the like chips; these chips
                    // are visible only in the middle band set above.
                    if(item.getSerial().startsWith(checkedIDs)){
                        if (!labelSet) {
                            improveLabel.setText(item.getText().replace("<b>", "").replace("</b>", ""));
                            String firstPart[] = item.getText().split("<b>");

                            if (firstPart.length > 1) {
                                String secondPart[] = firstPart[1].split("</b>");
                                if (secondPart.length > 0) {
                                    String headerData = secondPart[0];
                                    improveLabel.setTypeface(AppState.boldTypeface);
                                }
                            }
                            labelSet = true;
                        }
                        int paddingDp = 20; // Padding in dp
                        int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, activity.getResources().getDisplayMetrics());

                        Chip imp1 = (Chip) activity.getLayoutInflater().inflate(R.layout.chiplayout, improveChips, false);
                        imp1.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                        imp1.setText(item.getCaption());
                        imp1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Chip chip= (Chip) v;
                                // Checking "others" (any case) shows the second review field;
                                // checking any other caption hides it.
                                if (chip.isChecked()) {
                                    String item = chip.getText().toString();
                                    if (item.equalsIgnoreCase("others")) {
                                        review2Layout.setVisibility(View.VISIBLE);
                                    } else {
                                        review2Layout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        improveChips.addView(imp1);
                    }
                }
            }
        }
        else {
            // Ratings outside 7 to 10 hide the like/improve area and show the experience question
            // chips with the remarks field.
            chipsRootLayout.setVisibility(View.GONE);
            experienceLabel.setVisibility(View.VISIBLE);
            experienceChips.setVisibility(View.VISIBLE);
            remarks1Layout.setVisibility(View.VISIBLE);

            if (experienceChips.getChildCount() > 0) {
                experienceChips.removeAllViews();
            }

            // Experience chips are not filtered by serial; one chip is made for every loaded
            // question.
            if (scoreItems != null && scoreItems.size() > 0) {
                for (int i = 0; i < scoreItems.size(); i++) {
                    SingleSelectionItem item = (SingleSelectionItem) scoreItems.get(i);
                    // The first question's text, with <b> tags removed, becomes the experience
                    // heading.
                    if(i==0){
                        experienceLabel.setText(item.getText().replace("<b>","").replace("</b>",""));
                        String firstPart[]=item.getText().split("<b>");

                        if(firstPart.length>1) {
                            String secondPart[] = firstPart[1].split("</b>");
                            if(secondPart.length>0){
                                String headerData=secondPart[0];
                            }
                        }
                    }

                    int paddingDp = 20; // Padding in dp
                    int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, activity.getResources().getDisplayMetrics());

                    Chip cp = (Chip) activity.getLayoutInflater().inflate(R.layout.chiplayout, experienceChips, false);
                    cp.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                    cp.setText(item.getCaption());
                    // Routes through onChipChecked, which only reads the checked state; nothing
                    // else happens here when a chip is clicked.
                    cp.setOnClickListener(v-> onChipChecked(v));
                    experienceChips.addView(cp);
                }
            }
        }
    }

    public static void onChipChecked(View v){
        Chip chip= (Chip) v;
        chip.isChecked();
    }

    //--------------------------------------------------------------------------
    public void showError(String message) {
        try {
            if (activity != null) {
                // runOnUiThread runs the code at once when already on the UI thread, and only then
                // can the catch below see a failure from showMessageDialog; otherwise the code is
                // posted and runs later.
                activity.runOnUiThread(() -> {
                    showMessageDialog(message);
                });
            }
        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    //--------------------------------------------------------------------------
    public void show2(int stage) {
        // Each call creates a new sheet and rebinds all view fields, so the fields always point at
        // the most recent sheet's views.
        bottomSheet = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        if(AppState.secureScreen) {
            bottomSheet.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Inflated with a null parent because the sheet itself supplies the container through
        // setContentView.
        View view = activity.getLayoutInflater().inflate(R.layout.lc_appfeedback_bottomsheet_design, null);
        bottomSheet.setContentView(view);

        thanksImage = view.findViewById(R.id.imgthanks1);
        customerNameLabel = view.findViewById(R.id.custName);
        ratingMessageLabel = view.findViewById(R.id.txt1);
        feedbackFor2Layout = view.findViewById(R.id.txtfeedbackfor2);
        remarks1Layout = view.findViewById(R.id.txtremarks1);
        remarks2Layout = view.findViewById(R.id.txtremarks2);
        review1Layout=view.findViewById(R.id.txtwritereview1);
        review2Layout=view.findViewById(R.id.txtwritereview2);
        feedbackFor2Input = view.findViewById(R.id.edtfeedbackfor2);
        remarks1Input = view.findViewById(R.id.edtremarks1);
        remarks2Input = view.findViewById(R.id.edtremarks2);
        review1Input=view.findViewById(R.id.edtwritereview1);
        review2Input=view.findViewById(R.id.edtwritereview2);
        submitDisabledButton = view.findViewById(R.id.btnSubmitDisable);
        submitButton = view.findViewById(R.id.btnSubmit);
        doneButton1 = view.findViewById(R.id.btnDone1);
        doneButton2 = view.findViewById(R.id.btnDone2);
        skipLabel = view.findViewById(R.id.tvSkip);
        submitLayout = view.findViewById(R.id.layoutSubmitFeedback);
        submittedLayout0to8 = view.findViewById(R.id.layoutFeedbackSubmitted0_8);
        thanksLabel1 = view.findViewById(R.id.lblthanks1);
        messageLabel1 = view.findViewById(R.id.lblmessage1);
        submittedLayout9to10 = view.findViewById(R.id.layoutFeedbackSubmitted9_10);
        thanksLabel2 = view.findViewById(R.id.lblthanks2);
        messageLabel2 = view.findViewById(R.id.lblmessage2);
        messageLabel3 = view.findViewById(R.id.lblmessage3);
        chipsRootLayout=view.findViewById(R.id.rootchipslayout);
        experienceLabel=view.findViewById(R.id.txtexperience);
        likeLabel=view.findViewById(R.id.txtwhatdidulike);
        improveLabel=view.findViewById(R.id.txtwhatcouldbetter);
        experienceChips=view.findViewById(R.id.chipGroupexperience);
        likeChips=view.findViewById(R.id.chipGrouplikes);
        improveChips=view.findViewById(R.id.chipGroupunlikes);

        customerNameLabel.setTypeface(AppState.boldTypeface);
        skipLabel.setTypeface(AppState.boldTypeface);
        experienceLabel.setTypeface(AppState.regularTypeface);
        likeLabel.setTypeface(AppState.regularTypeface);
        improveLabel.setTypeface(AppState.regularTypeface);
        messageLabel1.setTypeface(AppState.regularTypeface);
        messageLabel2.setTypeface(AppState.regularTypeface);
        messageLabel3.setTypeface(AppState.regularTypeface);
        thanksLabel1.setTypeface(AppState.boldTypeface);
        thanksLabel2.setTypeface(AppState.boldTypeface);
        submitDisabledButton.setTypeface(AppState.boldTypeface);
        submitButton.setTypeface(AppState.boldTypeface);
        doneButton1.setTypeface(AppState.boldTypeface);
        doneButton2.setTypeface(AppState.boldTypeface);
        feedbackFor2Layout.setTypeface(AppState.regularTypeface);
        remarks1Layout.setTypeface(AppState.regularTypeface);
        remarks2Layout.setTypeface(AppState.regularTypeface);

        customerNameLabel.setText(activity.getString(R.string.lblrating1) + " " + AppState.getCustomerName() + "!");
        // Every optional section starts hidden; the stage switch and updateChips then reveal what
        // the current rating needs.
        submittedLayout0to8.setVisibility(View.GONE);
        submittedLayout9to10.setVisibility(View.GONE);
        experienceLabel.setVisibility(View.GONE);
        experienceChips.setVisibility(View.GONE);
        remarks1Layout.setVisibility(View.GONE);
        feedbackFor2Layout.setVisibility(View.GONE);
        remarks2Layout.setVisibility(View.GONE);
        review1Layout.setVisibility(View.GONE);
        review2Layout.setVisibility(View.GONE);
        chipsRootLayout.setVisibility(View.GONE);
        // The skip link is wired for every stage; the submit and done buttons are wired only in
        // their own stage below.
        skipLabel.setOnClickListener(this::onClick);

        try {
            JSONParser parser = new JSONParser();
            JSONArray dataArray = (JSONArray) parser.parse(String.valueOf(feedbackConfig.get("feedBackConfDtls")));
            if (dataArray != null && dataArray.size() > 0) {
                for (Object dataObj :dataArray) {
                    JSONObject data = (JSONObject) dataObj;

                    // Reads only the first configuration entry; each key is optional, and a
                    // missing key leaves the label text or threshold default unchanged.
                    if(data.containsKey("RATING_MSG")){
                        ratingMessageLabel.setText(String.valueOf(data.get("RATING_MSG")));
                    }
                    if(data.containsKey("NPS_STORE_RATING")){
                        // The thresholds must be read before updateChips runs below, because it
                        // compares the rating against them.
                        storeRating= String.valueOf(data.get("NPS_STORE_RATING"));
                    }
                    if(data.containsKey("NPS_FEEDBACK_SCORE")){
                        feedbackScore =String.valueOf(data.get("NPS_FEEDBACK_SCORE"));
                    }
                    break;
                }
            }
        }
        catch (Exception ex){
        }

        switch (stage){
            case 0:
                submitLayout.setVisibility(View.VISIBLE);
                submittedLayout0to8.setVisibility(View.GONE);
                submittedLayout9to10.setVisibility(View.GONE);
                displayMetrics = activity.getResources().getDisplayMetrics();
                // Both dimensions are 20 dp converted with the display density, for example 60 px
                // by 60 px at density 3.0.
                chipLayoutParams = new FrameLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics));
                submitButton.setOnClickListener(this::onClick);
                break;
            case 1:
                submittedLayout0to8.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.GONE);
                experienceLabel.setVisibility(View.GONE);
                experienceChips.setVisibility(View.GONE);
                remarks1Layout.setVisibility(View.GONE);
                submittedLayout9to10.setVisibility(View.GONE);
                doneButton1.setOnClickListener(this::onClick);
                break;
        }

        // The sheet opens on a rating of 7, so submit takes the like/improve path; the rating sent
        // by the submit branch comes from feedbackNo.
        feedbackNo="7";
        // Runs after the stage switch, so its visibility changes override those made there for the
        // same views; for example, the submit button becomes visible in either stage.
        updateChips("7");
        bottomSheet.show();
    }

    //--------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Tells the buttons apart by view id; ids without a case are ignored.
        switch (view.getId()) {
            case R.id.tvSkip:
                // The reference is cleared even when the sheet was not showing; the callback still
                // receives a SKIP result.
                if (bottomSheet != null && bottomSheet.isShowing())
                    bottomSheet.dismiss();
                bottomSheet = null;
                feedbackData = new HashMap<>();
                feedbackData.put("FEED_BACK_TYPE", "SKIP");
                callback.onResult(feedbackData);
                break;

            case R.id.btnSubmit:
                // Submit does not dismiss the sheet; it only validates and reports, and each
                // failed check shows an error and returns before the callback.
                feedbackData = new HashMap<>();
                if (feedbackNo.equalsIgnoreCase("7") || feedbackNo.equalsIgnoreCase("8") || feedbackNo.equalsIgnoreCase("9") || feedbackNo.equalsIgnoreCase("10")) {
                    likeChoice = "";
                    improveChoice = "";

                    // isShown is true only when the group and all its ancestors are visible, so a
                    // hidden group is not required to have a selection.
                    if (likeChips.isShown()) {
                        List<Integer> selectedChipIds = likeChips.getCheckedChipIds();

                        // If more than one chip is checked, the last id in the list decides the
                        // choice.
                        for (Integer chipId : selectedChipIds) {
                            Chip selectedChip = likeChips.findViewById(chipId);
                            if (selectedChip.isChecked()) {
                                likeChoice = String.valueOf(selectedChip.getText());
                            }
                        }
                        // An empty choice means nothing was checked in a visible group, so an
                        // error is shown and the callback is not called.
                        if (likeChoice.equalsIgnoreCase("")) {
                            showError("Please select your feedback details");
                            return;
                        }
                    }

                    // Required only in the middle band, where updateChips makes the improve chips
                    // visible.
                    if (improveChips.isShown()) {
                        List<Integer> selectedChipIds = improveChips.getCheckedChipIds();

                        for (Integer chipId : selectedChipIds) {
                            Chip selectedChip = improveChips.findViewById(chipId);
                            if (selectedChip.isChecked()) {
                                improveChoice = String.valueOf(selectedChip.getText());
                            }
                        }
                        if (improveChoice.equalsIgnoreCase("")) {
                            showError("Please select your feedback details");
                            return;
                        }
                    }


                }
                else {
                    remarks = remarks1Input.getText().toString();

                    // On this path the experience chips must be visible, because a rating outside
                    // 7 to 10 is expected to have shown them.
                    if (!experienceChips.isShown()) {
                        showError("Please select your feedback details");
                        return;
                    }

                    List<Integer> selectedChipIds = experienceChips.getCheckedChipIds();

                    for (Integer chipId : selectedChipIds) {
                        Chip selectedChip = experienceChips.findViewById(chipId);
                        if (selectedChip.isChecked()) {
                            feedbackFor = String.valueOf(selectedChip.getText());
                        }
                    }
                    if (feedbackFor.equalsIgnoreCase("")) {
                        showError("Please select your feedback details");
                        return;
                    }

                    // Finds the first question in the first configuration entry whose QUEST equals
                    // the checked chip text, ignoring case, and keeps its SL; with no match,
                    // issueSl keeps its earlier value.
                    try {
                        JSONParser parser = new JSONParser();
                        JSONArray dataArray = (JSONArray) parser.parse(String.valueOf(feedbackConfig.get("feedBackConfDtls")));
                        if (dataArray != null && dataArray.size() > 0) {
                            for (Object dataObj : dataArray) {
                                JSONObject data = (JSONObject) dataObj;
                                JSONArray Questions = (JSONArray) data.get("NPS_FEEDBACK_QUEST");
                                if (Questions != null && Questions.size() > 0) {
                                    for (Object questionObj : Questions) {
                                        JSONObject question = (JSONObject) questionObj;
                                        if (String.valueOf(question.get("QUEST")).equalsIgnoreCase(feedbackFor)) {
                                            issueSl = String.valueOf(question.get("SL"));
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                // "Others" needs typed text: for example, choosing "Others" and typing "Quick
                // transfers" sends LIKE = "Quick transfers", while an empty box stops the submit
                // with an error.
                if (!likeChoice.isEmpty() && likeChoice.equalsIgnoreCase("Others")) {
                    if (review1Input.getText().toString().equalsIgnoreCase("")) {
                        showError("Please Enter remarks");
                        return;
                    }
                    likeText = review1Input.getText().toString();
                }
                else{
                    likeText=likeChoice;
                }

                // Same rule for the improve choice, using the second review field, with the result
                // sent as UNLIKE.
                if (!improveChoice.isEmpty() && improveChoice.equalsIgnoreCase("Others")) {
                    if (review2Input.getText().toString().equalsIgnoreCase("")) {
                        showError("Please Enter remarks");
                        return;
                    }
                    improveText = review2Input.getText().toString();
                }
                else{
                    improveText=improveChoice;
                }

                // The FEEDBACK result carries all seven keys; values that this path did not set
                // are sent as empty strings or keep the value from an earlier submit.
                feedbackData.put("FEED_BACK_TYPE", "FEEDBACK");
                feedbackData.put("FEED_BACK_NO",feedbackNo);
                feedbackData.put("ISSUESL",issueSl);
                feedbackData.put("FEED_BACK_FOR", feedbackFor);
                feedbackData.put("REMARKS", remarks );
                feedbackData.put("LIKE", likeText);
                feedbackData.put("UNLIKE", improveText);
                callback.onResult(feedbackData);
                break;

            case R.id.btnDone1:
                // The sheet is closed first, then the callback receives a result with only the
                // type SUBMIT0_8.
                dismissSheet();
                feedbackData = new HashMap<>();
                feedbackData.put("FEED_BACK_TYPE", "SUBMIT0_8");
                callback.onResult(feedbackData);
                break;

            case R.id.btnDone2:
                // Besides closing the sheet, this adds the rating field to the result, which stays
                // "" unless set from outside, since no shown code assigns it.
                dismissSheet();
                feedbackData = new HashMap<>();
                feedbackData.put("FEED_BACK_TYPE", "SUBMIT9_10");
                feedbackData.put("RATING", rating);
                callback.onResult(feedbackData);
                break;
        }
    }
}

/*
 * Shows the debit cards linked to the account chosen in the account picker and lets the user
 * manage each card, plus one separate virtual card. Each card is a flip-card list item: the front
 * shows the card, and the back holds one panel at a time (reset PIN, change PIN, block, hotlist,
 * activate, manage status). The static CardAdapter turns taps into callback.onAction(action,
 * value) calls whose values are joined with "|". The fragment's onAction splits them into instance
 * fields, requestService sends the call, addRequestParams reads those fields to build the request,
 * and onServiceResponse handles the reply by showing dialogs, starting screens or reloading the
 * list. The static flippedCount counts open back panels and hides the new-card button while it is
 * above zero. The virtual card's flip view (convert to physical, view details) and the menu
 * routing under "OPEN_SERVICE" follow the same request/response path.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.FRMChallenge;
import com.jalnolin.jkbmpay.FRMQuery;
import com.jalnolin.jkbmpay.InvestmentActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.poovam.pinedittextfield.LinePinField;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import androidx.core.content.ContextCompat;

public class DebitCardFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Static, so the static adapter can read it without a fragment reference. onServiceResponse
     * sets it to true when "setIntStatus" fails and to false when it succeeds. While it is false,
     * onBindViewHolder sets each item's international switch from the card data and reports it.
     * While it is true, binding only clears the manage PIN field, so the switch keeps the value
     * the user chose. onIntStatusChanged and the "MANAGE" action set it back to false.
     */
    public static boolean statusUpdated;
    /**
     * Request code for the screens opened for saved-card tokens and mandates; onActivityResult
     * matches on it to decide whether to pass the result on and finish the host activity.
     */
    public static int tokenRequestCode = 77;
    /**
     * Request code for the card limit settings screen opened after "getCarddtls" succeeds; its
     * result is handled the same way as tokenRequestCode.
     */
    public static int settingsRequestCode = 78;
    /**
     * Static, so the "VISIBLE" action can reach it; it is assigned in onViewCreated, so "VISIBLE"
     * needs the view to exist. It is hidden while any list item shows a back panel and shown again
     * when none does.
     */
    public static AppCompatButton newCardButton;
    /**
     * Number of list items whose back panel is open. Opening a panel adds one and closing one
     * subtracts one. A successful PIN set or change also subtracts one, and showCardList sets it
     * back to 0 on every reload. updateVisibilityFlag compares it with zero to decide whether the
     * new-card button shows.
     */
    public static int flippedCount;

    /**
     * Filled from "getCustBasicdtls" only when pendingAction is "VCARDREQ", then passed to the
     * virtual card request screen only when non-empty; the email is lowercased at that point.
     */
    public String customerName = "";
    public String customerEmail = "";

    public EasyFlipView cardFlipView;
    public RecyclerView cardList;
    public LinearLayoutManager layoutManager;
    public CardAdapter cardAdapter;
    public TextView noRecordText;
    /**
     * Read from the fragment arguments in onViewCreated; the "OPEN_SERVICE" branch of onAction
     * uses its own local serviceCode instead of this field.
     */
    public String serviceCode = "";

    /**
     * The same list instance is handed to CardAdapter in onViewCreated, so clearing or filling it
     * here changes what the adapter shows once it is notified or set on the RecyclerView again.
     */
    public ArrayList<CardInfo2> cards = new ArrayList<>();

    /**
     * Account field filled by the account spinner; almost every request reads its text with spaces
     * removed, and requestService refuses to send anything while it is empty.
     */
    public TextInputLayout accountLayout;
    public TextInputEditText accountEdit;
    /**
     * The fields from here down to otp hold the values of the most recent card action. onAction
     * splits the "|" value into them, and addRequestParams reads them when that action's request
     * is built. A later action overwrites them, so only the latest action's values are kept.
     */
    public String cardNumber;
    public String maskedCardNumber;
    public String cardHolderName;
    public String tpin;
    public String blockAction;
    public String tokenExpiry;
    /**
     * Kept as text; the "CARD_ACTIVATE" action sets it from the fourth part of its value. When the
     * first activation step succeeds, Integer.valueOf turns it back into the list index of the
     * card to flip.
     */
    public String selectedIndex;
    public String newDebitPin;
    public String oldPin;
    public String newPin;
    /**
     * Either "RESET" or "CHAGEPIN". After the fraud-check request "frmAnalyzeSoapRequest" passes,
     * directly or through the query or challenge screen, this picks "debitCardPinSet" or
     * "debitCardPinChange".
     */
    public String pinAction = "";
    /**
     * Empty means card activation is at its first step, which sends CONFIRM_REQ "1" with an empty
     * TRAN_PIN and, on reply, flips the card to the OTP panel. A non-empty value means the final
     * step, CONFIRM_REQ "3", with the encrypted transaction PIN.
     */
    public String otp = "";

    /**
     * Both status fields take the raw "Y"/"N" passed by "SET_DOM_STATUS" and "SET_STATUS".
     * internationalStatus is sent as UPD_STATUS by "setIntStatus". Every bind and switch change
     * overwrites them, so with several cards they hold the last reported values.
     */
    public String domesticStatus = "";
    public String internationalStatus = "";
    /**
     * Taken from part 3 of the "CARD_TOKEN" or part 2 of the "CARD_SETTINGS" value. "getCarddtls"
     * can force it to "Y" when the reply's intFlg is "N", and the settings screen then gets the
     * opposite letter as INTERNATIONAL.
     */
    public String internationalFlag = "";
    public String contactlessFlag = "";
    public String tokenizedFlag = "";
    public String cardType = "";
    /**
     * Copied from the "CARD_TOKEN" value when that value has enough parts; the card parsing sets
     * both request flags to "N" when the server omits them, so they are never absent from that
     * value.
     */
    public String tokenizationReq = "";
    public String mandatesReq = "";

    public ServiceCallback callback;
    public int selectedPosition = -1;
    /**
     * Address parts from "getCustBasicdtls". Each is replaced only when its key is present and its
     * value is not the text "null", otherwise it keeps its previous value, starting at "". The
     * sovereign gold screen receives them, with city sent as CUST_ADDR3.
     */
    public String address1 = "";
    public String address2 = "";
    public String city = "";
    public String state = "";
    public String postalCode = "";
    /**
     * Names the flow waiting on "getCustBasicdtls": "SOVGOLDBOND" is set before that request in
     * onAction, and handleNextStep branches on it and on "VCARDREQ" once the reply arrives.
     */
    public String pendingAction = "";

    /**
     * The views from here down to convertButton belong to the single virtual card shown above the
     * list, separate from the list items. They are found in onViewCreated, and showCardView
     * attaches their click listeners.
     */
    public RelativeLayout frontView;
    public RelativeLayout backView;
    public LinearLayout cardSettingsLayout;
    public MaterialCardView cardDetailsCard;
    public TextView bankName;
    public TextView bankDetails;
    public TextView cardHolderText;
    public TextView cardNumberText;
    public TextView expiryText;
    public TextView cvvText;
    public ImageView cardTypeImage;
    public ImageView nfcImage;
    public ImageView convertCloseButton;
    public TextView cardTypeText;
    public LinearLayout convertLayout;
    public LinearLayout viewDetailsLayout;
    public MaterialCardView convertCard;
    public TextView convertTitleText;
    public TextView enterPinText;
    public TextView forgotPinText;
    public TextView viewDetailsLabel;
    public TextView convertLabel;
    public LinePinField pinField;
    public ImageView showPinImage;
    public AppCompatButton convertButton;

    /**
     * True while the virtual card's PIN field is masked; togglePinVisibility swaps the field's
     * input type and this flag together.
     */
    public boolean pinVisible = true;
    /**
     * Set to "CONVERT" by checkConvertBalance or to "VIEW_DTL" by showViewDetails before the PIN
     * panel opens; submitTpin uses it to choose between "virtualcardToPhysical" and
     * "validateMpin".
     */
    public String pinMode = "";
    /**
     * Filled by showCardView from the card list reply when CardFlag is "V". The card first shows
     * only the masked number. Full number, expiry and CVV appear in showCardDetails after the PIN
     * is validated, and "virtualcardToPhysical" sends the full number.
     */
    public String fullCardNumber = "";
    public String maskedDcNumber = "";
    public String cardExpiry = "";
    public String cardCvv = "";
    /**
     * Lowest balance allowed for converting the virtual card to a physical one. It stays "0.00"
     * unless the card list reply has minAmt, and it must stay a valid decimal string because
     * checkConvertBalance parses it with BigDecimal.
     */
    public String minBalance = "0.00";
    /**
     * Both come from the card list reply, default to "" when absent, and are only passed on to the
     * card settings screen as PAN_AVL and PAN_ERROR.
     */
    public String panAvailable = "";
    public String panError = "";
    /**
     * Set just before the investment screen starts. onResume sees it when the user comes back,
     * clears it, and sends "normalizeWMSSession" once.
     */
    public boolean normalizeRequired = false;

    /**
     * Binds each CardInfo2 in the shared list to a flip-card item and wires every control on both
     * sides. It performs no network work itself: validated input is sent to the fragment as
     * callback.onAction with a "|" joined value. One countdown timer and one handler serve all
     * items, so only one activation countdown runs at a time.
     */
    public static class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

        /**
         * One timer for the whole adapter; a bind that opens an activation panel cancels the
         * running one before starting a new 60 second count, and onDestroyView cancels it.
         */
        public CountDownTimer countDownTimer;
        /**
         * Created with the no-argument constructor, so it posts to the looper of the thread that
         * built the adapter (the main thread in onViewCreated). It carries the delayed task that
         * shows "resend OTP" again; that task is removed before a new countdown and when the view
         * is destroyed.
         */
        public Handler resendHandler = new Handler();
        /**
         * Same list object the fragment clears and fills, so the adapter never copies card data.
         */
        public final List<CardInfo2> cards;
        public ServiceCallback callback;
        /**
         * Starts as the activity passed in and is replaced by the parent's context in
         * onCreateViewHolder; dialogs and drawables are built from it.
         */
        public Context context;
        public Activity activity;

        /**
         * Looks up every view of one list item once and attaches a PinTextWatcher to each PIN
         * entry field. The adapter reaches the fields through the static accessors below instead
         * of reading them directly.
         */
        public static class CardViewHolder extends RecyclerView.ViewHolder {

            // Each flag tells whether the matching PIN field is currently masked
            public boolean resetPinVisible = true;
            public boolean managePinVisible = true;
            public boolean blockPinVisible = true;
            public boolean newPinVisible = true;
            public boolean hotlistPinVisible = true;
            public boolean confirmPinVisible = true;
            public boolean oldPinVisible = true;
            public boolean newDebitPinVisible = true;
            public boolean changePinVisible = true;

            public Context context;

            public EasyFlipView myEasyFlipView;
            public RelativeLayout frontView;
            public RelativeLayout backView;
            public RelativeLayout hotlist;
            public TextView bankName;
            public TextView bankDetails;
            public TextView cardNameText;
            public TextView cardNoText;
            public TextView cardExpText;
            public ImageView cardTypeImage;
            public ImageView nfcImage;
            public TextView cardTypeText;
            public TextView hotlistText;

            public LinearLayout setLayout;
            public LinearLayout changepinLayout;
            public LinearLayout usageLayout;
            public LinearLayout blockLayout;
            public LinearLayout activateLayout;

            public TextView resetPinLabel;
            public TextView changePinLabel;
            public TextView usageLabel;
            public TextView blockLabel;
            public TextView activateLabel;

            public MaterialCardView materialCardView;

            public LinearLayout interLayout;
            public LinearLayout domLayout;
            public TextView interLabel;
            public TextView interValue;
            public TextView domLabel;
            public TextView domValue;
            public TextView resetEnterPinLabel;

            public MaterialCardView materialCardViewbhotlist;
            public TextView hotlist_title;
            public TextView hotlist_enter_pin;
            public TextView hotlist_forgot_pin;
            public LinePinField hotlistmpinview;
            public ImageView showhotlistmpin;
            public AppCompatButton hotlist_button;

            public MaterialCardView materialCardViewblock;
            public TextView block_title;
            public TextView block_enter_pin;
            public TextView block_forgot_pin;
            public LinePinField block_mpinview;
            public ImageView showblockmpin;
            public AppCompatButton block_button;

            public MaterialCardView materialactivateCard;
            public TextView activate_title;
            public TextView activate_enter_pin;
            public TextView expiry_time;
            public TextView activate_enter_otp;
            public TextView activate_forgot_pin;
            public TextView lblresendotp;
            public LinePinField activate_otpview;
            public LinePinField activate_mpinview;
            public ImageView showactivatempin;
            public AppCompatButton activate_button;

            public MaterialCardView materialCardViewmanage;
            public TextView manage_title;
            public TextView manage_enter_pin;
            public TextView manage_forgot_pin;
            public LinePinField manage_mpinview;
            public ImageView showmanagempin;
            public AppCompatButton manage_button;
            public SwitchMaterial statusSwitch;
            public TextView lblstatus;
            public ImageView manageClose;
            public ImageView cardTypeImageManage;
            public RelativeLayout pinLayout;

            public SwitchMaterial domstatusSwitch;
            public TextView lbldomstatus;

            public MaterialCardView materialCardViewreset;
            public TextView body_title;
            public TextView body_newpin;
            public TextView body_confirmpin;
            public LinePinField body_newmpinview;
            public LinePinField body_confirmmpinview;
            public ImageView blockClose;
            public ImageView hotlistClose;
            public ImageView activateClose;
            public ImageView resetClose;
            public ImageView shownewpin;
            public ImageView showconfirmpin;
            public AppCompatButton reset_button;
            public TextView body_forgot_pin;
            public ImageView resetshowmpin;
            public LinePinField resetmpinview;

            public MaterialCardView materialCardViewChangepin;
            public TextView changepin_title;
            public TextView body_olddebitpin;
            public TextView body_newdebitpin;
            public TextView body_changeenterpin;
            public LinePinField body_olddebitmpinview;
            public LinePinField body_newdebitmpinview;
            public LinePinField body_changempinview;
            public ImageView showolddebitpin;
            public ImageView shownewdebitpin;
            public ImageView changeshowmpin;
            public AppCompatButton changepin_button;
            public TextView changepin_forgot_pin;
            public ImageView changepinClose;

            public CardViewHolder(View itemView) {
                super(itemView);

                // Kept for PinTextWatcher, which needs a Context to get the input method service
                // when it hides the keyboard.
                context = itemView.getContext();

                myEasyFlipView = itemView.findViewById(R.id.myEasyFlipView);
                frontView = itemView.findViewById(R.id.frontView);
                backView = itemView.findViewById(R.id.backView);
                hotlist = itemView.findViewById(R.id.hotlist);

                bankName = itemView.findViewById(R.id.bankname);
                bankDetails = itemView.findViewById(R.id.bankdetails);
                cardNameText = itemView.findViewById(R.id.cardname);
                cardNoText = itemView.findViewById(R.id.cardno);
                cardExpText = itemView.findViewById(R.id.cardexp);
                cardTypeImage = itemView.findViewById(R.id.cardtype);
                nfcImage = itemView.findViewById(R.id.nfc);
                cardTypeText = itemView.findViewById(R.id.txtcardtype);
                hotlistText = itemView.findViewById(R.id.txthotlist);

                setLayout = itemView.findViewById(R.id.setLayout);
                changepinLayout = itemView.findViewById(R.id.changepinLayout);
                usageLayout = itemView.findViewById(R.id.musageLayout);
                blockLayout = itemView.findViewById(R.id.blockLayout);
                activateLayout = itemView.findViewById(R.id.activateLayout);

                resetPinLabel = itemView.findViewById(R.id.lblreset_pin);
                changePinLabel = itemView.findViewById(R.id.lblchange_pin);
                usageLabel = itemView.findViewById(R.id.lblmusage);
                blockLabel = itemView.findViewById(R.id.lblblock);
                activateLabel = itemView.findViewById(R.id.lblactivate);

                materialCardView = itemView.findViewById(R.id.materialCardView);
                interLayout = itemView.findViewById(R.id.interLay);
                // Both limit rows start hidden; onBindViewHolder hides the international row again
                // on each bind and never shows either one.
                interLayout.setVisibility(View.GONE);
                domLayout = itemView.findViewById(R.id.domLay);
                domLayout.setVisibility(View.GONE);
                interLabel = itemView.findViewById(R.id.interlbl);
                interValue = itemView.findViewById(R.id.interval);
                domLabel = itemView.findViewById(R.id.domlbl);
                domValue = itemView.findViewById(R.id.domval);
                resetEnterPinLabel = itemView.findViewById(R.id.lblresetenterpin);

                materialCardViewbhotlist = itemView.findViewById(R.id.materialCardViewbhotlist);
                hotlist_title = itemView.findViewById(R.id.lblhotlistTitle);
                hotlist_enter_pin = itemView.findViewById(R.id.lblenterhotlistpin);
                hotlist_forgot_pin = itemView.findViewById(R.id.lblforgothotlistmpin);
                hotlistmpinview = itemView.findViewById(R.id.mpinHotlistView);
                // Each PIN field gets its own watcher holding that field, and the watcher's switch
                // on the field's id decides the focus move for it.
                hotlistmpinview.addTextChangedListener(new PinTextWatcher(hotlistmpinview));
                showhotlistmpin = itemView.findViewById(R.id.showmhotlistpin);
                hotlist_button = itemView.findViewById(R.id.hotlist_button);

                materialCardViewblock = itemView.findViewById(R.id.materialCardViewblock);
                block_title = itemView.findViewById(R.id.lblblockTitle);
                block_enter_pin = itemView.findViewById(R.id.lblenterpin);
                block_forgot_pin = itemView.findViewById(R.id.lblforgotmpin);
                block_mpinview = itemView.findViewById(R.id.mpinView);
                block_mpinview.addTextChangedListener(new PinTextWatcher(block_mpinview));
                showblockmpin = itemView.findViewById(R.id.showmpin);
                block_button = itemView.findViewById(R.id.block_button);

                materialactivateCard = itemView.findViewById(R.id.materialactivateCard);
                activate_title = itemView.findViewById(R.id.lblactivateTitle);
                activate_enter_pin = itemView.findViewById(R.id.lblenterpinactivate);
                expiry_time = itemView.findViewById(R.id.expiryTime);
                activate_enter_otp = itemView.findViewById(R.id.lblenterotpactivate);
                activate_forgot_pin = itemView.findViewById(R.id.lblforgotmpinactivate);
                lblresendotp = itemView.findViewById(R.id.lblresendotp);
                activate_otpview = itemView.findViewById(R.id.otpactivate);
                activate_otpview.addTextChangedListener(new PinTextWatcher(activate_otpview));

                activate_mpinview = itemView.findViewById(R.id.mpinViewactivate);
                activate_mpinview.addTextChangedListener(new PinTextWatcher(activate_mpinview));
                showactivatempin = itemView.findViewById(R.id.showmpinactivate);
                activate_button = itemView.findViewById(R.id.activate_button);

                materialCardViewmanage = itemView.findViewById(R.id.materialCardViewmanage);
                manage_title = itemView.findViewById(R.id.lblmanageTitle);
                manage_enter_pin = itemView.findViewById(R.id.lblenterpinmanage);
                manage_forgot_pin = itemView.findViewById(R.id.lblforgotmpinmanage);
                manage_mpinview = itemView.findViewById(R.id.mpinViewmanage);
                manage_mpinview.addTextChangedListener(new PinTextWatcher(manage_mpinview));
                showmanagempin = itemView.findViewById(R.id.showmpinmanage);
                manage_button = itemView.findViewById(R.id.manage_button);
                // The manage panel's PIN row, its labels and the submit button start invisible.
                // onIntStatusChanged and onDomStatusChanged show them only after a switch is
                // moved, so the PIN is asked for only once there is a change to submit.
                manage_button.setVisibility(View.INVISIBLE);
                statusSwitch = itemView.findViewById(R.id.statusSwitch);
                lblstatus = itemView.findViewById(R.id.lblstatus);
                manageClose = itemView.findViewById(R.id.manageClose);
                cardTypeImageManage = itemView.findViewById(R.id.cardtypemanage);
                pinLayout = itemView.findViewById(R.id.pinLayout);
                pinLayout.setVisibility(View.INVISIBLE);
                manage_enter_pin.setVisibility(View.INVISIBLE);
                manage_forgot_pin.setVisibility(View.INVISIBLE);

                domstatusSwitch = itemView.findViewById(R.id.domstatusSwitch);
                lbldomstatus = itemView.findViewById(R.id.lbldomstatus);

                materialCardViewreset = itemView.findViewById(R.id.materialCardViewreset);
                body_title = itemView.findViewById(R.id.lblresetTitle);
                body_newpin = itemView.findViewById(R.id.lblnewpin);
                body_confirmpin = itemView.findViewById(R.id.lblconfirmpin);

                body_newmpinview = itemView.findViewById(R.id.newmpinView);
                body_newmpinview.addTextChangedListener(new PinTextWatcher(body_newmpinview));
                body_confirmmpinview = itemView.findViewById(R.id.confirmmpinView);
                body_confirmmpinview.addTextChangedListener(new PinTextWatcher(body_confirmmpinview));
                blockClose = itemView.findViewById(R.id.blockClose);
                hotlistClose = itemView.findViewById(R.id.hotlistClose);
                activateClose = itemView.findViewById(R.id.activateClose);
                resetClose = itemView.findViewById(R.id.resetClose);
                shownewpin = itemView.findViewById(R.id.shownewmpin);
                showconfirmpin = itemView.findViewById(R.id.showconfirmmpin);
                reset_button = itemView.findViewById(R.id.reset_button);
                body_forgot_pin = itemView.findViewById(R.id.lblresetforgotmpin);
                resetshowmpin = itemView.findViewById(R.id.resetshowmpin);
                resetmpinview = itemView.findViewById(R.id.resetmpinView);
                resetmpinview.addTextChangedListener(new PinTextWatcher(resetmpinview));

                materialCardViewChangepin = itemView.findViewById(R.id.materialCardViewChangepin);
                changepin_title = itemView.findViewById(R.id.lblchangepinTitle);
                body_olddebitpin = itemView.findViewById(R.id.lblolddebitpin);
                body_newdebitpin = itemView.findViewById(R.id.lblnewdebitpin);
                body_changeenterpin = itemView.findViewById(R.id.lblchangeenterpin);
                body_olddebitmpinview = itemView.findViewById(R.id.olddebitView);
                body_olddebitmpinview.addTextChangedListener(new PinTextWatcher(body_olddebitmpinview));
                body_newdebitmpinview = itemView.findViewById(R.id.newdebitpinView);
                body_newdebitmpinview.addTextChangedListener(new PinTextWatcher(body_newdebitmpinview));
                body_changempinview = itemView.findViewById(R.id.changempinView);
                body_changempinview.addTextChangedListener(new PinTextWatcher(body_changempinview));
                showolddebitpin = itemView.findViewById(R.id.showolddebitpin);
                shownewdebitpin = itemView.findViewById(R.id.shownewdebitpin);
                changeshowmpin = itemView.findViewById(R.id.changeshowmpin);
                changepin_button = itemView.findViewById(R.id.changepin_button);
                changepin_forgot_pin = itemView.findViewById(R.id.lblchangeforgotmpin);
                changepinClose = itemView.findViewById(R.id.changepinClose);

            }

            /**
             * The static accessors from here on take the holder explicitly and only return one of
             * its fields; the adapter uses them everywhere instead of touching holder fields
             * directly.
             */
            public static TextView getInterValue(CardViewHolder holder) {
                return holder.interValue;
            }

            public static LinePinField getChangePinField(CardViewHolder holder) {
                return holder.body_changempinview;
            }

            public static TextView getDomLabel(CardViewHolder holder) {
                return holder.domLabel;
            }

            public static AppCompatButton getChangePinButton(CardViewHolder holder) {
                return holder.changepin_button;
            }

            public static TextView getDomValue(CardViewHolder holder) {
                return holder.domValue;
            }

            public static TextView getChangeForgotPinLabel(CardViewHolder holder) {
                return holder.changepin_forgot_pin;
            }

            public static LinearLayout getInterLayout(CardViewHolder holder) {
                return holder.interLayout;
            }

            public static ImageView getCardTypeImage(CardViewHolder holder) {
                return holder.cardTypeImage;
            }

            public static MaterialCardView getHotlistCard(CardViewHolder holder) {
                return holder.materialCardViewbhotlist;
            }

            public static TextView getCardNameText(CardViewHolder holder) {
                return holder.cardNameText;
            }

            public static TextView getHotlistTitle(CardViewHolder holder) {
                return holder.hotlist_title;
            }

            public static ImageView getManageCardTypeImage(CardViewHolder holder) {
                return holder.cardTypeImageManage;
            }

            public static TextView getEnterHotlistPinLabel(CardViewHolder holder) {
                return holder.hotlist_enter_pin;
            }

            public static ImageView getNfcImage(CardViewHolder holder) {
                return holder.nfcImage;
            }

            public static TextView getForgotHotlistPinLabel(CardViewHolder holder) {
                return holder.hotlist_forgot_pin;
            }

            public static TextView getCardTypeText(CardViewHolder holder) {
                return holder.cardTypeText;
            }

            public static LinePinField getHotlistPinField(CardViewHolder holder) {
                return holder.hotlistmpinview;
            }

            public static LinearLayout getSetLayout(CardViewHolder holder) {
                return holder.setLayout;
            }

            public static AppCompatButton getHotlistButton(CardViewHolder holder) {
                return holder.hotlist_button;
            }

            public static LinearLayout getChangePinLayout(CardViewHolder holder) {
                return holder.changepinLayout;
            }

            public static MaterialCardView getBlockCard(CardViewHolder holder) {
                return holder.materialCardViewblock;
            }

            public static RelativeLayout getHotlistLayout(CardViewHolder holder) {
                return holder.hotlist;
            }

            public static TextView getBlockTitle(CardViewHolder holder) {
                return holder.block_title;
            }

            public static LinearLayout getBlockLayout(CardViewHolder holder) {
                return holder.blockLayout;
            }

            public static TextView getEnterBlockPinLabel(CardViewHolder holder) {
                return holder.block_enter_pin;
            }

            public static MaterialCardView getManageCard(CardViewHolder holder) {
                return holder.materialCardViewmanage;
            }

            public static TextView getForgotBlockPinLabel(CardViewHolder holder) {
                return holder.block_forgot_pin;
            }

            public static MaterialCardView getCardView(CardViewHolder holder) {
                return holder.materialCardView;
            }

            public static LinePinField getBlockPinField(CardViewHolder holder) {
                return holder.block_mpinview;
            }

            public static LinePinField getResetPinField(CardViewHolder holder) {
                return holder.resetmpinview;
            }

            public static AppCompatButton getBlockButton(CardViewHolder holder) {
                return holder.block_button;
            }

            public static TextView getCardNoText(CardViewHolder holder) {
                return holder.cardNoText;
            }

            public static MaterialCardView getActivateCard(CardViewHolder holder) {
                return holder.materialactivateCard;
            }

            public static LinearLayout getActivateLayout(CardViewHolder holder) {
                return holder.activateLayout;
            }

            public static TextView getActivateTitle(CardViewHolder holder) {
                return holder.activate_title;
            }

            public static LinearLayout getUsageLayout(CardViewHolder holder) {
                return holder.usageLayout;
            }

            public static TextView getEnterActivatePinLabel(CardViewHolder holder) {
                return holder.activate_enter_pin;
            }

            public static ImageView getResetShowPin(CardViewHolder holder) {
                return holder.resetshowmpin;
            }

            public static TextView getExpiryTimeText(CardViewHolder holder) {
                return holder.expiry_time;
            }

            public static ImageView getShowManagePin(CardViewHolder holder) {
                return holder.showmanagempin;
            }

            public static TextView getEnterOtpActivateLabel(CardViewHolder holder) {
                return holder.activate_enter_otp;
            }

            public static ImageView getShowBlockPin(CardViewHolder holder) {
                return holder.showblockmpin;
            }

            public static TextView getForgotActivatePinLabel(CardViewHolder holder) {
                return holder.activate_forgot_pin;
            }

            public static ImageView getShowHotlistPin(CardViewHolder holder) {
                return holder.showhotlistmpin;
            }

            public static TextView getResendOtpText(CardViewHolder holder) {
                return holder.lblresendotp;
            }

            public static ImageView getShowNewPin(CardViewHolder holder) {
                return holder.shownewpin;
            }

            public static TextView getHotlistText(CardViewHolder holder) {
                return holder.hotlistText;
            }

            public static ImageView getShowConfirmPin(CardViewHolder holder) {
                return holder.showconfirmpin;
            }

            public static LinePinField getActivatePinField(CardViewHolder holder) {
                return holder.activate_mpinview;
            }

            public static ImageView getShowOldDebitPin(CardViewHolder holder) {
                return holder.showolddebitpin;
            }

            public static AppCompatButton getActivateButton(CardViewHolder holder) {
                return holder.activate_button;
            }

            public static ImageView getShowNewDebitPin(CardViewHolder holder) {
                return holder.shownewdebitpin;
            }

            public static TextView getResetPinLabel(CardViewHolder holder) {
                return holder.resetPinLabel;
            }

            public static TextView getManageTitle(CardViewHolder holder) {
                return holder.manage_title;
            }

            public static TextView getCardExpText(CardViewHolder holder) {
                return holder.cardExpText;
            }

            public static RelativeLayout getPinLayout(CardViewHolder holder) {
                return holder.pinLayout;
            }

            public static TextView getEnterManagePinLabel(CardViewHolder holder) {
                return holder.manage_enter_pin;
            }

            public static ImageView getChangeShowPin(CardViewHolder holder) {
                return holder.changeshowmpin;
            }

            public static boolean isChangePinVisible(CardViewHolder holder) {
                return holder.changePinVisible;
            }

            public static TextView getForgotManagePinLabel(CardViewHolder holder) {
                return holder.manage_forgot_pin;
            }

            public static ImageView getManageClose(CardViewHolder holder) {
                return holder.manageClose;
            }

            /**
             * The static setters store the flag and return the same value, so a caller can pass
             * toggleEye's result straight through in one expression.
             */
            public static boolean setChangePinVisible(CardViewHolder holder, boolean visible) {
                holder.changePinVisible = visible;
                return visible;
            }

            public static LinePinField getManagePinField(CardViewHolder holder) {
                return holder.manage_mpinview;
            }

            public static ImageView getActivateClose(CardViewHolder holder) {
                return holder.activateClose;
            }

            public static boolean isNewDebitPinVisible(CardViewHolder holder) {
                return holder.newDebitPinVisible;
            }

            public static AppCompatButton getManageButton(CardViewHolder holder) {
                return holder.manage_button;
            }

            public static ImageView getHotlistClose(CardViewHolder holder) {
                return holder.hotlistClose;
            }

            public static boolean setNewDebitPinVisible(CardViewHolder holder, boolean visible) {
                holder.newDebitPinVisible = visible;
                return visible;
            }

            public static SwitchMaterial getIntStatusSwitch(CardViewHolder holder) {
                return holder.statusSwitch;
            }

            public static ImageView getBlockClose(CardViewHolder holder) {
                return holder.blockClose;
            }

            public static boolean isOldPinVisible(CardViewHolder holder) {
                return holder.oldPinVisible;
            }

            public static SwitchMaterial getDomStatusSwitch(CardViewHolder holder) {
                return holder.domstatusSwitch;
            }

            public static ImageView getChangePinClose(CardViewHolder holder) {
                return holder.changepinClose;
            }

            public static boolean setOldPinVisible(CardViewHolder holder, boolean visible) {
                holder.oldPinVisible = visible;
                return visible;
            }

            public static TextView getStatusLabel(CardViewHolder holder) {
                return holder.lblstatus;
            }

            public static ImageView getResetClose(CardViewHolder holder) {
                return holder.resetClose;
            }

            public static boolean isConfirmPinVisible(CardViewHolder holder) {
                return holder.confirmPinVisible;
            }

            public static TextView getBankName(CardViewHolder holder) {
                return holder.bankName;
            }

            public static Context getContext(CardViewHolder holder) {
                return holder.context;
            }

            public static boolean setConfirmPinVisible(CardViewHolder holder, boolean visible) {
                holder.confirmPinVisible = visible;
                return visible;
            }

            public static TextView getDomStatusLabel(CardViewHolder holder) {
                return holder.lbldomstatus;
            }

            public static LinePinField getOtpField(CardViewHolder holder) {
                return holder.activate_otpview;
            }

            public static boolean isNewPinVisible(CardViewHolder holder) {
                return holder.newPinVisible;
            }

            public static MaterialCardView getResetCard(CardViewHolder holder) {
                return holder.materialCardViewreset;
            }

            public static boolean setNewPinVisible(CardViewHolder holder, boolean visible) {
                holder.newPinVisible = visible;
                return visible;
            }

            public static TextView getResetTitle(CardViewHolder holder) {
                return holder.body_title;
            }

            public static boolean isHotlistPinVisible(CardViewHolder holder) {
                return holder.hotlistPinVisible;
            }

            public static TextView getNewPinLabel(CardViewHolder holder) {
                return holder.body_newpin;
            }

            public static boolean setHotlistPinVisible(CardViewHolder holder, boolean visible) {
                holder.hotlistPinVisible = visible;
                return visible;
            }

            public static TextView getConfirmPinLabel(CardViewHolder holder) {
                return holder.body_confirmpin;
            }

            public static boolean isBlockPinVisible(CardViewHolder holder) {
                return holder.blockPinVisible;
            }

            public static LinePinField getNewPinField(CardViewHolder holder) {
                return holder.body_newmpinview;
            }

            public static boolean setBlockPinVisible(CardViewHolder holder, boolean visible) {
                holder.blockPinVisible = visible;
                return visible;
            }

            public static LinePinField getConfirmPinField(CardViewHolder holder) {
                return holder.body_confirmmpinview;
            }

            public static boolean isManagePinVisible(CardViewHolder holder) {
                return holder.managePinVisible;
            }

            public static AppCompatButton getResetButton(CardViewHolder holder) {
                return holder.reset_button;
            }

            public static boolean setManagePinVisible(CardViewHolder holder, boolean visible) {
                holder.managePinVisible = visible;
                return visible;
            }

            public static TextView getResetForgotPinLabel(CardViewHolder holder) {
                return holder.body_forgot_pin;
            }

            public static boolean isResetPinVisible(CardViewHolder holder) {
                return holder.resetPinVisible;
            }

            public static MaterialCardView getChangePinCard(CardViewHolder holder) {
                return holder.materialCardViewChangepin;
            }

            public static boolean setResetPinVisible(CardViewHolder holder, boolean visible) {
                holder.resetPinVisible = visible;
                return visible;
            }

            public static TextView getBankDetails(CardViewHolder holder) {
                return holder.bankDetails;
            }

            public static TextView getChangePinLabel(CardViewHolder holder) {
                return holder.changePinLabel;
            }

            public static TextView getChangePinTitle(CardViewHolder holder) {
                return holder.changepin_title;
            }

            public static TextView getUsageLabel(CardViewHolder holder) {
                return holder.usageLabel;
            }

            public static TextView getOldPinLabel(CardViewHolder holder) {
                return holder.body_olddebitpin;
            }

            public static TextView getBlockLabel(CardViewHolder holder) {
                return holder.blockLabel;
            }

            public static TextView getNewDebitPinLabel(CardViewHolder holder) {
                return holder.body_newdebitpin;
            }

            public static TextView getActivateLabel(CardViewHolder holder) {
                return holder.activateLabel;
            }

            public static TextView getChangeEnterPinLabel(CardViewHolder holder) {
                return holder.body_changeenterpin;
            }

            public static TextView getResetEnterPinLabel(CardViewHolder holder) {
                return holder.resetEnterPinLabel;
            }

            public static LinePinField getOldPinField(CardViewHolder holder) {
                return holder.body_olddebitmpinview;
            }

            public static TextView getInterLabel(CardViewHolder holder) {
                return holder.interLabel;
            }

            public static LinePinField getNewDebitPinField(CardViewHolder holder) {
                return holder.body_newdebitmpinview;
            }

            // Moves focus to the next PIN field or hides the keyboard once a field is complete
            public class PinTextWatcher implements TextWatcher {

                /**
                 * The field this watcher was attached to; its id, not the edited text, picks the
                 * branch in onTextChanged.
                 */
                public View view;

                public PinTextWatcher(View view) {
                    this.view = view;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Six-digit fields (the transaction PIN fields and the OTP) hide the keyboard,
                    // or for the OTP move on, when their sixth digit is typed. Four-digit card PIN
                    // fields pass focus to the next field in their form while that field still has
                    // fewer than 4 digits, and otherwise hide the keyboard. For example, typing
                    // the 4th digit of the new PIN with the confirm field empty moves focus to the
                    // confirm field.
                    switch (view.getId()) {
                        case R.id.changempinView:
                            if (String.valueOf(body_changempinview.getText()).length() == 6) {
                                hideKeyboard(context, body_changempinview);
                            }
                            break;
                        case R.id.confirmmpinView:
                            if (String.valueOf(body_confirmmpinview.getText()).length() == 4) {
                                // Once the confirm PIN is complete, focus goes to the reset form's
                                // transaction PIN field, the last field in that form, unless it
                                // already holds 4 or more characters.
                                if (String.valueOf(resetmpinview.getText()).length() < 4) {
                                    resetmpinview.requestFocus();
                                } else {
                                    hideKeyboard(context, resetmpinview);
                                }
                            }
                            break;
                        case R.id.mpinHotlistView:
                            if (String.valueOf(hotlistmpinview.getText()).length() == 6) {
                                hideKeyboard(context, hotlistmpinview);
                            }
                            break;
                        case R.id.mpinView:
                            if (String.valueOf(block_mpinview.getText()).length() == 6) {
                                hideKeyboard(context, block_mpinview);
                            }
                            break;
                        case R.id.mpinViewactivate:
                            if (String.valueOf(activate_mpinview.getText()).length() == 6) {
                                hideKeyboard(context, activate_mpinview);
                            }
                            break;
                        case R.id.mpinViewmanage:
                            if (String.valueOf(manage_mpinview.getText()).length() == 4) {
                                hideKeyboard(context, manage_mpinview);
                            }
                            break;
                        case R.id.newdebitpinView:
                            if (String.valueOf(body_newdebitmpinview.getText()).length() == 4) {
                                if (String.valueOf(body_changempinview.getText()).length() < 4) {
                                    body_changempinview.requestFocus();
                                } else {
                                    hideKeyboard(context, body_changempinview);
                                }
                            }
                            break;
                        case R.id.newmpinView:
                            if (String.valueOf(body_newmpinview.getText()).length() == 4) {
                                if (String.valueOf(body_confirmmpinview.getText()).length() < 4) {
                                    body_confirmmpinview.requestFocus();
                                } else {
                                    hideKeyboard(context, body_confirmmpinview);
                                }
                            }
                            break;
                        case R.id.olddebitView:
                            if (String.valueOf(body_olddebitmpinview.getText()).length() == 4) {
                                if (String.valueOf(body_newdebitmpinview.getText()).length() < 4) {
                                    body_newdebitmpinview.requestFocus();
                                } else {
                                    hideKeyboard(context, body_newdebitmpinview);
                                }
                            }
                            break;
                        // A complete OTP moves focus to the activation PIN field instead of hiding
                        // the keyboard, because the user still has to type the PIN.
                        case R.id.otpactivate:
                            if (String.valueOf(activate_otpview.getText()).length() == 6) {
                                activate_mpinview.requestFocus();
                            }
                            break;
                        case R.id.resetmpinView:
                            if (String.valueOf(resetmpinview.getText()).length() == 6) {
                                hideKeyboard(context, resetmpinview);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            }
        }

        /**
         * Keeps the list by reference; the callback receives every action the adapter raises, and
         * the activity is used to post dialogs to the UI thread and read string resources.
         */
        public CardAdapter(List<CardInfo2> cards, ServiceCallback callback, Context context, Activity activity) {
            this.cards = cards;
            this.callback = callback;
            this.context = context;
            this.activity = activity;
        }

        /**
         * Static so PinTextWatcher can call it from inside the holder. It uses the given view's
         * window token, so the view must be attached to a window for the call to hide anything.
         */
        public static void hideKeyboard(Context mContext, View view) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        /**
         * Position comes from the tag set on the switch in onBindViewHolder. The new state is
         * compared with the card's saved status: "Y" and checked, or "N" and unchecked, means
         * nothing changed, so the PIN row and button stay hidden; any other pair shows them. For
         * example, a card saved as "N" switched on shows the PIN row and reports SET_STATUS "Y".
         * statusUpdated is cleared first so the next bind resyncs from card data.
         */
        private void onIntStatusChanged(final CardViewHolder holder, CompoundButton v1, boolean isChecked) {
            statusUpdated = false;
            int position = (Integer) v1.getTag();
            String previousStatus = cards.get(position).getIntStatus();
            if (previousStatus.equalsIgnoreCase("Y") && isChecked) {
                CardViewHolder.getPinLayout(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getEnterManagePinLabel(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getForgotManagePinLabel(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getManageButton(holder).setVisibility(View.INVISIBLE);
            } else if (previousStatus.equalsIgnoreCase("N") && !isChecked) {
                CardViewHolder.getPinLayout(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getEnterManagePinLabel(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getForgotManagePinLabel(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getManageButton(holder).setVisibility(View.INVISIBLE);
            } else {
                CardViewHolder.getPinLayout(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getEnterManagePinLabel(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getForgotManagePinLabel(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getManageButton(holder).setVisibility(View.VISIBLE);
            }
            if (isClickAllowed()) {

                if (isChecked) {
                    callback.onAction("SET_STATUS", "Y");
                } else {
                    // The switch is already unchecked in this branch, so setChecked(false) changes
                    // nothing and does not call the listener again; the fragment then stores "N"
                    // as the pending status.
                    CardViewHolder.getIntStatusSwitch(holder).setChecked(false);
                    callback.onAction("SET_STATUS", "N");
                }
            }
        }

        /**
         * Unlike the international switch, this one is not compared with the saved domestic flag:
         * any change shows the PIN row and button and reports the new "Y" or "N" as
         * SET_DOM_STATUS.
         */
        private void onDomStatusChanged(final CardViewHolder holder, CompoundButton v1, boolean isChecked) {
            CardViewHolder.getPinLayout(holder).setVisibility(View.VISIBLE);
            CardViewHolder.getEnterManagePinLabel(holder).setVisibility(View.VISIBLE);
            CardViewHolder.getForgotManagePinLabel(holder).setVisibility(View.VISIBLE);
            CardViewHolder.getManageButton(holder).setVisibility(View.VISIBLE);
            if (isClickAllowed()) {
                if (isChecked) {
                    callback.onAction("SET_DOM_STATUS", "Y");
                } else {
                    CardViewHolder.getDomStatusSwitch(holder).setChecked(false);
                    callback.onAction("SET_DOM_STATUS", "N");
                }
            }
        }

        /**
         * Each PIN field's eye toggle follows this pattern: the current mask flag, eye icon and
         * field go to toggleEye, and the flag it returns is stored back on the holder so the next
         * tap flips the other way.
         */
        private void toggleManagePinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setManagePinVisible(holder, toggleEye(CardViewHolder.isManagePinVisible(holder), CardViewHolder.getShowManagePin(holder), CardViewHolder.getManagePinField(holder)));
            }
        }

        private void toggleBlockPinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setBlockPinVisible(holder, toggleEye(CardViewHolder.isBlockPinVisible(holder), CardViewHolder.getShowBlockPin(holder), CardViewHolder.getBlockPinField(holder)));
            }
        }

        private void toggleHotlistPinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setHotlistPinVisible(holder, toggleEye(CardViewHolder.isHotlistPinVisible(holder), CardViewHolder.getShowHotlistPin(holder), CardViewHolder.getHotlistPinField(holder)));

            }
        }

        private void toggleNewPinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setNewPinVisible(holder, toggleEye(CardViewHolder.isNewPinVisible(holder), CardViewHolder.getShowNewPin(holder), CardViewHolder.getNewPinField(holder)));

            }
        }

        private void toggleConfirmPinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setConfirmPinVisible(holder, toggleEye(CardViewHolder.isConfirmPinVisible(holder), CardViewHolder.getShowConfirmPin(holder), CardViewHolder.getConfirmPinField(holder)));
            }
        }

        private void toggleOldPinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setOldPinVisible(holder, toggleEye(CardViewHolder.isOldPinVisible(holder), CardViewHolder.getShowOldDebitPin(holder), CardViewHolder.getOldPinField(holder)));

            }
        }

        private void toggleNewDebitPinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setNewDebitPinVisible(holder, toggleEye(CardViewHolder.isNewDebitPinVisible(holder), CardViewHolder.getShowNewDebitPin(holder), CardViewHolder.getNewDebitPinField(holder)));

            }
        }

        private void toggleChangePinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setChangePinVisible(holder, toggleEye(CardViewHolder.isChangePinVisible(holder), CardViewHolder.getChangeShowPin(holder), CardViewHolder.getChangePinField(holder)));

            }
        }

        /**
         * Checks run in a fixed order and stop at the first failure, which shows a dialog that
         * refocuses the failing field: new PIN present and at least 4 digits, confirm PIN present
         * and at least 4, both equal, then transaction PIN present and at least 6. On success it
         * sends "RESET" with "dcNum|newPin|tpin", for example "D1|1234|654321", which the fragment
         * splits into cardNumber, newDebitPin and tpin.
         */
        private void submitReset(final CardViewHolder holder, View v1) {
            // Position comes from the reset button's tag set at bind time, so it indexes the same
            // card that was bound to this holder.
            int position = (Integer) v1.getTag();
            if (isClickAllowed()) {
                if (String.valueOf(CardViewHolder.getNewPinField(holder).getText()).equalsIgnoreCase("")) {
                    showPinError("Please enter your New PIN", CardViewHolder.getNewPinField(holder));
                } else {
                    if (String.valueOf(CardViewHolder.getNewPinField(holder).getText()).length() < 4) {
                        showPinError("Invalid New PIN", CardViewHolder.getNewPinField(holder));
                    } else {
                        if (String.valueOf(CardViewHolder.getConfirmPinField(holder).getText()).equalsIgnoreCase("")) {
                            showPinError("Please enter your Confirm PIN", CardViewHolder.getConfirmPinField(holder));
                        } else {
                            if (String.valueOf(CardViewHolder.getConfirmPinField(holder).getText()).length() < 4) {
                                showPinError("Invalid Confirm PIN", CardViewHolder.getConfirmPinField(holder));
                            } else {
                                if (!String.valueOf(CardViewHolder.getNewPinField(holder).getText()).equalsIgnoreCase(String.valueOf(CardViewHolder.getConfirmPinField(holder).getText()))) {
                                    showPinError("New PIN & Confirm PIN should be same", CardViewHolder.getConfirmPinField(holder));
                                } else {
                                    if (String.valueOf(CardViewHolder.getResetPinField(holder).getText()).equalsIgnoreCase("")) {
                                        showPinError("Please enter your TPIN", CardViewHolder.getResetPinField(holder));
                                    } else {
                                        if (String.valueOf(CardViewHolder.getResetPinField(holder).getText()).length() < 6) {
                                            showPinError("Invalid TPIN", CardViewHolder.getResetPinField(holder));
                                        } else {
                                            callback.onAction("RESET", cards.get(position).getDcNum() + "|" + CardViewHolder.getNewPinField(holder).getText().toString() + "|" + CardViewHolder.getResetPinField(holder).getText().toString());
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        /**
         * Same stop-at-first-failure order as submitReset: old PIN at least 4 digits, new PIN at
         * least 4 digits and different from the old one, then transaction PIN at least 6. It sends
         * "CHANGE_PIN" with four parts, "dcNum|old|new|tpin", which the fragment maps to
         * cardNumber, oldPin, newPin and tpin in that order.
         */
        private void submitChangePin(final CardViewHolder holder, View v1) {
            int position = (Integer) v1.getTag();
            if (isClickAllowed()) {
                if (String.valueOf(CardViewHolder.getOldPinField(holder).getText()).equalsIgnoreCase("")) {
                    showPinError("Please enter your Old PIN", CardViewHolder.getOldPinField(holder));
                } else {
                    if (String.valueOf(CardViewHolder.getOldPinField(holder).getText()).length() < 4) {
                        showPinError("Invalid Old PIN", CardViewHolder.getOldPinField(holder));
                    } else {
                        if (String.valueOf(CardViewHolder.getNewDebitPinField(holder).getText()).equalsIgnoreCase("")) {
                            showPinError("Please enter your New PIN", CardViewHolder.getNewDebitPinField(holder));
                        } else {
                            if (String.valueOf(CardViewHolder.getNewDebitPinField(holder).getText()).length() < 4) {
                                showPinError("Invalid New PIN", CardViewHolder.getNewDebitPinField(holder));
                            } else {
                                if (String.valueOf(CardViewHolder.getOldPinField(holder).getText()).equalsIgnoreCase(String.valueOf(CardViewHolder.getNewDebitPinField(holder).getText()))) {
                                    showPinError("Old PIN & New PIN cannot be same", CardViewHolder.getNewDebitPinField(holder));
                                } else {
                                    if (String.valueOf(CardViewHolder.getChangePinField(holder).getText()).equalsIgnoreCase("")) {
                                        showPinError("Please enter your TPIN", CardViewHolder.getChangePinField(holder));
                                    } else {
                                        if (String.valueOf(CardViewHolder.getChangePinField(holder).getText()).length() < 6) {
                                            showPinError("Invalid TPIN", CardViewHolder.getChangePinField(holder));
                                        } else {
                                            callback.onAction("CHANGE_PIN", cards.get(position).getDcNum() + "|" + CardViewHolder.getOldPinField(holder).getText().toString() + "|" + CardViewHolder.getNewDebitPinField(holder).getText().toString() + "|" + CardViewHolder.getChangePinField(holder).getText().toString());
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        /**
         * Carries no card data; the fragment answers "RESEND_OTP" by calling the base class
         * requestService directly, skipping its own empty-account check.
         */
        private void resendOtp(View v1) {
            callback.onAction("RESEND_OTP", "");
        }

        /**
         * Requires at least 6 digits in the manage PIN field and sends "MANAGE" with "dcNum|pin".
         * The fragment then sends "setIntStatus" with the international status most recently
         * reported by the switches.
         */
        private void submitManage(final CardViewHolder holder, View v1) {
            int position = (Integer) v1.getTag();
            if (isClickAllowed()) {
                if (String.valueOf(CardViewHolder.getManagePinField(holder).getText()).equalsIgnoreCase("")) {
                    showPinError("Please enter your MPIN", CardViewHolder.getManagePinField(holder));
                } else {
                    if (String.valueOf(CardViewHolder.getManagePinField(holder).getText()).length() < 6) {
                        showPinError("Invalid MPIN", CardViewHolder.getManagePinField(holder));
                    } else {
                        callback.onAction("MANAGE", cards.get(position).getDcNum() + "|" + CardViewHolder.getManagePinField(holder).getText().toString());
                    }
                }
            }
        }

        /**
         * Attached to the manage panel's close icon. It hides the confirm controls, flips the item
         * back and shows only the front card. It also puts the international switch back to the
         * saved status and clears the PIN. flippedCount is not touched here.
         */
        private void showManagePanel(final CardViewHolder holder, View v1) {
            int position = (Integer) v1.getTag();
            if (isClickAllowed()) {
                CardViewHolder.getPinLayout(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getEnterManagePinLabel(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getForgotManagePinLabel(holder).setVisibility(View.INVISIBLE);
                CardViewHolder.getManageButton(holder).setVisibility(View.INVISIBLE);
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);
                // Putting the switch back to the saved state fires onIntStatusChanged only if the
                // state actually changes; that handler then finds new and saved values equal,
                // keeps the confirm row hidden and reports the saved value back to the fragment.
                if (cards.get(position).getIntStatus().equalsIgnoreCase("Y")) {
                    CardViewHolder.getIntStatusSwitch(holder).setChecked(true);
                } else {
                    CardViewHolder.getIntStatusSwitch(holder).setChecked(false);
                }
                CardViewHolder.getManagePinField(holder).setText("");
            }

        }

        /**
         * The value ends in a literal "H" instead of the card status, so the fragment's block
         * branch sets blockAction to "H" for a hotlist request.
         */
        private void submitHotlist(final CardViewHolder holder, View v1) {
            int position = (Integer) v1.getTag();
            if (isClickAllowed()) {
                if (String.valueOf(CardViewHolder.getHotlistPinField(holder).getText()).equalsIgnoreCase("")) {
                    showPinError("Please enter your TPIN", CardViewHolder.getHotlistPinField(holder));
                } else {
                    if (String.valueOf(CardViewHolder.getHotlistPinField(holder).getText()).length() < 6) {
                        showPinError("Invalid TPIN", CardViewHolder.getHotlistPinField(holder));
                    } else {
                        callback.onAction("CARD_HOTLIST", cards.get(position).getDcNum() + "|" + CardViewHolder.getHotlistPinField(holder).getText().toString() + "|H");
                    }
                }

            }
        }

        /**
         * The third part is the card's current status, which the fragment turns into the request
         * action: "A" becomes "B", "H" stays "H", and any other value, such as "B" for an already
         * blocked card, becomes "U". So one button both blocks and unblocks depending on status.
         */
        private void submitBlock(final CardViewHolder holder, View v1) {
            int position = (Integer) v1.getTag();
            if (isClickAllowed()) {
                if (String.valueOf(CardViewHolder.getBlockPinField(holder).getText()).equalsIgnoreCase("")) {
                    showPinError("Please enter your TPIN", CardViewHolder.getBlockPinField(holder));
                } else {
                    if (String.valueOf(CardViewHolder.getBlockPinField(holder).getText()).length() < 6) {
                        showPinError("Invalid TPIN", CardViewHolder.getBlockPinField(holder));
                    } else {
                        callback.onAction("BLOCK", cards.get(position).getDcNum() + "|" + CardViewHolder.getBlockPinField(holder).getText().toString() + "|" + cards.get(position).getCardStatus());
                    }
                }

            }
        }

        /**
         * Requires a 6-digit OTP and a 6-digit transaction PIN, then sends "ACTIVATE" with
         * "dcNum|otp|tpin". Because otp is then non-empty, the fragment's request goes out as the
         * final activation step with CONFIRM_REQ "3".
         */
        private void submitActivate(final CardViewHolder holder, View v1) {
            int position = (Integer) v1.getTag();
            if (isClickAllowed()) {
                if (String.valueOf(CardViewHolder.getOtpField(holder).getText()).equalsIgnoreCase("")) {
                    showPinError("Please enter the OTP", CardViewHolder.getOtpField(holder));
                } else {
                    if (String.valueOf(CardViewHolder.getOtpField(holder).getText()).length() < 6) {
                        showPinError("Invalid OTP", CardViewHolder.getOtpField(holder));
                    } else {
                        if (String.valueOf(CardViewHolder.getActivatePinField(holder).getText()).equalsIgnoreCase("")) {
                            showPinError("Please enter your TPIN", CardViewHolder.getActivatePinField(holder));
                        } else {
                            if (String.valueOf(CardViewHolder.getActivatePinField(holder).getText()).length() < 6) {
                                showPinError("Invalid TPIN", CardViewHolder.getActivatePinField(holder));
                            } else {
                                callback.onAction("ACTIVATE", cards.get(position).getDcNum() + "|" + CardViewHolder.getOtpField(holder).getText().toString() + "|" + CardViewHolder.getActivatePinField(holder).getText().toString());
                            }
                        }
                    }
                }

            }
        }

        /**
         * The five close handlers all flip the item back and leave only the front card visible.
         * Each then lowers flippedCount by one and recomputes the new-card button's visibility,
         * undoing what the matching open step did.
         */
        private void closeActivatePanel(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                decrementFlippedCount();
                updateVisibilityFlag();
            }
        }

        private void closeHotlistPanel(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                decrementFlippedCount();
                updateVisibilityFlag();
            }
        }

        private void closeBlockPanel(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                decrementFlippedCount();
                updateVisibilityFlag();
            }
        }

        private void closeChangePinPanel(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                decrementFlippedCount();
                updateVisibilityFlag();
            }
        }

        private void closeResetPanel(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                decrementFlippedCount();
                updateVisibilityFlag();
            }
        }

        /**
         * Flips the item and shows only the reset panel. It also empties the block, new, confirm,
         * manage and reset PIN fields so input from an earlier visit is not resubmitted. Adding to
         * flippedCount before updateVisibilityFlag hides the new-card button while the panel is
         * open.
         */
        private void openResetPanel(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.GONE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                CardViewHolder.getBlockPinField(holder).setText("");
                CardViewHolder.getNewPinField(holder).setText("");
                CardViewHolder.getConfirmPinField(holder).setText("");
                CardViewHolder.getManagePinField(holder).setText("");
                CardViewHolder.getResetPinField(holder).setText("");

                incrementFlippedCount();
                updateVisibilityFlag();
            }
        }

        /**
         * Clears the same five fields as openResetPanel; the change-PIN form's own old, new and
         * transaction PIN fields are not cleared here.
         */
        private void openChangePinPanel(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getChangePinCard(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.GONE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                CardViewHolder.getBlockPinField(holder).setText("");
                CardViewHolder.getNewPinField(holder).setText("");
                CardViewHolder.getConfirmPinField(holder).setText("");
                CardViewHolder.getManagePinField(holder).setText("");
                CardViewHolder.getResetPinField(holder).setText("");

                incrementFlippedCount();
                updateVisibilityFlag();
            }
        }

        /**
         * Only shows the warning dialog; the item is not flipped and flippedCount is not changed
         * until the user presses OK, which runs flipAndResetCard to open the hotlist panel.
         */
        private void confirmHotlist(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                showFlipDialogOnUi("Debit card once hot-marked will be blocked permanently and cannot be unblocked later.", holder.myEasyFlipView, CardViewHolder.getResetCard(holder), CardViewHolder.getChangePinCard(holder), CardViewHolder.getBlockCard(holder), CardViewHolder.getManageCard(holder), CardViewHolder.getActivateCard(holder), CardViewHolder.getCardView(holder), CardViewHolder.getHotlistCard(holder), CardViewHolder.getBlockPinField(holder), CardViewHolder.getNewPinField(holder), CardViewHolder.getConfirmPinField(holder), CardViewHolder.getManagePinField(holder), CardViewHolder.getResetPinField(holder));
            }
        }

        /**
         * Same steps as openResetPanel but shows the block panel, whose submit button sends block
         * or unblock depending on the card status.
         */
        private void openBlockPanel(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
                CardViewHolder.getCardView(holder).setVisibility(View.GONE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                CardViewHolder.getBlockPinField(holder).setText("");
                CardViewHolder.getNewPinField(holder).setText("");
                CardViewHolder.getConfirmPinField(holder).setText("");
                CardViewHolder.getManagePinField(holder).setText("");
                CardViewHolder.getResetPinField(holder).setText("");

                incrementFlippedCount();
                updateVisibilityFlag();
            }
        }

        /**
         * Attached to the front-side activate option, which is shown only for status "I". At this
         * point the OTP and PIN fields are normally empty, so the value looks like "D1|||2";
         * String.split keeps inner empty parts, giving four parts. The fragment thus sets otp to
         * "" and selectedIndex to "2", sends the first activation step, and on reply marks card 2
         * selected so the next bind opens its OTP panel.
         */
        private void submitCardActivation(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                int position = (Integer) v1.getTag();
                callback.onAction("CARD_ACTIVATE", cards.get(position).getDcNum() + "|" + CardViewHolder.getOtpField(holder).getText().toString() + "|" + CardViewHolder.getActivatePinField(holder).getText().toString() + "|" + String.valueOf(position));
            }
        }

        /**
         * Attached to the usage option and sends "CARD_TOKEN" with nine parts in this order:
         * number, expiry, masked number, domestic flag, contactless, tokenized, tokenization
         * request, card type, mandates request. A null field is joined as the text "null". The
         * fragment stores the parts and then asks for "getCarddtls", which opens the card settings
         * screen.
         */
        private void requestCardTokens(View v1) {
            int position = (Integer) v1.getTag();
            if (isClickAllowed()) {
                callback.onAction("CARD_TOKEN", cards.get(position).getDcNum() + "|"
                        + cards.get(position).getCardExpiry() + "|"
                        + cards.get(position).getMaskedDcNumber() + "|"
                        + cards.get(position).getDomesticFlag() + "|"
                        + cards.get(position).getContactless() + "|"
                        + cards.get(position).getTokenized() + "|"
                        + cards.get(position).getTokenizationReq() + "|"
                        + cards.get(position).getCardType() + "|"
                        + cards.get(position).getMandatesReq());

            }
        }

        private void toggleResetPinVisibility(final CardViewHolder holder, View v1) {
            if (isClickAllowed()) {
                CardViewHolder.setResetPinVisible(holder, toggleEye(CardViewHolder.isResetPinVisible(holder), CardViewHolder.getResetShowPin(holder), CardViewHolder.getResetPinField(holder)));
            }
        }

        /**
         * Runs on the error dialog's OK button and puts focus back on the field that failed
         * validation so the user can correct it.
         */
        public static void onPinDialogOk(LinePinField etMPIN, DialogInterface dialog, int which) {
            etMPIN.requestFocus();
        }

        /**
         * Static pass-through used by the lambda in showFlipDialogOnUi.
         */
        public static void showFlipConfirm(CardAdapter obj, String result, EasyFlipView flipView, MaterialCardView resetCard, MaterialCardView changePinCard, MaterialCardView blockCard, MaterialCardView manageCard, MaterialCardView activateCard, MaterialCardView frontCard, MaterialCardView hotlistCard, LinePinField blockPin, LinePinField newPin, LinePinField confirmPin, LinePinField managePin, LinePinField resetPin) {
            obj.showFlipDialog(result, flipView, resetCard, changePinCard, blockCard, manageCard, activateCard, frontCard, hotlistCard, blockPin, newPin, confirmPin, managePin, resetPin);
        }

        /**
         * The dialog cannot be dismissed except by OK. When AppState.secureScreen is set,
         * FLAG_SECURE on its window keeps the dialog out of screenshots and screen recordings.
         */
        private void showPinErrorDialog(String result, LinePinField etMPIN) {
            Dialog builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(context.getResources().getString(R.string.app_name))
                    .setMessage(result)
                    .setPositiveButton("OK", (dialog, which) -> onPinDialogOk(etMPIN, dialog, which)).setCancelable(false).show();
            if (AppState.secureScreen) {
                builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        /**
         * Runs only after the hotlist warning is accepted. Like the other open steps it shows a
         * single back panel (here the hotlist one), clears the same five PIN fields, adds to
         * flippedCount and updates the new-card button.
         */
        private void flipAndResetCard(EasyFlipView flipView, MaterialCardView resetCard, MaterialCardView changePinCard, MaterialCardView blockCard, MaterialCardView manageCard, MaterialCardView activateCard, MaterialCardView frontCard, MaterialCardView hotlistCard, LinePinField blockPin, LinePinField newPin, LinePinField confirmPin, LinePinField managePin, LinePinField resetPin, DialogInterface dialog, int which) {
            flipView.flipTheView();
            resetCard.setVisibility(View.GONE);
            changePinCard.setVisibility(View.GONE);
            blockCard.setVisibility(View.GONE);
            manageCard.setVisibility(View.GONE);
            activateCard.setVisibility(View.GONE);
            frontCard.setVisibility(View.GONE);
            hotlistCard.setVisibility(View.VISIBLE);

            blockPin.setText("");
            newPin.setText("");
            confirmPin.setText("");
            managePin.setText("");
            resetPin.setText("");

            incrementFlippedCount();
            updateVisibilityFlag();
        }

        /**
         * Static bridge so the dialog's OK lambda can reach the private flipAndResetCard of the
         * adapter that created the dialog.
         */
        public static void onFlipDialogOk(CardAdapter obj, EasyFlipView flipView, MaterialCardView resetCard, MaterialCardView changePinCard, MaterialCardView blockCard, MaterialCardView manageCard, MaterialCardView activateCard, MaterialCardView frontCard, MaterialCardView hotlistCard, LinePinField blockPin, LinePinField newPin, LinePinField confirmPin, LinePinField managePin, LinePinField resetPin, DialogInterface dialog, int which) {
            obj.flipAndResetCard(flipView, resetCard, changePinCard, blockCard, manageCard, activateCard, frontCard, hotlistCard, blockPin, newPin, confirmPin, managePin, resetPin, dialog, which);
        }

        /**
         * The dialog cannot be cancelled, so the only exits are OK, which opens the hotlist panel,
         * or leaving the screen; it gets FLAG_SECURE under the same condition as the PIN error
         * dialog.
         */
        private void showFlipDialog(String result, EasyFlipView flipView, MaterialCardView resetCard, MaterialCardView changePinCard, MaterialCardView blockCard, MaterialCardView manageCard, MaterialCardView activateCard, MaterialCardView frontCard, MaterialCardView hotlistCard, LinePinField blockPin, LinePinField newPin, LinePinField confirmPin, LinePinField managePin, LinePinField resetPin) {
            Dialog builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(context.getResources().getString(R.string.app_name))
                    .setMessage(result)
                    .setPositiveButton("OK", (dialog, which) -> onFlipDialogOk(CardAdapter.this, flipView, resetCard, changePinCard, blockCard, manageCard, activateCard, frontCard, hotlistCard, blockPin, newPin, confirmPin, managePin, resetPin, dialog, which)).setCancelable(false).show();
            if (AppState.secureScreen) {
                builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        /**
         * Tells the fragment whether the new-card button may show. For example, opening the reset
         * panel moves the count from 0 to 1 and sends "N", which hides the button; closing it
         * returns the count to 0 and sends "Y".
         */
        public void updateVisibilityFlag() {
            if (getFlippedCount() > 0) {
                callback.onAction("VISIBLE", "N");
            } else {
                callback.onAction("VISIBLE", "Y");
            }
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        /**
         * Runs for each visible item and for every rebind after notifyDataSetChanged or after the
         * adapter is set again. It applies fonts, hides every back panel and syncs both status
         * switches. It then fills the front face, picks the brand image and NFC mark, tags each
         * control with its position and attaches the listeners. Finally it shows the options that
         * fit the card status and, for a selected card, opens the activation panel with its
         * countdown.
         */
        @Override
        public void onBindViewHolder(final CardViewHolder holder, int position) {

            CardViewHolder.getHotlistText(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getBankName(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getBankDetails(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getCardNameText(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getCardNoText(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getCardExpText(holder).setTypeface(AppState.typefaceLight);

            CardViewHolder.getResetPinLabel(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getChangePinLabel(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getUsageLabel(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getBlockLabel(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getActivateLabel(holder).setTypeface(AppState.typefaceBold);

            CardViewHolder.getResetEnterPinLabel(holder).setTypeface(AppState.typefaceMedium);

            CardViewHolder.getInterLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getInterValue(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getDomLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getDomValue(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getInterLayout(holder).setVisibility(View.GONE);

            CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);
            CardViewHolder.getHotlistTitle(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getEnterHotlistPinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getForgotHotlistPinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getHotlistPinField(holder).setTypeface(AppState.typefaceRegular);
            // Tags are set to the bound position so click handlers read which card to act on from
            // the view itself; the buttons and layouts get the same tag further down.
            CardViewHolder.getHotlistPinField(holder).setTag(position);
            CardViewHolder.getHotlistButton(holder).setTypeface(AppState.typefaceMedium);

            CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
            CardViewHolder.getBlockTitle(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getEnterBlockPinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getForgotBlockPinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getBlockPinField(holder).setTypeface(AppState.typefaceRegular);
            CardViewHolder.getBlockPinField(holder).setTag(position);
            CardViewHolder.getBlockButton(holder).setTypeface(AppState.typefaceMedium);

            CardViewHolder.getActivateCard(holder).setVisibility(View.GONE);
            CardViewHolder.getActivateTitle(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getEnterActivatePinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getExpiryTimeText(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getEnterOtpActivateLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getForgotActivatePinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getResendOtpText(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getActivatePinField(holder).setTypeface(AppState.typefaceRegular);
            CardViewHolder.getActivatePinField(holder).setTag(position);
            CardViewHolder.getActivateButton(holder).setTypeface(AppState.typefaceMedium);

            CardViewHolder.getManageTitle(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getEnterManagePinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getForgotManagePinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getManagePinField(holder).setTypeface(AppState.typefaceRegular);
            CardViewHolder.getManagePinField(holder).setTag(position);
            CardViewHolder.getManageButton(holder).setTypeface(AppState.typefaceMedium);

            CardViewHolder.getIntStatusSwitch(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getDomStatusSwitch(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getStatusLabel(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getDomStatusLabel(holder).setTypeface(AppState.typefaceBold);
            // While statusUpdated is false, the switch follows the card's saved status ("Y"
            // case-insensitive means on; null or anything else means off) and the fragment is told
            // that value. After a failed update the switch is left as the user set it and only the
            // manage PIN is cleared.
            if (!statusUpdated) {
                if ((cards.get(position).getIntStatus() != null) && cards.get(position).getIntStatus().equalsIgnoreCase("Y")) {
                    CardViewHolder.getIntStatusSwitch(holder).setChecked(true);
                    // Every bound card reports its status, so with several cards the fragment
                    // keeps the value from whichever item was bound last.
                    callback.onAction("SET_STATUS", "Y");
                } else {
                    CardViewHolder.getIntStatusSwitch(holder).setChecked(false);
                    callback.onAction("SET_STATUS", "N");
                }
            } else {
                CardViewHolder.getManagePinField(holder).setText("");
            }

            // The domestic switch is set from the card's domestic flag on every bind, whatever
            // statusUpdated says, and the same value is reported as SET_DOM_STATUS.
            if ((cards.get(position).getDomesticFlag() != null) && cards.get(position).getDomesticFlag().equalsIgnoreCase("Y")) {
                CardViewHolder.getDomStatusSwitch(holder).setChecked(true);
                callback.onAction("SET_DOM_STATUS", "Y");
            } else {
                CardViewHolder.getDomStatusSwitch(holder).setChecked(false);
                callback.onAction("SET_DOM_STATUS", "N");
            }

            // Listeners are attached after the initial setChecked calls of this bind, and each one
            // captures this holder so its handler updates this item's panel.
            CardViewHolder.getIntStatusSwitch(holder).setTag(position);
            CardViewHolder.getIntStatusSwitch(holder).setOnCheckedChangeListener((v1, isChecked) -> onIntStatusChanged(holder, v1, isChecked));

            CardViewHolder.getDomStatusSwitch(holder).setTag(position);
            CardViewHolder.getDomStatusSwitch(holder).setOnCheckedChangeListener((v1, isChecked) -> onDomStatusChanged(holder, v1, isChecked));
            CardViewHolder.getResetCard(holder).setVisibility(View.GONE);

            CardViewHolder.getResetTitle(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getNewPinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getConfirmPinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getNewPinField(holder).setTypeface(AppState.typefaceRegular);
            CardViewHolder.getConfirmPinField(holder).setTypeface(AppState.typefaceRegular);

            CardViewHolder.getResetButton(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getResetForgotPinLabel(holder).setTypeface(AppState.typefaceMedium);

            CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
            CardViewHolder.getChangePinTitle(holder).setTypeface(AppState.typefaceBold);
            CardViewHolder.getOldPinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getNewDebitPinLabel(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getChangeEnterPinLabel(holder).setTypeface(AppState.typefaceMedium);

            CardViewHolder.getOldPinField(holder).setTypeface(AppState.typefaceRegular);
            CardViewHolder.getNewDebitPinField(holder).setTypeface(AppState.typefaceRegular);
            CardViewHolder.getChangePinField(holder).setTypeface(AppState.typefaceRegular);

            CardViewHolder.getChangePinButton(holder).setTypeface(AppState.typefaceMedium);
            CardViewHolder.getChangeForgotPinLabel(holder).setTypeface(AppState.typefaceMedium);

            // The account number shown comes from the card record, filled from the account field
            // when the list was parsed, and is passed through maskAccountNumber before display.
            CardViewHolder.getBankDetails(holder).setText(maskAccountNumber(cards.get(position).getAccountNo()));
            CardViewHolder.getCardNameText(holder).setText(cards.get(position).getCardHolderName());
            CardViewHolder.getCardNoText(holder).setText(cards.get(position).getMaskedDcNumber());

            // When expiry is null the text is not changed.
            if (cards.get(position).getCardExpiry() != null) {
                CardViewHolder.getCardExpText(holder).setText("Expires on " + cards.get(position).getCardExpiry());
            }

            // The brand image is picked from the card type's upper-case prefix. For example "Visa
            // Classic" becomes "VISA CLASSIC" and matches the first branch. Any type that matches
            // neither prefix, including a null type, falls to the last branch, which also makes
            // the NFC mark visible.
            if ((cards.get(position).getCardType() != null) && cards.get(position).getCardType().toUpperCase().startsWith("VISA")) {
                CardViewHolder.getCardTypeImage(holder).setBackground(context.getResources().getDrawable(R.drawable.visa_icon));
                CardViewHolder.getManageCardTypeImage(holder).setBackground(context.getResources().getDrawable(R.drawable.visa_icon));
            } else if ((cards.get(position).getCardType() != null) && cards.get(position).getCardType().toUpperCase().startsWith("RUPAY")) {
                CardViewHolder.getCardTypeImage(holder).setBackground(context.getResources().getDrawable(R.drawable.ruply_icon));
                CardViewHolder.getManageCardTypeImage(holder).setBackground(context.getResources().getDrawable(R.drawable.ruply_icon));
            } else {
                CardViewHolder.getNfcImage(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getCardTypeImage(holder).setBackground(context.getResources().getDrawable(R.drawable.mastercard_icon));
                CardViewHolder.getManageCardTypeImage(holder).setBackground(context.getResources().getDrawable(R.drawable.mastercard_icon));
            }

            if (cards.get(position).getCardVariant() != null) {
                CardViewHolder.getCardTypeText(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getCardTypeText(holder).setText(cards.get(position).getCardVariant());
                CardViewHolder.getCardTypeText(holder).setTypeface(AppState.typefaceBold);
            }
            // For any non-null type not starting with "MASTER", the NFC mark shows only when the
            // card is contactless and not tokenized. A contactless "Y", tokenized "N" card shows
            // it; contactless "Y", tokenized "Y" hides it. Null or other contactless values hide
            // it. For null types this block is skipped, so the visibility set above stays.
            if ((cards.get(position).getCardType() != null) && (!cards.get(position).getCardType().toUpperCase().startsWith("MASTER"))) {
                if ((cards.get(position).getContactless() != null) && cards.get(position).getContactless().equalsIgnoreCase("Y")) {
                    if ((cards.get(position).getTokenized() != null) && cards.get(position).getTokenized().equalsIgnoreCase("Y")) {
                        CardViewHolder.getNfcImage(holder).setVisibility(View.GONE);
                    } else {
                        CardViewHolder.getNfcImage(holder).setVisibility(View.VISIBLE);
                    }
                } else {
                    CardViewHolder.getNfcImage(holder).setVisibility(View.GONE);
                }
            }
            // Resend requests are not tied to a card; the fragment answers "RESEND_OTP" with a new
            // OTP request for the current account.
            CardViewHolder.getResendOtpText(holder).setOnClickListener(v1 -> resendOtp(v1));
            CardViewHolder.getBlockPinField(holder).setTypeface(AppState.typefaceRegular);
            CardViewHolder.getBlockPinField(holder).setTag(position);

            CardViewHolder.getSetLayout(holder).setTag(position);
            CardViewHolder.getSetLayout(holder).setOnClickListener(v1 -> openResetPanel(holder, v1));

            CardViewHolder.getChangePinLayout(holder).setTag(position);
            CardViewHolder.getChangePinLayout(holder).setOnClickListener(v1 -> openChangePinPanel(holder, v1));

            CardViewHolder.getHotlistLayout(holder).setTag(position);
            CardViewHolder.getHotlistLayout(holder).setOnClickListener(v1 -> confirmHotlist(holder, v1));

            CardViewHolder.getBlockLayout(holder).setTag(position);
            CardViewHolder.getBlockLayout(holder).setOnClickListener(v1 -> openBlockPanel(holder, v1));

            // A card is marked selected only by the reply to the first activation step. Binding it
            // opens the OTP and PIN panel at once, counts as an open panel, and starts a fresh
            // countdown during which the resend option is hidden.
            if (cards.get(position).isSelected()) {
                holder.myEasyFlipView.flipTheView();
                CardViewHolder.getResetCard(holder).setVisibility(View.GONE);
                CardViewHolder.getChangePinCard(holder).setVisibility(View.GONE);
                CardViewHolder.getBlockCard(holder).setVisibility(View.GONE);
                CardViewHolder.getManageCard(holder).setVisibility(View.GONE);
                CardViewHolder.getActivateCard(holder).setVisibility(View.VISIBLE);
                CardViewHolder.getCardView(holder).setVisibility(View.GONE);
                CardViewHolder.getHotlistCard(holder).setVisibility(View.GONE);

                CardViewHolder.getBlockPinField(holder).setText("");
                CardViewHolder.getNewPinField(holder).setText("");
                CardViewHolder.getConfirmPinField(holder).setText("");
                CardViewHolder.getManagePinField(holder).setText("");
                CardViewHolder.getResetPinField(holder).setText("");

                incrementFlippedCount();
                updateVisibilityFlag();
                try {
                    CardViewHolder.getResendOtpText(holder).setVisibility(View.GONE);
                    // Only one countdown exists per adapter, so any earlier one and its pending
                    // resend task are cleared before the new 60 second count starts.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    resendHandler.removeCallbacksAndMessages(null);
                    // Runs for 60000 ms, ticking every 1000 ms. In onTick, minutes * 60 plus the
                    // remainder gives back totalSeconds, so the label shows whole seconds left
                    // padded to two digits; 45300 ms left gives "45", 5200 ms gives "05". onFinish
                    // clears and hides the label.
                    countDownTimer = new CountDownTimer(60000L, 1000L) {
                        @Override
                        public void onFinish() {
                            CardViewHolder.getExpiryTimeText(holder).setText("");
                            CardViewHolder.getExpiryTimeText(holder).setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            int totalSeconds = (int) (millisUntilFinished / 1000L);
                            int minutes = totalSeconds / 60;
                            int seconds = totalSeconds % 60 + minutes * 60;
                            String remaining = String.format(Locale.getDefault(), "%02d", Integer.valueOf(seconds));
                            CardViewHolder.getExpiryTimeText(holder).setVisibility(View.VISIBLE);
                            CardViewHolder.getExpiryTimeText(holder).setText("Regenerate in : " + remaining + "secs");
                        }
                    }.start();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Posted with the same 60 s delay as the countdown, so the resend option comes
                // back at about the time the timer label disappears.
                resendHandler.postDelayed(() -> CardViewHolder.getResendOtpText(holder).setVisibility(View.VISIBLE), 60000L);
            }

            CardViewHolder.getActivateLayout(holder).setTag(position);
            CardViewHolder.getActivateLayout(holder).setOnClickListener(v1 -> submitCardActivation(holder, v1));

            CardViewHolder.getUsageLayout(holder).setTag(position);
            CardViewHolder.getUsageLayout(holder).setOnClickListener(v1 -> requestCardTokens(v1));

            CardViewHolder.getResetShowPin(holder).setOnClickListener(v1 -> toggleResetPinVisibility(holder, v1));
            CardViewHolder.getShowManagePin(holder).setOnClickListener(v1 -> toggleManagePinVisibility(holder, v1));
            CardViewHolder.getShowBlockPin(holder).setOnClickListener(v1 -> toggleBlockPinVisibility(holder, v1));
            CardViewHolder.getShowHotlistPin(holder).setOnClickListener(v1 -> toggleHotlistPinVisibility(holder, v1));
            CardViewHolder.getShowNewPin(holder).setOnClickListener(v1 -> toggleNewPinVisibility(holder, v1));
            CardViewHolder.getShowConfirmPin(holder).setOnClickListener(v1 -> toggleConfirmPinVisibility(holder, v1));
            CardViewHolder.getShowOldDebitPin(holder).setOnClickListener(v1 -> toggleOldPinVisibility(holder, v1));
            CardViewHolder.getShowNewDebitPin(holder).setOnClickListener(v1 -> toggleNewDebitPinVisibility(holder, v1));
            CardViewHolder.getChangeShowPin(holder).setOnClickListener(v1 -> toggleChangePinVisibility(holder, v1));

            // Each submit and close control is tagged with the position and wired to its own
            // handler. The tags must be refreshed on every bind because the RecyclerView reuses
            // holders for other positions.
            CardViewHolder.getResetButton(holder).setTag(position);
            CardViewHolder.getResetButton(holder).setOnClickListener(v1 -> submitReset(holder, v1));

            CardViewHolder.getChangePinButton(holder).setTag(position);
            CardViewHolder.getChangePinButton(holder).setOnClickListener(v1 -> submitChangePin(holder, v1));

            CardViewHolder.getManageButton(holder).setTag(position);
            CardViewHolder.getManageButton(holder).setOnClickListener(v1 -> submitManage(holder, v1));

            CardViewHolder.getManageClose(holder).setTag(position);
            CardViewHolder.getManageClose(holder).setOnClickListener(v1 -> showManagePanel(holder, v1));

            // Card status decides which front-side options show. "A" (block label) and "B"
            // (unblock label) both show reset, change PIN, usage, block and hotlist but hide
            // activate. "I" shows only activate. An empty or unknown status leaves visibility as
            // it was.
            if (!cards.get(position).getCardStatus().equalsIgnoreCase("")) {
                if (cards.get(position).getCardStatus().equalsIgnoreCase("A")) {
                    CardViewHolder.getBlockLabel(holder).setText(activity.getResources().getString(R.string.blockcard));
                    CardViewHolder.getSetLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getChangePinLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getUsageLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getBlockLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getActivateLayout(holder).setVisibility(View.GONE);
                    CardViewHolder.getHotlistLayout(holder).setVisibility(View.VISIBLE);
                } else if (cards.get(position).getCardStatus().equalsIgnoreCase("B")) {
                    CardViewHolder.getBlockLabel(holder).setText(activity.getResources().getString(R.string.unblockcard));
                    CardViewHolder.getSetLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getChangePinLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getUsageLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getBlockLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getActivateLayout(holder).setVisibility(View.GONE);
                    CardViewHolder.getHotlistLayout(holder).setVisibility(View.VISIBLE);
                } else if (cards.get(position).getCardStatus().equalsIgnoreCase("I")) {
                    CardViewHolder.getSetLayout(holder).setVisibility(View.GONE);
                    CardViewHolder.getChangePinLayout(holder).setVisibility(View.GONE);
                    CardViewHolder.getUsageLayout(holder).setVisibility(View.GONE);
                    CardViewHolder.getBlockLayout(holder).setVisibility(View.GONE);
                    CardViewHolder.getActivateLayout(holder).setVisibility(View.VISIBLE);
                    CardViewHolder.getHotlistLayout(holder).setVisibility(View.GONE);
                }
            }

            CardViewHolder.getHotlistButton(holder).setTag(position);
            CardViewHolder.getHotlistButton(holder).setOnClickListener(v1 -> submitHotlist(holder, v1));

            CardViewHolder.getBlockButton(holder).setTag(position);
            CardViewHolder.getBlockButton(holder).setOnClickListener(v1 -> submitBlock(holder, v1));

            CardViewHolder.getActivateButton(holder).setTag(position);
            CardViewHolder.getActivateButton(holder).setOnClickListener(v1 -> submitActivate(holder, v1));

            CardViewHolder.getActivateClose(holder).setOnClickListener(v1 -> closeActivatePanel(holder, v1));
            CardViewHolder.getHotlistClose(holder).setOnClickListener(v1 -> closeHotlistPanel(holder, v1));
            CardViewHolder.getBlockClose(holder).setOnClickListener(v1 -> closeBlockPanel(holder, v1));
            CardViewHolder.getChangePinClose(holder).setOnClickListener(v1 -> closeChangePinPanel(holder, v1));
            CardViewHolder.getResetClose(holder).setOnClickListener(v1 -> closeResetPanel(holder, v1));

        }

        /**
         * Replacing context here means dialogs and drawables use the parent view's context rather
         * than the one passed to the constructor.
         */
        @Override
        public CardViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lc_debitcard_sub, viewGroup, false);
            context = viewGroup.getContext();
            return new CardViewHolder(view);
        }

        /**
         * Dialogs must be built on the UI thread, so this posts through the activity; any
         * exception from posting is reported to Crashlytics instead of crashing.
         */
        public void showPinError(String result, LinePinField etMPIN) {
            try {
                activity.runOnUiThread(() -> showPinErrorDialog(result, etMPIN));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * Same posting pattern as showPinError, used for the hotlist warning so the flip happens
         * only after OK on the UI thread.
         */
        public void showFlipDialogOnUi(String result, EasyFlipView flipView, MaterialCardView resetCard, MaterialCardView changePinCard, MaterialCardView blockCard, MaterialCardView manageCard, MaterialCardView activateCard, MaterialCardView frontCard, MaterialCardView hotlistCard, LinePinField blockPin, LinePinField newPin, LinePinField confirmPin, LinePinField managePin, LinePinField resetPin) {
            try {
                activity.runOnUiThread(() -> showFlipConfirm(this, result, flipView, resetCard, changePinCard, blockCard, manageCard, activateCard, frontCard, hotlistCard, blockPin, newPin, confirmPin, managePin, resetPin));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * The show argument is true while the field is masked. That case switches to plain numeric
         * input with the closed-eye icon and returns false; the other case restores
         * numeric-password input with the open-eye icon and returns true. The text is set again in
         * both cases after the input type changes.
         */
        public boolean toggleEye(boolean show, ImageView img, LinePinField etMPIN) {
            if (show) {
                img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_white_eye_close));
                etMPIN.setInputType(InputType.TYPE_CLASS_NUMBER);
                etMPIN.setText(String.valueOf(etMPIN.getText()));
                show = false;
            } else {
                img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_white_eye));
                etMPIN.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                etMPIN.setText(String.valueOf(etMPIN.getText()));
                show = true;
            }
            return show;
        }

    }

    /**
     * Static accessors used by the anonymous Runnable in the activation branch of
     * onServiceResponse to reach this fragment's list, index and adapter.
     */
    public static ArrayList getCards(DebitCardFragment cls) {
        return cls.cards;
    }

    public static String getSelectedIndex(DebitCardFragment cls) {
        return cls.selectedIndex;
    }

    public static CardAdapter getCardAdapter(DebitCardFragment cls) {
        return cls.cardAdapter;
    }

    public static int getFlippedCount() {
        return flippedCount;
    }

    /**
     * Used by showCardList to set the count back to 0 whenever the list is reloaded.
     */
    public static int setFlippedCount(int value) {
        flippedCount = value;
        return value;
    }

    /**
     * Postfix operators, so both helpers return the count before the change; the shown callers
     * ignore the return value.
     */
    public static int incrementFlippedCount() {
        return flippedCount++;
    }

    public static int decrementFlippedCount() {
        return flippedCount--;
    }

    /**
     * The email from the dialog is not sent; accepting only triggers "getSGBKYCDetails", which
     * still needs a selected account.
     */
    private void onSovereignKycAccepted(String email) {
        requestService("getSGBKYCDetails");
    }

    /**
     * Not cancellable, so the user must go through the dialog's own listener or buttons; it is
     * shown with the fragment manager of the host activity under the tag "SOVEREIGN".
     */
    private void openSovereigntyDialog() {
        SovereignDialog dialog = SovereignDialog.newInstance();
        dialog.setListener(email -> onSovereignKycAccepted(email));
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "SOVEREIGN");
    }

    /**
     * Runs on the UI thread after "getCustBasicdtls" has filled the address fields. For "VCARDREQ"
     * it also keeps the name and email from that reply before checking virtual card eligibility;
     * for "SOVGOLDBOND" it opens the consent dialog first.
     */
    private void handleNextStep(JSONObject response) {
        if (pendingAction.equalsIgnoreCase("VCARDREQ")) {
            if (response.containsKey("CUST_NAME")) {
                customerName = String.valueOf(response.get("CUST_NAME"));
            }
            if (response.containsKey("CUST_EMAIL_ID")) {
                customerEmail = String.valueOf(response.get("CUST_EMAIL_ID"));
            }

            requestService("checkvCardEligibility");
        } else if (pendingAction.equalsIgnoreCase("SOVGOLDBOND")) {
            openSovereigntyDialog();
        }
    }

    /**
     * Every reply first checks AppState.isSessionActive(), and an expired session shows only the
     * session message. Otherwise it dispatches on the service name, ignoring case, and uses the
     * inherited hasError() and getErrorMessage() for the failure case. View changes are posted
     * through runOnUiThread or the dialog helpers.
     */
    @Override
    public void onServiceResponse(String serviceName, final JSONObject response) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else {
            // On failure the list is emptied before the error is shown, so no stale cards remain.
            // On success every card in CARDLIST becomes a CardInfo2. Keys missing from a card
            // leave that field unset, except the two request flags, which default to "N".
            if (serviceName.equalsIgnoreCase("getIntDebitCards")) {
                if (hasError()) {
                    cards.clear();
                    getActivity().runOnUiThread(() -> showCardsError());
                } else {
                    // Missing keys give "" rather than null, so the settings screen always gets a
                    // string for these extras.
                    panError = response.containsKey("panAvlError") ? response.get("panAvlError").toString() : "";
                    panAvailable = response.containsKey("panAvl") ? response.get("panAvl").toString() : "";
                    cards.clear();
                    // A missing or empty CARDLIST leaves the list empty; showCardList then hides
                    // the RecyclerView and shows the no-record text unless the virtual card is
                    // shown.
                    JSONArray jsonArray = (JSONArray) response.get("CARDLIST");
                    if ((jsonArray != null) && (jsonArray.size() > 0)) {
                        Iterator list = jsonArray.iterator();
                        while (list.hasNext()) {
                            JSONObject json = (JSONObject) list.next();
                            CardInfo2 cardBean = new CardInfo2();
                            if (json.containsKey("CardIntEnabled")) {
                                cardBean.setIntStatus(json.get("CardIntEnabled").toString());
                            }
                            if (json.containsKey("MaskDcNum")) {
                                cardBean.setMaskedDcNumber(json.get("MaskDcNum").toString());
                            }
                            if (json.containsKey("DcNum")) {
                                cardBean.setDcNum(json.get("DcNum").toString());
                            }
                            if (json.containsKey("CardType")) {
                                cardBean.setCardType(json.get("CardType").toString());
                            }
                            if (json.containsKey("CardVarient")) {
                                cardBean.setCardVariant(json.get("CardVarient").toString());
                            }

                            if (json.containsKey("CardExpiry")) {
                                cardBean.setCardExpiry(json.get("CardExpiry").toString());
                            }
                            if (json.containsKey("IsDomOnly")) {
                                cardBean.setDomesticFlag(json.get("IsDomOnly").toString());
                            }
                            if (json.containsKey("IsContactless")) {
                                cardBean.setContactless(json.get("IsContactless").toString());
                            }
                            if (json.containsKey("isTokenized")) {
                                cardBean.setTokenized(json.get("isTokenized").toString());
                            }
                            if (json.containsKey("tokenizationReq")) {
                                cardBean.setTokenizationReq(json.get("tokenizationReq").toString());
                            } else {
                                cardBean.setTokenizationReq("N");
                            }
                            if (json.containsKey("mandatesReq")) {
                                cardBean.setMandatesReq(json.get("mandatesReq").toString());
                            } else {
                                cardBean.setMandatesReq("N");
                            }

                            if (json.containsKey("cardStatus")) {
                                cardBean.setCardStatus(json.get("cardStatus").toString());
                            }
                            // Every freshly parsed card starts unselected, so a reload closes any
                            // activation panel; the account number comes from the field, not the
                            // reply, and the holder name from the last onAccountChanged.
                            cardBean.setSelected(false);
                            cardBean.setAccountNo(String.valueOf(accountEdit.getText()).replace(" ", ""));
                            cardBean.setCardHolderName(cardHolderName);
                            cards.add(cardBean);
                        }
                    }

                    getActivity().runOnUiThread(() -> showCardList(response));
                }
            } else if (serviceName.equalsIgnoreCase("blockCard")) {
                if (hasError()) {
                    // A blocked transaction PIN is recognised by searching the upper-cased error
                    // text for either phrase and gets its own message through showMpinBlockedOnUi;
                    // any other error shows the server message. "virtualcardToPhysical" and
                    // "validateMpin" use the same check.
                    if ((response.containsKey("errorMessage")) && ((String.valueOf(response.get("errorMessage")).toUpperCase().contains("TPIN HAS BEEN BLOCKED"))
                            || (String.valueOf(response.get("errorMessage")).toUpperCase().contains("TPIN IS LOCKED")))) {
                        showMpinBlockedOnUi();
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    showSuccessDialog(String.valueOf(response.get("successMessage")));
                }
            } else if (serviceName.equalsIgnoreCase("activateDebitCard")) {

                // A non-empty otp means this reply is for the final step and just shows the
                // result. For the first step, no error check runs here: the card at selectedIndex
                // is marked selected and all others cleared, then the adapter is notified. For
                // example, selectedIndex "1" with three cards selects only card 1, and its rebind
                // opens the OTP panel and starts the countdown.
                if (!otp.equalsIgnoreCase("")) {
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        showSuccessDialog(String.valueOf(response.get("successMessage")));
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((getCards(DebitCardFragment.this) != null) && (getCards(DebitCardFragment.this).size() > 0)) {
                                for (int i = 0; i < getCards(DebitCardFragment.this).size(); i++) {
                                    CardInfo2 bean = (CardInfo2) getCards(DebitCardFragment.this).get(i);
                                    if (i == Integer.valueOf(getSelectedIndex(DebitCardFragment.this))) {
                                        bean.setSelected(true);
                                    } else {
                                        bean.setSelected(false);
                                    }
                                    getCards(DebitCardFragment.this).set(i, bean);
                                }
                                getCardAdapter(DebitCardFragment.this).notifyDataSetChanged();
                            }
                        }
                    });


                }

            } else if (serviceName.equalsIgnoreCase("setIntStatus")) {

                // Both outcomes go through showSuccessDialog, whose OK reloads the card list. On
                // failure statusUpdated stays true through that reload, so the switch keeps the
                // user's value. On success it is false, so the switch follows the fresh data.
                if (hasError()) {
                    statusUpdated = true;
                    showSuccessDialog(getErrorMessage());
                } else {
                    statusUpdated = false;
                    showSuccessDialog(String.valueOf(response.get("successMessage")));
                }
            } else if (serviceName.equalsIgnoreCase("virtualcardToPhysical")) {
                if (hasError()) {
                    if ((response.containsKey("errorMessage")) && ((String.valueOf(response.get("errorMessage")).toUpperCase().contains("TPIN HAS BEEN BLOCKED"))
                            || (String.valueOf(response.get("errorMessage")).toUpperCase().contains("TPIN IS LOCKED")))) {
                        showMpinBlockedOnUi();
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    showFinishMessageOnUi(String.valueOf(response.get("successMessage")));
                }
            } else if (serviceName.equalsIgnoreCase("validateMpin")) {
                if (hasError()) {
                    if ((response.containsKey("errorMessage")) && ((String.valueOf(response.get("errorMessage")).toUpperCase().contains("TPIN HAS BEEN BLOCKED"))
                            || (String.valueOf(response.get("errorMessage")).toUpperCase().contains("TPIN IS LOCKED")))) {
                        showMpinBlockedOnUi();
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    getActivity().runOnUiThread(() -> showCardDetails());
                }
            } else if (serviceName.equalsIgnoreCase("frmAnalyzeSoapRequest")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    if (response.containsKey("NEXT_METHOD") && String.valueOf(response.get("NEXT_METHOD")).equalsIgnoreCase("QUERY")) {
                        Intent intent = new Intent(getActivity(), FRMQuery.class);
                        intent.putExtra("NEXT_METHOD", String.valueOf(response.get("NEXT_METHOD")));
                        intent.putExtra("FRM_KEY", getCollectionPayload());
                        intent.putExtra("FRM_TOKEN", String.valueOf(response.get("FRM_TOKEN")));
                        intent.putExtra("TRANSACTION_ID", String.valueOf(response.get("TRANSACTION_ID")));
                        intent.putExtra("SESSION_REQ", "0");
                        startActivityForResult(intent, AppConstants.FRM_QUERY_REQUEST);
                    } else if (response.containsKey("NEXT_METHOD") && String.valueOf(response.get("NEXT_METHOD")).equalsIgnoreCase("CHALLENGE")) {
                        Intent intent = new Intent(getActivity(), FRMChallenge.class);
                        intent.putExtra("NEXT_METHOD", String.valueOf(response.get("NEXT_METHOD")));
                        intent.putExtra("FRM_KEY", getCollectionPayload());
                        intent.putExtra("FRM_TOKEN", String.valueOf(response.get("FRM_TOKEN")));
                        intent.putExtra("TRANSACTION_ID", String.valueOf(response.get("TRANSACTION_ID")));
                        intent.putExtra("SESSION_ID", String.valueOf(response.get("SESSION_ID")));
                        intent.putExtra("CHALLENGE_TYPE", String.valueOf(response.get("CHALLENGE_TYPE")));
                        intent.putExtra("SESSION_REQ", "0");
                        startActivityForResult(intent, AppConstants.FRM_CHALLENGE_REQUEST);
                    } else if (pinAction.equalsIgnoreCase("RESET")) {
                        requestService("debitCardPinSet");
                    } else if (pinAction.equalsIgnoreCase("CHAGEPIN")) {
                        requestService("debitCardPinChange");
                    }
                }
            } else if (serviceName.equalsIgnoreCase("debitCardPinSet")) {
                // On success the open-panel count drops by one for the panel being submitted, and
                // the success dialog's OK reloads the list, where showCardList sets the count to 0
                // again. The PIN change branch below does the same.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    flippedCount--;

                    showSuccessDialog(String.valueOf(response.get("successMessage")));
                }
            } else if (serviceName.equalsIgnoreCase("debitCardPinChange")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    flippedCount--;

                    showSuccessDialog(String.valueOf(response.get("successMessage")));
                }
            } else if (serviceName.equalsIgnoreCase("getCarddtls")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The whole reply is stored as the profile object before the settings screen
                    // starts, so that screen reads the card details from AppState rather than from
                    // the intent.
                    AppState.setProfileObject(response);
                    if (response.containsKey("contFlg")) {
                        contactlessFlag = String.valueOf(response.get("contFlg"));
                    } else {
                        contactlessFlag = "N";
                    }

                    // Only an intFlg of "N" changes internationalFlag, setting it to "Y". The
                    // INTERNATIONAL extra is the opposite letter: "Y" sends "N", anything else
                    // sends "Y". For example intFlg "N" ends as INTERNATIONAL "N". Without intFlg
                    // the flag keeps the value parsed from the action.
                    if (response.containsKey("intFlg")) {
                        if (String.valueOf(response.get("intFlg")).equalsIgnoreCase("N")) {
                            internationalFlag = "Y";
                        }
                    }

                    Intent settingsIntent = new Intent(getActivity(), PostLanding.class);
                    settingsIntent.putExtra("OPEN", "CARD_SETTINGS");
                    settingsIntent.putExtra("TITLE", getResources().getString(R.string.card_limit_settings));
                    settingsIntent.putExtra("CARD_NUMBER", cardNumber);
                    settingsIntent.putExtra("MASK_CARD_NUMBER", maskedCardNumber);
                    if (internationalFlag.equalsIgnoreCase("Y")) {
                        settingsIntent.putExtra("INTERNATIONAL", "N");
                    } else {
                        settingsIntent.putExtra("INTERNATIONAL", "Y");
                    }
                    settingsIntent.putExtra("CONTACT_LESS", contactlessFlag);
                    settingsIntent.putExtra("IS_TOKENIZED", tokenizedFlag);
                    settingsIntent.putExtra("SELECTED_ACC", String.valueOf(accountEdit.getText()));
                    settingsIntent.putExtra("PAN_AVL", panAvailable);
                    settingsIntent.putExtra("PAN_ERROR", panError);
                    startActivityForResult(settingsIntent, settingsRequestCode);
                }


            } else if (serviceName.equalsIgnoreCase("chkMoneybloomSrvcAvail")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Set before the investment screen starts so that onResume, when the user
                    // returns, sends "normalizeWMSSession" exactly once.
                    normalizeRequired = true;
                    Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                    if (response.containsKey("TOKEN")) {
                        intent.putExtra("TOKEN", String.valueOf(response.get("TOKEN")));
                    }
                    startActivity(intent);
                }
            } else if (serviceName.equalsIgnoreCase("normalizeWMSSession")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            } else if (serviceName.equalsIgnoreCase("getGoldRenewAcntList")) {
                if (hasError()) {
                    // An error whose respFrom is "A" still opens the renewal screen, with the
                    // error text as NORECORDS, so that screen can show an empty state; other
                    // errors just show the message.
                    if (response.containsKey("respFrom") && String.valueOf(response.get("respFrom")).equalsIgnoreCase("A")) {
                        Intent renewIntent = new Intent(getActivity(), PostLanding.class);
                        renewIntent.putExtra("OPEN", "GOLDRENEWREQ");
                        renewIntent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                        renewIntent.putExtra("NORECORDS", getErrorMessage());
                        startActivityForResult(renewIntent, AppConstants.SERVICE_REQUEST);
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }

                } else {
                    AppState.storeAccountDetails((JSONArray) response.get("AcntDtls"));
                    Intent renewIntent = new Intent(getActivity(), PostLanding.class);
                    renewIntent.putExtra("OPEN", "GOLDRENEWREQ");
                    renewIntent.putExtra("TITLE", getResources().getString(R.string.gold_loan_renewal));
                    startActivityForResult(renewIntent, AppConstants.SERVICE_REQUEST);
                }

            } else if (serviceName.equalsIgnoreCase("getCustBasicdtls")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    // String.valueOf on a json-simple value turns a null into the text "null", so
                    // both a missing key and a null value keep the previous address part.
                    if ((response.containsKey("CUST_ADDR1")) && !String.valueOf(response.get("CUST_ADDR1")).equals("null")) {
                        address1 = String.valueOf(response.get("CUST_ADDR1"));
                    }
                    if ((response.containsKey("CUST_ADDR2")) && !String.valueOf(response.get("CUST_ADDR2")).equals("null")) {
                        address2 = String.valueOf(response.get("CUST_ADDR2"));
                    }
                    if ((response.containsKey("CUST_CITY")) && !String.valueOf(response.get("CUST_CITY")).equals("null")) {
                        city = String.valueOf(response.get("CUST_CITY"));
                    }
                    if ((response.containsKey("CUST_STATE")) && !String.valueOf(response.get("CUST_STATE")).equals("null")) {
                        state = String.valueOf(response.get("CUST_STATE"));
                    }
                    if ((response.containsKey("CUST_PIN")) && !String.valueOf(response.get("CUST_PIN")).equals("null")) {
                        postalCode = String.valueOf(response.get("CUST_PIN"));
                    }

                    getActivity().runOnUiThread(() -> handleNextStep(response));
                }
            } else if (serviceName.equalsIgnoreCase("checkvCardEligibility")) {
                if (hasError()) {

                    showErrorOnUi(getErrorMessage());

                } else {
                    AppState.storeCardList((JSONArray) response.get("cardDtls"));
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "VCARDREQ");
                    intent.putExtra("TITLE", getResources().getString(R.string.virtual_card));
                    intent.putExtra("SELECTED_ACC", String.valueOf(accountEdit.getText()).replace(" ", ""));
                    if (!customerName.equalsIgnoreCase("")) {
                        intent.putExtra("CUST_NAME", customerName);
                    }
                    if (!customerEmail.equalsIgnoreCase("")) {
                        intent.putExtra("CUST_EMAIL_ID", customerEmail.toLowerCase());
                    }
                    startActivity(intent);
                }
            } else if (serviceName.equalsIgnoreCase("getSGBKYCDetails")) {
                if (hasError()) {
                    // An error with respFrom "T" opens the bond screen anyway, passing the error
                    // as TRANCH_CLOSED and the PAN. Other errors use the finish message, which
                    // differs from the plain error dialog used elsewhere.
                    if (response.containsKey("respFrom") && String.valueOf(response.get("respFrom")).equalsIgnoreCase("T")) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "SOVGOLDBOND");
                        intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                        intent.putExtra("TRANCH_CLOSED", getErrorMessage());
                        intent.putExtra("PAN_NUM", String.valueOf(response.get("pan")));
                        startActivity(intent);
                    } else {
                        showFinishMessageOnUi(getErrorMessage());
                    }
                } else {

                    // Each value goes through String.valueOf, so a key missing from the reply
                    // reaches the next screen as the text "null"; only investId falls back to "".
                    String pan = String.valueOf(response.get("pan"));
                    String emailId = String.valueOf(response.get("emailId"));
                    String dateOfBirth = String.valueOf(response.get("dob"));
                    String gender = String.valueOf(response.get("applicantGender"));
                    String category = String.valueOf(response.get("applicantCategory"));
                    String totalGrams = String.valueOf(response.get("totalGrams"));
                    String totalSGBGrams = String.valueOf(response.get("totalSGBGrams"));
                    String trancheStartDate = String.valueOf(response.get("trancheStartDate"));
                    String issuePriceOnline = String.valueOf(response.get("issuePriceOnline"));
                    String trancheEndDate = String.valueOf(response.get("trancheEndDate"));
                    String trancheNumber = String.valueOf(response.get("trancheNo"));
                    String investId = "";
                    if (response.containsKey("investId")) {
                        investId = String.valueOf(response.get("investId"));
                    }

                    // The four lists are kept in AppState for the bond screen; the casts assume
                    // each key holds a JSON array or is absent.
                    AppState.storeRelationList((JSONArray) response.get("relList"));
                    AppState.storeDepositList((JSONArray) response.get("depList"));
                    AppState.storeStateList((JSONArray) response.get("stateList"));
                    AppState.storeCountryList((JSONArray) response.get("countryList"));

                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "SOVGOLDBOND");
                    intent.putExtra("TITLE", getResources().getString(R.string.sovereign_gold));
                    intent.putExtra("PAN_NUM", pan);
                    intent.putExtra("EMAIL_ID", emailId);
                    intent.putExtra("DOB", dateOfBirth);
                    intent.putExtra("GENDER", gender);
                    intent.putExtra("CATEGORY", category);
                    intent.putExtra("TOTALGRAMS", totalGrams);
                    intent.putExtra("TRANCHESTARTDATE", trancheStartDate);
                    intent.putExtra("ISSUEPRICEONLINE", issuePriceOnline);
                    intent.putExtra("TRANCHDUEDATE", trancheEndDate);
                    intent.putExtra("TRANCHNUMBER", trancheNumber);
                    intent.putExtra("INVESTID", investId);
                    intent.putExtra("TOTALSGBGRAMS", totalSGBGrams);
                    intent.putExtra("CUST_ADDR1", address1);
                    intent.putExtra("CUST_ADDR2", address2);
                    intent.putExtra("CUST_ADDR3", city);
                    intent.putExtra("CUST_STATE", state);
                    intent.putExtra("CUST_PIN", postalCode);

                    startActivityForResult(intent, AppConstants.SERVICE_REQUEST);
                }
            } else if (serviceName.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Balance parsing and the panel flip happen on the UI thread because
                    // checkConvertBalance changes views.
                    getActivity().runOnUiThread(() -> checkConvertBalance(response));
                }
            } else if (serviceName.equalsIgnoreCase("fetchCardTokens")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The three token services differ only in the request fields and, for the last
                    // one, in also storing reasons. A reply without "tokens" shows nothing, and an
                    // empty token list shows "No tokens found." instead of opening the screen.
                    if (response.containsKey("tokens")) {
                        AppState.storeTokens((JSONArray) response.get("tokens"));
                        if ((AppState.getTokenList() != null) && (AppState.getTokenList().size() != 0)) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "CARD_TOKEN");
                            intent.putExtra("TITLE", getResources().getString(R.string.manage_saved_cards));
                            intent.putExtra("MASKED_CARD", maskedCardNumber);
                            intent.putExtra("CARD_TYPE", cardType);
                            startActivityForResult(intent, tokenRequestCode);
                        } else {
                            showErrorOnUi("No tokens found.");
                        }
                    }
                }
            } else if (serviceName.equalsIgnoreCase("fetchVisaTokens")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    if (response.containsKey("tokens")) {
                        AppState.storeTokens((JSONArray) response.get("tokens"));
                        if ((AppState.getTokenList() != null) && (AppState.getTokenList().size() != 0)) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "CARD_TOKEN");
                            intent.putExtra("TITLE", getResources().getString(R.string.manage_saved_cards));
                            intent.putExtra("MASKED_CARD", maskedCardNumber);
                            intent.putExtra("CARD_TYPE", cardType);
                            startActivityForResult(intent, tokenRequestCode);
                        } else {
                            showErrorOnUi("No tokens found.");
                        }
                    }
                }
            } else if (serviceName.equalsIgnoreCase("fetchMasterCardTokens")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    if (response.containsKey("tokens")) {
                        AppState.storeTokens((JSONArray) response.get("tokens"));
                        AppState.storeReasons((JSONArray) response.get("reason"));
                        if ((AppState.getTokenList() != null) && (AppState.getTokenList().size() != 0)) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "CARD_TOKEN");
                            intent.putExtra("TITLE", getResources().getString(R.string.manage_saved_cards));
                            intent.putExtra("MASKED_CARD", maskedCardNumber);
                            intent.putExtra("CARD_TYPE", cardType);
                            startActivityForResult(intent, tokenRequestCode);
                        } else {
                            showErrorOnUi("No tokens found.");
                        }
                    }
                }
            } else if (serviceName.equalsIgnoreCase("fetchCardMandates")) {
                if (hasError()) {
                    // An analytics event is logged on both outcomes so mandate listing success and
                    // failure are both counted.
                    logMandateEvent("Mandate Listing failed");
                    showErrorOnUi(getErrorMessage());
                } else {
                    logMandateEvent("Mandate Listed successful");
                    if (response.containsKey("mandates")) {
                        AppState.storeMandates((JSONArray) response.get("mandates"));
                        // The mandate screen opens only when the stored list is non-empty; the
                        // success message is passed as AMOUNTALLOWED when present.
                        if ((AppState.getMandateList() != null) && (AppState.getMandateList().size() != 0)) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "SIHUB");
                            intent.putExtra("TITLE", getResources().getString(R.string.e_mandate));
                            intent.putExtra("MASKED_CARD", maskedCardNumber);
                            intent.putExtra("CARD_TYPE", cardType);
                            intent.putExtra("CARDNUM", cardNumber);
                            if (response.containsKey("successMessage")) {
                                intent.putExtra("AMOUNTALLOWED", String.valueOf(response.get("successMessage")));
                            }
                            startActivityForResult(intent, tokenRequestCode);
                        } else {
                            showErrorOnUi("No mandates found.");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Every request made through this method, including the menu and card requests, needs a
     * selected account; with an empty field a message is shown on it and nothing is sent. Only
     * "RESEND_OTP" calls the base class directly and skips this check.
     */
    public final void requestService(String servicename) {
        if (accountEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select From Account", accountEdit);
        } else {
            super.requestService(servicename);
        }
    }

    /**
     * Looks for the map entry whose key equals the account text; its value is split on "@@@" and
     * part 3 becomes the card holder name, so the value must have at least four parts. With no
     * match the old name is kept. The list is then cleared, the adapter set again, the virtual
     * card hidden and the cards for the new account requested.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> result) {
        for (Map.Entry<String, String> entry : result.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(String.valueOf(accountEdit.getText()))) {
                String[] accDetails = result.get(entry.getKey()).split("@@@");

                cardHolderName = accDetails[3];
                break;
            }
        }
        cards.clear();
        cardList.setAdapter(cardAdapter);
        cardFlipView.setVisibility(View.GONE);
        requestService("getIntDebitCards");
    }

    /**
     * Sends one "MANDATE_LIST" analytics event with the given text as MESSAGE; any failure is
     * reported to Crashlytics rather than thrown.
     */
    public final void logMandateEvent(String param) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", param);
            analytics.logEvent("MANDATE_LIST", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used when the card list fails. Its dialog's OK runs onNoCardsOk, which shows the "No Card
     * Found !" text over the emptied list.
     */
    public void showErrorDialog(String error) {
        try {
            getActivity().runOnUiThread(() -> showErrorAlert(error));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showErrorAlert(String result) {
        Dialog builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(result)
                .setPositiveButton("OK", (dialog, which) -> onNoCardsOk(dialog, which)).setCancelable(false).show();
        if (AppState.secureScreen) {
            builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void onNoCardsOk(DialogInterface dialogInterface, int i) {
        cardAdapter.notifyDataSetChanged();
        noRecordText.setVisibility(View.VISIBLE);
        noRecordText.setText("No Card Found !");
    }

    /**
     * Used for success replies and for the failed status update; in both cases OK reloads the card
     * list through onRetryCards.
     */
    public void showSuccessDialog(String success) {
        try {
            getActivity().runOnUiThread(() -> showSuccessAlert(success));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void showSuccessAlert(String result) {
        Dialog builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(result)
                .setPositiveButton("OK", (dialog, which) -> onRetryCards(dialog, which)).setCancelable(false).show();

        // FLAG_SECURE is set after show() because the window of the dialog exists only once it is
        // shown; the other alert helpers follow the same order.
        if (AppState.secureScreen) {
            builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    private void onRetryCards(DialogInterface dialogInterface, int i) {
        requestService("getIntDebitCards");
    }

    /**
     * Central handler for every action the adapter raises and for the menu actions. Card actions
     * parse the "|" value into fields by position and then send one request. The status actions
     * only store a value, and "VISIBLE" only changes the new-card button.
     */
    @Override
    public void onAction(String action, String value) {

        if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(value);
        } else if (action.equalsIgnoreCase("OPEN_SERVICE")) {
            // When AppState reports MPIN setup as "Y" the set-MPIN prompt is shown and the service
            // is not opened.
            if (AppState.getMpinSetupFlag().equalsIgnoreCase("Y")) {
                showSetMpinOnUi();
            } else {
                buildMenuItems();

                try {
                    String serviceCode = value;
                    // A bill-pay code is turned into the category label to look up. For example
                    // "BILL_PAY_WATER_TAX" loses "BILL_PAY" to give "_WATER_TAX", underscores
                    // become spaces, and trim gives "WATER TAX".
                    if (value.startsWith("BILL_PAY_")) {
                        serviceCode = value.replace("BILL_PAY", "").replace("_", " ").trim();
                    }

                    // Scans the menu built by buildMenuItems. A match on an item's getChequeNumber
                    // opens that service, and a match on getClearanceDate opens bill pay for that
                    // category. The first match returns, so later items are never checked. With no
                    // match nothing happens.
                    for (int i = 0; i < menuItems.size(); i++) {
                        ServiceItem serviceItem = menuItems.get(i);
                        if (serviceCode.equals(serviceItem.getChequeNumber())) {
                            if (serviceCode.equalsIgnoreCase("MOBILE_PAY")) {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "MOBILE_PAY");
                                intent.putExtra("TITLE", serviceItem.getClearanceDate());
                                intent.putExtra("BILL_CATEGORY", "Mobile Prepaid");
                                // FLAG_ACTIVITY_FORWARD_RESULT hands the new screen's result to
                                // whoever started the current activity, which is why the current
                                // activity finishes right after.
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (serviceCode.equalsIgnoreCase("MUTUAL_FUND")) {
                                requestService("chkMoneybloomSrvcAvail");
                            } else if (serviceCode.equalsIgnoreCase("GOLDRENEWREQ")) {
                                requestService("getGoldRenewAcntList");
                            } else if (serviceCode.equalsIgnoreCase("SOVGOLDBOND")) {
                                pendingAction = "SOVGOLDBOND";
                                requestService("getCustBasicdtls");
                            } else if (serviceCode.equalsIgnoreCase("FATCA")) {
                                // FATCA opens only when hasNreAccount() is true; otherwise an
                                // error asks the user to contact the branch.
                                if (hasNreAccount()) {
                                    Intent intent = new Intent(getActivity(), PostLanding.class);
                                    intent.putExtra("OPEN", "FATCA");
                                    intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
                                    intent.putExtra("ACNT_NUMBER", "");
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    showErrorOnUi("FATCA/CRS updation is not allowed.Kindly contact branch");
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", serviceCode);
                                intent.putExtra("TITLE", serviceItem.getClearanceDate());
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                getActivity().finish();
                            }
                            return;
                        } else if (serviceCode.equals(serviceItem.getClearanceDate())) {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "BILL_PAY");
                            intent.putExtra("TITLE", serviceItem.getClearanceDate());
                            intent.putExtra("BILL_CATEGORY", serviceItem.getClearanceDate());
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else if (action.equalsIgnoreCase("BLOCK") || (action.equalsIgnoreCase("CARD_HOTLIST"))) {
            // Value is "dcNum|tpin|status" for block or "dcNum|tpin|H" for hotlist. Part 2 picks
            // the request action: "A" gives "B", "H" gives "H", anything else gives "U".
            String valueInfo[] = value.split("\\|");
            cardNumber = valueInfo[0];
            tpin = valueInfo[1];
            if (valueInfo[2].equalsIgnoreCase("A")) {
                blockAction = "B";
            } else if (valueInfo[2].equalsIgnoreCase("H")) {
                blockAction = "H";
            } else {
                blockAction = "U";
            }
            requestService("blockCard");
        } else if (action.equalsIgnoreCase("ACTIVATE")) {
            String valueInfo[] = value.split("\\|");
            cardNumber = valueInfo[0];
            if (valueInfo.length > 1) {
                otp = valueInfo[1];
                tpin = valueInfo[2];
            }
            requestService("activateDebitCard");
        } else if (action.equalsIgnoreCase("CARD_ACTIVATE")) {
            // The four-part value from the front-side activate option. As long as it has more than
            // one part, otp, tpin and selectedIndex are replaced, normally with "", "" and the
            // list position. That makes "activateDebitCard" send its first step.
            String valueInfo[] = value.split("\\|");
            cardNumber = valueInfo[0];
            if (valueInfo.length > 1) {
                otp = valueInfo[1];
                tpin = valueInfo[2];
                selectedIndex = valueInfo[3];
            }
            requestService("activateDebitCard");
        } else if (action.equalsIgnoreCase("RESET")) {
            // Stores the card number, new PIN and transaction PIN, then runs the fraud check
            // first; the PIN set itself is sent only after that check allows it.
            String valueInfo[] = value.split("\\|");
            cardNumber = valueInfo[0];
            newDebitPin = valueInfo[1];
            tpin = valueInfo[2];
            // The values "RESET" and "CHAGEPIN" are matched exactly as written in
            // onServiceResponse and onActivityResult, so all three places must use the same text.
            pinAction = "RESET";
            requestService("frmAnalyzeSoapRequest");
        } else if (action.equalsIgnoreCase("CHANGE_PIN")) {
            String valueInfo[] = value.split("\\|");
            cardNumber = valueInfo[0];
            oldPin = valueInfo[1];
            newPin = valueInfo[2];
            tpin = valueInfo[3];
            pinAction = "CHAGEPIN";
            requestService("frmAnalyzeSoapRequest");
        } else if (action.equalsIgnoreCase("SET_STATUS")) {
            // Only stores the letter; nothing is sent until "MANAGE" sends "setIntStatus" with it
            // as UPD_STATUS.
            internationalStatus = value;
        } else if (action.equalsIgnoreCase("SET_DOM_STATUS")) {
            domesticStatus = value;
        } else if (action.equalsIgnoreCase("RESEND_OTP")) {
            // Calls the base class directly, so the empty-account check in this class's
            // requestService does not apply to OTP resends.
            super.requestService("generateFinTxnOtp");
        } else if (action.equalsIgnoreCase("MANAGE")) {
            // Cleared before sending so the list rebinds from fresh data after success; the
            // failure branch of the reply sets it to true again.
            statusUpdated = false;
            String valueInfo[] = value.split("\\|");
            cardNumber = valueInfo[0];
            tpin = valueInfo[1];
            requestService("setIntStatus");
        } else if (action.equalsIgnoreCase("CARD_SETTINGS")) {
            // Value is "dcNum|mask|international|contactless" with an optional fifth tokenized
            // part; tokenizedFlag keeps its previous value when the fifth part is missing.
            String valueInfo[] = value.split("\\|");
            cardNumber = valueInfo[0];
            maskedCardNumber = valueInfo[1];
            internationalFlag = valueInfo[2];
            contactlessFlag = valueInfo[3];
            if (valueInfo.length > 4) {
                tokenizedFlag = valueInfo[4];
            }
            requestService("getCarddtls");
        } else if (action.equalsIgnoreCase("VISIBLE")) {
            if (value.equalsIgnoreCase("N")) {
                newCardButton.setVisibility(View.GONE);
            } else {
                newCardButton.setVisibility(View.VISIBLE);
            }
        } else if (action.equalsIgnoreCase("CARD_TOKEN")) {
            // Parts are read by position from the nine-part value built in requestCardTokens. Part
            // 3, the card's domestic flag, is stored as internationalFlag and part 7 as cardType.
            // "getCarddtls" is requested afterwards, so this action ends on the card settings
            // screen.
            String valueInfo[] = value.split("\\|");
            cardNumber = valueInfo[0];
            tokenExpiry = valueInfo[1];
            if (valueInfo.length > 6) {
                tokenizationReq = valueInfo[6];
            }
            maskedCardNumber = valueInfo[2];
            internationalFlag = valueInfo[3];
            contactlessFlag = valueInfo[4];
            if (valueInfo.length > 5) {
                tokenizedFlag = valueInfo[5];
            }
            if (valueInfo.length > 6) {
                cardType = valueInfo[7];
            }
            if (valueInfo.length > 8) {
                mandatesReq = valueInfo[8];
            }
            requestService("getCarddtls");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both fraud-check screens lead to the same continuation: on RESULT_OK the PIN action
        // saved in pinAction is sent; any other result drops it.
        if ((requestCode == AppConstants.FRM_CHALLENGE_REQUEST) || (requestCode == AppConstants.FRM_QUERY_REQUEST)) {
            if (resultCode == Activity.RESULT_OK) {
                if (pinAction.equalsIgnoreCase("RESET")) {
                    requestService("debitCardPinSet");
                } else if (pinAction.equalsIgnoreCase("CHAGEPIN")) {
                    requestService("debitCardPinChange");
                }
            }
        } else if (requestCode == tokenRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // When the token or mandate screen returns RESULT_OK with NEXT set to "HOME_LAND"
                // or "FUND_LAND", that value is passed up as the host activity's result before it
                // finishes. Any other OK result just finishes the host; non-OK results leave the
                // user here.
                if ((data != null) && data.hasExtra("NEXT") && (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            }
        } else if (requestCode == settingsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null) && data.hasExtra("NEXT") && (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    Intent intent = new Intent();
                    intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The callback must be set here because onViewCreated, which runs later, passes it into
        // the adapter.
        callback = this;
        return inflater.inflate(R.layout.lc_debitcard, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the request so one return from the investment screen sends
        // "normalizeWMSSession" once; lastSync is updated to now first.
        if (normalizeRequired) {
            normalizeRequired = false;
            AppState.lastSync = Calendar.getInstance();
            requestService("normalizeWMSSession");
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping the shared countdown and removing the pending resend task keeps them from
        // updating item views after the view hierarchy is gone.
        if (cardAdapter != null) {
            if (cardAdapter.countDownTimer != null) {
                cardAdapter.countDownTimer.cancel();
            }
            cardAdapter.resendHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here, since it is read without a check both for
        // SERVICE_CODE and later for SELECTED_ACC.
        serviceCode = getArguments().getString("SERVICE_CODE");
        accountLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
        accountLayout.setTypeface(AppState.typefaceMedium);
        accountEdit = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
        newCardButton = (AppCompatButton) view.findViewById(R.id.btn_newcard);
        newCardButton.setTypeface(AppState.typefaceMedium);
        newCardButton.setOnClickListener(v -> openNewCard(v));

        cardList = (RecyclerView) view.findViewById(R.id.recycleView);
        cardList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        cardList.setLayoutManager(layoutManager);
        // The fragment's own list is passed in, so later changes to cards reach the adapter
        // without a new adapter.
        cardAdapter = new CardAdapter(cards, callback, getActivity(), getActivity());
        cardList.setAdapter(cardAdapter);
        noRecordText = (TextView) view.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceBold);

        cardFlipView = (EasyFlipView) view.findViewById(R.id.myEasyFlipView);
        frontView = view.findViewById(R.id.frontView);
        backView = view.findViewById(R.id.backView);
        cardSettingsLayout = (LinearLayout) view.findViewById(R.id.cardSettings);

        cardDetailsCard = view.findViewById(R.id.materialCardView);

        bankName = view.findViewById(R.id.bankname);
        bankName.setTypeface(AppState.typefaceBold);

        bankDetails = view.findViewById(R.id.bankdetails);
        bankDetails.setTypeface(AppState.typefaceBold);

        cardHolderText = view.findViewById(R.id.cardname);
        cardHolderText.setTypeface(AppState.typefaceMedium);

        cardNumberText = view.findViewById(R.id.cardno);
        cardNumberText.setTypeface(AppState.typefaceMedium);

        expiryText = view.findViewById(R.id.cardexp);
        expiryText.setTypeface(AppState.typefaceLight);

        cvvText = view.findViewById(R.id.cardcvv);
        cvvText.setTypeface(AppState.typefaceLight);

        cardTypeImage = view.findViewById(R.id.cardtype);
        nfcImage = view.findViewById(R.id.nfc);

        convertCloseButton = view.findViewById(R.id.convertClose);
        cardTypeText = view.findViewById(R.id.txtcardtype);
        cardTypeText.setTypeface(AppState.typefaceBold);


        convertLayout = view.findViewById(R.id.covertLayout);
        viewDetailsLayout = view.findViewById(R.id.viewdtlLayout);
        viewDetailsLabel = view.findViewById(R.id.lblviewdtl);
        viewDetailsLabel.setTypeface(AppState.typefaceMedium);
        convertLabel = view.findViewById(R.id.lblcovert);
        convertLabel.setTypeface(AppState.typefaceMedium);

        convertCard = view.findViewById(R.id.materialCardViewconvert);
        convertTitleText = view.findViewById(R.id.lblconvertTitle);
        convertTitleText.setTypeface(AppState.typefaceBold);
        enterPinText = view.findViewById(R.id.lblenterpin);
        enterPinText.setTypeface(AppState.typefaceMedium);
        forgotPinText = view.findViewById(R.id.lblforgotmpin);
        forgotPinText.setTypeface(AppState.typefaceMedium);
        pinField = view.findViewById(R.id.mpinView);
        showPinImage = view.findViewById(R.id.showmpin);
        convertButton = view.findViewById(R.id.convert_button);
        convertButton.setTypeface(AppState.typefaceRupee);
        // The virtual card stays hidden until a card list reply with CardFlag "V" reaches
        // showCardView.
        cardFlipView.setVisibility(View.GONE);

        Spinner spinStatusAc = (Spinner) view.findViewById(R.id.debitSpinner);
        String selectedAccount = "";
        if (getArguments().containsKey("SELECTED_ACC")) {
            selectedAccount = getArguments().getString("SELECTED_ACC");
        }
        // Runs last, after all the views it may touch are found; SELECTED_ACC from the arguments,
        // or "" when absent, is passed as the account to preselect.
        setupActiveAccountSpinner(accountLayout, accountEdit, spinStatusAc, selectedAccount);
    }

    /**
     * Adds each service's own fields to the request prepared by the base class and returns it.
     * Account numbers have spaces removed. A transaction PIN is always wrapped either with
     * public-key encryption or with CryptoHelper using the AES key, mobile number and email from
     * AppState, depending on AppState.usePublicKeyEncryption().
     */
    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject request) {
        if (serviceName.equalsIgnoreCase("getIntDebitCards")) {
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
            request.put("MOBILE_NUMBER", AppState.getUserId());
        } else if (serviceName.equalsIgnoreCase("getAccountBalance")) {
            request.put("ACC_NUM", String.valueOf(accountEdit.getText()).replace(" ", ""));
        } else if (serviceName.equalsIgnoreCase("setIntStatus")) {
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
            request.put("MOBILE_NUMBER", AppState.getUserId());
            request.put("DEBITCARD_NUM", cardNumber);
            if (AppState.usePublicKeyEncryption()) {
                CryptoUtils cryptoUtils = new CryptoUtils();
                request.put("TRAN_PIN", cryptoUtils.encryptWithPublicKeyString(tpin));
            } else {
                request.put("TRAN_PIN", CryptoHelper.encode(CryptoHelper.encrypt(tpin, AppState.getAesKey(), AppState.getMobileNo()), AppState.getEmail()));
            }
            // flowStep is inherited and sent unchanged as CONFIRM_REQ; this class does not set it.
            request.put("CONFIRM_REQ", flowStep);
            request.put("UPD_STATUS", internationalStatus);

        } else if (serviceName.equalsIgnoreCase("blockCard")) {
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
            request.put("MOBILE_NUMBER", AppState.getUserId());
            request.put("DEBITCARD_NUM", cardNumber);
            request.put("ACTION", blockAction);
            if (AppState.usePublicKeyEncryption()) {
                CryptoUtils cryptoUtils = new CryptoUtils();
                request.put("TRAN_PIN", cryptoUtils.encryptWithPublicKeyString(tpin));
            } else {
                request.put("TRAN_PIN", CryptoHelper.encode(CryptoHelper.encrypt(tpin, AppState.getAesKey(), AppState.getMobileNo()), AppState.getEmail()));
            }
            request.put("CONFIRM_REQ", flowStep);
        } else if (serviceName.equalsIgnoreCase("activateDebitCard")) {
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
            request.put("MOBILE_NUMBER", AppState.getUserId());
            request.put("DEBITCARD_NUM", cardNumber);
            request.put("OTP", otp);
            // The first activation step sends CONFIRM_REQ "1" with an empty TRAN_PIN. Once an OTP
            // is present the final step sends "3" with the transaction PIN wrapped like the other
            // requests.
            if (otp.equalsIgnoreCase("")) {
                request.put("CONFIRM_REQ", "1");
                request.put("TRAN_PIN", "");
            } else {
                request.put("CONFIRM_REQ", "3");
                if (AppState.usePublicKeyEncryption()) {
                    CryptoUtils cryptoUtils = new CryptoUtils();
                    request.put("TRAN_PIN", cryptoUtils.encryptWithPublicKeyString(tpin));
                } else {
                    request.put("TRAN_PIN", CryptoHelper.encode(CryptoHelper.encrypt(tpin, AppState.getAesKey(), AppState.getMobileNo()), AppState.getEmail()));
                }
            }

        } else if (serviceName.equalsIgnoreCase("frmAnalyzeSoapRequest")) {
            // The fraud check is always sent as a card PIN change event with an empty FRM_TOKEN,
            // for both reset and change; the collected payload goes as FRM_KEY.
            request.put("FRM_SRVCODE", "FRMCHNGPASSWORD");
            request.put("FRM_KEY", getCollectionPayload());
            request.put("FRM_TOKEN", "");
            request.put("FRM_EVENTTYPE", "CARD_PIN_CHANGE");
            if (AppState.usePublicKeyEncryption()) {
                CryptoUtils cryptoUtils = new CryptoUtils();
                request.put("TRAN_PIN", cryptoUtils.encryptWithPublicKeyString(tpin));
            } else {
                request.put("TRAN_PIN", CryptoHelper.encode(CryptoHelper.encrypt(tpin, AppState.getAesKey(), AppState.getMobileNo()), AppState.getEmail()));
            }
        } else if (serviceName.equalsIgnoreCase("debitCardPinSet")) {
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
            request.put("MOBILE_NUMBER", AppState.getUserId());
            request.put("DEBITCARD_NUM", cardNumber);
            request.put("DEBITCARD_PIN", newDebitPin);
            if (AppState.usePublicKeyEncryption()) {
                CryptoUtils cryptoUtils = new CryptoUtils();
                request.put("TRAN_PIN", cryptoUtils.encryptWithPublicKeyString(tpin));
            } else {
                request.put("TRAN_PIN", CryptoHelper.encode(CryptoHelper.encrypt(tpin, AppState.getAesKey(), AppState.getMobileNo()), AppState.getEmail()));
            }
            request.put("CONFIRM_REQ", flowStep);
        } else if (serviceName.equalsIgnoreCase("debitCardPinChange")) {
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
            request.put("MOBILE_NUMBER", AppState.getUserId());
            request.put("DEBITCARD_NUM", cardNumber);
            request.put("OLD_DEBITCARD_PIN", oldPin);
            request.put("NEW_DEBITCARD_PIN", newPin);
            if (AppState.usePublicKeyEncryption()) {
                CryptoUtils cryptoUtils = new CryptoUtils();
                request.put("TRAN_PIN", cryptoUtils.encryptWithPublicKeyString(tpin));
            } else {
                request.put("TRAN_PIN", CryptoHelper.encode(CryptoHelper.encrypt(tpin, AppState.getAesKey(), AppState.getMobileNo()), AppState.getEmail()));
            }
            request.put("CONFIRM_REQ", flowStep);

        } else if (serviceName.equalsIgnoreCase("getCarddtls")) {
            request.put("DEBITCARD_NUM", cardNumber);
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
        } else if (serviceName.equalsIgnoreCase("virtualcardToPhysical")) {
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
            // Uses the full virtual card number saved by showCardView and the PIN typed into the
            // virtual card panel rather than the tpin field.
            request.put("DEBITCARD_NUM", fullCardNumber);
            if (AppState.usePublicKeyEncryption()) {
                CryptoUtils cryptoUtils = new CryptoUtils();
                request.put("TRAN_PIN", cryptoUtils.encryptWithPublicKeyString(String.valueOf(pinField.getText())));
            } else {
                request.put("TRAN_PIN", CryptoHelper.encode(CryptoHelper.encrypt(String.valueOf(pinField.getText()), AppState.getAesKey(), AppState.getMobileNo()), AppState.getEmail()));
            }
            request.put("CONFIRM_REQ", flowStep);
        } else if (serviceName.equalsIgnoreCase("validateMpin")) {
            if (AppState.usePublicKeyEncryption()) {
                CryptoUtils cryptoUtils = new CryptoUtils();
                request.put("TRAN_PIN", cryptoUtils.encryptWithPublicKeyString(String.valueOf(pinField.getText())));
            } else {
                request.put("TRAN_PIN", CryptoHelper.encode(CryptoHelper.encrypt(String.valueOf(pinField.getText()), AppState.getAesKey(), AppState.getMobileNo()), AppState.getEmail()));
            }
        } else if (serviceName.equalsIgnoreCase("checkvCardEligibility")) {
            request.put("ACNT_NUMBER", String.valueOf(accountEdit.getText()).replace(" ", ""));
        } else if (serviceName.equalsIgnoreCase("fetchCardTokens")) {
            // Each token service sends only what it needs: the first one the number and expiry,
            // the second one the number and masked number, the third one just the number.
            request.put("CARD_NUMBER", cardNumber);
            request.put("EXPIRY", tokenExpiry);
        } else if (serviceName.equalsIgnoreCase("fetchVisaTokens")) {
            request.put("CARD_NUMBER", cardNumber);
            request.put("MASK_CARD_NUMBER", maskedCardNumber);
        } else if (serviceName.equalsIgnoreCase("fetchMasterCardTokens")) {
            request.put("CARD_NUMBER", cardNumber);
        } else if (serviceName.equalsIgnoreCase("fetchCardMandates")) {
            request.put("CARD_NUMBER", cardNumber);
            request.put("MASK_CARD_NUMBER", maskedCardNumber);
        }
        return request;
    }

    /**
     * Opens the new-card request screen for the selected account; it is reached from the button
     * that updateVisibilityFlag hides while any panel is open.
     */
    private void openNewCard(View v1) {
        if (isClickAllowed()) {
            Intent newCardIntent = new Intent(getActivity(), PostLanding.class);
            newCardIntent.putExtra("OPEN", "VALDBCARDREQ");
            newCardIntent.putExtra("TITLE", getResources().getString(R.string.debit_card));
            newCardIntent.putExtra("SELECTED_ACC", String.valueOf(accountEdit.getText()).replace(" ", ""));
            startActivity(newCardIntent);
        }
    }

    /**
     * The balance is fetched before the convert panel opens, so the minimum balance can be checked
     * first.
     */
    private void requestAccountBalance(View v1) {
        if (isClickAllowed()) {
            requestService("getAccountBalance");
        }
    }

    /**
     * BigDecimal.compareTo ignores scale, so "500" and "500.00" count as equal. With minBalance
     * "500.00" and AvailBal "499.99" the result is 1 and the error shows; an equal or larger
     * balance opens the PIN panel with the keyboard. AvailBal must be numeric or the constructor
     * throws.
     */
    private void checkConvertBalance(JSONObject response) {
        BigDecimal balance = new BigDecimal(String.valueOf(response.get("AvailBal")));
        if (new BigDecimal(minBalance).compareTo(balance) == 1) {
            showErrorOnUi("Account balance should be more than " + minBalance + " rupees to apply for physical card");
        } else {
            pinMode = "CONVERT";
            convertTitleText.setText(getResources().getString(R.string.convertinfo));
            cardFlipView.flipTheView();
            convertCard.setVisibility(View.VISIBLE);
            cardDetailsCard.setVisibility(View.GONE);
            pinField.setText("");
            pinField.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(pinField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Same masking toggle as the adapter's toggleEye, but for the virtual card's single PIN field
     * and with the flag kept on the fragment.
     */
    private void togglePinVisibility(View v1) {
        if (isClickAllowed()) {
            if (pinVisible) {
                showPinImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
                pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
                pinField.setText(String.valueOf(pinField.getText()));
                pinVisible = false;
            } else {
                showPinImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
                pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                pinField.setText(String.valueOf(pinField.getText()));
                pinVisible = true;
            }
        }
    }

    /**
     * Runs after "validateMpin" succeeds. It flips back to the card face and replaces the
     * placeholders with the full number, expiry and CVV from showCardView, then hides the
     * view-details option so it cannot be opened again.
     */
    private void showCardDetails() {
        cardFlipView.flipTheView();
        convertCard.setVisibility(View.GONE);
        cardDetailsCard.setVisibility(View.VISIBLE);
        cardNumberText.setText(fullCardNumber);
        expiryText.setText("Expires on " + cardExpiry);
        cvvText.setText("CVV " + cardCvv);
        viewDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the same PIN panel as conversion but sets pinMode to "VIEW_DTL", so submitting
     * validates the PIN instead of requesting conversion.
     */
    private void showViewDetails(final View v1) {
        if (isClickAllowed()) {
            pinMode = "VIEW_DTL";
            convertTitleText.setText(getResources().getString(R.string.virtualViewinfo));
            cardFlipView.flipTheView();
            convertCard.setVisibility(View.VISIBLE);
            cardDetailsCard.setVisibility(View.GONE);
            pinField.setText("");
            pinField.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(pinField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Accepts a PIN of 4 or more digits and sends the request chosen by pinMode; when pinMode is
     * neither known value nothing is sent.
     */
    private void submitTpin(final View v1) {
        if (isClickAllowed()) {
            if (String.valueOf(pinField.getText()).equalsIgnoreCase("")) {
                showPinFieldMessageOnUi("Please enter your TPIN", pinField);
            } else {
                if (String.valueOf(pinField.getText()).length() < 4) {
                    showPinFieldMessageOnUi("Invalid TPIN", pinField);
                } else {

                    if (pinMode.equalsIgnoreCase("CONVERT")) {
                        requestService("virtualcardToPhysical");
                    } else if (pinMode.equalsIgnoreCase("VIEW_DTL")) {
                        requestService("validateMpin");
                    }
                }
            }
        }
    }

    /**
     * Flips the virtual card back to its face and hides the keyboard using the PIN field's window
     * token.
     */
    private void hideConvertPanel(View v1) {
        if (isClickAllowed()) {
            cardFlipView.flipTheView();
            convertCard.setVisibility(View.GONE);
            cardDetailsCard.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);

        }
    }

    /**
     * The new-card button is shown even when the list fails to load, so the user can still request
     * a card.
     */
    private void showCardsError() {
        showErrorDialog(getErrorMessage());
        newCardButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the open-panel count to 0 and sets the adapter again, so every item rebinds with its
     * panels closed. The list shows only when it has cards. The virtual card appears when CardFlag
     * is "V". Otherwise it is hidden, and the no-record text appears only when there are no cards.
     */
    private void showCardList(JSONObject response) {
        setFlippedCount(0);
        cardList.setAdapter(cardAdapter);
        noRecordText.setVisibility(View.GONE);
        newCardButton.setVisibility(View.VISIBLE);
        if (cards.size() <= 0) {
            cardList.setVisibility(View.GONE);
        } else {
            cardList.setVisibility(View.VISIBLE);
        }

        if (response.containsKey("CardFlag")) {
            if (String.valueOf(response.get("CardFlag")).equalsIgnoreCase("V")) {
                showCardView(response);
            } else {
                cardFlipView.setVisibility(View.GONE);
                if (cards.size() <= 0) {
                    noRecordText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            cardFlipView.setVisibility(View.GONE);
            if (cards.size() <= 0) {
                noRecordText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the virtual card's number, masked number, expiry and CVV from the top level of the
     * reply, not from CARDLIST, and shows only placeholders at first. Brand and NFC images are
     * hidden. The listeners for convert, view details, PIN toggle, submit and close are attached
     * here. Any exception is reported to Crashlytics instead of being thrown.
     */
    public final void showCardView(JSONObject response) {
        try {
            cardFlipView.setVisibility(View.VISIBLE);
            bankDetails.setText(String.valueOf(accountEdit.getText()));
            cardHolderText.setText(cardHolderName);

            fullCardNumber = String.valueOf(response.get("DcNum"));
            maskedDcNumber = String.valueOf(response.get("MaskDcNum"));
            cardExpiry = String.valueOf(response.get("CardExpiry"));
            cardCvv = String.valueOf(response.get("Cvv"));
            if (response.containsKey("minAmt")) {
                minBalance = String.valueOf(response.get("minAmt"));
            }

            cardNumberText.setText(maskedDcNumber);
            expiryText.setText("Expires on XX/XXXX");
            cvvText.setText("CVV XXX");

            cardTypeImage.setVisibility(View.GONE);
            cardTypeText.setVisibility(View.GONE);
            nfcImage.setVisibility(View.GONE);

            showPinImage.setOnClickListener(v1 -> togglePinVisibility(v1));
            convertLayout.setOnClickListener(v1 -> requestAccountBalance(v1));
            convertButton.setOnClickListener(v1 -> submitTpin(v1));
            viewDetailsLayout.setOnClickListener(v1 -> showViewDetails(v1));
            convertCloseButton.setOnClickListener(v1 -> hideConvertPanel(v1));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

/*
 * Lets a user view and change per-channel spending limits for one card, split into domestic and
 * international sets of ATM, POS, e-commerce and contactless limits. An inquiry request sent from
 * onViewCreated returns ranges and current amounts, and onServiceResponse turns them into eight
 * LimitRow objects. updateLimitLabels then loads the selected region's rows into eight shared
 * slider-and-text pairs. Each LimitSliderWatcher keeps its slider and text field in step and
 * writes every change into the domestic or international row, chosen by the region field. On
 * submit, range and per-transaction checks run before the update request, whose flowStep-driven
 * responses lead to a confirm sheet, a next step or a result posted through EventBus.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Inherited members used here include flowStep, mpinValue, otpValue, rupeeSymbol, context and
 * requestService. This class never assigns flowStep or rupeeSymbol; it only clears mpinValue and
 * otpValue after copying them into a final-step request.
 */
public class CreditCardLimitFragment extends BankingBaseFragment {

    /**
     * Set in onCreateView and read by nearly every method and listener below, so all of them
     * assume the view has been created and not yet destroyed.
     */
    public PaymentFormBinding binding = null;

    /**
     * cardNumber comes from the CARD_NUM argument and is sent in both requests. refNum and source
     * start empty, are filled from the inquiry response's refNum and transactionSource keys, and
     * are echoed back as REFNUM and SOURCE in the update request.
     */
    public String cardNumber = "",refNum = "",source = "";
    /**
     * Set from the TranDate key of a final update response at step 3; buildResultRows adds it as a
     * date row only when it is not empty.
     */
    public String transactionDate = "";
    /**
     * Filled by splitting RefNo on a pending final response and reset to empty on other final
     * error responses. The success path at step 3 does not reset them, so there they carry
     * whatever the last final response left, or empty strings.
     */
    public String referenceId = "", transactionId = "";

    /**
     * Shared list reused for two summaries: buildLimitRows fills it for the confirm sheet and
     * buildResultRows fills it for the result event. Each builder clears it first, so the two sets
     * never mix, and anything still holding this same list sees the later contents. Row keys are
     * LABEL and VALUE, plus HINT and AMT on limit rows.
     */
    public ArrayList<HashMap<String,String>> limitRows = new ArrayList<HashMap<String,String>>();

    /**
     * Adds this screen's keys to the request object for the given mode; any other mode returns the
     * object unchanged. The update branch reads all eight LimitRow objects, domestic and
     * international, whichever tab is showing, so it depends on a successful inquiry having built
     * them.
     */
    @Override
    public JSONObject addRequestParams(String urlMode, JSONObject requestObj) {
        // The inquiry needs only the card number; ranges and current amounts come back in its
        // response.
        if (urlMode.equals("creditCardLimitInquiry")) {
            requestObj.put("CCARD_NUMBER", cardNumber);
        } else if (urlMode.equals("creditCardLimitUpdate")) {
            requestObj.put("CCARD_NUMBER", cardNumber);
            // REFNUM and SOURCE are empty strings unless the inquiry response supplied refNum and
            // transactionSource.
            requestObj.put("REFNUM", refNum);
            requestObj.put("SOURCE", source);

            // Daily limits come first, then the per-transaction (PT) limits below, each sent as a
            // decimal string. The values are whatever the slider callbacks last stored in the
            // rows, which the SeekBar has already clamped to its range. For example, typing 70000
            // into a field whose range ends at 50000 stores 50000 here, while the text field still
            // shows 70000 until validation rejects it.
            requestObj.put("DOM_ATM_LMT", String.valueOf(domAtmLimit.getDailyLimit()));
            requestObj.put("DOM_POS_LMT", String.valueOf(domPosLimit.getDailyLimit()));
            requestObj.put("DOM_EC_LMT", String.valueOf(domEcomLimit.getDailyLimit()));

            requestObj.put("INT_ATM_LMT", String.valueOf(intAtmLimit.getDailyLimit()));
            requestObj.put("INT_POS_LMT", String.valueOf(intPosLimit.getDailyLimit()));
            requestObj.put("INT_EC_LMT", String.valueOf(intEcomLimit.getDailyLimit()));

            requestObj.put("DOM_ATM_PT_LMT", String.valueOf(domAtmLimit.getTranLimit()));
            requestObj.put("DOM_POS_PT_LMT", String.valueOf(domPosLimit.getTranLimit()));
            requestObj.put("DOM_EC_PT_LMT", String.valueOf(domEcomLimit.getTranLimit()));

            requestObj.put("INT_ATM_PT_LMT", String.valueOf(intAtmLimit.getTranLimit()));
            requestObj.put("INT_POS_PT_LMT", String.valueOf(intPosLimit.getTranLimit()));
            requestObj.put("INT_EC_PT_LMT", String.valueOf(intEcomLimit.getTranLimit()));

            // The four contactless keys are sent in both cases. When the contactless card is
            // hidden, because contactlessAlwd was not Y in the inquiry, they go as empty strings
            // instead of the stored row values.
            if (binding.cardFourth.getVisibility() == View.VISIBLE) {

                requestObj.put("INT_CT_PT_LMT", String.valueOf(intContactlessLimit.getTranLimit()));
                requestObj.put("INT_CT_LMT", String.valueOf(intContactlessLimit.getDailyLimit()));

                requestObj.put("DOM_CT_LMT", String.valueOf(domContactlessLimit.getDailyLimit()));
                requestObj.put("DOM_CT_PT_LMT", String.valueOf(domContactlessLimit.getTranLimit()));
            } else {
                requestObj.put("INT_CT_PT_LMT", "");
                requestObj.put("INT_CT_LMT", "");

                requestObj.put("DOM_CT_LMT", "");
                requestObj.put("DOM_CT_PT_LMT", "");
            }

            // CONFIRM_REQ carries the current step. The update response handler branches on the
            // same value: "1" leads to a confirm sheet, "2" to the next-step handler and "3" to
            // the final result.
            requestObj.put("CONFIRM_REQ", flowStep);

            // Only the final step carries PIN and OTP. They are cleared right after being copied
            // into the request, so a later step-3 call sends empty values unless new ones are set
            // in between.
            if (flowStep.equalsIgnoreCase("3")) {
                requestObj.put("TRAN_PIN", mpinValue);
                requestObj.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return requestObj;
    }

    /**
     * Receives the slider position, a whole amount, whenever a LimitSliderWatcher's field or
     * slider changes while its listeners are attached.
     */
    public interface ValueListener {
        void onValueChanged(int progress);
    }

    /**
     * Binds one text field to one slider in both directions and reports the shared value through a
     * ValueListener. Each direction detaches the opposite listener while it writes, so a change
     * made in one widget does not echo back into the other. The text watcher is attached only by
     * setLimits, so typing does not move the slider until setLimits has run at least once.
     */
    public class LimitSliderWatcher implements TextWatcher {

        public TextInputEditText input;
        public SeekBar seekBar;
        public ValueListener callback;
        /**
         * Range and field name used by isValid. They are set only by setLimits; until then they
         * are 0 and null.
         */
        public int minValue, maxValue;
        public String fieldName;

        /**
         * Attaches only the slider listener; setLimits registers the text watcher later.
         */
        public LimitSliderWatcher(TextInputEditText input, SeekBar seekBar, ValueListener callback) {
            this.input = input;
            this.seekBar = seekBar;
            this.callback = callback;
            seekBar.setOnSeekBarChangeListener(seekListener);
        }

        /**
         * Range-checks the text currently in the field, not the value stored in the row, through
         * validateAmount, which also scrolls to the field and shows the message on failure.
         */
        public boolean isValid()
        {
           return validateAmount(fieldName, input, minValue, maxValue);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after each edit. The slider listener is detached first because setProgress would
         * otherwise call onProgressChanged, which rewrites the very text being edited. Empty text
         * moves the slider to its minimum. Otherwise formatting is stripped and the text parsed as
         * an int, which the SeekBar clamps. With a range of 100 to 50000, typing 70000 reports
         * 50000 and typing 50 reports 100 to the callback, while the field keeps what was typed
         * for isValid to reject.
         */
        @Override
        public void afterTextChanged(Editable s) {
            try {
                seekBar.setOnSeekBarChangeListener(null);
                if (!s.toString().isEmpty()) {
                    String amt = stripAmountFormatting(s.toString());
                    int progress = Integer.parseInt(amt);
                    seekBar.setProgress(progress);
                } else
                    seekBar.setProgress(seekBar.getMin());
                // The callback gets the slider's clamped progress, not the parsed number, so the
                // row never holds a value outside the slider range through this path.
                callback.onValueChanged(seekBar.getProgress());
                seekBar.setOnSeekBarChangeListener(seekListener);
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                seekBar.setOnSeekBarChangeListener(seekListener);
            }
        }

        /**
         * One shared instance, so the constructor, afterTextChanged and setLimits can detach it
         * and attach the same object again.
         */
        public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Fires for drags and for any setProgress made while attached. It stores the value in
            // the row first, then rewrites the field with the text watcher removed, so
            // afterTextChanged does not run and push the value back into the slider.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callback.onValueChanged(progress);
                input.removeTextChangedListener(LimitSliderWatcher.this);
                input.setText(String.valueOf(progress));
                input.addTextChangedListener(LimitSliderWatcher.this);
            }
        };

        /**
         * Loads a new range and value; updateLimitLabels calls it for every pair on each region
         * switch and after each inquiry. The slider listener is off while min, max and progress
         * change, so these calls do not reach the callback and overwrite the row. The text is
         * written with the watcher removed for the same reason.
         */
        public void setLimits(String fieldName, int minValue, int maxValue, int progress) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.fieldName = fieldName;

            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setMin(this.minValue);
            seekBar.setMax(this.maxValue);
            seekBar.setProgress(progress);
            seekBar.setOnSeekBarChangeListener(seekListener);

            // Removing the watcher before adding it back keeps exactly one registration no matter
            // how many times setLimits runs.
            input.removeTextChangedListener(LimitSliderWatcher.this);
            input.setText(String.valueOf(progress));
            input.addTextChangedListener(LimitSliderWatcher.this);
        }
    }

    /**
     * Eight watchers named dom but shared by both regions. Each field pair is reused for the
     * international rows when that tab is selected, and each callback picks its target row from
     * region at the moment of the change.
     */
    public LimitSliderWatcher domAtmDailySlider, domAtmTranSlider;
    public LimitSliderWatcher domPosDailySlider, domPosTranSlider;
    public LimitSliderWatcher domEcomDailySlider, domEcomTranSlider;
    public LimitSliderWatcher domContactlessDailySlider, domContactlessTranSlider;

    /**
     * Reads the card number from the arguments. Without an arguments bundle cardNumber keeps its
     * empty initial value, and a bundle without CARD_NUM sets it to empty explicitly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("CARD_NUM")) {
                cardNumber = getArguments().getString("CARD_NUM");
            } else {
                cardNumber = "";
            }
        }
    }

    /**
     * Inflates the limit layout through data binding without attaching it to the container and
     * returns its root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.lc_creditcard_limit, container, false);
        return binding.getRoot();
    }

    public boolean initialized = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The four blocks of typefaces follow one pattern for the ATM, POS, e-commerce and
        // contactless cards in that order, giving labels, hints and each card's first amount field
        // regular, medium or bold faces.
        binding.labelFirst.setTypeface(AppState.regularTypeface);
        binding.labelFifth.setTypeface(AppState.regularTypeface);
        binding.labelNinth.setTypeface(AppState.regularTypeface);

        binding.hintFourth.setTypeface(AppState.mediumTypeface);
        binding.hintSecond.setTypeface(AppState.mediumTypeface);
        binding.labelSecond.setTypeface(AppState.mediumTypeface);
        binding.hintFirst.setTypeface(AppState.mediumTypeface);

        binding.labelThird.setTypeface(AppState.mediumTypeface);
        binding.labelFourth.setTypeface(AppState.boldTypeface);
        binding.hintThird.setTypeface(AppState.boldTypeface);
        binding.amountInputFirst.setTypeface(AppState.boldTypeface);

        binding.labelTwentyEight.setTypeface(AppState.regularTypeface);
        binding.labelThirtyTwo.setTypeface(AppState.regularTypeface);
        binding.labelThirtySix.setTypeface(AppState.regularTypeface);

        binding.hintTwentyEight.setTypeface(AppState.mediumTypeface);
        binding.hintTwentySix.setTypeface(AppState.mediumTypeface);
        binding.labelTwentyNine.setTypeface(AppState.mediumTypeface);
        binding.hintTwentyFive.setTypeface(AppState.mediumTypeface);

        binding.labelThirty.setTypeface(AppState.mediumTypeface);
        binding.labelThirtyOne.setTypeface(AppState.boldTypeface);
        binding.hintTwentySeven.setTypeface(AppState.boldTypeface);
        binding.amountInputSeventh.setTypeface(AppState.boldTypeface);

        binding.labelNineteenth.setTypeface(AppState.regularTypeface);
        binding.labelTwentyThree.setTypeface(AppState.regularTypeface);
        binding.labelTwentySeven.setTypeface(AppState.regularTypeface);

        binding.hintTwenty.setTypeface(AppState.mediumTypeface);
        binding.hintEighteenth.setTypeface(AppState.mediumTypeface);
        binding.labelTwenty.setTypeface(AppState.mediumTypeface);
        binding.hintSeventeenth.setTypeface(AppState.mediumTypeface);

        binding.labelTwentyOne.setTypeface(AppState.mediumTypeface);
        binding.labelTwentyTwo.setTypeface(AppState.boldTypeface);
        binding.hintNineteenth.setTypeface(AppState.boldTypeface);
        binding.amountInputFifth.setTypeface(AppState.boldTypeface);

        binding.labelTenth.setTypeface(AppState.regularTypeface);
        binding.labelFourteenth.setTypeface(AppState.regularTypeface);
        binding.labelEighteenth.setTypeface(AppState.regularTypeface);

        binding.hintTwelfth.setTypeface(AppState.mediumTypeface);
        binding.hintTenth.setTypeface(AppState.mediumTypeface);
        binding.labelEleventh.setTypeface(AppState.mediumTypeface);
        binding.hintNinth.setTypeface(AppState.mediumTypeface);

        binding.labelTwelfth.setTypeface(AppState.mediumTypeface);
        binding.labelThirteenth.setTypeface(AppState.boldTypeface);
        binding.hintEleventh.setTypeface(AppState.boldTypeface);
        binding.amountInputThird.setTypeface(AppState.boldTypeface);

        binding.submitButton.setTypeface(AppState.lightTypeface);

        // The switches are hidden, so the user cannot toggle channels; their checked state is set
        // only from the rows' enabled flags in updateLimitLabels.
        binding.switchFirst.setVisibility(View.INVISIBLE);
        binding.switchFourth.setVisibility(View.INVISIBLE);
        binding.switchThird.setVisibility(View.INVISIBLE);
        binding.switchSecond.setVisibility(View.INVISIBLE);

        // These calls come before the listeners below are attached, so no recolouring runs here.
        // Later setChecked calls fire a listener only when the state really changes, so an enabled
        // row keeps the default look and a disabled row turns grey and read-only.
        binding.switchFirst.setChecked(true);
        binding.switchFourth.setChecked(true);
        binding.switchThird.setChecked(true);
        binding.switchSecond.setChecked(true);

        // ATM daily pair. Example: with the international tab open, dragging to 15000 calls
        // setDailyLimit(15000) on intAtmLimit and leaves domAtmLimit unchanged.
        domAtmDailySlider = new LimitSliderWatcher(binding.amountInputFirst, binding.sliderFirst, new ValueListener() {
            @Override
            public void onValueChanged(int progress) {
                if (region == LimitRegion.domestic)
                    domAtmLimit.setDailyLimit(progress);
                else
                    intAtmLimit.setDailyLimit(progress);
            }
        });

        // ATM per-transaction pair, routed to setTranLimit of the row for the current region.
        domAtmTranSlider = new LimitSliderWatcher(binding.amountInputSecond, binding.sliderSecond, new ValueListener() {
            @Override
            public void onValueChanged(int progress) {
                if (region == LimitRegion.domestic)
                    domAtmLimit.setTranLimit(progress);
                else
                    intAtmLimit.setTranLimit(progress);
            }
        });

        // POS daily pair, writing into domPosLimit or intPosLimit by region.
        domPosDailySlider = new LimitSliderWatcher(binding.amountInputSeventh, binding.sliderSeventh, new ValueListener() {
            @Override
            public void onValueChanged(int progress) {
                if (region == LimitRegion.domestic)
                    domPosLimit.setDailyLimit(progress);
                else
                    intPosLimit.setDailyLimit(progress);
            }
        });

        // POS per-transaction pair.
        domPosTranSlider = new LimitSliderWatcher(binding.amountInputEighth, binding.sliderEighth, new ValueListener() {
            @Override
            public void onValueChanged(int progress) {
                if (region == LimitRegion.domestic)
                    domPosLimit.setTranLimit(progress);
                else
                    intPosLimit.setTranLimit(progress);
            }
        });

        // E-commerce daily pair, writing into domEcomLimit or intEcomLimit by region.
        domEcomDailySlider = new LimitSliderWatcher(binding.amountInputFifth, binding.sliderFifth, new ValueListener() {
            @Override
            public void onValueChanged(int progress) {
                if (region == LimitRegion.domestic)
                    domEcomLimit.setDailyLimit(progress);
                else
                    intEcomLimit.setDailyLimit(progress);
            }
        });

        // E-commerce per-transaction pair.
        domEcomTranSlider = new LimitSliderWatcher(binding.amountInputSixth, binding.sliderSixth, new ValueListener() {
            @Override
            public void onValueChanged(int progress) {
                if (region == LimitRegion.domestic)
                    domEcomLimit.setTranLimit(progress);
                else
                    intEcomLimit.setTranLimit(progress);
            }
        });

        // Contactless daily pair. It is created and wired even when the contactless card is
        // hidden.
        domContactlessDailySlider = new LimitSliderWatcher(binding.amountInputThird, binding.sliderThird, new ValueListener() {
            @Override
            public void onValueChanged(int progress) {
                if (region == LimitRegion.domestic)
                    domContactlessLimit.setDailyLimit(progress);
                else
                    intContactlessLimit.setDailyLimit(progress);
            }
        });

        // Contactless per-transaction pair.
        domContactlessTranSlider = new LimitSliderWatcher(binding.amountInputFourth, binding.sliderFourth, new ValueListener() {
            @Override
            public void onValueChanged(int progress) {
                if (region == LimitRegion.domestic)
                    domContactlessLimit.setTranLimit(progress);
                else
                    intContactlessLimit.setTranLimit(progress);
            }
        });

        // Position 0 maps to domestic and 1 to international, matching the enum ordinals that the
        // submit checks use to pick tabs. Region is set before updateLimitLabels, so the shared
        // sliders reload from the matching rows and later callbacks write into them.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (binding.tabLayout.getSelectedTabPosition() == 0) {
                    region = LimitRegion.domestic;
                } else if (binding.tabLayout.getSelectedTabPosition() == 1) {
                    region = LimitRegion.international;
                    // When PAN_AVL is N the international values are not loaded. A non-cancelable
                    // dialog shows PAN_ERROR and its OK button reselects tab 0, which runs this
                    // listener again for domestic. Until then region is already international
                    // while the fields still show domestic values.
                    if (getArguments().containsKey("PAN_AVL") && getArguments().getString("PAN_AVL").equalsIgnoreCase("N")) {
                        showErrorAndReset(getArguments().getString("PAN_ERROR"));
                        return;
                    }
                }
                // Also runs when the submit checks select a tab, which reloads the fields before
                // the error message is attached to one of them.
                updateLimitLabels();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // switchFirst governs the ATM pair: the first and second fields and sliders. Checked
        // enables them, colours the card label black, the other texts dark and the slider progress
        // accent; unchecked disables them and greys all of it.
        binding.switchFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                binding.amountInputFirst.setEnabled(isChecked);
                binding.amountInputSecond.setEnabled(isChecked);
                binding.sliderFirst.setEnabled(isChecked);
                binding.sliderSecond.setEnabled(isChecked);

                if (isChecked) {
                    binding.labelFirst.setTextColor(requireContext().getColor(R.color.black));
                    applySliderTint(binding.sliderFirst, requireContext().getColor(R.color.colorAccent));

                    binding.labelFifth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintFourth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintSecond.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintFirst.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintThird.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.amountInputFirst.setTextColor(requireContext().getColor(R.color.edit_textdark));

                    applySliderTint(binding.sliderSecond, requireContext().getColor(R.color.colorAccent));

                    binding.labelNinth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintEighth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintSixth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintFifth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintSeventh.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.amountInputSecond.setTextColor(requireContext().getColor(R.color.edit_textdark));
                } else {
                    binding.labelFirst.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    applySliderTint(binding.sliderFirst, requireContext().getColor(R.color.edit_textgrey));

                    binding.labelFifth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintFourth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintSecond.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintFirst.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintThird.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.amountInputFirst.setTextColor(requireContext().getColor(R.color.edit_textgrey));

                    applySliderTint(binding.sliderSecond, requireContext().getColor(R.color.edit_textgrey));

                    binding.labelNinth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintEighth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintSixth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintFifth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintSeventh.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.amountInputSecond.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                }
            }
        });

        // Same behaviour as the ATM switch, for the POS pair: the seventh and eighth fields and
        // sliders.
        binding.switchFourth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                binding.amountInputSeventh.setEnabled(isChecked);
                binding.amountInputEighth.setEnabled(isChecked);
                binding.sliderSeventh.setEnabled(isChecked);
                binding.sliderEighth.setEnabled(isChecked);

                if (isChecked) {
                    binding.labelTwentyEight.setTextColor(requireContext().getColor(R.color.black));
                    applySliderTint(binding.sliderSeventh, requireContext().getColor(R.color.colorAccent));

                    binding.labelThirtyTwo.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentyEight.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentySix.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentyFive.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentySeven.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.amountInputSeventh.setTextColor(requireContext().getColor(R.color.edit_textdark));

                    applySliderTint(binding.sliderEighth, requireContext().getColor(R.color.colorAccent));

                    binding.labelThirtySix.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintThirtyTwo.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintThirty.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentyNine.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintThirtyOne.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.amountInputEighth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                } else {
                    binding.labelTwentyEight.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    applySliderTint(binding.sliderSeventh, requireContext().getColor(R.color.edit_textgrey));

                    binding.labelThirtyTwo.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentyEight.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentySix.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentyFive.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentySeven.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.amountInputSeventh.setTextColor(requireContext().getColor(R.color.edit_textgrey));

                    applySliderTint(binding.sliderEighth, requireContext().getColor(R.color.edit_textgrey));

                    binding.labelThirtySix.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintThirtyTwo.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintThirty.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentyNine.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintThirtyOne.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.amountInputEighth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                }
            }
        });

        // Same behaviour for the e-commerce pair: the fifth and sixth fields and sliders.
        binding.switchThird.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                binding.amountInputFifth.setEnabled(isChecked);
                binding.amountInputSixth.setEnabled(isChecked);
                binding.sliderFifth.setEnabled(isChecked);
                binding.sliderSixth.setEnabled(isChecked);

                if (isChecked) {
                    binding.labelNineteenth.setTextColor(requireContext().getColor(R.color.black));
                    applySliderTint(binding.sliderFifth, requireContext().getColor(R.color.colorAccent));

                    binding.labelTwentyThree.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwenty.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintEighteenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintSeventeenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintNineteenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.amountInputFifth.setTextColor(requireContext().getColor(R.color.edit_textdark));

                    applySliderTint(binding.sliderSixth, requireContext().getColor(R.color.colorAccent));

                    binding.labelTwentySeven.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentyFour.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentyTwo.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentyOne.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwentyThree.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.amountInputSixth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                } else {
                    binding.labelNineteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    applySliderTint(binding.sliderFifth, requireContext().getColor(R.color.edit_textgrey));

                    binding.labelTwentyThree.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwenty.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintEighteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintSeventeenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintNineteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.amountInputFifth.setTextColor(requireContext().getColor(R.color.edit_textgrey));

                    applySliderTint(binding.sliderSixth, requireContext().getColor(R.color.edit_textgrey));

                    binding.labelTwentySeven.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentyFour.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentyTwo.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentyOne.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwentyThree.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.amountInputSixth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                }
            }
        });

        // Same behaviour for the contactless pair: the third and fourth fields and sliders.
        binding.switchSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                binding.amountInputThird.setEnabled(isChecked);
                binding.amountInputFourth.setEnabled(isChecked);
                binding.sliderThird.setEnabled(isChecked);
                binding.sliderFourth.setEnabled(isChecked);

                if (isChecked) {
                    binding.labelTenth.setTextColor(requireContext().getColor(R.color.black));
                    applySliderTint(binding.sliderThird, requireContext().getColor(R.color.colorAccent));

                    binding.labelFourteenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTwelfth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintTenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintNinth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintEleventh.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.amountInputThird.setTextColor(requireContext().getColor(R.color.edit_textdark));

                    applySliderTint(binding.sliderFourth, requireContext().getColor(R.color.colorAccent));

                    binding.labelEighteenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintSixteenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintFourteenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintThirteenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.hintFifteenth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                    binding.amountInputFourth.setTextColor(requireContext().getColor(R.color.edit_textdark));
                } else {
                    binding.labelTenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    applySliderTint(binding.sliderThird, requireContext().getColor(R.color.edit_textgrey));

                    binding.labelFourteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTwelfth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintTenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintNinth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintEleventh.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.amountInputThird.setTextColor(requireContext().getColor(R.color.edit_textgrey));

                    applySliderTint(binding.sliderFourth, requireContext().getColor(R.color.edit_textgrey));

                    binding.labelEighteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintSixteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintFourteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintThirteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.hintFifteenth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                    binding.amountInputFourth.setTextColor(requireContext().getColor(R.color.edit_textgrey));
                }
            }
        });

        // Submit runs its checks in a fixed order and stops at the first failure. For each channel
        // the two shown fields are range-checked, then the domestic and the international row each
        // have their per-transaction limit compared with their daily limit. The range checks read
        // the fields, which hold only the selected region's values, and run whether or not the
        // channel switch is on.
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickAllowed()) {

                    if (!domAtmDailySlider.isValid())
                        // validate ATM daily limit
                        return;

                    if (!domAtmTranSlider.isValid())
                        // validate ATM Transaction Limit
                        return;

                    // The per-transaction check runs only for enabled rows. If the failing row's
                    // region is not on screen, its tab is selected first, which reloads the
                    // fields, so the message lands on the field now showing that row. Example:
                    // domestic daily 20000 and per-transaction 25000 while the international tab
                    // is open switches to domestic and reports on the second field.
                    if (domAtmLimit.isEnabled() && !domAtmLimit.isTranLimitValid()) {
                        // Dom ATM Transaction limit shall be equal to or lesser than daily limit
                        if (region != LimitRegion.domestic)
                            binding.tabLayout.getTabAt(LimitRegion.domestic.ordinal()).select();

                        showTextInputMessageOnUi(domAtmLimit.getTranTitle() + " cannot be greater than Daily Limit", binding.amountInputSecond);
                        return;
                    }

                    // Same check for the international ATM row, switching to tab 1 when needed.
                    if (intAtmLimit.isEnabled() && !intAtmLimit.isTranLimitValid()) {
                        // Int ATM Transaction limit shall be equal to or lesser than daily limit
                        if (region != LimitRegion.international)
                            binding.tabLayout.getTabAt(LimitRegion.international.ordinal()).select();

                        showTextInputMessageOnUi(intAtmLimit.getTranTitle() + " cannot be greater than Daily Limit", binding.amountInputSecond);
                        return;
                    }

                    // POS checks follow the same pattern, reporting per-transaction conflicts on
                    // the eighth field.
                    if (!domPosDailySlider.isValid())
                        // validate POS daily limit
                        return;

                    if (!domPosTranSlider.isValid())
                        // validate POS Transaction Limit
                        return;

                    if (domPosLimit.isEnabled() && !domPosLimit.isTranLimitValid()) {
                        // Dom POS Transaction limit shall be equal to or lesser than daily limit
                        if (region != LimitRegion.domestic)
                            binding.tabLayout.getTabAt(LimitRegion.domestic.ordinal()).select();

                        showTextInputMessageOnUi(domPosLimit.getTranTitle() + " cannot be greater than Daily Limit", binding.amountInputEighth);
                        return;
                    }

                    if (intPosLimit.isEnabled() && !intPosLimit.isTranLimitValid()) {
                        // Int POS Transaction limit shall be equal to or lesser than daily limit
                        if (region != LimitRegion.international)
                            binding.tabLayout.getTabAt(LimitRegion.international.ordinal()).select();

                        showTextInputMessageOnUi(intPosLimit.getTranTitle() + " cannot be greater than Daily Limit", binding.amountInputEighth);
                        return;
                    }

                    // E-commerce checks follow the same pattern, reporting per-transaction
                    // conflicts on the sixth field.
                    if (!domEcomDailySlider.isValid())
                        // validate ECOM daily limit
                        return;

                    if (!domEcomTranSlider.isValid())
                        // validate ECOM Transaction Limit
                        return;

                    if (domEcomLimit.isEnabled() && !domEcomLimit.isTranLimitValid()) {
                        // Dom ECOM Transaction limit shall be equal to or lesser than daily limit
                        if (region != LimitRegion.domestic)
                            binding.tabLayout.getTabAt(LimitRegion.domestic.ordinal()).select();

                        showTextInputMessageOnUi(domEcomLimit.getTranTitle() + " cannot be greater than Daily Limit", binding.amountInputSixth);
                        return;
                    }

                    if (intEcomLimit.isEnabled() && !intEcomLimit.isTranLimitValid()) {
                        // Int ECOM Transaction limit shall be equal to or lesser than daily limit
                        if (region != LimitRegion.international)
                            binding.tabLayout.getTabAt(LimitRegion.international.ordinal()).select();

                        showTextInputMessageOnUi(intEcomLimit.getTranTitle() + " cannot be greater than Daily Limit", binding.amountInputSixth);
                        return;
                    }

                    // Contactless checks run only while the contactless card is visible. In both
                    // branches the update request is sent once every applicable check has passed.
                    if (binding.cardFourth.getVisibility() == View.VISIBLE) {
                        if (!domContactlessDailySlider.isValid())
                            // validate Contactless daily limit
                            return;

                        if (!domContactlessTranSlider.isValid())
                            // validate Contactless Transaction Limit
                            return;

                        if (domContactlessLimit.isEnabled() && !domContactlessLimit.isTranLimitValid()) {
                            // Dom Contactless Transaction limit shall be equal to or lesser than daily limit
                            if (region != LimitRegion.domestic)
                                binding.tabLayout.getTabAt(LimitRegion.domestic.ordinal()).select();

                            showTextInputMessageOnUi(domContactlessLimit.getTranTitle() + " cannot be greater than Daily Limit", binding.amountInputFourth);
                            return;
                        }

                        if (intContactlessLimit.isEnabled() && !intContactlessLimit.isTranLimitValid()) {
                            // Int Contactless Transaction limit shall be equal to or lesser than daily limit
                            if (region != LimitRegion.international)
                                binding.tabLayout.getTabAt(LimitRegion.international.ordinal()).select();

                            showTextInputMessageOnUi(intContactlessLimit.getTranTitle() + " cannot be greater than Daily Limit", binding.amountInputFourth);
                            return;
                        }

                        sendRequest("creditCardLimitUpdate");
                    } else
                        sendRequest("creditCardLimitUpdate");
                }
            }
        });

        // The warning is shown and a new inquiry sent each time the view is created; the rows and
        // sliders are filled only when that response arrives.
        showErrorOnUi(getString(R.string.cred_limit_warn));
        sendRequest("creditCardLimitInquiry");
    }

    /**
     * Ordinals double as tab positions: domestic is 0 and international is 1.
     */
    public enum LimitRegion {
        domestic,
        international;

        /**
         * Returns a new array holding both values in declaration order.
         */
        public static LimitRegion[] getRegions() {
            return new LimitRegion[]{domestic, international};
        }
    }

    /**
     * Starts as domestic, the same value onTabSelected assigns for position 0. Every slider
     * callback, updateLimitLabels and the submit checks read it.
     */
    public LimitRegion region = LimitRegion.domestic;

    /**
     * Holds one channel's allowed ranges and chosen amounts for one region. The constructor seeds
     * dailyLimit and tranLimit from the default arguments, so a field the user never touches
     * submits the amount it started with. The setters store any int without range checks.
     */
    public class LimitRow {

        public String label;
        public boolean enabled;
        public int minAmount, maxAmount, defaultDailyLimit, minTranAmount, maxTranAmount, defaultTranLimit;
        public int dailyLimit, tranLimit;

        public LimitRow(String label, boolean enabled, int minAmount, int maxAmount, int defaultDailyLimit
                , int minTranAmount, int maxTranAmount, int defaultTranLimit) {
            this.label = label;
            this.enabled = enabled;
            this.minAmount = minAmount;
            this.maxAmount = maxAmount;
            this.defaultDailyLimit = defaultDailyLimit;
            this.minTranAmount = minTranAmount;
            this.maxTranAmount = maxTranAmount;
            this.defaultTranLimit = defaultTranLimit;
            this.dailyLimit = defaultDailyLimit;
            this.tranLimit = defaultTranLimit;
        }

        public int getDefaultDailyLimit() {
            return defaultDailyLimit;
        }

        /**
         * Builds the field name used in validation messages from the label and the daily-limit
         * string. requireContext throws when the fragment is detached, so this may only be called
         * while it is attached.
         */
        public String getDailyTitle() {
            return label + " " + requireContext().getString(R.string.cred_daily_limit);
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public int getMinAmount() {
            return minAmount;
        }

        public int getDailyLimit() {
            return dailyLimit;
        }

        public int getDefaultTranLimit() {
            return defaultTranLimit;
        }

        /**
         * Per-transaction counterpart of getDailyTitle, also used in the submit error messages.
         */
        public String getTranTitle() {
            return label + " " + requireContext().getString(R.string.cred_tran_limit);
        }

        public int getMaxTranAmount() {
            return maxTranAmount;
        }

        public int getMinTranAmount() {
            return minTranAmount;
        }

        public int getTranLimit() {
            return tranLimit;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setDailyLimit(int progress) {
            this.dailyLimit = progress;
        }

        public void setTranLimit(int progress) {
            this.tranLimit = progress;
        }

        /**
         * Inclusive comparison: daily 10000 with per-transaction 10000 passes, per-transaction
         * 10001 fails.
         */
        public boolean isTranLimitValid() {
            return tranLimit <= dailyLimit;
        }
    }

    /**
     * All eight are null until an inquiry response has been processed and are replaced on each
     * later successful inquiry.
     */
    public LimitRow domAtmLimit, domPosLimit, domEcomLimit, domContactlessLimit;
    public LimitRow intAtmLimit, intPosLimit, intEcomLimit, intContactlessLimit;

    /**
     * Handles both request modes. Any exception thrown directly in this method is recorded and
     * turned into a request-failed dialog.
     */
    @Override
    public void onServiceResponse(String urlMode, JSONObject jsonObj) {
        try {

            // When AppState.isLoggedIn() is false, neither inquiry nor update is processed, and only
            // the session-expired screen is shown.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }

            // An inquiry error goes to showFinishMessageOnUi with the server message. Otherwise
            // the rows are built inside a runnable on the UI thread, because the same runnable
            // also changes view visibility and slider state.
            if (urlMode.equals("creditCardLimitInquiry")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {

                    // The LimitRow fields stay null until this Runnable has run. addRequestParams,
                    // the submit checks, updateLimitLabels and the summary builders all
                    // dereference them, so each of them depends on a successful inquiry.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // contactlessAlwd equal to Y, in any letter case, shows the
                            // contactless card; any other value or a missing key hides it with
                            // GONE. That visibility later decides whether contactless limits are
                            // validated, sent and listed in the summaries.
                            if (jsonObj.containsKey("contactlessAlwd") && jsonObj.get("contactlessAlwd").toString().equalsIgnoreCase("Y"))
                                binding.cardFourth.setVisibility(View.VISIBLE);
                            else
                                binding.cardFourth.setVisibility(View.GONE);

                            // Each row takes a label, then the enabled flag (key equal to Y),
                            // daily minimum, daily maximum, starting daily amount, per-transaction
                            // minimum, per-transaction maximum and starting per-transaction
                            // amount. A missing or empty key falls back to 0 for minimums and
                            // starting amounts and to 1 for maximums, so a channel with no range
                            // data gets a 0 to 1 range. The same MinAmt key feeds both minimums,
                            // and present values must be plain integers for Integer.parseInt.
                            domAtmLimit = new LimitRow(requireContext().getString(R.string.cred_dom_atm)
                                    , (jsonObj.containsKey("domAtm") && jsonObj.get("domAtm").toString().equalsIgnoreCase("Y"))
                                    , jsonObj.containsKey("domAtmMinAmt") && !jsonObj.get("domAtmMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domAtmMinAmt").toString()) : 0
                                    , jsonObj.containsKey("domAtmDMaxAmt") && !jsonObj.get("domAtmDMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domAtmDMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("domAtmUDailyAmt") && !jsonObj.get("domAtmUDailyAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domAtmUDailyAmt").toString()) : 0

                                    , jsonObj.containsKey("domAtmMinAmt") && !jsonObj.get("domAtmMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domAtmMinAmt").toString()) : 0
                                    , jsonObj.containsKey("domAtmPTMaxAmt") && !jsonObj.get("domAtmPTMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domAtmPTMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("domAtmUPerTranAmt") && !jsonObj.get("domAtmUPerTranAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domAtmUPerTranAmt").toString()) : 0
                            );

                            // Domestic POS row, built the same way from the domPos keys.
                            domPosLimit = new LimitRow(requireContext().getString(R.string.cred_dom_pos)
                                    , (jsonObj.containsKey("domPos") && jsonObj.get("domPos").toString().equalsIgnoreCase("Y"))
                                    , jsonObj.containsKey("domPosMinAmt") && !jsonObj.get("domPosMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domPosMinAmt").toString()) : 0
                                    , jsonObj.containsKey("domPosDMaxAmt") && !jsonObj.get("domPosDMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domPosDMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("domPosUDailyAmt") && !jsonObj.get("domPosUDailyAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domPosUDailyAmt").toString()) : 0

                                    , jsonObj.containsKey("domPosMinAmt") && !jsonObj.get("domPosMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domPosMinAmt").toString()) : 0
                                    , jsonObj.containsKey("domPosPTMaxAmt") && !jsonObj.get("domPosPTMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domPosPTMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("domPosUPerTranAmt") && !jsonObj.get("domPosUPerTranAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domPosUPerTranAmt").toString()) : 0
                            );

                            // Domestic e-commerce row, built from the domEcom keys.
                            domEcomLimit = new LimitRow(requireContext().getString(R.string.cred_dom_ecom)
                                    , (jsonObj.containsKey("domEcom") && jsonObj.get("domEcom").toString().equalsIgnoreCase("Y"))
                                    , jsonObj.containsKey("domEcomMinAmt") && !jsonObj.get("domEcomMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domEcomMinAmt").toString()) : 0
                                    , jsonObj.containsKey("domEcomDMaxAmt") && !jsonObj.get("domEcomDMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domEcomDMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("domEcomUDailyAmt") && !jsonObj.get("domEcomUDailyAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domEcomUDailyAmt").toString()) : 0

                                    , jsonObj.containsKey("domEcomMinAmt") && !jsonObj.get("domEcomMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domEcomMinAmt").toString()) : 0
                                    , jsonObj.containsKey("domEcomPTMaxAmt") && !jsonObj.get("domEcomPTMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domEcomPTMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("domEcomUPerTranAmt") && !jsonObj.get("domEcomUPerTranAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domEcomUPerTranAmt").toString()) : 0
                            );

                            // Domestic contactless row. It is built even when contactlessAlwd
                            // hides its card, so updateLimitLabels can always dereference it.
                            domContactlessLimit = new LimitRow(requireContext().getString(R.string.cred_dom_contless)
                                    , (jsonObj.containsKey("domContactless") && jsonObj.get("domContactless").toString().equalsIgnoreCase("Y"))
                                    , jsonObj.containsKey("domContactlessMinAmt") && !jsonObj.get("domContactlessMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domContactlessMinAmt").toString()) : 0
                                    , jsonObj.containsKey("domContactlessDMaxAmt") && !jsonObj.get("domContactlessDMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domContactlessDMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("domContactlessUDailyAmt") && !jsonObj.get("domContactlessUDailyAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domContactlessUDailyAmt").toString()) : 0

                                    , jsonObj.containsKey("domContactlessMinAmt") && !jsonObj.get("domContactlessMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domContactlessMinAmt").toString()) : 0
                                    , jsonObj.containsKey("domContactlessPTMaxAmt") && !jsonObj.get("domContactlessPTMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domContactlessPTMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("domContactlessUPerTranAmt") && !jsonObj.get("domContactlessUPerTranAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("domContactlessUPerTranAmt").toString()) : 0
                            );

                            // International ATM row; its daily maximum is read from the
                            // intAtmDMaxDAmt key.
                            intAtmLimit = new LimitRow(requireContext().getString(R.string.cred_int_atm)
                                    , (jsonObj.containsKey("intAtm") && jsonObj.get("intAtm").toString().equalsIgnoreCase("Y"))
                                    , jsonObj.containsKey("intAtmMinAmt") && !jsonObj.get("intAtmMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intAtmMinAmt").toString()) : 0
                                    , jsonObj.containsKey("intAtmDMaxDAmt") && !jsonObj.get("intAtmDMaxDAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intAtmDMaxDAmt").toString()) : 1
                                    , jsonObj.containsKey("intAtmUDailyAmt") && !jsonObj.get("intAtmUDailyAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intAtmUDailyAmt").toString()) : 0

                                    , jsonObj.containsKey("intAtmMinAmt") && !jsonObj.get("intAtmMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intAtmMinAmt").toString()) : 0
                                    , jsonObj.containsKey("intAtmPTMaxAmt") && !jsonObj.get("intAtmPTMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intAtmPTMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("intAtmUPerTranAmt") && !jsonObj.get("intAtmUPerTranAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intAtmUPerTranAmt").toString()) : 0
                            );

                            // International POS row, built from the intPos keys.
                            intPosLimit = new LimitRow(requireContext().getString(R.string.cred_int_pos)
                                    , (jsonObj.containsKey("intPos") && jsonObj.get("intPos").toString().equalsIgnoreCase("Y"))
                                    , jsonObj.containsKey("intPosMinAmt") && !jsonObj.get("intPosMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intPosMinAmt").toString()) : 0
                                    , jsonObj.containsKey("intPosDMaxAmt") && !jsonObj.get("intPosDMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intPosDMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("intPosUDailyAmt") && !jsonObj.get("intPosUDailyAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intPosUDailyAmt").toString()) : 0

                                    , jsonObj.containsKey("intPosMinAmt") && !jsonObj.get("intPosMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intPosMinAmt").toString()) : 0
                                    , jsonObj.containsKey("intPosPTMaxAmt") && !jsonObj.get("intPosPTMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intPosPTMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("intPosUPerTranAmt") && !jsonObj.get("intPosUPerTranAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intPosUPerTranAmt").toString()) : 0
                            );

                            // International e-commerce row, built from the intEcom keys.
                            intEcomLimit = new LimitRow(requireContext().getString(R.string.cred_int_ecom)
                                    , (jsonObj.containsKey("intEcom") && jsonObj.get("intEcom").toString().equalsIgnoreCase("Y"))
                                    , jsonObj.containsKey("intEcomMinAmt") && !jsonObj.get("intEcomMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intEcomMinAmt").toString()) : 0
                                    , jsonObj.containsKey("intEcomDMaxAmt") && !jsonObj.get("intEcomDMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intEcomDMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("intEcomUDailyAmt") && !jsonObj.get("intEcomUDailyAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intEcomUDailyAmt").toString()) : 0

                                    , jsonObj.containsKey("intEcomMinAmt") && !jsonObj.get("intEcomMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intEcomMinAmt").toString()) : 0
                                    , jsonObj.containsKey("intEcomPTMaxAmt") && !jsonObj.get("intEcomPTMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intEcomPTMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("intEcomUPerTranAmt") && !jsonObj.get("intEcomUPerTranAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intEcomUPerTranAmt").toString()) : 0
                            );

                            // International contactless row, built from the intContactless keys.
                            intContactlessLimit = new LimitRow(requireContext().getString(R.string.cred_int_contless)
                                    , (jsonObj.containsKey("intContactless") && jsonObj.get("intContactless").toString().equalsIgnoreCase("Y"))
                                    , jsonObj.containsKey("intContactlessMinAmt") && !jsonObj.get("intContactlessMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intContactlessMinAmt").toString()) : 0
                                    , jsonObj.containsKey("intContactlessDMaxAmt") && !jsonObj.get("intContactlessDMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intContactlessDMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("intContactlessUDailyAmt") && !jsonObj.get("intContactlessUDailyAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intContactlessUDailyAmt").toString()) : 0

                                    , jsonObj.containsKey("intContactlessMinAmt") && !jsonObj.get("intContactlessMinAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intContactlessMinAmt").toString()) : 0
                                    , jsonObj.containsKey("intContactlessPTMaxAmt") && !jsonObj.get("intContactlessPTMaxAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intContactlessPTMaxAmt").toString()) : 1
                                    , jsonObj.containsKey("intContactlessUPerTranAmt") && !jsonObj.get("intContactlessUPerTranAmt").toString().equalsIgnoreCase("") ? Integer.parseInt(jsonObj.get("intContactlessUPerTranAmt").toString()) : 0
                            );

                            // refNum and source change only when their keys are present; otherwise
                            // they keep earlier values, which start empty.
                            if (jsonObj.containsKey("refNum"))
                                refNum = jsonObj.get("refNum").toString();

                            if (jsonObj.containsKey("transactionSource"))
                                source = jsonObj.get("transactionSource").toString();

                            // Loads the newly built rows for whichever region is selected into the
                            // switches, sliders and hints.
                            updateLimitLabels();
                        }
                    });

                }
            }

            // Update responses follow flowStep. On error, an MPIN blocked or locked message takes
            // precedence; before step 3 the error is shown inline; at step 3 a final response
            // becomes a result screen and a non-final one goes back to confirmation.
            if (urlMode.equalsIgnoreCase("creditCardLimitUpdate")) {

                if (hasError()) {
                    // Matching uses the upper-cased errorMessage text, so either phrase in any
                    // letter case counts.
                    if (jsonObj.containsKey("errorMessage") && (String.valueOf(jsonObj.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jsonObj.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else {
                        if (!flowStep.equalsIgnoreCase("3")) {
                            showErrorOnUi(getErrorMessage());
                        } else {
                            // A final response at step 3 becomes a result even though hasError is
                            // true; its status comes from responseCode, or F when that key is
                            // missing.
                            if (isFinalResponse()) {
                                dismissActiveDialog();
                                String corr_id_num = "";
                                if (jsonObj.containsKey("ccNumber"))
                                    corr_id_num = String.valueOf(jsonObj.get("ccNumber"));
                                String msg = "";
                                if (jsonObj.containsKey("responseCode")) {
                                    transactionDate = "";
                                    referenceId = "";
                                    transactionId = "";
                                    if (jsonObj.containsKey("TranDate")) {
                                        transactionDate = String.valueOf(jsonObj.get("TranDate"));
                                    }
                                    // For pending code P, RefNo is split on " ~ " and its second
                                    // part on "@@@". Example: "R1 ~ Limit queued@@@T9" gives
                                    // referenceId R1, message "Limit queued" and transactionId T9;
                                    // without "@@@" the whole second part becomes the message and
                                    // transactionId stays empty. Any other code uses the general
                                    // error message.
                                    if (String.valueOf(jsonObj.get("responseCode")).equalsIgnoreCase("P")) {
                                        if (jsonObj.containsKey("RefNo")) {
                                            String[] splitMsg = String.valueOf(jsonObj.get("RefNo")).split(" ~ ");
                                            referenceId = splitMsg[0];
                                            // A RefNo without " ~ " has no element 1, so this line
                                            // throws. The catch at the end of this method records
                                            // it and shows a request-failed message instead.
                                            splitMsg = splitMsg[1].split("@@@");
                                            msg = splitMsg[0];
                                            if(splitMsg.length > 1)
                                                transactionId = splitMsg[1];
                                        }
                                    } else
                                        msg = getErrorMessage();

                                    // Result rows are built before posting, so the event carries
                                    // the limit summary together with any reference, transaction
                                    // id and date.
                                    buildResultRows(transactionDate, referenceId, transactionId, String.valueOf(jsonObj.get("responseCode")));
                                    showResult(String.valueOf(jsonObj.get("responseCode")), msg);
                                } else {
                                    // Without responseCode the ids are cleared, TranDate is still
                                    // taken if present, and the result is posted as F with the
                                    // general error message.
                                    transactionDate = "";
                                    referenceId = "";
                                    transactionId = "";
                                    if (jsonObj.containsKey("TranDate")) {
                                        transactionDate = String.valueOf(jsonObj.get("TranDate"));
                                    }
                                    buildResultRows(transactionDate, transactionId, referenceId, "F");
                                    showResult("F", getErrorMessage());
                                }
                            } else {
                                // Inside this branch flowStep is already "3", so a non-final error
                                // goes to showConfirmMessageOnUi.
                                if (flowStep.equalsIgnoreCase("3"))
                                    showConfirmMessageOnUi(getErrorMessage());
                                else
                                    showErrorOnUi(getErrorMessage());
                            }
                        }
                    }
                } else {
                    // Step 1 success: the summary of all chosen limits for both regions is built
                    // and shown on a confirm sheet together with the response.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildLimitRows();
                        showConfirmSheetOnUi(limitRows, jsonObj, false, false, urlMode, "TRANSACTION");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        // Step 2 success hands the response to handleFrmNextStepTxnOnUi.
                        handleFrmNextStepTxnOnUi(jsonObj, urlMode);
                    } else {
                        // Final success: a result is posted only when successMessage is present,
                        // and a request-failed dialog is shown otherwise. The id fields are not
                        // reset here, so the result rows show values left by an earlier final
                        // response, or none.
                        dismissActiveDialog();
                        if (jsonObj.containsKey("successMessage")) {
                            buildResultRows(transactionDate, referenceId, transactionId, String.valueOf(jsonObj.get("responseCode")));
                            showResult(String.valueOf(jsonObj.get("responseCode")), String.valueOf(jsonObj.get("successMessage")));
                        } else
                            showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }

        } catch (Exception exception) {
            // runOnUiThread runs a runnable at once when already on the UI thread and queues it
            // otherwise; only in the first case can exceptions from the inquiry runnable reach
            // this catch.
            FirebaseCrashlytics.getInstance().recordException(exception);
            showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
        }
    }

    /**
     * Marks cached transaction lists and session data as stale and posts the result as a sticky
     * event, so a subscriber that registers later still receives it. Status S, P or anything else
     * maps, ignoring case, to one of three hint texts; limitRows is passed in both list positions.
     */
    public final void showResult(String status, String message) {
        AppState.transactionListsStale = true;
        AppState.sessionDataStale = true;
        String statusHint;
        if (status.equalsIgnoreCase("S"))
            statusHint = "Successful!!";
        else if (status.equalsIgnoreCase("P"))
            statusHint = "Pending!";
        else
            statusHint = "Sorry Try Again!";
        EventBus.getDefault().postSticky(new PaymentResultEvent("", status, statusHint, message, limitRows, false, "", limitRows));
    }

    /**
     * Tints only the progress layer, android.R.id.progress, of the slider's drawable; SRC_IN
     * paints that layer's shape in the given colour. The cast requires the progress drawable to be
     * a LayerDrawable, and a drawable without that layer is left unchanged.
     */
    public final void applySliderTint(SeekBar seekBar, int color) {
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
            Drawable progressLayerDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (progressLayerDrawable != null) {
                progressLayerDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                seekBar.setProgressDrawable(layerDrawable);
            }
        }
    }

    /**
     * Builds the confirm-sheet summary from the stored rows. Each channel gives a daily row
     * carrying the channel label and a per-transaction row with an empty label. Order is domestic
     * ATM, POS, e-commerce, contactless, then the same for international; contactless pairs appear
     * only while its card is visible, giving 12 rows without contactless and 16 with it.
     */
    public final void buildLimitRows() {
        limitRows.clear();
        HashMap<String, String> limitRow1 = new HashMap<String, String>();
        limitRow1.put("LABEL", getResources().getString(R.string.cred_dom_atm));
        limitRow1.put("VALUE", String.valueOf(domAtmLimit.getDailyLimit()));
        limitRow1.put("HINT", getResources().getString(R.string.cred_daily_limit));
        // AMT "1" is set on every limit row, daily and per-transaction alike.
        limitRow1.put("AMT", "1");
        limitRows.add(limitRow1);
        HashMap<String, String> limitRow2 = new HashMap<String, String>();
        limitRow2.put("LABEL", "");
        limitRow2.put("VALUE", String.valueOf(domAtmLimit.getTranLimit()));
        limitRow2.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow2.put("AMT", "1");
        limitRows.add(limitRow2);

        HashMap<String, String> limitRow3 = new HashMap<String, String>();
        limitRow3.put("LABEL", getResources().getString(R.string.cred_dom_pos));
        limitRow3.put("VALUE", String.valueOf(domPosLimit.getDailyLimit()));
        limitRow3.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow3.put("AMT", "1");
        limitRows.add(limitRow3);
        HashMap<String, String> limitRow4 = new HashMap<String, String>();
        limitRow4.put("LABEL", "");
        limitRow4.put("VALUE", String.valueOf(domPosLimit.getTranLimit()));
        limitRow4.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow4.put("AMT", "1");
        limitRows.add(limitRow4);

        HashMap<String, String> limitRow5 = new HashMap<String, String>();
        limitRow5.put("LABEL", getResources().getString(R.string.cred_dom_ecom));
        limitRow5.put("VALUE", String.valueOf(domEcomLimit.getDailyLimit()));
        limitRow5.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow5.put("AMT", "1");
        limitRows.add(limitRow5);
        HashMap<String, String> limitRow6 = new HashMap<String, String>();
        limitRow6.put("LABEL", "");
        limitRow6.put("VALUE", String.valueOf(domEcomLimit.getTranLimit()));
        limitRow6.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow6.put("AMT", "1");
        limitRows.add(limitRow6);

        // Contactless rows sit between domestic e-commerce and the international block.
        if (binding.cardFourth.getVisibility() == View.VISIBLE) {

            HashMap<String, String> limitRow11 = new HashMap<String, String>();
            limitRow11.put("LABEL", getResources().getString(R.string.cred_dom_contless));
            limitRow11.put("VALUE", String.valueOf(domContactlessLimit.getDailyLimit()));
            limitRow11.put("HINT", getResources().getString(R.string.cred_daily_limit));
            limitRow11.put("AMT", "1");
            limitRows.add(limitRow11);
            HashMap<String, String> limitRow12 = new HashMap<String, String>();
            limitRow12.put("LABEL", "");
            limitRow12.put("VALUE", String.valueOf(domContactlessLimit.getTranLimit()));
            limitRow12.put("HINT", getResources().getString(R.string.cred_tran_limit));
            limitRow12.put("AMT", "1");
            limitRows.add(limitRow12);
        }

        HashMap<String, String> limitRow7 = new HashMap<String, String>();
        limitRow7.put("LABEL", getResources().getString(R.string.cred_int_atm));
        limitRow7.put("VALUE", String.valueOf(intAtmLimit.getDailyLimit()));
        limitRow7.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow7.put("AMT", "1");
        limitRows.add(limitRow7);
        HashMap<String, String> limitRow8 = new HashMap<String, String>();
        limitRow8.put("LABEL", "");
        limitRow8.put("VALUE", String.valueOf(intAtmLimit.getTranLimit()));
        limitRow8.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow8.put("AMT", "1");
        limitRows.add(limitRow8);

        HashMap<String, String> limitRow9 = new HashMap<String, String>();
        limitRow9.put("LABEL", getResources().getString(R.string.cred_int_pos));
        limitRow9.put("VALUE", String.valueOf(intPosLimit.getDailyLimit()));
        limitRow9.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow9.put("AMT", "1");
        limitRows.add(limitRow9);
        HashMap<String, String> limitRow10 = new HashMap<String, String>();
        limitRow10.put("LABEL", "");
        limitRow10.put("VALUE", String.valueOf(intPosLimit.getTranLimit()));
        limitRow10.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow10.put("AMT", "1");
        limitRows.add(limitRow10);

        HashMap<String, String> limitRow11 = new HashMap<String, String>();
        limitRow11.put("LABEL", getResources().getString(R.string.cred_int_ecom));
        limitRow11.put("VALUE", String.valueOf(intEcomLimit.getDailyLimit()));
        limitRow11.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow11.put("AMT", "1");
        limitRows.add(limitRow11);
        HashMap<String, String> limitRow12 = new HashMap<String, String>();
        limitRow12.put("LABEL", "");
        limitRow12.put("VALUE", String.valueOf(intEcomLimit.getTranLimit()));
        limitRow12.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow12.put("AMT", "1");
        limitRows.add(limitRow12);

        // International contactless rows close the list, again only while the contactless card is
        // visible.
        if (binding.cardFourth.getVisibility() == View.VISIBLE) {

            HashMap<String, String> limitRow13 = new HashMap<String, String>();
            limitRow13.put("LABEL", getResources().getString(R.string.cred_int_contless));
            limitRow13.put("VALUE", String.valueOf(intContactlessLimit.getDailyLimit()));
            limitRow13.put("HINT", getResources().getString(R.string.cred_daily_limit));
            limitRow13.put("AMT", "1");
            limitRows.add(limitRow13);
            HashMap<String, String> limitRow14 = new HashMap<String, String>();
            limitRow14.put("LABEL", "");
            limitRow14.put("VALUE", String.valueOf(intContactlessLimit.getTranLimit()));
            limitRow14.put("HINT", getResources().getString(R.string.cred_tran_limit));
            limitRow14.put("AMT", "1");
            limitRows.add(limitRow14);
        }
    }

    /**
     * Rebuilds the same limit rows as buildLimitRows, then appends transaction id, reference id
     * and date rows, each only when non-empty, and a final status row. Example: contactless hidden
     * and all three ids present gives 12 + 3 + 1 = 16 rows. The appended rows carry only LABEL and
     * VALUE.
     */
    public final void buildResultRows(String transactionDate, String referenceId, String transactionId, String responseCode) {
        limitRows.clear();
        HashMap<String, String> limitRow1 = new HashMap<String, String>();
        limitRow1.put("LABEL", getResources().getString(R.string.cred_dom_atm));
        limitRow1.put("VALUE", String.valueOf(domAtmLimit.getDailyLimit()));
        limitRow1.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow1.put("AMT", "1");
        limitRows.add(limitRow1);
        HashMap<String, String> limitRow2 = new HashMap<String, String>();
        limitRow2.put("LABEL", "");
        limitRow2.put("VALUE", String.valueOf(domAtmLimit.getTranLimit()));
        limitRow2.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow2.put("AMT", "1");
        limitRows.add(limitRow2);

        HashMap<String, String> limitRow3 = new HashMap<String, String>();
        limitRow3.put("LABEL", getResources().getString(R.string.cred_dom_pos));
        limitRow3.put("VALUE", String.valueOf(domPosLimit.getDailyLimit()));
        limitRow3.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow3.put("AMT", "1");
        limitRows.add(limitRow3);
        HashMap<String, String> limitRow4 = new HashMap<String, String>();
        limitRow4.put("LABEL", "");
        limitRow4.put("VALUE", String.valueOf(domPosLimit.getTranLimit()));
        limitRow4.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow4.put("AMT", "1");
        limitRows.add(limitRow4);

        HashMap<String, String> limitRow5 = new HashMap<String, String>();
        limitRow5.put("LABEL", getResources().getString(R.string.cred_dom_ecom));
        limitRow5.put("VALUE", String.valueOf(domEcomLimit.getDailyLimit()));
        limitRow5.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow5.put("AMT", "1");
        limitRows.add(limitRow5);
        HashMap<String, String> limitRow6 = new HashMap<String, String>();
        limitRow6.put("LABEL", "");
        limitRow6.put("VALUE", String.valueOf(domEcomLimit.getTranLimit()));
        limitRow6.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow6.put("AMT", "1");
        limitRows.add(limitRow6);

        if (binding.cardFourth.getVisibility() == View.VISIBLE) {

            HashMap<String, String> limitRow11 = new HashMap<String, String>();
            limitRow11.put("LABEL", getResources().getString(R.string.cred_dom_contless));
            limitRow11.put("VALUE", String.valueOf(domContactlessLimit.getDailyLimit()));
            limitRow11.put("HINT", getResources().getString(R.string.cred_daily_limit));
            limitRow11.put("AMT", "1");
            limitRows.add(limitRow11);
            HashMap<String, String> limitRow12 = new HashMap<String, String>();
            limitRow12.put("LABEL", "");
            limitRow12.put("VALUE", String.valueOf(domContactlessLimit.getTranLimit()));
            limitRow12.put("HINT", getResources().getString(R.string.cred_tran_limit));
            limitRow12.put("AMT", "1");
            limitRows.add(limitRow12);
        }

        HashMap<String, String> limitRow7 = new HashMap<String, String>();
        limitRow7.put("LABEL", getResources().getString(R.string.cred_int_atm));
        limitRow7.put("VALUE", String.valueOf(intAtmLimit.getDailyLimit()));
        limitRow7.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow7.put("AMT", "1");
        limitRows.add(limitRow7);
        HashMap<String, String> limitRow8 = new HashMap<String, String>();
        limitRow8.put("LABEL", "");
        limitRow8.put("VALUE", String.valueOf(intAtmLimit.getTranLimit()));
        limitRow8.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow8.put("AMT", "1");
        limitRows.add(limitRow8);

        HashMap<String, String> limitRow9 = new HashMap<String, String>();
        limitRow9.put("LABEL", getResources().getString(R.string.cred_int_pos));
        limitRow9.put("VALUE", String.valueOf(intPosLimit.getDailyLimit()));
        limitRow9.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow9.put("AMT", "1");
        limitRows.add(limitRow9);
        HashMap<String, String> limitRow10 = new HashMap<String, String>();
        limitRow10.put("LABEL", "");
        limitRow10.put("VALUE", String.valueOf(intPosLimit.getTranLimit()));
        limitRow10.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow10.put("AMT", "1");
        limitRows.add(limitRow10);

        HashMap<String, String> limitRow11 = new HashMap<String, String>();
        limitRow11.put("LABEL", getResources().getString(R.string.cred_int_ecom));
        limitRow11.put("VALUE", String.valueOf(intEcomLimit.getDailyLimit()));
        limitRow11.put("HINT", getResources().getString(R.string.cred_daily_limit));
        limitRow11.put("AMT", "1");
        limitRows.add(limitRow11);
        HashMap<String, String> limitRow12 = new HashMap<String, String>();
        limitRow12.put("LABEL", "");
        limitRow12.put("VALUE", String.valueOf(intEcomLimit.getTranLimit()));
        limitRow12.put("HINT", getResources().getString(R.string.cred_tran_limit));
        limitRow12.put("AMT", "1");
        limitRows.add(limitRow12);

        if (binding.cardFourth.getVisibility() == View.VISIBLE) {

            HashMap<String, String> limitRow13 = new HashMap<String, String>();
            limitRow13.put("LABEL", getResources().getString(R.string.cred_int_contless));
            limitRow13.put("VALUE", String.valueOf(intContactlessLimit.getDailyLimit()));
            limitRow13.put("HINT", getResources().getString(R.string.cred_daily_limit));
            limitRow13.put("AMT", "1");
            limitRows.add(limitRow13);
            HashMap<String, String> limitRow14 = new HashMap<String, String>();
            limitRow14.put("LABEL", "");
            limitRow14.put("VALUE", String.valueOf(intContactlessLimit.getTranLimit()));
            limitRow14.put("HINT", getResources().getString(R.string.cred_tran_limit));
            limitRow14.put("AMT", "1");
            limitRows.add(limitRow14);
        }

        // The optional rows follow in the order transaction id, reference id, date, each labelled
        // with a trailing colon.
        if (!transactionId.equalsIgnoreCase("")) {
            HashMap<String, String> row1 = new HashMap<String, String>();
            row1.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            row1.put("VALUE", transactionId);
            limitRows.add(row1);
        }
        if (!referenceId.equalsIgnoreCase("")) {
            HashMap<String, String> row2 = new HashMap<String, String>();
            row2.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            row2.put("VALUE", referenceId);
            limitRows.add(row2);
        }
        if (!transactionDate.equalsIgnoreCase("")) {
            HashMap<String, String> row3 = new HashMap<String, String>();
            row3.put("LABEL", getResources().getString(R.string.date) + ":");
            row3.put("VALUE", transactionDate);
            limitRows.add(row3);
        }


        // Status text follows responseCode, ignoring case: S is successful, P is pending, and
        // anything else, including F, is failed.
        HashMap<String, String> statusRow = new HashMap<String, String>();
        statusRow.put("LABEL", getResources().getString(R.string.transaction_status));
        if (responseCode.equalsIgnoreCase("S"))
            statusRow.put("VALUE", getResources().getString(R.string.successful));
        else if (responseCode.equalsIgnoreCase("P")) {
            statusRow.put("VALUE", getResources().getString(R.string.pending));
        } else {
            statusRow.put("VALUE", getResources().getString(R.string.failed));
        }
        limitRows.add(statusRow);
    }

    /**
     * Copies the selected region's rows into the shared widgets: switches from the enabled flags,
     * slider ranges and values through setLimits, then the hint texts. Focus is cleared from all
     * eight fields before their text is replaced. All four rows of the region are dereferenced,
     * contactless included even when its card is hidden, so this must run after a successful
     * inquiry.
     */
    public final void updateLimitLabels() {
        binding.amountInputFirst.clearFocus();
        binding.amountInputSecond.clearFocus();
        binding.amountInputSeventh.clearFocus();
        binding.amountInputEighth.clearFocus();
        binding.amountInputFifth.clearFocus();
        binding.amountInputSixth.clearFocus();
        binding.amountInputThird.clearFocus();
        binding.amountInputFourth.clearFocus();
        switch (region) {
            case domestic:

                // setChecked fires a switch listener only when the state changes, so recolouring
                // happens only for channels whose flag differs from the switch's current state.
                binding.switchFirst.setChecked(domAtmLimit.isEnabled());
                binding.switchFourth.setChecked(domPosLimit.isEnabled());
                binding.switchThird.setChecked(domEcomLimit.isEnabled());
                binding.switchSecond.setChecked(domContactlessLimit.isEnabled());

                // Each slider gets the row's range and its stored amount, which may differ from
                // the server's starting amount after edits made earlier on this tab.
                domAtmDailySlider.setLimits(domAtmLimit.getDailyTitle(), domAtmLimit.getMinAmount(), domAtmLimit.getMaxAmount(), domAtmLimit.getDailyLimit());
                domAtmTranSlider.setLimits(domAtmLimit.getTranTitle(), domAtmLimit.getMinTranAmount(), domAtmLimit.getMaxTranAmount(), domAtmLimit.getTranLimit());

                domPosDailySlider.setLimits(domPosLimit.getDailyTitle(), domPosLimit.getMinAmount(), domPosLimit.getMaxAmount(), domPosLimit.getDailyLimit());
                domPosTranSlider.setLimits(domPosLimit.getTranTitle(), domPosLimit.getMinTranAmount(), domPosLimit.getMaxTranAmount(), domPosLimit.getTranLimit());

                domEcomDailySlider.setLimits(domEcomLimit.getDailyTitle(), domEcomLimit.getMinAmount(), domEcomLimit.getMaxAmount(), domEcomLimit.getDailyLimit());
                domEcomTranSlider.setLimits(domEcomLimit.getTranTitle(), domEcomLimit.getMinTranAmount(), domEcomLimit.getMaxTranAmount(), domEcomLimit.getTranLimit());

                domContactlessDailySlider.setLimits(domContactlessLimit.getDailyTitle(), domContactlessLimit.getMinAmount(), domContactlessLimit.getMaxAmount(), domContactlessLimit.getDailyLimit());
                domContactlessTranSlider.setLimits(domContactlessLimit.getTranTitle(), domContactlessLimit.getMinTranAmount(), domContactlessLimit.getMaxTranAmount(), domContactlessLimit.getTranLimit());

                // Each card shows a Min and a Max label plus two plain amounts, the starting
                // amount and the maximum. Example: min 100, max 50000, starting 20000 yields "Min:
                // " + rupeeSymbol + "100", "Max: " + rupeeSymbol + "50000", rupeeSymbol + "20000"
                // and rupeeSymbol + "50000".
                binding.hintFourth.setText("Min: " + rupeeSymbol + domAtmLimit.getMinAmount());
                binding.hintSecond.setText("Max: " + rupeeSymbol + domAtmLimit.getMaxAmount());
                binding.hintFirst.setText(rupeeSymbol + domAtmLimit.getDefaultDailyLimit());
                binding.hintThird.setText(rupeeSymbol + domAtmLimit.getMaxAmount());

                binding.hintEighth.setText("Min: " + rupeeSymbol + domAtmLimit.getMinTranAmount());
                binding.hintSeventh.setText(rupeeSymbol + domAtmLimit.getMaxTranAmount());
                binding.hintFifth.setText(rupeeSymbol + domAtmLimit.getDefaultTranLimit());
                binding.hintSixth.setText("Max: " + rupeeSymbol + domAtmLimit.getMaxTranAmount());

                binding.hintTwentyEight.setText("Min: " + rupeeSymbol + domPosLimit.getMinAmount());
                binding.hintTwentyFive.setText(rupeeSymbol + domPosLimit.getDefaultDailyLimit());
                binding.hintTwentySeven.setText(rupeeSymbol + domPosLimit.getMaxAmount());
                binding.hintTwentySix.setText("Max: " + rupeeSymbol + domPosLimit.getMaxAmount());

                binding.hintThirtyTwo.setText("Min: " + rupeeSymbol + domPosLimit.getMinTranAmount());
                binding.hintThirtyOne.setText(rupeeSymbol + domPosLimit.getMaxTranAmount());
                binding.hintTwentyNine.setText(rupeeSymbol + domPosLimit.getDefaultTranLimit());
                binding.hintThirty.setText("Max: " + rupeeSymbol + domPosLimit.getMaxTranAmount());

                binding.hintTwenty.setText("Min: " + rupeeSymbol + domEcomLimit.getMinAmount());
                binding.hintNineteenth.setText(rupeeSymbol + domEcomLimit.getMaxAmount());
                binding.hintSeventeenth.setText(rupeeSymbol + domEcomLimit.getDefaultDailyLimit());
                binding.hintEighteenth.setText("Max: " + rupeeSymbol + domEcomLimit.getMaxAmount());

                binding.hintTwentyFour.setText("Min: " + rupeeSymbol + domEcomLimit.getMinTranAmount());
                binding.hintTwentyThree.setText(rupeeSymbol + domEcomLimit.getMaxTranAmount());
                binding.hintTwentyOne.setText(rupeeSymbol + domEcomLimit.getDefaultTranLimit());
                binding.hintTwentyTwo.setText("Max: " + rupeeSymbol + domEcomLimit.getMaxTranAmount());

                binding.hintTwelfth.setText("Min: " + rupeeSymbol + domContactlessLimit.getMinAmount());
                binding.hintEleventh.setText(rupeeSymbol + domContactlessLimit.getMaxAmount());
                binding.hintNinth.setText(rupeeSymbol + domContactlessLimit.getDefaultDailyLimit());
                binding.hintTenth.setText("Max: " + rupeeSymbol + domContactlessLimit.getMaxAmount());

                binding.hintSixteenth.setText("Min: " + rupeeSymbol + domContactlessLimit.getMinTranAmount());
                binding.hintFifteenth.setText(rupeeSymbol + domContactlessLimit.getMaxTranAmount());
                binding.hintThirteenth.setText(rupeeSymbol + domContactlessLimit.getDefaultTranLimit());
                binding.hintFourteenth.setText("Max: " + rupeeSymbol + domContactlessLimit.getMaxTranAmount());

                break;

            // Same steps for the international rows; the switches, watchers and hint views are the
            // same ones used for domestic, only the source rows change.
            case international:

                binding.switchFirst.setChecked(intAtmLimit.isEnabled());
                binding.switchFourth.setChecked(intPosLimit.isEnabled());
                binding.switchThird.setChecked(intEcomLimit.isEnabled());
                binding.switchSecond.setChecked(intContactlessLimit.isEnabled());

                domAtmDailySlider.setLimits(intAtmLimit.getDailyTitle(), intAtmLimit.getMinAmount(), intAtmLimit.getMaxAmount(), intAtmLimit.getDailyLimit());
                domAtmTranSlider.setLimits(intAtmLimit.getTranTitle(), intAtmLimit.getMinTranAmount(), intAtmLimit.getMaxTranAmount(), intAtmLimit.getTranLimit());

                domPosDailySlider.setLimits(intPosLimit.getDailyTitle(), intPosLimit.getMinAmount(), intPosLimit.getMaxAmount(), intPosLimit.getDailyLimit());
                domPosTranSlider.setLimits(intPosLimit.getTranTitle(), intPosLimit.getMinTranAmount(), intPosLimit.getMaxTranAmount(), intPosLimit.getTranLimit());

                domEcomDailySlider.setLimits(intEcomLimit.getDailyTitle(), intEcomLimit.getMinAmount(), intEcomLimit.getMaxAmount(), intEcomLimit.getDailyLimit());
                domEcomTranSlider.setLimits(intEcomLimit.getTranTitle(), intEcomLimit.getMinTranAmount(), intEcomLimit.getMaxTranAmount(), intEcomLimit.getTranLimit());

                domContactlessDailySlider.setLimits(intContactlessLimit.getDailyTitle(), intContactlessLimit.getMinAmount(), intContactlessLimit.getMaxAmount(), intContactlessLimit.getDailyLimit());
                domContactlessTranSlider.setLimits(intContactlessLimit.getTranTitle(), intContactlessLimit.getMinTranAmount(), intContactlessLimit.getMaxTranAmount(), intContactlessLimit.getTranLimit());

                binding.hintFourth.setText("Min: " + rupeeSymbol + intAtmLimit.getMinAmount());
                binding.hintThird.setText(rupeeSymbol + intAtmLimit.getMaxAmount());
                binding.hintSecond.setText("Max: " + rupeeSymbol + intAtmLimit.getMaxAmount());
                binding.hintFirst.setText(rupeeSymbol + intAtmLimit.getDefaultDailyLimit());

                binding.hintEighth.setText("Min: " + rupeeSymbol + intAtmLimit.getMinTranAmount());
                binding.hintSeventh.setText(rupeeSymbol + intAtmLimit.getMaxTranAmount());
                binding.hintFifth.setText(rupeeSymbol + intAtmLimit.getDefaultTranLimit());
                binding.hintSixth.setText("Max: " + rupeeSymbol + intAtmLimit.getMaxTranAmount());

                binding.hintTwentyEight.setText("Min: " + rupeeSymbol + intPosLimit.getMinAmount());
                binding.hintTwentySeven.setText(rupeeSymbol + intPosLimit.getMaxAmount());
                binding.hintTwentySix.setText("Max: " + rupeeSymbol + intPosLimit.getMaxAmount());
                binding.hintTwentyFive.setText(rupeeSymbol + intPosLimit.getDefaultDailyLimit());

                binding.hintThirtyTwo.setText("Min: " + rupeeSymbol + intPosLimit.getMinTranAmount());
                binding.hintThirtyOne.setText(rupeeSymbol + intPosLimit.getMaxTranAmount());
                binding.hintTwentyNine.setText(rupeeSymbol + intPosLimit.getDefaultTranLimit());
                binding.hintThirty.setText("Max: " + rupeeSymbol + intPosLimit.getMaxTranAmount());

                binding.hintTwenty.setText("Min: " + rupeeSymbol + intEcomLimit.getMinAmount());
                binding.hintNineteenth.setText(rupeeSymbol + intEcomLimit.getMaxAmount());
                binding.hintEighteenth.setText("Max: " + rupeeSymbol + intEcomLimit.getMaxAmount());
                binding.hintSeventeenth.setText(rupeeSymbol + intEcomLimit.getDefaultDailyLimit());

                binding.hintTwentyFour.setText("Min: " + rupeeSymbol + intEcomLimit.getMinTranAmount());
                binding.hintTwentyThree.setText(rupeeSymbol + intEcomLimit.getMaxTranAmount());

                binding.hintTwentyTwo.setText("Max: " + rupeeSymbol + intEcomLimit.getMaxTranAmount());
                binding.hintTwentyOne.setText(rupeeSymbol + intEcomLimit.getDefaultTranLimit());

                binding.hintTwelfth.setText("Min: " + rupeeSymbol + intContactlessLimit.getMinAmount());
                binding.hintEleventh.setText(rupeeSymbol + intContactlessLimit.getMaxAmount());

                binding.hintTenth.setText("Max: " + rupeeSymbol + intContactlessLimit.getMaxAmount());
                binding.hintNinth.setText(rupeeSymbol + intContactlessLimit.getDefaultDailyLimit());

                binding.hintSixteenth.setText("Min: " + rupeeSymbol + intContactlessLimit.getMinTranAmount());
                binding.hintFifteenth.setText(rupeeSymbol + intContactlessLimit.getMaxTranAmount());

                binding.hintThirteenth.setText(rupeeSymbol + intContactlessLimit.getDefaultTranLimit());
                binding.hintFourteenth.setText("Max: " + rupeeSymbol + intContactlessLimit.getMaxTranAmount());

                break;
        }
    }

    /**
     * No action is taken for this callback on this screen.
     */
    @Override
    public void handleOtpAction(String urlMode) {
    }

    /**
     * No action is taken when the account changes on this screen.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    /**
     * Shows a retry dialog on the UI thread. If getActivity() returns null the resulting exception
     * is recorded and nothing is shown.
     */
    public void showErrorDialog(String errorMsg) {
        try {
            getActivity().runOnUiThread(() -> showRetryDialog(errorMsg));
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * The dialog is non-cancelable, so the only way out is OK, which calls onRetryConfirmed.
     */
    private void showRetryDialog(String errorMsg) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(errorMsg);
        alertDialog.setPositiveButton("OK", (dialog, id) -> onRetryConfirmed(dialog, id));
        alertDialog.setCancelable(false);
        Dialog dialog = alertDialog.show();
        // When AppState.secureDialogs is set, the dialog window is marked FLAG_SECURE, which blocks
        // screenshots and display on non-secure screens.
        if (AppState.secureDialogs)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Posts a sticky ServiceCodeEvent carrying the SERVICE_CODE argument, so a subscriber
     * registered later still receives it.
     */
    private void onRetryConfirmed(DialogInterface dialog, int id) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(getArguments().getString("SERVICE_CODE")));
    }

    /**
     * Forwards the mode to requestService; the mode strings match those checked in
     * addRequestParams and onServiceResponse.
     */
    public final void sendRequest(String urlMode) {
        requestService(urlMode);
    }

    /**
     * Returns quietly when there is no activity or it is finishing, so no dialog is built for a
     * closing screen.
     */
    public final void showErrorAndReset(String errorMsg) {
        try {
            if (getActivity() == null)
                return;

            if (getActivity().isFinishing())
                return;

            getActivity().runOnUiThread(() -> showResetDialog(errorMsg));
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Same non-cancelable dialog as showRetryDialog, except that OK returns the tab layout to
     * domestic.
     */
    private void showResetDialog(String errorMsg) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(errorMsg);
        alertDialog.setPositiveButton("OK", (dialog, id) -> resetToDomesticTab(dialog, id));
        alertDialog.setCancelable(false);
        Dialog dialog = alertDialog.show();
        if (AppState.secureDialogs)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Selecting tab 0 runs onTabSelected, which sets region to domestic and reloads the fields
     * from the domestic rows.
     */
    private void resetToDomesticTab(DialogInterface dialog, int id) {
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0));
    }

    /**
     * Checks one field against an inclusive range and, on failure, scrolls to the field and shows
     * a message on it. Returns true only when the trimmed, stripped text parses as a number
     * between min and max.
     */
    public final boolean validateAmount(String fieldName, TextInputEditText input, int minAmount, int maxAmount) {
        try {
            // The field's screen position is read before any check so that each failure branch can
            // pass it to smoothScrollTo.
            int[] location = new int[2];
            input.getLocationOnScreen(location);
            int fieldX = location[0];
            int fieldY = location[1];

            String strAmount = input.getText().toString().trim();
            // Blank text, after trimming, fails with "Please Enter" followed by the field name.
            if (strAmount.isEmpty()) {
                binding.scrollContainer.smoothScrollTo(fieldX, fieldY);
                showTextInputMessageOnUi("Please Enter " + fieldName, input);
                return false;
            }

            strAmount = stripAmountFormatting(strAmount);
            // BigDecimal compares the parsed text exactly. Example: range 100 to 50000, text 50000
            // passes, 50001 fails with "cannot be more than" and 99 fails with "cannot be less
            // than", both followed by rupeeSymbol and the limit.
            BigDecimal amount = new BigDecimal(strAmount);
            BigDecimal minAmt = new BigDecimal(minAmount);
            BigDecimal maxAmt = new BigDecimal(maxAmount);

            if (amount.compareTo(minAmt) < 0) {
                binding.scrollContainer.smoothScrollTo(fieldX, fieldY);
                showTextInputMessageOnUi(fieldName + " cannot be less than " + rupeeSymbol + minAmount, input);
                return false;
            } else if (amount.compareTo(maxAmt) > 0) {
                binding.scrollContainer.smoothScrollTo(fieldX, fieldY);
                showTextInputMessageOnUi(fieldName + " cannot be more than " + rupeeSymbol + maxAmount, input);
                return false;
            }
            return true;
        } catch (Exception exception) {
            // Text that BigDecimal cannot parse returns false after the exception is recorded,
            // with no message shown on the field.
            FirebaseCrashlytics.getInstance().recordException(exception);
            return false;
        }
    }
}

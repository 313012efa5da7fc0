/*
 * Runs a bill payment screen in which the user picks a debit account, a type (J, K or L) and a
 * consumer code, fetches the bill, then enters an amount and remarks and pays. User actions go
 * through validateAndSubmit, which checks the inputs and calls requestService, which is given its
 * parameters by addRequestParams. Replies come back through onServiceResponse, keyed by method
 * name: getAccountBalance fills the balance, fetchBillPDD stores the bill fields and shows the
 * payment layout, and pddBillPay steps through flowStep 1 (confirm sheet), 2 (next step) and then
 * a final result. The bill fields saved by the fetch reply are sent back in the pay request, so a
 * successful fetch must come before paying. Changing the type or either consumer code hides the
 * payment layout again and shows the fetch button.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class PddBillPayFragment extends BankingBaseFragment {

	public PddInstantPayBinding binding = null;
	public String serviceCode = "";
	/**
	 * Holds "J", "K", "L" or "" for no choice. The spinner sets it, the PDD_TYPE value of a fetch
	 * reply overwrites it, and a fetch is refused while it is empty.
	 */
	public String pddType = "";
	/**
	 * Holds the PDDTYPE argument so that the first spinner selection keeps the consumer codes
	 * prefilled from ACCID. That first selection then resets it to "", so later selections clear
	 * the codes.
	 */
	public String initialPddType = "";
	/**
	 * Display name used once, on the first spinner selection, in place of the row text. It is
	 * cleared as soon as it is used.
	 */
	public String pddTypeName = "";
	/**
	 * Label/value rows rebuilt by buildSummaryRows. They are shown in the confirm sheet and also
	 * passed with the PaymentResultEvent.
	 */
	public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();
	/**
	 * CODE/NAME maps in the same order as the spinner rows. The first entry, "Select", has an
	 * empty code.
	 */
	public ArrayList<HashMap<String,String>> stateOptions = new ArrayList<>();

	/**
	 * Fields 42 to 48 are filled from the fetch reply and sent back unchanged in the pddBillPay
	 * request.
	 */
	public String beneficiaryAccount = "";
	public String paymentType = "";
	public String initiationId = "";
	public String consumerCode = "";
	public String allowPartPay = "";
	public String beneficiaryName = "";
	public String sdoCode = "", sdoName = "", accountId = "";
	/**
	 * Also filled from the fetch reply. editAmount "N" locks the amount field, tranAmount becomes
	 * maxAmount, and minAmount is the lower bound checked before paying.
	 */
	public String editAmount = "",tranAmount = "",minAmount= "";
	// Set when the bill cannot be paid; the pay button then only shows errorMessage
	public boolean hasError = false;
	public String errorMessage = "";
	/**
	 * The bill amount rounded up to a whole number. It is shown as the bill amount and is the
	 * upper limit for POSTPAID payments.
	 */
	public Integer maxAmount;
	/**
	 * The amount field's original key listener, kept so that it can be restored after a fetch has
	 * removed it.
	 */
	private KeyListener amountKeyListener;

	public PddBillPayFragment() {
		// Required empty public constructor
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = (PddInstantPayBinding) DataBindingUtil.inflate(inflater, R.layout.lc_pdd_instant_pay, container, false);
		binding.setLifecycleOwner(this);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// SERVICE_CODE is carried in the ServiceRequestEvent and PaymentResultEvent posts. The
		// code reads the arguments without a null check, so this fragment needs them to be set.
		serviceCode = getArguments().getString("SERVICE_CODE");
		binding.tvAccountLabel.setTypeface(AppState.typefaceRegular);
		binding.tvPddTypeLabel.setTypeface(AppState.typefaceRegular);
		binding.tilCustCode.setTypeface(AppState.typefaceRegular);
		binding.tilConfirmcustCode.setTypeface(AppState.typefaceRegular);
		binding.amountInputLayout.setTypeface(AppState.typefaceRegular);
		binding.remarksInputLayout.setTypeface(AppState.typefaceRegular);
		binding.tvBalanceLabel.setTypeface(AppState.typefaceRegular);
		binding.tvBalance.setTypeface(AppState.typefaceBold);
		binding.tvBillAmountLabel.setTypeface(AppState.typefaceRegular);
		binding.tvBillAmount.setTypeface(AppState.typefaceBold);
		binding.tvAmountInWords.setTypeface(AppState.typefaceRegular);
		binding.tvBeneficiaryNameLabel.setTypeface(AppState.typefaceRegular);
		binding.tvBeneficiaryName.setTypeface(AppState.typefaceRegular);
		binding.tvPaymentTypeLabel.setTypeface(AppState.typefaceRegular);
		binding.tvPaymentType.setTypeface(AppState.typefaceRegular);
		binding.btnPay.setTypeface(AppState.typefaceButton);

		// One watcher class serves all three fields and picks its behaviour by view id.
		binding.edtCustCode.addTextChangedListener(new PddTextWatcher(binding.edtCustCode));
		binding.edtConfirmcustCode.addTextChangedListener(new PddTextWatcher(binding.edtConfirmcustCode));
		binding.edtAmount.addTextChangedListener(new PddTextWatcher(binding.edtAmount));

		// Bill details and payment stay hidden until a fetch succeeds.
		binding.layoutPayment.setVisibility(View.GONE);
		binding.layoutBillDetails.setVisibility(View.GONE);

		binding.btnCancel.setOnClickListener(this::onCancelClick);
		binding.btnFetch.setOnClickListener(this::onFetchClick);
		binding.btnPay.setOnClickListener(this::onPayClick);
		// With no key listener the type field cannot be typed into. A touch opens the spinner
		// instead, and gaining focus hides the keyboard.
		binding.edtPddType.setKeyListener(null);
		binding.edtPddType.setOnTouchListener(this::onAmountTouch);
		binding.edtPddType.setOnFocusChangeListener(PddBillPayFragment::hideKeyboardOnFocusLost10);

		// Both code fields get the same ACCID value, so the confirm check at fetch time passes.
		if(getArguments().getString("ACCID") != null &&
				!getArguments().getString("ACCID").equalsIgnoreCase("")) {
			binding.edtCustCode.setText(getArguments().getString("ACCID"));
			binding.edtConfirmcustCode.setText(getArguments().getString("ACCID"));
		}
		// The PDDTYPE letter becomes a display name. An unknown letter leaves pddTypeName empty,
		// so the first selection shows the spinner row text.
		if(getArguments().getString("PDDTYPE") != null &&
				!getArguments().getString("PDDTYPE").equalsIgnoreCase("")) {
			initialPddType = getArguments().getString("PDDTYPE");
			if(getArguments().getString("PDDTYPE").equalsIgnoreCase("K")) {
				pddTypeName = "Kashmir";
			}else if(getArguments().getString("PDDTYPE").equalsIgnoreCase("J")) {
				pddTypeName = "Jammu";
			}else if(getArguments().getString("PDDTYPE").equalsIgnoreCase("L")) {
				pddTypeName = "Ladakh";
			}
		}

		setupStateSpinner();
		setupCcaAccountSpinner(binding.tilAccount, binding.edtAccount, binding.spinnerAccount, "");
	}

	private void onCancelClick(View v) {
		if (isClickAllowed()) getActivity().finish();
	}

	private void onFetchClick(View v) {
		if (isClickAllowed()) {
			validateAndSubmit("fetchBillPDD");
		}
	}

	private void onPayClick(View v) {
		if (isClickAllowed()) {
			if(hasError){
				showErrorOnUi(errorMessage);
			}else {
				validateAndSubmit("pddBillPay");
			}
		}
	}

	// Tapping the PDD type field opens the state spinner
	private boolean onAmountTouch(View view, MotionEvent motionEvent) {
		try {
			// Only a finger lift that isClickAllowed accepts opens the spinner, and returning true
			// consumes the touch. Any other event returns false, and exceptions are recorded to
			// Crashlytics rather than thrown.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
				binding.spinnerPddType.performClick();
				return true;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return false;
	}

	/**
	 * Acts when the view gains focus, so the soft keyboard never stays up over the non-typeable
	 * type field.
	 */
	public static void hideKeyboardOnFocusLost10(View view, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Fills stateOptions and the spinner adapter. The listener keeps the text field, pddType, the
	 * hints and the fetch layout in step with the chosen row.
	 */
	public void setupStateSpinner() {
		setSpinnerPopupWidth(binding.spinnerPddType);
		// Clearing first stops repeated calls from adding the four options twice.
		stateOptions.clear();
		HashMap<String,String> item0 = new HashMap<>();
		item0.put("CODE","");
		item0.put("NAME", "Select");
		stateOptions.add(item0);
		HashMap<String,String> item1 = new HashMap<>();
		item1.put("CODE","J");
		item1.put("NAME", "Jammu");
		stateOptions.add(item1);
		HashMap<String,String> item2 = new HashMap<>();
		item2.put("CODE","K");
		item2.put("NAME", "Kashmir");
		stateOptions.add(item2);
		HashMap<String,String> item3 = new HashMap<>();
		item3.put("CODE","L");
		item3.put("NAME", "Ladakh");
		stateOptions.add(item3);
		
		ArrayList<SpinnerItem> rowsArray = new ArrayList<>();
		for (HashMap<String, String> map : stateOptions) {
			SpinnerItem spinnerObject = new SpinnerItem();
			spinnerObject.setName(map.get("NAME"));
			// Each row's value is left blank, and after the if/else only the first row ("Select")
			// starts marked as selected.
			spinnerObject.setValue("");
			spinnerObject.setSelected(true);
			if (rowsArray.size() == 0) {
				spinnerObject.setSelected(true);
			} else {
				spinnerObject.setSelected(false);
			}
			rowsArray.add(spinnerObject);
		}
		SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(),R.layout.spinner_items, rowsArray);
		binding.spinnerPddType.setAdapter(adapter);
		binding.spinnerPddType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				String selectedValue = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
				// A pending name taken from the arguments wins once. After that the tapped row's
				// text is used.
				if (pddTypeName != null && !pddTypeName.equalsIgnoreCase("")) {
					binding.edtPddType.setText(pddTypeName);
					pddTypeName = "";
				} else {
					binding.edtPddType.setText(selectedValue);
				}
				// Maps the displayed name back to a code, ignoring case. "Select" maps to "", and
				// if no name matches, pddType keeps its earlier value.
				for (HashMap<String, String> map : stateOptions) {
					if (map.get("NAME").equalsIgnoreCase(String.valueOf(binding.edtPddType.getText()))) {
						pddType = map.get("CODE");
						break;
					}
				}
				// A user-made selection clears both consumer codes. With no PDDTYPE argument this
				// also happens on the first selection, which clears any ACCID prefill.
				if(initialPddType.equalsIgnoreCase("")){
					binding.edtCustCode.setText("");
					binding.edtConfirmcustCode.setText("");
				}else{
					initialPddType = "";
				}
				// K and L use the consumer code hints and J uses the consumer/customer code hints.
				// An empty code leaves the hints as they were.
				if(pddType.equalsIgnoreCase("K") || pddType.equalsIgnoreCase("L")) {
					binding.tilCustCode.setHint(requireContext().getString(R.string.consumer_code));
					binding.tilConfirmcustCode.setHint(requireContext().getString(R.string.confirm_consumer_code));
				}else if(pddType.equalsIgnoreCase("J")) {
					binding.tilCustCode.setHint(requireContext().getString(R.string.consumer_cust_code));
					binding.tilConfirmcustCode.setHint(requireContext().getString(R.string.confirm_consumer_cust_code));
				}

				// Any change of type makes an earlier fetched bill invalid.
				binding.btnFetch.setVisibility(View.VISIBLE);
				binding.layoutBillDetails.setVisibility(View.GONE);
				binding.layoutPayment.setVisibility(View.GONE);
				// Only the chosen position stays marked; notifying the adapter redraws the rows.
				for (int i = 0; i < rowsArray.size(); i++) {
					if (position == i) {
						rowsArray.get(position).setSelected( true);
					} else {
						rowsArray.get(i).setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) { }
		});
	}

	public void showErrorDialog(String errorMsg) {
		try {
			// The dialog is built on the UI thread because this can be called while handling a
			// service reply.
			getActivity().runOnUiThread(() -> showMessageDialog(errorMsg));
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Posts a sticky ServiceRequestEvent for this serviceCode when the user taps OK.
	 */
	private void onDialogOk(DialogInterface dialogInterface, int which) {
		EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
	}

	@Override
	public void onServiceResponse(String methodName, JSONObject object) {

		// With an expired session the reply is not handled at all; only the session message is
		// shown.
		if (!AppState.isSessionActive()) {
			showSessionExpiredOnUi();
		} else {
			String value;
			if (methodName.equalsIgnoreCase("getAccountBalance")) {
				if (hasError()) {
					showErrorOnUi(getErrorMessage());
				} else {
					binding.layoutBalance.setVisibility(View.VISIBLE);
					// The balance is shown with a " ` " prefix. validateAndSubmit later runs this
					// text through stripAmountFormatting and parses it, so the two formats must
					// stay compatible.
					binding.tvBalance.setText(" ` "+ formatAmount(String.valueOf(object.get("AvailBal"))));
				}
			} else if (methodName.equalsIgnoreCase("fetchBillPDD")) {
				if (hasError()) {
					showErrorOnUi(getErrorMessage());
					// A failed fetch puts the screen back in its pre-fetch layout.
					getActivity().runOnUiThread(() -> {
						binding.btnFetch.setVisibility(View.VISIBLE);
						binding.layoutBillDetails.setVisibility(View.GONE);
						binding.layoutPayment.setVisibility(View.GONE);
					});
				} else {
					// Each field is only overwritten when its key is present, so a field missing
					// from a reply keeps its value from an earlier fetch.
					if (object.containsKey("BEN_ACC_NUM")) {
						beneficiaryAccount = String.valueOf(object.get("BEN_ACC_NUM"));
					}
					if (object.containsKey("POST_PRE")) {
						paymentType = String.valueOf(object.get("POST_PRE"));
					}
					if (object.containsKey("SDO_CODE")) {
						sdoCode = String.valueOf(object.get("SDO_CODE"));
					}
					if (object.containsKey("CONSUMER_CODE")) {
						consumerCode = String.valueOf(object.get("CONSUMER_CODE"));
					}
					if (object.containsKey("SDO_NAME")) {
						sdoName = String.valueOf(object.get("SDO_NAME"));
					}
					if (object.containsKey("BEN_NAME")) {
						beneficiaryName = String.valueOf(object.get("BEN_NAME"));
					}
					if (object.containsKey("PDD_TYPE")) {
						pddType = String.valueOf(object.get("PDD_TYPE"));
					}
					if (object.containsKey("ACCOUNT_ID")) {
						accountId = String.valueOf(object.get("ACCOUNT_ID"));
					}
					if (object.containsKey("INITIATION_ID")) {
						initiationId = String.valueOf(object.get("INITIATION_ID"));
					}
					if (object.containsKey("ALLOW_PARTPAY")) {
						allowPartPay = String.valueOf(object.get("ALLOW_PARTPAY"));
					}
					if (object.containsKey("EDIT_AMOUNT")) {
						editAmount = String.valueOf(object.get("EDIT_AMOUNT"));
					}
					if (object.containsKey("TRAN_AMOUNT")) {
						tranAmount = String.valueOf(object.get("TRAN_AMOUNT"));
					}
					if (object.containsKey("MIN_AMOUNT")) {
						minAmount = String.valueOf(object.get("MIN_AMOUNT"));
					}
					if (object.containsKey("ERR_MSG")) {
						errorMessage = String.valueOf(object.get("ERR_MSG"));
					}

					// Rounds up with Math.ceil, so 99.01 gives 100 and -5.5 gives -5.
					maxAmount = (int) Math.ceil(Double.valueOf(tranAmount));

					getActivity().runOnUiThread(() -> {
						// Reset on every successful fetch, so an earlier unpayable bill no longer
						// blocks paying.
						hasError = false;
						binding.amountInputLayout.setVisibility(View.VISIBLE);
						binding.remarksInputLayout.setVisibility(View.VISIBLE);
						binding.btnFetch.setVisibility(View.GONE);
						binding.layoutBillDetails.setVisibility(View.VISIBLE);
						binding.layoutPayment.setVisibility(View.VISIBLE);
						binding.tvBillAmount.setText(":  ` "+maxAmount);
						binding.tvBeneficiaryName.setText(":  "+ beneficiaryName);
						binding.tvPaymentType.setText(":  "+ paymentType);

						// With EDIT_AMOUNT "N" the amount field stops taking typed input, so the
						// fetched amount is paid as shown. Otherwise typed input is allowed again.
						if (amountKeyListener == null) {
							amountKeyListener = binding.edtAmount.getKeyListener();
						}
						if (editAmount.equalsIgnoreCase("N")) {
							binding.edtAmount.setKeyListener(null);
						} else {
							binding.edtAmount.setKeyListener(amountKeyListener);
						}
						// A negative rounded amount is treated in one of two ways. If it is not
						// editable, the bill is marked unpayable and the amount and remarks fields
						// are hidden; if it is editable, the field is left blank. Zero or more
						// prefills the field with the amount after a ` prefix.
						if ((new BigDecimal(maxAmount)).compareTo(new BigDecimal(0)) == -1) {
							if (editAmount.equalsIgnoreCase("N")) {
								hasError = true;
								binding.amountInputLayout.setVisibility(View.GONE);
								binding.remarksInputLayout.setVisibility(View.GONE);
							} else {
								binding.edtAmount.setText("");
							}
						} else {
							binding.edtAmount.setText("`"+ maxAmount);
						}
					});
				}
			} else if (methodName.equalsIgnoreCase("pddBillPay")) {
				if (hasError()) {
					// MPIN block messages are matched after converting to upper case, so the
					// text's letter case does not matter.
					if (object.containsKey("errorMessage")
							&& (String.valueOf(object.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
							|| String.valueOf(object.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
						showMpinBlockedOnUi();
					} else if (!flowStep.equalsIgnoreCase("3")) {
						showErrorOnUi(getErrorMessage());
					} else if (!isFinalResponse()) {
						if (flowStep.equalsIgnoreCase("3")) {
							showConfirmMessageOnUi(getErrorMessage());
						} else {
							showErrorOnUi(getErrorMessage());
						}
					} else {
						dismissActiveDialog();
						if (object.containsKey("responseCode")) {

							// Code "P" with a RefNo shows the reference number; any other code
							// shows the error message. A reply with no responseCode counts as "F".
							if (String.valueOf(object.get("responseCode")).equalsIgnoreCase("P")) {
								if (object.containsKey("RefNo")) {
									value = String.valueOf(object.get("RefNo"));
									showResult(String.valueOf(object.get("responseCode")), "Reference No :" + value);
								}else {
									showResult(String.valueOf(object.get("responseCode")), getErrorMessage());
								}
							}else {
								showResult(String.valueOf(object.get("responseCode")), getErrorMessage());
							}
						} else {
							showResult("F", getErrorMessage());
						}
					}
				} else {
					// On success, step 1 shows the confirm sheet built from the current inputs and
					// step 2 hands over to the base class's next step. A later step shows the
					// final result, or a failure dialog if there is no successMessage.
					if (flowStep.equalsIgnoreCase("1")) {
						buildSummaryRows();
						String summary = "TRANSACTION";
						showConfirmSheetOnUi(summaryRows, object, false, false, methodName, summary);
					} else if (flowStep.equalsIgnoreCase("2")) {
						handleFrmNextStepTxnOnUi(object, methodName);
					} else {
						dismissActiveDialog();
						if (object.containsKey("successMessage")) {
							value = String.valueOf(object.get("successMessage"));
							showResult(String.valueOf(object.get("responseCode")), value);
						} else {
							showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only in onTextChanged. It also fires when the code sets text, such as the ACCID prefill
	 * or the clearing done on spinner selection.
	 */
	public class PddTextWatcher implements TextWatcher {
		public View view;
		public PddTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			if (view.getId() == R.id.edt_amount) {
				// Amount in words is shown only when the text passes isSingleDecimal and the
				// stripped text is neither empty nor ".". For example "12.5" shows words, while
				// "." hides them.
				if (!isSingleDecimal(String.valueOf(binding.edtAmount.getText())) || stripAmountFormatting(String.valueOf(binding.edtAmount.getText())).equalsIgnoreCase("") || stripAmountFormatting(String.valueOf(binding.edtAmount.getText())).equalsIgnoreCase(".")) {
					binding.layoutAmountInWords.setVisibility(View.GONE);
					binding.tvAmountInWords.setText("");
				} else {
					binding.layoutAmountInWords.setVisibility(View.VISIBLE);
					binding.tvAmountInWords.setText(AmountInWords.toWords(stripAmountFormatting(String.valueOf(binding.edtAmount.getText()))));
				}
			} else if (view.getId() == R.id.edt_custCode || view.getId() == R.id.edt_confirmcustCode) {
					// Editing either consumer code makes the fetched bill invalid and brings back
					// the fetch button.
					binding.btnFetch.setVisibility(View.VISIBLE);
					binding.layoutBillDetails.setVisibility(View.GONE);
					binding.layoutPayment.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) { }
	}

	@Override
	public void onAccountChanged(HashMap<String, String> accountMap) {
		// validateAndSubmit has no checks for getAccountBalance, so the balance for the new
		// account is requested at once.
		validateAndSubmit("getAccountBalance");
	}

	/**
	 * Builds rows for the account, type, consumer code and amount, then beneficiary name and
	 * payment type. A pddType other than J, K or L leaves the type row with no VALUE.
	 */
	public final void buildSummaryRows() {
		summaryRows.clear();
		HashMap<String, String> accountMap = new HashMap<>();
		accountMap.put("LABEL", getResources().getString(R.string.account_number));
		accountMap.put("VALUE", String.valueOf(binding.edtAccount.getText()));
		summaryRows.add(accountMap);
		HashMap<String, String> pddTypeMap = new HashMap<>();
		pddTypeMap.put("LABEL", getResources().getString(R.string.pdd_type));
		if(pddType.equalsIgnoreCase("J")){
			pddTypeMap.put("VALUE", "Jammu");
		}else if(pddType.equalsIgnoreCase("K")){
			pddTypeMap.put("VALUE", "Kashmir");
		}else if(pddType.equalsIgnoreCase("L")){
			pddTypeMap.put("VALUE", "Ladakh");
		}
		summaryRows.add(pddTypeMap);
		HashMap<String, String> consumerMap = new HashMap<>();
		// The label comes from the current hint, so it matches the J or K/L wording.
		consumerMap.put("LABEL", String.valueOf(binding.tilCustCode.getHint()));
		consumerMap.put("VALUE", String.valueOf(binding.edtCustCode.getText()));
		summaryRows.add(consumerMap);
		HashMap<String, String> amountMap = new HashMap<>();
		amountMap.put("LABEL", getResources().getString(R.string.amount) + ":");
		// The amount is stored stripped of formatting, as in the request's TRAN_AMOUNT.
		amountMap.put("VALUE", stripAmountFormatting(String.valueOf(binding.edtAmount.getText())));
		amountMap.put("AMT", "1");
		summaryRows.add(amountMap);
		binding.tvBeneficiaryName.setText(":  "+beneficiaryName);
		binding.tvPaymentType.setText(":  "+paymentType);
		if(!String.valueOf(binding.tvBeneficiaryName.getText()).equalsIgnoreCase("")) {
			HashMap<String, String> benNameMap = new HashMap<>();
			benNameMap.put("LABEL", getResources().getString(R.string.benf_name));
			benNameMap.put("VALUE", beneficiaryName);
			summaryRows.add(benNameMap);
		}
		if(!String.valueOf(binding.tvPaymentType.getText()).equalsIgnoreCase("")) {
			HashMap<String, String> payTypeMap = new HashMap<>();
			payTypeMap.put("LABEL", getResources().getString(R.string.payment_type1));
			payTypeMap.put("VALUE", paymentType);
			summaryRows.add(payTypeMap);
		}
	}

	private void showMessageDialog(String msg) {
		MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
		dialogBuilder.setTitle(getResources().getString(R.string.app_name)).setMessage(msg)
				.setPositiveButton("OK", this::onDialogOk).setCancelable(false);
		Dialog alertDialog = dialogBuilder.show();
		// FLAG_SECURE stops the dialog window from being captured in screenshots or shown on
		// non-secure displays.
		if (AppState.secureScreenEnabled) {
			alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * Only "S" sets transactionCompleted; "P" reads as pending and any other code as failure. The
	 * summary rows go along in the sticky event.
	 */
	public final void showResult(String result, String message) {
		String summary;
		if (result.equalsIgnoreCase("S")) {
			AppState.transactionCompleted = true;
			summary = "Successful!!";
		} else if (result.equalsIgnoreCase("P")) {
			summary = "Pending!";
		} else {
			summary = "Sorry Try Again!";
		}
		EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, result, summary, message, summaryRows, false, "", null));
	}

	/**
	 * Checks run in order, and the first failure shows a message on its field and returns without
	 * a request. Method names other than the two checked go straight to requestService.
	 */
	public final void validateAndSubmit(String methodName) {
		if (methodName.equalsIgnoreCase("fetchBillPDD")) {
			if ((binding.edtAccount.getText().toString()).equalsIgnoreCase("")) {
				String msg = "Please Select Debit Account";
				showTextInputMessageOnUi(msg, binding.edtAccount);
				return;
			}
			if (pddType.equalsIgnoreCase("")) {
				String msg = "Please Select PDD type";
				showTextInputMessageOnUi(msg, binding.edtPddType);
				return;
			}
			if (binding.edtCustCode.getText().toString().equalsIgnoreCase("")) {
				String msg = "Please Enter the " + binding.tilCustCode.getHint();
				showTextInputMessageOnUi(msg, binding.edtCustCode);
				return;
			}
			if (binding.edtConfirmcustCode.getText().toString().equalsIgnoreCase("")) {
				String msg = "Please Enter the " + binding.tilConfirmcustCode.getHint();
				showTextInputMessageOnUi(msg, binding.edtConfirmcustCode);
				return;
			}
			// The compare ignores case, so "ab12" and "AB12" count as matching.
			if (!(binding.edtConfirmcustCode.getText().toString()).equalsIgnoreCase(binding.edtCustCode.getText().toString())) {
				String msg = binding.tilCustCode.getHint() + " and " + binding.tilConfirmcustCode.getHint() + " do not match";
				showTextInputMessageOnUi(msg, binding.edtConfirmcustCode);
				return;
			}
		} else if (methodName.equalsIgnoreCase("pddBillPay")) {
			String msg;
			if (binding.edtAmount.getText().toString().equalsIgnoreCase("")) {
				msg = "Please Enter the Amount";
				showTextInputMessageOnUi(msg, binding.edtAmount);
				return;
			}
			// The minimum applies to every payment; the maximum only when the payment type is
			// POSTPAID. For example, with minAmount "100" an amount of 50 is refused.
			if (isAmountBelowMin(String.valueOf(binding.edtAmount.getText()), minAmount)) {
				msg = "Amount cannot be less then Rs " + minAmount;
				showTextInputMessageOnUi(msg, binding.edtAmount);
				return;
			}
			if (paymentType.equalsIgnoreCase("POSTPAID") && isAmountAboveMax(String.valueOf(binding.edtAmount.getText()), String.valueOf(maxAmount))) {
				msg = "Amount cannot be greater than Rs " + maxAmount;
				showTextInputMessageOnUi(msg, binding.edtAmount);
				return;
			}
			if (binding.edtRemarks.getText().toString().equalsIgnoreCase("")) {
				msg = "Please Enter remarks";
				showTextInputMessageOnUi(msg, binding.edtRemarks);
				return;
			}
			// An empty balance text means no balance reply was handled yet.
			if (binding.tvBalance.getText().toString().equalsIgnoreCase("")) {
				showErrorOnUi("Insufficient Balance");
				return;
			}
			final BigDecimal transactionAmount = new BigDecimal(stripAmountFormatting(String.valueOf(binding.edtAmount.getText())));
			final BigDecimal remainingAmount = new BigDecimal(stripAmountFormatting(String.valueOf(binding.tvBalance.getText())).trim());
			// compareTo below 1 rejects both zero and negative amounts.
			if (transactionAmount.compareTo(BigDecimal.ZERO) < 1) {
				msg = "Amount should be greater than zero";
				showTextInputMessageOnUi(msg, binding.edtAmount);
				return;
			}
			// Only an amount above the shown balance is refused; an amount equal to it passes.
			if (transactionAmount.compareTo(remainingAmount) == 1) {
				msg = "Insufficient Balance ";
				showTextInputMessageOnUi(msg, binding.edtAmount);
				return;
			}
		}
		
		requestService(methodName);
	}

	@Override
	public void handleOtpAction(String property) {
		// EDIT or MODIFY puts the screen back in its pre-fetch state, so the bill must be fetched
		// again.
		if (property.equalsIgnoreCase("EDIT") || property.equalsIgnoreCase("MODIFY")) {
			binding.btnFetch.setVisibility(View.VISIBLE);
			binding.layoutBillDetails.setVisibility(View.GONE);
			binding.layoutPayment.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Strictly greater: an amount equal to the limit returns false.
	 */
	public boolean isAmountAboveMax(String amount,String maxLimit) {
		BigDecimal tranAmount = new BigDecimal(stripAmountFormatting(amount));
		BigDecimal maxAmount = new BigDecimal(stripAmountFormatting(maxLimit).trim());
		if(tranAmount.compareTo(maxAmount) == 1) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Strictly less: an amount equal to the limit returns false.
	 */
	public boolean isAmountBelowMin(String amount,String minLimit) {
		BigDecimal tranAmount = new BigDecimal(stripAmountFormatting(amount));
		BigDecimal minAmount = new BigDecimal(stripAmountFormatting(minLimit).trim());
		if(tranAmount.compareTo(minAmount) == -1) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public JSONObject addRequestParams(String methodName, JSONObject jsonObject) {
		if (methodName.equalsIgnoreCase("getAccountBalance")) {
			jsonObject.put("ACC_NUM", binding.edtAccount.getText().toString().replace(" ",""));
		}else if (methodName.equalsIgnoreCase("fetchBillPDD")) {
			jsonObject.put("ACNT_CONSUMER_ID", String.valueOf(binding.edtCustCode.getText()));
			jsonObject.put("PDD_TYPE", pddType);
		}else if (methodName.equalsIgnoreCase("pddBillPay")) {
			// The account number goes under two keys, with spaces removed.
			jsonObject.put("ACNT_NUMBER", String.valueOf(binding.edtAccount.getText()).replace(" ",""));
			jsonObject.put("ACCOUNT_NUMBER", String.valueOf(binding.edtAccount.getText()).replace(" ",""));
			jsonObject.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(binding.edtAmount.getText())));
			jsonObject.put("ACCOUNT_ID", accountId);
			jsonObject.put("CONSUMER_CODE", consumerCode);
			jsonObject.put("BEN_NAME", beneficiaryName);
			jsonObject.put("SDO_NAME", sdoName);
			jsonObject.put("SDO_CODE", sdoCode);
			jsonObject.put("BEN_ACC_NUM", beneficiaryAccount);
			jsonObject.put("POST_PRE", paymentType);
			jsonObject.put("PDD_TYPE", pddType);
			jsonObject.put("TRAN_NARR1", String.valueOf(binding.edtRemarks.getText()));
			jsonObject.put("INITIATION_ID", initiationId);
			jsonObject.put("FRM_KEY", getCollectionPayload());
			jsonObject.put("TRAN_CURR", "INR");
			jsonObject.put("FREQUENCY", "");
			jsonObject.put("BENEFICIARY_ID", "");
			jsonObject.put("BENEFICIARY_CODE_SL", "");
			// CONFIRM_REQ carries the current flowStep, so the same method name serves the
			// confirm, next step and final calls.
			jsonObject.put("CONFIRM_REQ", flowStep);
			// At step 3 the MPIN and OTP are attached and then cleared, so they are not carried
			// into any later request.
			if (flowStep.equalsIgnoreCase("3")) {
				jsonObject.put("TRAN_PIN", mpinValue);
				jsonObject.put("OTP", otpValue);
				mpinValue = "";
				otpValue = "";
			}
		}
		return jsonObject;
	}
	
}

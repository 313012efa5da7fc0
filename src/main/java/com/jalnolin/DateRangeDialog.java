package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;

/**
 * The date range sheet with an account picker below the two dates, for the grievance status
 * search: the listener gets the action, both dates and the chosen account number. The accounts are
 * the customer's FRMAC entries that carry AC_NO_FORMATTED; with none, the account is "".
 */
public class DateRangeDialog extends DateRangeBottomSheet {
	public Spinner accountSpinner;
	public ArrayList<String> accountNumbers = new ArrayList<>();

	public DateRangeDialog() {
		this("", "");
	}

	public DateRangeDialog(String initialStartDate, String initialEndDate) {
		super(initialStartDate, initialEndDate);
	}

	public interface DateRangeAccountListener {
		void onDateRangeAction(String actionType, String startDate, String endDate, String accountNumber);
	}

	public void setListener(DateRangeAccountListener accountListener) {
		setListener((DateRangeListener) (actionType, startDate, endDate) ->
				accountListener.onDateRangeAction(actionType, startDate, endDate, selectedAccount()));
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		accountNumbers.clear();
		JSONObject settings = AppState.setSettings.getData();
		JSONArray accounts = settings == null ? null : (JSONArray) settings.get("FRMAC");
		if (accounts != null) {
			for (Object item : accounts) {
				JSONObject account = (JSONObject) item;
				if (account.containsKey("AC_NO_FORMATTED")) {
					accountNumbers.add(String.valueOf(account.get("AC_NO_FORMATTED")));
				}
			}
		}
		accountSpinner = new Spinner(getActivity());
		accountSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, accountNumbers));
		// The picker sits right under the end date.
		ViewGroup parent = (ViewGroup) endDateLayout.getParent();
		parent.addView(accountSpinner, parent.indexOfChild(endDateLayout) + 1);
		return view;
	}

	public String selectedAccount() {
		Object selected = accountSpinner == null ? null : accountSpinner.getSelectedItem();
		return selected == null ? "" : selected.toString();
	}
}

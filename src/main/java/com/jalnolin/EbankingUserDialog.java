/*
 * Shows a full-screen dialog with the stored e-banking user name and an underlined, tappable
 * registration link. While building its view, it scans the app's stored statements for the first
 * entry whose SERVICE_CODE is IBANK_REG and keeps that entry's URL. Tapping the link text opens
 * that URL with an ACTION_VIEW intent. If the app's secure-window setting is on, it also sets
 * FLAG_SECURE on the host activity's window, and any exception from that step is recorded in
 * Crashlytics.
 */
package com.jalnolin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONObject;

public class EbankingUserDialog extends BaseDialogFragment {
	public TextView userNameLabel, userNameText;
	public TextView passwordText, passwordLabel;
	public Listener listener;
	/**
	 * Starts empty so that openUrl does nothing until a matching statement supplies a URL.
	 */
	public String url="";

	public static Spanned toSpanned(String text)
	{
		// Null text becomes an empty spannable, so callers never get null back.
		if (text == null)
			return new SpannableString("");
		return Html.fromHtml(text,Html.FROM_HTML_MODE_LEGACY);
	}
	
	private void openUrl(View view){
		// Returns early while no registration URL has been found, so no intent is started.
		if (url.isEmpty()) return;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	public static EbankingUserDialog newInstance() {
		return new EbankingUserDialog();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ebanking_user_dialog, container, false);

		userNameLabel = (TextView)view.findViewById(R.id.lblUserName);
		userNameText = (TextView)view.findViewById(R.id.txtUserName);
		passwordLabel = (TextView)view.findViewById(R.id.lblPasswordInfo);
		passwordText = (TextView)view.findViewById(R.id.passwordInfo);



		userNameLabel.setTypeface(AppState.typeFace);
		userNameText.setTypeface(AppState.typeFace);
		passwordLabel.setTypeface(AppState.typeFace);
		passwordText.setTypeface(AppState.typeFace);

		userNameText.setText(AppState.ibUserName);
		if (AppState.getStatements() != null) {
			if (AppState.getStatements().size() > 0) {
				// Only the first statement with the IBANK_REG code is used; the loop stops as soon
				// as one matches.
				for (Object s : AppState.getStatements()) {
					JSONObject stat = (JSONObject) s;
					if (stat.get("SERVICE_CODE").equals("IBANK_REG")) {
						url = String.valueOf(stat.get("URL"));
						break;
					}

				}

			}
		}

		// With no matching statement, url is still empty, so the text shows an empty underline and
		// tapping it does nothing.
		passwordText.setText(toSpanned("<u>"+url+"</u>"));
		passwordText.setOnClickListener(v -> openUrl(v));
		// Stretches the dialog window to fill the parent in both directions and makes its
		// background transparent.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		try {
			// FLAG_SECURE is set on the activity's window, not just the dialog's, so screenshots
			// of the whole activity are blocked.
			if(AppState.secureWindow) getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return view;
	}

	public interface Listener {
		}
}

/*
 * Shows a bottom sheet of eleven spending categories and reports the tapped one to the registered
 * CategorySelectedListener with the service code "SUBMIT". Taps pass through a 500 ms debounce
 * held in a static timestamp, so every instance of the dialog shares the same window.
 */
package com.jalnolin;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnolin.jkbmpay.R;

public class RemarkCategoryDialog  extends BottomSheetDialogFragment
        implements View.OnClickListener {

public interface CategorySelectedListener {
    void onCategorySelected(String serviceCode, String category);
}

/**
 * Elapsed-realtime milliseconds of the last accepted click; it is shared across instances because
 * it is static.
 */
public static long lastClickTime = 0;

/**
 * With lastClickTime at 1000, a click at 1300 is rejected (300 < 500) and leaves the timestamp
 * alone. A click at 1600 is accepted and becomes the new timestamp, so the window counts from the
 * last accepted click.
 */
public static boolean shouldHandleClick() {
    long clickedAt = SystemClock.elapsedRealtime();
    if (clickedAt - lastClickTime < 500) {
        return false;
    }
    lastClickTime = SystemClock.elapsedRealtime();
    return true;
}


public CategorySelectedListener listener;
/**
 * Must be called before any row is tapped, since onClick calls the listener without a null check.
 */
public void setListener(CategorySelectedListener listener) {
    this.listener = listener;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.lc_remark_category, container, false);

    TextView header = view.findViewById(R.id.remarks);
    header.setTypeface(AppState.typefaceText);

    TextView note = view.findViewById(R.id.note);
    note.setTypeface(AppState.noteTypeface);

    TextView label1 = view.findViewById(R.id.label1);
    TextView label2 = view.findViewById(R.id.label2);
    TextView label3 = view.findViewById(R.id.label3);
    TextView label4 = view.findViewById(R.id.label4);
    TextView label5 = view.findViewById(R.id.label5);
    TextView label6 = view.findViewById(R.id.label6);
    TextView label7 = view.findViewById(R.id.label7);
    TextView label8 = view.findViewById(R.id.label8);
    TextView label9 = view.findViewById(R.id.label9);
    TextView label10 = view.findViewById(R.id.label10);
    TextView label11 = view.findViewById(R.id.label11);

    // All eleven row labels share the label typeface, while the header and the note each use their
    // own.
    label1.setTypeface(AppState.labelTypeface);
    label2.setTypeface(AppState.labelTypeface);
    label3.setTypeface(AppState.labelTypeface);
    label4.setTypeface(AppState.labelTypeface);
    label5.setTypeface(AppState.labelTypeface);
    label6.setTypeface(AppState.labelTypeface);
    label7.setTypeface(AppState.labelTypeface);
    label8.setTypeface(AppState.labelTypeface);
    label9.setTypeface(AppState.labelTypeface);
    label10.setTypeface(AppState.labelTypeface);
    label11.setTypeface(AppState.labelTypeface);

    RelativeLayout loan = view.findViewById(R.id.loan);
    RelativeLayout investment = view.findViewById(R.id.investment);
    RelativeLayout business = view.findViewById(R.id.business);
    RelativeLayout lend = view.findViewById(R.id.lend);
    RelativeLayout food = view.findViewById(R.id.food);
    RelativeLayout rent = view.findViewById(R.id.rent);
    RelativeLayout travel = view.findViewById(R.id.travel);
    RelativeLayout gift = view.findViewById(R.id.gift);
    RelativeLayout billPayment = view.findViewById(R.id.bill_payment);
    RelativeLayout creditCard = view.findViewById(R.id.credit_card);
    RelativeLayout miscExpense = view.findViewById(R.id.misc_expense);

    // Every row uses this dialog as its click handler, so onClick tells the rows apart by view id.
    loan.setOnClickListener(this);
    investment.setOnClickListener(this);
    business.setOnClickListener(this);
    lend.setOnClickListener(this);
    food.setOnClickListener(this);
    rent.setOnClickListener(this);
    travel.setOnClickListener(this);
    gift.setOnClickListener(this);
    billPayment.setOnClickListener(this);
    creditCard.setOnClickListener(this);
    miscExpense.setOnClickListener(this);

    return view;
}

@Override
public void onClick(View view) {

    if(shouldHandleClick()) {

        // Each row id maps to one fixed category name; an unknown id does nothing.
        switch(view.getId()) {
            case R.id.loan:
                listener.onCategorySelected("SUBMIT","Loan");
                break;
            case R.id.investment:
                listener.onCategorySelected("SUBMIT","Investment");
                break;
            case R.id.business:
                listener.onCategorySelected("SUBMIT","Business");
                break;
            case R.id.lend:
                listener.onCategorySelected("SUBMIT","Lend");
                break;
            case R.id.food:
                listener.onCategorySelected("SUBMIT","Food");
                break;
            case R.id.rent:
                listener.onCategorySelected("SUBMIT","Rent");
                break;
            case R.id.travel:
                listener.onCategorySelected("SUBMIT","Travel");
                break;
            case R.id.gift:
                listener.onCategorySelected("SUBMIT","Gift");
                break;
            case R.id.bill_payment:
                listener.onCategorySelected("SUBMIT","Bill Payment");
                break;
            case R.id.credit_card:
                listener.onCategorySelected("SUBMIT","Credit Card");
                break;
            case R.id.misc_expense:
                listener.onCategorySelected("SUBMIT","Misc Expense");
                break;
            default:
                break;
        }
    }
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set in onCreate so the theme applies before the dialog itself is built.
    setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
}

}

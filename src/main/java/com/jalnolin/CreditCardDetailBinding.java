package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of layout lc_creditcard_detail, one field per view the screen uses.
 */
public abstract class CreditCardDetailBinding extends ViewDataBinding {
    @NonNull public final TextView availableCashLimitLabel;
    @NonNull public final TextView availableCashLimitView;
    @NonNull public final TextView availableCreditLimitLabel;
    @NonNull public final TextView availableCreditLimitView;
    @NonNull public final TextView cardTitleView;
    @NonNull public final TextView lastPaymentAmountLabel;
    @NonNull public final TextView lastPaymentAmountView;
    @NonNull public final TextView lastPaymentDateLabel;
    @NonNull public final TextView lastPaymentDateView;
    @NonNull public final TextView madLabel;
    @NonNull public final TextView madView;
    @NonNull public final TextView outstandingWithLoanLabel;
    @NonNull public final TextView outstandingWithLoanView;
    @NonNull public final TextView outstandingWithoutLoanLabel;
    @NonNull public final TextView outstandingWithoutLoanView;
    @NonNull public final TextView paymentDueDateLabel;
    @NonNull public final TextView paymentDueDateView;
    @NonNull public final TextView rewardPointsTitleView;
    @NonNull public final TextView rewardPointsView;
    @NonNull public final TextView tadLabel;
    @NonNull public final TextView tadView;
    @NonNull public final LinearLayout transactionsContainer;
    @NonNull public final RecyclerView transactionsList;

    public CreditCardDetailBinding(Object bindingComponent, View root, int localFieldCount,
            TextView availableCashLimitLabel,
            TextView availableCashLimitView,
            TextView availableCreditLimitLabel,
            TextView availableCreditLimitView,
            TextView cardTitleView,
            TextView lastPaymentAmountLabel,
            TextView lastPaymentAmountView,
            TextView lastPaymentDateLabel,
            TextView lastPaymentDateView,
            TextView madLabel,
            TextView madView,
            TextView outstandingWithLoanLabel,
            TextView outstandingWithLoanView,
            TextView outstandingWithoutLoanLabel,
            TextView outstandingWithoutLoanView,
            TextView paymentDueDateLabel,
            TextView paymentDueDateView,
            TextView rewardPointsTitleView,
            TextView rewardPointsView,
            TextView tadLabel,
            TextView tadView,
            LinearLayout transactionsContainer,
            RecyclerView transactionsList) {
        super(bindingComponent, root, localFieldCount);
        this.availableCashLimitLabel = availableCashLimitLabel;
        this.availableCashLimitView = availableCashLimitView;
        this.availableCreditLimitLabel = availableCreditLimitLabel;
        this.availableCreditLimitView = availableCreditLimitView;
        this.cardTitleView = cardTitleView;
        this.lastPaymentAmountLabel = lastPaymentAmountLabel;
        this.lastPaymentAmountView = lastPaymentAmountView;
        this.lastPaymentDateLabel = lastPaymentDateLabel;
        this.lastPaymentDateView = lastPaymentDateView;
        this.madLabel = madLabel;
        this.madView = madView;
        this.outstandingWithLoanLabel = outstandingWithLoanLabel;
        this.outstandingWithLoanView = outstandingWithLoanView;
        this.outstandingWithoutLoanLabel = outstandingWithoutLoanLabel;
        this.outstandingWithoutLoanView = outstandingWithoutLoanView;
        this.paymentDueDateLabel = paymentDueDateLabel;
        this.paymentDueDateView = paymentDueDateView;
        this.rewardPointsTitleView = rewardPointsTitleView;
        this.rewardPointsView = rewardPointsView;
        this.tadLabel = tadLabel;
        this.tadView = tadView;
        this.transactionsContainer = transactionsContainer;
        this.transactionsList = transactionsList;
    }
}

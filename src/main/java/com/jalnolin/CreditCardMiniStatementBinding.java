package com.jalnolin;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of layout lc_creditcard_mini_statement, one field per view the screen uses.
 */
public abstract class CreditCardMiniStatementBinding extends ViewDataBinding {
    @NonNull public final AppCompatButton btnViewStatement;
    @NonNull public final RecyclerView transactionList;

    public CreditCardMiniStatementBinding(Object bindingComponent, View root, int localFieldCount,
            AppCompatButton btnViewStatement,
            RecyclerView transactionList) {
        super(bindingComponent, root, localFieldCount);
        this.btnViewStatement = btnViewStatement;
        this.transactionList = transactionList;
    }
}

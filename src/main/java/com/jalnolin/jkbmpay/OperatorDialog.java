/*
 * Shows a full-screen list of operators and reports which one the user picks. A tap on a row goes
 * through the adapter's onItemClick and a 500 ms debounce to this dialog's onAction, which is
 * passed in as the adapter's selectionHandler. onAction marks the dialog as selected and passes
 * the operator's title and position to the OperatorSelectListener. Closing the dialog without a
 * selection reports "DISMISS" with 0 instead. The listener must be set before a row is tapped,
 * because onAction calls it without a null check.
 */
package com.jalnolin.jkbmpay;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.AppState;
import com.jalnolin.BaseDialogFragment;
import com.jalnolin.ImageItem;
import com.jalnolin.ServiceCallback;

import java.util.ArrayList;

public class OperatorDialog extends BaseDialogFragment implements ServiceCallback {
    public ArrayList<ImageItem> operators = new ArrayList<>();
    /**
     * Static, so one debounce window is shared by every OperatorDialog instance and its adapters.
     */
    public static long lastClickTime = 0;
    public RecyclerView operatorList;
    public LinearLayoutManager layoutManager;
    public OperatorAdapter adapter;
    public OperatorSelectListener listener;
    public ServiceCallback selectionHandler;
    /**
     * Set on the first selection and never reset, so a later dismissal does not also report
     * "DISMISS".
     */
    public boolean selected = false;

    public OperatorDialog() {
        this(new ArrayList<>());
    }

    public OperatorDialog(ArrayList<ImageItem> operators) {
        this.operators = operators;
    }

    /**
     * The timestamp only moves on an allowed click, so repeated fast taps don't extend the window.
     * For example, with lastClickTime 1000 ms, a tap at 1300 gives 300 < 500 and is refused. A tap
     * at 1600 is allowed and stores 1600.
     */
    public static boolean isClickAllowed() {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onAction(String selectedOperator, String position) {
        selected = true;
        // The position arrives as text from the adapter and is parsed back. Integer.parseInt
        // throws NumberFormatException if it is not a whole number.
        listener.onOperatorSelected(selectedOperator, Integer.parseInt(position));
    }

    public static class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.OperatorViewHolder> {
        public final ArrayList<ImageItem> operators;
        public ServiceCallback selectionHandler;
        public Context context;

        public OperatorAdapter(ArrayList<ImageItem> operators, ServiceCallback selectionHandler, Context context) {
            this.operators = operators;
            this.selectionHandler = selectionHandler;
            this.context = context;
        }

        private void onItemClick(View view) {
            // The tag is the row index stored in onBindViewHolder. It is cast and unboxed, so a
            // view without that tag would fail here.
            int pos = (int) view.getTag();
            if (OperatorDialog.isClickAllowed()) {
                {
                    // The operator's own getPosition value is sent, not the row index used to find
                    // it.
                    selectionHandler.onAction(String.valueOf(operators.get(pos).getTitle()), String.valueOf(operators.get(pos).getPosition()));
                }
            }
        }

        public static class OperatorViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public ImageView image;
            public TextView label;

            public OperatorViewHolder(View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.layOperator);
                image = itemView.findViewById(R.id.imgOperator);
                label = itemView.findViewById(R.id.lblOperator);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull OperatorViewHolder holder, int position) {
            holder.label.setTypeface(AppState.fontRegular);
            holder.label.setText(operators.get(position).getTitle());
            holder.image.setImageBitmap(operators.get(position).getImage());

            // Re-tagged on every bind because holders are recycled. A reused holder then reports
            // its current row.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(v -> onItemClick(v));
        }

        @NonNull
        @Override
        public OperatorAdapter.OperatorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.operator_dialog_sub, viewGroup, false);
            return new OperatorViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return operators.size();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.operator_dialog, container, false);

        final TextView lblTitle = view.findViewById(R.id.title);
        lblTitle.setTypeface(AppState.fontMedium);

        selectionHandler = this;
        operatorList = view.findViewById(R.id.recycleView);
        operatorList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        operatorList.setLayoutManager(layoutManager);
        // The adapter receives the same list object, not a copy, so it shows whatever that list
        // holds.
        adapter = new OperatorAdapter(operators, selectionHandler, getActivity());
        operatorList.setAdapter(adapter);

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only the user closing the list reports, not the system taking the dialog down on
        // rotation once the state is saved. While no listener is set, for example after the
        // dialog is recreated, closing reports nothing.
        if (!selected && listener != null && !isStateSaved()) {
            listener.onOperatorSelected("DISMISS", 0);
        }
    }

    // The dialog always stays cancelable, whatever is requested.
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(true);
    }


    public interface OperatorSelectListener {
        public void onOperatorSelected(String selectedOperator, int position);
    }

    public void setListener(OperatorSelectListener listener) {
        this.listener = listener;
    }
}

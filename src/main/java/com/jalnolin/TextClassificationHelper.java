/*
 * Supplies a TextView's text classifier. A classifier set through setTextClassifier is returned as
 * is. While none is set, or after null is set, the classifier comes from the
 * TextClassificationManager of the view's context.
 */
package com.jalnolin;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

/**
 * Helper that manages access to a {@link TextClassifier} for a target {@link TextView}.
 */
public final class TextClassificationHelper {
    public TextView textView;
    public TextClassifier textClassifier;

    public TextClassificationHelper(TextView textView) {
        this.textView = Preconditions.checkNotNull(textView);
    }

    public TextClassifier getTextClassifier() {
        // The system classifier is looked up again on every call and is never stored in the field.
        return (textClassifier != null) ? textClassifier : TextClassifierApi.getSystemTextClassifier(textView);
    }

    public void setTextClassifier(TextClassifier classifier) {
        textClassifier = classifier;
    }

    public static final class TextClassifierApi {
        public static TextClassifier getSystemTextClassifier(TextView textView) {
            TextClassificationManager manager = (TextClassificationManager)
                    textView.getContext().getSystemService(TextClassificationManager.class);
            // When the manager service is unavailable, TextClassifier.NO_OP is returned instead of
            // null.
            return (manager != null) ? manager.getTextClassifier() : TextClassifier.NO_OP;
        }
    }
}

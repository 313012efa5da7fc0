/*
 * Callbacks for a host that is told when a support action mode starts or finishes, and that may
 * supply the mode for a given callback.
 */
package com.jalnolin;

import androidx.annotation.NonNull;

public interface ActionModeListener {

    void onSupportActionModeFinished(@NonNull BaseActionMode mode);

    void onSupportActionModeStarted(@NonNull BaseActionMode mode);

    BaseActionMode onWindowStartingSupportActionMode(@NonNull BaseActionMode.Callback callback);

}

/*
 * Declares a view that registers and unregisters callbacks, shows results or errors, refreshes or
 * dismisses, and builds a FrameRequests presenter from camera info and three item sources.
 */
package com.jalnolin;

public interface PaymentView {

    int register(Callback callback);

    void showResult(ConfigOption resultoption);

    void refresh();

    int unregister(Callback callback);

    interface Callback {
    }

    void dismiss();

    void bindError(ErrorInfo error);

    FrameRequests createPresenter(
            CameraInfo cameraInfo,
            ItemSource paymentDetailSource,
            ItemSource shippingDetailSource,
            ItemSource paymentDetailFooterSource);
}

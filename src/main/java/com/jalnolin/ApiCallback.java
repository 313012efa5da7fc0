/*
 * Callback contract for an ApiCall: one method for a response, one for a failure.
 */
package com.jalnolin;

public interface ApiCallback<T> {
    void onResponse(ApiCall<T> call, ApiResponse<T> response);
    void onFailure(ApiCall<T> call, Throwable throwable);
}

package com.jalnolin;

/**
 * An HTTP reply: its status code and, for a 2xx status, the body converted to T.
 */
public class ApiResponse<T> {

    private final int code;
    private final T body;
    private final String errorBody;

    public ApiResponse(int code, T body, String errorBody) {
        this.code = code;
        this.body = body;
        this.errorBody = errorBody;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    /**
     * Null when the status was not 2xx.
     */
    public T body() {
        return body;
    }

    public String errorBody() {
        return errorBody;
    }
}

package com.jalnolin;

/**
 * 应用程序运行时异常类，用于表示应用程序在运行时发生的异常情况。
 */
public final class AppRuntimeException extends RuntimeException {

    /**
     * 构造函数，创建一个带有指定详细消息的异常。
     *
     * @param message 异常的详细消息。
     */
    public AppRuntimeException(String message) {
        // 调用父类的构造函数，传递异常的详细消息
        super(message);
    }

    /**
     * 构造函数，创建一个带有指定原因的异常。
     *
     * @param cause 异常的原因。
     */
    public AppRuntimeException(Throwable cause) {
        // 调用父类的构造函数，传递异常的原因
        super(cause);
    }
}

package com.jalnolin;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * Builds PaymentApi on the server's base URL (AppState.getBaseUrl()). Each API method becomes a
 * form POST to its HttpPost path with one field per FormField parameter; the reply is read as
 * the JSON form of the method's ApiCall type argument. setInstance(null) drops the provider so
 * the next getInstance() starts over with the current base URL.
 */
public class ApiServiceProvider {

    private static ApiServiceProvider instance;

    private final String baseUrl;
    private final PaymentApi api;

    public ApiServiceProvider(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.api = (PaymentApi) Proxy.newProxyInstance(PaymentApi.class.getClassLoader(),
                new Class<?>[]{PaymentApi.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return buildCall(method, args);
                });
    }

    public static synchronized ApiServiceProvider getInstance() {
        if (instance == null) {
            instance = new ApiServiceProvider(AppState.getBaseUrl());
        }
        return instance;
    }

    public static synchronized void setInstance(ApiServiceProvider provider) {
        instance = provider;
    }

    /**
     * Every server method goes through the same servlet, so one API serves them all; the method
     * name travels inside the request fields.
     */
    public PaymentApi getApi(String methodName) {
        return api;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private ApiCall<Object> buildCall(Method method, Object[] args) throws UnsupportedEncodingException {
        HttpPost post = method.getAnnotation(HttpPost.class);
        if (post == null) {
            throw new IllegalArgumentException(method.getName() + " has no HttpPost path");
        }
        StringBuilder form = new StringBuilder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof FormField) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(((FormField) annotation).value(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(args[i] == null ? "" : String.valueOf(args[i]), "UTF-8"));
                }
            }
        }
        Type returnType = method.getGenericReturnType();
        Type bodyType = returnType instanceof ParameterizedType
                ? ((ParameterizedType) returnType).getActualTypeArguments()[0] : Object.class;
        return new ApiCall<>(baseUrl + post.value(), form.toString(), bodyType);
    }
}

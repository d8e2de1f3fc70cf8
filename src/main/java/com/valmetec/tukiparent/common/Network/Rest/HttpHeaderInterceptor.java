/*
 * OkHttp interceptor that copies a fixed map of headers onto every outgoing request before passing
 * it down the chain. Headers are registered through the package-private addHeader before the
 * interceptor is added to a client.
 */
package com.valmetec.tukiparent.common.Network.Rest;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHeaderInterceptor implements Interceptor {

    private Map<String, String> headers;

    HttpHeaderInterceptor() {
        this.headers = new HashMap<>();
    }

    void addHeader(String key, String value) {
        // Adding the same key again replaces its earlier value.
        this.headers.put(key, value);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        for (String key : headers.keySet()) {
            // Request.Builder.addHeader appends, so a header already on the request keeps its
            // value and gains a second one.
            builder.addHeader(key, Objects.requireNonNull(headers.get(key)));
        }

        // The stack trace is logged and the exception rethrown, so the caller still sees the
        // failure.
        try {
            return chain.proceed(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}

/*
 * Callback for a parsed store reply or a parse-level error; transport errors go to a separate
 * Volley listener.
 */
package com.galratix.asdk.core.store;

/**
 * ストアAPIのレスポンスを受け取ります。
 */
public interface DmmListener<T> {
    void onResponse(T response);

    void onErrorResponse(DmmApiError error);
}

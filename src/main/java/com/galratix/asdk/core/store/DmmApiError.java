/*
 * Immutable holder of the failure message given to DmmListener.onErrorResponse when a store reply
 * cannot be used.
 */
package com.galratix.asdk.core.store;

/**
 * ストアAPIのレスポンスを読めなかった理由です。
 */
public class DmmApiError {
    private final String message;

    public DmmApiError(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Unchecked exception for unusable settings, built either from a message describing the problem or
 * from the underlying cause.
 */
package com.galratix.asdk.api;

/**
 * 設定ファイルの内容が不正な場合に{@link DmmSdk#initialize(android.content.Context, int)}から発生します。
 */
public class DmmSdkInitializationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DmmSdkInitializationException(final String message) {
        super(message);
    }

    public DmmSdkInitializationException(final Throwable cause) {
        super(cause);
    }
}

/*
 * Unchecked exception with a fixed message, thrown when settings are read before initialization.
 */
package com.galratix.asdk.api;

/**
 * {@link DmmSdk#initialize(android.content.Context, int)}の前に設定を取得した場合に発生します。
 */
public class DmmSdkNotInitializedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DmmSdkNotInitializedException() {
        super("DmmSdk.initialize() has not been called.");
    }
}

/*
 * Static string helper; isEmpty treats only null and zero length as empty, so whitespace counts as
 * content.
 */
package com.galratix.asdk.core.sandbox.util;

/**
 * サンドボックスの共通処理
 */
public final class DmmCommonUtil {

    private DmmCommonUtil() {
    }

    /**
     * nullまたは空文字の場合にtrueを返します。
     */
    public static boolean isEmpty(final String value) {
        return value == null || value.length() == 0;
    }
}

/*
 * Static helpers for the SDK UI. The first is a depth-first search of a view tree for the
 * navigation view. The second is a guest-mode check on the configured development mode. The third
 * trims a TextView's text to fit a given number of lines at its current width.
 */
package com.galratix.asdk.core.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkSetting;
import com.galratix.asdk.api.ui.DmmNavigationView;

/**
 * SDK内の共通処理
 */
public final class Util {

    private Util() {
    }

    /**
     * ビューツリーからDmmNavigationViewを探します。
     *
     * @return 見つからない場合はnull
     */
    public static DmmNavigationView getNavigationView(final ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        // Children are visited in index order, and each group is searched fully before its next
        // sibling, so the first match in that order wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof DmmNavigationView) {
                return (DmmNavigationView) child;
            }
            if (child instanceof ViewGroup) {
                DmmNavigationView found = getNavigationView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * ゲストモード（guest_release、guest_sandbox）かどうかを返します。
     */
    public static boolean isGuestMode() {
        // Plain equals against the constants, so only the exact stored mode strings match.
        String mode = DmmSdk.getSettings().getDevelopmentMode();
        return DmmSdkSetting.DEVELOPMENT_MODE_GUEST_RELEASE.equals(mode)
                || DmmSdkSetting.DEVELOPMENT_MODE_GUEST_SANDBOX.equals(mode);
    }

    /**
     * TextViewの幅で指定した行数に収まるように、テキストを省略して返します。
     */
    public static CharSequence multilineEllipsize(final TextView view, final int lines, final TextUtils.TruncateAt where) {
        CharSequence text = view.getText();
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        // Before layout the width is 0, so the text is returned untouched; call this after the
        // view has been measured.
        if (width <= 0) {
            return text;
        }
        TextPaint paint = view.getPaint();
        // Lays the text out at the view's content width with no extra line spacing, only to count
        // how many lines it would need.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        if (layout.getLineCount() <= lines) {
            return text;
        }
        // 最終行より前はそのまま残し、最終行以降を1行分の幅で省略します。
        int lastLineStart = layout.getLineStart(lines - 1);
        return TextUtils.concat(text.subSequence(0, lastLineStart),
                TextUtils.ellipsize(text.subSequence(lastLineStart, text.length()), paint, width, where));
    }
}

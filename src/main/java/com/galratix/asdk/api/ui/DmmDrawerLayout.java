package com.galratix.asdk.api.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galratix.asdk.core.util.Util;

/**
 * DrawerLayoutを拡張している共通レイアウトDmmDrawerLayoutクラス
 */
public class DmmDrawerLayout extends DrawerLayout {

    /** スワイプを可能にするか不可能にするか */
    private boolean isSlideEnabled = true;

    public DmmDrawerLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public DmmDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DmmDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * 初期化時の処理
     * @param attrs 属性
     * @param defStyle デフォルトスタイル
     */
    private void init(AttributeSet attrs, int defStyle) {
        // aapt makes no "styleable" resource, so the array is built from the slideEnabled
        // attribute's id, looked up by name in the host package. Its index is 0, that attribute's
        // place in the one-element array.
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                new int[] { getContext().getResources().getIdentifier("slideEnabled", "attr", getContext().getPackageName()) }, defStyle, 0);
        isSlideEnabled = a.getBoolean(
                0,
                true
        );

        // The drawer is locked only when slideEnabled is false. When the attribute is absent it
        // reads as true, and DrawerLayout's own lock mode is left untouched.
        if (!isSlideEnabled) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Recycle only after every value has been read; the array must not be used afterwards.
        a.recycle();
    }

    /**
     * スワイプを可能にするか不可能にするか返すgetter
     * @return スワイプを可能にするか不可能にするか
     */
    public boolean isSlideEnabled() {
        return isSlideEnabled;
    }

    /**
     * メニューの展開側指定
     * @return　設定値
     */
    public int getDrawerGravity() {
        DmmNavigationView navi = Util.getNavigationView(this);
        // Falls back to LEFT when no DmmNavigationView is found for this layout.
        return navi != null ? navi.getLayoutGravity() : Gravity.LEFT;
    }
}

/*
 * Adds no behaviour to NetworkImageView; the three constructors pass their arguments straight
 * through, so the view can be built from code or inflated from XML with or without a default
 * style.
 */
package com.galratix.asdk.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * おすすめアプリのアイコンを表示するNetworkImageView
 */
public class ExpandableHeightImageView extends NetworkImageView {

    public ExpandableHeightImageView(Context context) {
        super(context);
    }

    public ExpandableHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

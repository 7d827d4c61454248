package com.cybedex.UI.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can lay a colour over its image, e.g. a half-transparent black to dim it.
 */
public class CustomImageView extends ImageView {

    /**
     * Only the constructor used when inflating from a layout exists; creating one in code needs
     * the attribute set argument.
     */
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints the image's own pixels with the colour; a fully transparent colour leaves it as it is.
     */
    public void setColor(int color) {
        // SRC_ATOP keeps the image's alpha, so transparent areas stay transparent.
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}

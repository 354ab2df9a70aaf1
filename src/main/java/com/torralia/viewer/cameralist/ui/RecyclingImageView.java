package com.torralia.viewer.cameralist.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that lets go of its drawable when it leaves the window, so the bitmap it showed is no
 * longer held by a removed view.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}

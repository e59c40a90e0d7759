/*
 * Sizes an image view so that its height keeps the drawable's aspect ratio at whatever width the
 * parent grants, and ignores the height spec.
 */
package com.melnorex.anarquia.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The grid's cover. Its height follows its width by the image's own proportions, so the covers of
 * a grid row line up.
 */
public class CoverImageView extends ImageView {

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        // With no drawable, or with an intrinsic width of 0 or -1, the default measuring applies,
        // which also avoids dividing by zero.
        if ((drawable != null) && (drawable.getIntrinsicWidth() > 0)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Example: width 400 with an 80x60 drawable gives 400*60/80 = 300. Multiplying before
            // dividing stops integer division from cutting the ratio to 0.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

package com.ixdalio.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view which sizes itself to keep the aspect ratio of its drawable
 * (or background) within the measure constraints.
 */
public class ExpandableImageView extends AppCompatImageView {

    private static final String TAG = "IDMOBILE";
    private static final boolean LOG = false;

    public ExpandableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableImageView(Context context) {
        super(context);
    }

    /**
     * Calls from the superclass constructor or from XML land here and are dropped, so attribute
     * values have no effect.
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Ignored, the view sizes itself in onMeasure.
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Ignored, the scale type cannot be changed.
    }

    /**
     * Returns the intrinsic width and height of the drawable, or of the background if there is no drawable.
     *
     * @return a (width, height) pair for the natural size of the drawable, (0, 0) if there is none
     */
    private int[] getIntrinsicDimensions() {
        // The background is only used when no image drawable is set.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getBackground();
        }
        int w;
        int h;
        if (drawable != null) {
            // Drawables without an intrinsic size report -1, which the size check in onMeasure
            // rejects.
            w = drawable.getIntrinsicWidth();
            h = drawable.getIntrinsicHeight();
        } else {
            w = 0;
            h = 0;
        }
        return new int[]{w, h};
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int[] intrinsicDimensions = getIntrinsicDimensions();
        // With no drawable, or a zero or negative intrinsic size, there is no ratio
        // to keep, so the default image view measurement applies.
        if (intrinsicDimensions[0] <= 0 || intrinsicDimensions[1] <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Each tentative size is the other spec size scaled by the intrinsic aspect ratio, e.g. a
        // 200x100 drawable with a height size of 50 gives a width of 100, and a width size of 300
        // gives a height of 150. The size check above keeps both divisions defined.
        int tentativeWidth = Math.round((float) heightSpecSize * intrinsicDimensions[0] / intrinsicDimensions[1]);
        int tentativeHeight = Math.round((float) widthSpecSize * intrinsicDimensions[1] / intrinsicDimensions[0]);

        if (widthSpecMode == MeasureSpec.EXACTLY) {
        	if (heightSpecMode == MeasureSpec.EXACTLY) {
                // When both sizes are fixed, the dimension that would overflow is reduced instead:
                // if the scaled width fits, the width shrinks, otherwise the height is set from
                // the width, which keeps the ratio without exceeding the width.
                if (tentativeWidth <= widthSpecSize) {
                	widthSpecSize = Math.min(tentativeWidth, widthSpecSize);
                } else {
                	// Here the tentative height can exceed the exact height spec size, since
                	// nothing clamps it.
                	heightSpecSize = tentativeHeight;
                }
        	} else if (heightSpecMode == MeasureSpec.AT_MOST) {
        		// The width is fixed, so only the height follows the ratio, capped by the AT_MOST
        		// limit.
        		heightSpecSize = Math.min(tentativeHeight, heightSpecSize);
        		// keep width as is
        	} else {
        		DebugUtil.assertIfDebug(heightSpecMode == MeasureSpec.UNSPECIFIED);
        		// With no height constraint the height comes straight from the fixed width and the
        		// ratio.
        		heightSpecSize = tentativeHeight;
        	}
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
        	if (widthSpecMode == MeasureSpec.AT_MOST) {
        		widthSpecSize = Math.min(tentativeWidth, widthSpecSize);
        		// keep height as is
        	} else {
        		DebugUtil.assertIfDebug(widthSpecMode == MeasureSpec.UNSPECIFIED);
        		// With an unspecified width, the width comes straight from the fixed height and
        		// the ratio.
        		widthSpecSize = tentativeWidth;
        	}
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
        	if (heightSpecMode == MeasureSpec.AT_MOST) {
                // With both sizes capped, the same shrink-one-side rule as the exact case is used.
                if (tentativeWidth <= widthSpecSize) {
                	widthSpecSize = Math.min(tentativeWidth, widthSpecSize);
                } else {
                	heightSpecSize = tentativeHeight;
                }
        	} else {
        		DebugUtil.assertIfDebug(heightSpecMode == MeasureSpec.UNSPECIFIED);
        		heightSpecSize = tentativeHeight;
        	}
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
        	DebugUtil.assertIfDebug(widthSpecMode == MeasureSpec.UNSPECIFIED);
			// The width spec size under UNSPECIFIED is not a limit, so the width comes straight
			// from the capped height and the ratio.
			widthSpecSize = tentativeWidth;
        } else {
        	DebugUtil.assertIfDebug(widthSpecMode == MeasureSpec.UNSPECIFIED &&
        			heightSpecMode == MeasureSpec.UNSPECIFIED);
        	// both are unspecified, shrink one dimension to keep the aspect ratio
            if (tentativeWidth <= widthSpecSize) {
            	widthSpecSize = Math.min(tentativeWidth, widthSpecSize);
            } else {
            	heightSpecSize = tentativeHeight;
            }
        }

        // The spec sizes are reused to hold the final result.
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }
}

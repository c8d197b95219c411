/*
 * ImageView that can size its height from the drawable's aspect ratio and can draw bitmap
 * drawables with rounded corners, any of which can be kept square. The settings come from layout
 * attributes matched by name in init, or from the setters after construction. onMeasure handles
 * the ratio. onDraw stretches the bitmap to the measured size and masks it through
 * getRoundedCornerBitmap, and uses normal ImageView drawing when there is no radius or no bitmap.
 */
package com.ixdalio.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixdalio.android.util.DimensionParser;

public class EnhancedImageView extends AppCompatImageView {

    private boolean preserveRatio = false;
    /**
     * Corner radius in pixels; 0 turns rounding off.
     */
    private int radius = 0;
    private boolean squareTopLeft = false;
    private boolean squareTopRight = false;
    private boolean squareBottomLeft = false;
    private boolean squareBottomRight = false;

    public EnhancedImageView(Context context) {
        super(context);
        init(null);
    }

    public EnhancedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EnhancedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); ++i) {
                String name = attrs.getAttributeName(i);
                // Attributes are matched by their local name only, whatever namespace they use.
                if ("radius".equals(name)) {
                    // A resource reference such as a dimen is resolved through resources. A
                    // literal value like "8dp" is parsed by DimensionParser using the display
                    // metrics.
                    if (attrs.getAttributeResourceValue(i, -1) != -1) {
                        radius = getResources().getDimensionPixelSize(attrs.getAttributeResourceValue(i, -1));
                    } else {
                        radius = DimensionParser.getDimensionPixelSize(attrs.getAttributeValue(i), getResources().getDisplayMetrics());
                    }
                } else if ("squareTopLeft".equals(name)) {
                    squareTopLeft = attrs.getAttributeBooleanValue(i, false);
                } else if ("squareTopRight".equals(name)) {
                    squareTopRight = attrs.getAttributeBooleanValue(i, false);
                } else if ("squareBottomLeft".equals(name)) {
                    squareBottomLeft = attrs.getAttributeBooleanValue(i, false);
                } else if ("squareBottomRight".equals(name)) {
                    squareBottomRight = attrs.getAttributeBooleanValue(i, false);
                } else if ("preserveRatio".equals(name)) {
                    preserveRatio = attrs.getAttributeBooleanValue(i, false);
                }
            }
        }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {

        // The background is still applied; the warning only notes that rounding applies to the
        // image, not the background.
        Log.w("APPLIB", "EnhancedImageView.setBackgroundDrawable: do use setImageBitmap or setImageDrawable");

        super.setBackgroundDrawable(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getDrawable();
        if (d == null || !preserveRatio) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {

            // Only the width spec is used; the height spec is ignored whenever the ratio is
            // applied.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int intrinsicWidth = d.getIntrinsicWidth();
            if (intrinsicWidth > 0 && d.getIntrinsicHeight() > 0) {
                // For example, width 300 with a 200x100 drawable gives height round(300 * 100 /
                // 200) = 150.
                setMeasuredDimension(width, Math.round((float) width * d.getIntrinsicHeight() / intrinsicWidth));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // only bitmap drawables can be drawn with rounded corners
        Drawable d = getDrawable();
        BitmapDrawable drawable = d instanceof BitmapDrawable ? (BitmapDrawable) d : null;
        // Rounding needs a bitmap and a laid-out size; every other case, including radius 0, draws
        // like a plain ImageView.
        if (radius == 0 || drawable == null || drawable.getBitmap() == null
                || getWidth() == 0 || getHeight() == 0) {
            if (canvas != null) {
                super.onDraw(canvas);
            }
            return;
        }

        Bitmap b = drawable.getBitmap();

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // The bitmap is stretched to exactly the view size, which ignores scaleType. A 100x50
        // bitmap in a 200x200 view is distorted to a square, and a new bitmap is created on each
        // such draw.
        Bitmap bitmap = (w != b.getWidth() || h != b.getHeight()) ? Bitmap.createScaledBitmap(b, w, h, false)
                : b;
        bitmap = getRoundedCornerBitmap(getContext(), bitmap, radius, w, h, squareTopLeft, squareTopRight, squareBottomRight, squareBottomLeft);

        canvas.drawBitmap(bitmap, 0, 0, null);

    }

    /**
     * The square flags are taken clockwise from top-left, and onDraw passes them in that same
     * order. The result is a new w by h bitmap, opaque only inside the rounded shape.
     */
    public Bitmap getRoundedCornerBitmap(final Context context, final Bitmap input, final int radius, final int w, final int h, boolean squareTopLeft, boolean squareTopRight, boolean squareBottomRight, boolean squareBottomLeft) {
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;

        paint.setAntiAlias(true);
        // Starting fully transparent keeps everything outside the mask at alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // This anti-aliased rounded rectangle is the mask; its edges get partial alpha.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // fill the quarter of each square corner so it is not rounded
        if (squareTopLeft) {
            // Painting a whole quadrant covers that corner's rounding. For w = 200 and h = 100,
            // the top-left quadrant spans 0..100 by 0..50.
            canvas.drawRect(0, 0, w / 2, h / 2, paint);
        }
        if (squareTopRight) {
            canvas.drawRect(w / 2, 0, w, h / 2, paint);
        }
        if (squareBottomLeft) {
            canvas.drawRect(0, h / 2, w / 2, h, paint);
        }
        if (squareBottomRight) {
            canvas.drawRect(w / 2, h / 2, w, h, paint);
        }

        // SRC_IN keeps input pixels only where the mask already has alpha, scaled by that alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The input is drawn at the origin, so onDraw scales it to w by h first to fill the mask.
        canvas.drawBitmap(input, 0, 0, paint);

        return output;
    }

    public void setRadius(int radius) {
        // Neither setter invalidates the view, so the change shows on the next draw.
        this.radius = radius;
    }

    public void setSquareCorners(boolean squareTopLeft, boolean squareTopRight, boolean squareBottomRight, boolean squareBottomLeft) {
        this.squareTopLeft = squareTopLeft;
        this.squareTopRight = squareTopRight;
        this.squareBottomRight = squareBottomRight;
        this.squareBottomLeft = squareBottomLeft;
    }

}

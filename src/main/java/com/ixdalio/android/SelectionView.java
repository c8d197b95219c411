/*
 * Draws a horizontal row of filled circles and paints the one at the active index in a different
 * color. The count and the active index come from XML attributes in the SCHEMA namespace or from
 * setters, and each setter requests a redraw. computeLayout caches the radius, gap, start offset
 * and centre line on each size change and each invalidate override. onDraw then places the circles
 * left to right from those cached values.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class SelectionView extends View {

    private int dotCount;
    private int activeIndex;
    private int activeColor = Color.WHITE;
    private int inactiveColor = Color.GRAY;
    private float radius;
    private float space;
    private float start;
    private float y;
    /**
     * A negative value means no width cap; computeLayout applies the cap only when the value is 0
     * or more.
     */
    private int maxWidth = -1;
    private Paint p;
    private int horizontalMargin;
    private int verticalMargin;
    public static final String SCHEMA = "http://schemas.ixdalio.com/apk/lib/idmobile";

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SelectionView(Context context) {
        super(context);
        init(null);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            Object attr = attrs.getAttributeValue(SCHEMA, "count");
            if (attr != null) {
                // A non-numeric value makes parseInt throw NumberFormatException, while a missing
                // attribute leaves the field at 0.
                dotCount = Integer.parseInt(attr.toString());
            }
            attr = attrs.getAttributeValue(SCHEMA, "active");
            if (attr != null) {
                activeIndex = Integer.parseInt(attr.toString());
            }
        }
    }

    public void setDotCount(int count) {
        this.dotCount = count;
        postInvalidate();
    }

    public void setActiveDot(int index) {
        this.activeIndex = index;
        postInvalidate();
    }

    public void setActiveColor(int color) {
        this.activeColor = color;
        postInvalidate();
    }

    public void setInactiveColor(int color) {
        this.inactiveColor = color;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        computeLayout(xNew, yNew);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first centre sits one radius past the start offset plus the horizontal margin. Each
        // later centre is one diameter plus the gap further right.
        float x = start + radius + Float.valueOf(horizontalMargin);
        for (int i = 0; i < dotCount; i++) {
            if (i == activeIndex) {
                p.setColor(activeColor);
            }
            else {
                p.setColor(inactiveColor);
            }
            canvas.drawCircle(x, y, radius, p);
            x += space + radius * 2;
        }
    }

    private void computeLayout(int xNew, int yNew) {
        int usingWidth = xNew;
        // A capped width is centred: a 300-wide view with maxWidth 200 gives start 50 and spaces
        // the dots across 200.
        if (maxWidth >= 0) {
            if (xNew > maxWidth) {
                usingWidth = maxWidth;
                start = (xNew - maxWidth) / 2f;
            }
            else {
                start = 0;
            }
        }
        else {
            start = 0;
        }
        // The diameter is the height minus both vertical margins; a height of 20 with no margins
        // gives radius 10.
        radius = (yNew - Float.valueOf(verticalMargin) * 2) / 2;
        // The width left after the dots and margins is split over dotCount - 1 gaps: width 200, 5
        // dots, radius 10 gives (200-100)/4 = 25. With one dot the divisor is zero, but the gap is
        // only added after the last circle is drawn.
        space = (usingWidth - Float.valueOf(dotCount) * 2 * radius - Float.valueOf(horizontalMargin) * 2)
                / Float.valueOf(dotCount - 1);
        y = (yNew) / 2f;
    }

    public void setMargins(int horizontalMargin, int verticalMargin) {
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        postInvalidate();
    }

    @Override
    public void invalidate() {
        // Recomputes first, so that changes to the count or margins reach the cached layout before
        // the next draw.
        computeLayout(getWidth(), getHeight());
        super.invalidate();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        computeLayout(getWidth(), getHeight());
        super.invalidate(l, t, r, b);
    }

    @Override
    public void invalidate(Rect dirty) {
        computeLayout(getWidth(), getHeight());
        super.invalidate(dirty);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        computeLayout(getWidth(), getHeight());
        super.invalidateDrawable(drawable);
    }

    /**
     * If max width is set, this view will be centered horizontally
     * 
     * @param maxWidth
     */
    public void setMaxWidth(int maxWidth) {
        // No redraw is requested here, so the cap applies only at the next size change or
        // invalidate.
        this.maxWidth = maxWidth;
    }
}

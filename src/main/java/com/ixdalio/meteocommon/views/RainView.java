/*
 * Animates rain, snow or both by drawing falling particle bitmaps into an offscreen bitmap and
 * then copying that bitmap onto the view. The type and intensity strings select one or two
 * particle layers of Settings. init scales one bitmap per layer. The first global layout then
 * fills each layer with particles, in a number that follows the view's area. Each particle's
 * position comes from the wall clock at draw time, so no per-frame state is stepped. A background
 * thread started by resume posts invalidates about every 25 ms until pause, detach or destroy
 * clears refreshThread, and each onDraw fades the particles with a vertical alpha gradient.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.R;

/**
 * Draws falling rain and/or snow particles, faded out towards the bottom by a vertical alpha gradient.
 */
public class RainView extends View {

    /**
     * ARGB_4444 keeps an alpha channel at 16 bits per pixel, which the DST_IN gradient pass needs
     * in order to fade pixels.
     */
    private static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_4444;

    private static final int DRAWABLE_RESID_RAIN = R.drawable.raindrop;
    private static final int DRAWABLE_RESID_RAIN_HARD = R.drawable.raindrophard;
    private static final int DRAWABLE_RESID_SNOW = R.drawable.snowflake;
    private static final int DRAWABLE_RESID_SNOW_HARD = R.drawable.snowflake_hard;

    /**
     * Sleep time of the refresh thread between invalidate requests, which gives at most about 40
     * redraws per second.
     */
    private static final long REFRESH_INTERVAL_MILISEC = 25;

    /**
     * Arguments are drawable, particles per 25000 dp², average fall speed in dp per second,
     * maximum extra speed fraction, and bitmap scale in percent.
     */
    private static final Settings RAIN_0 = new Settings(DRAWABLE_RESID_RAIN, 4f, 280f, .2f, 5f);
    private static final Settings RAIN_1 = new Settings(DRAWABLE_RESID_RAIN, 3f, 350f, .2f, 6f);
    private static final Settings RAIN_2 = new Settings(DRAWABLE_RESID_RAIN, 16f, 400f, .2f, 6f);
    private static final Settings RAIN_3 = new Settings(DRAWABLE_RESID_RAIN_HARD, 28f, 500f, .2f, 6f);

    private static final Settings SNOW_1 = new Settings(DRAWABLE_RESID_SNOW_HARD, 25f, 70f, .6f, 9f);
    private static final Settings SNOW_2 = new Settings(DRAWABLE_RESID_SNOW_HARD, 40f, 70f, .6f, 9f);
    private static final Settings SNOW_3 = new Settings(DRAWABLE_RESID_SNOW_HARD, 55f, 70f, .6f, 9f);

    /**
     * Each preset is an array of layers; index i of settings, bitmaps and particles always refers
     * to the same layer.
     */
    private static final Settings[] RAIN_LIGHT = new Settings[] {RAIN_1};
    private static final Settings[] RAIN_MEDIUM = new Settings[] {RAIN_2};
    private static final Settings[] RAIN_HARD = new Settings[] {RAIN_3};
    private static final Settings[] SNOW_LIGHT = new Settings[] {SNOW_1};
    private static final Settings[] SNOW_MEDIUM = new Settings[] {SNOW_2};
    private static final Settings[] SNOW_HARD = new Settings[] {SNOW_3};
    /**
     * The mixed presets hold two layers, rain first and snow second, so snow is drawn over rain.
     */
    private static final Settings[] SNOW_RAIN_LIGHT = new Settings[] {RAIN_0, SNOW_1};
    private static final Settings[] SNOW_RAIN_MEDIUM = new Settings[] {RAIN_1, SNOW_2};
    private static final Settings[] SNOW_RAIN_HARD = new Settings[] {RAIN_2, SNOW_3};

    private static boolean LOG = false;

    /**
     * Tuning for one particle layer; all values are fixed at construction and read by init,
     * populate and getNewParticle.
     */
    private static class Settings {
        private int drawableResId;
        private float particlesCountRatioPerDp2;
        private float velocityDpAvg;
        private float velocityMaxDeltaRatio;
        private float imageRatio;

        public Settings(int drawableResId, float particlesCount, float velocityAvg, float maxVelo, float imageRatio) {
            this.drawableResId = drawableResId;
            // Stored as particles per dp²; for example 16 becomes 0.00064, which gives 147
            // particles on a 360×640 dp view (230400 dp² × 0.00064 = 147.456, rounded).
            this.particlesCountRatioPerDp2 = particlesCount / 25000f;
            this.velocityDpAvg = velocityAvg;
            // A particle's speed is the average times a random factor in [1, 1 + this]; 0.2 allows
            // up to 20% faster.
            this.velocityMaxDeltaRatio = maxVelo;
            this.imageRatio = imageRatio;
        }
    }

    /**
     * velocity is in pixels per second, with density already applied. startMilisec is a virtual
     * start time from which the fall offset is computed, and startX is the horizontal pixel
     * position, which never changes.
     */
    private static class Particle {
        private float velocity;
        private long startMilisec;
        private int startX;
    }

    private String type = "rain";
    private String intensity = "medium";
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
    private Paint paint = null;
    private Paint alphaGradientPaint = null;
    private Thread refreshThread = null;
    private Particle[][] particles = null;
    /**
     * Set by the refresh thread when it posts an invalidate and cleared by onDraw, so at most one
     * redraw request is pending at a time.
     */
    private boolean invalidated = false;
    private Bitmap[] bitmaps = null;
    private float density = 0f;
    private Bitmap renderingBitmap = null;
    private Canvas subCanvas = null;
    private Settings[] settings = null;
    /**
     * Remembers whether animation was requested, so that reattaching to a window restarts the
     * refresh thread after a detach.
     */
    private boolean doRunWhenAttached = false;

    public RainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttibutes(attrs);
        init();
    }

    public RainView(Context context, String type, String intensity) {
        super(context);
        this.type = type;
        this.intensity = intensity;
        init();
    }

    public RainView(Context context) {
        super(context);
        init();
    }

    /**
     * Unknown or null intensity falls to the medium branch, and any type other than "snow" or
     * "snowrain" falls to rain; a null string compares unequal without throwing.
     */
    private Settings[] getSettings(String type, String intensity) {
        if ("light".equals(intensity)) {
            if ("snow".equals(type)) {
                return SNOW_LIGHT;
            } else if ("snowrain".equals(type)) {
                return SNOW_RAIN_LIGHT;
            } else {
                return RAIN_LIGHT;
            }
        } else if ("hard".equals(intensity)) {
            if ("snow".equals(type)) {
                return SNOW_HARD;
            } else if ("snowrain".equals(type)) {
                return SNOW_RAIN_HARD;
            } else {
                return RAIN_HARD;
            }
        } else {
            if ("snow".equals(type)) {
                return SNOW_MEDIUM;
            } else if ("snowrain".equals(type)) {
                return SNOW_RAIN_MEDIUM;
            } else {
                return RAIN_MEDIUM;
            }
        }
    }

    /**
     * Reads "type" and "intensity" from the library's XML namespace; an absent attribute keeps the
     * "rain"/"medium" defaults. It must run before init, which uses them to choose settings.
     */
    private void parseAttibutes(AttributeSet attrs) {
        final String NS = "http://schemas.android.com/apk/lib/com.ixdalio.meteocommon";
        CharSequence typeAttribute = attrs.getAttributeValue(NS, "type");
        if (typeAttribute != null) {
            type = typeAttribute.toString();
        }
        CharSequence intensityAttribute = attrs.getAttributeValue(NS, "intensity");
        if (intensityAttribute != null) {
            intensity = intensityAttribute.toString();
        }
    }

    private void init() {
        if (LOG) {
            Log.i("IDMOBILE", this + ".init: type=" + type + " intensity=" + intensity);
        }
        settings = getSettings(type, intensity);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(null);
        density = getResources().getDisplayMetrics().density;

        paint.setStrokeWidth(1);
        paint.setColor(0xFFFFFFFF);

        // Particles can't be created here because the view has no size yet; the listener runs
        // populate after the first layout.
        setGlobalLayoutListener();

        bitmaps = new Bitmap[settings.length];
        Bitmap[] resBitmaps = new Bitmap[settings.length];
        for (int i = 0; i < settings.length; i++) {
            if (LOG) {
                Log.i("IDMOBILE", this + ".init: i=" + i);
            }
            // imageRatio is a percentage, so 6 becomes a 0.06 scale factor.
            float imageRatio = settings[i].imageRatio / 100.f;
            resBitmaps[i] = ((BitmapDrawable) getContext().getResources().getDrawable(settings[i].drawableResId))
                    .getBitmap();
            // Width is scaled and grown by 1 px, height by 10 px; a 100×200 source at 6% becomes
            // round(7.0)×round(22.0) = 7×22 px.
            bitmaps[i] = Bitmap.createScaledBitmap(resBitmaps[i], Math.round(resBitmaps[i].getWidth() * imageRatio + 1),
                    Math.round(resBitmaps[i].getHeight() * imageRatio + 10), false);
        }

        alphaGradientPaint = new Paint();
        // DST_IN keeps the drawn particles but multiplies their alpha by the gradient's alpha, so
        // drawing this paint over the layer fades it.
        alphaGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        alphaGradientPaint.setAntiAlias(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Opaque at the top (y = 0) and fully transparent at the bottom (y = h). This makes
        // particles fade as they fall, and the gradient is rebuilt whenever the height changes.
        Shader shader = new LinearGradient(0, 0, 0, h, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
        alphaGradientPaint.setShader(shader);

        if (renderingBitmap != null) {
            renderingBitmap.recycle();
        }
        // A zero width or height can't back a bitmap, so this case is reported to the analytics
        // error handler instead.
        if (w > 0 && h > 0) {
            renderingBitmap = Bitmap.createBitmap(w, h, CONFIG);
            subCanvas = new Canvas(renderingBitmap);
        } else {
            if (LOG) {
                Log.e("IDMOBILE", this + ".onSizeChanged: w=0 and h=0 oldw=" + oldw + " oldh=" + oldh);
            }
            Analytics.getInstance(getContext()).onError(this + ".onSizeChanged: w=0 and h=0 oldw=" + oldw + " oldh=" + oldh);
        }
    }

    /**
     * The listener is only registered if the tree observer is still alive. It removes itself
     * before calling populate, so population happens once, on the first layout.
     */
    private void setGlobalLayoutListener() {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener();
                populate();
            }
        };

        ViewTreeObserver ob = getViewTreeObserver();
        if (ob.isAlive()) {
            ob.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    public void removeOnGlobalLayoutListener() {
        removeOnGlobalLayoutListener16(globalLayoutListener);
        globalLayoutListener = null;
    }

    public void removeOnGlobalLayoutListener16(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Builds every layer from the current size. Count is the per-dp² ratio times the area in dp²,
     * which divides the pixel area by density squared, so the same screen size in dp gets the same
     * count at any density.
     */
    private void populate() {
        particles = new Particle[settings.length][];

        float area = getWidth() * getHeight();
        float areaDp2 = area / (density * density);
        if (LOG) {
            Log.i("IDMOBILE", this + ".populate: areaDp2=" + areaDp2);
        }
        for (int i = 0; i < settings.length; i++) {
            int count = Math.round(settings[i].particlesCountRatioPerDp2 * areaDp2);
            if (LOG) {
                Log.i("IDMOBILE", this + ".populate: i=" + i + " particlesCountRatioPerDp2="
                        + settings[i].particlesCountRatioPerDp2 + " count=" + count);
            }
            Particle[] array = new Particle[count];
            for (int j = 0; j < count; j++) {
                array[j] = getNewParticle(settings[i]);
            }
            particles[i] = array;
        }
    }

    /**
     * The speed in pixels per second has a random factor. For 400 dp/s, a 0.2 ratio and density 2,
     * it falls between 800 and 960 px/s.
     */
    private Particle getNewParticle(Settings settings) {
        Particle p = new Particle();
        float velocityRatio = 1 + settings.velocityMaxDeltaRatio * (float) Math.random();
        p.velocity = settings.velocityDpAvg * density * velocityRatio;

        // Time to fall the full height. At 1280 px and 800 px/s this is 1600 ms.
        double duration = getHeight() * 1000. / p.velocity;
        // Backdating the start by a random part of that time spreads particles over the whole
        // height at once, instead of all starting at the top.
        long durationAtStart = Math.round(Math.random() * duration);
        p.startMilisec = System.currentTimeMillis() - durationAtStart;

        float randomX = (float) Math.random();
        p.startX = Math.round(getWidth() * randomX);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // renderingBitmap is null before a valid size is known and after destroy, and both cases
        // skip drawing.
        if (renderingBitmap == null) {
            if (LOG) {
                Log.e("IDMOBILE", this
                        + ".onDraw: renderingBitmap is null (destroy() has been called)");
            }
            return;
        }

        // Cleared first, so the refresh thread may post the next invalidate while this frame is
        // being drawn.
        invalidated = false;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if (width != 0 && height != 0) {

            // If the canvas size matches, the offscreen bitmap is reused and cleared to
            // transparent. Otherwise a new bitmap of the canvas size is allocated.
            if (width == renderingBitmap.getWidth() && height == renderingBitmap.getHeight()) {
                subCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else {
                renderingBitmap = Bitmap.createBitmap(width, height, CONFIG);
                subCanvas = new Canvas(renderingBitmap);
            }

            // One timestamp for the whole frame keeps every particle in a layer on the same clock.
            long milisec = System.currentTimeMillis();

            if (settings != null) {
                for (int i = 0; i < settings.length; i++) {
                    if (particles != null
                            && particles[i] != null) {
                        for (int j = 0; j < particles[i].length; j++) {
                            if (particles[i][j] != null
                                    && bitmaps[i] != null) {
                                drawParticle(subCanvas, particles[i][j], bitmaps[i], milisec);
                            }
                        }
                    }
                }
            }
            // Applied after all particles are drawn, so the fade affects the whole layer at once.
            subCanvas.drawRect(0, 0, width, height, alphaGradientPaint);
            canvas.drawBitmap(renderingBitmap, 0, 0, null);
        } else {
            if (LOG) {
                Log.e("IDMOBILE", this + ".onDraw: invalid dimension, width=" + width + " height=" + height);
            }
        }
    }

    private void drawParticle(Canvas canvas, Particle particle, Bitmap bitmap, long milisec) {
        // Fall distance in pixels wraps with the view height, so particles reenter at the top.
        // After 2000 ms at 800 px/s the distance is 1600 px, which a 1280 px height wraps to 320.
        float pixelY = (milisec - particle.startMilisec) * particle.velocity / 1000 % getHeight();
        // Half the bitmap size, used to center the bitmap on the particle's point.
        int extraX = Math.round( (float) bitmap.getWidth() / 2);
        int extraY = Math.round( (float) bitmap.getHeight() / 2);

        canvas.drawBitmap(bitmap, particle.startX - extraX, pixelY - extraY, paint);
        // Also draws the bitmap squeezed into a 2×2 px square at the same point.
        canvas.drawBitmap(bitmap, null, new Rect(particle.startX - 1, (int) pixelY - 1, particle.startX + 1, (int) pixelY + 1), null);

    }

    /**
     * Starts a refresh thread only if none is running; calling it again while running only sets
     * doRunWhenAttached.
     */
    public void resume() {
        if (LOG) {
            Log.i("IDMOBILE", this + ".resume: refreshThread=" + refreshThread);
        }
        doRunWhenAttached = true;
        if (refreshThread == null) {
            refreshThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (LOG) {
                        Log.i("IDMOBILE", RainView.this + ".resume.run: refreshThread=" + refreshThread);
                    }
                    // The loop runs until refreshThread is set to null by pause, detach, destroy
                    // or an interrupt. A new resume then creates a fresh thread.
                    while (refreshThread != null) {
                        try {
                            Thread.sleep(REFRESH_INTERVAL_MILISEC);
                            // Skips posting while the previous invalidate hasn't been drawn yet,
                            // so requests don't pile up when drawing is slow.
                            if (!invalidated) {
                                invalidated = true;
                                postInvalidate();
                            }
                        } catch (InterruptedException e) {
                            if (LOG) {
                                Log.e("IDMOBILE", RainView.this + ".resume.run: InterruptedException while sleeping", e);
                            }
                            refreshThread = null;
                        }
                    }
                    if (LOG) {
                        Log.d("IDMOBILE", RainView.this + ".resume.run: end of loop");
                    }
                }
            });
            refreshThread.start();
        }
    }

    /**
     * Stops the loop at its next check and keeps a later attach from restarting it.
     */
    public void pause() {
        if (LOG) {
            Log.i("IDMOBILE", this + ".pause: refreshThread=" + refreshThread);
        }
        doRunWhenAttached = false;
        refreshThread = null;
    }

    public void startAnimations() {
        if (LOG) {
            Log.i("IDMOBILE", this + ".startAnimations");
        }
        resume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (doRunWhenAttached) {
            resume();
        }
    }

    /**
     * Stops the refresh loop but leaves doRunWhenAttached unchanged, so a later attach resumes if
     * resume had been called.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (LOG) {
            Log.i("IDMOBILE", this + ".onDetachedFromWindow");
        }
        refreshThread = null;
        super.onDetachedFromWindow();
    }

    /**
     * Stops the refresh loop, then drops paints, particles and settings and recycles the bitmaps.
     * After this, onDraw returns early because renderingBitmap is null.
     */
    public void destroy() {
        if (LOG) {
            Log.i("IDMOBILE", this + ".destroy: refreshThread=" + refreshThread);
        }
        refreshThread = null;
        invalidated = false;

        removeOnGlobalLayoutListener();
        paint = null;
        alphaGradientPaint = null;
        particles = null;
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
            bitmaps = null;
        }
        if (renderingBitmap != null) {
            renderingBitmap.recycle();
            renderingBitmap = null;
        }
        subCanvas = null;
        settings = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

}

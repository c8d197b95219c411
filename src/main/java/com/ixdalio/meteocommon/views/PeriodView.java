/*
 * Shows one forecast period: text rows for the period name, temperature, description, wind, sun
 * and rain chances and a winter or accuracy row, plus a stack of image layers drawn for the
 * forecast symbol inside an inflated animations container. setData drives it: it maps the symbol,
 * or the static DEBUG_CODE override, to a PeriodInfo table entry, stops and clears the old layers,
 * sets the gradient and texts, and can build and start new layers. setDrawings adds layers in one
 * fixed child order, and startAnimations finds each layer by counting through that same order, so
 * the two must change together. The isAnimated flag ties startAnimations, stopAnimations and the
 * self-rescheduling lightning flashes together.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.Random;

/**
 * Periods 1 and 2 count as daylight everywhere in this class and every other period value as night
 * for the layers. Only setBackground and setSummaryInfos give 0 and 3 their own handling and leave
 * other values aside.
 */
public class PeriodView extends RelativeLayout {

    private static final boolean LOG = false;

    /**
     * Shared by every instance. When non-null it replaces the forecast's symbol in setData,
     * setReversed and setSummaryInfos, so texts, icon, gradient and layers all follow the forced
     * code, while the period, temperatures and other values still come from the real forecast. It
     * is read on each of those calls, so a change only shows on the next one.
     */
    public static Integer DEBUG_CODE = null;

    /**
     * One generator shared by all instances and used only by setLightningAnim, for the image
     * choice, the sideways shift, the fade length and the replay delay.
     */
    private final static Random mRandom = new Random();

    /**
     * Container for the drawn layers, looked up in the inflated layout by init. Every child index
     * computed in startAnimations refers to its children in the order setDrawings appends them.
     */
    private RelativeLayout animationView = null;
    /**
     * Null until setData runs. While it is null, setReversed only stores the flag, and
     * startAnimations reports an error and returns.
     */
    private PeriodForecast periodForecast = null;
    /**
     * Chooses the order of the two daylight fog and cloud animations in PeriodInfo. It comes from
     * the XML attribute in init or from setReversed, and it only matters when a PeriodInfo is
     * built.
     */
    private boolean reversed = false;

    /**
     * True from a successful startAnimations until the next stopAnimations. It keeps a second
     * start from stacking animations and lightning loops, and pending lightning replays check it,
     * so the flashes end once it is false.
     */
    private boolean isAnimated = false;
    /**
     * Set by setData. When true the extra text row shows the snow limit, otherwise the accuracy
     * value.
     */
    private boolean isWinter = false;

    /**
     * Number of lightning image slots. setDrawings adds this many, and startAnimations both
     * animates this many and steps over them to reach the foreground layers, so the two stay
     * aligned as long as this field is the only source of the count.
     */
    private int ligthningCount = 2;

    /**
     * Layer table for the current symbol and reversed flag, replaced by setData and setReversed.
     * It is null until setData runs, so setBackground and startAnimations depend on setData having
     * been called first.
     */
    private PeriodInfo info;	

    /**
     * Constructor for views built in code. With no attributes, reversed keeps its default of
     * false.
     */
    public PeriodView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Constructor used by XML inflation. init reads the reversed attribute from attrs.
     */
    public PeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Same as the two-argument constructor, with an extra default style passed on to
     * RelativeLayout.
     */
    public PeriodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Runs once per constructor. It reads the reversed attribute, installs default layout params
     * and a black background, inflates the period layout into this view and keeps the animations
     * container.
     */
    private void init(AttributeSet attrs) {

        // attrs is null only for the code-only constructor; reversed then keeps false.
        if (attrs != null) {
            // Looks up the reversed attribute by name in the library's own XML namespace. A
            // missing attribute returns null and leaves reversed unchanged.
            String reversedStr = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteocommon", "reversed");
            if (reversedStr != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case. Any other
                // text, such as "1" or "yes", gives false.
                reversed = Boolean.parseBoolean(reversedStr.toString());
            }
        }

        // Full parent width and content height. These params stay only when the view is added
        // without params of its own; inflation from XML, or addView with explicit params, replaces
        // them.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams);
        final Resources resources = getContext().getResources();
        // Black shows until setBackground installs a gradient. It also stays on the first setData
        // for a period value outside 0 to 3, because setBackground leaves those untouched.
        setBackgroundColor(resources.getColor(R.color.black));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views become children of this layout, so the
        // findViewById calls here and in setSummaryInfos search them.
        inflater.inflate(R.layout.view_periodview, this, true);

        animationView = (RelativeLayout) findViewById(com.ixdalio.meteocommon.R.id.animations);
        // With clipping off, children may draw past the container's bounds, so shifted lightning
        // and moving clouds are not cut off at its edges.
        animationView.setClipChildren(false);

        // The fade-in Animation is static and loaded once, from the first instance's context.
        // Every instance then starts that same object on its own container.
        if (ANIMATION_FADEIN == null) {
            ANIMATION_FADEIN = AnimationUtils.loadAnimation(getContext(), com.ixdalio.meteocommon.R.anim.fadeinmeteo);
        }
    }

    /**
     * Before setData has run, only the field changes. Afterwards info is rebuilt, but the layers
     * already in the container keep their running animations, and the new order applies the next
     * time startAnimations starts them from a stopped state.
     */
    public void setReversed(boolean reversed) {
    	this.reversed = reversed;

    	if (periodForecast != null) {
            int simulatedCode = periodForecast.getSymbol();
            // Same DEBUG_CODE override as setData, so the rebuilt table matches the symbol that is
            // drawn.
            if (DEBUG_CODE != null) {
                simulatedCode = DEBUG_CODE;
            }
    		info = new PeriodInfo(simulatedCode, this.reversed);
    	}
    }

    /**
     * periodForecast must not be null, since its symbol is read at once. The order matters: info
     * and isWinter are set before setBackground and setSummaryInfos read them, and old layers are
     * stopped and removed before new ones are appended, because startAnimations counts children
     * from index 0.
     */
    public void setData(final PeriodForecast periodForecast, boolean isWinter, boolean animated) {
    	this.periodForecast = periodForecast;

        // DEBUG_CODE, when set, overrides the forecast symbol
        int simulatedCode = periodForecast.getSymbol();
        if (DEBUG_CODE != null) {
            simulatedCode = DEBUG_CODE;
        }

        // Built before anything is drawn, because setBackground, setDrawings and startAnimations
        // all read info.
        info = new PeriodInfo(simulatedCode, reversed);
        this.isWinter = isWinter;

        // Stopping first clears the running layers and sets isAnimated to false. Otherwise the
        // startAnimations call below would return at once and leave the new layers still.
        stopAnimations();
        // setDrawings only appends, so the container must be empty for startAnimations' index
        // arithmetic to begin at child 0.
        animationView.removeAllViews();

        // The gradient and texts are updated whatever the animated flag says, so a call with
        // animated false still refreshes everything except the layers.
        setBackground();
        setSummaryInfos();

        // With animated false the container stays empty; a later startAnimations() then finds no
        // children, builds the layers and fades them in.
        if (animated) {
            // Same daylight test as startAnimations, so the layers built here are the ones its
            // indices expect.
            boolean daylight = (periodForecast.getPeriod() == 1 || periodForecast.getPeriod() == 2);
            // The layers already exist when startAnimations(false) runs, so it skips rebuilding
            // and starts them without a container fade.
            setDrawings(info, daylight);

            if (animated) {
                startAnimations(false);	
            }
        }
    }

    /**
     * True only when the container holds at least one layer and is itself VISIBLE. An empty
     * container gives false whatever its visibility, and the visibility of the container's parents
     * is not checked.
     */
    public boolean isDrawingsVisible() {

        if (animationView.getChildCount() == 0) {
            return false; // no drawings
        }

        if (animationView.getVisibility() == VISIBLE) {
            return true; // drawings visible
        } else {
            return false; // drawings present but hidden
        }
    }

    /**
     * Removes the layers but leaves isAnimated as it is. While that flag is true,
     * startAnimations(boolean) returns without rebuilding, so stopAnimations or setData has to run
     * before the layers can come back.
     */
    public void hideDrawings() {
        animationView.removeAllViews();
    }

    /**
     * Needs setData first, because both periodForecast and info are read. Night periods 0 and 3
     * take the moonlight gradient and 1 and 2 the daylight one; any other value keeps the current
     * background. A symbol outside the table leaves the resource id at 0, which Android treats as
     * removing the background.
     */
    public void setBackground() {
        switch(periodForecast.getPeriod()) {
            case 0:
            case 3:
                setBackgroundResource(info.moonlightBackgroundResource);
                break;

            case 1:
            case 2:
                setBackgroundResource(info.daylightBackgroundResource);
                break;
        }
    }

    /**
     * Loaded lazily by the first init and shared by every instance.
     */
    private static Animation ANIMATION_FADEIN = null;

    /**
     * Starts the motion of each layer for the current info. It relies on the container's children
     * following setDrawings' order: stars, rain, background images, lightning slots, foreground
     * images, where any group may be empty. For a night period of symbol 44 that gives stars at 0,
     * RainView at 1, the moon at 2, lightning at 3 and 4, and clouds at 5 and 6.
     */
    public void startAnimations(boolean fadeIn) {

        // Both checks report through Analytics and return instead of throwing. animationView is
        // null when the inflated layout has no view with the animations id.
        if (animationView == null) {
            Analytics.getInstance(getContext()).onError("startanimations-nullanimationview");
            return;
        }

        if (periodForecast == null) {
            Analytics.getInstance(getContext()).onError("startanimations-nullperiodforecast");
            return; // setData not yet called
        }

        // Same daylight test as setData, so the arrays picked here match the layers setDrawings
        // built.
        boolean day = (periodForecast.getPeriod() == 1 || periodForecast.getPeriod() == 2);

        int[] backgroundImages 		= day ? info.daylightBackgroundImages 		: info.moonlightBackgroundImages;
        int[] backgroundAnimations 	= day ? info.daylightBackgroundAnimations 	: info.moonlightBackgroundAnimations;
        int[] foregroundAnimations 	= day ? info.daylightForegroundAnimations 	: info.moonlightForegroundAnimations;

        // Offsets into the child list. The stars image exists only at night for tables with stars
        // set, the RainView whenever a precipitation type is set, and the lightning slots only
        // when lightning is set. For example, night with symbol 7 gives 1 + 1 + 0, so the first
        // background image sits at index 2.
        int starsViewCount  = (!day && info.stars) 						? 1	: 0;
        int precipCount 	= (info.precipitationType 	== null) 		? 0 : 1;
        int lightningCount 	= (info.lightning) 							? ligthningCount : 0;

        // A second call while already animated does nothing, so repeated calls never stack
        // animations or start extra lightning loops.
        if (!isAnimated) {
            isAnimated = true;

            // After setData with animated false, or after hideDrawings followed by stopAnimations,
            // the container is empty, and the layers are built here using the same day flag as the
            // indices below.
            if (animationView.getChildCount() == 0) {
                setDrawings(info, day);
            }

            // The RainView sits right after the optional stars image, so its index is
            // starsViewCount: 0 by day, and 1 at night when stars are set. It is started through
            // its own method, not a view Animation.
            if (info.precipitationType != null) {
                RainView rainView = (RainView) animationView.getChildAt(starsViewCount);
                rainView.startAnimations();
            }

            // Each animation id lines up with the background image at the same position, and a 0
            // entry leaves that image still. For daylight symbol 1 the entries are {0, sunray}, so
            // with no stars or rain, child 0 stays static and child 1 animates.
            if (backgroundAnimations != null && backgroundAnimations.length > 0) {
                for (int i = 0; i < backgroundAnimations.length; i++ ) {
                	if (backgroundAnimations[i] != 0) {
                		View anim = animationView.getChildAt(starsViewCount + precipCount + i); 
                		// A fresh Animation is loaded for each view, so two layers using the same
                		// resource run independent instances.
                		Animation a = AnimationUtils.loadAnimation(getContext(), backgroundAnimations[i]);
                		anim.startAnimation(a);
                	}
                }
            }

            // Lightning slots follow the background images. Example: by day, symbol 47 gives
            // startPos = 0 + 1 + 1 = 2, so children 2 and 3 get flashes. Each table that sets
            // lightning fills both background arrays, so the length read here exists.
            if (info.lightning) {
                int startPos = starsViewCount + precipCount + backgroundImages.length;
                for (int i = startPos; i < startPos + ligthningCount; i++ ) {
                    setLightningAnim((ImageView)animationView.getChildAt(i));
                }
            }


            // Foreground layers come after the lightning slots, so lightningCount (0 when
            // lightning is off) is part of the offset. By day, symbol 3 gives 0 + 0 + 2 + 0 = 2,
            // so its two clouds are children 2 and 3.
            if (foregroundAnimations != null && foregroundAnimations.length > 0) {
                for (int i = 0; i < foregroundAnimations.length; i++ ) {
                	if (foregroundAnimations[i] != 0) {
                		View anim = animationView.getChildAt(starsViewCount + precipCount + backgroundImages.length + lightningCount + i); 
                		anim.startAnimation(AnimationUtils.loadAnimation(getContext(), foregroundAnimations[i]));
                	}
                }        
            }

            // Fades the whole container instead of each layer. startAnimations() asks for this
            // only when it is about to build the layers.
            if (fadeIn) {
                animationView.startAnimation(ANIMATION_FADEIN);
            }
        }
    }

    /**
     * Fades in only when the container is empty at call time, which is when this call builds the
     * layers. If they already exist, as after setData with animated true, they start without a
     * fade.
     */
    public void startAnimations() {
        startAnimations(animationView.getChildCount() == 0);
    }

    /**
     * Clearing this view's animation also stops every layer, so a caller that clears the period
     * view does not leave clouds, rain or lightning running inside it.
     */
    @Override
    public void clearAnimation() {
        stopAnimations();
        super.clearAnimation();
    }

    /**
     * Does nothing unless isAnimated is true. The layers stay in place, so a later startAnimations
     * restarts them without rebuilding.
     */
    public void stopAnimations() {

    	if (this.isAnimated) {
    		
    		// Cleared before any cancel. Cancelling a started lightning set fires its
    		// onAnimationEnd, which posts another replay, and that replay must already see false
    		// so it does nothing.
    		isAnimated = false;

    		int nbChildren = animationView.getChildCount();
    		for (int i = 0; i < nbChildren; i++) {

                View child = animationView.getChildAt(i);

                // The RainView is paused through its own method. Every other child is an ImageView
                // layer whose Animation is cancelled and then detached.
                if (child instanceof RainView) {
                    ((RainView)child).pause();
                } else {
                    // getAnimation returns the Animation last started on the view, or null for a
                    // layer that never got one, such as the stars or a still background image.
                    Animation animation = child.getAnimation();
                    if (animation != null) {
                        cancelAnimation(animation);
                    }
                    // Detaching stops the view from applying the animation's transformation, so a
                    // layer shows untransformed until it is started again.
                    child.clearAnimation();
                }
    		}
    	}
    }



    /**
     * Animation.cancel ends a started, unfinished animation and notifies its listener's
     * onAnimationEnd. For a lightning set, that runs the reset-and-hide code in setLightningAnim's
     * listener.
     */
    private void cancelAnimation(Animation animation) {
        animation.cancel();
    }

    /**
     * Fills the text rows and icon from periodForecast. hours, humidity and zeroDegree are
     * null-checked because the layout may lack them, while every other view found here is used
     * directly and must exist in the inflated layout.
     */
    private void setSummaryInfos() {
    	TextView txt = (TextView) PeriodView.this.findViewById(R.id.txt);
    	TextView txtTemp = (TextView) findViewById(R.id.txtTemp);
    	TextView metoTxt = (TextView) findViewById(R.id.metotxt);
    	TextView metoTxtVent = (TextView) findViewById(R.id.metotxtvent);
    	TextView metoTxtVentVal = (TextView) findViewById(R.id.metotxtvent_val);
    	TextView metoTxtProbRainVal = (TextView) findViewById(R.id.metotxtprob_rain_val);
    	TextView metoTxtExtra = (TextView) findViewById(R.id.meteotxt_extra);
    	TextView metoTxtExtraVal = (TextView) findViewById(R.id.meteotxt_extra_val);
    	TextView metoTxtProbSunVal = (TextView) findViewById(R.id.metotxtprob_sun_val);
    	ImageView img = (ImageView) findViewById(R.id.image);
    	TextView hours = (TextView) findViewById(R.id.hours);
    	TextView humidity = (TextView) findViewById(R.id.meteotxt_humidity_val);
    	TextView zeroDegree = (TextView) findViewById(R.id.meteotxt_zerodegree_val);

    	// An int here is a string resource id, which setText(int) resolves.
    	int periodResId = periodForecast.getPeriodText();
    	String descr;
    	String temp;
    	// The symbol, or DEBUG_CODE, chooses only the description and the icon. Temperatures, wind
    	// and the other rows always come from the real forecast.
    	int symbol = periodForecast.getSymbol();
        if (DEBUG_CODE != null) {
            symbol = DEBUG_CODE;
        }

    	// A new OptionDao is read on each call, so a changed temperature unit shows on the next
    	// setData.
    	int temperatureUnit = new OptionDao(getContext()).getTemperatureUnit();

    	// Each period picks a text set and a temperature: 0 the night text with the minimum, 1 the
    	// day text with the average, 2 the day text with the maximum, and 3 the night text with
    	// the average. Any other value falls back to the day text and the average.
    	switch (periodForecast.getPeriod()) {
	    	case 0:
	    		descr = MeteoTextUtil.getMoonlightMeteoText(getContext(),symbol);
	    		temp = periodForecast.getTempMinString(temperatureUnit);
	    		break;
	    	case 1:
	    		descr = MeteoTextUtil.getMeteoText(getContext(), symbol);
	    		temp = periodForecast.getTempAvgString(temperatureUnit);
	    		break;
	    	case 2:
	    		descr = MeteoTextUtil.getMeteoText(getContext(), symbol);
	    		temp = periodForecast.getTempMaxString(temperatureUnit);
	    		break;
	    	case 3:
	    		descr = MeteoTextUtil.getMoonlightMeteoText(getContext(), symbol);
	    		temp = periodForecast.getTempAvgString(temperatureUnit);
	    		break;
			default:
				descr = MeteoTextUtil.getMeteoText(getContext(), symbol);
				temp = periodForecast.getTempAvgString(temperatureUnit);
				break;
    	}

    	// These three rows are set for every period value, including ones outside 0 to 3.
    	txt.setText(periodResId);
    	txtTemp.setText(temp);
    	metoTxt.setText(descr);

    	// Only positive symbols set the icon. A zero or negative code, or a period outside 0 to 3,
    	// leaves whatever image the view already had, from the layout or from an earlier setData.
    	if (symbol > 0) {
	    	switch(periodForecast.getPeriod()) {
		        case 0:
		        	img.setImageResource(MeteoUtil.getPictoEveningImg(symbol));
		        	break;
		        case 1: 
		        case 2:
		        	img.setImageResource(MeteoUtil.getPictoImg(symbol));
		        	break;
	            case 3:
	            	img.setImageResource(MeteoUtil.getPictoEveningImg(symbol));
	            	break;
			}
        }

		// The label joins the wind string and the cardinal text with " / ", and the value row
		// below shows the gust force string.
		metoTxtVent.setText(getContext().getString(R.string.wind) + " / " + periodForecast.getWindCardinalString(getContext()));
		metoTxtVentVal.setText(periodForecast.getGustForceString(getContext()));
		metoTxtProbSunVal.setText(String.valueOf(periodForecast.getSunProbabilityString()));
		metoTxtProbRainVal.setText(String.valueOf(periodForecast.getRainProbabilityString()));

		// Winter mode shows the snow limit in place of the accuracy value, using the same two text
		// views with a different label resource.
		if (isWinter) {
			metoTxtExtra.setText(R.string.snow);
			metoTxtExtraVal.setText(String.valueOf(periodForecast.getSnowLimitString(getContext())));
		} else {
			metoTxtExtra.setText(R.string.fiabilite);
			metoTxtExtraVal.setText(String.valueOf(periodForecast.getAccuracyString()));
		}
		
		if (hours != null) {
			hours.setText(periodForecast.getPeriodLimitsText());
		}
		
		if (humidity != null) {
			humidity.setText(periodForecast.getHumidityString());
		}
		
		if (zeroDegree != null) {
			zeroDegree.setText(periodForecast.getZeroLimitString(getContext()));
		}
    }


    /**
     * Sets up one lightning view with a random image, a random sideways shift and a fade-out, and
     * makes it replay after random pauses until the animations stop.
     */
    private void setLightningAnim(ImageView lightningBG) {

        // With shareInterpolator true, the shift and the fade are driven by the set's single
        // interpolator.
        AnimationSet set = new AnimationSet(true);

        // The cast holds because setDrawings gives each lightning slot a
        // RelativeLayout.LayoutParams. The top margin uses the same dimension as the RainView, so
        // the flash lines up with the precipitation layer.
        LayoutParams params = (LayoutParams) lightningBG.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.precipitation_margin_top);

        // Hidden while the image and animations are prepared, then shown again just before the set
        // starts.
        lightningBG.setVisibility(GONE);

        final TranslateAnimation shift;		
        // nextInt() % 2 is -1, 0 or 1 for a negative odd, even or positive odd draw. Math.abs
        // folds that to 0 or 1, so exactly one of the two images is chosen.
        int index = Math.abs(mRandom.nextInt() % 2);
        if (index == 0) { 
            lightningBG.setImageResource(R.drawable.lightning_a); 
        }
        if (index == 1) { 
            lightningBG.setImageResource(R.drawable.lightning_c); 
        }
        // The remainder keeps the sign, so multi lies in -79..79. Negative values slide the flash
        // left and positive ones right by that many pixels; for example, -30 shifts it 30 px to
        // the left.
        int multi = mRandom.nextInt() % 80;

        // No duration is set on the shift, so it reaches its end offset at once. fillAfter then
        // keeps the flash displaced for the whole fade.
        shift = new TranslateAnimation(0, multi, 0, 0);
        shift.setFillAfter(true);

        final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        // The fade length is tied to the same random value: 1300 + multi gives 1221 to 1379 ms,
        // for example 1270 ms when multi is -30.
        fadeOut.setDuration(1300 + multi);
        // Keeps the view transparent after the fade, until the listener hides it and rewinds the
        // set.
        fadeOut.setFillAfter(true);

        // A final alias, so the anonymous listener and runnable can replay this same set object.
        final AnimationSet rootSet = set;
        // Both children run together from the set's start time: the jump sideways and the fade
        // out.
        set.addAnimation(shift);
        set.addAnimation(fadeOut);

        // replay the flash after a random delay
        set.setAnimationListener(new Animation.AnimationListener() {
            // After each flash the three animations are reset and the view is hidden. The same set
            // is restarted after 2000 to 6999 ms, because nextInt(5000) returns 0 to 4999, unless
            // the animations were stopped meanwhile.
            public void onAnimationEnd(Animation animation) {
                // Rewinding the children and the set lets startAnimation play the same objects
                // again. The image and the shift picked at setup stay, so each slot repeats the
                // same picture and offset.
                shift.reset();
                fadeOut.reset();
                rootSet.reset();
                lightningBG.setVisibility(GONE);
                final ImageView lightningView = lightningBG;
                lightningView.postDelayed(new Runnable() {
                    public void run(){
                        if (!isAnimated) return;
                        // The set is started before the view is made visible, so the first frame
                        // already has full alpha and the shifted position.
                        lightningView.startAnimation(rootSet);
                        lightningView.setVisibility(VISIBLE);
                    }
                }, 2000 + mRandom.nextInt(5000));
            }

            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });

        // The first flash is shown and started at once; later flashes wait for the random delay
        // set in the listener.
        lightningBG.setVisibility(VISIBLE);
        lightningBG.startAnimation(set);
    }

    /**
     * Appends the layers to animationView in the order startAnimations relies on: stars, RainView,
     * background images, empty lightning slots, foreground images. It never clears first, so
     * callers pass an empty container. Each ImageView is centred horizontally with scale type
     * CENTER, so drawables appear at their own size without scaling.
     */
    private void setDrawings(PeriodInfo info, boolean daylight) {

        /*
		 *  RainView etc
		 */

        if (!daylight && info.stars) {  
            // The stars drawable is set as the view's background, not its image, so the CENTER
            // scale type does not apply to it.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_HORIZONTAL);
            ImageView stars = new ImageView(getContext());
            stars.setBackgroundResource(R.drawable.backnightstars);
            stars.setScaleType(ImageView.ScaleType.CENTER);
            animationView.addView(stars, layoutParams);
        }

        // One RainView covers the whole precipitation layer and is pushed down by the shared
        // precipitation top margin. It gets the table's type and intensity strings unchanged:
        // "rain", "snow" or "snowrain", and "light", "medium" or "hard".
        if (info.precipitationType != null) { // handles precipitations
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.precipitation_margin_top);
            RainView rainView = new RainView(getContext(), info.precipitationType, info.precipitationIntensity);
            rainView.setLayoutParams(layoutParams);
            animationView.addView(rainView);
        }  

        /*
		 *  Pics and cloud anim
		 */

        int backgroundImages[] = daylight ? info.daylightBackgroundImages : info.moonlightBackgroundImages;
        int foregroundImages[] = daylight ? info.daylightForegroundImages : info.moonlightForegroundImages;

        // Null when the table sets no background layer, as for symbol 58 or an unknown symbol;
        // nothing is added then.
        if (backgroundImages != null) { 
            for (int i = 0; i < backgroundImages.length; i++) {

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(CENTER_HORIZONTAL);
                ImageView backgroundImg = new ImageView(getContext());
                backgroundImg.setLayoutParams(layoutParams);
                backgroundImg.setScaleType(ImageView.ScaleType.CENTER);
                backgroundImg.setImageResource(backgroundImages[i]);
                animationView.addView(backgroundImg);
            }
        }

        // These slots get no image here. setLightningAnim picks one of two drawables when
        // startAnimations runs, so until then these views show nothing.
        if (info.lightning) {
            for (int i = 0; i < ligthningCount; i++) {

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(CENTER_HORIZONTAL);
                ImageView backgroundImg = new ImageView(getContext());
                backgroundImg.setLayoutParams(layoutParams);
                backgroundImg.setScaleType(ImageView.ScaleType.CENTER);
                animationView.addView(backgroundImg);
            }
        }

        // Added last, so these images draw over every other layer in the container, because
        // children draw in the order they were added.
        if (foregroundImages != null) { 
            for (int i = 0; i < foregroundImages.length; i++) {

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(CENTER_HORIZONTAL);
                ImageView foregroundImg = new ImageView(getContext());
                foregroundImg.setLayoutParams(layoutParams);
                foregroundImg.setScaleType(ImageView.ScaleType.CENTER);
                foregroundImg.setImageResource(foregroundImages[i]);
                animationView.addView(foregroundImg);
            }
        }  
    }

    /**
     * Short form of the class name and the hex hashCode, such as "PeriodView@1b2c3d", in place of
     * View's longer description.
     */
    @Override
    public String toString() {
    	return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    /**
     * Reports the flag, not whether a layer is actually moving. It is still true after
     * hideDrawings has emptied the container.
     */
    public boolean isAnimated() {
    	return isAnimated;
    }
    
    /**
     * Lookup table from a forecast symbol to the layers to draw by day and by night, filled
     * entirely in the constructor and read directly by the outer class. A null array means no
     * layer of that kind, a resource id of 0 means no gradient, and false means no stars or no
     * lightning.
     */
    private static class PeriodInfo {
        // background image
        private int daylightBackgroundResource = 0;
        /**
         * Drawn in array order behind the lightning and foreground layers. When the matching
         * animation array is set, it has the same length, with 0 marking a still image.
         */
        private int[] daylightBackgroundImages = null;
        /**
         * Drawn last, over everything else. The foreground animations pair with these by index.
         */
        private int[] daylightForegroundImages = null;

        /**
         * Only symbols 1, 3, 55 and 57 set this, each time to {0, sunray} against {sun_bright,
         * sun_ray}, so only the ray image moves.
         */
        private int[] daylightBackgroundAnimations = null;
        /**
         * Takes the reversed-dependent fog or cloud order, except for cases 55, 56 and 57, which
         * take only its first element.
         */
        private int[] daylightForegroundAnimations = null;

        /**
         * Used by setBackground for periods 0 and 3.
         */
        private int moonlightBackgroundResource = 0;
        private int[] moonlightBackgroundImages = null;
        private int[] moonlightForegroundImages = null;

        /**
         * Never assigned in the table, so night background images stay still.
         */
        private int[] moonlightBackgroundAnimations = null;
        /**
         * Unlike the daylight side, each case gives these a fixed order, so reversed never changes
         * the night animation order.
         */
        private int[] moonlightForegroundAnimations = null;

        // rain/snow
        private String precipitationType = null;
        /**
         * Set together with precipitationType in each case that has precipitation. Both stay null
         * when there is no RainView layer.
         */
        private String precipitationIntensity = null;

        // lightning
        private boolean lightning = false;

        // starfield
        private boolean stars = false;

        /**
         * A symbol outside 1..58 matches no case, so every field keeps its default: no gradient,
         * no layers, no precipitation, lightning or stars. In the cases, stars is set exactly
         * where the daylight gradient is gradiant_blue, except in case 58.
         */
        private PeriodInfo(int symbol, boolean reversed) {

            // fog animations, order swapped when not reversed
            int fogAnims[];
            // Only the daylight foreground reads fogAnims, in cases 2 and 56. Night fog runs
            // anim_fog and then anim_fog2 whatever reversed says.
            if (reversed) {
                fogAnims = new int[] {
                        R.anim.anim_fog,
                        R.anim.anim_fog2,
                };
            } else {
                fogAnims = new int[] {
                        R.anim.anim_fog2,
                        R.anim.anim_fog,
                };
            }

            // cloud animations, order swapped when not reversed
            int cloudAnims[];
            // Read by each daylight foreground with clouds. Cases 55 and 57 take only element 0,
            // which is anim_cloud when reversed is true and anim_cloud2 otherwise.
            if (reversed) {
                cloudAnims = new int[] {
                        R.anim.anim_cloud,
                        R.anim.anim_cloud2,
                };
            } else {
                cloudAnims = new int[] {
                        R.anim.anim_cloud2,
                        R.anim.anim_cloud,
                };
            }

            // Cases run in blocks: 1 to 6 without precipitation, 7 to 18 rain, 19 to 30 snow, 31
            // to 42 snowrain, 43 to 54 lightning, then 55 to 58 without precipitation. Within each
            // precipitation block, triples share one backdrop pair: soleilcote5/lunecote5 or
            // whitecloudsbg with grey clouds, and
            // blackcloudssunbackground/blackcloudsmoonbackground or blackcloudsbg with dark
            // clouds.
            switch(symbol) {
                // No precipitation, lightning or foreground. By day, sun_bright at child 0 stays
                // still and sun_ray at 1 takes anim_sunray. At night, stars at 0 and the moon at 1
                // are both still, since no moonlight animation arrays are set.
                case 1:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.sun_bright,
                            R.drawable.sun_ray
                    };
                    daylightBackgroundAnimations = new int[] {
                            0,
                            R.anim.anim_sunray,
                    };
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    stars = true;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.moon_bright,
                    };
                    break;
                // Fog over a grey sun. By day: sun 0, fog 1 and 2 on fogAnims, whose order follows
                // reversed. At night: stars 0, moon 1, and fog 2 and 3 on anim_fog then anim_fog2.
                case 2:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.sun_gray,
                    };
                    daylightForegroundImages  = new int[] {
                    		R.drawable.fog,
                    		R.drawable.fog2
                    };
                    daylightForegroundAnimations = fogAnims;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    stars = true;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.moon_gray,
                    };
                    moonlightForegroundImages  = new int[] {
                    		R.drawable.fog,
                    		R.drawable.fog2
                    };
                    moonlightForegroundAnimations = new int [] {
                    		R.anim.anim_fog,
                    		R.anim.anim_fog2,
                    };
                    break;
                // Case 1 plus two white clouds. By day: still sun 0, moving ray 1, clouds 2 and 3
                // on cloudAnims. At night: stars 0, moon 1, clouds 2 and 3 on anim_cloud and
                // anim_cloud2.
                case 3:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.sun_bright,
                            R.drawable.sun_ray
                    };
                    daylightForegroundImages = new int[] {
                            R.drawable.cloud_c_white,
                            R.drawable.cloud_d_white,
                    };
                    daylightBackgroundAnimations = new int[] {
                            0,
                            R.anim.anim_sunray,
                    };
                    daylightForegroundAnimations = cloudAnims;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    stars = true;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.moon_bright,
                    };
                    moonlightForegroundImages = new int[] {
                            R.drawable.cloud_c_white,
                            R.drawable.cloud_d_white,
                    };
                    moonlightForegroundAnimations = new int[] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Grey gradients and no stars, so both periods lay out the same way: the faded sun
                // or moon at child 0 without animation, and dark clouds at 1 and 2.
                case 4:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.sun_small_fade,
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.moon_small_fade
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // whitecloudsbg serves as the still backdrop for both periods. By day: backdrop 0,
                // white clouds 1 and 2. At night the stars come first, moving the backdrop to 1
                // and the clouds to 2 and 3.
                case 5:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_white,
                            R.drawable.cloud_b_white
                    };
                    daylightForegroundAnimations = cloudAnims;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    stars = true;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_white,
                            R.drawable.cloud_b_white
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Like case 5 with the dark backdrop and dark clouds, but on grey gradients
                // without stars, so both periods use backdrop 0 and clouds 1 and 2.
                case 6:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // First rain case. At night, with stars set, the stack is stars 0, RainView 1,
                // moon 2, clouds 3 and 4. By day the stars are skipped, giving RainView 0, sun 1,
                // clouds 2 and 3.
                case 7:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    stars = true;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Same layers and indices as case 7; only the intensity passed to RainView
                // changes.
                case 8:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    stars = true;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // Hard rain with the sun and moon backdrops of cases 7 and 8, but on grey
                // gradients and without stars, so both periods share RainView 0, backdrop 1,
                // clouds 2 and 3.
                case 9:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Cases 10 to 12 pair the dark sun and moon backdrops with dark clouds and rain at
                // light, medium and hard. Without stars, both periods lay out RainView 0, backdrop
                // 1, clouds 2 and 3.
                case 10:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium rain; otherwise the same layers as case 10.
                case 11:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard rain; otherwise the same layers as case 10.
                case 12:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Cases 13 to 15 use whitecloudsbg for both periods under grey clouds, with rain
                // at light, medium and hard; the child layout matches case 10.
                case 13:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium rain; otherwise the same as case 13.
                case 14:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard rain; otherwise the same as case 13.
                case 15:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Cases 16 to 18 repeat the rain triple over blackcloudsbg with dark clouds, using
                // the same backdrop by day and by night.
                case 16:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium rain; otherwise the same as case 16.
                case 17:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard rain; otherwise the same as case 16.
                case 18:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // The snow block opens with case 7's backdrops, blue gradients and stars, so the
                // night layout is again stars 0, RainView 1, moon 2, clouds 3 and 4; only the type
                // string differs.
                case 19:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    stars = true;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Grey gradients and no stars. The intensity is light, the same as case 19, so the
                // two differ only in gradient and stars.
                case 20:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard snow over the same backdrops as case 20, laid out as RainView 0, backdrop
                // 1, clouds 2 and 3.
                case 21:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Cases 22 to 24 mirror rain cases 10 to 12 with snow at light, medium and hard.
                case 22:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium snow; otherwise the same as case 22.
                case 23:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard snow; otherwise the same as case 22.
                case 24:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // Cases 25 to 27 mirror rain cases 13 to 15 with snow over whitecloudsbg.
                case 25:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium snow; otherwise the same as case 25.
                case 26:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard snow; otherwise the same as case 25.
                case 27:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // Cases 28 to 30 mirror rain cases 16 to 18 with snow over blackcloudsbg.
                case 28:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium snow; otherwise the same as case 28.
                case 29:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard snow; otherwise the same as case 28.
                case 30:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snow";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // The snowrain block reuses the snow block's backdrops. Case 31 matches case 19,
                // with stars and blue gradients, and passes snowrain to RainView.
                case 31:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    stars = true;
                    precipitationType = "snowrain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Unlike case 20, this second entry is medium, so this triple runs light, medium,
                // hard.
                case 32:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard snowrain; otherwise the same as case 32.
                case 33:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // Cases 34 to 36 mirror snow cases 22 to 24 with snowrain.
                case 34:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium snowrain; otherwise the same as case 34.
                case 35:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard snowrain; otherwise the same as case 34.
                case 36:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // Cases 37 to 39 mirror snow cases 25 to 27 with snowrain.
                case 37:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium snowrain; otherwise the same as case 37.
                case 38:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard snowrain; otherwise the same as case 37.
                case 39:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // Cases 40 to 42 mirror snow cases 28 to 30 with snowrain.
                case 40:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium snowrain; otherwise the same as case 40.
                case 41:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Hard snowrain; otherwise the same as case 40.
                case 42:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "snowrain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // In the lightning block, each backdrop triple starts without precipitation and
                // then adds light and medium rain. Here, by day: backdrop 0, lightning slots 1 and
                // 2, white clouds 3 and 4. At night the stars take child 0 and shift the rest by
                // one.
                case 43:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_white,
                            R.drawable.cloud_b_white
                    };
                    daylightForegroundAnimations = cloudAnims;
                    stars = true;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_white,
                            R.drawable.cloud_b_white
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Both foreground entries name cloud_a_grey, so the two cloud layers show one
                // drawable while moving on separate animations. Night layout: stars 0, RainView 1,
                // moon 2, lightning 3 and 4, clouds 5 and 6.
                case 44:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_a_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    stars = true;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_a_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Same as case 44 with medium rain, including the repeated cloud_a_grey.
                case 45:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.soleilcote5
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_a_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    stars = true;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.lunecote5
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_a_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // No stars or precipitation, so both periods use backdrop 0, lightning 1 and 2,
                // dark clouds 3 and 4.
                case 46:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Adding rain moves each layer down one: RainView 0, backdrop 1, lightning 2 and
                // 3, clouds 4 and 5. The foreground offset is 0 + 1 + 1 + 2 = 4.
                case 47:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };

                    break;
                // Medium rain; otherwise the same as case 47.
                case 48:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudssunbackground
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsmoonbackground
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Lightning over whitecloudsbg with white clouds and no rain, laid out like case
                // 46.
                case 49:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_white,
                            R.drawable.cloud_b_white
                    };
                    daylightForegroundAnimations = cloudAnims;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_white,
                            R.drawable.cloud_b_white
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Light rain with grey clouds over whitecloudsbg, laid out like case 47.
                case 50:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium rain; otherwise the same as case 50.
                case 51:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.whitecloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_grey,
                            R.drawable.cloud_b_grey
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Last lightning triple, over blackcloudsbg. There is no rain here, and the layout
                // is as in case 46.
                case 52:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Light rain; layout as in case 47.
                case 53:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Medium rain; otherwise the same as case 53.
                case 54:
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    daylightForegroundAnimations = cloudAnims;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.blackcloudsbg
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.cloud_a_dark,
                            R.drawable.cloud_b_dark
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                            R.anim.anim_cloud2,
                    };
                    break;
                // Case 3 with a single cloud. By day: still sun 0, ray 1 on anim_sunray, cloud 2
                // on cloudAnims[0]. At night: stars 0, moon 1, cloud 2 on anim_cloud. The
                // one-element animation arrays must stay the same length as the one-element image
                // arrays.
                case 55:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.sun_bright,
                            R.drawable.sun_ray
                    };
                    daylightForegroundImages = new int[] {
                            R.drawable.cloud_c_white
                    };
                    daylightBackgroundAnimations = new int[] {
                            0,
                            R.anim.anim_sunray,
                    };
                    daylightForegroundAnimations = new int[] {
                            cloudAnims[0],
                    };
                    stars = true;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.moon_bright
                    };
                    moonlightForegroundImages = new int[] {
                            R.drawable.cloud_c_white
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                    };
                    break;
                // Single-fog form of case 2, on grey gradients without stars: sun or moon at 0 and
                // fog at 1, with fogAnims[0] by day and anim_fog at night.
                case 56:
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[] {
                            R.drawable.sun_gray,
                    };
                    daylightForegroundImages  = new int[] {
                            R.drawable.fog,
                    };
                    daylightForegroundAnimations = new int [] {
                            fogAnims[0],
                    };
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.moon_gray,
                    };
                    moonlightForegroundImages  = new int[] {
                            R.drawable.fog,
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_fog,
                    };
                    break;
                // Same content as case 55, with identical layers and animations.
                case 57:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[] {
                            R.drawable.sun_bright,
                            R.drawable.sun_ray
                    };
                    daylightForegroundImages = new int[] {
                            R.drawable.cloud_c_white
                    };
                    daylightBackgroundAnimations = new int[] {
                            0,
                            R.anim.anim_sunray,
                    };
                    daylightForegroundAnimations = new int[] {
                            cloudAnims[0],
                    };
                    stars = true;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[] {
                            R.drawable.moon_bright,
                    };
                    moonlightForegroundImages = new int[] {
                            R.drawable.cloud_c_white,
                    };
                    moonlightForegroundAnimations = new int [] {
                            R.anim.anim_cloud,
                    };
                    break;
                // Only gradients. Both image arrays stay null and stars stays false, so
                // setDrawings adds no child and startAnimations has nothing to animate apart from
                // an optional container fade.
                case 58:
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    break;
            }
        }
    }
}

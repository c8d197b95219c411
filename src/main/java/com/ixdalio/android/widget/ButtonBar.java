/*
 * Lays out a row of image buttons above a text label that names the active button. Each button is
 * a RelativeLayout wrapping an ImageView whose background is its on or off drawable, and texts,
 * onDrawables and offDrawables hold one entry per button in row order. A tap asks the optional
 * listener and, if allowed, makes that button active. refresh then repaints every background and
 * either slides the embedded label under the active button or writes into an external TextView.
 * Because refresh needs the measured width, onSizeChanged runs it, and setActiveButton skips it
 * until the view has a width.
 */
package com.ixdalio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ButtonBar extends LinearLayout {
	
	/**
	 * Parallel to the children of buttonLayout: entry i belongs to the i-th button added by add,
	 * and no entry is ever removed.
	 */
	private List<Integer> texts = new ArrayList<Integer>();
	private List<Integer> onDrawables = new ArrayList<Integer>();
	private List<Integer> offDrawables = new ArrayList<Integer>();
	private LinearLayout buttonLayout;
	private FrameLayout embeddedTextLayout;
	private TextView externalTextView;
	private int color = 0;
	private int innerMargin = 0;
	private int imageSize = LayoutParams.WRAP_CONTENT;
	/**
	 * Index of the active button counted over all added buttons, hidden ones included; it starts
	 * at 0, so the first added button starts in its on state.
	 */
	private int active = 0;
	private boolean textVisible = true; 
	private OnClickListener listener;
	private int paddingTop = 0;
	private int paddingBottom = 0;

	public ButtonBar(Context context) {
		super(context);
		init(null);
	}
	
	public ButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	/**
	 * buttonLayout must exist before setInnerMargin pads it. The row is added before the label so
	 * that the label sits below it in this vertical layout.
	 */
	private void init(AttributeSet attrs){
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		buttonLayout = new LinearLayout(getContext());
		setInnerMargin(innerMargin);
		buttonLayout.setOrientation(HORIZONTAL);
		embeddedTextLayout = new FrameLayout(getContext());
		embeddedTextLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		embeddedTextLayout.addView(tv);		

		if (color != 0){
			setTextColor(color);
		}
		setTextVisible(textVisible);
		
		addView(buttonLayout);
		addView(embeddedTextLayout);
	}
	
	/**
	 * When hidden, an external label becomes INVISIBLE and keeps its space, while the embedded one
	 * becomes GONE; when shown, only the label in use is made visible.
	 */
	public void setTextVisible(boolean visible){
		textVisible = visible;
		if (visible){
			if (externalTextView == null){
				embeddedTextLayout.setVisibility(View.VISIBLE);
			} else {
				embeddedTextLayout.setVisibility(View.GONE);
				externalTextView.setVisibility(VISIBLE);
			}
		} else {
			embeddedTextLayout.setVisibility(View.GONE);
			if (externalTextView != null){
				externalTextView.setVisibility(INVISIBLE);
			}
		}
	}

    /**
     * Width in pixels of left padding and right padding
     * @param marginInPixels
     */
	public void setInnerMargin(int marginInPixels) {
		// Top and bottom padding come from fields that setPaddingTop and setPaddingBottom only
		// store, so those values take effect on the next call here.
		this.innerMargin = marginInPixels;
		buttonLayout.setPadding(marginInPixels, paddingTop, marginInPixels, paddingBottom);
	}	
	
	/**
	 * Choosing an external label hides the embedded one, and null shows the embedded one again.
	 * The colour set earlier is not applied to the new label.
	 */
	public void setTextView(TextView v){
		externalTextView = v;
		if (v == null){
			embeddedTextLayout.setVisibility(View.VISIBLE);
		} else {
			embeddedTextLayout.setVisibility(View.GONE);
		}
	}
	
	public void setImageSize(int pixels){
		imageSize = pixels;
		for (int i = 0 ; i < buttonLayout.getChildCount() ; i++){
			// Relies on every child of buttonLayout being a button from getNewButton, with its
			// ImageView at index 0. Buttons added later also get the new size, because
			// getNewButton reads imageSize.
			ImageView iv = (ImageView)((ViewGroup)buttonLayout.getChildAt(i)).getChildAt(0);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
		}
	}
	
	public void setTextColor(int color){
		this.color = color;
		// Only the label in use at this moment is coloured.
		if (externalTextView == null){
			TextView tv = (TextView)embeddedTextLayout.getChildAt(0);
			tv.setTextColor(color);
		} else {
			externalTextView.setTextColor(color);
		}
	}
	
	private void refresh(){
		int childCount = buttonLayout.getChildCount();
        // A negative or out-of-range active index leaves the label empty; onDrawables.get and
        // texts.get are only reached with a matching index.
        boolean visible = active >= 0 && active < childCount;
		int notVisible = 0;
		// Counts hidden buttons before the active one, so active minus this count is the active
		// button's slot among the visible buttons. If the active button is itself hidden, the
		// label is cleared.
		int activePosiotionSubstract = 0;
		for (int i = 0 ; i < childCount ; i++){
			ViewGroup vg = (ViewGroup) buttonLayout.getChildAt(i);
			if (vg.getVisibility() == GONE){
				notVisible++;
				if (i < active){
					activePosiotionSubstract++;
				} else if (i == active){
					visible = false;
				}
			}
			// Repaints every button, hidden ones too, so each background follows active.
			if (i == active){
				((ImageView)vg.getChildAt(0)).setBackgroundResource(onDrawables.get(i));
			} else {
				((ImageView)vg.getChildAt(0)).setBackgroundResource(offDrawables.get(i));
			}
		}
		
		TextView tv;
		if (externalTextView == null){
			// half the width of one visible button
			float delta = ((float)getWidth() - 2f * innerMargin) * 0.5f / (float)(childCount - notVisible); 
			float center = (float)getWidth() / 2f;
			// The label is centred by this layout's horizontal gravity, so leftMargin shifts it
			// from the centre to the middle of the active visible slot. For width 400, innerMargin
			// 20 and three visible buttons, delta is 60 and center is 200, so slots 0, 1 and 2
			// give margins -120, 0 and 120.
			int margin = Math.round(innerMargin + delta * 2.0f * (active - activePosiotionSubstract) + delta - center);
			LayoutParams params = (LayoutParams)embeddedTextLayout.getLayoutParams();
			params.leftMargin = margin;
			embeddedTextLayout.setLayoutParams(params);
			tv = (TextView)embeddedTextLayout.getChildAt(0);
		} else {
			tv = externalTextView;
		} 
		
		if (visible){
			tv.setText(texts.get(active));
		} else {
			tv.setText("");
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refresh();
	}
	
	/**
	 * @param active 0 based
	 */
	public void setActiveButton(int active){
		this.active = active;
		// With no width yet, refresh would place the label from a zero width, so onSizeChanged
		// places it once the view is laid out. The listener is not consulted here.
		if (getWidth() > 0){
			refresh();
		}
	}
	
	/**
	 * Adds a button to the end.
	 * @param onDrawable
	 * @param offDrawable
	 * @param textResourceId
	 */
	public void add(int onDrawable, int offDrawable, int textResourceId){
		// The new button's position, captured so its click handler always reports and activates
		// this index.
		final int finalIndex = buttonLayout.getChildCount();
		int drawable;
		// The button starts in its on state only if active already points at its future index, as
		// it does for the first button while active is 0.
		if (active == finalIndex){
			drawable = onDrawable;
		} else {
			drawable = offDrawable;
		}
		texts.add(textResourceId);
		onDrawables.add(onDrawable);
		offDrawables.add(offDrawable);
		
		ViewGroup vg = getNewButton(drawable);
		// View.OnClickListener is written out because the nested OnClickListener of this class
		// shadows that name.
		vg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the already active button does nothing. Without a listener, any other
				// tap activates its button.
				if (active != finalIndex){
                    boolean result = true;
                    if (listener != null){
                        result = listener.onClick(finalIndex);
                    }
                    if (result){
                        setActiveButton(finalIndex);
                    }
				}
			}
		});
		buttonLayout.addView(vg);
	}
	
	/**
	 * GONE removes the button from the row, so the remaining buttons share its width. refresh then
	 * moves the label, and clears it if the active button was hidden.
	 */
	public void setVisibility(int index, boolean visible){
		View v = buttonLayout.getChildAt(index);
		if (visible){
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
		refresh();
	}
	
	private ViewGroup getNewButton(int drawableResourceId){
		RelativeLayout v = new RelativeLayout(getContext());
		// Weight 1 on each button gives every visible button an equal share of the row.
		LayoutParams params = 
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		params.gravity = Gravity.CENTER;
		v.setLayoutParams(params);
		v.setGravity(Gravity.CENTER);
		ImageView iv = new ImageView(getContext());
		iv.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ScaleType.FIT_CENTER);
		iv.setBackgroundResource(drawableResourceId);
		v.addView(iv);
		return v;
	}
	
	public int getActiveButton(){
		return active;
	}
	
	/**
	 * Row-level listener that receives the button index; returning false keeps the current active
	 * button.
	 */
	public static interface OnClickListener {
		/**
		 * @param index
		 * @return true if the event should be consumed and the button activated
		 */
        boolean onClick(int index);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }
}

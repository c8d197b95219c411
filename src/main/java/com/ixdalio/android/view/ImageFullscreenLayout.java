/*
 * Builds a black layout that fills its parent and holds one ExpandableImageView, also filling it
 * and centred. The image is decoded from the file path on the calling thread.
 */
package com.ixdalio.android.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdalio.android.util.ExpandableImageView;

/**
 * Fullscreen black RelativeLayout with image in its center.
 */
public class ImageFullscreenLayout extends RelativeLayout {

    public ImageFullscreenLayout(Context context, String imagePath) {
        super(context);

        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);

        ExpandableImageView iv = new ExpandableImageView(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(p);
        addView(iv);

        // decodeFile returns null for an unreadable or undecodable file, leaving the view without
        // an image.
        iv.setImageBitmap(BitmapFactory.decodeFile(imagePath));


    }

}

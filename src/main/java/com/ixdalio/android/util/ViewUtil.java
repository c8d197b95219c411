/*
 * Static helpers for view trees, view IDs and screen size. getFirstViewOfClass and
 * logViewHierarchy both walk the tree depth-first, treating any view that cannot be cast to
 * ViewGroup as a leaf. logViewHierarchy keeps its depth and current child index in the static
 * fields below, shared by every call.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    private static int hierarchyLevel;
    private static int childIndex;
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static View getFirstViewOfClass(View v, Class c) {
        Log.v("APPLIB", "ViewUtil.getFirstViewOfClass: root="+v+" viewClass="+c);
        // Exact class equality, so a subclass of c does not match.
        if (v.getClass() == c) {
            Log.w("APPLIB", "ViewUtil.getFirstViewOfClass: returns "+v);
            return v;
        } else {
            ViewGroup root;
            try {
                // A leaf view fails the cast and returns null, which lets the caller's loop go on
                // to the next sibling.
                root = (ViewGroup) v;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return null;
            }
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getFirstViewOfClass(root.getChildAt(i), c);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    public static void logViewHierarchy(View v) {
        // Incremented on entry and decremented on exit, so the top-level view prints at level 1
        // with two spaces of indent.
        hierarchyLevel++;
        String prefix = "";
        for (int i = 0; i < hierarchyLevel; ++i) {
            prefix +="  ";
        }
        Log.i("APPLIB", prefix+childIndex+"="+v
        +" size="+v.getWidth()+"x"+v.getHeight()
        +" measured="+v.getMeasuredWidth()+"x"+v.getMeasuredHeight());
        try {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                // Set before recursing so the child prints its own position; the child resets it
                // to 0 on return, before the next sibling's index is assigned.
                childIndex = i;
                logViewHierarchy(vg.getChildAt(i));
            }
        } catch (ClassCastException e) {
            //ok
        }
        childIndex = 0;
        hierarchyLevel--;
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread advanced the counter in between, the read is
        // retried. At 0x00FFFFFF that value is returned and the counter restarts at 1.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static boolean idExists(Class idClass, String name) {
        try {
            // getField finds only public fields, so this checks for a public constant such as one
            // in a generated R.id class. Either exception means "not found".
            idClass.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
        } catch (SecurityException e) {
        }
        return false;
    }

    public static boolean isHighRes(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        // Only heightPixels is tested, so the answer depends on the current orientation.
        return metrics.heightPixels > 900;
    }

}

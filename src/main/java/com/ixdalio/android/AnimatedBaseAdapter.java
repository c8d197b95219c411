/*
 * Keeps an ordered list of menu items for a list view and animates rows growing in when inserted
 * and shrinking out when removed. Two flag lists, toAdd and toRemove, run parallel to items and
 * are kept index-aligned with it while the duration is non-zero. getView reads the flags to start
 * height animations, and the end of a shrink animation is what finally drops the item and its
 * flags. Public removal methods take positions among rows not being removed, which
 * getItemIndexForVisiblePosition maps back to indexes in items. A duration of zero turns animation
 * off and makes inserts and removals immediate.
 */
package com.ixdalio.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixdalio.android.menu.MenuListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnimatedBaseAdapter extends BaseAdapter {

    private static final boolean LOG = false;

    // items to display (can contain several times the same item/view)
    protected List<MenuListItem> items = new ArrayList<MenuListItem>();

    /**
     * Parallel to items: true while the row at that index still has to play, or is playing, its
     * grow animation; cleared in the grow animation's end callback.
     */
    private List<Boolean> toAdd = new ArrayList<Boolean>();

    /**
     * Parallel to items: true once a row is marked for animated removal; such rows stay in items
     * until their shrink animation ends and are skipped when counting visible positions.
     */
    private List<Boolean> toRemove = new ArrayList<Boolean>();

    /**
     * Length of each grow or shrink animation in milliseconds; 0 disables animation and makes
     * every mutator update the lists at once.
     */
    private int animationDuration = 100;

    /**
     * Becomes true on the first setAnimationDuration call or on any insert, add or remove, after
     * which the duration can no longer be set to a different value.
     */
    private boolean durationSet = false;

    public AnimatedBaseAdapter(Context context) {

    }

    /**
     * Adopts the given list object itself as items and creates one false flag pair per entry.
     */
    public AnimatedBaseAdapter(Context context, List<MenuListItem> items) {

        init(items);
    }

    public AnimatedBaseAdapter(Context context, MenuListItem[] items) {

        init(items);
    }

    private void init(List<MenuListItem> items) {

        this.items = items;
        init(items.size());
    }

    private void init(MenuListItem[] items) {

        this.items = new ArrayList<MenuListItem>();
        for (int i = 0; i < items.length; i++) {
            this.items.add(items[i]);
        }
        init(items.length);
    }

    /**
     * Appends numItems false entries to both flag lists so they start with the same length as
     * items.
     */
    private void init(int numItems) {

        for (int i = 0; i < numItems; i++) {
            toAdd.add(false);
            toRemove.add(false);
        }
    }

    /**
     * Finds the item by reference identity, not equals, returning the first matching index or -1;
     * the loop stops as soon as index is set.
     */
    protected synchronized int getPosition(MenuListItem item) {

        int index = -1;
        for (int i = 0; index == -1 && i < items.size(); i++) {
            if (items.get(i) == item) {
                index = i;
            }
        }
        return index;
    }

    // index of the shrinking row holding this item, or -1 when it is gone
    private synchronized int getRemovingPosition(MenuListItem item) {

        // Matches by identity and also requires the remove flag, so another copy of the same item
        // that is not shrinking is left alone.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item && toRemove.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when at least one row is not marked for removal; with animation off every row counts,
     * so any non-empty list gives true.
     */
    private synchronized boolean hasVisibleItem() {

        for (int i = 0; i < items.size(); i++) {
            if (animationDuration == 0 || !toRemove.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the item for a fresh view on every call, passing null instead of convertView, then
     * starts a grow or shrink animation if that row is flagged. Flagged rows are first measured at
     * the parent's inner width with unbounded height to learn the full height to animate to or
     * from.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final View v = items.get(position).getView(position, null, parent);
        if (animationDuration == 0) {
            return v;
        }

        if (toAdd.get(position) || toRemove.get(position)) {
            v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = v.getMeasuredHeight();
            if (toAdd.get(position)) {
                // The row starts one pixel tall and visible; each frame its height is targetHeight
                // times progress with 0 raised to 1, so a 48-pixel row at progress 0.5 is 24
                // pixels, and at progress 1 it gets exactly 48.
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                v.setVisibility(View.VISIBLE);
                final Animation a = new Animation() {

                    protected void applyTransformation(float interpolatedTime,
                            Transformation t) {
                        if (interpolatedTime == 1) {
                            v.getLayoutParams().height = targetHeight;
                        } else {
                            int h = (int) (targetHeight * interpolatedTime);
                            v.getLayoutParams().height = (h == 0) ? 1 : h;
                        }
                        v.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {

                        return true;
                    }
                };
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clears the grow flag so a later getView for this position draws the row
                        // without growing it again.
                        toAdd.set(position, false);
                    }
                });
                a.setDuration(animationDuration);
                v.startAnimation(a);
            }
            if (toRemove.get(position)) {
                // Shrinks from the measured height toward 1 pixel, e.g. a 48-pixel row at progress
                // 0.25 is 48 - 12 = 36 pixels, and hides the row with GONE on the final frame
                // instead of setting height 0.
                final int initialHeight = v.getMeasuredHeight();
                final MenuListItem item = items.get(position);
                final Animation a = new Animation() {

                    protected void applyTransformation(float interpolatedTime,
                            Transformation t) {
                        if (interpolatedTime == 1) {
                            v.setVisibility(View.GONE);
                        } else {
                            int h = initialHeight - (int) (initialHeight * interpolatedTime);
                            v.getLayoutParams().height = (h == 0) ? 1 : h;
                            v.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {

                        return true;
                    }
                };
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Restores the full height on the view's layout params before the row is
                        // dropped from the data.
                        v.getLayoutParams().height = initialHeight;
                        // Looks the row up again, since other inserts or removes may have shifted
                        // the indices while the animation ran.
                        synchronized (AnimatedBaseAdapter.this) {
                            int index = getRemovingPosition(item);
                            if (index != -1) {
                                items.remove(index);
                                toRemove.remove(index);
                                toAdd.remove(index);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
                a.setDuration(animationDuration);
                v.startAnimation(a);
            }
        }

        return v;
    }

    /**
     * Allows one assignment, or repeating the current value; once set, or after any mutation, a
     * different value throws IllegalStateException.
     */
    public void setAnimationDuration(int duration) {

        if (durationSet && animationDuration != duration) {
            throw new IllegalStateException("animation duration can only be changed once");
        }
        animationDuration = duration;
        durationSet = true;
    }

    public void insert(MenuListItem item, int index) {

        durationSet = true;
        if (animationDuration == 0) {
            items.add(index, item);
        } else {
            synchronized (this) {
                // The new row is flagged to grow, and all three lists take the entry at the same
                // index so they stay aligned.
                toAdd.add(index, true);
                toRemove.add(index, false);
                items.add(index, item);
            }
        }
        notifyDataSetChanged();
    }

    public void remove(MenuListItem item) {

        remove(item, true);
    }

    public void remove(MenuListItem item, boolean animated) {

        // Converts the item's raw index into a visible position by subtracting earlier rows
        // already marked for removal, since remove(int, boolean) expects a visible position; at
        // index 3 with one earlier shrinking row, the visible position is 2. An item not in the
        // list gives -1, which ends in an IndexOutOfBoundsException.
        int index = items.indexOf(item);
        int visiblePosition = index;
        if (animationDuration != 0) {
            for (int i = 0; i < index; i++) {
                if (toRemove.get(i)) {
                    visiblePosition--;
                }
            }
        }
        remove(visiblePosition, animated);
    }

    public void remove(int index) {

        // Animates whenever the duration is non-zero.
        if (animationDuration == 0) {
            remove(index, false);
        } else {
            remove(index, true);
        }
    }

    public void removeAll() {

        removeAll(false);
    }

    public void removeAll(boolean animated) {

        // Repeatedly removes visible position 0 until no visible row remains, capped at 1000
        // calls. Animated removals only flag the row, so each pass reaches the next unflagged row;
        // non-animated ones delete it outright.
        int t = 0;
        while (hasVisibleItem() && t < 1000) {
            remove(0, animated);
            t++;
        }
    }

    public void remove(int index, boolean animated) {

        // The index argument is a visible position and is converted first. An animated removal
        // only sets the flag and leaves deleting the item to the shrink animation's end; otherwise
        // the item, and its flags when animation is on, are removed at once.
        durationSet = true;
        synchronized (this) {
            index = getItemIndexForVisiblePosition(index);
            if (animated && animationDuration != 0) {
                toRemove.set(index, true);
            } else {
                if (animationDuration != 0) {
                    toAdd.remove(index);
                    toRemove.remove(index);
                }
                items.remove(index);
            }
        }
        notifyDataSetChanged();
    }

    // maps a position among the items not being removed to its index in items
    private int getItemIndexForVisiblePosition(int visiblePosition) {

        if (animationDuration == 0) {
            return visiblePosition;
        }
        // Walks items counting only unflagged rows; for flags [false, true, false] visible
        // position 1 maps to item index 2. A position past the last visible row throws
        // IndexOutOfBoundsException.
        int itemIndex = 0;
        int visibleIndex = 0;
        while (visibleIndex <= visiblePosition && itemIndex < items.size()) {
            if (!toRemove.get(itemIndex)) {
                if (visibleIndex == visiblePosition) {
                    return itemIndex;
                }
                visibleIndex++;
            }
            itemIndex++;
        }
        throw new IndexOutOfBoundsException("getItemIndexForVisiblePosition: visiblePosition=" + visiblePosition + " itemIndex=" + itemIndex
                + " visibleIndex=" + visibleIndex);
    }

    public void add(MenuListItem item) {

        // Appends without a grow animation and without calling notifyDataSetChanged; both flag
        // lists are extended even when the duration is 0.
        durationSet = true;
        synchronized (this) {
            toAdd.add(false);
            toRemove.add(false);
            items.add(item);
        }
    }

    public void add(int index, MenuListItem item) {

        // Inserts without animating and does not call notifyDataSetChanged.
        durationSet = true;
        synchronized (this) {
            if (animationDuration != 0) {
                toAdd.add(index, false);
                toRemove.add(index, false);
            }
            items.add(index, item);
        }
    }

    public void addAll(Collection<? extends MenuListItem> collection) {

        addAll(collection.toArray(new MenuListItem[0]));
    }

    public void addAll(MenuListItem[] items) {

        // Appends each item in array order through add, so none of them animate in.
        durationSet = true;
        for (int i = 0; i < items.length; i++) {
            add(items[i]);
        }
    }

    public int getCount() {

        return items.size();
    }

    public Object getItem(int position) {

        return items.get(position);
    }

    public long getItemId(int position) {

        // Uses each item's own id as the row id.
        return items.get(position).getItemId();
    }
}

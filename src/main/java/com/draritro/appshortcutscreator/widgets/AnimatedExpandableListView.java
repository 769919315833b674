/*
 * Extends ExpandableListView so that opening and closing a group fades its children. To open a
 * group, expandGroupAnimated marks the group on the adapter and then expands it. The adapter's
 * final getChildView starts a fade-in on each child view of the marked group as the list builds
 * it, and clears the mark after the last child. To close a group, collapseGroupAnimated fades out
 * the group's child rows that are on screen. It collapses the group only after the fade has had
 * its full duration, or right away if none of those rows is on screen.
 */
package com.draritro.appshortcutscreator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open with their children fading in and close with them
 * fading out.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    /**
     * Milliseconds. The same value sets the fade-in, the fade-out and the delay before the posted
     * collapse, so the collapse lands just as the fade-out ends.
     */
    private static final int ANIMATION_DURATION = 300;
    private AnimatedAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // With any other adapter type the field is null, and expandGroupAnimated then expands the
        // group without a fade.
        this.adapter = adapter instanceof AnimatedAdapter ? (AnimatedAdapter) adapter : null;
    }

    public boolean expandGroupAnimated(int groupPosition) {
        if (adapter != null) {
            // The mark must be set before expandGroup, because the list builds the new child views
            // afterwards through getChildView, and that is where the mark is read.
            adapter.animatedGroup = groupPosition;
        }
        return expandGroup(groupPosition);
    }

    /**
     * Fades out the group's shown children, then collapses the group.
     */
    public boolean collapseGroupAnimated(final int groupPosition) {
        boolean fading = false;
        for (int i = 0; i < getChildCount(); i++) {
            // getChildAt counts only the rows on screen, so the first visible position is added to
            // get the flat list position; for example, with first visible 5 and i = 2 the flat
            // position is 7.
            long position = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(position) == groupPosition) {
                Animation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(ANIMATION_DURATION);
                getChildAt(i).startAnimation(fadeOut);
                fading = true;
            }
        }
        // No child row of this group is on screen, for example because the group is already closed
        // or scrolled away, so there is nothing to wait for.
        if (!fading) {
            return collapseGroup(groupPosition);
        }
        // Returns true at once; the real collapse happens on the UI thread ANIMATION_DURATION ms
        // later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPosition);
            }
        }, ANIMATION_DURATION);
        return true;
    }

    /**
     * Subclasses give the children through getGroupChildCount and getGroupChildView; the children
     * of a group opened with expandGroupAnimated fade in as they are first drawn.
     */
    public static abstract class AnimatedAdapter extends BaseExpandableListAdapter {
        /**
         * -1 means no group is waiting for a fade-in; group positions start at 0.
         */
        private int animatedGroup = -1;

        public abstract int getGroupChildCount(int groupPosition);

        public abstract View getGroupChildView(int groupPosition, int childPosition, boolean isLastChild,
                                               View convertView, ViewGroup parent);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getGroupChildCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getGroupChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == animatedGroup) {
                Animation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(ANIMATION_DURATION);
                view.startAnimation(fadeIn);
                // Clearing the mark after the last child keeps later rebinds of the same group,
                // such as scrolling, from fading again.
                if (isLastChild) {
                    animatedGroup = -1;
                }
            }
            return view;
        }
    }
}

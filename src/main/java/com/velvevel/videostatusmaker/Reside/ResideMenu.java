/*
 * Builds a full-screen overlay with two fixed-width item columns, one pinned to each edge.
 * openMenu shows only the column for the given direction, raises the overlay above its siblings
 * and notifies the listener; closeMenu hides it again. attachToActivity puts the overlay on
 * screen, and the activity must forward its touches to dispatchTouchEvent, which sends them back
 * through the window so the normal views still receive them.
 */
package com.velvevel.videostatusmaker.Reside;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A side menu laid over the activity's content: a dimmed backdrop with a column of items on the
 * left (direction 0) or right (direction 1). It stays hidden until opened; a tap on the backdrop
 * closes it.
 */
public class ResideMenu extends FrameLayout {

    /** Told when the menu opens and closes. */
    public interface MenuStateListener {
        void onMenuOpened();

        void onMenuClosed();
    }

    private Activity activity;
    /**
     * Index 0 is the start-side column and index 1 the end-side one; addMenuItem and openMenu use
     * the direction as this index, so only 0 and 1 are valid.
     */
    private final LinearLayout[] columns = new LinearLayout[2];
    private MenuStateListener menuListener;
    private boolean use3D;
    private float scaleValue;
    private int swipeDirectionDisable;
    /** True while this view passes a touch to the window, which hands it back here as a child. */
    private boolean dispatching;

    public ResideMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        // Alpha 0x99 over black dims the content underneath.
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });
        // 240 dp in pixels, for example 480 px at density 2.0.
        int width = (int) (240 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < columns.length; i++) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_VERTICAL);
            column.setBackgroundColor(0xFF512DA8);
            // Taps beside the items land here and do not close the menu.
            column.setClickable(true);
            // START or END gravity pins column 0 to the leading edge and column 1 to the trailing
            // edge.
            addView(column, new LayoutParams(width, LayoutParams.MATCH_PARENT, i == 0 ? Gravity.START : Gravity.END));
            columns[i] = column;
        }
    }

    /** Lays the menu over the activity's content view. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Added as the last child of android.R.id.content, above the layout set by setContentView.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(MenuStateListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setUse3D(boolean use3D) {
        this.use3D = use3D;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeDirectionDisable = direction;
    }

    /** The menu has no swipe gesture, so no view is ever ignored for one. */
    public void clearIgnoredViewList() {
    }

    /** Adds the item below the earlier ones of the same side. */
    public void addMenuItem(ResideMenuItem item, int direction) {
        columns[direction].addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void openMenu(int direction) {
        // Hides the other column so only one side shows; a direction other than 0 or 1 leaves both
        // columns hidden.
        for (int i = 0; i < columns.length; i++)
            columns[i].setVisibility(i == direction ? VISIBLE : GONE);
        bringToFront();
        setVisibility(VISIBLE);
        if (menuListener != null)
            menuListener.onMenuOpened();
    }

    public void closeMenu() {
        // The guard keeps onMenuClosed from firing twice, for example on a backdrop tap after
        // closeMenu has already run.
        if (!isOpened())
            return;
        setVisibility(GONE);
        if (menuListener != null)
            menuListener.onMenuClosed();
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The activity hands every touch here. It goes through the window as usual and reaches this
     * view again, as the top child of the content, only while the menu is shown.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Second pass: the window's tree has reached this view, so it handles the touch as an
        // ordinary FrameLayout.
        if (dispatching)
            return super.dispatchTouchEvent(ev);
        dispatching = true;
        try {
            // The window sends the event down the content tree from the root, and a GONE overlay
            // is skipped, so the content views receive it. The flag is reset in finally so an
            // exception cannot leave later touches stuck in the first branch.
            return activity.getWindow().superDispatchTouchEvent(ev);
        } finally {
            dispatching = false;
        }
    }
}

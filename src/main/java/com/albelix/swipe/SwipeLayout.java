/*
 * A sideways drag moves the cell's surface, and releasing snaps the cell open or shut.
 * onInterceptTouchEvent records where the touch went down and where the surface started. It claims
 * the gesture once the finger moves far enough, more sideways than up or down. onTouchEvent then
 * moves the surface within its open range and snaps it on release. open() tells the listener,
 * which lets an adapter close other cells.
 */
package com.albelix.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A cell whose surface (its last child) slides aside under a sideways drag to reveal the bottom
 * view (its first child, laid out at the end side, e.g. a trash button). Let go past half of the
 * bottom view's width it stays open, else it closes.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Called from every open(), including the snap after a drag, even when the cell was already
     * open.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }

    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The surface's offset at the down event, so dragging an open cell continues from the open
     * position instead of jumping back.
     */
    private float startOffset;
    /**
     * Cleared on each down event and on release.
     */
    private boolean dragging;
    private SwipeListener swipeListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public boolean isOpen() {
        // Any offset other than 0 counts as open, including a cell left part-way during a drag.
        return surface().getTranslationX() != 0;
    }

    public void open() {
        surface().setTranslationX(openOffset());
        if (swipeListener != null) {
            swipeListener.onOpen(this);
        }
    }

    public void close() {
        surface().setTranslationX(0);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    /** The surface's offset when open: towards the start side, by the bottom view's width. */
    private float openOffset() {
        // Before layout the width is 0, so open() leaves the surface where it is.
        int width = getChildAt(0).getWidth();
        // With a width of 120: left-to-right gives -120 (the surface slides left), right-to-left
        // gives +120.
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? width : -width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            startOffset = surface().getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(event.getX() - downX);
            // With a touch slop of 8, a move of dx 20 and dy 5 starts a drag; dx 20 and dy 30
            // stays a scroll.
            if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                dragging = true;
                // Keeps a scrolling parent, such as the list, from taking over the rest of the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches that no child takes arrive here directly; this still records the down
                // event and detects the drag.
                onInterceptTouchEvent(event);
                if (dragging) {
                    float open = openOffset();
                    float offset = startOffset + event.getX() - downX;
                    // The offset is clamped between 0 and the open offset: with open -120, a move
                    // of -200 gives -120 and a move of +30 gives 0.
                    surface().setTranslationX(Math.max(Math.min(open, 0), Math.min(Math.max(open, 0), offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With open -120, releasing at -70 opens (70 > 60); releasing at -50 closes.
                    if (Math.abs(surface().getTranslationX()) > Math.abs(openOffset()) / 2) {
                        open();
                    } else {
                        close();
                    }
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}

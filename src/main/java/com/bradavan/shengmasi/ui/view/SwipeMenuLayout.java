/*
 * A ViewGroup that keeps its menu children beyond its right edge and slides them in by changing
 * its own scrollX, between 0 (closed) and menuWidth (fully open). onMeasure sums the menu widths
 * into menuWidth, and onLayout places the menus after the content. onInterceptTouchEvent decides
 * when a gesture is a horizontal swipe or a tap that closes the menu. onTouchEvent follows the
 * finger and, on release, animates to open or closed. The two touch methods share downX, lastX and
 * dragging, and each new animation replaces the one that is running.
 */
package com.bradavan.shengmasi.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row whose first child is the content and whose other children are the menu, laid out to the
 * right of the content. Dragging the row left reveals the menu; a tap on the content while the
 * menu is open closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    private int touchSlop;
    /**
     * Sum of the menu children's widths, recomputed on every measure pass; it is the largest
     * allowed scrollX.
     */
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one child is needed, and the first is measured with this layout's own specs.
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        // The menu items take the content's height.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // A menu item's width comes from its layout params against an unbounded parent spec,
            // so a fixed width stays exact and wrap_content is measured freely; every item gets
            // the content's height.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    menu.getLayoutParams().width), menuHeightSpec);
            // For example, items of 200 and 150 px give a menuWidth of 350.
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content takes the layout's full width and the menus follow it: on a 1080 px row,
            // items 200 and 150 wide sit at 1080–1280 and 1280–1430, out of view until scrolled
            // in.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start point for the slop test here and for the drag in onTouchEvent.
                downX = lastX = ev.getX();
                downY = ev.getY();
                // With a width of 1080 and a scrollX of 350, only touches at x below 730 are
                // taken; a touch on the revealed menu still reaches its items.
                dragging = false;
                // While open, a touch on the visible part of the content belongs to this layout,
                // which closes the menu instead of clicking the row.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A move counts as a swipe only past the touch slop and when it is more horizontal
                // than vertical, which leaves vertical scrolls to the parent.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag(ev);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Here the layout took the gesture at ACTION_DOWN, or no child consumed it, so the
                // slop test repeats without the vertical check.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    // Moving the finger left raises scrollX by the same amount, clamped to
                    // 0..menuWidth; scrollX 100, lastX 500 and a finger at 460 give 140.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The menu snaps open only past half its width. With menuWidth 350 the threshold
                // is 175, so 176 opens and 175 closes. A release with no drag, such as the
                // intercepted tap on an open row, always closes.
                if (dragging && getScrollX() > menuWidth / 2) {
                    smoothScrollTo(menuWidth);
                } else {
                    smoothClose();
                }
                dragging = false;
                break;
        }
        // Returning true keeps the rest of the gesture coming, even when no child took the down
        // event.
        return true;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        // Stops a scrolling parent such as a list from taking the gesture once the swipe has
        // begun; resetting lastX keeps the row from jumping by the slop distance.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Public, so a list can close a row from outside, for example after a menu item is tapped.
     */
    public void smoothClose() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        if (animator != null) {
            // Cancelling first keeps two animations from fighting over scrollX.
            animator.cancel();
        }
        // The animation always lasts 200 ms from wherever the row is now, however far it has to
        // travel.
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }
}

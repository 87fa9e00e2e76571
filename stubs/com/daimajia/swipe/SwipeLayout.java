/*
 * Swiping is horizontal only in this stub: DragEdge has just Left and Right, where the library's
 * enum also has Top and Bottom, and the vertical clamp always keeps the surface at its current
 * top.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout, not served by the registry): a row whose
 * surface view (its last child) is dragged sideways to reveal the view added for that edge (the row's
 * actions). Only the members the app calls; open() moves the surface at once, without animation.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right }

    public enum Status { Middle, Open, Close }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean clickToClose;
    private Status lastStatus = Status.Close;
    // horizontal offset of the surface: < 0 shows the right edge's view, > 0 the left edge's view
    private int offset;
    private int capturedOffset;
    private boolean dragged;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView() && !dragEdges.isEmpty();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                capturedOffset = offset;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return dragDistance(DragEdge.Left) + dragDistance(DragEdge.Right);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int min = getPaddingLeft() - dragDistance(DragEdge.Right);
                int max = getPaddingLeft() + dragDistance(DragEdge.Left);
                return Math.max(min, Math.min(max, left));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dragged = true;
                offset = left - getPaddingLeft();
                layoutDragViews();
                dispatchSwipeEvent();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener listener : swipeListeners) {
                    listener.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                if (offset == capturedOffset && clickToClose && getOpenStatus() == Status.Open) {
                    moveTo(0);
                    return;
                }
                int target = 0;
                if (offset < 0) {
                    int distance = dragDistance(DragEdge.Right);
                    boolean open = xvel < -dragHelper.getMinVelocity() || (xvel <= dragHelper.getMinVelocity() && -offset > distance / 2);
                    target = open ? -distance : 0;
                } else if (offset > 0) {
                    int distance = dragDistance(DragEdge.Left);
                    boolean open = xvel > dragHelper.getMinVelocity() || (xvel >= -dragHelper.getMinVelocity() && offset > distance / 2);
                    target = open ? distance : 0;
                }
                if (dragHelper.settleCapturedViewAt(getPaddingLeft() + target, releasedChild.getTop())) {
                    postInvalidateOnAnimation();
                }
            }
        });
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    /** Sets the view that a drag from this edge reveals; it must be a child of this layout. */
    public void addDrag(DragEdge dragEdge, View child) {
        dragEdges.put(dragEdge, child);
        requestLayout();
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public Status getOpenStatus() {
        if (offset == 0) {
            return Status.Close;
        }
        int distance = dragDistance(offset < 0 ? DragEdge.Right : DragEdge.Left);
        return Math.abs(offset) == distance ? Status.Open : Status.Middle;
    }

    /** Opens the right edge's view (else the left one's). */
    public void open() {
        if (dragEdges.containsKey(DragEdge.Right)) {
            moveTo(-dragDistance(DragEdge.Right));
        } else if (dragEdges.containsKey(DragEdge.Left)) {
            moveTo(dragDistance(DragEdge.Left));
        }
    }

    private void moveTo(int newOffset) {
        dragHelper.abort();
        offset = newOffset;
        layoutDragViews();
        dispatchSwipeEvent();
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int dragDistance(DragEdge edge) {
        View view = dragEdges.get(edge);
        return view == null ? 0 : view.getMeasuredWidth();
    }

    private void layoutDragViews() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int left = getPaddingLeft() + offset;
        surface.layout(left, surface.getTop(), left + surface.getMeasuredWidth(), surface.getTop() + surface.getMeasuredHeight());
        for (Map.Entry<DragEdge, View> entry : dragEdges.entrySet()) {
            View view = entry.getValue();
            int width = view.getMeasuredWidth();
            int viewLeft;
            if (entry.getKey() == DragEdge.Right) {
                viewLeft = showMode == ShowMode.PullOut ? surface.getRight() : getWidth() - getPaddingRight() - width;
            } else {
                viewLeft = showMode == ShowMode.PullOut ? surface.getLeft() - width : getPaddingLeft();
            }
            view.layout(viewLeft, view.getTop(), viewLeft + width, view.getTop() + view.getMeasuredHeight());
        }
    }

    private void dispatchSwipeEvent() {
        Status status = getOpenStatus();
        for (SwipeListener listener : swipeListeners) {
            if (lastStatus == Status.Close && status != Status.Close) {
                listener.onStartOpen(this);
            } else if (lastStatus == Status.Open && status != Status.Open) {
                listener.onStartClose(this);
            }
            listener.onUpdate(this, offset, 0);
            if (status == Status.Open && lastStatus != Status.Open) {
                listener.onOpen(this);
            } else if (status == Status.Close && lastStatus != Status.Close) {
                listener.onClose(this);
            }
        }
        lastStatus = status;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutDragViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEdges.isEmpty()) {
            return super.onInterceptTouchEvent(ev);
        }
        View surface = getSurfaceView();
        if (clickToClose && getOpenStatus() == Status.Open && ev.getActionMasked() == MotionEvent.ACTION_UP
                && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                && dragHelper.isViewUnder(surface, (int) ev.getX(), (int) ev.getY())) {
            dragHelper.cancel();
            moveTo(0);
            return true;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragEdges.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = false;
        }
        dragHelper.processTouchEvent(ev);
        if (dragged && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // a drag is no click
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        } else {
            super.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}

package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for com.daasuu.bl.BubbleLayout (BubbleLayout, not served by the registry): a layout drawn on a
 * speech-bubble background (rounded box with an arrow at the bottom centre) whose colour can be set.
 * Only the members the app calls.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float cornersRadius;
    private final float arrowWidth;
    private final float arrowHeight;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornersRadius = 8 * density;
        arrowWidth = 8 * density;
        arrowHeight = 8 * density;
        paint.setColor(0xFFFFFFFF);
        setWillNotDraw(false);
        // room for the arrow below the content
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrowHeight);
    }

    public BubbleLayout setBubbleColor(int bubbleColor) {
        paint.setColor(bubbleColor);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float bottom = getHeight() - arrowHeight;
        path.reset();
        path.addRoundRect(new RectF(0, 0, width, bottom), cornersRadius, cornersRadius, Path.Direction.CW);
        path.moveTo(width / 2 - arrowWidth / 2, bottom);
        path.lineTo(width / 2, getHeight());
        path.lineTo(width / 2 + arrowWidth / 2, bottom);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}

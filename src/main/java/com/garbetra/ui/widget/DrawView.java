/*
 * Records a single finger stroke both as a Path to paint and as a list of integer points. A new
 * touch-down wipes the previous outline. When the finger lifts, the path is closed back to its
 * start point. The listener then receives a copy of the points and a bitmap the size of the view
 * with the path painted on it. Strokes are 3dp wide, in the theme's C1 colour.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.garbetra.util.EDirColorTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer on which the user draws an outline with a finger. When the finger lifts, the
 * listener gets the outline's points and a bitmap of the drawing.
 */
public class DrawView extends View {

    private final List<Point> mPoints = new ArrayList<Point>();
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDrawListener mListener;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // Converts 3dp to pixels for the current screen density.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
        mPaint.setColor(EDirColorTheme.from(context, isInEditMode())
                .getColor(EDirColorTheme.Color.C1));
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mListener = listener;
    }

    /**
     * Forgets the outline drawn so far.
     */
    public void clear() {
        mPoints.clear();
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels, and the same values are used for both the
        // path and the point list.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Resets the points and the path, so each touch starts a new outline.
                clear();
                mPath.moveTo(x, y);
                mPoints.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                mPoints.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                mPoints.add(new Point(x, y));
                // Closing adds a segment back to the first point, so the outline is drawn as a
                // closed shape.
                mPath.close();
                if (mListener != null) {
                    // A copy is passed so the listener's list is unaffected when the next
                    // touch-down clears mPoints.
                    mListener.onDrawDone(new ArrayList<Point>(mPoints), drawBitmap());
                }
                break;
            default:
                // Other actions, such as a cancel, are not consumed and leave the outline and the
                // display as they are.
                return false;
        }
        invalidate();
        // Consuming ACTION_DOWN is what lets the view receive the MOVE and UP events that follow.
        return true;
    }

    private Bitmap drawBitmap() {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still gets a 1x1 bitmap. ARGB_8888 leaves everything except the stroke transparent.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(mPath, mPaint);
        return bitmap;
    }

    public interface OnDrawListener {
        void onDrawDone(List<Point> points, Bitmap drawBitmap);
    }
}

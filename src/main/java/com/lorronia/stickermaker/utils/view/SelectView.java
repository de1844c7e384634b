/*
 * A freehand selection overlay: touch strokes are drawn live as an outline over an off-screen
 * bitmap. When the finger lifts, the stroke is filled into that bitmap and a copy is kept in a
 * list. onSizeChanged creates the bitmap and its canvas, which onDraw, finishStroke and clear use,
 * so the view must be laid out first. finishStroke also calls the listener, so
 * setOnDrawingFinishedListener must be called before the first stroke ends.
 */
package com.lorronia.stickermaker.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.callbacks.PathCallback;

import java.util.ArrayList;

public class SelectView extends View {

    /**
     * The stroke in progress, replaced on each touch-down and drawn over the bitmap in onDraw.
     */
    public Path currentPath;
    private Context context;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint bitmapPaint;
    private Paint strokePaint;
    public int strokeSize;

    /**
     * The last point added to the path; continueStroke measures movement from here.
     */
    private float lastX, lastY;
    private PathCallback listener;
    /**
     * Copies of each non-empty finished stroke, in order; clear empties it.
     */
    private ArrayList<Path> completedPaths = new ArrayList<Path>();

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        currentPath = new Path();
        // densityDpi / 80, truncated: 480 dpi gives 6 px and 160 dpi gives 2 px.
        strokeSize = (int) (getResources().getDisplayMetrics().densityDpi / 80f);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.BLUE);
        strokePaint.setColor(Color.BLUE);
        strokePaint.setStrokeWidth(strokeSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(currentPath, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        if (bitmap == null) {
            // The bitmap is created only once, and a height of 0 falls back to the parent's
            // height; later size changes keep the first bitmap and only wrap it in a new Canvas.
            bitmap = Bitmap.createBitmap(w, (h > 0) ? h : ((View) getParent()).getHeight(), Bitmap.Config.ARGB_8888);
        }
        canvas = new Canvas(bitmap);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                break;
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    private void startStroke(float x, float y) {
        currentPath = new Path();
        strokePaint.setStyle(Paint.Style.STROKE);
        // Each stroke takes its colour from stroke_color, overriding the blue set in the
        // constructor.
        strokePaint.setColor(context.getResources().getColor(R.color.stroke_color));
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // A point is added only when either axis moves at least 5 px: from (100,100), (103,104) is
        // skipped but (106,101) is added, since dx is 6.
        if (dx >= 5 || dy >= 5) {
            lastX = x;
            lastY = y;

            currentPath.lineTo(lastX, lastY);
        }
    }

    private void finishStroke() {
        // A tap with no movement past the threshold leaves only a moveTo, which counts as empty,
        // so a single point is drawn and nothing is added to the list.
        if (!currentPath.isEmpty()) {
            // Fill style turns the outline into a filled region on the bitmap; the style stays
            // FILL until the next startStroke.
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(currentPath, strokePaint);
            // A copy is stored because currentPath is reset right after.
            Path fullPath = new Path(currentPath);
            completedPaths.add(fullPath);
        } else {
            canvas.drawPoint(lastX, lastY, strokePaint);
        }
        currentPath.reset();
        listener.onPathReady(currentPath);
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void clear() {
        // CLEAR mode sets every bitmap pixel to transparent; the path in progress is untouched.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!completedPaths.isEmpty()) {
            completedPaths.clear();
        }
        invalidate();
    }


    /**
     * Renders the whole view, bitmap plus current path, into a new bitmap of the view's current
     * size.
     */
    public Bitmap getDrawnBitmap() {
        Bitmap bm = Bitmap.createBitmap(
                getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        layout(getLeft(), getTop(), getRight(), getBottom());
        draw(c);
        return bm;
    }

    public ArrayList<Path> getPathsList() {
        // The live list is returned, so the caller sees later strokes, and clear empties this same
        // instance.
        return completedPaths;
    }


    public Paint getOverlayPaint() {
        // The paint itself is returned, so changes to it alter the live stroke and later fills.
        return strokePaint;
    }

    public final void setOnDrawingFinishedListener(PathCallback listener) {
        this.listener = listener;
    }
}

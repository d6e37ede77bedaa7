/*
 * Records each finger drag as a path with its own Paint and repaints all of them on every draw. A
 * touch-down starts a stroke in the colour and width that PaintActivity's static fields hold at
 * that moment. Moves and the lift extend the stroke, and undo drops the newest one. Strokes are
 * replayed into an offscreen bitmap, which init must create before the first draw. erase and
 * drawingPen only set the mode for strokes started after the call.
 */
package com.ixrelin.guides.paints;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixrelin.guides.activities.PaintActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface of PaintActivity. Each drag is one stroke in PaintActivity's current colour
 * and width; eraser strokes clear what lies under them. Strokes are drawn into a bitmap the size
 * of the screen, so that erasing shows the view's background.
 */
public class PaintView extends View {
    /**
     * Oldest first. onDraw replays them in this order, so a later eraser stroke clears only what
     * earlier strokes drew.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private boolean erasing;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the first onDraw, which uses both fields. The bitmap stays at the size
     * passed in here.
     */
    public void init(DisplayMetrics metrics) {
        bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is cleared and redrawn from scratch each time, so removing an eraser stroke
        // with undo brings back what it had cleared.
        bitmap.eraseColor(Color.TRANSPARENT);
        for (Stroke stroke : strokes) {
            bitmapCanvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new Paint for each stroke fixes its colour, width and mode at touch-down, so
                // later changes to the static fields leave finished strokes unchanged.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(PaintActivity.currentStrokeColorPaint);
                paint.setStrokeWidth(PaintActivity.currentStrokeWidthPaint);
                if (erasing) {
                    // CLEAR turns the pixels it covers transparent in the offscreen bitmap, so the
                    // view's background shows through there.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                Stroke stroke = new Stroke(paint);
                stroke.path.moveTo(x, y);
                strokes.add(stroke);
                PaintActivity.sketched = true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each event adds one straight segment to the newest stroke, from its last point
                // to this event's position.
                strokes.get(strokes.size() - 1).path.lineTo(x, y);
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void erase() {
        erasing = true;
    }

    public void drawingPen() {
        erasing = false;
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }
}

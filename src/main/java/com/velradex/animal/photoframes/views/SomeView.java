package com.velradex.animal.photoframes.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.animal.photoframes.activity.CroppingActivity;
import com.velradex.animal.photoframes.model.PointPath;

import java.util.ArrayList;

/**
 * The cut-out view of CroppingActivity. It shows CroppingActivity.croppedBitmap at its own size
 * and lets the finger draw the outline to cut. Each stroke (finger down to up) is one PointPath;
 * its points are placed at the finger shifted by CroppingActivity.horizontalOffset and
 * verticalOffset, so the outline is not hidden under the finger. points holds the points of all
 * strokes in drawing order, in croppedBitmap coordinates. undo takes back the last stroke, redo
 * puts it back, reset clears everything.
 */
public class SomeView extends View {

    public static ArrayList<Point> points = new ArrayList<Point>();
    // The buffer the image and outline are drawn into before they go to the screen.
    public static Bitmap bitmap;

    private ArrayList<PointPath> paths = new ArrayList<PointPath>();
    private ArrayList<PointPath> undonePaths = new ArrayList<PointPath>();
    private PointPath currentPath;
    private Paint outlinePaint, markerPaint;
    // The last finger position; the marker shows where a point would go from there.
    private float touchX, touchY;
    private boolean touched = false;

    public SomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3);
        markerPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The activities recycle the static buffer when they close, so a fresh one is made when
        // it is gone or no longer matches the view size.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // A canvas on the static buffer as it is now: another instance may have replaced it.
        Canvas bufferCanvas = new Canvas(bitmap);
        bitmap.eraseColor(Color.TRANSPARENT);
        if (CroppingActivity.croppedBitmap != null) {
            bufferCanvas.drawBitmap(CroppingActivity.croppedBitmap, 0, 0, null);
        }
        for (PointPath path : paths) {
            bufferCanvas.drawPath(path, outlinePaint);
        }
        if (touched) {
            bufferCanvas.drawCircle(touchX + CroppingActivity.horizontalOffset, touchY + CroppingActivity.verticalOffset, 15, markerPaint);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        touched = true;
        float x = touchX + CroppingActivity.horizontalOffset;
        float y = touchY + CroppingActivity.verticalOffset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new PointPath();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                // A new stroke ends what redo could bring back.
                undonePaths.clear();
                points.add(lastPoint(currentPath));
                enableButton(CroppingActivity.undoButton);
                enableButton(CroppingActivity.resetButton);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    points.add(lastPoint(currentPath));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Clears the outline, the undo history and the marker.
     */
    public void reset() {
        paths.clear();
        undonePaths.clear();
        points.clear();
        currentPath = null;
        touched = false;
        invalidate();
    }

    /**
     * Removes the last stroke; redo can bring it back.
     */
    public void undo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            currentPath = null;
            rebuildPoints();
            invalidate();
        }
    }

    /**
     * Puts back the stroke the last undo removed.
     */
    public void redo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            rebuildPoints();
            enableButton(CroppingActivity.undoButton);
            enableButton(CroppingActivity.resetButton);
            invalidate();
        }
    }

    private Point lastPoint(PointPath path) {
        return path.getPoints().get(path.getPoints().size() - 1);
    }

    private void rebuildPoints() {
        points.clear();
        for (PointPath path : paths) {
            points.addAll(path.getPoints());
        }
    }

    // Undoes CroppingActivity.disableActionButtons for one button.
    private void enableButton(View button) {
        if (button != null) {
            button.setAlpha(1f);
            button.setClickable(true);
        }
    }
}

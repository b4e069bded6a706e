package com.velradex.animal.photoframes.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * One photo cut-out or sticker on the collage canvas. The view fills the canvas and draws its
 * image through a Matrix (place, scale, rotation). In edit mode it draws a border and three
 * controls at the image's corners: delete (red, top-left), flip (green, top-right) and
 * scale/rotate (blue, bottom-right). Touches outside the image and its controls are not taken,
 * so they reach the views below.
 */
public class StickerView extends View {

    /**
     * Set by MainActivity: true after the sticker picker returns, false when a photo is added or
     * the feather panel opens. The view does not read it.
     */
    public static boolean stickerMode;
    /**
     * True while a drag on an image is under way; a touch down on an image sets it and the touch
     * up clears it. MainActivity clears it when the feather panel opens, which ends a drag.
     */
    public static boolean moveEnabled;

    /** The photo's outline in sourceBitmap coordinates (MainActivity's feather and project data). */
    public ArrayList<Point> points = new ArrayList<Point>();
    public int featherRadius;
    /** The saved cut-out's file under .crop, or null when not saved yet. */
    public String imagePath;
    /** The uncut source of a photo; croppedBitmap is the cut-out shown, the same size. */
    public Bitmap sourceBitmap, croppedBitmap;

    private static final int NONE = 0, DRAG = 1, SCALE = 2;

    private boolean isSticker, flipped, inEdit, placed;
    private StickerListener listener;

    private Matrix matrix = new Matrix();
    private Matrix startMatrix = new Matrix();
    private int mode = NONE;
    private float lastX, lastY, startDistance, startAngle;

    private float controlRadius;
    private Paint bitmapPaint, borderPaint, controlPaint, markPaint;

    public StickerView(Context context, boolean isSticker) {
        super(context);
        this.isSticker = isSticker;
        float density = getResources().getDisplayMetrics().density;
        controlRadius = 16 * density;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    public interface StickerListener {
        /** A touch on this view's image: make it the selected one. */
        void onSelect(StickerView sticker);

        /** The delete control was hit: the listener takes the view off the canvas. */
        void onRemove();

        /** Whether the feather panel is showing; while it is, a touch here only hides it. */
        boolean isPanelVisible();

        void onHidePanel();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    public boolean isSticker() {
        return isSticker;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Only records the state: a stored flip is already in the saved cut-out that setMyImage gets.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOriginal(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Shows the cut-out centred and scaled to fit half the view's width and height; placed once
     * the view has a size.
     */
    public void setMyImage(Bitmap bitmap) {
        croppedBitmap = bitmap;
        placed = false;
        if (getWidth() > 0 && getHeight() > 0) {
            placeImage();
        }
        invalidate();
    }

    public void setImageResource(int resId) {
        setMyImage(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * Replaces the shown cut-out (a feathered one) and keeps its place, scale and rotation.
     */
    public void setCropped(Bitmap bitmap) {
        croppedBitmap = bitmap;
        invalidate();
    }

    private void placeImage() {
        float w = croppedBitmap.getWidth(), h = croppedBitmap.getHeight();
        float scale = Math.min(getWidth() / 2f / w, getHeight() / 2f / h);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && croppedBitmap != null && w > 0 && h > 0) {
            placeImage();
        }
    }

    /** The image's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = croppedBitmap.getWidth(), h = croppedBitmap.getHeight();
        float[] c = { 0, 0, w, 0, w, h, 0, h };
        matrix.mapPoints(c);
        return c;
    }

    private float[] center() {
        float[] c = { croppedBitmap.getWidth() / 2f, croppedBitmap.getHeight() / 2f };
        matrix.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (croppedBitmap == null) {
            return;
        }
        canvas.drawBitmap(croppedBitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
        }
        float r = controlRadius, m = r / 2;
        // delete: a red circle with an X
        controlPaint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], r, controlPaint);
        canvas.drawLine(c[0] - m, c[1] - m, c[0] + m, c[1] + m, markPaint);
        canvas.drawLine(c[0] - m, c[1] + m, c[0] + m, c[1] - m, markPaint);
        // flip: a green circle with a vertical bar
        controlPaint.setColor(Color.GREEN);
        canvas.drawCircle(c[2], c[3], r, controlPaint);
        canvas.drawLine(c[2], c[3] - m, c[2], c[3] + m, markPaint);
        // scale and rotate: a blue circle with a dot
        controlPaint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], r, controlPaint);
        canvas.drawCircle(c[4], c[5], m / 2, markPaint);
    }

    private boolean onControl(float[] c, int corner, float x, float y) {
        return Math.hypot(x - c[2 * corner], y - c[2 * corner + 1]) <= controlRadius;
    }

    private boolean onImage(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = { x, y };
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= croppedBitmap.getWidth() && p[1] <= croppedBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (croppedBitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mode = NONE;
            float[] c = corners();
            boolean control = inEdit && (onControl(c, 0, x, y) || onControl(c, 1, x, y) || onControl(c, 2, x, y));
            if (!control && !onImage(x, y)) {
                return false;
            }
            // While the feather panel shows, a touch only hides it (a photo's listener does).
            if (listener != null && listener.isPanelVisible()) {
                listener.onHidePanel();
                return true;
            }
            if (inEdit && onControl(c, 0, x, y)) {
                if (listener != null) {
                    listener.onRemove();
                }
            } else if (inEdit && onControl(c, 1, x, y)) {
                flip();
            } else if (inEdit && onControl(c, 2, x, y)) {
                float[] o = center();
                startMatrix.set(matrix);
                startDistance = (float) Math.hypot(x - o[0], y - o[1]);
                startAngle = (float) Math.toDegrees(Math.atan2(y - o[1], x - o[0]));
                mode = SCALE;
            } else {
                if (listener != null) {
                    listener.onSelect(this);
                }
                lastX = x;
                lastY = y;
                moveEnabled = true;
                mode = DRAG;
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG && moveEnabled) {
                matrix.postTranslate(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
            } else if (mode == SCALE) {
                matrix.set(startMatrix);
                float[] o = center();
                float scale = (float) Math.hypot(x - o[0], y - o[1]) / startDistance;
                float angle = (float) Math.toDegrees(Math.atan2(y - o[1], x - o[0]));
                matrix.postScale(scale, scale, o[0], o[1]);
                matrix.postRotate(angle - startAngle, o[0], o[1]);
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mode = NONE;
            moveEnabled = false;
            return true;
        }
        return true;
    }

    /** Mirrors the shown cut-out in place; MainActivity's feather mirrors the source to match. */
    private void flip() {
        Matrix m = new Matrix();
        m.postScale(-1, 1);
        croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), m, true);
        flipped = !flipped;
        invalidate();
    }
}

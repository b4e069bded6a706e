package com.velradex.animal.photoframes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a faint ring with an arc over it from the top, clockwise, covering
 * progress / max of the circle. The radius is that of the ring's rounded line ends (half its
 * thickness), in dp. The setters may be called from any thread.
 */
public class CircleProgressBar extends View {

	private volatile float radius = 4;
	private volatile int max = 100;
	private volatile int progress = 0;

	private Paint ringPaint, arcPaint;
	private RectF oval = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0x55FFFFFF);
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(Color.WHITE);
	}

	public void setRadius(float radius) {
		this.radius = radius;
		postInvalidate();
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = 2 * radius * getResources().getDisplayMetrics().density;
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);

		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		float inset = stroke / 2;
		oval.set(left + inset, top + inset, left + size - inset, top + size - inset);

		canvas.drawOval(oval, ringPaint);
		int max = this.max;
		if (max > 0) {
			canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);
		}
	}
}

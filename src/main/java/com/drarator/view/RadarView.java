package com.drarator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Radar shown while searching: three rings, a line that turns while searching, and one dot for
 * each device found.
 */
public class RadarView extends View {

    /**
     * Degrees turned per frame and the frame interval, about one turn in three seconds.
     */
    private static final int STEP_DEGREES = 6;
    private static final long FRAME_MILLIS = 50;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Each point as {angle in degrees, distance as a share of the radius}.
     */
    private final List<float[]> points = new ArrayList<>();
    private boolean searching;
    private int angle;

    private final Runnable sweepRunnable = new Runnable() {
        @Override
        public void run() {
            angle = (angle + STEP_DEGREES) % 360;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(Color.parseColor("#3F8FD2"));
        sweepPaint.setStrokeWidth(4);
        sweepPaint.setColor(Color.parseColor("#3F8FD2"));
        pointPaint.setColor(Color.parseColor("#FF8A00"));
    }

    /**
     * Starts or stops the turning line.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
        removeCallbacks(sweepRunnable);
        if (searching) {
            post(sweepRunnable);
        }
        invalidate();
    }

    /**
     * Adds one dot at a random place inside the outer ring.
     */
    public void addPoint() {
        points.add(new float[]{random.nextInt(360), 0.2f + random.nextFloat() * 0.7f});
        invalidate();
    }

    public void Point_clean() {
        points.clear();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(sweepRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, ringPaint);
        }
        if (searching) {
            double rad = Math.toRadians(angle);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)),
                    cy + (float) (radius * Math.sin(rad)), sweepPaint);
        }
        float dotRadius = Math.max(radius / 25, 4);
        for (float[] point : points) {
            double rad = Math.toRadians(point[0]);
            canvas.drawCircle(cx + (float) (radius * point[1] * Math.cos(rad)),
                    cy + (float) (radius * point[1] * Math.sin(rad)), dotRadius, pointPaint);
        }
    }
}

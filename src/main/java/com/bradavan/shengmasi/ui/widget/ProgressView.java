/*
 * A text view that draws a ring behind its own text: a grey full circle, then a coloured arc that
 * starts at twelve o'clock and sweeps clockwise in proportion to progress. setProgress stores the
 * value, writes it as rounded percent text and requests a redraw. Until setProgress is first
 * called, the ring is drawn full and the text is whatever was set elsewhere.
 */
package com.bradavan.shengmasi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 滤网剩余寿命：圆环按剩余百分比（0–100）画出，中间显示数字，例如 "56%"
 */
public class ProgressView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress = 100;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(36);
        setTextColor(Color.parseColor("#1E88E5"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Uses Math.round, so 55.5 shows "56%".
        setText(Math.round(progress) + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a sixteenth of the width, and the arc box is inset by one stroke; a view
        // 320 px wide gives a stroke of 20 and a box from 20 to 300.
        float stroke = getWidth() / 16f;
        paint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(rect, 0, 360, false, paint);
        // 剩余不足 5% 时圆环变红
        paint.setColor(Color.parseColor(progress <= 5 ? "#E53935" : "#1E88E5"));
        // The sweep is 360 * progress / 100, so 56 gives 201.6 degrees.
        canvas.drawArc(rect, -90, 360 * progress / 100, false, paint);
        // The text is drawn last, so it sits over the ring.
        super.onDraw(canvas);
    }
}

// Stands in for WheelView's com.wx.wheelview.widget.WheelView (library not served): a drawn vertical wheel
// showing wheelSize rows, the middle one selected; drag, fling or tap a row to select it.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class WheelView extends View {
    // Only Holo exists in this stub; the library's Skin also has Common and None.
    public enum Skin { Holo }

    public static class WheelViewStyle {
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        /** In sp. */
        public int selectedTextSize = 16;
        public int holoBorderColor = Color.LTGRAY;
        /** In px. */
        public int holoBorderWidth = 1;
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object item);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop, minFling;
    private ArrayWheelAdapter adapter;
    private WheelViewStyle style = new WheelViewStyle();
    private boolean holo;
    private String extraText;
    private int extraColor, extraSize, extraMargin;
    private int wheelSize = 3;
    private int selected;
    /** The position at the middle row, fractional while dragging or flinging. */
    private float pos;
    private float downY, lastY;
    private VelocityTracker tracker;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSkin(Skin skin) {
        holo = skin == Skin.Holo;
        invalidate();
    }

    public void setWheelData(List data) {
        adapter.setData(data);
        selected = clamp(selected);
        pos = selected;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        invalidate();
    }

    /** Text drawn beside the middle row: textSize in px, margin in px right of the centre. */
    public void setExtraText(String text, int textColor, int textSize, int margin) {
        extraText = text;
        extraColor = textColor;
        extraSize = textSize;
        extraMargin = margin;
        invalidate();
    }

    /** Rows shown, odd. */
    public void setWheelSize(int wheelSize) {
        // An even or non-positive size is kept as given in this stub, while the library's
        // setWheelSize throws for an even size.
        this.wheelSize = wheelSize;
        requestLayout();
    }

    /** Selects position; the listener hears of it from the main looper. A position outside the data changes nothing. */
    public void setSelection(int position) {
        if (position < 0 || position >= count()) return;
        scroller.forceFinished(true);
        selected = position;
        pos = selected;
        invalidate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onItemSelected(selected, adapter.getItem(selected));
        });
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(count() - 1, position));
    }

    private float rowHeight() {
        return getHeight() / (float) wheelSize;
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    private void settle(int position) {
        position = clamp(position);
        pos = position;
        invalidate();
        if (position != selected) {
            selected = position;
            if (listener != null) listener.onItemSelected(selected, adapter.getItem(selected));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int row = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(row * wheelSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = rowHeight(), top = wheelSize / 2 * h, x = getWidth() / 2f;
        for (int i = 0; i < count(); i++) {
            float y = top + (i - pos) * h;
            if (y + h < 0 || y > getHeight()) continue;
            boolean sel = i == Math.round(pos);
            paint.setColor(sel ? style.selectedTextColor : style.textColor);
            paint.setTextSize(sel ? sp(style.selectedTextSize) : sp(16));
            canvas.drawText(String.valueOf(adapter.getItem(i)), x, y + h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
        if (holo) {
            paint.setColor(style.holoBorderColor);
            paint.setStrokeWidth(style.holoBorderWidth);
            canvas.drawLine(0, top, getWidth(), top, paint);
            canvas.drawLine(0, top + h, getWidth(), top + h, paint);
        }
        if (extraText != null) {
            paint.setColor(extraColor);
            paint.setTextSize(extraSize);
            canvas.drawText(extraText, x + extraMargin, top + h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (count() == 0) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(e);
        float h = rowHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = e.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                pos = Math.max(0, Math.min(count() - 1, pos + (lastY - e.getY()) / h));
                lastY = e.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                float v = tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(e.getY() - downY) < touchSlop) {
                    settle(Math.round(pos) + (int) Math.floor(e.getY() / h) - wheelSize / 2);
                } else if (Math.abs(v) > minFling) {
                    scroller.fling(0, (int) (pos * h), 0, (int) -v, 0, 0, 0, (int) ((count() - 1) * h));
                    postInvalidateOnAnimation();
                } else {
                    settle(Math.round(pos));
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            pos = scroller.getCurrY() / rowHeight();
            if (scroller.isFinished()) settle(Math.round(pos));
            else postInvalidateOnAnimation();
        }
    }
}

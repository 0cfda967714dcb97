/*
 * A touch-driven horizontal slider that stores its position as a fraction of its width.
 * onTouchEvent turns the touch's x into that fraction, stores it through setPosition and only then
 * tells the listener. onDraw places the knob from the stored fraction.
 */
package com.lantaza.android.uSqueezLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider with a position from 0 to 1. A touch moves it and tells the listener;
 * setPosition moves it without telling.
 */
public class Slider extends View {
    public interface SliderPositionListener {
        void onPositionChange(double value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderPositionListener listener;
    private double position;

    public Slider(Context context) {
        super(context);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPositionListener(SliderPositionListener listener) {
        this.listener = listener;
    }

    public void setPosition(double value) {
        // Clamps to [0, 1]: a touch at x = -20 stores 0, and one past the right edge stores 1.
        position = Math.min(Math.max(value, 0), 1);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is 0 and the division below would give no usable fraction, so
        // the touch is not consumed.
        if (getWidth() == 0)
            return false;
        // Example: x = 150 on a 300-pixel view gives 0.5.
        setPosition(event.getX() / getWidth());
        if (listener != null)
            listener.onPositionChange(position);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, y - 2, getWidth(), y + 2, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits at position times width, and its radius is a third of the height.
        canvas.drawCircle((float) (position * getWidth()), y, getHeight() / 3f, paint);
    }
}

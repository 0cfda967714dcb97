/*
 * Keeps an integer duration clamped to the range min to max and mirrors it on a Slider and a
 * TextView taken from a view group. attachToView must run before setDuration, because setDuration
 * writes to the slider field that attachToView fills in.
 */
package com.lantaza.android.uSqueezLibrary;

import android.view.ViewGroup;
import android.widget.TextView;

public class DurationController implements Slider.SliderPositionListener {
    private final int min;
    private final int max;
    private int duration;

    private Slider slider;
    private TextView valueLabel;

    public DurationController(int min, int max, int initialDuration){
        this.min = min;
        this.max = max;
        this.duration = Math.min(Math.max(initialDuration, min), max);
    }

    public void attachToView(ViewGroup view) {
        this.valueLabel = (TextView) view.getChildAt(2);

        this.slider = (Slider) view.getChildAt(1);
        this.slider.setPositionListener(this);
        setDuration(this.duration);
    }

    @Override
    public void onPositionChange(double value) {
        // Maps the slider position linearly onto the range and truncates it, so with min 1, max 15
        // and position 0.5 the duration is 1 + (int) 7.0 = 8.
        this.duration = min + (int) ((max - min) * value);
        this.valueLabel.setText(String.valueOf(this.duration));
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = Math.min(Math.max(duration, min), max);

        // Inverse of the mapping in onPositionChange, so with min 1 and max 15 a duration of 8
        // becomes position 7/14 = 0.5.
        double value = (double) (this.duration - min) / (double) (max - min);

        this.slider.setPosition(value);
    }

}

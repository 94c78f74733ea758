package com.pelvavik.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slide to act: the thumb dragged to the end calls the listener's onSlide and stays there until
 * reset(); let go before the end, it goes back to the start.
 */
public class SlideView extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private SlideListener slideListener;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getProgress() < getMax()) {
            reset();
        } else if (slideListener != null) {
            slideListener.onSlide();
        }
    }

    public interface SlideListener {
        void onSlide();
    }
}

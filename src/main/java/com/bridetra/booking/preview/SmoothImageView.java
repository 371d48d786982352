package com.bridetra.booking.preview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that can open with a short zoom-in; isAnimatorRunning tells whether it runs. */
public class SmoothImageView extends ImageView {
    private ValueAnimator animator;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Grows the image from half size to full size. */
    public void transformIn() {
        // Each call builds a new animator and keeps only the latest, so isAnimatorRunning reports
        // on that one.
        animator = ValueAnimator.ofFloat(0.5f, 1f).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // The value runs from 0.5 to 1 over 300 ms and goes to both axes, so the aspect
                // ratio holds.
                float v = (Float) a.getAnimatedValue();
                setScaleX(v);
                setScaleY(v);
            }
        });
        animator.start();
    }

    /**
     * False before the first transformIn as well as after the zoom ends.
     */
    public boolean isAnimatorRunning() {
        return animator != null && animator.isRunning();
    }
}

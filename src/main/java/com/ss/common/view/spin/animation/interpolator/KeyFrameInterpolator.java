/*
 * Eases animation progress separately inside each key-frame segment, so every segment between
 * consecutive fractions gets the full base curve while its endpoints stay fixed. The factory
 * methods pick an ease-in-out or cubic path curve and set the boundaries.
 */
package com.ss.common.view.spin.animation.interpolator;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

public class KeyFrameInterpolator implements Interpolator {
    /**
     * Segment boundaries, expected in ascending order; with fewer than two entries the base curve
     * covers the whole input.
     */
    private float[] fractions;

    private TimeInterpolator interpolator;

    public static KeyFrameInterpolator easeInOut(float... fractions) {
        KeyFrameInterpolator interpolator = new KeyFrameInterpolator(Ease.inOut());
        interpolator.setFractions(fractions);
        return interpolator;
    }

    public static KeyFrameInterpolator pathInterpolator(float controlX1, float controlY1,
                                                        float controlX2, float controlY2,
                                                        float... fractions) {
        KeyFrameInterpolator interpolator = new KeyFrameInterpolator(
                PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2));
        interpolator.setFractions(fractions);
        return interpolator;
    }

    public KeyFrameInterpolator(TimeInterpolator interpolator, float... fractions) {
        this.interpolator = interpolator;
        this.fractions = fractions;
    }

    public void setFractions(float... fractions) {
        this.fractions = fractions;
    }

    @Override
    public synchronized float getInterpolation(float input) {
        if (fractions.length > 1) {
            for (int i = 0; i < fractions.length - 1; i++) {
                float from = fractions[i], to = fractions[i + 1];
                float dis = to - from;
                if (input >= from && input <= to) {
                    // For example, with fractions {0, 0.5, 1} an input of 0.75 maps to 0.5 for the
                    // base curve, and the result is scaled back into 0.5–1. An input on a shared
                    // boundary goes to the earlier segment.
                    return from + interpolator.getInterpolation((input - from) / dis) * dis;
                }
            }
        }

        // Reached when the input lies outside every segment or there are too few fractions.
        return interpolator.getInterpolation(input);
    }
}

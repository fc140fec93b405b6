package com.ss.common.view.spin.animation.interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

// cubic Bezier easing from (0,0) to (1,1) with the two control points given
public class PathInterpolatorCompat {

    public static Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
        return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }
}

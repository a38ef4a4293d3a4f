/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Easing curves for chart animations.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }

    public static TimeInterpolator getEasingFunctionFromOption(EasingOption easing) {
        switch (easing) {
            case EaseInOutQuart:
            default:
                return new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        float t = input * 2f;
                        if (t < 1f) {
                            return 0.5f * t * t * t * t;
                        }
                        t -= 2f;
                        return -0.5f * (t * t * t * t - 2f);
                    }
                };
        }
    }
}

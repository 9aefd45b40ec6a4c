/*
 * Maps progress t to 6t²−6t+1: 1 at both ends, −0.5 at the midpoint.
 */
package com.zalrino.books.util;

import android.view.animation.Interpolator;

public class MyInterprolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 6.0f * input * input - 6.0f * input + 1.0f;
    }
}

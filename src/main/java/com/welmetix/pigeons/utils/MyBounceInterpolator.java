/*
 * Supplies an Interpolator whose output swings around 1 with shrinking swings.
 */
package com.welmetix.pigeons.utils;

import android.view.animation.Interpolator;

/**
 * A damped bounce: starts at 0 and settles at 1.
 */
public class MyBounceInterpolator implements Interpolator {
    private final double mAmplitude;
    private final double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this gives -1*e^0*cos(0)+1 = 0; a larger amplitude slows the decay, and a
        // larger frequency adds swings.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}

/*
 * Builds a 4x5 color-matrix filter that rotates hue by an angle in degrees, using luminance
 * weights so brightness stays roughly constant.
 */
package com.welmetix.pigeons.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorFilterGenerator {

    /**
     * Luminance weights of red, green and blue that sum to 1, so a 0-degree turn (cos 1, sin 0)
     * reduces the matrix to the identity.
     */
    private static final float lumR = 0.213f, lumG = 0.715f, lumB = 0.072f;

    /**
     * Turns the hue by the given degrees, keeping the luminance (the hue-rotate matrix).
     */
    public static ColorFilter adjustHue(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float[] matrix = {
                lumR + cos * (1 - lumR) - sin * lumR, lumG - cos * lumG - sin * lumG, lumB - cos * lumB + sin * (1 - lumB), 0, 0,
                lumR - cos * lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB - cos * lumB - sin * 0.283f, 0, 0,
                lumR - cos * lumR - sin * (1 - lumR), lumG - cos * lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0};
        return new ColorMatrixColorFilter(matrix);
    }
}

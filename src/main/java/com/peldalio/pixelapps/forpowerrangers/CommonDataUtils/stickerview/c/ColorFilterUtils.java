package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.c;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjustment tabs. Each takes a signed amount (-100..100 from the seek bar)
 * and is the identity at 0; the effect grows with the amount, and a negative amount works the other way.
 */
public class ColorFilterUtils {

    /** Adds the value (in 0..255 colour units) to red, green and blue. */
    public static ColorMatrixColorFilter adjustBrightness(int value) {
        // The value sits in the offset column, so it is added after the multiply: 50 lifts every
        // channel by 50 of 255, and results clamp at 0 and 255.
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** Stretches colours away from mid grey by 1 + value/100 (value -100 gives flat grey). */
    public static ColorMatrixColorFilter adjustContrast(int value) {
        // The offset keeps 128 fixed: value 50 gives scale 1.5 and offset -64, and 128 × 1.5 - 64
        // = 128.
        float scale = 1 + value / 100f, offset = 128 * (1 - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** Saturation 1 + value/100 (value -100 gives greyscale, 100 doubles it). */
    public static ColorMatrixColorFilter adjustSaturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + value / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Multiplies the light by 2^(value/100): value 100 is one stop brighter, -100 one stop darker. */
    public static ColorMatrixColorFilter adjustExposure(float value) {
        ColorMatrix matrix = new ColorMatrix();
        // Value 50 gives a gain of about 1.41, half a stop.
        float gain = (float) Math.pow(2, value / 100f);
        matrix.setScale(gain, gain, gain, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Rotates the hue by value * 1.8 degrees (so -100..100 spans the whole circle), keeping luminance. */
    public static ColorMatrixColorFilter adjustHue(float value) {
        // Value 100 gives 180 degrees, so -100 and 100 land on the same opposite hue.
        double angle = Math.toRadians(value * 1.8f);
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        // These are the luminance weights of red, green and blue, and they sum to 1.
        float r = 0.213f, g = 0.715f, b = 0.072f;
        return new ColorMatrixColorFilter(new float[]{
                r + c * (1 - r) - s * r, g - c * g - s * g, b - c * b + s * (1 - b), 0, 0,
                r - c * r + s * 0.143f, g + c * (1 - g) + s * 0.140f, b - c * b - s * 0.283f, 0, 0,
                r - c * r - s * (1 - r), g - c * g + s * g, b + c * (1 - b) + s * b, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Tints by the colour: each channel is multiplied by that colour's channel / 255, so white is neutral. */
    public static ColorMatrixColorFilter adjustTemperature(int red, int green, int blue) {
        ColorMatrix matrix = new ColorMatrix();
        // Channels can only be cut, never raised: the colour 255,160,64 keeps red whole and cuts
        // blue to about a quarter.
        matrix.setScale(red / 255f, green / 255f, blue / 255f, 1);
        return new ColorMatrixColorFilter(matrix);
    }
}

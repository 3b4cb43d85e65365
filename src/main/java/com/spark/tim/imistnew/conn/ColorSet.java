package com.spark.tim.imistnew.conn;

/**
 * Description: Set LED RGB Color, Light LED
 */
public class ColorSet {
    private int red, green, blue;

    /**
     * Get color by 'progress'
     * @param progress position on the color wheel, 0..100
     * @param isTo255 if true the channel values are scaled to 0..250, otherwise they are returned as computed
     */
    public ColorSet(int progress, boolean isTo255) {
        setRGB(progress, isTo255);
    }

    /**
     * Maps the progress to one of six color segments and sets red, green and blue.
     *@param curProgress position on the color wheel, 0..100
     *@param isTo255 if true the channel values are scaled to 0..250, otherwise they are returned as computed
     */
    private void setRGB(int curProgress, boolean isTo255) {
        // Six segments of 16 to 18 steps each. In each, one channel is held at full, one at zero,
        // and one ramps by 6 per step. At progress 17 the ramp reaches 102, which scales to 255.
        // Progress of 101 or more matches no branch, so all channels stay 0.
        if (curProgress < 18) {
            red = changeToFf(100, isTo255);
            green = changeToFf(curProgress * 6, isTo255);
            blue = 0;
        } else if (curProgress < 34) {
            red = changeToFf((34 - curProgress) * 6, isTo255);
            green = changeToFf(100, isTo255);
            blue = 0;
        } else if (curProgress < 52) {
            red = 0;
            green = changeToFf(100, isTo255);
            blue = changeToFf((curProgress - 34 ) * 6, isTo255);
        } else if (curProgress < 68) {
            red = 0;
            green = changeToFf((68 - curProgress ) * 6, isTo255);
            blue = changeToFf(100, isTo255);
        } else if (curProgress < 85) {
            red = changeToFf((curProgress - 68) * 6, isTo255);
            green = 0;
            blue = changeToFf(100, isTo255);

        } else if (curProgress < 101) {
            red = changeToFf(100, isTo255);
            green = 0;
            blue = changeToFf((100 - curProgress ) * 6, isTo255);
        }
    }

    /**
     * Scales a percentage value to the 0..250 range when requested.
     * @param curValue value in percent
     * @param isTo255 if true the value is scaled, otherwise it is returned unchanged
     * @return the scaled or unchanged value
     */
    private int changeToFf(int curValue, boolean isTo255) {
        // The result is truncated, not rounded: 60 gives (int)(0.6 * 250) = 150, and 102 gives
        // 255.
        return isTo255 ? (int)(curValue/100.0*250.0) : curValue;
    }

    public int getRed() {
        return red;
    }
    public int  getGreen() {
        return green;
    }
    public int  getBlue() {
        return blue;
    }
}

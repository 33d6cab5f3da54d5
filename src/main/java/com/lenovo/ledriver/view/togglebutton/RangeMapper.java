package com.lenovo.ledriver.view.togglebutton;

/**
 * Utility class to map values to a new range
 */
public class RangeMapper {

    /**
     * Maps linearly from one range to another, e.g. 5 in [0,10] to [100,200] gives 150. Values
     * outside the source range are not clamped, and equal currentMin and currentMax divide by
     * zero.
     */
    public static double mapRange(double value, double currentMin, double currentMax, double newMin, double newMax) {
        return (value - currentMin) / (currentMax - currentMin) * (newMax - newMin) + newMin;
    }
}

package com.selverel.math;

import android.util.Log;

/**
 * 
 * Helper functions for dealing with numbers and math. Anything useful that uses numbers goes here.
 * 
 */
public class NumberUtils {
    public static final String TAG = NumberUtils.class.getSimpleName();
    public static final double GOLDEN_RATIO = (1 + Math.sqrt(5)) / 2.0f;
    public static final double RADIAN_TO_DEGREE = 180f / Math.PI;

    public static boolean isFinite(float x) {
        return !(Float.isInfinite(x) || Float.isNaN(x));
    }

    public static boolean isFinite(double x) {
        return !(Double.isInfinite(x) || Double.isNaN(x));
    }

    public static boolean isFinite(double... x) {
        final int N = x.length;
        boolean result = true;
        for (int i = 0; i < N; i++) {
            if (!isFinite(x[i])) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static int clamp(int v, int min, int max) {
        if (min == max) {
            v = min;
        } else {
            if (min > max) {
                Log.e(TAG, "min > max");
                int tmp = min;
                min = max;
                max = tmp;
            }
            if (v < min)
                v = min;
            else if (v > max)
                v = max;
        }
        return v;
    }

    public static float clamp(float value, float max, float min) {
        if (min == max) {
            value = min;
        } else {
            if (min > max) {
                Log.w(TAG, "min > max");
                float temp = max;
                max = min;
                min = temp;
            }
            if (value > max)
                value = max;
            if (value < min)
                value = min;
        }
        return value;
    }

    public static double clamp(double value, double max, double min) {
        if (min == max) {
            value = min;
        } else {
            if (min > max) {
                Log.e(TAG, "min > max");
                double temp = max;
                max = min;
                min = temp;
            }
            if (value > max)
                value = max;
            if (value < min)
                value = min;
        }
        return value;
    }

    /**
     * Converts each element in an int[] defined by (start, count) to float, and
     * returns them in a new float[] array.
     */
    public static float[] convertIntToFloat( int[] nums, int start, int length ) {
        float[] floats = new float[length];
        for (int i=0; i<length; i++) {
            floats[i] = (float) nums[ i+start ];
        }
        return floats;
    }

    /**
     * Determines if a string is an integer or not
     *
     * @param str
     * @return whether or not the string is an int
     */
    public static boolean isInteger(String str) {
        boolean result = false;

        if (str != null && str.length() != 0) {
            try {
                Integer.parseInt(str);
                result = true;
            } catch (NumberFormatException ex) {
                // Not an int; result stays false
            }
        }

        return result;
    }

    /**
     * measures similarity of a group of numbers 
     * @param nums the numbers
     * @return 0 = all the same, more is more different
     */
    public static double similarity(double...nums) {
        double avg = 0, sq = 0;
        int N = nums.length;
        
        for (double x : nums)
            avg += x;
        avg /= N;
        
        for (double x : nums) {
            double dx = x - avg;
            sq += dx*dx;
        }
        
        return Math.sqrt(sq/N)/avg;
    }

    public static boolean isPowerOf(int base, double value) {
        double exp = Math.log( value ) / Math.log(base);
        double check = Math.pow( base, Math.round(exp ) );
        return check == value;
    }

    public static boolean isEqual(double a, double b, double error) {
        double diff = Math.abs(a-b);

        return diff <= error;
    }
}

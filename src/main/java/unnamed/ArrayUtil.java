package unnamed;

import java.util.Random;

/**
 * Small static helpers: array maximum, random numbers, powers, rectangle tests, zero-padding and
 * number formatting, and the account-name character check.
 */
public final class ArrayUtil {
    /**
     * One shared generator, so repeated calls continue one sequence.
     */
    private static final Random random = new Random();

    private ArrayUtil() {
    }

    /** The largest value of the array (0 for an empty one). */
    public static int max(int[] values) {
        int max = 0;
        for (int i = 0; i < values.length; i++) {
            // Taking the first element whatever its sign keeps all-negative arrays right: {-5, -2}
            // gives -2. Only an empty array falls back to 0.
            if (i == 0 || values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }

    /** A random number from min up to, but not including, max. */
    public static int randomInt(int min, int max) {
        // An empty or reversed range yields min rather than failing.
        if (max <= min) {
            return min;
        }
        // The unsigned shift clears the sign bit, so the modulo is never negative; the result is
        // in [min, max).
        return min + (random.nextInt() >>> 1) % (max - min);
    }

    public static int randomIndex(int min, int max) {
        return randomInt(min, max);
    }

    public static int randomRange(int min, int max) {
        return randomInt(min, max);
    }

    /** base to the power exponent (exponent >= 0). */
    public static int power(int base, int exponent) {
        // A zero or negative exponent gives 1.
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    /**
     * Whether the rectangle (x, width, y, height) overlaps rect {x, y, width, height}, grown by
     * margin on every side.
     */
    public static boolean rectContains(int[] rect, int x, int width, int y, int height, int margin) {
        // The tests are strict, so rectangles that only touch do not overlap. With rect {0, 0, 10,
        // 10} and margin 0, x = 10 gives false.
        return x + width > rect[0] - margin && x < rect[0] + rect[2] + margin
                && y + height > rect[1] - margin && y < rect[1] + rect[3] + margin;
    }

    public static boolean intersects(int[] rect, int x, int width, int y, int height, int margin) {
        return rectContains(rect, x, width, y, height, margin);
    }

    /** The number with leading zeros up to digits characters, as for "05:09". */
    public static String padNumber(int value, int digits) {
        StringBuffer text = new StringBuffer(String.valueOf(value));
        // A value already as long as digits is returned unchanged.
        while (text.length() < digits) {
            text.insert(0, '0');
        }
        return text.toString();
    }

    /** The number with its digits grouped by threes: 1234567 gives "1,234,567". */
    public static String formatNumber(long value) {
        // The sign is dropped here and put back at the end, so the commas count digits only.
        String digits = String.valueOf(value < 0 ? -value : value);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before a digit when the digits after it, itself included, are a
            // multiple of three. For "1234567" that is before i = 1 (6 left) and i = 4 (3 left).
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(',');
            }
            text.append(digits.charAt(i));
        }
        return value < 0 ? "-" + text.toString() : text.toString();
    }

    /** True when the text holds anything but ASCII letters and digits. */
    public static boolean hasIllegalChars(String text) {
        // An empty string has no illegal characters and gives false.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                return true;
            }
        }
        return false;
    }
}

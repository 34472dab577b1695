/*
 * Static string helper; text made only of whitespace does not count as empty.
 */
package bap.util;

public final class StringUtil {
    /**
     * null或空字符串时为true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}

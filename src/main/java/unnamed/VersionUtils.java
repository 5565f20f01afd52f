package unnamed;

/**
 * Compares dotted numeric versions such as "1.0.0.139"; a missing part counts as 0.
 */
public class VersionUtils {
    /**
     * Negative when a is older than b, 0 when equal, positive when newer.
     */
    public static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        int length = Math.max(left.length, right.length);
        for (int i = 0; i < length; i++) {
            long x = i < left.length ? Long.parseLong(left[i].trim()) : 0;
            long y = i < right.length ? Long.parseLong(right[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}

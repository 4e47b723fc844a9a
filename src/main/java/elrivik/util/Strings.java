/*
 * Joins text parts and skips null and empty ones, so separators never double up.
 */
package elrivik.util;

public final class Strings {
    private Strings() {
    }

    /**
     * Joins the parts with the separator, leaving out null and empty parts.
     */
    public static String join(String separator, String... parts) {
        final StringBuilder str = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                // The separator goes before every kept part except the first; e.g. (", ", "a",
                // null, "b") gives "a, b", and all-empty parts give "".
                if (str.length() > 0) {
                    str.append(separator);
                }
                str.append(part);
            }
        }
        return str.toString();
    }
}

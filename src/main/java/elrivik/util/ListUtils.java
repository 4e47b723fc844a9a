/*
 * Grows a list in place up to a minimum size; a list already long enough is left unchanged.
 */
package elrivik.util;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * Appends fill until the list holds at least size elements.
     */
    public static <T> void padToSize(List<T> list, int size, T fill) {
        while (list.size() < size) {
            // The same fill reference is added each time.
            list.add(fill);
        }
    }
}

package unnamed;

import java.util.List;

public final class ListUtils {
    /**
     * The k-th element from the end: get(list, 1) is the last one.
     */
    public static Object get(List list, int k) {
        return list.get(list.size() - k);
    }
}

package app.prefs;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders Map entries by String.compareTo on their keys, so uppercase sorts before lowercase.
 * Non-String keys throw ClassCastException.
 */
public class EntryKeyComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return ((String) ((Map.Entry) o1).getKey()).compareTo((String) ((Map.Entry) o2).getKey());
    }
}

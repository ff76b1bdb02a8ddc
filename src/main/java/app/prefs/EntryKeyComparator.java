package app.prefs;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders Map entries by String.compareTo on their keys, so uppercase sorts before lowercase.
 */
public class EntryKeyComparator implements Comparator<Map.Entry<String, String>> {
    @Override
    public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
        return o1.getKey().compareTo(o2.getKey());
    }
}

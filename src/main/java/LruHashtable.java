import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hashtable that keeps at most its initial capacity of entries; a put past that drops the least
 * recently used entry.
 */
class LruHashtable extends LinkedHashMap {
  int capacity;

  LruHashtable(int capacity, float loadFactor) {
    // Access order, so get and put both count as a use.
    super(capacity, loadFactor, true);
    this.capacity = capacity;
  }

  protected boolean removeEldestEntry(Map.Entry eldest) {
    return size() > capacity;
  }
}

/*
 * Caches compiled regex Patterns by their source string so that the same regex is compiled once
 * while it stays among the most recently used maxSize entries. getPattern checks the cache,
 * compiles on a miss and stores the result.
 */
package com.jalnolin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {
    public LruCache<String, Pattern> cache;

    public PatternCache(int maxSize) {
        cache = new LruCache<>(maxSize);
    }

    public Pattern getPattern(String regex) {
        // get and put lock separately, so two threads that miss together may both compile the
        // regex; the later put replaces the earlier, equivalent Pattern.
        Pattern pattern = cache.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            cache.put(regex, pattern);
        }
        return pattern;
    }

    // Access-ordered map that drops the least recently used entry once maxSize is exceeded
    public static class LruCache<K, V> {
        public int maxSize;
        public LinkedHashMap<K, V> map;

        public LruCache(int maxSize) {
            this.maxSize = maxSize;
            // The capacity maxSize*4/3+1 with load factor 0.75 holds maxSize entries without
            // resizing, e.g. 100 gives 134; the true flag makes each get move the entry to the
            // end.
            map = new LinkedHashMap<K, V>(maxSize * 4 / 3 + 1, 0.75f, true) {
                @Override
                public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    // Checked after each insertion: once the size passes maxSize the least
                    // recently accessed entry is removed, so a maxSize of 0 keeps nothing.
                    return size() > LruCache.this.maxSize;
                }
            };
        }

        public synchronized V get(K key) {
            return map.get(key);
        }

        public synchronized void put(K key, V value) {
            map.put(key, value);
        }
    }
}

/*
 * Adds a key-to-node HashMap on top of LinkedCache, so lookups go through the map instead of the
 * list. put adds only absent keys, and remove clears the key from both structures to keep them in
 * step.
 */
package com.jalnolin;

import java.util.HashMap;
import java.util.Map;

/**
 * Linked cache whose nodes are also indexed by key in a HashMap.
 */
public class MapCache<K, V> extends LinkedCache<K, V> {
    /**
     * Must hold exactly the nodes that put added, since getNode and contains read only this map.
     */
    public HashMap<K, LinkedCache.Node<K, V>> nodes;

    public MapCache() {
        super();
        this.nodes = new HashMap<K, LinkedCache.Node<K, V>>();
    }

    @Override
    public LinkedCache.Node<K, V> getNode(K key) {
        return this.nodes.get(key);
    }

    public boolean contains(K key) {
        return this.nodes.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        LinkedCache.Node<K, V> oldNode = this.getNode(key);

        // An existing value is kept; only absent keys are added.
        if (oldNode != null) {
            return oldNode.value;
        }

        LinkedCache.Node<K, V> newNode = this.addNode(key, value);
        this.nodes.put(key, newNode);

        return null;
    }

    @Override
    public V remove(K key) {
        // The list removal runs first; the map entry is then dropped whatever super.remove
        // returned.
        V removed = super.remove(key);
        nodes.remove(key);
        return removed;
    }

    public Map.Entry<K, V> getEntry(K key) {
        // An absent key returns null instead of an entry.
        if (this.contains(key)) {
            LinkedCache.Node<K, V> node = this.nodes.get(key);
            return node.linkedEntry;
        }
        return null;
    }
}

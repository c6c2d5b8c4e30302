package com.privavik.eclipse.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Items kept in insertion order and found by their key. Adding an item under a key that is
 * already held replaces the earlier item.
 */
public class IndexedSet<K, V> {

	private final Map<K, V> items = new LinkedHashMap<K, V>();

	public void addItemWithKey(K key, V item) {
		items.put(key, item);
	}

	public V getItemByKey(K key) {
		return items.get(key);
	}

	public boolean containsKey(K key) {
		return items.containsKey(key);
	}
}

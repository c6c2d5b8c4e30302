package com.privavik.eclipse.code.common.core.node.server.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Items kept in insertion order and found by key. Not synchronized; the servers manager locks it.
 */
public class IndexedList<K, V> {

	private final Map<K, V> items = new LinkedHashMap<K, V>();

	/**
	 * Replaces the item held under an equal key.
	 */
	public void addItemWithKey(K key, V item) {
		items.put(key, item);
	}

	public V getItemByKey(K key) {
		return items.get(key);
	}

	public V removeItemByKey(K key) {
		return items.remove(key);
	}

	/**
	 * Removes every key under which the item is held.
	 */
	public void removeItem(V item) {
		items.values().removeIf(v -> v.equals(item));
	}

	/**
	 * A copy, so the caller may remove items while iterating it.
	 */
	public List<K> getKeys() {
		return new ArrayList<K>(items.keySet());
	}

	public List<V> getItemList() {
		return new ArrayList<V>(items.values());
	}
}

package se.alretra.microconf.system.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A one-to-one map that can be looked up in both directions, for example a combo box index and
 * the value it stands for. Both lookups return null when nothing is mapped.
 */
public class BiMap<K, V> {
	/**
	 * Linked maps keep the order of put, which keys() reports.
	 */
	private final Map<K, V> keyToValue = new LinkedHashMap<K, V>();
	private final Map<V, K> valueToKey = new LinkedHashMap<V, K>();

	public void put(K key, V value) {
		keyToValue.put(key, value);
		valueToKey.put(value, key);
	}

	public V getValueForKey(K key) {
		return keyToValue.get(key);
	}

	public K getKeyForValue(V value) {
		return valueToKey.get(value);
	}

	/**
	 * The keys in the order they were put.
	 */
	public Set<K> keys() {
		// This is the map's key view, not a copy, so later puts show up in it.
		return keyToValue.keySet();
	}
}

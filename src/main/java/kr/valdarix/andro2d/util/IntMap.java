package kr.valdarix.andro2d.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map from int keys to values; iterating gives its entries in no particular order.
 */
public class IntMap<V> implements Iterable<IntMap.Entry<V>> {

	public static class Entry<V> {
		private final int key;
		private final V value;

		Entry(int key, V value) {
			this.key = key;
			this.value = value;
		}

		public int getKey() {
			return key;
		}

		public V getValue() {
			return value;
		}
	}

	/**
	 * Keys are boxed into a HashMap; a null value stored with put looks the same to get as a
	 * missing key.
	 */
	private final Map<Integer, V> map = new HashMap<Integer, V>();

	/**
	 * @return the value, or null for a key without one
	 */
	public V get(int key) {
		return map.get(key);
	}

	public void put(int key, V value) {
		map.put(key, value);
	}

	public V remove(int key) {
		return map.remove(key);
	}

	public void clear() {
		map.clear();
	}

	@Override
	public Iterator<Entry<V>> iterator() {
		final Iterator<Map.Entry<Integer, V>> it = map.entrySet().iterator();
		// Changing the map during iteration follows HashMap's rules: the next call can throw
		// ConcurrentModificationException.
		return new Iterator<Entry<V>>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Entry<V> next() {
				Map.Entry<Integer, V> e = it.next();
				// Each step builds a new Entry holding the key and value as they were at that
				// moment.
				return new Entry<V>(e.getKey(), e.getValue());
			}
		};
	}
}

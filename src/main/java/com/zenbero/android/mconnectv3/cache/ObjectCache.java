package com.zenbero.android.mconnectv3.cache;

import java.util.HashMap;
import java.util.Map;

/** A keyed store of objects held in memory; screens and background tasks share it. */
public class ObjectCache {
	private final Map<String, Object> map = new HashMap<String, Object>();

	public synchronized void put(String key, Object value) {
		map.put(key, value);
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}

	public synchronized void remove(String key) {
		map.remove(key);
	}

	public synchronized void clear() {
		map.clear();
	}
}

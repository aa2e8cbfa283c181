package com.tencent.wns.Statistic.concept;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistic record: values by key, in the order they were set.
 */
public class Statistic {
	private final Map<Key, Object> values = new LinkedHashMap<Key, Object>();

	public void setValue(Key key, Object value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}

package com.tencent.wns.Statistic.concept;

/**
 * Name of one field of a statistic record.
 */
public class Key {
	private final String name;

	public Key(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * Holds a metric rule read from a JSON map: a key plus a minimum or maximum bound. Evaluation
 * ignores these fields and always passes.
 */
package com.privavik.eclipse.webclipse.evergreen.condition;

import java.util.Map;

public class MetricsVisibilityCondition implements IVisibilityCondition {

	private static final String MAXIMUM_ID = "maximum";
	private static final String MINIMUM_ID = "minimum";
	private static final String KEY_ID = "key";

	public enum Type{
		MIN, MAX
	}
	private String key;
	/**
	 * Stays -1 with type MIN when the map has neither bound.
	 */
	private long value = -1;
	private Type type = Type.MIN;

	public MetricsVisibilityCondition(Map<String, Object> condition) {
		if(condition.containsKey(KEY_ID)){
			key =  (String) condition.get(KEY_ID);
		}
		// The minimum bound wins if both bounds are given. A bound that is not a Long throws
		// ClassCastException here.
		if(condition.containsKey(MINIMUM_ID)){
			value = (Long) condition.get(MINIMUM_ID);
		}else if(condition.containsKey(MAXIMUM_ID)){
			value = (Long) condition.get(MAXIMUM_ID);
			type = Type.MAX;
		}
	}
	@Override
	public boolean isVisible() {
		// metric conditions are always treated as satisfied
		return true;
	}

}

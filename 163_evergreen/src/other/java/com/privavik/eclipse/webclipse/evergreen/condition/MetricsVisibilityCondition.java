/*
 * Decides visibility by comparing one client metric, named by the map's "key" entry, against a
 * "minimum" or "maximum" threshold from the same map. The constructor reads the map once, and each
 * isVisible call queries ClientMetrics again.
 */
package com.privavik.eclipse.webclipse.evergreen.condition;

import com.privavik.eclipse.monitor.ClientMetrics;

import java.util.Map;

public class MetricsVisibilityCondition implements IVisibilityCondition {

	public enum Type {MIN, MAX};
	private static final String MAXIMUM_ID = "maximum";
	private static final String MINIMUM_ID = "minimum";
	private static final String KEY_ID = "key";
	
	private String key;
	private long value = -1;
	private Type type = Type.MIN;

	public MetricsVisibilityCondition(Map<String, Object> condition) {
		if (condition.containsKey(KEY_ID)) {
			key = (String)condition.get(KEY_ID);
		}
		// When both bounds are given, "minimum" wins. Each bound must be stored as a Long, or the
		// unboxing cast throws.
		if (condition.containsKey(MINIMUM_ID)) {
			value = (long) condition.get(MINIMUM_ID);
		} else if (condition.containsKey(MAXIMUM_ID)) {
			value = (long) condition.get(MAXIMUM_ID);
			type = Type.MAX;
		}
	}

	@Override
	public boolean isVisible() {
		// With no key, or a threshold still at -1 or below, the item stays visible. Example: MIN
		// with threshold 0 and metric 0 is visible, since 0 >= 0.
		if (key == null || value <= -1) {
			return true;
		}
		try {
			long metricsValue = ClientMetrics.getMetricsValue(key);
			if (type == Type.MIN) {
				if (metricsValue >= value) {
					return true;
				}
			} else if (metricsValue <= value) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

}

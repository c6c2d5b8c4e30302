package com.privavik.eclipse.code.livepreview.common;

/**
 * Null-safe ordering for the fields of locators: null sorts first, Comparable values by their own
 * order, other values (resources, paths) by their string form.
 */
public final class CompareUtil {

	private CompareUtil() {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int nullSafeCompare(Object a, Object b) {
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}
}

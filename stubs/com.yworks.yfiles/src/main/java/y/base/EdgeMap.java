// Stand-in for the yFiles graph layout library (served by no registry): a value for each edge.
package y.base;

import java.util.HashMap;
import java.util.Map;

public class EdgeMap implements DataProvider {

	private final Map<Object, Object> values = new HashMap<Object, Object>();

	public Object get(Object key) {
		return values.get(key);
	}

	public void set(Object key, Object value) {
		values.put(key, value);
	}

	public boolean getBool(Object key) {
		return Boolean.TRUE.equals(values.get(key));
	}

	public void setBool(Object key, boolean value) {
		values.put(key, Boolean.valueOf(value));
	}
}

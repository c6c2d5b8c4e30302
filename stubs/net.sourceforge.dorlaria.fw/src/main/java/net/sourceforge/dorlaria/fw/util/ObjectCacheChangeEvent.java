// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): an object added to or removed from a cache.
package net.sourceforge.dorlaria.fw.util;

import java.util.EventObject;

public class ObjectCacheChangeEvent extends EventObject {
	private final Object _obj;

	public ObjectCacheChangeEvent(Object cache, Object obj) {
		super(cache);
		_obj = obj;
	}

	public Object getObject() {
		return _obj;
	}
}

// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): listener to a cache's additions and removals.
package net.sourceforge.dorlaria.fw.util;

import java.util.EventListener;

public interface ObjectCacheChangeListener extends EventListener {
	void objectAdded(ObjectCacheChangeEvent evt);

	void objectRemoved(ObjectCacheChangeEvent evt);
}

// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a cache of identified objects, grouped by their class, that tells listeners of additions and removals; subclasses load and save it as XML.
package net.sourceforge.dorlaria.fw.xml;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.dorlaria.fw.id.IHasIdentifier;
import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.util.DuplicateObjectException;
import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeEvent;
import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeListener;

public abstract class XMLObjectCache {
	private final Map _objects = new LinkedHashMap();
	private final Map _listeners = new LinkedHashMap();

	public synchronized void add(IHasIdentifier obj) throws DuplicateObjectException {
		Map byId = (Map) _objects.get(obj.getClass());
		if (byId == null) {
			byId = new LinkedHashMap();
			_objects.put(obj.getClass(), byId);
		}
		if (byId.containsKey(obj.getIdentifier())) {
			throw new DuplicateObjectException("An object with the identifier " + obj.getIdentifier() + " is already in the cache");
		}
		byId.put(obj.getIdentifier(), obj);
		fire(obj.getClass(), obj, true);
	}

	/** Adds the objects that the XML read from rdr describes. */
	public void load(Reader rdr) throws XMLException, DuplicateObjectException {
		load(rdr, null, false);
	}

	public abstract void load(Reader rdr, ClassLoader cl, boolean ignoreDuplicates) throws XMLException, DuplicateObjectException;

	public synchronized Object get(Class objClass, IIdentifier id) {
		Map byId = (Map) _objects.get(objClass);
		return byId == null ? null : byId.get(id);
	}

	public synchronized void remove(Class objClass, IIdentifier id) {
		Map byId = (Map) _objects.get(objClass);
		Object obj = byId == null ? null : byId.remove(id);
		if (obj != null) {
			fire(objClass, obj, false);
		}
	}

	/** The objects of the class, in the order they were added (a copy). */
	public synchronized Iterator getAllForClass(Class objClass) {
		Map byId = (Map) _objects.get(objClass);
		return byId == null ? new ArrayList().iterator() : new ArrayList(byId.values()).iterator();
	}

	public synchronized Class[] getAllClasses() {
		return (Class[]) _objects.keySet().toArray(new Class[0]);
	}

	public synchronized void addChangesListener(ObjectCacheChangeListener lis, Class objClass) {
		List list = (List) _listeners.get(objClass);
		if (list == null) {
			list = new ArrayList();
			_listeners.put(objClass, list);
		}
		list.add(lis);
	}

	public synchronized void removeChangesListener(ObjectCacheChangeListener lis, Class objClass) {
		List list = (List) _listeners.get(objClass);
		if (list != null) {
			list.remove(lis);
		}
	}

	private void fire(Class objClass, Object obj, boolean added) {
		List list = (List) _listeners.get(objClass);
		if (list == null) {
			return;
		}
		ObjectCacheChangeEvent evt = new ObjectCacheChangeEvent(this, obj);
		Object[] listeners = list.toArray();
		for (int i = 0; i < listeners.length; i++) {
			if (added) {
				((ObjectCacheChangeListener) listeners[i]).objectAdded(evt);
			} else {
				((ObjectCacheChangeListener) listeners[i]).objectRemoved(evt);
			}
		}
	}
}

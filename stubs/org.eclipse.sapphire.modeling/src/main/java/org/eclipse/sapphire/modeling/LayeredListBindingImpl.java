/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
/** A list binding over a list of storage objects, each wrapped once in a resource. */
public abstract class LayeredListBindingImpl extends ListBindingImpl {
    private final Map<Object, Resource> resources = new IdentityHashMap<Object, Resource>();
    protected abstract List<?> readUnderlyingList();
    protected abstract Object addUnderlyingObject(ModelElementType type);
    protected abstract Resource createResource(Object obj);
    private Resource wrap(Object obj) {
        Resource r = resources.get(obj);
        if (r == null) { r = createResource(obj); resources.put(obj, r); }
        return r;
    }
    @Override public List<Resource> read() {
        List<Resource> list = new ArrayList<Resource>();
        for (Object o : readUnderlyingList()) list.add(wrap(o));
        return list;
    }
    @Override public Resource add(ModelElementType type) { return wrap(addUnderlyingObject(type)); }
}

/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.util.List;
public abstract class ListBindingImpl extends BindingImpl {
    public abstract List<Resource> read();
    public abstract Resource add(ModelElementType type);
    public abstract void remove(Resource resource);
    public abstract void swap(Resource a, Resource b);
    public abstract ModelElementType type(Resource resource);
}

/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** A service bound to one property of one element, configured by the @Service params. */
public abstract class ModelPropertyService {
    private IModelElement element;
    private ModelProperty property;
    private String[] params = new String[0];
    public void init(IModelElement element, ModelProperty property, String[] params) {
        this.element = element; this.property = property; this.params = params;
    }
    public IModelElement element() { return element; }
    public ModelProperty property() { return property; }
    public String[] params() { return params; }
    public <T> T nearest(Class<T> type) { return element.nearest(type); }
    public void dispose() { }
}

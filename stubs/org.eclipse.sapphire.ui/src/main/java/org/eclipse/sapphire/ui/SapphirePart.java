/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.PropertyDef;
import org.eclipse.sapphire.ui.def.PartDef;
import org.eclipse.sapphire.ui.forms.swt.SwtResourceCache;

/** A part made from a definition over a model element, with its actions. */
public abstract class SapphirePart implements ISapphirePart {
    private ISapphirePart parent;
    private Element element;
    protected PartDef definition;
    private final Map<String, SapphireAction> actions = new LinkedHashMap<String, SapphireAction>();
    private SwtResourceCache resources;

    /** Sets the part up (its parent, element and definition), then runs {@link #init()}. */
    public final void init(ISapphirePart parent, Element element, PartDef definition) {
        this.parent = parent;
        this.element = element;
        this.definition = definition;
        init();
    }

    protected void init() {
    }

    public PartDef definition() { return definition; }

    public ISapphirePart getParentPart() { return parent; }

    /** The element of this part, else of the closest enclosing part that has one. */
    public Element getModelElement() {
        return element != null || parent == null ? element : parent.getModelElement();
    }

    @SuppressWarnings("unchecked")
    public <T> T nearest(Class<T> type) {
        if (type.isInstance(this)) return (T) this;
        return parent == null ? null : parent.nearest(type);
    }

    /** The property of the part's element with that name. */
    public PropertyDef resolve(String propertyName) {
        Element e = getModelElement();
        PropertyDef p = e == null || propertyName == null ? null : e.type().property(propertyName);
        if (p == null) throw new IllegalArgumentException("no property " + propertyName + " in " + (e == null ? null : e.type()));
        return p;
    }

    /** The contexts whose actions this part offers. */
    public Set<String> getActionContexts() { return Collections.emptySet(); }

    /** The action of this part with that id, else of an enclosing part, or null. */
    public SapphireAction getAction(String id) {
        SapphireAction a = actions.get(id);
        if (a == null && parent instanceof SapphirePart) a = ((SapphirePart) parent).getAction(id);
        return a;
    }

    /** Makes (once) and returns the action of this part with that id. */
    public SapphireAction action(String id) {
        return actions.computeIfAbsent(id, k -> new SapphireAction(this, k));
    }

    public SwtResourceCache getSwtResourceCache() {
        if (resources == null) resources = new SwtResourceCache();
        return resources;
    }

    public void dispose() {
        if (resources != null) resources.dispose();
        resources = null;
    }
}

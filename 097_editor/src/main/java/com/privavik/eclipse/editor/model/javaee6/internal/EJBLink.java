/*
 * Implements the IEJBLink model element, whose single ejb-link text property is backed by a
 * resource binding. The value is read lazily into a cached Value and re-read on refresh, and
 * change listeners are notified only when the text or its enablement actually changed. Writes
 * normalise the input, compare it with the current text and touch the binding only when they
 * differ. Every access locks on root(), so each read, write and refresh runs serialised against
 * the rest of the model tree.
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.javaee6.IEJBLink;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class EJBLink extends ModelElement implements IEJBLink {

    /**
     * Cached value; null means not yet loaded, and refreshProperty only reloads it once it is
     * non-null unless forced.
     */
    private Value<String> ejbLink;

    // *** Constructors ***

    public EJBLink(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Root constructor with no parent or parent property.
     */
    public EJBLink(Resource resource) {
        super(TYPE, null, null, resource);
    }

    // *** EjbLink ***

    public Value<String> getEjbLink() {
        synchronized (root()) {
            // First access forces a load from the binding; later calls return the cache.
            if (this.ejbLink == null) {
                refresh(PROP_EJB_LINK, true);
            }
            return this.ejbLink;
        }
    }

    public void setEjbLink(String value) {
        synchronized (root()) {
            // An empty string is treated as null, so setting "" when the text is already absent
            // writes nothing.
            if (value != null && value.equals("")) {
                value = null;
            }
            value = PROP_EJB_LINK.decodeKeywords(value);

            value = service(PROP_EJB_LINK, ValueNormalizationService.class).normalize(value);
            // A forced refresh makes ejbLink non-null before getText is called, even if it was
            // never read before.
            refresh(PROP_EJB_LINK, true);
            // Comparison uses the raw text, so setting the same normalised value twice writes to
            // the binding only once.
            if (!equal(this.ejbLink.getText(false), value)) {
                resource().binding(PROP_EJB_LINK).write(value);
                // A non-forced refresh rebuilds the cached value from the binding and fires
                // listeners.
                refresh(PROP_EJB_LINK, false);
            }
        }
    }

    // *** refreshProperty(ModelProperty, boolean) ***

    @Override
    protected void refreshProperty(ModelProperty property, boolean force) {
        synchronized (root()) {
            property = property.refine(this);
            if (property == PROP_EJB_LINK) {
                // A property that was never loaded is skipped unless forced, which keeps lazy
                // loading intact.
                if (this.ejbLink != null || force) {
                    final Value<String> oldValue = this.ejbLink;
                    String val = resource().binding(PROP_EJB_LINK).read();
                    // The raw XML text has its keywords encoded and is then normalised, mirroring
                    // setEjbLink's decode-then-normalise path.
                    val = service(PROP_EJB_LINK, ValueNormalizationService.class).normalize(PROP_EJB_LINK.encodeKeywords(val));
                    this.ejbLink = new Value<String>(this, PROP_EJB_LINK, val);
                    this.ejbLink.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_LINK);
                    // The initial load, where oldValue is null, sends no notification.
                    if (oldValue != null) {
                        if (this.ejbLink.equals(oldValue)) {
                            // An equal new value is swapped back for the old instance so that the
                            // identity test below reports no change.
                            this.ejbLink = oldValue;
                        }
                        if (this.ejbLink != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_EJB_LINK, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    // *** read(ModelProperty) ***

    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);
        // The property is refined first so that the identity comparison matches PROP_EJB_LINK.
        if (property == PROP_EJB_LINK) {
            return getEjbLink();
        }
        return super.read(property);
    }

    // *** write(ValueProperty, Object) ***

    @Override
    public void write(ValueProperty property, Object value) {
        property = (ValueProperty) property.refine(this);
        if (property == PROP_EJB_LINK) {
            // Any other property goes to the superclass; this cast assumes callers pass a String
            // for the ejb-link property.
            setEjbLink((String) value);
        } else {
            super.write(property, value);
        }
    }

}

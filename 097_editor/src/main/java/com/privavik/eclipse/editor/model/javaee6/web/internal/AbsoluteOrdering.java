/*
 * Implements IAbsoluteOrdering by hand as a ModelElement and keeps its fragment-name list in a
 * lazily created field. getOrdering forces a refresh on first use, and refreshProperty builds the
 * list from the resource's list binding or, on later calls, re-syncs the list and its enablement.
 * read sends generic property reads to getOrdering. Every access to the field runs under the root
 * element's lock, so elements that share a root share one monitor.
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.javaee6.web.IAbsoluteOrdering;
import com.privavik.eclipse.editor.model.javaee6.web.IOrderingFragmentName;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;

public final class AbsoluteOrdering extends ModelElement implements IAbsoluteOrdering {
    
    private ModelElementList<IOrderingFragmentName> ordering;
    
    public AbsoluteOrdering(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }
    
    public AbsoluteOrdering(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    public ModelElementList<IOrderingFragmentName> getOrdering() {
        synchronized (root()) {
            // A null field means the list was never built. The forced refresh is what fills it,
            // through the force branch of refreshProperty.
            if (this.ordering == null) {
                refresh(PROP_ORDERING, true);
            }
            return this.ordering;
        }
    }
    
    protected void refreshProperty(final ModelProperty property, final boolean force) {
        synchronized (root()) {
            final ModelProperty refined = property.refine(this);
            if (refined == PROP_ORDERING) {
                // Without force, a list that does not yet exist stays unbuilt, so refreshes that
                // arrive before first access create nothing.
                if ( this.ordering == null ) {
                    if ( force ) {
                        this.ordering = new ModelElementList<IOrderingFragmentName>(this, PROP_ORDERING);
                        final ListBindingImpl binding = resource().binding(PROP_ORDERING);
                        this.ordering.init(binding);
                        refreshPropertyEnablement(PROP_ORDERING);
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ORDERING);
                    final boolean notified = this.ordering.refresh();
                    // The list refresh reports whether it already notified listeners. A separate
                    // event is sent only when the list did not notify and the enablement changed,
                    // so one change never produces two notifications.
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ORDERING, enablementRefreshResult);
                    }
                }
            }
        }
    }
    
    
    @Override
    public Object read(final ModelProperty property) {
        // The property is refined against this element before the identity comparison, so a
        // refined form of PROP_ORDERING still reaches getOrdering.
        final ModelProperty refined = property.refine(this);
        if (refined == PROP_ORDERING) {
            return getOrdering();
        } else {
            return super.read(refined);
        }
    }
 }

/*
 * Exposes a list of bean entries as a model list that is created lazily and bound to the
 * resource's list binding. getBeans builds the list on first call through refresh, refreshProperty
 * later refreshes it and forwards enablement changes, and read routes the property to getBeans.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.javaee6.ejb.IEnterpriseBeans;
import com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanCommonPart;

import org.eclipse.sapphire.modeling.ModelProperty;

@SuppressWarnings("all")
public final class EnterpriseBeans extends org.eclipse.sapphire.modeling.ModelElement
    implements IEnterpriseBeans {

    /**
     * Null until the first getBeans call or a broadcasting refresh.
     */
    private org.eclipse.sapphire.modeling.ModelElementList<IBeanCommonPart> beans;

    public EnterpriseBeans( final org.eclipse.sapphire.modeling.IModelParticle parent,
                            final org.eclipse.sapphire.modeling.ModelProperty parentProperty,
                            final org.eclipse.sapphire.modeling.Resource resource ) {
        super( TYPE, parent, parentProperty, resource );
    }

    public EnterpriseBeans( final org.eclipse.sapphire.modeling.Resource resource ) {
        super( TYPE, null, null, resource );
    }

    /**
     * Gets the Beans property content for this element.
     */
    public org.eclipse.sapphire.modeling.ModelElementList<IBeanCommonPart> getBeans() {
        // Locking on the root keeps list creation from racing other access to the same model tree.
        synchronized( root() ) {
            if( this.beans == null ) {
                refresh( PROP_BEANS, true );
            }
            return this.beans;
        }
    }

    /**
     * @see org.eclipse.sapphire.modeling.ModelElement#refreshProperty(org.eclipse.sapphire.modeling.ModelProperty, boolean)
     */
    @SuppressWarnings("unused")
    protected void refreshProperty( ModelProperty property, boolean broadcastChangeEvents ) {
        synchronized( root() ) {
            property = property.refine( this );

            if( property == PROP_BEANS ) {
                if( this.beans == null ) {
                    // A non-broadcast refresh before first access leaves the list uncreated.
                    if( broadcastChangeEvents ) {
                        this.beans = new org.eclipse.sapphire.modeling.ModelElementList<IBeanCommonPart>( this, PROP_BEANS );
                        // The list takes its contents from the resource's binding for PROP_BEANS.
                        org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_BEANS );
                        this.beans.init( binding );
                        refreshPropertyEnablement( PROP_BEANS );
                    }
                }
                else {
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BEANS );
                    // The list's refresh returns whether it notified; a separate event goes out
                    // only for an enablement change the list did not report.
                    boolean notified = this.beans.refresh();
                    if( ! notified && enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_BEANS, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Performs a read operation on the given property.
     */
    @Override
    public Object read( org.eclipse.sapphire.modeling.ModelProperty property ) {
        property = property.refine( this );
        if( property == PROP_BEANS ) return getBeans();
        // Any other property falls through to the superclass.
        return super.read( property );
    }

}

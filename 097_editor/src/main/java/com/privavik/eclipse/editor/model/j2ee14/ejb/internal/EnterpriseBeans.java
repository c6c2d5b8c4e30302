/*
 * Holds the list of enterprise beans in an ejb-jar model as a single Sapphire list property bound
 * to the resource. getBeans creates the list under the root lock on first use, and refreshProperty
 * afterwards refreshes that same list in place. It sends its own event only when enablement
 * changed and the list's refresh reported false.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.j2ee14.ejb.IEnterpriseBeans;
import com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanCommonPart;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;

public final class EnterpriseBeans extends ModelElement implements
    IEnterpriseBeans
{
    /**
     * Null until getBeans runs or a refresh with notify true reaches refreshProperty; after that
     * the same list object is kept.
     */
    private ModelElementList<IBeanCommonPart> beans;
    
    public EnterpriseBeans( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public EnterpriseBeans( final IModelParticle parent,
                            final ModelProperty parentProperty,
                            final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public ModelElementList<IBeanCommonPart> getBeans()
    {
        synchronized( root() )
        {
            if( this.beans == null )
            {
                refresh( PROP_BEANS, true );
            }
            
            return this.beans;
        }
    }
    

    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean notify )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_BEANS )
            {
                if( this.beans == null )
                {
                    if( notify )
                    {
                        // The list is created and then initialized with the resource's list
                        // binding for PROP_BEANS, so its items come from the stored data.
                        this.beans = new ModelElementList( this, PROP_BEANS );
                        final ListBindingImpl binding = resource().binding( PROP_BEANS );
                        this.beans.init( binding );
                        refreshPropertyEnablement( PROP_BEANS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BEANS );

                    // When the list's own refresh returns false, an event is sent from here only
                    // if enablement changed; a true result suppresses it.
                    final boolean elementRefreshResult = this.beans.refresh();
                    
                    if( ! elementRefreshResult )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_BEANS, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // refine comes first so that the identity check matches this type's PROP_BEANS; generic
        // reads of the beans property also create the list.
        property = property.refine( this );
        
        if( property == PROP_BEANS )
        {
            return getBeans();
        }
        
        return super.read( property );
    }
}

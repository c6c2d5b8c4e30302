/*
 * A model element holding a string id and a list of class elements, both loaded lazily from a
 * resource under the root's lock. The getters call refresh with notify true when their field is
 * null and rely on refreshProperty to create it. setId normalizes its input, writes through the
 * resource binding only when the text differs, and then refreshes again. The list is bound to the
 * resource's list binding once and afterwards refreshed in place, so callers keep holding the same
 * list object.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.javaee5.IFullyQualifiedClass;
import com.privavik.eclipse.editor.model.javaee5.ejb.IInterceptorOrder;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class InterceptorOrder extends ModelElement implements IInterceptorOrder
{
    /**
     * Both fields are null until first read, and refreshes with notify false leave a null field
     * alone.
     */
    private Value<String> id;
    private ModelElementList<IFullyQualifiedClass> interceptorClasses;
    
    public InterceptorOrder( final IModelParticle parent, final ModelProperty parentProperty,
                             final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent and no parent property over the given resource.
     */
    public InterceptorOrder( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    public void setId( String id )
    {
        synchronized( root() )
        {
            // An empty string is stored as null, so "" and null both clear the id.
            if( id != null && id.equals( "" ) )
            {
                id = null;
            }
            
            // Input is decoded and normalized before the comparison, so the stored form is what
            // gets compared and written.
            id = PROP_ID.decodeKeywords( id );
            id = service( PROP_ID, ValueNormalizationService.class ).normalize( id );
            
            // Loads the current id first so the comparison below has a non-null Value to read.
            refresh( PROP_ID, true );
            
            // The write happens only on a difference: setting "b" over "b" does nothing, while
            // setting "c" over "b" writes "c".
            if( ! equal( this.id.getText( false ), id ) )
            {
                resource().binding( PROP_ID ).write( id );
                // Notify false still rebuilds because the field is now non-null, and the reread
                // value differs, so listeners are told.
                refresh( PROP_ID, false );
            }
        }
    }
    
    public ModelElementList<IFullyQualifiedClass> getInterceptorClasses()
    {
        synchronized( root() )
        {
            if( this.interceptorClasses == null )
            {
                refresh( PROP_INTERCEPTOR_CLASSES, true );
            }
            
            return this.interceptorClasses;
        }
    }
    
    protected void refreshProperty( ModelProperty property, boolean notify )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_ID )
            {
                if( this.id != null || notify )
                {
                    // The old instance is kept to decide below whether anything actually changed.
                    final Value<String> originalValue = this.id;
                    
                    String raw = (String) resource().binding( PROP_ID ).read();
                    raw = PROP_ID.encodeKeywords( raw );
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( raw ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_ID );
                    
                    if( originalValue != null )
                    {
                        // An equal fresh value is swapped back for the old instance, so an
                        // unchanged id keeps its identity and raises no event unless enablement
                        // changed.
                        if( this.id.equals( originalValue ) )
                        {
                            this.id = originalValue;
                        }
                        
                        if( this.id != originalValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INTERCEPTOR_CLASSES )
            {
                // The list is created only once, on a notifying refresh, over the resource's list
                // binding, and this first creation fires no event.
                if( this.interceptorClasses == null )
                {
                    if( notify )
                    {
                        this.interceptorClasses = new ModelElementList<IFullyQualifiedClass>( this, PROP_INTERCEPTOR_CLASSES );
                        final ListBindingImpl binding = resource().binding( PROP_INTERCEPTOR_CLASSES );
                        this.interceptorClasses.init( binding );
                        
                        refreshPropertyEnablement( PROP_INTERCEPTOR_CLASSES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_INTERCEPTOR_CLASSES );
                    
                    // The existing list is refreshed in place, and if it reports no refresh but
                    // enablement changed, the event is sent here instead.
                    final boolean refreshed = this.interceptorClasses.refresh();
                    
                    if( ! refreshed && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INTERCEPTOR_CLASSES, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Generic reads go through the getters so they share the lazy load and the lock, and unknown
     * properties go to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );

        if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_INTERCEPTOR_CLASSES )
        {
            return getInterceptorClasses();
        }
        
        return super.read( property );
    }
    
    /**
     * Only the id is writable here, and everything else is passed to the superclass.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}

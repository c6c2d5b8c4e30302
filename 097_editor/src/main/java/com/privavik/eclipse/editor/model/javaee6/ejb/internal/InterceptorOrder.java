/*
 * Backs an interceptor-order model element with an id value and a list of interceptor classes,
 * both read from a Resource and cached lazily. Getters force a refresh on first use. setId
 * normalizes its input, compares it with the freshly refreshed text and writes to the resource
 * only on a difference. refreshProperty rebuilds cached state, keeps equal values as the same
 * instance and notifies listeners only on content or enablement changes. All of this runs under a
 * lock on the model's root.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.javaee6.IFullyQualifiedClass;
import com.privavik.eclipse.editor.model.javaee6.ejb.IInterceptorOrder;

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
     * Null until first requested; kept as the same instance across refreshes that find equal text.
     */
    private Value<String> id;
    /**
     * Created on a forced refresh and bound once to the resource's list binding, then refreshed in
     * place.
     */
    private ModelElementList<IFullyQualifiedClass> interceptorClasses;

    public InterceptorOrder( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public InterceptorOrder( final Resource resource )
    {
        // A parentless element over the given resource, standing as the top of its own tree.
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getId()
    {
        synchronized ( root() )
        {
            // A forced refresh builds the wrapper on first call; later calls return the cache
            // without reading the resource.
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }

    /**
     * Writes only on a real change. Calling setId("a") when the normalized stored id is already
     * "a" performs no write and sends no event.
     */
    public void setId( final String value )
    {
        synchronized ( root() )
        {
            final Value<String> id;
            // Null and "" both mean unset; any other text passes through unchanged.
            final String val0 = ( value == null || ! value.equals( "" ) ? value : null );
            final String val1 = PROP_ID.decodeKeywords( val0 );
            final String val2 = service( PROP_ID, ValueNormalizationService.class ).normalize( val1 );
            
            // Refreshes before comparing so the check uses the resource's current text and the
            // field is never null.
            refresh( PROP_ID, true );
            id = this.id;
            
            if( ! equal( id.getText( false ), val2 ) )
            {
                resource().binding( PROP_ID ).write( val2 );
                // Re-reads after the write so the changed wrapper replaces the old one and
                // listeners are notified.
                refresh( PROP_ID, false );
            }
        }
    }

    public ModelElementList<IFullyQualifiedClass> getInterceptorClasses()
    {
        synchronized ( root() )
        {
            if( this.interceptorClasses == null )
            {
                refresh( PROP_INTERCEPTOR_CLASSES, true );
            }
            
            return this.interceptorClasses;
        }
    }
    
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized ( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_ID )
            {
                // Rebuilt only if already loaded or forced. The incoming text is keyword-encoded
                // and then normalized.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        // An equal rebuild restores the old instance, so an event fires only on
                        // changed text or changed enablement, and never on first load.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INTERCEPTOR_CLASSES )
            {
                if( this.interceptorClasses == null )
                {
                    // The list is created only when forced, with no event on creation.
                    if( force )
                    {
                        this.interceptorClasses = new ModelElementList<IFullyQualifiedClass>( this, PROP_INTERCEPTOR_CLASSES );
                        final ListBindingImpl binding = resource().binding( PROP_INTERCEPTOR_CLASSES );
                        this.interceptorClasses.init( binding );
                        refreshPropertyEnablement( PROP_INTERCEPTOR_CLASSES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INTERCEPTOR_CLASSES );
                    // An enablement-only event is sent only if the list's own refresh did not
                    // already notify, so one refresh never produces two events.
                    final boolean notified = this.interceptorClasses.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INTERCEPTOR_CLASSES, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Refining is required because matching is by reference identity against the property
        // constants.
        property = property.refine( this );
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_INTERCEPTOR_CLASSES )
        {
            return getInterceptorClasses();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            // A non-null value that is not a String fails this cast with ClassCastException.
            setId( (String) value );
            return;
        }
        
        // The interceptor-class list is not a value property, so only the id is handled here;
        // everything else goes to the superclass.
        super.write( property, value );
    }
}

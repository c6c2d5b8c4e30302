/*
 * Holds one model element with a single dispatcher property, cached as a lazily loaded Value that
 * is read from and written to a resource binding. The getter fills the cache on first use. The
 * setters normalize the text and write only when it differs from the cached text. refreshProperty
 * rebuilds the cache and sends change notices. The generic read and write entry points route the
 * property to these typed accessors, and every cache access is locked on the model root.
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.javaee5.web.DispatcherType;
import com.privavik.eclipse.editor.model.javaee5.web.IDispatcher;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class Dispatcher extends ModelElement implements IDispatcher
{
    /**
     * Null means the value has not been loaded yet; a refresh without force leaves it null until
     * the getter forces the first load.
     */
    private Value<DispatcherType> dispatcher;
    
    public Dispatcher( final IModelParticle parent, final ModelProperty parentProperty,
                        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public Dispatcher( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<DispatcherType> getDispatcher()
    {
        // Locking on the root rather than on this element shares one lock with every accessor in
        // the same tree that also locks the root, as all accessors in this document do.
        synchronized( this.root() )
        {
            if( this.dispatcher == null )
            {
                refresh( PROP_DISPATCHER, true );
            }
            
            return this.dispatcher;
        }
    }
    
    public void setDispatcher( String value )
    {
        synchronized( this.root() )
        {
            // Empty text is turned into null so that an empty field and a missing value reach the
            // binding in the same form.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DISPATCHER.decodeKeywords( value );
            
            value = service( PROP_DISPATCHER, ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh loads the current resource text into the cache before the
            // comparison, even if the getter was never called.
            this.refresh( PROP_DISPATCHER, true );
            
            // When the normalized text already matches the cached text, nothing is written and no
            // notice fires; otherwise the write is followed by a refresh without force, which
            // reloads the now non-null cache and notifies listeners.
            if( ! equal( this.dispatcher.getText( false ), value ) )
            {
                this.resource().binding( PROP_DISPATCHER ).write( value );
                this.refresh( PROP_DISPATCHER, false );
            }
        }
    }
    
    public void setDispatcher( final DispatcherType value )
    {
        // A null enum clears the property; any other enum is turned into text by the property's
        // serialization service and then passes through the string setter.
        setDispatcher
        (
            value != null ? service( PROP_DISPATCHER, ValueSerializationService.class ).encode( value ) : null
        );
    }
    
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( this.root() )
        {
            property = property.refine( this );
            
            if( property == PROP_DISPATCHER )
            {
                // Without force, a property that was never loaded stays unloaded, so the binding
                // is read only once someone asks for the value.
                if( this.dispatcher != null || force )
                {
                    final Value<DispatcherType> oldValue = this.dispatcher;
                    final String val = this.resource().binding( PROP_DISPATCHER ).read();
                    
                    this.dispatcher = new Value<DispatcherType>
                    (
                        this, PROP_DISPATCHER,
                        service( PROP_DISPATCHER, ValueNormalizationService.class ).normalize
                        (
                            PROP_DISPATCHER.encodeKeywords( val ) 
                        )
                    );
                    
                    this.dispatcher.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_DISPATCHER );
                    
                    // On the first load there is no previous value, so listeners are not notified
                    // even when the loaded text is non-null.
                    if( oldValue != null )
                    {
                        // An equal replacement is dropped in favour of the old instance, which
                        // keeps identity for anyone holding it and makes the identity test below
                        // skip a text-only notice.
                        if( this.dispatcher.equals( oldValue ) )
                        {
                            this.dispatcher = oldValue;
                        }
                        
                        if( this.dispatcher != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DISPATCHER, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DISPATCHER )
        {
            return getDispatcher();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DISPATCHER )
        {
            // Null is not a String, so it takes the typed branch and clears the property; any
            // other non-String value must be a DispatcherType, or the cast throws.
            if( ! ( value instanceof String ) )
            {
                setDispatcher( (DispatcherType) value );
            }
            else
            {
                setDispatcher( (String) value );
            }
            
            return;
        }
        
        super.write( property, value );
    }
}

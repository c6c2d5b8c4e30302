/*
 * Exposes a remove-method element through four lazily cached properties. These are a nested
 * bean-method element reached through a handle, id and label texts, and a true/false
 * retain-if-exception value. Each getter forces a refresh when its field is null, and every cached
 * field is guarded by the lock on root(). Setters for id and retainIfException normalize the input
 * and write to the resource binding only when it differs from the cached text, then refresh again
 * so listeners see the stored form. The label has only a getter, so a generic write to it falls to
 * the superclass. refreshProperty rebuilds text values from the binding and keeps the old object
 * when equal. It leaves the handle to resync itself.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.javaee6.ejb.INamedMethod;
import com.privavik.eclipse.editor.model.javaee6.ejb.IRemoveMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class RemoveMethod extends ModelElement implements IRemoveMethod
{
    /**
     * The handle is created on first access and then reused. Only the element it holds is exposed
     * to callers.
     */
    private ModelElementHandle<INamedMethod> beanMethod;
    private Value<String> id;
    private Value<String> label;
    private Value<TrueFalse> retainIfException;
    
    public RemoveMethod( final IModelParticle parent , final ModelProperty parentProperty , final Resource resource )
    {
        super( TYPE , parent , parentProperty , resource );
    }
    
    public RemoveMethod( final Resource resource )
    {
        super( TYPE , null , null , resource );
    }
    
    public INamedMethod getBeanMethod()
    {
        synchronized( root() )
        {
            if( this.beanMethod == null )
            {
                refresh( PROP_BEAN_METHOD , true );
            }
            
            // Callers receive the element inside the handle, not the handle itself.
            return this.beanMethod.element();
        }
    }
    
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID , true );
            }
            
            return this.id;
        }
    }
    
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                // Empty text counts as unset and becomes null before decoding and normalization.
                if( value.equals( "" ) ) 
                {
                    value = null;
                }
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID , ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh ensures this.id is non-null for the comparison below, even on a
            // first call.
            refresh( PROP_ID , true );
            
            // The write is skipped when the normalized input already matches the cached text,
            // which avoids a no-op binding write and its listener events.
            if( ! equal( this.id.getText( false ) , value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID , false );
            }
        }
    }
    
    public Value<String> getLabel()
    {
        synchronized( root() )
        {
            if( this.label == null )
            {
                refresh( PROP_LABEL , true );
            }
            
            return this.label;
        }
    }
    
    /**
     * Like the other values, this is built from the stored text rather than a parsed TrueFalse, so
     * any conversion happens inside Value.
     */
    public Value<TrueFalse> getRetainIfException()
    {
        synchronized( root() )
        {
            if( this.retainIfException == null )
            {
                refresh( PROP_RETAIN_IF_EXCEPTION , true );
            }
            
            return this.retainIfException;
        }
    }
    
    public void setRetainIfException( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                // The same empty-to-null rule applies as for id, so "" clears the setting instead
                // of storing an empty string.
                if( value.equals( "" ) ) 
                {
                    value = null;
                }
            }
            
            value = PROP_RETAIN_IF_EXCEPTION.decodeKeywords( value );
            value = service( PROP_RETAIN_IF_EXCEPTION , ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_RETAIN_IF_EXCEPTION , true );
            
            if( ! equal( this.retainIfException.getText( false ) , value ) )
            {
                resource().binding( PROP_RETAIN_IF_EXCEPTION ).write( value );
                refresh( PROP_RETAIN_IF_EXCEPTION , false );
            }
        }
    }
    
    /**
     * The typed overload serializes the enum with the property's ValueSerializationService and
     * reuses the string path. Both setters therefore share the empty-to-null, normalize and
     * compare-before-write steps, and a null argument passes through as null and clears the value.
     */
    public void setRetainIfException( final TrueFalse value )
    {
        setRetainIfException( value != null ? service( PROP_RETAIN_IF_EXCEPTION , ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * With force set to true, a missing value is created. With force set to false, only cached
     * values are rebuilt, so properties nobody has read cause no binding reads.
     */
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property , final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_BEAN_METHOD )
            {
                // The handle is built once, only on a forced refresh. Later refreshes call its own
                // refresh, which reports whether it already notified listeners.
                if( this.beanMethod == null )
                {
                    if( force )
                    {
                        this.beanMethod = new ModelElementHandle<INamedMethod>( this , PROP_BEAN_METHOD );
                        this.beanMethod.init();
                        
                        refreshPropertyEnablement( PROP_BEAN_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BEAN_METHOD );
                    final boolean notified = this.beanMethod.refresh();
                    
                    // Notifies only for an enablement change that the handle's refresh did not
                    // already announce, so one change yields one event.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_BEAN_METHOD , enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    String val = (String) resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this , PROP_ID , service( PROP_ID , ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // A null oldValue marks the first build, which sends no notification.
                    if( oldValue != null )
                    {
                        // An equal rebuilt value is swapped back for the old object, so existing
                        // references stay current. The identity test then fires only on an
                        // enablement change.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID , enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                if( this.label != null || force )
                {
                    final Value<String> oldValue = this.label;
                    String val = (String) resource().binding( PROP_LABEL ).read();
                    this.label = new Value<String>( this , PROP_LABEL , service( PROP_LABEL , ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL , enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_RETAIN_IF_EXCEPTION )
            {
                if( this.retainIfException != null || force )
                {
                    final Value<TrueFalse> oldValue = this.retainIfException;
                    String val = (String) resource().binding( PROP_RETAIN_IF_EXCEPTION ).read();
                    // The stored string is keyword-encoded and then normalized, the reverse of the
                    // decode-then-normalize order in the setter.
                    this.retainIfException = new Value<TrueFalse>( this , PROP_RETAIN_IF_EXCEPTION , service( PROP_RETAIN_IF_EXCEPTION , ValueNormalizationService.class ).normalize( PROP_RETAIN_IF_EXCEPTION.encodeKeywords( val ) ) );
                    this.retainIfException.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RETAIN_IF_EXCEPTION );
                    
                    if( oldValue != null )
                    {
                        if( this.retainIfException.equals( oldValue ) )
                        {
                            this.retainIfException = oldValue;
                        }
                        
                        if( this.retainIfException != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_RETAIN_IF_EXCEPTION , enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reads go through the lazy getters, so reading a property builds its cached value. For the
     * bean method the caller gets the element, not the handle.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_BEAN_METHOD )
        {
            return getBeanMethod();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_RETAIN_IF_EXCEPTION )
        {
            return getRetainIfException();
        }
        else
        {
            return super.read( property );
        }
    }
    
    public void write( ValueProperty property , final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_RETAIN_IF_EXCEPTION )
        {
            // Any non-String value, including null, takes the typed overload. Null then clears the
            // value, while an object that is neither String nor TrueFalse throws
            // ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setRetainIfException( (TrueFalse) value );
            }
            else
            {
                setRetainIfException( (String) value );
            }
        }
        else
        {
            super.write( property , value );
        }
    }
}

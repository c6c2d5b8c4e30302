/*
 * Keeps the editor-model view of an EJB remove method in sync with its backing resource: a nested
 * bean method element plus id, label and retain-if-exception values. Each getter builds its cached
 * field on first use by forcing a refresh, and refreshProperty is the only place those fields are
 * assigned; it reads the raw text from the resource binding and normalizes it. Setters write to
 * the binding only when the normalized text differs, then refresh again so listeners hear of the
 * change. The generic read and write entry points dispatch by property to these accessors, and the
 * accessors and refreshProperty all lock on the model root.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.javaee5.ejb.INamedMethod;
import com.privavik.eclipse.editor.model.javaee5.ejb.IRemoveMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Model element for an EJB remove method.
 */

public final class RemoveMethod extends ModelElement implements IRemoveMethod
{
    /**
     * Handle to the child bean method element; it stays null until first requested, and
     * refreshProperty creates it only on a forced refresh.
     */
    private ModelElementHandle<INamedMethod> beanMethod;
    /**
     * Cached value wrappers, where null means not yet loaded; a non-forced refresh leaves a null
     * field alone, so they load only through their getters or a forced refresh.
     */
    private Value<String> id;
    private Value<String> label;
    private Value<TrueFalse> retainIfException;
    
    /**
     * Attaches the element under a parent and the parent property that holds it; the one-argument
     * form below makes an element with no parent.
     */
    public RemoveMethod( final IModelParticle parent,
                        final ModelProperty parentProperty,
                        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public RemoveMethod( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public INamedMethod getBeanMethod()
    {
        // Locking on the root makes the null check and lazy creation atomic with other refreshes
        // of the same model tree.
        synchronized( root() )
        {
            if( this.beanMethod == null )
            {
                // A forced refresh is what creates the handle; without it the field would stay
                // null and element() would throw a NullPointerException.
                refresh( PROP_BEAN_METHOD, true );
            }
            
            return this.beanMethod.element();
        }
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    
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
    
    
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as unset, so setId("") ends up comparing and writing null
            // exactly as setId(null) would.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded and the text normalized first, so the value compared and
            // written below is in that normalized form.
            value = PROP_ID.decodeKeywords( value );
            
            value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );
            
            // Forcing a refresh guarantees this.id is non-null and reflects the current resource
            // before the comparison.
            refresh( PROP_ID, true );
            
            // The resource is written only on a real difference, so setting "x" when the stored
            // raw text is already "x" after normalization causes no write and no event.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // A non-forced refresh rebuilds the cached value from what was just written and
                // notifies listeners if it changed.
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Read-only accessor: label has no setter in this class, so write() hands PROP_LABEL to the
     * superclass.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    
    public Value<String> getLabel()
    {
        synchronized( root() )
        {
            if( this.label == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.label;
        }
    }
    
    public Value<TrueFalse> getRetainIfException()
    {
        synchronized( root() )
        {
            if( this.retainIfException == null )
            {
                refresh( PROP_RETAIN_IF_EXCEPTION, true );
            }
            
            return this.retainIfException;
        }
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    
    public void setRetainIfException( String value )
    {
        synchronized( root() )
        {
            // Same pipeline as setId: empty becomes null, keywords are decoded, the text is
            // normalized, and it is written only when it differs from the stored text.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_RETAIN_IF_EXCEPTION.decodeKeywords( value );
            
            value = ( (ValueNormalizationService) service( PROP_RETAIN_IF_EXCEPTION, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_RETAIN_IF_EXCEPTION, true );
            
            if( ! equal( this.retainIfException.getText( false ), value ) )
            {
                resource().binding( PROP_RETAIN_IF_EXCEPTION ).write( value );
                refresh( PROP_RETAIN_IF_EXCEPTION, false );
            }
        }
    }
    
    public void setRetainIfException( final TrueFalse value )
    {
        // The enum is turned into text by the property's serialization service and routed through
        // the string setter; null passes through as null.
        setRetainIfException( value != null ? ( (ValueSerializationService) service( PROP_RETAIN_IF_EXCEPTION, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    
    protected void refreshProperty( ModelProperty property,
                                   final boolean force )
    {
        synchronized( root() )
        {
            // Refining maps the incoming property to this element's own instance so the identity
            // checks below match.
            property = property.refine( this );
            
            if( property == PROP_BEAN_METHOD )
            {
                // Without force, a handle that was never created stays uncreated, so passive
                // refreshes do not materialize the child.
                if( this.beanMethod == null )
                {
                    if( force )
                    {
                        this.beanMethod = new ModelElementHandle<INamedMethod>( this, PROP_BEAN_METHOD );
                        this.beanMethod.init();
                        refreshPropertyEnablement( PROP_BEAN_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BEAN_METHOD );
                    final boolean notified = this.beanMethod.refresh();
                    
                    // If the handle's own refresh already notified listeners no second event is
                    // sent; otherwise an enablement change alone still triggers one.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_BEAN_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Unloaded values are skipped unless forced, so a refresh never loads a value that
                // nobody has read.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    // Raw resource text has its keywords encoded and is then normalized before
                    // wrapping, the reverse of the decoding the setter does before writing.
                    this.id = new Value<String>( this, PROP_ID, ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // The first load, where oldValue is null, sends no notification.
                    if( oldValue != null )
                    {
                        // Reusing the old instance when the contents are equal keeps identity
                        // stable, so the identity test below detects only real content changes.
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
            else if( property == PROP_LABEL )
            {
                if( this.label != null || force )
                {
                    final Value<String> oldValue = this.label;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.label = new Value<String>( this, PROP_LABEL, ( (ValueNormalizationService) service( PROP_LABEL, ValueNormalizationService.class ) ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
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
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_RETAIN_IF_EXCEPTION )
            {
                // Same lazy rebuild and notification rule as for the id and label.
                if( this.retainIfException != null || force )
                {
                    final Value<TrueFalse> oldValue = this.retainIfException;
                    final String val = resource().binding( PROP_RETAIN_IF_EXCEPTION ).read();
                    this.retainIfException = new Value<TrueFalse>( this, PROP_RETAIN_IF_EXCEPTION, ( (ValueNormalizationService) service( PROP_RETAIN_IF_EXCEPTION, ValueNormalizationService.class ) ).normalize( PROP_RETAIN_IF_EXCEPTION.encodeKeywords( val ) ) );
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
                            notifyPropertyChangeListeners( PROP_RETAIN_IF_EXCEPTION, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Properties are compared by identity after refining; any other property goes to the
        // superclass.
        property = property.refine(this);
        
        if( property == PROP_BEAN_METHOD )
        {
            return getBeanMethod();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_LABEL )
        {
            return getLabel();
        }
        
        if( property == PROP_RETAIN_IF_EXCEPTION )
        {
            return getRetainIfException();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, 
                          Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
            
            return;
        }
        
        if( property == PROP_RETAIN_IF_EXCEPTION )
        {
            // Accepts text or a TrueFalse: any non-string, including null, is cast to TrueFalse,
            // so null reaches the enum overload, while other types throw ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setRetainIfException( (TrueFalse) value );
            }
            else
            {
                setRetainIfException( (String) value );
            }
            
            return;
        }
        
        super.write( property, value );
    }
}

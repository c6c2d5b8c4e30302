/*
 * Exposes a user-data-constraint model element whose description, id and transport guarantee are
 * read from and written to a Resource through per-property bindings. Each getter builds its Value
 * lazily by forcing a refresh. refreshProperty rebuilds a cached Value from the binding and
 * notifies listeners only when the value or its enablement changed. Each setter normalizes its
 * input, writes to the binding only on a real change and then refreshes. The generic read and
 * write methods dispatch on the refined property to these accessors, and all state is guarded by
 * the monitor of root(), so every element in one model tree shares a single lock.
 */
package com.privavik.eclipse.editor.model.common.web.internal;

import com.privavik.eclipse.editor.model.common.web.IUserDataConstraint;
import com.privavik.eclipse.editor.model.common.web.TransportGuaranteeType;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class UserDataConstraint extends ModelElement
    implements IUserDataConstraint
{
    /**
     * These cached wrappers around each binding's current text stay null until their getter or a
     * forced refresh builds them. A non-forced refresh leaves a null field untouched, so a
     * property that is never read is never loaded from the resource.
     */
    private Value<String> description;
    private Value<String> id;
    private Value<TransportGuaranteeType> transportGuarantee;
    
    /**
     * Creates an element nested under a parent through parentProperty; the constructor below makes
     * a root element with no parent and no parent property.
     */
    public UserDataConstraint( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public UserDataConstraint( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getDescription()
    {
        // Locking on root() rather than on this keeps lazy creation consistent with setters and
        // refreshes running on any other element of the same tree.
        synchronized( root() )
        {
            if( this.description == null )
            {
                // The forced refresh fills the field through refreshProperty; a non-forced refresh
                // would skip a field that is still null and the getter would return null.
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }

    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // Empty input is treated as unset, so setDescription("") clears the value exactly as
            // setDescription(null) does.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            // Keyword decoding and normalization bring the input to the same form as the stored
            // text it is compared with below.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );

            // Forcing the refresh guarantees the field is non-null before getText is called, and
            // that the comparison sees what the binding holds now rather than a stale cache.
            refresh( PROP_DESCRIPTION, true );
            
            
            // Writing only on a difference leaves the resource untouched for no-op calls; for
            // example, setDescription("") while the stored text is already null writes nothing.
            // After a write, the non-forced refresh re-reads the binding and fires change
            // notification.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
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

    /**
     * Follows the same normalize, force-refresh, compare and write sequence as setDescription,
     * applied to the id binding.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_ID.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );

            refresh( PROP_ID, true );
            
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * The Value holds the enum-typed view of the stored text; the text itself is what the string
     * setter compares and writes.
     */
    public Value<TransportGuaranteeType> getTransportGuarantee()
    {
        synchronized( root() )
        {
            if( this.transportGuarantee == null )
            {
                refresh( PROP_TRANSPORT_GUARANTEE, true );
            }
            
            return this.transportGuarantee;
        }
    }

    /**
     * Takes the serialized text form; the enum overload below funnels into this method, so both
     * paths share the same empty-to-null rule and the same change check.
     */
    public void setTransportGuarantee( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_TRANSPORT_GUARANTEE.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_TRANSPORT_GUARANTEE, ValueNormalizationService.class ) ).normalize( value );

            refresh( PROP_TRANSPORT_GUARANTEE, true );
            
            
            if( ! equal( this.transportGuarantee.getText( false ), value ) )
            {
                resource().binding( PROP_TRANSPORT_GUARANTEE ).write( value );
                refresh( PROP_TRANSPORT_GUARANTEE, false );
            }
        }
    }
    
    /**
     * Encodes the enum through the property's serialization service and reuses the string setter;
     * a null argument is passed on as null and clears the value.
     */
    public void setTransportGuarantee( TransportGuaranteeType value )
    {
        setTransportGuarantee
        ( 
            value != null 
            ? ( (ValueSerializationService) service( PROP_TRANSPORT_GUARANTEE, ValueSerializationService.class ) ).encode( value ) 
            : null
        );
    }
    
    /**
     * Rebuilds the cached Value for one property from its binding. Nothing happens when the field
     * is still null and force is false, and properties this element does not declare are ignored.
     */
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare properties by identity, so they must run against the
            // refined property.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    
                    // The raw binding text is keyword-encoded and then normalized before wrapping,
                    // the reverse of the setter's decoding step.
                    String val = (String) resource().binding( PROP_DESCRIPTION ).read();
                    
                    this.description = new Value<String> 
                    (
                        this, PROP_DESCRIPTION,
                        ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) )
                            .normalize( PROP_DESCRIPTION.encodeKeywords( val ) )
                    );
                    
                    this.description.init();
                    
                    // Enablement is re-evaluated on every rebuild, so a change in enablement alone
                    // can trigger a notification even when the text is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
            
                    // On first load oldValue is null, so building the initial Value notifies no
                    // listener.
                    if( oldValue != null )
                    {
                        // When the rebuilt Value equals the old one, the old instance is kept.
                        // Holders of the earlier Value keep a current object, and no notification
                        // fires unless enablement changed.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    
                    String val = (String) resource().binding( PROP_ID ).read();
                    
                    this.id = new Value<String> 
                    (
                        this, PROP_ID,
                        ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) )
                            .normalize( PROP_ID.encodeKeywords( val ) )
                    );
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
            
                    if( oldValue != null )
                    {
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
            else if( property == PROP_TRANSPORT_GUARANTEE )
            {
                // This branch rebuilds the enum-typed Value from the same kind of raw string,
                // using the same keep-if-equal and notify rules as the string properties.
                if( this.transportGuarantee != null || force )
                {
                    final Value<TransportGuaranteeType> oldValue = this.transportGuarantee;
                    
                    String val = (String) resource().binding( PROP_TRANSPORT_GUARANTEE ).read();
                    
                    this.transportGuarantee = new Value<TransportGuaranteeType> 
                    (
                        this, PROP_TRANSPORT_GUARANTEE,
                        ( (ValueNormalizationService) service( PROP_TRANSPORT_GUARANTEE, ValueNormalizationService.class ) )
                            .normalize( PROP_TRANSPORT_GUARANTEE.encodeKeywords( val ) )
                    );
                    
                    this.transportGuarantee.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANSPORT_GUARANTEE );
            
                    if( oldValue != null )
                    {
                        if( this.transportGuarantee.equals( oldValue ) )
                        {
                            this.transportGuarantee = oldValue;
                        }
                        
                        if( this.transportGuarantee != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TRANSPORT_GUARANTEE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Dispatch below is by identity against the refined property; anything else is delegated
        // to ModelElement.
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_TRANSPORT_GUARANTEE )
        {
            return getTransportGuarantee();
        }
        else
        {
            return super.read( property );
        }
    }

    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // The refined property decides which setter runs; properties not declared here go to
        // ModelElement with the refined form.
        final ValueProperty rprop = (ValueProperty) property.refine( this );
        
        if( rprop == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( rprop == PROP_ID )
        {
            setId( (String) value );
        }
        else if( rprop == PROP_TRANSPORT_GUARANTEE )
        {
            // Any non-String value, including null, goes to the enum overload. For null, that
            // overload passes null on, so write(PROP_TRANSPORT_GUARANTEE, null) clears the value.
            if( ! ( value instanceof String ) )
            {
                setTransportGuarantee( (TransportGuaranteeType) value );
            }
            else
            {
                setTransportGuarantee( (String) value );
            }
        }
        else
        {
            super.write( rprop, value );
        }
    }
    
}

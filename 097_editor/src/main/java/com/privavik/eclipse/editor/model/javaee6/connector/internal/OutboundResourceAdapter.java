/*
 * Backs the outbound resource adapter model element with lazily built, cached property objects:
 * two element lists and three text values, one plain and two typed as TrueFalse and
 * TransactionSupportType. Getters fill their cache on first use by forcing a refresh, which
 * reaches refreshProperty and reads the resource binding. Setters clean their input, compare it
 * with the cached text, write through the binding only on a difference, and then refresh again so
 * listeners hear of the change. The generic read and write entry points refine the property for
 * this element and route to the typed accessors. Every access to the cached fields happens under
 * the monitor returned by root(), so the whole model tree shares one lock.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.connector.TransactionSupportType;
import com.privavik.eclipse.editor.model.javaee6.connector.IAuthenticationMechanism;
import com.privavik.eclipse.editor.model.javaee6.connector.IConnectionDefinition;
import com.privavik.eclipse.editor.model.javaee6.connector.IOutboundResourceAdapter;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class OutboundResourceAdapter 

    extends ModelElement
    
    implements IOutboundResourceAdapter
    
{
    /**
     * Cached property objects. Each stays null until its getter or a forced refresh builds it, and
     * refreshProperty is the only method that assigns them.
     */
    private ModelElementList<IAuthenticationMechanism> authenticationMechanisms;
    private ModelElementList<IConnectionDefinition> connectionDefinitions;
    private Value<String> id;
    private Value<TrueFalse> reauthenticationSupport;
    private Value<TransactionSupportType> transactionSupport;
    
    /**
     * Builds an element nested under parent in parentProperty and backed by the given resource;
     * nothing is read from the resource until a getter runs.
     */
    public OutboundResourceAdapter( final IModelParticle parent,
                                    final ModelProperty parentProperty,
                                    final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a top-level element with no parent and no parent property.
     */
    public OutboundResourceAdapter( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Forces a refresh on the first call so that refreshProperty creates the list and binds it to
     * the resource; later calls return that same list instance.
     */
    public ModelElementList<IAuthenticationMechanism> getAuthenticationMechanisms()
    {
        synchronized( root() )
        {
            if( this.authenticationMechanisms == null )
            {
                refresh( PROP_AUTHENTICATION_MECHANISMS, true );
            }
            
            return this.authenticationMechanisms;
        }
    }
    
    /**
     * Follows the same lazy pattern as the authentication list: the first call creates the list
     * and later calls reuse it.
     */
    public ModelElementList<IConnectionDefinition> getConnectionDefinitions()
    {
        synchronized( root() )
        {
            if( this.connectionDefinitions == null )
            {
                refresh( PROP_CONNECTION_DEFINITIONS, true );
            }
            
            return this.connectionDefinitions;
        }
    }
    
    /**
     * Builds the value from the resource on the first call. Later refreshes that produce an equal
     * value keep the old instance, so callers can see the same object across refreshes.
     */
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
     * Writes the id only when the cleaned input differs from the cached text. For example,
     * setId("") becomes null first, so clearing with an empty string and clearing with null behave
     * the same; if the cached text already matches, nothing is written and no event fires.
     */
    public void setId( final String value )
    {
        synchronized( root() )
        {
            String val = value;
            
            if( val != null && val.equals( "" ) )
            {
                val = null;
            }
            
            // Decoding keywords and then normalizing puts the input into the same form as the
            // cached text that it is compared with below.
            val = PROP_ID.decodeKeywords( val );
            val = service( PROP_ID, ValueNormalizationService.class ).normalize( val );
            
            // A forced refresh guarantees this.id is non-null before it is dereferenced below, and
            // that it reflects the resource now rather than a stale cache.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), val ) )
            {
                // Only a real difference reaches the binding, so repeating a set with the same
                // text leaves the resource untouched.
                resource().binding( PROP_ID ).write( val );
                // A non-forced refresh is enough here because the cache is already filled; it
                // rereads what was written, replaces the value and notifies listeners.
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Builds the value lazily, in the same way as getId.
     */
    public Value<TrueFalse> getReauthenticationSupport()
    {
        synchronized( root() )
        {
            if( this.reauthenticationSupport == null )
            {
                refresh( PROP_REAUTHENTICATION_SUPPORT, true );
            }
            
            return this.reauthenticationSupport;
        }
    }
    
    /**
     * Text form of the setter. It goes through the same clean, compare and write steps as setId,
     * working on the text of the flag.
     */
    public void setReauthenticationSupport( final String value )
    {
        synchronized( root() )
        {
            String val = value;
            
            if( val != null && val.equals( "" ) )
            {
                val = null;
            }
            
            val = PROP_REAUTHENTICATION_SUPPORT.decodeKeywords( val );
            val = service( PROP_REAUTHENTICATION_SUPPORT, ValueNormalizationService.class ).normalize( val );
            
            refresh( PROP_REAUTHENTICATION_SUPPORT, true );
            
            if( ! equal( this.reauthenticationSupport.getText( false ), val ) )
            {
                resource().binding( PROP_REAUTHENTICATION_SUPPORT ).write( val );
                refresh( PROP_REAUTHENTICATION_SUPPORT, false );
            }
        }
    }
    
    public void setReauthenticationSupport( final TrueFalse value )
    {
        // Encodes the enum with the property's serialization service and delegates to the text
        // setter, which takes the lock. A null argument becomes null text and takes the same path
        // as clearing with an empty string.
        setReauthenticationSupport( value == null ? null : service( PROP_REAUTHENTICATION_SUPPORT, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Builds the value lazily, in the same way as getId.
     */
    public Value<TransactionSupportType> getTransactionSupport()
    {
        synchronized( root() )
        {
            if( this.transactionSupport == null )
            {
                refresh( PROP_TRANSACTION_SUPPORT, true );
            }
            
            return this.transactionSupport;
        }
    }
    
    /**
     * Text form of the setter, with the same clean, compare and write steps as setId.
     */
    public void setTransactionSupport( final String value )
    {
        synchronized( root() )
        {
            String val = value;
            
            if( val != null && val.equals( "" ) )
            {
                val = null;
            }
            
            val = PROP_TRANSACTION_SUPPORT.decodeKeywords( val );
            val = service( PROP_TRANSACTION_SUPPORT, ValueNormalizationService.class ).normalize( val );
            
            refresh( PROP_TRANSACTION_SUPPORT, true );
            
            if( ! equal( this.transactionSupport.getText( false ), val ) )
            {
                resource().binding( PROP_TRANSACTION_SUPPORT ).write( val );
                refresh( PROP_TRANSACTION_SUPPORT, false );
            }
        }
    }
    
    public void setTransactionSupport( final TransactionSupportType value )
    {
        // Encodes through the serialization service and delegates to the text overload; null stays
        // null.
        setTransactionSupport( value == null ? null : service( PROP_TRANSACTION_SUPPORT, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Rebuilds the cached object for one property from the resource. A non-forced refresh of a
     * property that has never been read does nothing, which keeps untouched properties unloaded.
     */
    protected void refreshProperty( ModelProperty property, boolean forceRefresh )
    {
        synchronized( root() )
        {
            // The property is refined first because the identity comparisons below match only the
            // property objects as refined for this element.
            property = property.refine( this );
            
            if( property == PROP_AUTHENTICATION_MECHANISMS )
            {
                // A list is created only when the refresh is forced. It is bound to the resource's
                // list binding before its enablement is computed.
                if( this.authenticationMechanisms == null )
                {
                    if( forceRefresh )
                    {
                        this.authenticationMechanisms = new ModelElementList( this, PROP_AUTHENTICATION_MECHANISMS );
                        final ListBindingImpl binding = resource().binding( PROP_AUTHENTICATION_MECHANISMS );
                        this.authenticationMechanisms.init( binding );
                        refreshPropertyEnablement( PROP_AUTHENTICATION_MECHANISMS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list contents. This branch notifies
                    // listeners itself only when the list refresh returns false but enablement
                    // changed, so a change that affects only enablement is still reported.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_AUTHENTICATION_MECHANISMS );
                    final boolean modifiedCount = this.authenticationMechanisms.refresh();
                    
                    if( ! modifiedCount && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_AUTHENTICATION_MECHANISMS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CONNECTION_DEFINITIONS )
            {
                if( this.connectionDefinitions == null )
                {
                    if( forceRefresh )
                    {
                        this.connectionDefinitions = new ModelElementList( this, PROP_CONNECTION_DEFINITIONS );
                        final ListBindingImpl binding = resource().binding( PROP_CONNECTION_DEFINITIONS );
                        this.connectionDefinitions.init( binding );
                        refreshPropertyEnablement( PROP_CONNECTION_DEFINITIONS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONNECTION_DEFINITIONS );
                    final boolean modifiedCount = this.connectionDefinitions.refresh();
                    
                    if( ! modifiedCount && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONNECTION_DEFINITIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Runs when the value is already cached or the caller forces it. A fresh Value is
                // built from the binding's raw text after keyword encoding and normalization, then
                // initialised before enablement is checked.
                if( this.id != null || forceRefresh )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // The first load has no old value and sends no event. Later loads swap an
                    // equal new value back to the old instance, so the reference test below is
                    // true only for a real content change. For example, if the resource still
                    // reads the same text and enablement is unchanged, the old object is kept and
                    // nothing is sent.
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
            else if( property == PROP_REAUTHENTICATION_SUPPORT )
            {
                // Uses the same rebuild and notify steps as the id branch; the Value constructor
                // receives the normalized string.
                if( this.reauthenticationSupport != null || forceRefresh )
                {
                    final Value<TrueFalse> oldValue = this.reauthenticationSupport;
                    final String val = resource().binding( PROP_REAUTHENTICATION_SUPPORT ).read();
                    this.reauthenticationSupport = new Value( this, PROP_REAUTHENTICATION_SUPPORT, service( PROP_REAUTHENTICATION_SUPPORT, ValueNormalizationService.class ).normalize( PROP_REAUTHENTICATION_SUPPORT.encodeKeywords( val ) ) );
                    this.reauthenticationSupport.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REAUTHENTICATION_SUPPORT );
                    
                    if( oldValue != null )
                    {
                        if( this.reauthenticationSupport.equals( oldValue ) )
                        {
                            this.reauthenticationSupport = oldValue;
                        }
                        
                        if( this.reauthenticationSupport != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_REAUTHENTICATION_SUPPORT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_TRANSACTION_SUPPORT )
            {
                // Uses the same rebuild and notify steps as the id branch, for the transaction
                // support text.
                if( this.transactionSupport != null || forceRefresh )
                {
                    final Value<TransactionSupportType> oldValue = this.transactionSupport;
                    final String val = resource().binding( PROP_TRANSACTION_SUPPORT ).read();
                    this.transactionSupport = new Value( this, PROP_TRANSACTION_SUPPORT, service( PROP_TRANSACTION_SUPPORT, ValueNormalizationService.class ).normalize( PROP_TRANSACTION_SUPPORT.encodeKeywords( val ) ) );
                    this.transactionSupport.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANSACTION_SUPPORT );
                    
                    if( oldValue != null )
                    {
                        if( this.transactionSupport.equals( oldValue ) )
                        {
                            this.transactionSupport = oldValue;
                        }
                        
                        if( this.transactionSupport != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TRANSACTION_SUPPORT, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Dispatches on the refined property's identity to the getters, so generic reads also load
     * lazily; any other property goes to the superclass.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_AUTHENTICATION_MECHANISMS )
        {
            return getAuthenticationMechanisms();
        }
        else if( property == PROP_CONNECTION_DEFINITIONS )
        {
            return getConnectionDefinitions();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_REAUTHENTICATION_SUPPORT )
        {
            return getReauthenticationSupport();
        }
        else if( property == PROP_TRANSACTION_SUPPORT )
        {
            return getTransactionSupport();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * Generic write entry point. For the two typed properties, a value that is not a String is
     * cast to the enum and goes through the encoding overload; null is not an instance of String,
     * so it takes that branch and ends up as a null write. A value of any other type fails the
     * cast with ClassCastException.
     */
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            // The id accepts only text, so a value that is not a String fails this cast.
            setId( (String) value );
        }
        else if( property == PROP_REAUTHENTICATION_SUPPORT )
        {
            if( value instanceof String == false )
            {
                setReauthenticationSupport( (TrueFalse) value );
            }
            else
            {
                setReauthenticationSupport( (String) value );
            }
        }
        else if( property == PROP_TRANSACTION_SUPPORT )
        {
            if( value instanceof String == false )
            {
                setTransactionSupport( (TransactionSupportType) value );
            }
            else
            {
                setTransactionSupport( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
    
}

/*
 * Backs one authentication-mechanism element of a Sapphire model with four string values, each
 * cached in a Value field that is loaded from the element's resource binding on first access.
 * Getters load lazily through a forced refresh. Setters normalize the input, compare it with a
 * freshly read value, write to the binding only on a real change, then refresh again so
 * refreshProperty can detect the change and notify listeners. The generic read and write overrides
 * route property-keyed access to these typed accessors. Every accessor locks on root(), so one
 * monitor serializes access across the whole model tree.
 */
package com.privavik.eclipse.editor.model.j2ee13.connector.internal;

import com.privavik.eclipse.editor.model.j2ee13.connector.IAuthenticationMechanism;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class AuthenticationMechanism

    extends ModelElement
    
    implements IAuthenticationMechanism
    
{

    /**
     * Cached values, null until first loaded. Only refreshProperty assigns them, and it keeps the
     * old instance when the rebuilt one is equal, so an identity comparison means the content
     * changed.
     */
    private Value<String> authenticationMechanismType;    
    private Value<String> credentialInterface;        
    private Value<String> description;    
    private Value<String> id;
    
    /**
     * Creates a child element tied to its parent and the property that holds it; the resource
     * supplies the bindings every value is read from and written to.
     */
    public AuthenticationMechanism( final IModelParticle parent, final ModelProperty parentProperty,
                                    final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent or parent property, backed only by the given resource.
     */
    public AuthenticationMechanism( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
	public Value<String> getAuthenticationMechanismType()
	{
		// The null check and the load both sit inside the lock, so two threads cannot both see
		// null and refresh the field at the same time.
		synchronized( root() )
		{
			if ( this.authenticationMechanismType == null )
			{
				// Force is required here: refreshProperty skips a property whose field is still
				// null unless force is true, and the getter would then return null.
				refresh( PROP_AUTHENTICATION_MECHANISM_TYPE, true );
			}
			
			return this.authenticationMechanismType;
		}
	}

    public void setAuthenticationMechanismType( String value )
    {
        synchronized( root() )
        {
            // An empty string counts as clearing the value, so "" and null both become null and
            // compare equal to an absent stored value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding on write mirrors the encodeKeywords call that refreshProperty applies on
            // read, so both sides are converted the same way before comparison.
            value = PROP_AUTHENTICATION_MECHANISM_TYPE.decodeKeywords( value );
            
            value = service( PROP_AUTHENTICATION_MECHANISM_TYPE, ValueNormalizationService.class ).normalize( value );
        
            // Forced so the cached field is freshly read from the binding and non-null before its
            // text is compared; otherwise the comparison could use a stale value or dereference a
            // field never loaded.
            refresh( PROP_AUTHENTICATION_MECHANISM_TYPE, true );
            
            // Example: stored text "abc" and new value "abc" are equal, so nothing is written and
            // no listener fires; only a differing value, including null against "abc", reaches the
            // binding.
            if ( ! equal( this.authenticationMechanismType.getText( false ), value ) )
            {
                // The write must come before the second refresh, which reads the new text back.
                // That refresh is non-forced because the field is already loaded, and its
                // old-versus-new check raises the change notification.
                this.resource().binding( PROP_AUTHENTICATION_MECHANISM_TYPE ).write( value );
                refresh( PROP_AUTHENTICATION_MECHANISM_TYPE, false );
            }
        }
    }

	/**
	 * Same lazy load as getAuthenticationMechanismType, for the credential interface value.
	 */
	public Value<String> getCredentialInterface()
	{
		synchronized( root() )
		{
			if ( this.credentialInterface == null )
			{
				refresh( PROP_CREDENTIAL_INTERFACE, true );
			}
			
			return this.credentialInterface;
		}
	}

    /**
     * Same empty-to-null, decode, normalize, compare and write sequence as
     * setAuthenticationMechanismType.
     */
    public void setCredentialInterface( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CREDENTIAL_INTERFACE.decodeKeywords( value );
            
            value = service( PROP_CREDENTIAL_INTERFACE, ValueNormalizationService.class ).normalize( value );
        
            refresh( PROP_CREDENTIAL_INTERFACE, true );
            
            if ( ! equal( this.credentialInterface.getText( false ), value ) )
            {
                this.resource().binding( PROP_CREDENTIAL_INTERFACE ).write( value );
                refresh( PROP_CREDENTIAL_INTERFACE, false );
            }
        }
    }

	public Value<String> getDescription()
	{
		synchronized( root() )
		{
			if ( this.description == null )
			{
				refresh( PROP_DESCRIPTION, true );
			}
			
			return this.description;
		}
	}

    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
        
            refresh( PROP_DESCRIPTION, true );
            
            if ( ! equal( this.description.getText( false ), value ) )
            {
                this.resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

	/**
	 * Same lazy load pattern, for the id value.
	 */
	public Value<String> getId()
	{
		synchronized( root() )
		{
			if ( this.id == null )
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
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
        
            refresh( PROP_ID, true );
            
            if ( ! equal( this.id.getText( false ), value ) )
            {
                this.resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Rebuilds the cached Value of one property from the binding and notifies listeners when its
     * content or enablement changed. Without force, a property that was never loaded stays
     * unloaded, so refreshing untouched values does no reading.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refines the property for this element first; every branch below compares by identity
            // against the property constants.
            property = property.refine( this );
            
            if( property == PROP_AUTHENTICATION_MECHANISM_TYPE )
            {
                if( this.authenticationMechanismType != null || force )
                {
                    final Value<String> oldValue = this.authenticationMechanismType;
                    // The raw binding text goes through encodeKeywords and then normalization
                    // before being wrapped, so cached text is in the same form the setter compares
                    // against.
                    final String val = this.resource().binding( PROP_AUTHENTICATION_MECHANISM_TYPE ).read();
                    this.authenticationMechanismType = new Value<String>( this, PROP_AUTHENTICATION_MECHANISM_TYPE, service( PROP_AUTHENTICATION_MECHANISM_TYPE, ValueNormalizationService.class ).normalize( PROP_AUTHENTICATION_MECHANISM_TYPE.encodeKeywords( val ) ) );
                    // init runs before enablement is refreshed and before the equality test, so
                    // the new Value is complete when compared.
                    this.authenticationMechanismType.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_AUTHENTICATION_MECHANISM_TYPE );

                    // On the first load oldValue is null and no listener is notified, so lazy
                    // loading from a getter never raises a change event.
                    if( oldValue != null )
                    {
                        if( this.authenticationMechanismType.equals( oldValue ) ) 
                        {
                            // Putting back the old instance when contents are equal makes the
                            // identity test below mean "content changed", and callers still
                            // holding the old Value keep the current object.
                            this.authenticationMechanismType = oldValue;
                        }
                        
                        // Enablement changes alone also notify: an unchanged text whose enablement
                        // flipped still fires once, with the enablement result passed along.
                        if( this.authenticationMechanismType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners
                            (
                                PROP_AUTHENTICATION_MECHANISM_TYPE,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
            
            else if( property == PROP_CREDENTIAL_INTERFACE )
            {
                // Same rebuild, compare and notify steps as the first branch, for the credential
                // interface.
                if( this.credentialInterface != null || force )
                {
                    final Value<String> oldValue = this.credentialInterface;
                    final String val = this.resource().binding( PROP_CREDENTIAL_INTERFACE ).read();
                    this.credentialInterface = new Value<String>( this, PROP_CREDENTIAL_INTERFACE, service( PROP_CREDENTIAL_INTERFACE, ValueNormalizationService.class ).normalize( PROP_CREDENTIAL_INTERFACE.encodeKeywords( val ) ) );
                    this.credentialInterface.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CREDENTIAL_INTERFACE );

                    if( oldValue != null )
                    {
                        if( this.credentialInterface.equals( oldValue ) ) 
                        {
                            this.credentialInterface = oldValue;
                        }
                        
                        if( this.credentialInterface != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners
                            (
                                PROP_CREDENTIAL_INTERFACE,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
            
            else if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = this.resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) ) 
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners
                            (
                                PROP_DESCRIPTION,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
            
            else if( property == PROP_ID )
            {
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = this.resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
                            notifyPropertyChangeListeners
                            (
                                PROP_ID,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read by property: after refining, each of the four known properties goes to its
     * getter so lazy loading and locking apply; anything else falls through to ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_AUTHENTICATION_MECHANISM_TYPE )
        {
            return getAuthenticationMechanismType();
        }
        else if( property == PROP_CREDENTIAL_INTERFACE )
        {
            return getCredentialInterface();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else
        {
            return super.read( property );
        }
    }

    /**
     * Generic write for value properties: each known property's value is cast to String and handed
     * to its setter, so every write gets the empty-to-null step, normalization and change check. A
     * non-String value makes the cast throw ClassCastException.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_AUTHENTICATION_MECHANISM_TYPE )
        {
            setAuthenticationMechanismType( (String) value );
        }
        else if( property == PROP_CREDENTIAL_INTERFACE )
        {
            setCredentialInterface( (String) value );
        }
        else if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            // Properties not declared on this element are handled by the superclass.
            super.write( property, value );
        }
    }
    
}

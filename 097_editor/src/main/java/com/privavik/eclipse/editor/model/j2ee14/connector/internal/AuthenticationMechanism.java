/*
 * Keeps four string properties of an authentication mechanism element (type, credential interface,
 * description and id), each cached as a Value that mirrors the text held by the resource's binding
 * for that property. A getter builds its Value on first use by forcing refreshProperty. A setter
 * cleans and normalizes its input, forces a refresh so a current Value exists, writes to the
 * binding only when the text differs, and then refreshes again to publish the change.
 * refreshProperty re-reads the binding, rebuilds the Value, recomputes enablement and notifies
 * listeners only when something changed. All of these steps lock on the model root, and read/write
 * route generic property calls to the typed accessors.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector.internal;

import com.privavik.eclipse.editor.model.j2ee14.connector.IAuthenticationMechanism;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class AuthenticationMechanism extends ModelElement
 
                 implements IAuthenticationMechanism
{
    /**
     * Cached wrapper for the type property. It stays null until a getter or a forced refresh
     * builds it, and unforced refreshes leave a null field alone.
     */
    private Value<String> authenticationMechanismType;
    /**
     * Cached wrapper for the credential interface. It follows the same lazy rule as the other
     * fields: null means never loaded.
     */
    private Value<String> credentialInterface;
    /**
     * Cached wrapper for the description, built lazily by refreshProperty.
     */
    private Value<String> description;
    /**
     * Cached wrapper for the id, built lazily by refreshProperty.
     */
    private Value<String> id;

    /**
     * Used for an element nested under a parent through parentProperty. It passes both, with this
     * type's TYPE descriptor, to ModelElement.
     */
    public AuthenticationMechanism(IModelParticle parent, ModelProperty parentProperty, Resource resource) 
    {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Used for a top-level element, which has no parent and no parent property, only the backing
     * resource.
     */
    public AuthenticationMechanism(Resource resource) 
    {
        super(TYPE, null, null, resource);
    }

    //<editor-fold desc="Property authenticationMechanismType">
    public Value<String> getAuthenticationMechanismType()
    {
        // Locking the root serializes this lazy load with setters and refreshes anywhere in the
        // same model tree.
        synchronized (root())
        {
            if( this.authenticationMechanismType == null )
            {
                // The refresh must be forced: an unforced one would do nothing, because
                // refreshProperty skips fields that are still null.
                refresh( PROP_AUTHENTICATION_MECHANISM_TYPE, true );
            }
            
            return this.authenticationMechanismType;
        }
    }

    public void setAuthenticationMechanismType(String value)
    {
        synchronized (root())
        {   
            // Empty input is treated as no value, so clearing a field and passing null lead to the
            // same stored state.
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            // Keywords are decoded here before normalizing. The read path in refreshProperty does
            // the reverse and encodes keywords after reading the binding.
            value = PROP_AUTHENTICATION_MECHANISM_TYPE.decodeKeywords( value );
        
            value = (String) service( PROP_AUTHENTICATION_MECHANISM_TYPE, ValueNormalizationService.class ).normalize( value );
        
            // A forced refresh guarantees the field is non-null before getText is called below,
            // even if the property was never read.
            refresh( PROP_AUTHENTICATION_MECHANISM_TYPE, true );
        
            // Skipping unchanged text avoids both a binding write and the change notification that
            // would follow it.
            if( ! equal( this.authenticationMechanismType.getText( false ), value ) )
            {
                resource().binding( PROP_AUTHENTICATION_MECHANISM_TYPE ).write( value );
                // This unforced refresh re-reads the text just written and rebuilds the Value.
                // Because a previous instance exists, it notifies listeners of the difference.
                refresh( PROP_AUTHENTICATION_MECHANISM_TYPE, false );
            }
        }
    }

    //</editor-fold>                     

    //<editor-fold desc="Property credentialInterface">
    public Value<String> getCredentialInterface()
    {
        synchronized (root())
        {
            if( this.credentialInterface == null )
            {
                // A forced refresh creates the Value on first access; after that the cached
                // instance is returned until a refresh replaces it.
                refresh( PROP_CREDENTIAL_INTERFACE, true );
            }
            
            return this.credentialInterface;
        }
    }

    public void setCredentialInterface(String value)
    {
        synchronized (root())
        {   
            // Empty input collapses to null, matching the other setters.
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_CREDENTIAL_INTERFACE.decodeKeywords( value );
        
            value = (String) service( PROP_CREDENTIAL_INTERFACE, ValueNormalizationService.class ).normalize( value );
        
            // Forced so that credentialInterface exists before its text is compared below.
            refresh( PROP_CREDENTIAL_INTERFACE, true );
        
            // Only a real difference reaches the binding write.
            if( ! equal( this.credentialInterface.getText( false ), value ) )
            {
                resource().binding( PROP_CREDENTIAL_INTERFACE ).write( value );
                refresh( PROP_CREDENTIAL_INTERFACE, false );
            }
        }
    }

    //</editor-fold>                     

    //<editor-fold desc="Property description">
    public Value<String> getDescription()
    {
        synchronized (root())
        {
            if( this.description == null )
            {
                // Lazily loads the description on first access.
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }

    public void setDescription(String value)
    {
        synchronized (root())
        {   
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
        
            value = (String) service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
        
            // Ensures the description Value exists before the comparison below.
            refresh( PROP_DESCRIPTION, true );
        
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    //</editor-fold>                     

    //<editor-fold desc="Property id">
    public Value<String> getId()
    {
        synchronized (root())
        {
            if( this.id == null )
            {
                // Lazily loads the id on first access.
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }

    public void setId(String value)
    {
        synchronized (root())
        {   
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
        
            value = (String) service( PROP_ID, ValueNormalizationService.class ).normalize( value );
        
            // Ensures the id Value exists before the comparison below.
            refresh( PROP_ID, true );
        
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    //</editor-fold>                     

    protected void refreshProperty(ModelProperty property, boolean force)
    {   
        synchronized (root())
        {
            // refine may substitute a more specific variant of the property for this element. The
            // identity checks below compare against that refined object.
            property = property.refine( this );
        
            if( property == PROP_AUTHENTICATION_MECHANISM_TYPE )
            {
                // An unforced refresh of a never-loaded property does nothing, since there is no
                // old Value to compare and nobody has read it yet.
                if (this.authenticationMechanismType != null || force)
                {   
                    Value<String> oldValue = this.authenticationMechanismType;
                    // The raw text from the binding is keyword-encoded and then normalized before
                    // wrapping, the reverse order of the setter.
                    String val = resource().binding( PROP_AUTHENTICATION_MECHANISM_TYPE ).read();
                
                    this.authenticationMechanismType = new Value<String>
                    (
                        this, 
                        PROP_AUTHENTICATION_MECHANISM_TYPE,
                        (String) service( PROP_AUTHENTICATION_MECHANISM_TYPE, ValueNormalizationService.class ).normalize( PROP_AUTHENTICATION_MECHANISM_TYPE.encodeKeywords( val ) ) 
                    );
                
                    this.authenticationMechanismType.init();
                
                    // Enablement is recomputed on every refresh, so an enablement change alone
                    // still triggers a notification below.
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_AUTHENTICATION_MECHANISM_TYPE );
                    
                    // On the first load oldValue is null, so creating the Value never fires a
                    // change event.
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
                        if( this.authenticationMechanismType.equals( oldValue ) )
                        {
                            this.authenticationMechanismType = oldValue;
                        }
                    
                        // An equal new Value was swapped back for the old one above, so an
                        // identity mismatch here means the content really changed.
                        if( this.authenticationMechanismType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_AUTHENTICATION_MECHANISM_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CREDENTIAL_INTERFACE )
            {
                // Same lazy rule: skip unless the property is loaded or the refresh is forced.
                if (this.credentialInterface != null || force)
                {   
                    Value<String> oldValue = this.credentialInterface;
                    String val = resource().binding( PROP_CREDENTIAL_INTERFACE ).read();
                
                    this.credentialInterface = new Value<String>
                    (
                        this, 
                        PROP_CREDENTIAL_INTERFACE,
                        (String) service( PROP_CREDENTIAL_INTERFACE, ValueNormalizationService.class ).normalize( PROP_CREDENTIAL_INTERFACE.encodeKeywords( val ) ) 
                    );
                
                    this.credentialInterface.init();
                
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CREDENTIAL_INTERFACE );
                    
                    // First-time creation stays silent, and later refreshes may notify.
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
                        if( this.credentialInterface.equals( oldValue ) )
                        {
                            this.credentialInterface = oldValue;
                        }
                    
                        // Notifies on a content change or on an enablement change.
                        if( this.credentialInterface != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CREDENTIAL_INTERFACE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // The description branch follows the same read, wrap, compare and notify sequence.
                if (this.description != null || force)
                {   
                    Value<String> oldValue = this.description;
                    String val = resource().binding( PROP_DESCRIPTION ).read();
                
                    this.description = new Value<String>
                    (
                        this, 
                        PROP_DESCRIPTION,
                        (String) service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) 
                    );
                
                    this.description.init();
                
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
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
                // The id branch follows the same read, wrap, compare and notify sequence.
                if (this.id != null || force)
                {   
                    Value<String> oldValue = this.id;
                    String val = resource().binding( PROP_ID ).read();
                
                    this.id = new Value<String>
                    (
                        this, 
                        PROP_ID,
                        (String) service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) 
                    );
                
                    this.id.init();
                
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                    
                        // An id whose text is unchanged keeps its old instance, so it notifies
                        // only when enablement moved.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic read entry point. It returns the same cached Value as the typed getter, so lazy
     * loading still applies, and it passes other properties to ModelElement.
     */
    public Object read(ModelProperty property)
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
     * Generic write entry point. The value is cast to String, so a non-String argument for one of
     * these four properties throws ClassCastException, and other properties go to ModelElement.
     */
    public void write(ValueProperty property, Object value)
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
            super.write( property, value );
        }
    }
}

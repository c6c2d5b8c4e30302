/*
 * Backs a model element for an EJB reference with seven value properties (description, ejb-link,
 * ejb-ref-name, ejb-ref-type, home, id, remote), each cached in a field and stored through the
 * resource's per-property binding. A getter fills an empty cache by forcing a refresh, and
 * refreshProperty is the only method here that assigns the fields: it reads the binding, encodes
 * keywords, normalizes, wraps the text in a Value and notifies listeners when the value or its
 * enablement changed. A setter reverses the text steps, compares against a freshly refreshed cache
 * and writes to the binding only on a real difference, then refreshes again. The generic read and
 * write methods route property-keyed access to these typed accessors, and every cache access is
 * synchronized on root().
 */
package com.privavik.eclipse.editor.model.j2ee14.internal;

import com.privavik.eclipse.editor.model.common.EJBRefType;
import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class EJBRef

    extends ModelElement
    
    implements IEJBRef
    
{
    /**
     * Cached wrapper per property; null means the property has not been loaded yet, and
     * refreshProperty only reloads a field that is non-null unless forced, so properties nobody
     * has asked for are never read from the resource.
     */
    private Value<String> description;
    private Value<String> ejbLink;
    private Value<String> ejbRefName;
    private Value<EJBRefType> ejbRefType;
    /**
     * Home and remote are ReferenceValue fields typed by JavaTypeName and JavaType, unlike the
     * plain String and EJBRefType values.
     */
    private ReferenceValue<JavaTypeName,JavaType> home;
    private Value<String> id;
    private ReferenceValue<JavaTypeName,JavaType> remote;
    
    /**
     * Creates an element nested under a parent particle through the given parent property, with
     * all properties initially unloaded.
     */
    public EJBRef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent and no parent property, bound only to the resource.
     */
    public EJBRef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the cached description, loading it on first use; the forced refresh is what assigns
     * the field, so the returned object is non-null afterwards.
     */
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    /**
     * Stores description text; empty and null are treated alike, so passing "" clears the property
     * just as null does.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            // Input is first keyword-decoded and then normalized, mirroring refreshProperty, which
            // keyword-encodes and normalizes what it reads, so both sides compare text in the same
            // form.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            // The forced refresh guarantees this.description is loaded and current before getText
            // is called; without it a never-read property would still be null here.
            refresh( PROP_DESCRIPTION, true );
            
            // Writing only on a difference means setting the same text again touches neither the
            // resource nor the listeners.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // Non-forced refresh suffices because the field is already loaded; it rebuilds the
                // value from the new stored text and notifies listeners.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Same lazy loading as getDescription, for the ejb-link property.
     */
    public Value<String> getEjbLink()
    {
        synchronized( root() )
        {
            if( this.ejbLink == null )
            {
                refresh( PROP_EJB_LINK, true );
            }
            
            return this.ejbLink;
        }
    }
    
    /**
     * Same normalize, compare and write sequence as setDescription, applied to ejb-link.
     */
    public void setEjbLink( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_EJB_LINK.decodeKeywords( value );
            value = service( PROP_EJB_LINK, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_EJB_LINK, true );
            
            if( ! equal( this.ejbLink.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_LINK ).write( value );
                refresh( PROP_EJB_LINK, false );
            }
        }
    }
    
    /**
     * Lazily loads and returns the ejb-ref-name value.
     */
    public Value<String> getEjbRefName()
    {
        synchronized( root() )
        {
            if( this.ejbRefName == null )
            {
                refresh( PROP_EJB_REF_NAME, true );
            }
            
            return this.ejbRefName;
        }
    }
    
    /**
     * Stores ejb-ref-name text; "" becomes null, and the binding is written only when the
     * normalized text differs from what is stored.
     */
    public void setEjbRefName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_EJB_REF_NAME.decodeKeywords( value );
            value = service( PROP_EJB_REF_NAME, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_EJB_REF_NAME, true );
            
            if( ! equal( this.ejbRefName.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_REF_NAME ).write( value );
                refresh( PROP_EJB_REF_NAME, false );
            }
        }
    }
    
    /**
     * Returns the ejb-ref-type value, whose content is held as text and typed as EJBRefType.
     */
    public Value<EJBRefType> getEjbRefType()
    {
        synchronized( root() )
        {
            if( this.ejbRefType == null )
            {
                refresh( PROP_EJB_REF_TYPE, true );
            }
            
            return this.ejbRefType;
        }
    }
    
    /**
     * String form of the ejb-ref-type setter; all other setter forms for this property end up
     * here.
     */
    public void setEjbRefType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_EJB_REF_TYPE.decodeKeywords( value );
            value = service( PROP_EJB_REF_TYPE, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_EJB_REF_TYPE, true );
            
            if( ! equal( this.ejbRefType.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_REF_TYPE ).write( value );
                refresh( PROP_EJB_REF_TYPE, false );
            }
        }
    }
    
    /**
     * Turns an EJBRefType into its text through the property's serialization service and reuses
     * the string setter; null skips encoding and clears the property.
     */
    public void setEjbRefType( EJBRefType value )
    {
        setEjbRefType( value != null ? service( PROP_EJB_REF_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazily loads the home reference value.
     */
    public ReferenceValue<JavaTypeName,JavaType> getHome()
    {
        synchronized( root() )
        {
            if( this.home == null )
            {
                refresh( PROP_HOME, true );
            }
            
            return this.home;
        }
    }
    
    /**
     * String form of the home setter; the text is stored as given after decoding and
     * normalization.
     */
    public void setHome( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_HOME.decodeKeywords( value );
            value = service( PROP_HOME, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_HOME, true );
            
            if( ! equal( this.home.getText( false ), value ) )
            {
                resource().binding( PROP_HOME ).write( value );
                refresh( PROP_HOME, false );
            }
        }
    }
    
    /**
     * Encodes a JavaTypeName to text through the serialization service before delegating; null
     * clears the home property.
     */
    public void setHome( JavaTypeName value )
    {
        setHome( value != null ? service( PROP_HOME, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazily loads the id value.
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
     * Stores id text with the same empty-to-null, decode, normalize and compare steps as the other
     * string setters.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Lazily loads the remote reference value.
     */
    public ReferenceValue<JavaTypeName,JavaType> getRemote()
    {
        synchronized( root() )
        {
            if( this.remote == null )
            {
                refresh( PROP_REMOTE, true );
            }
            
            return this.remote;
        }
    }
    
    /**
     * String form of the remote setter.
     */
    public void setRemote( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_REMOTE.decodeKeywords( value );
            value = service( PROP_REMOTE, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_REMOTE, true );
            
            if( ! equal( this.remote.getText( false ), value ) )
            {
                resource().binding( PROP_REMOTE ).write( value );
                refresh( PROP_REMOTE, false );
            }
        }
    }
    
    /**
     * Encodes a JavaTypeName for remote and delegates to the string setter; null is passed
     * straight through.
     */
    public void setRemote( JavaTypeName value )
    {
        setRemote( value != null ? service( PROP_REMOTE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    @Override
    @SuppressWarnings( "unchecked" )

    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // The property is refined for this element before the identity comparisons below, so
            // each branch matches against the refined instance.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // Without force, an unloaded property stays unloaded; a refresh request for it is
                // ignored rather than reading the resource.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    // Stored text goes through keyword encoding and then normalization before
                    // being wrapped, the reverse order of the setter's decode step.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    
                    // Enablement is refreshed on every reload so that a change in enablement alone
                    // still triggers a notification.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // When oldValue is null this was the first load, so no listener is notified.
                    if( oldValue != null )
                    {
                        // An equal new value is swapped back for the old instance, making the
                        // identity test below true only for a real change; for example, reloading
                        // unchanged text with unchanged enablement notifies nobody.
                        if( this.description.equals( oldValue ) ) this.description = oldValue;
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_LINK )
            {
                // Ejb-link follows the same load, compare and notify steps as description.
                if( this.ejbLink != null || force )
                {
                    final Value<String> oldValue = this.ejbLink;
                    final String val = resource().binding( PROP_EJB_LINK ).read();
                    this.ejbLink = new Value<String>( this, PROP_EJB_LINK, service( PROP_EJB_LINK, ValueNormalizationService.class ).normalize( PROP_EJB_LINK.encodeKeywords( val ) ) );
                    this.ejbLink.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LINK );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbLink.equals( oldValue ) ) this.ejbLink = oldValue;
                        
                        if( this.ejbLink != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_LINK, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REF_NAME )
            {
                // Ejb-ref-name branch, identical in structure to the description branch.
                if( this.ejbRefName != null || force )
                {
                    final Value<String> oldValue = this.ejbRefName;
                    final String val = resource().binding( PROP_EJB_REF_NAME ).read();
                    this.ejbRefName = new Value<String>( this, PROP_EJB_REF_NAME, service( PROP_EJB_REF_NAME, ValueNormalizationService.class ).normalize( PROP_EJB_REF_NAME.encodeKeywords( val ) ) );
                    this.ejbRefName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REF_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbRefName.equals( oldValue ) ) this.ejbRefName = oldValue;
                        
                        if( this.ejbRefName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_REF_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REF_TYPE )
            {
                if( this.ejbRefType != null || force )
                {
                    final Value<EJBRefType> oldValue = this.ejbRefType;
                    final String val = resource().binding( PROP_EJB_REF_TYPE ).read();
                    // The ejb-ref-type value is built from the normalized text just like the
                    // string properties, only typed as EJBRefType.
                    this.ejbRefType = new Value<EJBRefType>( this, PROP_EJB_REF_TYPE, service( PROP_EJB_REF_TYPE, ValueNormalizationService.class ).normalize( PROP_EJB_REF_TYPE.encodeKeywords( val ) ) );
                    this.ejbRefType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REF_TYPE );
                    
                    if( oldValue != null )
                    {
                        // Keeping the old instance when equal lets the identity check decide
                        // whether anything changed.
                        if( this.ejbRefType.equals( oldValue ) ) this.ejbRefType = oldValue;
                        
                        if( this.ejbRefType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_REF_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HOME )
            {
                if( this.home != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                    final String val = resource().binding( PROP_HOME ).read();
                    // Home is wrapped as a ReferenceValue instead of a plain Value; otherwise the
                    // steps match the other branches.
                    this.home = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_HOME, service( PROP_HOME, ValueNormalizationService.class ).normalize( PROP_HOME.encodeKeywords( val ) ) );
                    this.home.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HOME );
                    
                    if( oldValue != null )
                    {
                        if( this.home.equals( oldValue ) ) this.home = oldValue;
                        
                        if( this.home != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HOME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id branch with the same gating on a loaded field or force.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) ) this.id = oldValue;
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_REMOTE )
            {
                if( this.remote != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                    final String val = resource().binding( PROP_REMOTE ).read();
                    // Remote gets a ReferenceValue built from the encoded and normalized binding
                    // text, like home.
                    this.remote = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_REMOTE, service( PROP_REMOTE, ValueNormalizationService.class ).normalize( PROP_REMOTE.encodeKeywords( val ) ) );
                    this.remote.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REMOTE );
                    
                    if( oldValue != null )
                    {
                        if( this.remote.equals( oldValue ) ) this.remote = oldValue;
                        
                        // Listeners hear about remote when its value instance was replaced or its
                        // enablement changed.
                        if( this.remote != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_REMOTE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Refinement happens before the identity checks so the refined property matches the
        // constants.
        property = property.refine( this );

        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_EJB_LINK )
        {
            return getEjbLink();
        }
        else if( property == PROP_EJB_REF_NAME )
        {
            return getEjbRefName();
        }
        else if( property == PROP_EJB_REF_TYPE )
        {
            return getEjbRefType();
        }
        else if( property == PROP_HOME )
        {
            return getHome();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_REMOTE )
        {
            return getRemote();
        }
        else
        {
            return super.read( property );
        }
    }
    
    @Override
    public void write( ValueProperty property, Object value )
    {
        // The refined property is cast back to ValueProperty so the comparisons and the superclass
        // call keep that type.
        property = (ValueProperty) property.refine( this );

        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_EJB_LINK )
        {
            setEjbLink( (String) value );
        }
        else if( property == PROP_EJB_REF_NAME )
        {
            setEjbRefName( (String) value );
        }
        else if( property == PROP_EJB_REF_TYPE )
        {
            // A null value is not an instance of String, so null reaches the EJBRefType setter,
            // which passes null on and clears the property.
            if( value instanceof String ) 
            {
                setEjbRefType( (String) value );
            }
            else
            {
                setEjbRefType( (EJBRefType) value );
            }
        }
        else if( property == PROP_HOME )
        {
            // Home accepts either its text or a JavaTypeName; any other type fails at the cast.
            if( value instanceof String ) 
            {
                setHome( (String) value );
            }
            else
            {
                setHome( (JavaTypeName) value );
            }
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_REMOTE )
        {
            // Remote uses the same two-way dispatch as home, so a null value ends in the
            // JavaTypeName setter and clears remote.
            if( value instanceof String ) 
            {
                setRemote( (String) value );
            }
            else
            {
                setRemote( (JavaTypeName) value );
            }
        }
        else
        {
            // Properties other than these seven are handled by the superclass.
            super.write( property, value );
        }
    }

}

/*
 * A Sapphire model element for one EJB reference that lazily loads and caches each property
 * (description, link, name, type, home, id, injection targets, mapped name, remote) from the
 * underlying resource binding. Every getter, setter and refresh synchronizes on the root element,
 * so all property access within one model tree is serialized. Getters force a refresh the first
 * time a field is null, and refreshProperty then builds the cached value from the binding. Setters
 * turn blank input into null, normalize it, compare it with the current text and write to the
 * binding only when it differs, then refresh again so listeners hear about the change. The generic
 * read and write methods route property-based access to these typed accessors.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.common.EJBRefType;
import com.privavik.eclipse.editor.model.javaee5.IEJBRef;
import com.privavik.eclipse.editor.model.javaee5.IInjectionTarget;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class EJBRef extends ModelElement implements IEJBRef {

    /**
     * Each cached property stays null until it is first read or set; refreshProperty rebuilds a
     * null field only when forced, so properties never asked for are never loaded from the
     * resource.
     */
    private Value<String> description;
    private Value<String> ejbLink;
    private Value<String> ejbRefName;
    private Value<EJBRefType> ejbRefType;
    private ReferenceValue<JavaTypeName, JavaType> home;
    private Value<String> id;
    private ModelElementList<IInjectionTarget> injectionTargets;
    private Value<String> mappedName;
    private ReferenceValue<JavaTypeName, JavaType> remote;
    
    /**
     * Creates an element nested under a parent through the given parent property, backed by the
     * given resource.
     */
    public EJBRef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource ) 
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Creates a root element with no parent or parent property; root() then returns this element,
     * so it becomes the lock for the whole tree.
     */
    public EJBRef( final Resource resource ) 
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getDescription() 
    {
        // Locking on the root rather than on this element keeps reads here from interleaving with
        // writes or refreshes anywhere else in the same model tree.
        synchronized( root() ) 
        {
            // A null field means the description was never loaded; the forced refresh fills it,
            // and later calls return the cached Value without touching the resource.
            if( this.description == null ) 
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
            // An empty string is treated the same as null, so setDescription("") and
            // setDescription(null) both aim to clear the property.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded and the value normalized before the comparison below, so the
            // check and the write both use the form handed to the binding.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh guarantees this.description is non-null before getText is called
            // on it, even if the getter was never used, and picks up the resource's current
            // content.
            refresh( PROP_DESCRIPTION, true );
            
            // When the stored text already equals the new value nothing is written and no event
            // fires; for example, setting "abc" while the text is "abc" is a no-op.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // The unforced refresh rebuilds the cached value from what was just written and,
                // because the field is now non-null, notifies listeners of the change.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    public Value<String> getEjbLink() 
    {
        synchronized( root() ) 
        {
            // Same lazy load as getDescription: only the first call reads from the resource.
            if( this.ejbLink == null ) 
            {
                refresh( PROP_EJB_LINK, true );
            }
            
            return this.ejbLink;
        }
    }
    
    public void setEjbLink( String value ) 
    {
        synchronized( root() ) 
        {
            // Blank-to-null, decode, normalize, forced refresh, compare, then write and refresh on
            // change follows the same order and reasons as setDescription.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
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
    
    public Value<String> getEjbRefName() 
    {
        synchronized( root() ) 
        {
            // Loaded on first access through a forced refresh, then served from the cache.
            if( this.ejbRefName == null ) 
            {
                refresh( PROP_EJB_REF_NAME, true );
            }
            
            return this.ejbRefName;
        }
    }
    
    public void setEjbRefName( String value ) 
    {
        synchronized( root() ) 
        {
            // Same write path as setDescription; the forced refresh at 139 is what makes
            // this.ejbRefName safe to dereference at 141.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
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
    
    public Value<EJBRefType> getEjbRefType() 
    {
        synchronized( root() ) 
        {
            // The enum-typed value is built from the binding's string on first access and cached.
            if( this.ejbRefType == null ) 
            {
                refresh( PROP_EJB_REF_TYPE, true );
            }
            
            return this.ejbRefType;
        }
    }

    /**
     * String form of the type setter, reached directly or from the enum overload; it compares and
     * writes text, not enum values.
     */
    public void setEjbRefType( String value ) 
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EJB_REF_TYPE.decodeKeywords( value );
            value = service( PROP_EJB_REF_TYPE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_EJB_REF_TYPE, true );
            
            // The comparison is on text, so an enum value encoding to the stored text causes no
            // write.
            if( ! equal( this.ejbRefType.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_REF_TYPE ).write( value );
                refresh( PROP_EJB_REF_TYPE, false );
            }
        }
    }
    
    public void setEjbRefType( final EJBRefType value ) 
    {
        // The enum is turned into its string form by the property's serialization service and
        // passed to the string setter; a null enum passes through as null and clears the property.
        setEjbRefType( value != null ? service( PROP_EJB_REF_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
        
    public ReferenceValue<JavaTypeName, JavaType> getHome() 
    {
        synchronized( root() ) 
        {
            // The home reference is built lazily as a ReferenceValue from the binding's text.
            if( this.home == null ) 
            {
                refresh( PROP_HOME, true );
            }
            
            return this.home;
        }
    }
    
    /**
     * Takes the type name as text; the same normalize, compare and write-on-change path applies as
     * for the plain string properties.
     */
    public void setHome( String value ) 
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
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
    
    public void setHome( final JavaTypeName value ) 
    {
        // A JavaTypeName is serialized to text and handed to the string setter; null clears the
        // property.
        setHome( value != null ? service( PROP_HOME, ValueSerializationService.class ).encode( value ) : null );
    }
        
    public Value<String> getId() 
    {
        synchronized( root() ) 
        {
            // Loaded on first access through a forced refresh.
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
            // Blank input becomes null, then the shared compare-and-write sequence runs for the
            // id.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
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
     * The list has no setter here; its contents are changed through the returned ModelElementList,
     * which is bound to the resource's list binding.
     */
    public ModelElementList<IInjectionTarget> getInjectionTargets() 
    {
        synchronized( root() ) 
        {
            // The first call builds and binds the list through the forced refresh; later calls
            // return the same list instance.
            if( this.injectionTargets == null ) 
            {
                refresh( PROP_INJECTION_TARGETS, true );
            }
            
            return this.injectionTargets;
        }
    }
    
    public Value<String> getMappedName() 
    {
        synchronized( root() ) 
        {
            // Mapped name is loaded lazily like the other string properties.
            if( this.mappedName == null ) 
            {
                refresh( PROP_MAPPED_NAME, true );
            }
            
            return this.mappedName;
        }
    }
    
    public void setMappedName( String value ) 
    {
        synchronized( root() ) 
        {
            // Same blank-to-null and write-only-on-change sequence as setDescription.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MAPPED_NAME.decodeKeywords( value );
            value = service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_MAPPED_NAME, true );
            
            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                resource().binding( PROP_MAPPED_NAME ).write( value );
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }
    
    public ReferenceValue<JavaTypeName, JavaType> getRemote() 
    {
        synchronized( root() ) 
        {
            // The remote reference is built lazily as a ReferenceValue from the binding's text.
            if( this.remote == null ) 
            {
                refresh( PROP_REMOTE, true );
            }
            
            return this.remote;
        }
    }
    
    public void setRemote( String value ) 
    {
        synchronized( root() ) 
        {
            // Same compare-and-write sequence as setHome, applied to the remote property.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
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
    
    public void setRemote( final JavaTypeName value ) 
    {
        // A JavaTypeName is serialized to text and passed to the string setter; null clears the
        // property.
        setRemote( value != null ? service( PROP_REMOTE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // Refining maps the incoming property to the form specific to this element, so the
            // identity checks against the PROP_ constants below match.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // A refresh of an unloaded property is skipped unless forced; getters and setters
                // pass true to make sure the field gets filled.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    String val = resource().binding( PROP_DESCRIPTION ).read();
                    // The raw binding text has its keywords encoded and is then normalized before
                    // being wrapped, which is the reverse of the decoding done in the setters.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    // The new Value is initialized before it is compared with the old one or
                    // handed to listeners.
                    this.description.init();
                    // Enablement is recomputed on every refresh, because it can change even when
                    // the text does not.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // On the first load there is no previous value, so no listeners are notified.
                    if( oldValue != null )
                    {
                        // An equal rebuilt value is discarded in favour of the old instance, so
                        // holders of the old reference keep a current object and the identity test
                        // below reports no change.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // Listeners are notified only when the value really changed (a new
                        // instance survived) or when the enablement changed.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                           notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_LINK )
            {
                // Same rebuild, reuse-if-equal and notify-on-change pattern as the description
                // branch.
                if( this.ejbLink != null || force )
                {
                    final Value<String> oldValue = this.ejbLink;
                    String val = resource().binding( PROP_EJB_LINK ).read();
                    this.ejbLink = new Value<String>( this, PROP_EJB_LINK, service( PROP_EJB_LINK, ValueNormalizationService.class ).normalize( PROP_EJB_LINK.encodeKeywords( val ) ) );
                    this.ejbLink.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LINK );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbLink.equals( oldValue ) )
                        {
                            this.ejbLink = oldValue;
                        }
                        
                        if( this.ejbLink != oldValue || enablementRefreshResult.changed() )
                        {
                           notifyPropertyChangeListeners( PROP_EJB_LINK, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REF_NAME )
            {
                // Rebuilt only when already loaded or forced; the old instance is kept when the
                // new one is equal.
                if( this.ejbRefName != null || force )
                {
                    final Value<String> oldValue = this.ejbRefName;
                    String val = resource().binding( PROP_EJB_REF_NAME ).read();
                    this.ejbRefName = new Value<String>( this, PROP_EJB_REF_NAME, service( PROP_EJB_REF_NAME, ValueNormalizationService.class ).normalize( PROP_EJB_REF_NAME.encodeKeywords( val ) ) );
                    this.ejbRefName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REF_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbRefName.equals( oldValue ) )
                        {
                            this.ejbRefName = oldValue;
                        }
                        
                        if( this.ejbRefName != oldValue || enablementRefreshResult.changed() )
                        {
                           notifyPropertyChangeListeners( PROP_EJB_REF_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REF_TYPE )
            {
                // The enum property follows the same pattern; the binding is still read as a
                // string and wrapped in a typed Value.
                if( this.ejbRefType != null || force )
                {
                    final Value<EJBRefType> oldValue = this.ejbRefType;
                    String val = resource().binding( PROP_EJB_REF_TYPE ).read();
                    this.ejbRefType = new Value<EJBRefType>( this, PROP_EJB_REF_TYPE, service( PROP_EJB_REF_TYPE, ValueNormalizationService.class ).normalize( PROP_EJB_REF_TYPE.encodeKeywords( val ) ) );
                    this.ejbRefType.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REF_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbRefType.equals( oldValue ) )
                        {
                            this.ejbRefType = oldValue;
                        }
                        
                        if( this.ejbRefType != oldValue || enablementRefreshResult.changed() )
                        {
                           notifyPropertyChangeListeners( PROP_EJB_REF_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HOME )
            {
                // Reference values are rebuilt the same way, with the old ReferenceValue kept when
                // equal so existing holders stay valid.
                if( this.home != null || force )
                {
                    final ReferenceValue<JavaTypeName, JavaType> oldValue = this.home;
                    String val = resource().binding( PROP_HOME ).read();
                    this.home = new ReferenceValue<JavaTypeName, JavaType>( this, PROP_HOME, service( PROP_HOME, ValueNormalizationService.class ).normalize( PROP_HOME.encodeKeywords( val ) ) );
                    this.home.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HOME );
                    
                    if( oldValue != null )
                    {
                        if( this.home.equals( oldValue ) )
                        {
                            this.home = oldValue;
                        }
                        
                        if( this.home != oldValue || enablementRefreshResult.changed() )
                        {
                           notifyPropertyChangeListeners( PROP_HOME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Same rebuild-and-compare sequence for the id.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    String val = resource().binding( PROP_ID ).read();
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
                           notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INJECTION_TARGETS )
            {
                // The list is created only once and only when forced; after that it is refreshed
                // in place rather than replaced, so callers holding it stay current.
                if( this.injectionTargets == null )
                {
                    if( force )
                    {
                        this.injectionTargets = new ModelElementList<IInjectionTarget>( this, PROP_INJECTION_TARGETS );
                        final ListBindingImpl binding = resource().binding( PROP_INJECTION_TARGETS );
                        this.injectionTargets.init( binding );
                        // On first creation the enablement result is not used and no event is
                        // sent, matching how the value branches stay silent on first load.
                        refreshPropertyEnablement( PROP_INJECTION_TARGETS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INJECTION_TARGETS );
                    // The list's own refresh reports whether it already notified listeners, which
                    // prevents a second event for the same refresh.
                    final boolean notified = this.injectionTargets.refresh();
                    
                    // A separate event is sent only when the contents did not change but
                    // enablement did.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INJECTION_TARGETS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MAPPED_NAME )
            {
                // Same rebuild, reuse-if-equal and notify pattern for mapped name.
                if( this.mappedName != null || force )
                {
                    final Value<String> oldValue = this.mappedName;
                    String val = resource().binding( PROP_MAPPED_NAME ).read();
                    this.mappedName = new Value<String>( this, PROP_MAPPED_NAME, service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( PROP_MAPPED_NAME.encodeKeywords( val ) ) );
                    this.mappedName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MAPPED_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.mappedName.equals( oldValue ) )
                        {
                            this.mappedName = oldValue;
                        }
                        
                        if( this.mappedName != oldValue || enablementRefreshResult.changed() )
                        {
                           notifyPropertyChangeListeners( PROP_MAPPED_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_REMOTE )
            {
                // Same reference-value pattern as home.
                if( this.remote != null || force )
                {
                    final ReferenceValue<JavaTypeName, JavaType> oldValue = this.remote;
                    String val = resource().binding( PROP_REMOTE ).read();
                    this.remote = new ReferenceValue<JavaTypeName, JavaType>( this, PROP_REMOTE, service( PROP_REMOTE, ValueNormalizationService.class ).normalize( PROP_REMOTE.encodeKeywords( val ) ) );
                    this.remote.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REMOTE );
                    
                    if( oldValue != null )
                    {
                        if( this.remote.equals( oldValue ) )
                        {
                            this.remote = oldValue;
                        }
                        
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
        // Refining first lets the identity checks below match; any property not listed here is
        // handed to the superclass.
        property = property.refine( this );
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if(property == PROP_EJB_LINK )
        {
            return getEjbLink();
        }
        else if(property == PROP_EJB_REF_NAME )
        {
            return getEjbRefName();
        }
        else if(property == PROP_EJB_REF_TYPE )
        {
            return getEjbRefType();
        }
        else if(property == PROP_HOME )
        {
            return getHome();
        }
        else if(property == PROP_ID )
        {
            return getId();
        }
        else if(property == PROP_INJECTION_TARGETS )
        {
            // Injection targets are returned as the live list, not a copy of a value.
            return getInjectionTargets();
        }
        else if(property == PROP_MAPPED_NAME )
        {
            return getMappedName();
        }
        else if(property == PROP_REMOTE )
        {
            return getRemote();
        }
        
        return super.read( property );
    }

    @Override
    public void write( ValueProperty property, Object value )
    {
        // Injection targets have no branch here because the list is not written through this
        // method; such properties, and any unlisted ones, reach super.write.
        property = (ValueProperty) property.refine( this );
        if( property == PROP_DESCRIPTION )
        {
            // The cast means a non-String value for this property throws a ClassCastException.
            setDescription( (String) value );
            return;
        }
        else if(property == PROP_EJB_LINK )
        {
            setEjbLink( (String) value );
            return;
        }
        else if(property == PROP_EJB_REF_NAME )
        {
            setEjbRefName( (String) value );
            return;
        }
        else if(property == PROP_EJB_REF_TYPE )
        {
            // Any non-String value, including null, is cast to the enum and goes through the typed
            // overload, which turns null into a cleared property; a value of another type throws a
            // ClassCastException.
            if( !( value instanceof String ) )
            {
                setEjbRefType( (EJBRefType) value );
            }
            else
            {
                setEjbRefType( (String) value );
            }
            return;
        }
        else if(property == PROP_HOME )
        {
            // A JavaTypeName or null takes the typed path, and a String takes the text path; both
            // end in the same string setter.
            if( ! ( value instanceof String ) )
            {
                setHome( (JavaTypeName) value );
            }
            else
            {
                setHome( (String) value );
            }
            
            return;
        }
        else if(property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        else if(property == PROP_MAPPED_NAME )
        {
            setMappedName( (String) value );
            return;
        }
        else if(property == PROP_REMOTE )
        {
            // Same dispatch as home: a non-String is cast to JavaTypeName, and a String goes
            // straight to the text setter.
            if( ! (value instanceof String)  )
            {
                setRemote( (JavaTypeName) value );
            }
            else
            {
                setRemote( (String) value );
            }
            return;
        }
        
        // Properties not handled above are written by ModelElement's own implementation.
        super.write( property, value );
    }

}

/*
 * Backs one entity-bean element of an editable deployment-descriptor model with values read from
 * and written to an underlying Resource. Each of the 32 properties lives in a private field that
 * stays null until first requested; a getter then forces refreshProperty to build a Value,
 * ReferenceValue, list or handle wrapper from resource().binding(...). String setters turn empty
 * text into null, pass it through keyword decoding and the property's normalization service,
 * compare it with the current text, and only on a difference write to the binding and refresh
 * again so listeners hear of it. The generic read and write methods route a property constant to
 * these typed accessors, and every step locks the object returned by root().
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.CMPVersion;
import com.privavik.eclipse.editor.model.common.ejb.ICMPField;
import com.privavik.eclipse.editor.model.common.ejb.IQuery;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.PersistenceType;
import com.privavik.eclipse.editor.model.javaee5.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee5.IEJBRef;
import com.privavik.eclipse.editor.model.javaee5.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee5.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee5.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceRef;
import com.privavik.eclipse.editor.model.javaee5.ejb.IEntityBean;
import com.privavik.eclipse.editor.model.javaee5.webservices.IServiceRef;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Final model element implementing IEntityBean; its property constants, TYPE and the refresh,
 * service and notification helpers all come from that interface and from ModelElement.
 */
public final class EntityBean

    extends ModelElement
    
    implements IEntityBean
    
{
    /**
     * Lazily built cache; null means the property has not been loaded yet, and only
     * refreshProperty assigns it or any other property field in this class.
     */
    private Value<String> abstractSchemaName;
    private ModelElementList<ICMPField> cmpFields;
    /**
     * Holds a typed CMPVersion value, so its setter has both a String form and a typed form that
     * encodes through the property's serialization service.
     */
    private Value<CMPVersion> cmpVersion;
    private Value<String> description;
    private Value<String> displayName;
    /**
     * ReferenceValue pairs the stored JavaTypeName text with a JavaType target; the same shape is
     * used for home, local, localHome, primKeyClass and remote.
     */
    private ReferenceValue<JavaTypeName,JavaType> ejbClass;
    private ModelElementList<IEJBLocalRef> ejbLocalRefs;
    private Value<String> ejbName;
    private ModelElementList<IEJBRef> ejbRefs;
    private ModelElementList<IEnvEntry> envEntries;
    private ReferenceValue<JavaTypeName,JavaType> home;
    /**
     * A single-element handle rather than a value; getIcon hands out the element it holds, while
     * securityIdentity's getter hands out the handle itself.
     */
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    private ReferenceValue<JavaTypeName,JavaType> local;
    private ReferenceValue<JavaTypeName,JavaType> localHome;
    private Value<String> mappedName;
    private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
    private ModelElementList<IPersistenceContextRef> persistenceContextRefs;
    private Value<PersistenceType> persistenceType;
    private ModelElementList<IPersistenceUnitRef> persistenceUnitRefs;
    /**
     * postConstructs and preDestroys share the ILifecycleCallback element type but are bound to
     * two different list properties.
     */
    private ModelElementList<ILifecycleCallback> postConstructs;
    private ModelElementList<ILifecycleCallback> preDestroys;
    private ReferenceValue<JavaTypeName,JavaType> primKeyClass;
    private Value<String> primkeyField;
    private ModelElementList<IQuery> queries;
    /**
     * Typed TrueFalse value; like cmpVersion and persistenceType it accepts either raw text or the
     * typed constant through write.
     */
    private Value<TrueFalse> reentrant;
    private ReferenceValue<JavaTypeName,JavaType> remote;
    private ModelElementList<IResourceEnvRef> resourceEnvRefs;
    private ModelElementList<IResourceRef> resourceRefs;
    /**
     * Handle for the nested security identity element; unlike the lists it is created with init()
     * and no list binding.
     */
    private ModelElementHandle<ISecurityIdentity> securityIdentity;
    private ModelElementList<ISecurityRoleRef> securityRoleRefs;
    private ModelElementList<IServiceRef> serviceRefs;
    
    /**
     * Creates a nested element owned by a parent particle under the given property, backed by the
     * given resource.
     */
    public EntityBean( final IModelParticle parent,
                       final ModelProperty property,
                       final Resource resource )
    {
        // Passes TYPE so the superclass knows which element type, and therefore which property
        // constants, this instance serves.
        super( TYPE, parent, property, resource );
    }
    
    /**
     * Creates a top-level element with no parent and no owning property, for a resource that is
     * the root of its own model.
     */
    public EntityBean( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the cached abstract schema name value, loading it from the resource on first use.
     */
    public Value<String> getAbstractSchemaName()
    {
        // Every getter and setter locks the object returned by root(), so elements that share that
        // root serialise access to their caches and bindings.
        synchronized( root() )
        {
            if( this.abstractSchemaName == null )
            {
                // Forcing is needed on first access: the unforced path in refreshProperty skips a
                // field that is still null, so without true this getter would return null.
                refresh( PROP_ABSTRACT_SCHEMA_NAME, true );
            }
            
            return this.abstractSchemaName;
        }
    }
    
    /**
     * Updates the abstract schema name in the resource; the write only happens when the normalized
     * text differs from what is currently stored.
     */
    public void setAbstractSchemaName( String value )
    {
        synchronized( root() )
        {
            // Empty text is treated as absence: setAbstractSchemaName("") behaves exactly like
            // setAbstractSchemaName(null) from here on.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword decoding runs before normalization, the reverse of refreshProperty, which
            // encodes keywords on text read back from the binding.
            value = PROP_ABSTRACT_SCHEMA_NAME.decodeKeywords( value );
            value = service( PROP_ABSTRACT_SCHEMA_NAME, ValueNormalizationService.class ).normalize( value );

            // A forced refresh guarantees the cached field is non-null and reflects the resource
            // before getText is called on it.
            refresh( PROP_ABSTRACT_SCHEMA_NAME, true );
            
            // Comparing against the stored text lets an unchanged value skip both the binding
            // write and the change notification.
            if( ! equal( this.abstractSchemaName.getText( false ), value ) )
            {
                // Writes the normalized text, or null, through the property's binding to the
                // resource.
                resource().binding( PROP_ABSTRACT_SCHEMA_NAME ).write( value );
                // An unforced refresh rebuilds the cached value from what the binding now holds
                // and notifies listeners if it changed.
                refresh( PROP_ABSTRACT_SCHEMA_NAME, false );
            }
        }
    }
    
    /**
     * Returns the list of CMP field child elements, creating and binding the list on first call.
     */
    public ModelElementList<ICMPField> getCmpFields()
    {
        synchronized( root() )
        {
            if( this.cmpFields == null )
            {
                refresh( PROP_CMP_FIELDS, true );
            }
            
            return this.cmpFields;
        }
    }
    
    /**
     * Returns the CMP version as a typed value, loading it from the resource the first time.
     */
    public Value<CMPVersion> getCmpVersion()
    {
        synchronized( root() )
        {
            if( this.cmpVersion == null )
            {
                refresh( PROP_CMP_VERSION, true );
            }
            
            return this.cmpVersion;
        }
    }
    
    /**
     * Text form of the CMP version setter; the typed overload below and write both end up here.
     */
    public void setCmpVersion( String value )
    {
        synchronized( root() )
        {
            // An empty string clears the version, so "" and null write the same thing.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CMP_VERSION.decodeKeywords( value );
            value = service( PROP_CMP_VERSION, ValueNormalizationService.class ).normalize( value );

            // Reload first so the comparison below sees the resource's current text, not a cached
            // copy that may be stale.
            refresh( PROP_CMP_VERSION, true );
            
            // Equal text means no write and no event, so repeating the same version is a no-op.
            if( ! equal( this.cmpVersion.getText( false ), value ) )
            {
                // Writes through the binding, then the unforced refresh replaces the cached value
                // and fires a change event.
                resource().binding( PROP_CMP_VERSION ).write( value );
                refresh( PROP_CMP_VERSION, false );
            }
        }
    }
    
    /**
     * A null CMPVersion stays null and clears the property; any other constant is encoded to text
     * by the property's serialization service and handed to the string setter.
     */
    public void setCmpVersion( final CMPVersion value )
    {
        setCmpVersion( value != null ? service( PROP_CMP_VERSION, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the description text value, built from the resource on first access.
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
     * Stores a new description; "" is stored as null, and unchanged normalized text causes no
     * write.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            // The normalization service is looked up per call from the property, so the same
            // service shapes both written and read text.
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_DESCRIPTION, true );
            
            // Uses the freshly reloaded value from the previous step; skipping that reload could
            // compare against stale text.
            if( ! equal( this.description.getText( false ), value ) )
            {
                // Only a real change reaches the resource, followed by an unforced refresh that
                // notifies listeners.
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Returns the display name value, loaded lazily like the other text properties.
     */
    public Value<String> getDisplayName()
    {
        synchronized( root() )
        {
            if( this.displayName == null )
            {
                refresh( PROP_DISPLAY_NAME, true );
            }
            
            return this.displayName;
        }
    }
    
    /**
     * Stores a new display name; the same empty-to-null, decode, normalize, compare and write
     * sequence as the other string setters applies.
     */
    public void setDisplayName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DISPLAY_NAME.decodeKeywords( value );
            // Normalization happens before comparison, so two inputs that normalize alike count as
            // no change.
            value = service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_DISPLAY_NAME, true );
            
            // Only differing text is written; an equal value leaves the resource untouched and
            // fires no event.
            if( ! equal( this.displayName.getText( false ), value ) )
            {
                resource().binding( PROP_DISPLAY_NAME ).write( value );
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    /**
     * Returns the bean class reference, whose text names a Java type; built on first call.
     */
    public ReferenceValue<JavaTypeName,JavaType> getEjbClass()
    {
        synchronized( root() )
        {
            if( this.ejbClass == null )
            {
                refresh( PROP_EJB_CLASS, true );
            }
            
            return this.ejbClass;
        }
    }
    
    /**
     * Text form of the bean class setter; takes a type name as a string and follows the shared
     * empty, decode, normalize, compare sequence.
     */
    public void setEjbClass( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EJB_CLASS.decodeKeywords( value );
            value = service( PROP_EJB_CLASS, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_EJB_CLASS, true );
            
            // The comparison is on stored text, not on the resolved JavaType, so a different
            // spelling that normalizes the same is not a change.
            if( ! equal( this.ejbClass.getText( false ), value ) )
            {
                // Write then refresh without force; the refresh rebuilds the ReferenceValue and
                // notifies if it differs from the old one.
                resource().binding( PROP_EJB_CLASS ).write( value );
                refresh( PROP_EJB_CLASS, false );
            }
        }
    }
    
    /**
     * A null JavaTypeName clears the bean class; otherwise the name is encoded to text and passed
     * to the string setter.
     */
    public void setEjbClass( final JavaTypeName value )
    {
        setEjbClass( value != null ? service( PROP_EJB_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the local EJB reference list, creating and binding it on first access.
     */
    public ModelElementList<IEJBLocalRef> getEjbLocalRefs()
    {
        synchronized( root() )
        {
            if( this.ejbLocalRefs == null )
            {
                refresh( PROP_EJB_LOCAL_REFS, true );
            }
            
            return this.ejbLocalRefs;
        }
    }
    
    /**
     * Returns the EJB name value, reading it from the resource the first time it is asked for.
     */
    public Value<String> getEjbName()
    {
        synchronized( root() )
        {
            if( this.ejbName == null )
            {
                refresh( PROP_EJB_NAME, true );
            }
            
            return this.ejbName;
        }
    }
    
    /**
     * Stores a new EJB name; for example setEjbName("") is turned into null and then clears the
     * stored name if one was set.
     */
    public void setEjbName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EJB_NAME.decodeKeywords( value );
            // The property's normalization service produces the text that is both compared and
            // written.
            value = service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_EJB_NAME, true );
            
            // An unchanged name skips the resource entirely, avoiding a needless write and event.
            if( ! equal( this.ejbName.getText( false ), value ) )
            {
                // Writes the new name and then refreshes without force so the cached value and
                // listeners catch up.
                resource().binding( PROP_EJB_NAME ).write( value );
                refresh( PROP_EJB_NAME, false );
            }
        }
    }
    
    /**
     * Returns the remote EJB reference list, created and bound on first call.
     */
    public ModelElementList<IEJBRef> getEjbRefs()
    {
        synchronized( root() )
        {
            if( this.ejbRefs == null )
            {
                refresh( PROP_EJB_REFS, true );
            }
            
            return this.ejbRefs;
        }
    }
    
    /**
     * Returns the environment entry list, created and bound to the resource on first call.
     */
    public ModelElementList<IEnvEntry> getEnvEntries()
    {
        synchronized( root() )
        {
            if( this.envEntries == null )
            {
                refresh( PROP_ENV_ENTRIES, true );
            }
            
            return this.envEntries;
        }
    }
    
    /**
     * Returns the home interface reference value, loaded lazily.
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
     * Text form of the home setter; "" becomes null and unchanged normalized text is not written.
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

            // Reloads so the cached ReferenceValue reflects the resource before its text is
            // compared.
            refresh( PROP_HOME, true );
            
            if( ! equal( this.home.getText( false ), value ) )
            {
                // The binding write is followed by an unforced refresh that swaps in the new value
                // and fires an event.
                resource().binding( PROP_HOME ).write( value );
                refresh( PROP_HOME, false );
            }
        }
    }
    
    /**
     * Null clears the home type; a JavaTypeName is encoded through the property's serialization
     * service first.
     */
    public void setHome( final JavaTypeName value )
    {
        setHome( value != null ? service( PROP_HOME, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the icon child element rather than its handle, so callers get the element object the
     * handle currently holds.
     */
    public IIcon getIcon()
    {
        synchronized( root() )
        {
            if( this.icon == null )
            {
                refresh( PROP_ICON, true );
            }
            
            // Reads through the handle each call; the handle object is cached, the element it
            // yields is not stored here.
            return this.icon.element();
        }
    }
    
    /**
     * Returns the id value, loaded from the resource on first access.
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
     * Stores a new id; empty text is treated as null, and no write happens when the normalized
     * text already matches.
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
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_ID, true );
            
            // The comparison uses the value just reloaded, so an id changed elsewhere in the
            // resource is taken into account.
            if( ! equal( this.id.getText( false ), value ) )
            {
                // Writes through the binding and refreshes without force so the id change is
                // announced.
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Returns the local interface reference value, built on first access.
     */
    public ReferenceValue<JavaTypeName,JavaType> getLocal()
    {
        synchronized( root() )
        {
            if( this.local == null )
            {
                refresh( PROP_LOCAL, true );
            }
            
            return this.local;
        }
    }
    
    /**
     * Text form of the local interface setter, following the same normalize-compare-write steps as
     * the other reference setters.
     */
    public void setLocal( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LOCAL.decodeKeywords( value );
            value = service( PROP_LOCAL, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_LOCAL, true );
            
            // Equal normalized text ends the call with no write and no event.
            if( ! equal( this.local.getText( false ), value ) )
            {
                // Only a differing type name reaches the binding, and the follow-up refresh fires
                // the change.
                resource().binding( PROP_LOCAL ).write( value );
                refresh( PROP_LOCAL, false );
            }
        }
    }
    
    /**
     * Null clears the local interface type; otherwise the JavaTypeName is encoded to its text form
     * first.
     */
    public void setLocal( final JavaTypeName value )
    {
        setLocal( value != null ? service( PROP_LOCAL, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the local home interface reference value, loaded on demand.
     */
    public ReferenceValue<JavaTypeName,JavaType> getLocalHome()
    {
        synchronized( root() )
        {
            if( this.localHome == null )
            {
                refresh( PROP_LOCAL_HOME, true );
            }
            
            return this.localHome;
        }
    }
    
    /**
     * Text form of the local home setter; "" and null both clear it.
     */
    public void setLocalHome( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LOCAL_HOME.decodeKeywords( value );
            value = service( PROP_LOCAL_HOME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_LOCAL_HOME, true );
            
            // Compare against freshly reloaded text so an outside change to the resource is not
            // overwritten needlessly.
            if( ! equal( this.localHome.getText( false ), value ) )
            {
                // Writes and then refreshes without force, which replaces the cached value and
                // notifies.
                resource().binding( PROP_LOCAL_HOME ).write( value );
                refresh( PROP_LOCAL_HOME, false );
            }
        }
    }
    
    /**
     * Typed local home setter: null stays null, any JavaTypeName is encoded by the property's
     * serialization service.
     */
    public void setLocalHome( final JavaTypeName value )
    {
        setLocalHome( value != null ? service( PROP_LOCAL_HOME, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the mapped name value, loaded lazily from the resource.
     */
    public Value<String> getMappedName()
    {
        synchronized( root() )
        {
            if( this.mappedName == null )
            {
                refresh( PROP_MAPPED_NAME, true );
            }
            
            return this.mappedName;
        }
    }
    
    /**
     * Stores a new mapped name, treating "" as null and skipping the write when nothing changes
     * after normalization.
     */
    public void setMappedName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MAPPED_NAME.decodeKeywords( value );
            value = service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_MAPPED_NAME, true );
            
            // A match with the stored text leaves the resource and listeners untouched.
            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                // The write goes through the property binding; the unforced refresh then updates
                // the cache and fires an event.
                resource().binding( PROP_MAPPED_NAME ).write( value );
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }
    
    /**
     * Returns the message destination reference list, created and bound on first call.
     */
    public ModelElementList<IMessageDestinationRef> getMessageDestinationRefs()
    {
        synchronized( root() )
        {
            if( this.messageDestinationRefs == null )
            {
                refresh( PROP_MESSAGE_DESTINATION_REFS, true );
            }
            
            return this.messageDestinationRefs;
        }
    }
    
    /**
     * Returns the persistence context reference list, created and bound on first call.
     */
    public ModelElementList<IPersistenceContextRef> getPersistenceContextRefs()
    {
        synchronized( root() )
        {
            if( this.persistenceContextRefs == null )
            {
                refresh( PROP_PERSISTENCE_CONTEXT_REFS, true );
            }
            
            return this.persistenceContextRefs;
        }
    }
    
    /**
     * Returns the persistence type as a typed value, loaded the first time it is requested.
     */
    public Value<PersistenceType> getPersistenceType()
    {
        synchronized( root() )
        {
            if( this.persistenceType == null )
            {
                refresh( PROP_PERSISTENCE_TYPE, true );
            }
            
            return this.persistenceType;
        }
    }
    
    /**
     * Text form of the persistence type setter, used directly by write when it is given a String.
     */
    public void setPersistenceType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_PERSISTENCE_TYPE.decodeKeywords( value );
            value = service( PROP_PERSISTENCE_TYPE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_PERSISTENCE_TYPE, true );
            
            // Unchanged normalized text means no write, so setting the current type again fires
            // nothing.
            if( ! equal( this.persistenceType.getText( false ), value ) )
            {
                // Writes the new type text and refreshes without force to rebuild the typed value
                // and notify.
                resource().binding( PROP_PERSISTENCE_TYPE ).write( value );
                refresh( PROP_PERSISTENCE_TYPE, false );
            }
        }
    }
    
    /**
     * Null clears the persistence type; a constant is encoded to text by the property's
     * serialization service.
     */
    public void setPersistenceType( final PersistenceType value )
    {
        setPersistenceType( value != null ? service( PROP_PERSISTENCE_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the persistence unit reference list, created and bound on first call.
     */
    public ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs()
    {
        synchronized( root() )
        {
            if( this.persistenceUnitRefs == null )
            {
                refresh( PROP_PERSISTENCE_UNIT_REFS, true );
            }
            
            return this.persistenceUnitRefs;
        }
    }
    
    /**
     * Returns the post-construct callback list, created and bound on first call.
     */
    public ModelElementList<ILifecycleCallback> getPostConstructs()
    {
        synchronized( root() )
        {
            if( this.postConstructs == null )
            {
                refresh( PROP_POST_CONSTRUCTS, true );
            }
            
            return this.postConstructs;
        }
    }
    
    /**
     * Returns the pre-destroy callback list, created and bound on first call.
     */
    public ModelElementList<ILifecycleCallback> getPreDestroys()
    {
        synchronized( root() )
        {
            if( this.preDestroys == null )
            {
                refresh( PROP_PRE_DESTROYS, true );
            }
            
            return this.preDestroys;
        }
    }
    
    /**
     * Returns the primary key field value, loaded lazily.
     */
    public Value<String> getPrimkeyField()
    {
        synchronized( root() )
        {
            if( this.primkeyField == null )
            {
                refresh( PROP_PRIMKEY_FIELD, true );
            }
            
            return this.primkeyField;
        }
    }
    
    /**
     * Stores a new primary key field name; "" becomes null before decoding and normalization.
     */
    public void setPrimkeyField( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_PRIMKEY_FIELD.decodeKeywords( value );
            value = service( PROP_PRIMKEY_FIELD, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_PRIMKEY_FIELD, true );
            
            // The value was reloaded just before, so the check reflects the resource's present
            // text.
            if( ! equal( this.primkeyField.getText( false ), value ) )
            {
                // Differing text is written, then the unforced refresh updates the cache and
                // notifies listeners.
                resource().binding( PROP_PRIMKEY_FIELD ).write( value );
                refresh( PROP_PRIMKEY_FIELD, false );
            }
        }
    }
    
    /**
     * Returns the primary key class reference value, loaded on first access.
     */
    public ReferenceValue<JavaTypeName,JavaType> getPrimKeyClass()
    {
        synchronized( root() )
        {
            if( this.primKeyClass == null )
            {
                refresh( PROP_PRIM_KEY_CLASS, true );
            }
            
            return this.primKeyClass;
        }
    }
    
    /**
     * Text form of the primary key class setter; note it is a separate property from the primary
     * key field above.
     */
    public void setPrimKeyClass( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_PRIM_KEY_CLASS.decodeKeywords( value );
            value = service( PROP_PRIM_KEY_CLASS, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_PRIM_KEY_CLASS, true );
            
            // If the stored type name already equals the normalized input, the method ends without
            // writing.
            if( ! equal( this.primKeyClass.getText( false ), value ) )
            {
                // Writes the type name through the binding and then refreshes without force to
                // announce it.
                resource().binding( PROP_PRIM_KEY_CLASS ).write( value );
                refresh( PROP_PRIM_KEY_CLASS, false );
            }
        }
    }
    
    /**
     * Null clears the primary key class; a JavaTypeName is first encoded to text.
     */
    public void setPrimKeyClass( final JavaTypeName value )
    {
        setPrimKeyClass( value != null ? service( PROP_PRIM_KEY_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the query list, created and bound to the resource on first call.
     */
    public ModelElementList<IQuery> getQueries()
    {
        synchronized( root() )
        {
            if( this.queries == null )
            {
                refresh( PROP_QUERIES, true );
            }
            
            return this.queries;
        }
    }
    
    /**
     * Returns the reentrant flag as a typed TrueFalse value, loaded on demand.
     */
    public Value<TrueFalse> getReentrant()
    {
        synchronized( root() )
        {
            if( this.reentrant == null )
            {
                refresh( PROP_REENTRANT, true );
            }
            
            return this.reentrant;
        }
    }
    
    /**
     * Text form of the reentrant setter; "" is stored as null, and unchanged text causes no write.
     */
    public void setReentrant( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_REENTRANT.decodeKeywords( value );
            value = service( PROP_REENTRANT, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_REENTRANT, true );
            
            // The compare uses the reloaded value's text, so repeated identical calls are no-ops.
            if( ! equal( this.reentrant.getText( false ), value ) )
            {
                // A differing flag is written and the unforced refresh notifies listeners.
                resource().binding( PROP_REENTRANT ).write( value );
                refresh( PROP_REENTRANT, false );
            }
        }
    }
    
    /**
     * Null clears the flag; a TrueFalse constant is encoded through the property's serialization
     * service before the string setter runs.
     */
    public void setReentrant( final TrueFalse value )
    {
        setReentrant( value != null ? service( PROP_REENTRANT, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the remote interface reference value, loaded lazily.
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
     * Text form of the remote interface setter, following the shared normalize, compare and write
     * order.
     */
    public void setRemote( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_REMOTE.decodeKeywords( value );
            value = service( PROP_REMOTE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_REMOTE, true );
            
            // No write and no event when the normalized input matches what is stored.
            if( ! equal( this.remote.getText( false ), value ) )
            {
                // Writes the new type name, then the unforced refresh replaces the cached
                // ReferenceValue and notifies.
                resource().binding( PROP_REMOTE ).write( value );
                refresh( PROP_REMOTE, false );
            }
        }
    }
    
    /**
     * Null clears the remote interface; otherwise the JavaTypeName is encoded to text first.
     */
    public void setRemote( final JavaTypeName value )
    {
        setRemote( value != null ? service( PROP_REMOTE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the resource environment reference list, created and bound on first call.
     */
    public ModelElementList<IResourceEnvRef> getResourceEnvRefs()
    {
        synchronized( root() )
        {
            if( this.resourceEnvRefs == null )
            {
                refresh( PROP_RESOURCE_ENV_REFS, true );
            }
            
            return this.resourceEnvRefs;
        }
    }
    
    /**
     * Returns the resource reference list, created and bound on first call.
     */
    public ModelElementList<IResourceRef> getResourceRefs()
    {
        synchronized( root() )
        {
            if( this.resourceRefs == null )
            {
                refresh( PROP_RESOURCE_REFS, true );
            }
            
            return this.resourceRefs;
        }
    }
    
    /**
     * Returns the security identity handle itself, unlike getIcon, so callers work with the handle
     * rather than its element.
     */
    public ModelElementHandle<ISecurityIdentity> getSecurityIdentity()
    {
        synchronized( root() )
        {
            if( this.securityIdentity == null )
            {
                refresh( PROP_SECURITY_IDENTITY, true );
            }
            
            return this.securityIdentity;
        }
    }
    
    /**
     * Returns the security role reference list, created and bound on first call.
     */
    public ModelElementList<ISecurityRoleRef> getSecurityRoleRefs()
    {
        synchronized( root() )
        {
            if( this.securityRoleRefs == null )
            {
                refresh( PROP_SECURITY_ROLE_REFS, true );
            }
            
            return this.securityRoleRefs;
        }
    }
    
    /**
     * Returns the service reference list, created and bound on first call.
     */
    public ModelElementList<IServiceRef> getServiceRefs()
    {
        synchronized( root() )
        {
            if( this.serviceRefs == null )
            {
                refresh( PROP_SERVICE_REFS, true );
            }
            
            return this.serviceRefs;
        }
    }
    
    /**
     * Reloads one property from the resource: force creates a missing cache, while without force
     * only already-loaded properties are rebuilt, and listeners are told only when the value or
     * its enablement actually changed.
     */
    @SuppressWarnings( "unchecked" )
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // Refining against this element lets the identity comparisons below match the constant
            // this element uses for the property.
            property = property.refine( this );
            
            if( property == PROP_ABSTRACT_SCHEMA_NAME )
            {
                // Value properties reload when already cached or when forced; an unloaded property
                // is left null on an unforced refresh.
                if( this.abstractSchemaName != null || force )
                {
                    // The old value is kept so an equal rebuild can be swapped back and the change
                    // test can use identity.
                    final Value<String> oldValue = this.abstractSchemaName;
                    // The raw text from the binding is keyword-encoded and then normalized, the
                    // mirror of the setter's decode-then-normalize step.
                    final String val = resource().binding( PROP_ABSTRACT_SCHEMA_NAME ).read();
                    
                    this.abstractSchemaName = new Value<String>( this, PROP_ABSTRACT_SCHEMA_NAME, service( PROP_ABSTRACT_SCHEMA_NAME, ValueNormalizationService.class ).normalize( PROP_ABSTRACT_SCHEMA_NAME.encodeKeywords( val ) ) );
                    // init is called on the new value before it is compared or handed out.
                    this.abstractSchemaName.init();
                    
                    // Enablement is recomputed on every reload so a change in enablement alone can
                    // still trigger a notification.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ABSTRACT_SCHEMA_NAME );
                    
                    // On first load (old value null) no listener is notified, because nothing was
                    // previously visible.
                    if( oldValue != null )
                    {
                        // Restoring the old object when the new one is equal keeps the same
                        // instance for callers who already hold it and makes the identity test
                        // below false.
                        if( this.abstractSchemaName.equals( oldValue ) )
                        {
                            this.abstractSchemaName = oldValue;
                        }
                        
                        // For example, an unchanged schema name with unchanged enablement restores
                        // the old object and fires nothing; a new name or a flipped enablement
                        // fires once.
                        if( this.abstractSchemaName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ABSTRACT_SCHEMA_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CMP_FIELDS )
            {
                // List properties are created only when forced; an unforced refresh of an unloaded
                // list does nothing.
                if( this.cmpFields == null )
                {
                    if( force )
                    {
                        this.cmpFields = new ModelElementList<ICMPField>( this, PROP_CMP_FIELDS );
                        final ListBindingImpl binding = resource().binding( PROP_CMP_FIELDS );
                        // Binding the list to the resource's list binding is what lets the list
                        // read its child elements.
                        this.cmpFields.init( binding );
                        // The enablement result is ignored on creation, matching the value
                        // branches, which also stay silent on first load.
                        refreshPropertyEnablement( PROP_CMP_FIELDS );
                    }
                }
                else
                {
                    // Enablement is recomputed before the list itself is refreshed.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMP_FIELDS );
                    // The list's own refresh reports whether it already notified listeners.
                    final boolean notified = this.cmpFields.refresh();
                    
                    // Fires only for an enablement change the list refresh did not already
                    // announce, so a single refresh never sends two events.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CMP_FIELDS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CMP_VERSION )
            {
                // Same reload rule as the other value properties: skip when unloaded unless
                // forced.
                if( this.cmpVersion != null || force )
                {
                    final Value<CMPVersion> oldValue = this.cmpVersion;
                    final String val = resource().binding( PROP_CMP_VERSION ).read();
                    
                    // The rebuilt CMP version value is created from the encoded and normalized
                    // binding text.
                    this.cmpVersion = new Value<CMPVersion>( this, PROP_CMP_VERSION, service( PROP_CMP_VERSION, ValueNormalizationService.class ).normalize( PROP_CMP_VERSION.encodeKeywords( val ) ) );
                    this.cmpVersion.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMP_VERSION );
                    
                    if( oldValue != null )
                    {
                        // An equal rebuild is discarded in favor of the old instance.
                        if( this.cmpVersion.equals( oldValue ) )
                        {
                            this.cmpVersion = oldValue;
                        }
                        
                        // Notifies when the version text changed or its enablement flipped.
                        if( this.cmpVersion != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CMP_VERSION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Reloads the description only when cached or forced.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
                        // Keeps the existing description object when the reread text is equal.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // One notification covers either a content change or an enablement change.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                // Reloads the display name only when cached or forced.
                if( this.displayName != null || force )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = resource().binding( PROP_DISPLAY_NAME ).read();
                    
                    this.displayName = new Value<String>( this, PROP_DISPLAY_NAME, service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
                    this.displayName.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );
                    
                    if( oldValue != null )
                    {
                        // Equal display names keep their old instance so identity stays stable.
                        if( this.displayName.equals( oldValue ) )
                        {
                            this.displayName = oldValue;
                        }
                        
                        // Listeners hear of a display name change or an enablement change, but not
                        // of a first load.
                        if( this.displayName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_CLASS )
            {
                // Reloads the bean class reference only when cached or forced.
                if( this.ejbClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
                    final String val = resource().binding( PROP_EJB_CLASS ).read();
                    
                    // A new ReferenceValue is built from the normalized text; resolution of the
                    // JavaType is left to that object.
                    this.ejbClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_EJB_CLASS, service( PROP_EJB_CLASS, ValueNormalizationService.class ).normalize( PROP_EJB_CLASS.encodeKeywords( val ) ) );
                    this.ejbClass.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_CLASS );
                    
                    if( oldValue != null )
                    {
                        // An equal reference keeps the old ReferenceValue instance.
                        if( this.ejbClass.equals( oldValue ) )
                        {
                            this.ejbClass = oldValue;
                        }
                        
                        // Fires for a changed type name or a changed enablement.
                        if( this.ejbClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_LOCAL_REFS )
            {
                // The local EJB reference list is created only on a forced refresh.
                if( this.ejbLocalRefs == null )
                {
                    if( force )
                    {
                        this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>( this, PROP_EJB_LOCAL_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_LOCAL_REFS );
                        this.ejbLocalRefs.init( binding );
                        refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    // Returns true when the list refresh already sent its own notification.
                    final boolean notified = this.ejbLocalRefs.refresh();
                    
                    // Avoids a second event when the list has already announced the refresh.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_EJB_NAME )
            {
                // Reloads the EJB name only when cached or forced.
                if( this.ejbName != null || force )
                {
                    final Value<String> oldValue = this.ejbName;
                    final String val = resource().binding( PROP_EJB_NAME ).read();
                    
                    this.ejbName = new Value<String>( this, PROP_EJB_NAME, service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( PROP_EJB_NAME.encodeKeywords( val ) ) );
                    this.ejbName.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_NAME );
                    
                    if( oldValue != null )
                    {
                        // Keeps the old EJB name object when the reread text matches.
                        if( this.ejbName.equals( oldValue ) )
                        {
                            this.ejbName = oldValue;
                        }
                        
                        // Notifies on a new name or an enablement change.
                        if( this.ejbName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REFS )
            {
                // The remote EJB reference list is created only on a forced refresh.
                if( this.ejbRefs == null )
                {
                    if( force )
                    {
                        this.ejbRefs = new ModelElementList<IEJBRef>( this, PROP_EJB_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_REFS );
                        this.ejbRefs.init( binding );
                        refreshPropertyEnablement( PROP_EJB_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REFS );
                    final boolean notified = this.ejbRefs.refresh();
                    
                    // Reports an enablement change only if the list refresh stayed silent.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ENV_ENTRIES )
            {
                // The environment entry list is created only on a forced refresh.
                if( this.envEntries == null )
                {
                    if( force )
                    {
                        this.envEntries = new ModelElementList<IEnvEntry>( this, PROP_ENV_ENTRIES );
                        final ListBindingImpl binding = resource().binding( PROP_ENV_ENTRIES );
                        this.envEntries.init( binding );
                        refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    final boolean notified = this.envEntries.refresh();
                    
                    // A separate event is sent for enablement only when the list did not already
                    // notify.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HOME )
            {
                // Reloads the home reference only when cached or forced.
                if( this.home != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                    final String val = resource().binding( PROP_HOME ).read();
                    
                    this.home = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_HOME, service( PROP_HOME, ValueNormalizationService.class ).normalize( PROP_HOME.encodeKeywords( val ) ) );
                    this.home.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HOME );
                    
                    if( oldValue != null )
                    {
                        // An equal home reference keeps its old instance.
                        if( this.home.equals( oldValue ) )
                        {
                            this.home = oldValue;
                        }
                        
                        // Notifies on a new home type name or an enablement change.
                        if( this.home != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HOME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ICON )
            {
                // The icon handle is created only when forced, like the lists, but initialised
                // without a list binding.
                if( this.icon == null )
                {
                    if( force )
                    {
                        this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );
                        this.icon.init();
                        refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );
                    // The handle's refresh reports whether it notified already, which gates the
                    // enablement event below.
                    final boolean notified = this.icon.refresh();
                    
                    // Sends an event only for an enablement change the handle did not already
                    // report.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Reloads the id only when cached or forced.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        // Keeps the old id instance when the reread text is equal.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Fires on a changed id or a changed enablement.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCAL )
            {
                // Reloads the local reference only when cached or forced.
                if( this.local != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.local;
                    final String val = resource().binding( PROP_LOCAL ).read();
                    
                    this.local = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_LOCAL, service( PROP_LOCAL, ValueNormalizationService.class ).normalize( PROP_LOCAL.encodeKeywords( val ) ) );
                    this.local.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCAL );
                    
                    if( oldValue != null )
                    {
                        // Equal local references keep the old object.
                        if( this.local.equals( oldValue ) )
                        {
                            this.local = oldValue;
                        }
                        
                        // Notifies on a new local type name or an enablement change.
                        if( this.local != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LOCAL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCAL_HOME )
            {
                // Reloads the local home reference only when cached or forced.
                if( this.localHome != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.localHome;
                    final String val = resource().binding( PROP_LOCAL_HOME ).read();
                    
                    this.localHome = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_LOCAL_HOME, service( PROP_LOCAL_HOME, ValueNormalizationService.class ).normalize( PROP_LOCAL_HOME.encodeKeywords( val ) ) );
                    this.localHome.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCAL_HOME );
                    
                    if( oldValue != null )
                    {
                        // An equal local home reference keeps the old instance.
                        if( this.localHome.equals( oldValue ) )
                        {
                            this.localHome = oldValue;
                        }
                        
                        // Fires on a changed local home type name or changed enablement.
                        if( this.localHome != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LOCAL_HOME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MAPPED_NAME )
            {
                // Reloads the mapped name only when cached or forced.
                if( this.mappedName != null || force )
                {
                    final Value<String> oldValue = this.mappedName;
                    final String val = resource().binding( PROP_MAPPED_NAME ).read();
                    
                    this.mappedName = new Value<String>( this, PROP_MAPPED_NAME, service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( PROP_MAPPED_NAME.encodeKeywords( val ) ) );
                    this.mappedName.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MAPPED_NAME );
                    
                    if( oldValue != null )
                    {
                        // Keeps the old mapped name object when the reread text matches.
                        if( this.mappedName.equals( oldValue ) )
                        {
                            this.mappedName = oldValue;
                        }
                        
                        // Notifies on a new mapped name or an enablement change.
                        if( this.mappedName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MAPPED_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MESSAGE_DESTINATION_REFS )
            {
                // The message destination reference list is created only on a forced refresh.
                if( this.messageDestinationRefs == null )
                {
                    if( force )
                    {
                        this.messageDestinationRefs = new ModelElementList<IMessageDestinationRef>( this, PROP_MESSAGE_DESTINATION_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_MESSAGE_DESTINATION_REFS );
                        this.messageDestinationRefs.init( binding );
                        refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    final boolean notified = this.messageDestinationRefs.refresh();
                    
                    // Enablement event only when the list refresh did not already notify.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_CONTEXT_REFS )
            {
                // The persistence context reference list is created only on a forced refresh.
                if( this.persistenceContextRefs == null )
                {
                    if( force )
                    {
                        this.persistenceContextRefs = new ModelElementList<IPersistenceContextRef>( this, PROP_PERSISTENCE_CONTEXT_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_PERSISTENCE_CONTEXT_REFS );
                        this.persistenceContextRefs.init( binding );
                        refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    final boolean notified = this.persistenceContextRefs.refresh();
                    
                    // Enablement event only when the list refresh stayed silent.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PERSISTENCE_CONTEXT_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_TYPE )
            {
                // Reloads the persistence type only when cached or forced.
                if( this.persistenceType != null || force )
                {
                    final Value<PersistenceType> oldValue = this.persistenceType;
                    final String val = resource().binding( PROP_PERSISTENCE_TYPE ).read();
                    
                    this.persistenceType = new Value<PersistenceType>( this, PROP_PERSISTENCE_TYPE, service( PROP_PERSISTENCE_TYPE, ValueNormalizationService.class ).normalize( PROP_PERSISTENCE_TYPE.encodeKeywords( val ) ) );
                    this.persistenceType.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_TYPE );
                    
                    if( oldValue != null )
                    {
                        // An equal persistence type keeps the old instance.
                        if( this.persistenceType.equals( oldValue ) )
                        {
                            this.persistenceType = oldValue;
                        }
                        
                        // Notifies on a new persistence type or an enablement change.
                        if( this.persistenceType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PERSISTENCE_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_UNIT_REFS )
            {
                // The persistence unit reference list is created only on a forced refresh.
                if( this.persistenceUnitRefs == null )
                {
                    if( force )
                    {
                        this.persistenceUnitRefs = new ModelElementList<IPersistenceUnitRef>( this, PROP_PERSISTENCE_UNIT_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_PERSISTENCE_UNIT_REFS );
                        this.persistenceUnitRefs.init( binding );
                        refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    final boolean notified = this.persistenceUnitRefs.refresh();
                    
                    // Enablement event only when the list refresh did not already notify.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PERSISTENCE_UNIT_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_POST_CONSTRUCTS )
            {
                // The post-construct list is created only on a forced refresh.
                if( this.postConstructs == null )
                {
                    if( force )
                    {
                        this.postConstructs = new ModelElementList<ILifecycleCallback>( this, PROP_POST_CONSTRUCTS );
                        final ListBindingImpl binding = resource().binding( PROP_POST_CONSTRUCTS );
                        this.postConstructs.init( binding );
                        refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    final boolean notified = this.postConstructs.refresh();
                    
                    // Enablement event only when the list refresh stayed silent.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_POST_CONSTRUCTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PRE_DESTROYS )
            {
                // The pre-destroy list is created only on a forced refresh.
                if( this.preDestroys == null )
                {
                    if( force )
                    {
                        this.preDestroys = new ModelElementList<ILifecycleCallback>( this, PROP_PRE_DESTROYS );
                        final ListBindingImpl binding = resource().binding( PROP_PRE_DESTROYS );
                        this.preDestroys.init( binding );
                        refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    final boolean notified = this.preDestroys.refresh();
                    
                    // Enablement event only when the list refresh did not already notify.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PRE_DESTROYS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PRIMKEY_FIELD )
            {
                // Reloads the primary key field only when cached or forced.
                if( this.primkeyField != null || force )
                {
                    final Value<String> oldValue = this.primkeyField;
                    final String val = resource().binding( PROP_PRIMKEY_FIELD ).read();
                    
                    this.primkeyField = new Value<String>( this, PROP_PRIMKEY_FIELD, service( PROP_PRIMKEY_FIELD, ValueNormalizationService.class ).normalize( PROP_PRIMKEY_FIELD.encodeKeywords( val ) ) );
                    this.primkeyField.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRIMKEY_FIELD );
                    
                    if( oldValue != null )
                    {
                        // An equal primary key field keeps its old instance.
                        if( this.primkeyField.equals( oldValue ) )
                        {
                            this.primkeyField = oldValue;
                        }
                        
                        // Fires on a changed field name or a changed enablement.
                        if( this.primkeyField != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PRIMKEY_FIELD, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PRIM_KEY_CLASS )
            {
                // Reloads the primary key class reference only when cached or forced.
                if( this.primKeyClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.primKeyClass;
                    final String val = resource().binding( PROP_PRIM_KEY_CLASS ).read();
                    
                    this.primKeyClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_PRIM_KEY_CLASS, service( PROP_PRIM_KEY_CLASS, ValueNormalizationService.class ).normalize( PROP_PRIM_KEY_CLASS.encodeKeywords( val ) ) );
                    this.primKeyClass.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRIM_KEY_CLASS );
                    
                    if( oldValue != null )
                    {
                        // Keeps the old ReferenceValue when the reread type name is equal.
                        if( this.primKeyClass.equals( oldValue ) )
                        {
                            this.primKeyClass = oldValue;
                        }
                        
                        // Notifies on a new primary key class or an enablement change.
                        if( this.primKeyClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PRIM_KEY_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_QUERIES )
            {
                // The query list is created only on a forced refresh.
                if( this.queries == null )
                {
                    if( force )
                    {
                        this.queries = new ModelElementList<IQuery>( this, PROP_QUERIES );
                        final ListBindingImpl binding = resource().binding( PROP_QUERIES );
                        this.queries.init( binding );
                        refreshPropertyEnablement( PROP_QUERIES );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_QUERIES );
                    final boolean notified = this.queries.refresh();
                    
                    // Enablement event only when the list refresh stayed silent.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_QUERIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_REENTRANT )
            {
                // Reloads the reentrant flag only when cached or forced.
                if( this.reentrant != null || force )
                {
                    final Value<TrueFalse> oldValue = this.reentrant;
                    final String val = resource().binding( PROP_REENTRANT ).read();
                    
                    this.reentrant = new Value<TrueFalse>( this, PROP_REENTRANT, service( PROP_REENTRANT, ValueNormalizationService.class ).normalize( PROP_REENTRANT.encodeKeywords( val ) ) );
                    this.reentrant.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REENTRANT );
                    
                    if( oldValue != null )
                    {
                        // An equal flag keeps the old instance.
                        if( this.reentrant.equals( oldValue ) )
                        {
                            this.reentrant = oldValue;
                        }
                        
                        // Notifies on a changed flag or an enablement change.
                        if( this.reentrant != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_REENTRANT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_REMOTE )
            {
                // Reloads the remote reference only when cached or forced.
                if( this.remote != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                    final String val = resource().binding( PROP_REMOTE ).read();
                    
                    this.remote = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_REMOTE, service( PROP_REMOTE, ValueNormalizationService.class ).normalize( PROP_REMOTE.encodeKeywords( val ) ) );
                    this.remote.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REMOTE );
                    
                    if( oldValue != null )
                    {
                        // An equal remote reference keeps its old instance.
                        if( this.remote.equals( oldValue ) )
                        {
                            this.remote = oldValue;
                        }
                        
                        // Fires on a new remote type name or changed enablement.
                        if( this.remote != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_REMOTE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_RESOURCE_ENV_REFS )
            {
                // The resource environment reference list is created only on a forced refresh.
                if( this.resourceEnvRefs == null )
                {
                    if( force )
                    {
                        this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>( this, PROP_RESOURCE_ENV_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ENV_REFS );
                        this.resourceEnvRefs.init( binding );
                        refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    final boolean notified = this.resourceEnvRefs.refresh();
                    
                    // Enablement event only when the list refresh did not already notify.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_REFS )
            {
                // The resource reference list is created only on a forced refresh.
                if( this.resourceRefs == null )
                {
                    if( force )
                    {
                        this.resourceRefs = new ModelElementList<IResourceRef>( this, PROP_RESOURCE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_REFS );
                        this.resourceRefs.init( binding );
                        refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    final boolean notified = this.resourceRefs.refresh();
                    
                    // Enablement event only when the list refresh stayed silent.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_IDENTITY )
            {
                // The security identity handle is created only when forced and initialised without
                // a list binding.
                if( this.securityIdentity == null )
                {
                    if( force )
                    {
                        this.securityIdentity = new ModelElementHandle<ISecurityIdentity>( this, PROP_SECURITY_IDENTITY );
                        this.securityIdentity.init();
                        refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
                    final boolean notified = this.securityIdentity.refresh();
                    
                    // Sends an enablement event only when the handle refresh did not already
                    // notify.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SECURITY_IDENTITY, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_ROLE_REFS )
            {
                // The security role reference list is created only on a forced refresh.
                if( this.securityRoleRefs == null )
                {
                    if( force )
                    {
                        this.securityRoleRefs = new ModelElementList<ISecurityRoleRef>( this, PROP_SECURITY_ROLE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_SECURITY_ROLE_REFS );
                        this.securityRoleRefs.init( binding );
                        refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
                    final boolean notified = this.securityRoleRefs.refresh();
                    
                    // Enablement event only when the list refresh did not already notify.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SECURITY_ROLE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SERVICE_REFS )
            {
                // The service reference list is created only on a forced refresh, the last of the
                // 14 list properties.
                if( this.serviceRefs == null )
                {
                    if( force )
                    {
                        this.serviceRefs = new ModelElementList<IServiceRef>( this, PROP_SERVICE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_SERVICE_REFS );
                        this.serviceRefs.init( binding );
                        refreshPropertyEnablement( PROP_SERVICE_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICE_REFS );
                    final boolean notified = this.serviceRefs.refresh();
                    
                    // Enablement event only when the list refresh stayed silent; a property
                    // matching no branch above is ignored with no superclass call.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SERVICE_REFS, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Generic read: maps each of the 32 property constants to its getter, so reading through this
     * method also triggers lazy loading.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refinement is done outside the lock; each getter takes the lock itself.
        property = property.refine( this );
        
        if( property == PROP_ABSTRACT_SCHEMA_NAME )
        {
            return getAbstractSchemaName();
        }
        else if( property == PROP_CMP_FIELDS )
        {
            return getCmpFields();
        }
        else if( property == PROP_CMP_VERSION )
        {
            return getCmpVersion();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            return getDisplayName();
        }
        else if( property == PROP_EJB_CLASS )
        {
            return getEjbClass();
        }
        else if( property == PROP_EJB_LOCAL_REFS )
        {
            return getEjbLocalRefs();
        }
        else if( property == PROP_EJB_NAME )
        {
            return getEjbName();
        }
        else if( property == PROP_EJB_REFS )
        {
            return getEjbRefs();
        }
        else if( property == PROP_ENV_ENTRIES )
        {
            return getEnvEntries();
        }
        else if( property == PROP_HOME )
        {
            return getHome();
        }
        else if( property == PROP_ICON )
        {
            // Yields the icon element, while the security identity branch yields a handle,
            // mirroring the two getters.
            return getIcon();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LOCAL )
        {
            return getLocal();
        }
        else if( property == PROP_LOCAL_HOME )
        {
            return getLocalHome();
        }
        else if( property == PROP_MAPPED_NAME )
        {
            return getMappedName();
        }
        else if( property == PROP_MESSAGE_DESTINATION_REFS )
        {
            return getMessageDestinationRefs();
        }
        else if( property == PROP_PERSISTENCE_CONTEXT_REFS )
        {
            return getPersistenceContextRefs();
        }
        else if( property == PROP_PERSISTENCE_TYPE )
        {
            return getPersistenceType();
        }
        else if( property == PROP_PERSISTENCE_UNIT_REFS )
        {
            return getPersistenceUnitRefs();
        }
        else if( property == PROP_POST_CONSTRUCTS )
        {
            return getPostConstructs();
        }
        else if( property == PROP_PRE_DESTROYS )
        {
            return getPreDestroys();
        }
        else if( property == PROP_PRIMKEY_FIELD )
        {
            return getPrimkeyField();
        }
        else if( property == PROP_PRIM_KEY_CLASS )
        {
            return getPrimKeyClass();
        }
        else if( property == PROP_QUERIES )
        {
            return getQueries();
        }
        else if( property == PROP_REENTRANT )
        {
            return getReentrant();
        }
        else if( property == PROP_REMOTE )
        {
            return getRemote();
        }
        else if( property == PROP_RESOURCE_ENV_REFS )
        {
            return getResourceEnvRefs();
        }
        else if( property == PROP_RESOURCE_REFS )
        {
            return getResourceRefs();
        }
        else if( property == PROP_SECURITY_IDENTITY )
        {
            return getSecurityIdentity();
        }
        else if( property == PROP_SECURITY_ROLE_REFS )
        {
            return getSecurityRoleRefs();
        }
        else if( property == PROP_SERVICE_REFS )
        {
            return getServiceRefs();
        }
        
        // Properties not declared here are handed to ModelElement.
        return super.read( property );
    }
    
    /**
     * Generic write for value properties only; list and handle properties are not matched here and
     * reach the superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // Refined property is cast back to ValueProperty, the type this method accepts.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ABSTRACT_SCHEMA_NAME )
        {
            // Plain text properties take only String; a value of another type fails the cast with
            // ClassCastException.
            setAbstractSchemaName( (String) value );
        }
        else if( property == PROP_CMP_VERSION )
        {
            // Typed properties accept either text or the typed value; null is not a String, so
            // write(PROP_CMP_VERSION, null) takes the typed path, which passes null on and clears
            // the version.
            if( ! ( value instanceof String ) )
            {
                setCmpVersion( (CMPVersion) value );
            }
            else
            {
                setCmpVersion( (String) value );
            }
        }
        else if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            setDisplayName( (String) value );
        }
        else if( property == PROP_EJB_CLASS )
        {
            // A JavaTypeName goes through encoding; a String is used as given, and null clears the
            // bean class via the typed overload.
            if( ! ( value instanceof String ) )
            {
                setEjbClass( (JavaTypeName) value );
            }
            else
            {
                setEjbClass( (String) value );
            }
        }
        else if( property == PROP_EJB_NAME )
        {
            setEjbName( (String) value );
        }
        else if( property == PROP_HOME )
        {
            // Same text-or-typed split for the home type, with null clearing it through the typed
            // setter.
            if( ! ( value instanceof String ) )
            {
                setHome( (JavaTypeName) value );
            }
            else
            {
                setHome( (String) value );
            }
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_LOCAL )
        {
            // A String goes straight to the text setter, anything else is cast to JavaTypeName.
            if( ! ( value instanceof String ) )
            {
                setLocal( (JavaTypeName) value );
            }
            else
            {
                setLocal( (String) value );
            }
        }
        else if( property == PROP_LOCAL_HOME )
        {
            // Same dispatch for the local home type; a value that is neither String nor
            // JavaTypeName fails the cast.
            if( ! ( value instanceof String ) )
            {
                setLocalHome( (JavaTypeName) value );
            }
            else
            {
                setLocalHome( (String) value );
            }
        }
        else if( property == PROP_MAPPED_NAME )
        {
            setMappedName( (String) value );
        }
        else if( property == PROP_PERSISTENCE_TYPE )
        {
            // A PersistenceType constant is encoded first, while a String is decoded and
            // normalized by the text setter.
            if( ! ( value instanceof String ) )
            {
                setPersistenceType( (PersistenceType) value );
            }
            else
            {
                setPersistenceType( (String) value );
            }
        }
        else if( property == PROP_PRIMKEY_FIELD )
        {
            setPrimkeyField( (String) value );
        }
        else if( property == PROP_PRIM_KEY_CLASS )
        {
            // The primary key class accepts a type name or its text; null clears it.
            if( ! ( value instanceof String ) )
            {
                setPrimKeyClass( (JavaTypeName) value );
            }
            else
            {
                setPrimKeyClass( (String) value );
            }
        }
        else if( property == PROP_REENTRANT )
        {
            // The reentrant flag accepts a TrueFalse constant or text; for example
            // write(PROP_REENTRANT, "") reaches the text setter and becomes null.
            if( ! ( value instanceof String ) )
            {
                setReentrant( (TrueFalse) value );
            }
            else
            {
                setReentrant( (String) value );
            }
        }
        else if( property == PROP_REMOTE )
        {
            // Last typed property: JavaTypeName or String, with null clearing the remote type.
            if( ! ( value instanceof String ) )
            {
                setRemote( (JavaTypeName) value );
            }
            else
            {
                setRemote( (String) value );
            }
        }
        else
        {
            // Any other value property, including ones declared only by the superclass, is written
            // by ModelElement.
            super.write( property, value );
        }
    }
    
}

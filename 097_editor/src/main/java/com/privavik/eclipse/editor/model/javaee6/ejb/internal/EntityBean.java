/*
 * Implements an entity-bean element of an editable descriptor model on top of the Sapphire
 * ModelElement base, holding plain text values, Java type references, child lists and single child
 * handles. Each getter builds its cached wrapper lazily by forcing a refresh, and refreshProperty
 * is the one place these wrappers are created or replaced from the resource binding. Setters turn
 * empty text into null, decode keywords, normalize, and write to the binding only when the result
 * differs from the cached text; they then refresh again so listeners learn of the change. The
 * generic read and write methods route a refined property to the matching accessor. Every
 * assignment of a cached field happens while holding the lock of the model root.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.CMPVersion;
import com.privavik.eclipse.editor.model.common.ejb.ICMPField;
import com.privavik.eclipse.editor.model.common.ejb.IQuery;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.PersistenceType;
import com.privavik.eclipse.editor.model.javaee6.IDataSource;
import com.privavik.eclipse.editor.model.javaee6.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee6.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceRef;
import com.privavik.eclipse.editor.model.javaee6.ejb.IEntityBean;
import com.privavik.eclipse.editor.model.javaee6.webservices.IServiceRef;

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
 * Declared final, so the branches in refreshProperty, read and write are the complete dispatch for
 * this element; no subclass can add properties that those chains would have to cover.
 */
public final class EntityBean

    extends ModelElement
    
    implements IEntityBean
    
{
    /**
     * Cached wrappers, one per property, all null until a getter or a forced refresh loads them.
     * refreshProperty is the only code that assigns them, so null here means "not loaded yet", not
     * "no text in the file": a loaded value with absent text is still a non-null wrapper.
     */
    private ReferenceValue<JavaTypeName,JavaType> ejbClass;
    private Value<String> ejbName;
    private Value<PersistenceType> persistenceType;
    /**
     * The four interface and home entries hold type names as ReferenceValue, pairing the
     * JavaTypeName text with a resolvable JavaType. They follow the same read, normalize and
     * compare cycle as the plain strings, plus a typed setter overload that serializes a
     * JavaTypeName first.
     */
    private ReferenceValue<JavaTypeName,JavaType> local;
    private ReferenceValue<JavaTypeName,JavaType> remote;
    private ReferenceValue<JavaTypeName,JavaType> localHome;
    private ReferenceValue<JavaTypeName,JavaType> home;
    private Value<String> primkeyField;
    private ReferenceValue<JavaTypeName,JavaType> primKeyClass;
    /**
     * Stored as text like every value here; the TrueFalse and CMPVersion typing only matters in
     * the typed setter overloads, which encode the enum through the property's serialization
     * service before the text path runs.
     */
    private Value<TrueFalse> reentrant;
    private Value<CMPVersion> cmpVersion;
    private Value<String> abstractSchemaName;
    private Value<String> mappedName;
    private Value<String> id;
    /**
     * Single-child handle: unlike the value fields it is created once and refreshed in place, and
     * getIcon hands out the contained element rather than the handle itself.
     */
    private ModelElementHandle<IIcon> icon;
    private Value<String> displayName;
    private Value<String> description;
    /**
     * List fields are created at most once, on a forced refresh, and afterwards only refreshed in
     * place, so callers may keep the returned list and it stays current.
     */
    private ModelElementList<IDataSource> dataSources;
    private ModelElementList<IEJBLocalRef> ejbLocalRefs;
    private ModelElementList<IEJBRef> ejbRefs;
    private ModelElementList<IEnvEntry> envEntries;
    private ModelElementList<ICMPField> cmpFields;
    private ModelElementList<ILifecycleCallback> postConstructs;
    private ModelElementList<ILifecycleCallback> preDestroys;
    private ModelElementList<IResourceEnvRef> resourceEnvRefs;
    private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
    private ModelElementList<IPersistenceContextRef> persistenceContextRefs;
    private ModelElementList<IPersistenceUnitRef> persistenceUnitRefs;
    private ModelElementList<ISecurityRoleRef> securityRoleRefs;
    /**
     * Second single-child handle besides icon; unlike getIcon, its getter returns the handle, so
     * callers reach the child through the handle.
     */
    private ModelElementHandle<ISecurityIdentity> securityIdentity;
    private ModelElementList<IServiceRef> serviceRefs;
    private ModelElementList<IResourceRef> resourceRefs;
    private ModelElementList<IQuery> queries;
    
    /**
     * Builds an element attached under parentProperty of parent and backed by resource; nothing is
     * read from the resource here, as every property waits for its first getter call.
     */
    public EntityBean( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a top-level element with null parent and null parent property, backed directly by
     * resource; loading is lazy here as well.
     */
    public EntityBean( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the cached wrapper, loading it on first call. The null check and the load run under
     * the root lock, and refreshProperty assigns the field under that same lock, so two threads
     * cannot both see null and build separate wrappers.
     */
    public Value<String> getAbstractSchemaName()
    {
        synchronized( root() )
        {
            // A null field means never loaded; the forced refresh builds it. Later calls skip
            // straight to the return and keep getting the same instance until refreshProperty
            // swaps in a wrapper with different content.
            if( this.abstractSchemaName == null )
            {
                refresh( PROP_ABSTRACT_SCHEMA_NAME, true );
            }
            
            return this.abstractSchemaName;
        }
    }
    
    /**
     * Text setter pipeline: empty to null, decode keywords, normalize, compare, then write.
     * Example: if the normalized input equals the cached text, nothing reaches the binding and no
     * listener fires; if it differs, one write and one refresh follow.
     */
    public void setAbstractSchemaName( String value )
    {
        synchronized( root() )
        {
            // An empty string counts as clearing the property, so "" and null take the same path
            // and the binding is asked to write null rather than an empty element.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded, then the result is normalized; refreshProperty does the mirror
            // step on read (encode keywords, then normalize), so text compared here and text
            // cached there pass through matching transforms.
            value = PROP_ABSTRACT_SCHEMA_NAME.decodeKeywords( value );
            value = service( PROP_ABSTRACT_SCHEMA_NAME, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh makes sure the wrapper exists and reflects the resource before
            // the comparison; on a first-time set the field would otherwise be null and the
            // getText call would throw NullPointerException.
            refresh( PROP_ABSTRACT_SCHEMA_NAME, true );
            
            // Comparing with the cached text avoids a redundant write, and with it a redundant
            // refresh and change event, when the normalized input already matches.
            if( ! equal( this.abstractSchemaName.getText( false ), value ) )
            {
                // After the write the cached wrapper is stale. The unforced refresh still rebuilds
                // it, because refreshProperty rebuilds any value that is already loaded, and that
                // rebuild sees the new text and notifies listeners.
                resource().binding( PROP_ABSTRACT_SCHEMA_NAME ).write( value );
                refresh( PROP_ABSTRACT_SCHEMA_NAME, false );
            }
        }
    }
    
    /**
     * Returns the live list of CMP field children, creating and binding it on first call; later
     * calls return that same list object, which refreshProperty only resyncs and never replaces.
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
     * Loads the CMP version wrapper on demand; it is built from the normalized stored text exactly
     * like the string properties, and the typed setter below is how an enum value reaches it.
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
     * Text overload for the CMP version; the enum overload and the generic write both end here, so
     * blank handling, keyword decoding, normalization and the change check are shared by every
     * route.
     */
    public void setCmpVersion( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CMP_VERSION.decodeKeywords( value );
            value = service( PROP_CMP_VERSION, ValueNormalizationService.class ).normalize( value );
            
            // Forced before comparing so that even the very first set compares against the value
            // actually in the resource, not against an unloaded null field.
            refresh( PROP_CMP_VERSION, true );
            
            // Only a real change writes: passing text whose normalized form matches the current
            // one leaves both the binding and the listeners untouched.
            if( ! equal( this.cmpVersion.getText( false ), value ) )
            {
                resource().binding( PROP_CMP_VERSION ).write( value );
                refresh( PROP_CMP_VERSION, false );
            }
        }
    }
    
    /**
     * Encodes the enum with the property's ValueSerializationService and delegates to the text
     * overload. A null enum skips encoding and passes null through, which clears the property just
     * as "" does.
     */
    public void setCmpVersion( CMPVersion value )
    {
        setCmpVersion( value != null ? service( PROP_CMP_VERSION, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazily created list of data-source children; the forced refresh on first call builds it with
     * its list binding and computes its enablement without firing an event.
     */
    public ModelElementList<IDataSource> getDataSources()
    {
        synchronized( root() )
        {
            if( this.dataSources == null )
            {
                refresh( PROP_DATA_SOURCES, true );
            }
            
            return this.dataSources;
        }
    }
    
    /**
     * Loads the description wrapper on first call, holding the root lock so loading cannot race
     * with a refresh from another thread.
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
     * Same write cycle as the other text setters. Example: setDescription("") becomes null; if the
     * cached description already has text, the change check fails, null is written to the binding
     * and the following refresh reports the cleared value.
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
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // Forced refresh first: it both creates the wrapper if needed and rereads the binding,
            // so the comparison sees the resource's current text rather than a possibly outdated
            // cache.
            refresh( PROP_DESCRIPTION, true );
            
            if( ! equal( this.description.getText( false ), value ) )
            {
                // Write and refresh stay paired; if the refresh were dropped the getter would keep
                // returning the old wrapper and no listener would hear of the new text.
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Returns the display-name wrapper, loading it if absent; the returned object stays valid
     * until refreshProperty finds different content and replaces it.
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
     * Display-name setter; empty input clears the property, and unchanged normalized input is a
     * no-op with no event.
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
            value = service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( value );
            
            // Ensures the wrapper exists and is current before getText is called on it.
            refresh( PROP_DISPLAY_NAME, true );
            
            if( ! equal( this.displayName.getText( false ), value ) )
            {
                resource().binding( PROP_DISPLAY_NAME ).write( value );
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    /**
     * Returns the bean-class reference, loading it on first call; the ReferenceValue wraps the
     * class name text and allows resolving it to a JavaType.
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
     * Text form of the bean-class setter; the JavaTypeName overload and generic writes of String
     * values both arrive here.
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
            
            // The comparison is on text, so setting a class name whose normalized form equals the
            // stored one triggers no write, even when it arrived as a JavaTypeName through the
            // typed overload.
            if( ! equal( this.ejbClass.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_CLASS ).write( value );
                refresh( PROP_EJB_CLASS, false );
            }
        }
    }
    
    /**
     * Serializes the JavaTypeName to text through the property's serialization service and
     * delegates; null passes through unencoded and clears the class reference.
     */
    public void setEjbClass( JavaTypeName value )
    {
        setEjbClass( value != null ? service( PROP_EJB_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazily created list of local EJB reference children, bound to the resource on first call and
     * refreshed in place afterwards.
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
     * Returns the EJB name wrapper, forcing a load the first time so callers never receive null.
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
     * EJB name setter. Example: if the stored name normalizes to "Order" and the caller passes
     * text that normalizes to "Order" too, no write happens; passing "" instead writes null and
     * fires one change event via the refresh.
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
            value = service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( value );
            
            // Refresh before comparing so a name changed in the resource since the last load is
            // taken into account.
            refresh( PROP_EJB_NAME, true );
            
            if( ! equal( this.ejbName.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_NAME ).write( value );
                refresh( PROP_EJB_NAME, false );
            }
        }
    }
    
    /**
     * Lazily created list of remote EJB reference children; the returned list object is kept for
     * the life of this element.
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
     * Lazily created list of environment-entry children, built with its list binding on the first
     * call.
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
     * Returns the home-interface reference, loading it on demand like the other type references.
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
     * Home setter on text; shares the blank, decode, normalize and change-check steps with every
     * other text setter here.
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
            
            // Only differing text reaches the binding, so repeated sets with the same class name
            // leave the resource untouched.
            if( ! equal( this.home.getText( false ), value ) )
            {
                resource().binding( PROP_HOME ).write( value );
                refresh( PROP_HOME, false );
            }
        }
    }
    
    /**
     * Encodes a JavaTypeName for the home property and delegates to the text overload; null clears
     * the property.
     */
    public void setHome( JavaTypeName value )
    {
        setHome( value != null ? service( PROP_HOME, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Unlike the other getters, this unwraps the handle and returns the contained icon element,
     * which may be whatever element() yields for an absent child; the handle itself stays private.
     */
    public IIcon getIcon()
    {
        synchronized( root() )
        {
            if( this.icon == null )
            {
                // Creates the handle on first access; without it the element() call below would
                // dereference a null field.
                refresh( PROP_ICON, true );
            }
            
            return this.icon.element();
        }
    }
    
    /**
     * Returns the id wrapper, loading it on first call under the root lock.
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
     * Id setter; an empty id is stored as null, and a value equal to the current one after
     * normalization writes nothing.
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
            
            // Ensures the id wrapper exists before its text is read for the comparison.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Returns the local-interface reference wrapper, loading it if it has not been read yet.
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
     * Local-interface setter on text; the JavaTypeName overload and generic writes both funnel
     * here.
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
            
            // Unchanged normalized text stops here, so no write and no event.
            if( ! equal( this.local.getText( false ), value ) )
            {
                resource().binding( PROP_LOCAL ).write( value );
                refresh( PROP_LOCAL, false );
            }
        }
    }
    
    /**
     * Serializes the JavaTypeName for the local property and delegates; null skips serialization
     * and clears it.
     */
    public void setLocal( JavaTypeName value )
    {
        setLocal( value != null ? service( PROP_LOCAL, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the local-home reference wrapper, loading it on first access.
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
     * Local-home setter; same cycle of blank-to-null, keyword decode, normalization and
     * write-on-change.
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
            
            // The write and the follow-up unforced refresh only happen when the normalized text
            // differs from the cached text.
            if( ! equal( this.localHome.getText( false ), value ) )
            {
                resource().binding( PROP_LOCAL_HOME ).write( value );
                refresh( PROP_LOCAL_HOME, false );
            }
        }
    }
    
    /**
     * Encodes a JavaTypeName for local home and delegates; a null argument clears the property.
     */
    public void setLocalHome( JavaTypeName value )
    {
        setLocalHome( value != null ? service( PROP_LOCAL_HOME, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the mapped-name wrapper, loading it on first call.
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
     * Mapped-name setter; passing "" or null both clear the stored value when one is present.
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
            
            // Forced refresh first so the comparison uses the current resource text.
            refresh( PROP_MAPPED_NAME, true );
            
            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                resource().binding( PROP_MAPPED_NAME ).write( value );
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }
    
    /**
     * Lazily created list of message-destination reference children, bound to the resource the
     * first time it is requested.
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
     * Lazily created list of persistence-context reference children; refreshProperty resyncs it in
     * place later rather than replacing it.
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
     * Returns the persistence-type wrapper; like every value here it is built from normalized text
     * read from the binding.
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
     * Text overload of the persistence-type setter, reached by the enum overload and by generic
     * writes of String values.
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
            
            // Differing text only: an enum that serializes to the current text leaves the resource
            // unchanged.
            if( ! equal( this.persistenceType.getText( false ), value ) )
            {
                resource().binding( PROP_PERSISTENCE_TYPE ).write( value );
                refresh( PROP_PERSISTENCE_TYPE, false );
            }
        }
    }
    
    /**
     * Encodes the PersistenceType with the property's serialization service and delegates; null
     * clears the property.
     */
    public void setPersistenceType( PersistenceType value )
    {
        setPersistenceType( value != null ? service( PROP_PERSISTENCE_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazily created list of persistence-unit reference children, bound on first access.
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
     * Lazily created list of post-construct callback children; it shares the ILifecycleCallback
     * element type with the pre-destroy list but has its own field and binding.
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
     * Lazily created list of pre-destroy callback children, separate from post-construct even
     * though both hold ILifecycleCallback elements.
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
     * Returns the primary-key field wrapper, loading it on first call.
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
     * Primary-key field setter; empty input clears it, and unchanged normalized input is a no-op.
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
            
            // Refresh before the check so a first-time set does not hit a null wrapper.
            refresh( PROP_PRIMKEY_FIELD, true );
            
            if( ! equal( this.primkeyField.getText( false ), value ) )
            {
                resource().binding( PROP_PRIMKEY_FIELD ).write( value );
                refresh( PROP_PRIMKEY_FIELD, false );
            }
        }
    }
    
    /**
     * Returns the primary-key class reference, loading it on demand; it is a separate property
     * from the primary-key field above, with its own cache and binding.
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
     * Primary-key class setter on text; the JavaTypeName overload ends here as well.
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
            
            // Writes only when the normalized class name differs from what is cached.
            if( ! equal( this.primKeyClass.getText( false ), value ) )
            {
                resource().binding( PROP_PRIM_KEY_CLASS ).write( value );
                refresh( PROP_PRIM_KEY_CLASS, false );
            }
        }
    }
    
    /**
     * Serializes the JavaTypeName for the primary-key class and delegates; null clears it.
     */
    public void setPrimKeyClass( JavaTypeName value )
    {
        setPrimKeyClass( value != null ? service( PROP_PRIM_KEY_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazily created list of query children, bound on first access and refreshed in place
     * afterwards.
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
     * Returns the reentrant wrapper; its TrueFalse typing only affects the typed setter, the cache
     * itself is built from text.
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
     * Text overload for reentrant; the TrueFalse overload and generic writes of String values
     * reach it.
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
            
            // Only a change in normalized text causes a write and an event.
            if( ! equal( this.reentrant.getText( false ), value ) )
            {
                resource().binding( PROP_REENTRANT ).write( value );
                refresh( PROP_REENTRANT, false );
            }
        }
    }
    
    /**
     * Encodes the TrueFalse value and delegates; null passes through and clears the stored flag.
     */
    public void setReentrant( TrueFalse value )
    {
        setReentrant( value != null ? service( PROP_REENTRANT, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the remote-interface reference wrapper, loading it on first call.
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
     * Remote-interface setter on text, sharing the common normalize-and-compare cycle.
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
            
            // Skip the write when the normalized name already matches.
            if( ! equal( this.remote.getText( false ), value ) )
            {
                resource().binding( PROP_REMOTE ).write( value );
                refresh( PROP_REMOTE, false );
            }
        }
    }
    
    /**
     * Serializes a JavaTypeName for the remote property and delegates; null clears it.
     */
    public void setRemote( JavaTypeName value )
    {
        setRemote( value != null ? service( PROP_REMOTE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazily created list of resource-environment reference children.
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
     * Lazily created list of resource reference children, bound on first call.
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
     * Returns the security-identity handle itself, not its element as getIcon does, creating the
     * handle on first access.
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
     * Lazily created list of security-role reference children.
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
     * Lazily created list of service reference children; like the other lists it is built once and
     * then resynced in place.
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
     * Rebuilds cached state for one property from the resource. force only matters for an unloaded
     * property: it is loaded when force is true and left unloaded otherwise, while a loaded
     * property is always refreshed. No event fires on first load; later, listeners hear only of
     * content or enablement changes.
     */
    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        // Holds the root lock so refreshes and the getters' lazy loads cannot interleave on the
        // same cached field.
        synchronized( root() )
        {
            // refine maps the incoming property to the one this element uses, so the identity
            // comparisons below match this class's constants; a property that matches no branch
            // falls off the end and nothing happens.
            property = property.refine( this );
            
            if( property == PROP_ABSTRACT_SCHEMA_NAME )
            {
                // Rebuild when already loaded or when forced. An unloaded, unforced value stays
                // null, so a refresh does not load a property nobody has accessed.
                if( this.abstractSchemaName != null || force )
                {
                    final Value<String> oldValue = this.abstractSchemaName;
                    // Reads the raw text straight from the binding; keywords are then encoded and
                    // the text normalized, matching the decode-then-normalize steps the setter
                    // applies before comparing.
                    final String val = resource().binding( PROP_ABSTRACT_SCHEMA_NAME ).read(); 
                
                    this.abstractSchemaName = new Value<String>( this, PROP_ABSTRACT_SCHEMA_NAME, service( PROP_ABSTRACT_SCHEMA_NAME, ValueNormalizationService.class ).normalize( PROP_ABSTRACT_SCHEMA_NAME.encodeKeywords( val ) ) );
                    
                    // The new wrapper is initialized before enablement is evaluated and before it
                    // is compared with the old one.
                    this.abstractSchemaName.init();
                    
                    // Enablement is recomputed on every rebuild, so a change there can trigger
                    // notification even when the text is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ABSTRACT_SCHEMA_NAME );
                    
                    // With no previous wrapper this was a first load: the new wrapper is kept and
                    // no event fires, since no listener could have seen an earlier value.
                    if( oldValue != null )
                    {
                        // When the rebuilt wrapper equals the old one, the old instance is
                        // restored, so holders of the earlier object keep a current reference and
                        // the inequality test below means the content really changed.
                        if( this.abstractSchemaName.equals( oldValue ) )
                        {
                            this.abstractSchemaName = oldValue;
                        }
                        
                        // Example: text unchanged but enablement flipped still fires one event
                        // carrying the enablement result; text changed with enablement unchanged
                        // fires one event too; neither changed fires none.
                        if( this.abstractSchemaName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ABSTRACT_SCHEMA_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CMP_FIELDS )
            {
                // An unloaded list is created only when forced; an unforced refresh leaves it
                // unloaded.
                if( this.cmpFields == null )
                {
                    if( force )
                    {
                        // Builds the list, binds it to the resource's list binding and computes
                        // its enablement; no event fires on this first creation, and the
                        // enablement result is discarded.
                        this.cmpFields = new ModelElementList<ICMPField>( this, PROP_CMP_FIELDS );
                        final ListBindingImpl binding = resource().binding( PROP_CMP_FIELDS );
                        this.cmpFields.init( binding );
                        refreshPropertyEnablement( PROP_CMP_FIELDS );
                    }
                }
                else
                {
                    // A loaded list is refreshed in place: enablement first, then the list resyncs
                    // with its binding and reports whether it already notified listeners.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMP_FIELDS );
                    final boolean notified = this.cmpFields.refresh();
                    
                    // Prevents a double event: a separate notification fires only if the list
                    // stayed silent while enablement changed.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CMP_FIELDS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CMP_VERSION )
            {
                // Same rebuild rule for the CMP version: loaded or forced.
                if( this.cmpVersion != null || force )
                {
                    final Value<CMPVersion> oldValue = this.cmpVersion;
                    final String val = resource().binding( PROP_CMP_VERSION ).read(); 
                
                    // Example: if the file text normalizes to the same string as before, the new
                    // wrapper equals the old, the old instance is kept, and only an enablement
                    // change would fire an event.
                    this.cmpVersion = new Value<CMPVersion>( this, PROP_CMP_VERSION, service( PROP_CMP_VERSION, ValueNormalizationService.class ).normalize( PROP_CMP_VERSION.encodeKeywords( val ) ) );
                    
                    this.cmpVersion.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMP_VERSION );
                    
                    if( oldValue != null )
                    {
                        if( this.cmpVersion.equals( oldValue ) )
                        {
                            // Restoring the old instance keeps the getter's return value stable
                            // across refreshes that find nothing new.
                            this.cmpVersion = oldValue;
                        }
                        
                        if( this.cmpVersion != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CMP_VERSION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DATA_SOURCES )
            {
                // Data-source list: created only when forced, otherwise left unloaded.
                if( this.dataSources == null )
                {
                    if( force )
                    {
                        this.dataSources = new ModelElementList<IDataSource>( this, PROP_DATA_SOURCES );
                        final ListBindingImpl binding = resource().binding( PROP_DATA_SOURCES );
                        this.dataSources.init( binding );
                        refreshPropertyEnablement( PROP_DATA_SOURCES );
                    }
                }
                else
                {
                    // Refresh enablement and contents of the existing data-source list.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DATA_SOURCES );
                    final boolean notified = this.dataSources.refresh();
                    
                    // Skip this event when the list refresh already notified.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DATA_SOURCES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Description value is rebuilt when loaded or forced.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read(); 
                
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    
                    this.description.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // First load of the description: nothing to compare, no event.
                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // Fires when the rebuilt description differs or enablement changed.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                // Display-name value is rebuilt when loaded or forced.
                if( this.displayName != null || force )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = resource().binding( PROP_DISPLAY_NAME ).read(); 
                
                    this.displayName = new Value<String>( this, PROP_DISPLAY_NAME, service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
                    
                    this.displayName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );
                    
                    if( oldValue != null )
                    {
                        // Equal content keeps the previous display-name wrapper instance.
                        if( this.displayName.equals( oldValue ) )
                        {
                            this.displayName = oldValue;
                        }
                        
                        if( this.displayName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_CLASS )
            {
                // Bean-class reference is rebuilt when loaded or forced; it is built as a
                // ReferenceValue but from the same normalized text as the plain values.
                if( this.ejbClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
                    final String val = resource().binding( PROP_EJB_CLASS ).read(); 
                
                    this.ejbClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_EJB_CLASS, service( PROP_EJB_CLASS, ValueNormalizationService.class ).normalize( PROP_EJB_CLASS.encodeKeywords( val ) ) );
                    
                    this.ejbClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_CLASS );
                    
                    if( oldValue != null )
                    {
                        // An equal rebuild keeps the old reference wrapper, so a resolved JavaType
                        // held by callers stays attached to the current object.
                        if( this.ejbClass.equals( oldValue ) )
                        {
                            this.ejbClass = oldValue;
                        }
                        
                        if( this.ejbClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_LOCAL_REFS )
            {
                // Local EJB reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    // Resync the existing local reference list with its binding.
                    final boolean notified = this.ejbLocalRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_EJB_NAME )
            {
                // EJB name value is rebuilt when loaded or forced.
                if( this.ejbName != null || force )
                {
                    final Value<String> oldValue = this.ejbName;
                    final String val = resource().binding( PROP_EJB_NAME ).read(); 
                
                    this.ejbName = new Value<String>( this, PROP_EJB_NAME, service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( PROP_EJB_NAME.encodeKeywords( val ) ) );
                    
                    this.ejbName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbName.equals( oldValue ) )
                        {
                            this.ejbName = oldValue;
                        }
                        
                        // Notify on changed name or changed enablement.
                        if( this.ejbName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REFS )
            {
                // Remote EJB reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REFS );
                    final boolean notified = this.ejbRefs.refresh();
                    
                    // Only one event per refresh: the list's own or this enablement one.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ENV_ENTRIES )
            {
                // Environment-entry list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    final boolean notified = this.envEntries.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HOME )
            {
                // Home reference is rebuilt when loaded or forced.
                if( this.home != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                    final String val = resource().binding( PROP_HOME ).read(); 
                
                    this.home = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_HOME, service( PROP_HOME, ValueNormalizationService.class ).normalize( PROP_HOME.encodeKeywords( val ) ) );
                    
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
            else if( property == PROP_ICON )
            {
                // Handle rather than list: it is created and initialized without a list binding,
                // and only on force.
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
                    // A loaded handle refreshes in place, with the same single-event rule as the
                    // lists.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );
                    final boolean notified = this.icon.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id value is rebuilt when loaded or forced.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read(); 
                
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
            else if( property == PROP_LOCAL )
            {
                // Local reference is rebuilt when loaded or forced.
                if( this.local != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.local;
                    final String val = resource().binding( PROP_LOCAL ).read(); 
                
                    this.local = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_LOCAL, service( PROP_LOCAL, ValueNormalizationService.class ).normalize( PROP_LOCAL.encodeKeywords( val ) ) );
                    
                    this.local.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCAL );
                    
                    if( oldValue != null )
                    {
                        if( this.local.equals( oldValue ) )
                        {
                            this.local = oldValue;
                        }
                        
                        if( this.local != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LOCAL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCAL_HOME )
            {
                // Local-home reference is rebuilt when loaded or forced.
                if( this.localHome != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.localHome;
                    final String val = resource().binding( PROP_LOCAL_HOME ).read(); 
                
                    this.localHome = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_LOCAL_HOME, service( PROP_LOCAL_HOME, ValueNormalizationService.class ).normalize( PROP_LOCAL_HOME.encodeKeywords( val ) ) );
                    
                    this.localHome.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCAL_HOME );
                    
                    if( oldValue != null )
                    {
                        if( this.localHome.equals( oldValue ) )
                        {
                            this.localHome = oldValue;
                        }
                        
                        if( this.localHome != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LOCAL_HOME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MAPPED_NAME )
            {
                // Mapped-name value is rebuilt when loaded or forced.
                if( this.mappedName != null || force )
                {
                    final Value<String> oldValue = this.mappedName;
                    final String val = resource().binding( PROP_MAPPED_NAME ).read(); 
                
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
            else if( property == PROP_MESSAGE_DESTINATION_REFS )
            {
                // Message-destination reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    final boolean notified = this.messageDestinationRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_CONTEXT_REFS )
            {
                // Persistence-context reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    final boolean notified = this.persistenceContextRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PERSISTENCE_CONTEXT_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_TYPE )
            {
                // Persistence-type value is rebuilt when loaded or forced.
                if( this.persistenceType != null || force )
                {
                    final Value<PersistenceType> oldValue = this.persistenceType;
                    final String val = resource().binding( PROP_PERSISTENCE_TYPE ).read(); 
                
                    this.persistenceType = new Value<PersistenceType>( this, PROP_PERSISTENCE_TYPE, service( PROP_PERSISTENCE_TYPE, ValueNormalizationService.class ).normalize( PROP_PERSISTENCE_TYPE.encodeKeywords( val ) ) );
                    
                    this.persistenceType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.persistenceType.equals( oldValue ) )
                        {
                            this.persistenceType = oldValue;
                        }
                        
                        if( this.persistenceType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PERSISTENCE_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_UNIT_REFS )
            {
                // Persistence-unit reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    final boolean notified = this.persistenceUnitRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PERSISTENCE_UNIT_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_POST_CONSTRUCTS )
            {
                // Post-construct list: created on force only, with its own binding separate from
                // pre-destroy.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    final boolean notified = this.postConstructs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_POST_CONSTRUCTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PRE_DESTROYS )
            {
                // Pre-destroy list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    final boolean notified = this.preDestroys.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PRE_DESTROYS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PRIMKEY_FIELD )
            {
                // Primary-key field value is rebuilt when loaded or forced.
                if( this.primkeyField != null || force )
                {
                    final Value<String> oldValue = this.primkeyField;
                    final String val = resource().binding( PROP_PRIMKEY_FIELD ).read(); 
                
                    this.primkeyField = new Value<String>( this, PROP_PRIMKEY_FIELD, service( PROP_PRIMKEY_FIELD, ValueNormalizationService.class ).normalize( PROP_PRIMKEY_FIELD.encodeKeywords( val ) ) );
                    
                    this.primkeyField.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRIMKEY_FIELD );
                    
                    if( oldValue != null )
                    {
                        if( this.primkeyField.equals( oldValue ) )
                        {
                            this.primkeyField = oldValue;
                        }
                        
                        if( this.primkeyField != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PRIMKEY_FIELD, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PRIM_KEY_CLASS )
            {
                // Primary-key class reference is rebuilt when loaded or forced.
                if( this.primKeyClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.primKeyClass;
                    final String val = resource().binding( PROP_PRIM_KEY_CLASS ).read(); 
                
                    this.primKeyClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_PRIM_KEY_CLASS, service( PROP_PRIM_KEY_CLASS, ValueNormalizationService.class ).normalize( PROP_PRIM_KEY_CLASS.encodeKeywords( val ) ) );
                    
                    this.primKeyClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRIM_KEY_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.primKeyClass.equals( oldValue ) )
                        {
                            this.primKeyClass = oldValue;
                        }
                        
                        if( this.primKeyClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PRIM_KEY_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_QUERIES )
            {
                // Query list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_QUERIES );
                    final boolean notified = this.queries.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_QUERIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_REENTRANT )
            {
                // Reentrant value is rebuilt when loaded or forced.
                if( this.reentrant != null || force )
                {
                    final Value<TrueFalse> oldValue = this.reentrant;
                    final String val = resource().binding( PROP_REENTRANT ).read(); 
                
                    this.reentrant = new Value<TrueFalse>( this, PROP_REENTRANT, service( PROP_REENTRANT, ValueNormalizationService.class ).normalize( PROP_REENTRANT.encodeKeywords( val ) ) );
                    
                    this.reentrant.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REENTRANT );
                    
                    if( oldValue != null )
                    {
                        if( this.reentrant.equals( oldValue ) )
                        {
                            this.reentrant = oldValue;
                        }
                        
                        if( this.reentrant != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_REENTRANT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_REMOTE )
            {
                // Remote reference is rebuilt when loaded or forced.
                if( this.remote != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                    final String val = resource().binding( PROP_REMOTE ).read(); 
                
                    this.remote = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_REMOTE, service( PROP_REMOTE, ValueNormalizationService.class ).normalize( PROP_REMOTE.encodeKeywords( val ) ) );
                    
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
            else if( property == PROP_RESOURCE_ENV_REFS )
            {
                // Resource-environment reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    final boolean notified = this.resourceEnvRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_REFS )
            {
                // Resource reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    final boolean notified = this.resourceRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_IDENTITY )
            {
                // Security-identity handle: created and initialized on force only, like the icon
                // handle.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
                    final boolean notified = this.securityIdentity.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SECURITY_IDENTITY, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_ROLE_REFS )
            {
                // Security-role reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
                    final boolean notified = this.securityRoleRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SECURITY_ROLE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SERVICE_REFS )
            {
                // Service reference list: created on force only.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICE_REFS );
                    final boolean notified = this.serviceRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SERVICE_REFS, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Generic read keyed by property. Each branch calls the matching getter, so lazy loading and
     * the root lock come from the getter; this method takes no lock itself. A property not
     * declared here goes to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined before the identity checks so a property passed in its general form still
        // matches this class's constants.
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
        else if( property == PROP_DATA_SOURCES )
        {
            return getDataSources();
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
            // For the icon this yields the contained element, as getIcon does, not the handle
            // object.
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
            // For the security identity this yields the handle, as its getter does.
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
        else
        {
            // Not one of this class's properties; the base class handles it.
            return super.read( property );
        }
    }

    /**
     * Generic write for value properties. Each branch calls a setter, which takes the root lock
     * and applies the normalize-and-compare cycle; list and handle properties appear in no branch
     * here, and any unmatched property goes to super.write.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        // The cast back to ValueProperty relies on refine keeping a value property a value
        // property.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ABSTRACT_SCHEMA_NAME )
        {
            setAbstractSchemaName( (String) value );
        }
        else if( property == PROP_CMP_VERSION )
        {
            // Anything not a String, null included, takes the typed path. Example: writing null
            // here calls the CMPVersion overload with null, which passes null to the text overload
            // and clears the property; an object of any other class throws ClassCastException at
            // the cast.
            if(  ! ( value instanceof String ) )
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
            // Non-String input for the bean class must be a JavaTypeName; a null takes this branch
            // and clears the reference.
            if(  ! ( value instanceof String ) )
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
            // Same split for home: String goes straight to the text setter, anything else is cast
            // to JavaTypeName.
            if(  ! ( value instanceof String ) )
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
            // Local interface: typed JavaTypeName or raw text, chosen by instanceof String.
            if(  ! ( value instanceof String ) )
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
            // Local home: typed JavaTypeName or raw text, chosen by instanceof String.
            if(  ! ( value instanceof String ) )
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
            // Persistence type: non-String input is cast to PersistenceType and serialized before
            // the text setter runs.
            if(  ! ( value instanceof String ) )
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
            // Primary-key class: non-String input is cast to JavaTypeName.
            if(  ! ( value instanceof String ) )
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
            // Reentrant: non-String input is cast to TrueFalse and encoded; null clears the flag.
            if(  ! ( value instanceof String ) )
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
            // Remote interface: non-String input is cast to JavaTypeName.
            if(  ! ( value instanceof String ) )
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
            // Any other value property, including ones inherited from the base type, is handled by
            // the superclass.
            super.write( property, value );
        }
    }
}

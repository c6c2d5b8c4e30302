/*
 * Backs an entity-bean model element whose properties are created lazily and kept in step with a
 * bound resource. Each getter takes the root's lock and, on first use, calls refresh with force
 * set so that refreshProperty builds the Value, list or handle from the resource binding. Each
 * text setter turns empty text into null, decodes keywords and normalizes, then writes through the
 * binding only when the result differs from the stored text, and refreshes without force so the
 * cached value is rebuilt and listeners hear of it. Typed overloads serialize to text first, and
 * read and write dispatch on the refined property to these accessors.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb.internal;

import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.CMPVersion;
import com.privavik.eclipse.editor.model.common.ejb.ICMPField;
import com.privavik.eclipse.editor.model.common.ejb.IQuery;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.PersistenceType;
import com.privavik.eclipse.editor.model.j2ee13.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee13.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee13.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee13.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee13.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IEntityBean;

import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Internal implementation class for the <code>IEntityBean</code> model element type.
 */

public final class EntityBean

    extends org.eclipse.sapphire.modeling.ModelElement
    implements IEntityBean
    
{

    /**
     * The AbstractSchemaName property.
     */
    
    private org.eclipse.sapphire.modeling.Value<String> abstractSchemaName;
    
    /**
     * The CmpFields property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementList<ICMPField> cmpFields;
    
    /**
     * The CmpVersion property.
     */
    
    private org.eclipse.sapphire.modeling.Value<CMPVersion> cmpVersion;
    
    /**
     * The Description property.
     */
    
    private org.eclipse.sapphire.modeling.Value<String> description;
    
    /**
     * The DisplayName property.
     */
    
    private org.eclipse.sapphire.modeling.Value<String> displayName;
    
    /**
     * The EjbClass property.
     */
    
    private org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> ejbClass;
    
    /**
     * The EjbLocalRefs property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementList<IEJBLocalRef> ejbLocalRefs;
    
    /**
     * The EjbName property.
     */
    
    private org.eclipse.sapphire.modeling.Value<String> ejbName;
    
    /**
     * The EjbRefs property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementList<IEJBRef> ejbRefs;
    
    /**
     * The EnvEntries property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementList<IEnvEntry> envEntries;
    
    /**
     * The Home property.
     */
    
    private org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> home;
    
    /**
     * The Id property.
     */
    
    private org.eclipse.sapphire.modeling.Value<String> id;
    
    /**
     * The LargeIcon property.
     */
    
    private org.eclipse.sapphire.modeling.Value<org.eclipse.sapphire.modeling.Path> largeIcon;
    
    /**
     * The Local property.
     */
    
    private org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> local;
    
    /**
     * The LocalHome property.
     */
    
    private org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> localHome;
    
    /**
     * The PersistenceType property.
     */
    
    private org.eclipse.sapphire.modeling.Value<PersistenceType> persistenceType;
    
    /**
     * The PrimKeyClass property.
     */
    
    private org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> primKeyClass;
    
    /**
     * The PrimkeyField property.
     */
    
    private org.eclipse.sapphire.modeling.Value<String> primkeyField;
    
    /**
     * The Queries property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementList<IQuery> queries;
    
    /**
     * The Reentrant property.
     */
    
    private org.eclipse.sapphire.modeling.Value<TrueFalse> reentrant;
    
    /**
     * The Remote property.
     */
    
    private org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> remote;
    
    /**
     * The ResourceEnvRefs property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementList<IResourceEnvRef> resourceEnvRefs;
    
    /**
     * The ResourceRefs property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementList<IResourceRef> resourceRefs;
    
    /**
     * The SecurityIdentity property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementHandle<ISecurityIdentity> securityIdentity;
    
    /**
     * The SecurityRoleRefs property.
     */
    
    private org.eclipse.sapphire.modeling.ModelElementList<ISecurityRoleRef> securityRoleRefs;
    
    /**
     * The SmallIcon property.
     */
    
    private org.eclipse.sapphire.modeling.Value<org.eclipse.sapphire.modeling.Path> smallIcon;
    
    /**
     * Child model element constructor.
     */
    
    public EntityBean( final org.eclipse.sapphire.modeling.IModelParticle parent, final org.eclipse.sapphire.modeling.ModelProperty parentProperty,
                       final org.eclipse.sapphire.modeling.Resource resource )
    {
        // Used when the bean sits inside another element. The parent and the property that holds
        // it are passed up together with the shared resource, and TYPE ties the element to its
        // model type. No property is loaded here; every field stays null until its getter or a
        // forced refresh fills it.
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Root model element constructor.
     */
    
    public EntityBean( final org.eclipse.sapphire.modeling.Resource resource )
    {
        // Builds a bean at the top of a model tree. It has no parent and no parent property, so it
        // passes null for both. Since every accessor locks on root(), a bean built here becomes
        // the monitor that all its descendants share.
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the value of the AbstractSchemaName property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<String> getAbstractSchemaName()
    {
        // Every accessor in this class locks the same object, root(), so reads, writes and
        // refreshes anywhere in one model tree are serialized against each other. Holding this
        // lock across the null check and the refresh also stops two threads from both building the
        // property at once.
        synchronized( root() )
        {
            // The field stays null until first use. Within this class it is assigned only in
            // refreshProperty, and only when that method is called with force set or the field is
            // already non-null, so a null here means the property has not been loaded yet.
            if( this.abstractSchemaName == null )
            {
                // Forcing the refresh is what makes the lazy load happen. Without force,
                // refreshProperty skips a value property whose field is still null, and this
                // getter would return null.
                refresh( PROP_ABSTRACT_SCHEMA_NAME, true );
            }
            return this.abstractSchemaName;
        }
    }
    
    /**
     * Updates the value of the AbstractSchemaName property.
     *
     * @param value The new value of the property
     */
    
    public void setAbstractSchemaName( final String value )
    {
        // Runs the whole update under the root lock, so the comparison with the stored text and
        // the write to the binding cannot be interleaved with another thread's refresh of the same
        // tree.
        synchronized( root() )
        {
            String newValue = value;
            
            // A null argument skips the empty-string test and passes straight on as null. An empty
            // string is folded into null just below, so "" and null end up as the same request,
            // and on a property that is already absent neither of them produces a write.
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            // Keyword decoding runs on the text before normalization, in the opposite order from
            // refreshProperty, which encodes keywords on the text read from the resource and then
            // normalizes it. Keeping the two paths mirrored lets the text compared below and the
            // text kept in the cached Value be in the same form.
            newValue = PROP_ABSTRACT_SCHEMA_NAME.decodeKeywords( newValue );
            
            // Looks up the normalization service registered for this one property and casts it to
            // ValueNormalizationService. The same kind of lookup runs in refreshProperty, so a
            // value that is set and a value that is read back are normalized by the same rule.
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_ABSTRACT_SCHEMA_NAME,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            // Forces the cached Value to be current before comparing. If the field were still
            // null, the getText call below would throw, and a stale value could make the
            // comparison wrong. The forced refresh also picks up any change made to the resource
            // directly.
            refresh( PROP_ABSTRACT_SCHEMA_NAME, true );
            
            // Writes only when the stored text really differs. For example, if the stored text is
            // "Person" and the normalized new value is "Person", nothing is written and no second
            // refresh runs. If the new value is "Order", it is written and the property refreshes.
            // A null new value against text that is already absent is also equal, so clearing an
            // empty property does nothing.
            if( ! equal( this.abstractSchemaName.getText( false ), newValue ) )
            {
                resource().binding( PROP_ABSTRACT_SCHEMA_NAME ).write( newValue );
                // Refreshes without force after the write. The field is non-null at this point, so
                // refreshProperty still rebuilds it from the resource, sees that it differs from
                // the old instance and notifies listeners. The write itself does not notify
                // anyone.
                refresh( PROP_ABSTRACT_SCHEMA_NAME, false );
            }
        }
    }
    
    /**
     * Returns the list object for the CmpFields property.
     *
     * @return The list object for the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementList<ICMPField> getCmpFields()
    {
        synchronized( root() )
        {
            // CmpFields is a list property, so the forced refresh builds a ModelElementList bound
            // to the resource instead of a Value. Later calls return the same list object, and
            // refreshProperty refreshes that object in place instead of replacing it.
            if( this.cmpFields == null )
            {
                refresh( PROP_CMP_FIELDS, true );
            }
            return this.cmpFields;
        }
    }
    
    /**
     * Returns the value of the CmpVersion property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<CMPVersion> getCmpVersion()
    {
        synchronized( root() )
        {
            // CmpVersion is a Value typed by the CMPVersion enumeration, yet the setters and
            // refreshProperty still move plain text. The typed form comes from the Value object,
            // not from the field the getter returns.
            if( this.cmpVersion == null )
            {
                refresh( PROP_CMP_VERSION, true );
            }
            return this.cmpVersion;
        }
    }
    
    /**
     * Updates the value of the CmpVersion property.
     *
     * @param value The new value of the property
     */
    
    public void setCmpVersion( final String value )
    {
        // The text form of the CmpVersion setter. The typed overload below serializes a CMPVersion
        // and then calls this method, so both entry points share one normalize-compare-write path.
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_CMP_VERSION.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_CMP_VERSION,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_CMP_VERSION, true );
            
            // The comparison is on text, not on the enumeration. For example, two spellings that
            // the normalization service maps to the same text count as equal, so nothing is
            // written.
            if( ! equal( this.cmpVersion.getText( false ), newValue ) )
            {
                resource().binding( PROP_CMP_VERSION ).write( newValue );
                refresh( PROP_CMP_VERSION, false );
            }
        }
    }
    
    /**
     * Lets callers pass a CMPVersion instead of text. The argument is serialized with this
     * property's ValueSerializationService, and the text then goes through the String setter. A
     * null argument becomes a null string, which clears the property.
     */
    public void setCmpVersion( final CMPVersion value )
    {
        // The serialization service is looked up only when the value is non-null. For a null
        // enumeration the conditional yields null directly, so no service lookup happens on that
        // path.
        setCmpVersion
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_CMP_VERSION, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the value of the Description property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<String> getDescription()
    {
        synchronized( root() )
        {
            // Description has no typed overload, so the String setter is its only way in through
            // this class. The generic write method also routes it to that setter with a direct
            // cast.
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            return this.description;
        }
    }
    
    /**
     * Updates the value of the Description property.
     *
     * @param value The new value of the property
     */
    
    public void setDescription( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_DESCRIPTION.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_DESCRIPTION,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_DESCRIPTION, true );
            
            // The stored text is read with getText(false) and compared with the normalized text
            // through equal, which lets null on either side take part in the comparison. An
            // unchanged description therefore leaves the resource untouched.
            if( ! equal( this.description.getText( false ), newValue ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( newValue );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Returns the value of the DisplayName property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<String> getDisplayName()
    {
        synchronized( root() )
        {
            if( this.displayName == null )
            {
                // DisplayName follows the same lazy pattern. Until this getter, read() or a forced
                // refresh runs, the resource is never consulted for this property.
                refresh( PROP_DISPLAY_NAME, true );
            }
            return this.displayName;
        }
    }
    
    /**
     * Updates the value of the DisplayName property.
     *
     * @param value The new value of the property
     */
    
    public void setDisplayName( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_DISPLAY_NAME.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_DISPLAY_NAME,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_DISPLAY_NAME, true );
            
            // Example: if the display name is currently absent and setDisplayName("") is called,
            // the empty string becomes null, and equal finds null against the absent stored text,
            // so nothing is written and listeners hear nothing.
            if( ! equal( this.displayName.getText( false ), newValue ) )
            {
                resource().binding( PROP_DISPLAY_NAME ).write( newValue );
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    /**
     * Returns the value of the EjbClass property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> getEjbClass()
    {
        // EjbClass is held as a ReferenceValue typed by JavaTypeName and JavaType rather than a
        // plain Value. Its text is stored and compared exactly as a plain string property's is.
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
     * Updates the value of the EjbClass property.
     *
     * @param value The new value of the property
     */
    
    public void setEjbClass( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_EJB_CLASS.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_EJB_CLASS,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_EJB_CLASS, true );
            
            // The comparison uses the raw stored text, not a resolved type, so changing only the
            // letter case of a class name still counts as a change unless the normalization
            // service folds it.
            if( ! equal( this.ejbClass.getText( false ), newValue ) )
            {
                resource().binding( PROP_EJB_CLASS ).write( newValue );
                refresh( PROP_EJB_CLASS, false );
            }
        }
    }
    
    /**
     * Accepts a JavaTypeName, serializes it to text with the property's serialization service, and
     * passes the text on to the String setter. A null name clears the property.
     */
    public void setEjbClass( final org.eclipse.sapphire.java.JavaTypeName value )
    {
        // Delegating to the String setter means a JavaTypeName value also gets empty-text folding,
        // keyword decoding and normalization, exactly as text typed in by a user would.
        setEjbClass
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_EJB_CLASS, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the list object for the EjbLocalRefs property.
     *
     * @return The list object for the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementList<IEJBLocalRef> getEjbLocalRefs()
    {
        synchronized( root() )
        {
            // EjbLocalRefs is a list of IEJBLocalRef elements. Once the forced refresh has created
            // it, the same list object is handed out for the rest of this element's life in this
            // class.
            if( this.ejbLocalRefs == null )
            {
                refresh( PROP_EJB_LOCAL_REFS, true );
            }
            return this.ejbLocalRefs;
        }
    }
    
    /**
     * Returns the value of the EjbName property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<String> getEjbName()
    {
        synchronized( root() )
        {
            if( this.ejbName == null )
            {
                // EjbName is read lazily like the other values. A getter call on a bean whose
                // resource has no name still yields a Value object, built from the null text that
                // the binding returned.
                refresh( PROP_EJB_NAME, true );
            }
            return this.ejbName;
        }
    }
    
    /**
     * Updates the value of the EjbName property.
     *
     * @param value The new value of the property
     */
    
    public void setEjbName( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_EJB_NAME.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_EJB_NAME,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_EJB_NAME, true );
            
            // A set that only repeats the current name, for example "CustomerBean" over
            // "CustomerBean", leaves the binding unwritten and fires no change event.
            if( ! equal( this.ejbName.getText( false ), newValue ) )
            {
                resource().binding( PROP_EJB_NAME ).write( newValue );
                refresh( PROP_EJB_NAME, false );
            }
        }
    }
    
    /**
     * Returns the list object for the EjbRefs property.
     *
     * @return The list object for the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementList<IEJBRef> getEjbRefs()
    {
        synchronized( root() )
        {
            // EjbRefs is built as a ModelElementList bound through a ListBindingImpl that the
            // resource hands out for this property.
            if( this.ejbRefs == null )
            {
                refresh( PROP_EJB_REFS, true );
            }
            return this.ejbRefs;
        }
    }
    
    /**
     * Returns the list object for the EnvEntries property.
     *
     * @return The list object for the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementList<IEnvEntry> getEnvEntries()
    {
        synchronized( root() )
        {
            // The env-entry list behaves like the other lists here. The null check under the root
            // lock makes the first creation happen once, and later calls return the cached list.
            if( this.envEntries == null )
            {
                refresh( PROP_ENV_ENTRIES, true );
            }
            return this.envEntries;
        }
    }
    
    /**
     * Returns the value of the Home property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> getHome()
    {
        synchronized( root() )
        {
            // Home holds a Java type reference. Until this getter first runs, the field is null
            // and refreshProperty ignores non-forced refreshes for it.
            if( this.home == null )
            {
                refresh( PROP_HOME, true );
            }
            return this.home;
        }
    }
    
    /**
     * Updates the value of the Home property.
     *
     * @param value The new value of the property
     */
    
    public void setHome( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_HOME.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_HOME,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_HOME, true );
            
            // If normalization maps the new home text onto the stored text, the write is skipped,
            // so a repeated set does not dirty the resource.
            if( ! equal( this.home.getText( false ), newValue ) )
            {
                resource().binding( PROP_HOME ).write( newValue );
                refresh( PROP_HOME, false );
            }
        }
    }
    
    /**
     * Typed entry point for Home. It serializes the JavaTypeName and delegates to the String form,
     * whose lock then covers the whole update. The service lookup here runs before that lock is
     * taken.
     */
    public void setHome( final org.eclipse.sapphire.java.JavaTypeName value )
    {
        setHome
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_HOME, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the value of the Id property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                // Id is a plain string property, with no typed overload here.
                refresh( PROP_ID, true );
            }
            return this.id;
        }
    }
    
    /**
     * Updates the value of the Id property.
     *
     * @param value The new value of the property
     */
    
    public void setId( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_ID.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_ID,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_ID, true );
            
            // Example: stored id "e1", new value "e2". The texts differ, so "e2" is written to the
            // binding and refresh(PROP_ID, false) rebuilds the cached Value, which notifies
            // listeners because the new Value does not equal the old one.
            if( ! equal( this.id.getText( false ), newValue ) )
            {
                resource().binding( PROP_ID ).write( newValue );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Returns the value of the LargeIcon property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<org.eclipse.sapphire.modeling.Path> getLargeIcon()
    {
        synchronized( root() )
        {
            if( this.largeIcon == null )
            {
                // LargeIcon is a Value typed by Path, but it is stored, compared and written as
                // text like every other value property here.
                refresh( PROP_LARGE_ICON, true );
            }
            return this.largeIcon;
        }
    }
    
    /**
     * Updates the value of the LargeIcon property.
     *
     * @param value The new value of the property
     */
    
    public void setLargeIcon( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_LARGE_ICON.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_LARGE_ICON,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_LARGE_ICON, true );
            
            // A path that normalizes to the same text as the one stored is not written again, so
            // resetting the same icon is a no-op.
            if( ! equal( this.largeIcon.getText( false ), newValue ) )
            {
                resource().binding( PROP_LARGE_ICON ).write( newValue );
                refresh( PROP_LARGE_ICON, false );
            }
        }
    }
    
    /**
     * Takes a Path, serializes it with the property's serialization service and passes the text to
     * the String setter. A null Path clears the icon.
     */
    public void setLargeIcon( final org.eclipse.sapphire.modeling.Path value )
    {
        setLargeIcon
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_LARGE_ICON, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the value of the Local property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> getLocal()
    {
        synchronized( root() )
        {
            if( this.local == null )
            {
                // Local is another JavaTypeName reference, loaded on first access by the forced
                // refresh.
                refresh( PROP_LOCAL, true );
            }
            return this.local;
        }
    }
    
    /**
     * Updates the value of the Local property.
     *
     * @param value The new value of the property
     */
    
    public void setLocal( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_LOCAL.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_LOCAL,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_LOCAL, true );
            
            if( ! equal( this.local.getText( false ), newValue ) )
            {
                resource().binding( PROP_LOCAL ).write( newValue );
                refresh( PROP_LOCAL, false );
            }
        }
    }
    
    /**
     * Serializes a JavaTypeName for Local before delegating. Passing null skips serialization and
     * clears the property through the text setter.
     */
    public void setLocal( final org.eclipse.sapphire.java.JavaTypeName value )
    {
        setLocal
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_LOCAL, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the value of the LocalHome property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> getLocalHome()
    {
        synchronized( root() )
        {
            if( this.localHome == null )
            {
                // LocalHome loads lazily the same way, and its cached ReferenceValue is replaced
                // only when a refresh finds different content.
                refresh( PROP_LOCAL_HOME, true );
            }
            return this.localHome;
        }
    }
    
    /**
     * Updates the value of the LocalHome property.
     *
     * @param value The new value of the property
     */
    
    public void setLocalHome( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_LOCAL_HOME.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_LOCAL_HOME,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_LOCAL_HOME, true );
            
            if( ! equal( this.localHome.getText( false ), newValue ) )
            {
                resource().binding( PROP_LOCAL_HOME ).write( newValue );
                refresh( PROP_LOCAL_HOME, false );
            }
        }
    }
    
    /**
     * Typed overload for LocalHome. A non-null name is encoded to text by the serialization
     * service, and null passes through unchanged.
     */
    public void setLocalHome( final org.eclipse.sapphire.java.JavaTypeName value )
    {
        setLocalHome
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_LOCAL_HOME, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the value of the PersistenceType property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<PersistenceType> getPersistenceType()
    {
        synchronized( root() )
        {
            if( this.persistenceType == null )
            {
                // PersistenceType is a Value typed by the PersistenceType enumeration, while its
                // storage in the resource is text.
                refresh( PROP_PERSISTENCE_TYPE, true );
            }
            return this.persistenceType;
        }
    }
    
    /**
     * Updates the value of the PersistenceType property.
     *
     * @param value The new value of the property
     */
    
    public void setPersistenceType( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_PERSISTENCE_TYPE.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_PERSISTENCE_TYPE,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_PERSISTENCE_TYPE, true );
            
            // Only a change in the normalized text counts here. Setting the type that is already
            // stored writes nothing and produces no event.
            if( ! equal( this.persistenceType.getText( false ), newValue ) )
            {
                resource().binding( PROP_PERSISTENCE_TYPE ).write( newValue );
                refresh( PROP_PERSISTENCE_TYPE, false );
            }
        }
    }
    
    /**
     * Lets callers set the persistence type from the enumeration. It encodes the value with the
     * property's serialization service and hands the text to the String setter, and null clears
     * the property.
     */
    public void setPersistenceType( final PersistenceType value )
    {
        setPersistenceType
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_PERSISTENCE_TYPE, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the value of the PrimkeyField property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<String> getPrimkeyField()
    {
        synchronized( root() )
        {
            if( this.primkeyField == null )
            {
                // PrimkeyField is a plain string property and is separate from PrimKeyClass below,
                // which holds a Java type reference. Each has its own field, its own property
                // constant and its own branch in refreshProperty and write.
                refresh( PROP_PRIMKEY_FIELD, true );
            }
            return this.primkeyField;
        }
    }
    
    /**
     * Updates the value of the PrimkeyField property.
     *
     * @param value The new value of the property
     */
    
    public void setPrimkeyField( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_PRIMKEY_FIELD.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_PRIMKEY_FIELD,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_PRIMKEY_FIELD, true );
            
            // If the stored field name already matches after normalization, nothing is written, so
            // callers may set it repeatedly without side effects.
            if( ! equal( this.primkeyField.getText( false ), newValue ) )
            {
                resource().binding( PROP_PRIMKEY_FIELD ).write( newValue );
                refresh( PROP_PRIMKEY_FIELD, false );
            }
        }
    }
    
    /**
     * Returns the value of the PrimKeyClass property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> getPrimKeyClass()
    {
        synchronized( root() )
        {
            if( this.primKeyClass == null )
            {
                // PrimKeyClass is a JavaTypeName reference, unlike PrimkeyField, which is plain
                // text, so it also gets a typed setter overload.
                refresh( PROP_PRIM_KEY_CLASS, true );
            }
            return this.primKeyClass;
        }
    }
    
    /**
     * Updates the value of the PrimKeyClass property.
     *
     * @param value The new value of the property
     */
    
    public void setPrimKeyClass( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_PRIM_KEY_CLASS.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_PRIM_KEY_CLASS,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_PRIM_KEY_CLASS, true );
            
            if( ! equal( this.primKeyClass.getText( false ), newValue ) )
            {
                resource().binding( PROP_PRIM_KEY_CLASS ).write( newValue );
                refresh( PROP_PRIM_KEY_CLASS, false );
            }
        }
    }
    
    /**
     * Encodes a JavaTypeName for PrimKeyClass and delegates. Because the text setter normalizes
     * again, the typed and text paths store identical text for the same name.
     */
    public void setPrimKeyClass( final org.eclipse.sapphire.java.JavaTypeName value )
    {
        setPrimKeyClass
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_PRIM_KEY_CLASS, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the list object for the Queries property.
     *
     * @return The list object for the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementList<IQuery> getQueries()
    {
        synchronized( root() )
        {
            if( this.queries == null )
            {
                // Queries is a list of IQuery elements, created and bound on the first forced
                // refresh and refreshed in place afterwards.
                refresh( PROP_QUERIES, true );
            }
            return this.queries;
        }
    }
    
    /**
     * Returns the value of the Reentrant property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<TrueFalse> getReentrant()
    {
        synchronized( root() )
        {
            if( this.reentrant == null )
            {
                // Reentrant is a Value typed by TrueFalse, held as text like the other enumerated
                // properties.
                refresh( PROP_REENTRANT, true );
            }
            return this.reentrant;
        }
    }
    
    /**
     * Updates the value of the Reentrant property.
     *
     * @param value The new value of the property
     */
    
    public void setReentrant( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_REENTRANT.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_REENTRANT,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_REENTRANT, true );
            
            // Example: stored text absent and a new value of null. Both sides are null, so nothing
            // is written, and clearing an unset flag costs no write.
            if( ! equal( this.reentrant.getText( false ), newValue ) )
            {
                resource().binding( PROP_REENTRANT ).write( newValue );
                refresh( PROP_REENTRANT, false );
            }
        }
    }
    
    /**
     * Example: setReentrant((TrueFalse) null) yields null without a service lookup, and the String
     * setter then treats it like an empty string and clears the flag if one was set.
     */
    public void setReentrant( final TrueFalse value )
    {
        setReentrant
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_REENTRANT, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the value of the Remote property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> getRemote()
    {
        synchronized( root() )
        {
            if( this.remote == null )
            {
                // Remote is a JavaTypeName reference, lazily loaded like Home, Local and
                // LocalHome.
                refresh( PROP_REMOTE, true );
            }
            return this.remote;
        }
    }
    
    /**
     * Updates the value of the Remote property.
     *
     * @param value The new value of the property
     */
    
    public void setRemote( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_REMOTE.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_REMOTE,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_REMOTE, true );
            
            if( ! equal( this.remote.getText( false ), newValue ) )
            {
                resource().binding( PROP_REMOTE ).write( newValue );
                refresh( PROP_REMOTE, false );
            }
        }
    }
    
    /**
     * Typed overload for Remote. It serializes the name and delegates, so every update takes the
     * same locked path as a text update.
     */
    public void setRemote( final org.eclipse.sapphire.java.JavaTypeName value )
    {
        setRemote
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_REMOTE, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Returns the list object for the ResourceEnvRefs property.
     *
     * @return The list object for the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementList<IResourceEnvRef> getResourceEnvRefs()
    {
        synchronized( root() )
        {
            // ResourceEnvRefs is a list property, so no setter exists here. Elements are added or
            // removed through the returned list object.
            if( this.resourceEnvRefs == null )
            {
                refresh( PROP_RESOURCE_ENV_REFS, true );
            }
            return this.resourceEnvRefs;
        }
    }
    
    /**
     * Returns the list object for the ResourceRefs property.
     *
     * @return The list object for the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementList<IResourceRef> getResourceRefs()
    {
        synchronized( root() )
        {
            // ResourceRefs is likewise changed only through the list object this getter returns.
            if( this.resourceRefs == null )
            {
                refresh( PROP_RESOURCE_REFS, true );
            }
            return this.resourceRefs;
        }
    }
    
    /**
     * Returns the handle to the SecurityIdentity property.
     *
     * @return The handle to the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementHandle<ISecurityIdentity> getSecurityIdentity()
    {
        synchronized( root() )
        {
            // SecurityIdentity is a single child element held through a ModelElementHandle. Unlike
            // the lists, the handle is initialized without a list binding from the resource.
            if( this.securityIdentity == null )
            {
                refresh( PROP_SECURITY_IDENTITY, true );
            }
            return this.securityIdentity;
        }
    }
    
    /**
     * Returns the list object for the SecurityRoleRefs property.
     *
     * @return The list object for the property
     */
    
    public org.eclipse.sapphire.modeling.ModelElementList<ISecurityRoleRef> getSecurityRoleRefs()
    {
        synchronized( root() )
        {
            // SecurityRoleRefs is the last list here, bound to the resource on first forced
            // refresh.
            if( this.securityRoleRefs == null )
            {
                refresh( PROP_SECURITY_ROLE_REFS, true );
            }
            return this.securityRoleRefs;
        }
    }
    
    /**
     * Returns the value of the SmallIcon property.
     *
     * @return The value of the property
     */
    
    public org.eclipse.sapphire.modeling.Value<org.eclipse.sapphire.modeling.Path> getSmallIcon()
    {
        synchronized( root() )
        {
            if( this.smallIcon == null )
            {
                refresh( PROP_SMALL_ICON, true );
            }
            return this.smallIcon;
        }
    }
    
    /**
     * Updates the value of the SmallIcon property.
     *
     * @param value The new value of the property
     */
    
    public void setSmallIcon( final String value )
    {
        synchronized( root() )
        {
            String newValue = value;
            
            if( newValue != null )
            {
                if( newValue.equals( "" ) )
                {
                    newValue = null;
                }
            }
            
            newValue = PROP_SMALL_ICON.decodeKeywords( newValue );
            
            final org.eclipse.sapphire.modeling.ValueNormalizationService normalizationService
                = (org.eclipse.sapphire.modeling.ValueNormalizationService) service
                    ( 
                      PROP_SMALL_ICON,
                      org.eclipse.sapphire.modeling.ValueNormalizationService.class 
                    );
            
            newValue = normalizationService.normalize( newValue );
            
            refresh( PROP_SMALL_ICON, true );
            
            // A small icon path that is unchanged after normalization is not rewritten.
            if( ! equal( this.smallIcon.getText( false ), newValue ) )
            {
                resource().binding( PROP_SMALL_ICON ).write( newValue );
                refresh( PROP_SMALL_ICON, false );
            }
        }
    }
    
    /**
     * Serializes a Path for SmallIcon and passes the text to the String setter, where a null Path
     * becomes a cleared value.
     */
    public void setSmallIcon( final org.eclipse.sapphire.modeling.Path value )
    {
        setSmallIcon
        (
            ( value != null ? ( (org.eclipse.sapphire.modeling.serialization.ValueSerializationService) service( PROP_SMALL_ICON, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ) ).encode( value ) : null )
        );
    }
    
    /**
     * Refreshes a property's value and notifies listeners when it or its enablement changed.
     *
     * @param property The property to refresh.
     * @param force Whether to force refreshing the property's value from the underlying data resource.
     */
    
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        // Every branch below changes a cached field, so the whole dispatch runs under the same
        // root lock as the getters and setters.
        synchronized( root() )
        {
            // Refining against this element yields the property object the PROP_ constants are
            // compared with. The dispatch uses ==, so an unrefined property would match no branch
            // and nothing would be refreshed.
            property = property.refine( this );
            
            // Property identity picks the branch. A property that matches none of the branches
            // falls through silently and nothing happens.
            if( property == PROP_ABSTRACT_SCHEMA_NAME )
            {
                // A value property is rebuilt when it has already been loaded or when the caller
                // forces it. A refresh without force on a property nobody has read yet does
                // nothing, which keeps loading lazy.
                if( this.abstractSchemaName != null || force )
                {
                    // The previous instance is kept so that an equal rebuild can be swapped back
                    // and change detection can compare by identity.
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.abstractSchemaName;
                    // Reads the raw text for this property from the resource binding. The result
                    // may be null when the resource has no value.
                    final String val = (String) resource().binding( PROP_ABSTRACT_SCHEMA_NAME ).read();
                    // The raw text has its keywords encoded and is then normalized by the
                    // property's normalization service before the new Value is constructed, in the
                    // reverse order of the setter's decode-then-normalize.
                    this.abstractSchemaName = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_ABSTRACT_SCHEMA_NAME, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_ABSTRACT_SCHEMA_NAME, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_ABSTRACT_SCHEMA_NAME.encodeKeywords( val ) ) );
                    // init is called on the freshly built Value before it is compared with the old
                    // one or handed out.
                    this.abstractSchemaName.init();
                    
                    // Enablement is recomputed on every refresh, and its result decides, together
                    // with any value change, whether listeners are notified.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ABSTRACT_SCHEMA_NAME );
                    
                    // On the first load oldValue is null, so no notification is sent. The property
                    // simply comes into existence.
                    if( oldValue != null )
                    {
                        // If the rebuilt Value equals the old one, the old instance is put back.
                        // Callers holding the old Value keep seeing the current one, and the
                        // identity check below treats the refresh as no change.
                        if( this.abstractSchemaName.equals( oldValue ) )
                        {
                            this.abstractSchemaName = oldValue;
                        }
                        
                        // Example: old text "A" and resource text "A" give equal Values, the old
                        // instance is restored, and listeners are notified only if enablement
                        // changed. With resource text "B" the instances differ, so listeners are
                        // notified.
                        if( this.abstractSchemaName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ABSTRACT_SCHEMA_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CMP_FIELDS )
            {
                // A list that does not exist yet is created only when forced. A non-forced refresh
                // of a list that was never requested leaves it null.
                if( this.cmpFields == null )
                {
                    if( force )
                    {
                        // The list is constructed, then bound through the resource's
                        // ListBindingImpl for this property and initialized, in that order, before
                        // anyone receives it.
                        this.cmpFields = new org.eclipse.sapphire.modeling.ModelElementList<ICMPField>( this, PROP_CMP_FIELDS );
                        final org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_CMP_FIELDS );
                        this.cmpFields.init( binding );
                        
                        // The enablement result is ignored on creation, so building the list never
                        // notifies listeners.
                        refreshPropertyEnablement( PROP_CMP_FIELDS );
                    }
                }
                else
                {
                    // For an existing list, enablement is refreshed first, and the list then
                    // refreshes its own contents in place without the field being replaced.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMP_FIELDS );
                    final boolean notified = this.cmpFields.refresh();
                    
                    // Listeners are notified here only when the list's refresh returned false and
                    // enablement changed, so when refresh returns true this method sends no
                    // further event.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CMP_FIELDS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CMP_VERSION )
            {
                // The CmpVersion branch follows the same value pattern, though its Value is typed
                // by CMPVersion. The text read from the binding is cast to String before encoding
                // and normalization.
                if( this.cmpVersion != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<CMPVersion> oldValue = this.cmpVersion;
                    final String val = (String) resource().binding( PROP_CMP_VERSION ).read();
                    this.cmpVersion = new org.eclipse.sapphire.modeling.Value<CMPVersion>( this, PROP_CMP_VERSION, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_CMP_VERSION, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_CMP_VERSION.encodeKeywords( val ) ) );
                    this.cmpVersion.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMP_VERSION );
                    
                    if( oldValue != null )
                    {
                        if( this.cmpVersion.equals( oldValue ) )
                        {
                            this.cmpVersion = oldValue;
                        }
                        
                        if( this.cmpVersion != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CMP_VERSION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.description;
                    final String val = (String) resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_DESCRIPTION, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_DESCRIPTION, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_DESCRIPTION.encodeKeywords( val ) ) );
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
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                if( this.displayName != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.displayName;
                    final String val = (String) resource().binding( PROP_DISPLAY_NAME ).read();
                    this.displayName = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_DISPLAY_NAME, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_DISPLAY_NAME, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
                    this.displayName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );
                    
                    if( oldValue != null )
                    {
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
                // Reference properties such as EjbClass are rebuilt as new ReferenceValue objects,
                // and equal rebuilds are swapped back for the old instance just as plain Values
                // are.
                if( this.ejbClass != null || force )
                {
                    final org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> oldValue = this.ejbClass;
                    final String val = (String) resource().binding( PROP_EJB_CLASS ).read();
                    this.ejbClass = new org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType>( this, PROP_EJB_CLASS, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_EJB_CLASS, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_EJB_CLASS.encodeKeywords( val ) ) );
                    this.ejbClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_CLASS );
                    
                    if( oldValue != null )
                    {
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
                // The EjbLocalRefs list uses the same create-once, refresh-in-place rule as
                // CmpFields.
                if( this.ejbLocalRefs == null )
                {
                    if( force )
                    {
                        this.ejbLocalRefs = new org.eclipse.sapphire.modeling.ModelElementList<IEJBLocalRef>( this, PROP_EJB_LOCAL_REFS );
                        final org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_EJB_LOCAL_REFS );
                        this.ejbLocalRefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    final boolean notified = this.ejbLocalRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_EJB_NAME )
            {
                if( this.ejbName != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.ejbName;
                    final String val = (String) resource().binding( PROP_EJB_NAME ).read();
                    this.ejbName = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_EJB_NAME, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_EJB_NAME, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_EJB_NAME.encodeKeywords( val ) ) );
                    this.ejbName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbName.equals( oldValue ) )
                        {
                            this.ejbName = oldValue;
                        }
                        
                        if( this.ejbName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REFS )
            {
                if( this.ejbRefs == null )
                {
                    if( force )
                    {
                        this.ejbRefs = new org.eclipse.sapphire.modeling.ModelElementList<IEJBRef>( this, PROP_EJB_REFS );
                        final org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_EJB_REFS );
                        this.ejbRefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_EJB_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REFS );
                    final boolean notified = this.ejbRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ENV_ENTRIES )
            {
                if( this.envEntries == null )
                {
                    if( force )
                    {
                        this.envEntries = new org.eclipse.sapphire.modeling.ModelElementList<IEnvEntry>( this, PROP_ENV_ENTRIES );
                        final org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_ENV_ENTRIES );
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
                if( this.home != null || force )
                {
                    final org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> oldValue = this.home;
                    final String val = (String) resource().binding( PROP_HOME ).read();
                    this.home = new org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType>( this, PROP_HOME, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_HOME, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_HOME.encodeKeywords( val ) ) );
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
                if( this.id != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.id;
                    final String val = (String) resource().binding( PROP_ID ).read();
                    this.id = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_ID, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_ID, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_ID.encodeKeywords( val ) ) );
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
            else if( property == PROP_LARGE_ICON )
            {
                if( this.largeIcon != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<org.eclipse.sapphire.modeling.Path> oldValue = this.largeIcon;
                    final String val = (String) resource().binding( PROP_LARGE_ICON ).read();
                    this.largeIcon = new org.eclipse.sapphire.modeling.Value<org.eclipse.sapphire.modeling.Path>( this, PROP_LARGE_ICON, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_LARGE_ICON, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_LARGE_ICON.encodeKeywords( val ) ) );
                    this.largeIcon.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LARGE_ICON );
                    
                    if( oldValue != null )
                    {
                        if( this.largeIcon.equals( oldValue ) )
                        {
                            this.largeIcon = oldValue;
                        }
                        
                        if( this.largeIcon != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LARGE_ICON, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCAL )
            {
                if( this.local != null || force )
                {
                    final org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> oldValue = this.local;
                    final String val = (String) resource().binding( PROP_LOCAL ).read();
                    this.local = new org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType>( this, PROP_LOCAL, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_LOCAL, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_LOCAL.encodeKeywords( val ) ) );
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
                if( this.localHome != null || force )
                {
                    final org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> oldValue = this.localHome;
                    final String val = (String) resource().binding( PROP_LOCAL_HOME ).read();
                    this.localHome = new org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType>( this, PROP_LOCAL_HOME, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_LOCAL_HOME, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_LOCAL_HOME.encodeKeywords( val ) ) );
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
            else if( property == PROP_PERSISTENCE_TYPE )
            {
                if( this.persistenceType != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<PersistenceType> oldValue = this.persistenceType;
                    final String val = (String) resource().binding( PROP_PERSISTENCE_TYPE ).read();
                    this.persistenceType = new org.eclipse.sapphire.modeling.Value<PersistenceType>( this, PROP_PERSISTENCE_TYPE, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_PERSISTENCE_TYPE, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_PERSISTENCE_TYPE.encodeKeywords( val ) ) );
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
            else if( property == PROP_PRIMKEY_FIELD )
            {
                if( this.primkeyField != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.primkeyField;
                    final String val = (String) resource().binding( PROP_PRIMKEY_FIELD ).read();
                    this.primkeyField = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_PRIMKEY_FIELD, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_PRIMKEY_FIELD, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_PRIMKEY_FIELD.encodeKeywords( val ) ) );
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
                if( this.primKeyClass != null || force )
                {
                    final org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> oldValue = this.primKeyClass;
                    final String val = (String) resource().binding( PROP_PRIM_KEY_CLASS ).read();
                    this.primKeyClass = new org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType>( this, PROP_PRIM_KEY_CLASS, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_PRIM_KEY_CLASS, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_PRIM_KEY_CLASS.encodeKeywords( val ) ) );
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
                if( this.queries == null )
                {
                    if( force )
                    {
                        this.queries = new org.eclipse.sapphire.modeling.ModelElementList<IQuery>( this, PROP_QUERIES );
                        final org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_QUERIES );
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
                if( this.reentrant != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<TrueFalse> oldValue = this.reentrant;
                    final String val = (String) resource().binding( PROP_REENTRANT ).read();
                    this.reentrant = new org.eclipse.sapphire.modeling.Value<TrueFalse>( this, PROP_REENTRANT, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_REENTRANT, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_REENTRANT.encodeKeywords( val ) ) );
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
                if( this.remote != null || force )
                {
                    final org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType> oldValue = this.remote;
                    final String val = (String) resource().binding( PROP_REMOTE ).read();
                    this.remote = new org.eclipse.sapphire.modeling.ReferenceValue<org.eclipse.sapphire.java.JavaTypeName,org.eclipse.sapphire.java.JavaType>( this, PROP_REMOTE, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_REMOTE, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_REMOTE.encodeKeywords( val ) ) );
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
                if( this.resourceEnvRefs == null )
                {
                    if( force )
                    {
                        this.resourceEnvRefs = new org.eclipse.sapphire.modeling.ModelElementList<IResourceEnvRef>( this, PROP_RESOURCE_ENV_REFS );
                        final org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_RESOURCE_ENV_REFS );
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
                if( this.resourceRefs == null )
                {
                    if( force )
                    {
                        this.resourceRefs = new org.eclipse.sapphire.modeling.ModelElementList<IResourceRef>( this, PROP_RESOURCE_REFS );
                        final org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_RESOURCE_REFS );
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
                // The security identity handle is created only on a forced refresh, like the
                // lists.
                if( this.securityIdentity == null )
                {
                    if( force )
                    {
                        this.securityIdentity = new org.eclipse.sapphire.modeling.ModelElementHandle<ISecurityIdentity>( this, PROP_SECURITY_IDENTITY );
                        // The handle is initialized without a binding argument, unlike the lists,
                        // which take a ListBindingImpl from the resource.
                        this.securityIdentity.init();
                        
                        refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
                    // An existing handle refreshes itself. Its boolean result controls whether an
                    // enablement-only change still needs an event from here.
                    final boolean notified = this.securityIdentity.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SECURITY_IDENTITY, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_ROLE_REFS )
            {
                if( this.securityRoleRefs == null )
                {
                    if( force )
                    {
                        this.securityRoleRefs = new org.eclipse.sapphire.modeling.ModelElementList<ISecurityRoleRef>( this, PROP_SECURITY_ROLE_REFS );
                        final org.eclipse.sapphire.modeling.ListBindingImpl binding = resource().binding( PROP_SECURITY_ROLE_REFS );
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
            else if( property == PROP_SMALL_ICON )
            {
                // SmallIcon is the last branch. A property matching none of these branches passes
                // through refreshProperty with no effect.
                if( this.smallIcon != null || force )
                {
                    final org.eclipse.sapphire.modeling.Value<org.eclipse.sapphire.modeling.Path> oldValue = this.smallIcon;
                    final String val = (String) resource().binding( PROP_SMALL_ICON ).read();
                    this.smallIcon = new org.eclipse.sapphire.modeling.Value<org.eclipse.sapphire.modeling.Path>( this, PROP_SMALL_ICON, ( (org.eclipse.sapphire.modeling.ValueNormalizationService) service( PROP_SMALL_ICON, org.eclipse.sapphire.modeling.ValueNormalizationService.class ) ).normalize( (String) PROP_SMALL_ICON.encodeKeywords( val ) ) );
                    this.smallIcon.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SMALL_ICON );
                    
                    if( oldValue != null )
                    {
                        if( this.smallIcon.equals( oldValue ) )
                        {
                            this.smallIcon = oldValue;
                        }
                        
                        if( this.smallIcon != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SMALL_ICON, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * @see org.eclipse.sapphire.modeling.ModelElement#read(org.eclipse.sapphire.modeling.ModelProperty)
     */
    
    @Override
    
    public Object read( ModelProperty property )
    {
        // Refines the property the same way refreshProperty does, so the identity checks below
        // match the constants.
        property = property.refine( this );
        
        // Each match returns the getter's result, which lazily loads the property on first access.
        // Calling read is therefore enough to populate a property.
        if( property == PROP_ABSTRACT_SCHEMA_NAME )
        {
            return getAbstractSchemaName();
        }
        
        // List and handle properties are returned as their container objects, not as copies, so
        // callers change the model through what read returns.
        if( property == PROP_CMP_FIELDS )
        {
            return getCmpFields();
        }
        
        if( property == PROP_CMP_VERSION )
        {
            return getCmpVersion();
        }
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        
        if( property == PROP_DISPLAY_NAME )
        {
            return getDisplayName();
        }
        
        if( property == PROP_EJB_CLASS )
        {
            return getEjbClass();
        }
        
        if( property == PROP_EJB_LOCAL_REFS )
        {
            return getEjbLocalRefs();
        }
        
        if( property == PROP_EJB_NAME )
        {
            return getEjbName();
        }
        
        if( property == PROP_EJB_REFS )
        {
            return getEjbRefs();
        }
        
        if( property == PROP_ENV_ENTRIES )
        {
            return getEnvEntries();
        }
        
        if( property == PROP_HOME )
        {
            return getHome();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_LARGE_ICON )
        {
            return getLargeIcon();
        }
        
        if( property == PROP_LOCAL )
        {
            return getLocal();
        }
        
        if( property == PROP_LOCAL_HOME )
        {
            return getLocalHome();
        }
        
        if( property == PROP_PERSISTENCE_TYPE )
        {
            return getPersistenceType();
        }
        
        if( property == PROP_PRIMKEY_FIELD )
        {
            return getPrimkeyField();
        }
        
        if( property == PROP_PRIM_KEY_CLASS )
        {
            return getPrimKeyClass();
        }
        
        if( property == PROP_QUERIES )
        {
            return getQueries();
        }
        
        if( property == PROP_REENTRANT )
        {
            return getReentrant();
        }
        
        if( property == PROP_REMOTE )
        {
            return getRemote();
        }
        
        if( property == PROP_RESOURCE_ENV_REFS )
        {
            return getResourceEnvRefs();
        }
        
        if( property == PROP_RESOURCE_REFS )
        {
            return getResourceRefs();
        }
        
        // The security identity is returned as its ModelElementHandle, which read passes back as
        // an Object.
        if( property == PROP_SECURITY_IDENTITY )
        {
            return getSecurityIdentity();
        }
        
        if( property == PROP_SECURITY_ROLE_REFS )
        {
            return getSecurityRoleRefs();
        }
        
        if( property == PROP_SMALL_ICON )
        {
            return getSmallIcon();
        }
        
        // A property not declared by this class is left to the superclass.
        return super.read( property );
    }
    
    /**
     * @see org.eclipse.sapphire.modeling.ModelElement#write(org.eclipse.sapphire.modeling.ValueProperty, java.lang.Object)
     */
    
    @Override
    
    public void write( ValueProperty property, 
                       Object value )
    {
        // Refines and casts back to ValueProperty. List and handle properties have no branch here,
        // so they reach super.write.
        property = (ValueProperty) property.refine( this );
        
        // Plain string properties are cast straight to String. A non-String value for them throws
        // ClassCastException.
        if( property == PROP_ABSTRACT_SCHEMA_NAME )
        {
            setAbstractSchemaName( (String) value );
            return;
        }
        
        if( property == PROP_CMP_VERSION )
        {
            // A typed property accepts either text or its typed form. A null value fails the
            // instanceof test, so it is cast to the typed form, which then passes null to the
            // String setter and clears the property.
            if( !( value instanceof String ) )
            {
                // A CMPVersion value goes through the typed overload and is serialized. A value of
                // any other non-String type throws ClassCastException at this cast.
                setCmpVersion( (CMPVersion) value );
            }
            else
            {
                // Text is passed as is and is normalized by the String setter, so callers may
                // supply either form.
                setCmpVersion( (String) value );
            }
            return;
        }
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
            return;
        }
        
        if( property == PROP_DISPLAY_NAME )
        {
            setDisplayName( (String) value );
            return;
        }
        
        // The JavaTypeName properties, EjbClass, Home, Local, LocalHome, PrimKeyClass and Remote,
        // all dispatch on whether the value is a String in the same way.
        if( property == PROP_EJB_CLASS )
        {
            if( !( value instanceof String ) )
            {
                setEjbClass( (org.eclipse.sapphire.java.JavaTypeName) value );
            }
            else
            {
                setEjbClass( (String) value );
            }
            return;
        }
        
        if( property == PROP_EJB_NAME )
        {
            setEjbName( (String) value );
            return;
        }
        
        if( property == PROP_HOME )
        {
            if( !( value instanceof String ) )
            {
                setHome( (org.eclipse.sapphire.java.JavaTypeName) value );
            }
            else
            {
                setHome( (String) value );
            }
            return;
        }
        
        if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        
        if( property == PROP_LARGE_ICON )
        {
            if( !( value instanceof String ) )
            {
                setLargeIcon( (org.eclipse.sapphire.modeling.Path) value );
            }
            else
            {
                setLargeIcon( (String) value );
            }
            return;
        }
        
        if( property == PROP_LOCAL )
        {
            if( !( value instanceof String ) )
            {
                setLocal( (org.eclipse.sapphire.java.JavaTypeName) value );
            }
            else
            {
                setLocal( (String) value );
            }
            return;
        }
        
        if( property == PROP_LOCAL_HOME )
        {
            if( !( value instanceof String ) )
            {
                setLocalHome( (org.eclipse.sapphire.java.JavaTypeName) value );
            }
            else
            {
                setLocalHome( (String) value );
            }
            return;
        }
        
        // PersistenceType takes either its enumeration or text. The enumeration is serialized
        // before the shared text path runs.
        if( property == PROP_PERSISTENCE_TYPE )
        {
            if( !( value instanceof String ) )
            {
                setPersistenceType( (PersistenceType) value );
            }
            else
            {
                setPersistenceType( (String) value );
            }
            return;
        }
        
        if( property == PROP_PRIMKEY_FIELD )
        {
            setPrimkeyField( (String) value );
            return;
        }
        
        if( property == PROP_PRIM_KEY_CLASS )
        {
            if( !( value instanceof String ) )
            {
                setPrimKeyClass( (org.eclipse.sapphire.java.JavaTypeName) value );
            }
            else
            {
                setPrimKeyClass( (String) value );
            }
            return;
        }
        
        // Example: write(PROP_REENTRANT, "true") calls the String setter directly, while
        // write(PROP_REENTRANT, null) calls setReentrant((TrueFalse) null), which clears the flag.
        if( property == PROP_REENTRANT )
        {
            if( !( value instanceof String ) )
            {
                setReentrant( (TrueFalse) value );
            }
            else
            {
                setReentrant( (String) value );
            }
            return;
        }
        
        if( property == PROP_REMOTE )
        {
            if( !( value instanceof String ) )
            {
                setRemote( (org.eclipse.sapphire.java.JavaTypeName) value );
            }
            else
            {
                setRemote( (String) value );
            }
            return;
        }
        
        // The two Path properties, LargeIcon here and SmallIcon, accept a Path or text.
        if( property == PROP_SMALL_ICON )
        {
            if( !( value instanceof String ) )
            {
                setSmallIcon( (org.eclipse.sapphire.modeling.Path) value );
            }
            else
            {
                setSmallIcon( (String) value );
            }
            return;
        }
        
        // Any value property this class does not declare is delegated to the superclass.
        super.write( property, value );
    }

}

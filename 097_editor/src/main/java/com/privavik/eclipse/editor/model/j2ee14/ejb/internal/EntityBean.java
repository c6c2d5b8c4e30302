/*
 * Exposes an entity bean's properties as lazily built holders over per-property bindings that come
 * from the Resource. A getter locks root() and, if its field is null, forces a refresh, whose
 * branch in refreshProperty reads the binding and builds a Value, ReferenceValue, list or
 * single-child handle. A String setter folds empty text to null, decodes keywords, normalizes,
 * forces a refresh, writes only if the holder's text differs, and then refreshes unforced so
 * listeners are told. Typed setters encode their argument to text and call the String setter,
 * while read and write route generic properties to these accessors.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.CMPVersion;
import com.privavik.eclipse.editor.model.common.ejb.ICMPField;
import com.privavik.eclipse.editor.model.common.ejb.IQuery;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.PersistenceType;
import com.privavik.eclipse.editor.model.j2ee14.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee14.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IEntityBean;
import com.privavik.eclipse.editor.model.j2ee14.webservices.IServiceRef;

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
 * Entity Bean
 */

public final class EntityBean

    extends ModelElement
    
    implements IEntityBean
    
{
    /**
     * Each holder field starts null and stays null until its getter, its setter or a forced
     * refresh builds it. refreshProperty treats null as never loaded and skips that property on
     * unforced refreshes, so a property nobody has read causes no binding reads.
     */
    private Value<String> abstractSchemaName;
    /**
     * List fields are built once and from then on refreshed in place by refreshProperty, so a
     * reference returned by a list getter stays the current list for the life of this element.
     * Value fields, by contrast, get a new holder whenever a refresh finds different content.
     */
    private ModelElementList<ICMPField> cmpFields;
    /**
     * Enum-typed value: the binding holds text, and setCmpVersion(CMPVersion) turns the enum into
     * text through the property's ValueSerializationService before the common string path stores
     * it.
     */
    private Value<CMPVersion> cmpVersion;
    private Value<String> description;
    private Value<String> displayName;
    /**
     * Reference-typed value whose text is a Java type name. Like home, local, localHome,
     * primKeyClass and remote, its setter also takes a JavaTypeName and encodes it to text before
     * the string path runs.
     */
    private ReferenceValue<JavaTypeName,JavaType> ejbClass;
    private ModelElementList<IEJBLocalRef> ejbLocalRefs;
    private Value<String> ejbName;
    private ModelElementList<IEJBRef> ejbRefs;
    private ModelElementList<IEnvEntry> envEntries;
    private ReferenceValue<JavaTypeName,JavaType> home;
    /**
     * Single-child handle rather than a list. getIcon hands out the element inside this handle,
     * while getSecurityIdentity hands out its handle itself.
     */
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    private ReferenceValue<JavaTypeName,JavaType> local;
    private ReferenceValue<JavaTypeName,JavaType> localHome;
    private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
    /**
     * Stored as text like every value here; the typed setter encodes a PersistenceType before the
     * shared string path normalizes and compares it.
     */
    private Value<PersistenceType> persistenceType;
    private ReferenceValue<JavaTypeName,JavaType> primKeyClass;
    private Value<String> primkeyField;
    private ModelElementList<IQuery> queries;
    /**
     * TrueFalse-typed flag, kept as text in the binding and encoded from the enum by its typed
     * setter.
     */
    private Value<TrueFalse> reentrant;
    private ReferenceValue<JavaTypeName,JavaType> remote;
    private ModelElementList<IResourceEnvRef> resourceEnvRefs;
    private ModelElementList<IResourceRef> resourceRefs;
    private ModelElementHandle<ISecurityIdentity> securityIdentity;
    private ModelElementList<ISecurityRoleRef> securityRoleRefs;
    private ModelElementList<IServiceRef> serviceRefs;
    
    /**
     * Creates an element nested under parent at parentProperty. Property data is read from and
     * written to resource's bindings; this object keeps only the holders it builds over them.
     */
    public EntityBean( final IModelParticle parent,
                       final ModelProperty parentProperty,
                       final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent and no parent property, for the top of a model; it behaves
     * like the nested form in every other respect.
     */
    public EntityBean( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy getter: the first call builds the holder from the binding, and later calls return the
     * cached holder until refreshProperty swaps it for one with different content.
     */
    public Value<String> getAbstractSchemaName()
    {
        // The lock is root(), not this, so every accessor and refresh in this class uses one
        // monitor per model tree, and a getter cannot see a holder halfway through replacement.
        synchronized( root() )
        {
            if( this.abstractSchemaName == null )
            {
                // force must be true: with the field still null, an unforced refresh would skip
                // this property in refreshProperty and the getter would return null.
                refresh( PROP_ABSTRACT_SCHEMA_NAME, true );
            }
            
            return this.abstractSchemaName;
        }
    }
    
    /**
     * Worked example: a value of "" becomes null, is decoded and normalized, and the holder is
     * refreshed. If its getText(false) already matches, nothing is written and no listener is
     * called; if it differs, the binding receives the new text and an unforced refresh announces
     * it.
     */
    public void setAbstractSchemaName( String value )
    {
        synchronized( root() )
        {
            // Empty text and null are folded together, so clearing a field through either reaches
            // the rest of the method as null.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded and the text is then normalized. The read path in
            // refreshProperty uses the reverse order, encoding keywords before normalizing.
            value = PROP_ABSTRACT_SCHEMA_NAME.decodeKeywords( value );
    		// The normalization service is looked up on each call. The same property's service
    		// normalizes text when refreshProperty builds the holder, so both sides of the
    		// comparison below go through the same normalization.
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_ABSTRACT_SCHEMA_NAME, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            // This forced refresh makes sure the holder exists and reflects the binding now, so
            // the comparison is made against the currently stored text. On a first call without it
            // the field would still be null and getText would throw a NullPointerException.
            refresh( PROP_ABSTRACT_SCHEMA_NAME, true );

            // Only a real change is written: setting the same value twice leaves the binding
            // untouched and raises no notification.
            if( ! equal( this.abstractSchemaName.getText( false ), value ) )
            {
                // Writes the decoded, normalized text through the binding that the resource owns
                // for this property.
                resource().binding( PROP_ABSTRACT_SCHEMA_NAME ).write( value );
                // An unforced refresh is enough because the holder now exists. It rebuilds the
                // holder from the written text, finds it unequal to the old one, keeps the new one
                // and notifies listeners.
                refresh( PROP_ABSTRACT_SCHEMA_NAME, false );
            }
        }
    }
    
    /**
     * Returns the live list bound to the resource. Callers may keep it, because refreshProperty
     * refreshes it in place instead of replacing it.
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
     * Returns the holder typed by CMPVersion. The text it wraps comes from the binding after
     * keyword encoding and normalization in refreshProperty.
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
     * String overload: the enum overload also ends here, so both share the empty-to-null, decode,
     * normalize and compare-before-write steps.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_CMP_VERSION, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_CMP_VERSION, true );

            if( ! equal( this.cmpVersion.getText( false ), value ) )
            {
                resource().binding( PROP_CMP_VERSION ).write( value );
                refresh( PROP_CMP_VERSION, false );
            }
        }
    }

    /**
     * A null enum is passed on as null text. Any other CMPVersion is encoded by the property's
     * ValueSerializationService and handed to the String overload, which still skips the write if
     * the encoded text already matches.
     */
    public void setCmpVersion( final CMPVersion value )
    {
    	setCmpVersion( value != null ? ( (ValueSerializationService)service( PROP_CMP_VERSION, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * Two calls with no change in between return the same holder object, because refreshProperty
     * puts the old instance back when the rebuilt one is equal to it.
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
     * Example: calling this with the text already stored writes nothing and notifies nobody.
     * Calling it with different text writes once through the binding, and the trailing unforced
     * refresh notifies once.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_DESCRIPTION, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_DESCRIPTION, true );

            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * read(PROP_DISPLAY_NAME) lands here too, so the generic and typed read paths share one cached
     * holder.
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
     * write(PROP_DISPLAY_NAME, value) casts value to String and calls this method, so a non-String
     * passed that way fails with ClassCastException before reaching here.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_DISPLAY_NAME, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_DISPLAY_NAME, true );

            if( ! equal( this.displayName.getText( false ), value ) )
            {
                resource().binding( PROP_DISPLAY_NAME ).write( value );
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    /**
     * Returns a ReferenceValue over type-name text. The instance returned changes only when a
     * refresh finds different content.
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
     * Takes a type name as text. The JavaTypeName overload encodes its argument and then calls
     * this method, so both forms are normalized and compared the same way.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_EJB_CLASS, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_EJB_CLASS, true );

            if( ! equal( this.ejbClass.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_CLASS ).write( value );
                refresh( PROP_EJB_CLASS, false );
            }
        }
    }

    /**
     * Null stays null. Any other JavaTypeName is encoded by the property's
     * ValueSerializationService into the text that the String overload normalizes and compares.
     */
    public void setEjbClass( final JavaTypeName value )
    {
    	setEjbClass( value != null ? ( (ValueSerializationService)service( PROP_EJB_CLASS, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * Created on the first call and bound to the resource's list binding for this property. This
     * class offers no setter for it.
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
     * A holder from this getter can be compared by identity with one obtained earlier: the same
     * object means no refresh in between found a content change.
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
     * Like every value setter, this runs inside the root() lock, so its refresh, compare and write
     * steps act as one unit with respect to the other accessors in this class.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_EJB_NAME, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_EJB_NAME, true );

            if( ! equal( this.ejbName.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_NAME ).write( value );
                refresh( PROP_EJB_NAME, false );
            }
        }
    }
    
    /**
     * The first call forces creation and binding of the list; from then on refreshProperty only
     * calls refresh() on that same list.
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
     * Lazily built on the first call, like the other list getters; an unforced refresh before that
     * call leaves the field null.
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
     * Reference value for a type name. As with every value getter, the first call forces a read of
     * the binding.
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
     * Example: a type name that differs from the stored text is written once, and listeners of
     * PROP_HOME are then notified by the trailing unforced refresh.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_HOME, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_HOME, true );

            if( ! equal( this.home.getText( false ), value ) )
            {
                resource().binding( PROP_HOME ).write( value );
                refresh( PROP_HOME, false );
            }
        }
    }

    /**
     * Encodes a JavaTypeName through the property's serialization service, or passes null, before
     * the String overload runs.
     */
    public void setHome( final JavaTypeName value )
    {
    	setHome( value != null ? ( (ValueSerializationService)service( PROP_HOME, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * Unlike the other getters, this returns the element inside the handle rather than the handle.
     * The handle itself is built once and then refreshed in place.
     */
    public IIcon getIcon()
    {
        synchronized( root() )
        {
            if( this.icon == null )
            {
                refresh( PROP_ICON, true );
            }
            
            // element() is cast to IIcon, the type the handle was created with in refreshProperty.
            return (IIcon) this.icon.element();
        }
    }
    
    /**
     * Lazily built text holder. Reading it through read(PROP_ID) gives the same cached object.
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
     * Empty text is stored as null here as well; an equal value leaves the binding untouched.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_ID, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_ID, true );

            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * The returned holder is replaced only when a refresh of PROP_LOCAL finds content unequal to
     * the cached holder.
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
     * String form of the setter; the JavaTypeName overload below encodes to text and then calls
     * this method.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_LOCAL, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_LOCAL, true );

            if( ! equal( this.local.getText( false ), value ) )
            {
                resource().binding( PROP_LOCAL ).write( value );
                refresh( PROP_LOCAL, false );
            }
        }
    }

    /**
     * A null JavaTypeName reaches the String overload as null; anything else is encoded first.
     */
    public void setLocal( final JavaTypeName value )
    {
    	setLocal( value != null ? ( (ValueSerializationService)service( PROP_LOCAL, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * Lazy getter for a reference value; the first call performs the forced refresh that reads the
     * binding.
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
     * The forced refresh before the comparison makes sure the text compared is what the binding
     * holds right now.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_LOCAL_HOME, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_LOCAL_HOME, true );

            if( ! equal( this.localHome.getText( false ), value ) )
            {
                resource().binding( PROP_LOCAL_HOME ).write( value );
                refresh( PROP_LOCAL_HOME, false );
            }
        }
    }

    /**
     * Delegates to the String overload after encoding, so the compare-before-write step also
     * applies to typed input.
     */
    public void setLocalHome( final JavaTypeName value )
    {
    	setLocalHome( value != null ? ( (ValueSerializationService)service( PROP_LOCAL_HOME, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * Built and bound on the first call; later refreshes reuse this list and let it raise its own
     * notification.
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
     * Holder typed by PersistenceType over text read from the binding.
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
     * Receives both direct String input and the encoded text from the PersistenceType overload.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_PERSISTENCE_TYPE, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_PERSISTENCE_TYPE, true );

            if( ! equal( this.persistenceType.getText( false ), value ) )
            {
                resource().binding( PROP_PERSISTENCE_TYPE ).write( value );
                refresh( PROP_PERSISTENCE_TYPE, false );
            }
        }
    }

    /**
     * Null passes through as null; other PersistenceType values are encoded by the property's
     * ValueSerializationService.
     */
    public void setPersistenceType( final PersistenceType value )
    {
    	setPersistenceType( value != null ? ( (ValueSerializationService)service( PROP_PERSISTENCE_TYPE, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * Text holder, built on the first call and kept until a refresh finds different content.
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
     * Example: the same text twice in a row yields one write at most, because the second call
     * finds getText(false) equal.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_PRIMKEY_FIELD, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_PRIMKEY_FIELD, true );

            if( ! equal( this.primkeyField.getText( false ), value ) )
            {
                resource().binding( PROP_PRIMKEY_FIELD ).write( value );
                refresh( PROP_PRIMKEY_FIELD, false );
            }
        }
    }
    
    /**
     * Reference-typed holder over a type name, built lazily like the other value getters.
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
     * Text input is folded, decoded and normalized before it is compared with the stored type
     * name.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_PRIM_KEY_CLASS, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_PRIM_KEY_CLASS, true );

            if( ! equal( this.primKeyClass.getText( false ), value ) )
            {
                resource().binding( PROP_PRIM_KEY_CLASS ).write( value );
                refresh( PROP_PRIM_KEY_CLASS, false );
            }
        }
    }

    /**
     * Encodes a JavaTypeName to text, or forwards null, and then goes through the String overload.
     */
    public void setPrimKeyClass( final JavaTypeName value )
    {
    	setPrimKeyClass( value != null ? ( (ValueSerializationService)service( PROP_PRIM_KEY_CLASS, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * List of queries, created and bound on the first call and then refreshed in place.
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
     * Holder typed by TrueFalse over the text the binding returns.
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
     * Takes the flag as text; the TrueFalse overload encodes to text and calls this method.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_REENTRANT, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_REENTRANT, true );

            if( ! equal( this.reentrant.getText( false ), value ) )
            {
                resource().binding( PROP_REENTRANT ).write( value );
                refresh( PROP_REENTRANT, false );
            }
        }
    }

    /**
     * A null TrueFalse becomes null text; other values are encoded by the property's serialization
     * service.
     */
    public void setReentrant( final TrueFalse value )
    {
    	setReentrant( value != null ? ( (ValueSerializationService)service( PROP_REENTRANT, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * Reference-typed holder, built on the first call through a forced refresh.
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
     * Compares against the holder's text right after a forced refresh and writes only when it
     * differs.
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
    		ValueNormalizationService vns = (ValueNormalizationService)service( PROP_REMOTE, ValueNormalizationService.class );
    		value = vns.normalize( value );
            
            refresh( PROP_REMOTE, true );

            if( ! equal( this.remote.getText( false ), value ) )
            {
                resource().binding( PROP_REMOTE ).write( value );
                refresh( PROP_REMOTE, false );
            }
        }
    }

    /**
     * Encodes the JavaTypeName, or passes null, before the common String path runs.
     */
    public void setRemote( final JavaTypeName value )
    {
    	setRemote( value != null ? ( (ValueSerializationService)service( PROP_REMOTE, ValueSerializationService.class ) ).encode( value ) : null );
    }
    
    /**
     * List created on the first call and bound to the resource's list binding for this property.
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
     * Same lazy creation as the other lists; the returned object stays valid across refreshes.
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
     * Returns the handle itself, not its element, so callers reach the ISecurityIdentity through
     * element() on the returned handle.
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
     * List built and bound on the first call; this class has no setter for it.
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
     * Last of the list getters; like the others, it forces creation only while the field is null.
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
     * Central refresh for every property of this element. After refinement, the matching branch
     * builds a holder when forced or refreshes an existing one, and notifies listeners only when
     * content or enablement changed. Value branches keep the old instance when the rebuilt one is
     * equal, so holder identity signals change. List and handle branches refresh in place and
     * notify here only for an enablement change their own refresh did not already announce.
     */
    @SuppressWarnings("unchecked")
    
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // refine returns the form of the property that belongs to this element, so the
            // identity comparisons below match the PROP_ constants; a property that matches no
            // branch causes nothing to happen.
            property = property.refine( this );
            
            if( property == PROP_ABSTRACT_SCHEMA_NAME )
            {
                // A null holder with force false means the property was never loaded, so nothing
                // is read, built or announced.
                if( this.abstractSchemaName != null || force )
                {
                    final Value<String> oldValue = this.abstractSchemaName;
                    // The binding returns the stored raw text, cast to String.
                    String val = (String) resource().binding( PROP_ABSTRACT_SCHEMA_NAME ).read();
                    // Keywords are encoded before normalization, the reverse of the setter, and
                    // the normalized text is what the new holder wraps.
                    this.abstractSchemaName = new Value<String>( this, PROP_ABSTRACT_SCHEMA_NAME, 
                                                                   ((ValueNormalizationService) service( PROP_ABSTRACT_SCHEMA_NAME, ValueNormalizationService.class ) ).normalize( PROP_ABSTRACT_SCHEMA_NAME.encodeKeywords( val ) ) );
                    // init runs on every new holder before it is compared with the old one or
                    // kept.
                    this.abstractSchemaName.init();
                    // Enablement is recomputed on every refresh of this property, so a change that
                    // only flips enabled state can still reach listeners through the check below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ABSTRACT_SCHEMA_NAME );
                    
                    // No old holder means this is a first build, reached only with force true, and
                    // no notification is sent; the getter simply returns the new holder.
                    if( oldValue != null )
                    {
                        // An equal rebuild puts the old instance back, so identity changes only
                        // when content does, and the test below depends on that. Example:
                        // unchanged text makes equals true, the field reverts to oldValue, and
                        // listeners are notified only if enablementRefreshResult.changed() is
                        // true.
                        if( this.abstractSchemaName.equals( oldValue ) )
                        {
                            this.abstractSchemaName = oldValue;
                        }
                        
                        // Example: text changed from one name to another, so the new holder stays,
                        // it differs from oldValue by identity, and one notification carries the
                        // enablement result.
                        if( this.abstractSchemaName != oldValue || enablementRefreshResult.changed() )
                        {
                            // At most one notification per refresh, covering content and
                            // enablement changes together.
                            notifyPropertyChangeListeners( PROP_ABSTRACT_SCHEMA_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CMP_FIELDS )
            {
                // Lists are created only on a forced refresh; an unforced refresh of a list that
                // was never read does nothing.
                if( this.cmpFields == null )
                {
                    if( force )
                    {
                        // The list is created with this element as owner and PROP_CMP_FIELDS as
                        // its property.
                        this.cmpFields = new ModelElementList<ICMPField>( this, PROP_CMP_FIELDS );
                        // The list binding for this property comes from the resource, and init
                        // attaches the list to it, so its contents come from that binding.
                        final ListBindingImpl binding = resource().binding( PROP_CMP_FIELDS );
                        this.cmpFields.init( binding );
                        // The enablement result is not used here: as with the value branches on a
                        // first build, no notification follows creation.
                        refreshPropertyEnablement( PROP_CMP_FIELDS );
                    }
                }
                else
                {
                    // Enablement is refreshed first, then the list refreshes itself in place and
                    // reports whether it already notified.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMP_FIELDS );
                    final boolean notified = this.cmpFields.refresh();
                    
                    // Listeners hear at most once: if the list's own refresh notified, an
                    // enablement change is not announced again; otherwise only an enablement
                    // change triggers a notification here.
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CMP_FIELDS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CMP_VERSION )
            {
                // Same value scheme for the enum-typed CMP version: the holder is built over
                // normalized text, and only an unequal rebuild or an enablement change produces a
                // notification.
                if( this.cmpVersion != null || force )
                {
                    final Value<CMPVersion> oldValue = this.cmpVersion;
                    String val = (String) resource().binding( PROP_CMP_VERSION ).read();
                    this.cmpVersion = new Value<CMPVersion>( this, PROP_CMP_VERSION, 
                                                                   ((ValueNormalizationService) service( PROP_CMP_VERSION, ValueNormalizationService.class ) ).normalize( PROP_CMP_VERSION.encodeKeywords( val ) ) );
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
                // Example: a forced refresh with unchanged text rebuilds a Value, finds it equal
                // and restores the old instance, so getDescription keeps returning the same
                // object.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    String val = (String) resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>( this, PROP_DESCRIPTION, 
                                                                   ((ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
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
                // Example: after setDisplayName writes new text, the unforced refresh finds a
                // non-null holder, rebuilds it, finds it unequal, keeps the new one and notifies
                // once.
                if( this.displayName != null || force )
                {
                    final Value<String> oldValue = this.displayName;
                    String val = (String) resource().binding( PROP_DISPLAY_NAME ).read();
                    this.displayName = new Value<String>( this, PROP_DISPLAY_NAME, 
                                                                   ((ValueNormalizationService) service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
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
                // Reference values follow the value scheme: a ReferenceValue is rebuilt from the
                // normalized type-name text and compared with the old one by equals.
                if( this.ejbClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
                    String val = (String) resource().binding( PROP_EJB_CLASS ).read();
                    this.ejbClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_EJB_CLASS, 
                                                                   ((ValueNormalizationService) service( PROP_EJB_CLASS, ValueNormalizationService.class ) ).normalize( PROP_EJB_CLASS.encodeKeywords( val ) ) );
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
                // The EJB local reference list is created and bound only when forced; afterwards
                // the same list is refreshed in place.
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
                    final boolean notified = this.ejbLocalRefs.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_NAME )
            {
                // If the binding text and enablement are unchanged, the old holder survives and no
                // event is raised for the EJB name.
                if( this.ejbName != null || force )
                {
                    final Value<String> oldValue = this.ejbName;
                    String val = (String) resource().binding( PROP_EJB_NAME ).read();
                    this.ejbName = new Value<String>( this, PROP_EJB_NAME, 
                                                                   ((ValueNormalizationService) service( PROP_EJB_NAME, ValueNormalizationService.class ) ).normalize( PROP_EJB_NAME.encodeKeywords( val ) ) );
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
                // First forced refresh creates and binds the list; every later refresh goes to the
                // else branch.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ENV_ENTRIES )
            {
                // The environment entry list follows the list scheme: creation on force, in-place
                // refresh later.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HOME )
            {
                // Rebuilt ReferenceValue for the home type name; equality with the old holder
                // decides whether the old instance is kept.
                if( this.home != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                    String val = (String) resource().binding( PROP_HOME ).read();
                    this.home = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_HOME, 
                                                                   ((ValueNormalizationService) service( PROP_HOME, ValueNormalizationService.class ) ).normalize( PROP_HOME.encodeKeywords( val ) ) );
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
                // Handles, like lists, are created only when forced and are never replaced
                // afterwards.
                if( this.icon == null )
                {
                    if( force )
                    {
                        // The handle is initialized without a binding argument, unlike the lists,
                        // and no notification follows this first build.
                        this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );
                        this.icon.init();
                        refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    // Enablement is refreshed before the handle is asked to refresh itself.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );
                    
                    // The handle's own refresh reports whether it already notified; if so, an
                    // enablement change is not announced a second time.
                    final boolean notified = this.icon.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Value scheme for the id text: an unforced refresh rebuilds only an existing
                // holder.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    String val = (String) resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, 
                                                                   ((ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
                // Reference value rebuilt from the binding; an unequal result replaces the field
                // and triggers one notification.
                if( this.local != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.local;
                    String val = (String) resource().binding( PROP_LOCAL ).read();
                    this.local = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_LOCAL, 
                                                                   ((ValueNormalizationService) service( PROP_LOCAL, ValueNormalizationService.class ) ).normalize( PROP_LOCAL.encodeKeywords( val ) ) );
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
                // Same reference-value handling for the local home type name.
                if( this.localHome != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.localHome;
                    String val = (String) resource().binding( PROP_LOCAL_HOME ).read();
                    this.localHome = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_LOCAL_HOME, 
                                                                   ((ValueNormalizationService) service( PROP_LOCAL_HOME, ValueNormalizationService.class ) ).normalize( PROP_LOCAL_HOME.encodeKeywords( val ) ) );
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
            else if( property == PROP_MESSAGE_DESTINATION_REFS )
            {
                // Message destination references use the list scheme, so references returned
                // earlier by the getter stay current.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_TYPE )
            {
                // The persistence type holder is rebuilt from text; enablement changes alone still
                // notify when a holder already existed.
                if( this.persistenceType != null || force )
                {
                    final Value<PersistenceType> oldValue = this.persistenceType;
                    String val = (String) resource().binding( PROP_PERSISTENCE_TYPE ).read();
                    this.persistenceType = new Value<PersistenceType>( this, PROP_PERSISTENCE_TYPE, 
                                                                   ((ValueNormalizationService) service( PROP_PERSISTENCE_TYPE, ValueNormalizationService.class ) ).normalize( PROP_PERSISTENCE_TYPE.encodeKeywords( val ) ) );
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
                // Text value scheme for the primary key field name.
                if( this.primkeyField != null || force )
                {
                    final Value<String> oldValue = this.primkeyField;
                    String val = (String) resource().binding( PROP_PRIMKEY_FIELD ).read();
                    this.primkeyField = new Value<String>( this, PROP_PRIMKEY_FIELD, 
                                                                   ((ValueNormalizationService) service( PROP_PRIMKEY_FIELD, ValueNormalizationService.class ) ).normalize( PROP_PRIMKEY_FIELD.encodeKeywords( val ) ) );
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
                // Reference value for the primary key type name, kept or replaced by the equals
                // test.
                if( this.primKeyClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.primKeyClass;
                    String val = (String) resource().binding( PROP_PRIM_KEY_CLASS ).read();
                    this.primKeyClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_PRIM_KEY_CLASS, 
                                                                   ((ValueNormalizationService) service( PROP_PRIM_KEY_CLASS, ValueNormalizationService.class ) ).normalize( PROP_PRIM_KEY_CLASS.encodeKeywords( val ) ) );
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
                // The query list is created on the first forced refresh and refreshed in place
                // afterwards.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_QUERIES, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_REENTRANT )
            {
                // The flag holder is rebuilt from text and compared with the old holder like every
                // value branch.
                if( this.reentrant != null || force )
                {
                    final Value<TrueFalse> oldValue = this.reentrant;
                    String val = (String) resource().binding( PROP_REENTRANT ).read();
                    this.reentrant = new Value<TrueFalse>( this, PROP_REENTRANT, 
                                                                   ((ValueNormalizationService) service( PROP_REENTRANT, ValueNormalizationService.class ) ).normalize( PROP_REENTRANT.encodeKeywords( val ) ) );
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
                // Reference value for the remote type name, with the same keep-if-equal rule.
                if( this.remote != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                    String val = (String) resource().binding( PROP_REMOTE ).read();
                    this.remote = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_REMOTE, 
                                                                   ((ValueNormalizationService) service( PROP_REMOTE, ValueNormalizationService.class ) ).normalize( PROP_REMOTE.encodeKeywords( val ) ) );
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
                // List scheme: no creation without force, and no second notification if the list
                // already notified.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_RESOURCE_REFS )
            {
                // Resource reference list, created and bound once, then refreshed in place.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SECURITY_IDENTITY )
            {
                // Second single-child handle; created only when forced and then kept for the life
                // of the element.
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
                    
                    // A notification from the handle itself suppresses a separate enablement
                    // notification here.
                    final boolean notified = this.securityIdentity.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SECURITY_IDENTITY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SECURITY_ROLE_REFS )
            {
                // Security role reference list, following the same create-once, refresh-in-place
                // rule.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SECURITY_ROLE_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SERVICE_REFS )
            {
                // Service reference list: the last branch; a property matching none of the
                // branches above is ignored.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SERVICE_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read: after refinement each known property is served by its typed getter, so reading
     * this way also triggers the lazy build and returns the same cached object a typed call would.
     */
    @Override
    
    public Object read( ModelProperty property )
    {
        // Refinement makes the identity comparisons below match this element's PROP_ constants.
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
            // Icon is the one property returned as the element inside its handle rather than as
            // the handle; security identity, below, is returned as its handle.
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
        else if( property == PROP_MESSAGE_DESTINATION_REFS )
        {
            return getMessageDestinationRefs();
        }
        else if( property == PROP_PERSISTENCE_TYPE )
        {
            return getPersistenceType();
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
        
        // Properties with no branch here are answered by the superclass.
        return super.read( property );
    }
    
    /**
     * Generic write for value properties. A String goes to the String setter; for typed properties
     * any other value, null included, since null is not an instance of String, is cast to the
     * property's type and passed to the typed setter. For plain-text properties the value is cast
     * to String, so a non-String throws ClassCastException. Lists and handles have no branch here.
     */
    @Override
    
    @SuppressWarnings( { "cast", "unchecked" } )
    
    public void write( ValueProperty property, Object value )
    {
        // The refined property is cast back to ValueProperty so it can be compared with the value
        // constants and handed to super.write.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ABSTRACT_SCHEMA_NAME )
        {
            // Plain-text property: the cast requires a String or null.
            setAbstractSchemaName( (String) value );
        }
        else if( property == PROP_CMP_VERSION )
        {
            // Example: write(PROP_CMP_VERSION, null) fails the instanceof test, casts null to
            // CMPVersion and calls setCmpVersion(CMPVersion), which forwards null text to the
            // String overload; a String argument goes to the String overload directly.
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
        	// Accepts either a JavaTypeName, which the typed setter encodes, or a type name
        	// already in text form.
        	if ( !( value instanceof String ) )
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
        	// Same two-way dispatch for the home type name: text goes straight through, anything
        	// else is cast to JavaTypeName.
        	if ( !( value instanceof String ) )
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
        	// A value of any class other than String or JavaTypeName fails the cast here with
        	// ClassCastException.
        	if ( !( value instanceof String ) )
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
        	if ( !( value instanceof String ) )
        	{
        		setLocalHome( (JavaTypeName) value );
        	}
        	else
        	{
        		setLocalHome( (String) value );
        	}
        }
        else if( property == PROP_PERSISTENCE_TYPE )
        {
            // A PersistenceType is encoded to text by the typed setter; a non-String of another
            // type fails the cast.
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
        	if ( !( value instanceof String ) )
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
            // A TrueFalse value takes the typed setter, text takes the String setter.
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
        	// Last reference-typed property, with the same String-or-JavaTypeName dispatch.
        	if ( !( value instanceof String ) )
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
            // Properties without a branch here are passed to the base class in their refined form.
            super.write( property, value );
        }
    }

}

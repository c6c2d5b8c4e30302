/*
 * Keeps one session-bean element of an editable model in step with a resource, holding each
 * property in a lazily built holder: a Value or ReferenceValue snapshot for text, a
 * ModelElementList for repeated children, or a ModelElementHandle for a single child. Every getter
 * locks root(); if its field is still null it calls refresh with force true, and refreshProperty,
 * the only code here that assigns these fields, builds the holder from resource().binding. Every
 * String setter folds an empty string to null, decodes keywords and normalizes the text. It then
 * forces a refresh, writes to the binding only when the text differs, and refreshes again so the
 * change is picked up and reported. The generic read and write methods dispatch on the refined
 * property to these typed accessors and hand unmatched properties to the superclass.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.javaee5.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee5.IEJBRef;
import com.privavik.eclipse.editor.model.javaee5.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee5.IFullyQualifiedInterface;
import com.privavik.eclipse.editor.model.javaee5.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee5.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceRef;
import com.privavik.eclipse.editor.model.javaee5.ejb.ISessionBean;
import com.privavik.eclipse.editor.model.javaee5.ejb.SessionType;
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
 * A null field means that property has not been built yet. An unforced refresh leaves a null field
 * alone, so holders appear only once something reads or sets the property. Getters, setters and
 * refreshProperty all synchronize on root(), so field checks and assignments happen under that one
 * monitor.
 */
public final class SessionBean extends ModelElement implements ISessionBean {
    /**
     * List fields are assigned only inside refreshProperty and only while still null. Once built,
     * each list is refreshed in place and never replaced, so a list returned by a getter stays the
     * list this element uses.
     */
    private ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IAroundInvoke> aroundInvokes;
    private ModelElementList<IFullyQualifiedInterface> businessLocals;
    private ModelElementList<IFullyQualifiedInterface> businessRemotes;
    /**
     * Text snapshots. A refresh builds a new Value from the binding but keeps the old instance
     * when the two are equal, so this field changes identity only when the stored text actually
     * changed.
     */
    private Value<String> description;
    private Value<String> displayName;
    /**
     * Reference values store a type name as text. Their setters take either a String, or a
     * JavaTypeName that is encoded through the property's ValueSerializationService first.
     */
    private ReferenceValue<JavaTypeName,JavaType> ejbClass;
    private ModelElementList<IEJBLocalRef> ejbLocalRefs;
    private Value<String> ejbName;
    private ModelElementList<IEJBRef> ejbRefs;
    private ModelElementList<IEnvEntry> envEntries;
    private ReferenceValue<JavaTypeName,JavaType> home;
    /**
     * Single-child handles. Like the lists, each is created once under a forced refresh and
     * refreshed in place afterwards. getIcon unwraps its handle, while the security-identity and
     * timeout-method getters return the handle itself.
     */
    private ModelElementHandle<com.privavik.eclipse.editor.model.common.IIcon> icon;
    private Value<String> id;
    private ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IInitMethod> initMethods;
    private ReferenceValue<JavaTypeName,JavaType> local;
    private ReferenceValue<JavaTypeName,JavaType> localHome;
    private Value<String> mappedName;
    private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
    private ModelElementList<IPersistenceContextRef> persistenceContextRefs;
    private ModelElementList<IPersistenceUnitRef> persistenceUnitRefs;
    private ModelElementList<ILifecycleCallback> postActivates;
    private ModelElementList<ILifecycleCallback> postConstructs;
    private ModelElementList<ILifecycleCallback> preDestroys;
    private ModelElementList<ILifecycleCallback> prePassivates;
    private ReferenceValue<JavaTypeName,JavaType> remote;
    private ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IRemoveMethod> removeMethods;
    private ModelElementList<IResourceEnvRef> resourceEnvRefs;
    private ModelElementList<IResourceRef> resourceRefs;
    private ModelElementHandle<com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity> securityIdentity;
    private ModelElementList<com.privavik.eclipse.editor.model.common.ISecurityRoleRef> securityRoleRefs;
    private ReferenceValue<JavaTypeName,JavaType> serviceEndpoint;
    private ModelElementList<IServiceRef> serviceRefs;
    /**
     * Enum-typed values are still built from the text the binding returns. Their setters also
     * accept the enum, which is serialized to text before the String setter runs.
     */
    private Value<SessionType> sessionType;
    private ModelElementHandle<com.privavik.eclipse.editor.model.javaee5.ejb.INamedMethod> timeoutMethod;
    private Value<TransactionType> transactionType;

    /**
     * Constructor for an element that sits under a parent. The parent, the property it occupies
     * there, and the resource whose bindings every read and write below goes through are passed
     * with TYPE to the base class.
     */
    public SessionBean( IModelParticle parent, ModelProperty parentProperty, Resource resource ) 
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Constructor with no parent and no parent property, for an element placed directly over the
     * given resource.
     */
    public SessionBean( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy getter pattern shared by every getter in this class. Under the root lock, a null field
     * means the list has not been built, so refresh is called with force true. refreshProperty
     * builds the list whenever the field is null and force is set, so the field is non-null by the
     * time it is returned here.
     */
    public ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IAroundInvoke> getAroundInvokes()
    {
        // Locking root() instead of this element puts the null check, the refresh and the return
        // under the same monitor that setters and refreshProperty take. This stops a concurrent
        // refresh from assigning the field between the check and the return. Java monitors are
        // reentrant, so the lock refreshProperty takes again does not block.
        synchronized( root() )
        {
            if( this.aroundInvokes == null )
            {
                // Force must be true here. An unforced refresh skips a null list entirely, which
                // would leave this getter returning null.
                refresh( PROP_AROUND_INVOKES, true );                                
            }
            
            return this.aroundInvokes;
        }
    }
    
    /**
     * Same lazy path as getAroundInvokes. The list it returns is initialized in refreshProperty
     * with the ListBindingImpl that resource() supplies for PROP_BUSINESS_LOCALS.
     */
    public ModelElementList<IFullyQualifiedInterface> getBusinessLocals()
    {
        synchronized( root() )
        {
            if( this.businessLocals == null )
            {
                refresh( PROP_BUSINESS_LOCALS, true );                                
            }
            
            return this.businessLocals;
        }
    }
    
    /**
     * Same lazy path for the remote business interfaces. Once built, later refreshes call
     * refresh() on this same list object rather than swapping it.
     */
    public ModelElementList<IFullyQualifiedInterface> getBusinessRemotes()
    {
        synchronized( root() )
        {
            if( this.businessRemotes == null )
            {
                refresh( PROP_BUSINESS_REMOTES, true );                                
            }
            
            return this.businessRemotes;
        }
    }
    
    /**
     * For value properties the getter returns the current snapshot. A later refresh that sees
     * different text stores a new Value in the field, so a caller that keeps an old result does
     * not see later changes and should call the getter again.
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
     * Setter pipeline shared by every String setter here. An empty string becomes null, keywords
     * are decoded, and the property's ValueNormalizationService normalizes the result, so the
     * comparison and the write both use that final form.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is folded into null, so setDescription("") and setDescription(null)
            // both reach the comparison and the binding as null.
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
                
            value = PROP_DESCRIPTION.decodeKeywords( value );
            // Normalizing before the comparison means two inputs that normalize to the same text
            // count as unchanged and cause no write. The cast narrows what service returns to
            // ValueNormalizationService.
            value = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );
            
            // The forced refresh guarantees this.description is non-null before getText is called.
            // If nothing had read the description yet, the field would still be null and the
            // comparison would throw a NullPointerException. It also rereads the binding, so the
            // comparison sees the resource's current text rather than an older snapshot.
            refresh( PROP_DESCRIPTION, true );
            
            // A write happens only when the normalized input differs from getText(false) of the
            // fresh snapshot. For example, if the stored text is Cart and the call passes Cart and
            // normalization leaves it as Cart, equal holds and neither the binding nor the
            // listeners are touched.
            if( ! equal( this.description.getText( false ), value ) )
            {            
                // The write goes to the resource binding, not to the field. At this point
                // this.description still holds the snapshot taken before the write.
                resource().binding( PROP_DESCRIPTION ).write( value );
                // The unforced refresh rereads the binding into a new Value. Because the text now
                // differs from the old snapshot, refreshProperty keeps the new Value and calls
                // notifyPropertyChangeListeners. Without this step the field would keep the
                // pre-write text.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Lazy getter for the display name. It builds the snapshot on first call and otherwise returns
     * whatever Value the last refresh left in the field.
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
     * Mirrors setDescription for PROP_DISPLAY_NAME: empty folds to null, decode, normalize, forced
     * refresh, compare, then write and unforced refresh only on a difference.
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
            value = ( (ValueNormalizationService) service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_DISPLAY_NAME, true );
            
            // The forced refresh two lines up makes this.displayName non-null here even on the
            // first call.
            if( ! equal( this.displayName.getText( false ), value ) )
            {            
                resource().binding( PROP_DISPLAY_NAME ).write( value );
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    /**
     * Returns the ReferenceValue whose text is the stored class name. This getter only guarantees
     * the holder exists; it does nothing with the JavaType side of the reference.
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
     * Text form of the class setter. The JavaTypeName overload and write() both end up here, so
     * the class name reaches the binding only through this method.
     */
    public void setEjbClass( String value )
    {
        synchronized( root() )
        {
            // As in the other setters, an empty class name is treated as a request to clear and
            // passed on as null.
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
                
            value = PROP_EJB_CLASS.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_EJB_CLASS, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_EJB_CLASS, true );
            
            if( ! equal( this.ejbClass.getText( false ), value ) )
            {            
                // The class name is written only after decoding and normalization, so the binding
                // receives the normalized form rather than the caller's raw text.
                resource().binding( PROP_EJB_CLASS ).write( value );
                refresh( PROP_EJB_CLASS, false );
            }
        }
    }
    
    /**
     * Encodes the type name with the property's ValueSerializationService and hands the text to
     * the String setter. A null name skips encoding and is passed on as null, which the String
     * setter writes as a clear only if a class name is currently stored.
     */
    public void setEjbClass( JavaTypeName value )
    {
        setEjbClass( ( value != null ? service( PROP_EJB_CLASS, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Lazy getter for local EJB references, using the same null-check and forced refresh as the
     * other list getters.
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
     * Lazy getter for the bean name. The snapshot is rebuilt by refreshProperty, and an equal
     * rebuild keeps the current instance.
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
     * Same pipeline as setDescription, applied to PROP_EJB_NAME. A call with the stored name,
     * after normalization, writes nothing.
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
            value = ( (ValueNormalizationService) service( PROP_EJB_NAME, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_EJB_NAME, true );
            
            // Because this.ejbName was just rebuilt by the forced refresh, the comparison sees the
            // binding's current text even if the resource changed since the last read.
            if( ! equal( this.ejbName.getText( false ), value ) )
            {            
                resource().binding( PROP_EJB_NAME ).write( value );
                refresh( PROP_EJB_NAME, false );
            }
        }
    }
    
    /**
     * Lazy getter for remote EJB references; the list is built once and later refreshed in place.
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
     * Lazy getter for environment entries, with the same build-once rule as the other lists.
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
     * Lazy getter for the home reference value, which stores a type name as text.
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
     * String setter for the home interface. Both the JavaTypeName overload and write() reach it,
     * and it writes only when the normalized name differs.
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
            value = ( (ValueNormalizationService) service( PROP_HOME, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_HOME, true );
            
            if( ! equal( this.home.getText( false ), value ) )
            {            
                resource().binding( PROP_HOME ).write( value );
                refresh( PROP_HOME, false );
            }
        }
    }
    
    /**
     * Encodes the JavaTypeName through the home property's serialization service. A null argument
     * becomes a null String, which clears the home text if one is stored.
     */
    public void setHome( JavaTypeName value )
    {
        setHome( ( value != null ? service( PROP_HOME, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Unlike the security-identity and timeout-method getters, this one unwraps its handle and
     * returns element(). Callers, including read(PROP_ICON), get the icon element itself rather
     * than the ModelElementHandle.
     */
    public com.privavik.eclipse.editor.model.common.IIcon getIcon()
    {
        synchronized( root() )
        {
            if( this.icon == null )
            {
                refresh( PROP_ICON, true );                                
            }
            
            // The handle is built on first call by the forced refresh above. element() is read at
            // each call, so the result reflects the handle's state at that moment.
            return this.icon.element();
        }
    }
    
    /**
     * Lazy getter for the id snapshot, following the same pattern as the other value getters.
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
     * Same pipeline as the other String setters for PROP_ID. For example, setId("") becomes
     * setId(null) and clears any stored id.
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
     * Lazy getter for init methods, using the shared list pattern.
     */
    public ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IInitMethod> getInitMethods()
    {
        synchronized( root() )
        {
            if( this.initMethods == null )
            {
                refresh( PROP_INIT_METHODS, true );                                
            }
            
            return this.initMethods;
        }
    }
    
    /**
     * Lazy getter for the local interface reference value.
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
     * String setter for the local interface. Reached directly, through the JavaTypeName overload,
     * or through write() when a String is given.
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
            value = ( (ValueNormalizationService) service( PROP_LOCAL, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_LOCAL, true );
            
            if( ! equal( this.local.getText( false ), value ) )
            {            
                resource().binding( PROP_LOCAL ).write( value );
                refresh( PROP_LOCAL, false );
            }
        }
    }
    
    /**
     * Encodes the JavaTypeName through the local property's serialization service, or passes null
     * on unchanged to clear.
     */
    public void setLocal( JavaTypeName value )
    {
        setLocal( ( value != null ? service( PROP_LOCAL, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Lazy getter for the local home reference value.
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
     * String setter for the local home, with the same fold, normalize, compare and write steps as
     * the other setters.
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
            value = ( (ValueNormalizationService) service( PROP_LOCAL_HOME, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_LOCAL_HOME, true );
            
            if( ! equal( this.localHome.getText( false ), value ) )
            {            
                resource().binding( PROP_LOCAL_HOME ).write( value );
                refresh( PROP_LOCAL_HOME, false );
            }
        }
    }
    
    /**
     * JavaTypeName form of the local home setter. It only encodes, and leaves all comparison and
     * writing to the String setter.
     */
    public void setLocalHome( JavaTypeName value )
    {
        setLocalHome( ( value != null ? service( PROP_LOCAL_HOME, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Lazy getter for the mapped name snapshot.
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
     * Same pipeline as setDescription, for PROP_MAPPED_NAME. A value that normalizes to the stored
     * text causes no write.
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
            value = ( (ValueNormalizationService) service( PROP_MAPPED_NAME, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_MAPPED_NAME, true );
            
            if( ! equal( this.mappedName.getText( false ), value ) )
            {            
                resource().binding( PROP_MAPPED_NAME ).write( value );
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }
    
    /**
     * Lazy getter for message destination references; this list and the reference lists below all
     * follow the shared list pattern.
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
     * Lazy getter for persistence context references.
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
     * Lazy getter for persistence unit references.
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
     * Lazy getter for post-activate callbacks. The list is typed as ILifecycleCallback, the same
     * element type as the other three callback lists that follow.
     */
    public ModelElementList<ILifecycleCallback> getPostActivates()
    {
        synchronized( root() )
        {
            if( this.postActivates == null )
            {
                refresh( PROP_POST_ACTIVATES, true );                                
            }
            
            return this.postActivates;
        }
    }
    
    /**
     * Lazy getter for post-construct callbacks. It is kept separate from the other callback lists
     * by its own property constant and binding.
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
     * Lazy getter for pre-destroy callbacks.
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
     * Lazy getter for pre-passivate callbacks.
     */
    public ModelElementList<ILifecycleCallback> getPrePassivates()
    {
        synchronized( root() )
        {
            if( this.prePassivates == null )
            {
                refresh( PROP_PRE_PASSIVATES, true );                                
            }
            
            return this.prePassivates;
        }
    }
    
    /**
     * Lazy getter for the remote interface reference value.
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
     * String setter for the remote interface, with the same fold, decode, normalize, forced
     * refresh and compare steps as the others.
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
            value = ( (ValueNormalizationService) service( PROP_REMOTE, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_REMOTE, true );
            
            if( ! equal( this.remote.getText( false ), value ) )
            {            
                resource().binding( PROP_REMOTE ).write( value );
                refresh( PROP_REMOTE, false );
            }
        }
    }
    
    /**
     * Encodes the remote interface name through its serialization service, or forwards null to
     * clear it.
     */
    public void setRemote( JavaTypeName value )
    {
        setRemote( ( value != null ? service( PROP_REMOTE, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Lazy getter for remove methods, using the shared list pattern.
     */
    public ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IRemoveMethod> getRemoveMethods()
    {
        synchronized( root() )
        {
            if( this.removeMethods == null )
            {
                refresh( PROP_REMOVE_METHODS, true );                                
            }
            
            return this.removeMethods;
        }
    }
    
    /**
     * Lazy getter for resource environment references.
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
     * Lazy getter for resource references.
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
     * Returns the handle itself, not its element, in contrast with getIcon. Callers get the same
     * handle object on every call after the first, because refreshes update it in place.
     */
    public ModelElementHandle<com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity> getSecurityIdentity()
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
     * Lazy getter for security role references.
     */
    public ModelElementList<com.privavik.eclipse.editor.model.common.ISecurityRoleRef> getSecurityRoleRefs()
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
     * Lazy getter for the service endpoint reference value.
     */
    public ReferenceValue<JavaTypeName,JavaType> getServiceEndpoint()
    {
        synchronized( root() )
        {
            if( this.serviceEndpoint == null )
            {
                refresh( PROP_SERVICE_ENDPOINT, true );                                
            }
            
            return this.serviceEndpoint;
        }
    }
    
    /**
     * String setter for the service endpoint, sharing the pipeline of the other setters.
     */
    public void setServiceEndpoint( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
                
            value = PROP_SERVICE_ENDPOINT.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_SERVICE_ENDPOINT, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_SERVICE_ENDPOINT, true );
            
            if( ! equal( this.serviceEndpoint.getText( false ), value ) )
            {            
                resource().binding( PROP_SERVICE_ENDPOINT ).write( value );
                refresh( PROP_SERVICE_ENDPOINT, false );
            }
        }
    }
    
    /**
     * Encodes the endpoint type name through its serialization service, or forwards null to clear
     * it.
     */
    public void setServiceEndpoint( JavaTypeName value )
    {
        setServiceEndpoint( ( value != null ? service( PROP_SERVICE_ENDPOINT, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Lazy getter for service references, using the shared list pattern.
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
     * Lazy getter for the session type. The Value is typed by SessionType but is built in
     * refreshProperty from the normalized text the binding returns.
     */
    public Value<SessionType> getSessionType()
    {
        synchronized( root() )
        {
            if( this.sessionType == null )
            {
                refresh( PROP_SESSION_TYPE, true );                                
            }
            
            return this.sessionType;
        }
    }
    
    /**
     * Text form of the session type setter. The enum overload and write() with a String both
     * arrive here, and the text is compared and written after normalization.
     */
    public void setSessionType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
                
            value = PROP_SESSION_TYPE.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_SESSION_TYPE, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_SESSION_TYPE, true );
            
            if( ! equal( this.sessionType.getText( false ), value ) )
            {            
                resource().binding( PROP_SESSION_TYPE ).write( value );
                refresh( PROP_SESSION_TYPE, false );
            }
        }
    }
    
    /**
     * Serializes the SessionType enum to text with the property's ValueSerializationService before
     * the String setter runs. A null enum becomes a null String, which clears the setting.
     */
    public void setSessionType( SessionType value )
    {
        setSessionType( ( value != null ? service( PROP_SESSION_TYPE, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Returns the timeout-method handle without unwrapping it, like getSecurityIdentity.
     */
    public ModelElementHandle<com.privavik.eclipse.editor.model.javaee5.ejb.INamedMethod> getTimeoutMethod()
    {
        synchronized( root() )
        {
            if( this.timeoutMethod == null )
            {
                refresh( PROP_TIMEOUT_METHOD, true );                                
            }
            
            return this.timeoutMethod;
        }
    }
    
    /**
     * Lazy getter for the transaction type, built from binding text like getSessionType.
     */
    public Value<TransactionType> getTransactionType()
    {
        synchronized( root() )
        {
            if( this.transactionType == null )
            {
                refresh( PROP_TRANSACTION_TYPE, true );                                
            }
            
            return this.transactionType;
        }
    }
    
    /**
     * Text form of the transaction type setter, with the same steps as the other String setters.
     */
    public void setTransactionType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
                
            value = PROP_TRANSACTION_TYPE.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_TRANSACTION_TYPE, true );
            
            if( ! equal( this.transactionType.getText( false ), value ) )
            {            
                resource().binding( PROP_TRANSACTION_TYPE ).write( value );
                refresh( PROP_TRANSACTION_TYPE, false );
            }
        }
    }
    
    /**
     * Serializes the TransactionType enum through the property's serialization service, or
     * forwards null to clear it.
     */
    public void setTransactionType( TransactionType value )
    {
        setTransactionType( ( value != null ? service( PROP_TRANSACTION_TYPE, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Central refresh for every property of this element. force decides whether a missing holder
     * is built. Once built, lists and handles are refreshed in place, while values are replaced by
     * a fresh snapshot unless equal to the old one. notifyPropertyChangeListeners is called only
     * when content or enablement changed, and never on first build.
     */
    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        // Taken under the same root lock as the getters and setters, so the rebuild of a field
        // cannot interleave with a getter's null check or a setter's comparison.
        synchronized( root() )
        {
            // Every branch below compares by identity with ==, so the property is refined for this
            // element first and the refined instance is what gets matched. An unmatched property
            // falls through all branches and does nothing.
            property = property.refine( this );
            
            if( property == PROP_AROUND_INVOKES )
            {
                // A null list with force false means nothing has read this property yet, so it is
                // left unbuilt. An unforced refresh of an unread list costs nothing.
                if( this.aroundInvokes == null )
                {
                    if( force )
                    {                
                        // The list is created with the raw ModelElementList type, so its element
                        // type comes from the property rather than from a generic argument here.
                        this.aroundInvokes = new ModelElementList( this, PROP_AROUND_INVOKES );
                        // resource().binding returns a general binding. List properties are
                        // expected to have a ListBindingImpl, and any other binding type would
                        // throw ClassCastException at this cast.
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_AROUND_INVOKES );
                        this.aroundInvokes.init( binding );
                        
                        // Enablement is computed on creation, but its result is dropped and no
                        // notification is sent, since no listener could have seen an earlier state
                        // of this property.
                        refreshPropertyEnablement( PROP_AROUND_INVOKES );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list so its result is ready for the check
                    // after the list reports whether it notified.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_AROUND_INVOKES );
                    
                    // The list's own refresh returns true when it already notified listeners about
                    // a change to its contents.
                    final boolean notified = this.aroundInvokes.refresh();
                    
                    // A separate notice is sent only when the list stayed silent but enablement
                    // flipped, so a property is not reported twice for one refresh. For example,
                    // with contents unchanged and enablement going from true to false, notified is
                    // false and changed is true, so one notification goes out.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_AROUND_INVOKES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_BUSINESS_LOCALS )
            {
                // Same build-on-force, refresh-in-place logic as the around-invoke branch, applied
                // to PROP_BUSINESS_LOCALS.
                if( this.businessLocals == null )
                {
                    if( force )
                    {                
                        this.businessLocals = new ModelElementList( this, PROP_BUSINESS_LOCALS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_BUSINESS_LOCALS );
                        this.businessLocals.init( binding );
                        
                        refreshPropertyEnablement( PROP_BUSINESS_LOCALS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BUSINESS_LOCALS );
                    
                    final boolean notified = this.businessLocals.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_BUSINESS_LOCALS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_BUSINESS_REMOTES )
            {
                // Same list logic for PROP_BUSINESS_REMOTES.
                if( this.businessRemotes == null )
                {
                    if( force )
                    {                
                        this.businessRemotes = new ModelElementList( this, PROP_BUSINESS_REMOTES );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_BUSINESS_REMOTES );
                        this.businessRemotes.init( binding );
                        
                        refreshPropertyEnablement( PROP_BUSINESS_REMOTES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BUSINESS_REMOTES );
                    
                    final boolean notified = this.businessRemotes.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_BUSINESS_REMOTES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // A value branch runs when a snapshot already exists or the caller forces. With
                // force false and no snapshot it does nothing, matching the list rule.
                if( this.description != null || force )
                {            
                    // The old snapshot is kept so it can be compared with the rebuilt one and
                    // restored when equal.
                    final Value<String> oldValue = this.description;
                    
                    // The raw binding text. The cast assumes the binding yields a String or null.
                    final String val = (String) resource().binding( PROP_DESCRIPTION ).read();
                    // The read side applies encodeKeywords and then the same
                    // ValueNormalizationService the setter uses, so the text stored in the new
                    // Value is normalized just as setter input is before comparison.
                    this.description = new Value( this, PROP_DESCRIPTION, ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    // The new Value is initialized before it is compared, so equals below works on
                    // an initialized object.
                    this.description.init();
                    
                    // Enablement is refreshed on every pass, including the first build, so a
                    // disabled state is in place before any caller sees the value.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // On the first build oldValue is null, so no comparison runs and no listener
                    // is called; only rebuilds of an existing snapshot can notify.
                    if( oldValue != null )
                    {                    
                        // Equal content keeps the old instance. This makes the identity test below
                        // false and lets callers who hold the old Value still hold the current
                        // object. For example, if the binding text is unchanged, the new Value
                        // equals the old, the field reverts, and a notice is sent only if
                        // enablement changed.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // Identity decides here: after the revert above, the field differs from
                        // oldValue only when the content changed, so this fires for a content
                        // change or an enablement change.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                // Same snapshot logic as the description branch, for PROP_DISPLAY_NAME.
                if( this.displayName != null || force )
                {            
                    final Value<String> oldValue = this.displayName;
                    
                    final String val = (String) resource().binding( PROP_DISPLAY_NAME ).read();
                    this.displayName = new Value( this, PROP_DISPLAY_NAME, ( (ValueNormalizationService) service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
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
                // Same snapshot logic, but the holder is built with the raw ReferenceValue
                // constructor, so the stored text is the class name while the field is typed with
                // JavaTypeName and JavaType.
                if( this.ejbClass != null || force )
                {            
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
                    
                    final String val = (String) resource().binding( PROP_EJB_CLASS ).read();
                    this.ejbClass = new ReferenceValue( this, PROP_EJB_CLASS, ( (ValueNormalizationService) service( PROP_EJB_CLASS, ValueNormalizationService.class ) ).normalize( PROP_EJB_CLASS.encodeKeywords( val ) ) );
                    this.ejbClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_CLASS );
                    
                    if( oldValue != null )
                    {                    
                        // An unchanged class name keeps the previous ReferenceValue instance, so
                        // repeated refreshes of an unchanged bean class do not create a new holder
                        // for callers.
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
                // List logic for local EJB references, building the list from its ListBindingImpl
                // only under force.
                if( this.ejbLocalRefs == null )
                {
                    if( force )
                    {                
                        this.ejbLocalRefs = new ModelElementList( this, PROP_EJB_LOCAL_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_EJB_LOCAL_REFS );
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
                // Value snapshot logic for the bean name. setEjbName relies on this branch to make
                // the field non-null before it compares.
                if( this.ejbName != null || force )
                {            
                    final Value<String> oldValue = this.ejbName;
                    
                    final String val = (String) resource().binding( PROP_EJB_NAME ).read();
                    this.ejbName = new Value( this, PROP_EJB_NAME, ( (ValueNormalizationService) service( PROP_EJB_NAME, ValueNormalizationService.class ) ).normalize( PROP_EJB_NAME.encodeKeywords( val ) ) );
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
                // List logic for remote EJB references.
                if( this.ejbRefs == null )
                {
                    if( force )
                    {                
                        this.ejbRefs = new ModelElementList( this, PROP_EJB_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_EJB_REFS );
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
                // List logic for environment entries.
                if( this.envEntries == null )
                {
                    if( force )
                    {                
                        this.envEntries = new ModelElementList( this, PROP_ENV_ENTRIES );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_ENV_ENTRIES );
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
                // Reference-value snapshot logic for the home interface, the same as the
                // bean-class branch.
                if( this.home != null || force )
                {            
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                    
                    final String val = (String) resource().binding( PROP_HOME ).read();
                    this.home = new ReferenceValue( this, PROP_HOME, ( (ValueNormalizationService) service( PROP_HOME, ValueNormalizationService.class ) ).normalize( PROP_HOME.encodeKeywords( val ) ) );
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
                // Handle branch. Unlike the lists, the handle is initialized with no binding
                // passed in here, so whatever init needs it must obtain through the element and
                // property given to its constructor.
                if( this.icon == null )
                {
                    if( force )
                    {                
                        this.icon = new ModelElementHandle( this, PROP_ICON );
                        this.icon.init();
                        
                        refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );
                    
                    // The handle's refresh returns whether it already notified, and that result
                    // drives the same single-notice rule the lists use.
                    final boolean notified = this.icon.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Value snapshot logic for the id.
                if( this.id != null || force )
                {            
                    final Value<String> oldValue = this.id;
                    
                    final String val = (String) resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
            else if( property == PROP_INIT_METHODS )
            {
                // List logic for init methods.
                if( this.initMethods == null )
                {
                    if( force )
                    {                
                        this.initMethods = new ModelElementList( this, PROP_INIT_METHODS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_INIT_METHODS );
                        this.initMethods.init( binding );
                        
                        refreshPropertyEnablement( PROP_INIT_METHODS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INIT_METHODS );
                    
                    final boolean notified = this.initMethods.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INIT_METHODS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_LOCAL )
            {
                // Reference-value snapshot logic for the local interface.
                if( this.local != null || force )
                {            
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.local;
                    
                    final String val = (String) resource().binding( PROP_LOCAL ).read();
                    this.local = new ReferenceValue( this, PROP_LOCAL, ( (ValueNormalizationService) service( PROP_LOCAL, ValueNormalizationService.class ) ).normalize( PROP_LOCAL.encodeKeywords( val ) ) );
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
                // Reference-value snapshot logic for the local home.
                if( this.localHome != null || force )
                {            
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.localHome;
                    
                    final String val = (String) resource().binding( PROP_LOCAL_HOME ).read();
                    this.localHome = new ReferenceValue( this, PROP_LOCAL_HOME, ( (ValueNormalizationService) service( PROP_LOCAL_HOME, ValueNormalizationService.class ) ).normalize( PROP_LOCAL_HOME.encodeKeywords( val ) ) );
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
                // Value snapshot logic for the mapped name.
                if( this.mappedName != null || force )
                {            
                    final Value<String> oldValue = this.mappedName;
                    
                    final String val = (String) resource().binding( PROP_MAPPED_NAME ).read();
                    this.mappedName = new Value( this, PROP_MAPPED_NAME, ( (ValueNormalizationService) service( PROP_MAPPED_NAME, ValueNormalizationService.class ) ).normalize( PROP_MAPPED_NAME.encodeKeywords( val ) ) );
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
                // List logic for message destination references.
                if( this.messageDestinationRefs == null )
                {
                    if( force )
                    {                
                        this.messageDestinationRefs = new ModelElementList( this, PROP_MESSAGE_DESTINATION_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_MESSAGE_DESTINATION_REFS );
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
                // List logic for persistence context references.
                if( this.persistenceContextRefs == null )
                {
                    if( force )
                    {                
                        this.persistenceContextRefs = new ModelElementList( this, PROP_PERSISTENCE_CONTEXT_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_PERSISTENCE_CONTEXT_REFS );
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
            else if( property == PROP_PERSISTENCE_UNIT_REFS )
            {
                // List logic for persistence unit references.
                if( this.persistenceUnitRefs == null )
                {
                    if( force )
                    {                
                        this.persistenceUnitRefs = new ModelElementList( this, PROP_PERSISTENCE_UNIT_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_PERSISTENCE_UNIT_REFS );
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
            else if( property == PROP_POST_ACTIVATES )
            {
                // List logic for post-activate callbacks. Each callback list has its own branch
                // and binding even though the element type is shared.
                if( this.postActivates == null )
                {
                    if( force )
                    {                
                        this.postActivates = new ModelElementList( this, PROP_POST_ACTIVATES );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_POST_ACTIVATES );
                        this.postActivates.init( binding );
                        
                        refreshPropertyEnablement( PROP_POST_ACTIVATES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_POST_ACTIVATES );
                    
                    final boolean notified = this.postActivates.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_POST_ACTIVATES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_POST_CONSTRUCTS )
            {
                // List logic for post-construct callbacks.
                if( this.postConstructs == null )
                {
                    if( force )
                    {                
                        this.postConstructs = new ModelElementList( this, PROP_POST_CONSTRUCTS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_POST_CONSTRUCTS );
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
                // List logic for pre-destroy callbacks.
                if( this.preDestroys == null )
                {
                    if( force )
                    {                
                        this.preDestroys = new ModelElementList( this, PROP_PRE_DESTROYS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_PRE_DESTROYS );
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
            else if( property == PROP_PRE_PASSIVATES )
            {
                // List logic for pre-passivate callbacks.
                if( this.prePassivates == null )
                {
                    if( force )
                    {                
                        this.prePassivates = new ModelElementList( this, PROP_PRE_PASSIVATES );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_PRE_PASSIVATES );
                        this.prePassivates.init( binding );
                        
                        refreshPropertyEnablement( PROP_PRE_PASSIVATES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRE_PASSIVATES );
                    
                    final boolean notified = this.prePassivates.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PRE_PASSIVATES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_REMOTE )
            {
                // Reference-value snapshot logic for the remote interface.
                if( this.remote != null || force )
                {            
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                    
                    final String val = (String) resource().binding( PROP_REMOTE ).read();
                    this.remote = new ReferenceValue( this, PROP_REMOTE, ( (ValueNormalizationService) service( PROP_REMOTE, ValueNormalizationService.class ) ).normalize( PROP_REMOTE.encodeKeywords( val ) ) );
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
            else if( property == PROP_REMOVE_METHODS )
            {
                // List logic for remove methods.
                if( this.removeMethods == null )
                {
                    if( force )
                    {                
                        this.removeMethods = new ModelElementList( this, PROP_REMOVE_METHODS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_REMOVE_METHODS );
                        this.removeMethods.init( binding );
                        
                        refreshPropertyEnablement( PROP_REMOVE_METHODS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REMOVE_METHODS );
                    
                    final boolean notified = this.removeMethods.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_REMOVE_METHODS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_ENV_REFS )
            {
                // List logic for resource environment references.
                if( this.resourceEnvRefs == null )
                {
                    if( force )
                    {                
                        this.resourceEnvRefs = new ModelElementList( this, PROP_RESOURCE_ENV_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_RESOURCE_ENV_REFS );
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
                // List logic for resource references.
                if( this.resourceRefs == null )
                {
                    if( force )
                    {                
                        this.resourceRefs = new ModelElementList( this, PROP_RESOURCE_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_RESOURCE_REFS );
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
                // Handle logic for the security identity, matching the icon branch. Because the
                // handle is refreshed in place, the handle returned by getSecurityIdentity stays
                // valid across refreshes.
                if( this.securityIdentity == null )
                {
                    if( force )
                    {                
                        this.securityIdentity = new ModelElementHandle( this, PROP_SECURITY_IDENTITY );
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
                // List logic for security role references.
                if( this.securityRoleRefs == null )
                {
                    if( force )
                    {                
                        this.securityRoleRefs = new ModelElementList( this, PROP_SECURITY_ROLE_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_SECURITY_ROLE_REFS );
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
            else if( property == PROP_SERVICE_ENDPOINT )
            {
                // Reference-value snapshot logic for the service endpoint.
                if( this.serviceEndpoint != null || force )
                {            
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.serviceEndpoint;
                    
                    final String val = (String) resource().binding( PROP_SERVICE_ENDPOINT ).read();
                    this.serviceEndpoint = new ReferenceValue( this, PROP_SERVICE_ENDPOINT, ( (ValueNormalizationService) service( PROP_SERVICE_ENDPOINT, ValueNormalizationService.class ) ).normalize( PROP_SERVICE_ENDPOINT.encodeKeywords( val ) ) );
                    this.serviceEndpoint.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICE_ENDPOINT );
                    
                    if( oldValue != null )
                    {                    
                        if( this.serviceEndpoint.equals( oldValue ) )
                        {
                            this.serviceEndpoint = oldValue;
                        }
                        
                        if( this.serviceEndpoint != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SERVICE_ENDPOINT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SERVICE_REFS )
            {
                // List logic for service references.
                if( this.serviceRefs == null )
                {
                    if( force )
                    {                
                        this.serviceRefs = new ModelElementList( this, PROP_SERVICE_REFS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_SERVICE_REFS );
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
            else if( property == PROP_SESSION_TYPE )
            {
                // The session type snapshot is built from the normalized binding text like the
                // plain text values. Equality against the old Value decides whether the instance
                // is kept and whether listeners are called.
                if( this.sessionType != null || force )
                {            
                    final Value<SessionType> oldValue = this.sessionType;
                    
                    final String val = (String) resource().binding( PROP_SESSION_TYPE ).read();
                    this.sessionType = new Value( this, PROP_SESSION_TYPE, ( (ValueNormalizationService) service( PROP_SESSION_TYPE, ValueNormalizationService.class ) ).normalize( PROP_SESSION_TYPE.encodeKeywords( val ) ) );
                    this.sessionType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SESSION_TYPE );
                    
                    if( oldValue != null )
                    {                    
                        if( this.sessionType.equals( oldValue ) )
                        {
                            this.sessionType = oldValue;
                        }
                        
                        if( this.sessionType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SESSION_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_TIMEOUT_METHOD )
            {
                // Handle logic for the timeout method, the same as the icon and security-identity
                // branches.
                if( this.timeoutMethod == null )
                {
                    if( force )
                    {                
                        this.timeoutMethod = new ModelElementHandle( this, PROP_TIMEOUT_METHOD );
                        this.timeoutMethod.init();
                        
                        refreshPropertyEnablement( PROP_TIMEOUT_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMEOUT_METHOD );
                    
                    final boolean notified = this.timeoutMethod.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_TIMEOUT_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_TRANSACTION_TYPE )
            {
                // Value snapshot logic for the transaction type, the same as the session-type
                // branch.
                if( this.transactionType != null || force )
                {            
                    final Value<TransactionType> oldValue = this.transactionType;
                    
                    final String val = (String) resource().binding( PROP_TRANSACTION_TYPE ).read();
                    this.transactionType = new Value( this, PROP_TRANSACTION_TYPE, ( (ValueNormalizationService) service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ) ).normalize( PROP_TRANSACTION_TYPE.encodeKeywords( val ) ) );
                    this.transactionType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANSACTION_TYPE );
                    
                    if( oldValue != null )
                    {                    
                        if( this.transactionType.equals( oldValue ) )
                        {
                            this.transactionType = oldValue;
                        }
                        
                        if( this.transactionType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TRANSACTION_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read for code that holds only a ModelProperty. Each property declared here maps to
     * its typed getter, so reads by property get the same lazy build and root locking as direct
     * getter calls.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // No lock is taken here. Each getter reached below takes the root lock itself, and the
        // identity comparisons need the refined property.
        property = property.refine( this );
        
        if( property == PROP_AROUND_INVOKES )
        {
            return getAroundInvokes();
        }
        else if( property == PROP_BUSINESS_LOCALS )
        {
            return getBusinessLocals();
        }
        else if( property == PROP_BUSINESS_REMOTES )
        {
            return getBusinessRemotes();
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
            // Yields the icon element, not a handle, because getIcon unwraps it. The
            // security-identity and timeout-method branches return handles.
            return getIcon();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_INIT_METHODS )
        {
            return getInitMethods();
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
        else if( property == PROP_PERSISTENCE_UNIT_REFS )
        {
            return getPersistenceUnitRefs();
        }
        else if( property == PROP_POST_ACTIVATES )
        {
            return getPostActivates();
        }
        else if( property == PROP_POST_CONSTRUCTS )
        {
            return getPostConstructs();
        }
        else if( property == PROP_PRE_DESTROYS )
        {
            return getPreDestroys();
        }
        else if( property == PROP_PRE_PASSIVATES )
        {
            return getPrePassivates();
        }
        else if( property == PROP_REMOTE )
        {
            return getRemote();
        }
        else if( property == PROP_REMOVE_METHODS )
        {
            return getRemoveMethods();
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
        else if( property == PROP_SERVICE_ENDPOINT )
        {
            return getServiceEndpoint();
        }
        else if( property == PROP_SERVICE_REFS )
        {
            return getServiceRefs();
        }
        else if( property == PROP_SESSION_TYPE )
        {
            return getSessionType();
        }
        else if( property == PROP_TIMEOUT_METHOD )
        {
            return getTimeoutMethod();
        }
        else if( property == PROP_TRANSACTION_TYPE )
        {
            return getTransactionType();
        }
        
        // Any property not matched above is left to the base class.
        return super.read( property );
    }
    
    /**
     * Generic write for value properties. Properties that have a typed form accept either their
     * text or the typed object, and unmatched properties go to super.write.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        // refine is declared on ModelProperty, so its result is cast back to ValueProperty for the
        // identity comparisons and the super call.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            // Plain text properties are cast straight to String. A value of another type throws
            // ClassCastException here, while null passes the cast and clears the text.
            setDescription( (String) value );
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            setDisplayName( (String) value );
        }
        else if( property == PROP_EJB_CLASS )
        {
            // Anything that is not a String, including null, takes the JavaTypeName overload. For
            // example, a JavaTypeName is encoded to text, a String goes straight to the text
            // setter, and null becomes null through the ternary in setEjbClass and clears the
            // class.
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
            // Same String versus typed split for the home interface. A non-String value that is
            // not a JavaTypeName throws ClassCastException at the cast.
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
            // Same String versus typed split for the local interface.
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
            // Same String versus typed split for the local home.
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
        else if( property == PROP_REMOTE )
        {
            // Same String versus typed split for the remote interface.
            if( ! ( value instanceof String ) )
            {
                setRemote( (JavaTypeName) value );
            }
            else
            {
                setRemote( (String) value );
            }
        }
        else if( property == PROP_SERVICE_ENDPOINT )
        {
            // Same String versus typed split for the service endpoint.
            if( ! ( value instanceof String ) )
            {
                setServiceEndpoint( (JavaTypeName) value );
            }
            else
            {
                setServiceEndpoint( (String) value );
            }
        }
        else if( property == PROP_SESSION_TYPE )
        {
            // A SessionType object is serialized by the property's ValueSerializationService
            // before it is stored, while a String is passed on as text and goes through the usual
            // decode and normalize steps.
            if( ! ( value instanceof String ) )
            {
                setSessionType( (SessionType) value );
            }
            else
            {
                setSessionType( (String) value );
            }
        }
        else if( property == PROP_TRANSACTION_TYPE )
        {
            // Same split for the transaction type. A non-String value must be a TransactionType,
            // and null reaches the enum overload and clears the setting.
            if( ! ( value instanceof String ) )
            {
                setTransactionType( (TransactionType) value );
            }
            else
            {
                setTransactionType( (String) value );
            }
        }
        else
        {
            // Value properties not declared in this class, and list or handle properties passed
            // here, are handed to the base implementation.
            super.write( property, value );
        }
    }
    
}

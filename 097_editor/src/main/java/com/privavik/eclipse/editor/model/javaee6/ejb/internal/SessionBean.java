/*
 * Exposes the properties of a session bean descriptor as a Sapphire model element. Each property
 * lives in a field that is created on first use: plain or enum values, Java type references,
 * single-child handles or child lists, all backed by the element's Resource. Getters lock on
 * root() and, when their field is still null, force a refresh that builds it in refreshProperty
 * from the resource binding. String setters normalize the new text, compare it with the stored
 * text, write through the binding only on a difference, then refresh so listeners learn of it.
 * read and write route generic property access onto these getters and setters.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.javaee6.IDataSource;
import com.privavik.eclipse.editor.model.javaee6.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee6.IFullyQualifiedInterface;
import com.privavik.eclipse.editor.model.javaee6.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceRef;
import com.privavik.eclipse.editor.model.javaee6.ejb.ConcurrencyManagementType;
import com.privavik.eclipse.editor.model.javaee6.ejb.IAroundInvoke;
import com.privavik.eclipse.editor.model.javaee6.ejb.IAroundTimeout;
import com.privavik.eclipse.editor.model.javaee6.ejb.IAsyncMethod;
import com.privavik.eclipse.editor.model.javaee6.ejb.IConcurrentMethod;
import com.privavik.eclipse.editor.model.javaee6.ejb.IDependsOn;
import com.privavik.eclipse.editor.model.javaee6.ejb.IInitMethod;
import com.privavik.eclipse.editor.model.javaee6.ejb.INamedMethod;
import com.privavik.eclipse.editor.model.javaee6.ejb.IRemoveMethod;
import com.privavik.eclipse.editor.model.javaee6.ejb.ISessionBean;
import com.privavik.eclipse.editor.model.javaee6.ejb.IStatefulTimeout;
import com.privavik.eclipse.editor.model.javaee6.ejb.ITimer;
import com.privavik.eclipse.editor.model.javaee6.ejb.SessionType;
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
 * Every field below starts null and is assigned only inside refreshProperty, under the root()
 * lock. The getters take the same lock for both the null check and the return, so a thread reading
 * a field sees either null followed by a complete build, or the finished object.
 */
public final class SessionBean extends ModelElement implements ISessionBean {
    
    /**
     * Handle fields such as this one are created once and afterwards only told to refresh, never
     * reassigned. A handle returned by its getter therefore stays the live handle for this element
     * from then on.
     */
    private ModelElementHandle<INamedMethod> afterBeginMethod;
    private ModelElementHandle<INamedMethod> afterCompletionMethod;
    /**
     * List fields are created once, bound to the resource's list binding for their property, and
     * then refreshed in place. A caller may keep the list returned by the getter and still see
     * later changes to its contents.
     */
    private ModelElementList<IAroundInvoke> aroundInvokes;
    private ModelElementList<IAroundTimeout> aroundTimeouts;
    private ModelElementList<IAsyncMethod> asyncMethods;
    private ModelElementHandle<INamedMethod> beforeCompletionMethod;
    private ModelElementList<IFullyQualifiedInterface> businessLocals;
    private ModelElementList<IFullyQualifiedInterface> businessRemotes;
    /**
     * Value fields behave differently from lists and handles. Whenever the text read from the
     * resource differs from the current one, refreshProperty swaps in a new Value object. A Value
     * obtained earlier therefore keeps the old text, and callers must fetch it again after a
     * change.
     */
    private Value<ConcurrencyManagementType> concurrencyManagementType;
    private ModelElementList<IConcurrentMethod> concurrentMethods;
    private ModelElementList<IDataSource> dataSources;
    private ModelElementHandle<IDependsOn> dependsOn;
    /**
     * This holds free text. Its setter takes only a String, and the write dispatcher casts to
     * String directly.
     */
    private Value<String> description;
    private Value<String> displayName;
    /**
     * Reference values keep the type name as text and are typed JavaTypeName to JavaType. Like
     * plain values they are rebuilt on refresh rather than updated, and each one has both a String
     * setter and a JavaTypeName setter.
     */
    private ReferenceValue<JavaTypeName,JavaType> ejbClass;
    private ModelElementList<IEJBLocalRef> ejbLocalRefs;
    private Value<String> ejbName;
    private ModelElementList<IEJBRef> ejbRefs;
    private ModelElementList<IEnvEntry> envEntries;
    private ReferenceValue<JavaTypeName,JavaType> home;
    /**
     * The getter never returns this handle itself; getIcon hands out only the element inside it,
     * and read does the same.
     */
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    private ModelElementList<IInitMethod> initMethods;
    /**
     * Stored as text and exposed as a TrueFalse value. The typed setter encodes the enum through
     * the property's serialization service before it reaches the string setter.
     */
    private Value<TrueFalse> initOnStartup;
    private ReferenceValue<JavaTypeName,JavaType> local;
    private ModelElementHandle<IEmpty> localBean;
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
    private ModelElementList<IRemoveMethod> removeMethods;
    private ModelElementList<IResourceEnvRef> resourceEnvRefs;
    private ModelElementList<IResourceRef> resourceRefs;
    private ModelElementHandle<ISecurityIdentity> securityIdentity;
    private ModelElementList<ISecurityRoleRef> securityRoleRefs;
    private ReferenceValue<JavaTypeName,JavaType> serviceEndpoint;
    private ModelElementList<IServiceRef> serviceRefs;
    /**
     * An enum-valued property. Like the concurrency and transaction types, write accepts either
     * its enum constant or a raw String for it.
     */
    private Value<SessionType> sessionType;
    private ModelElementHandle<IStatefulTimeout> statefulTimeout;
    private ModelElementHandle<INamedMethod> timeoutMethod;
    private ModelElementList<ITimer> timers;
    private Value<TransactionType> transactionType;
    
    /**
     * Builds an element nested under a parent. TYPE is not declared in this class, so it comes
     * from a supertype and is passed as the element type to both constructors.
     */
    public SessionBean( final IModelParticle parent, final ModelProperty property, final Resource resource )
    {
        super( TYPE, parent, property, resource );
    }

    /**
     * Builds an element with no parent and no owning property, tied only to the given resource.
     * Every binding that the getters and setters use is obtained from this resource.
     */
    public SessionBean( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Returns the handle, creating it on first call. A null field triggers refresh with force set
     * to true; the forced branch in refreshProperty is the only place that constructs the handle.
     * Without force, that branch leaves a missing handle alone and this getter would return null.
     * Check, build and return all run under one lock, so two threads cannot each build a handle.
     */
    public ModelElementHandle<INamedMethod> getAfterBeginMethod()
    {
        synchronized( root() )
        {
            if( this.afterBeginMethod == null )
            {
                this.refresh( PROP_AFTER_BEGIN_METHOD, true );
            }
        
            return this.afterBeginMethod;
        }
    }

    /**
     * Same lazy pattern for the after-completion handle. Once built the handle is never replaced,
     * so repeated calls return the identical instance.
     */
    public ModelElementHandle<INamedMethod> getAfterCompletionMethod()
    {
        synchronized( root() )
        {
            if( this.afterCompletionMethod == null )
            {
                this.refresh( PROP_AFTER_COMPLETION_METHOD, true );
            }
        
            return this.afterCompletionMethod;
        }
    }

    /**
     * Returns the around-invoke list. It is created and bound to the resource's list binding on
     * the first call; later calls return that same list, whose contents track the resource through
     * refresh.
     */
    public ModelElementList<IAroundInvoke> getAroundInvokes()
    {
        synchronized( root() )
        {
            if( this.aroundInvokes == null )
            {
                this.refresh( PROP_AROUND_INVOKES, true );
            }
        
            return this.aroundInvokes;
        }
    }

    /**
     * Lazily built list of around-timeout children. As with the other lists, the list object
     * outlives individual refreshes, and only its contents change.
     */
    public ModelElementList<IAroundTimeout> getAroundTimeouts()
    {
        synchronized( root() )
        {
            if( this.aroundTimeouts == null )
            {
                this.refresh( PROP_AROUND_TIMEOUTS, true );
            }
        
            return this.aroundTimeouts;
        }
    }

    /**
     * Lazily built list of async method children. The forced refresh on the first call is what
     * attaches it to the resource binding.
     */
    public ModelElementList<IAsyncMethod> getAsyncMethods()
    {
        synchronized( root() )
        {
            if( this.asyncMethods == null )
            {
                this.refresh( PROP_ASYNC_METHODS, true );
            }
        
            return this.asyncMethods;
        }
    }

    /**
     * Handle for the before-completion child, built on first access by a forced refresh and then
     * kept for the life of this element.
     */
    public ModelElementHandle<INamedMethod> getBeforeCompletionMethod()
    {
        synchronized( root() )
        {
            if( this.beforeCompletionMethod == null )
            {
                this.refresh( PROP_BEFORE_COMPLETION_METHOD, true );
            }
        
            return this.beforeCompletionMethod;
        }
    }

    /**
     * First access binds this list to the business-local entries in the resource. Both this list
     * and the business-remote list hold IFullyQualifiedInterface children but use separate
     * properties and bindings.
     */
    public ModelElementList<IFullyQualifiedInterface> getBusinessLocals()
    {
        synchronized( root() )
        {
            if( this.businessLocals == null )
            {
                this.refresh( PROP_BUSINESS_LOCALS, true );
            }
        
            return this.businessLocals;
        }
    }

    /**
     * Counterpart of getBusinessLocals for the remote entries. It is a separate list object with
     * its own binding, created lazily on the first call.
     */
    public ModelElementList<IFullyQualifiedInterface> getBusinessRemotes()
    {
        synchronized( root() )
        {
            if( this.businessRemotes == null )
            {
                this.refresh( PROP_BUSINESS_REMOTES, true );
            }
        
            return this.businessRemotes;
        }
    }

    /**
     * Returns the current Value. The first call forces its creation from the resource text. The
     * result is a snapshot: if a later refresh reads different text it installs a new Value, and
     * this getter must be called again to see it.
     */
    public Value<ConcurrencyManagementType> getConcurrencyManagementType()
    {
        synchronized( root() )
        {
            if( this.concurrencyManagementType == null )
            {
                this.refresh( PROP_CONCURRENCY_MANAGEMENT_TYPE, true );
            }
        
            return this.concurrencyManagementType;
        }
    }

    /**
     * String write path, used the same way by every value setter here. Empty text counts as null,
     * so clearing a field passes null to the binding rather than an empty string. The text is then
     * keyword-decoded and normalized so it matches the form that refreshProperty produces when
     * reading.
     */
    public void setConcurrencyManagementType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // decodeKeywords is the inverse of the encodeKeywords call applied when
            // refreshProperty reads the text. Both sides of the comparison below are therefore in
            // the same form.
            value = PROP_CONCURRENCY_MANAGEMENT_TYPE.decodeKeywords( value );
            value = service( PROP_CONCURRENCY_MANAGEMENT_TYPE, ValueNormalizationService.class ).normalize( value );
            // The forced refresh guarantees the field exists and reflects the resource right now,
            // even if nothing had read this property yet. Otherwise the comparison below could
            // dereference null or compare against out-of-date text.
            this.refresh( PROP_CONCURRENCY_MANAGEMENT_TYPE, true );
            
            // The texts are compared rather than the Value objects. If the resource already holds
            // the same normalized text, both the write and the second refresh are skipped, so
            // setting an unchanged value produces no event.
            if( ! equal( this.concurrencyManagementType.getText( false ), value ) )
            {
                // The new text goes straight to the resource binding. The non-forced refresh that
                // follows rebuilds the Value; because the text now differs from the old one, the
                // new object is kept and listeners are notified.
                this.resource().binding( PROP_CONCURRENCY_MANAGEMENT_TYPE ).write( value );
                this.refresh( PROP_CONCURRENCY_MANAGEMENT_TYPE, false );
            }
        }
    }

    /**
     * Typed overload. The enum constant is turned into its stored text by the property's
     * ValueSerializationService, then handed to the string setter, so both entry points share
     * normalization and change detection. A null argument skips encoding and clears the value.
     */
    public void setConcurrencyManagementType( final ConcurrencyManagementType value )
    {
        setConcurrencyManagementType( value != null ? service( PROP_CONCURRENCY_MANAGEMENT_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazily built list of concurrent method children. It is created only on demand, because a
     * non-forced refresh of a never-read list does nothing.
     */
    public ModelElementList<IConcurrentMethod> getConcurrentMethods()
    {
        synchronized( root() )
        {
            if( this.concurrentMethods == null )
            {
                this.refresh( PROP_CONCURRENT_METHODS, true );
            }
        
            return this.concurrentMethods;
        }
    }

    /**
     * Lazily built list of data source children, bound on first use to the matching binding of the
     * resource.
     */
    public ModelElementList<IDataSource> getDataSources()
    {
        synchronized( root() )
        {
            if( this.dataSources == null )
            {
                this.refresh( PROP_DATA_SOURCES, true );
            }
        
            return this.dataSources;
        }
    }

    /**
     * Handle for the depends-on child, built on first access and never reassigned afterwards.
     */
    public ModelElementHandle<IDependsOn> getDependsOn()
    {
        synchronized( root() )
        {
            if( this.dependsOn == null )
            {
                this.refresh( PROP_DEPENDS_ON, true );
            }
        
            return this.dependsOn;
        }
    }

    /**
     * Returns the description Value, building it on first call from the resource text after
     * keyword encoding and normalization. A refresh that finds different text replaces the object.
     */
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.description == null )
            {
                this.refresh( PROP_DESCRIPTION, true );
            }
        
            return this.description;
        }
    }

    /**
     * Free-text setter that follows the same steps as the concurrency-management setter. Passing
     * either null or an empty string leads to a null write, and only when the stored text is not
     * already null.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Normalization is applied before comparing, so text that normalizes to the stored
            // form counts as unchanged and is not written.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            this.refresh( PROP_DESCRIPTION, true );
            
            // Comparing after the forced refresh means a resource edited elsewhere since the last
            // read is taken into account, not a stale cached Value.
            if( ! equal( this.description.getText( false ), value ) )
            {
                // The binding write comes first and the refresh follows; in the reverse order the
                // refresh would re-read the old text and listeners would see no change.
                this.resource().binding( PROP_DESCRIPTION ).write( value );
                this.refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * Returns the display-name Value, which is built lazily and replaced whenever a refresh reads
     * different text.
     */
    public Value<String> getDisplayName()
    {
        synchronized( root() )
        {
            if( this.displayName == null )
            {
                this.refresh( PROP_DISPLAY_NAME, true );
            }
        
            return this.displayName;
        }
    }

    /**
     * Setter for the display name. Empty text is treated as null, the value is decoded and
     * normalized, and it is written only when it differs from the freshly refreshed stored text.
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
            this.refresh( PROP_DISPLAY_NAME, true );
            
            if( ! equal( this.displayName.getText( false ), value ) )
            {
                this.resource().binding( PROP_DISPLAY_NAME ).write( value );
                this.refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }

    /**
     * Returns the Java type reference for the bean class. Only the name text is held here; the
     * reference value carries both the JavaTypeName and JavaType type arguments.
     */
    public ReferenceValue<JavaTypeName,JavaType> getEjbClass()
    {
        synchronized( root() )
        {
            if( this.ejbClass == null )
            {
                this.refresh( PROP_EJB_CLASS, true );
            }
        
            return this.ejbClass;
        }
    }

    /**
     * String setter for the bean class reference. The text passes through the same decode,
     * normalize, compare and write steps as every other value property, so an unchanged class name
     * causes no write and no event.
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
            this.refresh( PROP_EJB_CLASS, true );
            
            if( ! equal( this.ejbClass.getText( false ), value ) )
            {
                this.resource().binding( PROP_EJB_CLASS ).write( value );
                this.refresh( PROP_EJB_CLASS, false );
            }
        }
    }

    /**
     * Accepts a JavaTypeName, turns it into text through the property's serialization service and
     * delegates to the String setter. A null name clears the reference.
     */
    public void setEjbClass( final JavaTypeName value )
    {
        setEjbClass( value != null ? service( PROP_EJB_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazily built list of EJB local reference children, bound to the resource on the first call.
     */
    public ModelElementList<IEJBLocalRef> getEjbLocalRefs()
    {
        synchronized( root() )
        {
            if( this.ejbLocalRefs == null )
            {
                this.refresh( PROP_EJB_LOCAL_REFS, true );
            }
        
            return this.ejbLocalRefs;
        }
    }

    /**
     * Returns the EJB name Value, creating it from the resource text on first access.
     */
    public Value<String> getEjbName()
    {
        synchronized( root() )
        {
            if( this.ejbName == null )
            {
                this.refresh( PROP_EJB_NAME, true );
            }
        
            return this.ejbName;
        }
    }

    /**
     * Setter for the EJB name with the shared write path. A blank name ("") becomes null before
     * anything is compared or written.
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
            this.refresh( PROP_EJB_NAME, true );
            
            if( ! equal( this.ejbName.getText( false ), value ) )
            {
                this.resource().binding( PROP_EJB_NAME ).write( value );
                this.refresh( PROP_EJB_NAME, false );
            }
        }
    }

    /**
     * Lazily built list of EJB reference children; it is kept separate from the local reference
     * list above.
     */
    public ModelElementList<IEJBRef> getEjbRefs()
    {
        synchronized( root() )
        {
            if( this.ejbRefs == null )
            {
                this.refresh( PROP_EJB_REFS, true );
            }
        
            return this.ejbRefs;
        }
    }

    /**
     * Lazily built list of environment entry children, created by the forced refresh on the first
     * call.
     */
    public ModelElementList<IEnvEntry> getEnvEntries()
    {
        synchronized( root() )
        {
            if( this.envEntries == null )
            {
                this.refresh( PROP_ENV_ENTRIES, true );
            }
        
            return this.envEntries;
        }
    }

    /**
     * Returns the home interface type reference, built lazily and replaced on refresh when its
     * text changes.
     */
    public ReferenceValue<JavaTypeName,JavaType> getHome()
    {
        synchronized( root() )
        {
            if( this.home == null )
            {
                this.refresh( PROP_HOME, true );
            }
        
            return this.home;
        }
    }

    /**
     * String setter for the home reference. The forced refresh before the comparison ensures the
     * field is non-null even on a first-ever call.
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
            this.refresh( PROP_HOME, true );
            
            if( ! equal( this.home.getText( false ), value ) )
            {
                this.resource().binding( PROP_HOME ).write( value );
                this.refresh( PROP_HOME, false );
            }
        }
    }

    /**
     * JavaTypeName overload for the home reference: it encodes the name, then delegates. null
     * passes through as null and so clears the stored value.
     */
    public void setHome( final JavaTypeName value )
    {
        setHome( value != null ? service( PROP_HOME, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Returns the element held by the icon handle rather than the handle. The cast of element() is
     * unchecked, so whatever the handle yields, null included, is passed straight to the caller.
     */
    public IIcon getIcon()
    {
        synchronized( root() )
        {
            if( this.icon == null )
            {
                this.refresh( PROP_ICON, true );
            }
        
            return (IIcon) this.icon.element();
        }
    }

    /**
     * Returns the id Value, created lazily from the resource like every other value field.
     */
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                this.refresh( PROP_ID, true );
            }
        
            return this.id;
        }
    }

    /**
     * Setter for id using the shared path: empty to null, decode, normalize, forced refresh,
     * compare, and write only on a difference.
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
            this.refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                this.resource().binding( PROP_ID ).write( value );
                this.refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Lazily built list of init method children bound to the resource.
     */
    public ModelElementList<IInitMethod> getInitMethods()
    {
        synchronized( root() )
        {
            if( this.initMethods == null )
            {
                this.refresh( PROP_INIT_METHODS, true );
            }
        
            return this.initMethods;
        }
    }

    /**
     * Returns the init-on-startup Value, typed as TrueFalse; the stored text is parsed through the
     * Value, not in this class.
     */
    public Value<TrueFalse> getInitOnStartup()
    {
        synchronized( root() )
        {
            if( this.initOnStartup == null )
            {
                this.refresh( PROP_INIT_ON_STARTUP, true );
            }
        
            return this.initOnStartup;
        }
    }

    /**
     * String form of the init-on-startup setter. It accepts raw text, which is normalized and
     * compared exactly like the typed path.
     */
    public void setInitOnStartup( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_INIT_ON_STARTUP.decodeKeywords( value );
            value = service( PROP_INIT_ON_STARTUP, ValueNormalizationService.class ).normalize( value );
            this.refresh( PROP_INIT_ON_STARTUP, true );
            
            if( ! equal( this.initOnStartup.getText( false ), value ) )
            {
                this.resource().binding( PROP_INIT_ON_STARTUP ).write( value );
                this.refresh( PROP_INIT_ON_STARTUP, false );
            }
        }
    }

    /**
     * Typed overload taking a TrueFalse constant. It is encoded by the property's serialization
     * service before the string setter runs, so both forms of input end up as the same stored
     * text.
     */
    public void setInitOnStartup( final TrueFalse value )
    {
        setInitOnStartup( value != null ? service( PROP_INIT_ON_STARTUP, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Returns the local interface type reference, built on first access.
     */
    public ReferenceValue<JavaTypeName,JavaType> getLocal()
    {
        synchronized( root() )
        {
            if( this.local == null )
            {
                this.refresh( PROP_LOCAL, true );
            }
        
            return this.local;
        }
    }

    /**
     * String setter for the local interface reference, sharing the compare-then-write logic.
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
            this.refresh( PROP_LOCAL, true );
            
            if( ! equal( this.local.getText( false ), value ) )
            {
                this.resource().binding( PROP_LOCAL ).write( value );
                this.refresh( PROP_LOCAL, false );
            }
        }
    }

    /**
     * JavaTypeName overload for the local interface: it encodes, then delegates.
     */
    public void setLocal( final JavaTypeName value )
    {
        setLocal( value != null ? service( PROP_LOCAL, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Handle for the local-bean child, created on first access. Whether it currently holds an
     * element is tracked by the handle, not by this class.
     */
    public ModelElementHandle<IEmpty> getLocalBean()
    {
        synchronized( root() )
        {
            if( this.localBean == null )
            {
                this.refresh( PROP_LOCAL_BEAN, true );
            }
        
            return this.localBean;
        }
    }

    /**
     * Returns the local home type reference, lazily created and replaced on text change.
     */
    public ReferenceValue<JavaTypeName,JavaType> getLocalHome()
    {
        synchronized( root() )
        {
            if( this.localHome == null )
            {
                this.refresh( PROP_LOCAL_HOME, true );
            }
        
            return this.localHome;
        }
    }

    /**
     * String setter for the local home reference; nothing is written when the normalized text
     * already matches.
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
            this.refresh( PROP_LOCAL_HOME, true );
            
            if( ! equal( this.localHome.getText( false ), value ) )
            {
                this.resource().binding( PROP_LOCAL_HOME ).write( value );
                this.refresh( PROP_LOCAL_HOME, false );
            }
        }
    }

    /**
     * JavaTypeName overload for the local home reference; a null name becomes a null string and
     * clears it.
     */
    public void setLocalHome( final JavaTypeName value )
    {
        setLocalHome( value != null ? service( PROP_LOCAL_HOME, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Returns the mapped-name Value, built lazily from the resource.
     */
    public Value<String> getMappedName()
    {
        synchronized( root() )
        {
            if( this.mappedName == null )
            {
                this.refresh( PROP_MAPPED_NAME, true );
            }
        
            return this.mappedName;
        }
    }

    /**
     * Free-text setter for the mapped name with the shared write path.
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
            this.refresh( PROP_MAPPED_NAME, true );
            
            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                this.resource().binding( PROP_MAPPED_NAME ).write( value );
                this.refresh( PROP_MAPPED_NAME, false );
            }
        }
    }

    /**
     * Lazily built list of message destination reference children.
     */
    public ModelElementList<IMessageDestinationRef> getMessageDestinationRefs()
    {
        synchronized( root() )
        {
            if( this.messageDestinationRefs == null )
            {
                this.refresh( PROP_MESSAGE_DESTINATION_REFS, true );
            }
        
            return this.messageDestinationRefs;
        }
    }

    /**
     * Lazily built list of persistence context reference children.
     */
    public ModelElementList<IPersistenceContextRef> getPersistenceContextRefs()
    {
        synchronized( root() )
        {
            if( this.persistenceContextRefs == null )
            {
                this.refresh( PROP_PERSISTENCE_CONTEXT_REFS, true );
            }
        
            return this.persistenceContextRefs;
        }
    }

    /**
     * Lazily built list of persistence unit reference children.
     */
    public ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs()
    {
        synchronized( root() )
        {
            if( this.persistenceUnitRefs == null )
            {
                this.refresh( PROP_PERSISTENCE_UNIT_REFS, true );
            }
        
            return this.persistenceUnitRefs;
        }
    }

    /**
     * Lifecycle callback list for post-activate entries. Four lists here share the
     * ILifecycleCallback child type, and each is a separate property with its own binding.
     */
    public ModelElementList<ILifecycleCallback> getPostActivates()
    {
        synchronized( root() )
        {
            if( this.postActivates == null )
            {
                this.refresh( PROP_POST_ACTIVATES, true );
            }
        
            return this.postActivates;
        }
    }

    /**
     * Post-construct callback list, another of the four ILifecycleCallback lists, built on first
     * use.
     */
    public ModelElementList<ILifecycleCallback> getPostConstructs()
    {
        synchronized( root() )
        {
            if( this.postConstructs == null )
            {
                this.refresh( PROP_POST_CONSTRUCTS, true );
            }
        
            return this.postConstructs;
        }
    }

    /**
     * Pre-destroy callback list, built lazily and bound separately from the other callback lists.
     */
    public ModelElementList<ILifecycleCallback> getPreDestroys()
    {
        synchronized( root() )
        {
            if( this.preDestroys == null )
            {
                this.refresh( PROP_PRE_DESTROYS, true );
            }
        
            return this.preDestroys;
        }
    }

    /**
     * Pre-passivate callback list, the last of the ILifecycleCallback lists, created on first
     * access.
     */
    public ModelElementList<ILifecycleCallback> getPrePassivates()
    {
        synchronized( root() )
        {
            if( this.prePassivates == null )
            {
                this.refresh( PROP_PRE_PASSIVATES, true );
            }
        
            return this.prePassivates;
        }
    }

    /**
     * Returns the remote interface type reference, built on first access.
     */
    public ReferenceValue<JavaTypeName,JavaType> getRemote()
    {
        synchronized( root() )
        {
            if( this.remote == null )
            {
                this.refresh( PROP_REMOTE, true );
            }
        
            return this.remote;
        }
    }

    /**
     * String setter for the remote interface reference with the shared compare-then-write steps.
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
            this.refresh( PROP_REMOTE, true );
            
            if( ! equal( this.remote.getText( false ), value ) )
            {
                this.resource().binding( PROP_REMOTE ).write( value );
                this.refresh( PROP_REMOTE, false );
            }
        }
    }

    /**
     * JavaTypeName overload for the remote interface reference: it encodes through the
     * serialization service, then delegates.
     */
    public void setRemote( final JavaTypeName value )
    {
        setRemote( value != null ? service( PROP_REMOTE, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazily built list of remove method children.
     */
    public ModelElementList<IRemoveMethod> getRemoveMethods()
    {
        synchronized( root() )
        {
            if( this.removeMethods == null )
            {
                this.refresh( PROP_REMOVE_METHODS, true );
            }
        
            return this.removeMethods;
        }
    }

    /**
     * Lazily built list of resource environment reference children.
     */
    public ModelElementList<IResourceEnvRef> getResourceEnvRefs()
    {
        synchronized( root() )
        {
            if( this.resourceEnvRefs == null )
            {
                this.refresh( PROP_RESOURCE_ENV_REFS, true );
            }
        
            return this.resourceEnvRefs;
        }
    }

    /**
     * Lazily built list of resource reference children; it is separate from the environment
     * reference list.
     */
    public ModelElementList<IResourceRef> getResourceRefs()
    {
        synchronized( root() )
        {
            if( this.resourceRefs == null )
            {
                this.refresh( PROP_RESOURCE_REFS, true );
            }
        
            return this.resourceRefs;
        }
    }

    /**
     * Handle for the security identity child, created on first access and then kept.
     */
    public ModelElementHandle<ISecurityIdentity> getSecurityIdentity()
    {
        synchronized( root() )
        {
            if( this.securityIdentity == null )
            {
                this.refresh( PROP_SECURITY_IDENTITY, true );
            }
        
            return this.securityIdentity;
        }
    }

    /**
     * Lazily built list of security role reference children.
     */
    public ModelElementList<ISecurityRoleRef> getSecurityRoleRefs()
    {
        synchronized( root() )
        {
            if( this.securityRoleRefs == null )
            {
                this.refresh( PROP_SECURITY_ROLE_REFS, true );
            }
        
            return this.securityRoleRefs;
        }
    }

    /**
     * Returns the service endpoint type reference, built lazily.
     */
    public ReferenceValue<JavaTypeName,JavaType> getServiceEndpoint()
    {
        synchronized( root() )
        {
            if( this.serviceEndpoint == null )
            {
                this.refresh( PROP_SERVICE_ENDPOINT, true );
            }
        
            return this.serviceEndpoint;
        }
    }

    /**
     * String setter for the service endpoint reference. Empty text clears it, and unchanged text
     * is not written.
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
            value = service( PROP_SERVICE_ENDPOINT, ValueNormalizationService.class ).normalize( value );
            this.refresh( PROP_SERVICE_ENDPOINT, true );
            
            if( ! equal( this.serviceEndpoint.getText( false ), value ) )
            {
                this.resource().binding( PROP_SERVICE_ENDPOINT ).write( value );
                this.refresh( PROP_SERVICE_ENDPOINT, false );
            }
        }
    }

    /**
     * JavaTypeName overload for the service endpoint: it encodes, then delegates to the String
     * form.
     */
    public void setServiceEndpoint( final JavaTypeName value )
    {
        setServiceEndpoint( value != null ? service( PROP_SERVICE_ENDPOINT, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazily built list of service reference children.
     */
    public ModelElementList<IServiceRef> getServiceRefs()
    {
        synchronized( root() )
        {
            if( this.serviceRefs == null )
            {
                this.refresh( PROP_SERVICE_REFS, true );
            }
        
            return this.serviceRefs;
        }
    }

    /**
     * Returns the session type Value. The enum is parsed from the stored text by the Value, so
     * unrecognized text still produces a Value object here.
     */
    public Value<SessionType> getSessionType()
    {
        synchronized( root() )
        {
            if( this.sessionType == null )
            {
                this.refresh( PROP_SESSION_TYPE, true );
            }
        
            return this.sessionType;
        }
    }

    /**
     * String setter for the session type, sharing normalization and change detection with the
     * typed overload below.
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
            value = service( PROP_SESSION_TYPE, ValueNormalizationService.class ).normalize( value );
            this.refresh( PROP_SESSION_TYPE, true );
            
            if( ! equal( this.sessionType.getText( false ), value ) )
            {
                this.resource().binding( PROP_SESSION_TYPE ).write( value );
                this.refresh( PROP_SESSION_TYPE, false );
            }
        }
    }

    /**
     * Typed overload taking a SessionType constant. It is encoded to text first, so write can
     * route either a constant or a String here and both end in the same stored form.
     */
    public void setSessionType( final SessionType value )
    {
        setSessionType( value != null ? service( PROP_SESSION_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Handle for the stateful timeout child, built on first access.
     */
    public ModelElementHandle<IStatefulTimeout> getStatefulTimeout()
    {
        synchronized( root() )
        {
            if( this.statefulTimeout == null )
            {
                this.refresh( PROP_STATEFUL_TIMEOUT, true );
            }
        
            return this.statefulTimeout;
        }
    }

    /**
     * Handle for the timeout method child, created by the forced refresh on the first call and
     * then retained.
     */
    public ModelElementHandle<INamedMethod> getTimeoutMethod()
    {
        synchronized( root() )
        {
            if( this.timeoutMethod == null )
            {
                this.refresh( PROP_TIMEOUT_METHOD, true );
            }
        
            return this.timeoutMethod;
        }
    }

    /**
     * Lazily built list of timer children.
     */
    public ModelElementList<ITimer> getTimers()
    {
        synchronized( root() )
        {
            if( this.timers == null )
            {
                this.refresh( PROP_TIMERS, true );
            }
        
            return this.timers;
        }
    }

    /**
     * Returns the transaction type Value, built lazily and replaced when a refresh reads new text.
     */
    public Value<TransactionType> getTransactionType()
    {
        synchronized( root() )
        {
            if( this.transactionType == null )
            {
                this.refresh( PROP_TRANSACTION_TYPE, true );
            }
        
            return this.transactionType;
        }
    }

    /**
     * String setter for the transaction type with the shared write path.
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
            value = service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ).normalize( value );
            this.refresh( PROP_TRANSACTION_TYPE, true );
            
            if( ! equal( this.transactionType.getText( false ), value ) )
            {
                this.resource().binding( PROP_TRANSACTION_TYPE ).write( value );
                this.refresh( PROP_TRANSACTION_TYPE, false );
            }
        }
    }

    /**
     * Typed overload taking a TransactionType constant. It encodes the constant, then delegates; a
     * null argument clears the value.
     */
    public void setTransactionType( final TransactionType value )
    {
        setTransactionType( value != null ? service( PROP_TRANSACTION_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Re-syncs one property with the resource. force decides only whether a property that was
     * never read gets created; an existing handle or list is always refreshed, and an existing
     * value is always re-read. A property that matches no branch is ignored. All work runs under
     * the root() lock used by the getters and setters.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // refine may return a more specific property object for this element. The branches
            // below compare by identity with ==, so skipping this step would let a matching
            // property fall through untouched.
            property = property.refine( this );

            if( property == PROP_AFTER_BEGIN_METHOD )
            {
                // A handle that was never requested is created only on a forced refresh. A plain
                // refresh does no work for a property nobody has read yet.
                if( this.afterBeginMethod == null )
                {
                    if( force )
                    {
                        this.afterBeginMethod = new ModelElementHandle<INamedMethod>( this, PROP_AFTER_BEGIN_METHOD );
                        // init runs before enablement is computed, so the handle is fully set up
                        // by the time anything inspects it. No notification is sent on creation,
                        // because no caller holds the handle yet.
                        this.afterBeginMethod.init();
                        this.refreshPropertyEnablement( PROP_AFTER_BEGIN_METHOD );
                    }
                }
                else
                {
                    // Enablement is recomputed before the handle refreshes, and the handle's
                    // refresh() result is kept. When refresh() returns false but enablement
                    // changed, listeners are notified here; when it returns true, this branch
                    // sends no second event.
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_AFTER_BEGIN_METHOD );
                    final boolean notified = this.afterBeginMethod.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_AFTER_BEGIN_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_AFTER_COMPLETION_METHOD )
            {
                // Same create-or-refresh logic as the after-begin handle, applied to the
                // after-completion child.
                if( this.afterCompletionMethod == null )
                {
                    if( force )
                    {
                        this.afterCompletionMethod = new ModelElementHandle<INamedMethod>( this, PROP_AFTER_COMPLETION_METHOD );
                        this.afterCompletionMethod.init();
                        this.refreshPropertyEnablement( PROP_AFTER_COMPLETION_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_AFTER_COMPLETION_METHOD );
                    final boolean notified = this.afterCompletionMethod.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_AFTER_COMPLETION_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_AROUND_INVOKES )
            {
                // List branch. On a forced first refresh the list is created and bound to this
                // property's ListBindingImpl from the resource. Afterwards only its contents are
                // refreshed, so the list object handed out earlier stays valid.
                if( this.aroundInvokes == null )
                {
                    if( force )
                    {
                        this.aroundInvokes = new ModelElementList<IAroundInvoke>( this, PROP_AROUND_INVOKES );
                        // The binding is looked up from the resource at creation time and handed
                        // to init. This property does not fetch it again on later refreshes, which
                        // reuse the list.
                        final ListBindingImpl binding = resource().binding( PROP_AROUND_INVOKES );
                        this.aroundInvokes.init( binding );
                        this.refreshPropertyEnablement( PROP_AROUND_INVOKES );
                    }
                }
                else
                {
                    // As with handles, enablement is recalculated first, and the list's own
                    // refresh() result decides whether a separate enablement event is still
                    // needed. At most one event results from this branch.
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_AROUND_INVOKES );
                    final boolean notified = this.aroundInvokes.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_AROUND_INVOKES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_AROUND_TIMEOUTS )
            {
                // Around-timeout list: create on forced first refresh, otherwise refresh in place
                // and notify only for an enablement change the list itself did not report.
                if( this.aroundTimeouts == null )
                {
                    if( force )
                    {
                        this.aroundTimeouts = new ModelElementList<IAroundTimeout>( this, PROP_AROUND_TIMEOUTS );
                        final ListBindingImpl binding = resource().binding( PROP_AROUND_TIMEOUTS );
                        this.aroundTimeouts.init( binding );
                        this.refreshPropertyEnablement( PROP_AROUND_TIMEOUTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_AROUND_TIMEOUTS );
                    final boolean notified = this.aroundTimeouts.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_AROUND_TIMEOUTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ASYNC_METHODS )
            {
                // Async method list, handled the same way as the around-invoke list.
                if( this.asyncMethods == null )
                {
                    if( force )
                    {
                        this.asyncMethods = new ModelElementList<IAsyncMethod>( this, PROP_ASYNC_METHODS );
                        final ListBindingImpl binding = resource().binding( PROP_ASYNC_METHODS );
                        this.asyncMethods.init( binding );
                        this.refreshPropertyEnablement( PROP_ASYNC_METHODS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ASYNC_METHODS );
                    final boolean notified = this.asyncMethods.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_ASYNC_METHODS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_BEFORE_COMPLETION_METHOD )
            {
                // Before-completion handle, refreshed with the same single-notification rule as
                // the other handles.
                if( this.beforeCompletionMethod == null )
                {
                    if( force )
                    {
                        this.beforeCompletionMethod = new ModelElementHandle<INamedMethod>( this, PROP_BEFORE_COMPLETION_METHOD );
                        this.beforeCompletionMethod.init();
                        this.refreshPropertyEnablement( PROP_BEFORE_COMPLETION_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_BEFORE_COMPLETION_METHOD );
                    final boolean notified = this.beforeCompletionMethod.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_BEFORE_COMPLETION_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_BUSINESS_LOCALS )
            {
                // Business-local list: it is bound on creation to the resource binding for this
                // property only, never to the business-remote binding.
                if( this.businessLocals == null )
                {
                    if( force )
                    {
                        this.businessLocals = new ModelElementList<IFullyQualifiedInterface>( this, PROP_BUSINESS_LOCALS );
                        final ListBindingImpl binding = resource().binding( PROP_BUSINESS_LOCALS );
                        this.businessLocals.init( binding );
                        this.refreshPropertyEnablement( PROP_BUSINESS_LOCALS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_BUSINESS_LOCALS );
                    final boolean notified = this.businessLocals.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_BUSINESS_LOCALS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_BUSINESS_REMOTES )
            {
                // Business-remote list: it gets its own binding and is refreshed in place after
                // creation.
                if( this.businessRemotes == null )
                {
                    if( force )
                    {
                        this.businessRemotes = new ModelElementList<IFullyQualifiedInterface>( this, PROP_BUSINESS_REMOTES );
                        final ListBindingImpl binding = resource().binding( PROP_BUSINESS_REMOTES );
                        this.businessRemotes.init( binding );
                        this.refreshPropertyEnablement( PROP_BUSINESS_REMOTES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_BUSINESS_REMOTES );
                    final boolean notified = this.businessRemotes.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_BUSINESS_REMOTES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CONCURRENCY_MANAGEMENT_TYPE )
            {
                // Value branch. Unlike lists and handles, an existing value is rebuilt from
                // scratch on every refresh: the resource text is read, keyword-encoded,
                // normalized, wrapped in a new Value and initialized. Whether this counts as a
                // change is decided by the equality check below.
                if( this.concurrencyManagementType != null || force )
                {
                    final Value<ConcurrencyManagementType> oldValue = this.concurrencyManagementType;
                    // The raw text comes from the binding on each refresh, so edits made directly
                    // in the resource are picked up even though they did not go through the
                    // setter.
                    final String val = this.resource().binding( PROP_CONCURRENCY_MANAGEMENT_TYPE ).read();
                    this.concurrencyManagementType
                        = new Value<ConcurrencyManagementType>
                        (
                            this, PROP_CONCURRENCY_MANAGEMENT_TYPE,
                            service( PROP_CONCURRENCY_MANAGEMENT_TYPE, ValueNormalizationService.class ).normalize(PROP_CONCURRENCY_MANAGEMENT_TYPE.encodeKeywords(val))
                        );
                    // init is called before the equality test, so the comparison works on a fully
                    // set up Value.
                    this.concurrencyManagementType.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_CONCURRENCY_MANAGEMENT_TYPE );
                    
                    // A null oldValue means this is a forced first creation. The new Value is kept
                    // and no event fires, because no caller can hold an earlier value to compare
                    // with.
                    if( oldValue != null )
                    {
                        // Example: if the resource still holds the same text as before, the new
                        // Value equals the old one and the old object is put back. Identity then
                        // matches, and only an enablement change can produce an event. If the text
                        // changed, the new object stays and listeners are told.
                        if( this.concurrencyManagementType.equals( oldValue ) )
                        {
                            this.concurrencyManagementType = oldValue;
                        }
                        
                        // The identity test stands for "content changed", because the old object
                        // was restored whenever the two were equal.
                        if( this.concurrencyManagementType != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_CONCURRENCY_MANAGEMENT_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONCURRENT_METHODS )
            {
                // Concurrent method list, using the same create-or-refresh logic as the other
                // lists.
                if( this.concurrentMethods == null )
                {
                    if( force )
                    {
                        this.concurrentMethods = new ModelElementList<IConcurrentMethod>( this, PROP_CONCURRENT_METHODS );
                        final ListBindingImpl binding = resource().binding( PROP_CONCURRENT_METHODS );
                        this.concurrentMethods.init( binding );
                        this.refreshPropertyEnablement( PROP_CONCURRENT_METHODS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_CONCURRENT_METHODS );
                    final boolean notified = this.concurrentMethods.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_CONCURRENT_METHODS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DATA_SOURCES )
            {
                // Data source list: bound on forced creation, refreshed in place afterwards.
                if( this.dataSources == null )
                {
                    if( force )
                    {
                        this.dataSources = new ModelElementList<IDataSource>( this, PROP_DATA_SOURCES );
                        final ListBindingImpl binding = resource().binding( PROP_DATA_SOURCES );
                        this.dataSources.init( binding );
                        this.refreshPropertyEnablement( PROP_DATA_SOURCES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DATA_SOURCES );
                    final boolean notified = this.dataSources.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_DATA_SOURCES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DEPENDS_ON )
            {
                // Depends-on handle, refreshed with a single notification at most.
                if( this.dependsOn == null )
                {
                    if( force )
                    {
                        this.dependsOn = new ModelElementHandle<IDependsOn>( this, PROP_DEPENDS_ON );
                        this.dependsOn.init();
                        this.refreshPropertyEnablement( PROP_DEPENDS_ON );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DEPENDS_ON );
                    final boolean notified = this.dependsOn.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_DEPENDS_ON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Description value: it is rebuilt from the resource text on each refresh, and the
                // old object is kept when the two are equal.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = this.resource().binding( PROP_DESCRIPTION ).read();
                    this.description
                        = new Value<String>
                        (
                            this, PROP_DESCRIPTION,
                            service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize(PROP_DESCRIPTION.encodeKeywords(val))
                        );
                    // init must run on the fresh object before equals and enablement are
                    // evaluated, as in every value branch.
                    this.description.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                // Display name value, rebuilt and compared the same way; the first creation sends
                // no event.
                if( this.displayName != null || force )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = this.resource().binding( PROP_DISPLAY_NAME ).read();
                    this.displayName
                        = new Value<String>
                        (
                            this, PROP_DISPLAY_NAME,
                            service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize(PROP_DISPLAY_NAME.encodeKeywords(val))
                        );
                    this.displayName.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DISPLAY_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.displayName.equals( oldValue ) )
                        {
                            this.displayName = oldValue;
                        }
                        
                        if( this.displayName != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_CLASS )
            {
                // Bean class reference: a ReferenceValue is rebuilt, but the equality and
                // notification rules are those of the plain values.
                if( this.ejbClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
                    final String val = this.resource().binding( PROP_EJB_CLASS ).read();
                    this.ejbClass
                        = new ReferenceValue<JavaTypeName,JavaType>
                        (
                            this, PROP_EJB_CLASS,
                            service( PROP_EJB_CLASS, ValueNormalizationService.class ).normalize(PROP_EJB_CLASS.encodeKeywords(val))
                        );
                    this.ejbClass.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_EJB_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbClass.equals( oldValue ) )
                        {
                            this.ejbClass = oldValue;
                        }
                        
                        if( this.ejbClass != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_EJB_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_LOCAL_REFS )
            {
                // EJB local reference list, handled like the other lists.
                if( this.ejbLocalRefs == null )
                {
                    if( force )
                    {
                        this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>( this, PROP_EJB_LOCAL_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_LOCAL_REFS );
                        this.ejbLocalRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    final boolean notified = this.ejbLocalRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_EJB_NAME )
            {
                // EJB name value: it is re-read from the binding every time, whether or not the
                // refresh was forced, once the field exists.
                if( this.ejbName != null || force )
                {
                    final Value<String> oldValue = this.ejbName;
                    final String val = this.resource().binding( PROP_EJB_NAME ).read();
                    this.ejbName
                        = new Value<String>
                        (
                            this, PROP_EJB_NAME,
                            service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize(PROP_EJB_NAME.encodeKeywords(val))
                        );
                    this.ejbName.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_EJB_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbName.equals( oldValue ) )
                        {
                            this.ejbName = oldValue;
                        }
                        
                        if( this.ejbName != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_EJB_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_REFS )
            {
                // EJB reference list, created on a forced refresh and refreshed in place
                // afterwards.
                if( this.ejbRefs == null )
                {
                    if( force )
                    {
                        this.ejbRefs = new ModelElementList<IEJBRef>( this, PROP_EJB_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_REFS );
                        this.ejbRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_EJB_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_EJB_REFS );
                    final boolean notified = this.ejbRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ENV_ENTRIES )
            {
                // Environment entry list, with the same create-or-refresh rule.
                if( this.envEntries == null )
                {
                    if( force )
                    {
                        this.envEntries = new ModelElementList<IEnvEntry>( this, PROP_ENV_ENTRIES );
                        final ListBindingImpl binding = resource().binding( PROP_ENV_ENTRIES );
                        this.envEntries.init( binding );
                        this.refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    final boolean notified = this.envEntries.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HOME )
            {
                // Home reference value: the ReferenceValue is rebuilt, and the previous object is
                // reused when unchanged.
                if( this.home != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                    final String val = this.resource().binding( PROP_HOME ).read();
                    this.home
                        = new ReferenceValue<JavaTypeName,JavaType>
                        (
                            this, PROP_HOME,
                            service( PROP_HOME, ValueNormalizationService.class ).normalize(PROP_HOME.encodeKeywords(val))
                        );
                    this.home.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_HOME );
                    
                    if( oldValue != null )
                    {
                        if( this.home.equals( oldValue ) )
                        {
                            this.home = oldValue;
                        }
                        
                        if( this.home != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_HOME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ICON )
            {
                // Icon handle. getIcon and read only ever expose its element, but the handle
                // itself is refreshed and notified like any other.
                if( this.icon == null )
                {
                    if( force )
                    {
                        this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );
                        this.icon.init();
                        this.refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ICON );
                    final boolean notified = this.icon.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id value, rebuilt from the resource text and compared with the previous object
                // to decide whether to notify.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = this.resource().binding( PROP_ID ).read();
                    this.id
                        = new Value<String>
                        (
                            this, PROP_ID,
                            service( PROP_ID, ValueNormalizationService.class ).normalize(PROP_ID.encodeKeywords(val))
                        );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INIT_METHODS )
            {
                // Init method list, with the same create-or-refresh rule.
                if( this.initMethods == null )
                {
                    if( force )
                    {
                        this.initMethods = new ModelElementList<IInitMethod>( this, PROP_INIT_METHODS );
                        final ListBindingImpl binding = resource().binding( PROP_INIT_METHODS );
                        this.initMethods.init( binding );
                        this.refreshPropertyEnablement( PROP_INIT_METHODS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_INIT_METHODS );
                    final boolean notified = this.initMethods.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_INIT_METHODS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_INIT_ON_STARTUP )
            {
                // Init-on-startup value: the stored text is encoded and normalized before becoming
                // a TrueFalse Value. The old object is kept when the text is unchanged.
                if( this.initOnStartup != null || force )
                {
                    final Value<TrueFalse> oldValue = this.initOnStartup;
                    final String val = this.resource().binding( PROP_INIT_ON_STARTUP ).read();
                    this.initOnStartup
                        = new Value<TrueFalse>
                        (
                            this, PROP_INIT_ON_STARTUP,
                            service( PROP_INIT_ON_STARTUP, ValueNormalizationService.class ).normalize(PROP_INIT_ON_STARTUP.encodeKeywords(val))
                        );
                    this.initOnStartup.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_INIT_ON_STARTUP );
                    
                    if( oldValue != null )
                    {
                        if( this.initOnStartup.equals( oldValue ) )
                        {
                            this.initOnStartup = oldValue;
                        }
                        
                        if( this.initOnStartup != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_INIT_ON_STARTUP, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCAL )
            {
                // Local interface reference value, rebuilt and compared like the other type
                // references.
                if( this.local != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.local;
                    final String val = this.resource().binding( PROP_LOCAL ).read();
                    this.local
                        = new ReferenceValue<JavaTypeName,JavaType>
                        (
                            this, PROP_LOCAL,
                            service( PROP_LOCAL, ValueNormalizationService.class ).normalize(PROP_LOCAL.encodeKeywords(val))
                        );
                    this.local.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LOCAL );
                    
                    if( oldValue != null )
                    {
                        if( this.local.equals( oldValue ) )
                        {
                            this.local = oldValue;
                        }
                        
                        if( this.local != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_LOCAL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCAL_BEAN )
            {
                // Local-bean handle: it is created only on a forced refresh and then refreshed in
                // place.
                if( this.localBean == null )
                {
                    if( force )
                    {
                        this.localBean = new ModelElementHandle<IEmpty>( this, PROP_LOCAL_BEAN );
                        this.localBean.init();
                        this.refreshPropertyEnablement( PROP_LOCAL_BEAN );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LOCAL_BEAN );
                    final boolean notified = this.localBean.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_LOCAL_BEAN, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_LOCAL_HOME )
            {
                // Local home reference value, following the same rebuild-and-compare rule.
                if( this.localHome != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.localHome;
                    final String val = this.resource().binding( PROP_LOCAL_HOME ).read();
                    this.localHome
                        = new ReferenceValue<JavaTypeName,JavaType>
                        (
                            this, PROP_LOCAL_HOME,
                            service( PROP_LOCAL_HOME, ValueNormalizationService.class ).normalize(PROP_LOCAL_HOME.encodeKeywords(val))
                        );
                    this.localHome.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LOCAL_HOME );
                    
                    if( oldValue != null )
                    {
                        if( this.localHome.equals( oldValue ) )
                        {
                            this.localHome = oldValue;
                        }
                        
                        if( this.localHome != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_LOCAL_HOME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MAPPED_NAME )
            {
                // Mapped name value, rebuilt from the binding text on each refresh once it exists.
                if( this.mappedName != null || force )
                {
                    final Value<String> oldValue = this.mappedName;
                    final String val = this.resource().binding( PROP_MAPPED_NAME ).read();
                    this.mappedName
                        = new Value<String>
                        (
                            this, PROP_MAPPED_NAME,
                            service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize(PROP_MAPPED_NAME.encodeKeywords(val))
                        );
                    this.mappedName.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_MAPPED_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.mappedName.equals( oldValue ) )
                        {
                            this.mappedName = oldValue;
                        }
                        
                        if( this.mappedName != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_MAPPED_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MESSAGE_DESTINATION_REFS )
            {
                // Message destination reference list, created on first forced refresh.
                if( this.messageDestinationRefs == null )
                {
                    if( force )
                    {
                        this.messageDestinationRefs = new ModelElementList<IMessageDestinationRef>( this, PROP_MESSAGE_DESTINATION_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_MESSAGE_DESTINATION_REFS );
                        this.messageDestinationRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    final boolean notified = this.messageDestinationRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_CONTEXT_REFS )
            {
                // Persistence context reference list, with the same create-or-refresh rule.
                if( this.persistenceContextRefs == null )
                {
                    if( force )
                    {
                        this.persistenceContextRefs = new ModelElementList<IPersistenceContextRef>( this, PROP_PERSISTENCE_CONTEXT_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_PERSISTENCE_CONTEXT_REFS );
                        this.persistenceContextRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    final boolean notified = this.persistenceContextRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_PERSISTENCE_CONTEXT_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PERSISTENCE_UNIT_REFS )
            {
                // Persistence unit reference list, with the same create-or-refresh rule.
                if( this.persistenceUnitRefs == null )
                {
                    if( force )
                    {
                        this.persistenceUnitRefs = new ModelElementList<IPersistenceUnitRef>( this, PROP_PERSISTENCE_UNIT_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_PERSISTENCE_UNIT_REFS );
                        this.persistenceUnitRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    final boolean notified = this.persistenceUnitRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_PERSISTENCE_UNIT_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_POST_ACTIVATES )
            {
                // Post-activate callback list. It shares the child type with three other lists but
                // is refreshed independently, through its own property.
                if( this.postActivates == null )
                {
                    if( force )
                    {
                        this.postActivates = new ModelElementList<ILifecycleCallback>( this, PROP_POST_ACTIVATES );
                        final ListBindingImpl binding = resource().binding( PROP_POST_ACTIVATES );
                        this.postActivates.init( binding );
                        this.refreshPropertyEnablement( PROP_POST_ACTIVATES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_POST_ACTIVATES );
                    final boolean notified = this.postActivates.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_POST_ACTIVATES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_POST_CONSTRUCTS )
            {
                // Post-construct callback list, refreshed independently of the other callback
                // lists.
                if( this.postConstructs == null )
                {
                    if( force )
                    {
                        this.postConstructs = new ModelElementList<ILifecycleCallback>( this, PROP_POST_CONSTRUCTS );
                        final ListBindingImpl binding = resource().binding( PROP_POST_CONSTRUCTS );
                        this.postConstructs.init( binding );
                        this.refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    final boolean notified = this.postConstructs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_POST_CONSTRUCTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PRE_DESTROYS )
            {
                // Pre-destroy callback list, with the same logic as the other lists.
                if( this.preDestroys == null )
                {
                    if( force )
                    {
                        this.preDestroys = new ModelElementList<ILifecycleCallback>( this, PROP_PRE_DESTROYS );
                        final ListBindingImpl binding = resource().binding( PROP_PRE_DESTROYS );
                        this.preDestroys.init( binding );
                        this.refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    final boolean notified = this.preDestroys.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_PRE_DESTROYS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PRE_PASSIVATES )
            {
                // Pre-passivate callback list, with the same logic as the other lists.
                if( this.prePassivates == null )
                {
                    if( force )
                    {
                        this.prePassivates = new ModelElementList<ILifecycleCallback>( this, PROP_PRE_PASSIVATES );
                        final ListBindingImpl binding = resource().binding( PROP_PRE_PASSIVATES );
                        this.prePassivates.init( binding );
                        this.refreshPropertyEnablement( PROP_PRE_PASSIVATES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_PRE_PASSIVATES );
                    final boolean notified = this.prePassivates.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_PRE_PASSIVATES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_REMOTE )
            {
                // Remote interface reference value, rebuilt and compared with its previous object.
                if( this.remote != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                    final String val = this.resource().binding( PROP_REMOTE ).read();
                    this.remote
                        = new ReferenceValue<JavaTypeName,JavaType>
                        (
                            this, PROP_REMOTE,
                            service( PROP_REMOTE, ValueNormalizationService.class ).normalize(PROP_REMOTE.encodeKeywords(val))
                        );
                    this.remote.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_REMOTE );
                    
                    if( oldValue != null )
                    {
                        if( this.remote.equals( oldValue ) )
                        {
                            this.remote = oldValue;
                        }
                        
                        if( this.remote != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_REMOTE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_REMOVE_METHODS )
            {
                // Remove method list, created on a forced refresh and refreshed in place
                // afterwards.
                if( this.removeMethods == null )
                {
                    if( force )
                    {
                        this.removeMethods = new ModelElementList<IRemoveMethod>( this, PROP_REMOVE_METHODS );
                        final ListBindingImpl binding = resource().binding( PROP_REMOVE_METHODS );
                        this.removeMethods.init( binding );
                        this.refreshPropertyEnablement( PROP_REMOVE_METHODS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_REMOVE_METHODS );
                    final boolean notified = this.removeMethods.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_REMOVE_METHODS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_ENV_REFS )
            {
                // Resource environment reference list, with the same create-or-refresh rule.
                if( this.resourceEnvRefs == null )
                {
                    if( force )
                    {
                        this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>( this, PROP_RESOURCE_ENV_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ENV_REFS );
                        this.resourceEnvRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    final boolean notified = this.resourceEnvRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_REFS )
            {
                // Resource reference list, with the same create-or-refresh rule.
                if( this.resourceRefs == null )
                {
                    if( force )
                    {
                        this.resourceRefs = new ModelElementList<IResourceRef>( this, PROP_RESOURCE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_REFS );
                        this.resourceRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    final boolean notified = this.resourceRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_IDENTITY )
            {
                // Security identity handle, refreshed with at most one notification.
                if( this.securityIdentity == null )
                {
                    if( force )
                    {
                        this.securityIdentity = new ModelElementHandle<ISecurityIdentity>( this, PROP_SECURITY_IDENTITY );
                        this.securityIdentity.init();
                        this.refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
                    final boolean notified = this.securityIdentity.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SECURITY_IDENTITY, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_ROLE_REFS )
            {
                // Security role reference list, with the same create-or-refresh rule.
                if( this.securityRoleRefs == null )
                {
                    if( force )
                    {
                        this.securityRoleRefs = new ModelElementList<ISecurityRoleRef>( this, PROP_SECURITY_ROLE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_SECURITY_ROLE_REFS );
                        this.securityRoleRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
                    final boolean notified = this.securityRoleRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SECURITY_ROLE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SERVICE_ENDPOINT )
            {
                // Service endpoint reference value, rebuilt on each refresh once it exists.
                if( this.serviceEndpoint != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.serviceEndpoint;
                    final String val = this.resource().binding( PROP_SERVICE_ENDPOINT ).read();
                    this.serviceEndpoint
                        = new ReferenceValue<JavaTypeName,JavaType>
                        (
                            this, PROP_SERVICE_ENDPOINT,
                            service( PROP_SERVICE_ENDPOINT, ValueNormalizationService.class ).normalize(PROP_SERVICE_ENDPOINT.encodeKeywords(val))
                        );
                    this.serviceEndpoint.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SERVICE_ENDPOINT );
                    
                    if( oldValue != null )
                    {
                        if( this.serviceEndpoint.equals( oldValue ) )
                        {
                            this.serviceEndpoint = oldValue;
                        }
                        
                        if( this.serviceEndpoint != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_SERVICE_ENDPOINT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SERVICE_REFS )
            {
                // Service reference list, with the same create-or-refresh rule.
                if( this.serviceRefs == null )
                {
                    if( force )
                    {
                        this.serviceRefs = new ModelElementList<IServiceRef>( this, PROP_SERVICE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_SERVICE_REFS );
                        this.serviceRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_SERVICE_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SERVICE_REFS );
                    final boolean notified = this.serviceRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SERVICE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SESSION_TYPE )
            {
                // Session type value: the text is re-read and re-wrapped on each refresh, and
                // listeners hear only about real text or enablement changes.
                if( this.sessionType != null || force )
                {
                    final Value<SessionType> oldValue = this.sessionType;
                    final String val = this.resource().binding( PROP_SESSION_TYPE ).read();
                    this.sessionType
                        = new Value<SessionType>
                        (
                            this, PROP_SESSION_TYPE,
                            service( PROP_SESSION_TYPE, ValueNormalizationService.class ).normalize(PROP_SESSION_TYPE.encodeKeywords(val))
                        );
                    this.sessionType.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SESSION_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.sessionType.equals( oldValue ) )
                        {
                            this.sessionType = oldValue;
                        }
                        
                        if( this.sessionType != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_SESSION_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_STATEFUL_TIMEOUT )
            {
                // Stateful timeout handle, with the same single-notification rule.
                if( this.statefulTimeout == null )
                {
                    if( force )
                    {
                        this.statefulTimeout = new ModelElementHandle<IStatefulTimeout>( this, PROP_STATEFUL_TIMEOUT );
                        this.statefulTimeout.init();
                        this.refreshPropertyEnablement( PROP_STATEFUL_TIMEOUT );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_STATEFUL_TIMEOUT );
                    final boolean notified = this.statefulTimeout.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_STATEFUL_TIMEOUT, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_TIMEOUT_METHOD )
            {
                // Timeout method handle, with the same single-notification rule.
                if( this.timeoutMethod == null )
                {
                    if( force )
                    {
                        this.timeoutMethod = new ModelElementHandle<INamedMethod>( this, PROP_TIMEOUT_METHOD );
                        this.timeoutMethod.init();
                        this.refreshPropertyEnablement( PROP_TIMEOUT_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_TIMEOUT_METHOD );
                    final boolean notified = this.timeoutMethod.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_TIMEOUT_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_TIMERS )
            {
                // Timer list, created on a forced refresh and refreshed in place afterwards.
                if( this.timers == null )
                {
                    if( force )
                    {
                        this.timers = new ModelElementList<ITimer>( this, PROP_TIMERS );
                        final ListBindingImpl binding = resource().binding( PROP_TIMERS );
                        this.timers.init( binding );
                        this.refreshPropertyEnablement( PROP_TIMERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_TIMERS );
                    final boolean notified = this.timers.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_TIMERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_TRANSACTION_TYPE )
            {
                // Transaction type value, the last value branch; it follows the same rebuild,
                // restore-if-equal and notify rules.
                if( this.transactionType != null || force )
                {
                    final Value<TransactionType> oldValue = this.transactionType;
                    final String val = this.resource().binding( PROP_TRANSACTION_TYPE ).read();
                    this.transactionType
                        = new Value<TransactionType>
                        (
                            this, PROP_TRANSACTION_TYPE,
                            service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ).normalize(PROP_TRANSACTION_TYPE.encodeKeywords(val))
                        );
                    this.transactionType.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_TRANSACTION_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.transactionType.equals( oldValue ) )
                        {
                            this.transactionType = oldValue;
                        }
                        
                        if( this.transactionType != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_TRANSACTION_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic read keyed by property. After refine, each known property is served by its own
     * getter, so this path performs the same lazy creation and takes the same lock. Properties not
     * handled here go to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );

        if( property == PROP_AFTER_BEGIN_METHOD )
        {
            return getAfterBeginMethod();
        }
        else if( property == PROP_AFTER_COMPLETION_METHOD )
        {
            return getAfterCompletionMethod();
        }
        else if( property == PROP_AROUND_INVOKES )
        {
            return getAroundInvokes();
        }
        else if( property == PROP_AROUND_TIMEOUTS )
        {
            return getAroundTimeouts();
        }
        else if( property == PROP_ASYNC_METHODS )
        {
            return getAsyncMethods();
        }
        else if( property == PROP_BEFORE_COMPLETION_METHOD )
        {
            return getBeforeCompletionMethod();
        }
        else if( property == PROP_BUSINESS_LOCALS )
        {
            return getBusinessLocals();
        }
        else if( property == PROP_BUSINESS_REMOTES )
        {
            return getBusinessRemotes();
        }
        else if( property == PROP_CONCURRENCY_MANAGEMENT_TYPE )
        {
            return getConcurrencyManagementType();
        }
        else if( property == PROP_CONCURRENT_METHODS )
        {
            return getConcurrentMethods();
        }
        else if( property == PROP_DATA_SOURCES )
        {
            return getDataSources();
        }
        else if( property == PROP_DEPENDS_ON )
        {
            return getDependsOn();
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
            // This branch returns the icon element, not its handle, matching getIcon. It is the
            // only handle property read this way.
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
        else if( property == PROP_INIT_ON_STARTUP )
        {
            return getInitOnStartup();
        }
        else if( property == PROP_LOCAL )
        {
            return getLocal();
        }
        else if( property == PROP_LOCAL_BEAN )
        {
            return getLocalBean();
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
        else if( property == PROP_STATEFUL_TIMEOUT )
        {
            return getStatefulTimeout();
        }
        else if( property == PROP_TIMEOUT_METHOD )
        {
            return getTimeoutMethod();
        }
        else if( property == PROP_TIMERS )
        {
            return getTimers();
        }
        else if( property == PROP_TRANSACTION_TYPE )
        {
            return getTransactionType();
        }
        else
        {
            // Any property not declared by this class, or one that refine maps elsewhere, falls
            // back to ModelElement's own read.
            return super.read( property );
        }
    }

    /**
     * Generic write for value properties only; lists and handles cannot arrive here, because the
     * parameter is a ValueProperty. Each branch hands the value to the matching setter, so change
     * detection and notification behave exactly as with direct setter calls.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // The cast assumes refine returns a ValueProperty when given one. The identity comparisons
        // below depend on the refined object.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONCURRENCY_MANAGEMENT_TYPE )
        {
            // Any non-String goes to the typed setter, null included. For null, the instanceof
            // test fails, the cast of null succeeds, and the typed setter turns it into a null
            // string, which clears the value. A value of any other unexpected type fails with
            // ClassCastException at the cast.
            if( ! ( value instanceof String ) )
            {
                this.setConcurrencyManagementType( (ConcurrencyManagementType) value );
            }
            else
            {
                this.setConcurrencyManagementType( (String) value );
            }
        }
        else if( property == PROP_DESCRIPTION )
        {
            // Free-text properties have only a String setter, so the value is cast directly. Null
            // casts safely and clears the field; a non-String value throws ClassCastException.
            this.setDescription( (String) value );
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            this.setDisplayName( (String) value );
        }
        else if( property == PROP_EJB_CLASS )
        {
            // Type reference properties accept either a JavaTypeName or its text. Both routes end
            // in the same normalized string before the comparison.
            if( ! ( value instanceof String ) )
            {
                this.setEjbClass( (JavaTypeName) value );
            }
            else
            {
                this.setEjbClass( (String) value );
            }
        }
        else if( property == PROP_EJB_NAME )
        {
            // Only a String setter exists for the EJB name, so the cast is direct.
            this.setEjbName( (String) value );
        }
        else if( property == PROP_HOME )
        {
            if( ! ( value instanceof String ) )
            {
                this.setHome( (JavaTypeName) value );
            }
            else
            {
                this.setHome( (String) value );
            }
        }
        else if( property == PROP_ID )
        {
            this.setId( (String) value );
        }
        else if( property == PROP_INIT_ON_STARTUP )
        {
            // TrueFalse properties accept the enum constant or raw text. Null goes down the typed
            // branch and ends as a null write.
            if( ! ( value instanceof String ) )
            {
                this.setInitOnStartup( (TrueFalse) value );
            }
            else
            {
                this.setInitOnStartup( (String) value );
            }
        }
        else if( property == PROP_LOCAL )
        {
            if( ! ( value instanceof String ) )
            {
                this.setLocal( (JavaTypeName) value );
            }
            else
            {
                this.setLocal( (String) value );
            }
        }
        else if( property == PROP_LOCAL_HOME )
        {
            if( ! ( value instanceof String ) )
            {
                this.setLocalHome( (JavaTypeName) value );
            }
            else
            {
                this.setLocalHome( (String) value );
            }
        }
        else if( property == PROP_MAPPED_NAME )
        {
            this.setMappedName( (String) value );
        }
        else if( property == PROP_REMOTE )
        {
            if( ! ( value instanceof String ) )
            {
                this.setRemote( (JavaTypeName) value );
            }
            else
            {
                this.setRemote( (String) value );
            }
        }
        else if( property == PROP_SERVICE_ENDPOINT )
        {
            if( ! ( value instanceof String ) )
            {
                this.setServiceEndpoint( (JavaTypeName) value );
            }
            else
            {
                this.setServiceEndpoint( (String) value );
            }
        }
        else if( property == PROP_SESSION_TYPE )
        {
            // SessionType constant or raw text, dispatched the same way as the other enum
            // properties.
            if( ! ( value instanceof String ) )
            {
                this.setSessionType( (SessionType) value );
            }
            else
            {
                this.setSessionType( (String) value );
            }
        }
        else if( property == PROP_TRANSACTION_TYPE )
        {
            if( ! ( value instanceof String ) )
            {
                this.setTransactionType( (TransactionType) value );
            }
            else
            {
                this.setTransactionType( (String) value );
            }
        }
        else
        {
            // Value properties not handled above, for example ones that refine maps to a different
            // object, are passed to ModelElement's write unchanged.
            super.write( property, value );
        }
    }

}

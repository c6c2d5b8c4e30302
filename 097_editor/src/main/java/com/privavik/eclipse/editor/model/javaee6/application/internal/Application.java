/*
 * Backs an application element whose data lives in a Resource, keeping one lazily built cache
 * field per property. Each getter locks on root() and, if its field is still null, calls refresh
 * with force set; that reaches refreshProperty, which builds a Value, a ModelElementList or a
 * ModelElementHandle from the resource binding. Each setter turns empty text into null, decodes
 * keywords and normalizes, forces a refresh, writes to the binding only when the text differs,
 * then refreshes again without force so listeners hear of the change. The generic read and write
 * methods dispatch on the refined property to these typed accessors and hand anything else to the
 * superclass.
 */
package com.privavik.eclipse.editor.model.javaee6.application.internal;

import com.privavik.eclipse.editor.model.common.GenericBooleanType;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.javaee6.IDataSource;
import com.privavik.eclipse.editor.model.javaee6.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestination;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceRef;
import com.privavik.eclipse.editor.model.javaee6.application.IApplication;
import com.privavik.eclipse.editor.model.javaee6.application.IModule;
import com.privavik.eclipse.editor.model.javaee6.webservices.IServiceRef;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Final element class whose fields act as caches over the bound Resource: setters write to the
 * binding and refreshProperty reads back from it, so a field is never assigned directly from a
 * setter argument.
 */
public final class Application

        extends ModelElement

        implements IApplication

{

    /**
     * Cached text value, null until first read or forced refresh. Each rebuild keeps the old
     * instance when the new one compares equal, so a changed object identity means changed
     * content.
     */
    private Value<String> applicationName;

    /**
     * List caches are created once under a forced refresh and afterwards only refreshed in place,
     * so every later getter call returns this same instance.
     */
    private ModelElementList<IDataSource> dataSources;

    private Value<String> description;

    private Value<String> displayName;

    private ModelElementList<IEJBLocalRef> ejbLocalRefs;

    private ModelElementList<IEJBRef> ejbRefs;

    private ModelElementList<IEnvEntry> envEntries;

    /**
     * Wraps a single child element. getIcon returns the element inside the handle rather than the
     * handle itself.
     */
    private ModelElementHandle<IIcon> icon;

    private Value<String> id;

    /**
     * Typed value built from the raw text the binding returns. It can be set from either that text
     * or a GenericBooleanType, and the typed form is encoded to text first.
     */
    private Value<GenericBooleanType> initializeInOrder;

    private Value<String> libraryDirectory;

    private ModelElementList<IMessageDestinationRef> messageDestinationRefs;

    private ModelElementList<IMessageDestination> messageDestinations;

    private ModelElementList<IModule> modules;

    private ModelElementList<IPersistenceContextRef> persistenceContextRefs;

    private ModelElementList<IPersistenceUnitRef> persistenceUnitRefs;

    private ModelElementList<IResourceEnvRef> resourceEnvRefs;

    private ModelElementList<IResourceRef> resourceRefs;

    private ModelElementList<ISecurityRole> securityRoles;

    private ModelElementList<IServiceRef> serviceRefs;

    /**
     * Has a getter and a refreshProperty branch but no setter, and write does not route it, so
     * writes for it go to super.write.
     */
    private Value<String> version;

    

    /**
     * Creates a child element attached to a parent particle under the property that holds it. The
     * TYPE constant tells the base class which element type this is.
     */
    public Application( final IModelParticle parent,

                                    final ModelProperty parentProperty,

                                    final Resource resource )

    {

        // Passes the resource straight to the base class, which later supplies it through
        // resource() for every binding lookup in this class.
        super( TYPE, parent, parentProperty, resource );

    }

    

    /**
     * Creates a model root: with no parent and no parent property, the resource given here is the
     * only link to stored data.
     */
    public Application( final Resource resource )

    {

        // Null parent and parent property mark this element as the top of its tree for the base
        // class.
        super( TYPE, null, null, resource );

    }
    /**
     * Lazy accessor for the application name. The first call triggers a read from storage, and
     * later calls return the cached Value until a refresh replaces it.
     */
    @Override


    public Value<String> getApplicationName()

    {

        // Locks on the same object as the setters and refreshProperty, so a lazy build here cannot
        // interleave with a write or refresh of this element.
        synchronized( root() )

        {

            // Null means the field has never been built. The forced refresh goes through the value
            // branch of refreshProperty, which always assigns the field when force is set, so the
            // return below is non-null.
            if( this.applicationName == null )

            {

                refresh( PROP_APPLICATION_NAME, true );

            }

            

            return this.applicationName;

        }

    }

    

    /**
     * Writes through the binding and then rebuilds the cache, so the getter shows what storage
     * holds, not the raw argument.
     */
    public void setApplicationName( String value )

    {

        synchronized( root() )

        {

            // Treats "" the same as null from here on, so an empty argument and a null argument
            // take an identical path to the binding.
            if( value != null && value.equals( "" ) )

            {

                value = null;

            }

            

            // Converts keyword text into its stored form. The read path in refreshProperty goes
            // the other way, encoding keywords on the binding text before normalizing.
            value = PROP_APPLICATION_NAME.decodeKeywords( value );

            // Normalizes with the same service the read path uses, so input that differs only in
            // ways the service strips compares equal below.
            value = ( (ValueNormalizationService) this.service( PROP_APPLICATION_NAME, ValueNormalizationService.class ) ).normalize( value );

            

            // The forced refresh guarantees the field is non-null and matches current storage
            // before comparing. Without it, getText below would run on a null field the first time
            // a setter comes before any getter.
            this.refresh( PROP_APPLICATION_NAME, true );

            

            // Skips the write and the second refresh when the text already matches. For example,
            // with "app1" stored, setApplicationName("app1") leaves the resource untouched and
            // fires no event.
            if( ! equal( this.applicationName.getText( false ), value ) )

            {

                // Only reached when the normalized text differs, so each successful set causes
                // exactly one binding write.
                this.resource().binding( PROP_APPLICATION_NAME ).write( value );

                // This non-forced refresh takes the rebuild branch because the field is non-null.
                // The new text makes the fresh Value unequal to the old one, so refreshProperty
                // notifies listeners.
                this.refresh( PROP_APPLICATION_NAME, false );

            }

        }

    }

    /**
     * Returns the bound data-source list, creating and binding it on the first call.
     */
    @Override


    public ModelElementList<IDataSource> getDataSources()

    {

        // Same root lock as every other accessor, so list creation cannot race a refresh of the
        // same property.
        synchronized( root() )

        {

            // A null list means no forced refresh has run yet. A plain refresh never creates
            // lists, so only this call or another forced caller can fill the field.
            if( this.dataSources == null )

            {

                refresh( PROP_DATA_SOURCES, true );

            }

            

            return this.dataSources;

        }

    }

    /**
     * Lazy description accessor, built the same way as the application name on first use.
     */
    @Override


    public Value<String> getDescription()

    {

        synchronized( root() )

        {

            // The cached Value is replaced on each refresh only when its content changes, so
            // repeated reads with no storage change return one object.
            if( this.description == null )

            {

                refresh( PROP_DESCRIPTION, true );

            }

            

            return this.description;

        }

    }

    

    /**
     * Follows the same normalize, compare and write order as setApplicationName; only the property
     * constant differs.
     */
    public void setDescription( String value )

    {

        synchronized( root() )

        {

            // Empty description text is dropped to null before decoding, so keyword decoding never
            // sees "".
            if( value != null && value.equals( "" ) )

            {

                value = null;

            }

            

            value = PROP_DESCRIPTION.decodeKeywords( value );

            value = ( (ValueNormalizationService) this.service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );

            

            // Must come before the comparison: the field may still be null if nothing has read the
            // description yet.
            this.refresh( PROP_DESCRIPTION, true );

            

            // Stored text of "x" and an argument of "x" after normalization means no write and no
            // notification.
            if( ! equal( this.description.getText( false ), value ) )

            {

                this.resource().binding( PROP_DESCRIPTION ).write( value );

                this.refresh( PROP_DESCRIPTION, false );

            }

        }

    }

    /**
     * Lazy display-name accessor, returning the cached Value after the first forced build.
     */
    @Override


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
     * Display-name setter that writes to storage only when the normalized text differs from the
     * stored text.
     */
    public void setDisplayName( String value )

    {

        synchronized( root() )

        {

            // A null argument skips this check and goes on as null, the same as an empty string.
            if( value != null && value.equals( "" ) )

            {

                value = null;

            }

            

            value = PROP_DISPLAY_NAME.decodeKeywords( value );

            value = ( (ValueNormalizationService) this.service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( value );

            

            // Forces a fresh read so the comparison runs against storage, not against a cache that
            // might predate an outside change to the resource.
            this.refresh( PROP_DISPLAY_NAME, true );

            

            // Example: storage holds "Shop", setDisplayName("Shop2") differs, so the binding gets
            // "Shop2" and the follow-up refresh notifies.
            if( ! equal( this.displayName.getText( false ), value ) )

            {

                this.resource().binding( PROP_DISPLAY_NAME ).write( value );

                this.refresh( PROP_DISPLAY_NAME, false );

            }

        }

    }

    /**
     * Returns the local EJB reference list, created and bound on the first request.
     */
    @Override


    public ModelElementList<IEJBLocalRef> getEjbLocalRefs()

    {

        synchronized( root() )

        {

            // The refresh below takes the force path of the list branch, which builds the list and
            // initializes it with the property's list binding.
            if( this.ejbLocalRefs == null )

            {

                refresh( PROP_EJB_LOCAL_REFS, true );

            }

            

            return this.ejbLocalRefs;

        }

    }

    /**
     * Returns the EJB reference list, with the same create-once behavior as the other lists.
     */
    @Override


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
     * Returns the environment entry list, created on first use and refreshed in place after that.
     */
    @Override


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
     * Returns the icon child element, not the handle that holds it.
     */
    @Override


    public IIcon getIcon()

    {

        synchronized( root() )

        {

            // The handle is built lazily like the lists. Once it exists, later refreshes update it
            // in place.
            if( this.icon == null )

            {

                refresh( PROP_ICON, true );

            }

            

            // Unwraps the handle on each call, so a refresh that changes the child is seen here
            // without replacing the handle.
            return this.icon.element();

        }

    }

    /**
     * Lazy id accessor, built from storage on first call.
     */
    @Override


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
     * Id setter following the shared sequence: empty to null, decode, normalize, forced refresh,
     * compare, write, refresh.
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

            value = ( (ValueNormalizationService) this.service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );

            

            // Without this forced refresh, a first-ever setId would compare against a null field.
            this.refresh( PROP_ID, true );

            

            // Writing the id again with unchanged text is a no-op for storage and listeners.
            if( ! equal( this.id.getText( false ), value ) )

            {

                this.resource().binding( PROP_ID ).write( value );

                this.refresh( PROP_ID, false );

            }

        }

    }

    /**
     * Returns the typed ordering flag as a Value built from stored text.
     */
    @Override


    public Value<GenericBooleanType> getInitializeInOrder()

    {

        synchronized( root() )

        {

            if( this.initializeInOrder == null )

            {

                refresh( PROP_INITIALIZE_IN_ORDER, true );

            }

            

            return this.initializeInOrder;

        }

    }

    

    /**
     * Text form of the setter. The typed overload below encodes its argument and delegates here,
     * so both share the empty-to-null, decode, normalize and compare steps.
     */
    public void setInitializeInOrder( String value )

    {

        synchronized( root() )

        {

            if( value != null && value.equals( "" ) )

            {

                value = null;

            }

            

            value = PROP_INITIALIZE_IN_ORDER.decodeKeywords( value );

            value = ( (ValueNormalizationService) this.service( PROP_INITIALIZE_IN_ORDER, ValueNormalizationService.class ) ).normalize( value );

            

            // Refreshes the typed Value before comparing, so getText reflects current storage even
            // if the flag was never read.
            this.refresh( PROP_INITIALIZE_IN_ORDER, true );

            

            // Compares text, not typed values, so two spellings are treated as different only if
            // they still differ after normalization.
            if( ! equal( this.initializeInOrder.getText( false ), value ) )

            {

                this.resource().binding( PROP_INITIALIZE_IN_ORDER ).write( value );

                this.refresh( PROP_INITIALIZE_IN_ORDER, false );

            }

        }

    }

    

    /**
     * Typed form of the setter. A null argument is passed on as null text and so clears the value
     * the same way an empty string does.
     */
    public void setInitializeInOrder( final GenericBooleanType value )

    {

        // Only non-null values are serialized, because encode is never called when value is null.
        setInitializeInOrder( value == null ? null :

            ( (ValueSerializationService) this.service( PROP_INITIALIZE_IN_ORDER, ValueSerializationService.class ) ).encode( value ) );

    }

    /**
     * Lazy accessor for the library directory text.
     */
    @Override


    public Value<String> getLibraryDirectory()

    {

        synchronized( root() )

        {

            if( this.libraryDirectory == null )

            {

                refresh( PROP_LIBRARY_DIRECTORY, true );

            }

            

            return this.libraryDirectory;

        }

    }

    

    /**
     * Library-directory setter using the shared write-through sequence.
     */
    public void setLibraryDirectory( String value )

    {

        synchronized( root() )

        {

            // Converts "" to null so clearing the directory and passing null behave identically.
            if( value != null && value.equals( "" ) )

            {

                value = null;

            }

            

            value = PROP_LIBRARY_DIRECTORY.decodeKeywords( value );

            value = ( (ValueNormalizationService) this.service( PROP_LIBRARY_DIRECTORY, ValueNormalizationService.class ) ).normalize( value );

            

            this.refresh( PROP_LIBRARY_DIRECTORY, true );

            

            // A write happens only on a real change of the normalized text. The follow-up refresh
            // then rebuilds the cache and notifies.
            if( ! equal( this.libraryDirectory.getText( false ), value ) )

            {

                this.resource().binding( PROP_LIBRARY_DIRECTORY ).write( value );

                this.refresh( PROP_LIBRARY_DIRECTORY, false );

            }

        }

    }

    /**
     * Returns the message destination list, created on first call.
     */
    @Override


    public ModelElementList<IMessageDestination> getMessageDestinations()

    {

        synchronized( root() )

        {

            if( this.messageDestinations == null )

            {

                refresh( PROP_MESSAGE_DESTINATIONS, true );

            }

            

            return this.messageDestinations;

        }

    }

    /**
     * Returns the message destination reference list, created on first call and kept as the same
     * instance afterwards.
     */
    @Override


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
     * Returns the module list, bound to storage through the property's list binding on first use.
     */
    @Override


    public ModelElementList<IModule> getModules()

    {

        synchronized( root() )

        {

            if( this.modules == null )

            {

                refresh( PROP_MODULES, true );

            }

            

            return this.modules;

        }

    }

    /**
     * Returns the persistence context reference list, created lazily.
     */
    @Override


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
     * Returns the persistence unit reference list, created lazily and refreshed in place after
     * that.
     */
    @Override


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
     * Returns the resource environment reference list, created on first request.
     */
    @Override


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
     * Returns the resource reference list, created on first request.
     */
    @Override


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
     * Returns the security role list, typed by a common interface rather than a javaee6 one, and
     * created lazily like the rest.
     */
    @Override


    public ModelElementList<ISecurityRole> getSecurityRoles()

    {

        synchronized( root() )

        {

            if( this.securityRoles == null )

            {

                refresh( PROP_SECURITY_ROLES, true );

            }

            

            return this.securityRoles;

        }

    }

    /**
     * Returns the service reference list, created lazily.
     */
    @Override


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
     * Lazy accessor for the version text. Nothing in this class writes it.
     */
    @Override


    public Value<String> getVersion()

    {

        synchronized( root() )

        {

            if( this.version == null )

            {

                refresh( PROP_VERSION, true );

            }

            

            return this.version;

        }

    }

    

    /**
     * The single place where caches are built or rebuilt. Value properties rebuild whenever
     * already cached or forced. List and handle properties are created only when forced and
     * otherwise refreshed in place. A property matching no branch is ignored, with no call to the
     * superclass.
     */
    @Override


    protected void refreshProperty( ModelProperty property,

                                    boolean         force )

    {

        // Takes the same root lock the getters take; re-entry from a getter's refresh call on the
        // same thread is allowed because Java monitors are reentrant.
        synchronized( root() )

        {

            // Refines the property for this element first, so the identity checks below compare
            // against the exact constants this class handles.
            property = property.refine( this );

    

            if( property == PROP_APPLICATION_NAME )

            {

                // A value nobody has requested and no forced call asked for stays null, so a plain
                // refresh never reads storage for it.
                if( this.applicationName != null || force )

                {

                    // Keeps the previous instance to decide below between reusing it and reporting
                    // a change.
                    final Value<String> oldValue = this.applicationName;

                    // Reads raw stored text, then encodes keywords and normalizes it, the opposite
                    // direction to the setter's decode step.
                    final String val = (String) resource().binding( PROP_APPLICATION_NAME ).read();

                    this.applicationName

                        = new Value<String>

                        ( this, PROP_APPLICATION_NAME,

                          ( (ValueNormalizationService) this.service( PROP_APPLICATION_NAME, ValueNormalizationService.class ) ).normalize( PROP_APPLICATION_NAME.encodeKeywords( val ) ) );

                    this.applicationName.init();

                    // Enablement is refreshed on every rebuild, including the first, so a change
                    // in enablement alone can still cause an event below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_APPLICATION_NAME );

                    

                    // A first build with no old value never notifies. Only rebuilding a value that
                    // was already cached can report a change.
                    if( oldValue != null )

                    {

                        // If the fresh Value equals the old one, the old instance is put back, so
                        // holders of the previous reference still have the current object and
                        // identity below means unchanged.
                        if( this.applicationName.equals( oldValue ) )

                        {

                            this.applicationName = oldValue;

                            

                        }

                        

                        // Notifies when the content changed (the new instance was kept) or
                        // enablement flipped. For example, with text unchanged and enablement
                        // unchanged, no event is sent.
                        if( this.applicationName != oldValue || enablementRefreshResult.changed() )

                        {

                            notifyPropertyChangeListeners( PROP_APPLICATION_NAME, enablementRefreshResult );

                        }

                    }

                }

            }

            

            else if( property == PROP_DATA_SOURCES )

            {

                // A list is created only under force, so a plain refresh of a list no one has
                // requested opens no binding.
                if( this.dataSources == null )

                {

                    if( force )

                    {

                        this.dataSources = new ModelElementList<IDataSource>( this, PROP_DATA_SOURCES );

                        final ListBindingImpl binding = resource().binding( PROP_DATA_SOURCES );

                        // Binds the fresh list to storage through the property's list binding
                        // before any caller can receive it.
                        this.dataSources.init( binding );

                        // The enablement result on creation is discarded, in line with the value
                        // branches where a first build never notifies.
                        refreshPropertyEnablement( PROP_DATA_SOURCES );

                    }

                }

                else

                {

                    // Enablement is computed before the list refresh so that both results are
                    // available for the decision below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DATA_SOURCES );

                    // refresh() returns whether the list itself already notified listeners.
                    final boolean notified = this.dataSources.refresh();

                    

                    // Sends an extra event only when the list stayed silent but enablement
                    // changed, so one refresh never produces two events for the same property.
                    if( ! notified && enablementRefreshResult.changed() )

                    {

                        notifyPropertyChangeListeners( PROP_DATA_SOURCES, enablementRefreshResult );

                    }

                }

            }

            

            else if( property == PROP_DESCRIPTION )

            {

                // Description rebuild follows the value pattern: skipped when never requested
                // unless forced.
                if( this.description != null || force )

                {

                    final Value<String> oldValue = this.description;

                    final String val = (String) resource().binding( PROP_DESCRIPTION ).read();

                    this.description

                        = new Value<String>

                        ( this, PROP_DESCRIPTION,

                          ( (ValueNormalizationService) this.service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );

                    this.description.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

                    

                    if( oldValue != null )

                    {

                        // Restoring the equal old instance here keeps getDescription returning the
                        // same object across refreshes with no change.
                        if( this.description.equals( oldValue ) )

                        {

                            this.description = oldValue;

                            

                        }

                        

                        // An enablement change alone is enough to notify, even when the
                        // description text is identical.
                        if( this.description != oldValue || enablementRefreshResult.changed() )

                        {

                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );

                        }

                    }

                }

            }

            

            else if( property == PROP_DISPLAY_NAME )

            {

                // Display-name rebuild, skipped for a never-read field unless forced.
                if( this.displayName != null || force )

                {

                    final Value<String> oldValue = this.displayName;

                    final String val = (String) resource().binding( PROP_DISPLAY_NAME ).read();

                    this.displayName

                        = new Value<String>

                        ( this, PROP_DISPLAY_NAME,

                          ( (ValueNormalizationService) this.service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );

                    this.displayName.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );

                    

                    if( oldValue != null )

                    {

                        // For example, if storage still holds "Shop", the rebuilt Value equals the
                        // cached one, so the cached one stays in place.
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

            

            else if( property == PROP_EJB_LOCAL_REFS )

            {

                // The local EJB reference list is created only on a forced refresh, then kept for
                // the element's lifetime.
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

                    // Refreshes the existing list in place, so the instance callers hold stays
                    // valid.
                    final boolean notified = this.ejbLocalRefs.refresh();

                    

                    if( ! notified && enablementRefreshResult.changed() )

                    {

                        notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );

                    }

                }

            }

            

            else if( property == PROP_EJB_REFS )

            {

                // The EJB reference list follows the create-once, refresh-in-place pattern.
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

                    

                    // Guards against a duplicate event when the list has already reported its own
                    // change.
                    if( ! notified && enablementRefreshResult.changed() )

                    {

                        notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );

                    }

                }

            }

            

            else if( property == PROP_ENV_ENTRIES )

            {

                // The environment entry list is created only when forced.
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

            

            else if( property == PROP_ICON )

            {

                // The icon handle is created only when forced, like the lists.
                if( this.icon == null )

                {

                    if( force )

                    {

                        // Unlike the lists, the handle gets no binding argument, and init() takes
                        // no parameters.
                        this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );

                        this.icon.init();

                        refreshPropertyEnablement( PROP_ICON );

                    }

                }

                else

                {

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );

                    // Returns whether the handle already notified, which decides whether an
                    // enablement-only event is still needed.
                    final boolean notified = this.icon.refresh();

                    

                    if( ! notified && enablementRefreshResult.changed() )

                    {

                        notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );

                    }

                }

            }

            

            else if( property == PROP_ID )

            {

                // Id rebuild, skipped unless already cached or forced.
                if( this.id != null || force )

                {

                    final Value<String> oldValue = this.id;

                    // The stored text is cast to String, so the binding for this property is
                    // expected to return text or null.
                    final String val = (String) resource().binding( PROP_ID ).read();

                    this.id

                        = new Value<String>

                        ( this, PROP_ID,

                          ( (ValueNormalizationService) this.service( PROP_ID, ValueNormalizationService.class ) ).normalize( PROP_ID.encodeKeywords( val ) ) );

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

                            // Fires for a changed id or a changed enablement, never for an
                            // unchanged refresh.
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );

                        }

                    }

                }

            }

            

            else if( property == PROP_INITIALIZE_IN_ORDER )

            {

                // Ordering flag rebuild, skipped unless cached or forced.
                if( this.initializeInOrder != null || force )

                {

                    final Value<GenericBooleanType> oldValue = this.initializeInOrder;

                    // Reads the flag as text. The Value below is typed GenericBooleanType but
                    // receives the normalized string.
                    final String val = (String) resource().binding( PROP_INITIALIZE_IN_ORDER ).read();

                    this.initializeInOrder

                        = new Value<GenericBooleanType>

                        ( this, PROP_INITIALIZE_IN_ORDER,

                          ( (ValueNormalizationService) this.service( PROP_INITIALIZE_IN_ORDER, ValueNormalizationService.class ) ).normalize( PROP_INITIALIZE_IN_ORDER.encodeKeywords( val ) ) );

                    this.initializeInOrder.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INITIALIZE_IN_ORDER );

                    

                    if( oldValue != null )

                    {

                        // An equal rebuild reuses the previous typed Value instance.
                        if( this.initializeInOrder.equals( oldValue ) )

                        {

                            this.initializeInOrder = oldValue;

                            

                        }

                        

                        if( this.initializeInOrder != oldValue || enablementRefreshResult.changed() )

                        {

                            notifyPropertyChangeListeners( PROP_INITIALIZE_IN_ORDER, enablementRefreshResult );

                        }

                    }

                }

            }

            

            else if( property == PROP_LIBRARY_DIRECTORY )

            {

                // Library directory rebuild, skipped unless cached or forced.
                if( this.libraryDirectory != null || force )

                {

                    final Value<String> oldValue = this.libraryDirectory;

                    final String val = (String) resource().binding( PROP_LIBRARY_DIRECTORY ).read();

                    this.libraryDirectory

                        = new Value<String>

                        ( this, PROP_LIBRARY_DIRECTORY,

                          ( (ValueNormalizationService) this.service( PROP_LIBRARY_DIRECTORY, ValueNormalizationService.class ) ).normalize( PROP_LIBRARY_DIRECTORY.encodeKeywords( val ) ) );

                    this.libraryDirectory.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LIBRARY_DIRECTORY );

                    

                    if( oldValue != null )

                    {

                        // An unchanged directory keeps the old instance, so no event fires unless
                        // enablement changed.
                        if( this.libraryDirectory.equals( oldValue ) )

                        {

                            this.libraryDirectory = oldValue;

                            

                        }

                        

                        if( this.libraryDirectory != oldValue || enablementRefreshResult.changed() )

                        {

                            notifyPropertyChangeListeners( PROP_LIBRARY_DIRECTORY, enablementRefreshResult );

                        }

                    }

                }

            }

            

            else if( property == PROP_MESSAGE_DESTINATIONS )

            {

                // The message destination list is created only when forced, then refreshed in
                // place.
                if( this.messageDestinations == null )

                {

                    if( force )

                    {

                        this.messageDestinations = new ModelElementList<IMessageDestination>( this, PROP_MESSAGE_DESTINATIONS );

                        final ListBindingImpl binding = resource().binding( PROP_MESSAGE_DESTINATIONS );

                        this.messageDestinations.init( binding );

                        refreshPropertyEnablement( PROP_MESSAGE_DESTINATIONS );

                    }

                }

                else

                {

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATIONS );

                    final boolean notified = this.messageDestinations.refresh();

                    

                    if( ! notified && enablementRefreshResult.changed() )

                    {

                        notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATIONS, enablementRefreshResult );

                    }

                }

            }

            

            else if( property == PROP_MESSAGE_DESTINATION_REFS )

            {

                // The message destination reference list follows the same create-once pattern.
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

            

            else if( property == PROP_MODULES )

            {

                // The module list is created only under force and reused across refreshes.
                if( this.modules == null )

                {

                    if( force )

                    {

                        this.modules = new ModelElementList<IModule>( this, PROP_MODULES );

                        final ListBindingImpl binding = resource().binding( PROP_MODULES );

                        this.modules.init( binding );

                        refreshPropertyEnablement( PROP_MODULES );

                    }

                }

                else

                {

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MODULES );

                    // An in-place refresh of modules reports its own event, which suppresses the
                    // enablement-only one below.
                    final boolean notified = this.modules.refresh();

                    

                    if( ! notified && enablementRefreshResult.changed() )

                    {

                        notifyPropertyChangeListeners( PROP_MODULES, enablementRefreshResult );

                    }

                }

            }

            

            else if( property == PROP_PERSISTENCE_CONTEXT_REFS )

            {

                // The persistence context reference list is created only when forced.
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

            

            else if( property == PROP_PERSISTENCE_UNIT_REFS )

            {

                // The persistence unit reference list is created only when forced.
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

            

            else if( property == PROP_RESOURCE_ENV_REFS )

            {

                // The resource environment reference list is created only when forced.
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

                // The resource reference list is created only when forced.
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

            

            else if( property == PROP_SECURITY_ROLES )

            {

                // The security role list is created only when forced and then reused.
                if( this.securityRoles == null )

                {

                    if( force )

                    {

                        this.securityRoles = new ModelElementList<ISecurityRole>( this, PROP_SECURITY_ROLES );

                        final ListBindingImpl binding = resource().binding( PROP_SECURITY_ROLES );

                        this.securityRoles.init( binding );

                        refreshPropertyEnablement( PROP_SECURITY_ROLES );

                    }

                }

                else

                {

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_ROLES );

                    final boolean notified = this.securityRoles.refresh();

                    

                    if( ! notified && enablementRefreshResult.changed() )

                    {

                        notifyPropertyChangeListeners( PROP_SECURITY_ROLES, enablementRefreshResult );

                    }

                }

            }

            

            else if( property == PROP_SERVICE_REFS )

            {

                // The service reference list is created only when forced and then reused.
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

            

            else if( property == PROP_VERSION )

            {

                // Version rebuild, skipped unless cached or forced. It is reached through
                // getVersion or an outside refresh, since no setter exists.
                if( this.version != null || force )

                {

                    final Value<String> oldValue = this.version;

                    final String val = (String) resource().binding( PROP_VERSION ).read();

                    this.version

                        = new Value<String>

                        ( this, PROP_VERSION,

                          ( (ValueNormalizationService) this.service( PROP_VERSION, ValueNormalizationService.class ) ).normalize( PROP_VERSION.encodeKeywords( val ) ) );

                    this.version.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERSION );

                    

                    if( oldValue != null )

                    {

                        if( this.version.equals( oldValue ) )

                        {

                            this.version = oldValue;

                            

                        }

                        

                        // Fires for a changed version text or enablement, the same rule as the
                        // other values.
                        if( this.version != oldValue || enablementRefreshResult.changed() )

                        {

                            notifyPropertyChangeListeners( PROP_VERSION, enablementRefreshResult );

                        }

                    }

                }

            }

        }

    }

    /**
     * Property-keyed entry point that routes each known property to its lazy getter, so
     * descriptor-based reads get the same caching and locking as typed calls. It takes no lock
     * itself; each getter locks.
     */
    @Override


    public Object read( ModelProperty property )

    {

        // Refinement is needed before the identity checks, the same as in refreshProperty.
        property = property.refine( this );

    

        if( property == PROP_APPLICATION_NAME )

        {

            return getApplicationName();

        }

        

        if( property == PROP_DATA_SOURCES )

        {

            return getDataSources();

        }

        

        if( property == PROP_DESCRIPTION )

        {

            return getDescription();

        }

        

        if( property == PROP_DISPLAY_NAME )

        {

            return getDisplayName();

        }

        

        if( property == PROP_EJB_LOCAL_REFS )

        {

            return getEjbLocalRefs();

        }

        

        if( property == PROP_EJB_REFS )

        {

            return getEjbRefs();

        }

        

        if( property == PROP_ENV_ENTRIES )

        {

            return getEnvEntries();

        }

        

        if( property == PROP_ICON )

        {

            // Goes through getIcon, so this yields the child element, not the handle.
            return getIcon();

        }

        

        if( property == PROP_ID )

        {

            return getId();

        }

        

        if( property == PROP_INITIALIZE_IN_ORDER )

        {

            return getInitializeInOrder();

        }

        

        if( property == PROP_LIBRARY_DIRECTORY )

        {

            return getLibraryDirectory();

        }

        

        if( property == PROP_MESSAGE_DESTINATIONS )

        {

            return getMessageDestinations();

        }

        

        if( property == PROP_MESSAGE_DESTINATION_REFS )

        {

            return getMessageDestinationRefs();

        }

        

        if( property == PROP_MODULES )

        {

            return getModules();

        }

        

        if( property == PROP_PERSISTENCE_CONTEXT_REFS )

        {

            return getPersistenceContextRefs();

        }

        

        if( property == PROP_PERSISTENCE_UNIT_REFS )

        {

            return getPersistenceUnitRefs();

        }

        

        if( property == PROP_RESOURCE_ENV_REFS )

        {

            return getResourceEnvRefs();

        }

        

        if( property == PROP_RESOURCE_REFS )

        {

            return getResourceRefs();

        }

        

        if( property == PROP_SECURITY_ROLES )

        {

            return getSecurityRoles();

        }

        

        if( property == PROP_SERVICE_REFS )

        {

            return getServiceRefs();

        }

        

        if( property == PROP_VERSION )

        {

            return getVersion();

        }

        

        // Anything not declared here is resolved by the base class.
        return super.read( property );

    }

    /**
     * Routes only the six properties that have setters. Any other property, including version,
     * goes to super.write.
     */
    @Override


    public void write( ValueProperty property, final Object value )

    {

        // The refined property is cast back to ValueProperty so that super.write receives the
        // refined form too.
        property = (ValueProperty) property.refine( this );

    

        if( property == PROP_APPLICATION_NAME )

        {

            // Text properties expect a String or null here, and any other type fails this cast.
            setApplicationName( (String) value );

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

        

        if( property == PROP_ID )

        {

            setId( (String) value );

            return;

        }

        

        if( property == PROP_INITIALIZE_IN_ORDER )

        {

            // Any non-String value, null included, goes to the typed overload. For null, that
            // overload passes null text on, which clears the flag.
            if( ! ( value instanceof String ) )

            {

                setInitializeInOrder( (GenericBooleanType) value );

            }

            else

            {

                // A String is treated as raw text and goes through decoding and normalization
                // directly.
                setInitializeInOrder( (String) value );

            }

            

            return;

        }

        

        if( property == PROP_LIBRARY_DIRECTORY )

        {

            setLibraryDirectory( (String) value );

            return;

        }

        

        // Unrouted value properties are handled by the base class.
        super.write( property, value );

    }




}

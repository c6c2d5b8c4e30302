/*
 * Holds an assembly-descriptor model element with eight properties: seven child lists or handles
 * and one string value, id. All of them are read from and written to a Resource through
 * per-property bindings. Each getter builds its cached field lazily by calling refresh with force
 * set, and refreshProperty is where a field is first built or, once built, re-synced with the
 * resource and its listeners notified. setId writes through the binding and then refreshes without
 * force, so the cached Value and listeners catch up. read and write route generic property access
 * to these typed members, and every access to the cached fields locks on root().
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestination;
import com.privavik.eclipse.editor.model.javaee6.ejb.IApplicationException;
import com.privavik.eclipse.editor.model.javaee6.ejb.IAssemblyDescriptor;
import com.privavik.eclipse.editor.model.javaee6.ejb.IContainerTransaction;
import com.privavik.eclipse.editor.model.javaee6.ejb.IExcludeList;
import com.privavik.eclipse.editor.model.javaee6.ejb.IInterceptorBinding;
import com.privavik.eclipse.editor.model.javaee6.ejb.IMethodPermission;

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

/**
 * Assembly Descriptor.
 * 
 */
public final class AssemblyDescriptor extends ModelElement implements IAssemblyDescriptor
{

    /**
     * Construct a new type-safe model element reference that points to an instance of Assembly Descriptor.
     * 
     * @param parent the parent model element
     * @param parentProperty the parent model property that points to the location of this inside its parent
     * @param resource the resource that provides the data bindings for this model element
     */
    
    public AssemblyDescriptor( final IModelParticle parent,
                               final ModelProperty parentProperty,
                               final Resource resource )
    {
        // Child constructor: places the element under parent at parentProperty, with TYPE as its
        // element type.
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Construct a new root type-safe model element reference that points to an instance of Assembly Descriptor. The
     * newly constructed model element instance will not have any parent elements.
     * 
     * @param resource the resource that provides the data bindings for this model element
     */
    
    public AssemblyDescriptor( final Resource resource )
    {
        // Root constructor: passes null for both parent and parent property, so the element sits
        // inside no other element.
        super( TYPE, null, null, resource );
    }
    
    /**
     * Stays null until getApplicationExceptions first asks for it, because refreshProperty creates
     * a missing list only when called with force true.
     */
    private ModelElementList<IApplicationException> applicationExceptions;

    public ModelElementList<IApplicationException> getApplicationExceptions()
    {
        // Locking root() rather than this makes the null check and the lazy build one step with
        // respect to any other code that locks the same object, such as refreshes of other
        // elements sharing that root.
        synchronized( root() )
        { 
            if( this.applicationExceptions == null )
            {
                // Force is required here: refreshProperty leaves a null list field untouched
                // unless force is true, so without it this getter would return null.
                refresh( PROP_APPLICATION_EXCEPTIONS, true );
            }
            
            return this.applicationExceptions;
        }
    }
        
    private ModelElementList<IContainerTransaction> containerTransactions;

    public ModelElementList<IContainerTransaction> getContainerTransactions()
    {
        synchronized( root() )
        { 
            if( this.containerTransactions == null )
            {
                refresh( PROP_CONTAINER_TRANSACTIONS, true );
            }
            
            return this.containerTransactions;
        }
    }
        
    /**
     * A handle rather than a list: refreshProperty initializes it with init() and passes no
     * resource binding, unlike the list fields.
     */
    private ModelElementHandle<IExcludeList> excludeList;

    public ModelElementHandle<IExcludeList> getExcludeList()
    {
        synchronized( root() )
        { 
            if( this.excludeList == null )
            {
                refresh( PROP_EXCLUDE_LIST, true );
            }
            
            return this.excludeList;
        }
    }
        
    /**
     * Cached wrapper of the id text. Each refresh builds a new Value, but if the new one equals
     * the old, the old instance is put back.
     */
    private Value<String> id;

    public Value<String> getId()
    {
        synchronized( root() )
        { 
            // The same lazy pattern as the list getters: the forced refresh guarantees a non-null
            // Value on return, even when the resource holds no id.
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
        
    /**
     * Normalizes the incoming text and writes it to the resource only when it differs from what is
     * stored. It then re-reads the text so the cached Value and listeners update.
     */
    public void setId( String value )
    {
        synchronized( root() )
        { 
            // An empty string is treated as no value, so setId("") goes on exactly as setId(null).
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalizing, which puts value in the form that is
            // compared with this.id.getText(false) below.
            value = PROP_ID.decodeKeywords( value );
            
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forces this.id to exist before it is dereferenced on the next line; if getId had
            // never run, the field would still be null here.
            refresh( PROP_ID, true );
            
            // Equal text skips both the write and the second refresh, so setting the current value
            // fires no notification. For example, with "a1" stored, setId("a1") writes nothing;
            // with null stored, setId("") also writes nothing.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                
                // Without force, refreshProperty re-reads the text just written and rebuilds the
                // Value. Because an old Value now exists, it notifies PROP_ID listeners when the
                // text changed.
                refresh( PROP_ID, false );
            }
        }
    }
        
    /**
     * Null until getInterceptorBindings first forces a refresh, like the other list fields.
     */
    private ModelElementList<IInterceptorBinding> interceptorBindings;

    public ModelElementList<IInterceptorBinding> getInterceptorBindings()
    {
        synchronized( root() )
        { 
            if( this.interceptorBindings == null )
            {
                refresh( PROP_INTERCEPTOR_BINDINGS, true );
            }
            
            return this.interceptorBindings;
        }
    }
        
    private ModelElementList<IMessageDestination> messageDestinations;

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
        
    private ModelElementList<IMethodPermission> methodPermissions;

    public ModelElementList<IMethodPermission> getMethodPermissions()
    {
        synchronized( root() )
        { 
            if( this.methodPermissions == null )
            {
                refresh( PROP_METHOD_PERMISSIONS, true );
            }
            
            return this.methodPermissions;
        }
    }
        
    /**
     * Null until getSecurityRoles forces a refresh. After that, each later refresh of
     * PROP_SECURITY_ROLES re-syncs this same list object rather than replacing it.
     */
    private ModelElementList<ISecurityRole> securityRoles;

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
     * Builds or re-syncs the cached object for one property. A null field is built only when force
     * is true, while a field that already exists is re-synced whatever force is. Properties are
     * matched by reference, and a property that matches no branch is ignored.
     */
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property,
                                    boolean force )
    {
        synchronized( root() )
        { 
            // The branches use ==, so the property is refined against this element first; only a
            // result identical to one of the PROP_ constants selects a branch.
            property = property.refine( this );
            
            if( property == PROP_APPLICATION_EXCEPTIONS )
            {            
                if( this.applicationExceptions == null )
                {
                    // Without force nothing is built, so a refresh aimed at a list nobody has
                    // asked for yet does no work and creation stays lazy.
                    if( force )
                    {                
                        // Creates the list and binds it to the resource's list binding for this
                        // property before any caller receives it.
                        this.applicationExceptions = new ModelElementList<IApplicationException>( this, PROP_APPLICATION_EXCEPTIONS );
                        
                        final ListBindingImpl binding 
                            = resource().binding( PROP_APPLICATION_EXCEPTIONS );
                        
                        this.applicationExceptions.init( binding );
        
                        // The enablement result is discarded here, so building a list fires no
                        // property-change notification.
                        refreshPropertyEnablement( PROP_APPLICATION_EXCEPTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed first so its result is on hand when deciding below
                    // whether a separate notification is needed.
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_APPLICATION_EXCEPTIONS );
                    
                    // The list's refresh() reports whether it already notified listeners, and that
                    // flag is used to avoid a second notification.
                    final boolean notified = this.applicationExceptions.refresh();
                    
                    // An enablement change notifies here only when the list stayed silent. For
                    // example, unchanged items but newly disabled gives one notification from this
                    // line, while changed items plus changed enablement give one notification from
                    // the list alone.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_APPLICATION_EXCEPTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CONTAINER_TRANSACTIONS )
            {            
                if( this.containerTransactions == null )
                {
                    if( force )
                    {                
                        this.containerTransactions = new ModelElementList<IContainerTransaction>( this, PROP_CONTAINER_TRANSACTIONS );
                        
                        final ListBindingImpl binding 
                            = resource().binding( PROP_CONTAINER_TRANSACTIONS );
                        
                        this.containerTransactions.init( binding );
        
                        refreshPropertyEnablement( PROP_CONTAINER_TRANSACTIONS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_CONTAINER_TRANSACTIONS );
                    
                    // Same order as the other list branches: enablement is refreshed, then the
                    // items, then at most one extra notification.
                    final boolean notified = this.containerTransactions.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTAINER_TRANSACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_EXCLUDE_LIST )
            {            
                if( this.excludeList == null )
                {
                    if( force )
                    {                
                        // Unlike the list branches, the handle is initialized without a resource
                        // binding.
                        this.excludeList = new ModelElementHandle<IExcludeList>( this, PROP_EXCLUDE_LIST );
                        this.excludeList.init();
        
                        refreshPropertyEnablement( PROP_EXCLUDE_LIST );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_EXCLUDE_LIST );
                    
                    // The handle's refresh() plays the same role as a list's: a true result means
                    // listeners were already told, so the enablement notification below is
                    // skipped.
                    final boolean notified = this.excludeList.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EXCLUDE_LIST, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {            
                // A null id with force false stays null, so a value nobody has requested is not
                // read from the resource.
                if( this.id != null || force )
                {
                    // The previous Value is kept so the new one can be compared with it and, on
                    // equality, swapped back.
                    final Value<String> oldValue = this.id;
                    
                    final String val = resource().binding( PROP_ID ).read();
                    
                    // Keywords in the raw text from the binding are encoded first, and the text is
                    // then normalized before being wrapped in the Value.
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // On first creation oldValue is null, so nothing is notified; listeners hear
                    // only about changes to a value that already existed.
                    if( oldValue != null )
                    {
                        // Putting the old instance back when the contents match keeps its identity
                        // for callers already holding it, and makes the reference test below
                        // false.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Notifies when the contents changed, meaning the new instance was kept,
                        // or when enablement changed. For example, an id read as "x" and then "y"
                        // notifies, while "x" and then "x" with no enablement change does not.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INTERCEPTOR_BINDINGS )
            {            
                if( this.interceptorBindings == null )
                {
                    if( force )
                    {                
                        this.interceptorBindings = new ModelElementList<IInterceptorBinding>( this, PROP_INTERCEPTOR_BINDINGS );
                        
                        final ListBindingImpl binding 
                            = resource().binding( PROP_INTERCEPTOR_BINDINGS );
                        
                        this.interceptorBindings.init( binding );
        
                        refreshPropertyEnablement( PROP_INTERCEPTOR_BINDINGS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_INTERCEPTOR_BINDINGS );
                    
                    final boolean notified = this.interceptorBindings.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INTERCEPTOR_BINDINGS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MESSAGE_DESTINATIONS )
            {            
                if( this.messageDestinations == null )
                {
                    if( force )
                    {                
                        this.messageDestinations = new ModelElementList<IMessageDestination>( this, PROP_MESSAGE_DESTINATIONS );
                        
                        final ListBindingImpl binding 
                            = resource().binding( PROP_MESSAGE_DESTINATIONS );
                        
                        this.messageDestinations.init( binding );
        
                        refreshPropertyEnablement( PROP_MESSAGE_DESTINATIONS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_MESSAGE_DESTINATIONS );
                    
                    final boolean notified = this.messageDestinations.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_METHOD_PERMISSIONS )
            {            
                if( this.methodPermissions == null )
                {
                    if( force )
                    {                
                        this.methodPermissions = new ModelElementList<IMethodPermission>( this, PROP_METHOD_PERMISSIONS );
                        
                        final ListBindingImpl binding 
                            = resource().binding( PROP_METHOD_PERMISSIONS );
                        
                        this.methodPermissions.init( binding );
        
                        refreshPropertyEnablement( PROP_METHOD_PERMISSIONS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_METHOD_PERMISSIONS );
                    
                    final boolean notified = this.methodPermissions.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_METHOD_PERMISSIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_ROLES )
            {            
                if( this.securityRoles == null )
                {
                    if( force )
                    {                
                        this.securityRoles = new ModelElementList<ISecurityRole>( this, PROP_SECURITY_ROLES );
                        
                        final ListBindingImpl binding 
                            = resource().binding( PROP_SECURITY_ROLES );
                        
                        this.securityRoles.init( binding );
        
                        refreshPropertyEnablement( PROP_SECURITY_ROLES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_SECURITY_ROLES );
                    
                    final boolean notified = this.securityRoles.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SECURITY_ROLES, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Each known property returns the same object its typed getter would, including lazy creation;
     * any other property goes to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_APPLICATION_EXCEPTIONS )
        {
            return getApplicationExceptions();
        }
        else if( property == PROP_CONTAINER_TRANSACTIONS )
        {
            return getContainerTransactions();
        }
        else if( property == PROP_EXCLUDE_LIST )
        {
            return getExcludeList();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_INTERCEPTOR_BINDINGS )
        {
            return getInterceptorBindings();
        }
        else if( property == PROP_MESSAGE_DESTINATIONS )
        {
            return getMessageDestinations();
        }
        else if( property == PROP_METHOD_PERMISSIONS )
        {
            return getMethodPermissions();
        }
        else if( property == PROP_SECURITY_ROLES )
        {
            return getSecurityRoles();
        }
        
        return super.read( property );
    }

    /**
     * Among this element's properties only id is written here; every other value property goes to
     * the superclass.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // The cast back to ValueProperty assumes refining keeps the property a value property;
        // otherwise it throws ClassCastException.
        final ValueProperty prop = (ValueProperty) property.refine( this );
        
        if( prop == PROP_ID )
        {
            // A value that is not a String throws ClassCastException here before setId runs.
            setId( (String) value );
        }
        else
        {
            super.write( prop, value );
        }
    }

}

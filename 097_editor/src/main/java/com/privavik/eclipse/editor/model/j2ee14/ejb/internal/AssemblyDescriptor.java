/*
 * Backs the EJB assembly descriptor model element with property objects that are built only when
 * first needed: four element lists, one single-child handle and one string id. Each getter takes
 * the lock of the root element; on first use it calls refresh with guaranteed set, and
 * refreshProperty then builds the list, handle or Value from the resource binding and stores it in
 * its field. Later refreshes reuse the object and notify listeners only when its content or its
 * enablement changed. setId goes the other way: it normalizes the input, compares it with the
 * current text, and writes to the binding only on a difference. read and write route generic
 * property access to the typed members and pass any other property to the superclass.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestination;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IAssemblyDescriptor;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IContainerTransaction;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IExcludeList;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IMethodPermission;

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
 * Model element for the EJB assembly descriptor, holding the container transactions,
 * the exclude list, the message destinations, the method permissions and the
 * security roles.
 *
 * @see com.privavik.eclipse.editor.model.j2ee14.ejb.IAssemblyDescriptor
 */
public final class AssemblyDescriptor

    extends ModelElement
    implements IAssemblyDescriptor
    
{
    /**
     * Cached property objects. Null means not loaded yet; refreshProperty is the only place that
     * assigns them, always while holding the root lock.
     */
    private ModelElementList<IContainerTransaction> containerTransactions;
    private ModelElementHandle<IExcludeList> excludeList;
    private Value<String> id;
    private ModelElementList<IMessageDestination> messageDestinations;
    private ModelElementList<IMethodPermission> methodPermissions;
    private ModelElementList<ISecurityRole> securityRoles;
    
    /**
     * Creates a child element that sits under parent through parentProperty and reads and writes
     * its data through resource.
     */
    public AssemblyDescriptor( final IModelParticle parent,
                         final ModelProperty parentProperty,
                         final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent or parent property, for example when it is the root of its
     * model.
     */
    public AssemblyDescriptor( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Builds the list from its binding on first call, then returns the same instance, so callers
     * can keep the reference across refreshes.
     */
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
     * A handle to one optional exclude-list child rather than a list. It is created on first call
     * just like the lists.
     */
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
     * The first call reads the id from the binding. Later calls return the cached Value until a
     * refresh replaces it.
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
     * Writes the id only if the cleaned-up value differs from the stored text, so calling it again
     * with the same value writes nothing and fires no event.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // Treats an empty string as null, so setId("") and setId(null) both clear the id.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Turns keyword text back into a raw value. This is the reverse of the encodeKeywords
            // step applied when refreshProperty reads the value.
            value = ( (String) PROP_ID.decodeKeywords( value ) );
            
            // Normalizes the value the same way refreshProperty does, so the comparison below
            // compares like with like.
            value = ( (String) ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) )
            
                                              .normalize( value ) );
            
            // Makes sure this.id is loaded and current before it is dereferenced on the next line.
            // Without this, a first call to setId would hit a null field.
            refresh( PROP_ID, true );
            
            // Example: the stored text is "x" and the call is setId("x"). The values are equal, so
            // nothing is written and no listener hears anything.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // guaranteed can be false here because this.id is already loaded. The refresh
                // rereads the written value and notifies listeners of the change.
                refresh( PROP_ID, false );
            }
        }
    }
    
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
     * Called through refresh for a single property. When guaranteed is false, only objects that
     * are already loaded are brought up to date; nothing new is built.
     */
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property,
                                    final boolean guaranteed )
    {
        synchronized( root() )
        {
            // The comparisons below use identity (==), so they rely on the refined property
            // instance matching one of the PROP constants.
            property = property.refine( this );
            
            if( property == PROP_CONTAINER_TRANSACTIONS )
            {
                if( this.containerTransactions == null )
                {
                    // Builds the list only on a guaranteed refresh. It is not notified on
                    // creation, because no listener could have seen a previous state.
                    if( guaranteed )
                    {
                        this.containerTransactions = new ModelElementList<IContainerTransaction>( this, PROP_CONTAINER_TRANSACTIONS );
                        ListBindingImpl binding = this.resource().binding( PROP_CONTAINER_TRANSACTIONS );
                        this.containerTransactions.init( binding );
                        refreshPropertyEnablement( PROP_CONTAINER_TRANSACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list. If the list's own refresh already
                    // fired an event, a second one is not sent, even when enablement also changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTAINER_TRANSACTIONS );
                    final boolean notified = this.containerTransactions.refresh();
                    
                    // Example: the content is unchanged (notified is false) but enablement
                    // flipped. Listeners still hear one event, carrying the enablement result.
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
                    if( guaranteed )
                    {
                        // Unlike the lists, the handle is initialized without a binding argument.
                        this.excludeList = new ModelElementHandle<IExcludeList>( this, PROP_EXCLUDE_LIST );
                        this.excludeList.init();
                        refreshPropertyEnablement( PROP_EXCLUDE_LIST );
                    }
                }
                else
                {
                    // Same rule as for the lists: send one extra event only when enablement
                    // changed and the handle's refresh did not notify.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EXCLUDE_LIST );
                    final boolean notified = this.excludeList.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EXCLUDE_LIST, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // A loaded id is always rebuilt. An unloaded one is built only on a guaranteed
                // refresh.
                if( this.id != null || guaranteed )
                {
                    final Value<String> oldValue = this.id;
                    // The raw text is read from the binding, has keywords encoded, and is
                    // normalized, in the reverse order of the steps in setId.
                    String val = resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) )
                    
                                                                  .normalize( (String) PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // A null oldValue means this is the first load, so there is no change to
                    // report.
                    if( oldValue != null )
                    {
                        // If the new Value equals the old one, the old instance is kept. After
                        // that, the identity test below is true only when the content really
                        // changed.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Example: the old text "a" is reread as "a", so the old instance is kept.
                        // Listeners fire only if enablement changed.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MESSAGE_DESTINATIONS )
            {
                // The message destinations list follows the same build-once, then
                // refresh-and-maybe-notify pattern as the container transactions.
                if( this.messageDestinations == null )
                {
                    if( guaranteed )
                    {
                        this.messageDestinations = new ModelElementList<IMessageDestination>( this, PROP_MESSAGE_DESTINATIONS );
                        ListBindingImpl binding = this.resource().binding( PROP_MESSAGE_DESTINATIONS );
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
            else if( property == PROP_METHOD_PERMISSIONS )
            {
                // The method permissions list, with the same lazy creation and a single change
                // event.
                if( this.methodPermissions == null )
                {
                    if( guaranteed )
                    {
                        this.methodPermissions = new ModelElementList<IMethodPermission>( this, PROP_METHOD_PERMISSIONS );
                        ListBindingImpl binding = this.resource().binding( PROP_METHOD_PERMISSIONS );
                        this.methodPermissions.init( binding );
                        refreshPropertyEnablement( PROP_METHOD_PERMISSIONS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHOD_PERMISSIONS );
                    final boolean notified = this.methodPermissions.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_METHOD_PERMISSIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_ROLES )
            {
                // The security roles list, with the same lazy creation and a single change event.
                if( this.securityRoles == null )
                {
                    if( guaranteed )
                    {
                        this.securityRoles = new ModelElementList<ISecurityRole>( this, PROP_SECURITY_ROLES );
                        ListBindingImpl binding = this.resource().binding( PROP_SECURITY_ROLES );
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
        }
    }
    
    /**
     * Generic read access. The typed getter is used, so reading through this path loads the
     * property just as a direct call would.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_CONTAINER_TRANSACTIONS )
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
        
        // Any property not handled here goes to the superclass.
        return super.read( property );
    }
    
    /**
     * The id is the only value property handled here. The list and handle properties are not value
     * properties, so they never reach this method.
     */
    public void write( ValueProperty property,
                       final Object value )
    {
        // The property is refined first so that the identity check against PROP_ID works.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}

/*
 * Mirrors a method-permission element of a resource as model data: two text values (description,
 * id), two lists (methods, role names) and one element handle (unchecked). Each getter builds its
 * field on first use by calling refresh with true, and refreshProperty does the actual reading.
 * Each setter normalizes its input, compares it with the freshly read value, and writes to the
 * resource binding only when the two differ; it then refreshes again so listeners see the change.
 * The generic read and write entry points send each property to these getters and setters. All
 * state is read and changed while holding the lock of root(), so one model tree shares a single
 * monitor.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IRoleName;
import com.privavik.eclipse.editor.model.javaee6.ejb.IMethod;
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

public final class MethodPermission

    extends ModelElement
    
    implements IMethodPermission
    
{
    /**
     * All five fields stay null until first requested; refreshProperty treats null as "never
     * loaded" and, unless a load is demanded, leaves it that way.
     */
    private Value<String> description;
    private Value<String> id;
    private ModelElementList<IMethod> methods;
    private ModelElementList<IRoleName> roleNames;
    private ModelElementHandle<IEmpty> unchecked;
    
    /**
     * Creates the element as a child reached from parent through parentProperty.
     */
    public MethodPermission( final IModelParticle parent,
                             final ModelProperty parentProperty,
                             final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent, backed directly by the given resource.
     */
    public MethodPermission( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * The first call reads the value from the resource; later calls return the cached instance
     * until a refresh finds different content.
     */
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
        
            return description;
        }
    }
    
    public void setDescription( String newValue )
    {
        synchronized( root() )
        {
            // An empty string is folded to null, so passing "" and passing null take the same
            // path.
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            
            // Decoding and normalizing puts the input in the same form as the stored text, so the
            // comparison below is like for like.
            newValue = PROP_DESCRIPTION.decodeKeywords( newValue );
            newValue = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( newValue );
        
            // Forces a load first: description may still be null if the getter was never called,
            // and getText on it would then throw a NullPointerException.
            refresh( PROP_DESCRIPTION, true );
            
            // Example: stored "A" and input "A" gives no write and no event; input "B" writes "B",
            // and refresh with false then rebuilds the already-loaded value and notifies
            // listeners.
            if( ! equal( description.getText( false ), newValue ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( newValue );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( id == null )
            {
                refresh( PROP_ID, true );
            }
        
            return id;
        }
    }
    
    /**
     * Same flow as setDescription, applied to the id binding.
     */
    public void setId( String newValue )
    {
        synchronized( root() )
        {
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            
            newValue = PROP_ID.decodeKeywords( newValue );
            newValue = service( PROP_ID, ValueNormalizationService.class ).normalize( newValue );
        
            refresh( PROP_ID, true );
            
            if( ! equal( id.getText( false ), newValue ) )
            {
                resource().binding( PROP_ID ).write( newValue );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * The list is created once; later refreshes update it in place and never replace the field, so
     * callers may keep the returned list.
     */
    public ModelElementList<IMethod> getMethods()
    {
        synchronized( root() )
        {
            if( methods == null )
            {
                refresh( PROP_METHODS, true );
            }
        
            return methods;
        }
    }
    
    public ModelElementList<IRoleName> getRoleNames()
    {
        synchronized( root() )
        {
            if( roleNames == null )
            {
                refresh( PROP_ROLE_NAMES, true );
            }
        
            return roleNames;
        }
    }
    
    /**
     * Returns the handle itself, not the element it points to.
     */
    public ModelElementHandle<IEmpty> getUnchecked()
    {
        synchronized( root() )
        {
            if( unchecked == null )
            {
                refresh( PROP_UNCHECKED, true );
            }
        
            return unchecked;
        }
    }
    
    /**
     * Re-reads one property from the resource. With enclosing true the property is loaded even if
     * it never was; with false only already-loaded properties are updated, so unrequested values
     * and lists stay unbuilt.
     */
    protected void refreshProperty( ModelProperty property, final boolean enclosing )
    {
        synchronized( root() )
        {
            // The branches compare by identity against this type's constants, so the property is
            // refined for this element first.
            property = property.refine( this );
        
            if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || enclosing )
                {
                    final Value<String> oldValue = this.description;
                    // The raw binding text is keyword-encoded and normalized before it is wrapped,
                    // which matches how the setters prepare their input.
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>
                    ( 
                        this, PROP_DESCRIPTION, 
                        service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) 
                    );
                    this.description.init();
                    // Enablement is recomputed on every refresh, so a change in enablement alone
                    // still produces an event below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // oldValue is null only on the first load, and that load sends no event.
                    if( oldValue != null )
                    {
                        // Equal content keeps the old instance, so the identity test below fires
                        // only on a real change. Example: old "X" and re-read "X" keeps the old
                        // instance and notifies only if enablement changed; re-read "Y" keeps the
                        // new instance and notifies.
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
            else if( property == PROP_ID )
            {
                if( this.id != null || enclosing )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>
                    ( 
                        this, PROP_ID, 
                        service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) 
                    );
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
            else if( property == PROP_METHODS )
            {
                // The list is built once, from the resource's list binding; the cast requires that
                // binding to be a ListBindingImpl.
                if( this.methods == null )
                {
                    if( enclosing )
                    {
                        this.methods = new ModelElementList<IMethod>( this, PROP_METHODS );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_METHODS );
                        this.methods.init( binding );
                        refreshPropertyEnablement( PROP_METHODS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHODS );
                    // The list's own refresh reports whether it already notified. A separate event
                    // is sent only when it did not and enablement changed, which avoids two events
                    // for one refresh.
                    final boolean notified = this.methods.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_METHODS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ROLE_NAMES )
            {
                if( this.roleNames == null )
                {
                    if( enclosing )
                    {
                        this.roleNames = new ModelElementList<IRoleName>( this, PROP_ROLE_NAMES );
                        final ListBindingImpl binding = (ListBindingImpl) resource().binding( PROP_ROLE_NAMES );
                        this.roleNames.init( binding );
                        refreshPropertyEnablement( PROP_ROLE_NAMES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLE_NAMES );
                    final boolean notified = this.roleNames.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ROLE_NAMES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_UNCHECKED )
            {
                // Uses the same create-once, refresh-later scheme as the lists, but passes no
                // binding to init.
                if( this.unchecked == null )
                {
                    if( enclosing )
                    {
                        this.unchecked = new ModelElementHandle<IEmpty>( this, PROP_UNCHECKED );
                        this.unchecked.init();
                        refreshPropertyEnablement( PROP_UNCHECKED );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_UNCHECKED );
                    final boolean notified = this.unchecked.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_UNCHECKED, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Sends this element's five properties to their getters, which load them on demand; any other
     * property goes to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_METHODS )
        {
            return getMethods();
        }
        else if( property == PROP_ROLE_NAMES )
        {
            return getRoleNames();
        }
        else if( property == PROP_UNCHECKED )
        {
            return getUnchecked();
        }
        
        return super.read( property );
    }
    
    /**
     * Only description and id are handled as value properties here. A value that is not a String
     * fails at the cast, and every other property is passed to the superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}

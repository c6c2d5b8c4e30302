/*
 * Mirrors a relationship-role-source element of a resource as three text values: description, EJB
 * name and id. Each getter reads its value from the resource binding on first use and caches it.
 * Each setter turns "" into null, normalizes the input, compares it with the current stored text,
 * and writes only on a difference before refreshing to notify listeners. refreshProperty is where
 * binding text becomes Value objects and where events are decided. read and write send generic
 * access to these methods, and every path synchronizes on root().
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.javaee6.ejb.IRelationshipRoleSource;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class RelationshipRoleSource

    extends ModelElement
    
    implements IRelationshipRoleSource
    
{
    /**
     * Cached values, null until first read; each setter forces a load before it reads the cached
     * text.
     */
    private Value<String> description;
    private Value<String> ejbName;
    private Value<String> id;
    
    /**
     * Creates the element as a child reached from parent through parentProperty.
     */
    public RelationshipRoleSource( final IModelParticle parent,
                                   final ModelProperty parentProperty,
                                   final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent, backed directly by the given resource.
     */
    public RelationshipRoleSource( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Loads the description on first use and then returns the cached instance until a refresh
     * finds new content.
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
            // "" and null are treated alike, so clearing a field can pass either.
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            
            newValue = PROP_DESCRIPTION.decodeKeywords( newValue );
            newValue = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( newValue );
        
            // Loads the current value so the comparison below never runs against a null field or a
            // value never read from the resource.
            refresh( PROP_DESCRIPTION, true );
            
            // A write happens only on a difference; after it, refresh with false replaces the
            // cached value and notifies listeners.
            if( ! equal( description.getText( false ), newValue ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( newValue );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    public Value<String> getEjbName()
    {
        synchronized( root() )
        {
            if( ejbName == null )
            {
                refresh( PROP_EJB_NAME, true );
            }
        
            return ejbName;
        }
    }
    
    /**
     * Example: stored name "Order" and input "Order" means no write; input "" is treated as null,
     * and unless the stored text also compares equal to null, it is written and the refresh
     * notifies.
     */
    public void setEjbName( String newValue )
    {
        synchronized( root() )
        {
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            
            newValue = PROP_EJB_NAME.decodeKeywords( newValue );
            newValue = service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( newValue );
        
            refresh( PROP_EJB_NAME, true );
            
            if( ! equal( ejbName.getText( false ), newValue ) )
            {
                resource().binding( PROP_EJB_NAME ).write( newValue );
                refresh( PROP_EJB_NAME, false );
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
     * Each branch follows the same steps. It skips a value that was never loaded when no load is
     * demanded; otherwise it reads the binding text, encodes keywords and normalizes it, wraps and
     * inits a new Value, and recomputes enablement. It then keeps the old instance if the content
     * matches and notifies when the instance or the enablement changed.
     */
    protected void refreshProperty( ModelProperty property, final boolean enclosing )
    {
        synchronized( root() )
        {
            // Refining first is needed because the branches below compare by identity with this
            // type's constants.
            property = property.refine( this );
        
            if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || enclosing )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>
                    ( 
                        this, PROP_DESCRIPTION, 
                        service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) 
                    );
                    this.description.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // oldValue is null only on the first load, and that load sends no event.
                    if( oldValue != null )
                    {
                        // Restoring the old instance on equal content stops the identity check
                        // from sending an event for an unchanged value.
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
            else if( property == PROP_EJB_NAME )
            {
                if( this.ejbName != null || enclosing )
                {
                    final Value<String> oldValue = this.ejbName;
                    final String val = resource().binding( PROP_EJB_NAME ).read();
                    this.ejbName = new Value<String>
                    ( 
                        this, PROP_EJB_NAME, 
                        service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( PROP_EJB_NAME.encodeKeywords( val ) ) 
                    );
                    this.ejbName.init();
                    // Enablement can change while the text stays the same, and that alone still
                    // notifies.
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
        }
    }
    
    /**
     * Returns the cached Values through the getters, loading them if needed; unknown properties go
     * to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_EJB_NAME )
        {
            return getEjbName();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        
        return super.read( property );
    }
    
    /**
     * Casts the value to String for the three text properties; a value of any other type fails at
     * the cast, and unknown properties are passed to the superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_EJB_NAME )
        {
            setEjbName( (String) value );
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

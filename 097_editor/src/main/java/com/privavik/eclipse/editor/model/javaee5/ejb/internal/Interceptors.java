/*
 * A model element with two string values, description and id, and a list of child elements, all
 * read lazily from a resource and guarded by the root's lock. Getters load a null field by calling
 * refresh with notify true, and refreshProperty builds the field from the resource binding. The
 * setters turn an empty string into null, decode and normalize it, write through the binding only
 * when the stored text differs, and then refresh so listeners see the new value. The list is
 * created once over the resource's list binding and afterwards refreshed in place. The generic
 * read and write methods dispatch to these getters and setters, so every path shares the same
 * loading and change rules.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.javaee5.ejb.IInterceptor;
import com.privavik.eclipse.editor.model.javaee5.ejb.IInterceptors;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class Interceptors extends ModelElement implements IInterceptors
{
    /**
     * The value fields are null until first read, and refreshProperty ignores a null value field
     * unless notify is true.
     */
    private Value<String> description;
    private Value<String> id;
    private ModelElementList<IInterceptor> interceptors;
    
    public Interceptors( final IModelParticle parent, final ModelProperty parentProperty,
                         final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent and no parent property over the given resource.
     */
    public Interceptors( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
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
     * Follows the same steps as setId below: stored form, load, compare, conditional write,
     * reload.
     */
    public void setDescription( String description )
    {
        synchronized( root() )
        {
            // An empty description is treated as none, so "" and null both clear it.
            if( description != null && description.equals( "" ) )
            {
                description = null;
            }
            
            // Decoding and normalizing first make the comparison below match what refreshProperty
            // would build from the same text.
            description = PROP_DESCRIPTION.decodeKeywords( description );
            description = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( description );
            
            // Ensures the description is loaded, so the comparison never meets a null field.
            refresh( PROP_DESCRIPTION, true );
            
            // Setting the text the resource already holds writes nothing and fires no event, so
            // repeated sets of one value are free.
            if( ! equal( this.description.getText( false ), description ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( description );
                // Notify false still rebuilds here, since the field is non-null, and the reread
                // text triggers the change event.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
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
     * Works like setDescription, with "" likewise turned into null and a write only when the
     * stored text differs.
     */
    public void setId( String id )
    {
        synchronized( root() )
        {
            if( id != null && id.equals( "" ) )
            {
                id = null;
            }
            
            id = PROP_ID.decodeKeywords( id );
            id = service( PROP_ID, ValueNormalizationService.class ).normalize( id );
            
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), id ) )
            {
                resource().binding( PROP_ID ).write( id );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * The list is built on first call and then kept, so callers can hold on to the returned
     * object.
     */
    public ModelElementList<IInterceptor> getInterceptors()
    {
        synchronized( root() )
        {
            if( this.interceptors == null )
            {
                refresh( PROP_INTERCEPTORS, true );
            }
            
            return this.interceptors;
        }
    }
    
    protected void refreshProperty( ModelProperty property, boolean notify )
    {
        synchronized( root() )
        {
            // The property is refined for this element before the identity checks against the
            // constants.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // The value is rebuilt if it was already loaded or if the caller asked for notify,
                // and a first load stays silent because originalValue is null.
                if( this.description != null || notify )
                {
                    final Value<String> originalValue = this.description;
                    
                    // Raw text is keyword-encoded and then normalized before it is wrapped, the
                    // reverse of the setter's decode step.
                    String raw = (String) resource().binding( PROP_DESCRIPTION ).read();
                    raw = PROP_DESCRIPTION.encodeKeywords( raw );
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( raw ) );
                    this.description.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( originalValue != null )
                    {
                        // An equal rebuilt value is replaced by the old instance, so rereading
                        // "text" over "text" keeps identity and notifies only if enablement
                        // changed.
                        if( this.description.equals( originalValue ) )
                        {
                            this.description = originalValue;
                        }
                        
                        if( this.description != originalValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // The id follows the same rebuild and notify rules as the description above.
                if( this.id != null || notify )
                {
                    final Value<String> originalValue = this.id;
                    
                    String raw = (String) resource().binding( PROP_ID ).read();
                    raw = PROP_ID.encodeKeywords( raw );
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( raw ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_ID );
                    
                    if( originalValue != null )
                    {
                        if( this.id.equals( originalValue ) )
                        {
                            this.id = originalValue;
                        }
                        
                        if( this.id != originalValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INTERCEPTORS )
            {
                // The list is created once on a notifying refresh and bound to the resource's list
                // binding, with no event on creation.
                if( this.interceptors == null )
                {
                    if( notify )
                    {
                        this.interceptors = new ModelElementList<IInterceptor>( this, PROP_INTERCEPTORS );
                        final ListBindingImpl binding = resource().binding( PROP_INTERCEPTORS );
                        this.interceptors.init( binding );
                        
                        refreshPropertyEnablement( PROP_INTERCEPTORS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_INTERCEPTORS );
                    
                    // Enablement is recomputed first, and this method sends an event only when the
                    // list reports no refresh but enablement changed.
                    final boolean refreshed = this.interceptors.refresh();
                    
                    if( ! refreshed && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INTERCEPTORS, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Each known property is routed to its getter so generic reads lazy-load and lock as the
     * getters do, and others go to the superclass.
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
        else if( property == PROP_INTERCEPTORS )
        {
            return getInterceptors();
        }
        
        return super.read( property );
    }
    
    /**
     * Description and id go through their setters for the empty-to-null, normalize and
     * compare-before-write rules, and other properties go to the superclass.
     */
    @Override
    public void write( ValueProperty property, Object value )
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

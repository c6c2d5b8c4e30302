/*
 * Represents an exclude list in an ejb-jar model with Sapphire: a description and an id held as
 * text Values, plus a list of method elements bound to the resource. Each is cached in a field
 * that stays null until it is first read or set, and refreshProperty builds or rebuilds it under
 * the root lock. Text setters turn "" into null, decode keywords and normalize, then write to the
 * binding only when the text differs. refreshProperty reads the text back and keeps the old Value
 * instance when nothing changed. read and write route the generic property API to these typed
 * accessors.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.j2ee14.ejb.IExcludeList;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class ExcludeList extends ModelElement implements
    IExcludeList
{
    /**
     * Lazily filled caches. The two Values are replaced only when their text changes; the method
     * list is created once and refreshed in place.
     */
    private Value<String> description;
    private Value<String> id;
    private ModelElementList<IMethod> methods;
    
    public ExcludeList( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public ExcludeList( final IModelParticle parent,
                        final ModelProperty parentProperty,
                        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Only the first call reads the binding; later calls return the cached Value, which
     * refreshProperty keeps while the text is unchanged.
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
    
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // Empty input means no value, so "" and null reach the binding the same way.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // The value is put into stored form (keywords decoded, then normalized) so it can be
            // compared with the current text.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );
            
            // Refresh first so the comparison uses the text stored now, even if the description
            // was never read.
            refresh( PROP_DESCRIPTION, true );
            
            // Writing only on a difference avoids a needless write and event; setting "x" over a
            // stored "x" does nothing. The refresh with notify false still rebuilds the
            // already-cached Value and notifies listeners when the text changed.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Lazily built on first call, like getDescription.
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
    
    public void setId( String value )
    {
        // Same empty-to-null, decode, normalize, compare-then-write sequence as setDescription.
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
     * The list is created on first access under the root lock and reused afterwards.
     */
    public ModelElementList<IMethod> getMethods()
    {
        synchronized( root() )
        {
            if( this.methods == null )
            {
                refresh( PROP_METHODS, true );
            }
            
            return this.methods;
        }
    }

    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean notify )
    {
        synchronized( root() )
        {
            // refine maps the property to the form that applies to this element, so the identity
            // checks below match this type's constants.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // Once the Value exists it is rebuilt on every refresh. While it is null it is
                // read only when notify is true, so properties nobody has read stay untouched.
                if( this.description != null || notify )
                {
                    Value<String> oldValue = this.description;
                    
                    // Reads the raw stored string, encodes keywords and normalizes, so the Value
                    // holds the same form the setter compares against.
                    String val = resource().binding( PROP_DESCRIPTION ).read();
                    val = PROP_DESCRIPTION.encodeKeywords( val );
                    val = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( val );
                    this.description = new Value( this, PROP_DESCRIPTION, val );
                    this.description.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // No event when the Value is first created.
                    if( oldValue != null )
                    {
                        // An equal new Value gives way to the old instance, keeping identity
                        // stable. Listeners hear of a change only when the instance was replaced
                        // or enablement changed.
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
                // Same rebuild-and-compare handling as description, for the id.
                if( this.id != null || notify )
                {
                    Value<String> oldValue = this.id;
                    
                    String val = resource().binding( PROP_ID ).read();
                    val = PROP_ID.encodeKeywords( val );
                    val = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( val );
                    this.id = new Value( this, PROP_ID, val );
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
                // The list is built once, only on a notifying refresh, and after that is refreshed
                // in place rather than replaced.
                if( this.methods == null )
                {
                    if( notify )
                    {
                        // Created first, then initialized with the resource's list binding for
                        // PROP_METHODS, so its items come from the stored data.
                        this.methods = new ModelElementList( this, PROP_METHODS );
                        final ListBindingImpl binding = resource().binding( PROP_METHODS );
                        this.methods.init( binding );
                        refreshPropertyEnablement( PROP_METHODS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHODS );

                    // Enablement is refreshed before the list. An event is sent from here only
                    // when the list's refresh returned false and enablement changed.
                    final boolean elementRefreshResult = this.methods.refresh();
                    
                    if( ! elementRefreshResult )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_METHODS, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Generic getter: the three properties go to their typed getters, so reads made here also
        // trigger lazy creation; anything else goes to the superclass.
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
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, Object value )
    {
        // Only the two text properties are set here, with values cast to String; the methods list
        // and any unknown property go to the superclass.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
            return;
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        
        super.write( property, value );
    }
}

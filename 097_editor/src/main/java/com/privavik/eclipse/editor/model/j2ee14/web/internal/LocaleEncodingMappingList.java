/*
 * Model element with one text property, id, and one list property of locale encoding mapping
 * children, both read lazily from the element's Resource. The id uses the same cycle as the other
 * value elements: build the cache on a recursive refresh, write only on change, then refresh and
 * notify. The mapping list is created once on a recursive refresh and tied to a list binding.
 * Later refreshes ask the list to refresh itself, and this element notifies only when the list did
 * not and enablement changed. All state is guarded by root().
 */
package com.privavik.eclipse.editor.model.j2ee14.web.internal;

import com.privavik.eclipse.editor.model.j2ee14.web.ILocaleEncodingMapping;
import com.privavik.eclipse.editor.model.j2ee14.web.ILocaleEncodingMappingList;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class LocaleEncodingMappingList

    extends ModelElement
    
    implements ILocaleEncodingMappingList
    
{
    private Value<String> id;
    /**
     * Created on the first recursive refresh and kept from then on. Later refreshes update it in
     * place instead of replacing it.
     */
    private ModelElementList<ILocaleEncodingMapping> localeEncodingMappings;
    
    public LocaleEncodingMappingList( final IModelParticle parent,
                                      final ModelProperty parentProperty,
                                      final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public LocaleEncodingMappingList( final Resource resource ) 
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                // Recursive refresh creates the id Value, which a non-recursive refresh would
                // skip.
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    public void setId( String id )
    {
        synchronized( root() )
        {
            // Treats "" like null, so both clear the id.
            if( id != null && id.equals( "" ) )
            {
                id = null;
            }
            
            id = PROP_ID.decodeKeywords( id );
            
            id 
                = service( PROP_ID, ValueNormalizationService.class )
                      .normalize( id );
            
            // Refreshes before comparing so this.id is not null and reflects the stored text.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), id ) )
            {
                // The binding is written only when the normalized text differs, and the following
                // refresh sends the notification.
                resource().binding( PROP_ID ).write( id );
                refresh( PROP_ID, false );
            }
        }
    }
    
    public ModelElementList<ILocaleEncodingMapping> getLocaleEncodingMappings()
    {
        synchronized( root() )
        {
            if( this.localeEncodingMappings == null )
            {
                // Recursive refresh is the only path that creates the list, so the getter must
                // pass true.
                refresh( PROP_LOCALE_ENCODING_MAPPINGS, true );
            }
            
            return this.localeEncodingMappings;
        }
    }

    protected void refreshProperty( ModelProperty property, boolean recursive )
    {
        synchronized( root() )
        {
            // Refines the property so the identity checks below match this element's constants.
            property = property.refine( this );
            
            if( property == PROP_ID )
            {
                if( this.id != null || recursive )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    
                    this.id 
                        = new Value<String>
                        (
                            this,
                            PROP_ID,
                            service( PROP_ID, ValueNormalizationService.class )
                                .normalize( PROP_ID.encodeKeywords( val ) )
                        );
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_ID );
                    
                    // No notification on the first load, because oldValue is null.
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            // Keeps the existing instance when equal, so the identity check
                            // reports only real changes.
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCALE_ENCODING_MAPPINGS )
            {
                // While the list does not exist, a non-recursive refresh is ignored. A recursive
                // one creates it, binds it to the resource's list binding and sets its enablement,
                // without notifying anyone.
                if( this.localeEncodingMappings == null )
                {
                    if( recursive )
                    {
                        this.localeEncodingMappings 
                            = new ModelElementList<ILocaleEncodingMapping>( this, PROP_LOCALE_ENCODING_MAPPINGS );
                        
                        final ListBindingImpl binding 
                            = resource().binding( PROP_LOCALE_ENCODING_MAPPINGS );
                        
                        // The list is initialized from the list binding before its enablement is
                        // refreshed, so enablement applies to a bound list.
                        this.localeEncodingMappings.init( binding );
                        refreshPropertyEnablement( PROP_LOCALE_ENCODING_MAPPINGS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_LOCALE_ENCODING_MAPPINGS );
                    
                    // The list reports whether it notified listeners itself. That avoids a second
                    // event when its contents changed.
                    boolean notified = localeEncodingMappings.refresh();
                    
                    // Notifies only for an enablement-only change, when the list had nothing of
                    // its own to report.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LOCALE_ENCODING_MAPPINGS, 
                                                       enablementRefreshResult );
                    }
                }
            }
        }
    }

    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LOCALE_ENCODING_MAPPINGS )
        {
            // Returns the lazily created list itself rather than a copy. Callers change mappings
            // through it, not through write.
            return getLocaleEncodingMappings();
        }
        else
        {
            return super.read( property );
        }
    }

    /**
     * Only id is written here. The mapping list is not a value property and has no setter, so
     * other properties go to the superclass.
     */
    public void write( ValueProperty property, Object value )
    {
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

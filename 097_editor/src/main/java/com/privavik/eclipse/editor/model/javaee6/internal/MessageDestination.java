/*
 * Defines a model element with six string value properties and one child icon element, each stored
 * in a backing resource and reached through a property binding. Getters load a property the first
 * time they are read, by calling refresh with force set. Setters normalize their input, compare it
 * with the stored value, and write through the binding only when the two differ. refreshProperty
 * rebuilds the cached value and tells listeners when the value or its enablement changes. The
 * generic read and write methods route each property constant to its typed getter or setter. All
 * cache access locks on the model root.
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestination;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Each property is cached in a field that stays null until first access; refreshProperty is the
 * only method that assigns these fields, and the getters, the setters and the resource binding all
 * go through it.
 */
public final class MessageDestination

    extends ModelElement

    implements IMessageDestination
    
{
    /**
     * A null field means the property has never been loaded, so later non-forced refreshes skip it
     * and send no change events.
     */
    private Value<String> description;
    private Value<String> displayName;
    /**
     * Unlike the string properties, the icon is held as a handle to a child element, and the
     * getter returns the element inside the handle, not a Value.
     */
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    private Value<String> lookupName;
    private Value<String> mappedName;
    private Value<String> messageDestinationName;
    
    /**
     * Used for an element nested under a parent through parentProperty; TYPE is the element type
     * this class implements.
     */
    public MessageDestination( final IModelParticle parent,
                               final ModelProperty parentProperty,
                               final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element with no parent and no parent property, whose data lives only in the
     * given resource.
     */
    public MessageDestination( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public Value<String> getDescription()
    {
        // Locking on root() puts the whole element tree behind one monitor, so a read cannot
        // interleave with a refresh or a setter on any element in the same tree.
        synchronized( root() )
        {
            // The first call forces a load from the binding; refreshProperty sees no old value
            // then, so this first load never notifies listeners.
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    @Override
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is stored the same way as no value, so setDescription("") and
            // setDescription(null) both end up as a null write or no write.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
         
            // The input is changed here in the opposite direction to refreshProperty, which
            // encodes keywords before normalizing, so that read text and written text can be
            // compared in the same form.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh first makes sure description is not null and reflects what the
            // resource holds right now, so the comparison below runs against the current stored
            // text and not a stale cache.
            refresh( PROP_DESCRIPTION, true );
            
            // Writing is skipped when the text is unchanged; for example, setting the text the
            // resource already holds does no write and raises no change event.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // A non-forced refresh is enough here, since the field is already loaded; it
                // rereads the written value and notifies listeners because the new Value differs
                // from the old one.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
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
    
    @Override
    public void setDisplayName( String value )
    {
        // Display name follows the same steps as description: empty becomes null, then keywords
        // are decoded, the value is normalized, refreshed, compared and, only if different,
        // written.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
         
            value = PROP_DISPLAY_NAME.decodeKeywords( value );
            value = service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_DISPLAY_NAME, true );
            
            if( ! equal( this.displayName.getText( false ), value ) )
            {
                resource().binding( PROP_DISPLAY_NAME ).write( value );
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    @Override
    public IIcon getIcon()
    {
        synchronized( root() )
        {
            // A forced refresh creates the handle; after that, element() yields the child icon,
            // which may be null when the resource holds none.
            if( this.icon == null )
            {
                refresh( PROP_ICON, true );
            }
            
            return (IIcon) this.icon.element();
        }
    }
    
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
    
    @Override
    public void setId( String value )
    {
        // Same normalize, compare and write sequence as the other string setters, applied to the
        // id property.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
         
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    @Override
    public Value<String> getLookupName()
    {
        synchronized( root() )
        {
            if( this.lookupName == null )
            {
                refresh( PROP_LOOKUP_NAME, true );
            }
            
            return this.lookupName;
        }
    }
    
    @Override
    public void setLookupName( String value )
    {
        // The lookup name setter writes only when the normalized text differs from the freshly
        // refreshed stored text.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
         
            value = PROP_LOOKUP_NAME.decodeKeywords( value );
            value = service( PROP_LOOKUP_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_LOOKUP_NAME, true );
            
            if( ! equal( this.lookupName.getText( false ), value ) )
            {
                resource().binding( PROP_LOOKUP_NAME ).write( value );
                refresh( PROP_LOOKUP_NAME, false );
            }
        }
    }
    
    @Override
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
    
    @Override
    public void setMappedName( String value )
    {
        // The mapped name setter uses the same guard, so repeated identical calls cause at most
        // one write.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
         
            value = PROP_MAPPED_NAME.decodeKeywords( value );
            value = service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_MAPPED_NAME, true );
            
            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                resource().binding( PROP_MAPPED_NAME ).write( value );
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }
    
    @Override
    public Value<String> getMessageDestinationName()
    {
        synchronized( root() )
        {
            if( this.messageDestinationName == null )
            {
                refresh( PROP_MESSAGE_DESTINATION_NAME, true );
            }
            
            return this.messageDestinationName;
        }
    }
    
    @Override
    public void setMessageDestinationName( String value )
    {
        // The message destination name setter follows the same order; refreshing before the
        // comparison is what keeps the field from being null there.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
         
            value = PROP_MESSAGE_DESTINATION_NAME.decodeKeywords( value );
            value = service( PROP_MESSAGE_DESTINATION_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_MESSAGE_DESTINATION_NAME, true );
            
            if( ! equal( this.messageDestinationName.getText( false ), value ) )
            {
                resource().binding( PROP_MESSAGE_DESTINATION_NAME ).write( value );
                refresh( PROP_MESSAGE_DESTINATION_NAME, false );
            }
        }
    }
    
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Callers may pass a general property; refine maps it to this element's specific
            // instance, which the identity checks below need in order to match the constants.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // A property never loaded is refreshed only when forced, so a change notification
                // from the resource for an unread property does not load it early.
                if( this.description != null || force == true )
                {
                    final Value<String> oldValue = this.description;
                    // The raw text from the binding has keywords encoded and is then normalized,
                    // giving the same form the setters compare against.
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>
                    ( 
                        this, PROP_DESCRIPTION, 
                        service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize
                        (
                            PROP_DESCRIPTION.encodeKeywords( val )
                        )
                    );
                    this.description.init();
                    // Enablement is refreshed on every refresh, because a property's enablement
                    // can change even when its text does not.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // When oldValue is null this is the first load, so listeners are not notified.
                    if( oldValue != null )
                    {
                        // If the rebuilt Value equals the old one, the old instance is kept, so
                        // callers holding the earlier reference still see the current object and
                        // the identity test below reports no change.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        // Listeners hear about the change when the text changed (a new instance
                        // was kept) or when the enablement changed, and are told nothing when
                        // neither did.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                if( this.displayName != null || force == true )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = resource().binding( PROP_DISPLAY_NAME ).read();
                    this.displayName = new Value<String>
                    ( 
                        this, PROP_DISPLAY_NAME, 
                        service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize
                        (
                            PROP_DISPLAY_NAME.encodeKeywords( val )
                        )
                    );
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
            else if( property == PROP_ICON )
            {
                // The icon handle is created only on a forced refresh; a non-forced refresh before
                // first access does nothing, as for the string fields.
                if( this.icon == null )
                {
                    if( force )
                    {
                        this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );
                        this.icon.init();
                        refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    // Enablement is refreshed before the handle so that the handle's own
                    // notification, if it sends one, reflects the updated enablement.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );
                    // The handle's refresh returns whether it already notified listeners about a
                    // changed child element.
                    final boolean notified = this.icon.refresh();
                    
                    // The event is sent here only for a change in enablement alone, which avoids a
                    // second notification when the handle has already sent one.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id != null || force == true )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>
                    ( 
                        this, PROP_ID, 
                        service( PROP_ID, ValueNormalizationService.class ).normalize
                        (
                            PROP_ID.encodeKeywords( val )
                        )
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
            else if( property == PROP_LOOKUP_NAME )
            {
                if( this.lookupName != null || force == true )
                {
                    final Value<String> oldValue = this.lookupName;
                    final String val = resource().binding( PROP_LOOKUP_NAME ).read();
                    this.lookupName = new Value<String>
                    ( 
                        this, PROP_LOOKUP_NAME, 
                        service( PROP_LOOKUP_NAME, ValueNormalizationService.class ).normalize
                        (
                            PROP_LOOKUP_NAME.encodeKeywords( val )
                        )
                    );
                    this.lookupName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOOKUP_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.lookupName.equals( oldValue ) )
                        {
                            this.lookupName = oldValue;
                        }
                        if( this.lookupName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LOOKUP_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MAPPED_NAME )
            {
                if( this.mappedName != null || force == true )
                {
                    final Value<String> oldValue = this.mappedName;
                    final String val = resource().binding( PROP_MAPPED_NAME ).read();
                    this.mappedName = new Value<String>
                    ( 
                        this, PROP_MAPPED_NAME, 
                        service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize
                        (
                            PROP_MAPPED_NAME.encodeKeywords( val )
                        )
                    );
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
            else if( property == PROP_MESSAGE_DESTINATION_NAME )
            {
                if( this.messageDestinationName != null || force == true )
                {
                    final Value<String> oldValue = this.messageDestinationName;
                    final String val = resource().binding( PROP_MESSAGE_DESTINATION_NAME ).read();
                    this.messageDestinationName = new Value<String>
                    ( 
                        this, PROP_MESSAGE_DESTINATION_NAME, 
                        service( PROP_MESSAGE_DESTINATION_NAME, ValueNormalizationService.class ).normalize
                        (
                            PROP_MESSAGE_DESTINATION_NAME.encodeKeywords( val )
                        )
                    );
                    this.messageDestinationName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.messageDestinationName.equals( oldValue ) )
                        {
                            this.messageDestinationName = oldValue;
                        }
                        if( this.messageDestinationName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // The property is refined before dispatch for the same reason as in refreshProperty;
        // getters are used so that reading through this method also triggers the lazy load.
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        if( property == PROP_DISPLAY_NAME )
        {
            return getDisplayName();
        }
        if( property == PROP_ICON )
        {
            // The icon is returned as the child element itself, not as a handle or Value.
            return getIcon();
        }
        if( property == PROP_ID )
        {
            return getId();
        }
        if( property == PROP_LOOKUP_NAME )
        {
            return getLookupName();
        }
        if( property == PROP_MAPPED_NAME )
        {
            return getMappedName();
        }
        if( property == PROP_MESSAGE_DESTINATION_NAME )
        {
            return getMessageDestinationName();
        }
        
        // Properties this class does not declare are left to the base element.
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        // Only value properties arrive here, so the icon, which is an element property, has no
        // branch and goes on to super.write.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            // The value is cast to String, so passing any other type throws ClassCastException
            // before the setter runs.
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
        if( property == PROP_LOOKUP_NAME )
        {
            setLookupName( (String) value );
            return;
        }
        if( property == PROP_MAPPED_NAME )
        {
            setMappedName( (String) value );
            return;
        }
        if( property == PROP_MESSAGE_DESTINATION_NAME )
        {
            setMessageDestinationName( (String) value );
            return;
        }
        
        // Properties not matched above, including any inherited ones, are handled by the base
        // implementation.
        super.write( property, value );
    }

}

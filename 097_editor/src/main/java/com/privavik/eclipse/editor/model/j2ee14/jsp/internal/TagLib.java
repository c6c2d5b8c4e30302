/*
 * Implements the taglib model element with four string properties: description, id, tag library
 * location and tag library URI. Each property is cached as a Value field that is read from, and
 * written through, the resource's binding for that property. Getters load a field lazily on first
 * use. Setters clean the input, write it only when it differs from the stored text, and then
 * refresh. refreshProperty rebuilds a cached Value from the binding and notifies listeners only
 * when the value or its enablement changed. Every getter, setter and refresh locks on root(), so
 * all elements under one root share a single lock.
 */
package com.privavik.eclipse.editor.model.j2ee14.jsp.internal;

import com.privavik.eclipse.editor.model.j2ee14.jsp.ITagLib;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Taglib element 
 */
public final class TagLib extends ModelElement implements ITagLib 
{
    /**
     * Creates a child element that hangs under parent through parentProperty and uses the given
     * resource for its bindings.
     */
    public TagLib( IModelParticle parent, ModelProperty parentProperty, Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a root element: there is no parent and no parent property, so root() resolves to
     * this element itself.
     */
    public TagLib( Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Cached description value. It stays null until first requested; after that refreshProperty
     * replaces or keeps it on every refresh. The id, tagLibLocation and tagLibUri fields follow
     * the same rule.
     */
    private Value<String> description;
    
    /**
     * Lazy load: a forced refresh fills the field, since refreshProperty skips unloaded fields
     * unless forced. Later calls return the cached instance without reading the binding again.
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
    
    /**
     * Cleans the input in three steps: empty string to null, keyword decoding, then normalization.
     * It compares the result with the stored raw text and writes to the binding only on a real
     * change.
     */
    public void setDescription( final String value )
    {
        synchronized( root() )
        {
            // Treats "" like null, so clearing the text field removes the value instead of storing
            // an empty string.
            String newValue = ( ( value != null && value.equals( "" ) ) ? null : value );
            newValue = PROP_DESCRIPTION.decodeKeywords( newValue );
            newValue = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( newValue );

            // A forced refresh guarantees this.description is non-null before getText is called.
            // It also brings the cache up to date with the resource, so the comparison sees the
            // current stored text.
            refresh( PROP_DESCRIPTION, true );

            // Example: if the stored text is "core" and the new value is "core", nothing is
            // written and no event fires. If the new value is null, the comparison differs, so the
            // binding is asked to write null.
            if( ! equal( this.description.getText( false ), newValue ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( newValue );
                // Re-reads the value just written. Because the field is already loaded, an
                // unforced refresh is enough to rebuild it and notify listeners of the change.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    private Value<String> id;
    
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
     * Same pipeline as setDescription. Example: setId("") when no id is stored normalizes to null,
     * equal() finds no difference, and the binding is left untouched.
     */
    public void setId( final String value )
    {
        synchronized( root() )
        {
            String newValue = ( ( value != null && value.equals( "" ) ) ? null : value );
            newValue = PROP_ID.decodeKeywords( newValue );
            newValue = service( PROP_ID, ValueNormalizationService.class ).normalize( newValue );

            refresh( PROP_ID, true );

            if( ! equal( this.id.getText( false ), newValue ) )
            {
                resource().binding( PROP_ID ).write( newValue );
                refresh( PROP_ID, false );
            }
        }
    }
    
    private Value<String> tagLibLocation;
    
    public Value<String> getTagLibLocation()
    {
        synchronized( root() )
        {
            if( this.tagLibLocation == null )
            {
                refresh( PROP_TAG_LIB_LOCATION, true );
            }
                
            return this.tagLibLocation;
        }
    }
    
    /**
     * Writes the location only after it has been decoded and normalized exactly as the getter's
     * value would be, so the comparison is like for like.
     */
    public void setTagLibLocation( final String value )
    {
        synchronized( root() )
        {
            String newValue = ( ( value != null && value.equals( "" ) ) ? null : value );
            newValue = PROP_TAG_LIB_LOCATION.decodeKeywords( newValue );
            newValue = service( PROP_TAG_LIB_LOCATION, ValueNormalizationService.class ).normalize( newValue );

            refresh( PROP_TAG_LIB_LOCATION, true );

            if( ! equal( this.tagLibLocation.getText( false ), newValue ) )
            {
                resource().binding( PROP_TAG_LIB_LOCATION ).write( newValue );
                refresh( PROP_TAG_LIB_LOCATION, false );
            }
        }
    }
    
    private Value<String> tagLibUri;
    
    public Value<String> getTagLibUri()
    {
        synchronized( root() )
        {
            if( this.tagLibUri == null )
            {
                refresh( PROP_TAG_LIB_URI, true );
            }
                
            return this.tagLibUri;
        }
    }
    
    /**
     * Same order as the other setters: clean, force-refresh, compare, write, refresh again.
     * Skipping the first refresh would make the comparison read a null field.
     */
    public void setTagLibUri( final String value )
    {
        synchronized( root() )
        {
            String newValue = ( ( value != null && value.equals( "" ) ) ? null : value );
            newValue = PROP_TAG_LIB_URI.decodeKeywords( newValue );
            newValue = service( PROP_TAG_LIB_URI, ValueNormalizationService.class ).normalize( newValue );

            refresh( PROP_TAG_LIB_URI, true );

            if( ! equal( this.tagLibUri.getText( false ), newValue ) )
            {
                resource().binding( PROP_TAG_LIB_URI ).write( newValue );
                refresh( PROP_TAG_LIB_URI, false );
            }
        }
    }
    
    /**
     * Rebuilds one cached property from the resource. The comparison with the old instance keeps
     * listeners quiet when nothing changed. Properties not handled here are ignored.
     */
    protected void refreshProperty( ModelProperty property, boolean forceNotification )
    {
        synchronized( root() )
        {
            // Refining first lets a refined property compare identical to the PROP_ constant, so
            // the identity checks below match.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // An unloaded field is skipped unless forced. Nobody has read it yet, so there is
                // nothing to keep current.
                if( this.description != null || forceNotification )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    // The reverse of the setter path: the raw binding text is keyword-encoded and
                    // then normalized before being wrapped.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // On first load there is no old value and no event is sent. Listeners only
                    // hear about changes to a value already handed out.
                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) )
                        {
                            // Keeps the old instance when the contents are equal, so callers
                            // holding it still see the current object and the identity check below
                            // stays false.
                            this.description = oldValue;
                        }
                        
                        // Fires when the value changed, or when enablement changed even though the
                        // value did not.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Same lazy skip as for description. An id nobody has asked for is not read from
                // the binding.
                if( this.id != null || forceNotification )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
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
            else if( property == PROP_TAG_LIB_LOCATION )
            {
                if( this.tagLibLocation != null || forceNotification )
                {
                    final Value<String> oldValue = this.tagLibLocation;
                    final String val = resource().binding( PROP_TAG_LIB_LOCATION ).read();
                    this.tagLibLocation = new Value<String>( this, PROP_TAG_LIB_LOCATION, service( PROP_TAG_LIB_LOCATION, ValueNormalizationService.class ).normalize( PROP_TAG_LIB_LOCATION.encodeKeywords( val ) ) );
                    this.tagLibLocation.init();
                    
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TAG_LIB_LOCATION );
                    
                    // No notification on the first load of the location. Later refreshes notify
                    // only on a value or enablement change.
                    if( oldValue != null )
                    {
                        if( this.tagLibLocation.equals( oldValue ) )
                        {
                            this.tagLibLocation = oldValue;
                        }
                        
                        if( this.tagLibLocation != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TAG_LIB_LOCATION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_TAG_LIB_URI )
            {
                if( this.tagLibUri != null || forceNotification )
                {
                    final Value<String> oldValue = this.tagLibUri;
                    final String val = resource().binding( PROP_TAG_LIB_URI ).read();
                    this.tagLibUri = new Value<String>( this, PROP_TAG_LIB_URI, service( PROP_TAG_LIB_URI, ValueNormalizationService.class ).normalize( PROP_TAG_LIB_URI.encodeKeywords( val ) ) );
                    this.tagLibUri.init();
                    
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TAG_LIB_URI );
                    
                    // Same rule for the URI: the first load is silent, and later loads compare
                    // with the old instance before notifying.
                    if( oldValue != null )
                    {
                        if( this.tagLibUri.equals( oldValue ) )
                        {
                            this.tagLibUri = oldValue;
                        }
                        
                        if( this.tagLibUri != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TAG_LIB_URI, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read: dispatches the four own properties to their getters, which lazily load and
     * lock. Other properties go to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_TAG_LIB_LOCATION )
        {
            return getTagLibLocation();
        }
        
        if( property == PROP_TAG_LIB_URI )
        {
            return getTagLibUri();
        }
        
        // Properties outside the four string values are handled by ModelElement.
        return super.read( property );
    }
    
    /**
     * Generic write: routes the four own properties to their setters, so every write goes through
     * the same normalization and change check.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // The refined property is compared by identity against the PROP_ constants, as in read.
        ValueProperty prop = (ValueProperty) property.refine( this );
        
        if( prop == PROP_DESCRIPTION )
        {
            // The value must be a String or null; any other type fails here with
            // ClassCastException.
            setDescription( (String) value );
            return;
        }
        
        if( prop == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        
        if( prop == PROP_TAG_LIB_LOCATION )
        {
            setTagLibLocation( (String) value );
            return;
        }
        
        if( prop == PROP_TAG_LIB_URI )
        {
            setTagLibUri( (String) value );
            return;
        }
        
        // Any other value property is passed to ModelElement with its refined form.
        super.write( prop, value );
    }
}

/*
 * Model element with three text properties (encoding, id and locale), each stored through the
 * element's Resource binding and cached as a Value. The three properties follow the same cycle. A
 * getter builds the cache through a recursive refresh. A setter normalizes the input, refreshes,
 * and writes to the binding only when the text differs, then refreshes again. refreshProperty
 * rebuilds the cache from the binding and notifies listeners only when the value or its enablement
 * changed. Every path synchronizes on root(), and read/write send the generic property API to the
 * matching accessor.
 */
package com.privavik.eclipse.editor.model.j2ee14.web.internal;

import com.privavik.eclipse.editor.model.j2ee14.web.ILocaleEncodingMapping;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class LocaleEncodingMapping

    extends ModelElement
    
    implements ILocaleEncodingMapping
    
{
    /**
     * Each cached Value is null until first accessed. refreshProperty swaps it for a new instance
     * or keeps the old one when equal.
     */
    private Value<String> encoding;
    private Value<String> id;
    private Value<String> locale;
    
    /**
     * Constructor for an element nested under parent through parentProperty. The one-argument form
     * below makes a root element.
     */
    public LocaleEncodingMapping( final IModelParticle parent,
                                  final ModelProperty parentProperty,
                                  final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public LocaleEncodingMapping( final Resource resource ) 
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getEncoding()
    {
        synchronized( root() )
        {
            // Builds the cache on first use. A recursive refresh is needed because refreshProperty
            // ignores a null cache otherwise.
            if( encoding == null )
            {
                refresh( PROP_ENCODING, true );
            }
            
            return encoding;
        }
    }
    
    public void setEncoding( String encoding )
    {
        synchronized( root() )
        {
            // Empty input counts as null. For example, setEncoding("") clears the value just like
            // setEncoding(null).
            if( encoding != null && encoding.equals( "" ) )
            {
                encoding = null;
            }
            
            encoding = PROP_ENCODING.decodeKeywords( encoding );
            
            encoding 
                = service( PROP_ENCODING, ValueNormalizationService.class )
                      .normalize( encoding );
            
            // Ensures this.encoding exists and matches the binding before it is compared with the
            // new text.
            refresh( PROP_ENCODING, true );
            
            // Skips the write when nothing changes, which also avoids a needless second refresh
            // and any notification.
            if( ! equal( this.encoding.getText( false ), encoding ) )
            {
                resource().binding( PROP_ENCODING ).write( encoding );
                // Refreshes non-recursively after the write, so the cache takes up the new text
                // and listeners are notified.
                refresh( PROP_ENCODING, false );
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
     * Same steps as setEncoding, applied to the id binding.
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
            
            id 
                = service( PROP_ID, ValueNormalizationService.class )
                      .normalize( id );
            
            refresh( PROP_ID, true );
            
            // If the refreshed id text already equals the normalized input, the binding is left
            // untouched.
            if( ! equal( this.id.getText( false ), id ) )
            {
                resource().binding( PROP_ID ).write( id );
                refresh( PROP_ID, false );
            }
        }
    }
    
    public Value<String> getLocale()
    {
        synchronized( root() )
        {
            if( locale == null )
            {
                refresh( PROP_LOCALE, true );
            }
            
            return locale;
        }
    }
    
    /**
     * Same steps as setEncoding, applied to the locale binding.
     */
    public void setLocale( String locale )
    {
        synchronized( root() )
        {
            if( locale != null && locale.equals( "" ) )
            {
                locale = null;
            }
            
            locale = PROP_LOCALE.decodeKeywords( locale );
            
            locale 
                = service( PROP_LOCALE, ValueNormalizationService.class )
                      .normalize( locale );
            
            refresh( PROP_LOCALE, true );
            
            // Compares against the refreshed locale text, so a value typed with different keyword
            // forms that normalizes to the same text causes no write.
            if( ! equal( this.locale.getText( false ), locale ) )
            {
                resource().binding( PROP_LOCALE ).write( locale );
                refresh( PROP_LOCALE, false );
            }
        }
    }
    
    /**
     * Rebuilds the cached Value of the given property from the binding. Each branch reads the raw
     * text, encodes keywords, normalizes, wraps it in a new Value and calls init. Properties this
     * class does not handle fall through without action.
     */
    protected void refreshProperty( ModelProperty property, boolean recursive )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_ENCODING )
            {
                // A non-recursive refresh of a property never read does nothing, so no Value is
                // created just for the refresh.
                if( encoding != null || recursive )
                {
                    final Value<String> oldValue = encoding;
                    final String val = resource().binding( PROP_ENCODING ).read();
                    
                    encoding 
                        = new Value<String>
                        (
                            this,
                            PROP_ENCODING,
                            service( PROP_ENCODING, ValueNormalizationService.class )
                                .normalize( PROP_ENCODING.encodeKeywords( val ) )
                        );
                    
                    encoding.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_ENCODING );
                    
                    // On the first load there is no old value, so nothing is reported to
                    // listeners.
                    if( oldValue != null )
                    {
                        // Reuses the old instance when equal, so the identity test below reports a
                        // change only for new content.
                        if( encoding.equals( oldValue ) )
                        {
                            encoding = oldValue;
                        }
                        
                        if( encoding != oldValue || enablementRefreshResult.changed() )
                        {
                            // Fires when the text changed or the enablement result changed, even
                            // if the value is the same.
                            notifyPropertyChangeListeners( PROP_ENCODING, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( id != null || recursive )
                {
                    final Value<String> oldValue = id;
                    final String val = resource().binding( PROP_ID ).read();
                    
                    id 
                        = new Value<String>
                        (
                            this,
                            PROP_ID,
                            service( PROP_ID, ValueNormalizationService.class )
                                .normalize( PROP_ID.encodeKeywords( val ) )
                        );
                    
                    id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        // Same reuse rule as for encoding: an equal id keeps its old instance and
                        // triggers no change.
                        if( id.equals( oldValue ) )
                        {
                            id = oldValue;
                        }
                        
                        if( id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCALE )
            {
                if( locale != null || recursive )
                {
                    final Value<String> oldValue = locale;
                    final String val = resource().binding( PROP_LOCALE ).read();
                    
                    locale 
                        = new Value<String>
                        (
                            this,
                            PROP_LOCALE,
                            service( PROP_LOCALE, ValueNormalizationService.class )
                                .normalize( PROP_LOCALE.encodeKeywords( val ) )
                        );
                    
                    locale.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_LOCALE );
                    
                    if( oldValue != null )
                    {
                        // Same reuse rule for locale. Listeners hear about it only when the
                        // content or enablement changed.
                        if( locale.equals( oldValue ) )
                        {
                            locale = oldValue;
                        }
                        
                        if( locale != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LOCALE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Refines the property first so the identity comparisons below match this element's property
     * constants.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_ENCODING )
        {
            return getEncoding();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LOCALE )
        {
            return getLocale();
        }
        
        return super.read( property );
    }
    
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ENCODING )
        {
            // Each handled property expects a String and casts directly, so a value of any other
            // type throws a ClassCastException. Null passes through and clears the value.
            setEncoding( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_LOCALE )
        {
            setLocale( (String) value );
        }
        else
        {
            // Properties not handled here are left to the superclass.
            super.write( property, value );
        }
    }

}

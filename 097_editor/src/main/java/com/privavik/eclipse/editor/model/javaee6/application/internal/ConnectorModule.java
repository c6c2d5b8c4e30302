/*
 * Holds the alternative-dd, id and uri text values of a connector module entry, each cached in a
 * Value field that starts null and is filled from the resource binding on first read. Setters
 * normalize the new text and force a refresh so the cache is current. They write through the
 * binding only when the text differs, then refresh again so listeners learn of the change.
 * refreshProperty is the one place that rebuilds a cached value and decides whether to notify,
 * while read and write route generic property access to the typed accessors. The getters, setters
 * and refreshProperty all lock root(), so elements under the same root share one monitor.
 */
package com.privavik.eclipse.editor.model.javaee6.application.internal;

import com.privavik.eclipse.editor.model.javaee6.application.IConnectorModule;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class ConnectorModule extends ModelElement implements IConnectorModule {

    /**
     * Null means not yet loaded; refreshProperty leaves a null field alone unless forced, so
     * unread properties are never fetched.
     */
    private Value<String> alternativeDd;
    private Value<String> id;
    private Value<String> uri;

    public ConnectorModule( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds the element over the given resource only, with no parent and no parent property.
     */
    public ConnectorModule( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getAlternativeDd() {
        synchronized( root() )
        {
            // The first access forces a load from the binding; later calls return the cached Value
            // until a refresh replaces it.
            if( this.alternativeDd == null )
            {
                refresh( PROP_ALTERNATIVE_DD, true );
            }
    
            return this.alternativeDd;
        }
    }

    public void setAlternativeDd( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null before keyword decoding and normalization, so it
            // is handled the same as no value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_ALTERNATIVE_DD.decodeKeywords( value );
            value = service( PROP_ALTERNATIVE_DD, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh guarantees the field is non-null before its text is read below,
            // and that the comparison uses the current stored text rather than a stale cache.
            refresh( PROP_ALTERNATIVE_DD, true );
            
            // Equal text skips the write: setting "a" over "a" leaves the resource untouched and
            // fires no event.
            if( ! equal( this.alternativeDd.getText( false ), value ) )
            {
                resource().binding( PROP_ALTERNATIVE_DD ).write( value );
                // The field is non-null here, so this unforced refresh still reloads it and
                // notifies listeners if the value or its enablement changed.
                refresh( PROP_ALTERNATIVE_DD, false );
            }
        }
    }

    public Value<String> getId() {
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

    public Value<String> getUri() {
        synchronized( root() )
        {
            if( this.uri == null )
            {
                refresh( PROP_URI, true );
            }
    
            return this.uri;
        }
    }

    public void setUri( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_URI.decodeKeywords( value );
            value = service( PROP_URI, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_URI, true );
            
            if( ! equal( this.uri.getText( false ), value ) )
            {
                resource().binding( PROP_URI ).write( value );
                refresh( PROP_URI, false );
            }
        }
    }

    /**
     * Only the three known properties are handled; any other refined property falls through and
     * nothing is done.
     */
    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );

            if( property == PROP_ALTERNATIVE_DD )
            {
                // A value that was never loaded is skipped unless forced, which keeps loading
                // lazy.
                if( this.alternativeDd != null || force )
                {
                    final Value<String> oldValue = this.alternativeDd;
                    final String val = resource().binding( PROP_ALTERNATIVE_DD ).read();
                    // The read text is keyword-encoded and then normalized, the reverse of the
                    // setter's decode-then-normalize order.
                    this.alternativeDd = new Value<String>
                    (
                        this, 
                        PROP_ALTERNATIVE_DD,
                        service( PROP_ALTERNATIVE_DD, ValueNormalizationService.class ).normalize( PROP_ALTERNATIVE_DD.encodeKeywords( val ) )
                    );
                    this.alternativeDd.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ALTERNATIVE_DD );

                    // A first load, with no old value, never notifies.
                    if( oldValue != null )
                    {
                        // Reusing the old instance when the new one equals it lets the identity
                        // test below detect a real change, and keeps references held by callers
                        // stable.
                        if( this.alternativeDd.equals( oldValue ) )
                        {
                            this.alternativeDd = oldValue;
                        }
        
                        // Listeners also learn of an enablement change even when the text is
                        // unchanged.
                        if( this.alternativeDd != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ALTERNATIVE_DD, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>
                    (
                        this, 
                        PROP_ID,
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
            else if( property == PROP_URI )
            {
                if( this.uri != null || force )
                {
                    final Value<String> oldValue = this.uri;
                    final String val = resource().binding( PROP_URI ).read();
                    this.uri = new Value<String>
                    (
                        this, 
                        PROP_URI,
                        service( PROP_URI, ValueNormalizationService.class ).normalize( PROP_URI.encodeKeywords( val ) )
                    );
                    this.uri.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_URI );

                    if( oldValue != null )
                    {
                        if( this.uri.equals( oldValue ) )
                        {
                            this.uri = oldValue;
                        }
        
                        if( this.uri != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_URI, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // The refined property is compared by identity with the constants; anything else is
        // delegated to the superclass.
        property = property.refine( this );
        
        if( property == PROP_ALTERNATIVE_DD )
        {
            return getAlternativeDd();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_URI )
        {
            return getUri();
        }
        
        return super.read( property );
    }

    
    @Override
    public void write( ValueProperty property, Object value )
    {
        // The cast assumes refine returns a ValueProperty; values for the three known properties
        // must be Strings or the cast throws ClassCastException.
        property = (ValueProperty) property.refine( this );

        if( property == PROP_ALTERNATIVE_DD )
        {
            setAlternativeDd( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_URI )
        {
            setUri( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }

    
}

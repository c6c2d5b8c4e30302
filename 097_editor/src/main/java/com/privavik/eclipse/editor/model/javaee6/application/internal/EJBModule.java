/*
 * Represents an EJB module entry with three string values, alternative-dd, id and uri, each kept
 * as a lazily loaded Value read through the resource's per-property binding. A get triggers a
 * forced refresh when its field is still null. A set normalizes the text, refreshes, writes only
 * when the stored text differs and then refreshes again. refreshProperty rebuilds the Value, keeps
 * the previous instance when the two are equal, and notifies listeners of a change in value or
 * enablement, except on first load. Getters, setters and refreshProperty all synchronize on
 * root(), while read and write only route generic access to the typed methods.
 */
package com.privavik.eclipse.editor.model.javaee6.application.internal;

import com.privavik.eclipse.editor.model.javaee6.application.IEJBModule;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class EJBModule extends ModelElement implements IEJBModule {

    /**
     * Each cached field is null until first read; refreshProperty reloads a field only when it is
     * already loaded or when forced.
     */
    private Value<String> alternativeDd;
    private Value<String> id;
    private Value<String> uri;

    public EJBModule( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Resource-only constructor: the element gets no parent and no parent property.
     */
    public EJBModule( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getAlternativeDd() {
        synchronized( root() )
        {
            // Lazy load: a forced refresh fills the field from the binding on the first get.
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
            // Empty input becomes null, so an empty string and null reach the decoder and
            // normalizer in the same way.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_ALTERNATIVE_DD.decodeKeywords( value );
            value = service( PROP_ALTERNATIVE_DD, ValueNormalizationService.class ).normalize( value );
            
            // Refreshing first makes sure the cached field exists and reflects the stored text
            // before the comparison, so the decision to write is never based on an outdated value.
            refresh( PROP_ALTERNATIVE_DD, true );
            
            // Writes only on a real change; for example, setting uri to "ejb.jar" when "ejb.jar"
            // is already stored does nothing at all.
            if( ! equal( this.alternativeDd.getText( false ), value ) )
            {
                resource().binding( PROP_ALTERNATIVE_DD ).write( value );
                // An unforced refresh is enough because the field was loaded above; the reload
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

    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // Dispatch compares the refined property by identity; properties other than the three
            // are ignored here.
            property = property.refine( this );

            if( property == PROP_ALTERNATIVE_DD )
            {
                // Skipping unloaded fields unless forced keeps reads lazy and avoids binding reads
                // for properties no caller has asked for.
                if( this.alternativeDd != null || force )
                {
                    final Value<String> oldValue = this.alternativeDd;
                    final String val = resource().binding( PROP_ALTERNATIVE_DD ).read();
                    // Stored text goes through encodeKeywords and then normalization, mirroring
                    // the setter's decode-then-normalize order.
                    this.alternativeDd = new Value<String>
                    (
                        this, 
                        PROP_ALTERNATIVE_DD,
                        service( PROP_ALTERNATIVE_DD, ValueNormalizationService.class ).normalize( PROP_ALTERNATIVE_DD.encodeKeywords( val ) )
                    );
                    this.alternativeDd.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ALTERNATIVE_DD );

                    // There is no notification on the very first load, when there was no previous
                    // value.
                    if( oldValue != null )
                    {
                        // Equal values keep the old instance, so the identity check below is true
                        // only when the content changed.
                        if( this.alternativeDd.equals( oldValue ) )
                        {
                            this.alternativeDd = oldValue;
                        }
        
                        // An enablement change notifies even if the text itself is the same.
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
        // The known properties go to the typed getters, which load lazily; other properties are
        // handled by the superclass.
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
        // The refined property must still be a ValueProperty, and the value must be a String for
        // the three known properties, or a ClassCastException follows.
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
            // Properties other than the three are passed to the superclass write.
            super.write( property, value );
        }
    }

    
    
}

/*
 * Backs the required config property model element with three lazily cached text values: a config
 * property name, a description and an id. Each getter forces a refresh on first use so that
 * refreshProperty builds the value from the resource binding. Each setter cleans its input, writes
 * through the binding only when the input differs from the cached text, and then refreshes so
 * listeners are told. The generic read and write methods refine the property and route to these
 * accessors, and the accessors lock on root(), sharing one monitor with the rest of the model
 * tree.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.javaee6.connector.IRequiredConfigProperty;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class RequiredConfigProperty 

    extends ModelElement
    
    implements IRequiredConfigProperty
    
{
    /**
     * Cached values, null until first read or a forced refresh; only refreshProperty assigns them.
     */
    private Value<String> configPropertyName;
    private Value<String> description;
    private Value<String> id;
    
    /**
     * Builds an element nested under parent in parentProperty and backed by the given resource.
     */
    public RequiredConfigProperty( final IModelParticle parent,
                                   final ModelProperty parentProperty,
                                   final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a top-level element with no parent and no parent property.
     */
    public RequiredConfigProperty( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Forces a refresh on the first call so the value is built from the resource; later calls
     * return the cached object.
     */
    public Value<String> getConfigPropertyName()
    {
        synchronized( root() )
        {
            if( this.configPropertyName == null )
            {
                refresh( PROP_CONFIG_PROPERTY_NAME, true );
            }
            
            return this.configPropertyName;
        }
    }
    
    /**
     * Cleans the input and writes it only if it differs from the cached text. For example, an
     * empty string becomes null before decoding, so passing "" and passing null both try to clear
     * the name, and nothing is written if it is already unset in the cache.
     */
    public void setConfigPropertyName( final String value )
    {
        synchronized( root() )
        {
            String val = value;
            
            if( val != null && val.equals( "" ) )
            {
                val = null;
            }
            
            val = PROP_CONFIG_PROPERTY_NAME.decodeKeywords( val );
            val = service( PROP_CONFIG_PROPERTY_NAME, ValueNormalizationService.class ).normalize( val );
            
            // A forced refresh guarantees the cached value exists before getText is called on it,
            // and that it matches the resource at this moment.
            refresh( PROP_CONFIG_PROPERTY_NAME, true );
            
            if( ! equal( this.configPropertyName.getText( false ), val ) )
            {
                resource().binding( PROP_CONFIG_PROPERTY_NAME ).write( val );
                // The cache is already filled, so a plain refresh rereads the written text and
                // fires the change event.
                refresh( PROP_CONFIG_PROPERTY_NAME, false );
            }
        }
    }
    
    /**
     * Builds the description lazily, in the same way as the name.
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
     * Follows the same clean, compare and write steps as setConfigPropertyName.
     */
    public void setDescription( final String value )
    {
        synchronized( root() )
        {
            String val = value;
            
            if( val != null && val.equals( "" ) )
            {
                val = null;
            }
            
            val = PROP_DESCRIPTION.decodeKeywords( val );
            val = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( val );
            
            refresh( PROP_DESCRIPTION, true );
            
            if( ! equal( this.description.getText( false ), val ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( val );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Builds the id lazily, in the same way as the name.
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
    
    /**
     * Follows the same clean, compare and write steps as setConfigPropertyName.
     */
    public void setId( final String value )
    {
        synchronized( root() )
        {
            String val = value;
            
            if( val != null && val.equals( "" ) )
            {
                val = null;
            }
            
            val = PROP_ID.decodeKeywords( val );
            val = service( PROP_ID, ValueNormalizationService.class ).normalize( val );
            
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), val ) )
            {
                resource().binding( PROP_ID ).write( val );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Rebuilds one cached value from the resource binding. The property is refined first so that
     * the identity tests match this element's property objects. Without force, a value that was
     * never loaded stays unloaded.
     */
    protected void refreshProperty( ModelProperty property, boolean forceRefresh )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_CONFIG_PROPERTY_NAME )
            {
                if( this.configPropertyName != null || forceRefresh )
                {
                    final Value<String> oldValue = this.configPropertyName;
                    final String val = resource().binding( PROP_CONFIG_PROPERTY_NAME ).read();
                    // The raw text is keyword-encoded and then normalized before it is wrapped,
                    // which is the form the setters compare against.
                    this.configPropertyName = new Value( this, PROP_CONFIG_PROPERTY_NAME, service( PROP_CONFIG_PROPERTY_NAME, ValueNormalizationService.class ).normalize( PROP_CONFIG_PROPERTY_NAME.encodeKeywords( val ) ) );
                    this.configPropertyName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONFIG_PROPERTY_NAME );
                    
                    // No event fires on first load. Later, an equal rebuilt value is replaced by
                    // the old instance, so listeners are notified only for a real text change or
                    // an enablement change.
                    if( oldValue != null )
                    {
                        if( this.configPropertyName.equals( oldValue ) )
                        {
                            this.configPropertyName = oldValue;
                        }
                        
                        if( this.configPropertyName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONFIG_PROPERTY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Uses the same rebuild, keep-if-equal and notify steps as the name branch.
                if( this.description != null || forceRefresh )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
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
                // Uses the same rebuild, keep-if-equal and notify steps as the name branch.
                if( this.id != null || forceRefresh )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
     * Routes generic reads by refined property identity to the lazy getters; other properties go
     * to the superclass.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_CONFIG_PROPERTY_NAME )
        {
            return getConfigPropertyName();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * All three properties take text, so a value that is not a String fails its cast with
     * ClassCastException, while null passes the cast and leads to a clearing write.
     */
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONFIG_PROPERTY_NAME )
        {
            setConfigPropertyName( (String) value );
        }
        else if( property == PROP_DESCRIPTION )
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

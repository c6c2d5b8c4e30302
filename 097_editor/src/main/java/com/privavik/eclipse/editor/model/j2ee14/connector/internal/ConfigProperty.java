/*
 * Keeps five string properties of a connector config property element (name, type, value,
 * description and id), each cached as a Value that mirrors the text held by the resource's binding
 * for that property. A getter builds its Value on first access through a forced refreshProperty. A
 * setter maps empty input to null, decodes keywords and normalizes, forces a refresh, and writes
 * to the binding only when the stored text differs, followed by an unforced refresh that publishes
 * the change. refreshProperty rebuilds a Value from the binding, keeps the old instance when the
 * content is equal, and notifies listeners on a content or enablement change. Every path
 * synchronizes on the model root, and read/write dispatch generic calls to the typed accessors.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector.internal;

import com.privavik.eclipse.editor.model.j2ee14.connector.IConfigProperty;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class ConfigProperty extends ModelElement
 
                 implements IConfigProperty
{
    /**
     * Cached Value for the config property name, null until first loaded.
     */
    private Value<String> configPropertyName;
    /**
     * Cached Value for the config property type. Its text is what the value validator resolves as
     * a Java class name.
     */
    private Value<String> configPropertyType;
    /**
     * Cached Value for the config property value, the text that the value validator checks against
     * the type.
     */
    private Value<String> configPropertyValue;
    /**
     * Cached Value for the description, null until first loaded.
     */
    private Value<String> description;
    /**
     * Cached Value for the id, null until first loaded.
     */
    private Value<String> id;

    /**
     * Used for an element nested under a parent. It hands the parent, the parent property and the
     * resource to ModelElement along with TYPE.
     */
    public ConfigProperty(IModelParticle parent, ModelProperty parentProperty, Resource resource) 
    {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Used for a standalone element with no parent, backed only by the resource.
     */
    public ConfigProperty(Resource resource) 
    {
        super(TYPE, null, null, resource);
    }

    //<editor-fold desc="Property configPropertyName">
    public Value<String> getConfigPropertyName()
    {
        // Synchronizing on the root keeps this lazy initialization consistent with concurrent
        // setters and refreshes in the same model.
        synchronized (root())
        {
            if( this.configPropertyName == null )
            {
                // Only a forced refresh creates the Value; an unforced one skips null fields.
                refresh( PROP_CONFIG_PROPERTY_NAME, true );
            }
            
            return this.configPropertyName;
        }
    }

    public void setConfigPropertyName(String value)
    {
        synchronized (root())
        {   
            // Empty input is stored as absent, the same as null.
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            // Keyword decoding precedes normalization, mirroring in reverse the encoding done when
            // reading from the binding.
            value = PROP_CONFIG_PROPERTY_NAME.decodeKeywords( value );
        
            value = (String) service( PROP_CONFIG_PROPERTY_NAME, ValueNormalizationService.class ).normalize( value );
        
            // Forcing the refresh makes sure configPropertyName is non-null before getText is
            // called.
            refresh( PROP_CONFIG_PROPERTY_NAME, true );
        
            // Equal text means no write and no notification.
            if( ! equal( this.configPropertyName.getText( false ), value ) )
            {
                resource().binding( PROP_CONFIG_PROPERTY_NAME ).write( value );
                // Re-reads what was just written. Because a previous Value exists, listeners are
                // told of the change.
                refresh( PROP_CONFIG_PROPERTY_NAME, false );
            }
        }
    }

    //</editor-fold>                     

    //<editor-fold desc="Property configPropertyType">
    public Value<String> getConfigPropertyType()
    {
        synchronized (root())
        {
            if( this.configPropertyType == null )
            {
                // Lazily builds the type Value on first access.
                refresh( PROP_CONFIG_PROPERTY_TYPE, true );
            }
            
            return this.configPropertyType;
        }
    }

    public void setConfigPropertyType(String value)
    {
        synchronized (root())
        {   
            // Empty type text is stored as absent, so the validator then finds no class to check
            // against.
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_CONFIG_PROPERTY_TYPE.decodeKeywords( value );
        
            value = (String) service( PROP_CONFIG_PROPERTY_TYPE, ValueNormalizationService.class ).normalize( value );
        
            // Ensures configPropertyType exists before its text is compared.
            refresh( PROP_CONFIG_PROPERTY_TYPE, true );
        
            if( ! equal( this.configPropertyType.getText( false ), value ) )
            {
                resource().binding( PROP_CONFIG_PROPERTY_TYPE ).write( value );
                // Publishes the new type. Listeners see the change through refreshProperty.
                refresh( PROP_CONFIG_PROPERTY_TYPE, false );
            }
        }
    }

    //</editor-fold>                     

    //<editor-fold desc="Property configPropertyValue">
    public Value<String> getConfigPropertyValue()
    {
        synchronized (root())
        {
            if( this.configPropertyValue == null )
            {
                // Lazily builds the value Value on first access.
                refresh( PROP_CONFIG_PROPERTY_VALUE, true );
            }
            
            return this.configPropertyValue;
        }
    }

    public void setConfigPropertyValue(String value)
    {
        synchronized (root())
        {   
            // Empty input becomes null. The validator accepts null text without any type check.
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_CONFIG_PROPERTY_VALUE.decodeKeywords( value );
        
            value = (String) service( PROP_CONFIG_PROPERTY_VALUE, ValueNormalizationService.class ).normalize( value );
        
            // Ensures configPropertyValue exists before the comparison below.
            refresh( PROP_CONFIG_PROPERTY_VALUE, true );
        
            if( ! equal( this.configPropertyValue.getText( false ), value ) )
            {
                // Writes only when the normalized input differs from the current text.
                resource().binding( PROP_CONFIG_PROPERTY_VALUE ).write( value );
                refresh( PROP_CONFIG_PROPERTY_VALUE, false );
            }
        }
    }

    //</editor-fold>                     

    //<editor-fold desc="Property description">
    public Value<String> getDescription()
    {
        synchronized (root())
        {
            if( this.description == null )
            {
                // Lazily loads the description.
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }

    public void setDescription(String value)
    {
        synchronized (root())
        {   
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
        
            value = (String) service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
        
            // Ensures the description Value exists before comparing.
            refresh( PROP_DESCRIPTION, true );
        
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    //</editor-fold>                     

    //<editor-fold desc="Property id">
    public Value<String> getId()
    {
        synchronized (root())
        {
            if( this.id == null )
            {
                // Lazily loads the id.
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }

    public void setId(String value)
    {
        synchronized (root())
        {   
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
        
            value = (String) service( PROP_ID, ValueNormalizationService.class ).normalize( value );
        
            // Ensures the id Value exists before comparing.
            refresh( PROP_ID, true );
        
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    //</editor-fold>                     

    protected void refreshProperty(ModelProperty property, boolean force)
    {   
        synchronized (root())
        {
            // Identity comparisons below are made against the property as refined for this
            // element.
            property = property.refine( this );
        
            if( property == PROP_CONFIG_PROPERTY_NAME )
            {
                // A property nobody has loaded is left alone unless the refresh is forced, which
                // avoids reading the binding for untouched fields.
                if (this.configPropertyName != null || force)
                {   
                    Value<String> oldValue = this.configPropertyName;
                    // The binding text is keyword-encoded and then normalized before it becomes
                    // the new Value.
                    String val = resource().binding( PROP_CONFIG_PROPERTY_NAME ).read();
                
                    this.configPropertyName = new Value<String>
                    (
                        this, 
                        PROP_CONFIG_PROPERTY_NAME,
                        (String) service( PROP_CONFIG_PROPERTY_NAME, ValueNormalizationService.class ).normalize( PROP_CONFIG_PROPERTY_NAME.encodeKeywords( val ) ) 
                    );
                
                    this.configPropertyName.init();
                
                    // Enablement is recomputed here, so a change in enablement alone can still
                    // produce a notification.
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONFIG_PROPERTY_NAME );
                    
                    // With no previous Value this is the first load, and no event is fired.
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
                        if( this.configPropertyName.equals( oldValue ) )
                        {
                            this.configPropertyName = oldValue;
                        }
                    
                        // After the swap above, a different instance means different content.
                        if( this.configPropertyName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONFIG_PROPERTY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONFIG_PROPERTY_TYPE )
            {
                // The type branch follows the same skip rule as the name.
                if (this.configPropertyType != null || force)
                {   
                    Value<String> oldValue = this.configPropertyType;
                    String val = resource().binding( PROP_CONFIG_PROPERTY_TYPE ).read();
                
                    this.configPropertyType = new Value<String>
                    (
                        this, 
                        PROP_CONFIG_PROPERTY_TYPE,
                        (String) service( PROP_CONFIG_PROPERTY_TYPE, ValueNormalizationService.class ).normalize( PROP_CONFIG_PROPERTY_TYPE.encodeKeywords( val ) ) 
                    );
                
                    this.configPropertyType.init();
                
                    // The type's enablement is refreshed on every rebuild.
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONFIG_PROPERTY_TYPE );
                    
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
                        if( this.configPropertyType.equals( oldValue ) )
                        {
                            this.configPropertyType = oldValue;
                        }
                    
                        // Notifies when the type text or its enablement changed.
                        if( this.configPropertyType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONFIG_PROPERTY_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONFIG_PROPERTY_VALUE )
            {
                // The value branch follows the same skip rule.
                if (this.configPropertyValue != null || force)
                {   
                    Value<String> oldValue = this.configPropertyValue;
                    String val = resource().binding( PROP_CONFIG_PROPERTY_VALUE ).read();
                
                    this.configPropertyValue = new Value<String>
                    (
                        this, 
                        PROP_CONFIG_PROPERTY_VALUE,
                        (String) service( PROP_CONFIG_PROPERTY_VALUE, ValueNormalizationService.class ).normalize( PROP_CONFIG_PROPERTY_VALUE.encodeKeywords( val ) ) 
                    );
                
                    this.configPropertyValue.init();
                
                    // The value's enablement is refreshed on every rebuild.
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONFIG_PROPERTY_VALUE );
                    
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
                        if( this.configPropertyValue.equals( oldValue ) )
                        {
                            this.configPropertyValue = oldValue;
                        }
                    
                        // Notifies when the value text or its enablement changed.
                        if( this.configPropertyValue != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONFIG_PROPERTY_VALUE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // The description branch uses the same read, wrap, compare and notify sequence.
                if (this.description != null || force)
                {   
                    Value<String> oldValue = this.description;
                    String val = resource().binding( PROP_DESCRIPTION ).read();
                
                    this.description = new Value<String>
                    (
                        this, 
                        PROP_DESCRIPTION,
                        (String) service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) 
                    );
                
                    this.description.init();
                
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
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
                // The id branch uses the same read, wrap, compare and notify sequence.
                if (this.id != null || force)
                {   
                    Value<String> oldValue = this.id;
                    String val = resource().binding( PROP_ID ).read();
                
                    this.id = new Value<String>
                    (
                        this, 
                        PROP_ID,
                        (String) service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) 
                    );
                
                    this.id.init();
                
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        // Keep the previous instance when the value is unchanged.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                    
                        // An unchanged id keeps its old instance, so only an enablement change
                        // notifies.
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
     * Generic read path. It returns the cached Value through the typed getter, so lazy loading
     * applies, and it defers unknown properties to ModelElement.
     */
    public Object read(ModelProperty property)
    {
        property = property.refine( this );
        
        if( property == PROP_CONFIG_PROPERTY_NAME )
        {
            return getConfigPropertyName();
        }
        else if( property == PROP_CONFIG_PROPERTY_TYPE )
        {
            return getConfigPropertyType();
        }
        else if( property == PROP_CONFIG_PROPERTY_VALUE )
        {
            return getConfigPropertyValue();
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
     * Generic write path. It casts the value to String, so a non-String for one of these five
     * properties throws ClassCastException, and it defers the rest to ModelElement.
     */
    public void write(ValueProperty property, Object value)
    {   
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONFIG_PROPERTY_NAME )
        {
            setConfigPropertyName( (String) value );
        }
        else if( property == PROP_CONFIG_PROPERTY_TYPE )
        {
            setConfigPropertyType( (String) value );
        }
        else if( property == PROP_CONFIG_PROPERTY_VALUE )
        {
            setConfigPropertyValue( (String) value );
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

package com.privavik.eclipse.editor.model.javaee6.connector;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <required-config-property> descriptor element; its properties are the ones its generated
 * implementation RequiredConfigProperty reads and writes.
 */
@GenerateImpl
@Label( standard = "required config property" )
public interface IRequiredConfigProperty extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IRequiredConfigProperty.class );

    @XmlBinding( path = "config-property-name" )
    ValueProperty PROP_CONFIG_PROPERTY_NAME = new ValueProperty( TYPE, "ConfigPropertyName" );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    Value<String> getConfigPropertyName();
    void setConfigPropertyName( String value );
    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getId();
    void setId( String value );

}

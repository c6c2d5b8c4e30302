package com.privavik.eclipse.editor.model.javaee6;

import com.privavik.eclipse.editor.model.common.part.IIDPart;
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
 * Model of the <property> descriptor element; its properties are the ones its generated
 * implementation Property reads and writes.
 */
@GenerateImpl
@Label( standard = "property" )
public interface IProperty extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IProperty.class );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @XmlBinding( path = "name" )
    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    @XmlBinding( path = "value" )
    ValueProperty PROP_VALUE = new ValueProperty( TYPE, "Value" );

    Value<String> getId();
    void setId( String value );
    Value<String> getName();
    void setName( String value );
    Value<String> getValue();
    void setValue( String value );

}

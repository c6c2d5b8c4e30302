/*
 * Models one name/value pair, the item type of the persistence properties list, with both strings
 * required and bound to child name and value elements.
 */
package com.privavik.eclipse.editor.model.javaee5;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IProperty extends IIDPart {

    ModelElementType TYPE = new ModelElementType( IProperty.class );

    // *** Name ***

    @XmlBinding( path = "name" )
    @Required
    @Label( standard = "name" )

    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    Value<String> getName();
    void setName( String value );

    // *** Value ***

    @XmlBinding( path = "value" )
    @Required
    @Label( standard = "value" )

    ValueProperty PROP_VALUE = new ValueProperty( TYPE, "Value" );

    /**
     * Both properties are required, so an item that has a name but an empty value fails
     * validation.
     */
    Value<String> getValue();
    void setValue( String value );

}

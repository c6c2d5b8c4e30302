package com.privavik.eclipse.editor.model.javaee5;

import com.privavik.eclipse.editor.model.common.IIcon;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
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
 * Model of the <message-destination> descriptor element; its properties are the ones its generated
 * implementation MessageDestination reads and writes.
 */
@GenerateImpl
@Label( standard = "message destination" )
public interface IMessageDestination extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IMessageDestination.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "display-name" )
    ValueProperty PROP_DISPLAY_NAME = new ValueProperty( TYPE, "DisplayName" );

    @Type( base = IIcon.class )
    @XmlBinding( path = "icon" )
    ImpliedElementProperty PROP_ICON = new ImpliedElementProperty( TYPE, "Icon" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @XmlBinding( path = "mapped-name" )
    ValueProperty PROP_MAPPED_NAME = new ValueProperty( TYPE, "MappedName" );

    @XmlBinding( path = "message-destination-name" )
    ValueProperty PROP_MESSAGE_DESTINATION_NAME = new ValueProperty( TYPE, "MessageDestinationName" );

    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getDisplayName();
    void setDisplayName( String value );
    IIcon getIcon();
    Value<String> getId();
    void setId( String value );
    Value<String> getMappedName();
    void setMappedName( String value );
    Value<String> getMessageDestinationName();
    void setMessageDestinationName( String value );

}

package com.privavik.eclipse.editor.model.j2ee14.jsp;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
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
 * Model of the <tag-lib> descriptor element; its properties are the ones its generated
 * implementation TagLib reads and writes.
 */
@GenerateImpl
@Label( standard = "tag lib" )
public interface ITagLib extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( ITagLib.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @XmlBinding( path = "tag-lib-location" )
    ValueProperty PROP_TAG_LIB_LOCATION = new ValueProperty( TYPE, "TagLibLocation" );

    @XmlBinding( path = "tag-lib-uri" )
    ValueProperty PROP_TAG_LIB_URI = new ValueProperty( TYPE, "TagLibUri" );

    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getId();
    void setId( String value );
    Value<String> getTagLibLocation();
    void setTagLibLocation( String value );
    Value<String> getTagLibUri();
    void setTagLibUri( String value );

}

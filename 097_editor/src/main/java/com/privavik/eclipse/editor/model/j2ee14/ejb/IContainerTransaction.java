package com.privavik.eclipse.editor.model.j2ee14.ejb;

import com.privavik.eclipse.editor.model.common.ejb.TransAttribute;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <container-transaction> descriptor element; its properties are the ones its generated
 * implementation ContainerTransaction reads and writes.
 */
@GenerateImpl
@Label( standard = "container transaction" )
public interface IContainerTransaction extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( IContainerTransaction.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = IMethod.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "method", type = IMethod.class ) } )
    ListProperty PROP_METHODS = new ListProperty( TYPE, "Methods" );

    @Type( base = TransAttribute.class )
    @XmlBinding( path = "trans-attribute" )
    ValueProperty PROP_TRANS_ATTRIBUTE = new ValueProperty( TYPE, "TransAttribute" );

    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getId();
    void setId( String value );
    ModelElementList<IMethod> getMethods();
    Value<TransAttribute> getTransAttribute();
    void setTransAttribute( String value );
    void setTransAttribute( TransAttribute value );

}

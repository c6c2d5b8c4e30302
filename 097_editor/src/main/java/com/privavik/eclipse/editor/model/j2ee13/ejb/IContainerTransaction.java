/*
 * Describes one container transaction entry: a list of method elements and the transaction
 * attribute that applies to them, with id and description inherited.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.ejb.TransAttribute;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/ejb/transaction.gif" )
public interface IContainerTransaction extends IIDDescrPart, IModelElement
{

    ModelElementType TYPE = new ModelElementType( IContainerTransaction.class );

    /**
     * At least one method child must be present; an entry with none is reported by validation.
     */
    @Type( base = IMethod.class )
    @CountConstraint( min = 1 )
    @XmlListBinding
    (
        mappings =
        {
            @Mapping( element = "method", type = IMethod.class )
        }
    )
    ListProperty PROP_METHODS = new ListProperty( TYPE, "Methods" );

    /**
     * The attribute is stored as the text of a trans-attribute child and converted to the
     * TransAttribute enum; Required flags it when that value is missing.
     */
    @Type( base = TransAttribute.class )
    @XmlBinding( path = "trans-attribute" )
    @Required
    @Label( standard = "transaction attribute" )
    ValueProperty PROP_TRANS_ATTRIBUTE = new ValueProperty( TYPE, "TransAttribute" );

    ModelElementList<IMethod> getMethods();

    Value<TransAttribute> getTransAttribute();

    /**
     * Both setters write the same property: the String form writes raw text, while the enum form
     * below writes the constant's serialized text.
     */
    void setTransAttribute( String value );

    void setTransAttribute( TransAttribute value );

}

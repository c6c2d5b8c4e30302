package com.privavik.eclipse.editor.model.javaee6.ejb;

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
@Image(path = "icons/jee/ejb/transaction.gif")

public interface IContainerTransaction extends IIDDescrPart, IModelElement {
	
	ModelElementType TYPE = new ModelElementType(IContainerTransaction.class);

	/**
	 * At least one method entry is required, so an empty list fails validation.
	 */
	@Type( base = IMethod.class )
	@CountConstraint ( min = 1 )	
	@XmlListBinding(
			mappings = { @Mapping(element= "method", type=IMethod.class) }
	)
	ListProperty PROP_METHODS = new ListProperty(TYPE, "Methods");
	
	ModelElementList<IMethod> getMethods();
	
	
	/**
	 * The attribute is required and typed as TransAttribute. Text that is not one of that type's
	 * values will not convert.
	 */
	@Type( base = TransAttribute.class )
	@XmlBinding(path = "trans-attribute")
	@Required
	@Label(standard = "transaction attribute")
	ValueProperty PROP_TRANS_ATTRIBUTE = new ValueProperty(TYPE, "TransAttribute");

	Value<TransAttribute> getTransAttribute();
	
	void setTransAttribute(String value);
	void setTransAttribute(TransAttribute value);
	
	
}

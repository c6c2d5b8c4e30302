/*
 * Models an exclude-list entry: an id and description from the extended part, plus the methods it
 * names, each bound from a method child element.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
public interface IExcludeList extends IIDDescrPart, IModelElement {

	ModelElementType TYPE = new ModelElementType(IExcludeList.class);

	// *** Methods ***

	@Type(base = IMethod.class)
	@CountConstraint(min = 1)
	@XmlListBinding(mappings = @Mapping(element = "method", type = IMethod.class))
	ListProperty PROP_METHODS = new ListProperty(TYPE, "Methods");

	ModelElementList<IMethod> getMethods();

}

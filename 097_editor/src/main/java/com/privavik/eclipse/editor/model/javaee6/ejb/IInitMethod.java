/*
 * Pairs a create method with a bean method, each held as an implied INamedMethod element. Label1
 * and Label2 read the method-name text nested under those same two elements. This gives read-only
 * strings to show beside the editable nested elements.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IInitMethod extends IIDPart, IModelElement {

	ModelElementType TYPE = new ModelElementType(IInitMethod.class);

	// *** CreateMethodName ***

	@XmlBinding(path = "create-method/method-name")
	@Label(standard = "create method")
	@ReadOnly
	ValueProperty PROP_LABEL1 = new ValueProperty(TYPE, "Label1");

	/**
	 * Binds create-method/method-name, the same text held inside the CreateMethod element, so it
	 * follows edits made there. No setter is declared.
	 */
	Value<String> getLabel1();

	// *** BeanMethodName ***

	@XmlBinding(path = "bean-method/method-name")
	@Label(standard = "bean method")
	@ReadOnly
	ValueProperty PROP_LABEL2 = new ValueProperty(TYPE, "Label2");

	/**
	 * Same pattern as Label1, reading bean-method/method-name under the BeanMethod element.
	 */
	Value<String> getLabel2();

	// *** CreateMethod ***

	@Type(base = INamedMethod.class)
	@Required
	@XmlBinding(path = "create-method")
	ImpliedElementProperty PROP_CREATE_METHOD = new ImpliedElementProperty(
			TYPE, "CreateMethod");

	INamedMethod getCreateMethod();

	// *** BeanMethod ***

	@Type(base = INamedMethod.class)
	@Required
	@XmlBinding(path = "bean-method")
	ImpliedElementProperty PROP_BEAN_METHOD = new ImpliedElementProperty(TYPE,
			"BeanMethod");

	/**
	 * Required, like the create method, so validation flags an entry missing either side of the
	 * pair.
	 */
	INamedMethod getBeanMethod();
}

/*
 * Models one fragment name entry in an ordering list, whose value is the text of the name element
 * itself.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Label( standard = "Fragment Name" )
public interface IOrderingFragmentName extends IOrderingElement {
	ModelElementType TYPE = new ModelElementType( IOrderingFragmentName.class );

	// *** Name ***

	@XmlBinding(path = "")

	@Label( standard = "name" )

	@Service( impl = PatternValidator.class, params = { "javaId" })
	@Required

	@NoDuplicates

	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" ); //$NON-NLS-1$

	/**
	 * The empty path binds the value to the text content of the element this entry maps to. The
	 * value is required, must not repeat within its list, and is checked by PatternValidator with
	 * the javaId parameter.
	 */
	Value<String> getName();
	void setName( String value );

}

/*
 * Models one CMP field entry that extends IIDDescrPart and adds a required field name bound to the
 * field-name child element.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * GenerateImpl has Sapphire generate the implementing class, so the getter and setter below need
 * no hand-written body.
 */
@GenerateImpl
public interface ICMPField
	extends IIDDescrPart, IModelElement
{
	ModelElementType	TYPE	= new ModelElementType( ICMPField.class );
	
	@XmlBinding(path="field-name")
	@Required
	@Label(standard="field name")
	ValueProperty PROP_FIELD_NAME =
		new ValueProperty( TYPE, "FieldName" );
	
	/**
	 * The Value wraps the element text; when it is empty, the Required rule makes validation
	 * report a problem.
	 */
	Value<String> getFieldName();
	void setFieldName(String fieldName);
}

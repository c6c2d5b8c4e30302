/*
 * Models a CMR field entry: a required name in cmr-field-name and an optional type in
 * cmr-field-type, limited to the CMRFieldType choices.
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
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface ICMRField
	extends IIDDescrPart, IModelElement
{
	ModelElementType	TYPE	= new ModelElementType( ICMRField.class );
	
	/**
	 * Required makes validation flag an empty name; the label is the text the editor shows beside
	 * the input.
	 */
	@XmlBinding(path="cmr-field-name")
	@Label( standard="CMR field name" )
	@Required
	ValueProperty PROP_CMR_FIELD_NAME =
		new ValueProperty( TYPE, "CmrFieldName" );
	
	Value<String> getCmrFieldName();
	void setCmrFieldName(String cmrFieldName);
	
	/**
	 * Type points this value at CMRFieldType, so the text stored in cmr-field-type is read back as
	 * that enum.
	 */
	@Type( base=CMRFieldType.class )
	@XmlBinding(path="cmr-field-type")
	@Label( standard="CMR field type" )
	ValueProperty PROP_CMR_FIELD_TYPE = 
		new ValueProperty( TYPE, "CmrFieldType" );
	
	Value<CMRFieldType> getCmrFieldType();
	/**
	 * The String form stores raw text, e.g. "java.util.Set", which reads back as JAVA_UTIL_SET;
	 * the enum form writes the constant's serialized text.
	 */
	void setCmrFieldType(String cmrFieldType);
	void setCmrFieldType(CMRFieldType cmrFieldType);
}

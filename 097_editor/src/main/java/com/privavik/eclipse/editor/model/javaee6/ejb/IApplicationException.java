package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image(path="icons/jee/exception.gif")
public interface IApplicationException extends IIDPart, IModelElement{
	
	ModelElementType TYPE = new ModelElementType(IApplicationException.class);

	/**
	 * The exception class must resolve to an existing class of type java.lang.Exception and may
	 * not be left empty. The ampersand in the label marks the mnemonic character.
	 */
	@Type( base = JavaTypeName.class )
	@Label(standard = "&exception class")
	@Reference( target = JavaType.class )
	@JavaTypeConstraint( kind = JavaTypeKind.CLASS, type = "java.lang.Exception" )
	@MustExist
	@Required
	@XmlBinding(path = "exception-class" )
	ValueProperty PROP_EXCEPTION_CLASS = new ValueProperty(TYPE, "ExceptionClass");
	
	ReferenceValue<JavaTypeName, JavaType> getExceptionClass();

	void setExceptionClass(String value);
	void setExceptionClass(JavaTypeName value);
	
	/**
	 * Rollback is optional and has no declared default. An absent rollback element therefore reads
	 * as an empty value, not as false.
	 */
	@Type( base = TrueFalse.class )
	@XmlBinding(path = "rollback" )
	@Label(standard = "rollback transaction" )
	ValueProperty PROP_ROLLBACK = new ValueProperty(TYPE, "Rollback");
	
	Value<TrueFalse> getRollback();

	void setRollback(String value);
	void setRollback(TrueFalse value);
}

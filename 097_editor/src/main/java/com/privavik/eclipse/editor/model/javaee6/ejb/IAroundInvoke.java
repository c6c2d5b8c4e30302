package com.privavik.eclipse.editor.model.javaee6.ejb;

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
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl 
public interface IAroundInvoke extends IModelElement {

	ModelElementType TYPE = new ModelElementType(IAroundInvoke.class);

	/**
	 * The class reference is not required. It is checked for existence only when a value is given.
	 */
	@Type( base = JavaTypeName.class )
	@Label(standard = "&class")
	@Reference( target = JavaType.class )
	@JavaTypeConstraint( kind = JavaTypeKind.CLASS )
	@MustExist	
	@XmlBinding(path = "class")
	ValueProperty PROP_CLASS_NAME = new ValueProperty(TYPE, "ClassName");
	
	ReferenceValue<JavaTypeName, JavaType> getClassName();
	void setClassName(String value);
	void setClassName(JavaTypeName value);
	
	/**
	 * Method name is required plain text. Nothing here ties it to a method of the class above.
	 */
	@XmlBinding(path = "method-name")
	@Label(standard = "&method name")
	@Required
	ValueProperty PROP_METHOD_NAME = new ValueProperty(TYPE, "MethodName");
	
	Value<String> getMethodName();

	void setMethodName(String value);
}

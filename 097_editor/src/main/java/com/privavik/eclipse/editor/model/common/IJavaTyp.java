/*
 * Model element whose own text content (binding path "") is a Java type name, resolved as a
 * reference to a JavaType. The constraint accepts classes, abstract classes, enums, interfaces and
 * annotations, and a value is required.
 */
package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IJavaTyp extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IJavaTyp.class );
    
// *** JavaType ***    
    
    @Type( base = JavaTypeName.class )
    @Label( standard = "Java type" )
    @Reference( target = JavaType.class )
	@JavaTypeConstraint( kind = { JavaTypeKind.CLASS, JavaTypeKind.ABSTRACT_CLASS, JavaTypeKind.ENUM, JavaTypeKind.INTERFACE, JavaTypeKind.ANNOTATION } )
    @Required
    @XmlBinding( path = "" )
    ValueProperty PROP_JAVA_TYPE = new ValueProperty( TYPE, "JavaType" );
    
    /**
     * ReferenceValue holds the type name and can resolve it to the target JavaType.
     */
    ReferenceValue<JavaTypeName,JavaType> getJavaType();
    void setJavaType( String value );
    /**
     * The String and JavaTypeName overloads set the same property.
     */
    void setJavaType( JavaTypeName value );
}

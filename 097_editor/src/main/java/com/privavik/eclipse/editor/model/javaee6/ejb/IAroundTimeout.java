package com.privavik.eclipse.editor.model.javaee6.ejb;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Model of the <around-timeout> element: an interceptor method for timer callbacks, by class and method name.
 */
@GenerateImpl
@Label( standard = "around timeout" )
public interface IAroundTimeout extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IAroundTimeout.class );

    // *** ClassName ***

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "class" )
    @Label( standard = "class name" )

    ValueProperty PROP_CLASS_NAME = new ValueProperty( TYPE, "ClassName" );

    ReferenceValue<JavaTypeName, JavaType> getClassName();
    void setClassName( String value );
    void setClassName( JavaTypeName value );

    // *** MethodName ***

    @XmlBinding( path = "method-name" )
    @Required
    @Label( standard = "method name" )

    ValueProperty PROP_METHOD_NAME = new ValueProperty( TYPE, "MethodName" );

    Value<String> getMethodName();
    void setMethodName( String value );

}

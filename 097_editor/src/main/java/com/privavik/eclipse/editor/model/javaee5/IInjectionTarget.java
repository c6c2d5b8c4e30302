package com.privavik.eclipse.editor.model.javaee5;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <injection-target> descriptor element; its properties are the ones its generated
 * implementation InjectionTarget reads and writes.
 */
@GenerateImpl
@Label( standard = "injection target" )
public interface IInjectionTarget extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IInjectionTarget.class );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "injection-target-class" )
    ValueProperty PROP_INJECTION_TARGET_CLASS = new ValueProperty( TYPE, "InjectionTargetClass" );

    @XmlBinding( path = "injection-target-name" )
    ValueProperty PROP_INJECTION_TARGET_NAME = new ValueProperty( TYPE, "InjectionTargetName" );

    ReferenceValue<JavaTypeName,JavaType> getInjectionTargetClass();
    void setInjectionTargetClass( String value );
    void setInjectionTargetClass( JavaTypeName value );
    Value<String> getInjectionTargetName();
    void setInjectionTargetName( String value );

}

package com.privavik.eclipse.editor.model.javaee6;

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
 * Model of the <lifecycle-callback> descriptor element; its properties are the ones its generated
 * implementation LifecycleCallback reads and writes.
 */
@GenerateImpl
@Label( standard = "lifecycle callback" )
public interface ILifecycleCallback extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ILifecycleCallback.class );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "lifecycle-callback-class" )
    ValueProperty PROP_LIFECYCLE_CALLBACK_CLASS = new ValueProperty( TYPE, "LifecycleCallbackClass" );

    @XmlBinding( path = "lifecycle-callback-method" )
    ValueProperty PROP_LIFECYCLE_CALLBACK_METHOD = new ValueProperty( TYPE, "LifecycleCallbackMethod" );

    ReferenceValue<JavaTypeName,JavaType> getLifecycleCallbackClass();
    void setLifecycleCallbackClass( String value );
    void setLifecycleCallbackClass( JavaTypeName value );
    Value<String> getLifecycleCallbackMethod();
    void setLifecycleCallbackMethod( String value );

}

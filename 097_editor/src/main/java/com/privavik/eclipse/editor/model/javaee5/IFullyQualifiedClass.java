package com.privavik.eclipse.editor.model.javaee5;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <fully-qualified-class> descriptor element; its properties are the ones its generated
 * implementation FullyQualifiedClass reads and writes.
 */
@GenerateImpl
@Label( standard = "fully qualified class" )
public interface IFullyQualifiedClass extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IFullyQualifiedClass.class );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "" )
    ValueProperty PROP_CLASS_NAME = new ValueProperty( TYPE, "ClassName" );

    ReferenceValue<JavaTypeName,JavaType> getClassName();
    void setClassName( String value );
    void setClassName( JavaTypeName value );

}

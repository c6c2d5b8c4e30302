package com.privavik.eclipse.editor.model.javaee6.connector;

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
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <required-work-context> descriptor element; its properties are the ones its generated
 * implementation RequiredWorkContext reads and writes.
 */
@GenerateImpl
@Label( standard = "required work context" )
public interface IRequiredWorkContext extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IRequiredWorkContext.class );

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "content" )
    ValueProperty PROP_CONTENT = new ValueProperty( TYPE, "Content" );

    ReferenceValue<JavaTypeName,JavaType> getContent();
    void setContent( String value );
    void setContent( JavaTypeName value );

}

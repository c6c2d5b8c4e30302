package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <remove-method> descriptor element; its properties are the ones its generated
 * implementation RemoveMethod reads and writes.
 */
@GenerateImpl
@Label( standard = "remove method" )
public interface IRemoveMethod extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IRemoveMethod.class );

    @Type( base = INamedMethod.class )
    @XmlBinding( path = "bean-method" )
    ImpliedElementProperty PROP_BEAN_METHOD = new ImpliedElementProperty( TYPE, "BeanMethod" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @XmlBinding( path = "label" )
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label" );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "retain-if-exception" )
    ValueProperty PROP_RETAIN_IF_EXCEPTION = new ValueProperty( TYPE, "RetainIfException" );

    INamedMethod getBeanMethod();
    Value<String> getId();
    void setId( String value );
    Value<String> getLabel();
    Value<TrueFalse> getRetainIfException();
    void setRetainIfException( String value );
    void setRetainIfException( TrueFalse value );

}

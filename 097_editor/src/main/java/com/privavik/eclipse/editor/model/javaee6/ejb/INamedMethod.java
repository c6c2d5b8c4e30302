package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.ejb.IMethodParams;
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
 * Model of the <named-method> descriptor element; its properties are the ones its generated
 * implementation NamedMethod reads and writes.
 */
@GenerateImpl
@Label( standard = "named method" )
public interface INamedMethod extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( INamedMethod.class );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @XmlBinding( path = "method-name" )
    ValueProperty PROP_METHOD_NAME = new ValueProperty( TYPE, "MethodName" );

    @Type( base = IMethodParams.class )
    @XmlBinding( path = "method-params" )
    ImpliedElementProperty PROP_METHOD_PARAMS = new ImpliedElementProperty( TYPE, "MethodParams" );

    Value<String> getId();
    void setId( String newValue );
    Value<String> getMethodName();
    void setMethodName( String newValue );
    IMethodParams getMethodParams();

}

package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.ejb.IMethodParams;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <async-method> descriptor element; its properties are the ones its generated
 * implementation AsyncMethod reads and writes.
 */
@GenerateImpl
@Label( standard = "async method" )
public interface IAsyncMethod extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IAsyncMethod.class );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @XmlBinding( path = "method-name" )
    ValueProperty PROP_METHOD_NAME = new ValueProperty( TYPE, "MethodName" );

    @Type( base = IMethodParams.class )
    @XmlBinding( path = "method-params" )
    ElementProperty PROP_METHOD_PARAMS = new ElementProperty( TYPE, "MethodParams" );

    Value<String> getId();
    void setId( String value );
    Value<String> getMethodName();
    void setMethodName( String value );
    ModelElementHandle<IMethodParams> getMethodParams();

}

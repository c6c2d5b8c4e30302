package com.privavik.eclipse.editor.model.bindings.ibm;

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
 * Model of the <ejbrefs> descriptor element; its properties are the ones its generated
 * implementation EJBRefs reads and writes.
 */
@GenerateImpl
@Label( standard = "ejbrefs" )
public interface IEJBRefs extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IEJBRefs.class );

    @Type( base = IBindingEJBRef.class )
    @XmlBinding( path = "bindingEjbRef" )
    ImpliedElementProperty PROP_BINDING_EJB_REF = new ImpliedElementProperty( TYPE, "BindingEjbRef" );

    @XmlBinding( path = "jndi-name" )
    ValueProperty PROP_JNDI_NAME = new ValueProperty( TYPE, "JndiName" );

    IBindingEJBRef getBindingEjbRef();
    Value<String> getJndiName();
    void setJndiName( String value );

}

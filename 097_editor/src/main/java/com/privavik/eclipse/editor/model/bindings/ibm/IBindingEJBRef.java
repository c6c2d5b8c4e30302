package com.privavik.eclipse.editor.model.bindings.ibm;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Model of the <bindingEjbRef> element of an EJB reference binding: the href of the bound reference in the deployment descriptor.
 */
@GenerateImpl
@Label( standard = "binding EJB reference" )
public interface IBindingEJBRef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IBindingEJBRef.class );

    // *** Href ***

    @XmlBinding( path = "@href" )
    @Required
    @Label( standard = "href" )

    ValueProperty PROP_HREF = new ValueProperty( TYPE, "Href" );

    Value<String> getHref();
    void setHref( String value );

}

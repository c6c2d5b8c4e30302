package com.privavik.eclipse.editor.model.javaee6;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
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
 * Model of the <ejblink> descriptor element; its properties are the ones its generated
 * implementation EJBLink reads and writes.
 */
@GenerateImpl
@Label( standard = "ejblink" )
public interface IEJBLink extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IEJBLink.class );

    @XmlBinding( path = "ejb-link" )
    ValueProperty PROP_EJB_LINK = new ValueProperty( TYPE, "EjbLink" );

    Value<String> getEjbLink();
    void setEjbLink( String value );

}

package com.privavik.eclipse.editor.model.bindings.ibm;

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
 * Model of the <enterprise-bean> descriptor element; its properties are the ones its generated
 * implementation EnterpriseBean reads and writes.
 */
@GenerateImpl
@Label( standard = "enterprise bean" )
public interface IEnterpriseBean extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IEnterpriseBean.class );

    Value<String> getHref();
    void setHref( String value );


    @XmlBinding( path = "@href" )
    ValueProperty PROP_HREF = new ValueProperty( TYPE, "Href" );
}

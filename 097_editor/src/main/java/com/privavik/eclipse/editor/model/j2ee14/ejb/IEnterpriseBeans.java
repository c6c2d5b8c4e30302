package com.privavik.eclipse.editor.model.j2ee14.ejb;

import com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanCommonPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <enterprise-beans> descriptor element; its properties are the ones its generated
 * implementation EnterpriseBeans reads and writes.
 */
@GenerateImpl
@Label( standard = "enterprise beans" )
public interface IEnterpriseBeans extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IEnterpriseBeans.class );

    @Type( base = IBeanCommonPart.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "session", type = ISessionBean.class ),
                                  @XmlListBinding.Mapping( element = "entity", type = IEntityBean.class ),
                                  @XmlListBinding.Mapping( element = "message-driven", type = IMessageDrivenBean.class ) } )
    ListProperty PROP_BEANS = new ListProperty( TYPE, "Beans" );

    ModelElementList<IBeanCommonPart> getBeans();

}

/*
 * Holds the list of beans in the descriptor, where each child is a session, entity or
 * message-driven bean element mapped to its own type.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanCommonPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/ejb/beans.gif" )
public interface IEnterpriseBeans extends IModelElement
{

    ModelElementType TYPE = new ModelElementType( IEnterpriseBeans.class );

    /**
     * The list is typed by the common bean part, so getBeans returns mixed entries; callers must
     * check the concrete type before using bean-kind members. Each XML element name selects one of
     * the three types, and CountConstraint requires at least one bean.
     */
    @Type
    (
       base = IBeanCommonPart.class,
       possible =
       {
           ISessionBean.class,
           IEntityBean.class,
           IMessageDrivenBean.class
       }
    )
    @XmlListBinding
    (
        mappings =
        {
            @Mapping( element = "message-driven", type = IMessageDrivenBean.class ),
            @Mapping( element = "session", type = ISessionBean.class ),
            @Mapping( element = "entity", type = IEntityBean.class )
        }
    )
    @CountConstraint( min = 1 )
    ListProperty PROP_BEANS = new ListProperty( TYPE, "Beans" );
    
    ModelElementList<IBeanCommonPart> getBeans();

}

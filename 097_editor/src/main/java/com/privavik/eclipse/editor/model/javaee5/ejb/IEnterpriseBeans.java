/*
 * Models the container element whose children are the enterprise beans, held as one mixed list
 * bound to XML. The name of each child element decides which bean type is created for it, and
 * Sapphire generates the implementation from these annotations.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanCommonPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/ejb/beans.gif" )
public interface IEnterpriseBeans

    extends IModelElement
    
{
    /**
     * This must stay above the property descriptors, because interface fields are initialised in
     * textual order and each descriptor below is built against this type.
     */
    ModelElementType TYPE = new ModelElementType( IEnterpriseBeans.class );
    
    // *** Beans ***
    
    @Type( base = IBeanCommonPart.class, possible = { ISessionBean.class, IEntityBean.class, IMessageDrivenBean.class } )
    @XmlListBinding( mappings = 
    {
        @Mapping( element = "message-driven", type = IMessageDrivenBean.class ),
        @Mapping( element = "session", type = ISessionBean.class ),
        @Mapping( element = "entity", type = IEntityBean.class )
    } )
    
    ListProperty PROP_BEANS = new ListProperty( TYPE, "Beans" );
    
    /**
     * Returns the live list in document order. Entries read from message-driven, session or entity
     * elements come back as the matching subtype, and only children with one of those three names
     * appear in the list.
     */
    ModelElementList<IBeanCommonPart> getBeans();
    
}

/*
 * Holds the beans under the enterprise-beans element, where each child's element name picks its
 * model type: message-driven, session or entity. The list's element type is IBeanCommonPart, which
 * all three share. Callers must check the concrete type before using bean-specific properties.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanCommonPart;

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
@Image(path = "icons/jee/ejb/beans.gif")
public interface IEnterpriseBeans extends IModelElement {

	ModelElementType TYPE = new ModelElementType(IEnterpriseBeans.class);

	// *** Beans ***

	@Type(base = IBeanCommonPart.class, possible = { ISessionBean.class,
			IEntityBean.class, IMessageDrivenBean.class })
	@XmlListBinding(mappings = { @Mapping(element = "message-driven", type = IMessageDrivenBean.class), 
			@Mapping(element = "session", type = ISessionBean.class),
			@Mapping(element = "entity", type = IEntityBean.class),		
	})
	ListProperty PROP_BEANS = new ListProperty(TYPE, "Beans");

	/**
	 * List order follows the XML children, so the three bean kinds appear mixed in one sequence.
	 */
	ModelElementList<IBeanCommonPart> getBeans();

}

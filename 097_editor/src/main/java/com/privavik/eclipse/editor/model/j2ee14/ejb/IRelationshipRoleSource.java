package com.privavik.eclipse.editor.model.j2ee14.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee5.ejb.internal.EJBNameProvider;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IRelationshipRoleSource extends IIDDescrPart, IModelElement {
	ModelElementType TYPE = new ModelElementType(IRelationshipRoleSource.class);

	/**
	 * Required name of the EJB this role starts from. An empty ejb-name is reported on validation,
	 * and EJBNameProvider is attached to this value as a service.
	 */
	@Label( standard = "Relationship role source EJB" )
	@XmlBinding(path = "ejb-name")
	@Service( impl = EJBNameProvider.class )
	@Required
	ValueProperty PROP_EJB_NAME = new ValueProperty(TYPE, "EjbName");

    Value<String> getEjbName();
	void setEjbName(String value);
}

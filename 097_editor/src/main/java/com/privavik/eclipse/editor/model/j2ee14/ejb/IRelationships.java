package com.privavik.eclipse.editor.model.j2ee14.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface IRelationships extends IIDDescrPart, IModelElement {
	ModelElementType TYPE = new ModelElementType(IRelationships.class);

	// *** EjbRelationships ***
	
	@Type( base = IEJBRelation.class )
	@CountConstraint(min=1)
	@XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "ejb-relation", type = IEJBRelation.class )})
    ListProperty PROP_EJB_RELATIONSHIPS = new ListProperty(TYPE, "EjbRelationships");

    /**
     * At least one ejb-relation is required. An empty list is reported on validation.
     */
    ModelElementList<IEJBRelation> getEjbRelationships();
}

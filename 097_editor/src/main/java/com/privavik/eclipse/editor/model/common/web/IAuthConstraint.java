/*
 * Models an authorization constraint as an element with id and description parts plus a list of
 * role names. Sapphire generates the implementation, and each role-name child element becomes one
 * IRoleName entry.
 */
package com.privavik.eclipse.editor.model.common.web;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface IAuthConstraint extends IModelElement, IIDDescrPart {
	
	ModelElementType TYPE = new ModelElementType( IAuthConstraint.class );
	
	@Type( base = IRoleName.class )
	@XmlListBinding( 
	    mappings = @XmlListBinding.Mapping( element = "role-name", type = IRoleName.class )
	)
	ListProperty PROP_ROLE_NAMES = new ListProperty( TYPE, "RoleNames" );
	/**
	 * Returns the list bound to role-name elements; it is empty when no role-name children exist.
	 */
	ModelElementList<IRoleName> getRoleNames();

}

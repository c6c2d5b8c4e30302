/*
 * Security role whose required role name is stored in a role-name child element. A
 * RoleNameValidator is attached to that property through @Service, and the rest of the properties
 * come from IIDDescrPart.
 */
package com.privavik.eclipse.editor.model.common;

import com.privavik.eclipse.editor.model.common.internal.RoleNameValidator;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path = "icons/jee/security-role.gif" )
public interface ISecurityRole extends IModelElement, IIDDescrPart
{	
	ModelElementType TYPE = new ModelElementType(ISecurityRole.class);

// *** RoleName ***
	
	@XmlBinding( path = "role-name" )
	@Required
	@Label( standard = "role name" )
	@Service( impl = RoleNameValidator.class )
	ValueProperty PROP_ROLE_NAME = new ValueProperty(TYPE, "RoleName");
		
	/**
	 * Text of the role-name element, checked by the attached validator service.
	 */
	Value<String> getRoleName();
	void setRoleName(String value);
	
}

/*
 * Security role reference with two child elements. role-name is required; role-link is optional
 * and has a RoleNameProvider service attached through @Service. The role-name property carries no
 * service.
 */
package com.privavik.eclipse.editor.model.common;

import com.privavik.eclipse.editor.model.common.internal.RoleNameProvider;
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
@Image( path = "icons/jee/security-role-ref.gif" )
public interface ISecurityRoleRef extends IModelElement, IIDDescrPart
{	
	ModelElementType TYPE = new ModelElementType(ISecurityRoleRef.class);
	
// *** RoleName ***
	
	@Label( standard = "role name" )
	@Required
	@XmlBinding( path = "role-name" )
	ValueProperty PROP_ROLE_NAME = new ValueProperty(TYPE, "RoleName");
	
/**
 * Text of the required role-name element.
 */
Value<String> getRoleName();
void setRoleName(String value);

// *** RoleLink ***

	@Label( standard = "role link" )
	@XmlBinding( path = "role-link" )
	@Service( impl = RoleNameProvider.class )
	ValueProperty PROP_ROLE_LINK = new ValueProperty(TYPE, "RoleLink");
	
/**
 * Text of the optional role-link element.
 */
Value<String> getRoleLink();
void setRoleLink(String value);
	
}

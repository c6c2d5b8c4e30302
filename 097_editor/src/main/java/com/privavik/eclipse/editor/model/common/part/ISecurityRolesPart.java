/*
 * Declares a list of security roles in which each security-role child element maps to an
 * ISecurityRole element; the Type annotation limits entries to ISecurityRole, and getSecurityRoles
 * returns the list as a ModelElementList.
 */
package com.privavik.eclipse.editor.model.common.part;

import com.privavik.eclipse.editor.model.common.ISecurityRole;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

public interface ISecurityRolesPart extends IModelElement 
{
	ModelElementType TYPE = new ModelElementType( ISecurityRolesPart.class );
	
	// *** SecurityRoles ***
	
	@Type( base = ISecurityRole.class )
	@XmlListBinding( mappings = @Mapping( element = "security-role", type = ISecurityRole.class ) )
	ListProperty PROP_SECURITY_ROLES = new ListProperty( TYPE, "SecurityRoles" );
	
	ModelElementList<ISecurityRole> getSecurityRoles();

}

/*
 * Wraps one role name as a required string bound to its element's own text, so IAuthConstraint can
 * hold role-name children as a list of these elements. RoleNameProvider is attached as a service
 * with the parameter "true".
 */
package com.privavik.eclipse.editor.model.common.web;

import com.privavik.eclipse.editor.model.common.internal.RoleNameProvider;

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
public interface IRoleName extends IModelElement {
    
	ModelElementType TYPE = new ModelElementType( IRoleName.class );
    
	@XmlBinding( path = "" )
	@Required
	@Label( standard = "role name" )
	@Service( impl = RoleNameProvider.class, params = "true" )
	ValueProperty PROP_ROLE_NAME = new ValueProperty( TYPE, "RoleName" );
	Value<String> getRoleName();
	void setRoleName( String roleName );

}

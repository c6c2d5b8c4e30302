/*
 * Role name stored as the element's own text content (binding path ""), and required. Other role
 * types here instead keep it in a role-name child element.
 */
package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path = "icons/jee/role.gif" )
public interface IRoleName extends IModelElement 
{	
	ModelElementType TYPE = new ModelElementType(IRoleName.class);

// *** RoleName ***
	
	@XmlBinding( path = "" )
	@Required
	@Label( standard = "role name" )
	ValueProperty PROP_ROLE_NAME = new ValueProperty(TYPE, "RoleName");
	
	Value<String> getRoleName();
	void setRoleName(String value);
}

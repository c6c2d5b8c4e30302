/*
 * Run-as entry whose required role name sits in a role-name child element, alongside the
 * properties inherited from IIDDescrPart.
 */
package com.privavik.eclipse.editor.model.common;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IRunAs extends IModelElement, IIDDescrPart
{	
	ModelElementType TYPE = new ModelElementType(IRunAs.class);
	
// *** RoleName ***
	
	@XmlBinding( path = "role-name" )
	@Required
	@Label( standard = "role name" )
	ValueProperty PROP_ROLE_NAME = new ValueProperty(TYPE, "RoleName");
	
	
    Value<String> getRoleName();
    void setRoleName( String value );
    
}

/*
 * Model element whose whole text content is a single path string. No required constraint is
 * declared, so the value may be empty.
 */
package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IPath extends IModelElement
{	
	ModelElementType TYPE = new ModelElementType(IPath.class);
	
// *** Path ***
	
	@XmlBinding(path = "" )
	@Label( standard = "path" )
	ValueProperty PROP_PATH = new ValueProperty(TYPE, "Path");
	
	Value<String> getPath();
	void setPath(String value);

}

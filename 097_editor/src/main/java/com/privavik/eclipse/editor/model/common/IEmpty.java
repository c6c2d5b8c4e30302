/*
 * Model element type with no properties; @GenerateImpl has Sapphire generate its implementation,
 * and TYPE is its metadata handle.
 */
package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;

@GenerateImpl
public interface IEmpty extends IModelElement 
{    
	ModelElementType TYPE = new ModelElementType(IEmpty.class);
	
}

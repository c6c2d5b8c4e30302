/*
 * Common base type for ordering entries; IOrderingFragmentName and, through it, IOrderingOthers
 * extend it.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;

public interface IOrderingElement extends IModelElement {
    ModelElementType TYPE = new ModelElementType(IOrderingElement.class);
}

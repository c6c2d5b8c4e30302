/*
 * Models an ordering element holding two child groups, after and before, each an
 * IOrderingOrdering. Both are implied element properties, so their getters return the child model
 * directly rather than a handle that may be empty.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IOrdering extends IModelElement {
	ModelElementType TYPE = new ModelElementType( IOrdering.class );

	// *** After ***

	@Type( base=IOrderingOrdering.class )
	@XmlBinding( path = "after" )

	ImpliedElementProperty PROP_AFTER = new ImpliedElementProperty( TYPE, "After" ); //$NON-NLS-1$

	/**
	 * Its paths resolve inside the after element, so a name listed here binds to after/name.
	 */
	IOrderingOrdering getAfter();

	// *** Before ***

	@Type( base=IOrderingOrdering.class )
	@XmlBinding( path = "before" )

	ImpliedElementProperty PROP_BEFORE = new ImpliedElementProperty( TYPE, "Before" ); //$NON-NLS-1$

	IOrderingOrdering getBefore();

}

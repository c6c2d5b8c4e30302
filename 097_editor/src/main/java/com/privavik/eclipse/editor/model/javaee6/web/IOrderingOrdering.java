/*
 * Models one side of an ordering, the content of an after or before element: a list of fragment
 * names read from name children, plus an optional others marker. Each property names the matching
 * property of both sides in @DependsOn, so an edit under after also re-runs the validator on
 * before, and the reverse.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.javaee6.web.internal.OrderingNameValidator;
import com.privavik.eclipse.editor.model.javaee6.web.internal.OrderingOtherValidator;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.DependsOn;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface IOrderingOrdering extends IModelElement {
	ModelElementType TYPE = new ModelElementType( IOrderingOrdering.class );

	// *** Name ***

	@Type( base=IOrderingFragmentName.class )
	@XmlListBinding( mappings = { @XmlListBinding.Mapping (
		element="name", type=IOrderingFragmentName.class ) } )

	@DependsOn( { "/Ordering/After/Ordering", "/Ordering/Before/Ordering" } )
	@Service( impl= OrderingNameValidator.class )

	ListProperty PROP_ORDERING = new ListProperty( TYPE, "Ordering" ); //$NON-NLS-1$

	/**
	 * Each name child becomes one IOrderingFragmentName, kept in document order;
	 * OrderingNameValidator checks this list.
	 */
	ModelElementList<IOrderingFragmentName> getOrdering();

	// *** Others ***

	@Type( base = IEmpty.class )
	@XmlElementBinding(mappings = { @XmlElementBinding.Mapping(
		element = "others", type = IEmpty.class ) } )
	@Label( standard = "others" )

	@DependsOn( { "/Ordering/After/Others", "/Ordering/Before/Others" } )
	@Service( impl = OrderingOtherValidator.class )

	ElementProperty PROP_OTHERS = new ElementProperty( TYPE, "Others" ); //$NON-NLS-1$

	/**
	 * Returns a handle rather than the element itself. IEmpty carries no data, so whether an
	 * others element exists is the only information, and the handle holds nothing when the XML
	 * lacks it.
	 */
	ModelElementHandle<IEmpty> getOthers();
}

/*
 * Models one security-constraint entry: one or more web resource collections, an authorization
 * constraint and an optional user data constraint, plus the display name and id from its parent
 * parts. The three properties show the three ways children are held here: a list, an implied
 * element that the getter returns directly, and an element behind a handle that may be empty.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.part.IDisplayNamePart;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.common.web.IAuthConstraint;
import com.privavik.eclipse.editor.model.common.web.IUserDataConstraint;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@Image(path = "icons/jee/web/security-constraint.gif")

@GenerateImpl

public interface ISecurityConstraint

extends IDisplayNamePart, IIDPart, IModelElement

{

	ModelElementType TYPE = new ModelElementType( ISecurityConstraint.class );

	

	// *** WebResourceCollections ***

	

	@Type( base = IWebResourceCollection.class )

	@CountConstraint( min = 1 )

	@XmlListBinding(

		mappings = { @Mapping ( element = "web-resource-collection", type = IWebResourceCollection.class ) }

	)

	

	ListProperty PROP_WEB_RESOURCE_COLLECTIONS = new ListProperty( TYPE, "WebResourceCollections" ); //$NON-NLS-1$

	/**
	 * CountConstraint min 1 makes an empty list a validation problem, so a constraint with zero
	 * web-resource-collection elements is reported rather than accepted.
	 */
	ModelElementList<IWebResourceCollection> getWebResourceCollections();

	

	// *** AuthConstraint ***

	

	@Type( base = IAuthConstraint.class )

	@XmlBinding( path = "auth-constraint" )

	

	ImpliedElementProperty PROP_AUTH_CONSTRAINT = new ImpliedElementProperty( TYPE, "AuthConstraint" ); //$NON-NLS-1$

	/**
	 * Returned directly, with no empty case, unlike UserDataConstraint below.
	 */
	IAuthConstraint getAuthConstraint();

	

	// *** UserDataConstraint ***

	

	@Type(

		base = IUserDataConstraint.class

	)

	@XmlElementBinding(

		mappings = { @XmlElementBinding.Mapping (

			element = "user-data-constraint", type = IUserDataConstraint.class ) }

	)

	@Label(

		standard = "user data constraint"

	)

	ElementProperty PROP_USER_DATA_CONSTRAINT =

		new ElementProperty(

			TYPE, "UserDataConstraint" ); //$NON-NLS-1$

	/**
	 * Empty when no user-data-constraint element exists, so code reading it must handle the
	 * missing case before using the element.
	 */
	ModelElementHandle<IUserDataConstraint> getUserDataConstraint();

	

}

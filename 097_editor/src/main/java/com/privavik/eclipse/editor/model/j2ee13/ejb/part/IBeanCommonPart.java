/*
 * Declares the model shape shared by bean descriptor elements: an EJB name bound to the ejb-name
 * child element and a security identity child element. These sit on top of the description and
 * JNDI environment reference properties it inherits. Both property constants are built from TYPE,
 * and interface fields are initialized in textual order, so TYPE must stay declared above them.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb.part;

import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IDescriptionGroup;
import com.privavik.eclipse.editor.model.j2ee13.ejb.internal.EJBNameValidator;
import com.privavik.eclipse.editor.model.j2ee13.part.IJNDIEnvironmentRefsGroup;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;

public interface IBeanCommonPart extends IDescriptionGroup, IJNDIEnvironmentRefsGroup
{
	/**
	 * Metamodel handle for this interface; each property constant below is constructed with it.
	 */
	ModelElementType TYPE
		= new ModelElementType( IBeanCommonPart.class );

	// *** EjbName ***

	@Label( standard = "EJB name" )
	@XmlBinding( path = "ejb-name" )
	@Service( impl = EJBNameValidator.class )
	@Required	
	
	ValueProperty PROP_EJB_NAME
		= new ValueProperty( TYPE, "EjbName" );

	/**
	 * Returns a Value wrapper rather than a bare string. The property is marked required and has
	 * EJBNameValidator attached as a service.
	 */
	Value<String> getEjbName();
	/**
	 * Plain text setter for the same ejb-name property read by getEjbName.
	 */
	void setEjbName( String value );

	// *** SecurityIdentity ***

	@Type( base = ISecurityIdentity.class )
	@XmlElementBinding( mappings = { @XmlElementBinding.Mapping( element = "security-identity", type = ISecurityIdentity.class ) } )
	@Label( standard = "security identity" )
	ElementProperty PROP_SECURITY_IDENTITY
		= new ElementProperty( TYPE, "SecurityIdentity" );
	
	/**
	 * Only a getter is declared for this property. The child element is reached through the
	 * handle, and the mapping ties the security-identity element to ISecurityIdentity.
	 */
	ModelElementHandle<ISecurityIdentity> getSecurityIdentity();

}

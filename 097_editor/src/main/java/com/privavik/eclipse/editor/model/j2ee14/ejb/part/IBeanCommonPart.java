/*
 * Declares a Sapphire model element type that adds two properties to the description and JNDI
 * environment-reference groups it extends: a required EJB name, bound to the ejb-name XML element
 * and checked by EJBNameValidator, and a security-identity child element typed as
 * ISecurityIdentity.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.part;

import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.j2ee14.ejb.internal.EJBNameValidator;
import com.privavik.eclipse.editor.model.j2ee14.part.IJNDIEnvironmentRefsGroup;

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
	 * Every property constant below registers against TYPE, and interface fields initialise in
	 * textual order, so TYPE must stay declared first.
	 */
	ModelElementType TYPE = new ModelElementType( IBeanCommonPart.class );
	
	// *** EjbName ***

	@Label(standard = "EJB name")
	@XmlBinding(path = "ejb-name")
	@Service(impl = EJBNameValidator.class)
	@Required
	
    ValueProperty PROP_EJB_NAME = new ValueProperty(TYPE, "EjbName");

    Value<String> getEjbName();
    void setEjbName(String value);
    
    // *** SecurityIdentity ***
    
    @Type( base = ISecurityIdentity.class )
    @Label(standard = "security identity")
    @XmlElementBinding( mappings = { @XmlElementBinding.Mapping( element = "security-identity", type = ISecurityIdentity.class ) } )
    
    ElementProperty PROP_SECURITY_IDENTITY = new ElementProperty(TYPE, "SecurityIdentity"); 
    
    /**
     * Only a handle is offered and there is no setter, so the child element is reached through the
     * handle.
     */
    ModelElementHandle<ISecurityIdentity> getSecurityIdentity();
}

/*
 * Declares the properties shared by EJB bean definitions in the editor model, on top of the
 * description and JNDI environment reference groups it extends: a required, validated EJB name, an
 * optional mapped name and a nested security identity, each bound to an XML child element by its
 * annotations.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.part;

import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.javaee5.ejb.internal.EJBNameValidator;
import com.privavik.eclipse.editor.model.javaee5.part.IJNDIEnvironmentRefsGroup;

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

/**
 * EJB common class part.
 */

public interface IBeanCommonPart

    extends IDescriptionGroup, IJNDIEnvironmentRefsGroup
    
{
    /**
     * Metadata type that each property constant below registers against.
     */
    ModelElementType TYPE = new ModelElementType( IBeanCommonPart.class );
    
    // *** EjbName ***

    @Label( standard = "EJB name" )
    @XmlBinding( path = "ejb-name" )
    @Service( impl = EJBNameValidator.class )
    @Required
    
    ValueProperty PROP_EJB_NAME = new ValueProperty( TYPE, "EjbName" );

    /**
     * Accessor pair for the ejb-name text; the property is marked required and has
     * EJBNameValidator attached as its service.
     */
    Value<String> getEjbName();
    void setEjbName( String value );
    
    // *** MappedName ***
    
    @XmlBinding( path = "mapped-name" )
    @Label( standard = "&mapped name" )
    
    ValueProperty PROP_MAPPED_NAME = new ValueProperty( TYPE, "MappedName" );

    /**
     * Mapped name is plain text read from and written to the mapped-name child, with no required
     * flag or validator.
     */
    Value<String> getMappedName();
    void setMappedName( String value );
    
    // *** SecurityIdentity ***
    
    @Type( base = ISecurityIdentity.class )
    @Label( standard = "security identity" )
    @XmlElementBinding( mappings =
    {
        @XmlElementBinding.Mapping( element = "security-identity", type = ISecurityIdentity.class )
    } )
    
    ElementProperty PROP_SECURITY_IDENTITY = new ElementProperty( TYPE, "SecurityIdentity" );

    /**
     * Security identity is a nested element rather than a text value, so only a handle getter is
     * declared, with the security-identity element mapped to ISecurityIdentity.
     */
    ModelElementHandle<ISecurityIdentity> getSecurityIdentity();
}

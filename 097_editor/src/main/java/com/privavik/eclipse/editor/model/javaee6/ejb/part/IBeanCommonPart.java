/*
 * Declares the Sapphire model contract that EJB bean element types share: a required EJB name, an
 * optional mapped name, a list of security role references and a single security identity child.
 * It also inherits description and JNDI environment reference properties from its two parent
 * groups. The static property constants carry the annotations that bind each property to an XML
 * element. The getter and setter signatures expose each property's value by the property name
 * given in the constant.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.part;

import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.javaee6.ejb.internal.EJBNameValidator;
import com.privavik.eclipse.editor.model.javaee6.part.IJNDIEnvironmentRefsGroup;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

public interface IBeanCommonPart extends IDescriptionGroup, IJNDIEnvironmentRefsGroup {

    /**
     * Shared type descriptor; every property constant below is registered against it, so it must
     * be initialised before them, which Java's textual order of interface fields guarantees.
     */
    ModelElementType TYPE = new ModelElementType( IBeanCommonPart.class );

    // *** EjbName ***

    @Label(standard = "EJB name")
    @XmlBinding(path = "ejb-name")
    @Service(impl = EJBNameValidator.class)
    @Required
    ValueProperty PROP_EJB_NAME = new ValueProperty(TYPE, "EjbName");

    /**
     * Returns a Value wrapper rather than a raw String, so callers can inspect the text together
     * with the property it belongs to.
     */
    Value<String> getEjbName();
    void setEjbName(String value);

    // *** MappedName ***

    @XmlBinding(path = "mapped-name")
    @Label(standard = "&mapped name")
    ValueProperty PROP_MAPPED_NAME = new ValueProperty(TYPE, "MappedName");

    Value<String> getMappedName();
    void setMappedName(String value);

    // *** SecurityRoleRefs ***

    @Type(base = ISecurityRoleRef.class)
    @XmlListBinding(mappings = {@XmlListBinding.Mapping(element = "security-role-ref", type = ISecurityRoleRef.class)})
    ListProperty PROP_SECURITY_ROLE_REFS = new ListProperty(TYPE, "SecurityRoleRefs");

    /**
     * List properties have no setter here; entries are added and removed through the returned
     * ModelElementList.
     */
    ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();

    // *** SecurityIdentity ***

    @Type(base = ISecurityIdentity.class)
    @Label(standard = "security identity")
    @XmlElementBinding(mappings = {@XmlElementBinding.Mapping(element = "security-identity", type = ISecurityIdentity.class)})
    ElementProperty PROP_SECURITY_IDENTITY = new ElementProperty(TYPE, "SecurityIdentity");

    /**
     * The handle wraps the optional child, so the child may be absent and callers must allow for
     * that.
     */
    ModelElementHandle<ISecurityIdentity> getSecurityIdentity();

}

package com.privavik.eclipse.editor.model.j2ee14.ejb;

import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * EJB 2.1 descriptor (ejb-jar.xml): enterprise beans, relationships and assembly descriptor of the 2.1 parts.
 */
@XmlRootBinding( elementName = "ejb-jar", namespace = "http://java.sun.com/xml/ns/j2ee", schemaLocation = "http://java.sun.com/xml/ns/j2ee/ejb-jar_2_1.xsd" )
public interface IEJBJar extends IDescriptionGroup, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IEJBJar.class );

    // *** EnterpriseBeans ***

    @Type( base = IEnterpriseBeans.class )
    @Required
    @XmlBinding( path = "enterprise-beans" )
    ImpliedElementProperty PROP_ENTERPRISE_BEANS = new ImpliedElementProperty( TYPE, "EnterpriseBeans" );

    IEnterpriseBeans getEnterpriseBeans();

    // *** Relationships ***

    @Type( base = IRelationships.class )
    @XmlBinding( path = "relationships" )
    ImpliedElementProperty PROP_RELATIONSHIPS = new ImpliedElementProperty( TYPE, "Relationships" );

    IRelationships getRelationships();

    // *** AssemblyDescriptor ***

    @Type( base = IAssemblyDescriptor.class )
    @XmlBinding( path = "assembly-descriptor" )
    ImpliedElementProperty PROP_ASSEMBLY_DESCRIPTOR = new ImpliedElementProperty( TYPE, "AssemblyDescriptor" );

    IAssemblyDescriptor getAssemblyDescriptor();

    // *** EjbClientJar ***

    @XmlBinding( path = "ejb-client-jar" )
    @Label( standard = "&EJB client jar" )
    ValueProperty PROP_EJB_CLIENT_JAR = new ValueProperty( TYPE, "EjbClientJar" );

    Value<String> getEjbClientJar();
    void setEjbClientJar( String value );

    // *** Version ***

    @XmlBinding( path = "@version" )
    @Label( standard = "version" )
    @ReadOnly
    ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

    Value<String> getVersion();
}

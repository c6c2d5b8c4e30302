/*
 * Defines the root of the ejb-jar descriptor: the ejb-jar element binds to this type, and its
 * children hold the beans, relationships, assembly descriptor and client jar name. It also takes
 * the description group values, so those elements sit directly under the root. Editing starts from
 * here and reaches every other element through the getters.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

@GenerateImpl
@XmlRootBinding( elementName = "ejb-jar", schemaLocation = "http://java.sun.com/dtd/ejb-jar_2_0.dtd" )
public interface IEJBJar extends IModelElement, IDescriptionGroup, IIDPart
{
    
    ModelElementType TYPE = new ModelElementType( IEJBJar.class );

    /**
     * The implied child is always available through its getter, so callers need no null check;
     * Required marks enterprise-beans as mandatory.
     */
    @Type( base = IEnterpriseBeans.class )
    @Required
    @XmlBinding( path = "enterprise-beans" )
    ImpliedElementProperty PROP_ENTERPRISE_BEANS = new ImpliedElementProperty( TYPE, "EnterpriseBeans" );
    
    @Type( base = IRelationships.class )
    @XmlBinding( path = "relationships" )
    ImpliedElementProperty PROP_RELATIONSHIPS = new ImpliedElementProperty( TYPE, "Relationships" );
    
    @Type( base = IAssemblyDescriptor.class )
    @XmlBinding( path = "assembly-descriptor" )
    ImpliedElementProperty PROP_ASSEMBLY_DESCRIPTOR = new ImpliedElementProperty( TYPE, "AssemblyDescriptor" );

    /**
     * The client jar name is plain text with no existence check.
     */
    @XmlBinding( path = "ejb-client-jar" )
    @Label( standard = "&EJB client jar" )
    ValueProperty PROP_EJB_CLIENT_JAR = new ValueProperty( TYPE, "EjbClientJar" );
    
    IEnterpriseBeans getEnterpriseBeans();
    
    IRelationships getRelationships();
    
    IAssemblyDescriptor getAssemblyDescriptor();
    
    Value<String> getEjbClientJar();
    
    void setEjbClientJar( String value );
    
}

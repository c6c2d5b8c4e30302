/*
 * Models the root of an EJB 3.0 ejb-jar deployment descriptor. The metadata flag and version are
 * bound to attributes of ejb-jar, and the client jar to a child element. The four main sections,
 * enterprise beans, interceptors, relationships and assembly descriptor, are exposed as implied
 * child elements. Callers reach each section through its getter without a creation step and then
 * edit that section's own properties.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

@GenerateImpl
@XmlRootBinding(elementName = "ejb-jar", namespace = "http://java.sun.com/xml/ns/javaee", schemaLocation = "http://java.sun.com/xml/ns/javaee/ejb-jar_3_0.xsd")
public interface IEJBJar extends IModelElement, IDescriptionGroup, IIDPart {

	ModelElementType TYPE = new ModelElementType(IEJBJar.class);
	
	/**
	 * The String setter accepts raw attribute text and the TrueFalse setter a typed value. Both
	 * write the metadata-complete attribute.
	 */
	@Type(base = TrueFalse.class)
	@XmlBinding(path = "@metadata-complete")
	@Label(standard="metadata complete")
	ValueProperty PROP_METADATA_COMPLETE = new ValueProperty(TYPE, "MetadataComplete");

	Value<TrueFalse> getMetadataComplete();
	void setMetadataComplete(String value);
	void setMetadataComplete(TrueFalse value);

	/**
	 * Read only: taken from the version attribute, with no setter declared.
	 */
	@XmlBinding(path = "@version")
	@ReadOnly
	@Label(standard = "EJB version")
	ValueProperty PROP_VERSION = new ValueProperty(TYPE, "Version");
	
	Value<String> getVersion();
	
	/**
	 * An implied element property always yields an element object, so callers need no null check.
	 * The three sections below are declared the same way.
	 */
	@Type(base = IEnterpriseBeans.class)
	@XmlBinding(path = "enterprise-beans")
	ImpliedElementProperty PROP_ENTERPRISE_BEANS = new ImpliedElementProperty(TYPE, "EnterpriseBeans");
	
	IEnterpriseBeans getEnterpriseBeans();
	
	@Type(base = IInterceptors.class)
	@XmlBinding(path = "interceptors")
	ImpliedElementProperty PROP_INTERCEPTORS = new ImpliedElementProperty(TYPE, "Interceptors");
	IInterceptors getInterceptors();
	
	/**
	 * This Relationships property is where the absolute DependsOn paths in IEJBRelationshipRole
	 * begin.
	 */
	@Type(base = IRelationships.class)
	@XmlBinding(path = "relationships")
	ImpliedElementProperty PROP_RELATIONSHIPS = new ImpliedElementProperty(TYPE, "Relationships");
	IRelationships getRelationships();
	
	@Type(base = IAssemblyDescriptor.class)
	@XmlBinding(path = "assembly-descriptor")
	ImpliedElementProperty PROP_ASSEMBLY_DESCRIPTOR = new ImpliedElementProperty(TYPE, "AssemblyDescriptor");
	IAssemblyDescriptor getAssemblyDescriptor();
	
	/**
	 * Plain text with no Required or type annotation, so any string, including none, is accepted.
	 */
	@XmlBinding(path = "ejb-client-jar")
	@Label(standard = "&EJB client jar")
	ValueProperty PROP_EJB_CLIENT_JAR = new ValueProperty(TYPE, "EjbClientJar");
	
	Value<String> getEjbClientJar();
	
	void setEjbClientJar(String value);
}

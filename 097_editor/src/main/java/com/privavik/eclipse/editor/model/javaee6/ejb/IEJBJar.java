/*
 * Models the root ejb-jar element of an EJB deployment descriptor for a Sapphire editor. Each
 * property constant carries its own XML binding. The implementation generated from @GenerateImpl
 * uses that binding to back the matching getter and setter. Paths starting with @ are attributes,
 * and the others name child elements. Scalar settings are Value properties. The bean, interceptor,
 * relationship and assembly sections are implied elements, which the getters return even when the
 * XML has no such child yet.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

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
@XmlRootBinding(namespace = "http://java.sun.com/xml/ns/javaee", schemaLocation = "http://java.sun.com/xml/ns/javaee/ejb-jar_3_1.xsd", elementName = "ejb-jar")
public interface IEJBJar extends IModelElement, IDescriptionGroup, IIDPart {

	/**
	 * Type descriptor that every property constant below is registered against. Interface fields
	 * initialize in textual order, so it exists before those constants use it.
	 */
	ModelElementType TYPE = new ModelElementType(IEJBJar.class);

	// *** MetadataComplete ***

	@Type(base = TrueFalse.class)
	@XmlBinding(path = "@metadata-complete")
	@Label(standard = "metadata complete")
	ValueProperty PROP_METADATA_COMPLETE = new ValueProperty(TYPE,
			"MetadataComplete");

	/**
	 * Parsed as TrueFalse from the metadata-complete attribute. The String setter below writes the
	 * raw attribute text instead of a TrueFalse value.
	 */
	Value<TrueFalse> getMetadataComplete();

	void setMetadataComplete(TrueFalse value);

	void setMetadataComplete(String value);

	// *** Version ***

	@XmlBinding(path = "@version")
	@ReadOnly
	@Label(standard = "EJB version")
	ValueProperty PROP_VERSION = new ValueProperty(TYPE, "Version");

	/**
	 * Read-only. It is bound to the version attribute and no setter is declared, so the editor can
	 * show the descriptor version but not change it.
	 */
	Value<String> getVersion();

	// *** ModuleName ***

	@XmlBinding(path = "module-name")
	@Label(standard = "&module name")
	ValueProperty PROP_MODULE_NAME = new ValueProperty(TYPE, "ModuleName");

	Value<String> getModuleName();

	void setModuleName(String value);

	// *** EnterpriseBeans ***

	@Type(base = IEnterpriseBeans.class)
	@XmlBinding(path = "enterprise-beans")
	ImpliedElementProperty PROP_ENTERPRISE_BEANS = new ImpliedElementProperty(
			TYPE, "EnterpriseBeans");

	/**
	 * Implied element: the enterprise-beans wrapper is returned whether or not it is present in
	 * the XML, so reading its bean list needs no null check.
	 */
	IEnterpriseBeans getEnterpriseBeans();

	// *** Interceptors ***

	@Type(base = IInterceptors.class)
	@XmlBinding(path = "interceptors")
	ImpliedElementProperty PROP_INTERCEPTORS = new ImpliedElementProperty(TYPE,
			"Interceptors");

	/**
	 * Interceptors, relationships and the assembly descriptor below follow the same
	 * implied-element rule as the enterprise beans.
	 */
	IInterceptors getInterceptors();

	// *** Relationships ***

	@Type(base = IRelationships.class)
	@XmlBinding(path = "relationships")
	ImpliedElementProperty PROP_RELATIONSHIPS = new ImpliedElementProperty(
			TYPE, "Relationships");

	IRelationships getRelationships();

	// *** AssemblyDescriptor ***

	@Type(base = IAssemblyDescriptor.class)
	@XmlBinding(path = "assembly-descriptor")
	ImpliedElementProperty PROP_ASSEMBLY_DESCRIPTOR = new ImpliedElementProperty(
			TYPE, "AssemblyDescriptor");

	IAssemblyDescriptor getAssemblyDescriptor();

	// *** EjbClientJar ***

	@XmlBinding(path = "ejb-client-jar")
	@Label(standard = "&EJB client jar")
	ValueProperty PROP_EJB_CLIENT_JAR = new ValueProperty(TYPE, "EjbClientJar");

	/**
	 * Plain text of the ejb-client-jar child element. No reference or existence check is declared,
	 * so any string is accepted.
	 */
	Value<String> getEjbClientJar();

	void setEjbClientJar(String value);

}

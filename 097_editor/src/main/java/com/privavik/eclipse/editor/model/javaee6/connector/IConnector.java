/*
 * Root model element for a connector deployment descriptor, bound to the connector root element.
 * It holds top-level descriptive values, an optional license child, a required resource adapter
 * child and a list of required work contexts. The root binding supplies the namespace and schema
 * location used for the document. Sapphire generates the implementation from these declarations
 * and matches each property constant to its accessors by name.
 */
package com.privavik.eclipse.editor.model.javaee6.connector;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.connector.ILicense;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.javaee6.connector.internal.ConnectorValidator;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

@GenerateImpl
@XmlRootBinding(elementName = "connector", namespace = "http://java.sun.com/xml/ns/javaee", schemaLocation = "http://java.sun.com/xml/ns/javaee/connector_1_6.xsd")
public interface IConnector extends IModelElement, IDescriptionGroup {

	/**
	 * Type metadata every property constant below is created against, so it must be declared
	 * before them.
	 */
	ModelElementType TYPE = new ModelElementType(IConnector.class);

	// *** Version ***

	@ReadOnly
	@XmlBinding(path = "@version")
	@Label(standard = "Connector version")
	ValueProperty PROP_VERSION = new ValueProperty(TYPE, "Version");

	Value<String> getVersion();

	// *** MetadataComplete ***

	@Type(base = TrueFalse.class)
	@XmlBinding(path = "@metadata-complete")
	@Label(standard = "metadata complete")
	ValueProperty PROP_METADATA_COMPLETE = new ValueProperty(TYPE,
			"MetadataComplete");

	/**
	 * Bound to the metadata-complete attribute rather than to a child element. The String setter
	 * accepts raw text that TrueFalse may fail to parse, which is then reported as malformed.
	 */
	Value<TrueFalse> getMetadataComplete();
	void setMetadataComplete(String value);
	void setMetadataComplete(TrueFalse value);

	// *** ModuleName ***

	@XmlBinding(path = "module-name")
	@Label(standard = "&module name")
	ValueProperty PROP_MODULE_NAME = new ValueProperty(TYPE, "ModuleName");

	/**
	 * The ampersand in the label marks the mnemonic character, following the SWT label convention.
	 */
	Value<String> getModuleName();
	void setModuleName(String value);

	// *** VendorName ***

	@XmlBinding(path = "vendor-name")
	@Label(standard = "vendor name")
	@Service(impl=ConnectorValidator.class)
	ValueProperty PROP_VENDOR_NAME = new ValueProperty(TYPE, "VendorName");

	Value<String> getVendorName();
	void setVendorName(String value);

	// *** EisType ***

	@XmlBinding(path = "eis-type")
	@Label(standard = "EIS type")
	ValueProperty PROP_EIS_TYPE = new ValueProperty(TYPE, "EisType");

	Value<String> getEisType();
	void setEisType(String value);

	// *** ResourceAdapterVersion ***

	@XmlBinding(path = "resourceadapter-version")
	@Label(standard = "resource adapter version")
	ValueProperty PROP_RESOURCE_ADAPTER_VERSION = new ValueProperty(TYPE,
			"ResourceAdapterVersion");

	/**
	 * Free text with no required flag or value list.
	 */
	Value<String> getResourceAdapterVersion();
	void setResourceAdapterVersion(String value);

	// *** License ***

	@Type(base = ILicense.class)
	@XmlElementBinding(mappings = @XmlElementBinding.Mapping(element = "license", type = ILicense.class))
	@Label(standard = "license")
	ElementProperty PROP_LICENSE = new ElementProperty(TYPE, "License");

	/**
	 * Optional single license child, reached through a handle rather than returned directly.
	 */
	ModelElementHandle<ILicense> getLicense();

	// *** ResourceAdapter ***

	@Type(base = IResourceAdapter.class)
	@XmlElementBinding(mappings = @XmlElementBinding.Mapping(element = "resourceadapter", type = IResourceAdapter.class))
	@Label(standard = "resource adapter")
	@Required
	ElementProperty PROP_RESOURCE_ADAPTER = new ElementProperty(TYPE,
			"ResourceAdapter");

	/**
	 * Required, so a document without a resourceadapter element is reported. The handle gives
	 * access to the nested element when it is present.
	 */
	ModelElementHandle<IResourceAdapter> getResourceAdapter();

	// *** RequiredWorkContexts ***

	@Type(base = IRequiredWorkContext.class)
	@XmlListBinding(mappings = @Mapping(element = "required-work-context", type = IRequiredWorkContext.class))
	ListProperty PROP_REQUIRED_WORK_CONTEXTS = new ListProperty(TYPE, "RequiredWorkContexts");

	/**
	 * Each entry maps to one required-work-context child element.
	 */
	ModelElementList<IRequiredWorkContext> getRequiredWorkContexts();

}

/*
 * Root model of a J2EE 1.4 connector descriptor. Loading or saving the file starts at this
 * element, bound to the connector root in the j2ee namespace. It keeps a read-only version
 * attribute, three required vendor and adapter strings, an optional license child and a required
 * resource adapter child. The resource adapter child uses the Java EE 6 resource adapter model.
 * Child elements are reached through handles that hold at most one instance each.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector;

import com.privavik.eclipse.editor.model.javaee6.connector.IResourceAdapter;

import com.privavik.eclipse.editor.model.common.connector.ILicense;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.j2ee14.connector.internal.ConnectorValidator;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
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
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * The root binding writes the j2ee namespace and the connector_1_5 schema location on the
 * connector element when a new document is created.
 */
@GenerateImpl
@XmlRootBinding(
		namespace = "http://java.sun.com/xml/ns/j2ee", 
		schemaLocation = "http://java.sun.com/xml/ns/j2ee/connector_1_5.xsd", 
		elementName = "connector" )
public interface IConnector extends IModelElement, 
		IDescriptionGroup {

	/**
	 * Element metadata shared by all property constants below.
	 */
	ModelElementType TYPE = new ModelElementType( IConnector.class );

	// *** Version ***

	@XmlBinding( path="@version" )	
	@Label(standard="Connector version")
	@ReadOnly
	ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

	Value<String> getVersion();

	// *** VendorName ***

	@XmlBinding( path = "vendor-name" )
	@Label( standard = "vendor name" )
	@Service( impl = ConnectorValidator.class )
	@Required
	ValueProperty PROP_VENDOR_NAME = new ValueProperty( TYPE, "VendorName" );

	/**
	 * Required, and also has the ConnectorValidator service attached for further checks beyond the
	 * empty-value rule.
	 */
	Value<String> getVendorName();

	void setVendorName( String value );

	// *** EisType ***

	@XmlBinding( path = "eis-type" )
	@Label( standard = "EIS type" )
	@Required
	ValueProperty PROP_EIS_TYPE = new ValueProperty( TYPE, "EisType" );

	/**
	 * Free text under eis-type; only an empty value is reported.
	 */
	Value<String> getEisType();

	void setEisType( String value );

	// *** ResourceAdapterVersion ***

	@XmlBinding( path = "resourceadapter-version" )
	@Label( standard = "resource adapter version" )
	@Required
	ValueProperty PROP_RESOURCE_ADAPTER_VERSION = new ValueProperty( TYPE, "ResourceAdapterVersion" );

	/**
	 * Free text under resourceadapter-version; no format is enforced beyond being present.
	 */
	Value<String> getResourceAdapterVersion();

	void setResourceAdapterVersion( String value );

	// *** License ***

	@Type( base = ILicense.class )
	@XmlElementBinding( mappings=@XmlElementBinding.Mapping( element="license", type=ILicense.class ) )
	@Label( standard = "license" )
	ElementProperty PROP_LICENSE = new ElementProperty( TYPE, "License" );

	/**
	 * Optional license child. The handle holds at most one ILicense mapped to the license element.
	 */
	ModelElementHandle<ILicense> getLicense();

	// *** ResourceAdapter ***

	@Type( base = IResourceAdapter.class )
	@XmlElementBinding( mappings=@XmlElementBinding.Mapping( element="resourceadapter", type=IResourceAdapter.class ) )
	@Label( standard = "resource adapter" )
	@Required
	ElementProperty PROP_RESOURCE_ADAPTER = new ElementProperty( TYPE, "ResourceAdapter" );

	/**
	 * Required resourceadapter child, typed with the Java EE 6 IResourceAdapter model. Validation
	 * reports the descriptor when this element is absent.
	 */
	ModelElementHandle<IResourceAdapter> getResourceAdapter();

}

/*
 * Defines the root of the connector descriptor model: the connector XML element with vendor,
 * specification, EIS type and version texts, plus a license and a resource adapter as child
 * elements. The XmlRootBinding makes this type the document root, so editing starts from an
 * IConnector. From there, getResourceAdapter leads to IResourceAdapter and, through it, to the
 * config property and authentication mechanism lists. Sapphire generates the implementation from
 * the annotations.
 */
package com.privavik.eclipse.editor.model.j2ee13.connector;

import com.privavik.eclipse.editor.model.common.connector.ILicense;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.j2ee13.connector.internal.ConnectorValidator;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

@XmlRootBinding(schemaLocation = "http://java.sun.com/dtd/connector_1_0.dtd" ,elementName = "connector")
@GenerateImpl
public interface IConnector extends IModelElement, IDescriptionGroup {
	public static final ModelElementType TYPE = new ModelElementType( IConnector.class ); 
	
    // *** VendorName ***

    @XmlBinding(path = "vendor-name" )
    @Label( standard = "vendor name" )
    @Service(impl=ConnectorValidator.class)
    @Required
    ValueProperty PROP_VENDOR_NAME = new ValueProperty( TYPE, "VendorName" );

    /**
     * Vendor name carries both Required and the ConnectorValidator service, so it gets the
     * empty-value check plus whatever that service reports.
     */
    Value<String> getVendorName();
    void setVendorName( String value );

    // *** SpecVersion ***

    @XmlBinding(path = "spec-version" )
    @Label( standard = "Specification version" )
    @Required
    ValueProperty PROP_SPEC_VERSION = new ValueProperty( TYPE, "SpecVersion" );

    /**
     * Kept as free text with no list of allowed values, so any version string is accepted once it
     * is not empty.
     */
    Value<String> getSpecVersion();
    void setSpecVersion( String value );

    // *** EisType ***

    @XmlBinding(path = "eis-type" )
    @Label( standard = "EIS type" )
    @Required
    ValueProperty PROP_EIS_TYPE = new ValueProperty( TYPE, "EisType" );

    Value<String> getEisType();
    void setEisType( String value );

    // *** ResourceAdapterVersion ***

    @XmlBinding(path = "version" )
    @Label( standard = "resource adapter version" )
    @Required
    ValueProperty PROP_RESOURCE_ADAPTER_VERSION = new ValueProperty( TYPE, "ResourceAdapterVersion" );

    /**
     * The property name and its XML path differ: the value lives in the plain version element, not
     * in an element named after the property.
     */
    Value<String> getResourceAdapterVersion();
    void setResourceAdapterVersion( String value );

    // *** License ***

    @Type( base = ILicense.class )
    @XmlElementBinding( mappings = @XmlElementBinding.Mapping( element = "license", type = ILicense.class ) )
    @Label( standard = "license" )
    ElementProperty PROP_LICENSE = new ElementProperty( TYPE, "License" );

    /**
     * No Required is declared, so a descriptor without a license element passes validation.
     */
    ModelElementHandle<ILicense> getLicense();

    // *** ResourceAdapter ***

    @Type( base = IResourceAdapter.class )
    @XmlElementBinding( mappings = @XmlElementBinding.Mapping( element = "resourceadapter", type = IResourceAdapter.class ) )
    @Label( standard = "resource adapter" )
    @Required
    ElementProperty PROP_RESOURCE_ADAPTER = new ElementProperty( TYPE, "ResourceAdapter" );

    /**
     * The resource adapter is a required child element, so its absence is reported; the mapping
     * ties the resourceadapter element name to IResourceAdapter.
     */
    ModelElementHandle<IResourceAdapter> getResourceAdapter();

}

/*
 * Declares a port component reference as a Sapphire model element. Each property is a metadata
 * constant built on TYPE and bound to an XML child element, and its accessors share the property's
 * name so the generated implementation can pair them. ServiceEndpointInterface must name an
 * existing Java interface. MTOM settings, addressing, respect-binding and a port component link
 * fill out the rest of the element.
 */
package com.privavik.eclipse.editor.model.javaee6.webservices;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.NumericRange;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;

@GenerateImpl
@Label( standard = "port component reference" )
@Image( path = "icons/jee/webservices/port-component-ref.gif" )
public interface IPortComponentRef extends IIDPart {

	/**
	 * The property constants below are built from TYPE, so it must come first; interface fields
	 * initialize in textual order.
	 */
	ModelElementType TYPE = new ModelElementType( IPortComponentRef.class );

	// *** ServiceEndpointInterface ***

	@Label( standard = "service endpoint interface" )
	@Type( base = JavaTypeName.class )
	@XmlBinding( path = "service-endpoint-interface" )
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
	@MustExist
	@Required
	ValueProperty PROP_SERVICE_ENDPOINT_INTERFACE = new ValueProperty( TYPE, "ServiceEndpointInterface" );

	ReferenceValue< JavaTypeName, JavaType > getServiceEndpointInterface();
	/**
	 * The String overload takes raw text as written in the descriptor, and the JavaTypeName
	 * overload takes an already typed name.
	 */
	void setServiceEndpointInterface( final String value );
	void setServiceEndpointInterface( final JavaTypeName value );

	// *** EnableMtom ***

	@XmlBinding( path = "enable-mtom" )
	@Type( base = TrueFalse.class )
	@Label( standard = "enable SOAP MTOM/XOP" )
	ValueProperty PROP_ENABLE_MTOM = new ValueProperty( TYPE, "EnableMtom" );

	Value< TrueFalse > getEnableMtom();
	void setEnableMtom( final String value );
	void setEnableMtom( final TrueFalse value );

	// *** MtomThreshold ***

	@Type( base = Integer.class )
	@NumericRange( min = "0" )
	@Label( standard = "MTOM threshold" )
	@XmlBinding( path = "mtom-threshold" )
	ValueProperty PROP_MTOM_THRESHOLD = new ValueProperty( TYPE, "MtomThreshold" );

	Value< Integer > getMtomThreshold();
	void setMtomThreshold( final String value );
	void setMtomThreshold( final Integer value );

	// *** Addressing ***

	@Type( base = IAddressing.class )
	@XmlElementBinding( mappings = { @XmlElementBinding.Mapping( element = "addressing", type = IAddressing.class ) } )
	@Label( standard = "addressing" )
	ElementProperty PROP_ADDRESSING = new ElementProperty( TYPE, "Addressing" );

	/**
	 * Addressing is an ElementProperty, so the handle may hold no element when the addressing
	 * child is absent.
	 */
	ModelElementHandle< IAddressing > getAddressing();

	// *** RespectBinding ***

	@Type( base = IRespectBinding.class )
	@Label( standard = "respect binding" )
	@XmlBinding( path = "respect-binding" )
	ImpliedElementProperty PROP_RESPECT_BINDING = new ImpliedElementProperty( TYPE, "RespectBinding" );

	/**
	 * RespectBinding is an implied element, so it is returned directly with no handle that could
	 * be empty.
	 */
	IRespectBinding getRespectBinding();

	// *** PortComponentLink ***

	@Label( standard = "port component link" )
	@XmlBinding( path = "port-component-link" )
	ValueProperty PROP_PORT_COMPONENT_LINK = new ValueProperty( TYPE, "PortComponentLink" );

	Value< String > getPortComponentLink();
	void setPortComponentLink( final String portComponentLink );

}

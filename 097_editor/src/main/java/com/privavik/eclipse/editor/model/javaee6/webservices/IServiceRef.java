/*
 * Models a service reference as a Sapphire element that also takes on the properties of the three
 * part interfaces it extends. Scalar properties map to child elements such as service-ref-name,
 * service-interface and wsdl-file, and the Java type properties resolve to JavaType and are
 * checked for existence and kind. Nested port-component-ref children form a list of
 * IPortComponentRef. Handlers appear either as a flat Handlers list or as a handler-chains
 * element, and paired validators treat the two as alternatives.
 */
package com.privavik.eclipse.editor.model.javaee6.webservices;

import com.privavik.eclipse.editor.model.javaee5.webservices.IHandlerChains;

import com.privavik.eclipse.editor.model.javaee5.webservices.IHandler;

import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee6.part.IResourceGroup;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
@Label( standard = "service reference" )
@Image( path = "icons/jee/webservices/service-ref.gif" )
public interface IServiceRef extends IResourceGroup, IDescriptionGroup, IIDPart {

	ModelElementType TYPE = new ModelElementType( IServiceRef.class );

	// *** ServiceRefName ***

	@Label( standard = "name" )
	@XmlBinding( path = "service-ref-name" )
	@Required
	ValueProperty PROP_SERVICE_REF_NAME = new ValueProperty( TYPE, "ServiceRefName" );

	/**
	 * ServiceRefName is required, so a missing or empty service-ref-name is flagged.
	 */
	Value<String> getServiceRefName();
	void setServiceRefName( final String value );

	// *** ServiceInterface ***

	@Type( base = JavaTypeName.class )
	@Label( standard = "service interface" )
	@XmlBinding( path = "service-interface" )
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
	@MustExist
	@Required
	ValueProperty PROP_SERVICE_INTERFACE = new ValueProperty( TYPE, "ServiceInterface" );

	/**
	 * The name must resolve to an existing interface. A name that resolves to a class, or to
	 * nothing at all, is flagged.
	 */
	ReferenceValue< JavaTypeName, JavaType > getServiceInterface();
	void setServiceInterface( final String value );
	void setServiceInterface( final JavaTypeName value );

	// *** ServiceRefType ***

	@Type( base = JavaTypeName.class )
	@Label( standard = "type" )
	@XmlBinding( path = "service-ref-type" )
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(kind = JavaTypeKind.CLASS)
	@MustExist
	ValueProperty PROP_SERVICE_REF_TYPE = new ValueProperty( TYPE, "ServiceRefType" );

	/**
	 * Unlike ServiceInterface, this property is optional and may stay empty. A non-empty name must
	 * still resolve to an existing class, not an interface.
	 */
	ReferenceValue< JavaTypeName, JavaType > getServiceRefType();
	void setServiceRefType( final String value );
	void setServiceRefType( final JavaTypeName value );

	// *** WsdlFile ***

	@XmlBinding( path = "wsdl-file" )
	@Label( standard = "WSDL file" )
	ValueProperty PROP_WSDL_FILE = new ValueProperty( TYPE, "WsdlFile" );

	/**
	 * WsdlFile, JaxrpcMappingFile and ServiceQName carry no validation annotations, so any text is
	 * stored as written, including none.
	 */
	Value< String > getWsdlFile();
	void setWsdlFile( final String value );

	// *** JaxrpcMappingFile ***

	@XmlBinding( path = "jaxrpc-mapping-file" )
	@Label( standard = "JAX-RPC mapping file" )
	ValueProperty PROP_JAXRPC_MAPPING_FILE = new ValueProperty( TYPE, "JaxrpcMappingFile" );

	Value< String > getJaxrpcMappingFile();
	void setJaxrpcMappingFile( final String value );

	// *** ServiceQName ***

	@XmlBinding( path = "service-qname" )
	@Label( standard = "Service QName" )
	ValueProperty PROP_SERVICE_Q_NAME = new ValueProperty( TYPE, "ServiceQName" );

	Value< String > getServiceQName();
	void setServiceQName( final String value );

	// *** PortComponentRefs ***

	@Type( base = IPortComponentRef.class )
	@XmlListBinding( mappings = @XmlListBinding.Mapping( element = "port-component-ref", type = IPortComponentRef.class ) )
	ListProperty PROP_PORT_COMPONENT_REFS = new ListProperty( TYPE, "PortComponentRefs" );

	/**
	 * Each port-component-ref child becomes one IPortComponentRef in document order. When there
	 * are no such children, the list is empty.
	 */
	ModelElementList< IPortComponentRef > getPortComponentRefs();

	// *** Handlers ***

	@Type( base = IHandler.class )
	@XmlListBinding( mappings = @XmlListBinding.Mapping( element = "handler", type = IHandler.class ) )
	@Service(impl = ElementChoiceValidator.class,params = {"HandlerChains","Handlers list cannot have elements if handler chains element is declared."})
	ListProperty PROP_HANDLERS = new ListProperty( TYPE, "Handlers" );

	/**
	 * ElementChoiceValidator is attached to both Handlers and HandlerChains, and each gets the
	 * other's property name plus its own message. Their messages describe the conflict: a
	 * non-empty Handlers list together with a declared handler-chains element.
	 */
	ModelElementList< IHandler > getHandlers();

	// *** HandlerChains ***

	@Type(base = IHandlerChains.class)
	@XmlElementBinding(mappings = {@XmlElementBinding.Mapping(element = "handler-chains", type = IHandlerChains.class)})
	@Label(standard = "Handler chains")
	@Service(impl = ElementChoiceValidator.class,params = {"Handlers","Handler chains element cannot be declared if handlers list contains elements."})
	ElementProperty PROP_HANDLER_CHAINS = new ElementProperty(TYPE, "HandlerChains");

	/**
	 * The handle is empty when no handler-chains element exists. By the validator messages, a
	 * present element conflicts with a non-empty Handlers list.
	 */
	ModelElementHandle< IHandlerChains > getHandlerChains();

	// *** HandlerChains2 ***

	@Type(base = IHandlerChains.class)
	@Label(standard = "Handler chains")
	@XmlBinding(path = "handler-chains")
	ImpliedElementProperty PROP_HANDLER_CHAINS2 = new ImpliedElementProperty(TYPE, "HandlerChains2");

	/**
	 * HandlerChains2 binds the same handler-chains path as an implied element. Callers get an
	 * IHandlerChains directly instead of checking a handle that may be empty.
	 */
	IHandlerChains getHandlerChains2();

}

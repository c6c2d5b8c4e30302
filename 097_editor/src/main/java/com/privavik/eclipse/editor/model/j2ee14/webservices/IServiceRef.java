package com.privavik.eclipse.editor.model.j2ee14.webservices;

import com.privavik.eclipse.editor.model.javaee5.webservices.IPortComponentRef;

import com.privavik.eclipse.editor.model.javaee5.webservices.IHandlerChains;

import com.privavik.eclipse.editor.model.javaee5.webservices.IHandler;

import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee5.part.IResourceGroup;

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

/**
 * Service reference entry combining resource, description and id parts. Its handlers and handler
 * chains are mutually exclusive.
 */
@GenerateImpl
@Label( standard = "service reference" )
@Image( path = "icons/jee/webservices/service-ref.gif" )

public interface IServiceRef
    extends IResourceGroup, IDescriptionGroup, IIDPart
{

    /**
     * TYPE is declared before the property constants that pass it to their constructors.
     */
    ModelElementType TYPE = new ModelElementType( IServiceRef.class );

    //  Properties

    @XmlBinding( path = "service-ref-name" )
    @Label( standard = "name" )
    @Required

    ValueProperty PROP_SERVICE_REF_NAME = new ValueProperty( TYPE, "ServiceRefName" ); //$NON-NLS-1$

    /**
     * The reference name is required, so an empty value fails validation.
     */
    Value< String > getServiceRefName();
    void setServiceRefName( String value );

    @Type( base = JavaTypeName.class )
    @JavaTypeConstraint( kind = JavaTypeKind.INTERFACE )
    @Label( standard = "service interface" )
    @Reference( target = JavaType.class )
    @MustExist
    @XmlBinding( path = "service-interface" )
    @Required

    ValueProperty PROP_SERVICE_INTERFACE = new ValueProperty( TYPE, "ServiceInterface" ); //$NON-NLS-1$

    /**
     * Required. It must resolve to an existing Java interface.
     */
    ReferenceValue< JavaTypeName, JavaType > getServiceInterface();
    void setServiceInterface( String value );
    void setServiceInterface( JavaTypeName value );

    @Type( base = JavaTypeName.class )
    @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
    @Label( standard = "type" )
    @Reference( target = JavaType.class )
    @MustExist
    @XmlBinding( path = "service-ref-type" )

    ValueProperty PROP_SERVICE_REF_TYPE = new ValueProperty( TYPE, "ServiceRefType" ); //$NON-NLS-1$

    /**
     * Optional. When set, it must resolve to an existing Java class, not an interface.
     */
    ReferenceValue< JavaTypeName, JavaType > getServiceRefType();
    void setServiceRefType( String value );
    void setServiceRefType( JavaTypeName value );

    @XmlBinding( path = "wsdl-file" )
    @Label( standard = "WSDL file" )

    ValueProperty PROP_WSDL_FILE = new ValueProperty( TYPE, "WsdlFile" ); //$NON-NLS-1$

    /**
     * Stored as plain text; the file path is not resolved here.
     */
    Value< String > getWsdlFile();
    void setWsdlFile( String value );

    @XmlBinding( path = "jaxrpc-mapping-file" )
    @Label( standard = "JAX-RPC mapping file" )

    ValueProperty PROP_JAXRPC_MAPPING_FILE = new ValueProperty( TYPE, "JaxrpcMappingFile" ); //$NON-NLS-1$

    Value< String > getJaxrpcMappingFile();
    void setJaxrpcMappingFile( String value );

    @XmlBinding( path = "service-qname" )
    @Label( standard = "Service QName" )

    ValueProperty PROP_SERVICE_Q_NAME = new ValueProperty( TYPE, "ServiceQName" ); //$NON-NLS-1$

    /**
     * Plain string; nothing here checks the QName syntax.
     */
    Value< String > getServiceQName();
    void setServiceQName( String value );

    @Type( base = IPortComponentRef.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "port-component-ref", type = IPortComponentRef.class ) )

    ListProperty PROP_PORT_COMPONENT_REFS = new ListProperty( TYPE, "PortComponentRefs" ); //$NON-NLS-1$

    ModelElementList< IPortComponentRef > getPortComponentRefs();

    /**
     * Handlers and HandlerChains exclude each other: each names the other in its validator
     * parameters. A handlers list with entries and a declared handler-chains element cannot both
     * be valid.
     */
    @Type( base = IHandler.class )
    @Service
    (
        impl = ElementChoiceValidator.class,
        params = { "HandlerChains", "Handlers list cannot have elements if handler chains element is declared." }
    )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "handler", type = IHandler.class ) )

    ListProperty PROP_HANDLERS = new ListProperty( TYPE, "Handlers" ); //$NON-NLS-1$

    ModelElementList< IHandler > getHandlers();

    /**
     * Bound to the optional handler-chains element, so the handle can hold no element when it is
     * absent.
     */
    @Type( base = IHandlerChains.class )
    @Service
    (
        impl = ElementChoiceValidator.class,
        params = { "Handlers", "Handler chains element cannot be declared if handlers list contains elements." }
    )
    @XmlElementBinding( mappings = @XmlElementBinding.Mapping( element = "handler-chains", type = IHandlerChains.class ) )
    @Label( standard = "Handler chains" )

    ElementProperty PROP_HANDLER_CHAINS = new ElementProperty( TYPE, "HandlerChains" ); //$NON-NLS-1$

    /**
     * The returned handle may hold no element.
     */
    ModelElementHandle< IHandlerChains > getHandlerChains();

    /**
     * A second property over the same handler-chains element, declared as an implied element
     * property. The getter below returns the element directly instead of through a handle.
     */
    @Type( base = IHandlerChains.class )
    @XmlBinding( path = "handler-chains" )
    @Label( standard = "Handler chains" )

    ImpliedElementProperty PROP_HANDLER_CHAINS2 = new ImpliedElementProperty( TYPE, "HandlerChains2" ); //$NON-NLS-1$

    IHandlerChains getHandlerChains2();

}

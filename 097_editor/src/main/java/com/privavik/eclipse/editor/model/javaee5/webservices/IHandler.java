/*
 * Describes one handler entry of a web-services descriptor as a Sapphire model element whose
 * implementation is generated from these annotations. Each property is bound to a child XML
 * element: a required name, a required handler class that must resolve to an existing Java class,
 * and four repeatable lists of init parameters, SOAP headers, SOAP roles and port names. The ID
 * and description properties come from the two inherited interfaces.
 */
package com.privavik.eclipse.editor.model.javaee5.webservices;

import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ListProperty;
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
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
@Label( standard = "handler" )
@Image( path = "icons/jee/webservices/handler.gif" )

public interface IHandler
    extends IIDPart, IDescriptionGroup
{

    /**
     * Interface fields are initialized in textual order, and every property constant below passes
     * TYPE to its constructor, so TYPE must stay above them or they would be built with null.
     */
    ModelElementType TYPE = new ModelElementType( IHandler.class );

    //  Properties

    @XmlBinding( path = "handler-name" )
    @Label( standard = "name" )
    @Required

    ValueProperty PROP_HANDLER_NAME = new ValueProperty( TYPE, "HandlerName" ); //$NON-NLS-1$

    /**
     * Because the property is required, a missing or empty handler-name element is reported as a
     * validation problem, not thrown as an error.
     */
    Value< String > getHandlerName();
    void setHandlerName( String value );

    @Type( base = JavaTypeName.class )
    @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
    @Label( standard = "class" )
    @Reference( target = JavaType.class )
    @MustExist
    @XmlBinding( path = "handler-class" )
    @Required

    ValueProperty PROP_HANDLER_CLASS = new ValueProperty( TYPE, "HandlerClass" ); //$NON-NLS-1$

    /**
     * The value holds the typed name and resolves it to a JavaType; with MustExist and the CLASS
     * constraint, a name that resolves to nothing, or to an interface, is flagged.
     */
    ReferenceValue< JavaTypeName, JavaType > getHandlerClass();
    /**
     * The String overload takes the raw text for handler-class, while the JavaTypeName overload
     * below takes an already typed name.
     */
    void setHandlerClass( String value );
    void setHandlerClass( JavaTypeName value );

    @Type( base = IParamValue.class )
    @Label( standard = "initial parameters" )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "init-param", type = IParamValue.class ) )

    ListProperty PROP_INIT_PARAMS = new ListProperty( TYPE, "InitParams" ); //$NON-NLS-1$

    /**
     * Each init-param child becomes one IParamValue entry, and an empty list means no such
     * elements are present.
     */
    ModelElementList< IParamValue > getInitParams();

    @Type( base =ISoapHeader.class )
    @Label( standard = "SOAP headers" )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "soap-header", type = ISoapHeader.class ) )

    ListProperty PROP_SOAP_HEADERS = new ListProperty( TYPE, "SoapHeaders" ); //$NON-NLS-1$

    /**
     * Each soap-header child maps to one ISoapHeader whose text is the header value; no count
     * constraint applies, so the list may be empty.
     */
    ModelElementList< ISoapHeader > getSoapHeaders();

    @Type( base = ISoapRole.class )
    @Label( standard = "SOAP roles" )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "soap-role", type = ISoapRole.class ) )

    ListProperty PROP_SOAP_ROLES = new ListProperty( TYPE, "SoapRoles" ); //$NON-NLS-1$

    ModelElementList< ISoapRole > getSoapRoles();

    @Type( base = IPortName.class )
    @Label( standard = "port names" )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "port-name", type = IPortName.class ) )

    ListProperty PROP_PORT_NAMES = new ListProperty( TYPE, "PortNames" ); //$NON-NLS-1$

    /**
     * Port names follow the same pattern, one port-name element per IPortName entry.
     */
    ModelElementList< IPortName > getPortNames();

}

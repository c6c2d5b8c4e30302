/*
 * Models a port component reference: a required service endpoint interface that must resolve to an
 * existing Java interface, an optional MTOM flag typed as TrueFalse, and an optional link to a
 * port component. Each property maps to one child element, and the implementation is generated
 * from these annotations.
 */
package com.privavik.eclipse.editor.model.javaee5.webservices;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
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

@GenerateImpl
@Label( standard = "port component reference" )
@Image( path = "icons/jee/webservices/port-component-ref.gif" )

public interface IPortComponentRef
    extends IIDPart
{

    /**
     * TYPE must stay above the property constants, since interface fields initialize in order and
     * each constant is built with TYPE.
     */
    ModelElementType TYPE = new ModelElementType( IPortComponentRef.class );

    //  Properties

    @Type( base = JavaTypeName.class )
    @JavaTypeConstraint( kind = JavaTypeKind.INTERFACE )
    @Label( standard = "service endpoint interface" )
    @Reference( target = JavaType.class )
    @MustExist
    @XmlBinding( path = "service-endpoint-interface" )
    @Required

    ValueProperty PROP_SERVICE_ENDPOINT_INTERFACE = new ValueProperty( TYPE, "ServiceEndpointInterface" ); //$NON-NLS-1$

    /**
     * The INTERFACE constraint means a name resolving to a class is flagged here, unlike the
     * handler class in IHandler, which must be a class.
     */
    ReferenceValue< JavaTypeName, JavaType > getServiceEndpointInterface();
    void setServiceEndpointInterface( String value );
    void setServiceEndpointInterface( JavaTypeName value );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "enable-mtom" )
    @Label( standard = "enable SOAP MTOM/XOP" )

    ValueProperty PROP_ENABLE_MTOM = new ValueProperty( TYPE, "EnableMtom" ); //$NON-NLS-1$

    Value< TrueFalse > getEnableMtom();
    /**
     * The String overload takes the raw element text, while the TrueFalse overload takes an
     * already typed value.
     */
    void setEnableMtom( String value );
    void setEnableMtom( TrueFalse value );

    @XmlBinding( path = "port-component-link" )
    @Label( standard = "port component link" )

    ValueProperty PROP_PORT_COMPONENT_LINK = new ValueProperty( TYPE, "PortComponentLink" ); //$NON-NLS-1$

    /**
     * The link is a plain string with no reference resolution or required check, so any text, or
     * none, is accepted.
     */
    Value< String > getPortComponentLink();
    void setPortComponentLink( String value );

}

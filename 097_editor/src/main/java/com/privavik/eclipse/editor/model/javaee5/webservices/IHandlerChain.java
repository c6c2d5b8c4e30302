/*
 * Models one handler-chain entry: up to one selector that narrows where the chain applies, plus a
 * list that must hold at least one handler. Service name pattern, port name pattern and protocol
 * bindings are mutually exclusive. Each of the three attaches the same validator with the names of
 * the other two and one shared message, so the rule is declared on all three sides.
 */
package com.privavik.eclipse.editor.model.javaee5.webservices;

import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
@Label( standard = "handler chain" )
@Image( path = "icons/jee/webservices/handler-chain.gif" )

public interface IHandlerChain
    extends IIDPart
{

    /**
     * TYPE must stay above the property constants, because interface fields initialize in textual
     * order and each constant is constructed with TYPE.
     */
    ModelElementType TYPE = new ModelElementType( IHandlerChain.class );

    //  Properties

    @XmlBinding( path = "service-name-pattern" )
    @Label( standard = "service name pattern" )
    @Service
    (
        impl = ElementChoiceValidator.class,
        params =
        {
            "PortNamePattern ProtocolBindings",
            "Only one of the following elements can be specified: service name pattern, port name pattern or protocol bindings list."
        }
    )

    ValueProperty PROP_SERVICE_NAME_PATTERN = new ValueProperty( TYPE, "ServiceNamePattern" ); //$NON-NLS-1$

    /**
     * The first validator parameter is a space-separated list of sibling property names that must
     * match the names passed to the ValueProperty constructors exactly, so renaming a property
     * means editing these strings in all three blocks.
     */
    Value< String > getServiceNamePattern();
    void setServiceNamePattern( String value );

    /**
     * The parameter list here names the service name pattern and the protocol bindings, the two
     * selectors other than this one.
     */
    @XmlBinding( path = "port-name-pattern" )
    @Label( standard = "port name pattern" )
    @Service
    (
        impl = ElementChoiceValidator.class,
        params =
        {
            "ServiceNamePattern ProtocolBindings",
            "Only one of the following elements can be specified: service name pattern, port name pattern or protocol bindings list."
        }
    )

    ValueProperty PROP_PORT_NAME_PATTERN = new ValueProperty( TYPE, "PortNamePattern" ); //$NON-NLS-1$

    Value< String > getPortNamePattern();
    void setPortNamePattern( String value );

    /**
     * None of the three selectors is required, so a chain with no selector at all passes this
     * rule.
     */
    @XmlBinding( path = "protocol-bindings" )
    @Label( standard = "protocol bindings list" )
    @Service
    (
        impl = ElementChoiceValidator.class,
        params =
        {
            "ServiceNamePattern PortNamePattern",
            "Only one of the following elements can be specified: service name pattern, port name pattern or protocol bindings list."
        }
    )

    ValueProperty PROP_PROTOCOL_BINDINGS = new ValueProperty( TYPE, "ProtocolBindings" ); //$NON-NLS-1$

    Value< String > getProtocolBindings();
    void setProtocolBindings( String value );

    /**
     * With a minimum count of one, a chain that has zero handler elements is reported as invalid;
     * there is no upper bound.
     */
    @Type( base = IHandler.class )
    @CountConstraint( min = 1 )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "handler", type = IHandler.class ) )

    ListProperty PROP_HANDLERS = new ListProperty( TYPE, "Handlers" ); //$NON-NLS-1$

    ModelElementList< IHandler > getHandlers();

}
